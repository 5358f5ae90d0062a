/*
 * Holds one box of a sorting cabinet: its box, row and position numbers, customer, workstation,
 * last-in time, a quantity and a list of its contents, all reached only through getters and
 * setters. No method checks or derives one field from another, so quantity is stored as given and
 * is not counted from the content list, and every field keeps its Java default (0 or null) until a
 * setter runs.
 */
package obvatia.bl.pwb;

import java.util.ArrayList;
import java.sql.Timestamp;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Customer;

/**
 * Data of a SortingCabinetBox.
 */
public class SortingCabinetBox extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private int boxNumber;
	private Customer customer;
	private Timestamp lastInTimestamp;
	private int position;
	private int quantity;
	private int rowNumber;
	private Workstation workstation;
	/**
	 * Holds the caller's list itself rather than a copy and is null until setAllContent runs;
	 * nothing here points each entry's back-reference at this box.
	 */
	private ArrayList<SortingCabinetBoxContents> allContent;

	public SortingCabinetBox() {
	}

	public SortingCabinetBox(long id) {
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

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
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

	public Workstation getWorkstation() {
		return workstation;
	}

	public void setWorkstation(Workstation workstation) {
		this.workstation = workstation;
	}

	public ArrayList<SortingCabinetBoxContents> getAllContent() {
		return allContent;
	}

	public void setAllContent(ArrayList<SortingCabinetBoxContents> allContent) {
		this.allContent = allContent;
	}

}
