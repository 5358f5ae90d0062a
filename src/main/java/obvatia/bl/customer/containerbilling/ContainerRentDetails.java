package obvatia.bl.customer.containerbilling;

import obvatia.bl.PersistentObject;
import obvatia.util.ABSDateUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Date;

/**
 * The Class ContainerRentDetails.
 */
public class ContainerRentDetails extends PersistentObject {
	
	/** The container rent ID. */
	private long containerRentID;
	
	/** The invoice header ID. */
	private long invoiceHeaderID;
	
	/** The charge date. */
	private transient Date chargeDate;
	
	/** The weeks in use. */
	private int weeksInUse;
	
	/** The free of charge week. */
	boolean freeOfChargeWeek;
	
	/** The cost center ID. */
	long costCenterID;
	
	/**
	 * Fill default values.
	 */
	@Override
	public void fillDefaultValues() {
	}

	/**
	 * Gets the container rent ID.
	 *
	 * @return the container rent ID
	 */
	public long getContainerRentID() {
		return containerRentID;
	}

	/**
	 * Sets the container rent ID.
	 *
	 * @param containerRentID the new container rent ID
	 */
	public void setContainerRentID(long containerRentID) {
		this.containerRentID = containerRentID;
	}

	/**
	 * Gets the invoice header ID.
	 *
	 * @return the invoice header ID
	 */
	public long getInvoiceHeaderID() {
		return invoiceHeaderID;
	}

	/**
	 * Sets the invoice header ID.
	 *
	 * @param invoiceHeaderID the new invoice header ID
	 */
	public void setInvoiceHeaderID(long invoiceHeaderID) {
		this.invoiceHeaderID = invoiceHeaderID;
	}

	/**
	 * Gets the charge date.
	 *
	 * @return the charge date
	 */
	public Date getChargeDate() {
		return chargeDate;
	}

	/**
	 * Sets the charge date.
	 *
	 * @param chargeDate the new charge date
	 */
	public void setChargeDate(Date chargeDate) {
		this.chargeDate = chargeDate;
	}

	/**
	 * Gets the weeks in use.
	 *
	 * @return the weeks in use
	 */
	public int getWeeksInUse() {
		return weeksInUse;
	}

	/**
	 * Sets the weeks in use.
	 *
	 * @param weeksInUse the new weeks in use
	 */
	public void setWeeksInUse(int weeksInUse) {
		this.weeksInUse = weeksInUse;
	}

	/**
	 * Checks if is free of charge week.
	 *
	 * @return true, if is free of charge week
	 */
	public boolean isFreeOfChargeWeek() {
		return freeOfChargeWeek;
	}

	/**
	 * Sets the free of charge week.
	 *
	 * @param freeOfChargeWeek the new free of charge week
	 */
	public void setFreeOfChargeWeek(boolean freeOfChargeWeek) {
		this.freeOfChargeWeek = freeOfChargeWeek;
	}
	
	
	/**
	 * Write object.
	 *
	 * @param s the s
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private void writeObject(ObjectOutputStream s) throws IOException {
		s.defaultWriteObject();
		// The charge date is transient, so it is written as a long after the default fields and
		// must be read back in the same order.
		s.writeLong(ABSDateUtils.fromDateToLong(chargeDate));
	}
	
	/**
	 * Read object.
	 *
	 * @param s the s
	 * @throws ClassNotFoundException the class not found exception
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private void readObject(ObjectInputStream s)
			throws ClassNotFoundException, IOException {
		s.defaultReadObject();
		// Reads the long written after the default fields to restore the transient charge date.
		chargeDate = ABSDateUtils.fromLongToDate(s.readLong());
	}

	/**
	 * Gets the cost center ID.
	 *
	 * @return the cost center ID
	 */
	public long getCostCenterID() {
		return costCenterID;
	}

	/**
	 * Sets the cost center ID.
	 *
	 * @param costCenterID the new cost center ID
	 */
	public void setCostCenterID(long costCenterID) {
		this.costCenterID = costCenterID;
	}
	
	public static ContainerRentDetails buildContainerRentDetails(ContainerRent containerRent, ContainerBillPerCustomer containerBillPerCustomer, int week) {
		ContainerRentDetails containerRentDetails = new ContainerRentDetails();
		containerRentDetails.setContainerRentID(containerRent.getID());
		containerRentDetails.setWeeksInUse(week);
		// Weeks up to and including the bill's delay weeks are free; with a delay of 2, weeks 1
		// and 2 are free and week 3 is charged.
		containerRentDetails.setFreeOfChargeWeek(week <= containerBillPerCustomer.getRentPeriodDelayWeeks()); 
		// The charge date is the delivery date plus whole weeks; week 3 after delivery on the 1st
		// gives the 22nd.
		containerRentDetails.setChargeDate(ABSDateUtils.getDatePlusDays(containerRent.getDeliveryDate(),week * 7));
		// The cost center comes from the bill and must be set there, or this call fails.
		containerRentDetails.setCostCenterID(containerBillPerCustomer.getCostCenter().getID());
		return containerRentDetails;
	}
	
	
}
