package at.jku.ssw.mevss.cerberus.ci.master;

import at.jku.ssw.mevss.cerberus.ci.master.config.ConfigProject;
import at.jku.ssw.mevss.cerberus.ci.master.filetransfer.FileTransferServer;
import at.jku.ssw.mevss.cerberus.ci.shared.Version;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Coordinates slaves and CI projects.
 */
public class Master implements AutoCloseable {
	private final Logger logger = Logger.getLogger("cerberus.master");
	private final Object lock;
	private final File data;
	private final String mailHost;
	private final File addresses;
	/**
	 * Download server that can be used by the projects for publishers.
	 */
	private final FileTransferServer fileTransfer;
	private final SlaveStore slaves;
	private final List<Listener> listeners;
	private final Map<String, Project> projects;
	private final Thread worker;
	private volatile boolean active;

	/**
	 * Loads every config eagerly but starts nothing; call start(). If any config fails, including
	 * a duplicate name, the file transfer server is closed so its port is released, and the error
	 * is rethrown wrapped in an IOException.
	 */
	public Master(int fileTransferPort, File data, String mailHost, File addresses, File[] configs) throws IOException {
		logger.info("booting (version " + Version.get() + ")");
		lock = new Object();
		this.data = data;
		this.mailHost = mailHost;
		this.addresses = addresses;
		logger.info("creating file transfer server");
		fileTransfer = new FileTransferServer(fileTransferPort);
		logger.info("creating slave store");
		slaves = new SlaveStore();
		logger.info("creating projects");
		// Copy-on-write lets the forEach calls iterate a snapshot while listeners are added or
		// removed from other threads.
		listeners = Collections.synchronizedList(new CopyOnWriteArrayList<Listener>());
		projects = Collections.synchronizedMap(new HashMap<String, Project>());
		try {
			for (int i = 0; i < configs.length; i++) {
				loadProject(configs[i]);
			}
		} catch (IOException ioe) {
			try {
				fileTransfer.close();
			} catch (Exception ignore) {
			}
			throw new IOException(ioe);
		}
		// Created here but started only in start(), after the projects.
		worker = new Thread(this::run, "Master Worker");
		active = true;
		logger.info("ready");
	}

	/**
	 * Call once only. A second call makes Thread.start throw IllegalThreadStateException.
	 */
	public void start() {
		logger.info("starting projects");
		for (Project project : projects.values()) {
			project.start();
		}
		worker.start();
	}

	@Override
	public void close() throws Exception {
		close(0);
	}

	/**
	 * timeout > 0 is one budget in ms shared by all projects, after which close() is called on
	 * each. 0 waits for every project without limit. < 0 calls close() at once. For example, with
	 * 1000 ms, if the first join takes 700 the second gets at most 300. A repeated call returns
	 * immediately.
	 */
	public void close(long timeout) throws Exception {
		synchronized (lock) {
			if (!active) return;
			logger.info("closing");
			// Interrupting ends the reload worker's hourly sleep, and with it its loop.
			worker.interrupt();
			// tell projects to close
			for (Project project : projects.values()) {
				project.beginClose();
			}
			// wait for projects to close
			if (timeout > 0) {
				for (Project project : projects.values()) {
					long start = System.currentTimeMillis();
					project.join(timeout);
					// measure close time
					long closeTime = System.currentTimeMillis() - start;
					// account for close time
					timeout -= closeTime;
					// if timeout is exceeded exit the loop
					if (timeout <= 0) break;
				}
				// forcefully closing remaining projects if timeout is exceeded or all projects finished
				for (Project project : projects.values()) {
					project.close();
				}
			} else if (timeout == 0) {
				// wait indefinitely
				for (Project project : projects.values()) {
					project.join(0);
				}
			} else if (timeout < 0) {
				// forcefully closing projects instead of waiting for them
				for (Project project : projects.values()) {
					project.close();
				}
			} else {
				assert false;
			}
			// removing projects
			for (Project project : projects.values()) {
				// Listeners hear projectRemoving for every project before the map is emptied.
				listeners.stream().forEach(l -> l.projectRemoving(project.getName()));
			}
			projects.clear();
			fileTransfer.close();
			// active turns false only after everything is closed, so join() returns only once
			// closing has finished.
			active = false;
			lock.notifyAll();
			logger.info("closed");
		}
	}

	/**
	 * Waits for the master to close.
	 */
	public void join() throws InterruptedException {
		// Loops to survive spurious wakeups; close() notifies after clearing active.
		synchronized (lock) {
			while (active) lock.wait();
		}
	}

	/**
	 * @return the slave store in use.
	 */
	public SlaveStore getSlaveStore() {
		return slaves;
	}

	/**
	 * Returns all projects currently managed by this master.
	 */
	public Project[] getProjects() {
		// A synchronized map must be locked by hand while its values view is iterated.
		synchronized (projects) {
			return projects.values().stream().toArray(Project[]::new);
		}
	}

	/**
	 * Returns the project with the given name if any.
	 */
	public Project getProject(String name) {
		return projects.get(name);
	}

	/**
	 * Returns the port of the embedded download server.
	 *
	 * @return the port of the embedded download server
	 * @see FileTransferServer
	 */
	public int getFileServerPort() {
		return fileTransfer.getPort();
	}

	/**
	 * Registers the given listener on the master.
	 * <p/>
	 * Does nothing if the given listener is <tt>null</tt>.
	 *
	 * @param l
	 * 		the listener to register
	 */
	public void addListener(Listener l) {
		if (l != null) listeners.add(l);
	}

	/**
	 * Removes the given listener from the master.
	 * <p/>
	 * Does nothing if the given listener is <tt>null</tt> or was not registered in the first place.
	 *
	 * @param l
	 * 		the listener to remove
	 */
	public void removeListener(Listener l) {
		if (l != null) listeners.remove(l);
	}

	/**
	 * Each project's data lives in data/<project name>. Names must be unique; a duplicate throws
	 * before the Project is built.
	 */
	private void loadProject(File file) throws IOException {
		synchronized (lock) {
			logger.info("setting up project from " + file);
			ConfigProject config = ConfigProject.parseConfig(file);
			if (projects.containsKey(config.name)) throw new IOException("Cannot host two projects with the same name! (" + config.name + ")");
			Project project = new Project(config, new File(data + File.separator + config.name), mailHost, addresses, slaves, fileTransfer);
			projects.put(project.getName(), project);
			listeners.stream().forEach(l -> l.projectAdded(project.getName()));
		}
	}

	/**
	 * Called by the worker with timeout 0, which waits for the old worker without limit. Errors
	 * are only logged, so the reload loop keeps going.
	 */
	private void reloadProject(String name, long timeout) {
		synchronized (lock) {
			Project project = projects.get(name);
			if (project == null) throw new IllegalArgumentException("No such project: " + name);
			try {
				// parse the new config first, so that a config that does not parse keeps the old project
				ConfigProject config = ConfigProject.parseConfig(project.getFile());
				// close old project
				project.beginClose();
				project.join(timeout);
				listeners.stream().forEach(l -> l.projectRemoving(name));
				projects.remove(name);
				// create new project
				Project newProject = new Project(config, new File(project.getStorage().getBase() + File.separator + ".."), mailHost, addresses, slaves, fileTransfer);
				projects.put(newProject.getName(), newProject);
				listeners.stream().forEach(l -> l.projectAdded(newProject.getName()));
				// Started here because start() has already walked the projects.
				newProject.start();
			} catch (Throwable e) {
				if (e instanceof InterruptedException) Thread.currentThread().interrupt();
				logger.log(Level.SEVERE, "could not reload project", e);
			}
		}
	}

	/**
	 * Reloads a project whose config file was modified after the revision it was parsed at. Checks
	 * once on start, then hourly.
	 */
	private void run() {
		Thread self = Thread.currentThread();
		assert worker == self;
		while (!self.isInterrupted()) {
			try {
				// reload all projects with newer files
				for (Project project : new HashSet<>(projects.values())) {
					// getRevision is compared with File.lastModified, so both must be on the same
					// time scale.
					if (project.getRevision() < project.getFile().lastModified()) {
						reloadProject(project.getName(), 0);
					}
				}
				// every hour wake up and check again
				Thread.sleep(3600000);
			} catch (InterruptedException ie) {
				// Restores the flag so the while condition ends the loop.
				self.interrupt();
			} catch (Throwable t) {
				logger.log(Level.SEVERE, "unexpected error", t);
			}
		}
	}

	/**
	 * Used for master events.
	 */
	public interface Listener {
		void projectRemoving(String name);

		void projectAdded(String name);
	}
}
