package at.jku.ssw.mevss.cerberus.ci.shared.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Wrapper of the {@link Socket} which causes
 * {@link InputStream#read(byte[], int, int)} and {@link InputStream#read()} to
 * throw an {@link InterruptedIOException} when the calling thread is
 * interrupted. Otherwise, the wrapper avoids the
 * {@link SocketTimeoutException} when a timeout is set in such a way that it
 * behaves like an infinite timeout (by setting soTimeout to 0).
 *
 */
public class InterruptableSocket extends Socket {
    /**
     * True when the caller passed a timeout of 0, meaning wait without limit.
     */
    private final boolean keepReadingOnTimeout;

    /**
     * Creates a new socket and connects to the given host and port. In difference
     * to {@link Socket#Socket(String, int)}, the inputstream will check for
     * {@link Thread#interrupt()} and throw an {@link InterruptedIOException} on
     * {@link InputStream#read(byte[], int, int)} and {@link InputStream#read()}.
     *
     * @param host    host to connect to
     * @param port    port to connect to.
     * @param timeout the number of milliseconds to wait in case of blocking calls
     * @throws UnknownHostException If the IP address of the host could not be
     *                              determined.
     * @throws IOException          If an I/O error occurs while creating the
     *                              socket.
     */
    public InterruptableSocket(String host, int port, int timeout) throws UnknownHostException, IOException {
        super(host, port);
        keepReadingOnTimeout = timeout == 0;
        // A timeout of 0 becomes a 1000 ms poll, so a blocked read wakes every second to check the
        // interrupt flag. Those timeouts are swallowed, so the caller still sees an unbounded
        // wait.
        setSoTimeout(keepReadingOnTimeout ? 1000 : timeout);
    }

    /** {@inheritDoc} */
    @Override
    public InputStream getInputStream() throws IOException, SocketTimeoutException, InterruptedIOException {
        InputStream inner = super.getInputStream();
        return new InputStream() {
            @Override
            public int read(byte[] buf, int off, int len) throws IOException {
                // Repeats only after a swallowed poll timeout. Data, end of stream and any other
                // exception leave the loop at once.
                while (true) {
                    try {
                        // Checked before each read, so an interrupt that arrived while not blocked
                        // takes effect without waiting a full poll.
                        if (Thread.currentThread().isInterrupted()) {
                            throw new InterruptedIOException();
                        }
                        return inner.read(buf, off, len);
                    } catch (SocketTimeoutException ste) {
                        if (Thread.currentThread().isInterrupted()) {
                            throw new InterruptedIOException();
                        }
                        if (!keepReadingOnTimeout) {
                            // With a timeout given by the caller, the timeout reaches the caller
                            // as usual.
                            throw ste;
                        }
                    }
                }
            }

            @Override
            public int read() throws IOException {
                byte[] buf = new byte[1];
                // Masking with 0xFF keeps bytes 128..255 positive so they cannot be mistaken for
                // -1 at end of stream; byte 0xFF is returned as 255.
                return read(buf, 0, 1) >= 0 ? buf[0] & 0xFF : -1;
            }

            @Override
            public void close() throws IOException {
                inner.close();
            }
        };
    }
}
