/*
 * Holds the id, customer id, wearer number and inactive date of one wearer as plain read-write
 * properties.
 */
package obvatia.dto.ra;


/**
 * A wearer that is no longer active, for the Route Assistant.
 */
public class InactiveWearerDTO implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private long customerID;
	/**
	 * Text rather than a number, so a wearer number such as 007 keeps its leading zeros; null
	 * until set.
	 */
	private String wearerNumber;
	/**
	 * A raw long, and this class fixes no unit or epoch for it; it reads 0 until set.
	 */
	private long dateInactive;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public String getWearerNumber() {
		return wearerNumber;
	}

	public void setWearerNumber(String wearerNumber) {
		this.wearerNumber = wearerNumber;
	}

	public long getDateInactive() {
		return dateInactive;
	}

	public void setDateInactive(long dateInactive) {
		this.dateInactive = dateInactive;
	}

}
