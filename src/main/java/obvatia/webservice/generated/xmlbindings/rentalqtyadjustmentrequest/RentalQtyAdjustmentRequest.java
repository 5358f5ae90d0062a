/*
 * Root element of a rental quantity adjustment request, holding a list of RentalQtyAdjustment
 * entries. JAXB fills the list field by field during unmarshalling and writes the entries back in
 * list order.
 */
package obvatia.webservice.generated.xmlbindings.rentalqtyadjustmentrequest;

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
 * JAXB binding of the web-service XML element RentalQtyAdjustmentRequest (the project's own binding, written from its callers).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RentalQtyAdjustmentRequest")
@XmlRootElement(name = "RentalQtyAdjustmentRequest")
public class RentalQtyAdjustmentRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays null until the getter or JAXB creates it; marshalling a null or empty list writes no
	 * RentalQtyAdjustment elements.
	 */
	@XmlElement(name = "RentalQtyAdjustment")
	protected List<obvatia.webservice.generated.xmlbindings.rentalqtyadjustmentrequest.RentalQtyAdjustmentType> rentalQtyAdjustment;

	/**
	 * Creates an empty ArrayList on the first call and returns that same live list afterwards, so
	 * callers add entries to it directly.
	 */
	public List<obvatia.webservice.generated.xmlbindings.rentalqtyadjustmentrequest.RentalQtyAdjustmentType> getRentalQtyAdjustment() {
		if (rentalQtyAdjustment == null) {
			rentalQtyAdjustment = new ArrayList<>();
		}
		return rentalQtyAdjustment;
	}

	/**
	 * Returns true only when at least one entry is present; for example, it is still false after
	 * getRentalQtyAdjustment() has created an empty list.
	 */
	public boolean isSetRentalQtyAdjustment() {
		return rentalQtyAdjustment != null && !rentalQtyAdjustment.isEmpty();
	}

}
