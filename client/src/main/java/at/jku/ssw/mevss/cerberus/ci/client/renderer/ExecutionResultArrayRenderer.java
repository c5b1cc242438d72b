/*
 * Renders an array of ExecutionResult values in one of two modes that switchMode toggles. In the
 * default mode each result is reduced to a Boolean and painted by BooleanArrayRenderer. In the
 * other mode this renderer returns itself: it keeps the cell's values and selection state in
 * fields, then paints one bar per result with black separators and answers tooltips with the
 * result under the mouse pointer.
 */
package at.jku.ssw.mevss.cerberus.ci.client.renderer;

import at.jku.ssw.mevss.cerberus.ci.client.model.details.ExecutionResult;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.stream.Stream;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class ExecutionResultArrayRenderer extends DefaultTableCellRenderer {
	private final BooleanArrayRenderer booleanArrayRenderer = new BooleanArrayRenderer();

	/**
	 * Read on each render call, so after switchMode the next repaint uses the other mode.
	 */
	private boolean reduceToBoolean = true;

	// values of the cell last rendered, used for painting and tooltips
	private ExecutionResult[] currentValues;
	/**
	 * Selection state of the last rendered cell, applied by paint to darken every bar.
	 */
	private boolean darken;

	/**
	 * The table and cell coordinates of the last render call, which getToolTipText needs to look
	 * up the cell's width.
	 */
	private JTable table;
	private int row;
	private int column;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// The superclass call sets up the label's colours, border and font; in boolean mode its
		// component is discarded and only its side effects remain.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		this.table = table;
		this.row = row;
		this.column = column;

		return getTableCellRendererComponent((ExecutionResult[]) value, isSelected);
	}

	public Component getTableCellRendererComponent(final ExecutionResult[] values, final boolean isSelected) {
		if (reduceToBoolean) {
			return booleanArrayRenderer.getTableCellRendererComponent(Stream.of(values).map(x -> x.asBoolean()).toArray(Boolean[]::new), isSelected);
		} else {
			// These fields are overwritten on every render call, so paint and getToolTipText
			// always reflect the most recently rendered cell.
			currentValues = values;
			darken = isSelected;
			return this;
		}
	}

	@Override
	public void paint(Graphics g) {
		if (currentValues == null || currentValues.length == 0) {
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, getWidth(), getHeight());
		} else {
			int width = getWidth() / currentValues.length;
			int height = getHeight();

			for (int i = 0; i < currentValues.length; i++) {
				g.setColor(getColor(currentValues[i], darken));
				g.fillRect(width * i, 0, width, height);
				g.setColor(Color.BLACK);
				// The separator sits on each bar's left edge, so bar 0 gets a line at x = 0 and
				// there are as many lines as bars.
				g.drawLine(width * i, 0, width * i, height);
			}

			// draw last line of this cell (before next cell)
			g.drawLine(getWidth() - 1, 0, getWidth() - 1, height);

			// The colour is still black from the last separator, so the leftover pixels from the
			// integer division are filled black.
			g.fillRect(width * currentValues.length, 0, getWidth(), height);
		}
	}

	@Override
	public String getToolTipText(MouseEvent event) {
		if (currentValues == null || currentValues.length == 0) {
			return null;
		} else {
			Rectangle cell = table.getCellRect(row, column, false);
			// Same division as in paint: a 103-pixel cell with 4 results gives 25 pixels per
			// element.
			int widthPerElement = cell.width / currentValues.length;
			if (widthPerElement == 0) {
				// elements narrower than one pixel cannot be told apart
				return null;
			}

			// Clamping sends the leftover pixels to the last element: in the 103-pixel example x =
			// 102 gives 102 / 25 = 4, which is clamped to index 3.
			int element = Math.min(event.getX() / widthPerElement, currentValues.length - 1);
			return currentValues[element].toString();
		}
	}

	public static Color getColor(final ExecutionResult result, final boolean isSelected) {
		Color c;

		// RUN_ and TEST_ variants share a colour. A crash with a known bug gets a darker green, so
		// it reads close to success, and any constant not listed is painted black.
		switch (result) {
		case RUN_SUCCEEDED:
		case TEST_SUCCEEDED:
			c = Color.GREEN;
			break;
		case RUN_CRASHED:
		case TEST_CRASHED:
			c = Color.RED;
			break;
		case RUN_FAILED:
		case TEST_FAILED:
			c = Color.ORANGE;
			break;
		case RUN_TIMEOUT:
		case TEST_TIMEOUT:
			c = Color.MAGENTA;
			break;
		case RUN_CRASHED_WITH_KNOWN_BUG:
		case TEST_CRASHED_WITH_KNOWN_BUG:
			c = Color.GREEN.darker();
			break;
		case TEST_UNABLE:
			c = Color.LIGHT_GRAY;
			break;
		default:
			c = Color.BLACK;
		}

		if (isSelected) {
			c = c.darker();
		}

		return c;
	}

	public void switchMode() {
		reduceToBoolean = !reduceToBoolean;
	}

}
