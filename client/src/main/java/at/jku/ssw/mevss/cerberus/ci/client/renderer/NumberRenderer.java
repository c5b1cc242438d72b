/*
 * Formats numeric cell values as right-aligned labels, showing zero values in light gray and
 * turning Double, Percentage and Average values into text with three decimals and thousands
 * grouping.
 */
package at.jku.ssw.mevss.cerberus.ci.client.renderer;

import java.awt.Color;
import java.awt.Component;
import java.text.DecimalFormat;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellRenderer;

public class NumberRenderer implements TableCellRenderer {

	public NumberRenderer() {
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean hasFocus, int row, int col) {
		// A fresh label is built on every call, so styling from one cell never carries over to the
		// next.
		final JLabel label = new JLabel();
		label.setHorizontalAlignment(JLabel.RIGHT);

		if (selected) {
			label.setOpaque(true);
			label.setBackground(UIManager.getDefaults().getColor("List.selectionBackground"));
		}

		if (hasFocus) {
			label.setBorder(LineBorder.createBlackLineBorder());
		}

		// The pattern always shows three decimals and groups thousands, so 1234.5 becomes
		// "1,234.500".
		final DecimalFormat format = new DecimalFormat("#,##0.000");

		if (value != null) {
			// Any non-null value must be a Number, or this cast throws; null leaves the label
			// empty.
			if (((Number) value).doubleValue() == 0) {
				label.setForeground(Color.LIGHT_GRAY);
			}

			if (value instanceof Double) {
				label.setText(format.format(value));
			} else if (value instanceof Long) {
				label.setText(value.toString());
			} else if (value instanceof Percentage) {
				label.setText(format.format(value) + "%");
			} else if (value instanceof Average<?>) {
				// An average is shown with its lower and upper error, so a Double average of 2.5
				// with errors 0.1 and 0.2 becomes "2.500 (-0.100,+0.200)"; the percentage form
				// adds a % to each of the three numbers.
				Average<?> avg = (Average<?>) value;

				if (avg.value instanceof Double) {
					label.setText(format.format(avg.value.doubleValue()) + " (-" + format.format(avg.errorDown.doubleValue()) + ",+" + format.format(avg.errorUp.doubleValue()) + ")");
				} else if (avg.value instanceof Percentage) {
					label.setText(format.format(avg.value.doubleValue()) + "% (-" + format.format(avg.errorDown.doubleValue()) + "%,+" + format.format(avg.errorUp.doubleValue()) + "%)");
				} else {
					label.setText(avg.value + " (-" + avg.errorDown + ",+" + avg.errorUp + ")");
				}
			} else {
				label.setText(value.toString());
			}
		}

		return label;
	}
}
