/*
 * Runs build commands in temporary directories and tracks how much work is in progress so that
 * shutdown can wait for it. startSlaveWork and endSlaveWork change the running count under the
 * lock. A returned BuildResult receives endSlaveWork as a callback instead of the method releasing
 * the slot itself. close clears active and join waits for it; startSlaveWork refuses new work
 * after close. Each notifyAll wakes threads blocked in close or join so they re-check the state.
 */
package at.jku.ssw.mevss.cerberus.ci.slave;

import at.jku.ssw.mevss.cerberus.ci.interfaces.data.Capability;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.SlaveClosedException;
import at.jku.ssw.mevss.cerberus.ci.shared.ArraysUtil;
import at.jku.ssw.mevss.cerberus.ci.shared.Version;
import at.jku.ssw.mevss.cerberus.ci.shared.io.FileUtil;
import at.jku.ssw.mevss.cerberus.ci.shared.process.ProcessExecutor;
import at.jku.ssw.mevss.cerberus.ci.shared.process.ProcessOutputListener;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.logging.Logger;

public class Slave implements AutoCloseable{
	private final Logger logger;
	private final Object lock;
	/**
	 * Both counters are read and changed only under lock; volatile adds visibility for nothing
	 * beyond that.
	 */
	private volatile boolean active;
	private volatile int running;
	private final Capability[] capabilities;
	private final SlaveStorage storage;
	
	public Slave(Capability[] capabilities){
		logger= Logger.getLogger("cerberus.slave");
		logger.info("booting (version "+Version.get()+")");
		lock=new Object();
		active=true;
		running=0;
		logger.info("ready");
		this.capabilities=capabilities;
		storage = new SlaveStorage();
	}
	
	@Override
	public void close() throws InterruptedException{
		close(0L);
	}
	
	/**
	 * A negative timeout deactivates at once without waiting for running work. Zero blocks until
	 * running reaches 0, then deactivates. A second close returns early because active is already
	 * false.
	 */
	public void close(long timeout) throws InterruptedException {
		logger.info("closing");
		if (timeout < 0L){
			synchronized(lock){
				if (!active) return;
				active=false;
				lock.notifyAll();
			}
		}else if (timeout == 0L){
			synchronized(lock){
				if (!active) return;
				while(running>0) lock.wait();
				active=false;
				lock.notifyAll();
			}
		}else if (timeout > 0L) throw new Error("Not implemented!");
		else assert(false);
		logger.info("closed");
	}
	
	public BuildResult build (FileProducer producer, String[] command, File workingDirectory, ProcessOutputListener listener, FileConsumer consumer) throws IOException, InterruptedException, SlaveClosedException{

		startSlaveWork();
		try{
			logger.info("building");

			File srcDirectory = FileUtil.createTemporaryDirectory();
			File buildDirectory = FileUtil.createTemporaryDirectory();
			// The working directory is resolved under the fresh source directory; requireInside
			// rejects values such as "../x" that leave it.
			workingDirectory = requireInside(srcDirectory, new File(srcDirectory + File.separator + workingDirectory));
			logger.fine("working in directory " + srcDirectory + " and storing build in " + buildDirectory);
		
			// The absolute path of the build directory is passed as the last command argument, so
			// the command knows where to write its output.
			command = ArraysUtil.append(String.class, command, new String[]{buildDirectory.getAbsolutePath()});
			logger.fine("using command " + Arrays.toString(command));

			logger.fine("downloading sources");
		
			producer.produce(srcDirectory);

			logger.fine("building");
			int exit = ProcessExecutor.execute(workingDirectory, listener, listener, true, command);
		
			// endSlaveWork goes to the result as a callback; on this path the method does not
			// release the work slot itself.
			BuildResult result = new BuildResult(logger, srcDirectory, workingDirectory, buildDirectory,storage,this::endSlaveWork);
			if (exit != 0) {
				logger.info("build failed, disposing result");
				result.dispose();
				result = null;
			} else {
				logger.fine("uploading result");
				consumer.consume(buildDirectory);
				logger.fine("build succeeded");
			}

			logger.info("build finished");
			return result;
		}catch(IOException ioe){
			endSlaveWork();
			throw ioe;
		}catch(InterruptedException ie){
			endSlaveWork();
			throw ie;
		}catch(RuntimeException re){
			endSlaveWork();
			throw re;
		}catch(Error error){
			endSlaveWork();
			throw error;
		}
	}

	/**
	 * Compares canonical paths, which resolve ".." and links. The separator in the prefix test
	 * stops "/tmp/ab" from counting as inside "/tmp/a". For example, base "/tmp/a" and file
	 * "/tmp/a/../b" resolve to "/tmp/b", which throws.
	 */
	private static File requireInside(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		String path = file.getCanonicalPath();
		if (!path.equals(basePath) && !path.startsWith(basePath + File.separator)) {
			throw new IOException("directory " + file + " is outside of " + base);
		}
		return file;
	}

	private void startSlaveWork() throws SlaveClosedException {
		synchronized(lock){
			if (!active) throw new SlaveClosedException();
			running++;
			lock.notifyAll();
		}
	}
	
	private void endSlaveWork(){
		synchronized(lock){
			running--;
			lock.notifyAll();
		}
	}
	
	/**
	 * Returns true if the slave was still active or busy when the timeout ran out, and false once
	 * it is inactive and idle. A timeout of 0 waits without limit.
	 */
	public boolean join(long timeout) throws InterruptedException{
		synchronized(lock){
			while(active || running > 0){
				if (timeout == 0L) lock.wait();
				else{
					long start = System.currentTimeMillis();
					lock.wait(timeout);
					// The remaining time shrinks by the time actually slept. For example, 60000 ms
					// with a wake-up after 20000 ms leaves 40000 ms for the next wait.
					long slept = System.currentTimeMillis() - start;
					timeout -= slept;
					if (timeout <= 0L) break;
				}
			}
			return active || running > 0;
		}
	}

	public boolean isActive(){
		synchronized(lock){
			return active;
		}
	}

	public boolean isRunning(){
		synchronized(lock){
			return running > 0;
		}
	}

	/**
	 * Downloads a build and its working directory in parallel and wraps both in a build result.
	 * @param buildDownloader
	 * @param workingDirDownloader
	 * @param workingDirRoot
	 * @throws SlaveClosedException 
	 */
	public BuildResult downloadBuildAndWorkspace(FileProducer buildDownloader, FileProducer workingDirDownloader, String workingDirRoot) throws SlaveClosedException {
		startSlaveWork();
		try {
			File buildDirectory = FileUtil.createTemporaryDirectory();
			File workingDirectory = FileUtil.createTemporaryDirectory();

			// start the download		
			boolean[] downloadedWithourError = {true, true};
			Thread buildDownloaderThread = new Thread(() -> {
				try {
					logger.fine("start downloading build");
					buildDownloader.produce(buildDirectory);
				
				
				} catch (IOException ex) {
					downloadedWithourError[0] = false;
				}
			});
			Thread workingDirDownloaderThread = new Thread(() -> {
				try {
					logger.fine("start downloading working dir");
					workingDirDownloader.produce(workingDirectory);
					
				} catch (IOException ex) {
					downloadedWithourError[1] = false;
				}
			});
			
			buildDownloaderThread.start();
			workingDirDownloaderThread.start();
			
			// wait for all downloads to finnish
			buildDownloaderThread.join();
			workingDirDownloaderThread.join();

			// If either download failed, both directories are deleted and the slot is released, so
			// no partial result is returned.
			for (int i = 0; i < downloadedWithourError.length; i++) {
				if (!downloadedWithourError[i]) {
					logger.warning("download of build / working dir faild");
					FileUtil.deleteTree(buildDirectory);
					FileUtil.deleteTree(workingDirectory);
					endSlaveWork();
					return null;
				}
			}

			logger.fine("download finnished successful");
			
			// wrap the downloaded directories as a build result
			return new BuildResult(logger,requireInside(workingDirectory, new File(workingDirectory + File.separator + workingDirRoot)),buildDirectory,storage,this::endSlaveWork);
			
		} catch (InterruptedException e) {
			endSlaveWork();
			return null;
		} catch (IOException e) {
			endSlaveWork();
			return null;
		}

	}
	
	public Capability[] getCapabilities() {
		return capabilities;
	}

	public SlaveStorage getStorage(){
		return storage;
	}
}
