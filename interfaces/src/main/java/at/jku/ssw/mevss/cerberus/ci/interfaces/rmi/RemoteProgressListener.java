/*
 * Remote sink that receives progress messages one string at a time.
 */
package at.jku.ssw.mevss.cerberus.ci.interfaces.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RemoteProgressListener extends Remote {
	
	void log(String message) throws RemoteException;

}
