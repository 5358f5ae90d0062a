/*
 * Carries one garment's numeric unique item id, its text primary id and the numeric id of the
 * wearer inventory it belongs to, as plain read-write properties with no checks on any value.
 */
package obvatia.dto.ra;


/**
 * A garment ID (unique item) of a wearer inventory, for the Route Assistant.
 */
public class GarmentIDDTO implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private long uniqueItemID;
	/**
	 * Text id, null until set; the two numeric ids read 0 until set, so 0 cannot be told apart
	 * from an unset id.
	 */
	private String primaryID;
	private long wearerInventoryID;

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

	public long getWearerInventoryID() {
		return wearerInventoryID;
	}

	public void setWearerInventoryID(long wearerInventoryID) {
		this.wearerInventoryID = wearerInventoryID;
	}

}
