/*
 * Remote handle to a build: it runs named actions with their commands, either synchronously with
 * two progress listeners or asynchronously for a project, id and capability, and is released with
 * dispose.
 */
package at.jku.ssw.mevss.cerberus.ci.interfaces.rmi;

import at.jku.ssw.mevss.cerberus.ci.interfaces.data.Capability;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RemoteBuildResult extends Remote {
	
	boolean executeAction(int ticket, String action, String[] command, RemoteProgressListener log, RemoteProgressListener data) throws RemoteException;
	void executeActionAsync(String projectName, long id, Capability capability, String[] actions, String[][] commands) throws RemoteException;
	void dispose() throws RemoteException;

}
