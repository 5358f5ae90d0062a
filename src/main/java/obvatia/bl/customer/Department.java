/*
 * A department of a customer: code, description, number, legacy code, occupancy, cost center,
 * distribution points, flags for emailing delivery notes and consignment notes, and a transfer id.
 * All members are plain field accessors with no validation. fillDefaultValues sets nothing, so a
 * new instance has false flags, zero numbers and null references.
 */
package obvatia.bl.customer;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;

/**
 * Persistent object: department record, with the fields its persistence delegate reads and writes.
 */
public class Department extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private boolean active;
	private String code;
	private boolean consignmentnoteToEmail;
	private CostCenter costCenter;
	private Customer customer;
	private boolean delNoteToEmail;
	private String description;
	/**
	 * The element type is Object, so the list accepts any value. The getter hands back the same
	 * list the setter received, so changes made by either side are seen by both.
	 */
	private ArrayList<Object> distributionPoints;
	/**
	 * The legacy code is kept as a String next to the numeric number. Nothing here converts one
	 * into the other.
	 */
	private String legacyDepartmentCode;
	private long number;
	/**
	 * Stored as a short, so it holds only values from -32768 to 32767.
	 */
	private short occupancy;
	private long transferId;

	public Department() {
		super();
	}

	public Department(long id) {
		super(id);
	}

	/**
	 * Empty: no defaults are applied.
	 */
	public void fillDefaultValues() {
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public boolean isConsignmentnoteToEmail() {
		return consignmentnoteToEmail;
	}

	public void setConsignmentnoteToEmail(boolean consignmentnoteToEmail) {
		this.consignmentnoteToEmail = consignmentnoteToEmail;
	}

	public CostCenter getCostCenter() {
		return costCenter;
	}

	public void setCostCenter(CostCenter costCenter) {
		this.costCenter = costCenter;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public boolean isDelNoteToEmail() {
		return delNoteToEmail;
	}

	public void setDelNoteToEmail(boolean delNoteToEmail) {
		this.delNoteToEmail = delNoteToEmail;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public ArrayList<Object> getDistributionPoints() {
		return distributionPoints;
	}

	public void setDistributionPoints(ArrayList<Object> distributionPoints) {
		this.distributionPoints = distributionPoints;
	}

	public String getLegacyDepartmentCode() {
		return legacyDepartmentCode;
	}

	public void setLegacyDepartmentCode(String legacyDepartmentCode) {
		this.legacyDepartmentCode = legacyDepartmentCode;
	}

	public long getNumber() {
		return number;
	}

	public void setNumber(long number) {
		this.number = number;
	}

	public short getOccupancy() {
		return occupancy;
	}

	public void setOccupancy(short occupancy) {
		this.occupancy = occupancy;
	}

	public long getTransferId() {
		return transferId;
	}

	public void setTransferId(long transferId) {
		this.transferId = transferId;
	}
}
