import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** Runs the launcher in the stand-in harness' folder (surefire workingDirectory), as ParamILS does. */
public class DacapoLauncherTest {
  /**
   * This captures what main prints, restoring stdout even if main throws.
   */
  private static String launch(String... args) {
    PrintStream out = System.out;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buffer, true));
    try {
      DacapoLauncher.main(args);
    } finally {
      System.setOut(out);
    }
    return buffer.toString().trim();
  }

  /** ParamILS' -name value pairs: ?flags 1/0 become -XX:+/-, a quoted value loses its quotes. */
  @Test
  public void satWithTranslatedParameters() {
    // a 0 read as + would select two collectors, quotes or a missing = would be rejected by the VM
    String result = launch("/instances/h2", "small", "10", "0", "42",
        "-XX:?UseSerialGC", "'1'", "-XX:?UseG1GC", "0", "-XX:MaxHeapFreeRatio", "'70'");
    // The time must carry a fraction, because it is printed as ms / 1000.0.
    assertTrue(result, result.matches("Result for ParamILS: SAT, \\d+\\.\\d+, 0, 0, 42"));
    // A real time is required, not the 0.0 of a run that reported none.
    assertTrue(result, !result.startsWith("Result for ParamILS: SAT, 0.0,"));
  }

  /** The flags fill more than a pipe buffer on the benchmark's standard output, which nothing reads. */
  @Test
  public void satWithMuchStandardOutput() {
    // PrintFlagsFinal prints every flag to the benchmark's standard output.
    String result = launch("h2", "small", "1", "0", "7",
        "-XX:?UnlockDiagnosticVMOptions", "1", "-XX:?PrintFlagsFinal", "1");
    assertTrue(result, result.startsWith("Result for ParamILS: SAT, "));
  }

  @Test
  public void cutoffTooShortIsTimeout() {
    // 0.001 s * 1000 * 6 * 2 is 12 ms, too short for any run.
    String result = launch("h2", "small", "0.001", "0", "7");
    assertEquals("Result for ParamILS: TIMEOUT, 0.0, 0, 0, 7", result);
  }

  @Test
  public void failingRunsAreCrashed() {
    // the VM refuses two collectors (1 read as +)
    String result = launch("h2", "small", "10", "0", "7", "-XX:?UseSerialGC", "1", "-XX:?UseG1GC", "1");
    assertEquals("Result for ParamILS: CRASHED, 0.0, 0, 0, 7", result);
    // the harness prints FAILED and exits non-zero
    result = launch("/instances/avrora", "small", "10", "0", "7");
    assertEquals("Result for ParamILS: CRASHED, 0.0, 0, 0, 7", result);
  }
}
