/*
 * Persistent row of a workflow step that points to one Dialogs entry, which is null until
 * setDialog is called.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class WorkflowStepDlg extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Dialogs dialog;

	public WorkflowStepDlg() {
	}

	public WorkflowStepDlg(long id) {
		setID(id);
	}

	public Dialogs getDialog() {
		return dialog;
	}

	public void setDialog(Dialogs dialog) {
		this.dialog = dialog;
	}

}
