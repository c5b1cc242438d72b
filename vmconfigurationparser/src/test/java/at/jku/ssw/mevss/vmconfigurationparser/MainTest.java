/*
 * Starts Main in a child JVM with the test's class path, writes the algorithm output to its stdin
 * and captures its stdout, stderr and exit code. The tests then check that only the last result is
 * used, that the expected -XX option is the only output, and that an unknown parameter or
 * algorithm fails with exit code 1.
 */
package at.jku.ssw.mevss.vmconfigurationparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** Runs Main as its users do: algorithm output on stdin, the -XX options on stdout. */
public class MainTest {
    private static final String JAVA = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";

    private int exit;
    private String out;
    private String err;

    private void run(String algorithm, String input) throws IOException, InterruptedException {
        Process p = new ProcessBuilder(JAVA, "-cp", System.getProperty("java.class.path"),
                Main.class.getName(), algorithm, JAVA).start();
        // Closing stdin ends Main's input, so its readLine loop can stop.
        try (OutputStream in = p.getOutputStream()) {
            in.write(input.getBytes(StandardCharsets.UTF_8));
        }
        // stdout is trimmed, so the expected single option compares without a trailing newline.
        out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        err = new String(p.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
        exit = p.waitFor();
    }

    @Test
    public void paramILSLastFinalConfigurationWithoutDefaults() throws Exception {
        run("ParamILS", "Final best parameter configuration found: XX:?UseG1GC=0, XX:NewRatio=5\n"
                + "Active parameters: XX:?UseG1GC=0, XX:NewRatio=5\n"
                + "Final best parameter configuration: XX:?UseG1GC=1, XX:MaxHeapFreeRatio=70, XX:?UseSerialGC=0\n");
        // stderr is the assertion message, so the child's error output shows when the exit code is
        // wrong.
        assertEquals(err, 0, exit);
        // Of the last line's three entries only UseG1GC=1 is expected in the output, written as
        // -XX:+UseG1GC; the earlier line with NewRatio=5 is ignored.
        assertEquals("-XX:+UseG1GC", out);
    }

    @Test
    public void smacLastIncumbentCall() throws Exception {
        run("SMAC", "Sample call for the final incumbent:\n\ncd /tmp; ./wrapper a 0 1.0 2147483647 1 -XX:NewRatio '5'\n"
                + "Estimated mean quality of final incumbent config 3 (internal ID: 0x756E)\n"
                + "Sample call for the final incumbent:\n\n"
                + "cd /opt/smac-v2.10; ./wrapper /b/avrora 0 10.0 2147483647 7 -XX:?UseG1GC '0' -XX:NewRatio '3' \n"
                + "Additional information about run 7 in:/opt/smac-v2.10/out\n");
        assertEquals(err, 0, exit);
        // The second call wins, so NewRatio is 3, not 5, and UseG1GC '0' is expected to add no
        // option.
        assertEquals("-XX:NewRatio=3", out);
    }

    @Test
    public void unknownParameterOrAlgorithmFails() throws Exception {
        run("ParamILS", "Final best parameter configuration: XX:NoSuchFlag=3\n");
        assertEquals(1, exit);
        assertTrue(err, err.contains("Parameter 'NoSuchFlag' does not exist!"));
        run("GGA", "");
        assertEquals(1, exit);
        assertTrue(err, err.contains("No such algorithm"));
    }
}
