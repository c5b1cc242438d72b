/*
 * Remote marker interface that declares no methods of its own.
 */
package at.jku.ssw.mevss.cerberus.ci.interfaces.rmi;

import java.rmi.Remote;

public interface RemoteSlaveInfo extends Remote {

}
