package teapps;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * STAND-IN (stubs/): JAXB binding class of the outside TEAPPS e-invoice XML format (package teapps),
 * written from TeappsExport's calls (only the members it calls).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class VATSUMMARY {
	@XmlElement(name = "RATE")
	protected String RATE;
	@XmlElement(name = "ACCORDING")
	protected ACCORDING ACCORDING;
	@XmlElement(name = "VATRATETOTAL")
	protected VATRATETOTAL VATRATETOTAL;
	@XmlElement(name = "CURRENCYCODE")
	protected String CURRENCYCODE;

	public void setRATE(String value) {
		this.RATE = value;
	}

	public void setACCORDING(ACCORDING value) {
		this.ACCORDING = value;
	}

	public void setVATRATETOTAL(VATRATETOTAL value) {
		this.VATRATETOTAL = value;
	}

	public void setCURRENCYCODE(String value) {
		this.CURRENCYCODE = value;
	}
}
