package at.jku.ssw.mevss.vmconfigurationparser;

import java.util.HashMap;
import java.util.Map;

public abstract class ParamILSFamily extends Algorithm {
    /**
     * Parse the resulting parameter assignments.
     *
     * E.g.,
     * -XX:'x'='y' <- param='value'
     * -XX:+'x' <- ?param=1 : Flag is true
     * -XX:-'x' <- ?param=0 : Flag is false
     */
    protected Map<String, String> parseParameters(String[] parameters) {
        Map<String, String> out = new HashMap<>();
        for (String parameter : parameters) {

            // Strip a leading XX: prefix
            if (parameter.startsWith("XX:")) {
                parameter = parameter.substring(3);
            }

            // The assertion only runs with -ea; without '=' the substring below throws instead.
            assert parameter.contains("=");
            int idx = parameter.indexOf("=");

            String key = parameter.substring(0, idx);
            String value = parameter.substring(idx + 1, parameter.length());

            // Remove surrounding ' from the value
            if (value.startsWith("'") && value.endsWith("'")) {
                value = value.substring(1, value.length() - 1);
            }

            // Flags start with a leading ?
            if (key.startsWith("?")) {
                key = key.substring(1);
                // Any value other than "0" counts as true, e.g. ?UseG1GC=1 gives UseG1GC=true.
                value = value.equals("0") ? "false" : "true";
            }

            // A repeated key keeps its last value.
            out.put(key, value);
        }
        return out;
    }
}
