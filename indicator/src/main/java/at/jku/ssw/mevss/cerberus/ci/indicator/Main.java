/*
 * Runs a desktop status indicator for a CI master reached over Java RMI: one indicator shows the
 * CI state, and one per build environment shows the outcome of the latest build and functional
 * tests. main(String[]) stores host, port and project, then main() loops forever. Each pass looks
 * up the master in the RMI registry, hands it to run(), and marks everything disconnected when run
 * ends or fails. run() either registers an exported listener whose callbacks trigger reset(), or
 * polls reset() itself, until the master's ID changes. reset() derives a BuildState per
 * environment and lazily creates build indicators, whose icons are PNG files drawn at runtime by
 * createImage.
 */
package at.jku.ssw.mevss.cerberus.ci.indicator;

import at.jku.ssw.mevss.cerberus.ci.interfaces.data.Capability;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.BuildID;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.RemoteCallbackable;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.RemoteMaster;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.RemoteProject;
import at.jku.ssw.mevss.indicator.Application;
import at.jku.ssw.mevss.indicator.ApplicationFactory;
import at.jku.ssw.mevss.indicator.ApplicationIndicator;
import at.jku.ssw.mevss.indicator.ApplicationIndicator.MenuItem;
import at.jku.ssw.mevss.indicator.ApplicationIndicatorFactory;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.rmi.ConnectException;
import java.rmi.NoSuchObjectException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

/**
 * All members are static; the intervals below are milliseconds passed to Thread.sleep, e.g.
 * POLL_INTERVAL = 15*60*1000 = 900000 ms.
 */
public class Main {
	/** The duration of one second. */
	private static final int S = 1000;
	
	/** The duration of one minute. */
	private static final int M = 60*S;
	
	/** How long to wait between CI status checks. */
	private static final int POLL_INTERVAL = 15*M; 
	
	/** How long to wait to check if the master is still running. */
	private static final int PING_INTERVAL = 30*M; 
	
	/** How long to wait between 2 trials to reconnect. */
	private static final int RECONNECT_INTERVAL = 1*M;
	
	/** How long to wait if there is an internal error. */
	private static final int ERROR_DELAY = 10*S;
	
	/** The logger used to print information. */
	private static final Logger LOGGER = Logger.getLogger("cerberus.appindicator");
	
	// all possible CI states: disconnected, slaves down, repos down, OK
	private enum CIState {
		DISCONNECTED, 
		SLAVE_DOWN,
		REPOS_DOWN, 
		OK
	}
	
	// all possible build states
	private enum BuildState {
		UNKNOWN,
		BUILD_FAILED,
		TEST_FAILED,
		PERFORMANCE_FAILED,
		OK
	}
	
	private static final Color HEAVENLY_BLUE = new Color(105, 145, 250);
	
	// special files to be played if something works or fails
	private static final File 
	OK_AUDIO = new File("ok.wav"),
	ERROR_AUDIO = new File("error.wav");
	
	// the indicators displaying the CI state and the build state of each 
	// environment
	private static final Application CI_APPLICATION;
	/**
	 * Created in the static initializer; its states, icons, texts and sounds are given in the same
	 * order: white, green, orange and red circles for DISCONNECTED, OK, REPOS_DOWN and SLAVE_DOWN.
	 */
	private static final ApplicationIndicator<CIState> CI_INDICATOR;
	/**
	 * Build indicators keyed by environment, created lazily by getBuildIndicator and never
	 * removed; main() hides them all when a connection ends, and the toggle menu item shows or
	 * hides them all.
	 */
	private static final Map<BuildID, ApplicationIndicator<BuildState>> BUILD_INDICATORS = new ConcurrentHashMap<>();

	// settings (will be read from command line when initializing the project)
	private static String HOST, PROJECT;
	private static int PORT;
	/**
	 * Read by setBuildState on every update and flipped by toggleShowBuilds, so indicators created
	 * later follow the current choice.
	 */
	private static boolean SHOW_BUILDS = true;
	
	static {
		// Any IOException while writing the icon files aborts class initialization, so Main cannot
		// start without them.
		try {
			LOGGER.log(Level.INFO, "looking up application ..."); 
			// The Details and Examine menu actions call this application's start with
			// toClientParameters(); when create returns null, those items get no action.
			CI_APPLICATION = ApplicationFactory.create("Cerberus_Client");
			
			LOGGER.log(Level.INFO, "creating CI indicator ..."); 
			// Restart and Quit differ only in exit status, 1 versus 0; the Details lambda reads
			// CI_APPLICATION, which is already assigned above.
			CI_INDICATOR = ApplicationIndicatorFactory.create(
					"CI", 
					new CIState[]{CIState.DISCONNECTED, CIState.OK, CIState.REPOS_DOWN, CIState.SLAVE_DOWN},
					new File[]{
							createImage(Color.WHITE, 1),
							createImage(Color.GREEN, 1),
							createImage(Color.ORANGE, 1),
							createImage(Color.RED, 1),},
					new String[]{
							"Unable to establish connection",
							"CI is healthy",
							"One or more repositories are down",
							"One or more slaves are down",},
					new File[]{
							ERROR_AUDIO, 
							OK_AUDIO,
							ERROR_AUDIO,
							ERROR_AUDIO,},
					new MenuItem[]{
							new MenuItem("CI state", CIState.values()),
							new MenuItem("disconnected", new CIState[]{CIState.DISCONNECTED}),
							new MenuItem("repository(s) down", new CIState[]{CIState.REPOS_DOWN}),
							new MenuItem("slave(s) down", new CIState[]{CIState.SLAVE_DOWN}),
							new MenuItem("ok", new CIState[]{CIState.OK}),
							new MenuItem(CIState.values()),
							new MenuItem("Details ...", CI_APPLICATION != null ? () -> CI_APPLICATION.start(toClientParameters()) : null, CIState.values()),
							new MenuItem(CIState.values()),
							new MenuItem("Toggle show builds", () -> {toggleShowBuilds();}, CIState.values()),
							new MenuItem(CIState.values()),
							new MenuItem("Restart", () -> System.exit(1), CIState.values()),
							new MenuItem("Quit", () -> System.exit(0), CIState.values()),
					});
		} catch (IOException ioe) {
			throw new ExceptionInInitializerError(ioe);
		}
	}
	
	/**
	 * Hiding the build indicators first asks for confirmation when the lowercased user name
	 * contains one of the listed substrings; showing them again never asks.
	 */
	private static void toggleShowBuilds() {
		if(SHOW_BUILDS) {
			String user = System.getProperty("user.name").toLowerCase();
			if(user.contains("jane") || user.contains("doe") || user.contains("jd")) {
				int result = JOptionPane.showConfirmDialog(null, "Bitte blende nicht meine süßen Icons aus! *liebschau*", "Liebe Jane", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
				// OK_OPTION and YES_OPTION are both 0, so pressing OK cancels the toggle; any
				// other answer shows a short message and proceeds.
				if(result == JOptionPane.YES_OPTION) return;
				JOptionPane.showMessageDialog(null, ";(");
			}
		}
		LOGGER.log(Level.INFO, "toggling show build indicators ...");
		SHOW_BUILDS = !SHOW_BUILDS;
		// Applies the new flag to every existing build indicator at once.
		BUILD_INDICATORS.values().forEach(i -> i.setVisible(SHOW_BUILDS));
	}
	
	// 1 = oval (=filled circle), 2 = rounded rectangle
	private static File createImage(Color color, int shape, String... image_paths) throws IOException {
		// createTempFile creates an empty file with a fresh name in the working directory, which
		// the final overload then overwrites with the PNG.
		return createImage(File.createTempFile(".icon", ".png", new File("./")).toString(), color, shape, image_paths);
	}
	
	private static File createImage(String name, Color color, int shape, String... image_paths) throws IOException {
		// Fixed geometry: a 100 px square, with the shape inset by 5 px (margin factor .95) and
		// overlay images inset by 17 px (scale .65).
		return createImage(100, "./", name, color, shape, .95, .65, image_paths);
	}
	
	/**
	 * Draws a shape with the given color and draws the given images centered on top of it.
	 */
	private static File createImage(int dimension, String dest_path, String dest_name, Color color, int shape, double margin_factor, double image_scale, String... image_paths) throws IOException {
		BufferedImage result = new BufferedImage(dimension, dimension, BufferedImage.TYPE_INT_ARGB);
        Graphics graphics = result.getGraphics();
        graphics.setColor(color);
        // Worked example: dimension 100 and margin_factor .95 give (int)(100*0.05) = 5, so the
        // shape spans 5 to 95, a 90 px figure.
        int margin = (int)(dimension * (1.0 - margin_factor));
        // Shape 1 is an oval; shape 2 is a rounded rectangle with corner arcs of dimension/4 = 25
        // px. Any other value draws no shape, leaving a transparent background.
        switch(shape) {
        case 1: graphics.fillOval(0+margin, 0+margin, dimension-margin*2, dimension-margin*2); break;
        case 2: graphics.fillRoundRect(margin, margin, dimension-margin*2, dimension-margin*2, dimension/4, dimension/4); break;
        }
 
        // With image_scale .65, (int)(100*0.35/2) = 17, so each overlay is scaled into a 66 px
        // square spanning 17 to 83; several images are drawn on top of each other in order.
        int image_margin = (int)(1 * dimension * (1.0 - image_scale) / 2.0);
        for (String image_path : image_paths) {
        	// Paths are resolved against the working directory; ImageIO.read throws an IOException
        	// when the file cannot be read.
        	BufferedImage image = ImageIO.read(new File(image_path));
        	graphics.drawImage(image, 0+image_margin, 0+image_margin, dimension-image_margin*2, dimension-image_margin*2, null);
		}

        File file = new File(dest_path + File.separator + dest_name);
		ImageIO.write(result, "png", file);
		// Deleted when the JVM exits normally, so icon files don't pile up in the working
		// directory across runs.
		file.deleteOnExit();
        return file;
	}

	private static File createImageGIF(File icon, double rotation_factor) throws IOException {
		// Only the temp file's name is used; the header file and its frame PNGs are written next
		// to it in the working directory.
		return createImageGIF("./", File.createTempFile(".icon", ".mygif", new File("./")).getName(), icon, rotation_factor);
	}
	
	private static File createImageGIF(String dest_path, String dest_name, File icon, double rotation_factor) throws IOException {
		int rotation_time = 1;
		// Twenty frames. Because 360 / frame_count is integer division, each step is 18 degrees
		// times rotation_factor; for example, frame 5 with factor 1 is rotated by 90 degrees.
		int frame_count = 2 * 10;

		BufferedImage image = ImageIO.read(icon);
		File result = new File(dest_path + File.separator + dest_name);
		for(int i = 0; i < frame_count; i++) {
			BufferedImage frame = new BufferedImage(image.getWidth(), image.getHeight(), image.getType());
			Graphics graphics = frame.getGraphics();
			// The rotation is about the image center, and the bilinear result is drawn onto a
			// fresh frame of the same size and type.
			AffineTransform tx = AffineTransform.getRotateInstance(Math.toRadians(360 / frame_count * i * rotation_factor), image.getWidth()/2, image.getHeight()/2);
			AffineTransformOp op = new AffineTransformOp(tx, AffineTransformOp.TYPE_BILINEAR);
			graphics.drawImage(op.filter(image, null), 0, 0, null);

			// Frames are named <dest_name>.<i>.png, i.e. from .0.png to .19.png.
			ImageIO.write(frame, "png", new File(dest_path + File.separator + dest_name + "." + i + ".png"));			
		}
		
		// write animation header: 1 followed by the frame count
		try(DataOutputStream out = new DataOutputStream(new FileOutputStream(result))) {
			out.writeInt(1);
			out.writeInt(frame_count);
		}

		result.deleteOnExit();
		return result;
	}
	
	/**
	 * Sets up the CI indicator and repeatedly tries to establish a connection to the 
	 * CI master.
	 */
	public static void main(String[] args) throws InterruptedException, ClassNotFoundException {
		// check command line arguments
		if(args.length != 3) {
			System.err.println("Please provide url and port for the CI master, and the project!");
			System.exit(1);
		}
		HOST = args[0];
		// A non-numeric port throws NumberFormatException here, outside the catch below, so main
		// ends with that exception.
		PORT = Integer.parseInt(args[1]);
		PROJECT = args[2];
		try {
			// main() returns only by throwing; any Throwable, including an InterruptedException
			// from its sleeps, is logged and ends the process with status 1.
			main();
		} catch(Throwable t) {
			LOGGER.log(Level.SEVERE, "unexpected fatal error", t);
			System.exit(1);
		}
	}
	
	/**
	 * Sets up the CI indicator and repeatedly tries to establish a connection to the 
	 * CI master.
	 */
	public static void main() throws InterruptedException, ClassNotFoundException {
		// just show the CI master icon
		CI_INDICATOR.setState(CIState.DISCONNECTED);
		// The CI indicator stays visible for the whole run; only build indicators are hidden on
		// disconnect.
		CI_INDICATOR.setVisible(true);
		
		LOGGER.log(Level.INFO, "starting");
		
		// repeatedly try to get a remote reference to the server
		while(true) {
			long delay; // timeout before the next attempt to reconnect
			try {
				RemoteMaster master = getMaster();
				RemoteProject project = master.getProject(PROJECT);
				// A missing project is handled like an unreachable master and retried after
				// RECONNECT_INTERVAL.
				if(project == null) throw new ConnectException("No such project");
				run(master, project);
				
				// run() returns normally only when the master's ID has changed, so the client
				// reconnects immediately.
				delay = 0;
			} catch(ConnectException | NotBoundException e) {
				delay = RECONNECT_INTERVAL;
			} catch(RemoteException e) {
				LOGGER.log(Level.SEVERE, "internal error", e);
				delay = ERROR_DELAY;
			} finally {
				// Runs after success and failure alike, so stale states are cleared before the
				// next attempt.
				CI_INDICATOR.setState(CIState.DISCONNECTED);
				BUILD_INDICATORS.values().forEach(i -> i.setVisible(false));
			}
			Thread.sleep(delay);
		}
	}

	/**
	 * getRegistry only builds a stub; the registry is first contacted in lookup, whose
	 * ConnectException or NotBoundException sends main into the reconnect delay.
	 */
	private static RemoteMaster getMaster() throws RemoteException, NotBoundException {
		// get a reference to the RMI registry of the remote device
		Registry registry = LocateRegistry.getRegistry(HOST, PORT);
		
		// try to get the remote master
		return (RemoteMaster) registry.lookup("CI_Master");
	}
	
	/**
	 * Connected to the master, so runs the main loop of listening for CI status changes.
	 */
	private static void run(RemoteMaster master, RemoteProject project) throws RemoteException, InterruptedException {
		LOGGER.log(Level.INFO, "running");
		// The master's ID at connect time; the loop below ends once getID reports a different
		// value, letting main reconnect.
		final long id = master.getID();
		
		// create listener (if supported)
		final RemoteProject.Listener listener;
		if(canCallback(master)) {
			listener = new RemoteProject.Listener() {
				// Each event, whatever its BuildID, triggers a full reset of all environments.
				// These calls arrive on RMI threads, which is why reset is synchronized.
				@Override public void buildCreated(BuildID id) {reset(project, HOST, PORT);}
				@Override public void buildChanged(BuildID id) {reset(project, HOST, PORT);}
				@Override public void buildRemoved(BuildID id) {reset(project, HOST, PORT);}
			};
			// Exported on an anonymous port so the master can call it remotely; it is unexported
			// again in the finally block.
			UnicastRemoteObject.exportObject(listener, 0);
		} else {
			listener = null;
		}
		
		// keep monitoring the CI
		try {
			if(listener != null) project.addListener(listener);
			resetCIState(project);
			// With callbacks, one initial reset is needed because events arrive only for later
			// changes; without callbacks, the loop's first pass does it.
			if(listener != null) reset(project, HOST, PORT);
			// Each getID call doubles as a liveness check; a RemoteException here ends run and is
			// handled in main.
			while(id == master.getID()) {
				if(listener == null) {
					reset(project, HOST, PORT);
					// Math.min(15 min, 30 min) polls every 15 minutes.
					Thread.sleep(Math.min(POLL_INTERVAL, PING_INTERVAL));
				} else {
					// just periodically check again if the server is still alive
					Thread.sleep(PING_INTERVAL);
				}
			}
		} finally {
			if(listener != null) {
				try {
					// Failure to unregister is ignored, e.g. when the master is already gone; the
					// forced unexport happens regardless.
					project.removeListener(listener);
				} catch(RemoteException e) {
					/* don't really care */
				}
				UnicastRemoteObject.unexportObject(listener, true);
			}
		}
	}

	/**
	 * Probes callback support by exporting a no-op callback and asking the master; any
	 * RemoteException, including a failed export, counts as unsupported.
	 */
	private static boolean canCallback(RemoteMaster master) {
		RemoteCallbackable.RemoteCallback callback = () -> {};
		try {
			UnicastRemoteObject.exportObject(callback, 0);
			return master.canCallback(callback);
		} catch(RemoteException e) {
			return false;
		} finally {
			try {
				// Forced unexport in every case; NoSuchObjectException arises when the export
				// itself failed.
				UnicastRemoteObject.unexportObject(callback, true);
			} catch(NoSuchObjectException e) {
				// don't care
			}
		}
	}

	/**
	 * Synchronized so listener callbacks and the polling loop never update indicators, or create
	 * the same build indicator, concurrently.
	 */
	private static synchronized void reset(RemoteProject project, String host, int port) {
		try {
			// Environments are processed in BuildID's natural order, which also fixes the creation
			// order of new indicators; sorted() requires BuildID to be Comparable.
			for(BuildID env : Stream.of(project.getEnvironments()).sorted().toArray(BuildID[]::new)) {
				setBuildState(env, getBuildState(project, env));
			}
			// the master answered, also after an error of an earlier reset
			resetCIState(project);
		} catch (IOException e) {
			// Catches both RemoteException and icon-writing IOExceptions; the next callback or
			// poll retries, and a later success sets the CI indicator back to OK.
			LOGGER.log(Level.WARNING, "unexpected error", e);
			BUILD_INDICATORS.values().forEach(i -> i.setVisible(false));
			CI_INDICATOR.setState(CIState.DISCONNECTED);

			// just ignore for now and try again later
		}
	}

	/**
	 * Checks in priority order: no latest build or an unknown build result gives UNKNOWN, a failed
	 * build gives BUILD_FAILED, then each functional test in the project's order. Example: build
	 * passed, test A passed, test B false gives TEST_FAILED; had A's result been missing, UNKNOWN
	 * would win, since A is checked first.
	 */
	private static BuildState getBuildState(RemoteProject project, BuildID env) throws RemoteException {
		BuildID latest = project.getLatestBuild(env);
		if(latest == null) return BuildState.UNKNOWN;
		if(latest != null) {
			Boolean build = project.getBuildInfo(latest).getBuildResult();
			if(build == null) return BuildState.UNKNOWN;
			if(!build) return BuildState.BUILD_FAILED;			
		}
		for(String name : project.getFunctionalTests()) {
			// Each test is judged on the latest build that actually ran it, which may be older
			// than latest; tests never run in this environment are skipped.
			BuildID latestWithTest = project.getLatestBuildWithActionRun(env, Capability.FUNCTIONAL_TEST, name);
			if(latestWithTest != null) {
				// A results map with no entry for this test name also counts as UNKNOWN.
				Boolean test = project.getBuildInfo(latestWithTest).getTestResults().get(name);
				if(test == null) return BuildState.UNKNOWN;
				if(!test) return BuildState.TEST_FAILED;
			}
		}
		return BuildState.OK;
	}
	
	/**
	 * Changes the corresponding indicator program that is responsible for the build state of the given environment.
	 */
	private static void setBuildState(BuildID env, BuildState state) throws IOException {
		if(env == null || state == null) throw new NullPointerException();
		ApplicationIndicator<BuildState> indicator = getBuildIndicator(env);
		LOGGER.log(Level.INFO, "setting build indicator for " + env + " to " + state);
		indicator.setState(state);
		// Visibility is reapplied on every update because main and reset hide all build indicators
		// on disconnect.
		indicator.setVisible(SHOW_BUILDS);
	}
	
	private static ApplicationIndicator<BuildState> getBuildIndicator(BuildID env) throws IOException {
		if(env == null) throw new NullPointerException();
		// Only reached through reset, whose lock keeps two threads from creating an indicator for
		// the same environment.
		ApplicationIndicator<BuildState> build_indicator = BUILD_INDICATORS.get(env);
		if (build_indicator == null) {
			LOGGER.log(Level.INFO, "creating build indicator for " + env + " ...");
			// Icons overlay "<os>.png" from the working directory, named from env.getOS()
			// lowercased, on rounded squares. UNKNOWN uses a fully transparent color, so only the
			// OS image shows, and it has no sound. States, icons, texts and sounds share the same
			// order.
			build_indicator = ApplicationIndicatorFactory.create(
					"Build " + env,
					new BuildState[]{BuildState.UNKNOWN, BuildState.OK, BuildState.BUILD_FAILED, BuildState.PERFORMANCE_FAILED, BuildState.TEST_FAILED},
					new File[]{
							createImage(new Color(0, 0, 0, 0), 2, env.getOS().toLowerCase()+".png"),
							createImage(Color.GREEN, 2, env.getOS().toLowerCase()+".png"),
							createImage(Color.RED, 2, env.getOS().toLowerCase()+".png"),
							createImage(Color.CYAN, 2, env.getOS().toLowerCase()+".png"),
							createImage(Color.ORANGE, 2, env.getOS().toLowerCase()+".png"),},
					new String[]{
							"No build of " + env.toString() + " available",
							"Build and tests of " + env.toString() + " successful",
							"Build of " + env.toString() + " failed",
							"Performance test of " + env.toString() + " failed",
							"Test of " + env.toString() + " failed",},
					new File[]{
							null,
							OK_AUDIO, 
							ERROR_AUDIO, 
							ERROR_AUDIO,
							ERROR_AUDIO,},
					new MenuItem[]{
							new MenuItem("Build state " + env, BuildState.values()),
							new MenuItem("no build available yet - unknown", new BuildState[]{BuildState.UNKNOWN}),
							new MenuItem("ok", new BuildState[]{BuildState.OK}),
							new MenuItem("test failure", new BuildState[]{BuildState.TEST_FAILED}),
							new MenuItem("build failure", new BuildState[]{BuildState.BUILD_FAILED}),
							new MenuItem(new BuildState[]{BuildState.BUILD_FAILED, BuildState.TEST_FAILED}),
							new MenuItem("Examine ...", CI_APPLICATION != null ? () -> CI_APPLICATION.start(toClientParameters()) : null, new BuildState[]{BuildState.TEST_FAILED, BuildState.BUILD_FAILED}),
					});
			// New indicators start at UNKNOWN until setBuildState applies the real state.
			build_indicator.setState(BuildState.UNKNOWN);
			BUILD_INDICATORS.put(env, build_indicator);
		}
		return build_indicator;
	}
	
	private static String[] toClientParameters() {
		// Arguments for the client application: host, the port with "!" appended, and the project.
		return new String[]{HOST, String.valueOf(PORT) + "!", PROJECT};
	}
	
	private static void resetCIState(RemoteProject project) {
		LOGGER.log(Level.INFO, "checking CI status ...");
		
		// the CI state is currently always reported as OK
		LOGGER.log(Level.INFO, "setting CI indicator to OK ...");
		CI_INDICATOR.setState(CIState.OK);
	}
}
