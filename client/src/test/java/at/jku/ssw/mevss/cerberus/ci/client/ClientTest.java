/*
 * Checks that Client.getConnection, given an address whose port is not a number, shows an input
 * error and then the master prompt, and returns null once both are dismissed. It is skipped on
 * headless systems.
 */
package at.jku.ssw.mevss.cerberus.ci.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.Timer;

import org.junit.Assume;
import org.junit.Test;

/**
 * The client's connection prompt; needs a display (e.g. xvfb-run), its dialogs are closed as they show.
 */
public class ClientTest {

	@Test(timeout = 20000)
	public void aForcedConnectionThatCannotBeUsedIsAskedForInstead() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		List<String> dialogs = new ArrayList<>();
		// Runs on the event thread every 200 ms, recording and disposing each showing dialog so
		// the blocking call can return.
		Timer closer = new Timer(200, e -> {
			for (Window window : Window.getWindows())
				if (window instanceof JDialog && window.isShowing()) {
					dialogs.add(((JDialog) window).getTitle());
					window.dispose();
				}
		});
		closer.start();
		assertNull(Client.getConnection("127.0.0.1:x!"));
		closer.stop();
		assertEquals(List.of("Input Error", "Master"), dialogs);
	}
}
