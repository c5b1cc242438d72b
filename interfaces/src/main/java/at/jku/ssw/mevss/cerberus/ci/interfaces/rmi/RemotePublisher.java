/*
 * Remote publisher that lists build ids and updates to a chosen one.
 */
package at.jku.ssw.mevss.cerberus.ci.interfaces.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RemotePublisher extends Remote {
	
	BuildID[] getRevisions() throws RemoteException;
	Integer update(BuildID revision) throws RemoteException;

}
