/*
 * Holds the state of one uniquely identified residential item: its client, business unit, status
 * and stay with their previous values, scan, repair and rewash dates and counts, flags and a
 * remark. The accessors store and return values unchanged, with no validation and no derived
 * fields. copyFrom moves the whole state, ID included, from another item into this one. The
 * product subclass's copyFrom calls it first and then copies its own fields.
 */
package obvatia.bl.pwb;

import obvatia.bl.plant.BusinessUnit;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.Stay;

/**
 * Data of a UniqueResidentialItem.
 */
public class UniqueResidentialItem extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * The list is held by reference, so changes made through the returned list show in this item;
	 * it is null until set.
	 */
	private ArrayList<UniqueResidentialItemFlag> allUniqueResidentialItemFlags;
	/**
	 * The two scanned-out flags are separate fields, and setting one never changes the other.
	 */
	private boolean alreadyScannedOut;
	private boolean alreadyScannedOutInHoursInterval;
	private Client client;
	/**
	 * The java.sql.Date fields hold a day only, while the Timestamp fields also hold a time of
	 * day.
	 */
	private Date lastChangeDate;
	private ClientDeliveryNote lastOutscanDelNote;
	private Date lastRepairDate;
	private Date lastRewashDate;
	private Timestamp lastStayDate;
	private String remark;
	private Status status;
	private Timestamp statusChangeDate;
	/**
	 * The current stay; lastStay further down is a separate value, and neither setter moves one
	 * into the other.
	 */
	private Stay stay;
	private BusinessUnit businessunit;
	private Timestamp lastOutScanDate;
	/**
	 * The counters are not raised by setting lastRepairDate or lastRewashDate, so a caller
	 * recording a repair or rewash updates both.
	 */
	private int numberOfRepairs;
	private int numberOfRewashes;
	private String primaryid;

	public UniqueResidentialItem() {
	}

	public UniqueResidentialItem(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public ArrayList<UniqueResidentialItemFlag> getAllUniqueResidentialItemFlags() {
		return allUniqueResidentialItemFlags;
	}

	public void setAllUniqueResidentialItemFlags(ArrayList<UniqueResidentialItemFlag> allUniqueResidentialItemFlags) {
		this.allUniqueResidentialItemFlags = allUniqueResidentialItemFlags;
	}

	public boolean isAlreadyScannedOut() {
		return alreadyScannedOut;
	}

	public void setAlreadyScannedOut(boolean alreadyScannedOut) {
		this.alreadyScannedOut = alreadyScannedOut;
	}

	public boolean isAlreadyScannedOutInHoursInterval() {
		return alreadyScannedOutInHoursInterval;
	}

	public void setAlreadyScannedOutInHoursInterval(boolean alreadyScannedOutInHoursInterval) {
		this.alreadyScannedOutInHoursInterval = alreadyScannedOutInHoursInterval;
	}

	public Client getClient() {
		return client;
	}

	public void setClient(Client client) {
		this.client = client;
	}

	public Date getLastChangeDate() {
		return lastChangeDate;
	}

	public void setLastChangeDate(Date lastChangeDate) {
		this.lastChangeDate = lastChangeDate;
	}

	public ClientDeliveryNote getLastOutscanDelNote() {
		return lastOutscanDelNote;
	}

	public void setLastOutscanDelNote(ClientDeliveryNote lastOutscanDelNote) {
		this.lastOutscanDelNote = lastOutscanDelNote;
	}

	public Date getLastRepairDate() {
		return lastRepairDate;
	}

	public void setLastRepairDate(Date lastRepairDate) {
		this.lastRepairDate = lastRepairDate;
	}

	public Date getLastRewashDate() {
		return lastRewashDate;
	}

	public void setLastRewashDate(Date lastRewashDate) {
		this.lastRewashDate = lastRewashDate;
	}

	public Timestamp getLastStayDate() {
		return lastStayDate;
	}

	public void setLastStayDate(Timestamp lastStayDate) {
		this.lastStayDate = lastStayDate;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public Timestamp getStatusChangeDate() {
		return statusChangeDate;
	}

	public void setStatusChangeDate(Timestamp statusChangeDate) {
		this.statusChangeDate = statusChangeDate;
	}

	public Stay getStay() {
		return stay;
	}

	public void setStay(Stay stay) {
		this.stay = stay;
	}

	public BusinessUnit getBusinessunit() {
		return businessunit;
	}

	public void setBusinessunit(BusinessUnit businessunit) {
		this.businessunit = businessunit;
	}

	public Timestamp getLastOutScanDate() {
		return lastOutScanDate;
	}

	public void setLastOutScanDate(Timestamp lastOutScanDate) {
		this.lastOutScanDate = lastOutScanDate;
	}

	public int getNumberOfRepairs() {
		return numberOfRepairs;
	}

	public void setNumberOfRepairs(int numberOfRepairs) {
		this.numberOfRepairs = numberOfRepairs;
	}

	public int getNumberOfRewashes() {
		return numberOfRewashes;
	}

	public void setNumberOfRewashes(int numberOfRewashes) {
		this.numberOfRewashes = numberOfRewashes;
	}

	public String getPrimaryid() {
		return primaryid;
	}

	public void setPrimaryid(String primaryid) {
		this.primaryid = primaryid;
	}

	/**
	 * Declared apart from the other fields, but copyFrom copies it like them.
	 */
	private Stay lastStay;
	public Stay getLastStay() {
		return lastStay;
	}

	public void setLastStay(Stay lastStay) {
		this.lastStay = lastStay;
	}

	private Status lastStatus;
	public Status getLastStatus() {
		return lastStatus;
	}

	public void setLastStatus(Status lastStatus) {
		this.lastStatus = lastStatus;
	}

	/** Copies the item data of another item (its ID too) into this one. */
	protected void copyFrom(UniqueResidentialItem other) {
		// Copying the ID makes both objects report the same ID afterwards; a caller that needs a
		// distinct identity has to reset it.
		setID(other.getID());
		// The inherited timestamp and system user ID are carried over through their accessors.
		setTimestamp(other.getTimestamp());
		setSystemUserID(other.getSystemUserID());
		// Plain assignment shares the flag list and every referenced object with the source
		// instead of copying them, so a later change to the list through either object shows in
		// both.
		this.allUniqueResidentialItemFlags = other.allUniqueResidentialItemFlags;
		this.alreadyScannedOut = other.alreadyScannedOut;
		this.alreadyScannedOutInHoursInterval = other.alreadyScannedOutInHoursInterval;
		this.client = other.client;
		this.lastChangeDate = other.lastChangeDate;
		this.lastOutscanDelNote = other.lastOutscanDelNote;
		this.lastRepairDate = other.lastRepairDate;
		this.lastRewashDate = other.lastRewashDate;
		this.lastStayDate = other.lastStayDate;
		this.remark = other.remark;
		this.status = other.status;
		this.statusChangeDate = other.statusChangeDate;
		this.stay = other.stay;
		this.businessunit = other.businessunit;
		this.lastOutScanDate = other.lastOutScanDate;
		// Primitive counters and booleans are copied by value, so later changes to the source do
		// not reach this object.
		this.numberOfRepairs = other.numberOfRepairs;
		this.numberOfRewashes = other.numberOfRewashes;
		this.primaryid = other.primaryid;
		this.lastStay = other.lastStay;
		// Each field needs its own line here; a field added to the class but not to this method
		// stays at its default in the copy.
		this.lastStatus = other.lastStatus;
	}
}
