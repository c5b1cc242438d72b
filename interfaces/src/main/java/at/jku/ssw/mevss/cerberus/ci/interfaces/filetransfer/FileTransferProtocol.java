/*
 * Streams a directory tree or a zip archive through an ObjectOutputStream as a flat sequence of
 * records and writes such a stream back into a local directory. Each record starts with a
 * FileHeader and carries a path relative to the sending root, so the receiver never needs nesting
 * information. The whole stream ends with a null object. An Access implementation hides whether
 * the sender reads filesystem paths or zip entries, and the recursive send walks it while
 * filtering hidden names and extensions. The receiving side checks that every name and link target
 * stays inside the target directory. The 16 KiB buffer is shared by both directions, so concurrent
 * transfers on one instance would share it.
 */
package at.jku.ssw.mevss.cerberus.ci.interfaces.filetransfer;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Iterator;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Simple file transfer protocol implementation.
 * 
 */
public class FileTransferProtocol {
	
	/**
	 * Named per instance from the constructor argument, so separate endpoints log under separate
	 * names.
	 */
	private final Logger logger;
	
	/**
	 * Abstracts one source tree whose nodes have type F, either a Path or a ZipEntry; prefix, when
	 * not null, is prepended with a separator to every name that is sent.
	 */
	private static abstract class Access<F> implements Closeable {
		
		protected final String prefix;
		
		protected Access(final String prefix) {
			this.prefix = prefix;
		}
		
		public abstract String getPathAndName(F f);
		
		public abstract String getName(F f);
		
		public abstract boolean isDirectory(F f);
		
		public abstract boolean isLink(F f);
		
		public abstract boolean isFile(F f);
		
		public abstract CloseableIterable<F> getChildren(F f);
		
		public abstract boolean isExecutable(F f);
		
		public abstract InputStream open(F f) throws IOException;
		
		public abstract F getDestination(F f) throws IOException;
		
	}
	
	/**
	 * Yields no elements; when built with an IOException, close rethrows it wrapped, so a failed
	 * directory listing surfaces in the caller's try-with-resources.
	 */
	private static final class EmptyCloseableIterable<F> implements CloseableIterable<F> {
		
		private final IOException ioe;
		
		public EmptyCloseableIterable() {
			this(null);
		}
		
		public EmptyCloseableIterable(final IOException ioe) {
			this.ioe = ioe;
		}
		
		@Override
		public Iterator<F> iterator() {
			return new Iterator<F>() {
				@Override
				public boolean hasNext() {
					return false;
				}
				
				@Override
				public F next() {
					return null;
				}
			};
		}
		
		@Override
		public void close() throws IOException {
			if (ioe != null) {
				throw new IOException(ioe);
			}
		}
		
	}
	
	private class FileAccess extends Access<Path> {
		
		private final Path base;
		
		public FileAccess(final String prefix, final File base) {
			this(prefix, base.toPath());
		}
		
		public FileAccess(final String prefix, final Path base) {
			super(prefix);
			this.base = base;
		}
		
		@Override
		public String getPathAndName(final Path f) {
			// Example: base /src, f /src/lib/a.jar and prefix "p" give "p/lib/a.jar"; the base
			// itself relativizes to an empty path, so the root is sent as just the prefix and a
			// separator.
			return ((prefix != null ? prefix + File.separator : "")
					+ base.toFile().toURI().relativize(f.toFile().toURI()).getPath());
		}
		
		@Override
		public String getName(final Path f) {
			return f.toFile().getName();
		}
		
		@Override
		public boolean isDirectory(final Path f) {
			return f.toFile().isDirectory();
		}
		
		@Override
		public boolean isLink(final Path f) {
			return Files.isSymbolicLink(f);
		}
		
		@Override
		public boolean isFile(final Path f) {
			return f.toFile().isFile();
		}
		
		@Override
		public CloseableIterable<Path> getChildren(final Path f) {
			try {
				// The stream stays open until the returned iterable is closed; an open failure
				// becomes an empty iterable that throws on close.
				DirectoryStream<Path> stream = Files.newDirectoryStream(f);
				return new CloseableIterable<Path>() {
					
					@Override
					public Iterator<Path> iterator() {
						return stream.iterator();
					}
					
					@Override
					public void close() throws IOException {
						stream.close();
					}
				};
			} catch (IOException e) {
				return new EmptyCloseableIterable<>(e);
			}
		}
		
		@Override
		public boolean isExecutable(final Path f) {
			return Files.isExecutable(f);
		}
		
		@Override
		public InputStream open(final Path f) throws FileNotFoundException {
			// createInputStream yields null when the file cannot be opened and assertions are off.
			return createInputStream(f.toFile());
		}
		
		@Override
		public Path getDestination(final Path f) throws IOException {
			return Files.readSymbolicLink(f);
		}
		
		@Override
		public void close() {
		}
		
	}
	
	/**
	 * Treats the archive as a single synthetic root "/" whose children are all entries in archive
	 * order, read one after another from the stream opened in the constructor; each entry name
	 * already holds its full path.
	 */
	private static final class ZipAccess extends Access<ZipEntry> {
		
		private static final String SEPARATOR = "/";
		
		private final File zip;
		private final ZipInputStream in;
		
		public ZipAccess(final String prefix, final File zip) throws IOException {
			super(prefix);
			this.zip = zip;
			this.in = new ZipInputStream(new FileInputStream(zip));
		}
		
		@Override
		public String getPathAndName(final ZipEntry f) {
			return ((prefix != null ? prefix + File.separator : "") + f.getName());
		}
		
		@Override
		public String getName(final ZipEntry f) {
			// Keeps the last path component, so "dir/x.txt" gives "x.txt".
			return new File(f.getName()).getName();
		}
		
		@Override
		public boolean isDirectory(final ZipEntry f) {
			return f.isDirectory();
		}
		
		// links are zip entries whose comment starts with "->" followed by the destination
		@Override
		public boolean isLink(final ZipEntry f) {
			return f.getComment() != null && f.getComment().startsWith("->");
		}
		
		@Override
		public boolean isFile(final ZipEntry f) {
			// Links also count as files here, but send tests isLink first.
			return !f.isDirectory();
		}
		
		@Override
		public CloseableIterable<ZipEntry> getChildren(final ZipEntry f) {
			// Only the synthetic root has children, so real zip directories are sent with no
			// children and entries are never visited twice.
			if (f.getName().equals(SEPARATOR)) {
				return new CloseableIterable<ZipEntry>() {
					
					@Override
					public Iterator<ZipEntry> iterator() {
						return new Iterator<ZipEntry>() {
							
							private ZipEntry next = null;
							
							@Override
							public boolean hasNext() {
								// A fetched entry is cached so repeated hasNext calls do not skip
								// entries; IO errors are wrapped because Iterator cannot throw
								// checked exceptions.
								if (next != null) {
									return true;
								}
								try {
									return (next = in.getNextEntry()) != null;
								} catch (IOException e) {
									throw new UncheckedIOException(e);
								}
							}
							
							@Override
							public ZipEntry next() {
								if (next != null) {
									ZipEntry result = next;
									next = null;
									return result;
								}
								// Without a preceding hasNext, one entry is fetched here; at the
								// end null is returned instead of throwing.
								if (hasNext()) {
									return next();
								}
								return null;
							}
						};
					}
					
					// Nothing to release; the shared entry stream is closed by ZipAccess.close.
					@Override
					public void close() throws IOException {
					}
					
				};
			} else {
				return new EmptyCloseableIterable<>();
			}
		}
		
		@Override
		public boolean isExecutable(final ZipEntry f) {
			return false;
		}
		
		@Override
		public InputStream open(final ZipEntry f) throws IOException {
			// Opens a fresh stream and scans from the start of the archive, so each file costs one
			// pass; the returned stream is positioned at that entry's data and stops at its end.
			ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
			for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
				if (f.getName().equals(entry.getName())) {
					return in;
				}
			}
			in.close();
			throw new FileNotFoundException(f.getName());
		}
		
		@Override
		public ZipEntry getDestination(final ZipEntry f) throws IOException {
			// Takes the comment text after "->", so "->lib/a.so" becomes an entry named
			// "lib/a.so".
			return new ZipEntry(f.getComment().substring("->".length()));
		}
		
		/**
		 * True only if the file opens as a zip with at least one entry; empty archives and non-zip
		 * files are sent as regular files.
		 */
		public static boolean check(final File file) {
			try (ZipInputStream in = new ZipInputStream(new FileInputStream(file))) {
				ZipEntry entry = in.getNextEntry();
				return entry != null;
			} catch (IOException e) {
				return false;
			}
		}
		
		@Override
		public void close() throws IOException {
			in.close();
		}
		
	}
	
	private final byte[] buffer = new byte[16 * 1024];
	
	public FileTransferProtocol(final String name) {
		// For example, name "agent" gives the logger "cerberus.filetransfer.protocol.agent".
		logger = Logger.getLogger("cerberus.filetransfer.protocol." + name);
	}
	
	public void send(final String prefix, final File file, final ObjectOutputStream out) throws IOException {
		send(prefix, file, null, null, out);
	}
	
	public void send(final String prefix, final File file, final String hiddenFilePrefix, final String[] extensions, final ObjectOutputStream out) throws IOException {
		// A missing file sends nothing but the terminating null, which the receiver reads as an
		// empty transfer.
		if (file.exists()) {
			if (file.isFile() && ZipAccess.check(file)) {
				logger.info("sending " + file + " (reading as zip)");
				try (Access<ZipEntry> access = new ZipAccess(prefix, file)) {
					send(access, new ZipEntry("/"), hiddenFilePrefix, extensions, out);
				}
			} else {
				logger.info("sending " + file + " (reading as regular file)");
				try (Access<Path> access = new FileAccess(prefix, file)) {
					send(access, file.toPath(), hiddenFilePrefix, extensions, out);
				}
			}
		}
		// End marker: read stops when it gets null instead of a header.
		out.writeObject(null);
	}
	
	private <F> void send(final Access<F> access, final F file, final String hiddenFilePrefix, final String[] extensions, final ObjectOutputStream out) throws IOException {
		// Checked once per entry, so a large tree can be cancelled between entries.
		if (Thread.currentThread().isInterrupted()) {
			throw new InterruptedIOException();
		}
		// Also applies to directories, which skips their whole subtree.
		if (hiddenFilePrefix != null && access.getName(file).startsWith(hiddenFilePrefix)) {
			logger.info("skipping " + access.getName(file) + " because it is a hidden file");
			return;
		}
		// Applies only to non-directories; with {".jar"}, "a.jar" is sent and "a.txt" skipped,
		// while a null or empty array lets everything through.
		if (!access.isDirectory(file) && (extensions != null && extensions.length > 0) && !Arrays.stream(extensions).anyMatch(extension -> access.getName(file).endsWith(extension))) {
			logger.info("skipping " + access.getName(file) + " because it is not in the included extensions");
			return;
		}
		// Links are tested first because File.isDirectory follows them, so a link to a directory
		// is sent as a link rather than walked.
		if (access.isLink(file)) {
			sendLink(access, file, out);
		} else if (access.isDirectory(file)) {
			sendDirectory(access, file, hiddenFilePrefix, extensions, out);
		} else if (access.isFile(file)) {
			sendFile(access, file, out);
		} else {
			// Entries that are neither, such as special files, are still sent as file contents.
			sendFile(access, file, out);
		}
	}
	
	public void read(final String prefix, final File directory, final ObjectInputStream in) throws ClassNotFoundException, IOException {
		// Each header is followed by the fields its matching send method wrote, in the same order.
		for (FileHeader header = (FileHeader) in.readObject(); header != null; header = (FileHeader) in.readObject()) {
			switch (header) {
			case DIRECTORY:
				readDirectory(prefix, directory, in);
				break;
			case FILE:
				readFile(prefix, directory, in);
				break;
			case LINK:
				readLink(prefix, directory, in);
				break;
			default:
				assert false;
				break;
			}
			// Checked after each complete record, so a cancel never leaves one half read.
			if (Thread.currentThread().isInterrupted()) {
				throw new InterruptedIOException();
			}
		}
	}
	
	private <F> void sendDirectory(final Access<F> access, final F file, final String hiddenFilePrefix, final String[] extensions, final ObjectOutputStream out) throws IOException {
		String name = access.getPathAndName(file);
		logger.info("sending directory " + file + " -> " + name);
		// Record: header and name only; the children follow as records of their own.
		out.writeObject(FileHeader.DIRECTORY);
		out.writeUTF(name);
		try (CloseableIterable<F> iterable = access.getChildren(file)) {
			Iterator<F> iterator = iterable.iterator();
			while (iterator.hasNext()) {
				send(access, iterator.next(), hiddenFilePrefix, extensions, out);
			}
		}
	}
	
	private void readDirectory(final String prefix, final File directory, final ObjectInputStream in) throws ClassNotFoundException, IOException {
		String name = in.readUTF();
		// For example, prefix null, directory "out" and name "src/a" give "out/src/a".
		File file = new File((prefix != null ? prefix + File.separator : "") + directory + File.separator + name);
		requireInside(new File((prefix != null ? prefix + File.separator : "") + directory), file);
		logger.info("reading directory " + name + " -> " + file);
		// The result of mkdirs is ignored, so an existing directory is accepted.
		file.mkdirs();
	}
	
	private <F> void sendFile(final Access<F> access, final F file, final ObjectOutputStream out) throws IOException, FileNotFoundException {
		String name = access.getPathAndName(file);
		logger.info("sending file " + file + " -> " + name);
		// Record: header, name, executable flag, then chunks as an int length plus that many
		// bytes, ended by length 0; a 40000-byte file read in full buffers gives 16384, 16384,
		// 7232, 0.
		out.writeObject(FileHeader.FILE);
		out.writeUTF(name);
		out.writeBoolean(access.isExecutable(file));
		try (InputStream in = access.open(file)) {
			for (int read = in.read(buffer); read > 0; read = in.read(buffer)) {
				out.writeInt(read);
				out.write(buffer, 0, read);
				out.flush();
			}
			out.writeInt(0);
		}
	}
	
	private void readFile(final String prefix, final File directory, final ObjectInputStream in) throws ClassNotFoundException, IOException {
		String name = in.readUTF();
		boolean executable = in.readBoolean();
		File file = new File((prefix != null ? prefix + File.separator : "") + directory + File.separator + name);
		requireInside(new File((prefix != null ? prefix + File.separator : "") + directory), file);
		logger.info("reading file " + name + " -> " + file);
		try (OutputStream out = createOutputStream(file)) {
			// A chunk can arrive over several reads; reading at most the remaining length keeps
			// the next chunk's length int from being consumed as data.
			for (int read, length = in.readInt(); length > 0; length = in.readInt()) {
				while (length > 0) {
					read = in.read(buffer, 0, Math.min(buffer.length, length));
					if (read < 0) {
						throw new IOException("Stream terminated unexpectedly");
					}
					out.write(buffer, 0, read);
					length -= read;
				}
			}
		}
		// Applied once the content is written and the stream closed.
		file.setExecutable(executable);
	}
	
	/**
	 * Overridable hook; yields null when the file cannot be opened (an assertion failure when
	 * assertions are on) and marks the file readable after opening it.
	 */
	protected InputStream createInputStream(final File file) {
		try {
			InputStream in = new FileInputStream(file);
			file.setReadable(true);
			return in;
		} catch (FileNotFoundException e) {
			assert false : "here be dragons";
			return null;
		}
	}
	
	/**
	 * Creates or truncates the file; like createInputStream it yields null on failure.
	 */
	protected OutputStream createOutputStream(final File file) {
		try {
			OutputStream out = new FileOutputStream(file);
			file.setReadable(true);
			return out;
		} catch (FileNotFoundException e) {
			assert false : "here be dragons";
			return null;
		}
	}
	
	private <F> void sendLink(final Access<F> access, final F file, final ObjectOutputStream out) throws IOException {
		F dest = access.getDestination(file);
		String fileName = access.getPathAndName(file);
		// The stored destination text is sent as is, relative or absolute, not resolved.
		String destName = dest.toString();
		logger.info("sending link " + file + " -> " + fileName + " (-> " + destName + ")");
		// Record: header, link name, destination and executable flag, with no content.
		out.writeObject(FileHeader.LINK);
		out.writeUTF(fileName);
		out.writeUTF(destName);
		out.writeBoolean(access.isExecutable(file));
	}
	
	private void readLink(final String prefix, final File directory, final ObjectInputStream in) throws ClassNotFoundException, IOException {
		String srcName = in.readUTF();
		String destName = in.readUTF();
		File src = new File((prefix != null ? prefix + File.separator : "") + directory + File.separator + srcName);
		File dest = new File(destName);
		boolean executable = in.readBoolean();
		File base = new File((prefix != null ? prefix + File.separator : "") + directory);
		requireInside(base, src);
		// The destination is resolved against the link's parent, as a relative symlink would be,
		// so both the link and what it points to must stay in base.
		requireInside(base, src.toPath().resolveSibling(dest.toPath()).toFile());
		logger.info("reading link " + srcName + " -> " + src + " (-> " + dest + ")");
		if (src.exists()) {
			logger.info("link src " + src + " already exists, will be replaced");
			// Files.delete fails on a non-empty directory, which then aborts the read.
			Files.delete(src.toPath());
		}
		Files.createSymbolicLink(src.toPath(), dest.toPath());
		src.setExecutable(executable);
	}
	
	// a received name must not lead out of the directory it is read into, nor may a received link point out of it
	private static void requireInside(final File base, final File file) throws IOException {
		String basePath = base.getCanonicalPath();
		String path = file.getCanonicalPath();
		// Canonical paths resolve ".." and existing links; requiring a separator after basePath
		// keeps "/out2" from passing for base "/out".
		if (!path.equals(basePath) && !path.startsWith(basePath + File.separator)) {
			throw new IOException(file + " is outside of " + base);
		}
	}
	
	/**
	 * Pairs iteration with close so directory streams are released via try-with-resources; it is
	 * not java.lang.Iterable, so for-each does not apply.
	 */
	private interface CloseableIterable<F> extends Closeable {
		
		public Iterator<F> iterator();
		
	}
	
}
