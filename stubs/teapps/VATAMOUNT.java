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
public class VATAMOUNT {
	@XmlElement(name = "AMOUNT")
	protected List<AmountVatOptional> AMOUNT;

	public List<AmountVatOptional> getAMOUNT() {
		if (AMOUNT == null) {
			AMOUNT = new ArrayList<>();
		}
		return AMOUNT;
	}
}
