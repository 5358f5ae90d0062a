/*
 * A dated price for one LabelLayout; through IPOPrice, code written against that interface can
 * read its price and set price and start date.
 */
package obvatia.bl.garment;

import java.sql.Date;

import obvatia.bl.PersistentObject;

/**
 * Data of a LabelLayoutPrice.
 */
public class LabelLayoutPrice extends PersistentObject implements IPOPrice {

	private static final long serialVersionUID = 1L;


	public LabelLayoutPrice() {
	}

	public LabelLayoutPrice(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	/**
	 * Stored as a double with no rounding or currency applied here.
	 */
	private double price;

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	private LabelLayout labelLayout;

	public LabelLayout getLabelLayout() {
		return labelLayout;
	}

	public void setLabelLayout(LabelLayout labelLayout) {
		this.labelLayout = labelLayout;
	}

	/**
	 * The getter names java.sql.Date in full, but it is the same type as the imported Date used
	 * here and in the setter.
	 */
	private Date startDate;

	public java.sql.Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
}
