/*
 * Turns a line carrying : error: or : warning: into a BuildError, taking the file and row from the
 * last space-separated word before the marker; any other line gives null.
 */
package at.jku.ssw.mevss.cerberus.ci.master.blaming;

import at.jku.ssw.mevss.cerberus.ci.master.BuildEnvironment;

import java.util.logging.Level;

public class javacErrorParser extends ErrorParser {
    protected javacErrorParser() {
        super("javac");
    }

    @Override
    protected BuildError parse(BuildEnvironment env, String line) {
        String indicator = null;
        int index = -1;

        // index starts at -1, so the error marker is always tried first, and a line holding both
        // markers is parsed at its error marker.
        if (index < 0) {
            indicator = ": error:";
            index = line.indexOf(indicator);
        }
        if (index < 0) {
            indicator = ": warning:";
            index = line.indexOf(indicator);
        }
        if (index < 0)
            return null;

        try {
            String message = line.substring(index + indicator.length()).trim();
            String desc = line.substring(0, index).trim();
            // Example: [javac] C:\p\A.java:7: error: x leaves desc [javac] C:\p\A.java:7. Its last
            // word splits at the last colon into file C:\p\A.java and row 7, which keeps the drive
            // colon. Backslashes are kept as they are.
            String[] descTokens = desc.split(" ");
            String location = descTokens[descTokens.length - 1];
            String file = location.substring(0, location.lastIndexOf(":")); // the file may start with a drive, C:
            int row = Integer.parseInt(location.substring(location.lastIndexOf(":") + 1, location.length()));
            return new BuildError(env, line, message, file, row);
        } catch (Throwable t) {
            logger.log(Level.WARNING, "error parsing " + line + ": " + t);
        }
        return null;
    }
}
