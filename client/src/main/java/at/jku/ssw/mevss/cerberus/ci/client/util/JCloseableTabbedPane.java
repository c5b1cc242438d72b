/*
 * Extends the tabbed pane so that a tab can be given a header with an "x" button. Clicking it
 * removes the tab, found by its title, and then runs an optional callback. Tabs can also be
 * selected by title.
 */
package at.jku.ssw.mevss.cerberus.ci.client.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class JCloseableTabbedPane extends JTabbedPane {

	private static final long serialVersionUID = 1342123737514379547L;

	@Override
	public void addTab(final String title, final Icon icon, final Component component) {
		addTab(title, icon, component, false, null);
	}

	/**
	 * An onClose callback is only accepted for a closeable tab; passing one with closeable false
	 * throws IllegalArgumentException.
	 */
	public void addTab(final String title, final Icon icon, final Component content, final boolean closeable, final Runnable onClose) {
		if (!closeable && onClose != null) {
			throw new IllegalArgumentException();
		}

		// Taken before the tab is added, the current count equals the index the new tab will get.
		final int index = getTabCount();

		super.addTab(title, icon, content);

		if (closeable) {
			// When no custom tab component is set, a label built from the title and icon becomes
			// the header. A closeable tab is also selected as soon as it is added.
			Component header = createHeader(title, icon, getTabComponentAt(index), onClose);

			setTabComponentAt(index, header);
			setSelectedIndex(index);
		}
	}

	private Component createHeader(final String title, final Icon icon, final Component header_, final Runnable onClose) {
		final Component header = (header_ != null) ? header_ : new JLabel(title, icon, JLabel.LEFT);

		final JButton button = new JButton("x");
		button.setPreferredSize(new Dimension(20, 20));
		button.addActionListener(e -> close(title, onClose));

		final JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
		panel.add(header);
		panel.add(button);

		return panel;
	}

	private void close(final String title, final Runnable onClose) {
		// The index is looked up at click time, not captured when the tab was added, because
		// removing other tabs shifts indices. With duplicate titles the first matching tab is
		// removed.
		removeTabAt(getIndexOfTab(title));
		if (onClose != null) {
			onClose.run();
		}
	}

	private int getIndexOfTab(final String title) {
		for (int i = 0; i < getTabCount(); i++) {
			if (getTitleAt(i).equals(title)) {
				return i;
			}
		}
		// -1 means no tab has that title.
		return -1;
	}

	/**
	 * Selects the first tab whose title equals the header and reports whether one was found.
	 */
	public boolean selectTab(String header) {
		for (int i = 0; i < getTabCount(); i++) {
			String name = getTitleAt(i);

			if (header.equals(name)) {
				setSelectedIndex(i);
				return true;
			}
		}

		return false;
	}
}
