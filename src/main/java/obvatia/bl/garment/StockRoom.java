/*
 * A persistent stockroom with a code, a name, the BusinessUnit that manages it, and flags for
 * fixed stockroom and volume check. StockRoomService picks the highest-priority stockroom of a
 * business unit and takes its first linked supplier as the default for advance purchasing.
 */
package obvatia.bl.garment;

import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.PersistentObject;

/**
 * Data of a StockRoom.
 */
public class StockRoom extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private String name;
	private BusinessUnit managedByBU;
	private boolean fixedStockroom;

	public StockRoom() {
	}

	public StockRoom(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public BusinessUnit getManagedByBU() {
		return managedByBU;
	}

	public void setManagedByBU(BusinessUnit managedByBU) {
		this.managedByBU = managedByBU;
	}

	public boolean isFixedStockroom() {
		return fixedStockroom;
	}

	public void setFixedStockroom(boolean fixedStockroom) {
		this.fixedStockroom = fixedStockroom;
	}

	/**
	 * Starts false, like fixedStockroom, until its setter runs.
	 */
	private boolean volumeCheck;
	public boolean isVolumeCheck() {
		return volumeCheck;
	}

	public void setVolumeCheck(boolean volumeCheck) {
		this.volumeCheck = volumeCheck;
	}

}
