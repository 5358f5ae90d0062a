/*
 * Holds one dialog's code, flex-field flag and description on top of the inherited description
 * base; FieldsPerDialog rows point back to a Dialogs object through their dlg field.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObjectDesc;

public class Dialogs extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private String code;
	/**
	 * Starts false, so a dialog built with either constructor has flex fields off until
	 * setFlexFields is called.
	 */
	private boolean flexFields;
	private String description;

	public Dialogs() {
	}

	public Dialogs(long id) {
		setID(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public boolean isFlexFields() {
		return flexFields;
	}

	public void setFlexFields(boolean flexFields) {
		this.flexFields = flexFields;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
