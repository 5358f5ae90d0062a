/*
 * Pairs a day number with an amount as a JAXB-bound bean; InstructionsType holds a list of these
 * pairs.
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
 * JAXB binding of the web-service XML element DayAmountType (the project's own binding, written from its callers).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DayAmountType")
public class DayAmountType implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Both fields are primitive ints with no isSet method. They are always marshalled, and a
	 * missing element unmarshals to 0, the same as an explicit 0. No range is checked on either
	 * value.
	 */
	@XmlElement(name = "DayNumber")
	protected int dayNumber;
	@XmlElement(name = "Amount")
	protected int amount;

	public int getDayNumber() {
		return dayNumber;
	}

	public void setDayNumber(int value) {
		this.dayNumber = value;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int value) {
		this.amount = value;
	}

}
