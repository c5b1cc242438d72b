/*
 * Lets a remote peer be asked, through canCallback, about a RemoteCallback whose call method it
 * may invoke.
 */
package at.jku.ssw.mevss.cerberus.ci.interfaces.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RemoteCallbackable extends Remote {
	
	public interface RemoteCallback extends Remote {
		
		void call() throws RemoteException;
		
	}
	
	boolean canCallback(RemoteCallback remoteCallback) throws RemoteException;
	
}
