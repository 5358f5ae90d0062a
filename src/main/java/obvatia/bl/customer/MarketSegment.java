package obvatia.bl.customer;

import obvatia.bl.PersistentObjectDesc;

/**
 * Persistent object: market segment record, with the fields its persistence delegate reads and writes.
 */
public class MarketSegment extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private String code;

	public MarketSegment() {
		super();
	}

	public MarketSegment(long id) {
		super(id);
	}

	/**
	 * Sets nothing; defaultForInternalPO starts false.
	 */
	public void fillDefaultValues() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/** True for the market segment that internal purchase orders get. */
	private boolean defaultForInternalPO;

	/**
	 * This class does not keep the flag unique; setting it on one segment leaves other segments
	 * unchanged.
	 */
	public boolean isDefaultForInternalPO() {
		return defaultForInternalPO;
	}

	public void setDefaultForInternalPO(boolean defaultForInternalPO) {
		this.defaultForInternalPO = defaultForInternalPO;
	}
}
