/*
 * Turns one compiler output line shaped like file(row): error text, or the same with warning, into
 * a BuildError, and returns null for lines it cannot use.
 */
package at.jku.ssw.mevss.cerberus.ci.master.blaming;

import at.jku.ssw.mevss.cerberus.ci.master.BuildEnvironment;

import java.util.logging.Level;

public class clErrorParser extends ErrorParser {
    public clErrorParser() {
        super("cl");
    }

    @Override
    protected BuildError parse(BuildEnvironment env, String line) {
        String[] indicators = {": error ", ": warning "};
        String indicator = null;
        for (String candidate : indicators) {
            if (line.contains(candidate)) {
                indicator = candidate;
                break;
            }
        }
        // Lines tagged [javac] or [scalac] are rejected even when they contain an indicator.
        if (indicator == null || line.contains("[javac]") || line.contains("[scalac]"))
            return null;

        try {
            int index = line.indexOf(indicator);
            String message = line.substring(index + indicator.length()).trim();
            // Example: src\a.cpp(42): error bad gives message bad; dropping every ) leaves
            // src\a.cpp(42, the first ( splits it, the file becomes src/a.cpp and the row 42.
            String location = line.substring(0, index).replace(")", "").trim();
            index = location.indexOf("(");
            String file = location.substring(0, index).replace("\\", "/");
            int row = Integer.parseInt(location.substring(index + 1, location.length()));
            return new BuildError(env, line, message, file, row);
        } catch (Throwable t) {
            logger.log(Level.WARNING, "error parsing " + line + ": " + t);
        }
        return null;
    }
}
