package at.jku.ssw.mevss.cerberus.ci.slave;

import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.RemoteTerminal;
import at.jku.ssw.mevss.cerberus.ci.shared.rmi.RemoteImpl;

/**
 * A remote reference to a (slave) {@link SlaveTerminal terminal} instance.
 * This is a 'thin' wrapper around the actual {@link SlaveTerminal terminal} implementation.
 */
public class RemoteTerminalImpl extends RemoteImpl<SlaveTerminal> implements RemoteTerminal {
	/**
	 * Each createTerminal call wraps a new SlaveTerminal over the same Slave.
	 */
	public RemoteTerminalImpl(SlaveTerminal inner) {
		super(inner);
	}

	@Override
	public String execute(String command) {
		return inner.execute(command);
	}
}
