/*
 * Pairs an occupation level with its department. Both are primitives that read 0 until set, and no
 * range is checked on the level.
 */
package obvatia.dto.la;

import java.io.Serializable;

/**
 * Data of a LAOccupancyLevelsTransactionDTO.
 */
public class LAOccupancyLevelsTransactionDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private int occupationLevel;
	private long departmentID;

	public int getOccupationLevel() {
		return occupationLevel;
	}

	public void setOccupationLevel(int occupationLevel) {
		this.occupationLevel = occupationLevel;
	}

	public long getDepartmentID() {
		return departmentID;
	}

	public void setDepartmentID(long departmentID) {
		this.departmentID = departmentID;
	}

}
