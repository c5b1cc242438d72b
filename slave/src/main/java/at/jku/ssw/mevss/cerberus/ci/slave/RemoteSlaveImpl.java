/*
 * Connects a local Slave to the CI master over RMI and serves the master's build requests. The
 * constructor registers this object with the master's slave store, then replays remembered
 * results. build and downloadBuildAndWorkingDir turn file-server tickets into downloaders and
 * uploaders and hand the real work to the wrapped Slave. join watches both the local slave and the
 * master, so the caller learns whether the slave ended or the master link was lost. dispose
 * reverses registration and closes the slave.
 */
package at.jku.ssw.mevss.cerberus.ci.slave;

import at.jku.ssw.mevss.cerberus.ci.interfaces.data.Capability;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.BuildID;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.BuildInfo;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.RemoteBuildResult;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.RemoteMaster;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.RemoteProgressListener;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.RemoteProject;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.RemoteSlave;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.RemoteTerminal;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.SlaveClosedException;
import at.jku.ssw.mevss.cerberus.ci.shared.Version;
import at.jku.ssw.mevss.cerberus.ci.shared.rmi.RemoteImpl;

import java.io.File;
import java.io.IOException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RemoteSlaveImpl extends RemoteImpl<Slave> implements RemoteSlave {
	/**
	 * How long join waits on the local slave before it checks the master again: one minute in
	 * milliseconds.
	 */
	private static final long MASTER_CHECK_INTERVAL = 1000L * 60L;

	private final Logger logger;
	private final String id;
	private final String host;
	private final int rmiPort;
	private final RemoteMaster master;
	/**
	 * ID the master reported at registration; join compares it with the current master's ID to
	 * notice that a different master instance is now bound.
	 */
	private final long masterID;

	public RemoteSlaveImpl(String host, int port, int priority, Slave slave) throws NotBoundException, IOException {
		super(slave, "CI_Slave", port * 2);

		String os = SlaveHelper.getProperty("ci.slave.os", "os.name");
		String arch = SlaveHelper.getProperty("ci.slave.arch", "os.arch");
		int length = Integer.parseInt(SlaveHelper.getProperty("ci.slave.addresslength", "sun.arch.data.model"));
		
		logger = Logger.getLogger("cerberus.slave");
		// The ID is the priority padded to four digits, an underscore, then a hash of os, arch,
		// address length and the current time. For example, priority 7 gives "0007_" followed by
		// that number.
		id = String.format("%04d_%s", priority, String.valueOf(os.hashCode() ^ arch.hashCode() ^ length ^ System.currentTimeMillis()));
		this.host = host;
		this.rmiPort = port;

		try {
			master = SlaveHelper.getMaster(host, rmiPort);
			masterID = master.getID();
			final String master_version = master.getVersion();
			final String my_version = Version.get();
			// RemoteException is an IOException, so a version mismatch also goes through the catch
			// below and unbinds before it is rethrown.
			if (!master_version.equals(my_version)) throw new RemoteException("Version mismatch (master=\"" + master_version + "\", mine=\"" + my_version + "\"!");
			master.getSlaveStore().register(id, os, arch, length, this);
		} catch (NotBoundException | IOException | RuntimeException e) {
			dispose(); // unbind CI_Slave, else the next connect attempt cannot bind it
			throw e;
		}
		
		// Runs only after registration succeeded, so remembered results are replayed against the
		// master this slave is now registered with.
		uploadRememberedFile();
	}

	@Override
	public void dispose() {
		try {
			// The null check covers a failed constructor: if getMaster threw, the final master
			// field was never assigned.
			if (master != null) master.getSlaveStore().unregister(id);
		} catch (RemoteException e) {
			if (logger != null) logger.log(Level.WARNING, "error unregistering (" + e + ")");
		}
		super.dispose();
		try {
			inner.close();
		} catch (InterruptedException e) {
			assert (false);
		}
	}

	/**
	 * Returns true when the local slave has become inactive with no work running. Returns false
	 * when the master is unreachable, its ID changed, or it no longer lists this slave. A slave
	 * with PERFORMANCE_TEST capability that is still running work is exempt from the registration
	 * check.
	 */
	public boolean join() throws InterruptedException {
		while (true) {
			// inner.join returns false only once the slave is inactive and idle; a true result
			// means the interval elapsed, so the master is polled.
			if (!inner.join(MASTER_CHECK_INTERVAL)) return true;
			try {
				final RemoteMaster master = SlaveHelper.getMaster(host, rmiPort);
				if (master.getID() != masterID || (!master.getSlaveStore().isRegistered(id) && !(Arrays.stream(inner.getCapabilities()).anyMatch(cap -> cap == Capability.PERFORMANCE_TEST) && inner.isRunning()))) {
					return false;
				}
			} catch (RemoteException | NotBoundException e) {
				return false;
			}
		}
	}

	public String getID() {
		return id;
	}

	@Override
	public RemoteBuildResult build(int[] tickets, int ticket, String[] command, String workingDirectory, RemoteProgressListener listener) throws RemoteException, SlaveClosedException {
		try {
			int fileServerPort = master.getFileServerPort();
			// Each input ticket becomes its own downloader, and all of them fill the same source
			// directory in array order. A later ticket can therefore overwrite files from an
			// earlier one.
			FileProducer[] producers = Arrays.stream(tickets).mapToObj(ticketId -> {
				return new FileDownloader(host, fileServerPort, ticketId);
				}).toArray(size -> new FileProducer[size]);
			FileProducer producer = (dst) -> {
				for (FileProducer p : producers) {
					p.produce(dst);
				}
			};
			FileConsumer consumer = new FileUploader(host, fileServerPort, ticket);
			BuildResult result;
			// The adapter is closed as soon as inner.build returns or throws, before the result is
			// wrapped.
			try (RemoteProgressListenerAdapter listenerAdapter = new RemoteProgressListenerAdapter(listener))
			{
				result = inner.build(producer, command, new File(workingDirectory), listenerAdapter, consumer);
			}
			// inner.build returns null for a non-zero exit. The catch below also yields null, so
			// the master sees the same null for a failed build and an internal error.
			return (result != null) ? new RemoteBuildResultImpl(this, logger, host, fileServerPort, rmiPort, result) : null;
		} catch (Throwable t) {
			logger.log(Level.SEVERE, "internal error building", t);
			return null;
		}
	}

	@Override
	public RemoteTerminal createTerminal() throws RemoteException {
		return new RemoteTerminalImpl(new SlaveTerminal(inner));
	}

	@Override
	public Capability[] getCapabilities() throws RemoteException {
		return inner.getCapabilities();
	}

	@Override
	public RemoteBuildResult downloadBuildAndWorkingDir(int buildTicket, int[] workspaceTicket, String workingDirRoot) throws RemoteException, SlaveClosedException {
		try {
			int fileServerPort = master.getFileServerPort();
			FileDownloader buildDownloader = new FileDownloader(host, fileServerPort, buildTicket);
			
			// Workspace tickets are downloaded one after another into the same directory by the
			// combined producer below. The separate build download runs alongside it inside Slave.
			FileDownloader[] workspaceDownloaders = Arrays.stream(workspaceTicket).mapToObj(workspaceTicketId -> {
				return new FileDownloader(host, fileServerPort, workspaceTicketId);
				}).toArray(size -> new FileDownloader[size]);
			
			FileProducer workSpaceProducer = (dst) -> {
				for (FileProducer p : workspaceDownloaders) {
					p.produce(dst);
				}
			};

			final BuildResult result;
			result = inner.downloadBuildAndWorkspace(buildDownloader, workSpaceProducer, workingDirRoot);
			return (result != null) ? new RemoteBuildResultImpl(this,logger,host,fileServerPort,rmiPort,result) : null;
		} catch (Throwable t) {
			logger.log(Level.SEVERE, "internal error downloading build and working directory", t);
			return null;
		}
	}

	/**
	 * Each remembered entry is either uploaded and deleted, discarded because the master no longer
	 * knows its build, or kept. The remember file is then rewritten with only the kept entries.
	 */
	public void uploadRememberedFile() throws IOException {
		String os = SlaveHelper.getProperty("ci.slave.os", "os.name");
		String arch = SlaveHelper.getProperty("ci.slave.arch", "os.arch");
		int length = Integer.parseInt(SlaveHelper.getProperty("ci.slave.addresslength", "sun.arch.data.model"));
		List<RememberedEntry> rewriteEntries = new ArrayList<RememberedEntry>();

		// The entries are read once, so the rewrite at the end replaces the file with the
		// survivors of this snapshot.
		RememberedEntry[] entries = inner.getStorage().getRememberedEntries();
		
		for(RememberedEntry entry : entries){
			if(master != null){
				RemoteProject project;
				try{
					project = master.getProject(entry.getProjectName());
				}catch(RemoteException projectEx){
					project = null;
				}
				if(project != null){
					BuildInfo info;
					try{
						info = project.getBuildInfo(entry.getId(), os, arch, length);
					}catch(RemoteException infoEx){
						info = null;
					}
					// A null build info means the project exists but this build ID is unknown.
					// That entry's data is deleted and it is not kept.
					if(info != null){
						int dirUploadTicket = 0, logUploadTicket = 0, dataUploadTicket = 0;
						try{
							dirUploadTicket = project.createActionUploadTicket(new BuildID(entry.getId(), os, arch, length), entry.getResponsibility(), entry.getActionName());
							logUploadTicket = project.createActionLogUploadTicket(new BuildID(entry.getId(), os, arch, length), entry.getResponsibility(), entry.getActionName());
							dataUploadTicket = project.createActionDataUploadTicket(new BuildID(entry.getId(), os, arch, length), entry.getResponsibility(), entry.getActionName());
						}catch(RemoteException ticketEx){
							// A remote failure forces all three tickets to 0, so the positivity
							// check below treats it like a refused ticket.
							dirUploadTicket = logUploadTicket = dataUploadTicket = 0;
						}
						if((dirUploadTicket > 0) && (logUploadTicket > 0) && (dataUploadTicket > 0)){
							try{
								// The action entry is written on the master first; files are
								// uploaded only if the master accepted it.
								boolean writeActionEntrySuccessful = project.writeActionEntry(new BuildID(entry.getId(), os, arch, length), entry.getResponsibility(), entry.getActionName(), entry.getSuccess());
								if(writeActionEntrySuccessful){
									FileConsumer uploader = new FileUploader(host, master.getFileServerPort(), dirUploadTicket);
									uploader.consume(entry.getDir());
									uploader = new FileUploader(host, master.getFileServerPort(), logUploadTicket);
									uploader.consume(entry.getLogFile());
									uploader = new FileUploader(host, master.getFileServerPort(), dataUploadTicket);
									uploader.consume(entry.getDataFile());
									// Local data is deleted only after all three uploads returned.
									// An exception part-way keeps the entry, so it is tried again
									// on the next call.
									inner.getStorage().removeRememberEntryData(entry);
									logger.info("Remember file upload: Entry uploaded. " + entry);
								}else{
									rewriteEntries.add(entry);
								}
							}catch(Exception e){
								logger.warning("Remember file upload: something failed during upload. " + entry + "\n\n" + e);
								rewriteEntries.add(entry);
							}
						}else{
							logger.warning("Remember file upload: project did not generate correct upload tickets. " + entry);
							rewriteEntries.add(entry);
						}
					}else{
						logger.warning("Remember file upload: master and project found, but ID unknown: throw away remembered info " + entry);
						inner.getStorage().removeRememberEntryData(entry);
					}
				}else{
					logger.warning("Remember file upload: master not reachable or project not found at master (project not loaded). " + entry);
					rewriteEntries.add(entry);
				}
			}else{
				logger.warning("Remember file upload: master was null. " + entry);
				rewriteEntries.add(entry);
			}
		}
		// Entries that were uploaded or discarded are absent from this array and drop out of the
		// file.
		inner.getStorage().cleanAndRewriteRememberedFile(rewriteEntries.toArray(new RememberedEntry[rewriteEntries.size()]));
	}
}
