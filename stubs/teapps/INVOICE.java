package teapps;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * STAND-IN (stubs/): JAXB binding class of the outside TEAPPS e-invoice XML format (package teapps),
 * written from TeappsExport's calls (only the members it calls).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class INVOICE {
	@XmlElement(name = "HEADER")
	protected HEADER HEADER;
	@XmlElement(name = "PAYEE")
	protected PAYEE PAYEE;
	@XmlElement(name = "RECEIVER")
	protected RECEIVER RECEIVER;
	@XmlElement(name = "ROWS")
	protected ROWS ROWS;
	@XmlElement(name = "SUMMARY")
	protected SUMMARY SUMMARY;

	public void setHEADER(HEADER value) {
		this.HEADER = value;
	}

	public void setPAYEE(PAYEE value) {
		this.PAYEE = value;
	}

	public void setRECEIVER(RECEIVER value) {
		this.RECEIVER = value;
	}

	public void setROWS(ROWS value) {
		this.ROWS = value;
	}

	public void setSUMMARY(SUMMARY value) {
		this.SUMMARY = value;
	}
}
