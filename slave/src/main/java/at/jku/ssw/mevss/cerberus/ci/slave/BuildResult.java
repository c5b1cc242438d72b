/*
 * Runs build actions as external processes in a working directory and manages the directories they
 * use. Each action gets the build directory and a result directory appended as its last two
 * command arguments. executeActionAndUpload passes a temporary result directory to a FileConsumer
 * and then deletes it. executeActionAndRememberResult keeps the result directory in SlaveStorage
 * and records a RememberedEntry, whose success flag is updated after the run. dispose deletes the
 * directories on background threads and then runs the callback given at construction.
 */
package at.jku.ssw.mevss.cerberus.ci.slave;

import at.jku.ssw.mevss.cerberus.ci.interfaces.data.Capability;
import at.jku.ssw.mevss.cerberus.ci.shared.ArraysUtil;
import at.jku.ssw.mevss.cerberus.ci.shared.io.FileUtil;
import at.jku.ssw.mevss.cerberus.ci.shared.process.ProcessExecutor;
import at.jku.ssw.mevss.cerberus.ci.shared.process.ProcessOutputListener;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BuildResult {
  /**
   * Number of attempts for each write of a remembered entry; SLEEP_TIME is the pause after a
   * failed attempt, 60000 ms.
   */
  private static final int TRIES = 10;
  private static final long SLEEP_TIME = 1000 * 60;
  private final SlaveStorage storage;

  private final Logger logger;
  private final File srcDirectory;
  private final File workingDirectory;
  private final File buildDirectory;
  private final Runnable on_dispose;

  /**
   * Used when the action has no separate source directory; srcDirectory stays null, so dispose and
   * the fine log lines skip it.
   */
  public BuildResult(final Logger logger, final File workingDirectory, final File buildDirectory,
      final SlaveStorage storage, final Runnable on_dispose) {
    this.logger = logger;
    this.srcDirectory = null;
    this.workingDirectory = workingDirectory;
    this.buildDirectory = buildDirectory;
    this.storage = storage;
    this.on_dispose = on_dispose;
  }

  public BuildResult(final Logger logger, final File srcDirectory, final File workingDirectory, final File buildDirectory,
      final SlaveStorage storage, final Runnable on_dispose) {
    this.logger = logger;
    this.srcDirectory = srcDirectory;
    this.workingDirectory = workingDirectory;
    this.buildDirectory = buildDirectory;
    this.storage = storage;
    this.on_dispose = on_dispose;
  }

  public void dispose() {
    logger.info("disposing");

    // Each deletion runs on its own thread and is not awaited, so on_dispose below can run while
    // the directories are still being removed.
    new Thread(() -> FileUtil.deleteTree(buildDirectory)).start();
    new Thread(() -> FileUtil.deleteTree(workingDirectory)).start();

    if (srcDirectory != null) {
      new Thread(() -> FileUtil.deleteTree(srcDirectory)).start();
    }

    logger.info("disposed");

    on_dispose.run();
  }

  public boolean executeActionAndUpload(final String action, String[] command, final ProcessOutputListener log,
      final ProcessOutputListener data, FileConsumer uploader) {
    File actionResultDirectory = null;

    try {
      this.logger.log(Level.INFO, "executing action " + action);

      actionResultDirectory = FileUtil.createTemporaryDirectory();
      this.logger.fine((srcDirectory != null ? "source in " + srcDirectory + ", " : "") + "working in directory "
          + this.workingDirectory + ", build in " + this.buildDirectory + ", storing action results in "
          + actionResultDirectory);

      // Backslashes become forward slashes, doubled ones first, so C:\work\build is passed as
      // C:/work/build; the build path and then the result path become the last two arguments the
      // action sees.
      command = ArraysUtil.append(String.class, command,
          new String[] { this.buildDirectory.getAbsolutePath().replace("\\\\", "/").replace("\\", "/") });
      command = ArraysUtil.append(String.class, command,
          new String[] { actionResultDirectory.getAbsolutePath().replace("\\\\", "/").replace("\\", "/") });
      this.logger.fine("using command " + Arrays.toString(command));

      int exit = ProcessExecutor.execute(this.workingDirectory, data, log, true, command);

      // Only exit code 0 counts as success; with any other code the result directory is still
      // uploaded below.
      boolean success = exit == 0;

      this.logger.log(Level.INFO, "action " + (success ? "suceeded" : "failed") + ", uploading");

      uploader.consume(actionResultDirectory);

      this.logger.log(Level.INFO, "action finished");

      return success;
    } catch (Throwable t) {
      this.logger.log(Level.SEVERE, "unexpected error on executing action", t);

      return false;
    } finally {
      // The temporary directory is removed on every path, after the upload has finished with it.
      if (actionResultDirectory != null)
        FileUtil.deleteTree(actionResultDirectory);
    }
  }
  /**
   * Runs an action with its log and data output written line by line to two files from storage,
   * and records it as a RememberedEntry before the process starts, so the entry exists even if the
   * run never completes.
   */
  public void executeActionAndRememberResult(String project, long id, Capability capability, String action, String[] command) {
    
    File actionResultDirectory = null;

    try {
      this.logger.log(Level.INFO, "executing action " + action);

      // The result directory comes from storage and is kept after a run; only the catch block
      // below deletes it.
      actionResultDirectory = this.storage.getRandomRememberFile();
      actionResultDirectory.mkdirs();
      
      
      this.logger.fine((srcDirectory != null ? "source in " + srcDirectory + ", " : "") + "working in directory "
          + this.workingDirectory + ", build in " + this.buildDirectory + ", storing action results in "
          + actionResultDirectory);
      File logFile = this.storage.createRememberFile(action, ".log");
      File dataFile = this.storage.createRememberFile(action, ".data");
      

      command = ArraysUtil.append(String.class, command,
          new String[] { this.buildDirectory.getAbsolutePath().replace("\\\\", "/").replace("\\", "/") });
      command = ArraysUtil.append(String.class, command,
          new String[] { actionResultDirectory.getAbsolutePath().replace("\\\\", "/").replace("\\", "/") });
      this.logger.fine("using command " + Arrays.toString(command));
      
      Writer logOut = new FileWriter(logFile);
      Writer dataOut = new FileWriter(dataFile);
      // Each line is flushed at once, so the files hold all output up to the moment the process
      // stops.
      ProcessOutputListener logListener = new ProcessOutputListener() {
        Writer out = logOut;

        @Override
        public void log(String line) throws IOException {
          out.write(line + "\n");
          out.flush();
        }
      };
      ProcessOutputListener dataListener = new ProcessOutputListener() {
        Writer out = dataOut;

        @Override
        public void log(String line) throws IOException {
          out.write(line + "\n");
          out.flush();
        }
      };
      
      // Stored with success false before the process starts.
      RememberedEntry rEntry = new RememberedEntry(project, id, action, capability, Arrays.toString(command), actionResultDirectory, false, logFile, dataFile);
      boolean rememberedFileWritten = false;
      int tries = 0;
      // Up to TRIES appends, with a SLEEP_TIME pause after each IOException; if all ten fail, the
      // action still runs without a stored entry.
      while (!rememberedFileWritten && tries < TRIES) {
        try {
          tries++;
          this.storage.appendRememberedEntry(rEntry);
          this.logger.info("remembered file entry written");
          rememberedFileWritten = true;
        } catch (IOException ex) {
          if (tries < TRIES)
            this.logger.warning("remembered file entry could not be written, retrying in 60s");
          else {
            this.logger.warning("remembered file entry could not be written, will not retry");
          }
          Thread.sleep(BuildResult.SLEEP_TIME);
        }
      }

      int exit;
      // The writers are closed even if process execution throws.
      try {
        exit = ProcessExecutor.execute(this.workingDirectory, dataListener, logListener, true, command);
      } finally {
        logOut.close();
        dataOut.close();
      }

      boolean success = exit == 0;
      // success starts false, so this rewrite happens only when exit is 0.
      if (rEntry.getSuccess() != success) {
        rEntry.setSuccess(success);
        rememberedFileWritten = false;
        tries = 0;
        while (!rememberedFileWritten && tries < TRIES) {
          try {
            tries++;
            // A missing entry is only logged and counts as written, so no retry follows.
            boolean entryFound = this.storage.changeRememberedEntry(rEntry);
            if (!entryFound) {
              this.logger.warning("entry to change could not be found in remembered file!");
            }
            this.logger.info("remembered file entry written");
            rememberedFileWritten = true;
          } catch (IOException ex) {
            if (tries < TRIES)
              this.logger.warning("remembered file entry could not be edited, retrying in 60s");
            else {
              this.logger.warning("remembered file entry could not be edited, will not retry");
            }
            Thread.sleep(BuildResult.SLEEP_TIME);
          }
        }
      }

      this.logger.info("action " + (success ? "suceeded" : "failed"));

      this.logger.info("action finished");
    } catch (Throwable t) {
      this.logger.log(Level.SEVERE, "unexpected error on executing action", t);
      // The retry sleeps can end with InterruptedException; restoring the flag lets the calling
      // thread see the interrupt. A failed run discards its result directory.
      if (t instanceof InterruptedException)
        Thread.currentThread().interrupt();

      if (actionResultDirectory != null)
        FileUtil.deleteTree(actionResultDirectory);
    }

  }

}
