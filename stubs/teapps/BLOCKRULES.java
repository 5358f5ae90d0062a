package teapps;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * STAND-IN (stubs/): JAXB binding class of the outside TEAPPS e-invoice XML format (package teapps),
 * written from TeappsExport's calls (only the members it calls).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class BLOCKRULES {
	@XmlElement(name = "TRANSACTIONTYPE")
	protected String TRANSACTIONTYPE;
	@XmlElement(name = "BLOCKACTION")
	protected String BLOCKACTION;
	@XmlElement(name = "BLOCKFORMAT")
	protected String BLOCKFORMAT;
	@XmlElement(name = "FORMATVERSION")
	protected String FORMATVERSION;
	@XmlElement(name = "CHARACTERSET")
	protected String CHARACTERSET;

	public void setTRANSACTIONTYPE(String value) {
		this.TRANSACTIONTYPE = value;
	}

	public void setBLOCKACTION(String value) {
		this.BLOCKACTION = value;
	}

	public void setBLOCKFORMAT(String value) {
		this.BLOCKFORMAT = value;
	}

	public void setFORMATVERSION(String value) {
		this.FORMATVERSION = value;
	}

	public void setCHARACTERSET(String value) {
		this.CHARACTERSET = value;
	}
}
