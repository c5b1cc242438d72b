/*
 * Sends a folder holding a symbolic link to ../beside.txt through FileTransferProtocol into an
 * in-memory object stream, then reads it back into another folder. The read must throw IOException
 * and must leave no link at received/link.
 */
package at.jku.ssw.mevss.cerberus.ci.interfaces.filetransfer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileTransferProtocolTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// a folder whose link points to a file beside the folder: received elsewhere, the link would point out of its folder
	@Test
	public void aReceivedLinkMustNotPointOutOfTheFolder() throws IOException {
		File sent = folder.newFolder("sent");
		folder.newFile("beside.txt");
		// The relative target resolves to beside.txt in the temporary root, one level above sent.
		Files.createSymbolicLink(new File(sent, "link").toPath(), Path.of("..", "beside.txt"));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			// Closing the stream at the end of the try block flushes everything into bytes before
			// the read starts.
			new FileTransferProtocol("test").send(null, sent, out);
		}
		File received = folder.newFolder("received");
		assertThrows(IOException.class, () -> new FileTransferProtocol("test").read(null, received,
				new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))));
		// The link must not be created at all, not even before the failure.
		assertFalse(Files.isSymbolicLink(new File(received, "link").toPath()));
	}
}
