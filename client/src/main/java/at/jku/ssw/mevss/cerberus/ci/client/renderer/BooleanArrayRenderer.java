/*
 * Paints an array of nullable Booleans as one horizontal strip of equal-width colour bars, one bar
 * per element, taking the colours from BooleanRenderer; a null or empty array paints the whole
 * cell white.
 */
package at.jku.ssw.mevss.cerberus.ci.client.renderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class BooleanArrayRenderer implements TableCellRenderer {
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// The value must be a Boolean[] or null; any other type throws ClassCastException here.
		return getTableCellRendererComponent((Boolean[]) value, isSelected);
	}

	public Component getTableCellRendererComponent(final Boolean[] values, final boolean isSelected) {
		return new JComponent() {
			@Override
			public void paint(Graphics g) {
				if (values == null || values.length == 0) {
					g.setColor(Color.WHITE);
					g.fillRect(0, 0, getWidth(), getHeight());
				} else {
					// Integer division leaves up to length-1 spare pixels: a cell 10 pixels wide
					// with 3 values gets bars of 3 pixels each, covering pixels 0 to 8.
					int width = getWidth() / values.length;
					int height = getHeight();

					for (int i = 0; i < values.length; i++) {
						g.setColor(BooleanRenderer.getColor(values[i], isSelected));
						g.fillRect(width * i, 0, width, height);
					}

					// The graphics colour is still the last element's colour, so the leftover
					// pixels (pixel 9 in the 10-pixel example) extend the last bar to the right
					// edge.
					g.fillRect(width * values.length, 0, getWidth(), height);
				}
			}
		};
	}
}
