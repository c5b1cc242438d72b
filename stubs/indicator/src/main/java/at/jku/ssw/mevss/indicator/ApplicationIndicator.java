// Stand-in for at.jku.ssw.mevss.indicator.ApplicationIndicator (desktop-indicator library, no registry serves it).
package at.jku.ssw.mevss.indicator;

import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * An indicator showing one of its states by icon, description and menu: in the system tray where
 * the desktop has one, else in a small window; on a headless machine only in the log.
 */
public class ApplicationIndicator<S> {
	private static final Logger LOGGER = Logger.getLogger("indicator");
	private static final int SIZE = 32;
	private static int windows = 0;

	/**
	 * A menu entry shown in the listed states: a separator (no label), a text line (no action) or
	 * an item running its action.
	 */
	public static class MenuItem {
		final String label;
		final Runnable action;
		final List<Object> states;

		public MenuItem(Object[] states) {
			this(null, null, states);
		}

		public MenuItem(String label, Object[] states) {
			this(label, null, states);
		}

		public MenuItem(String label, Runnable action, Object[] states) {
			this.label = label;
			this.action = action;
			this.states = Arrays.asList(states);
		}
	}

	private final String name;
	private final List<S> states;
	private final Image[] icons;
	private final String[] descriptions;
	private final File[] sounds;
	private final MenuItem[] menu;
	private S state;
	private boolean visible;
	private TrayIcon trayIcon;
	private JFrame window;

	ApplicationIndicator(String name, S[] states, Image[] icons, String[] descriptions, File[] sounds, MenuItem[] menu) {
		this.name = name;
		this.states = Arrays.asList(states);
		this.icons = icons;
		this.descriptions = descriptions;
		this.sounds = sounds;
		this.menu = menu;
	}

	public synchronized void setState(S state) {
		if(state.equals(this.state)) return;
		this.state = state;
		int i = states.indexOf(state);
		LOGGER.info(name + ": " + descriptions[i]);
		if(sounds[i] != null) play(sounds[i]);
		if(!GraphicsEnvironment.isHeadless()) SwingUtilities.invokeLater(() -> show(i));
	}

	public synchronized void setVisible(boolean visible) {
		this.visible = visible;
		if(!GraphicsEnvironment.isHeadless()) SwingUtilities.invokeLater(() -> show(states.indexOf(state)));
	}

	/** Shows (or hides) the icon, the description and the menu of state i on the event thread. */
	private synchronized void show(int i) {
		try {
			if(SystemTray.isSupported()) {
				if(trayIcon == null) {
					trayIcon = new TrayIcon(icons[i]);
					trayIcon.setImageAutoSize(true);
				}
				PopupMenu popup = new PopupMenu(name);
				for(MenuItem item : menu) {
					if(!item.states.contains(state)) continue;
					if(item.label == null) {
						popup.addSeparator();
					} else {
						java.awt.MenuItem entry = new java.awt.MenuItem(item.label);
						entry.setEnabled(item.action != null);
						if(item.action != null) entry.addActionListener(e -> item.action.run());
						popup.add(entry);
					}
				}
				trayIcon.setImage(icons[i]);
				trayIcon.setToolTip(descriptions[i]);
				trayIcon.setPopupMenu(popup);
				List<TrayIcon> shown = Arrays.asList(SystemTray.getSystemTray().getTrayIcons());
				if(visible && !shown.contains(trayIcon)) SystemTray.getSystemTray().add(trayIcon);
				if(!visible) SystemTray.getSystemTray().remove(trayIcon);
			} else {
				if(window == null) {
					window = new JFrame(name);
					window.setUndecorated(true);
					window.setLocation(0, windows++ * (SIZE + 24));
				}
				JMenu popup = new JMenu(name);
				popup.setIcon(new ImageIcon(icons[i].getScaledInstance(SIZE, SIZE, Image.SCALE_SMOOTH)));
				for(MenuItem item : menu) {
					if(!item.states.contains(state)) continue;
					if(item.label == null) {
						popup.addSeparator();
					} else {
						JMenuItem entry = new JMenuItem(item.label);
						entry.setEnabled(item.action != null);
						if(item.action != null) entry.addActionListener(e -> item.action.run());
						popup.add(entry);
					}
				}
				JMenuBar bar = new JMenuBar();
				bar.setLayout(new BoxLayout(bar, BoxLayout.X_AXIS));
				bar.add(popup);
				bar.add(new JLabel(" " + descriptions[i] + " "));
				window.setJMenuBar(bar);
				window.pack();
				window.setVisible(visible);
			}
		} catch(Exception e) {
			LOGGER.log(Level.WARNING, "cannot show " + name, e);
		}
	}

	/** Plays the sound file where the machine has audio. */
	private static void play(File sound) {
		try {
			Clip clip = AudioSystem.getClip();
			clip.open(AudioSystem.getAudioInputStream(sound));
			clip.addLineListener(e -> {if(e.getType() == LineEvent.Type.STOP) clip.close();});
			clip.start();
		} catch(Exception | LinkageError e) {
			LOGGER.log(Level.FINE, "cannot play " + sound, e);
		}
	}
}
