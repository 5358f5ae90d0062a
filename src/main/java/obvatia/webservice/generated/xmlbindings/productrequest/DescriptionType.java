/*
 * Pairs a language code with a description text, one entry per language, gathered in
 * ProductType.Descriptions; both values are nullable strings stored as given.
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
 * JAXB binding of the web-service XML element DescriptionType (the project's own binding, written from its callers).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DescriptionType")
public class DescriptionType implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * No format check, and nothing here stops two entries in one list from sharing a language
	 * code; duplicates marshal as they are.
	 */
	@XmlElement(name = "LanguageCode")
	protected String languageCode;
	/**
	 * Null leaves the Description element out of this entry.
	 */
	@XmlElement(name = "Description")
	protected String description;

	public String getLanguageCode() {
		return languageCode;
	}

	public void setLanguageCode(String value) {
		this.languageCode = value;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String value) {
		this.description = value;
	}

}
