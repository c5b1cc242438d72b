package at.jku.ssw.mevss.cerberus.ci.shared.process;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 
 * Helper class to line-wise redirect the output of an {@link InputStream}
 * to a {@link ProcessOutputListener} on a separate thread.
 *
 */
public class ProcessOutputRedirector {
    private final InputStream in;
    private final ProcessOutputListener out;
    private final Thread worker;

    /**
     * Creates a new redirector based on the given parameters.
     *
     * @param in  the stream which provides the process's output
     * @param out the listener which should log the process's output
     */
    public ProcessOutputRedirector(InputStream in, ProcessOutputListener out) {
        this.in = in;
        this.out = out;
        // Reading starts at once on its own thread, so no separate start call is needed.
        this.worker = new Thread(this::run);
        worker.start();
    }


    private void run() {
        // Closing the reader also closes the given stream, on end of stream or on error.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(this.in))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                // An IOException from the listener also stops reading and ends up in the catch
                // below.
                out.log(line);
            }
        } catch (IOException e) {
            // something really bad happened here - print the stacktrace at least
            e.printStackTrace();
        }
    }

    /**
     * Allows the calling thread to wait for termination of the redirection.
     * @throws InterruptedException if interrupted while waiting
     */
    public void join() throws InterruptedException {
        // Returns only once the stream has ended or reading failed.
        worker.join();
    }
}
