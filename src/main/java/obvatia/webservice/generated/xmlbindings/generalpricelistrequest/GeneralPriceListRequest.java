/*
 * Root element of a request carrying any number of GeneralPriceListType entries. Each entry
 * marshals as a repeated GeneralPriceList element directly under the root, with no wrapper
 * element, and an empty list produces an empty root.
 */
package obvatia.webservice.generated.xmlbindings.generalpricelistrequest;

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
 * JAXB binding of the web-service XML element GeneralPriceListRequest (the project's own binding, written from its callers).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GeneralPriceListRequest")
@XmlRootElement(name = "GeneralPriceListRequest")
public class GeneralPriceListRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until first accessed through the getter or filled by unmarshalling.
	 */
	@XmlElement(name = "GeneralPriceList")
	protected List<obvatia.webservice.generated.xmlbindings.generalpricelistrequest.GeneralPriceListType> generalPriceList;

	/**
	 * Creates the list lazily and returns the live list, so callers add entries to it in place;
	 * there is no setter.
	 */
	public List<obvatia.webservice.generated.xmlbindings.generalpricelistrequest.GeneralPriceListType> getGeneralPriceList() {
		if (generalPriceList == null) {
			generalPriceList = new ArrayList<>();
		}
		return generalPriceList;
	}

	/**
	 * False for a list that was never created and also for an empty one, so adding and then
	 * removing every entry makes it false again.
	 */
	public boolean isSetGeneralPriceList() {
		return generalPriceList != null && !generalPriceList.isEmpty();
	}

}
