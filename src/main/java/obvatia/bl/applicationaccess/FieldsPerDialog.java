/*
 * Links one field name to the Dialogs object it belongs to, through the dlg reference.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class FieldsPerDialog extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String field;
	/**
	 * Starts null until setDlg is called; the Dialogs object is held by reference, not copied.
	 */
	private Dialogs dlg;

	public FieldsPerDialog() {
	}

	public FieldsPerDialog(long id) {
		setID(id);
	}

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public Dialogs getDlg() {
		return dlg;
	}

	public void setDlg(Dialogs dlg) {
		this.dlg = dlg;
	}

}
