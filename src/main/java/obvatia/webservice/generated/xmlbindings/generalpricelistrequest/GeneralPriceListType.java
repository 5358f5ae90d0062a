/*
 * Describes one general price list entry. Optional values are stored as wrapper types or strings,
 * so an absent element stays null and is omitted on marshal. The two boolean flags pair a
 * null-safe getter with an isSet check, which lets callers tell a missing flag from an explicit
 * false.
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
 * JAXB binding of the web-service XML element GeneralPriceListType (the project's own binding, written from its callers).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GeneralPriceListType")
public class GeneralPriceListType implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Nullable Integer with a plain getter and setter. Callers must handle null themselves,
	 * because unboxing the result of getPriceType into an int throws NullPointerException when
	 * PriceType was absent.
	 */
	@XmlElement(name = "PriceType")
	protected Integer priceType;
	@XmlElement(name = "PriceListCode")
	protected String priceListCode;
	@XmlElement(name = "Description")
	protected String description;
	@XmlElement(name = "CurrencyCode")
	protected String currencyCode;
	/**
	 * Nullable Boolean so a missing Active element stays distinguishable from false.
	 */
	@XmlElement(name = "Active")
	protected Boolean active;
	@XmlElement(name = "AutoPriceUpdate")
	protected Boolean autoPriceUpdate;
	@XmlElement(name = "PriceIndexCode")
	protected String priceIndexCode;

	public Integer getPriceType() {
		return priceType;
	}

	public void setPriceType(Integer value) {
		this.priceType = value;
	}

	public String getPriceListCode() {
		return priceListCode;
	}

	public void setPriceListCode(String value) {
		this.priceListCode = value;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String value) {
		this.description = value;
	}

	/**
	 * True whenever a Description was set or unmarshalled, even if it is an empty string.
	 */
	public boolean isSetDescription() {
		return description != null;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String value) {
		this.currencyCode = value;
	}

	/**
	 * Maps null to false, so an unset Active flag reads like an explicit false; isSetActive
	 * separates the two cases.
	 */
	public boolean isActive() {
		return active == null ? false : active;
	}

	/**
	 * Takes a primitive, so once set, the flag cannot be cleared back to null through this class.
	 */
	public void setActive(boolean value) {
		this.active = value;
	}

	public boolean isSetActive() {
		return active != null;
	}

	/**
	 * Same rule as isActive: a missing AutoPriceUpdate element returns false.
	 */
	public boolean isAutoPriceUpdate() {
		return autoPriceUpdate == null ? false : autoPriceUpdate;
	}

	public void setAutoPriceUpdate(boolean value) {
		this.autoPriceUpdate = value;
	}

	public boolean isSetAutoPriceUpdate() {
		return autoPriceUpdate != null;
	}

	public String getPriceIndexCode() {
		return priceIndexCode;
	}

	public void setPriceIndexCode(String value) {
		this.priceIndexCode = value;
	}

	/**
	 * Presence check only; it does not test whether the code is empty.
	 */
	public boolean isSetPriceIndexCode() {
		return priceIndexCode != null;
	}

}
