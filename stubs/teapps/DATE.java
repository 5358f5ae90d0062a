package teapps;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * STAND-IN (stubs/): JAXB binding class of the outside TEAPPS e-invoice XML format (package teapps),
 * written from TeappsExport's calls (only the members it calls).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class DATE {
	@XmlElement(name = "DAY")
	protected String DAY;
	@XmlElement(name = "MONTH")
	protected String MONTH;
	@XmlElement(name = "CENTURY")
	protected String CENTURY;
	@XmlElement(name = "DECADEANDYEAR")
	protected String DECADEANDYEAR;

	public void setDAY(String value) {
		this.DAY = value;
	}

	public void setMONTH(String value) {
		this.MONTH = value;
	}

	public void setCENTURY(String value) {
		this.CENTURY = value;
	}

	public void setDECADEANDYEAR(String value) {
		this.DECADEANDYEAR = value;
	}
}
