package obvatia.dto.la;

import java.io.Serializable;

/**
 * Data of a LAUniqueItemDTO.
 */
public class LAUniqueItemDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String uniqueItemsSB;

	public String getUniqueItemsSB() {
		return uniqueItemsSB;
	}

	public void setUniqueItemsSB(String uniqueItemsSB) {
		this.uniqueItemsSB = uniqueItemsSB;
	}

	private String uniqueItems;
	public String getUniqueItems() {
		return uniqueItems;
	}

	public void setUniqueItems(String uniqueItems) {
		this.uniqueItems = uniqueItems;
	}

}
