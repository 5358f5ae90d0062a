/*
 * Insurance price record that adds a FinishingMethod, a Product and a SizeDefinition to
 * GenericPrice's price, priority, dates and list reference. The setters store all three references
 * as given.
 */
package obvatia.bl.customer;

import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * Persistent object: general insurance price record, with the fields its persistence delegate reads and writes.
 */
public class GeneralInsurancePrice extends GenericPrice {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until setFinishingMethod is called. No member here checks that the three references are
	 * set or that they agree with each other.
	 */
	private FinishingMethod finishingMethod;
	private Product product;
	private SizeDefinition sizeDefinition;

	public GeneralInsurancePrice() {
		super();
	}

	public GeneralInsurancePrice(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}
}
