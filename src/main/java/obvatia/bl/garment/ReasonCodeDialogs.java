/*
 * A persistent record that ties one ReasonCode to one Dialogs entry and carries a selectable flag.
 * It only stores these three values and has no logic of its own.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Dialogs;

/**
 * Data of a ReasonCodeDialogs.
 */
public class ReasonCodeDialogs extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Dialogs dialogs;
	private boolean selectable;
	private ReasonCode reasonCode;

	public ReasonCodeDialogs() {
	}

	public ReasonCodeDialogs(long id) {
		setID(id);
	}

	/**
	 * Leaves every field at its Java default, which is null for the references and false for
	 * selectable.
	 */
	public void fillDefaultValues() {
	}

	public Dialogs getDialogs() {
		return dialogs;
	}

	public void setDialogs(Dialogs dialogs) {
		this.dialogs = dialogs;
	}

	public boolean isSelectable() {
		return selectable;
	}

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

}
