// Stand-in for the harness main of DaCapo 9.12-bach (no registry serves it): small real workloads
// under the DaCapo benchmark names, each run --iterations times with the callback around it.
package org.dacapo.harness;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class Harness {
  public static void main(String[] argv) throws Exception {
    CommandLineArgs args = new CommandLineArgs(argv);
    String benchmark = args.getBenchmark();
    int scale;
    switch (args.getSize()) {
    case "small": scale = 1; break;
    case "default": scale = 4; break;
    case "large": scale = 16; break;
    case "huge": scale = 64; break;
    default:
      fail(benchmark, "unknown size " + args.getSize());
      return;
    }
    // Only these four names run in this stub, unlike the DaCapo 9.12 harness, which also has
    // benchmarks such as avrora, batik and fop. Each name here runs a small generated workload in
    // run instead of the real application.
    if (!List.of("h2", "lusearch", "sunflow", "xalan").contains(benchmark)) {
      fail(benchmark, "unknown benchmark");
      return;
    }
    Callback callback = (Callback) Class.forName(args.getCallback())
        .getConstructor(CommandLineArgs.class).newInstance(args);
    for (int i = 0; i < args.getIterations(); i++) {
      callback.start(benchmark);
      try {
        run(benchmark, scale);
      } catch (Exception e) {
        fail(benchmark, e.toString());
        return;
      }
      callback.stop();
    }
  }

  private static void fail(String benchmark, String reason) {
    System.err.println("===== DaCapo 9.12 " + benchmark + " FAILED (" + reason + ") =====");
    System.exit(2);
  }

  private static void check(boolean valid, String what) {
    if (!valid) {
      throw new IllegalStateException("validation failed: " + what);
    }
  }

  private static void run(String benchmark, int scale) throws Exception {
    // The fixed seed gives every iteration of a benchmark the same data, so each run does the same
    // work and checks the same results.
    Random random = new Random(42);
    switch (benchmark) {
    case "h2": {
      // bank transfers on an in-memory table; the total balance must stay the same
      int rows = 20000 * scale;
      TreeMap<Integer, Long> table = new TreeMap<>();
      long total = 0;
      for (int id = 0; id < rows; id++) {
        long balance = random.nextInt(1000);
        table.put(id, balance);
        total += balance;
      }
      for (int t = 0; t < rows * 5; t++) {
        int from = random.nextInt(rows);
        int to = random.nextInt(rows);
        long amount = random.nextInt(100);
        if (table.get(from) >= amount) {
          table.put(from, table.get(from) - amount);
          table.put(to, table.get(to) + amount);
        }
      }
      long sum = 0;
      for (int low = 0; low < rows; low += 1000) {
        for (long balance : table.subMap(low, low + 1000).values()) {
          sum += balance;
        }
      }
      check(sum == total, "total balance");
      break;
    }
    case "lusearch": {
      // an inverted index over generated documents; each hit count must match a full scan
      List<String[]> documents = new ArrayList<>();
      Map<String, List<Integer>> index = new HashMap<>();
      for (int d = 0; d < 2000 * scale; d++) {
        String[] words = new String[50];
        for (int w = 0; w < words.length; w++) {
          words[w] = Integer.toString(random.nextInt(5000), 36);
          index.computeIfAbsent(words[w], k -> new ArrayList<>()).add(d);
        }
        documents.add(words);
      }
      for (int q = 0; q < 20; q++) {
        String query = Integer.toString(random.nextInt(5000), 36);
        int hits = 0;
        for (String[] words : documents) {
          for (String word : words) {
            hits += word.equals(query) ? 1 : 0;
          }
        }
        check(hits == index.getOrDefault(query, List.of()).size(), "hits of " + query);
      }
      break;
    }
    case "sunflow": {
      // ray-casts a sphere lit from above the camera; the image must be left-right symmetric
      int size = 800 * (int) Math.sqrt(scale);
      double[] row = new double[size];
      double lit = 0;
      for (int y = 0; y < size; y++) {
        for (int x = 0; x < size; x++) {
          double dx = (x + 0.5) / size * 2 - 1, dy = (y + 0.5) / size * 2 - 1;
          double len = Math.sqrt(dx * dx + dy * dy + 4);
          double b = -12 / len, disc = b * b - 4 * (9 - 0.64);
          if (disc >= 0) {
            double t = (-b - Math.sqrt(disc)) / 2;
            double ny = t * dy / len / 0.8, nz = (t * 2 / len - 3) / 0.8;
            row[x] = Math.max(0, 0.6 * ny - 0.8 * nz);
            lit += row[x];
          } else {
            row[x] = 0;
          }
        }
        for (int x = 0; x < size / 2; x++) {
          check(Math.abs(row[x] - row[size - 1 - x]) < 1e-9, "symmetric pixel");
        }
      }
      check(lit > 0, "lit pixels");
      break;
    }
    default: {
      // xalan: an XSL transformation summing the items of a generated document
      StringBuilder xml = new StringBuilder("<items>");
      long expected = 0;
      for (int i = 0; i < 5000 * scale; i++) {
        int n = random.nextInt(1000);
        xml.append("<item n=\"").append(n).append("\"/>");
        expected += n;
      }
      xml.append("</items>");
      String xsl = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
          + "<xsl:output method=\"text\"/><xsl:template match=\"/\">"
          + "<xsl:value-of select=\"sum(/items/item/@n)\"/></xsl:template></xsl:stylesheet>";
      StringWriter out = new StringWriter();
      TransformerFactory.newInstance().newTransformer(new StreamSource(new StringReader(xsl)))
          .transform(new StreamSource(new StringReader(xml.toString())), new StreamResult(out));
      check(Long.parseLong(out.toString().trim()) == expected, "sum of items");
    }
    }
  }
}
