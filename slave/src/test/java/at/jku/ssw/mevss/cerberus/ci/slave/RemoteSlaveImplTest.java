/*
 * Connects RemoteSlaveImpl to masters on fixed loopback ports: none at all, and a fake made with a
 * dynamic proxy. The fake is one object that stands for master, slave store and project, and
 * answers only the calls it names. The tests check that connect attempts can be repeated and that
 * a remembered result the master refuses to write stays in the slave's storage.
 */
package at.jku.ssw.mevss.cerberus.ci.slave;

import static org.junit.Assert.assertEquals;

import at.jku.ssw.mevss.cerberus.ci.interfaces.data.Capability;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.BuildInfo;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.RemoteMaster;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.RemoteProject;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.RemoteSlaveStore;
import at.jku.ssw.mevss.cerberus.ci.shared.Version;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.rmi.ConnectException;
import java.rmi.Remote;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import org.junit.Test;

public class RemoteSlaveImplTest {

	// Main's reconnect loop: each attempt binds CI_Slave at twice the master's port, so a failed one must unbind it
	@Test
	public void anUnreachableMasterLeavesCiSlaveUnboundForTheNextAttempt() throws Exception {
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		for (int attempt = 0; attempt < 2; attempt++) {
			try {
				// Nothing listens on 12400, so construction is expected to throw ConnectException
				// and close is never reached.
				new RemoteSlaveImpl("127.0.0.1", 12400, 1, new Slave(new Capability[] { Capability.BUILD })).close();
				throw new AssertionError("no master listens on 12400");
			} catch (ConnectException expected) {
			}
		}
	}

	// a master that cannot write the action entry of a remembered result: the slave keeps the entry for the next upload
	@Test
	public void aRememberedEntryTheMasterDidNotWriteIsKept() throws Exception {
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		Files.copy(Path.of("..", "..", "..", "master", "example", "cerberus.version"), Path.of("cerberus.version"), StandardCopyOption.REPLACE_EXISTING);
		// getSlaveStore and getProject return the proxy itself, and writeActionEntry returns false
		// as a failed write. Other methods return 1 for int, 0L for long and null otherwise,
		// including void methods.
		Remote master = (Remote) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { RemoteMaster.class, RemoteSlaveStore.class, RemoteProject.class }, (proxy, method, args) -> {
			switch (method.getName()) {
			case "getVersion": return Version.get();
			case "getSlaveStore": case "getProject": return proxy;
			case "getBuildInfo": return new BuildInfo("p", null, true, null, null);
			case "writeActionEntry": return false;
			case "equals": return proxy == args[0];
			default: return method.getReturnType() == int.class ? (Object) 1 : method.getReturnType() == long.class ? (Object) 0L : null;
			}
		});
		// Exported on an anonymous port and bound as CI_Master, the name the slave looks up.
		Registry registry = LocateRegistry.createRegistry(12500);
		registry.bind("CI_Master", UnicastRemoteObject.exportObject(master, 0));
		Slave slave = new Slave(new Capability[] { Capability.PERFORMANCE_TEST });
		// A single remembered entry for project "p", build 1 and performance test "speed".
		slave.getStorage().appendRememberedEntry("p", 1L, "speed", Capability.PERFORMANCE_TEST, new String[] { "sh" }, new File("d"), true, new File("speed.log"), new File("speed.data"));
		try {
			new RemoteSlaveImpl("127.0.0.1", 12500, 1, slave).close();
			// The refused write must leave the entry in storage for a later upload.
			assertEquals(1, slave.getStorage().getRememberedEntries().length);
		} finally {
			// Clears the remembered file and unexports the registry and the fake so later runs
			// find port 12500 free and no leftover entry.
			slave.getStorage().cleanAndRewriteRememberedFile(new RememberedEntry[0]);
			UnicastRemoteObject.unexportObject(registry, true);
			UnicastRemoteObject.unexportObject(master, true);
		}
	}
}
