/*
 * Wraps any number of inventory adjustments in one root element; callers fill it by adding to the
 * live list the getter returns, since no setter exists.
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
 * JAXB binding of the web-service XML element OnSiteInventoryAdjustmentRequest (the project's own binding, written from its callers).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OnSiteInventoryAdjustmentRequest")
@XmlRootElement(name = "OnSiteInventoryAdjustmentRequest")
public class OnSiteInventoryAdjustmentRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Each entry becomes one OnSiteInventoryAdjustment element, in list order; a null or empty
	 * list writes none.
	 */
	@XmlElement(name = "OnSiteInventoryAdjustment")
	protected List<obvatia.webservice.generated.xmlbindings.onsiteinventoryadjustmentrequest.OnSiteInventoryAdjustmentType> onSiteInventoryAdjustment;

	/**
	 * Creates the list on first call and then returns that same object, so adds and removes
	 * through it change what gets marshalled.
	 */
	public List<obvatia.webservice.generated.xmlbindings.onsiteinventoryadjustmentrequest.OnSiteInventoryAdjustmentType> getOnSiteInventoryAdjustment() {
		if (onSiteInventoryAdjustment == null) {
			onSiteInventoryAdjustment = new ArrayList<>();
		}
		return onSiteInventoryAdjustment;
	}

	/**
	 * Tests for content without the getter's side effect of allocating an empty list.
	 */
	public boolean isSetOnSiteInventoryAdjustment() {
		return onSiteInventoryAdjustment != null && !onSiteInventoryAdjustment.isEmpty();
	}

}
