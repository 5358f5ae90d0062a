/*
 * Maps one StandardDelivery entry of the request. It holds two primitive long numbers that are
 * always written, a BigInteger department number, and optional Strings, Booleans and an Integer
 * count. Each optional field pairs its accessors with an isSet method that tests for null. That
 * test is how callers tell an absent element from one holding false or 0. JAXB reads the fields
 * directly, and the accessors add no checks.
 */
package obvatia.webservice.generated.xmlbindings.cplstandarddeliveryrequest;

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
 * JAXB binding of the web-service XML element StandardDeliveryType (the project's own binding, written from its callers).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StandardDeliveryType")
public class StandardDeliveryType implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A primitive long, as is DistributionPointNumber. A missing element unmarshals as 0, and
	 * every marshal writes it.
	 */
	@XmlElement(name = "CustomerNumber")
	protected long customerNumber;
	/**
	 * This BigInteger has no isSet method. When it is null, the DepartmentNumber element is left
	 * out on marshal.
	 */
	@XmlElement(name = "DepartmentNumber")
	protected BigInteger departmentNumber;
	@XmlElement(name = "DistributionPointNumber")
	protected long distributionPointNumber;
	@XmlElement(name = "TransportArticleCode")
	protected String transportArticleCode;
	@XmlElement(name = "PlantDepartmentCode")
	protected String plantDepartmentCode;
	/**
	 * The Boolean wrappers here keep three states: null omits the element, while TRUE and FALSE
	 * are written as true or false.
	 */
	@XmlElement(name = "DeliverSterile")
	protected Boolean deliverSterile;
	/**
	 * Stored as an Integer so that an absent count stays null instead of collapsing to 0.
	 */
	@XmlElement(name = "NumberOfTransportArticles")
	protected Integer numberOfTransportArticles;
	@XmlElement(name = "TruckLoadPosition")
	protected String truckLoadPosition;
	@XmlElement(name = "CleanReturn")
	protected Boolean cleanReturn;
	@XmlElement(name = "GenerateZeroLines")
	protected Boolean generateZeroLines;
	@XmlElement(name = "CorrectShortages")
	protected Boolean correctShortages;
	@XmlElement(name = "CorrectOverdeliveries")
	protected Boolean correctOverdeliveries;

	public long getCustomerNumber() {
		return customerNumber;
	}

	/**
	 * Stores any long as given; no range check is made.
	 */
	public void setCustomerNumber(long value) {
		this.customerNumber = value;
	}

	public BigInteger getDepartmentNumber() {
		return departmentNumber;
	}

	/**
	 * Stores the reference as given. Passing null removes DepartmentNumber from the output.
	 */
	public void setDepartmentNumber(BigInteger value) {
		this.departmentNumber = value;
	}

	public long getDistributionPointNumber() {
		return distributionPointNumber;
	}

	public void setDistributionPointNumber(long value) {
		this.distributionPointNumber = value;
	}

	public String getTransportArticleCode() {
		return transportArticleCode;
	}

	public void setTransportArticleCode(String value) {
		this.transportArticleCode = value;
	}

	/**
	 * True for any non-null value, including an empty string.
	 */
	public boolean isSetTransportArticleCode() {
		return transportArticleCode != null;
	}

	public String getPlantDepartmentCode() {
		return plantDepartmentCode;
	}

	public void setPlantDepartmentCode(String value) {
		this.plantDepartmentCode = value;
	}

	public boolean isSetPlantDepartmentCode() {
		return plantDepartmentCode != null;
	}

	/**
	 * Returns the wrapper unchanged. Unboxing the result in a condition throws
	 * NullPointerException when the element was absent, so check isSetDeliverSterile first.
	 */
	public Boolean isDeliverSterile() {
		return deliverSterile;
	}

	public void setDeliverSterile(Boolean value) {
		this.deliverSterile = value;
	}

	public boolean isSetDeliverSterile() {
		return deliverSterile != null;
	}

	public Integer getNumberOfTransportArticles() {
		return numberOfTransportArticles;
	}

	public void setNumberOfTransportArticles(Integer value) {
		this.numberOfTransportArticles = value;
	}

	public boolean isSetNumberOfTransportArticles() {
		return numberOfTransportArticles != null;
	}

	public String getTruckLoadPosition() {
		return truckLoadPosition;
	}

	public void setTruckLoadPosition(String value) {
		this.truckLoadPosition = value;
	}

	/**
	 * Passing null to setTruckLoadPosition clears the value, and the element then disappears from
	 * marshalled output.
	 */
	public boolean isSetTruckLoadPosition() {
		return truckLoadPosition != null;
	}

	public Boolean isCleanReturn() {
		return cleanReturn;
	}

	public void setCleanReturn(Boolean value) {
		this.cleanReturn = value;
	}

	public boolean isSetCleanReturn() {
		return cleanReturn != null;
	}

	public Boolean isGenerateZeroLines() {
		return generateZeroLines;
	}

	public void setGenerateZeroLines(Boolean value) {
		this.generateZeroLines = value;
	}

	public boolean isSetGenerateZeroLines() {
		return generateZeroLines != null;
	}

	public Boolean isCorrectShortages() {
		return correctShortages;
	}

	public void setCorrectShortages(Boolean value) {
		this.correctShortages = value;
	}

	public boolean isSetCorrectShortages() {
		return correctShortages != null;
	}

	/**
	 * Calling setCorrectOverdeliveries(null) returns the flag to unset, after which
	 * isSetCorrectOverdeliveries reports false again.
	 */
	public Boolean isCorrectOverdeliveries() {
		return correctOverdeliveries;
	}

	public void setCorrectOverdeliveries(Boolean value) {
		this.correctOverdeliveries = value;
	}

	public boolean isSetCorrectOverdeliveries() {
		return correctOverdeliveries != null;
	}

}
