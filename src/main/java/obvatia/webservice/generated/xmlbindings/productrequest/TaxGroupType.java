/*
 * Pairs a tax group code with a country code as two child elements in the product request XML.
 * JAXB binds the fields directly, and either one stays null when its element is missing.
 */
package obvatia.webservice.generated.xmlbindings.productrequest;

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
 * JAXB binding of the web-service XML element TaxGroupType (the project's own binding, written from its callers).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TaxGroupType")
public class TaxGroupType implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Both strings are kept exactly as received, with no trimming or validation, so an empty
	 * element yields "" while a missing one yields null.
	 */
	@XmlElement(name = "TaxGroupCode")
	protected String taxGroupCode;
	@XmlElement(name = "CountryCode")
	protected String countryCode;

	public String getTaxGroupCode() {
		return taxGroupCode;
	}

	public void setTaxGroupCode(String value) {
		this.taxGroupCode = value;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String value) {
		this.countryCode = value;
	}

}
