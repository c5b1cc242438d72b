/*
 * Runs a DaCapo benchmark in a child JVM whose flags come from key/value arguments, then prints
 * one result line in the ParamILS format. main builds the command and calls execute up to three
 * times while it returns zero. execute starts the process and a watchdog thread that destroys it
 * after the timeout. It then scans the child's standard error for a pass line whose time becomes
 * the result.
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;

public class DacapoLauncher {
  private static final int WARMUPS = 5;
  private static final int ITERATIONS = 6;
  
  private static final String[] COMMAND_TEMPLATE = 
      ("-jar dacapo-9.12-bach.jar --iterations " + ITERATIONS + " --size").split(" ");

  private static final String RESULT_LINE_HEADER = "===== DaCapo 9.12";
  private static final String RESULT_INTRO = "PASSED in ";
  private static final String ABORT_INDICATOR = "FAILED";
  
  private static final int RETRIES = 2;  

  /**
   * Negative sentinels returned by execute, kept apart from zero (no time reported) and from
   * positive run times in milliseconds.
   */
  private static final int TIMEOUT = -1;
  private static final int CRASHED = -2;

  public static void main(String[] args) {
    /** Extract instance name. */
    String binaryName = args[0].substring(args[0].lastIndexOf('/') + 1);
    
    /** Benchmark */
    String benchmark = args[1];

    /** Maximal uptime for the program. */
    double timeoutSeconds = Double.parseDouble(args[2]);

    String tag = args[4];
    // Arguments from index 5 on are read as key/value pairs; an odd trailing argument is dropped
    // by the integer division.
    String[] params = new String[(args.length - 5) / 2];
    for (int i = 0; i < params.length; ++i) {
      String key = args[5 + i * 2 + 0];
      String value = args[5 + i * 2 + 1];
      if (value.startsWith("'") && value.endsWith("'")) {
        value = value.substring(1, value.length() - 1);
      }
      String arg;
      // A key like -XX:?UseFoo becomes -XX:-UseFoo for value 0 and -XX:+UseFoo for any other
      // value; other keys become key=value.
      if (key.startsWith("-XX:?")) {
        arg = key.replace('?', value.equals("0") ? '-' : '+');
      } else {
        arg = key + "=" + value;
      }
      params[i] = arg;
    }

    // The second argument directly follows --size, and the base name of the first argument comes
    // last.
    String[] command = new String[1 + params.length + COMMAND_TEMPLATE.length + 2];
    command[0] = System.getProperties().getProperty("java.home") + "/bin/java";
    for (int i = 0; i < params.length; ++i) {
      command[1 + i] = params[i];
    }
    for (int i = 0; i < COMMAND_TEMPLATE.length; ++i) {
      command[1 + params.length + i] = COMMAND_TEMPLATE[i];
    }
    command[command.length - 2] = benchmark;
    command[command.length - 1] = binaryName;

    int result = 0;
    try {
      int i = 0;
      /** Missed executions are treated as an abort and will be retried
       * for at most ${RETRIES} times.
       */
      for (; result == 0 && i < RETRIES + 1; ++i) {
        // For example, 10 s gives 10 * 1000 * 6 * 2 = 120000 ms; CRASHED or TIMEOUT also ends the
        // retries, since only zero repeats.
        result = execute(command, (int)(timeoutSeconds * 1000 * ITERATIONS * 2));
      }

      String status;
      switch (result) {
      case CRASHED:
        status = "CRASHED";
        break;
      case TIMEOUT:
        status = "TIMEOUT";
        break;
      default:
        status = "SAT";
        break;
      }

      // Positive times are converted from milliseconds to seconds; the two fixed zeros fill the
      // fields before the tag.
      System.out.println("Result for ParamILS: " + status + ", "
                         + (result > 0 ? result / 1000.0 : 0) + ", " + 0 + ", " + 0 + ", "
                         + tag);
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  /** Utility class to encapsulate the result of process execution. */
  private static final class ProcessInfo {
    /** Whether the process was aborted. */
    public boolean aborted = false;
  }

  /** 
   * Runs the command and kills it once the timeout (in ms) has passed.
   * @return the reported run time in ms, 0 if none was reported, TIMEOUT or CRASHED
   */
  private static int execute(String[] command, final int timeout) throws Throwable {
    final Object monitor = new Object();
    final ProcessInfo info = new ProcessInfo();
    
    final ProcessBuilder builder = new ProcessBuilder(); 
    builder.command(command);
    builder.redirectOutput(ProcessBuilder.Redirect.DISCARD);
    final Process process = builder.start();

    final Thread thread = new Thread(
        new Runnable() {
          @Override
          public void run() {
            try {
              Thread.sleep(timeout);
            } catch (InterruptedException ex) {
            } finally {
              synchronized (monitor) {
                if (process.isAlive()) {
                  process.destroy();
                  info.aborted = true;
                }
              }
            }
          }
        });
    thread.start();

    int result = 0;
    try {
      try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()))) {
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
          if (line.startsWith(RESULT_LINE_HEADER) 
              && line.contains(RESULT_INTRO)) {
            int start = line.indexOf(RESULT_INTRO) + RESULT_INTRO.length();
            // The time runs from after the intro up to the next space, so "PASSED in 4321 msec"
            // yields 4321.
            result = Integer.parseInt(line.substring(start, line.indexOf(' ', start + 1)));
            assert result > 0;
            break;
          } else if (line.contains(ABORT_INDICATOR)) {
            break;
          }
        }
      }
    } finally {
      // After this wait, a late watchdog finds the process dead and leaves aborted unset, and
      // exitValue below cannot throw.
      process.waitFor();
      synchronized (monitor) {
        if (info.aborted) {
          result = TIMEOUT;          
        } else {
          // A nonzero exit code with no parsed time counts as a crash; the interrupt wakes the
          // watchdog so it ends early.
          if (result == 0 && process.exitValue() != 0) {
            result = CRASHED;
          }
          thread.interrupt();
        }
      }
    }
    return result;
  }
}
