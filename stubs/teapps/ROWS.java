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
public class ROWS {
	@XmlElement(name = "ROW")
	protected List<ROW> ROW;

	public List<ROW> getROW() {
		if (ROW == null) {
			ROW = new ArrayList<>();
		}
		return ROW;
	}
}
