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
public class PAYEE {
	@XmlElement(name = "CUSTOMERINFORMATION")
	protected CUSTOMERINFORMATION CUSTOMERINFORMATION;
	@XmlElement(name = "BANKS")
	protected List<BANKS> BANKS;
	@XmlElement(name = "NETSERVICEID")
	protected String NETSERVICEID;

	public void setCUSTOMERINFORMATION(CUSTOMERINFORMATION value) {
		this.CUSTOMERINFORMATION = value;
	}

	public List<BANKS> getBANKS() {
		if (BANKS == null) {
			BANKS = new ArrayList<>();
		}
		return BANKS;
	}

	public void setNETSERVICEID(String value) {
		this.NETSERVICEID = value;
	}
}
