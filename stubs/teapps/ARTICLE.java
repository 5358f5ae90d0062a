package teapps;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * STAND-IN (stubs/): JAXB binding class of the outside TEAPPS e-invoice XML format (package teapps),
 * written from TeappsExport's calls (only the members it calls).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ARTICLE {
	@XmlElement(name = "ARTICLEID")
	protected ArtCType ARTICLEID;
	@XmlElement(name = "ARTICLENAME")
	protected String ARTICLENAME;

	public void setARTICLEID(ArtCType value) {
		this.ARTICLEID = value;
	}

	public void setARTICLENAME(String value) {
		this.ARTICLENAME = value;
	}
}
