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
public class TRANSPORTFRAME {
	@XmlElement(name = "TFCODE")
	protected String TFCODE;
	@XmlElement(name = "TIMESTAMP")
	protected String TIMESTAMP;
	@XmlElement(name = "BATCHID")
	protected String BATCHID;
	@XmlElement(name = "SENDER")
	protected String SENDER;
	@XmlElement(name = "FBREQUEST")
	protected String FBREQUEST;
	@XmlElement(name = "CONTENTRECEIVER")
	protected List<CONTENTRECEIVER> CONTENTRECEIVER;

	public void setTFCODE(String value) {
		this.TFCODE = value;
	}

	public void setTIMESTAMP(String value) {
		this.TIMESTAMP = value;
	}

	public void setBATCHID(String value) {
		this.BATCHID = value;
	}

	public void setSENDER(String value) {
		this.SENDER = value;
	}

	public void setFBREQUEST(String value) {
		this.FBREQUEST = value;
	}

	public List<CONTENTRECEIVER> getCONTENTRECEIVER() {
		if (CONTENTRECEIVER == null) {
			CONTENTRECEIVER = new ArrayList<>();
		}
		return CONTENTRECEIVER;
	}
}
