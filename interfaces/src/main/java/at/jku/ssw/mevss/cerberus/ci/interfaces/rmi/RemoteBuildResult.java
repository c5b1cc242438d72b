package at.jku.ssw.mevss.cerberus.ci.interfaces.rmi;

import at.jku.ssw.mevss.cerberus.ci.interfaces.data.Capability;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RemoteBuildResult extends Remote {
	
	boolean executeAction(int id, String action, String[] arguments, RemoteProgressListener output, RemoteProgressListener error) throws RemoteException;
	void executeActionAsync(String workingDir, long builderId, Capability builderCapability, String[] buildIds, String[][] buildCapabilities) throws RemoteException;
	void dispose() throws RemoteException;

}
