/*
 * Exercises SlaveStore with RemoteSlave proxies built by slave. Each proxy answers getID with its
 * id and every other call with its capability array, or throws RemoteException when it is
 * unreachable. The first test checks that aquire skips unreachable slaves, slaves without the
 * capability and other environments, and that it returns null when none fits. The second checks
 * that builds share one slave while a performance test waits until every lock on it is released.
 */
package at.jku.ssw.mevss.cerberus.ci.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import at.jku.ssw.mevss.cerberus.ci.interfaces.data.Capability;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.RemoteSlave;

import java.lang.reflect.Proxy;
import java.rmi.RemoteException;

import org.junit.Test;

public class SlaveStoreTest {
	/**
	 * Slaves registered as "amd64" are expected to match this x86_64 environment.
	 */
	private static final BuildEnvironment LINUX = new BuildEnvironment("Linux", "x86_64", 64);

	// a slave answering getID and getCapabilities, or unreachable
	private static RemoteSlave slave(String id, boolean reachable, Capability... capabilities) {
		// Any method other than getID returns the capabilities, so the proxy serves only getID and
		// getCapabilities.
		return (RemoteSlave) Proxy.newProxyInstance(RemoteSlave.class.getClassLoader(), new Class<?>[] { RemoteSlave.class }, (p, m, a) -> {
			if (!reachable) throw new RemoteException("unreachable");
			return m.getName().equals("getID") ? id : capabilities;
		});
	}

	@Test
	public void aquiresTheFirstCapableReachableSlaveOfTheEnvironment() throws Exception {
		SlaveStore store = new SlaveStore();
		// Registered first, but every call to it throws, so it must be passed over; 0002_tester
		// after it lacks BUILD.
		store.register("0001_down", "Linux", "amd64", 64, slave("0001_down", false, Capability.BUILD));
		store.register("0002_tester", "Linux", "amd64", 64, slave("0002_tester", true, Capability.FUNCTIONAL_TEST));
		store.register("0003_builder", "Linux", "amd64", 64, slave("0003_builder", true, Capability.BUILD));
		store.register("0000_other", "Windows", "x86", 32, slave("0000_other", true, Capability.BUILD));
		// The lock is closeable, so try-with-resources releases it.
		try (SlaveStore.RemoteSlaveLock lock = store.aquire(LINUX, Capability.BUILD, 100)) {
			assertEquals("0003_builder", lock.id); // "amd64" is registered as x86_64
		}
		// No registered slave offers PERFORMANCE_TEST.
		assertNull(store.aquire(LINUX, Capability.PERFORMANCE_TEST, 100));
		store.unregister("0003_builder");
		assertTrue(store.isRegistered("0002_tester"));
		// With the only reachable builder gone, nothing qualifies, although 0002_tester is still
		// registered.
		assertNull(store.aquire(LINUX, Capability.BUILD, 100));
	}

	@Test
	public void performanceTestsWaitForAnUnlockedSlave() throws Exception {
		SlaveStore store = new SlaveStore();
		store.register("1", "Linux", "x86_64", 64, slave("1", true, Capability.BUILD, Capability.PERFORMANCE_TEST));
		SlaveStore.RemoteSlaveLock first = store.aquire(LINUX, Capability.BUILD, 100);
		SlaveStore.RemoteSlaveLock second = store.aquire(LINUX, Capability.BUILD, 100); // builds share a slave
		assertEquals("1", second.id);
		// While both build locks are held, a performance test gets null once its wait of 100 is
		// over.
		assertNull(store.aquire(LINUX, Capability.PERFORMANCE_TEST, 100));
		new Thread(() -> {
			first.release();
			second.release();
		}).start();
		// Succeeds only after the other thread has released both build locks.
		assertEquals("1", store.aquire(LINUX, Capability.PERFORMANCE_TEST, 10_000).id);
	}
}
