package at.jku.ssw.mevss.cerberus.ci.master;

import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.RemoteTerminal;
import at.jku.ssw.mevss.cerberus.ci.shared.rmi.RemoteImpl;

/**
 * A remote reference to a (master) {@link MasterTerminal terminal} instance.
 * This is a 'thin' wrapper around the actual {@link MasterTerminal terminal} implementation.
 */
public class RemoteTerminalImpl extends RemoteImpl<MasterTerminal> implements RemoteTerminal {
	public RemoteTerminalImpl(MasterTerminal inner) {
		super(inner);
	}
	
	/**
	 * Returns the master terminal's result for the command unchanged.
	 */
	@Override
	public String execute(String command) {
		return inner.execute(command);
	}
}
