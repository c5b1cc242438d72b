/*
 * Gives a client the builds and files of one remote project. An RMI listener registered with the
 * project turns build events into add, change and remove calls on the inherited map of build ids,
 * whose infos load fetches. Queries go through call, which reports a RemoteException to the
 * handler and returns a fallback. Each CapabilityAccess field picks the remote methods of one
 * capability; files come from a ticket the project publishes, which download then reads from the
 * file server.
 */
package at.jku.ssw.mevss.cerberus.ci.client.data;

import at.jku.ssw.mevss.cerberus.ci.interfaces.data.Capability;
import at.jku.ssw.mevss.cerberus.ci.interfaces.filetransfer.FileTransferProtocol;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.BlameReport;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.BuildID;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.BuildInfo;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.RemoteMaster;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.RemoteProject;
import at.jku.ssw.mevss.cerberus.ci.shared.net.InterruptableSocket;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.logging.Logger;

/**
 * Client side access to a remote project: caches the {@link BuildInfo build infos} of all builds, follows the project's
 * build events and downloads logs, data files and directories from the master's file server.
 */
public class RemoteProjectAccess extends SafeRemoteMap<BuildID, BuildInfo> {

	private static final Logger LOGGER = Logger.getLogger(RemoteProjectAccess.class.getSimpleName());
	/**
	 * Milliseconds without data after which a download ends; handed to the socket only when
	 * endReadingOnTimeout is set, else 0 is passed.
	 */
	private static final int TIMEOUT = 10000;

	/**
	 * Receives each line of a log or data file, without its line end.
	 */
	public interface LogListener {
		void log(String line);
	}

	private interface RemoteCall<T> {
		T call() throws RemoteException;
	}

	private interface TicketCall {
		int call(RemoteProject project, BuildID id, String action) throws RemoteException;
	}

	private final String host;
	private final int fileServerPort;
	private final RemoteProject project;
	private final RemoteProject.Listener listener;

	public final CapabilityAccess buildAccess = new CapabilityAccess(Capability.BUILD);
	public final CapabilityAccess testAccess = new CapabilityAccess(Capability.FUNCTIONAL_TEST);
	public final CapabilityAccess performanceAccess = new CapabilityAccess(Capability.PERFORMANCE_TEST);

	public RemoteProjectAccess(String host, RemoteMaster master, RemoteProject project, Thread.UncaughtExceptionHandler handler) throws RemoteException {
		super(BuildID.class, handler);
		this.host = host;
		this.project = project;
		this.fileServerPort = master.getFileServerPort();
		this.listener = new RemoteProject.Listener() {
			@Override public void buildCreated(BuildID id) { add(id); }
			@Override public void buildChanged(BuildID id) { add(id); change(id); }
			@Override public void buildRemoved(BuildID id) { remove(id); }
		};
		// Exported before registration so the project can call back into this client; port 0 lets
		// RMI pick any free port.
		UnicastRemoteObject.exportObject(listener, 0);
		try {
			project.addListener(listener);
			for (BuildID id : project.getBuilds())
				add(id);
		} catch (RemoteException e) {
			// the caller gets no access to close
			try {
				close();
			} catch (Exception suppressed) {
				e.addSuppressed(suppressed);
			}
			throw e;
		}
	}

	@Override
	public void close() throws Exception {
		// The finally block unexports the listener and closes the map even when removeListener
		// throws.
		try {
			project.removeListener(listener);
		} finally {
			// true forces the unexport even while calls to the listener are running.
			UnicastRemoteObject.unexportObject(listener, true);
			super.close();
		}
	}

	/**
	 * Supplies the info of a build to the inherited map; unlike the queries below, a
	 * RemoteException here is thrown, not routed through call.
	 */
	@Override
	protected BuildInfo load(BuildID id) throws RemoteException {
		return project.getBuildInfo(id);
	}

	/**
	 * On RemoteException, reports it to the handler for the current thread and returns fallback,
	 * for example an empty array from getFunctionalTests.
	 */
	private <T> T call(RemoteCall<T> call, T fallback) {
		try {
			return call.call();
		} catch (RemoteException e) {
			handler.uncaughtException(Thread.currentThread(), e);
			return fallback;
		}
	}

	public String getName() {
		return call(project::getName, null);
	}

	public BuildID[] getEnvironments() {
		return call(project::getEnvironments, new BuildID[0]);
	}

	public String[] getFunctionalTests() {
		return call(project::getFunctionalTests, new String[0]);
	}

	public String[] getPerformanceTests() {
		return call(project::getPerformanceTests, new String[0]);
	}

	public String[] getSchedule() {
		return call(project::getSchedule, new String[0]);
	}

	public String getRunningTask() {
		return call(project::getRunningTask, null);
	}

	public void startBuild(String name, BuildID[] envs, String[] actions, boolean deploy) {
		call(() -> { project.runTask(name, envs, actions, deploy); return null; }, null);
	}

	public boolean blameAndNotify(long id, String suspect) {
		return call(() -> project.tryBlameAndNotify(id, suspect), false);
	}

	/**
	 * Reads the transfer of the given ticket into the directory, or hands each line of its files to the listener.
	 * Reading ends with the transfer, or after {@link #TIMEOUT} ms without data if endReadingOnTimeout is set.
	 */
	private void download(int ticket, File directory, LogListener lines, boolean endReadingOnTimeout) throws IOException {
		// Ticket 0 is the fallback of a failed publish call and what getData uses for builds, so
		// there is nothing to read.
		if (ticket == 0)
			return;
		// With a listener, each file the protocol opens is written to a LineOutputStream instead,
		// so its lines reach the listener.
		FileTransferProtocol protocol = lines == null ? new FileTransferProtocol(String.valueOf(ticket)) : new FileTransferProtocol(String.valueOf(ticket)) {
			@Override
			protected OutputStream createOutputStream(File file) {
				return new LineOutputStream(lines);
			}
		};
		try (Socket socket = new InterruptableSocket(host, fileServerPort, endReadingOnTimeout ? TIMEOUT : 0)) {
			// Created first because this constructor writes the stream header, while the
			// ObjectInputStream constructor blocks until the header from the peer arrives, so the
			// reverse order could stall both sides.
			ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
			ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
			out.writeInt(ticket);
			// Without the flush, the header and the ticket could sit in the buffer while this side
			// waits to read.
			out.flush();
			protocol.read(null, directory, in);
		} catch (SocketTimeoutException e) {
			LOGGER.fine("reading ended on timeout (ticket " + ticket + ")");
		} catch (InterruptedIOException e) {
			// An interrupt ends the download without an exception, so the interrupt flag is set
			// again for the caller to see.
			Thread.currentThread().interrupt();
		} catch (ClassNotFoundException e) {
			// Wraps the checked ClassNotFoundException so callers handle IOException alone.
			throw new IOException(e);
		}
	}

	/**
	 * Cuts written bytes into lines at each \n for the listener; bytes wait until the newline, so
	 * multi-byte characters decode whole with the default charset.
	 */
	private static class LineOutputStream extends OutputStream {
		private final LogListener lines;
		private final ByteArrayOutputStream line = new ByteArrayOutputStream();

		LineOutputStream(LogListener lines) {
			this.lines = lines;
		}

		@Override
		public void write(int b) {
			if (b == '\n') {
				String text = line.toString();
				line.reset();
				// One trailing \r is dropped so CRLF files give the same lines; the bytes a, b,
				// \r, \n give the line ab.
				lines.log(text.endsWith("\r") ? text.substring(0, text.length() - 1) : text);
			} else {
				line.write(b);
			}
		}

		@Override
		public void close() {
			// Sends a last line that had no newline; an empty buffer sends nothing, so a file
			// ending in \n gives no extra empty line.
			if (line.size() > 0)
				write('\n');
		}
	}

	/**
	 * Access to the builds, functional tests or performance tests of the project.
	 */
	public class CapabilityAccess {

		private final Capability capability;

		private CapabilityAccess(Capability capability) {
			this.capability = capability;
		}

		/** The names of the actions of this capability. */
		public String[] get() {
			switch (capability) {
			case FUNCTIONAL_TEST:
				return getFunctionalTests();
			case PERFORMANCE_TEST:
				return getPerformanceTests();
			default:
				return new String[] { "build" };
			}
		}

		public BuildID getLatestBuild(BuildID env, String action) {
			return call(() -> project.getLatestBuildWithActionRun(env, capability, action), null);
		}

		public Map<BuildID, HashMap<String, BuildID>> getLatestResults() {
			// Both the result and the empty fallback are wrapped with synchronizedMap, so callers
			// get a synchronized map either way.
			return call(() -> Collections.synchronizedMap(project.getLatestBuilds(capability)), Collections.synchronizedMap(new HashMap<>()));
		}

		public Map<String, Boolean> getResults(BuildID id) {
			BuildInfo info = getValue(id);
			if (info == null)
				return Collections.emptyMap();
			switch (capability) {
			case FUNCTIONAL_TEST:
				return info.getTestResults();
			case PERFORMANCE_TEST:
				return info.getPerformanceTestResults();
			default:
				return Collections.singletonMap("build", info.getBuildResult());
			}
		}

		public void startBlame(BuildID id, String action, Consumer<BlameReport> callback) {
			// A daemon thread fetches the report, so the caller isn't blocked and the JVM can
			// exit; the callback runs on that thread, only for a non-null report.
			Thread thread = new Thread(() -> {
				BlameReport report = call(() -> {
					switch (capability) {
					case FUNCTIONAL_TEST:
						return project.getTestBlameReport(id, action);
					case PERFORMANCE_TEST:
						return project.getPerformanceTestBlameReport(id, action);
					default:
						return project.getBuildBlameReport(id);
					}
				}, null);
				if (report != null)
					callback.accept(report);
			}, "Blame Worker");
			thread.setDaemon(true);
			thread.start();
		}

		/**
		 * Hands each line of the log to the listener, following the log while it is written unless endReadingOnTimeout.
		 * With ignoreErrors, transfer errors are only logged, else they are thrown as {@link UncheckedIOException}.
		 */
		public void getLog(BuildID id, String action, LogListener listener, boolean endReadingOnTimeout, boolean ignoreErrors) {
			read((p, i, a) -> capability == Capability.BUILD ? p.publishBuildLog(i)
					: capability == Capability.FUNCTIONAL_TEST ? p.publishTestLog(i, a) : p.publishPerformanceTestLog(i, a), id, action, listener, endReadingOnTimeout, ignoreErrors);
		}

		/** Hands each line of the action's .data file to the listener, see {@link #getLog}. */
		public void getData(BuildID id, String action, LogListener listener, boolean endReadingOnTimeout, boolean ignoreErrors) {
			// Builds have no data file: ticket 0 makes download return at once, so the listener
			// gets no lines.
			read((p, i, a) -> capability == Capability.BUILD ? 0
					: capability == Capability.FUNCTIONAL_TEST ? p.publishTestData(i, a) : p.publishPerformanceTestData(i, a), id, action, listener, endReadingOnTimeout, ignoreErrors);
		}

		/** Downloads the build's or action's directory, only the files with one of the extensions if any are given. */
		public void getDirectory(BuildID id, String action, File directory, String... extensions) {
			// A failed publish gives ticket 0 and downloads nothing; a transfer error, unlike in
			// read, is always thrown as UncheckedIOException.
			int ticket = call(() -> capability == Capability.BUILD ? project.publishBuild(id, extensions)
					: capability == Capability.FUNCTIONAL_TEST ? project.publishTest(id, action, extensions) : project.publishPerformanceTest(id, action, extensions), 0);
			try {
				download(ticket, directory, null, false);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}

		private void read(TicketCall publish, BuildID id, String action, LogListener listener, boolean endReadingOnTimeout, boolean ignoreErrors) {
			int ticket = call(() -> publish.call(project, id, action), 0);
			try {
				// the lines go to the listener, no file is written: the directory only names where they would go
				download(ticket, new File(System.getProperty("java.io.tmpdir"), "cerberus-lines-" + ticket), listener, endReadingOnTimeout);
			} catch (IOException e) {
				if (!ignoreErrors)
					throw new UncheckedIOException(e);
				LOGGER.warning("could not read " + capability + " " + action + " of " + id + ": " + e);
			}
		}
	}
}
