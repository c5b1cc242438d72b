/*
 * Reads the version text from the file cerberus.version, resolved against the working directory.
 */
package at.jku.ssw.mevss.cerberus.ci.shared;

import at.jku.ssw.mevss.cerberus.ci.shared.io.FileUtil;

import java.io.File;

public class Version {

    public static String get() {
        return FileUtil.readSilently(new File("cerberus.version"));
    }
}
