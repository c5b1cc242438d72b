/*
 * Base class for sources kept in a local directory. Subclasses supply a hidden file prefix, which
 * may be null, a current revision number, an update that returns whether content changed, and
 * per-revision change lists. toString gives the location path.
 */
package at.jku.ssw.mevss.cerberus.ci.master.repository;

import java.io.File;
import java.util.logging.Logger;

public abstract class Repository {

	private final String name;

	private final File location;

	public Repository(String name, File location) {
		// Trimming happens before the emptiness check, so a name of only spaces is rejected.
		this.name = name.trim();
		this.location = location;
		if (this.name.length() == 0) {
			throw new IllegalArgumentException("Cannot use empty name!");
		}
	}

	public String getName() {
		return name;
	}

	public File getLocation() {
		return location;
	}

	public abstract String getHiddenFilePrefix();

	public abstract long getRevisionNumber(Logger logger) throws RepositoryException;

	public abstract boolean update(Logger logger) throws RepositoryException;

	public abstract Change[] getChanges(long revision, Logger logger) throws RepositoryException;

	@Override
	public String toString() {
		return location.toString();
	}

}
