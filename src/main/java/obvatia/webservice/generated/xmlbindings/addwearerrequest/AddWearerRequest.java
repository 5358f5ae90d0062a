/*
 * Wraps one Wearer as the only child of the AddWearerRequest root element, making this the object
 * to marshal or unmarshal for an add-wearer call. JAXB reads and writes the wearer field directly,
 * and when it is null the Wearer element is left out of the output.
 */
package obvatia.webservice.generated.xmlbindings.addwearerrequest;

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
 * JAXB binding of the web-service XML element AddWearerRequest (the project's own binding, written from its callers).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AddWearerRequest")
@XmlRootElement(name = "AddWearerRequest")
public class AddWearerRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The Wearer holds its employments, and they hold their inventory, so this one field carries
	 * the whole request tree.
	 */
	@XmlElement(name = "Wearer")
	protected obvatia.webservice.generated.xmlbindings.addwearerrequest.Wearer wearer;

	public obvatia.webservice.generated.xmlbindings.addwearerrequest.Wearer getWearer() {
		return wearer;
	}

	public void setWearer(obvatia.webservice.generated.xmlbindings.addwearerrequest.Wearer value) {
		this.wearer = value;
	}

}
