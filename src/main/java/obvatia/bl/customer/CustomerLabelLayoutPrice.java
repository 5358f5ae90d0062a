/*
 * Extends GenericPrice with a customer, a label layout and an integer label type. The three added
 * fields are plain get/set pairs. fillDefaultValues adds no defaults, so labelType starts at 0 and
 * the references at null.
 */
package obvatia.bl.customer;

import obvatia.bl.garment.LabelLayout;

/**
 * Persistent object: customer label layout price record, with the fields its persistence delegate reads and writes.
 */
public class CustomerLabelLayoutPrice extends GenericPrice {

	private static final long serialVersionUID = 1L;

	private Customer customer;
	private LabelLayout labelLayout;
	private int labelType;

	public CustomerLabelLayoutPrice() {
		super();
	}

	public CustomerLabelLayoutPrice(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public LabelLayout getLabelLayout() {
		return labelLayout;
	}

	public void setLabelLayout(LabelLayout labelLayout) {
		this.labelLayout = labelLayout;
	}

	public int getLabelType() {
		return labelType;
	}

	public void setLabelType(int labelType) {
		this.labelType = labelType;
	}
}
