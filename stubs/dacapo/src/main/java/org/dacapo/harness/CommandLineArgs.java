// Stand-in for org.dacapo.harness.CommandLineArgs of DaCapo 9.12-bach (no registry serves it).
package org.dacapo.harness;

/** The harness options: --iterations N, --size S, -c/--callback CLASS and the benchmark name. */
public class CommandLineArgs {
  private int iterations = 1;
  private String size = "default";
  private String callback = Callback.class.getName();
  private String benchmark;

  public CommandLineArgs(String[] args) {
    for (int i = 0; i < args.length; i++) {
      switch (args[i]) {
      case "-n":
      case "--iterations":
        iterations = Integer.parseInt(args[++i]);
        break;
      case "-s":
      case "--size":
        size = args[++i];
        break;
      case "-c":
      case "--callback":
        callback = args[++i];
        break;
      default:
        benchmark = args[i];
      }
    }
    if (benchmark == null || iterations < 1) {
      throw new IllegalArgumentException("usage: [--iterations N] [--size S] [-c CLASS] BENCHMARK");
    }
  }

  public int getIterations() { return iterations; }

  public String getSize() { return size; }

  public String getCallback() { return callback; }

  public String getBenchmark() { return benchmark; }
}
