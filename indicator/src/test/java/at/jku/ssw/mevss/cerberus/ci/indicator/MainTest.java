/*
 * Starts the indicator's main loop on a daemon thread against a registry port where nothing
 * answers yet, and checks that it reports DISCONNECTED. It then brings up a master on that port
 * whose data folder holds builds 1000 and 2000, written by store. The test reads the indicator's
 * private static CI_INDICATOR and BUILD_INDICATORS fields by reflection and polls them through
 * await until the per-architecture states match. A test result written later through the RMI stub
 * must reach the indicator and turn x86_64 from OK to TEST_FAILED.
 */
package at.jku.ssw.mevss.cerberus.ci.indicator;

import static org.junit.Assert.assertEquals;

import at.jku.ssw.mevss.cerberus.ci.interfaces.data.Capability;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.BuildID;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.RemoteMaster;
import at.jku.ssw.mevss.cerberus.ci.master.Master;
import at.jku.ssw.mevss.cerberus.ci.master.RemoteMasterImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.rmi.registry.LocateRegistry;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

/**
 * Runs the indicator against a master with stored builds and checks the CI state and the build state
 * it shows per environment.
 */
public class MainTest {
	/**
	 * Registry port that the indicator connects to and that RemoteMasterImpl binds; the master's
	 * file server takes the next port.
	 */
	private static final int PORT = 24010;

	@Test
	public void showsCIStateAndBuildStatePerEnvironment() throws Exception {
		// Stubs exported from this VM carry this host name, so the master's callbacks to the
		// indicator go over loopback.
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		File data = Files.createTempDirectory("indicator").toFile();
		File storage = new File(data, "demo/storage");
		// Build 1000 failed on x86_64, yet x86_64 is expected as OK, so only the later build 2000
		// decides the shown state.
		store(storage, 1000, "x86_64_64", "build=false\n");
		store(storage, 2000, "x86_64_64", "build=true\ntest_unit=true\n");
		store(storage, 2000, "x86_32", "build=false\n");
		store(storage, 2000, "arm_32", "build=true\ntest_unit=false\n");
		File config = new File(data, "demo.cfg");
		// Four platforms are configured, but aarch64 has no stored entry, which is why it is
		// expected as UNKNOWN.
		Files.writeString(config.toPath(), "project \"demo\" {\n src { directory \"demo\" }\n working-directory \"demo\"\n"
				+ " platforms { platform \"Linux\" \"x86_64\" 64 \"make\" platform \"Linux\" \"x86\" 32 \"make\"\n"
				+ "  platform \"Linux\" \"arm\" 32 \"make\" platform \"Linux\" \"aarch64\" 64 \"make\" }\n"
				+ " tests { test \"unit\" \"make test\" }\n performances { }\n schedules { }\n"
				+ " reactive-tests { }\n reactive-performances { }\n}\n");
		File addresses = new File(data, "addresses");
		Files.writeString(addresses.toPath(), "admin=admin@localhost\n");

		Thread indicator = new Thread(() -> {
			try {
				Main.main(new String[]{"127.0.0.1", String.valueOf(PORT), "demo"});
			} catch(Exception e) {
				throw new IllegalStateException(e);
			}
		});
		indicator.setDaemon(true);
		indicator.start();
		// Gives the indicator time to fail against the absent master before the first check.
		Thread.sleep(2000);
		assertEquals("DISCONNECTED", ciState());

		// the indicator reconnects within a minute once the master answers
		Master master = new Master(PORT + 1, data, "127.0.0.1", addresses, new File[]{config});
		try (RemoteMasterImpl remote = new RemoteMasterImpl(master, PORT)) {
			// Ordered by architecture as buildStates builds it; arm built but failed its test, x86
			// failed to build, x86_64 passed both.
			String expected = "{aarch64=UNKNOWN, arm=TEST_FAILED, x86=BUILD_FAILED, x86_64=OK}";
			await(expected);
			assertEquals("OK", ciState());

			// a test result written later arrives by callback
			RemoteMaster stub = (RemoteMaster) LocateRegistry.getRegistry("127.0.0.1", PORT).lookup("CI_Master");
			// Marks the unit test of build 2000 on Linux x86_64 as failed, which the master
			// reports to the indicator.
			stub.getProject("demo").writeActionEntry(new BuildID(2000, "Linux", "x86_64", 64), Capability.FUNCTIONAL_TEST, "unit", false);
			await(expected.replace("x86_64=OK", "x86_64=TEST_FAILED"));
		}
	}

	/**
	 * Lays out storage/<id>/about with the build's time and test names, plus
	 * storage/<id>/Linux_<env>/ holding about and an empty build.log; for example, id 2000 and env
	 * x86_32 give 2000/Linux_x86_32.
	 */
	private static void store(File storage, long id, String env, String about) throws Exception {
		File build = new File(storage, id + "/Linux_" + env);
		build.mkdirs();
		Files.writeString(new File(storage, id + "/about").toPath(), "time=" + id + "\nname=nightly\ntests=unit\nperformances=\n");
		Files.writeString(new File(build, "about").toPath(), about);
		Files.writeString(new File(build, "build.log").toPath(), "");
	}

	private static void await(String states) throws Exception {
		// Polls once a second for up to 80 tries, long enough for the reconnect that happens
		// within a minute.
		for(int i = 0; i < 80 && !states.equals(buildStates()); i++) Thread.sleep(1000);
		assertEquals(states, buildStates());
	}

	private static String ciState() throws Exception {
		return state(field(Main.class, "CI_INDICATOR", null));
	}

	private static String buildStates() throws Exception {
		Map<String, String> states = new TreeMap<>();
		// Keys are BuildIDs, and each is shown only by its architecture, so two environments with
		// one architecture would overwrite each other here.
		for(Map.Entry<?, ?> e : ((Map<?, ?>) field(Main.class, "BUILD_INDICATORS", null)).entrySet()) {
			states.put(((BuildID) e.getKey()).getArchitecture(), state(e.getValue()));
		}
		return states.toString();
	}

	private static String state(Object indicator) throws Exception {
		// Reads the private state field of whatever class the indicator has; String.valueOf prints
		// "null" for an unset state.
		return String.valueOf(field(indicator.getClass(), "state", indicator));
	}

	/**
	 * Passing null as of reads a static field.
	 */
	private static Object field(Class<?> type, String name, Object of) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(of);
	}
}
