/*
 * Exposes a Master over RMI as "CI_Master" on a given port. It keeps one remote wrapper per
 * project and one per published publisher. A master listener creates and disposes these wrappers
 * as projects are added or removed, and dispose unregisters the listener before disposing every
 * wrapper.
 */
package at.jku.ssw.mevss.cerberus.ci.master;

import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.RemoteCallbackable;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.RemoteMaster;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.RemoteProject;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.RemotePublisher;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.RemoteSlaveStore;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.RemoteTerminal;
import at.jku.ssw.mevss.cerberus.ci.shared.Version;
import at.jku.ssw.mevss.cerberus.ci.shared.rmi.RemoteImpl;

import java.net.SocketException;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Server-side {@link RemoteMaster} implementation.
 */
public class RemoteMasterImpl extends RemoteImpl<Master> implements RemoteMaster {
	/**
	 * Taken from the clock at construction, so each new instance reports a different value.
	 */
	private final long id;
	private final RemoteSlaveStoreImpl slave_store;
	/**
	 * Keyed by the Project object, so name lookups first resolve the project through the master.
	 */
	private final Map<Project, RemoteProjectImpl> projects;
	private final Map<Publisher, RemotePublisherImpl> publishers;

	public RemoteMasterImpl(Master master, int port) throws SocketException {
		super(master, "CI_Master", port);
		this.id = System.currentTimeMillis();
		this.slave_store = new RemoteSlaveStoreImpl(master.getSlaveStore());
		this.projects = Collections.synchronizedMap(new HashMap<Project, RemoteProjectImpl>());
		this.publishers = Collections.synchronizedMap(new HashMap<Publisher, RemotePublisherImpl>());
		// Field initialisers run right after super(), so listener is already set here. Projects
		// present before registration are replayed by hand below, because the listener only sees
		// later events.
		inner.addListener(listener);
		for (Project project : master.getProjects()) {
			listener.projectAdded(project.getName());
		}
	}

	@Override
	public synchronized void dispose() {
		// Unregistering first stops new wrappers from appearing while the existing ones are
		// disposed.
		inner.removeListener(listener);
		super.dispose();
		slave_store.dispose();
		projects.values().stream().forEach(RemoteProjectImpl::dispose);
		publishers.values().stream().forEach(RemotePublisherImpl::dispose);
	}

	/**
	 * Both methods synchronize on this anonymous listener, so wrapper additions and removals never
	 * interleave.
	 */
	private final Master.Listener listener = new Master.Listener() {
		@Override
		public synchronized void projectRemoving(String name) {
			// The master fires this event before dropping the project, so the lookup still finds
			// it.
			Project project = inner.getProject(name);
			Publisher publisher = project.getPublisher();
			// Uses the same condition as projectAdded, so a publisher wrapper is removed only
			// where one was created.
			if (publisher != null && project.isPublished()) publishers.remove(publisher).dispose();
			projects.remove(project).dispose();
		}

		@Override
		public synchronized void projectAdded(String name) {
			Project project = inner.getProject(name);
			projects.put(project, new RemoteProjectImpl(project));
			Publisher publisher = project.getPublisher();
			if (publisher != null && project.isPublished()) publishers.put(publisher, new RemotePublisherImpl(publisher));
		}
	};

	@Override
	public String getVersion() {
		return Version.get();
	}

	@Override
	public long getID() {
		return id;
	}

	@Override
	public RemoteTerminal createTerminal() {
		return new RemoteTerminalImpl(new MasterTerminal(inner));
	}

	@Override
	public RemoteSlaveStore getSlaveStore() {
		return slave_store;
	}

	@Override
	public String[] getProjects() {
		return Arrays.stream(inner.getProjects()).map(Project::getName).toArray(String[]::new);
	}

	@Override
	public RemoteProject getProject(String name) throws RemoteException {
		// A name that names no project yields null.
		return projects.get(inner.getProject(name));
	}

	@Override
	public RemotePublisher getPublisher(String name) throws RemoteException {
		return publishers.get(inner.getProject(name).getPublisher());
	}

	@Override
	public int getFileServerPort() {
		return inner.getFileServerPort();
	}

	@Override
	public boolean canCallback(RemoteCallbackable.RemoteCallback callback) {
		// Probes the client by invoking its callback once; a RemoteException means it is
		// unreachable, so the result is false.
		try {
			callback.call();
			return true;
		} catch (RemoteException e) {
			return false;
		}
	}
}
