/*
 * Exercises the client's table models, renderers and remote project access end to end against a
 * real master. Class setup starts a master and its RMI endpoint on loopback, writes two builds'
 * files straight into the master's storage, and opens one RemoteProjectAccess that all tests
 * share. Teardown closes them and fails if the access reported any error. Because the models load
 * asynchronously, most tests poll through await until a value appears. Several tests add builds
 * 3000 to 6000 or extra files to storage while models watch it, and these stay visible to later
 * tests.
 */
package at.jku.ssw.mevss.cerberus.ci.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import at.jku.ssw.mevss.cerberus.ci.client.data.RemoteProjectAccess;
import at.jku.ssw.mevss.cerberus.ci.client.model.details.ActionNamesTableModel;
import at.jku.ssw.mevss.cerberus.ci.client.model.details.ActionResultsTableModel;
import at.jku.ssw.mevss.cerberus.ci.client.model.details.ExecutionResult;
import at.jku.ssw.mevss.cerberus.ci.client.model.details.MetricResults;
import at.jku.ssw.mevss.cerberus.ci.client.model.details.MetricsNameTableModel;
import at.jku.ssw.mevss.cerberus.ci.client.model.details.MetricsResultsTableModel;
import at.jku.ssw.mevss.cerberus.ci.client.model.history.HistoryTableModel;
import at.jku.ssw.mevss.cerberus.ci.client.model.overview.OverviewBuildsModel;
import at.jku.ssw.mevss.cerberus.ci.client.model.overview.OverviewTestsModel;
import at.jku.ssw.mevss.cerberus.ci.client.renderer.Average;
import at.jku.ssw.mevss.cerberus.ci.client.renderer.NumberRenderer;
import at.jku.ssw.mevss.cerberus.ci.client.renderer.Percentage;
import at.jku.ssw.mevss.cerberus.ci.interfaces.data.Capability;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.BuildID;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.RemoteMaster;
import at.jku.ssw.mevss.cerberus.ci.master.BuildEnvironment;
import at.jku.ssw.mevss.cerberus.ci.master.Master;
import at.jku.ssw.mevss.cerberus.ci.master.RemoteMasterImpl;
import at.jku.ssw.mevss.cerberus.ci.master.io.WatchableFileOutputStream;
import at.jku.ssw.mevss.cerberus.ci.master.storage.Storage;
import at.jku.ssw.mevss.cerberus.ci.shared.io.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.rmi.registry.LocateRegistry;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.LockSupport;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;
import java.util.stream.IntStream;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The client's table models over a master (the example project in master/example) whose storage holds builds
 * 1000 (test "hello" failed) and 2000 (all successful, with a performance result directory).
 */
public class ClientModelsTest {

	/**
	 * The RMI endpoint registers on PORT, while the master itself is given PORT + 1.
	 */
	private static final int PORT = 23000;
	private static BuildEnvironment env;
	private static BuildID first;
	private static BuildID second;

	private static File data;
	private static Master master;
	private static RemoteMasterImpl remote;
	private static RemoteProjectAccess access;
	/**
	 * Collects every exception passed to the access's error handler, and is checked empty once all
	 * tests have run. It is synchronized because the handler may be called from threads other than
	 * the test's.
	 */
	private static final List<Throwable> errors = Collections.synchronizedList(new ArrayList<>());

	@BeforeClass
	public static void startMaster() throws Exception {
		// Set before anything is exported, so the stubs handed out point at the loopback address.
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		data = FileUtil.createTemporaryDirectory();
		master = new Master(PORT + 1, data, "127.0.0.1", new File("../master/example/addresses"), new File[] { new File("../master/example/example.project") });
		remote = new RemoteMasterImpl(master, PORT);
		// Builds 1000 and 2000 are stored only for the project's first environment, so every id
		// below uses it.
		env = master.getProject("example").getEnvironments()[0];
		first = new BuildID(1000, env.os, env.arch, env.length);
		second = new BuildID(2000, env.os, env.arch, env.length);
		File storage = new File(data, "example/storage");
		// Environment directories are named os_arch_length under the build's id, the same way
		// store writes them.
		String dir = "2000/" + env.os + "_" + env.arch + "_" + env.length;
		// Data lines give suite, benchmark and parameters, then type=result. Build 1000 records
		// test hello as failed.
		store(storage, 1000, "first", "false", "dacapo,fop,<default>,run=succeeded\ndacapo,fop,<default>,test=failed\n");
		// In build 2000 the second line uses ';' separators, the third carries no result and the
		// fourth is malformed, which actionResultsParseTheDataLines checks.
		store(storage, 2000, "second", "true", "dacapo,fop,<default>,run=succeeded\ndacapo;fop;-Xint;run=crashed\ndacapo,fop,-Xint\nbroken\n");
		// Runs a and b use default parameters with times 10 and 20, and run c uses -Xint with 45.
		// From these the metrics test expects 15 with errors of 5, and 33.333 once normalized.
		write(new File(storage, dir + "/performance/speed.data"), "dacapo,fop,<default>\ndacapo,fop,-Xint\n");
		write(new File(storage, dir + "/performance/speed/a/fop.log"), "suite=dacapo\nbenchmark=fop\nparameters=\n");
		write(new File(storage, dir + "/performance/speed/a/fop.result.best"), "# best\ntime=10\nheap=3\n");
		write(new File(storage, dir + "/performance/speed/b/fop.log"), "suite=dacapo\nbenchmark=fop\nparameters=\n");
		write(new File(storage, dir + "/performance/speed/b/fop.result.best"), "time=20\n");
		write(new File(storage, dir + "/performance/speed/c/fop.log"), "suite=dacapo\nbenchmark=fop\nparameters=-Xint\n");
		write(new File(storage, dir + "/performance/speed/c/fop.result.global"), "time=45\n");
		// The access goes through a real registry lookup, so its calls cross RMI.
		RemoteMaster stub = (RemoteMaster) LocateRegistry.getRegistry("127.0.0.1", PORT).lookup("CI_Master");
		access = new RemoteProjectAccess("127.0.0.1", stub, stub.getProject("example"), (t, e) -> errors.add(e));
		// Fixes '.' as the decimal separator for the strings expected from NumberRenderer.
		Locale.setDefault(Locale.US);
	}

	/**
	 * Writes one build's metadata, revisions, environment results, log, build output and test
	 * data. Only build 2000 gets a performance entry.
	 */
	private static void store(File storage, long id, String name, String test, String testData) throws IOException {
		write(new File(storage, id + "/about"), "time=" + id + "\nname=" + name + "\ntests=hello\nperformances=speed\n");
		write(new File(storage, id + "/revisions"), "example=1\n");
		write(new File(storage, id + "/" + env.os + "_" + env.arch + "_" + env.length + "/about"), "build=true\ntest_hello=" + test + "\n" + (id == 2000 ? "performance_speed=true\n" : ""));
		// The CRLF ending lets buildDetailsReadTheLogAndTheBuild check that lines are split
		// without a trailing '\r'.
		write(new File(storage, id + "/" + env.os + "_" + env.arch + "_" + env.length + "/build.log"), "compiling " + name + "\r\ndone");
		write(new File(storage, id + "/" + env.os + "_" + env.arch + "_" + env.length + "/build/Hello.class"), "class");
		write(new File(storage, id + "/" + env.os + "_" + env.arch + "_" + env.length + "/tests/hello.data"), testData);
	}

	private static void write(File file, String content) throws IOException {
		file.getParentFile().mkdirs();
		FileUtil.write(file, content);
	}

	@AfterClass
	public static void stopMaster() throws Exception {
		access.close();
		remote.close();
		master.close();
		FileUtil.deleteTree(data);
		// Checked after cleanup, so a failure here still leaves no temporary directory behind.
		assertEquals("errors reported by the project access", Collections.emptyList(), errors);
	}

	/**
	 * Polls up to 100 times, 100 ms apart, and treats null or a RuntimeException as not loaded
	 * yet. The last call is unguarded, so its null or exception reaches the caller's assertion.
	 */
	private static <T> T await(Supplier<T> value) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			try {
				T result = value.get();
				if (result != null)
					return result;
			} catch (RuntimeException e) {
				// not loaded yet
			}
			Thread.sleep(100);
		}
		return value.get();
	}

	@Test
	public void overviewBuildsShowTheLatestBuildPerEnvironment() throws Exception {
		OverviewBuildsModel model = new OverviewBuildsModel(access, id -> {}, id -> {});
		// Column 3 holds the build result. It is waited for first, and the other columns are read
		// once it is loaded.
		assertEquals(Boolean.TRUE, await(() -> model.getValueAt(0, 3)));
		assertEquals(1, model.getRowCount());
		assertEquals(env.os, model.getValueAt(0, 0));
		assertEquals(env.length, model.getValueAt(0, 2));
		model.close();
	}

	@Test
	public void overviewTestsFollowNewerBuilds() throws Exception {
		OverviewTestsModel tests = new OverviewTestsModel(access, (id, test) -> {}, (env, test) -> {}, Capability.FUNCTIONAL_TEST);
		OverviewTestsModel performances = new OverviewTestsModel(access, (id, test) -> {}, (env, test) -> {}, Capability.PERFORMANCE_TEST);
		assertEquals(Boolean.TRUE, await(() -> tests.getValueAt(0, 4)));
		assertEquals("hello", tests.getValueAt(0, 0));
		assertEquals("speed", await(() -> performances.getValueAt(0, 0)));
		assertEquals(Boolean.TRUE, await(() -> performances.getValueAt(0, 4)));

		// a newer build whose test fails replaces the one shown
		Storage storage = master.getProject("example").getStorage();
		// Build 3000 is newer than 2000 and records hello as failed. The existing model must pick
		// it up from storage.
		storage.writeNewBuildMeta(3000, Collections.emptyMap(), "third", new BuildEnvironment[] { env }, new String[] { "hello" }, new String[0]);
		write(storage.getBuildLogFile(3000, env), "");
		storage.writeBuildEntry(3000, env, true);
		storage.writeTestEntry(3000, env, "hello", false);
		// The lambda returns null for anything but FALSE, so await keeps polling until the newer
		// result is shown.
		assertEquals(Boolean.FALSE, await(() -> Boolean.FALSE.equals(tests.getValueAt(0, 4)) ? false : null));
	}

	@Test
	public void historyListsAllBuilds() throws Exception {
		HistoryTableModel model = new HistoryTableModel(access, id -> {}, id -> {});
		await(() -> model.getRowCount() >= 2 ? true : null);
		// Row order is not assumed, so the row named first is searched for. orElse(null) makes
		// await retry until that row is loaded.
		int first = await(() -> IntStream.range(0, model.getRowCount()).filter(r -> "first".equals(model.getValueAt(r, 1))).boxed().findFirst().orElse(null));
		assertEquals(Boolean.TRUE, model.getValueAt(first, 5));
		// Column 6 has one entry per test, and build 1000 has only hello.
		assertEquals(1, ((Boolean[]) model.getValueAt(first, 6)).length);
		assertEquals(1, model.getValueAt(first, 7));
		model.close();
	}

	@Test
	public void historyKeepsOneRowPerBuildChangedTwiceBeforeItsRowIsRead() throws Exception {
		HistoryTableModel model = new HistoryTableModel(access, id -> {}, id -> {});
		// The row count is taken before the changes, so a duplicated row would show up as a larger
		// count.
		int rows = access.getKeys().length;
		AtomicInteger updates = new AtomicInteger();
		model.addTableModelListener(e -> {
			if (e.getType() == TableModelEvent.UPDATE)
				updates.incrementAndGet();
		});
		Storage storage = master.getProject("example").getStorage();
		// Writing the same entry twice gives two update notifications for build 1000, possibly
		// before its row has been read.
		storage.writeBuildEntry(1000, env, true);
		storage.writeBuildEntry(1000, env, true);
		await(() -> updates.get() < 2 ? null : true);
		assertEquals(rows, model.getRowCount());
		model.close();
	}

	@Test
	public void historyRowsOfARemovedBuildAreReadUntilTheTableIsToldOfTheirDeletion() throws Exception {
		Storage storage = master.getProject("example").getStorage();
		storage.writeNewBuildMeta(6000, Collections.emptyMap(), "removed", new BuildEnvironment[] { env }, new String[0], new String[0]);
		BuildID removed = new BuildID(6000, env.os, env.arch, env.length);
		// Waits until the access indexes build 6000, then until the new model has every row, so
		// the build to be removed has a row of its own.
		await(() -> access.getIndexOf(removed) < 0 ? null : true);
		HistoryTableModel model = new HistoryTableModel(access, id -> {}, id -> {});
		int rows = access.getKeys().length;
		await(() -> model.getRowCount() < rows ? null : true);
		List<Integer> updated = Collections.synchronizedList(new ArrayList<>());
		model.addTableModelListener(e -> {
			if (e.getType() == TableModelEvent.UPDATE)
				updated.add(e.getFirstRow());
		});
		// the event thread paints all rows while the build is removed
		SwingUtilities.invokeAndWait(() -> {
			// The event thread is kept busy here: it deletes the build, spins until the access
			// drops it and pauses half a second. It then reads every row at the old count.
			storage.delete(6000);
			while (access.getIndexOf(removed) >= 0)
				Thread.onSpinWait();
			LockSupport.parkNanos(500_000_000L);
			for (int row = 0; row < rows; row++)
				model.getValueAt(row, 1);
		});
		// Waits for the model to shrink, then leaves a second for any late row update before
		// checking that none targets row -1.
		await(() -> model.getRowCount() < rows ? true : null);
		Thread.sleep(1000);
		// the value read for the removed row is not loaded into a row that no longer exists
		assertFalse(updated.contains(-1));
		model.close();
	}

	@Test(timeout = 20000)
	public void valuesAskedForAfterTheAccessIsClosedGiveNull() throws Exception {
		RemoteMaster stub = (RemoteMaster) LocateRegistry.getRegistry("127.0.0.1", PORT).lookup("CI_Master");
		// A second access is opened and closed at once, so the shared one stays usable. The
		// timeout bounds a call that blocks instead of returning null.
		RemoteProjectAccess closed = new RemoteProjectAccess("127.0.0.1", stub, stub.getProject("example"), (t, e) -> errors.add(e));
		closed.close();
		assertNull(closed.getValue(first));
	}

	@Test
	public void buildDetailsReadTheLogAndTheBuild() throws Exception {
		List<String> lines = new ArrayList<>();
		access.buildAccess.getLog(first, null, lines::add, true, false);
		assertEquals(List.of("compiling first", "done"), lines);
		File dir = FileUtil.createTemporaryDirectory();
		// Copies build 1000's build output into a temporary directory, which is deleted
		// afterwards.
		access.buildAccess.getDirectory(first, null, dir);
		assertEquals("class", FileUtil.read(new File(dir, "Hello.class")));
		FileUtil.deleteTree(dir);
	}

	@Test
	public void liveLogFollowsTheBuildWhileTheMasterWritesIt() throws Exception {
		Storage storage = master.getProject("example").getStorage();
		storage.writeNewBuildMeta(4000, Collections.emptyMap(), "live", new BuildEnvironment[] { env }, new String[0], new String[0]);
		// The log is written through a WatchableFileOutputStream, and the reader thread is started
		// only after the first line is written.
		File file = storage.getBuildLogFile(4000, env);
		List<String> lines = Collections.synchronizedList(new ArrayList<>());
		Thread reader = new Thread(() -> access.buildAccess.getLog(new BuildID(4000, env.os, env.arch, env.length), null, lines::add, false, true));
		try (OutputStream out = new WatchableFileOutputStream(file, new FileOutputStream(file))) {
			out.write("first\n".getBytes());
			reader.start();
			await(() -> lines.isEmpty() ? null : true);
			out.write("second\n".getBytes());
			await(() -> lines.size() < 2 ? null : true);
			// The reader is still following the open log after two lines. Closing the stream at
			// the end of the try block lets it finish, which the join within 10 s checks.
			assertTrue(reader.isAlive());
		}
		reader.join(10000);
		assertFalse(reader.isAlive());
		assertEquals(List.of("first", "second"), lines);
	}

	@Test(timeout = 20000)
	public void buildsWithoutInfoGiveNullInsteadOfWaiting() throws Exception {
		Storage storage = master.getProject("example").getStorage();
		storage.writeNewBuildMeta(5000, Collections.emptyMap(), "gone", new BuildEnvironment[] { env }, new String[0], new String[0]);
		BuildID gone = new BuildID(5000, env.os, env.arch, env.length);
		// Build 5000 is indexed first and then loses its about file. getValue must give null for
		// this known build without info, as well as for the unknown id 9999.
		await(() -> access.getIndexOf(gone) < 0 ? null : true);
		new File(storage.getDirectory(5000), "about").delete();
		assertNull(access.getValue(gone));
		assertNull(access.getValue(new BuildID(9999, env.os, env.arch, env.length)));
	}

	@Test
	public void actionNamesShowTheResultsOfTheBuild() {
		// Functional tests of build 1000: only hello, with the failed result written in setup.
		ActionNamesTableModel model = new ActionNamesTableModel(access, first, Capability.FUNCTIONAL_TEST);
		assertEquals(1, model.getRowCount());
		assertEquals("hello", model.getValueAt(0, 0));
		assertEquals(Boolean.FALSE, model.getValueAt(0, 1));
		model.close();
	}

	@Test
	public void actionResultsParseTheDataLines() throws Exception {
		ActionResultsTableModel model = new ActionResultsTableModel(access.testAccess, second);
		model.reset("hello");
		// Four columns are suite, benchmark and one per parameter set, and <default> is listed as
		// the empty string.
		assertEquals(List.of("", "-Xint"), await(() -> model.getColumnCount() == 4 ? model.getParameters() : null));
		assertEquals("dacapo", model.getValueAt(0, 0));
		assertEquals("fop", model.getValueAt(0, 1));
		assertEquals(ExecutionResult.RUN_SUCCEEDED, ((ExecutionResult[]) model.getValueAt(0, 2))[0]);
		// ';' separates when present; a line without type=result adds no result, and a broken line is skipped
		assertEquals(ExecutionResult.RUN_CRASHED, ((ExecutionResult[]) model.getValueAt(0, 3))[0]);
		// Only the ';' line adds a result for -Xint; the line without a result and the broken line
		// add none.
		assertEquals(1, ((ExecutionResult[]) model.getValueAt(0, 3)).length);
		model.close();
	}

	@Test(timeout = 60000)
	public void actionResultsCanBeListedWhileTheirDataLinesAreParsed() throws Exception {
		StringBuilder lines = new StringBuilder();
		// 3000 lines, each with its own benchmark and parameters, make parsing take long enough
		// for the reads to overlap it.
		for (int i = 0; i < 3000; i++)
			lines.append("dacapo,b" + i + ",-Xp" + i + ",run=succeeded\n");
		write(new File(data, "example/storage/2000/" + env.os + "_" + env.arch + "_" + env.length + "/tests/many.data"), lines.toString());
		ActionResultsTableModel model = new ActionResultsTableModel(access.testAccess, second);
		model.reset("many");
		// Until all rows arrive, every listed benchmark must already be whole, as "dacapo b<i>",
		// and the parameters must already be known. The timeout ends a loop that never fills.
		while (model.getRowCount() < 3000)
			for (String benchmark : model.getBenchmarks())
				assertTrue(benchmark.startsWith("dacapo b") && model.getParameters().size() > 0);
		model.close();
	}

	@Test
	public void metricsShowTheMedianOfTheResultFiles() throws Exception {
		MetricsNameTableModel names = new MetricsNameTableModel(access.performanceAccess, second);
		names.reset("speed");
		// speed.data lists two benchmark and parameter pairs, hence two rows.
		assertEquals(2, (int) await(() -> names.getRowCount() == 2 ? 2 : null));
		MetricsResultsTableModel model = new MetricsResultsTableModel(access.performanceAccess, second);
		model.reset("speed", "time", true);
		// Column 3 (-Xint) has the single result 45, while column 2 combines 10 and 20 into 15.
		assertEquals(45L, await(() -> model.getValueAt(0, 3)));
		assertEquals(15L, await(() -> model.getValueAt(0, 2)));
		// With errors on, the value becomes an Average whose errors reach 5 down to 10 and 5 up to
		// 20.
		model.enableErrors(true);
		Average<?> average = (Average<?>) model.getValueAt(0, 2);
		assertEquals(5.0, average.errorDown.doubleValue(), 0);
		assertEquals(5.0, average.errorUp.doubleValue(), 0);
		// Normalizing to -Xint divides by 45: 15 / 45 × 100 gives 33.333.
		model.normalizeColumn("-Xint");
		assertEquals(33.333, ((Average<?>) model.getValueAt(0, 2)).doubleValue(), 0.001);
		model.close();
		names.close();
	}

	@Test
	public void normalizedMetricsWithoutErrorsAreOfTheirColumnClass() throws Exception {
		MetricsResultsTableModel model = new MetricsResultsTableModel(access.performanceAccess, second);
		model.reset("speed", "time", true);
		await(() -> model.getValueAt(0, 2));
		model.normalizeColumn("-Xint");
		// Normalized values must still match getColumnClass.
		assertTrue(model.getColumnClass(2).isInstance(model.getValueAt(0, 2)));
		model.close();
	}

	@Test
	public void metricResultsOfABuildWithoutPerformanceHaveNoValue() throws Exception {
		// Steps run in the order meta data, download, parse. Build 1000 has no performance result,
		// so the value comes out as NaN.
		MetricResults results = new MetricResults(access.performanceAccess, first);
		results.setTest("speed");
		results.setMetric("time");
		results.fillMetaData();
		results.downloadFolder();
		results.parseDownloadFolder();
		assertTrue(Double.isNaN(results.getValue("dacapo fop", "").doubleValue()));
		results.close();
	}

	private static String render(Object value) {
		// Renders through NumberRenderer with no table and returns the label text.
		return ((JLabel) new NumberRenderer().getTableCellRendererComponent(null, value, false, false, 0, 0)).getText();
	}

	@Test
	public void averagesAndPercentagesRenderWithTheirErrors() {
		// Doubles and percentages get three decimals and longs none. An Average adds its signed
		// errors in parentheses, in the format of its values.
		assertEquals("50.000%", render(new Percentage(0.5)));
		assertEquals("1.500 (-0.250,+0.500)", render(new Average<Double>(1.5, 0.25, 0.5)));
		assertEquals("3 (-1,+1)", render(new Average<Long>(3L, 1L)));
		assertEquals("150.000% (-25.000%,+50.000%)", render(new Average<>(new Percentage(1.5), new Percentage(0.25), new Percentage(0.5))));
	}
}
