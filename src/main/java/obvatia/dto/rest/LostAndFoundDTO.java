/*
 * Holds a found item's numeric unique item id and text primary id, the customer and wearer ids it
 * belongs to, and a raw long found date.
 */
package obvatia.dto.rest;


/**
 * A lost-and-found unique item.
 */
public class LostAndFoundDTO implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private long uniqueItemID;
	private String primaryID;
	private long customerID;
	private long wearerID;
	/**
	 * A raw long with no unit fixed here. It and the ids read 0 when never set, so 0 cannot be
	 * told apart from an unset value.
	 */
	private long foundDate;

	public long getUniqueItemID() {
		return uniqueItemID;
	}

	public void setUniqueItemID(long uniqueItemID) {
		this.uniqueItemID = uniqueItemID;
	}

	public String getPrimaryID() {
		return primaryID;
	}

	public void setPrimaryID(String primaryID) {
		this.primaryID = primaryID;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public long getWearerID() {
		return wearerID;
	}

	public void setWearerID(long wearerID) {
		this.wearerID = wearerID;
	}

	public long getFoundDate() {
		return foundDate;
	}

	public void setFoundDate(long foundDate) {
		this.foundDate = foundDate;
	}

}
