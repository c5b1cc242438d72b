/*
 * Remote peer that reports a version string through getVersion.
 */
package at.jku.ssw.mevss.cerberus.ci.interfaces.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RemoteVersioned extends Remote {
	
	String getVersion() throws RemoteException;

}
