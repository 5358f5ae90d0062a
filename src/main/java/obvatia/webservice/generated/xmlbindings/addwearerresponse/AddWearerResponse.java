/*
 * Maps the reply of an add-wearer call to Java objects. The root element holds two long values and
 * zero or more WearerEmployment children. With field access, JAXB fills and reads the protected
 * fields itself and skips the accessors, so callers read results through the getters after
 * unmarshalling.
 */
package obvatia.webservice.generated.xmlbindings.addwearerresponse;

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
 * JAXB binding of the web-service XML element AddWearerResponse (the project's own binding, written from its callers).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AddWearerResponse")
@XmlRootElement(name = "AddWearerResponse")
public class AddWearerResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The field is a primitive long, and so is WearerNumber. A missing element unmarshals as 0,
	 * and every marshal writes the element because the field can never be null.
	 */
	@XmlElement(name = "WearerID")
	protected long wearerID;
	@XmlElement(name = "WearerNumber")
	protected long wearerNumber;
	@XmlElement(name = "WearerEmployment")
	protected List<obvatia.webservice.generated.xmlbindings.addwearerresponse.WearerEmployment> wearerEmployment;

	public long getWearerID() {
		return wearerID;
	}

	public void setWearerID(long value) {
		this.wearerID = value;
	}

	public long getWearerNumber() {
		return wearerNumber;
	}

	public void setWearerNumber(long value) {
		this.wearerNumber = value;
	}

	/**
	 * Creates the list on first call and returns the live list, so callers add entries to it
	 * instead of using a setter. isSetWearerEmployment still reports false while the list is
	 * empty.
	 */
	public List<obvatia.webservice.generated.xmlbindings.addwearerresponse.WearerEmployment> getWearerEmployment() {
		if (wearerEmployment == null) {
			wearerEmployment = new ArrayList<>();
		}
		return wearerEmployment;
	}

	public boolean isSetWearerEmployment() {
		return wearerEmployment != null && !wearerEmployment.isEmpty();
	}

}
