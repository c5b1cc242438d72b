package at.jku.ssw.mevss.cerberus.ci.master;

import at.jku.ssw.mevss.cerberus.ci.interfaces.data.Capability;
import at.jku.ssw.mevss.cerberus.ci.master.config.ConfigDirectory;
import at.jku.ssw.mevss.cerberus.ci.master.filetransfer.FileTransferServer;
import at.jku.ssw.mevss.cerberus.ci.master.repository.Repository;
import at.jku.ssw.mevss.cerberus.ci.master.storage.Storage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Used to access build artifacts.
 */
public class Publisher {
	private final Logger logger;
	private final Storage storage;
	private final FileTransferServer fileTransferServer;

	public Publisher(String name, Storage storage, FileTransferServer server) {
		this.logger = Logger.getLogger("cerberus.publisher." + name);
		this.storage = storage;
		this.fileTransferServer = server;
	}

	/**
	 * Returns a map containing revisions for all available environments.
	 */
	public Map<BuildEnvironment, Long> getRevisions() {
		logger.info("resolving revisions");
		Map<BuildEnvironment, Long> revisions = new HashMap<BuildEnvironment, Long>();
		for (BuildEnvironment env : storage.getEnvironments()) {
			// Holds null for an environment with no successful build, so callers must expect null
			// values.
			Long build = getNewestBuild(env);
			revisions.put(env, build);
		}
		logger.info("resolved revisions for " + revisions.size() + " environments");
		return revisions;
	}

	public Integer update(long id, BuildEnvironment env) {
		logger.info("updating to " + id + " on " + env);
		File dir = storage.getBuildDirectory(id, env, false);
		logger.info("registering new download");
		return fileTransferServer.register(FileTransferServer.Type.SINGLE_DOWNLOAD, null, dir, null);
	}

	/**
	 * Searches for the newest successful build.
	 *
	 * @param env
	 * 		the environment to search for
	 */
	private Long getNewestBuild(BuildEnvironment env) {
		try {
			long[] builds = storage.getBuilds();
			// Walks from the last entry backwards, so the successful build found first is the one
			// latest in the array.
			for (int build_index = builds.length - 1; build_index >= 0; build_index--) {
				long build = builds[build_index];
				Boolean result = storage.getBuildResult(build, env);
				// A null result means the outcome is unknown and is skipped, the same as a failed
				// build.
				if (result != null && result) return build;
			}
			return null;
		} catch (IOException e) {
			logger.log(Level.SEVERE, "unexpected error", e);
			return null;
		}
	}

	public int publishBuild(long id, BuildEnvironment env) {
		File dir = storage.getBuildDirectory(id, env, false);
		// Returns -1 and registers nothing when the build directory does not exist.
		if (!dir.exists()) return -1;
		return fileTransferServer.register(FileTransferServer.Type.SINGLE_DOWNLOAD, "", dir, null);
	}

	/**
	 * Creates a new upload ticket for the sub-directory of the given action.
	 */
	public int createActionDirectoryUploadTicket(long id, BuildEnvironment env, Capability responsibility, String actionName) {
		File dir = storage.getActionDirectory(id, env, responsibility, actionName, true);
		return fileTransferServer.register(FileTransferServer.Type.UPLOAD, null, dir, null);
	}

	/**
	 * Registers a folder for download.
	 *
	 * @param folder
	 * 		the folder to register for download
	 *
	 * @return the download ticket ID or -1 if the folder does not exist
	 */
	public int publishFolder(File folder) {
		if (!folder.exists()) return -1;
		return fileTransferServer.register(FileTransferServer.Type.SINGLE_DOWNLOAD, "", folder, null);
	}

	/**
	 * Create a download ticket for each of the repositories.
	 * <p/>
	 * For every directory a separate download ticket is created as the structure of the repositories may be very complex and it would be too much effort
	 * to create artificial folder structure.
	 *
	 * @param srcs
	 * 		the source configuration
	 * @param repos
	 * 		the actual repositories
	 *
	 * @return an array containing the download tickets
	 */
	int[] publishSource(ConfigDirectory[] srcs, Map<String, Repository> repos) {
		// Starts at "." so every ticket prefix is relative; the tickets come back in registration
		// order, each parent before its children.
		return publishSource(".", srcs, repos).stream().mapToInt(ticket -> ticket).toArray();
	}

	/**
	 * Utility method for {@link #publishSource(ConfigDirectory[], java.util.Map)}.
	 * <p/>
	 * Processes all the sources recursively.
	 *
	 * @param prefix
	 * 		the current path
	 * @param srcs
	 * 		the source configuration for the scope
	 * @param repos
	 * 		the actual repositories
	 *
	 * @return the list of registered download tickets
	 */
	private List<Integer> publishSource(String prefix, ConfigDirectory[] srcs, Map<String, Repository> repos) {
		logger.fine("publishing source");
		List<Integer> tickets = new ArrayList<>();
		for (ConfigDirectory src : srcs) {
			logger.finer("publishing source " + src.name);
			// find associated repository and directory
			Repository repo = repos.get(src.name);
			// Stops the whole publication; tickets already registered for earlier sources stay
			// registered.
			if (repo == null) throw new IllegalArgumentException("Cannot find repository associated with name '" + src.name + "' (url=" + src.url + ")!");
			File dir = repo.getLocation();
			if (src.map != null) {
				// The mapping is appended as a sub-path of the repository location, so only that
				// sub-directory is published.
				dir = new File(dir + File.separator + src.map);
			}
			// With '/' as separator, prefix "." and name "core" give "./core", and a child "util"
			// then gets "./core/util".
			String innerPrefix = prefix + File.separator + src.name;
			tickets.add(fileTransferServer.register(FileTransferServer.Type.MULTI_DOWNLOAD, innerPrefix, dir, repo.getHiddenFilePrefix(), null));
			// recurse for children
			if (src.children != null) {
				// Children share the repository map, so each child name must also be a key in it.
				tickets.addAll(publishSource(innerPrefix, src.children, repos));
			}
		}
		return tickets;
	}

	/**
	 * Creates a new upload ticket for an action log.
	 *
	 * @param id
	 * 		the id of the build the action belongs to
	 * @param env
	 * 		the environment the action was executed in
	 * @param responsibility
	 * 		the capability that is responsible for the action
	 * @param actionName
	 * 		the name of the action
	 *
	 * @return the token of the upload ticket or -1 if the log file cannot be created
	 */
	public int createActionLogUploadTicket(long id, BuildEnvironment env, Capability responsibility, String actionName) {
		try {
			File file = storage.getActionLogFile(id, env, responsibility, actionName);
			// The empty file is created first so that the upload target exists when it is
			// registered.
			if (!file.exists()) file.createNewFile();
			return fileTransferServer.register(FileTransferServer.Type.UPLOAD, null, file, null);
		} catch (FileNotFoundException e) {
			return -1;
		} catch (IOException e) {
			logger.log(Level.SEVERE, "could not create action log file", e);
			return -1;
		}
	}

	/**
	 * Creates a new upload ticket for arbitrary action data.
	 *
	 * @param id
	 * 		the id of the build the action belongs to
	 * @param env
	 * 		the environment the action was executed in
	 * @param responsibility
	 * 		the capability that is responsible for the action
	 * @param actionName
	 * 		the name of the action
	 *
	 * @return the token of the upload ticket or -1 if the data file cannot be created
	 */
	public int createActionDataUploadTicket(long id, BuildEnvironment env, Capability responsibility, String actionName) {
		try {
			File file = storage.getActionDataFile(id, env, actionName, responsibility);
			if (!file.exists()) file.createNewFile();
			return fileTransferServer.register(FileTransferServer.Type.UPLOAD, null, file, null);
		} catch (FileNotFoundException e) {
			return -1;
		} catch (IOException e) {
			logger.log(Level.SEVERE, "could not create action data file", e);
			return -1;
		}
	}
}
