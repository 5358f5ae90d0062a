/*
 * Describes a conversion of a source product for a customer, with a start date, int status and
 * customer-selection codes, and a list of conversion sizes. Every member is a plain accessor, and
 * fillDefaultValues sets nothing, so the size list stays null until setAllProductConversionSizes
 * is called.
 */
package obvatia.bl.customer;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.Product;

/**
 * Persistent object: product conversion record, with the fields its persistence delegate reads and writes.
 */
public class ProductConversion extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Raw list with no element type; the setter keeps the caller's list object itself, so later
	 * changes made through that reference are seen here.
	 */
	private ArrayList allProductConversionSizes;
	private Customer customer;
	/**
	 * Bare int codes that no method in this class reads; each defaults to 0.
	 */
	private int customerSelection;
	private Product sourceProduct;
	private Date startDate;
	private int status;

	public ProductConversion() {
		super();
	}

	public ProductConversion(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public ArrayList getAllProductConversionSizes() {
		return allProductConversionSizes;
	}

	public void setAllProductConversionSizes(ArrayList allProductConversionSizes) {
		this.allProductConversionSizes = allProductConversionSizes;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public int getCustomerSelection() {
		return customerSelection;
	}

	public void setCustomerSelection(int customerSelection) {
		this.customerSelection = customerSelection;
	}

	public Product getSourceProduct() {
		return sourceProduct;
	}

	public void setSourceProduct(Product sourceProduct) {
		this.sourceProduct = sourceProduct;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
