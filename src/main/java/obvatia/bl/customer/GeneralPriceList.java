package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Persistent object: general price list record, with the fields its persistence delegate reads and writes.
 */
public class GeneralPriceList extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private Currency currency;
	private String description;
	private int usage;

	public GeneralPriceList() {
		super();
	}

	public GeneralPriceList(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Currency getCurrency() {
		return currency;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getUsage() {
		return usage;
	}

	public void setUsage(int usage) {
		this.usage = usage;
	}
}
