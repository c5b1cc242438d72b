/*
 * Reads command lines from a named file under the user's home directory and hands each one to the
 * subclass's execute method. The constructor creates the directory and starts a daemon worker on
 * run, so reading starts inside this constructor. Every line gets its own thread, so commands may
 * overlap and finish in any order. Failures are logged, not propagated.
 */
package at.jku.ssw.mevss.cerberus.ci.shared;

import at.jku.ssw.mevss.cerberus.ci.shared.io.PipeInputStream;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class CommandInterpreter implements AutoCloseable {

    private final String name;
    private final Logger logger;
    private final File file;
    private final Thread worker;

    public CommandInterpreter(String name) throws IOException {
        super();

        this.name = name;
        this.logger = Logger.getLogger("cerberus.commandinterpreter." + name);

        // The file is ~/.cerberus_command_pipes/<name>; mkdirs does nothing when the directory
        // already exists.
        File dir = new File(System.getProperty("user.home") + File.separator + ".cerberus_command_pipes");
        dir.mkdirs();

        this.file = new File(dir + File.separator + name);

        this.worker = new Thread(this::run);
        this.worker.setDaemon(true);
        this.worker.start();
    }

    public void run() {
        // The loop ends when readLine returns null at end of stream; an IOException is logged and
        // ends the worker.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new PipeInputStream(file, true)))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                final String l = line;
                // The thread name includes the command line, which identifies it in thread dumps
                // and logs.
                new Thread(() -> executeSavely(l), CommandInterpreter.class.getSimpleName() + " " + name + ": " + line)
                        .start();
            }
        } catch (IOException ioe) {
            logger.log(Level.SEVERE, "unexpected error", ioe);
        }
    }

    private void executeSavely(String line) {
        try {
            logger.info("executing \"" + line + "\"");

            // Splits on single spaces: "restart server 2" gives command "restart" and args
            // ["server","2"]. A line without spaces gives an empty args array, and double spaces
            // give empty tokens.
            String[] tokens = line.split(" ");
            String command = tokens[0];
            String[] args = ArraysUtil.subarray(tokens, 1, tokens.length, l -> new String[l]);
            execute(command, args);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "unexpected error occoured executing command \"" + line + "\"", e);
        }
    }

    protected abstract void execute(String command, String[] args) throws Exception;

    @Override
    public void close() throws IOException {
        // Only the reader thread is interrupted; threads already started for commands keep
        // running.
        worker.interrupt();
    }
}
