/*
 * Turns a tuning tool's parameter result, read from standard input, into JVM option text on
 * standard output. The first argument picks the parser and the second names the VM executable.
 * That executable is run with -XX:+PrintFlagsInitial to collect its default flag values. Parsed
 * entries whose value equals the default are dropped, and names the VM does not list are rejected.
 * The rest are printed on one line as -XX options. Any failure prints a stack trace to standard
 * error and exits with status 1.
 */
package at.jku.ssw.mevss.vmconfigurationparser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * java -jar Application.jar ALGORITHM UNDERLYING_VM < INPUT > OUTPUT
 *
 * Examples:
 * - java -jar Application.jar ParamILS java < JVM-Config.txt > Java-Config.txt
 * - java -jar Application.jar SMAC java < JVM-Config.txt > Java-Config.txt
 */
public class Main {
    public static void main(String[] args) throws IOException {
        try {
            // Missing arguments throw ArrayIndexOutOfBoundsException, which the catch below turns
            // into exit status 1.
            Algorithm algorithm = getAlgorithm(args[0]);
            String vm = args[1];

            Map<String, String> vmConfig = null;
            try (BufferedReader r = new BufferedReader(new InputStreamReader(System.in))) {
                vmConfig = algorithm.parse(r);
            }
            
            vmConfig = reduce(vmConfig, getDefaultConfiguration(vm));
            System.out.println(toJavaArguments(vmConfig));
        } catch (Throwable t) {
            t.printStackTrace(System.err);
            System.exit(1);
        }
    }

    private static String toJavaArguments(Map<String, String> vmConfig) {
        StringBuilder b = new StringBuilder();
        for (String parameter : vmConfig.keySet()) {
            String value = vmConfig.get(parameter);
            b.append("-XX:");
            // Booleans become sign flags and other values become name=value: UseG1GC=true gives
            // -XX:+UseG1GC, and NewRatio=3 gives -XX:NewRatio=3. Output order follows HashMap
            // iteration, not input order.
            if (value.equals("true") || value.equals("false")) {
                b.append((value.equals("true") ? "+" : "-") + parameter);
            } else {
                b.append(parameter + "=" + value);
            }
            b.append(" ");
        }
        // Trim removes the trailing separator; an empty map yields an empty line.
        return b.toString().trim();
    }

    private static Map<String, String> reduce(Map<String, String> in, Map<String, String> defaultConfiguration) {
        Map<String, String> out = new HashMap<>();
        for (String parameter : in.keySet()) {
            String value = in.get(parameter);
            // Asserts run only with -ea, so the null check below enforces the same rule in all
            // runs.
            assert defaultConfiguration.keySet().contains(parameter);
            String defaultValue = defaultConfiguration.get(parameter);

            // Throw away default values 
            if (defaultValue == null) {
                throw new IllegalArgumentException("Parameter '" + parameter + "' does not exist!");
            } else if (!value.equals(defaultValue)) {
                out.put(parameter, value);
            }
        }
        return out;
    }

    private static Map<String, String> getDefaultConfiguration(String vm) throws IOException {
        ProcessBuilder pb = new ProcessBuilder();
        pb.command(vm, "-XX:+PrintFlagsInitial");
        Process p = pb.start();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            Map<String, String> defaultSettings = new HashMap<>();
            String line = r.readLine();
            // A line such as "bool UseG1GC = false {product}" yields key "UseG1GC" (last word
            // before '=') and value "false" (first word after it).
            while (line != null) {
                // Split the line at the first encountered =
                int index = line.indexOf('=');
                // Lines without '=', such as headers, are skipped.
                if (index >= 0) {
                    String key = line.substring(0, index).trim();
                    String value = line.substring(index + 1, line.length()).trim();

                    if (key.contains(" ")) {
                        // Remove everything from the beginning up to and
                        // including the last space in front of the key
                        key = key.substring(key.lastIndexOf(" ") + 1, key.length());
                    }

                    if (value.contains(" ")) {
                        // We only care about the first value
                        value = value.substring(0, value.indexOf(' '));
                    }

                    // If a key appears twice, the later line overwrites the earlier one.
                    defaultSettings.put(key, value);
                }
                line = r.readLine();
            }
            return defaultSettings;
        }
    }

    private static Algorithm getAlgorithm(String identifier) {
        // Matching is exact and case-sensitive; any other identifier throws.
        switch (identifier) {
            case "ParamILS":
                return new ParamILS();
            case "SMAC":
                return new SMAC();
            default:
                throw new IllegalArgumentException("No such algorithm");
        }
    }
}
