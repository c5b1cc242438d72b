/*
 * Base for compiler-specific parsers that turn a build log into BuildErrors. The log is read line
 * by line, and each line is handed to the subclass's parse; a null result means the line is not an
 * error. Results stay in log order, and duplicates are kept.
 */
package at.jku.ssw.mevss.cerberus.ci.master.blaming;

import at.jku.ssw.mevss.cerberus.ci.master.BuildEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public abstract class ErrorParser {
    protected final Logger logger;

    protected ErrorParser(String name) {
        this.logger = Logger.getLogger("cerberus.error.parser." + name);
    }

    public List<BuildError> parse(BuildEnvironment env, File log) throws IOException {
        List<BuildError> errors = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new FileReader(log))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                BuildError error = parse(env, line);
                if (error != null) {
                    errors.add(error);
                }
            }
        }
        return errors;
    }

    /**
     * Called once for each log line, with the environment the log belongs to.
     */
    protected abstract BuildError parse(BuildEnvironment env, String message);
}
