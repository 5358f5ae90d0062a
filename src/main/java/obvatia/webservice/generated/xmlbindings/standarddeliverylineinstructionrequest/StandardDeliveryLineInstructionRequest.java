/*
 * Binds the StandardDeliveryLineInstructionRequest root element as a list of standard delivery
 * lines, each carrying its own instructions; JAXB fills the list through the field on
 * unmarshalling.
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
 * JAXB binding of the web-service XML element StandardDeliveryLineInstructionRequest (the project's own binding, written from its callers).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StandardDeliveryLineInstructionRequest")
@XmlRootElement(name = "StandardDeliveryLineInstructionRequest")
public class StandardDeliveryLineInstructionRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "StandardDeliveryLine")
	protected List<obvatia.webservice.generated.xmlbindings.standarddeliverylineinstructionrequest.StandardDeliveryLineType> standardDeliveryLine;

	/**
	 * Creates the list on first use and returns it live. There is no setter, so the list is filled
	 * through this getter, and its order is the element order on output.
	 */
	public List<obvatia.webservice.generated.xmlbindings.standarddeliverylineinstructionrequest.StandardDeliveryLineType> getStandardDeliveryLine() {
		if (standardDeliveryLine == null) {
			standardDeliveryLine = new ArrayList<>();
		}
		return standardDeliveryLine;
	}

	/**
	 * Does not create the list; returns false when it is null or empty.
	 */
	public boolean isSetStandardDeliveryLine() {
		return standardDeliveryLine != null && !standardDeliveryLine.isEmpty();
	}

}
