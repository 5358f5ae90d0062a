/*
 * Persistent group of five boolean switches (ask accept, confirm, remove, selectable, show) tied
 * to one Dialogs object. Every switch starts false and the dialogs link starts null.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Dialogs;

/**
 * Data of a FlagOptions.
 */
public class FlagOptions extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private boolean askAccept;
	private boolean confirm;
	private boolean remove;
	private boolean selectable;
	private boolean show;
	/**
	 * Held by reference. These options neither load nor check the Dialogs object.
	 */
	private Dialogs dialogs;

	public FlagOptions() {
	}

	public FlagOptions(long id) {
		setID(id);
	}

	/**
	 * Empty body, so the switches get no other defaults here.
	 */
	public void fillDefaultValues() {
	}

	public boolean isAskAccept() {
		return askAccept;
	}

	public void setAskAccept(boolean askAccept) {
		this.askAccept = askAccept;
	}

	public boolean isConfirm() {
		return confirm;
	}

	public void setConfirm(boolean confirm) {
		this.confirm = confirm;
	}

	public boolean isRemove() {
		return remove;
	}

	public void setRemove(boolean remove) {
		this.remove = remove;
	}

	public boolean isSelectable() {
		return selectable;
	}

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}

	public Dialogs getDialogs() {
		return dialogs;
	}

	public void setDialogs(Dialogs dialogs) {
		this.dialogs = dialogs;
	}

}
