// Stand-in for at.jku.ssw.mevss.indicator.ApplicationFactory (desktop-indicator library, no registry serves it).
package at.jku.ssw.mevss.indicator;

/**
 * Looks up registered programs. A program is registered under a name by the system property
 * "indicator.application.&lt;name&gt;" (or the environment variable "INDICATOR_APPLICATION_&lt;name&gt;")
 * holding its command line, split at blanks.
 */
public class ApplicationFactory {
	public static Application create(String name) {
		String line = System.getProperty("indicator.application." + name, System.getenv("INDICATOR_APPLICATION_" + name));
		return line == null || line.isBlank() ? null : new Application(line.trim().split(" +"));
	}
}
