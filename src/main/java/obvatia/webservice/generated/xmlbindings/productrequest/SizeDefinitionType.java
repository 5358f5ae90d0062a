/*
 * Holds one size definition for the product request XML; each field binds to the child element
 * named in its annotation. JAXB reads and writes the fields directly because of field access, so
 * the getters and setters serve only Java callers. No member checks or derives anything. Without a
 * root-element annotation, it is marshalled only as a child of another bound type.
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
 * JAXB binding of the web-service XML element SizeDefinitionType (the project's own binding, written from its callers).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SizeDefinitionType")
public class SizeDefinitionType implements Serializable {

	/**
	 * Java serialization compares this with the value in the stream, so changing it makes
	 * instances serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 1L;

	@XmlElement(name = "Code")
	protected String code;
	@XmlElement(name = "Width")
	protected String width;
	@XmlElement(name = "Length")
	protected String length;
	/**
	 * A Boolean wrapper rather than boolean, so a missing UsedForEmblem element stays null and
	 * callers can tell "not sent" from an explicit false.
	 */
	@XmlElement(name = "UsedForEmblem")
	protected Boolean usedForEmblem;
	@XmlElement(name = "LegacyCode")
	protected String legacyCode;
	/**
	 * As with UsedForEmblem, null here means the element was absent, which differs from false.
	 */
	@XmlElement(name = "UnfinishedLength")
	protected Boolean unfinishedLength;
	@XmlElement(name = "UnfinishedSizeCode")
	protected String unfinishedSizeCode;
	@XmlElement(name = "SizeTypeCode")
	protected String sizeTypeCode;
	@XmlElement(name = "SizeTypeDescription")
	protected String sizeTypeDescription;
	@XmlElement(name = "Description")
	protected String description;

	public String getCode() {
		return code;
	}

	public void setCode(String value) {
		this.code = value;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String value) {
		this.width = value;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String value) {
		this.length = value;
	}

	/**
	 * Returns the wrapper as stored, so it may be null; unboxing it in a condition throws
	 * NullPointerException when the element was missing.
	 */
	public Boolean isUsedForEmblem() {
		return usedForEmblem;
	}

	public void setUsedForEmblem(Boolean value) {
		this.usedForEmblem = value;
	}

	public String getLegacyCode() {
		return legacyCode;
	}

	public void setLegacyCode(String value) {
		this.legacyCode = value;
	}

	public Boolean isUnfinishedLength() {
		return unfinishedLength;
	}

	public void setUnfinishedLength(Boolean value) {
		this.unfinishedLength = value;
	}

	public String getUnfinishedSizeCode() {
		return unfinishedSizeCode;
	}

	public void setUnfinishedSizeCode(String value) {
		this.unfinishedSizeCode = value;
	}

	public String getSizeTypeCode() {
		return sizeTypeCode;
	}

	public void setSizeTypeCode(String value) {
		this.sizeTypeCode = value;
	}

	public String getSizeTypeDescription() {
		return sizeTypeDescription;
	}

	public void setSizeTypeDescription(String value) {
		this.sizeTypeDescription = value;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String value) {
		this.description = value;
	}

}
