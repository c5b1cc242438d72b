/*
 * Exposes a project over RMI by translating between the remote BuildID form and the master's
 * BuildEnvironment, then delegating to the wrapped project and its storage, blamer, file transfer
 * server, publisher and scheduler. Build listings come from storage: getBuilds lists every build
 * and environment pair that has a build log, largest first. The latest-build queries filter that
 * list and consult build info. Blame reports run the blamer over a whole build number and keep
 * only the problems for the requested environment and, where given, test. Publish methods register
 * a single-download transfer for a storage file or directory and return its number. Remote
 * listeners are wrapped and remembered so the same wrapper can later be removed from storage.
 */
package at.jku.ssw.mevss.cerberus.ci.master;

import at.jku.ssw.mevss.cerberus.ci.interfaces.data.Capability;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.BlameReport;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.BlameReportProblem;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.BuildID;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.BuildInfo;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.RemoteProject;
import at.jku.ssw.mevss.cerberus.ci.master.blaming.Blamer;
import at.jku.ssw.mevss.cerberus.ci.master.blaming.BuildError;
import at.jku.ssw.mevss.cerberus.ci.master.blaming.TestFailure;
import at.jku.ssw.mevss.cerberus.ci.master.filetransfer.FileTransferServer;
import at.jku.ssw.mevss.cerberus.ci.master.storage.Storage;
import at.jku.ssw.mevss.cerberus.ci.master.storage.StorageListener;
import at.jku.ssw.mevss.cerberus.ci.shared.rmi.RemoteImpl;

import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Remote reference to a {@link Project project}.
 * This is a 'thin' wrapper around the actual {@link Project project} implementation.
 */
public class RemoteProjectImpl extends RemoteImpl<Project> implements RemoteProject {
	/**
	 * Links each remote listener to the storage wrapper registered for it, so removeListener
	 * unregisters exactly that wrapper; it is synchronized because remote calls can add and remove
	 * entries concurrently.
	 */
	private final Map<RemoteProject.Listener, StorageListener> listeners = Collections.synchronizedMap(new HashMap<>());
	
	public RemoteProjectImpl(Project project) {
		super(project);
	}

	@Override
	public String getName() { return inner.getName(); }
	
	@Override
	public BuildID[] getEnvironments() {
		// Each configured environment becomes a BuildID built only from its OS, architecture and
		// address length.
		return Arrays.stream(inner.getEnvironments())
				.map(env -> new BuildID(env.os, env.arch, env.length))
				.toArray(l -> new BuildID[l]);
	}
	
	@Override
	public String[] getFunctionalTests() { return inner.getFunctionalTests(); }
	
	@Override
	public String[] getPerformanceTests() { return inner.getPerformanceTests(); }
	
	@Override
	public BuildID[] getBuilds() {
		Storage storage = inner.getStorage();
		List<BuildID> ids = new ArrayList<>();
		// A build is listed for an environment only if its build log file exists, so environments
		// without a log for that build are left out.
		for(long build : inner.getStorage().getBuilds()) {
			for(BuildEnvironment env : storage.getEnvironments(build)) {
				if(inner.getStorage().getBuildLogFile(build, env).exists()) {
					ids.add(new BuildID(build, env.os, env.arch, env.length));
				}
			}
		}
		// Negating compareTo sorts in descending order, so callers get the largest BuildID first.
		return ids.stream()
				.sorted((a, b) -> a.compareTo(b) * -1)
				.toArray(l -> new BuildID[l]);
	}
	
	@Override
	public BuildInfo getBuildInfo(BuildID identifier) throws RemoteException {
		return inner.getBuildInfo(identifier.getID(), createEnv(identifier));
	}
	
	@Override
	public BlameReport getBuildBlameReport(BuildID id) {
		BuildEnvironment env = createEnv(id);
		List<BlameReportProblem> data = new ArrayList<>();
		// Each time the blamer reports an author with problems, only problems whose key belongs to
		// the requested environment are kept. Each kept problem becomes an entry holding the
		// author, the key's text and the diffs of its changes.
		Blamer.JudgementConsumer<BuildError> consumer = (author, problems) ->
			data.addAll(problems.entrySet().stream()
						.filter(e -> e.getKey().env.equals(env))
						.map(e -> new BlameReportProblem(
								author,
								e.getKey().toString(),
								Arrays.stream(e.getValue())
									.map(c -> c.diff).toArray(l -> new String[l])))
						.collect(Collectors.toList()));
		// The null argument leaves the blamer's scope unrestricted beyond the build number. The
		// report holds whatever the consumer has collected by the time blameBuildErrors returns.
		inner.getBlamer().blameBuildErrors(id.getID(), null, consumer);
		return new BlameReport(data.stream().toArray(l -> new BlameReportProblem[l]));
	}
	
	@Override
	public BlameReport getTestBlameReport(BuildID id, String test) {
		BuildEnvironment env = createEnv(id);
		List<BlameReportProblem> data = new ArrayList<>();
		// Same as the build report, but a problem must also match the requested test name to be
		// kept.
		Blamer.JudgementConsumer<TestFailure> consumer = (author, problems) ->
			data.addAll(problems.entrySet().stream()
						.filter(e -> e.getKey().env.equals(env))
						.filter(e -> e.getKey().test.equals(test))
						.map(e -> new BlameReportProblem(
								author,
								e.getKey().toString(),
								Arrays.stream(e.getValue())
									.map(c -> c.diff).toArray(l -> new String[l])))
						.collect(Collectors.toList()));
		inner.getBlamer().blameTestFailures(id.getID(), null, consumer);
		return new BlameReport(data.stream().toArray(l -> new BlameReportProblem[l]));
	}

	@Override
	public BlameReport getPerformanceTestBlameReport(BuildID id, String test) {
		BuildEnvironment env = createEnv(id);
		List<BlameReportProblem> data = new ArrayList<>();
		// Same filtering as the functional test report, applied to performance test failures.
		Blamer.JudgementConsumer<TestFailure> consumer = (author, problems) ->
			data.addAll(problems.entrySet().stream()
						.filter(e -> e.getKey().env.equals(env))
						.filter(e -> e.getKey().test.equals(test))
						.map(e -> new BlameReportProblem(
								author,
								e.getKey().toString(),
								Arrays.stream(e.getValue())
									.map(c -> c.diff).toArray(l -> new String[l])))
						.collect(Collectors.toList()));
		inner.getBlamer().blamePerformanceTestFailures(id.getID(), null, consumer);
		return new BlameReport(data.stream().toArray(l -> new BlameReportProblem[l]));
	}
	
	@Override
	public void addListener(RemoteProject.Listener l) {
		// When the wrapper reports an uncaught exception, the handler unregisters the listener, so
		// a failing remote listener stops getting storage events.
		Thread.UncaughtExceptionHandler handler = ((t, e) -> removeListener(l));
		StorageListener wrapper = new StorageListenerWrapper(l, handler);
		// The wrapper is stored before it is added to storage, so the handler can find it as soon
		// as events can reach it.
		listeners.put(l, wrapper);
		inner.getStorage().addListener(wrapper);
	}
	
	@Override
	public void removeListener(RemoteProject.Listener l) {
		// For a listener that was never added, listeners.remove yields null, and that null is
		// passed on to storage.
		inner.getStorage().removeListener(listeners.remove(l));
	}
	
	@Override
	public void runTask(String name, BuildID[] envs, String[] actions, boolean deploy) {
		// Only OS, architecture and address length of each BuildID are passed on; the build
		// numbers are not used.
		inner.beginRunTask(
				name,
				Arrays.stream(envs)
						.map(env -> new BuildEnvironment(env.getOS(), env.getArchitecture(), env.getAddressLength()))
						.toArray(l -> new BuildEnvironment[l]),
				actions,
				deploy);
	}
	
	@Override
	public int publishBuildLog(BuildID id) {
		File file = inner.getStorage().getBuildLogFile(id.getID(), createEnv(id));
		// Returns the number of a single-download transfer for the log file; unlike the directory
		// variants, the file's existence is not checked first.
		return inner.getFileTransferServer().register(FileTransferServer.Type.SINGLE_DOWNLOAD, null, file, null);
	}
	
	@Override
	public int publishBuild(BuildID id, String[] extensions) {
		File dir = inner.getStorage().getBuildDirectory(id.getID(), createEnv(id), false);
		// Returns 0 when the directory is missing, without registering a transfer.
		if(!dir.exists()) { return 0; }
		return inner.getFileTransferServer().register(FileTransferServer.Type.SINGLE_DOWNLOAD, null, dir, extensions);
	}
	
	@Override
	public int publishTestLog(BuildID id, String test) {
		File file = inner.getStorage().getTestLogFile(id.getID(), createEnv(id), test);
		return inner.getFileTransferServer().register(FileTransferServer.Type.SINGLE_DOWNLOAD, null, file, null);
	}

	@Override
	public int publishTestData(BuildID id, String test) throws RemoteException {
		File file = inner.getStorage().getTestDataFile(id.getID(), createEnv(id), test);
		return inner.getFileTransferServer().register(FileTransferServer.Type.SINGLE_DOWNLOAD, null, file, null);
	}
	
	@Override
	public int publishTest(BuildID id, String test, String[] extensions) {
		File dir = inner.getStorage().getTestDirectory(id.getID(), createEnv(id), test, false);
		if(!dir.exists()) { return 0; }
		return inner.getFileTransferServer().register(FileTransferServer.Type.SINGLE_DOWNLOAD, null, dir, extensions);
	}

	/**
	 * Keeps only the environment part of the ID; callers pass the build number separately.
	 */
	private static BuildEnvironment createEnv(BuildID id) {
		return new BuildEnvironment(id.getOS(), id.getArchitecture(), id.getAddressLength());
	}

	@Override
	public boolean tryBlameAndNotify(long id, String suspect) {
		return inner.blame(id, suspect);
	}

	@Override
	public int publishPerformanceTestLog(BuildID id, String testName) throws RemoteException {
		File file = inner.getStorage().getPerformanceLogFile(id.getID(), createEnv(id), testName);
		return inner.getFileTransferServer().register(FileTransferServer.Type.SINGLE_DOWNLOAD, null, file, null);
	}

	@Override
	public int publishPerformanceTestData(BuildID id, String testName) throws RemoteException {
		File file = inner.getStorage().getPerformanceDataFile(id.getID(), createEnv(id), testName);
		return inner.getFileTransferServer().register(FileTransferServer.Type.SINGLE_DOWNLOAD, null, file, null);
	}

	@Override
	public int publishPerformanceTest(BuildID id, String testName, String[] extensions) throws RemoteException {
		File dir = inner.getStorage().getPerformanceDirectory(id.getID(), createEnv(id), testName, false);
		if(!dir.exists()) { return 0; }
		return inner.getFileTransferServer().register(FileTransferServer.Type.SINGLE_DOWNLOAD, null, dir, extensions);
	}

	@Override
	public BuildID getLatestBuild(BuildID env) throws RemoteException {
		// Among builds in env's environment that already have a build result, picks the one with
		// the highest build number. For example, if builds 10 and 12 both have results, 12 is
		// returned. Returns null if none qualifies.
		return Stream.of(getBuilds())
			.filter(x -> x.toEnv().equals(env.toEnv()))
			.filter(x -> inner.getBuildInfo(x.getID(), createEnv(x)).getBuildResult() != null)
			.sorted((a, b) -> (a.getID() < b.getID() ? 1 : -1))
			.findFirst()
			.orElse(null);
	}

	@Override
	public BuildID getLatestBuildWithActionRun(BuildID env, Capability responsibility, String actionName) throws RemoteException {
		// Any exception yields null, including the NullPointerException from switching on a null
		// responsibility.
		try {
			// For the test capabilities, returns the newest build in the environment whose test or
			// performance results contain an entry for actionName.
			switch(responsibility) {
			case BUILD: return getLatestBuild(env);
			case FUNCTIONAL_TEST:
				return Stream.of(getBuilds())
					.filter(x -> x.toEnv().equals(env.toEnv()))
					.filter(build -> inner.getBuildInfo(build.getID(), createEnv(build)).getTestResults().get(actionName) != null)
					.sorted((a, b) -> (a.getID() < b.getID() ? 1 : -1))
					.findFirst()
					.orElse(null);
			case PERFORMANCE_TEST:
				return Stream.of(getBuilds())
					.filter(x -> x.toEnv().equals(env.toEnv()))
					.filter(x -> inner.getBuildInfo(x.getID(), createEnv(x)).getPerformanceTestResults().get(actionName) != null)
					.sorted((a, b) -> (a.getID() < b.getID() ? 1 : -1))
					.findFirst()
					.orElse(null);
			}
			// Capabilities not handled by the switch yield null.
			return null;
		} catch(Exception e) {
			return null;
		}
	}

	@Override
	public BuildInfo getBuildInfo(long id, String os, String arch, int length) throws RemoteException {
		return inner.getBuildInfo(id, new BuildEnvironment(
			os, arch, length
		));
	}

	@Override
	public int createActionUploadTicket(BuildID buildID, Capability responsibility, String actionName) throws RemoteException {
		return inner.getPublisher().createActionDirectoryUploadTicket(
				buildID.getID(), BuildEnvironment.fromBuildID(buildID),
				responsibility, actionName);
	}

	@Override
	public boolean writeActionEntry(BuildID buildID, Capability responsibility, String actionName, boolean success) throws RemoteException {
		// An IOException from storage is reported as false instead of being thrown to the remote
		// caller.
		try {
			inner.getStorage().writeActionEntry(buildID.getID(), BuildEnvironment.fromBuildID(buildID), responsibility, actionName, success);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public int createActionLogUploadTicket(BuildID buildID, Capability responsibility, String actionName) throws RemoteException {
		return inner.getPublisher().createActionLogUploadTicket(
				buildID.getID(), BuildEnvironment.fromBuildID(buildID),
				responsibility, actionName);
	}

	@Override
	public int createActionDataUploadTicket(BuildID buildID, Capability responsibility, String actionName) throws RemoteException {
		return inner.getPublisher().createActionDataUploadTicket(
				buildID.getID(), BuildEnvironment.fromBuildID(buildID),
				responsibility, actionName);
	}

	@Override
	public HashMap<BuildID, HashMap<String, BuildID>> getLatestBuilds(Capability capability) throws RemoteException {
		// For each environment, maps every test name to the newest build in which that test has a
		// non-null result.
		HashMap<BuildID, HashMap<String, BuildID>> result = new HashMap<>();
		BuildID[] builds = getBuilds();
		for(BuildID env : getEnvironments()) {
			result.put(env, new HashMap<>());
			for(BuildID build : Stream.of(builds).filter(build -> build.toEnv().equals(env)).toArray(BuildID[]::new)) {
				Map<String, Boolean> tests = null;
				// Every capability other than FUNCTIONAL_TEST, BUILD included, reads the
				// performance test results.
				if(capability == Capability.FUNCTIONAL_TEST)
					tests = inner.getBuildInfo(build.getID(), createEnv(build)).getTestResults();
				else
					tests = inner.getBuildInfo(build.getID(), createEnv(build)).getPerformanceTestResults();
				// Only entries with a non-null result count, so tests without a result in this
				// build do not displace an earlier build.
				String[] testNames = tests.entrySet()
					.stream()
					.filter(test -> test.getValue() != null)
					.map(test -> test.getKey())
					.toArray(String[]::new);
				for(String test : testNames) {
					BuildID latestYet = result.get(env).get(test);
					// Keeps the larger BuildID whatever the build order. For example, if test A
					// has results in builds 5 and 7, 7 is stored.
					if(latestYet == null) {
						result.get(env).put(test, build);
					} else if(build.compareTo(latestYet) > 0) {
						result.get(env).put(test, build);
					}
				}
			}
		}
		return result;
	}

	@Override
	public String[] getSchedule() throws RemoteException {
		// Splits the scheduler's text at newlines, giving one array element per line.
		return inner.getScheduler().toString().split("\n");
	}
	
	public String getRunningTask() throws RemoteException {
		// Returns null when no task is running. Otherwise returns the task's text plus its start
		// time, formatted by Date.toString.
		return (inner.getRunningTask() == null
			? null
			: inner.getRunningTask().toString()
			+ " (started at "
			+ (new Date(inner.getRunningTaskStartedAt())).toString()
			+ ")");
	}
}
