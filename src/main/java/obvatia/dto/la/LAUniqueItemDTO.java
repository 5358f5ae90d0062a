package obvatia.dto.la;

import java.io.Serializable;

/**
 * The unique items of a product of the customer as the Linen Assistant downloads them: the
 * product and its items' ID codes in one text, separated by commas (with stock rotation each ID
 * code followed by ";" and the time of the item's last scan in milliseconds). The server gathers
 * the codes in uniqueItemsSB and hands them over as uniqueItems.
 */
public class LAUniqueItemDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long productID;

	/**
	 * Transient, so never serialized. On a deserialized copy this initializer does not run and the
	 * builder is null, so copy it into uniqueItems before sending.
	 */
	private transient StringBuilder uniqueItemsSB = new StringBuilder();

	private String uniqueItems;

	public LAUniqueItemDTO() {
	}

	public LAUniqueItemDTO(long productID) {
		this.productID = productID;
	}

	public long getProductID() {
		return productID;
	}

	public StringBuilder getUniqueItemsSB() {
		return uniqueItemsSB;
	}

	public String getUniqueItems() {
		return uniqueItems;
	}

	public void setUniqueItems(String uniqueItems) {
		this.uniqueItems = uniqueItems;
	}

}
