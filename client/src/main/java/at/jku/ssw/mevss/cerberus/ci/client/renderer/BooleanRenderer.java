/*
 * Maps a nullable Boolean to a fill colour and paints a whole table cell in that colour; the
 * static getColor is also shared by the array renderers.
 */
package at.jku.ssw.mevss.cerberus.ci.client.renderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class BooleanRenderer implements TableCellRenderer {

	@Override
	public Component getTableCellRendererComponent(JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
		return getTableCellRendererComponent((Boolean) value, isSelected);
	}

	/**
	 * A new component is created on every call; the value and selection flag are captured in it,
	 * not stored in the renderer.
	 */
	public Component getTableCellRendererComponent(final Boolean value, final boolean isSelected) {
		return new JComponent() {
			@Override
			public void paint(Graphics g) {
				g.setColor(getColor(value, isSelected));
				g.fillRect(0, 0, getWidth(), getHeight());
			}
		};
	}

	public static Color getColor(final Boolean value) {
		return getColor(value, false);
	}

	/**
	 * True gives green, false red and null light gray; a selected row gets the darker shade of
	 * each, so selection stays visible without losing the meaning of the colour.
	 */
	public static Color getColor(final Boolean value, final boolean isSelected) {
		Color c;

		if (value != null) {
			if (value) {
				c = Color.GREEN;
			} else {
				c = Color.RED;
			}
		} else {
			c = Color.LIGHT_GRAY;
		}

		if (isSelected) {
			c = c.darker();
		}

		return c;
	}
}
