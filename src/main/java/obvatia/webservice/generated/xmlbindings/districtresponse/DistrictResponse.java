/*
 * Root element returning DistrictType entries; each DistrictList element in the XML becomes one
 * list entry, in document order.
 */
package obvatia.webservice.generated.xmlbindings.districtresponse;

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
 * JAXB binding of the web-service XML element DistrictResponse (the project's own binding, written from its callers).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DistrictResponse")
@XmlRootElement(name = "DistrictResponse")
public class DistrictResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "DistrictList")
	protected List<obvatia.webservice.generated.xmlbindings.districtresponse.DistrictType> districtList;

	/**
	 * Lazily creates the list and returns the live instance; with no setter, adding to the
	 * returned list is how entries go in.
	 */
	public List<obvatia.webservice.generated.xmlbindings.districtresponse.DistrictType> getDistrictList() {
		if (districtList == null) {
			districtList = new ArrayList<>();
		}
		return districtList;
	}

	/**
	 * False for a list never created or left empty, e.g. after getDistrictList() on a new object.
	 */
	public boolean isSetDistrictList() {
		return districtList != null && !districtList.isEmpty();
	}

}
