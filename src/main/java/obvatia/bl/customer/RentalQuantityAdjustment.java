/*
 * Records one change to the rental quantity of a distribution-point product line: the date, the
 * quantity, an int origin code, a reason code, a delivery variation and a remark. Accessors store
 * values as given, and fillDefaultValues sets nothing, so references start null and ints at 0.
 */
package obvatia.bl.customer;

import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.DeliveryVariations;
import obvatia.bl.garment.ReasonCode;

/**
 * Persistent object: rental quantity adjustment record, with the fields its persistence delegate reads and writes.
 */
public class RentalQuantityAdjustment extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Date adjustmentDate;
	private DeliveryVariations deliveryVariation;
	private int origin;
	/**
	 * Recording an adjustment does not alter the linked line's rentalQuantity; nothing in this
	 * class writes to that line.
	 */
	private ProductListPerDistributionPoint productListPerDistributionPoint;
	/**
	 * Stored as given with no sign or range check; it is 0 when never set.
	 */
	private int quantity;
	private ReasonCode reasonCode;
	private String remark;

	public RentalQuantityAdjustment() {
		super();
	}

	public RentalQuantityAdjustment(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public Date getAdjustmentDate() {
		return adjustmentDate;
	}

	public void setAdjustmentDate(Date adjustmentDate) {
		this.adjustmentDate = adjustmentDate;
	}

	public DeliveryVariations getDeliveryVariation() {
		return deliveryVariation;
	}

	public void setDeliveryVariation(DeliveryVariations deliveryVariation) {
		this.deliveryVariation = deliveryVariation;
	}

	public int getOrigin() {
		return origin;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public ProductListPerDistributionPoint getProductListPerDistributionPoint() {
		return productListPerDistributionPoint;
	}

	public void setProductListPerDistributionPoint(ProductListPerDistributionPoint productListPerDistributionPoint) {
		this.productListPerDistributionPoint = productListPerDistributionPoint;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
