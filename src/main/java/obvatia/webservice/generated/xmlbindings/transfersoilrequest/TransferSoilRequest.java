/*
 * Binds the TransferSoilRequest root element as a list of TransferSoilType entries, one per
 * repeated TransferSoil element.
 */
package obvatia.webservice.generated.xmlbindings.transfersoilrequest;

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
 * JAXB binding of the web-service XML element TransferSoilRequest (the project's own binding, written from its callers).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TransferSoilRequest")
@XmlRootElement(name = "TransferSoilRequest")
public class TransferSoilRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "TransferSoil")
	protected List<obvatia.webservice.generated.xmlbindings.transfersoilrequest.TransferSoilType> transferSoil;

	/**
	 * Creates the list on first call and returns it live; with no setter, entries are added to
	 * this list.
	 */
	public List<obvatia.webservice.generated.xmlbindings.transfersoilrequest.TransferSoilType> getTransferSoil() {
		if (transferSoil == null) {
			transferSoil = new ArrayList<>();
		}
		return transferSoil;
	}

	/**
	 * False for a null or empty list and never creates the list, so it checks for entries without
	 * side effects.
	 */
	public boolean isSetTransferSoil() {
		return transferSoil != null && !transferSoil.isEmpty();
	}

}
