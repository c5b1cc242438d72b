/*
 * Sends a directory's contents to host and port. After the ticket is written as an int,
 * FileTransferProtocol streams the files through the object output stream, and the socket closes
 * when the try block ends. RemoteBuildResultImpl passes it to BuildResult as the FileConsumer.
 */
package at.jku.ssw.mevss.cerberus.ci.slave;

import at.jku.ssw.mevss.cerberus.ci.interfaces.filetransfer.FileTransferProtocol;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

public class FileUploader implements FileConsumer {
    private final String host;
    private final int port;
    private final int ticket;

    public FileUploader(final String host, final int port, final int ticket) {
        this.host = host;
        this.port = port;
        this.ticket = ticket;
    }

    @Override
	public void consume(final File directory) throws IOException {
        try (final Socket socket = new Socket(this.host, this.port)) {
            final ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
            final ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
            // The ticket goes first, as its own int, before any file data.
            out.writeInt(this.ticket);
            out.flush();

			new FileTransferProtocol(String.valueOf(this.ticket)).send(null, directory, out);

            out.close();
            in.close();
        }
    }
}
