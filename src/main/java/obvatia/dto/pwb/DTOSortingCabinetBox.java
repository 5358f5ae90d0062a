/*
 * Describes one box of a sorting cabinet. It records the box's row, position and box number, a
 * customer, a workstation as a code-and-description object, an item quantity and the time of the
 * last input. The ID is held by PersistentObject.
 */
package obvatia.dto.pwb;

import obvatia.bl.PersistentObject;
import java.sql.Timestamp;
import obvatia.dto.DTOCodeDesc;
import obvatia.dto.customer.DTOCustomerInfo;

/**
 * Data of a DTOSortingCabinetBox.
 */
public class DTOSortingCabinetBox extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * boxNumber, position and rowNumber are three separate ints. The class checks them neither
	 * against each other nor against any cabinet size.
	 */
	private int boxNumber;
	private DTOCustomerInfo customer;
	/**
	 * Null until set. getLastInTimestamp returns the stored Timestamp object itself.
	 */
	private Timestamp lastInTimestamp;
	private int position;
	/**
	 * Defaults to 0, and setQuantity accepts any int, including negatives.
	 */
	private int quantity;
	private int rowNumber;
	private DTOCodeDesc workstation;

	public DTOSortingCabinetBox() {
	}

	/**
	 * Passes the ID to PersistentObject instead of storing it in this class.
	 */
	public DTOSortingCabinetBox(long id) {
		super(id);
	}

	public int getBoxNumber() {
		return boxNumber;
	}

	public void setBoxNumber(int boxNumber) {
		this.boxNumber = boxNumber;
	}

	public DTOCustomerInfo getCustomer() {
		return customer;
	}

	public void setCustomer(DTOCustomerInfo customer) {
		this.customer = customer;
	}

	public Timestamp getLastInTimestamp() {
		return lastInTimestamp;
	}

	public void setLastInTimestamp(Timestamp lastInTimestamp) {
		this.lastInTimestamp = lastInTimestamp;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public int getRowNumber() {
		return rowNumber;
	}

	public void setRowNumber(int rowNumber) {
		this.rowNumber = rowNumber;
	}

	public DTOCodeDesc getWorkstation() {
		return workstation;
	}

	public void setWorkstation(DTOCodeDesc workstation) {
		this.workstation = workstation;
	}

}
