/*
 * Maps a request root element that carries a repeated list of StandardDeliveryType entries.
 * Callers build it by adding entries to the list from getStandardDelivery. Each entry marshals as
 * one StandardDelivery element, in list order.
 */
package obvatia.webservice.generated.xmlbindings.cplstandarddeliveryrequest;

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
 * JAXB binding of the web-service XML element CPLStandardDeliveryRequest (the project's own binding, written from its callers).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CPLStandardDeliveryRequest")
@XmlRootElement(name = "CPLStandardDeliveryRequest")
public class CPLStandardDeliveryRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "StandardDelivery")
	protected List<obvatia.webservice.generated.xmlbindings.cplstandarddeliveryrequest.StandardDeliveryType> standardDelivery;

	public List<obvatia.webservice.generated.xmlbindings.cplstandarddeliveryrequest.StandardDeliveryType> getStandardDelivery() {
		if (standardDelivery == null) {
			standardDelivery = new ArrayList<>();
		}
		return standardDelivery;
	}

	/**
	 * Returns false for an empty list as well as for one that was never created, so an empty
	 * request and an untouched one look the same here.
	 */
	public boolean isSetStandardDelivery() {
		return standardDelivery != null && !standardDelivery.isEmpty();
	}

}
