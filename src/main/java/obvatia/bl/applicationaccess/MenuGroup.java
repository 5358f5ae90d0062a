/*
 * Holds one group of a menu: its Menu, its list of MenuItem objects, an order number, a visibility
 * switch and two character flags. MenuItem links back through its own menuGroup field. The two
 * sides are set independently, so a caller must keep them in step.
 */
package obvatia.bl.applicationaccess;

import java.util.ArrayList;
import java.util.List;
import obvatia.bl.PersistentObjectDesc;

public class MenuGroup extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private char dbUserFlag;
	private Menu menu;
	/**
	 * Starts as an empty list, so getMenuItems is not null on a new object. The getter returns
	 * this same list and setMenuItems replaces it, so a null can still be stored.
	 */
	private List<MenuItem> menuItems = new ArrayList<>();
	private long sequenceNumber;
	private boolean visible;
	private char dbFlag;
	private MenuItem menuItem;

	public MenuGroup() {
	}

	public MenuGroup(long id) {
		setID(id);
	}

	public char getDbUserFlag() {
		return dbUserFlag;
	}

	public void setDbUserFlag(char dbUserFlag) {
		this.dbUserFlag = dbUserFlag;
	}

	public Menu getMenu() {
		return menu;
	}

	public void setMenu(Menu menu) {
		this.menu = menu;
	}

	public List<MenuItem> getMenuItems() {
		return menuItems;
	}

	public void setMenuItems(List<MenuItem> menuItems) {
		this.menuItems = menuItems;
	}

	public long getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(long sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public MenuItem getMenuItem() {
		return menuItem;
	}

	public void setMenuItem(MenuItem menuItem) {
		this.menuItem = menuItem;
	}

}
