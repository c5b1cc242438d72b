/*
 * Gives the slave code two helpers: a lookup of the master's RMI stub, and a read of a system
 * property that falls back to a second property when the first is unset or empty.
 */
package at.jku.ssw.mevss.cerberus.ci.slave;

import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.RemoteMaster;

import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;

public class SlaveHelper {

	public static RemoteMaster getMaster(String host, int port) throws RemoteException, NotBoundException {
		// Looks up the object bound as "CI_Master" in the RMI registry at host and port.
		return (RemoteMaster) LocateRegistry.getRegistry(host, port).lookup("CI_Master");
	}

	public static String getProperty(String check, String fallback) {
		String result = System.getProperty(check);
		// An empty value counts as unset; for example, -Dci.slave.os= falls back to os.name.
		if (result==null || result.length()==0) result=System.getProperty(fallback);
		return result;
	}
}
