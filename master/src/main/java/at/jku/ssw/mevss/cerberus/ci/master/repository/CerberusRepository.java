/*
 * Repository whose working copy is managed by an Updater bound to the same name and location.
 * update updates in place when the location exists; otherwise it checks out url and then updates,
 * always reporting a change. Any failure deletes the whole location before rethrowing as
 * RepositoryException, so the next update starts with a fresh checkout.
 */
package at.jku.ssw.mevss.cerberus.ci.master.repository;

import at.jku.ssw.mevss.cerberus.ci.shared.io.FileUtil;
import at.jku.ssw.mevss.cerberus.ci.updater.Updater;

import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;

public class CerberusRepository extends Repository {

	private final String url;

	private final Updater updater;

	public CerberusRepository(File location, String name, String url) {
		super(name, location);
		this.url = url;
		this.updater = new Updater(name, location);
	}

	@Override
	public String getHiddenFilePrefix() {
		return ".cerberus";
	}

	@Override
	public long getRevisionNumber(Logger logger) throws RepositoryException {
		try {
			return updater.getRevisionNumber();
		} catch (IOException e) {
			throw new RepositoryException(e);
		}
	}

	@Override
	public boolean update(Logger logger) throws RepositoryException {
		try {
			if (getLocation().exists()) {
				return updater.update();
			} else {
				updater.checkout(url);
				updater.update();
				return true;
			}
		} catch(Throwable e) {
			FileUtil.deleteTree(getLocation());
			throw new RepositoryException(e);
		}
	}

	@Override
	public Change[] getChanges(long revision, Logger logger) {
		return null;
	}

}
