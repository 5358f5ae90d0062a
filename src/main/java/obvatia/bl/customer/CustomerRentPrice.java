/*
 * Holds one customer rent price beyond what GenericRentPrice adds: changes per week, a
 * coefficient, an invoice frequency number, a rent type, the owning ProductListPerCustomer and a
 * SizeBillingGroup. Every accessor passes its value straight through.
 */
package obvatia.bl.customer;

import obvatia.bl.product.SizeBillingGroup;

/**
 * Persistent object: customer rent price record, with the fields its persistence delegate reads and writes.
 */
public class CustomerRentPrice extends GenericRentPrice {

	private static final long serialVersionUID = 1L;

	/**
	 * The three ints and the double start at 0 and the two references at null. fillDefaultValues
	 * sets none of them, so a new record keeps these values until its setters run.
	 */
	private int changesPerWeek;
	/**
	 * The coefficient is stored as given. Nothing here bounds it or relates it to changesPerWeek
	 * or typeOfRent.
	 */
	private double coefficient;
	private int invoiceFrequencyNumber;
	private ProductListPerCustomer productListPerCustomer;
	private SizeBillingGroup sizeBillingGroup;
	private int typeOfRent;

	public CustomerRentPrice() {
		super();
	}

	public CustomerRentPrice(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public int getChangesPerWeek() {
		return changesPerWeek;
	}

	public void setChangesPerWeek(int changesPerWeek) {
		this.changesPerWeek = changesPerWeek;
	}

	public double getCoefficient() {
		return coefficient;
	}

	public void setCoefficient(double coefficient) {
		this.coefficient = coefficient;
	}

	public int getInvoiceFrequencyNumber() {
		return invoiceFrequencyNumber;
	}

	public void setInvoiceFrequencyNumber(int invoiceFrequencyNumber) {
		this.invoiceFrequencyNumber = invoiceFrequencyNumber;
	}

	public ProductListPerCustomer getProductListPerCustomer() {
		return productListPerCustomer;
	}

	public void setProductListPerCustomer(ProductListPerCustomer productListPerCustomer) {
		this.productListPerCustomer = productListPerCustomer;
	}

	public SizeBillingGroup getSizeBillingGroup() {
		return sizeBillingGroup;
	}

	public void setSizeBillingGroup(SizeBillingGroup sizeBillingGroup) {
		this.sizeBillingGroup = sizeBillingGroup;
	}

	public int getTypeOfRent() {
		return typeOfRent;
	}

	public void setTypeOfRent(int typeOfRent) {
		this.typeOfRent = typeOfRent;
	}
}
