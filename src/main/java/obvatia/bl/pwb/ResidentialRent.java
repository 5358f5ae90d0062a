/*
 * Holds one persistent record that links a business unit, a customer, a finishing method, a
 * product and a size definition. Each link is a plain reference with a getter and a setter. The
 * setters do no checks and store whatever they are given, null included.
 */
package obvatia.bl.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * Data of a ResidentialRent.
 */
public class ResidentialRent extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private BusinessUnit businessUnit;
	private Customer customer;
	private FinishingMethod finishingMethod;
	private Product product;
	private SizeDefinition sizedefinition;

	public ResidentialRent() {
	}

	/**
	 * Builds a reference that carries only its ID; all five links stay null until they are set.
	 */
	public ResidentialRent(long id) {
		setID(id);
	}

	/**
	 * Sets nothing, so every link keeps its current value.
	 */
	public void fillDefaultValues() {
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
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

	public SizeDefinition getSizedefinition() {
		return sizedefinition;
	}

	public void setSizedefinition(SizeDefinition sizedefinition) {
		this.sizedefinition = sizedefinition;
	}

}
