package obvatia.bl.customer;

import java.sql.Date;

/**
 * Persistent object: generic wash price record, with the fields its persistence delegate reads and writes.
 */
public class GenericWashPrice extends GenericPrice {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until set; the setter does not check endDate against the inherited startDate.
	 */
	private Date endDate;
	/**
	 * 0 until set; any int is accepted.
	 */
	private int priceType;

	public GenericWashPrice() {
		super();
	}

	public GenericWashPrice(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public int getPriceType() {
		return priceType;
	}

	public void setPriceType(int priceType) {
		this.priceType = priceType;
	}
}
