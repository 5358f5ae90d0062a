/*
 * Wraps a single minute count as a JAXB-bound bean; RouteStopTimeRequest uses it for its travel
 * and service minutes.
 */
package obvatia.webservice.generated.xmlbindings.routestoptimerequest;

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
 * JAXB binding of the web-service XML element MinutesType (the project's own binding, written from its callers).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MinutesType")
public class MinutesType implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "Minutes")
	protected int minutes;

	public int getMinutes() {
		return minutes;
	}

	public void setMinutes(int value) {
		this.minutes = value;
	}

}
