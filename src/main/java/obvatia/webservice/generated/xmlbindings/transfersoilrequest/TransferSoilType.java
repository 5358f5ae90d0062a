/*
 * Holds one transfer record as a JAXB-bound bean: a set of numeric IDs, two integer values, three
 * optional counts, a system user ID, and a current date and time. Most fields are primitives,
 * which JAXB always marshals and which read as 0 when their element is missing, so a zero ID
 * cannot be told from an absent one. Only the three counts and the time string are nullable and
 * left out of the XML when null. There are no isSet methods.
 */
package obvatia.webservice.generated.xmlbindings.transfersoilrequest;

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
 * JAXB binding of the web-service XML element TransferSoilType (the project's own binding, written from its callers).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TransferSoilType")
public class TransferSoilType implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "CustID")
	protected long custID;
	@XmlElement(name = "ProdID")
	protected long prodID;
	@XmlElement(name = "SizeDefID")
	protected long sizeDefID;
	@XmlElement(name = "FinMethodID")
	protected long finMethodID;
	@XmlElement(name = "DistrPointID")
	protected long distrPointID;
	@XmlElement(name = "DelPointID")
	protected long delPointID;
	/**
	 * The field name starts with a lower-case p while the accessors are getPLPCID and setPLPCID;
	 * with field access, the XML name comes from the annotation, so the field's casing has no
	 * effect on the element name.
	 */
	@XmlElement(name = "PLPCID")
	protected long pLPCID;
	@XmlElement(name = "PLPDID")
	protected long pLPDID;
	/**
	 * Primitive int with no range check; an absent element unmarshals to 0.
	 */
	@XmlElement(name = "DelayedEvenExchangeValue")
	protected int delayedEvenExchangeValue;
	@XmlElement(name = "DeeDeliverySchemeID")
	protected long deeDeliverySchemeID;
	@XmlElement(name = "TypeOfMerchandiseValue")
	protected int typeOfMerchandiseValue;
	/**
	 * The counts are boxed Integers, so an absent element stays null instead of becoming 0 and is
	 * omitted again on output.
	 */
	@XmlElement(name = "LichtFrameCount")
	protected Integer lichtFrameCount;
	@XmlElement(name = "KeyPadCount")
	protected Integer keyPadCount;
	@XmlElement(name = "AbUsedCount")
	protected Integer abUsedCount;
	@XmlElement(name = "SystemUserID")
	protected long systemUserID;
	/**
	 * The date is a primitive long while the time is a String, so the two are set separately and
	 * no conversion between them happens here.
	 */
	@XmlElement(name = "CurrentDate")
	protected long currentDate;
	@XmlElement(name = "CurrentTime")
	protected String currentTime;

	public long getCustID() {
		return custID;
	}

	public void setCustID(long value) {
		this.custID = value;
	}

	public long getProdID() {
		return prodID;
	}

	public void setProdID(long value) {
		this.prodID = value;
	}

	public long getSizeDefID() {
		return sizeDefID;
	}

	public void setSizeDefID(long value) {
		this.sizeDefID = value;
	}

	public long getFinMethodID() {
		return finMethodID;
	}

	public void setFinMethodID(long value) {
		this.finMethodID = value;
	}

	public long getDistrPointID() {
		return distrPointID;
	}

	public void setDistrPointID(long value) {
		this.distrPointID = value;
	}

	public long getDelPointID() {
		return delPointID;
	}

	public void setDelPointID(long value) {
		this.delPointID = value;
	}

	public long getPLPCID() {
		return pLPCID;
	}

	public void setPLPCID(long value) {
		this.pLPCID = value;
	}

	public long getPLPDID() {
		return pLPDID;
	}

	public void setPLPDID(long value) {
		this.pLPDID = value;
	}

	public int getDelayedEvenExchangeValue() {
		return delayedEvenExchangeValue;
	}

	public void setDelayedEvenExchangeValue(int value) {
		this.delayedEvenExchangeValue = value;
	}

	public long getDeeDeliverySchemeID() {
		return deeDeliverySchemeID;
	}

	public void setDeeDeliverySchemeID(long value) {
		this.deeDeliverySchemeID = value;
	}

	public int getTypeOfMerchandiseValue() {
		return typeOfMerchandiseValue;
	}

	public void setTypeOfMerchandiseValue(int value) {
		this.typeOfMerchandiseValue = value;
	}

	public Integer getLichtFrameCount() {
		return lichtFrameCount;
	}

	public void setLichtFrameCount(Integer value) {
		this.lichtFrameCount = value;
	}

	public Integer getKeyPadCount() {
		return keyPadCount;
	}

	public void setKeyPadCount(Integer value) {
		this.keyPadCount = value;
	}

	public Integer getAbUsedCount() {
		return abUsedCount;
	}

	public void setAbUsedCount(Integer value) {
		this.abUsedCount = value;
	}

	public long getSystemUserID() {
		return systemUserID;
	}

	public void setSystemUserID(long value) {
		this.systemUserID = value;
	}

	/**
	 * Returns the raw long; a missing CurrentDate element gives 0.
	 */
	public long getCurrentDate() {
		return currentDate;
	}

	public void setCurrentDate(long value) {
		this.currentDate = value;
	}

	public String getCurrentTime() {
		return currentTime;
	}

	public void setCurrentTime(String value) {
		this.currentTime = value;
	}

}
