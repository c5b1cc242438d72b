/*
 * Checked exception with no extra data, declared by the build methods of RemoteSlave.
 */
package at.jku.ssw.mevss.cerberus.ci.interfaces.rmi;

public class SlaveClosedException extends Exception {
	
	private static final long serialVersionUID = 2329710483140247043L;
	
}
