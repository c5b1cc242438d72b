/*
 * Abstract parsing step: subclasses read input text into a map from parameter names to values.
 */
package at.jku.ssw.mevss.vmconfigurationparser;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Map;

public abstract class Algorithm {
    public abstract Map<String, String> parse(BufferedReader r) throws IOException;
}
