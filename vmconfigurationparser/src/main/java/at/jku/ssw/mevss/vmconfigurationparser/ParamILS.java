/*
 * Finds the last line of ParamILS output that names the final best configuration and splits its
 * text after ": " into name=value entries. ParamILSFamily's parseParameters then turns those
 * entries into the map that is returned.
 */
package at.jku.ssw.mevss.vmconfigurationparser;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Map;

/**
 * Reads ParamILS' output: the comma-separated name=value list of the last
 * "Final best parameter configuration[ found]: ..." line.
 */
public class ParamILS extends ParamILSFamily {
    private static final String RESULT = "Final best parameter configuration";

    @Override
    public Map<String, String> parse(BufferedReader r) throws IOException {
        String configuration = null;
        // Every line is read and a later match overwrites an earlier one, so the last such line
        // wins.
        for (String line = r.readLine(); line != null; line = r.readLine()) {
            int idx = line.indexOf(RESULT);
            if (idx >= 0) {
                configuration = line.substring(line.indexOf(": ", idx) + 2).trim();
            }
        }
        if (configuration == null) {
            throw new IOException("No '" + RESULT + "' line in the input");
        }
        // For example, "XX:?UseG1GC=1, XX:NewRatio=5" splits into "XX:?UseG1GC=1" and
        // "XX:NewRatio=5", with the blanks around each comma dropped.
        return parseParameters(configuration.split("\\s*,\\s*"));
    }
}
