/*
 * Parses a simple key=value text file into an unmodifiable map.
 */
package at.jku.ssw.mevss.cerberus.ci.shared;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PropertiesUtil {

    public static Map<String, String> read(File file) throws IOException {
        Map<String, String> result = new HashMap<>();

        try (BufferedReader in = new BufferedReader(new FileReader(file))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                line = line.trim();
                // Blank lines and lines starting with % are skipped; any other line without =
                // fails the whole read.
                if (line.length() > 0 && !line.startsWith("%")) {
                    int index = line.indexOf('=');
                    if (index < 0) {
                        throw new IOException("Cannot parse line: " + line);
                    }

                    // Splits at the first =, so "a=b=c" maps "a" to "b=c". Spaces around = stay in
                    // the key and value, since only the whole line is trimmed. A repeated key
                    // keeps its last value.
                    String key = line.substring(0, index);
                    String value = line.substring(index + 1, line.length());
                    result.put(key, value);
                }
            }
        }

        return Collections.unmodifiableMap(result);
    }

    private PropertiesUtil() {
        super();
        throw new Error();
    }
}
