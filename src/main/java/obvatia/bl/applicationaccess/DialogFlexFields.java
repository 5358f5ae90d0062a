package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

/**
 * A child row that carries only its id and the pending-change flag. A new instance starts flagged
 * as unchanged.
 */
public class DialogFlexFields extends PersistentObject implements obvatia.bl.IPOChild {

	private static final long serialVersionUID = 1L;

	/** Pending change of this child row: N new, U updated, D deleted, blank unchanged. */
	private char dbFlag = ' ';


	public DialogFlexFields() {
	}

	public DialogFlexFields(long id) {
		setID(id);
	}


	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
