// Stand-in for org.dacapo.harness.Callback of DaCapo 9.12-bach (no registry serves it).
package org.dacapo.harness;

/**
 * Called by the harness around each iteration; all iterations but the last
 * are warm-ups. Prints the start and the result line of each iteration to stderr.
 */
public class Callback {
  private final CommandLineArgs args;
  private String benchmark;
  private int iteration;
  private long begin;

  public Callback(CommandLineArgs args) { this.args = args; }

  public boolean isWarmup() { return iteration < args.getIterations(); }

  public void start(String benchmark) {
    this.benchmark = benchmark;
    iteration++;
    System.err.println("===== DaCapo 9.12 " + benchmark + " starting"
        + (isWarmup() ? " warmup " + iteration : "") + " =====");
    begin = System.currentTimeMillis();
  }

  public void stop() {
    long elapsed = System.currentTimeMillis() - begin;
    System.err.println("===== DaCapo 9.12 " + benchmark
        + (isWarmup() ? " completed warmup " + iteration : " PASSED") + " in " + elapsed + " msec =====");
  }
}
