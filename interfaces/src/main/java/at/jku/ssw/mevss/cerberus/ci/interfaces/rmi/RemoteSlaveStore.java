/*
 * Remote store of slaves keyed by string id, where each slave is registered along with its OS,
 * architecture and address length.
 */
package at.jku.ssw.mevss.cerberus.ci.interfaces.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RemoteSlaveStore extends Remote {
	
	void register(String id, String os, String arch, int length, RemoteSlave slave) throws RemoteException;
	void unregister(String id) throws RemoteException;
	boolean isRegistered(String id) throws RemoteException;

}
