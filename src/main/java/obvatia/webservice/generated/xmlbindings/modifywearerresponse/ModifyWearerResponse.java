/*
 * Carries the reply to a wearer modification as a list of numbers that is made on first access and
 * has no setter; JAXB reads and writes the field directly.
 */
package obvatia.webservice.generated.xmlbindings.modifywearerresponse;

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
 * JAXB binding of the web-service XML element ModifyWearerResponse (the project's own binding, written from its callers).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ModifyWearerResponse")
@XmlRootElement(name = "ModifyWearerResponse")
public class ModifyWearerResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Unwrapped repeated element: the values 12 and 40 marshal as two sibling WearerEmployment
	 * elements, in list order.
	 */
	@XmlElement(name = "WearerEmployment")
	protected List<Long> wearerEmployment;

	public List<Long> getWearerEmployment() {
		if (wearerEmployment == null) {
			wearerEmployment = new ArrayList<>();
		}
		return wearerEmployment;
	}

	/**
	 * False for null and for empty, so a call to the getter alone never makes the field count as
	 * set.
	 */
	public boolean isSetWearerEmployment() {
		return wearerEmployment != null && !wearerEmployment.isEmpty();
	}

}
