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
public class PRICEPERUNIT {
	@XmlElement(name = "PRUNIT")
	protected String PRUNIT;
	@XmlElement(name = "AMOUNT")
	protected List<AmountVatRequired> AMOUNT;

	public void setPRUNIT(String value) {
		this.PRUNIT = value;
	}

	public List<AmountVatRequired> getAMOUNT() {
		if (AMOUNT == null) {
			AMOUNT = new ArrayList<>();
		}
		return AMOUNT;
	}
}
