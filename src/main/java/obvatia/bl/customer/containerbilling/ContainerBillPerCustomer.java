/*
 * Holds a customer's container billing setup with its container type, cost center, free quantity
 * and rent delay, plus two tables keyed by an int price type. One table holds all prices as a list
 * and the other the single price in force. The tables live only in this object, and their setters
 * turn a null argument into a removal. The start and end dates bound the period the bill applies.
 */
package obvatia.bl.customer.containerbilling;

import obvatia.bl.PersistentObject;
import java.sql.Date;
import java.util.Hashtable;
import java.util.List;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.ContainerType;

/**
 * Persistent object: container bill per customer record, with the fields its persistence delegate reads and writes.
 */
public class ContainerBillPerCustomer extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private ContainerType containerType;
	private CostCenter costCenter;
	private Customer customer;
	private int qtyAllowedFreeOnSite;
	private int rentPeriodDelayWeeks;

	public ContainerBillPerCustomer() {
		super();
	}

	public ContainerBillPerCustomer(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public ContainerType getContainerType() {
		return containerType;
	}

	public void setContainerType(ContainerType containerType) {
		this.containerType = containerType;
	}

	public CostCenter getCostCenter() {
		return costCenter;
	}

	public void setCostCenter(CostCenter costCenter) {
		this.costCenter = costCenter;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public int getQtyAllowedFreeOnSite() {
		return qtyAllowedFreeOnSite;
	}

	public void setQtyAllowedFreeOnSite(int qtyAllowedFreeOnSite) {
		this.qtyAllowedFreeOnSite = qtyAllowedFreeOnSite;
	}

	public int getRentPeriodDelayWeeks() {
		return rentPeriodDelayWeeks;
	}

	public void setRentPeriodDelayWeeks(int rentPeriodDelayWeeks) {
		this.rentPeriodDelayWeeks = rentPeriodDelayWeeks;
	}

	/** The customer container prices by price type (13 container rent, ...). */
	private Hashtable<Integer, List<GenericPrice>> allPrices = new Hashtable<Integer, List<GenericPrice>>();

	/** The price in force by price type. */
	private Hashtable<Integer, GenericPrice> currentPrices = new Hashtable<Integer, GenericPrice>();

	public List<GenericPrice> getAllPrices(int priceType) {
		// Returns null when no list was set for the type or it was removed, so callers must check
		// before iterating.
		return allPrices.get(priceType);
	}

	public void setAllPrices(int priceType, List<GenericPrice> prices) {
		// Hashtable accepts no null values (put would throw NullPointerException), so a null list
		// removes the entry instead; e.g. setAllPrices(13, null) followed by getAllPrices(13)
		// gives null.
		if (prices == null) {
			allPrices.remove(priceType);
		} else {
			allPrices.put(priceType, prices);
		}
	}

	public GenericPrice getCurrentPrice(int priceType) {
		// Null when no current price is held for the type.
		return currentPrices.get(priceType);
	}

	public void setCurrentPrice(int priceType, GenericPrice price) {
		// Same null handling as setAllPrices: a null price drops the entry rather than storing it.
		if (price == null) {
			currentPrices.remove(priceType);
		} else {
			currentPrices.put(priceType, price);
		}
	}

	/** First day the container bill applies. */
	private Date startDate;

	/** Last day the container bill applies; null = open. */
	private Date endDate;

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
}
