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
public class SUMMARY {
	@XmlElement(name = "ROWSTOTAL")
	protected ROWSTOTAL ROWSTOTAL;
	@XmlElement(name = "INVOICETOTAL")
	protected INVOICETOTAL INVOICETOTAL;
	@XmlElement(name = "VATSUMMARY")
	protected List<VATSUMMARY> VATSUMMARY;
	@XmlElement(name = "VATTOTAL")
	protected VATTOTAL VATTOTAL;

	public void setROWSTOTAL(ROWSTOTAL value) {
		this.ROWSTOTAL = value;
	}

	public void setINVOICETOTAL(INVOICETOTAL value) {
		this.INVOICETOTAL = value;
	}

	public List<VATSUMMARY> getVATSUMMARY() {
		if (VATSUMMARY == null) {
			VATSUMMARY = new ArrayList<>();
		}
		return VATSUMMARY;
	}

	public void setVATTOTAL(VATTOTAL value) {
		this.VATTOTAL = value;
	}
}
