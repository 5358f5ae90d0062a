/*
 * Holds one product line for a consignment note. It keeps two delivered quantities, a
 * FinishingMethod and a SizeDefinition object, two put-up type codes, a Plpc custom code and
 * description, and a packing sequence. The ID and any other persistence data come from
 * PersistentObject. All members here are plain accessors with no checks.
 */
package obvatia.dto.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.SizeDefinition;

/**
 * Data of a DTOProductForConsNote.
 */
/** (The ID is the product ID.) */
public class DTOProductForConsNote extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * deliveredCogQty and deliveredQty are separate ints. Neither is derived from the other, and
	 * both accept any value, including negatives.
	 */
	private int deliveredCogQty;
	private int deliveredQty;
	/**
	 * Holds the FinishingMethod object itself, not an ID. The getter returns the same reference,
	 * and it is null until set.
	 */
	private FinishingMethod finishingMethod;
	private String plpcCustomCode;
	private String plpcCustomDesc;
	/**
	 * An int code kept beside productPutUpType. The class does not say which one applies when both
	 * are set.
	 */
	private int plpcSpecificPutUpType;
	/**
	 * A long, unlike the int quantities; it is 0 until set.
	 */
	private long productPackingSeq;
	private int productPutUpType;
	private SizeDefinition sizeDefinition;

	public int getDeliveredCogQty() {
		return deliveredCogQty;
	}

	public void setDeliveredCogQty(int deliveredCogQty) {
		this.deliveredCogQty = deliveredCogQty;
	}

	public int getDeliveredQty() {
		return deliveredQty;
	}

	public void setDeliveredQty(int deliveredQty) {
		this.deliveredQty = deliveredQty;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public String getPlpcCustomCode() {
		return plpcCustomCode;
	}

	public void setPlpcCustomCode(String plpcCustomCode) {
		this.plpcCustomCode = plpcCustomCode;
	}

	public String getPlpcCustomDesc() {
		return plpcCustomDesc;
	}

	public void setPlpcCustomDesc(String plpcCustomDesc) {
		this.plpcCustomDesc = plpcCustomDesc;
	}

	public int getPlpcSpecificPutUpType() {
		return plpcSpecificPutUpType;
	}

	public void setPlpcSpecificPutUpType(int plpcSpecificPutUpType) {
		this.plpcSpecificPutUpType = plpcSpecificPutUpType;
	}

	public long getProductPackingSeq() {
		return productPackingSeq;
	}

	public void setProductPackingSeq(long productPackingSeq) {
		this.productPackingSeq = productPackingSeq;
	}

	public int getProductPutUpType() {
		return productPutUpType;
	}

	public void setProductPutUpType(int productPutUpType) {
		this.productPutUpType = productPutUpType;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

}
