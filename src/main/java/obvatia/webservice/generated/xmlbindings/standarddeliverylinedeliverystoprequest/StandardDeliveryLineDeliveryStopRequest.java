/*
 * Binds the StandardDeliveryLineDeliveryStopRequest root element, which carries a repeated
 * DeliveryStop element as a list of DeliveryStopType. There is no setter, so callers fill the list
 * returned by the getter.
 */
package obvatia.webservice.generated.xmlbindings.standarddeliverylinedeliverystoprequest;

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
 * JAXB binding of the web-service XML element StandardDeliveryLineDeliveryStopRequest (the project's own binding, written from its callers).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StandardDeliveryLineDeliveryStopRequest")
@XmlRootElement(name = "StandardDeliveryLineDeliveryStopRequest")
public class StandardDeliveryLineDeliveryStopRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "DeliveryStop")
	protected List<obvatia.webservice.generated.xmlbindings.standarddeliverylinedeliverystoprequest.DeliveryStopType> deliveryStop;

	/**
	 * Creates the list on first call and returns the live list, so additions change the request;
	 * insertion order is the order of DeliveryStop elements on output.
	 */
	public List<obvatia.webservice.generated.xmlbindings.standarddeliverylinedeliverystoprequest.DeliveryStopType> getDeliveryStop() {
		if (deliveryStop == null) {
			deliveryStop = new ArrayList<>();
		}
		return deliveryStop;
	}

	/**
	 * False both when the list was never created and when it is empty; unlike the getter, it never
	 * creates the list.
	 */
	public boolean isSetDeliveryStop() {
		return deliveryStop != null && !deliveryStop.isEmpty();
	}

}
