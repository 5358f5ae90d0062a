/*
 * Persistent record of a wearer belonging to a customer. It holds names, a wearer number, a
 * customer employee number, active and inactive dates, a flag with its start date, sex, permission
 * settings and the list of the wearer's employments. The only setter with logic is
 * setWearerEmployments, which accepts any List but always stores an ArrayList or null.
 * fillDefaultValues is empty, so a new instance has null references and zero or false primitives.
 */
package obvatia.bl.garment;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;

/**
 * Data of a Wearer.
 */
public class Wearer extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept as a short, and allowOrderingViaWeb as an int, while changeDateInactive and
	 * dummyForPool are booleans; the numeric settings are stored as codes with no range check.
	 */
	private short allowInactiveModifications;
	private boolean changeDateInactive;
	private Customer customer;
	private String customerEmployeeNumber;
	private Date dateActive;
	private Date dateInactive;
	private boolean dummyForPool;
	private String emblemName;
	private String firstName;
	private Flag flag;
	private Date flagStartDate;
	private String fullName;
	private String remark;
	private String searchName;
	/**
	 * A char that holds the zero character until set; any char is accepted.
	 */
	private char sex;
	private ArrayList<WearerEmployment> wearerEmployments;
	private long wearerNumber;
	private int allowOrderingViaWeb;

	public Wearer() {
	}

	public Wearer(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public short getAllowInactiveModifications() {
		return allowInactiveModifications;
	}

	public void setAllowInactiveModifications(short allowInactiveModifications) {
		this.allowInactiveModifications = allowInactiveModifications;
	}

	public boolean isChangeDateInactive() {
		return changeDateInactive;
	}

	public void setChangeDateInactive(boolean changeDateInactive) {
		this.changeDateInactive = changeDateInactive;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public String getCustomerEmployeeNumber() {
		return customerEmployeeNumber;
	}

	public void setCustomerEmployeeNumber(String customerEmployeeNumber) {
		this.customerEmployeeNumber = customerEmployeeNumber;
	}

	public Date getDateActive() {
		return dateActive;
	}

	public void setDateActive(Date dateActive) {
		this.dateActive = dateActive;
	}

	public Date getDateInactive() {
		return dateInactive;
	}

	public void setDateInactive(Date dateInactive) {
		this.dateInactive = dateInactive;
	}

	public boolean isDummyForPool() {
		return dummyForPool;
	}

	public void setDummyForPool(boolean dummyForPool) {
		this.dummyForPool = dummyForPool;
	}

	public String getEmblemName() {
		return emblemName;
	}

	public void setEmblemName(String emblemName) {
		this.emblemName = emblemName;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public Flag getFlag() {
		return flag;
	}

	public void setFlag(Flag flag) {
		this.flag = flag;
	}

	public Date getFlagStartDate() {
		return flagStartDate;
	}

	public void setFlagStartDate(Date flagStartDate) {
		this.flagStartDate = flagStartDate;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getSearchName() {
		return searchName;
	}

	public void setSearchName(String searchName) {
		this.searchName = searchName;
	}

	public char getSex() {
		return sex;
	}

	public void setSex(char sex) {
		this.sex = sex;
	}

	/**
	 * Returns the stored list itself, so a caller's changes show in this wearer; returns null if
	 * no list was set.
	 */
	public ArrayList<WearerEmployment> getWearerEmployments() {
		return wearerEmployments;
	}

	/** Keeps the list given when it is an ArrayList, else a copy of it. */
	public void setWearerEmployments(java.util.List<WearerEmployment> wearerEmployments) {
		// A null argument stays null rather than becoming an empty list. For example, List.of(a,
		// b) is copied into a new ArrayList of two, while an ArrayList passed in is shared with
		// the caller. The cast is unchecked, but the instanceof test makes it hold at run time.
		this.wearerEmployments = wearerEmployments == null || wearerEmployments instanceof ArrayList
				? (ArrayList<WearerEmployment>) wearerEmployments : new ArrayList<>(wearerEmployments);
	}

	public long getWearerNumber() {
		return wearerNumber;
	}

	public void setWearerNumber(long wearerNumber) {
		this.wearerNumber = wearerNumber;
	}

	public int getAllowOrderingViaWeb() {
		return allowOrderingViaWeb;
	}

	public void setAllowOrderingViaWeb(int allowOrderingViaWeb) {
		this.allowOrderingViaWeb = allowOrderingViaWeb;
	}

}
