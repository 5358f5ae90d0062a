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
public class CONTENTRECEIVER {
	@XmlElement(name = "RECEIVERREF")
	protected String RECEIVERREF;
	@XmlElement(name = "CONTENTREF")
	protected List<String> CONTENTREF;

	public void setRECEIVERREF(String value) {
		this.RECEIVERREF = value;
	}

	public List<String> getCONTENTREF() {
		if (CONTENTREF == null) {
			CONTENTREF = new ArrayList<>();
		}
		return CONTENTREF;
	}
}
