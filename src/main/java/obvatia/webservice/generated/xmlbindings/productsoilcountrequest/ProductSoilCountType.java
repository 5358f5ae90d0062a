/*
 * One soil count entry: a CountDate stamp plus the CustomerID, DistrPointID and LanguageID
 * numbers, each bound by field to its child element.
 */
package obvatia.webservice.generated.xmlbindings.productsoilcountrequest;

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
 * JAXB binding of the web-service XML element ProductSoilCountType (the project's own binding, written from its callers).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProductSoilCountType")
public class ProductSoilCountType implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A reference type, so it is null when CountDate is absent; the getter hands out the stored
	 * object, so changes made through it alter this entry.
	 */
	@XmlElement(name = "CountDate")
	protected obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStamp countDate;
	/**
	 * A primitive long, so a missing CustomerID element leaves 0, which cannot be told apart from
	 * a 0 that was sent; the same holds for DistrPointID and LanguageID.
	 */
	@XmlElement(name = "CustomerID")
	protected long customerID;
	@XmlElement(name = "DistrPointID")
	protected long distrPointID;
	@XmlElement(name = "LanguageID")
	protected long languageID;

	public obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStamp getCountDate() {
		return countDate;
	}

	public void setCountDate(obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStamp value) {
		this.countDate = value;
	}

	public long getCustomerID() {
		return customerID;
	}

	/**
	 * Accepts any long, including 0 and negative values, without a range check.
	 */
	public void setCustomerID(long value) {
		this.customerID = value;
	}

	public long getDistrPointID() {
		return distrPointID;
	}

	public void setDistrPointID(long value) {
		this.distrPointID = value;
	}

	public long getLanguageID() {
		return languageID;
	}

	public void setLanguageID(long value) {
		this.languageID = value;
	}

}
