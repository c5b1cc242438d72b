package at.jku.ssw.mevss.cerberus.ci.master;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.RemoteMaster;

import java.io.File;
import java.rmi.registry.LocateRegistry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MasterTest {
	private static final int PORT = 21010;

	@Rule
	public TemporaryFolder data = new TemporaryFolder();

	@Test
	public void answersOverRmiFromTheExampleConfig() throws Exception {
		try (Master master = new Master(PORT + 1, data.getRoot(), "127.0.0.1", new File("example/addresses"),
				new File[] { new File("example/example.project") });
				RemoteMasterImpl remote = new RemoteMasterImpl(master, PORT)) {
			RemoteMaster client = (RemoteMaster) LocateRegistry.getRegistry("127.0.0.1", PORT).lookup("CI_Master");
			assertArrayEquals(new String[] { "example" }, client.getProjects());
			assertEquals("example", client.getProject("example").getName());
			assertNull(client.getProject("nothing"));
			assertEquals(PORT + 1, client.getFileServerPort());
		}
	}
}
