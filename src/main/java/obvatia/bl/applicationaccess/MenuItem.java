/*
 * Holds one entry of a menu group: the Dialogs it refers to, its MenuGroup, an order number,
 * read-only and visible switches, and two character flags. It is plain state with getters and
 * setters.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObjectDesc;

public class MenuItem extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private char dbFlag;
	private char dbUserFlag;
	private Dialogs dialogs;
	private MenuGroup menuGroup;
	private long sequenceNumber;
	/**
	 * Both booleans start false, so a new item is hidden and not read-only until set.
	 */
	private boolean readOnly;
	private boolean visible;

	public MenuItem() {
	}

	public MenuItem(long id) {
		setID(id);
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public char getDbUserFlag() {
		return dbUserFlag;
	}

	public void setDbUserFlag(char dbUserFlag) {
		this.dbUserFlag = dbUserFlag;
	}

	public Dialogs getDialogs() {
		return dialogs;
	}

	public void setDialogs(Dialogs dialogs) {
		this.dialogs = dialogs;
	}

	public MenuGroup getMenuGroup() {
		return menuGroup;
	}

	public void setMenuGroup(MenuGroup menuGroup) {
		this.menuGroup = menuGroup;
	}

	public long getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(long sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

}
