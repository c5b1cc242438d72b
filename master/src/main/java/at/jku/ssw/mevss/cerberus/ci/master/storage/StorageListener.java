/*
 * Callbacks Storage fires per build id and environment when a build is set up, a result entry is
 * written, or the build is deleted.
 */
package at.jku.ssw.mevss.cerberus.ci.master.storage;

import at.jku.ssw.mevss.cerberus.ci.master.BuildEnvironment;

public interface StorageListener {

    public void added(long id, BuildEnvironment env);

    public void changed(long id, BuildEnvironment env);

    public void removed(long id, BuildEnvironment env);

}
