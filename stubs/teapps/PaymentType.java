package teapps;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlValue;

/**
 * STAND-IN (stubs/): JAXB binding class of the outside TEAPPS e-invoice XML format (package teapps),
 * written from TeappsExport's calls (only the members it calls).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class PaymentType {
	@XmlValue
	protected String content;

	public void setContent(String value) {
		// an element of text content only: no text (null) is written as an empty element
		this.content = value == null ? "" : value;
	}
}
