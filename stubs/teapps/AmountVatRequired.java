package teapps;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

/**
 * STAND-IN (stubs/): JAXB binding class of the outside TEAPPS e-invoice XML format (package teapps),
 * written from TeappsExport's calls (only the members it calls).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class AmountVatRequired {
	@XmlValue
	protected String content;
	@XmlAttribute(name = "SIGN")
	protected String SIGN;
	@XmlAttribute(name = "VAT")
	protected VatType VAT;

	public void setContent(String value) {
		this.content = value;
	}

	public void setSIGN(String value) {
		this.SIGN = value;
	}

	public void setVAT(VatType value) {
		this.VAT = value;
	}
}
