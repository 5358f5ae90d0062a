/*
 * A persistent record that ties one RagReason to one Dialogs entry and carries a selectable flag.
 * It only stores these three values and has no logic of its own.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.scan.RagReason;

/**
 * Data of a RagReasonDialogs.
 */
public class RagReasonDialogs extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Dialogs dialogs;
	private boolean selectable;
	private RagReason ragReason;

	public RagReasonDialogs() {
	}

	public RagReasonDialogs(long id) {
		setID(id);
	}

	/**
	 * Sets nothing, so a new record keeps null references and selectable false until the setters
	 * run.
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

	public RagReason getRagReason() {
		return ragReason;
	}

	public void setRagReason(RagReason ragReason) {
		this.ragReason = ragReason;
	}

}
