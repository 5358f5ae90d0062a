/*
 * Places one Dialogs entry in a WebMenuGroup at a given sequence number, as a persistent row that
 * implements IPOSequence.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class WebMenuDialog extends PersistentObject implements obvatia.bl.IPOSequence {

	private static final long serialVersionUID = 1L;

	/**
	 * A short, so sequence numbers range from -32768 to 32767. Nothing here enforces order or
	 * uniqueness within the group.
	 */
	private short sequenceNumber;
	private WebMenuGroup webMenuGroup;
	private Dialogs dialog;

	public WebMenuDialog() {
	}

	public WebMenuDialog(long id) {
		setID(id);
	}

	public short getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(short sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public WebMenuGroup getWebMenuGroup() {
		return webMenuGroup;
	}

	public void setWebMenuGroup(WebMenuGroup webMenuGroup) {
		this.webMenuGroup = webMenuGroup;
	}

	public Dialogs getDialog() {
		return dialog;
	}

	public void setDialog(Dialogs dialog) {
		this.dialog = dialog;
	}

}
