package obvatia.dto.customer;

import java.io.Serializable;

/**
 * Data transfer object: dtogeneric price list.
 */
public class DTOGenericPriceList implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Id of the row that this object describes. */
	private long id;

	public DTOGenericPriceList() {
	}

	/**
	 * The id is the only state. The no-argument constructor leaves it at 0.
	 */
	public DTOGenericPriceList(long id) {
		this.id = id;
	}

	public long getID() {
		return id;
	}

	public void setID(long id) {
		this.id = id;
	}
}
