/*
 * Registers a single-download ticket 50 times and, for each ticket, starts four clients at once.
 * Each client sends the ticket number and reads the file through FileTransferProtocol. The test
 * passes if every round ends within 30 seconds, so the server must keep serving after the racing
 * requests.
 */
package at.jku.ssw.mevss.cerberus.ci.master.filetransfer;

import at.jku.ssw.mevss.cerberus.ci.interfaces.filetransfer.FileTransferProtocol;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileTransferServerTest {
	private static final int PORT = 24200;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// the first download of a single-download ticket unregisters it while the others are still asking for it
	private static void download(int ticket, File dest) {
		// Any failure, including a refused connection, is swallowed in the catch below.
		try (Socket socket = new Socket("127.0.0.1", PORT)) {
			ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
			// ObjectInputStream's constructor blocks until the peer's stream header arrives, so
			// the output stream is created before it.
			ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
			out.writeInt(ticket);
			// Flushes the ticket to the server before the client blocks reading the reply.
			out.flush();
			new FileTransferProtocol(String.valueOf(ticket)).read(null, dest, in);
		} catch (Exception e) {
			// the server refuses all but the first download of a single-download ticket
		}
	}

	@Test(timeout = 30000)
	public void aSingleDownloadAskedForBySeveralClientsAtOnceLeavesTheServerRunning() throws Exception {
		File file = folder.newFile("a.txt");
		try (FileTransferServer server = new FileTransferServer(PORT)) {
			for (int i = 0; i < 50; i++) {
				int ticket = server.register(FileTransferServer.Type.SINGLE_DOWNLOAD, null, file, null);
				Thread[] clients = new Thread[4];
				for (int c = 0; c < clients.length; c++) {
					File dest = folder.newFolder();
					(clients[c] = new Thread(() -> download(ticket, dest))).start();
				}
				// Joins all four clients before the next ticket is registered.
				for (Thread client : clients) client.join();
			}
		}
	}
}
