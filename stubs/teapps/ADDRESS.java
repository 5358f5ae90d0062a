package teapps;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * STAND-IN (stubs/): JAXB binding class of the outside TEAPPS e-invoice XML format (package teapps),
 * written from TeappsExport's calls (only the members it calls).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ADDRESS {
	@XmlElement(name = "STREETADDRESS1")
	protected String STREETADDRESS1;
	@XmlElement(name = "STREETADDRESS2")
	protected String STREETADDRESS2;
	@XmlElement(name = "POSTALCODE")
	protected String POSTALCODE;
	@XmlElement(name = "POSTOFFICE")
	protected String POSTOFFICE;
	@XmlElement(name = "COUNTRYCODE")
	protected String COUNTRYCODE;

	public void setSTREETADDRESS1(String value) {
		this.STREETADDRESS1 = value;
	}

	public void setSTREETADDRESS2(String value) {
		this.STREETADDRESS2 = value;
	}

	public void setPOSTALCODE(String value) {
		this.POSTALCODE = value;
	}

	public void setPOSTOFFICE(String value) {
		this.POSTOFFICE = value;
	}

	public void setCOUNTRYCODE(String value) {
		this.COUNTRYCODE = value;
	}
}
