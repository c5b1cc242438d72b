/*
 * Repository with no source control: update only creates the location and reports no change, the
 * revision is always 0, and getChanges returns an empty array.
 */
package at.jku.ssw.mevss.cerberus.ci.master.repository;

import java.io.File;
import java.util.logging.Logger;

public class NoRepository extends Repository {

	public NoRepository(File location, String name) {
		super(name, location);
	}

	@Override
	public String getHiddenFilePrefix() {
		return null;
	}

	@Override
	public long getRevisionNumber(Logger logger) {
		return 0;
	}

	@Override
	public boolean update(Logger logger) {
		getLocation().mkdirs();
		return false;
	}

	@Override
	public Change[] getChanges(long revision, Logger logger) {
		return new Change[0];
	}

}
