/*
 * Defines one finishing method by its active flag, code, price factor and description, and is
 * listed in ProductRequest beside products and size definitions.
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
 * JAXB binding of the web-service XML element FinishingMethodType (the project's own binding, written from its callers).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FinishingMethodType")
public class FinishingMethodType implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "Active")
	protected Boolean active;
	@XmlElement(name = "Code")
	protected String code;
	/**
	 * Boxed Integer, null until set; no range is applied here.
	 */
	@XmlElement(name = "PriceFactor")
	protected Integer priceFactor;
	/**
	 * Free text, separate from the per-language description entries that ProductType uses.
	 */
	@XmlElement(name = "Description")
	protected String description;

	/**
	 * Returns the stored Boolean, which may be null, so if (m.isActive()) throws
	 * NullPointerException on a never-set flag; check isSetActive first.
	 */
	public Boolean isActive() {
		return active;
	}

	public void setActive(Boolean value) {
		this.active = value;
	}

	/**
	 * True for both true and false; only null reads as unset.
	 */
	public boolean isSetActive() {
		return active != null;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String value) {
		this.code = value;
	}

	public Integer getPriceFactor() {
		return priceFactor;
	}

	public void setPriceFactor(Integer value) {
		this.priceFactor = value;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String value) {
		this.description = value;
	}

}
