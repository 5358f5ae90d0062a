/*
 * Records one stock adjustment: the product line and distribution point it concerns, when the
 * count was taken, an origin number, a quantity and a free-text reference. Every field is a
 * nullable reference that is left out of the XML while null, and the embedded UniquePLPDPType and
 * DateTimeStamp classes join any JAXB context built from this one.
 */
package obvatia.webservice.generated.xmlbindings.onsiteinventoryadjustmentrequest;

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
 * JAXB binding of the web-service XML element OnSiteInventoryAdjustmentType (the project's own binding, written from its callers).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OnSiteInventoryAdjustmentType")
public class OnSiteInventoryAdjustmentType implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * This nested key object writes its two primitive number fields even when they were never set,
	 * as 0.
	 */
	@XmlElement(name = "ProductListPerDistributionPoint")
	protected obvatia.webservice.generated.xmlbindings.productlistperdistribrequest.UniquePLPDPType productListPerDistributionPoint;
	@XmlElement(name = "InventoryDate")
	protected obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStamp inventoryDate;
	@XmlElement(name = "Origin")
	protected Integer origin;
	/**
	 * Null means no Quantity element at all, while 0 is a real value and is written.
	 */
	@XmlElement(name = "Quantity")
	protected Integer quantity;
	/**
	 * Copied as given; no length or format is checked here.
	 */
	@XmlElement(name = "Reference")
	protected String reference;

	public obvatia.webservice.generated.xmlbindings.productlistperdistribrequest.UniquePLPDPType getProductListPerDistributionPoint() {
		return productListPerDistributionPoint;
	}

	public void setProductListPerDistributionPoint(obvatia.webservice.generated.xmlbindings.productlistperdistribrequest.UniquePLPDPType value) {
		this.productListPerDistributionPoint = value;
	}

	public obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStamp getInventoryDate() {
		return inventoryDate;
	}

	public void setInventoryDate(obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStamp value) {
		this.inventoryDate = value;
	}

	public Integer getOrigin() {
		return origin;
	}

	public void setOrigin(Integer value) {
		this.origin = value;
	}

	public Integer getQuantity() {
		return quantity;
	}

	public void setQuantity(Integer value) {
		this.quantity = value;
	}

	/**
	 * True for any non-null value, so after setQuantity(0) it returns true; only null counts as
	 * unset.
	 */
	public boolean isSetQuantity() {
		return quantity != null;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String value) {
		this.reference = value;
	}

}
