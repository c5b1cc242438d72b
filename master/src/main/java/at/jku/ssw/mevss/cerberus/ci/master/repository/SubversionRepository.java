/*
 * Keeps a Subversion working copy for one named repository by running the svn command-line client
 * through ProcessExecutor and reading its output line by line. The user and password are split out
 * of the configured URL once, in the constructor, and sent with every call. The password is handed
 * to the executor next to the --password-from-stdin flag. update checks out on first use and
 * updates after that, getRevisionNumber reads the HEAD revision from svn info, and getChanges
 * turns the diff log of one revision into Change objects through the DiffParser state machine.
 */
package at.jku.ssw.mevss.cerberus.ci.master.repository;

import at.jku.ssw.mevss.cerberus.ci.shared.MutableInteger;
import at.jku.ssw.mevss.cerberus.ci.shared.io.FileUtil;
import at.jku.ssw.mevss.cerberus.ci.shared.process.ProcessExecutor;
import at.jku.ssw.mevss.cerberus.ci.shared.process.ProcessOutputListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;
import java.util.stream.Stream;

public class SubversionRepository extends Repository {
	
	private static final String EXECUTABLE = "/usr/bin/svn";
	
	private final String user;
	
	private final String pwd;
	
	private final String url;
	
	public SubversionRepository(File location, String name, String url, String map, String branch) {
		super(name, location);
		
		// The URL is expected as user:password@repository. The user ends at the first ':' and the
		// password runs to the first '@', so for "u:p@R" user is "u", pwd is "p" and url is "R".
		// Without an '@', the password substring gets an end index of -1 and throws.
		this.url = url.substring(url.indexOf('@') + 1, url.length());
		this.user = url.substring(0, url.indexOf(':'));
		this.pwd = url.substring(url.indexOf(':') + 1, url.indexOf('@'));
	}
	
	@Override
	public String getHiddenFilePrefix() {
		return ".svn";
	}

	@Override
	public long getRevisionNumber(final Logger logger) throws RepositoryException {
		try {
			final RevisionParser parser = new RevisionParser();
			// Both output streams go to the same parser. Only a line starting with "Revision:"
			// sets the result, so it stays 0 if no such line appears.
			ProcessExecutor.executeAndCheck(getLocation(), pwd, parser, parser,
											true, EXECUTABLE,
											"--username", user,
											"--password-from-stdin",
											"info",
											"-r", "HEAD");

			return parser.revision;
		} catch (final IOException | InterruptedException e) {
			throw new RepositoryException(e);
		}
	}

	@Override
	public boolean update(final Logger logger) throws RepositoryException {
		try {
			if (getLocation().exists()) {
				final MutableInteger lines = new MutableInteger();
				// Lines on both streams are counted together. More than two lines is taken to mean
				// the update brought in changes, and two or fewer that it did not.
				ProcessExecutor.executeAndCheck(getLocation(), pwd, line -> lines.value++, line -> lines.value++,
												true, EXECUTABLE,
												"--username", user,
												"--password-from-stdin",
												"update",
												".");
				return lines.value > 2;
			} else {
				// When the directory is missing, the code checks out into it, runs an update as
				// well, and reports a change because the whole tree is new.
				getLocation().mkdirs();
				ProcessExecutor.executeAndCheck(getLocation(), pwd, line -> {}, line -> {}, true, EXECUTABLE,
												"--username", user,
												"--password-from-stdin",
												"checkout",
												url,
												".");
				update(logger);
				return true;
			}
		} catch (final IOException | InterruptedException e) {
			// Any failure deletes the working copy, so the next call starts again with a fresh
			// checkout.
			FileUtil.deleteTree(getLocation());
			throw new RepositoryException(e);
		}
	}

	@Override
	public Change[] getChanges(final long revision, final Logger logger) throws RepositoryException {
		try {
			final DiffParser parser = new DiffParser(revision);
			// svn log with -r and --diff prints the revision header, the message and a unified
			// diff, and every line is fed to the parser in order.
			ProcessExecutor.executeAndCheck(getLocation(), pwd, parser, parser,
											true, EXECUTABLE,
											"--username", user,
											"--password-from-stdin",
											"-r", String.valueOf(revision),
											"--diff", "log");

			return parser.changes.toArray(new Change[parser.changes.size()]);
		} catch (final IOException | InterruptedException e) {
			throw new RepositoryException(e);
		}
	}
	
	private static class RevisionParser implements ProcessOutputListener {
		
		public long revision;

		@Override
		public void log(final String line) throws IOException {
			final String HEADER = "Revision:";
			if (line.startsWith(HEADER))
				revision = Integer.parseInt(line.substring(HEADER.length()).trim());
		}		
	}
	
	/**
	 * The parser walks svn log output as a state machine. A revision header gives the author and
	 * message length, each Index line names a file, and each hunk after it collects diff lines.
	 * Every finished hunk becomes one Change for this repository and revision.
	 */
	private class DiffParser implements ProcessOutputListener {
		
		private final long revision;
		private final List<Change> changes = new ArrayList<Change>();
		private int state = 0; // 0=Start,1=Message,2=BetweenMessages,3=ChangeInit,4=Diff
		private String author = null;
		private int messageLines = 0;
		private String[] message = null;
		private String file = null;
		private List<Integer> changedLines = null;
		private StringBuilder diff = null;
		
		public DiffParser(final long revision) {
			this.revision = revision;
		}

		@Override
		public void log(String line) throws IOException {
			switch (state) {
			case 0:
				// For a header like "r12 | name | date | 3 lines", the author is the text between
				// the first two bars without the padding spaces. The count after the last bar plus
				// two sets how many following lines are kept as the message, here 5.
				if (line.startsWith("r")) {
					final int start = line.indexOf('|') + 2;
					final int end = line.indexOf('|', start) - 1;
					author = line.substring(start, end);
					final int linesStart = line.lastIndexOf('|') + 2;
					final int linesEnd = line.indexOf(' ', linesStart);
					messageLines = Integer.parseInt(line.substring(linesStart, linesEnd)) + 2;
					message = new String[messageLines];
					state = 1;
				}
				break;
			case 1: // Message
				// The array fills front to back: with 5 slots, messageLines counting 5, 4, ..., 1
				// gives indexes 0 to 4.
				message[message.length - (messageLines--)] = line;
				if (messageLines == 0) 
					state = 2;
				break;
			case 4: // Diff
				// Unified diff body lines begin with '+', '-' or a space, and any other line ends
				// the hunk.
				if (line.startsWith("+") || line.startsWith("-") || line.startsWith(" ")) {
					diff.append(line + "\n");
					break;
				}
				flush();
				state = 2;
				// fall through: the line ending a diff is handled as BetweenMessages
			case 2: // BetweenMessages
			case 3: // ChangeInit: a file without a hunk (binary) is followed by the next Index
				final String INTRO = "Index: ";
				if (line.startsWith(INTRO)) {
					file = line.substring(INTRO.length());
					state = 3;
					break;
				}
				// no Index: the same line is checked for a hunk marker
				final String marker = "@@";
				line = line.trim();
				// The hunk header "@@ -10,3 +12,4 @@" yields the tokens -10,3 and +12,4. Each
				// start is made positive and expanded by its count, giving 10, 11, 12 and then 12,
				// 13, 14, 15 in changedLines. A token without a count stands for a single line.
				if (line.startsWith(marker) && line.endsWith(marker)) {
					changedLines = new ArrayList<Integer>();
					line = line.substring(marker.length(), line.length() - marker.length()).trim();
					for (final String token : line.split(" ")) {
						final int splitter = token.indexOf(",");
						int l, c;
						if (splitter >= 0) {
							l = Math.abs(Integer.parseInt(token.substring(0, splitter)));
							c = Integer.parseInt(token.substring(splitter+1, token.length()));
						} else {
							l = Math.abs(Integer.parseInt(token));
							c = 1;
						}
						for (; c > 0; c--)
							changedLines.add(l++);
					}
					diff = new StringBuilder();
					state = 4;
				}
				break;
			}
		}
		
		/**
		 * Message lines are joined with newlines and trimmed. Only the diff buffer is reset, so
		 * author, message and file carry over to the next hunk.
		 */
		private void flush() {
			changes.add(new Change(
					getName(),
					revision,
					author,
					file,
					Stream.of(message).reduce("", (l1, l2) -> l1 + "\n" + l2).trim(),
					changedLines.stream().mapToInt(i -> i).toArray(),
					diff.toString()
			));
			diff = new StringBuilder();
		}
	}
}
