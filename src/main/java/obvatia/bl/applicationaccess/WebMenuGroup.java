/*
 * Describes a web menu group as persistent data extending PersistentObjectDesc: its menu dialogs,
 * factory description, remark, sequence number, active flag and a dbFlag for its pending change.
 */
package obvatia.bl.applicationaccess;

import java.util.ArrayList;
import obvatia.bl.PersistentObjectDesc;

public class WebMenuGroup extends PersistentObjectDesc implements obvatia.bl.IPOSequence {

	private static final long serialVersionUID = 1L;

	/** Pending change of this child row: N new, U updated, D deleted, blank unchanged. */
	private char dbFlag = ' ';

	/**
	 * Starts as an empty list. The getter returns this same list and the setter stores the
	 * caller's list itself, so edits through either are seen by the group, and a null passed in
	 * stays null.
	 */
	private ArrayList<WebMenuDialog> allMenuDialogs = new ArrayList<>();
	private String factoryDescription;
	private String remark;
	/**
	 * Uses the same short range as WebMenuDialog's sequence number.
	 */
	private short sequenceNumber;
	private boolean active;

	public WebMenuGroup() {
	}

	public WebMenuGroup(long id) {
		setID(id);
	}

	public ArrayList<WebMenuDialog> getAllMenuDialogs() {
		return allMenuDialogs;
	}

	public void setAllMenuDialogs(ArrayList<WebMenuDialog> allMenuDialogs) {
		this.allMenuDialogs = allMenuDialogs;
	}

	public String getFactoryDescription() {
		return factoryDescription;
	}

	public void setFactoryDescription(String factoryDescription) {
		this.factoryDescription = factoryDescription;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public short getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(short sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}


	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
