/*
 * One line of a web order: the Product, SizeDefinition and FinishingMethod ordered, the
 * DistributionPoint, the quantity ordered, a maximum order quantity, an int status, two WEBUser
 * references and a back reference to its WebOrder. Every field is stored as given and starts at
 * its Java default.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.WEBUser;

/**
 * Data of a WebOrderLine.
 */
public class WebOrderLine extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private WEBUser creationWebUser;
	private DistributionPoint distributionPoint;
	/**
	 * maxOrderQty and quantityOrdered are separate ints; no setter compares them, so a quantity of
	 * 12 with a maximum of 10 is stored as given.
	 */
	private int maxOrderQty;
	private int quantityOrdered;
	private int status;
	private WEBUser webUser;

	public WebOrderLine() {
	}

	public WebOrderLine(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public WEBUser getCreationWebUser() {
		return creationWebUser;
	}

	public void setCreationWebUser(WEBUser creationWebUser) {
		this.creationWebUser = creationWebUser;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public int getMaxOrderQty() {
		return maxOrderQty;
	}

	public void setMaxOrderQty(int maxOrderQty) {
		this.maxOrderQty = maxOrderQty;
	}

	public int getQuantityOrdered() {
		return quantityOrdered;
	}

	public void setQuantityOrdered(int quantityOrdered) {
		this.quantityOrdered = quantityOrdered;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public WEBUser getWebUser() {
		return webUser;
	}

	public void setWebUser(WEBUser webUser) {
		this.webUser = webUser;
	}

	/**
	 * Back reference to the owning order; setWebOrder does not add this line to the order's
	 * webOrderLines list.
	 */
	private WebOrder webOrder;
	public WebOrder getWebOrder() {
		return webOrder;
	}

	public void setWebOrder(WebOrder webOrder) {
		this.webOrder = webOrder;
	}

	private Product product;
	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	private SizeDefinition sizeDefinition;
	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	/**
	 * Product, size definition and finishing method are independent references; none of the
	 * setters checks that they belong together.
	 */
	private FinishingMethod finishingMethod;
	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

}
