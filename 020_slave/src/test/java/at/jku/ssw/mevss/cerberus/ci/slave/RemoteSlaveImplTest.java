package at.jku.ssw.mevss.cerberus.ci.slave;

import at.jku.ssw.mevss.cerberus.ci.interfaces.data.Capability;

import java.rmi.ConnectException;

import org.junit.Test;

public class RemoteSlaveImplTest {

	// Main's reconnect loop: each attempt binds CI_Slave at twice the master's port, so a failed one must unbind it
	@Test
	public void anUnreachableMasterLeavesCiSlaveUnboundForTheNextAttempt() throws Exception {
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		for (int attempt = 0; attempt < 2; attempt++) {
			try {
				new RemoteSlaveImpl("127.0.0.1", 12400, 1, new Slave(new Capability[] { Capability.BUILD })).close();
				throw new AssertionError("no master listens on 12400");
			} catch (ConnectException expected) {
			}
		}
	}
}
