/*
 * Holds a process-wide key/value settings store that is loaded once from the file auto.config in
 * the working directory when the class is first used, and written back to that file by a shutdown
 * hook when the JVM exits. Callers read and change settings only through the static set, get and
 * getOrElse methods, which share one map guarded by the class lock.
 */
package at.jku.ssw.mevss.cerberus.ci.client;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

public class AutoConfig {

	private static final String NAME = "auto.config";
	/**
	 * Starts empty; a missing or unreadable file leaves it empty rather than failing class
	 * loading.
	 */
	private static final Map<String, String> CONFIGS = new HashMap<>();

	static {
		try (
			BufferedReader in = new BufferedReader(new FileReader(NAME))) {

			for (String line = in.readLine(); line != null; line = in.readLine()) {
				line = line.trim();

				// Lines beginning with '%' are comments, and lines without '=' are skipped
				// silently.
				if (line.startsWith("%"))
					continue;

				if (line.contains("=")) {
					// Splitting at the first '=' keeps later '=' in the value, and the key is not
					// trimmed, so "a = b" gives key "a " and value " b".
					int index = line.indexOf('=');
					String key = line.substring(0, index);
					String value = line.substring(index + 1, line.length());

					set(key, value);
				}
			}
		} catch (Throwable ignored) {
			// either the IOException, FileNotFound or some unexpected error
		}

		// Registered even when loading failed, so the file is created or overwritten on exit.
		Runtime.getRuntime().addShutdownHook(new Thread(AutoConfig::dump));
	}

	/**
	 * Writes entries in the map's iteration order, not the file's original order, and drops the
	 * '%' comment lines.
	 */
	private static synchronized void dump() {
		try (Writer out = new FileWriter(NAME)) {
			for (String key : CONFIGS.keySet()) {
				String value = CONFIGS.get(key);
				if (value != null)
					out.write(key + "=" + value + "\n");
			}
		} catch (IOException ignored) {
		}
	}

	public synchronized static void set(String key, String value) {
		CONFIGS.put(key, value);
	}

	public static String get(String key) {
		return getOrElse(key, null);
	}

	public synchronized static String getOrElse(String key, String backup) {
		String value = CONFIGS.get(key);
		if (value == null) {
			value = backup;
		}
		return value;
	}

	/**
	 * Throwing here blocks instantiation even through reflection.
	 */
	private AutoConfig() {
		throw new Error();
	}
}
