/*
 * Wraps the repeated DayAmount element as a list of DayAmountType pairs, attached to a standard
 * delivery line through its Instructions field.
 */
package obvatia.webservice.generated.xmlbindings.standarddeliverylineinstructionrequest;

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
 * JAXB binding of the web-service XML element InstructionsType (the project's own binding, written from its callers).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InstructionsType")
public class InstructionsType implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "DayAmount")
	protected List<obvatia.webservice.generated.xmlbindings.standarddeliverylineinstructionrequest.DayAmountType> dayAmount;

	/**
	 * Creates the list lazily and returns the live list; callers add entries to it directly, as
	 * there is no setter.
	 */
	public List<obvatia.webservice.generated.xmlbindings.standarddeliverylineinstructionrequest.DayAmountType> getDayAmount() {
		if (dayAmount == null) {
			dayAmount = new ArrayList<>();
		}
		return dayAmount;
	}

	/**
	 * False for a null or empty list, so an instructions object with no entries reads the same as
	 * one never filled.
	 */
	public boolean isSetDayAmount() {
		return dayAmount != null && !dayAmount.isEmpty();
	}

}
