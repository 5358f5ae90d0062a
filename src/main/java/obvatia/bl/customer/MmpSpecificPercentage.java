/*
 * Records one percentage tied to a product, a size definition and a start date, each stored
 * exactly as set, with no validation or lookup.
 */
package obvatia.bl.customer;

import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * Persistent object: mmp specific percentage record, with the fields its persistence delegate reads and writes.
 */
public class MmpSpecificPercentage extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * A double with no range check, 0.0 until set; this class does not fix whether it holds a
	 * fraction such as 0.05 or a whole percentage such as 5.0.
	 */
	private double mmpSpecificPercentage;
	private Product product;
	private SizeDefinition sizeDefinition;
	/**
	 * A java.sql.Date, null until set; nothing here compares it with other records for the same
	 * product and size.
	 */
	private Date startDate;

	public MmpSpecificPercentage() {
		super();
	}

	public MmpSpecificPercentage(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public double getMmpSpecificPercentage() {
		return mmpSpecificPercentage;
	}

	public void setMmpSpecificPercentage(double mmpSpecificPercentage) {
		this.mmpSpecificPercentage = mmpSpecificPercentage;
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

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
}
