/*
 * Table cell renderer that shows a date as year-month-day hours:minutes:seconds text through one
 * shared SimpleDateFormat, and shows an empty cell for null.
 */
package at.jku.ssw.mevss.cerberus.ci.client.renderer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.swing.table.DefaultTableCellRenderer;

public class DateRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	public static final DateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	protected void setValue(Object value) {
		setText(value != null ? FORMAT.format(value) : "");
	}
}
