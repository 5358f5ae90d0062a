package teapps;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * STAND-IN (stubs/): JAXB binding class of the outside TEAPPS e-invoice XML format (package teapps),
 * written from TeappsExport's calls (only the members it calls).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class VAT {
	@XmlElement(name = "VATTYPE")
	protected String VATTYPE;
	@XmlElement(name = "RATE")
	protected String RATE;
	@XmlElement(name = "VATAMOUNT")
	protected VATAMOUNT VATAMOUNT;

	public void setVATTYPE(String value) {
		this.VATTYPE = value;
	}

	public void setRATE(String value) {
		this.RATE = value;
	}

	public void setVATAMOUNT(VATAMOUNT value) {
		this.VATAMOUNT = value;
	}
}
