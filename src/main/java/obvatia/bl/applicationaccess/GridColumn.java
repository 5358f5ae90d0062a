package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

/**
 * A column of a Grid; unlike Dwh_StringDesc, its dbFlag starts blank, so a fresh instance counts
 * as unchanged.
 */
public class GridColumn extends PersistentObject implements obvatia.bl.IPOChild {

	private static final long serialVersionUID = 1L;

	/** Pending change of this child row: N new, U updated, D deleted, blank unchanged. */
	private char dbFlag = ' ';

	private Grid grid;
	private String name;

	public GridColumn() {
	}

	public GridColumn(long id) {
		setID(id);
	}

	public Grid getGrid() {
		return grid;
	}

	public void setGrid(Grid grid) {
		this.grid = grid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}


	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
