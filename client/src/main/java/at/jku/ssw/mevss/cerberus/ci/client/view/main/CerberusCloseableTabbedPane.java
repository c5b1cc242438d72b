/*
 * Tabbed pane of the main window that holds the Overview and History tabs and opens closeable
 * details tabs for single builds. A details tab is keyed by a header made from the build id and
 * its value in RemoteProjectAccess; when selectTab finds no tab for that header, a DetailsView is
 * built. A list of Closeable objects is shared between that view and the tab's close callback, so
 * whatever the view registers is closed when the tab closes. The owning frame is packed again
 * after each of these calls.
 */
package at.jku.ssw.mevss.cerberus.ci.client.view.main;

import at.jku.ssw.mevss.cerberus.ci.client.Client;
import at.jku.ssw.mevss.cerberus.ci.client.data.RemoteProjectAccess;
import at.jku.ssw.mevss.cerberus.ci.client.errors.Errors;
import at.jku.ssw.mevss.cerberus.ci.client.util.JCloseableTabbedPane;
import at.jku.ssw.mevss.cerberus.ci.client.view.details.DetailsView;
import at.jku.ssw.mevss.cerberus.ci.client.view.history.HistoryView;
import at.jku.ssw.mevss.cerberus.ci.client.view.overview.OverviewView;
import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.BuildID;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.Closeable;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;

public class CerberusCloseableTabbedPane extends JCloseableTabbedPane {

	private static final long serialVersionUID = 1L;

	private final Logger LOGGER = Logger.getLogger(getClass().getSimpleName());

	private final JFrame parentFrame;

	public CerberusCloseableTabbedPane(JFrame parentFrame) {
		this.parentFrame = parentFrame;
	}

	public void openTestDetails(RemoteProjectAccess data, BuildID id, String test) {
		LOGGER.fine("opening UI - Details for " + id);
		String header = Client.createDetailsHeader(id, data.getValue(id));
		// Opening the same build twice only selects the existing tab, so the test argument of the
		// second call is then ignored.
		if (!selectTab(header)) {
			List<Closeable> closeables = new ArrayList<>();
			// The list starts empty; the DetailsView fills it, and closeAll reads it once the tab
			// is closed.
			JComponent content = createDetails(data, id, test, null, closeables);
			ImageIcon icon = getEnvironmentIcon(id.toEnv());
			addTab(header, icon, content, true, () -> closeAll(closeables));
		}
		// Runs whether or not a new tab was added.
		parentFrame.pack();
	}

	/**
	 * Works like openTestDetails, but passes the name on as the performance test and leaves the
	 * functional test null.
	 */
	public void openPerformanceTestDetails(RemoteProjectAccess data, BuildID id, String performanceTest) {
		LOGGER.fine("opening UI - Details for " + id);
		String header = Client.createDetailsHeader(id, data.getValue(id));
		if (!selectTab(header)) {
			List<Closeable> closeables = new ArrayList<>();
			JComponent content = createDetails(data, id, null, performanceTest, closeables);
			ImageIcon icon = getEnvironmentIcon(id.toEnv());
			addTab(header, icon, content, true, () -> closeAll(closeables));
		}
		parentFrame.pack();
	}

	public OverviewView addOverview(RemoteProjectAccess data) {
		OverviewView overview = new OverviewView(data, this);
		addTab("Overview", overview);
		parentFrame.pack();
		return overview;
	}

	public HistoryView addHistory(RemoteProjectAccess data) throws RemoteException {
		HistoryView history = new HistoryView(data, this);
		addTab("History", history);
		parentFrame.pack();
		return history;
	}

	private JComponent createDetails(RemoteProjectAccess data, BuildID id, String test, String performanceTest,
			List<Closeable> closeables) {
		LOGGER.fine("creating UI - Details for " + id);
		return new DetailsView(this, data, id, test, performanceTest, closeables);
	}

	private ImageIcon getEnvironmentIcon(BuildID env) {
		int size = 15;
		// The image file name is the environment's OS in lower case plus ".png", resolved relative
		// to the working directory.
		ImageIcon icon = new ImageIcon(env.toEnv().getOS().toLowerCase() + ".png");
		Image image = icon.getImage();
		BufferedImage buffer = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
		// Scales the image to 15 by 15 pixels in a transparent ARGB buffer, so icons of any source
		// size line up in the tab strip.
		buffer.getGraphics().drawImage(image, 0, 0, size, size, null);
		return new ImageIcon(buffer);
	}

	/**
	 * Closes in list order; an IOException is reported in a dialog and the loop goes on with the
	 * next entry, so one failure does not leave the rest open.
	 */
	private void closeAll(List<Closeable> closeables) {
		for (Closeable closeable : closeables) {
			try {
				closeable.close();
			} catch (IOException e) {
				Errors.showInternal(this, e);
			}
		}
	}

}
