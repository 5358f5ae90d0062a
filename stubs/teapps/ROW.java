package teapps;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * STAND-IN (stubs/): JAXB binding class of the outside TEAPPS e-invoice XML format (package teapps),
 * written from TeappsExport's calls (only the members it calls).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ROW {
	@XmlElement(name = "ROWNUMBER")
	protected String ROWNUMBER;
	@XmlElement(name = "ARTICLE")
	protected ARTICLE ARTICLE;
	@XmlElement(name = "QUANTITY")
	protected QUANTITY QUANTITY;
	@XmlElement(name = "UNIT")
	protected String UNIT;
	@XmlElement(name = "PRICEPERUNIT")
	protected PRICEPERUNIT PRICEPERUNIT;
	@XmlElement(name = "ROWTOTAL")
	protected ROWTOTAL ROWTOTAL;
	@XmlElement(name = "VAT")
	protected VAT VAT;

	public void setROWNUMBER(String value) {
		this.ROWNUMBER = value;
	}

	public void setARTICLE(ARTICLE value) {
		this.ARTICLE = value;
	}

	public void setQUANTITY(QUANTITY value) {
		this.QUANTITY = value;
	}

	public void setUNIT(String value) {
		this.UNIT = value;
	}

	public void setPRICEPERUNIT(PRICEPERUNIT value) {
		this.PRICEPERUNIT = value;
	}

	public void setROWTOTAL(ROWTOTAL value) {
		this.ROWTOTAL = value;
	}

	public void setVAT(VAT value) {
		this.VAT = value;
	}
}
