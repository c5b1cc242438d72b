/*
 * Mirrors a plain source directory into the repository location. The revision number is the newest
 * modification time found anywhere under src. update syncs level by level: entries only in src are
 * copied, entries only in the location are deleted, and entries present in both but newer in src
 * are copied again. It then recurses into each source subdirectory and reports whether anything
 * changed at any depth. Copies are made by running cp.
 */
package at.jku.ssw.mevss.cerberus.ci.master.repository;

import at.jku.ssw.mevss.cerberus.ci.shared.ArraysUtil;
import at.jku.ssw.mevss.cerberus.ci.shared.io.FileUtil;
import at.jku.ssw.mevss.cerberus.ci.shared.process.NullProcessOutputListener;
import at.jku.ssw.mevss.cerberus.ci.shared.process.ProcessExecutor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.logging.Logger;

public class DirectoryRepository extends Repository {

	private final File src;

	public DirectoryRepository(File location, String name, File src) {
		super(name, location);
		this.src = src;
	}

	@Override
	public String getHiddenFilePrefix() {
		return null;
	}

	@Override
	public long getRevisionNumber(Logger logger) {
		return getLastModified(src.listFiles());
	}

	private long getLastModified(File[] files) {
		if (files == null) throw new RepositoryException("cannot list " + src + " or a directory in it"); // missing or unreadable
		// An empty directory contributes 0 through orElse, so an empty src tree has revision 0.
		return Arrays.stream(files).mapToLong(f -> getLastModified(f)).max().orElse(0);
	}

	private long getLastModified(File file) {
		if (file.isDirectory()) {
			return getLastModified(file.listFiles());
		} else {
			return file.lastModified();
		}
	}

	@Override
	public boolean update(Logger logger) throws RepositoryException {
		try {
			if (!src.exists()) {
				throw new FileNotFoundException(src.toString());
			}
			// Creating the location first ensures the top-level dest.listFiles() returns an array
			// on the first run.
			getLocation().mkdirs();
			return updateContent(src, getLocation(), logger);
		} catch(Throwable t) {
			throw new RepositoryException(t);
		}
	}

	private boolean updateContent(File src, File dest, Logger logger) throws IOException, InterruptedException {
		String[] srcs = Arrays.stream(src.listFiles()).map(s -> s.getName()).toArray(String[]::new);
		String[] dests = Arrays.stream(dest.listFiles()).map(d -> d.getName()).toArray(String[]::new);

		String[] addeds = Arrays.stream(srcs).filter(s -> !ArraysUtil.contains(dests, s)).toArray(String[]::new);
		String[] removeds = Arrays.stream(dests).filter(d -> !ArraysUtil.contains(srcs, d)).toArray(String[]::new);
		// Example: a.txt modified at 200 in src and at 100 in dest is recopied. Directories are
		// compared by their own timestamps.
		String[] changeds = Arrays.stream(srcs).filter(s -> ArraysUtil.contains(dests, s)).filter(n -> new File(src + File.separator + n).lastModified() > new File(dest + File.separator + n).lastModified()).toArray(String[]::new);

		for (String added : addeds) {
			copy(new File(src + File.separator + added), new File(dest + File.separator + added), logger);
		}
		for (String removed : removeds) {
			FileUtil.deleteTree(new File(dest + File.separator + removed));
		}
		for (String changed : changeds) {
			copy(new File(src + File.separator + changed), new File(dest + File.separator + changed), logger);
		}

		// Covers this level only; changes deeper down arrive through innerChange.
		boolean change = addeds.length > 0 || removeds.length > 0 || changeds.length > 0;

		boolean innerChange = false;

		// src is listed again after the copies, and recursion visits every source subdirectory,
		// including ones just added, whose destination now exists.
		String[] subDirs = Arrays.stream(src.listFiles()).filter(c -> c.isDirectory()).map(c -> c.getName()).toArray(String[]::new);
		for (String subDir : subDirs) {
			final File s = new File(src + File.separator + subDir);
			final File d = new File(dest + File.separator + subDir);
			// The non-short-circuit |= keeps syncing the remaining subdirectories after one
			// reports a change.
			innerChange |=  updateContent(s, d, logger);
		}

		return change || innerChange;
	}

	private void copy(File src, File dest, Logger logger) throws IOException, InterruptedException {
		// -r copies trees, -u skips copies whose destination is not older, and -T treats dest as
		// the target itself, so src/x lands at dest/x rather than dest/x/x. Output is discarded.
		ProcessExecutor.execute(getLocation(), new NullProcessOutputListener(), new NullProcessOutputListener(), true, "cp", "-v", "-r", "-u", "-T", src.getAbsolutePath(), dest.getAbsolutePath());
	}

	@Override
	public Change[] getChanges(long revision, Logger logger) {
		return null;
	}

}
