/*
 * Holds one set of quantity limits for a contract product within a quality-management group
 * (ContractQM), with a start and end date and a released flag. The product can also be narrowed by
 * finishing method and size definition. ContractMgr's two createUpdateQMGLimit methods take it
 * together with a list of standard delivery lines and return a long from the job. ContractQM lists
 * these objects, but nothing here sets contractQM when one is added to that list.
 */
package obvatia.bl.contract;

import obvatia.bl.IPOChild;
import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * Data of a ContractProductQMGLimit.
 */
public class ContractProductQMGLimit extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private Date endDate;
	/**
	 * All three limits are plain ints: an unset limit reads 0, the same as an explicit 0, and
	 * nothing here tells the two apart or rejects negatives.
	 */
	private int maxBillingQuantity;
	private int maxCirculatingInventory;
	private int maxDeliveryQuantity;
	/**
	 * False until set, so a new limit is not released until a setter turns the flag on.
	 */
	private boolean released;
	/**
	 * No check here that startDate comes before endDate or that the periods of two limits for one
	 * product don't overlap.
	 */
	private Date startDate;
	private ContractProduct contractProduct;
	/**
	 * The owning group as an object reference; it stays null until set, even when this limit
	 * already sits in that group's contractProducts list.
	 */
	private ContractQM contractQM;
	private FinishingMethod finishingMethod;
	private Product product;
	/**
	 * Like finishingMethod, this stays null unless set; nothing here gives null any meaning or
	 * checks it against the product.
	 */
	private SizeDefinition sizeDefinition;

	public ContractProductQMGLimit() {
	}

	public ContractProductQMGLimit(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public int getMaxBillingQuantity() {
		return maxBillingQuantity;
	}

	public void setMaxBillingQuantity(int maxBillingQuantity) {
		this.maxBillingQuantity = maxBillingQuantity;
	}

	public int getMaxCirculatingInventory() {
		return maxCirculatingInventory;
	}

	public void setMaxCirculatingInventory(int maxCirculatingInventory) {
		this.maxCirculatingInventory = maxCirculatingInventory;
	}

	public int getMaxDeliveryQuantity() {
		return maxDeliveryQuantity;
	}

	public void setMaxDeliveryQuantity(int maxDeliveryQuantity) {
		this.maxDeliveryQuantity = maxDeliveryQuantity;
	}

	public boolean isReleased() {
		return released;
	}

	public void setReleased(boolean released) {
		this.released = released;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public ContractProduct getContractProduct() {
		return contractProduct;
	}

	public void setContractProduct(ContractProduct contractProduct) {
		this.contractProduct = contractProduct;
	}

	public ContractQM getContractQM() {
		return contractQM;
	}

	public void setContractQM(ContractQM contractQM) {
		this.contractQM = contractQM;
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
