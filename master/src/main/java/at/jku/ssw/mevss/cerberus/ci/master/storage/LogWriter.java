/*
 * Appends messages to a log file, one per line, as an RMI-exported RemoteProgressListener. The
 * constructor opens the file, replacing its contents, and exports the object on an anonymous port;
 * close forcibly unexports it before closing the file. log and close are synchronized, so lines
 * never interleave with each other or with closing.
 */
package at.jku.ssw.mevss.cerberus.ci.master.storage;

import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.RemoteProgressListener;
import at.jku.ssw.mevss.cerberus.ci.master.io.WatchableFileOutputStream;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.rmi.server.UnicastRemoteObject;

public class LogWriter implements RemoteProgressListener, AutoCloseable {

    private final BufferedWriter writer;

    public LogWriter(File log) throws IOException {
        this.writer = new BufferedWriter(new OutputStreamWriter(new WatchableFileOutputStream(log, new FileOutputStream(log))));
        UnicastRemoteObject.exportObject(this, 0);
    }

    @Override
    public synchronized void close() throws IOException {
        UnicastRemoteObject.unexportObject(this, true);
        this.writer.close();
    }

    public synchronized void log(String message) {
        try {
            this.writer.write(message);
            this.writer.write("\n");
            // Flushing after every line makes each message reach the file as soon as it is logged.
            this.writer.flush();
        } catch (IOException e) {
            assert (false);
        }
    }

}
