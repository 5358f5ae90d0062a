/*
 * Groups a product code and a size code with the Modification entries that apply to them, as one
 * element inside a WearerInventoryModificationChangeType. The list has no setter: it is created
 * empty on first read, and callers fill it by adding to the returned list.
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
 * JAXB binding of the web-service XML element ModificationChange (the project's own binding, written from its callers).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ModificationChange")
public class ModificationChange implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "ProductCode")
	protected String productCode;
	@XmlElement(name = "SizeCode")
	protected String sizeCode;
	@XmlElement(name = "Modification")
	protected List<obvatia.webservice.generated.xmlbindings.wearerinventorymodificationchangerequest.Modification> modification;

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String value) {
		this.productCode = value;
	}

	public String getSizeCode() {
		return sizeCode;
	}

	public void setSizeCode(String value) {
		this.sizeCode = value;
	}

	/**
	 * Returns the same list on every call after the first, so items added to it are what JAXB
	 * later writes.
	 */
	public List<obvatia.webservice.generated.xmlbindings.wearerinventorymodificationchangerequest.Modification> getModification() {
		if (modification == null) {
			modification = new ArrayList<>();
		}
		return modification;
	}

	/**
	 * False for both a null and an empty list, since neither writes any Modification element.
	 */
	public boolean isSetModification() {
		return modification != null && !modification.isEmpty();
	}

}
