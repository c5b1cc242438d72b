/*
 * Turns a line shaped like file:row:...: error: text into a BuildError. Lines without the error
 * marker, or tagged [javac] or [scalac], give null, and warnings are not matched.
 */
package at.jku.ssw.mevss.cerberus.ci.master.blaming;

import at.jku.ssw.mevss.cerberus.ci.master.BuildEnvironment;

import java.util.logging.Level;

public class gccErrorParser extends ErrorParser {
    protected gccErrorParser() {
        super("gcc");
    }

    @Override
    protected BuildError parse(BuildEnvironment env, String line) {
        String indicator = ": error:";
        int index = line.indexOf(indicator);
        if (index < 0 || line.contains("[javac]") || line.contains("[scalac]"))
            return null;

        try {
            String message = line.substring(index + indicator.length()).trim();
            String location = line.substring(0, index).trim();
            // Example: C:/x/a.c:12:5 splits into C:/x/a.c, 12 and 5, because the drive colon is
            // followed by a slash; the column token is ignored. A location with no colon leaves
            // tokens[1] missing, and that exception is logged below.
            String[] tokens = location.split(":(?![\\\\/])"); // not after a drive, C:\ or C:/
            String file = tokens[0];
            int row = Integer.parseInt(tokens[1]);
            return new BuildError(env, line, message, file, row);
        } catch (Throwable t) {
            logger.log(Level.WARNING, "error parsing " + line + ": " + t);
        }
        return null;
    }
}
