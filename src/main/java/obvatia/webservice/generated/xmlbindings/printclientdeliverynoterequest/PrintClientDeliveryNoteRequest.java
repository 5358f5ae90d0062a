/*
 * Names one client delivery note to print, the workstation asking for it and an optional closing
 * date. All three values are nullable references set without checks, and since JAXB reads the
 * fields directly a null field is simply missing from the XML.
 */
package obvatia.webservice.generated.xmlbindings.printclientdeliverynoterequest;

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
 * JAXB binding of the web-service XML element PrintClientDeliveryNoteRequest (the project's own binding, written from its callers).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PrintClientDeliveryNoteRequest")
@XmlRootElement(name = "PrintClientDeliveryNoteRequest")
public class PrintClientDeliveryNoteRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Boxed Long, so an unset ID stays null and its element is omitted instead of being sent as 0.
	 */
	@XmlElement(name = "ClientDeliveryNoteID")
	protected Long clientDeliveryNoteID;
	@XmlElement(name = "WorkstationID")
	protected Long workstationID;
	@XmlElement(name = "ClosingDate")
	protected obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStamp closingDate;

	public Long getClientDeliveryNoteID() {
		return clientDeliveryNoteID;
	}

	public void setClientDeliveryNoteID(Long value) {
		this.clientDeliveryNoteID = value;
	}

	public Long getWorkstationID() {
		return workstationID;
	}

	public void setWorkstationID(Long value) {
		this.workstationID = value;
	}

	public obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStamp getClosingDate() {
		return closingDate;
	}

	public void setClosingDate(obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStamp value) {
		this.closingDate = value;
	}

	/**
	 * Only the closing date has a presence test; for the two IDs compare the getter result with
	 * null.
	 */
	public boolean isSetClosingDate() {
		return closingDate != null;
	}

}
