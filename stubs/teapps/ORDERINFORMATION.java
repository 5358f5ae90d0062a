package teapps;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * STAND-IN (stubs/): JAXB binding class of the outside TEAPPS e-invoice XML format (package teapps),
 * written from TeappsExport's calls (only the members it calls).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ORDERINFORMATION {
	@XmlElement(name = "ORDERTYPE")
	protected String ORDERTYPE;
	@XmlElement(name = "ORDERNUMBER")
	protected String ORDERNUMBER;

	public void setORDERTYPE(String value) {
		this.ORDERTYPE = value;
	}

	public void setORDERNUMBER(String value) {
		this.ORDERNUMBER = value;
	}
}
