/*
 * Holds a quantity for a product, size definition and finishing method in a business unit over a
 * start and end date, tagged with a budget string, as a child persistent object. The getters and
 * setters store and return each field as given.
 */
package obvatia.bl.pwb;

import java.sql.Date;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * Data of a ClientRentAdjustment.
 */
public class ClientRentAdjustment extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * The budget is free text stored as given, and it may be null.
	 */
	private String budget;
	private BusinessUnit businessUnit;
	/**
	 * The start and end dates are set independently, and nothing checks that the end date is not
	 * before the start date or that either is present.
	 */
	private Date endDate;
	private FinishingMethod finishingMethod;
	private Product product;
	/**
	 * The quantity is a long whose sign is not checked, so a negative value is stored as given; it
	 * is 0 until set.
	 */
	private long quantity;
	private SizeDefinition sizeDefinition;
	private Date startDate;

	public ClientRentAdjustment() {
	}

	/**
	 * Sets only the identity through the inherited setID, and every other field stays null or 0.
	 */
	public ClientRentAdjustment(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public String getBudget() {
		return budget;
	}

	public void setBudget(String budget) {
		this.budget = budget;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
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

	public long getQuantity() {
		return quantity;
	}

	public void setQuantity(long quantity) {
		this.quantity = quantity;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

}
