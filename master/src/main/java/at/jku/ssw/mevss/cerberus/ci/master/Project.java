/*
 * Runs one continuous-integration project on the master. A single worker thread pulls tasks from a
 * Scheduler, keeps the source repositories up to date, and schedules a delayed reactive task when
 * a repository has changed. For each task it fans out one build thread per build environment. Each
 * build thread builds on a remote slave, then runs functional and performance actions on further
 * slaves in parallel, and may deploy the result. The running and active flags and the scheduler
 * are shared with caller threads through one monitor object; start() must come before waiting on
 * the project, and beginClose() or close() ends the loop.
 */
package at.jku.ssw.mevss.cerberus.ci.master;

import at.jku.ssw.mevss.cerberus.ci.interfaces.data.Capability;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.BuildInfo;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.RemoteBuildResult;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.SlaveClosedException;
import at.jku.ssw.mevss.cerberus.ci.master.blaming.Blamer;
import at.jku.ssw.mevss.cerberus.ci.master.config.ConfigDeployment;
import at.jku.ssw.mevss.cerberus.ci.master.config.ConfigDirectory;
import at.jku.ssw.mevss.cerberus.ci.master.config.ConfigPerformance;
import at.jku.ssw.mevss.cerberus.ci.master.config.ConfigProject;
import at.jku.ssw.mevss.cerberus.ci.master.config.ConfigTest;
import at.jku.ssw.mevss.cerberus.ci.master.filetransfer.FileTransferServer;
import at.jku.ssw.mevss.cerberus.ci.master.mail.Notification;
import at.jku.ssw.mevss.cerberus.ci.master.repository.CerberusRepository;
import at.jku.ssw.mevss.cerberus.ci.master.repository.Change;
import at.jku.ssw.mevss.cerberus.ci.master.repository.DirectoryRepository;
import at.jku.ssw.mevss.cerberus.ci.master.repository.MercurialRepository;
import at.jku.ssw.mevss.cerberus.ci.master.repository.NoRepository;
import at.jku.ssw.mevss.cerberus.ci.master.repository.Repository;
import at.jku.ssw.mevss.cerberus.ci.master.repository.RepositoryException;
import at.jku.ssw.mevss.cerberus.ci.master.repository.SubversionRepository;
import at.jku.ssw.mevss.cerberus.ci.master.schedule.Clock;
import at.jku.ssw.mevss.cerberus.ci.master.schedule.ReoccuringTask;
import at.jku.ssw.mevss.cerberus.ci.master.schedule.Scheduler;
import at.jku.ssw.mevss.cerberus.ci.master.schedule.SpecialTask;
import at.jku.ssw.mevss.cerberus.ci.master.schedule.Task;
import at.jku.ssw.mevss.cerberus.ci.master.storage.LogWriter;
import at.jku.ssw.mevss.cerberus.ci.master.storage.Storage;
import at.jku.ssw.mevss.cerberus.ci.shared.ArraysUtil;
import at.jku.ssw.mevss.cerberus.ci.shared.ManagedCall;
import at.jku.ssw.mevss.cerberus.ci.shared.io.FileUtil;
import at.jku.ssw.mevss.cerberus.ci.shared.process.NullProcessOutputListener;
import at.jku.ssw.mevss.cerberus.ci.shared.process.ProcessExecutor;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Project representation on the master.
 */
public class Project implements Closeable {

	/**
	 * Upper bound on a single idle sleep of the worker, so repositories are polled for changes at
	 * least this often even when no task is due.
	 */
	private static final long REACTIVE_CHECK_INTERVAL = 60 * 10 * 1000; // 10 minutes
	/**
	 * Delay given to a reactive task, counted from when a repository change is detected.
	 */
	private static final long REACTIVE_DELAY = 60 * 5 * 1000; // 5 minutes
	/**
	 * Passed to SlaveStore.aquire as the limit for waiting on a matching slave; a null lock
	 * afterwards means no slave was obtained.
	 */
	private static final long SLAVE_WAITING_DELAY = 60 * 60 * 6 * 1000; // 6 hours
	/**
	 * Maximum number of retries after the first failed update of one repository, so a repository
	 * gets at most six attempts.
	 */
	private static final long REPOSITORY_RETRIES = 5;

	private final Logger logger;

	private final String name;
	private final File file;
	private final long revision;
	/**
	 * Pool from which build and action slaves are acquired per environment and capability.
	 */
	private final SlaveStore slaves;
	private final FileTransferServer fileTransfer;
	/**
	 * Build command per environment; the environment keys are also the full set used when a task
	 * names no environments.
	 */
	private final Map<BuildEnvironment, String[]> envs;
	/**
	 * Actions keyed by name; a task selects actions by name from this map.
	 */
	private final Map<String, Action> actions;
	private final ConfigDeployment deployment;
	/**
	 * Names of the functional and performance tests that a reactive task runs.
	 */
	private final List<String> reactiveActions;
	private final ConfigDirectory[] src;
	private final ConfigDirectory working;
	/**
	 * Every repository of the source tree, keyed by repository name, including nested child
	 * directories.
	 */
	private final Map<String, Repository> repositories;
	private final Storage storage;
	private final Notification notification;
	private final Blamer blamer;
	private final Publisher publisher;
	private final boolean publish;
	/**
	 * Monitor that guards running, active and scheduler access; it is notified whenever a task is
	 * added, the project begins closing, or the worker goes idle or ends.
	 */
	private final Object lock;
	private final Scheduler scheduler;
	private final Thread worker;
	/**
	 * Cleared by beginClose(), or when no working directory is configured; once the scheduler
	 * holds no special task, the worker leaves its loop.
	 */
	private volatile boolean active;
	/**
	 * True while the worker is busy; waitForIdle() blocks on it, and the worker clears it only
	 * while sleeping or after terminating.
	 */
	private volatile boolean running;
	/**
	 * Holds the checked-out repositories and also the version.major and version.minor files.
	 */
	private final File repositoriesPath;
	/**
	 * Task currently executed by the worker, plus its start time, which also serves as the build
	 * id; both are reset to null and 0 when the task finishes.
	 */
	private Task runningTask;
	private long runningTaskStartedAt;

	/**
	 * Creates a new project.
	 *
	 * @param config
	 *            the configuration for the project
	 * @param directory
	 *            the working directory
	 * @param mailHost
	 *            the mail host (SMTP email server)
	 * @param reportsFile
	 *            the email configurations file
	 * @param slaves
	 *            the {@plain SlaveStore}
	 * @param fileTransfer
	 *            the {@plain FileTransferServer}
	 * @throws IOException
	 */
	public Project(ConfigProject config, File directory, String mailHost, File reportsFile, SlaveStore slaves, FileTransferServer fileTransfer)
			throws IOException {
		// Build and action threads derive child logger names from this one by appending the os,
		// arch, address length and capability.
		this.logger = Logger.getLogger("cerberus.project." + config.name);

		this.name = config.name;
		this.file = config.file;
		this.revision = config.revision;
		this.slaves = slaves;
		this.fileTransfer = fileTransfer;
		// Collectors.toMap throws IllegalStateException when two platforms produce equal
		// BuildEnvironment keys.
		this.envs = Collections.unmodifiableMap(createBuildCommands(config));
		this.actions = Collections.unmodifiableMap(createActions(config));
		this.deployment = config.deploy != null ? config.deploy.clone() : null;
		this.reactiveActions = Collections.unmodifiableList(createReactiveActions(config));
		this.src = ConfigDirectory.clone(config.src);
		logger.fine("initialized config directories");
		Stream.of(src).forEach((x) -> {
			logger.fine("\n" + x);
		});

		this.repositoriesPath = new File(directory + File.separator + "repositories/");
		// Repositories must exist before Storage and Blamer, because Blamer receives this map.
		this.repositories = Collections.unmodifiableMap(createRepositories(config, repositoriesPath));
		logger.fine("initialized repos");
		repositories.entrySet().forEach((e) -> {
			logger.fine(e.getKey() + " -> " + e.getValue());
		});
		this.storage = new Storage(new File(directory + File.separator + "storage"), getEnvironments(), config.capacity, config.history);
		this.notification = new Notification(name, mailHost, reportsFile);
		this.blamer = new Blamer(name, storage, repositories);
		this.publisher = new Publisher(name, storage, fileTransfer);
		this.publish = config.publish;
		this.lock = new Object();
		this.scheduler = new Scheduler(config.schedules);
		// The thread is only created here; start() launches it.
		this.worker = new Thread(this::run, config.name + " Worker");

		this.working = config.getWorkingConfigDirectory();

		// Without a working directory the project starts inactive, so a started worker runs only
		// pending special tasks and then terminates, and beginClose() later returns false.
		if (working == null) {
			this.active = false;
			this.running = false;
			logger.severe("Working directory could not be found. Master will not go active");
		} else {
			this.active = true;
		}


		this.runningTask = null;
		this.runningTaskStartedAt = 0L;
		logger.info("initialized");
	}

	/**
	 * Returns whether the project is running.
	 *
	 * @return true, if the project is running
	 */
	public boolean isRunning() {
		// Reading under the lock gives a value consistent with the worker's updates made inside
		// the same monitor.
		boolean running;
		synchronized (lock) {
			running = this.running;
		}
		return running;
	}

	/**
	 * Waits until the project is idle.
	 *
	 * @throws InterruptedException
	 */
	public void waitForIdle() throws InterruptedException {
		synchronized (lock) {
			// Loops because wait() can wake early or for other notifications; the loop returns
			// only once the worker has gone idle or terminated.
			while (running) {
				lock.wait();
			}
		}
	}

	/**
	 * Starts the runner thread.
	 */
	public void start() {
		logger.info("started");

		synchronized (lock) {
			// The flag is set before the thread starts, so a waitForIdle() called right after
			// start() blocks until the worker first goes idle. Thread.start() throws
			// IllegalThreadStateException if start() is called twice.
			running = true;
			worker.start();
		}
	}

	private static List<String> createReactiveActions(ConfigProject config) {
		// Functional test names come first, then performance test names, in configuration order.
		return Arrays.asList(ArraysUtil.append(String.class, config.reactiveTests, config.reactivePerformances));
	}

	private static Map<BuildEnvironment, String[]> createBuildCommands(ConfigProject config) {
		return Arrays.stream(config.platforms).collect(Collectors.toMap(p -> new BuildEnvironment(p.os, p.architecture, p.addressLength), p -> p.buildCommand));
	}

	private static Map<String, Action> createActions(ConfigProject config) {
		// Ids are assigned in sequence, tests first and then performances, so tests A, B and
		// performance C receive 0, 1 and 2. A later entry with an existing name replaces the
		// earlier one but still uses up an id.
		Map<String, Action> actions = new HashMap<>();
		int id = 0;
		for (ConfigTest c : config.tests) {
			actions.put(c.name, new Action(id++, Capability.FUNCTIONAL_TEST, c.name, c.command));
		}
		for (ConfigPerformance c : config.performances) {
			actions.put(c.name, new Action(id++, Capability.PERFORMANCE_TEST, c.name, c.command));
		}
		return actions;
	}

	private static Map<String, Repository> createRepositories(ConfigProject config, File repoDirectory) {
		Map<String, Repository> repositories = new HashMap<>();
		// Walks the configured directory tree breadth first: top-level directories are handled
		// before their children, and each directory produces one repository. If two directories
		// share a name, the one processed later replaces the earlier entry.
		List<ConfigDirectory> queue = new LinkedList<>();
		queue.addAll(Arrays.asList(config.src));
		while (!queue.isEmpty()) {
			ConfigDirectory dir = queue.remove(0);
			if (dir.children != null) {
				queue.addAll(Arrays.asList(dir.children));
			}
			Repository repo = createRepository(dir, repoDirectory);
			if (repo != null) {
				repositories.put(repo.getName(), repo);
			}
		}
		return repositories;
	}

	private static Repository createRepository(ConfigDirectory dir, File repoDirectory) {
		// Each repository checks out into repositories/<name>; runDeployment relies on this when
		// it derives a copied directory from the repository name.
		File location = new File(repoDirectory + File.separator + dir.name);
		switch (dir.type) {
		case "svn":
			return new SubversionRepository(location, dir.name, dir.url, dir.map, dir.branch);
		case "hg":
			return new MercurialRepository(location, dir.name, dir.url, dir.map, dir.branch);
		case "directory":
			return new DirectoryRepository(location, dir.name, new File(dir.url));
		case "cerberus":
			return new CerberusRepository(location, dir.name, dir.url);
		case "none":
			return new NoRepository(location, dir.name);
		default:
			// Any type other than the five listed aborts the constructor with an exception.
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Start to close the project.
	 *
	 * @return false, if the project was already inactive
	 * @throws InterruptedException
	 */
	public boolean beginClose() throws InterruptedException {
		synchronized (lock) {
			// A second call returns false without notifying, which makes close() a no-op on an
			// already inactive project.
			if (!active) {
				return false;
			}
			logger.info("beginning to close");
			active = false;
			// Wakes a sleeping worker so it sees active == false right away instead of after its
			// sleep interval.
			lock.notifyAll();
			logger.info("began to close");
			return true;
		}
	}

	@Override
	/**
	 * Closes the project.
	 *
	 * @throws InterruptedIOException
	 *             if the close was interrupted
	 */
	public void close() throws InterruptedIOException {
		try {
			// Returns immediately if the project was already inactive, so neither interrupt nor
			// join is done in that case.
			if(!beginClose()) {
				return;
			}
			logger.info("closing");
			// The interrupt also breaks a running task's waits, so the worker stops without
			// finishing its queue or sleep.
			worker.interrupt();
			worker.join();
			logger.info("closed");
		} catch (InterruptedException e) {
			// Callers of Closeable see the interruption as an IOException subtype.
			throw new InterruptedIOException();
		}
	}

	/**
	 * Waits at most the given timeout for the worker thread to terminate.
	 *
	 * @param timeout
	 * @throws InterruptedException
	 */
	public void join(long timeout) throws InterruptedException {
		worker.join(timeout);
	}

	/**
	 * Returns the name of the project.
	 *
	 * @return the name of the project
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the project file.
	 *
	 * @return the project file
	 */
	public File getFile() {
		return file;
	}

	/**
	 * Returns the revision of the project file.
	 *
	 * @return the revision of the project file
	 */
	public long getRevision() {
		return revision;
	}

	/**
	 * Returns all available build environments.
	 *
	 * @return all available build environments
	 */
	public BuildEnvironment[] getEnvironments() {
		// Returned in the key order of the environment map.
		return envs.keySet().stream().toArray((l) -> new BuildEnvironment[l]);
	}

	/**
	 * Returns all functional tests.
	 *
	 * @return all functional tests
	 */
	public String[] getFunctionalTests() {
		return filterActions(actions.values().toArray(new Action[actions.size()]), Capability.FUNCTIONAL_TEST);
	}

	/**
	 * Returns all performance tests.
	 *
	 * @return all performance tests
	 */
	public String[] getPerformanceTests() {
		return filterActions(actions.values().toArray(new Action[actions.size()]), Capability.PERFORMANCE_TEST);
	}

	private static String[] filterActions(Action[] actions, Capability capability) {
		// Keeps only actions of the given capability and returns their names, in the order of the
		// input array.
		return Stream.of(actions).filter(a -> a.capability == capability).map(a -> a.name).toArray(String[]::new);
	}

	public Scheduler getScheduler() {
		return scheduler;
	}

	public Storage getStorage() {
		return storage;
	}

	public Blamer getBlamer() {
		return blamer;
	}

	public Publisher getPublisher() {
		return publisher;
	}

	/**
	 * Returns whether the project's builds are published to updaters (config "publish").
	 */
	public boolean isPublished() {
		return publish;
	}

	public FileTransferServer getFileTransferServer() {
		return fileTransfer;
	}

	/**
	 * Adds a new {@plain SpecialTask} to the {@plain Scheduler}.
	 *
	 * @param name
	 * @param envs
	 * @param actions
	 * @param deploy
	 */
	public void beginRunTask(String name, BuildEnvironment[] envs, String[] actions, boolean deploy) {
		// A null or empty name becomes "manual".
		if (name == null || name.length() == 0) {
			name = "manual";
		}
		synchronized (lock) {
			// Notifying under the same lock wakes the worker from its timed wait so the new task
			// is considered immediately.
			scheduler.put(new SpecialTask(name, envs, actions, deploy));
			lock.notifyAll();
		}
	}

	private void run() {
		logger.info("running");

		// The loop runs until the thread is interrupted, whether by close(), by an
		// InterruptedException caught below, or by the worker itself once it is inactive and has
		// no special tasks.
		loop: while (!Thread.currentThread().isInterrupted()) {
			try {
				Task task;
				synchronized (lock) {
					long now = Clock.time();
					// The task is removed from the scheduler here; when it is not yet due it is
					// put back below, so the scheduler never loses it.
					task = scheduler.next();

					if (task == null) {
						logger.fine("no task scheduled, waiting");
					} else if (task != null && now < task.getTime()) {
						logger.fine("next task is in the future (" + (new Date(task.getTime())) + "), waiting");
						scheduler.put(task);
						task = null;
					} else if (task == null || (task != null && task.getTime() > now)) {
						assert false : "here be dragons";
						continue loop;
					} else {
						logger.fine("next task is in the past, executing");
					}
				}

				// Tasks run outside the lock, so beginRunTask(), beginClose() and isRunning() stay
				// responsive during long builds.
				if (task != null) {
					run(task, blamer);

					// A reoccurring task is rescheduled even when run() aborted with a repository
					// error; run() re-queues only non-reoccurring tasks.
					if (task.getType().isReoccuring) {
						logger.fine("rescheduling task " + task);
						synchronized (lock) {
							((ReoccuringTask) task).reschedule();
							scheduler.put(task);
						}
					} else {
						logger.fine("disposing task " + task);
					}
				} else {
					// if there's no task; check if we want to continue running
					synchronized (lock) {
						// Special tasks still pending are drained before shutdown; reoccurring
						// tasks alone do not keep an inactive project running.
						if (!active && !scheduler.containsSpecialTask()) {
							Thread.currentThread().interrupt();
							continue loop;
						}
					}

					// check if reactive task has to be executed
					checkScheduleReactiveTask();

					// The scheduler is queried again because the reactive check may have added a
					// task.
					synchronized (lock) {
						// compute wait time
						task = scheduler.next();
						long nextTaskTimespan = computeSleepTime(task);
						if (task != null) {
							scheduler.put(task);
						}

						if (nextTaskTimespan > 0) {
							// With no task, the remaining time is Long.MAX_VALUE, so the sleep is
							// capped at REACTIVE_CHECK_INTERVAL. For example, a task due in 25
							// minutes gives a 10 minute sleep followed by a new repository check.
							long sleepTime = Math.min(nextTaskTimespan, REACTIVE_CHECK_INTERVAL);

							logger.fine("next task scheduled in " + (nextTaskTimespan / 1000) + "s");
							logger.fine("sleeping for " + (sleepTime / 1000) + "s");
							// Clearing running before waiting lets waitForIdle() callers return
							// while the worker sleeps; wait() releases the lock, so producers can
							// add tasks and wake the worker.
							running = false;
							lock.notifyAll();
							lock.wait(sleepTime);
							running = true;
						}
					}
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			} catch (Throwable t) {
				logger.log(Level.SEVERE, "unexpected error", t);
				notification.send(t);
			}
		}

		logger.info("terminated");

		// Final state: both flags false, and waiters are released.
		synchronized (lock) {
			running = false;
			active = false;
			lock.notifyAll();
		}
	}

	private boolean checkScheduleReactiveTask() {
		logger.fine("check if reactive task has to be executed");

		try {
			// Updating the repositories here is also the only way changes are detected; a true
			// result means at least one repository reported new changes.
			Repository[] changed = updateRepositories(repositories, REPOSITORY_RETRIES);

			if (changed.length > 0) {
				logger.info("scheduling reactive task, repositories changed: " + Arrays.toString(changed));
				// The name lists each changed repository with its new revision, for example
				// "reactive (src:42, lib:7)". The null identity in reduce makes the first element
				// start the list without a leading comma.
				String name = "reactive (" + Arrays.stream(changed).map((r) -> r.getName() + ":" + r.getRevisionNumber(logger)).reduce((String) null,
						(n1, n2) -> (n1 == null ? n2 : n1 + ", " + n2)) + ")";
				synchronized (lock) {
					// Null environments make run() use every configured environment. The reactive
					// actions are copied into a new array, the task starts after REACTIVE_DELAY,
					// and it never deploys.
					scheduler.put(new SpecialTask(name, null, ArraysUtil.append(String.class, reactiveActions.toArray(new String[0]), new String[0]), REACTIVE_DELAY,
							false));
					lock.notifyAll();
				}
				return true;
			}

			logger.fine("do not schedule reactive task, no repositories changed");
			return false;
		} catch (RepositoryException re) {
			logger.log(Level.WARNING, "error handling repositories, cannot determine whether a reactive task is necessary (" + re + ")");
			return false;
		}
	}

	/**
	 * Returns 0 for a due or overdue task, the remaining milliseconds for a future one, and
	 * Long.MAX_VALUE when nothing is scheduled.
	 */
	private long computeSleepTime(Task task) throws InterruptedException {
		if (task != null) {
			long currentTime = Clock.time();
			if (task.getTime() <= currentTime) {
				return 0;
			} else {
				return task.getTime() - currentTime;
			}
		} else {
			return Long.MAX_VALUE;
		}
	}

	private void run(Task task, Blamer blamer) throws InterruptedException, IOException {
		int[] tickets = null;

		try {
			logger.info("running task " + task);
			// The start time doubles as the build id, which getBuildsWithCurrentSource later
			// compares numerically.
			long id = Clock.time();
			runningTask = task;
			runningTaskStartedAt = id;

			// Task action names that match no configured action are silently dropped.
			Action[] actions = this.actions.values().stream().filter(a -> ArraysUtil.contains(task.getActions(), a.name)).toArray(Action[]::new);
			// Repositories are brought up to date before their revisions are recorded, so the
			// stored meta and the published source describe the same state.
			updateRepositories(repositories, REPOSITORY_RETRIES);
			Map<String, Long> revisions = getRepositoryRevisions(repositories);

			BuildEnvironment[] envs = task.getEnvs();
			if (envs == null) {
				envs = getEnvironments();
			}

			if (task.getType() != Task.Type.SPECIAL) {
				// only filter for non-special tasks
				envs = filterEnvironmentsWithActions(envs, actions, revisions, repositories.values());

				if (envs == null || envs.length == 0) {
					logger.info("aborting task " + task + " (no changes in repositories)");
					return;
				}
			}

			storage.writeNewBuildMeta(id, revisions, task.getName(), envs, filterActions(actions, Capability.FUNCTIONAL_TEST),
					filterActions(actions, Capability.PERFORMANCE_TEST));

			// The returned tickets are released in finally, even if building fails.
			tickets = publisher.publishSource(src, repositories);

			// FIXME: versions are incremented before every build, not only after
			// successful deployments, so a failed build or deployment still
			// consumes a version number
			boolean deploy = task.includesDeploy();
			// Deploying resets minor to 0 and increments major; otherwise minor is incremented and
			// major stays. Starting from 3 and 7, a normal build uses 3.8 and a deploying build
			// uses 4.0. The minor value is evaluated first.
			int version_minor = deploy ? setVersion(false, 0) : setVersion(false, getVersion(false) + 1);
			int version_major = deploy ? setVersion(true, getVersion(true) + 1) : getVersion(true);

			Thread[] workers = startWorkers(id, tickets, envs, actions, task.includesDeploy(), version_major, version_minor);
			// The task counts as finished only after every environment's build, actions and
			// deployment threads have completed, and only then does blaming run.
			joinWorkers(workers);

			// A null suspect is passed to Blamer for the whole build.
			blame(id, null);
		} catch (RepositoryException re) {
			logger.log(Level.WARNING, "error handling repositories, aborting and rescheduling tasks: " + re.getMessage());
			synchronized (lock) {
				if (!task.getType().isReoccuring) scheduler.put(task); // reoccurring ones are rescheduled by the caller
				lock.notifyAll();
			}
		} finally {
			if (tickets != null) {
				unpublishSource(tickets);
			}
			runningTask = null;
			runningTaskStartedAt = 0L;
			logger.info("finished task " + task);
		}
	}

	/**
	 * Returns build environments where current source was not tested.
	 *
	 * @param envs
	 * @param actions
	 * @param revisions
	 * @return build environments where current source was not tested
	 * @throws IOException
	 */
	private BuildEnvironment[] filterEnvironmentsWithActions(BuildEnvironment[] envs, Action[] actions, Map<String, Long> revisions,
			Collection<Repository> repositories) throws IOException {
		// An environment is kept when no stored build matches the current source, or when at least
		// one selected action has no result in any matching build. For example, with two actions
		// and a result found for only one, founds is 1 < 2 and the environment is kept. With no
		// actions and at least one matching build, it is dropped.
		Set<BuildEnvironment> result = new HashSet<>();
		long[] builds = getBuildsWithCurrentSource(repositories);
		for (BuildEnvironment env : envs) {
			int founds = 0;
			for (Action action : actions) {
				for (long build : builds) {
					if (action.capability == Capability.FUNCTIONAL_TEST && storage.getFunctionalTestResult(build, env, action.name) != null) {
						founds++;
						break;
					}
					if (action.capability == Capability.PERFORMANCE_TEST && storage.getPerformanceTestResult(build, env, action.name) != null) {
						founds++;
						break;
					}
				}
			}

			if (builds.length == 0 || founds < actions.length) {
				result.add(env);
			}
		}
		return result.toArray(new BuildEnvironment[result.size()]);
	}

	/**
	 * Returns an array with the index of all builds, which are the same as the
	 * current source of the master.
	 *
	 * @param repositories
	 * @return an array with the index of all builds, which are the same as the
	 *         current source of the master
	 * @throws IOException
	 */
	private long[] getBuildsWithCurrentSource(Collection<Repository> repositories) throws IOException {
		// Walks backwards from the last stored build while builds share the current source, and
		// stops at the first build that differs. It returns the builds whose ids are greater than
		// that build, or every build when none differs. Example: builds 10, 20 and 30, where 30
		// and 20 match and 10 differs, give 20 and 30.
		long[] builds = storage.getBuilds();
		int lastDifferentIndex;
		for (lastDifferentIndex = builds.length - 1; lastDifferentIndex >= 0; lastDifferentIndex--) {
			if (!isSameBuildSource(builds[lastDifferentIndex], repositories)) {
				break;
			}
		}
		if (lastDifferentIndex < 0) {
			return builds;
		} else {
			final long lastDifferentBuild = builds[lastDifferentIndex];
			return Arrays.stream(builds).filter((build) -> {
				return build > lastDifferentBuild;
			}).toArray();
		}
	}

	/**
	 * Returns whether the build has the same source as the current local repository.
	 * @param build
	 * @param repositories
	 * @return
	 * @throws IOException
	 */
	private boolean isSameBuildSource(long build, Collection<Repository> repositories) throws IOException {
		Map<String, Long> revisions = storage.getRevisions(build);
		for (Repository repository : repositories) {
			if (revisions.get(repository.getName()) == null) {
				return false; // a repository added to the project after this build
			}
			long revision = repository.getRevisionNumber(logger);
			if (revision != revisions.get(repository.getName())) {
				// A differing revision number still counts as the same source when the repository
				// reports no changes since the stored revision; a null change list counts as
				// different.
				Change[] changes = repository.getChanges(revisions.get(repository.getName()), logger);
				if (changes == null || changes.length > 0) {
					return false;
				}
			}
		}
		return true;
	}

	private Repository[] updateRepositories(Map<String, Repository> repositories, long retries) {
		logger.fine("updating repositories");

		// Update threads add to this list concurrently, so it is synchronized.
		List<Repository> changed = Collections.synchronizedList(new ArrayList<>());
		class Result {
			/**
			 * Set by a failing worker's uncaught-exception handler or by an interrupted join. When
			 * several fail, only the last one written is kept and rethrown as a
			 * RepositoryException.
			 */
			public volatile Throwable exception = null;
		}
		Result result = new Result();

		List<Thread> workers = new ArrayList<>();
		// One thread per repository, so slow fetches overlap; the total wait is roughly that of
		// the slowest repository.
		for (Repository repo : repositories.values()) {
			Thread worker = new Thread(() -> {
				if (updateRepository(repo, retries)) {
					changed.add(repo);
				}
			}, name + " " + repo.getName() + " Repository Worker");
			worker.setUncaughtExceptionHandler((t, e) -> result.exception = e);
			worker.start();
			workers.add(worker);
		}
		try {
			for (Thread worker : workers) {
				worker.join();
			}
		} catch (InterruptedException e) {
			// The worker threads are interrupted, the caller's interrupt flag is restored, and the
			// interruption is reported through the RepositoryException below.
			workers.stream().forEach(Thread::interrupt);
			Thread.currentThread().interrupt();
			result.exception = e;
		}

		if (result.exception != null) {
			throw new RepositoryException(result.exception);
		} else {
			return changed.stream().toArray((l) -> new Repository[l]);
		}
	}

	private boolean updateRepository(Repository repo, long retries) {
		logger.finer("updating repository " + repo.getName());
		int errors = 0;
		while (true) {
			try {
				boolean change = repo.update(logger);
				logger.finer("finished updating repository " + repo.getName() + ", found " + (change ? "" : "NO ") + "changes");
				return change;
			} catch (RepositoryException re) {
				logger.log(Level.WARNING, "updating " + repo.getName() + " failed, waiting and retrying (" + re + ")");
				// After the final failure the local checkout is deleted before rethrowing, so the
				// next update starts from scratch instead of from a possibly broken copy.
				if (errors >= retries) {
					FileUtil.deleteTree(repo.getLocation());
					throw re;
				}
				try {
					// Randomized exponential backoff: before retry n (counting from 0), the wait
					// is a random value below 60 s times 2^n, that is below 60, 120, 240, 480 and
					// 960 seconds for the five retries.
					Thread.sleep((long) (60000 * Math.pow(2, errors++) * Math.random()));
				} catch (InterruptedException e) {
					// An interrupt ends the retries early by rethrowing the last repository error,
					// with the interrupt flag restored.
					Thread.currentThread().interrupt();
					throw re;
				}
			}
		}
	}

	private Map<String, Long> getRepositoryRevisions(Map<String, Repository> repositories) {
		logger.fine("getting current repository revisions");
		Map<String, Long> revisions = new HashMap<>();

		for (String name : repositories.keySet()) {
			logger.finer("getting current repository revision for " + name);
			Repository repo = repositories.get(name);
			// Reads the checkout's current revision; callers update the repositories first so this
			// reflects the latest state.
			long revision = repo.getRevisionNumber(logger);
			revisions.put(name, revision);
		}

		return revisions;
	}

	private void unpublishSource(int[] tickets) throws InterruptedException {
		logger.fine("unpublishing sources");
		for (int ticket : tickets) {
			// Each published ticket is unregistered from the file transfer server.
			fileTransfer.unregister(ticket);
		}
	}

	private Thread[] startWorkers(long id, int[] tickets, BuildEnvironment[] envs, Action[] actions, boolean deploy, int version_major, int version_minor) {
		logger.fine("creating build workers");
		// Starts one independent thread per environment; all of them are started before any is
		// joined.
		return Arrays.stream(envs).map(env -> startWorker(id, env, tickets, actions, deploy, version_major, version_minor)).toArray(l -> new Thread[l]);
	}

	private Thread startWorker(long id, BuildEnvironment env, int[] tickets, Action[] actions, boolean deploy, int version_major, int version_minor) {
		logger.fine("creating build worker for " + env);
		Thread worker = new Thread(() -> run(id, env, tickets, actions, deploy, version_major, version_minor), id + " " + env.toString() + " Build Slave Worker");
		worker.start();
		return worker;
	}

	private void run(long id, BuildEnvironment env, int[] tickets, Action[] actions, boolean deploy, int version_major, int version_minor) {
		// Per-environment logger, named from the project logger plus os, arch, address length and
		// BUILD.
		Logger logger = Logger.getLogger(this.logger.getName() + "." + env.os + "." + env.arch + "." + env.length + "." + Capability.BUILD);

		try {
			logger.info("starting");
			RemoteBuildResult buildResult = runBuild(id, env, tickets, actions, version_major, version_minor, logger);

			if (buildResult != null) {
				// no longer needed
				buildResult.dispose();

				List<Thread> workers = new ArrayList<>();
				// Functional and performance actions run on separate slaves in parallel, and only
				// capabilities that have actions in this task get a thread.
				for (Capability capability : new Capability[] { Capability.FUNCTIONAL_TEST, Capability.PERFORMANCE_TEST }) {
					String[] capabilityactions = filterActions(actions, capability);
					if (capabilityactions.length > 0) {
						workers.add(startActionWorker(id, env, capability,
								Stream.of(actions).filter(a -> ArraysUtil.contains(capabilityactions, a.name)).sorted().toArray(Action[]::new)));
					}
				}
				joinWorkers(workers.toArray(new Thread[0]));

				// Deployment runs only after both action threads have finished, and only when the
				// stored build result is true and the task asked for deployment.
				if (storage.getBuildResult(id, env) && deploy) {
					runDeployment(id, env, logger);
				}
			} else {
				logger.fine("build failed");
			}
		} catch (Throwable t) {
			logger.log(Level.SEVERE, "error in " + Thread.currentThread(), t);
			notification.send(t);
		} finally {
			logger.info("finished");
		}
	}

	private RemoteBuildResult runBuild(long id, BuildEnvironment env, int[] tickets, Action[] actions, int version_major, int version_minor, Logger logger)
			throws InterruptedException, IOException {
		// The slave lock is held for the whole build and released by try-with-resources, including
		// when a null slave leads to an early return.
		try (SlaveStore.RemoteSlaveLock slave = slaves.aquire(env, Capability.BUILD, SLAVE_WAITING_DELAY)) {
			if (slave == null) {
				logger.warning("no slave found for build environment!");
				return null;
			}

			logger.fine("setting up upload of build");
			// Registers an upload target into the build directory for this id and environment; the
			// slave sends its build output there.
			int ticket = fileTransfer.register(FileTransferServer.Type.UPLOAD, null, storage.getBuildDirectory(id, env, true), null);
			logger.fine("building (on remote slave)");
			RemoteBuildResult result;
			try (LogWriter log = new LogWriter(storage.getBuildLogFile(id, env))) {
				// The environment's build command is followed by the major and minor version
				// numbers, for example build.sh 4 0.
				String[] command = ArraysUtil.append(String.class, envs.get(env), new String[]{Integer.toString(version_major), Integer.toString(version_minor)});
				// The liveness check treats the slave as alive while getID() returns a non-null
				// value.
				result = ManagedCall.invokeAndCheck(RemoteBuildResult.class, SlaveClosedException.class,
						() -> slave.slave.build(tickets, ticket, command, working.name, log), () -> {
							return slave.slave.getID() != null;
						}, 10 * 60 * 1000, 10);
			}
			// A null result is recorded as a failed build.
			storage.writeBuildEntry(id, env, result != null);
			return result;
		} catch (RemoteException | SlaveClosedException e) {
			logger.info("slave closed right now, retrying ...");
			// When the slave disappears, the whole build is retried by acquiring a slave again.
			return runBuild(id, env, tickets, actions, version_major, version_minor, logger);
		}
	}

	private Thread startActionWorker(long id, BuildEnvironment env, Capability capability, Action[] actions) {
		Thread thread = new Thread(() -> runAction(id, env, capability, actions), id + " " + env.toString() + " " + capability + " Slave Worker");
		thread.start();
		return thread;
	}

	private void runAction(long id, BuildEnvironment env, Capability capability, Action[] actions) {
		Logger logger = Logger.getLogger(this.logger.getName() + "." + env.os + "." + env.arch + "." + env.length + "." + capability);

		logger.info("starting");

		try (SlaveStore.RemoteSlaveLock slave = slaves.aquire(env, capability, SLAVE_WAITING_DELAY)) {
			if (slave == null) {
				logger.warning("no slave found for " + capability + " environment!");
				return;
			}

			// Makes this environment's stored build available for download; -1 means no build
			// directory exists for it on the master.
			int buildTicket = publisher.publishBuild(id, env);
			if (buildTicket == -1) {
				logger.severe("Build could not be sent to slave because build-directory was not found on master");
				return;
			}

			// Only the working directory is published here, not the full source tree.
			int[] workspaceTicket = publisher.publishSource(new ConfigDirectory[] { working }, repositories);
			if (workspaceTicket.length == 0) {
				logger.severe("Build could not be sent to slave because workspace-directory was not found on master");
				return;
			}

			RemoteBuildResult result = slave.slave.downloadBuildAndWorkingDir(buildTicket, workspaceTicket, working.name);
			// The workspace ticket is released as soon as the slave has downloaded it.
			unpublishSource(workspaceTicket);

			if (result != null) {
				logger.fine(capability + " (on remote slave)");

				// For an async capability, the slave is unregistered from the store and all
				// actions are sent in one call; no result is stored by this thread.
				if (capability.isAsync()) {
					slaves.unregister(slave.id);

					logger.finer("executing " + actions);
					String[] names = new String[actions.length];
					String[][] commands = new String[actions.length][];

					for (int i = 0; i < names.length; i++) {
						Action action = actions[i];
						names[i] = action.name;
						commands[i] = action.command;
					}

					result.executeActionAsync(name, id, capability, names, commands);
				} else { // ACTION
					// Synchronous actions run one after another on the same slave, each with its
					// own upload ticket, log file and data file, and each result is stored before
					// the next action starts.
					for (Action action : actions) {
						logger.finer("executing " + action);
						int uploadTicket = publisher.createActionDirectoryUploadTicket(id, env, capability, action.name);
						try (LogWriter log = new LogWriter(storage.getActionLogFile(id, env, capability, action.name));
								LogWriter data = new LogWriter(storage.getActionDataFile(id, env, action.name, capability))) {
							Boolean success = ManagedCall.invokeAndCheck(Boolean.class, RemoteException.class,
									() -> result.executeAction(uploadTicket, action.name, action.command, log, data), () -> {
										return slave.slave.getID() != null;
									}, 10 * 60 * 1000, 10);

							storage.writeActionEntry(id, env, capability, action.name, success);
						}
					}
					logger.fine("disposing (on remote slave)");
					// Dispose is called only in the synchronous branch, after every action has
					// run.
					result.dispose();
				}
			} else {
				logger.fine("build failed");
			}
		} catch (RemoteException e) {
			logger.log(Level.WARNING, "error in " + Thread.currentThread(), e);
		} catch (Throwable t) {
			logger.log(Level.SEVERE, "error in " + Thread.currentThread(), t);
			notification.send(t);
		} finally {
			logger.info("finished");
		}
	}

	private void runDeployment(long id, BuildEnvironment env, Logger logger) throws IOException, InterruptedException {
		logger.fine("deploying");
		File working = deployment.location;
		boolean useTmp = false;
		// When the deployment location is not ".", it must be the name of a repository. That
		// repository is copied with cp -r into a fresh temporary directory, which yields
		// <tmp>/<name>, and the deployment runs there.
		if (!working.toString().equals(".")) { // not working in current folder, so copy first
			File source = repositories.get(working.toString()).getLocation();
			File dest = FileUtil.createTemporaryDirectory();
			ProcessExecutor.executeAndCheck(new File("."), false, "cp", "-r", source.toString(), dest.toString());
			working = new File(dest.toString() + File.separator + working.toString());
			useTmp = true;
		} else {
			// With location ".", the deployment runs in the user's home directory and nothing is
			// copied.
			working = new File(System.getProperty("user.home"));
		}
		try {
			// The deployment command receives the absolute build directory, os, arch and address
			// length as extra arguments.
			ProcessExecutor.executeAndCheck(working, new NullProcessOutputListener(), new NullProcessOutputListener(), true,
					ArraysUtil.append(String.class, deployment.command,
							new String[] { storage.getBuildDirectory(id, env, false).getAbsoluteFile().toString(), env.os, env.arch, String.valueOf(env.length) }));
		} finally {
			if (useTmp) {
				// Deletes the whole temporary directory, which is the parent of the copied
				// repository.
				FileUtil.deleteTree(working.getParentFile());
			}
		}
	}

	private void joinWorkers(Thread[] workers) throws InterruptedException {
		logger.fine("waiting for workers");
		// Joins the threads in order; an InterruptedException here leaves the remaining threads
		// running.
		for (Thread worker : workers) {
			worker.join();
		}
	}

	/**
	 * Blames the test error against all blame-rules.
	 *
	 * @param id
	 * @param suspect
	 * @return
	 */
	public boolean blame(long id, String suspect) {
		logger.fine("blaming");

		// The first callback mails each author about build errors and the second about test
		// failures; both group the problems by environment.
		return blamer.blame(id, suspect, (author, problems) -> notification.sendProblems(author, "Build error", problems, (error) -> error.env),
				(author, problems) -> notification.sendProblems(author, "Test failure", problems, (failure) -> failure.env));
	}

	/**
	 * Returns all build informations.
	 *
	 * @param id
	 * @param env
	 * @return all build informations
	 */
	public BuildInfo getBuildInfo(long id, BuildEnvironment env) {
		try {
			Storage storage = getStorage();
			String name = storage.getName(id);
			// An unknown build id yields null, and so does any exception thrown while reading
			// storage.
			if (name == null) {
				return null;
			}

			Date time = storage.getTime(id);
			Boolean build = storage.getBuildResult(id, env);

			Map<String, Boolean> tests = new HashMap<String, Boolean>();
			for (String test : storage.getFunctionalTests(id)) {
				Boolean result = storage.getFunctionalTestResult(id, env, test);
				tests.put(test, result);
			}

			Map<String, Boolean> performanceTests = new HashMap<String, Boolean>();
			for (String test : storage.getPerformanceTests(id)) {
				Boolean result = storage.getPerformanceTestResult(id, env, test);
				performanceTests.put(test, result);
			}

			return new BuildInfo(name, time, build, tests, performanceTests);
		} catch (Throwable e) {
			return null;
		}
	}

	/**
	 * Returns the current running {@plain Task}.
	 *
	 * @return the current running {@plain Task}
	 */
	public Task getRunningTask() {
		return runningTask;
	}

	/**
	 * Returns the timestamp when {@plain runningTask} started.
	 *
	 * @return the timestamp when {@plain runningTask} started
	 */
	public long getRunningTaskStartedAt() {
		return runningTaskStartedAt;
	}

	/**
	 * Returns major or minor version from version file, or if it does not exist
	 * creates it.
	 *
	 * @param major
	 * @return
	 * @throws IOException
	 */
	public int getVersion(boolean major) throws IOException {
		File file = getVersionFile(major);
		// A missing file is first created with 0, so the first read of either version returns 0.
		if (!file.exists()) {
			setVersion(major, 0);
		}
		// The file content is trimmed and parsed as an int; non-numeric content throws
		// NumberFormatException.
		return Integer.parseInt(FileUtil.read(file).trim());
	}

	/**
	 * Sets the major or minor version to the version file.
	 *
	 * @param major
	 * @param version
	 * @return major or minor version
	 * @throws IOException
	 */
	public int setVersion(boolean major, int version) throws IOException {
		// Overwrites the whole file and returns the value written, which lets callers use
		// assignment and return in one expression.
		FileUtil.write(getVersionFile(major), Integer.toString(version));
		return version;
	}

	/**
	 * Returns the version file.
	 *
	 * @param major
	 * @return
	 */
	public File getVersionFile(boolean major) {
		// Both version files sit next to the checked-out repositories, in
		// repositories/version.major and repositories/version.minor.
		return new File(repositoriesPath + File.separator + "version." + (major ? "major" : "minor"));
	}
}
