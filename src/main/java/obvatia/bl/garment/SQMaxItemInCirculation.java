/*
 * Plain mutable record, persisted through PersistentObject, that holds adjustment and rent
 * quantities for one cost center, finishing method, product and size definition under a
 * StatusQuoHeader. Unlike SQMatInCirculation and SQSetInCirculation, it refers to a CostCenter
 * instead of a customer, department or distribution point. Nothing here computes or validates the
 * numbers; callers set them.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * Data of a SQMaxItemInCirculation.
 */
public class SQMaxItemInCirculation extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private CostCenter costCenter;
	private FinishingMethod finishingMethod;
	private Product product;
	/**
	 * These quantities are int, not long as in SQMatInCirculation and SQSetInCirculation, so
	 * values above 2,147,483,647 do not fit; moving a long counter from those classes into one of
	 * these needs a narrowing cast, which overflows silently.
	 */
	private int qtyMinAdjust;
	private int qtyPlusAdjust;
	private int qtyPlusAdjustRentStop;
	/**
	 * Minus and plus adjustments are separate fields, each starting at 0; no sign rule is
	 * enforced, so a negative value in either is accepted.
	 */
	private int qtyRentStop;
	private int qtyRentedPerPiece;
	private SizeDefinition sizeDefinition;
	private StatusQuoHeader statusQuoHeader;

	public SQMaxItemInCirculation() {
	}

	public SQMaxItemInCirculation(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public CostCenter getCostCenter() {
		return costCenter;
	}

	public void setCostCenter(CostCenter costCenter) {
		this.costCenter = costCenter;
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

	public int getQtyMinAdjust() {
		return qtyMinAdjust;
	}

	public void setQtyMinAdjust(int qtyMinAdjust) {
		this.qtyMinAdjust = qtyMinAdjust;
	}

	public int getQtyPlusAdjust() {
		return qtyPlusAdjust;
	}

	public void setQtyPlusAdjust(int qtyPlusAdjust) {
		this.qtyPlusAdjust = qtyPlusAdjust;
	}

	public int getQtyPlusAdjustRentStop() {
		return qtyPlusAdjustRentStop;
	}

	public void setQtyPlusAdjustRentStop(int qtyPlusAdjustRentStop) {
		this.qtyPlusAdjustRentStop = qtyPlusAdjustRentStop;
	}

	public int getQtyRentStop() {
		return qtyRentStop;
	}

	public void setQtyRentStop(int qtyRentStop) {
		this.qtyRentStop = qtyRentStop;
	}

	public int getQtyRentedPerPiece() {
		return qtyRentedPerPiece;
	}

	public void setQtyRentedPerPiece(int qtyRentedPerPiece) {
		this.qtyRentedPerPiece = qtyRentedPerPiece;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public StatusQuoHeader getStatusQuoHeader() {
		return statusQuoHeader;
	}

	public void setStatusQuoHeader(StatusQuoHeader statusQuoHeader) {
		this.statusQuoHeader = statusQuoHeader;
	}

}
