/*
 * Persistent emblem template for a customer, with a code, a description, a rent flag, its lines,
 * and prices grouped by an int price type. Prices live in a Hashtable from price type to list.
 * setAllPrices replaces or removes one type, getAllPrices(type) reads one type, and getAllPrices()
 * flattens every type into a new list.
 */
package obvatia.bl.garment;

import java.util.List;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;

/**
 * Data of a EmblemTemplate.
 */
public class EmblemTemplate extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private Customer customer;
	private String description;
	/** Customer emblem prices by price type (8 emblem template price). */
	private java.util.Hashtable<Integer, java.util.List<obvatia.bl.customer.GenericPrice>> allPrices = new java.util.Hashtable<>();

	public EmblemTemplate() {
	}

	public EmblemTemplate(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/** All prices of every price type. */
	public java.util.List<obvatia.bl.customer.GenericPrice> getAllPrices() {
		// Builds a new list on each call, so changes to it never reach the map. The order follows
		// Hashtable iteration, not price type order.
		java.util.List<obvatia.bl.customer.GenericPrice> all = new java.util.ArrayList<>();
		allPrices.values().forEach(all::addAll);
		return all;
	}

	public java.util.List<obvatia.bl.customer.GenericPrice> getAllPrices(int priceType) {
		// Returns null for a type that was never set or was removed. Otherwise it returns the
		// stored list itself, so edits to that list change this template's prices.
		return allPrices.get(priceType);
	}

	public <T extends obvatia.bl.customer.GenericPrice> void setAllPrices(int priceType, java.util.List<T> prices) {
		// A null list removes the type. Any other list is copied into a new ArrayList typed as
		// GenericPrice, so later changes to the caller's list do not show here.
		if (prices == null) {
			allPrices.remove(priceType);
		} else {
			allPrices.put(priceType, new java.util.ArrayList<obvatia.bl.customer.GenericPrice>(prices));
		}
	}

	private boolean rentEmblem;
	public boolean isRentEmblem() {
		return rentEmblem;
	}

	public void setRentEmblem(boolean rentEmblem) {
		this.rentEmblem = rentEmblem;
	}

	/**
	 * Null until set. The lines are kept by reference, not copied.
	 */
	private List<EmblemTemplateLine> allEmblems;
	public List<EmblemTemplateLine> getAllEmblems() {
		return allEmblems;
	}

	public void setAllEmblems(List<EmblemTemplateLine> allEmblems) {
		this.allEmblems = allEmblems;
	}

}
