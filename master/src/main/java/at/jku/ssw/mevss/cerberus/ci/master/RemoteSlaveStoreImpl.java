/*
 * Forwards slave registration, unregistration and lookup calls that arrive over RMI straight to
 * the wrapped SlaveStore.
 */
package at.jku.ssw.mevss.cerberus.ci.master;

import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.RemoteSlave;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.RemoteSlaveStore;
import at.jku.ssw.mevss.cerberus.ci.shared.rmi.RemoteImpl;

import java.rmi.RemoteException;

/**
 * Remote interface for a {@link SlaveStore}.
 * This is a 'thin' wrapper around the actual {@link SlaveStore} implementation.
 */
public class RemoteSlaveStoreImpl extends RemoteImpl<SlaveStore> implements RemoteSlaveStore {
	/**
	 * Protected, so only this package and subclasses can create the remote wrapper.
	 */
	protected RemoteSlaveStoreImpl(SlaveStore inner) {
		super(inner);
	}

	@Override
	public void register(String id, String os, String arch, int length, RemoteSlave slave) throws RemoteException {
		// The store replaces any slave registered under the same ID for this environment and
		// clears that ID's existing locks.
		inner.register(id, os, arch, length, slave);
	}

	@Override
	public void unregister(String id) throws RemoteException {
		inner.unregister(id);
	}

	@Override
	public boolean isRegistered(String id) throws RemoteException {
		return inner.isRegistered(id);
	}
}
