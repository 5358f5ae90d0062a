package teapps;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * STAND-IN (stubs/): JAXB binding class of the outside TEAPPS e-invoice XML format (package teapps),
 * written from TeappsExport's calls (only the members it calls).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "INVOICECENTER")
public class INVOICECENTER {
	@XmlElement(name = "TRANSPORTFRAME")
	protected TRANSPORTFRAME TRANSPORTFRAME;
	@XmlElement(name = "CONTENTFRAME")
	protected List<CONTENTFRAME> CONTENTFRAME;

	public void setTRANSPORTFRAME(TRANSPORTFRAME value) {
		this.TRANSPORTFRAME = value;
	}

	public List<CONTENTFRAME> getCONTENTFRAME() {
		if (CONTENTFRAME == null) {
			CONTENTFRAME = new ArrayList<>();
		}
		return CONTENTFRAME;
	}
}
