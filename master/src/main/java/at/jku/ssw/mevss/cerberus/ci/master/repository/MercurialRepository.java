/*
 * Uses the hg command line to keep a clone of url in location and to describe revisions of one
 * branch, which defaults to "default". update clones when the location is missing; otherwise it
 * pulls and clean-updates to the branch, and reports a change only if hg's summary counts changed
 * files and, when map is set, some new revision touches a file under the map prefix. getChanges
 * lists per-file changes of a revision via hg log and adds line numbers and diff text via hg diff.
 * A static set of URLs serializes clone and pull work on the same URL across all instances.
 */
package at.jku.ssw.mevss.cerberus.ci.master.repository;

import at.jku.ssw.mevss.cerberus.ci.shared.io.FileUtil;
import at.jku.ssw.mevss.cerberus.ci.shared.process.NullProcessOutputListener;
import at.jku.ssw.mevss.cerberus.ci.shared.process.ProcessExecutor;
import at.jku.ssw.mevss.cerberus.ci.shared.process.ProcessOutputListener;
import at.jku.ssw.mevss.cerberus.ci.shared.process.StoringProcessOutputListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

public class MercurialRepository extends Repository {

	private static final String EXECUTABLE = "/usr/bin/hg";

	/**
	 * URLs with a clone or pull in progress, guarded by synchronizing on the set itself.
	 */
	private static final Set<String> DOWNLOADING = new HashSet<>();

	private final String name;

	private final String url;

	/**
	 * Path prefix; when non-null, only files starting with it count, and it is stripped from
	 * reported paths.
	 */
	private final String map;

	private final String branch;

	public MercurialRepository(File location, String name, String url, String map, String branch) {
		// The default name is the last URL segment: ".../repos/proj" gives "proj". getName returns
		// this untrimmed copy rather than the base class's trimmed one.
		super(name != null ? name : url.substring(url.lastIndexOf('/')+1), location);
		this.name = name != null ? name : url.substring(url.lastIndexOf('/')+1);
		this.url = url;
		this.map = map;
		this.branch = (branch != null ? branch : "default");
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getHiddenFilePrefix() {
		return ".hg";
	}

	@Override
	public long getRevisionNumber(Logger logger) {
		try {
			StoringProcessOutputListener listener = new StoringProcessOutputListener();
			// With -l 1 and the {rev} template, hg prints just the newest revision number on the
			// branch.
			ProcessExecutor.executeAndCheck(getLocation(), listener, listener, true, EXECUTABLE, "log", "--branch", branch, "-l", "1", "--template", "{rev}");
			return Long.parseLong(listener.toString().trim());
		} catch (IOException | InterruptedException e) {
			throw new RepositoryException(e);
		}
	}

	@Override
	public boolean update(Logger logger) throws RepositoryException {
		final File location = getLocation();
		if (!location.exists()) {
			try {
				location.mkdirs();
				try {
					startDownload();
					// Cloning into "." works because the process runs in the location directory.
					ProcessExecutor.executeAndCheck(getLocation(), new NullProcessOutputListener(), new NullProcessOutputListener(), true, EXECUTABLE, "clone", url, ".");
				} finally {
					stopDownload();
				}
				// The location now exists, so this call pulls and updates to the configured
				// branch. A fresh clone always counts as a change.
				update(logger);
				return true;
			} catch(Throwable e) {
				// Deleting the partial clone makes the next call attempt a clone again.
				FileUtil.deleteTree(location);
				throw new RepositoryException(e);
			}
		} else {
			try {
				// Read before pulling, to bound the range of new revisions.
				long oldRevision = getRevisionNumber(logger);
				StoringProcessOutputListener listener = new StoringProcessOutputListener();

				try {
					startDownload();
					ProcessExecutor.executeAndCheck(getLocation(), new NullProcessOutputListener(), new NullProcessOutputListener(), true, EXECUTABLE, "pull", "-R", "./");
					ProcessExecutor.executeAndCheck(getLocation(), listener, listener, true, EXECUTABLE, "update", "--clean", "-R", "./", branch);
				} finally {
					stopDownload();
				}

				if (parseChangeCount(listener.toString().trim()) > 0) {
					if (map == null || map.length() == 0) {
						return true;
					} else {
						long newRevision = getRevisionNumber(logger);
						// Revisions not on the branch produce no log lines and therefore no
						// changes, so only branch revisions that touch the map prefix count.
						for (long revision = oldRevision + 1; revision <= newRevision; revision++) {
							if (getSimpleChanges(revision, logger).length > 0) {
								return true;
							}
						}
						return false;
					}
				} else {
					return false;
				}
			} catch (Throwable e) {
				throw new RepositoryException(e);
			}
		}
	}

	// sums up all numbers found in the output of "hg update"
	private static int parseChangeCount(String input) {
		// Example: "3 files updated, 0 files merged, 1 files removed" gives 3+0+1=4. The outer i++
		// skips the non-digit that ended each number.
		int totalChanges = 0;
		for (int i = 0; i < input.length(); i++) {
			int changes = 0;
			while (i < input.length() && Character.isDigit(input.charAt(i))) {
				int digit = input.charAt(i++) - '0';
				changes = changes * 10 + digit;
			}
			totalChanges += changes;
		}
		return totalChanges;
	}

	@Override
	public Change[] getChanges(long revision, Logger logger) throws RepositoryException {
		try {
			Change[] changes = getSimpleChanges(revision, logger);
			for (int i = 0; i < changes.length; i++) {
				Change change = changes[i];
				DiffParser parser = getChange(revision, change.file, logger);
				// Duplicates from the old and new hunk ranges are merged and the result is sorted:
				// 3 and 3..4 give [3, 4].
				int[] lines = parser.lines.stream().distinct().sorted().mapToInt(l -> l).toArray();
				// getSimpleChanges keeps only paths starting with map, so the substring cannot
				// fail: map "sub/" turns "sub/a.java" into "a.java".
				changes[i] = new Change(change.repository, change.revision, change.author, map != null ? change.file.substring(map.length()) : change.file, change.message, lines, parser.string.toString());
			}
			return changes;
		} catch (IOException | InterruptedException e) {
			throw new RepositoryException(e);
		}
	}

	private final static String LOG_SEP = "%";

	/**
	 * One line per revision: number, author's person part, space-separated files and description,
	 * separated by '%'.
	 */
	private final static String LOG_TEMPLATE = "{rev}"+LOG_SEP+"{author|person}"+LOG_SEP+"{files}"+LOG_SEP+"{desc}\n";

	private Change[] getSimpleChanges(long revision, Logger logger) throws IOException, InterruptedException {
		LogParser logListener = new LogParser();
		ProcessExecutor.executeAndCheck(getLocation(), logListener, logListener, true, EXECUTABLE, "log", "--branch", branch, "--rev", String.valueOf(revision) + ":" + String.valueOf(revision), "--template", LOG_TEMPLATE);
		return logListener.changes.stream().filter(c -> map == null || c.file.startsWith(map)).toArray(Change[]::new);
	}

	private class LogParser implements ProcessOutputListener {

		/**
		 * One entry per file of the logged revision, all sharing the same revision, author and
		 * message.
		 */
		private final List<Change> changes = new ArrayList<>();

		@Override
		public void log(String line) throws IOException {
			if (!changes.isEmpty()) { // a description of several lines goes on (the log is that of one revision)
				changes.replaceAll(c -> new Change(c.repository, c.revision, c.author, c.file, c.message + "\n" + line));
				return;
			}
			String[] tokens = line.split(LOG_SEP, 4); // the description, last, may be empty or hold LOG_SEP
			int revision = Integer.parseInt(tokens[0]);
			String author = tokens[1];
			String[] files = tokens[2].split(" ");
			String message = tokens[3];

			for (String file : files) {
				// Uses the outer repository's name.
				changes.add(new Change(MercurialRepository.this.getName(), revision, author, file, message));
			}
		}

	}

	private DiffParser getChange(long revision, String file, Logger logger) throws IOException, InterruptedException {
		DiffParser parser = new DiffParser();
		// diff -c prints what that revision changed in the file relative to its parent.
		ProcessExecutor.executeAndCheck(getLocation(), parser, parser, true, EXECUTABLE, "diff", "-c", String.valueOf(revision), file);
		return parser;
	}

	private static class DiffParser implements ProcessOutputListener {

		private final List<Integer> lines = new ArrayList<>();

		private final StringBuilder string = new StringBuilder();

		/**
		 * Synchronized so concurrent calls cannot interleave their appends to lines and string.
		 */
		@Override
		public synchronized void log(String line) {
			string.append(line);
			string.append("\n");
			final String marker = "@@";
			line = line.trim();
			// Example: "@@ -10,3 +12,4 @@" yields 10..12 from the old range and 12..15 from the
			// new range. abs() drops the sign, and a token without a comma counts as one line.
			if (line.startsWith(marker) && line.endsWith(marker)) {
				line = line.substring(marker.length(), line.length() - marker.length()).trim();
				for (String token : line.split(" ")) {
					final int splitter = token.indexOf(",");
					final int l;
					int c;
					if (splitter >= 0) {
						l = Math.abs(Integer.parseInt(token.substring(0, splitter)));
						c = Integer.parseInt(token.substring(splitter+1, token.length()));
					} else {
						l = Math.abs(Integer.parseInt(token));
						c = 1;
					}
					// A count of 0, as in "-0,0" for a new file, adds no lines.
					for (int i = l; c > 0; i++, c--) {
						lines.add(i);
					}
				}
			}
		}

	}

	private void startDownload() throws InterruptedException {
		synchronized (DOWNLOADING) {
			// wait() releases the monitor; only the same URL blocks, so different URLs proceed in
			// parallel.
			while (DOWNLOADING.contains(url)) {
				DOWNLOADING.wait();
			}
			DOWNLOADING.add(url);
		}
	}

	private void stopDownload() {
		synchronized (DOWNLOADING) {
			DOWNLOADING.remove(url);
			// notifyAll wakes every waiter, and each one rechecks its own URL.
			DOWNLOADING.notifyAll();
		}
	}

}
