/*
 * Holds one wearer employment row with the wearer's number and name, the customer and the
 * distribution point, as a flat value object whose setters store each value unchanged.
 */
package obvatia.dto.id;


/**
 * A wearer employment that the Item Dispense app serves (id = WEAREREMPLOYMENT_ID), with the wearer it belongs to.
 */
public class ItemDispenseWearerEmploymentDTO implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * id, wearerID, customerID and distributionPointID are primitive longs, so an object that was
	 * never filled reads 0 for each of them, not null. A caller cannot tell an unset id from a
	 * stored 0.
	 */
	private long id;
	private long wearerID;
	private String wearerNumber;
	private String firstName;
	private String lastName;
	private long customerID;
	private long distributionPointID;


	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getWearerID() {
		return wearerID;
	}

	public void setWearerID(long wearerID) {
		this.wearerID = wearerID;
	}

	public String getWearerNumber() {
		return wearerNumber;
	}

	public void setWearerNumber(String wearerNumber) {
		this.wearerNumber = wearerNumber;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public long getDistributionPointID() {
		return distributionPointID;
	}

	public void setDistributionPointID(long distributionPointID) {
		this.distributionPointID = distributionPointID;
	}

}
