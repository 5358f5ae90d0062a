/*
 * Carries the data of one master agreement: code, description, contact fields, several
 * java.sql.Date milestones, integer periods, the user group, the customer link and a raw list of
 * contracts. Every member is a direct field with a getter and setter. Nothing here validates,
 * orders or derives the dates, so any rule tying start, end and termination dates together must be
 * kept by the callers. fillDefaultValues assigns nothing, so a new instance keeps Java defaults:
 * null references, 0 for the integers and false for the flag.
 */
package obvatia.bl.customer;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.UserGroup;

/**
 * Persistent object: master agreement record, with the fields its persistence delegate reads and writes.
 */
public class MasterAgreement extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Address address;
	/**
	 * The integer periods here, duration and termOfNotice have no unit fixed by this class and are
	 * 0 until set.
	 */
	private int autExtensionPeriod;
	private String code;
	/**
	 * A raw ArrayList, so the compiler does not check its element type; getContracts hands back
	 * this same list, so changes made through it change this agreement's contracts.
	 */
	private ArrayList contracts;
	private Country country;
	private CustomerLink customerLink;
	private String description;
	private int duration;
	private String email;
	/**
	 * Separate from scheduledEndDate; setting one never changes the other, so a caller that moves
	 * the end date must fill this field itself if it needs the prior value.
	 */
	private Date oldScheduledEndDate;
	private String owner;
	private String phoneNumber;
	private String remark;
	private Date renegotiationDate;
	private Date scheduledDate;
	private Date scheduledEndDate;
	/**
	 * A plain flag; this class only stores it and takes no action on the contracts list when it is
	 * true.
	 */
	private boolean shouldUpdateContracts;
	private Date signDate;
	private Date startDate;
	private int termOfNotice;
	private Date terminationDate;
	private UserGroup userGroup;

	public MasterAgreement() {
		super();
	}

	public MasterAgreement(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public Address getAddress() {
		return address;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	public int getAutExtensionPeriod() {
		return autExtensionPeriod;
	}

	public void setAutExtensionPeriod(int autExtensionPeriod) {
		this.autExtensionPeriod = autExtensionPeriod;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public ArrayList getContracts() {
		return contracts;
	}

	public void setContracts(ArrayList contracts) {
		this.contracts = contracts;
	}

	public Country getCountry() {
		return country;
	}

	public void setCountry(Country country) {
		this.country = country;
	}

	public CustomerLink getCustomerLink() {
		return customerLink;
	}

	public void setCustomerLink(CustomerLink customerLink) {
		this.customerLink = customerLink;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Date getOldScheduledEndDate() {
		return oldScheduledEndDate;
	}

	public void setOldScheduledEndDate(Date oldScheduledEndDate) {
		this.oldScheduledEndDate = oldScheduledEndDate;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Date getRenegotiationDate() {
		return renegotiationDate;
	}

	public void setRenegotiationDate(Date renegotiationDate) {
		this.renegotiationDate = renegotiationDate;
	}

	public Date getScheduledDate() {
		return scheduledDate;
	}

	public void setScheduledDate(Date scheduledDate) {
		this.scheduledDate = scheduledDate;
	}

	public Date getScheduledEndDate() {
		return scheduledEndDate;
	}

	public void setScheduledEndDate(Date scheduledEndDate) {
		this.scheduledEndDate = scheduledEndDate;
	}

	public boolean isShouldUpdateContracts() {
		return shouldUpdateContracts;
	}

	public void setShouldUpdateContracts(boolean shouldUpdateContracts) {
		this.shouldUpdateContracts = shouldUpdateContracts;
	}

	public Date getSignDate() {
		return signDate;
	}

	public void setSignDate(Date signDate) {
		this.signDate = signDate;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public int getTermOfNotice() {
		return termOfNotice;
	}

	public void setTermOfNotice(int termOfNotice) {
		this.termOfNotice = termOfNotice;
	}

	public Date getTerminationDate() {
		return terminationDate;
	}

	public void setTerminationDate(Date terminationDate) {
		this.terminationDate = terminationDate;
	}

	public UserGroup getUserGroup() {
		return userGroup;
	}

	public void setUserGroup(UserGroup userGroup) {
		this.userGroup = userGroup;
	}
}
