/*
 * Exposes a BuildResult to the master over RMI. executeAction runs one action synchronously,
 * relays its output to the caller's listeners and uploads results to host on fileuploadPort.
 * executeActionAsync runs a list of actions on a new thread and uploads the remembered file after
 * each one. It then disposes the build and registers the slave again with the master reached
 * through host and rmiPort.
 */
package at.jku.ssw.mevss.cerberus.ci.slave;

import at.jku.ssw.mevss.cerberus.ci.interfaces.data.Capability;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.RemoteBuildResult;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.RemoteMaster;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.RemoteProgressListener;
import at.jku.ssw.mevss.cerberus.ci.shared.rmi.RemoteImpl;

import java.rmi.RemoteException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RemoteBuildResultImpl extends RemoteImpl<BuildResult> implements RemoteBuildResult {
	private Logger LOGGER = Logger.getLogger("RemoteBuildResult");
	private final String host;
	private final int fileuploadPort;
	private final int rmiPort;
	private final RemoteSlaveImpl slave;

	public RemoteBuildResultImpl(RemoteSlaveImpl slave, Logger logger, final String host, final int fileuploadPort,
			final int rmiPort, final BuildResult build) throws RemoteException {
		super(build);

		this.host = host;
		this.fileuploadPort = fileuploadPort;
		this.rmiPort = rmiPort;
		this.slave = slave;
	}

	@Override
	public boolean executeAction(final int ticket, final String action, final String[] command,
			final RemoteProgressListener log, final RemoteProgressListener data) throws RemoteException {
		// The adapters close in reverse order after the action returns, and each close waits for
		// its queued lines to be forwarded, so output reaches the remote listeners before this
		// method returns; errors from closing also yield false.
		try (final RemoteProgressListenerAdapter logListenerAdapter = new RemoteProgressListenerAdapter(log)) {
			try (final RemoteProgressListenerAdapter dataListenerAdapter = new RemoteProgressListenerAdapter(data)) {
				return this.inner.executeActionAndUpload(action, command, logListenerAdapter, dataListenerAdapter,
						new FileUploader(this.host, this.fileuploadPort, ticket));
			}
		} catch (final Exception e) {
			LOGGER.log(Level.WARNING, "Error while executing action " + action, e);
			return false;
		}
	}

	@Override
	public void dispose() {
		this.inner.dispose();

		super.dispose();
	}

	@Override
	public void executeActionAsync(String projectName, long id, Capability responsibility, String[] actions,
			String[][] commands) throws RemoteException {
		String os;
		String arch;
		int length;
		// These are read on the caller's thread, so a non-numeric address length fails the remote
		// call before any action starts.
		os = SlaveHelper.getProperty("ci.slave.os", "os.name");
		arch = SlaveHelper.getProperty("ci.slave.arch", "os.arch");
		length = Integer.parseInt(SlaveHelper.getProperty("ci.slave.addresslength", "sun.arch.data.model"));
		Thread asyncThread = new Thread(() -> {
			// actions[i] pairs with commands[i], so commands needs at least as many rows; a failed
			// upload is logged and the next action still runs.
			for (int i = 0; i < actions.length; i++) {
				this.inner.executeActionAndRememberResult(projectName, id, responsibility, actions[i], commands[i]);

				try {
					this.slave.uploadRememberedFile();
				} catch (Exception e) {
					LOGGER.log(Level.WARNING, "Error while uploading result to master", e);
				}
			}

			this.dispose();

			try {
				LOGGER.info("Executing responsibility async: Telling master that action finished");
				RemoteMaster master = SlaveHelper.getMaster(host, rmiPort);
				if (master == null) {
					return;
				}

				// Unregistering and then registering under the same id announces the slave to the
				// master again; if the master is null the thread ends quietly, and any exception
				// here ends the process with status 1.
				master.getSlaveStore().unregister(this.slave.getID());
				master.getSlaveStore().register(this.slave.getID(), os, arch, length, this.slave);
			} catch (Exception e) {
				LOGGER.log(Level.WARNING,
						"Executing action async: Error while telling master that responsibility finished", e);
				System.exit(1);
			}
		});

		asyncThread.start();

	}

}
