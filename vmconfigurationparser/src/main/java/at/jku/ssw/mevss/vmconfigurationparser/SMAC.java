/*
 * Finds the first non-blank line after the last "final incumbent" marker in SMAC output, which is
 * the sample call. Each -name 'value' token in that line becomes a name='value' entry, and
 * ParamILSFamily's parseParameters turns the entries into the returned map.
 */
package at.jku.ssw.mevss.vmconfigurationparser;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads SMAC's output: the -name 'value' pairs of the command line that
 * follows the last "Sample call for the final incumbent:" line.
 */
public class SMAC extends ParamILSFamily {
    private static final String RESULT = "Sample call for the final incumbent";
    /**
     * The pattern matches a dash at the start of the line or after whitespace, then a name, one
     * blank and a single-quoted value; tokens of any other form, such as "./wrapper" or "0", are
     * skipped.
     */
    private static final Pattern PARAMETER = Pattern.compile("(?:^|\\s)-(\\S+) ('[^']*')");

    @Override
    public Map<String, String> parse(BufferedReader r) throws IOException {
        String call = null;
        boolean found = false;
        // found marks that the next non-blank line is the call; blank lines in between are passed
        // over, and a later marker replaces an earlier call.
        for (String line = r.readLine(); line != null; line = r.readLine()) {
            if (line.contains(RESULT)) {
                found = true;
            } else if (found && !line.trim().isEmpty()) {
                call = line;
                found = false;
            }
        }
        if (call == null) {
            throw new IOException("No '" + RESULT + "' in the input");
        }
        List<String> parameters = new ArrayList<>();
        Matcher m = PARAMETER.matcher(call);
        while (m.find()) {
            // The value keeps its quotes, so " -XX:NewRatio '3'" becomes "XX:NewRatio='3'".
            parameters.add(m.group(1) + "=" + m.group(2));
        }
        return parseParameters(parameters.toArray(new String[0]));
    }
}
