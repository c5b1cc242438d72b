/*
 * Remote entry point of the master: it gives its id, the slave store, the project names, a project
 * or a publisher by name, and the file server port, plus callbacks, a version and terminals.
 */
package at.jku.ssw.mevss.cerberus.ci.interfaces.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RemoteMaster extends Remote, RemoteCallbackable, RemoteVersioned, RemoteTerminalProvider {
	
	long getID() throws RemoteException;
	
	RemoteSlaveStore getSlaveStore() throws RemoteException;
	String[] getProjects() throws RemoteException;
	RemoteProject getProject(String name) throws RemoteException;
	RemotePublisher getPublisher(String projectName) throws RemoteException;
	int getFileServerPort() throws RemoteException;

}
