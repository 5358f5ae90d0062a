package com.vertexinc.oseries.services.types90;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlEnum;

/**
 * STAND-IN (stubs/): binding type of the outside Vertex O Series web services (types90), written from
 * ABS's calls (only the members it calls); JAXB-bound so the local stand-in server can read it.
 * One tax area found for an address: its id and confidence (0-100), the jurisdictions, the
 * cleansed postal addresses, the lookup statuses and the address cleansing messages.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class TaxAreaResultType {
	@XmlAttribute(name = "taxAreaId")
	protected int taxAreaId;
	@XmlAttribute(name = "confidenceIndicator")
	protected int confidenceIndicator;
	@XmlElement(name = "Jurisdiction")
	protected List<JurisdictionType> jurisdiction;
	@XmlElement(name = "PostalAddress")
	protected List<PostalAddressType> postalAddress;
	@XmlElement(name = "Status")
	protected List<Status> status;
	@XmlElement(name = "AddressCleansingResultMessage")
	protected List<AddressCleansingResultMessage> addressCleansingResultMessage;

	public int getTaxAreaId() {
		return taxAreaId;
	}
	public void setTaxAreaId(int taxAreaId) {
		this.taxAreaId = taxAreaId;
	}
	public int getConfidenceIndicator() {
		return confidenceIndicator;
	}
	public void setConfidenceIndicator(int confidenceIndicator) {
		this.confidenceIndicator = confidenceIndicator;
	}
	public List<JurisdictionType> getJurisdiction() {
		if (jurisdiction == null) {
			jurisdiction = new ArrayList<>();
		}
		return jurisdiction;
	}
	public List<PostalAddressType> getPostalAddress() {
		if (postalAddress == null) {
			postalAddress = new ArrayList<>();
		}
		return postalAddress;
	}
	public List<Status> getStatus() {
		if (status == null) {
			status = new ArrayList<>();
		}
		return status;
	}
	public List<AddressCleansingResultMessage> getAddressCleansingResultMessage() {
		if (addressCleansingResultMessage == null) {
			addressCleansingResultMessage = new ArrayList<>();
		}
		return addressCleansingResultMessage;
	}

	/** Result of a tax area lookup; value() is the constant's name. */
	@XmlEnum
	public enum LookupResult {
		NORMAL, BAD_REGION_FIELDS, NO_TAX_AREA_FOUND;

		public String value() {
			return name();
		}
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Status {
		@XmlAttribute(name = "lookupResult")
		protected LookupResult lookupResult;

		public LookupResult getLookupResult() {
			return lookupResult;
		}
		public void setLookupResult(LookupResult lookupResult) {
			this.lookupResult = lookupResult;
		}
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class AddressCleansingResultMessage {
		@XmlAttribute(name = "code")
		protected String code;

		public String getCode() {
			return code;
		}
		public void setCode(String code) {
			this.code = code;
		}
	}
}
