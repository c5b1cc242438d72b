package at.jku.ssw.mevss.cerberus.ci.interfaces.rmi;

import at.jku.ssw.mevss.cerberus.ci.interfaces.data.Capability;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.HashMap;

/**
 * Remote view of one CI project. Build queries, blame reports and publishing are keyed by BuildID.
 */
public interface RemoteProject extends Remote {
	
	/**
	 * Implemented and exported on the client side. The project calls it back over RMI, so each
	 * callback may throw RemoteException.
	 */
	public static interface Listener extends Remote {
		void buildCreated(BuildID id) throws RemoteException;
		void buildChanged(BuildID id) throws RemoteException;
		void buildRemoved(BuildID id) throws RemoteException;
	}
	
	
	String getName() throws RemoteException;
	
	BuildID[] getEnvironments() throws RemoteException;
	String[] getFunctionalTests() throws RemoteException;
	String[] getPerformanceTests() throws RemoteException;
	BuildID[] getBuilds() throws RemoteException;
	BuildInfo getBuildInfo(BuildID buildID) throws RemoteException;
	BlameReport getBuildBlameReport(BuildID buildID) throws RemoteException;
	BlameReport getTestBlameReport(BuildID buildID, String test) throws RemoteException;
	BlameReport getPerformanceTestBlameReport(BuildID buildID, String test) throws RemoteException;
	
	boolean tryBlameAndNotify(long id, String suspect) throws RemoteException;
	
	void addListener(Listener listener) throws RemoteException;
	void removeListener(Listener listener) throws RemoteException;
	
	void runTask(String name, BuildID[] envs, String[] actions, boolean deploy) throws RemoteException;
	
	int publishBuildLog(BuildID id) throws RemoteException;
	int publishTestLog(BuildID id, String test) throws RemoteException;
	int publishPerformanceTestLog(BuildID id, String test) throws RemoteException;
	int publishTestData(BuildID id, String test) throws RemoteException;
	int publishPerformanceTestData(BuildID id, String test) throws RemoteException;
	int publishBuild(BuildID id, String[] builderArguments) throws RemoteException;
	int publishTest(BuildID id, String test, String[] testerArguments) throws RemoteException;
	int publishPerformanceTest(BuildID id, String test, String[] testerArguments) throws RemoteException;
	
	/**
	 * Second lookup by raw build id plus os, architecture and address length, the same three
	 * fields that form a BuildEnvironment on the master.
	 */
	BuildInfo getBuildInfo(long id, String os, String architecture, int addressLength) throws RemoteException;
	BuildID getLatestBuild(BuildID buildEnv) throws RemoteException;
	BuildID getLatestBuildWithActionRun(BuildID buildEnv, Capability actionType, String actionName) throws RemoteException;
	/**
	 * Returns a nested map: the outer key is a BuildID and the inner key is a String.
	 */
	HashMap<BuildID, HashMap<String, BuildID>> getLatestBuilds(Capability actionType) throws RemoteException;
	boolean writeActionEntry(BuildID buildID, Capability actionType, String actionName, boolean success) throws RemoteException;
	int createActionLogUploadTicket(BuildID buildID, Capability actionType, String actionName) throws RemoteException;
	int createActionDataUploadTicket(BuildID buildID, Capability actionType, String actionName) throws RemoteException;
	int createActionUploadTicket(BuildID buildID, Capability actionType, String actionName) throws RemoteException;
	
	/**
	 * getSchedule lists the queued tasks; getRunningTask names the task in progress.
	 */
	String[] getSchedule() throws RemoteException;
	String getRunningTask() throws RemoteException;

}
