/*
 * Has no members, and its throwing private constructor prevents instantiation.
 */
package at.jku.ssw.mevss.cerberus.ci.shared;

public class CommandLineUtil {

	private CommandLineUtil() {
		throw new Error();
	}
}
