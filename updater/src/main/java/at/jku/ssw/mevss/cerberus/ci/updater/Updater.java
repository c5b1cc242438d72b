/*
 * Keeps a local directory in step with build outputs that a CI master publishes over RMI. checkout
 * stores a parsed connection string in .cerberus/meta under the location. update rereads that
 * string, asks the project's publisher for its BuildIDs, keeps those matching the os, arch and
 * length filters, and compares each with its local revision_ file. If any is missing or older, the
 * whole location is wiped and every selected environment is fetched by ticket over a socket, then
 * its revision is recorded. checkout must run first so that the meta file exists.
 */
package at.jku.ssw.mevss.cerberus.ci.updater;

import at.jku.ssw.mevss.cerberus.ci.interfaces.filetransfer.FileTransferProtocol;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.BuildID;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.RemoteMaster;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.RemotePublisher;
import at.jku.ssw.mevss.cerberus.ci.shared.ArraysUtil;
import at.jku.ssw.mevss.cerberus.ci.shared.io.FileUtil;
import at.jku.ssw.mevss.cerberus.ci.shared.net.InterruptableSocket;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.rmi.ConnectException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Updater {

	/**
	 * Parsed form of "host:port:project:layout[:os=..][:arch=..][:length=..]"; e.g.
	 * "localhost:1099:demo:flat:os=linux:length=64" gives os {linux}, arch {} and length {64}. An
	 * empty array means that dimension is not filtered.
	 */
	private static class ConnectionData {
		public final String host;
		public final int port;
		public final String project;
		public final boolean flat;
		public final String[] os;
		public final String[] arch;
		public final int[] length;

		public ConnectionData(String url) {
			this(url.trim().split(":"));
		}

		private ConnectionData(String[] tokens) {
			// Only a fourth token equal to "flat", ignoring case, selects flat layout; any other
			// value means one subdirectory per environment. Too few tokens or a non-numeric port
			// or length raises an unchecked exception.
			this(tokens[0], Integer.parseInt(tokens[1]), tokens[2], tokens[3].equalsIgnoreCase("flat"),
					Arrays.stream(tokens).filter(t -> t.startsWith("os=")).map(t -> t.substring(t.indexOf("=")+1, t.length())).toArray(String[]::new),
					Arrays.stream(tokens).filter(t -> t.startsWith("arch=")).map(t -> t.substring(t.indexOf("=")+1, t.length())).toArray(String[]::new),
					Arrays.stream(tokens).filter(t -> t.startsWith("length=")).map(t -> t.substring(t.indexOf("=")+1, t.length())).mapToInt(l -> Integer.parseInt(l)).toArray());
		}

		public ConnectionData(String host, int port, String project, boolean flat, String[] os, String[] arch, int[] length) {
			this.host = host;
			this.port = port;
			this.project = project;
			this.flat = flat;
			this.os = os;
			this.arch = arch;
			this.length = length;
		}

		@Override
		public String toString() {
			// Rebuilds the colon form so it can be parsed again; the layout is normalized, e.g.
			// "FLAT" is written back as "flat" and anything else as "deep".
			return host + ":" + port + ":" + project + ":" + (flat ? "flat" : "deep")
					+ Arrays.stream(os).map(n -> ":os=" + n ).reduce("", (t1, t2) -> t1 + t2)
					+ Arrays.stream(arch).map(n -> ":arch=" + n ).reduce("", (t1, t2) -> t1 + t2)
					+ Arrays.stream(length).mapToObj(l -> ":length=" + l ).reduce("", (t1, t2) -> t1 + t2);
		}
	}

	/**
	 * Root of the synchronized content; its .cerberus subdirectory holds the meta file and the
	 * revision files.
	 */
	private final File location;
	private final Logger logger;
	private final String name;

	/**
	 * The logger is named after name, so each updater logs under its own "cerberus.updater."
	 * child.
	 */
	public Updater(String name, File location) {
		this.location = location;
		this.name = name;
		this.logger = Logger.getLogger("cerberus.updater." + name);
	}

	public long getRevisionNumber() throws IOException {
		logger.info("calculating local revision number");

		// Takes the highest number among the revision_ files, e.g. files holding "12" and "40"
		// give 40; a missing meta directory or no such files gives 0, and content that is not a
		// number raises NumberFormatException.
		final long revision = Arrays.stream(getMetaDirectory().exists() ? getMetaDirectory().listFiles() : new File[0])
			.filter(f -> f.getName().startsWith("revision_"))
			.map(f -> FileUtil.readSilently(f))
			.filter(c -> c != null)
			.map(c -> c.trim())
			.mapToLong(c -> Long.parseLong(c))
			.max()
			.orElse(0);

		logger.info("calculated local revision number as " + revision);

		return revision;
	}

	public void checkout(String url) throws IOException {
		logger.info("initial checking out " + name);

		// parse data to validate
		getMetaDirectory().mkdirs();
		// Round-tripping through ConnectionData rejects a malformed URL before anything is written
		// and stores the normalized form.
		FileUtil.write(getMetaFile(), new ConnectionData(url).toString().trim());

		logger.info("initially checked out " + name);
	}

	public boolean update() throws IOException {
		try {
			logger.info("updating " + name);

			// get connection data
			final ConnectionData data = new ConnectionData(FileUtil.read(getMetaFile()));

			// track changes
			int changes = 0;

			// connect to the server and retrieve the publisher
			logger.fine("connecting to master");
			RemoteMaster master = getMaster(data.host, data.port);
			RemotePublisher publisher = master.getPublisher(data.project);

			if (publisher == null)
				throw new RemoteException("Cannot access " + data.project + " although server is reachable, is it not published?");

			// get the available environments
			logger.fine("fetching remote revisions");
			BuildID[] revisions = publisher.getRevisions();
			logger.fine("fetched " + revisions.length + " revisions");

			// select those wanted
			revisions = Arrays.stream(revisions).filter(r -> data.os.length == 0 || ArraysUtil.contains(data.os, r.getOS()))
					.filter(r -> data.arch.length == 0 || ArraysUtil.contains(data.arch, r.getArchitecture()))
					.filter(r -> data.length.length == 0 || ArraysUtil.contains(data.length, r.getAddressLength()))
					.toArray(BuildID[]::new);
			logger.fine("selected " + revisions.length + " revisions");

			// check revisions
			for(BuildID revision : revisions) {
				// get remote revision
				final long remoteRevision = revision.getID();
				// A remote revision of 0 aborts the whole update before anything local is deleted.
				if(remoteRevision == 0) throw new IOException("Data for environment " + revision.toEnv() + " is unavailable!");

				// get local revision
				final Long localRevision = getLocalRevision(revision.toEnv());

				logger.finer("environment " + revision.toEnv() + " has remote revision " + remoteRevision + " and " + (localRevision != null ? "local revision " + localRevision : "no local revision"));

				// test the revisions
				if (localRevision == null || localRevision < remoteRevision)
					changes++;
			}

			if (changes > 0) {
				// delete the old revisions
				FileUtil.deleteTree(location);
				getMetaDirectory().mkdirs();

				// store meta data
				FileUtil.write(getMetaFile(), data.toString().trim());

				// update changed environments
				for(BuildID revision : revisions) {
					// trigger the server to update that environment
					logger.finer("updating");
					int ticket = publisher.update(revision);

					// download
					logger.finer("downloading");
					// Flat layout writes all environments straight into location; otherwise each
					// goes into a subdirectory named by its environment.
					download(data.host, master.getFileServerPort(), ticket, data.flat ? location : new File(location + File.separator + revision.toEnv()));

					// save the revision
					logger.finer("storing remote revision as local");
					// Written only after the download returns, so a failed download leaves that
					// environment with no revision file and the next update counts it as changed.
					FileUtil.write(getRevisionFile(revision.toEnv()), String.valueOf(revision.getID()));
				}
			}

			logger.info("updated (found " + changes + " changes)");
			return changes > 0;
		} catch (ConnectException ce) {
			logger.info("repository not reachable");
			throw new IOException(ce.getMessage(), ce);
		} catch (RemoteException re) {
			logger.log(Level.SEVERE, "unexpected error", re);
			throw new IOException(re.getMessage(), re);
		} catch (IOException ioe) {
			logger.log(Level.SEVERE, "unexpected error", ioe);
			throw ioe;
		} catch(NullPointerException npe) {
			logger.log(Level.SEVERE, "unexpected error", npe);
			throw npe;
		}
	}

	private void download(String host, int port, int ticket, File dest) throws UnknownHostException, IOException {
		try (final Socket socket = new InterruptableSocket(host, port, 10000)) {
			// initialize the streams
			final ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
			final ObjectInputStream in = new ObjectInputStream(socket.getInputStream());

			// ask for the correct file
			out.writeInt(ticket);
			out.flush();

			// read the file
			new FileTransferProtocol(String.valueOf(ticket)).read(null, dest, in);

			// close
			out.close();
			in.close();
		} catch (ClassNotFoundException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	private RemoteMaster getMaster(String host, int port) throws RemoteException {
		try {
			// A missing "CI_Master" binding becomes a RemoteException, so update logs and wraps it
			// like any other remote failure.
			return (RemoteMaster) LocateRegistry.getRegistry(host, port).lookup("CI_Master");
		} catch (NotBoundException nbe) {
			throw new RemoteException("Found remote registry, but cannot find master!");
		}
	}

	private Long getLocalRevision(BuildID env) throws IOException {
		// Null when reading yields null, which update counts as a change; the stored text is
		// trimmed before parsing.
		final String revision = FileUtil.read(getRevisionFile(env));
		return revision != null ? Long.parseLong(revision.trim()) : null;
	}

	private File getMetaFile() {
		return new File(getMetaDirectory() + File.separator + "meta");
	}

	private File getRevisionFile(BuildID env) {
		return new File(getMetaDirectory() + File.separator + "revision_" + env.toEnv());
	}

	private File getMetaDirectory() {
		return new File(location + File.separator + ".cerberus");
	}

}
