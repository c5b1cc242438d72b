/*
 * Combo box model over the parameter list of an ActionResultsTableModel, read on every call so it
 * follows that list as it changes. The selection is kept as an index into that list, with -1 for
 * no selection.
 */
package at.jku.ssw.mevss.cerberus.ci.client.model.details;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

public class ParameterComboBoxModel extends AbstractListModel<String> implements ComboBoxModel<String> {

	private static final long serialVersionUID = -3208795000048510282L;
	private final ActionResultsTableModel actionResultsModel;
	private int selectedIndex = -1;

	public ParameterComboBoxModel(ActionResultsTableModel actionResultsModel) {
		this.actionResultsModel = actionResultsModel;
	}

	/**
	 * Clears the selection and reports the whole list as changed; with an empty list the range is
	 * 0 to -1.
	 */
	public void reset() {
		selectedIndex = -1;
		fireContentsChanged(this, 0, getSize() - 1);
	}

	@Override
	public int getSize() {
		return actionResultsModel.getParameters().size();
	}

	@Override
	public String getElementAt(int index) {
		if (index >= 0) {
			return actionResultsModel.getParameters().get(index);
		} else {
			return null;
		}
	}

	@Override
	public void setSelectedItem(Object anItem) {
		if (anItem == null) {
			selectedIndex = -1;
		} else {
			// indexOf compares with equals, so an item not in the list becomes -1 and
			// getSelectedItem then returns null.
			selectedIndex = actionResultsModel.getParameters().indexOf(anItem);
		}
	}

	@Override
	public Object getSelectedItem() {
		if (selectedIndex >= 0) {
			return getElementAt(selectedIndex);
		} else {
			return null;
		}
	}

}
