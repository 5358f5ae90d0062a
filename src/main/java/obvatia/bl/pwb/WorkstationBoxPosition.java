/*
 * Stores where a box number is placed at a workstation as an X and Y position, with no range
 * checks on any of the three numbers.
 */
package obvatia.bl.pwb;

import obvatia.bl.PersistentObject;

/**
 * Data of a WorkstationBoxPosition.
 */
public class WorkstationBoxPosition extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private int boxNumber;
	/**
	 * The coordinates are plain ints, and this class defines neither their unit nor their origin.
	 */
	private int positionX;
	private int positionY;

	public WorkstationBoxPosition() {
	}

	public WorkstationBoxPosition(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public int getBoxNumber() {
		return boxNumber;
	}

	public void setBoxNumber(int boxNumber) {
		this.boxNumber = boxNumber;
	}

	public int getPositionX() {
		return positionX;
	}

	public void setPositionX(int positionX) {
		this.positionX = positionX;
	}

	public int getPositionY() {
		return positionY;
	}

	public void setPositionY(int positionY) {
		this.positionY = positionY;
	}

}
