/*
 * Holds one rental quantity adjustment as a JAXB-bound bean: the
 * product-list-per-distribution-point reference, a reason code, an adjustment date, an optional
 * quantity and an optional remark. Field access means JAXB reads and writes the five annotated
 * fields directly, so the getters and setters serve only Java callers, and any logic added to them
 * is bypassed during marshalling. A null field is left out of the marshalled XML. isSetQuantity
 * and isSetRemark let callers tell an absent element from a present one.
 */
package obvatia.webservice.generated.xmlbindings.rentalqtyadjustmentrequest;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * JAXB binding of the web-service XML element RentalQtyAdjustmentType (the project's own binding, written from its callers).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RentalQtyAdjustmentType")
public class RentalQtyAdjustmentType implements Serializable {

	/**
	 * Fixed version for Java serialization; changing it makes instances serialized earlier fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;

	@XmlElement(name = "ProductListPerDistributionPoint")
	protected obvatia.webservice.generated.xmlbindings.productlistperdistribrequest.UniquePLPDPType productListPerDistributionPoint;
	@XmlElement(name = "ReasonCode")
	protected String reasonCode;
	@XmlElement(name = "AdjustmentDate")
	protected obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStamp adjustmentDate;
	@XmlElement(name = "Quantity")
	protected Integer quantity;
	@XmlElement(name = "Remark")
	protected String remark;

	/**
	 * Returns the stored object itself, so changes made through it show up in this adjustment.
	 */
	public obvatia.webservice.generated.xmlbindings.productlistperdistribrequest.UniquePLPDPType getProductListPerDistributionPoint() {
		return productListPerDistributionPoint;
	}

	public void setProductListPerDistributionPoint(obvatia.webservice.generated.xmlbindings.productlistperdistribrequest.UniquePLPDPType value) {
		this.productListPerDistributionPoint = value;
	}

	public String getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(String value) {
		this.reasonCode = value;
	}

	public obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStamp getAdjustmentDate() {
		return adjustmentDate;
	}

	public void setAdjustmentDate(obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStamp value) {
		this.adjustmentDate = value;
	}

	public Integer getQuantity() {
		return quantity;
	}

	public void setQuantity(Integer value) {
		this.quantity = value;
	}

	public boolean isSetQuantity() {
		return quantity != null;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String value) {
		this.remark = value;
	}

	public boolean isSetRemark() {
		return remark != null;
	}

}
