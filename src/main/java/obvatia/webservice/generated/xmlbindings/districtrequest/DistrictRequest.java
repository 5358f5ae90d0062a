/*
 * Root element of a district query carrying one district code; JAXB reads and writes the field
 * directly.
 */
package obvatia.webservice.generated.xmlbindings.districtrequest;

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
 * JAXB binding of the web-service XML element DistrictRequest (the project's own binding, written from its callers).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DistrictRequest")
@XmlRootElement(name = "DistrictRequest")
public class DistrictRequest implements Serializable {

	/**
	 * Fixed version id for Java serialization; it stays the same when fields change.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Null omits the DistrictCode element entirely; any other value is passed on as text with no
	 * check on its form.
	 */
	@XmlElement(name = "DistrictCode")
	protected String districtCode;

	public String getDistrictCode() {
		return districtCode;
	}

	public void setDistrictCode(String value) {
		this.districtCode = value;
	}

}
