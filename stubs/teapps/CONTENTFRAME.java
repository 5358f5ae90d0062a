package teapps;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * STAND-IN (stubs/): JAXB binding class of the outside TEAPPS e-invoice XML format (package teapps),
 * written from TeappsExport's calls (only the members it calls).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class CONTENTFRAME {
	@XmlElement(name = "CFCODE")
	protected String CFCODE;
	@XmlElement(name = "NETSERVICEID")
	protected String NETSERVICEID;
	@XmlElement(name = "BLOCKID")
	protected String BLOCKID;
	@XmlElement(name = "TIMESTAMP")
	protected String TIMESTAMP;
	@XmlElement(name = "BLOCKRULES")
	protected BLOCKRULES BLOCKRULES;
	@XmlElement(name = "INVOICES")
	protected INVOICES INVOICES;

	public void setCFCODE(String value) {
		this.CFCODE = value;
	}

	public void setNETSERVICEID(String value) {
		this.NETSERVICEID = value;
	}

	public void setBLOCKID(String value) {
		this.BLOCKID = value;
	}

	public void setTIMESTAMP(String value) {
		this.TIMESTAMP = value;
	}

	public void setBLOCKRULES(BLOCKRULES value) {
		this.BLOCKRULES = value;
	}

	public void setINVOICES(INVOICES value) {
		this.INVOICES = value;
	}
}
