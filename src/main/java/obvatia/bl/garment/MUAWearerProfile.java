/*
 * Persistent MUA profile of a wearer. It keeps login state (failed login count, lock start time,
 * PIN), a phone number, switches for garment events (replacement, delayed, delivered, repair
 * completed) with an e-mail notification switch, an inactive date and a welcome status. Every
 * field is a plain value set from outside; the class applies no rule that ties the login count to
 * the lock time or the switches to each other.
 */
package obvatia.bl.garment;

import java.sql.Date;
import java.sql.Timestamp;
import obvatia.bl.PersistentObject;

/**
 * Data of a MUAWearerProfile.
 */
public class MUAWearerProfile extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * A plain counter; nothing in this class increments, resets or limits it.
	 */
	private int failedLoginCount;
	private boolean garmentsReplacement;
	private Date inactiveDate;
	private boolean newGarmentsDelayed;
	private boolean newGarmentsDelivered;
	private String phoneNumber;
	private String pin;
	private boolean repairCompleted;
	private boolean sendNotificationToEmail;
	/**
	 * A Timestamp with time of day, unlike inactiveDate, which is a java.sql.Date.
	 */
	private Timestamp startLockTime;
	/**
	 * An int code whose values are not defined here; a new profile starts at 0.
	 */
	private int welcomeStatus;

	public MUAWearerProfile() {
	}

	public MUAWearerProfile(long id) {
		setID(id);
	}

	/**
	 * Leaves every field at its Java default: counts 0, flags false, dates and strings null.
	 */
	public void fillDefaultValues() {
	}

	public int getFailedLoginCount() {
		return failedLoginCount;
	}

	public void setFailedLoginCount(int failedLoginCount) {
		this.failedLoginCount = failedLoginCount;
	}

	public boolean isGarmentsReplacement() {
		return garmentsReplacement;
	}

	public void setGarmentsReplacement(boolean garmentsReplacement) {
		this.garmentsReplacement = garmentsReplacement;
	}

	public Date getInactiveDate() {
		return inactiveDate;
	}

	public void setInactiveDate(Date inactiveDate) {
		this.inactiveDate = inactiveDate;
	}

	public boolean isNewGarmentsDelayed() {
		return newGarmentsDelayed;
	}

	public void setNewGarmentsDelayed(boolean newGarmentsDelayed) {
		this.newGarmentsDelayed = newGarmentsDelayed;
	}

	public boolean isNewGarmentsDelivered() {
		return newGarmentsDelivered;
	}

	public void setNewGarmentsDelivered(boolean newGarmentsDelivered) {
		this.newGarmentsDelivered = newGarmentsDelivered;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getPin() {
		return pin;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	public boolean isRepairCompleted() {
		return repairCompleted;
	}

	public void setRepairCompleted(boolean repairCompleted) {
		this.repairCompleted = repairCompleted;
	}

	public boolean isSendNotificationToEmail() {
		return sendNotificationToEmail;
	}

	public void setSendNotificationToEmail(boolean sendNotificationToEmail) {
		this.sendNotificationToEmail = sendNotificationToEmail;
	}

	public Timestamp getStartLockTime() {
		return startLockTime;
	}

	public void setStartLockTime(Timestamp startLockTime) {
		this.startLockTime = startLockTime;
	}

	public int getWelcomeStatus() {
		return welcomeStatus;
	}

	public void setWelcomeStatus(int welcomeStatus) {
		this.welcomeStatus = welcomeStatus;
	}

}
