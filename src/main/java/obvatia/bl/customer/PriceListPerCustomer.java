/*
 * Holds one row linking a customer to a price list, with a price type, a priority, an active and
 * an inactive date, references to a general price list and a contract price list, and two plain
 * long identifiers. Every accessor only reads or writes its own field with no checks, and
 * fillDefaultValues sets nothing, so fields keep their Java defaults of null and 0.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Persistent object: price list per customer record, with the fields its persistence delegate reads and writes.
 */
public class PriceListPerCustomer extends PersistentObject {

	private static final long serialVersionUID = 1L;
	/**
	 * The customer and the two price lists are object references, while entityID and
	 * originalPriceListID are bare longs; setting an object never changes either identifier.
	 */
	private Customer customer;
	private int priceType;
	private int priority;
	private GeneralPriceList generalPriceList;
	/**
	 * The two dates are stored as given; this class does not compare them or read them itself.
	 */
	private java.sql.Date dateActive;
	private java.sql.Date dateInactive;
	private obvatia.bl.contract.ContractPriceList contractPriceList;
	private long entityID;
	private long originalPriceListID;


	public PriceListPerCustomer() {
		super();
	}

	public PriceListPerCustomer(long id) {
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

	public int getPriceType() {
		return priceType;
	}

	public void setPriceType(int priceType) {
		this.priceType = priceType;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public GeneralPriceList getGeneralPriceList() {
		return generalPriceList;
	}

	public void setGeneralPriceList(GeneralPriceList generalPriceList) {
		this.generalPriceList = generalPriceList;
	}

	public java.sql.Date getDateActive() {
		return dateActive;
	}

	public void setDateActive(java.sql.Date dateActive) {
		this.dateActive = dateActive;
	}

	public java.sql.Date getDateInactive() {
		return dateInactive;
	}

	public void setDateInactive(java.sql.Date dateInactive) {
		this.dateInactive = dateInactive;
	}

	public obvatia.bl.contract.ContractPriceList getContractPriceList() {
		return contractPriceList;
	}

	public void setContractPriceList(obvatia.bl.contract.ContractPriceList contractPriceList) {
		this.contractPriceList = contractPriceList;
	}

	public long getEntityID() {
		return entityID;
	}

	public void setEntityID(long entityID) {
		this.entityID = entityID;
	}

	public long getOriginalPriceListID() {
		return originalPriceListID;
	}

	public void setOriginalPriceListID(long originalPriceListID) {
		this.originalPriceListID = originalPriceListID;
	}

}
