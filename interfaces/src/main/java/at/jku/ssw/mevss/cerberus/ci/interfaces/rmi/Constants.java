/*
 * Names under which the master and the slave are bound in the RMI registry.
 */
package at.jku.ssw.mevss.cerberus.ci.interfaces.rmi;

public interface Constants {
	
	public static final String MASTER_REGISTRY_NAME = "CI_Master";
	public static final String SLAVE_REGISTRY_NAME = "CI_Slave";

}
