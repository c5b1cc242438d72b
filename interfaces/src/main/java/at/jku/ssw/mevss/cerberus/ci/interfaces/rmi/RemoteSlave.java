/*
 * Remote build slave: it reports its capabilities and id, and it either starts a build from
 * tickets and a command in a base directory or downloads a build and its working directory. Both
 * calls return a RemoteBuildResult handle and may throw SlaveClosedException.
 */
package at.jku.ssw.mevss.cerberus.ci.interfaces.rmi;

import at.jku.ssw.mevss.cerberus.ci.interfaces.data.Capability;

import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RemoteSlave extends Remote, RemoteTerminalProvider {
	
	Capability[] getCapabilities() throws RemoteException;
	String getID() throws RemoteException;
	
	RemoteBuildResult build(int[] tickets, int ticket, String[] command, String baseDir, RemoteProgressListener remoteLogListener) throws SlaveClosedException, RemoteException;
	RemoteBuildResult downloadBuildAndWorkingDir(int id, int[] ids, String baseDir) throws SlaveClosedException, IOException, RemoteException;

}
