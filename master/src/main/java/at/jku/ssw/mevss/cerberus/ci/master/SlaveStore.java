package at.jku.ssw.mevss.cerberus.ci.master;

import at.jku.ssw.mevss.cerberus.ci.interfaces.data.Capability;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.RemoteSlave;
import at.jku.ssw.mevss.cerberus.ci.shared.ArraysUtil;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A structure for managing slaves.
 */
public class SlaveStore {
	/**
	 * One hour in milliseconds: 1000 * 60 * 60 = 3,600,000.
	 */
	private final long CLEANUP_INTERVAL = 1000 * 60 * 60;
	
	private final Logger logger = Logger.getLogger("cerberus.slavestore");
	/**
	 * Guards slaves and locks. notifyAll is called whenever slave availability may have changed,
	 * to wake waiting aquire calls.
	 */
	private final Object monitor = new Object();
	private final Map<BuildEnvironment, Map<String, RemoteSlave>> slaves = new HashMap<>();
	/**
	 * Locks per slave ID. A slave holding any lock is skipped only for capabilities that need a
	 * reservation; other capabilities may share it.
	 */
	private final Map<String, Set<RemoteSlaveLock>> locks = new HashMap<>();
	
	/** Auxiliary thread that periodically checks for invalid slaves. */
	private final Thread worker = new Thread(this::run, "SlaveStore Cleanup Worker");
	
	/**
	 * Create a slave store. Does not take any parameters.
	 */
	public SlaveStore() {
		// Daemon, so the cleanup worker does not keep the JVM alive.
		worker.setDaemon(true);
		worker.start();
	}
	
	/**
	 * A lock representing a slave that was acquired.
	 * Slaves have to be {@link #release() released} when they are no longer needed.
	 */
	public class RemoteSlaveLock implements AutoCloseable {
		/** The slave's ID. */
		public final String id;
		
		/** The acquired slave. */
		public final RemoteSlave slave;
		
		/** The capability for which the given slave was acquired. */
		public final Capability capability;
		
		private RemoteSlaveLock(String id, RemoteSlave slave, Capability capability) {
			this.id = id;
			this.slave = slave;
			this.capability = capability;
		}
		
		/** Release the given slave. */
		public void release() {
			// Removing an already released lock is harmless. Waiting acquirers are woken either
			// way.
			synchronized(monitor) {
				getLocks(id).remove(this);
				monitor.notifyAll();
			}
		}

		@Override
		public void close() {
			release();
		}
	}
	
	private Map<String, RemoteSlave> getSlaves(BuildEnvironment env) {
		synchronized(monitor) {
			Map<String, RemoteSlave> result = slaves.get(env);
			if(result == null) {
				result = new HashMap<>();
				slaves.put(env, result);
			}
			return result;
		}
	}
	
	private Set<RemoteSlaveLock> getLocks(String slave) {
		synchronized(monitor) {
			Set<RemoteSlaveLock> result = locks.get(slave);
			if(result == null) {
				result = new HashSet<>();
				locks.put(slave, result);
			}
			return result;
		}
	}
	
	/**
	 * Acquire a slave for a given build environment, capability and given timeout.
	 * The call waits until a slave has became available or the given timeout stroke.
	 * @param env the build environment that the slave is used for (i.e. the environment for which some code was built).
	 * @param capability the capability for which the slave is needed.
	 * @param timeout the maximum duration to wait in milliseconds.
	 * @return an acquired slave or null if the timeout stroke before a slave became available.
	 * @throws InterruptedException if the thread was interrupted.
	 */
	public RemoteSlaveLock aquire(BuildEnvironment env, Capability capability, long timeout) throws InterruptedException {
		// A timeout of 0 or less returns null without trying any slave. Candidates are tried in
		// sorted ID order, so the lowest ID that qualifies wins.
		synchronized(monitor) {
			long waitUntil = System.currentTimeMillis() + timeout;
			while(System.currentTimeMillis() < waitUntil) {
				String[] names = getSlaves(env).keySet().stream().toArray(l -> new String[l]);
				Arrays.sort(names);
				for(String candidate : names) {
					if(capability.isReservationNeeded() && getLocks(candidate).size() != 0) { continue; }
					try {
						// Not null, because getSlaves above created the environment's map if it
						// was missing.
						RemoteSlave slave = slaves.get(env).get(candidate);
						// Test remote connection:
						slave.getID();
						assert(slave != null);
						if(!ArraysUtil.contains(slave.getCapabilities(), capability)) { continue; }
						RemoteSlaveLock lock = new RemoteSlaveLock(candidate, slave, capability);
						getLocks(candidate).add(lock);
						monitor.notifyAll();
						return lock;
					} catch(@SuppressWarnings("unused") RemoteException e) {
						// Slave is not reachable. Ignore it
						// for now.
					}
				}
				long remaining = waitUntil - System.currentTimeMillis();
				if(remaining <= 0) { break; }
				// wait releases the monitor until a register, unregister, release or acquire
				// notifies, or until the remaining time runs out. The loop then recomputes the
				// deadline.
				monitor.wait(remaining);
			}
			return null;
		}
	}
	
	/**
	 * Register a new slave for a given build environment.
	 * A slave already registered under the same ID for this environment is replaced.
	 * @param id the new slave's ID.
	 * @param os the slave's Operating System (see {@link BuildEnvironment#os BuildEnvironment.os}).
	 * @param arch the slave's Architecture (see {@link BuildEnvironment#arch BuildEnvironment.arch}).
	 * @param length the slave's Address Length (see {@link BuildEnvironment#length BuildEnvironment.length}).
	 * @param slave a remote reference to the slave.
	 * @throws RemoteException if the remote call fails.
	 */
	public void register(String id, String os, String arch, int length, RemoteSlave slave) throws RemoteException {
		BuildEnvironment env = new BuildEnvironment(os, arch, length);
		logger.info("registering slave for " + env + " (" + id + ")");
		synchronized(monitor) {
			// In case we unregistered a client and then re-register
			// him before he noticed the first unregister, we want to
			// drop his old locks.
			getLocks(id).clear();
			getSlaves(env).put(id, slave);
			logger.info("slave " + id + " added");
			monitor.notifyAll();
		}
	}
	
	/**
	 * Unregister a slave with a given ID.
	 * If no slave with the given ID is registered, only a warning is logged.
	 * @param id the slave's ID.
	 * @throws RemoteException if the RMI connection cannot be established.
	 */
	public void unregister(String id) throws RemoteException {
		logger.info("unregistering slave " + id);
		synchronized(monitor) {
			// reduce consumes the whole stream, so the ID is removed from every environment, not
			// just the first match. Locks for the ID are left in place.
			boolean removed = slaves.values().stream()
					.map(m -> m.remove(id) != null)
					.reduce(false, (b1, b2) -> b1 || b2);
			if(removed) {
				logger.info("slave " + id + " removed");
			} else {
				logger.warning("slave " + id + " not found, ignoring");
			}
			monitor.notifyAll();
		}
	}
	
	/**
	 * Every CLEANUP_INTERVAL, probes every slave and removes unreachable ones. An interrupt ends
	 * the loop; any other Throwable is logged and the loop continues.
	 */
	private void run() {
		while(!Thread.currentThread().isInterrupted()) {
			try {
				Thread.sleep(CLEANUP_INTERVAL);
				// The snapshot is taken under the monitor, but the slaves are probed outside it,
				// so slow remote calls do not block acquirers.
				RemoteSlave[] slaves = getAllSlaves();
				for(RemoteSlave slave : slaves) {
					try {
						slave.getID();
					} catch(@SuppressWarnings("unused") RemoteException re) {
						logger.warning("noticed a slave as unreachable, trying to identify and remove him");
						removeUnreachable(slave);
					}
				}
			} catch(@SuppressWarnings("unused") InterruptedException ie) {
				Thread.currentThread().interrupt();
			} catch(Throwable t) {
				logger.log(Level.SEVERE, "internal error", t);
			}
		}
	}
	
	/** @return an array of all slave references. */
	public RemoteSlave[] getAllSlaves() {
		synchronized(monitor) {
			List<RemoteSlave> result = new ArrayList<>();
			for(Map<String, RemoteSlave> slaves : this.slaves.values()) {
				result.addAll(slaves.values());
			}
			return result.toArray(new RemoteSlave[result.size()]);
		}
	}
	
	private void removeUnreachable(RemoteSlave slave) {
		synchronized(monitor) {
			for(Map<String, RemoteSlave> slaves : this.slaves.values()) {
				for(String id : slaves.keySet()) {
					RemoteSlave candidate = slaves.get(id);
					// Compares by identity. The break stops iterating the key set right after
					// removing from it, so at most one entry per environment is removed.
					if(slave == candidate) {
						logger.warning("identified unreachable slave as " + id + ", removing");
						slaves.remove(id);
						break;
					}
				}
			}
		}
	}
	
	@Override
	public String toString() {
		synchronized(monitor) {
			StringBuilder result = new StringBuilder();
			for(BuildEnvironment env : slaves.keySet()) {
				for(String id : slaves.get(env).keySet()) {
					result.append(env + " " + id +"\n");
				}
			}
			return result.toString();
		}
	}

	/**
	 * Check whether a slave with given ID is registered.
	 * @param id The ID to test for.
	 * @return true iff there is a slave with given ID.
	 */
	public boolean isRegistered(String id) {
		synchronized(monitor) {
			// A null id throws NullPointerException.
			return slaves.values().stream()
					.flatMap(m -> m.keySet().stream())
					.anyMatch(otherId -> id.equals(otherId));
		}
	}
}
