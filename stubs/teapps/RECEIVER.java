package teapps;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * STAND-IN (stubs/): JAXB binding class of the outside TEAPPS e-invoice XML format (package teapps),
 * written from TeappsExport's calls (only the members it calls).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class RECEIVER {
	@XmlElement(name = "CUSTOMERINFORMATION")
	protected CUSTOMERINFORMATION CUSTOMERINFORMATION;
	@XmlElement(name = "NETSERVICEID")
	protected int NETSERVICEID;

	public void setCUSTOMERINFORMATION(CUSTOMERINFORMATION value) {
		this.CUSTOMERINFORMATION = value;
	}

	public void setNETSERVICEID(int value) {
		this.NETSERVICEID = value;
	}
}
