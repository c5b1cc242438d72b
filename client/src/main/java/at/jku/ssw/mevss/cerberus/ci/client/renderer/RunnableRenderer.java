/*
 * Shows a Runnable cell value as a button labelled with the column name, acting as both renderer
 * and editor so the button can be clicked. The button is disabled when the value is null, and a
 * click ends editing before running the action.
 */
package at.jku.ssw.mevss.cerberus.ci.client.renderer;

import at.jku.ssw.mevss.cerberus.ci.interfaces.rmi.BuildID;

import java.awt.Component;
import java.awt.Insets;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class RunnableRenderer extends AbstractCellEditor implements TableCellRenderer, TableCellEditor {
	private static final long serialVersionUID = 889164943762575610L;

	/**
	 * One shared instance can serve as both the renderer and the editor for a column.
	 */
	public static final RunnableRenderer INSTANCE = new RunnableRenderer();

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		// The cell value must be a Runnable or null.
		return getTableCellEditor(table.getColumnName(column), (Runnable) value);
	}

	private Component getTableCellEditor(String name, Runnable runnable) {
		JButton btn = new JButton(name);
		btn.setMargin(new Insets(2, 2, 2, 2));
		btn.setEnabled((runnable != null));
		// Listeners registered in this order run editing cancellation first, so the table leaves
		// edit mode before the action runs. A cancel stores no value back into the model.
		btn.addActionListener(e -> cancelCellEditing());
		btn.addActionListener(e -> runnable.run());
		return btn;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// Rendering builds the same button as editing, so the cell looks the same whether or not
		// it is being edited.
		return getTableCellEditorComponent(table, value, isSelected, row, column);
	}

	@Override
	public Object getCellEditorValue() {
		return Boolean.FALSE;
	}

	@FunctionalInterface
	public interface Action {
		void run(BuildID buildId);
	}
}
