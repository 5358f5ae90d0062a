package obvatia.dto.product;

import java.io.Serializable;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.SizeDefinition;

/**
 * Data of a DTOProductForConsNote.
 */
public class DTOProductForConsNote implements Serializable {

	private static final long serialVersionUID = 1L;

	private int deliveredCogQty;
	private int deliveredQty;
	private FinishingMethod finishingMethod;
	private String plpcCustomCode;
	private String plpcCustomDesc;
	private int plpcSpecificPutUpType;
	private String productPackingSeq;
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

	public String getProductPackingSeq() {
		return productPackingSeq;
	}

	public void setProductPackingSeq(String productPackingSeq) {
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
