/*
 * Remote terminal session: execute runs a command and returns a string, and dispose ends the
 * session.
 */
package at.jku.ssw.mevss.cerberus.ci.interfaces.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RemoteTerminal extends Remote {
	
	String execute(String command) throws RemoteException;
	void dispose() throws RemoteException;

}
