/*
 * Customer data that JAXB writes as XML elements; the two list getters create their list on first
 * call, so callers add entries to it.
 */
package teapps;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * STAND-IN (stubs/): JAXB binding class of the outside TEAPPS e-invoice XML format (package teapps),
 * written from TeappsExport's calls (only the members it calls).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class CUSTOMERINFORMATION {
	@XmlElement(name = "CUSTOMERNAME")
	protected List<String> CUSTOMERNAME;
	@XmlElement(name = "CUSTOMERID")
	protected String CUSTOMERID;
	@XmlElement(name = "LANGUAGECODE")
	protected String LANGUAGECODE;
	@XmlElement(name = "VATNUMBER")
	protected String VATNUMBER;
	@XmlElement(name = "ADDRESS")
	protected ADDRESS ADDRESS;
	@XmlElement(name = "PARTYIDENTIFICATIONID")
	protected List<AuthorityType> PARTYIDENTIFICATIONID;

	public List<String> getCUSTOMERNAME() {
		if (CUSTOMERNAME == null) {
			CUSTOMERNAME = new ArrayList<>();
		}
		return CUSTOMERNAME;
	}

	public void setCUSTOMERID(String value) {
		this.CUSTOMERID = value;
	}

	public void setLANGUAGECODE(String value) {
		this.LANGUAGECODE = value;
	}

	public void setVATNUMBER(String value) {
		this.VATNUMBER = value;
	}

	public void setADDRESS(ADDRESS value) {
		this.ADDRESS = value;
	}

	public List<AuthorityType> getPARTYIDENTIFICATIONID() {
		if (PARTYIDENTIFICATIONID == null) {
			PARTYIDENTIFICATIONID = new ArrayList<>();
		}
		return PARTYIDENTIFICATIONID;
	}
}
