package at.jku.ssw.mevss.cerberus.ci.shared.process;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.logging.Logger;

/**
 * Wrapper around {@link ProcessBuilder} which features line-by-line
 * delegation of stdout-/stderr-output on separate threads.
 *
 */
public class ProcessExecutor {

	/**
	 * Executes command in the given directory. The command blocks until the process
	 * terminates. If the process does not terminate with exitcode 0, this method
	 * fails with an IOException
	 * 
	 * @param location task location
	 * @param log      true if output should be logged with logging framework
	 * @param command  the command
	 * @throws IOException          if the process terminates unexpectedly
	 * @throws InterruptedException if the execution has been interrupted
	 */
	public static void executeAndCheck(File location, boolean log, String... command)
			throws IOException, InterruptedException {
		// Empty listeners: output reaches nothing but the logger, and only when log is true.
		executeAndCheck(location, (s) -> {
		}, (s) -> {
		}, log, command);
	}

	/**
	 * Executes command in the given directory. The command blocks until the process
	 * terminates. The exitcode of the process is returned.
	 * 
	 * @param directory task location
	 * @param log       true if output should be logged with logging framework
	 * @param command   the command
	 * @return exit code
	 * @throws IOException          if the process terminates unexpectedly
	 * @throws InterruptedException if the execution has been interrupted
	 */
	public static int execute(File directory, boolean log, String... command) throws IOException, InterruptedException {
		return execute(directory, (s) -> {
		}, (s) -> {
		}, log, command);
	}

	/**
	 * Execute command in given directory. The process output and eror is logged
	 * with the handlers. If the exit code is not 0, an IOException is thrown.
	 * 
	 * @param directory task location
	 * @param out       handler to consume the tasks output
	 * @param err       handler to consume the tasks error output
	 * @param log       true if output should be logged with logging framework
	 * @param command   the command
	 * @throws IOException          if the process terminates unexpectedly
	 * @throws InterruptedException if the execution has been interrupted
	 */
	public static void executeAndCheck(File directory, ProcessOutputListener out, ProcessOutputListener err, boolean log,
			String... command) throws IOException, InterruptedException {
		// The cast picks the overload that takes standard input. Null means nothing is written to
		// the process.
		executeAndCheck(directory, (String) null, out, err, log, command);
	}

	/**
	 * Execute command in given directory with the given standard input, e.g. a password, which must not be part
	 * of the command, as other users can see the command. If the exit code is not 0, an IOException is thrown.
	 *
	 * @param directory task location
	 * @param input     the tasks standard input
	 * @param out       handler to consume the tasks output
	 * @param err       handler to consume the tasks error output
	 * @param log       true if output should be logged with logging framework
	 * @param command   the command
	 * @throws IOException          if the process terminates unexpectedly
	 * @throws InterruptedException if the execution has been interrupted
	 */
	public static void executeAndCheck(File directory, String input, ProcessOutputListener out, ProcessOutputListener err,
			boolean log, String... command) throws IOException, InterruptedException {
		int exit = execute(directory, input, out, err, log, command);
		// Any nonzero code, including one from a destroyed process, becomes an IOException, and
		// the code itself is lost.
		if (exit != 0) {
			throw new IOException("Process terminated unexpectedly!");
		}
	}

	/**
	 * Execute command in given directory, as {@link #execute(File, String, ProcessOutputListener, ProcessOutputListener, boolean, String...)}
	 * without standard input.
	 */
	public static int execute(File directory, ProcessOutputListener out, ProcessOutputListener err, boolean log,
			String... command) throws IOException, InterruptedException {
		return execute(directory, null, out, err, log, command);
	}

	/**
	 * Execute command in given directory. The process output and eror is logged
	 * with the handlers. The exit code is returned for further inspection.
	 *
	 * @param directory task location
	 * @param input     the tasks standard input, or null
	 * @param out       handler to consume the tasks output
	 * @param err       handler to consume the tasks error output
	 * @param log       true if output should be logged with logging framework
	 * @param command   the command
	 * @return exit code
	 * @throws IOException          if the process terminates unexpectedly
	 * @throws InterruptedException if the execution has been interrupted
	 */
	public static int execute(File directory, String input, ProcessOutputListener out, ProcessOutputListener err, boolean log,
			String... command) throws IOException, InterruptedException {

		if (log) {
			// One logger per command and directory; for example, command {"git", "pull"} in /w
			// gives "cerberus.process.[git pull] @ /w". Both streams log at INFO, so stderr lines
			// do not differ by level.
			String loggerName = "cerberus.process." + Arrays.toString(command).replace(", ", " ") + " @ " + directory;
			Logger logger = Logger.getLogger(loggerName);
			// Copies are needed because out and err are reassigned below. Lambdas capture only
			// effectively final variables, and a lambda calling the new out would call itself.
			ProcessOutputListener innerOut = out;
			ProcessOutputListener innerErr = err;
			out = (line) -> {
				logger.info(line);
				innerOut.log(line);
			};
			err = (line) -> {
				logger.info(line);
				innerErr.log(line);
			};
		}

		ProcessBuilder builder = new ProcessBuilder();
		builder.directory(directory);
		builder.command(command);

		Process process = builder.start();
		// Each stream gets its own redirector, so a process writing heavily to one stream is still
		// read on the other.
		ProcessOutputRedirector outRedirection = new ProcessOutputRedirector(process.getInputStream(), out);
		ProcessOutputRedirector errRedirection = new ProcessOutputRedirector(process.getErrorStream(), err);
		if (input != null) {
			// Closing the stream signals end of input, so a process reading stdin to the end does
			// not wait forever. The text is encoded with the default charset and no newline is
			// added.
			try (OutputStream in = process.getOutputStream()) {
				in.write(input.getBytes());
			}
		}
		int exit;
		try {
			exit = process.waitFor();
		} catch (InterruptedException ie) {
			// On interrupt the child is killed rather than left running, and the redirectors are
			// not joined on this path.
			process.destroy();
			throw ie;
		}
		// Joined after exit so all remaining output lines reach the listeners before the exit code
		// is returned.
		outRedirection.join();
		errRedirection.join();
		return exit;
	}

	private ProcessExecutor() {
		// Prevents instantiation, even through reflection.
		throw new Error();
	}
}
