/*
 * Carries one group code and one code under the Modification XML type. With FIELD access, JAXB
 * reads and writes the two protected fields directly, so the getters and setters serve only Java
 * callers. A ModificationChange holds any number of these in its list, and the type has no root
 * element, so it is only marshalled nested inside that parent.
 */
package obvatia.webservice.generated.xmlbindings.wearerinventorymodificationchangerequest;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * JAXB binding of the web-service XML element Modification (the project's own binding, written from its callers).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Modification")
public class Modification implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "ModificationGroupCode")
	protected String modificationGroupCode;
	@XmlElement(name = "ModificationCode")
	protected String modificationCode;

	public String getModificationGroupCode() {
		return modificationGroupCode;
	}

	public void setModificationGroupCode(String value) {
		this.modificationGroupCode = value;
	}

	public String getModificationCode() {
		return modificationCode;
	}

	public void setModificationCode(String value) {
		this.modificationCode = value;
	}

	/**
	 * Only a null code counts as unset; an empty string is reported as set.
	 */
	public boolean isSetModificationCode() {
		return modificationCode != null;
	}

}
