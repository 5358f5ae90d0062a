/*
 * Child record of a ProductConversion, marked IPOChild, tied to one
 * ProductListPerDistributionPoint and one StandardDeliveryLine. It holds loan and nominal
 * circulating inventory counts, a new rental quantity, a convert flag and a remark. All members
 * are plain accessors and fillDefaultValues sets nothing, so counts start at 0, the flag at false
 * and references at null.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.IPOChild;

/**
 * Persistent object: product conversion cpl record, with the fields its persistence delegate reads and writes.
 */
public class ProductConversionCPL extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Both circulating counts are independent ints with no range check; neither is derived from
	 * the linked distribution-point line.
	 */
	private int circulatingInventoryLoan;
	private int circulatingInventoryNominal;
	private boolean convertProducts;
	/**
	 * Kept apart from the linked line's rentalQuantity; setting it never changes
	 * ProductListPerDistributionPoint.
	 */
	private int newRentalQuantity;
	/**
	 * ProductConversion has no list of these records, so this link exists only from this side.
	 */
	private ProductConversion productConversion;
	private ProductListPerDistributionPoint productListPerDistributionPoint;
	private String remark;
	private StandardDeliveryLine standardDeliveryLine;

	public ProductConversionCPL() {
		super();
	}

	public ProductConversionCPL(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public int getCirculatingInventoryLoan() {
		return circulatingInventoryLoan;
	}

	public void setCirculatingInventoryLoan(int circulatingInventoryLoan) {
		this.circulatingInventoryLoan = circulatingInventoryLoan;
	}

	public int getCirculatingInventoryNominal() {
		return circulatingInventoryNominal;
	}

	public void setCirculatingInventoryNominal(int circulatingInventoryNominal) {
		this.circulatingInventoryNominal = circulatingInventoryNominal;
	}

	public boolean getConvertProducts() {
		return convertProducts;
	}

	public void setConvertProducts(boolean convertProducts) {
		this.convertProducts = convertProducts;
	}

	public int getNewRentalQuantity() {
		return newRentalQuantity;
	}

	public void setNewRentalQuantity(int newRentalQuantity) {
		this.newRentalQuantity = newRentalQuantity;
	}

	public ProductConversion getProductConversion() {
		return productConversion;
	}

	public void setProductConversion(ProductConversion productConversion) {
		this.productConversion = productConversion;
	}

	public ProductListPerDistributionPoint getProductListPerDistributionPoint() {
		return productListPerDistributionPoint;
	}

	public void setProductListPerDistributionPoint(ProductListPerDistributionPoint productListPerDistributionPoint) {
		this.productListPerDistributionPoint = productListPerDistributionPoint;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public StandardDeliveryLine getStandardDeliveryLine() {
		return standardDeliveryLine;
	}

	public void setStandardDeliveryLine(StandardDeliveryLine standardDeliveryLine) {
		this.standardDeliveryLine = standardDeliveryLine;
	}

}
