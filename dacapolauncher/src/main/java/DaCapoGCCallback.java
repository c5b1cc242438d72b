/*
 * Measures garbage-collection time per non-warmup iteration: start records the summed collector
 * time, and stop subtracts that snapshot and prints the difference to standard error as a score
 * line.
 */
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;

import org.dacapo.harness.Callback;
import org.dacapo.harness.CommandLineArgs;

public class DaCapoGCCallback extends Callback {
  private long start;

  public DaCapoGCCallback(CommandLineArgs args) { super(args); }

  public void start(String name) {
    if (!isWarmup()) {
      start = getTotalGCTime();
    }
    super.start(name);
  }

  public void stop() {
    super.stop();
    if (!isWarmup()) {
      long total = getTotalGCTime() - start;
      System.err.println("##### score=" + total);
    }
  }

  /**
   * Adds up the accumulated collection time, in milliseconds, of every collector the JVM reports.
   */
  private long getTotalGCTime() {
    long total = 0;
    for (GarbageCollectorMXBean gc : ManagementFactory.getGarbageCollectorMXBeans()) {
      total += gc.getCollectionTime();
    }
    return total;
  }
}
