/*
 * Binds the RouteStopTimeRequest root element, which describes one stop on a route: a plant code,
 * day and route numbers, optional stop, customer and delivery point identifiers, opening and
 * closing times, and travel and service minutes wrapped in MinutesType. As a root element it can
 * be marshalled or unmarshalled on its own, and with field access JAXB bypasses the accessors
 * entirely. Primitive fields are always written and default to 0. The boxed and object fields are
 * omitted when null, and each of them has an isSet method that checks for null.
 */
package obvatia.webservice.generated.xmlbindings.routestoptimerequest;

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
 * JAXB binding of the web-service XML element RouteStopTimeRequest (the project's own binding, written from its callers).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RouteStopTimeRequest")
@XmlRootElement(name = "RouteStopTimeRequest")
public class RouteStopTimeRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "PlantCode")
	protected String plantCode;
	/**
	 * DayNumber and RouteNumber are primitives with no isSet method, so a missing element and an
	 * explicit 0 look the same.
	 */
	@XmlElement(name = "DayNumber")
	protected int dayNumber;
	@XmlElement(name = "RouteNumber")
	protected long routeNumber;
	@XmlElement(name = "StopNumber")
	protected Integer stopNumber;
	@XmlElement(name = "CustomerNumber")
	protected Long customerNumber;
	@XmlElement(name = "DeliveryPointCode")
	protected String deliveryPointCode;
	/**
	 * Held as XMLGregorianCalendar and stored by reference; null means the element was absent, and
	 * the element is left out when marshalling.
	 */
	@XmlElement(name = "OpeningHours")
	protected XMLGregorianCalendar openingHours;
	@XmlElement(name = "ClosingHours")
	protected XMLGregorianCalendar closingHours;
	@XmlElement(name = "TravelMinutes")
	protected obvatia.webservice.generated.xmlbindings.routestoptimerequest.MinutesType travelMinutes;
	@XmlElement(name = "ServiceMinutes")
	protected obvatia.webservice.generated.xmlbindings.routestoptimerequest.MinutesType serviceMinutes;

	public String getPlantCode() {
		return plantCode;
	}

	public void setPlantCode(String value) {
		this.plantCode = value;
	}

	public int getDayNumber() {
		return dayNumber;
	}

	public void setDayNumber(int value) {
		this.dayNumber = value;
	}

	public long getRouteNumber() {
		return routeNumber;
	}

	public void setRouteNumber(long value) {
		this.routeNumber = value;
	}

	public Integer getStopNumber() {
		return stopNumber;
	}

	public void setStopNumber(Integer value) {
		this.stopNumber = value;
	}

	public boolean isSetStopNumber() {
		return stopNumber != null;
	}

	/**
	 * Unboxes the nullable field and returns 0 when no customer number is set, so callers that
	 * must tell 0 from absent need isSetCustomerNumber; for example, a fresh request gives 0 here
	 * and false there.
	 */
	public long getCustomerNumber() {
		return customerNumber == null ? 0L : customerNumber;
	}

	/**
	 * Takes a primitive, so once set, the customer number can't be cleared back to null through
	 * this setter.
	 */
	public void setCustomerNumber(long value) {
		this.customerNumber = value;
	}

	public boolean isSetCustomerNumber() {
		return customerNumber != null;
	}

	public String getDeliveryPointCode() {
		return deliveryPointCode;
	}

	public void setDeliveryPointCode(String value) {
		this.deliveryPointCode = value;
	}

	public boolean isSetDeliveryPointCode() {
		return deliveryPointCode != null;
	}

	public XMLGregorianCalendar getOpeningHours() {
		return openingHours;
	}

	public void setOpeningHours(XMLGregorianCalendar value) {
		this.openingHours = value;
	}

	public boolean isSetOpeningHours() {
		return openingHours != null;
	}

	public XMLGregorianCalendar getClosingHours() {
		return closingHours;
	}

	public void setClosingHours(XMLGregorianCalendar value) {
		this.closingHours = value;
	}

	public boolean isSetClosingHours() {
		return closingHours != null;
	}

	public obvatia.webservice.generated.xmlbindings.routestoptimerequest.MinutesType getTravelMinutes() {
		return travelMinutes;
	}

	public void setTravelMinutes(obvatia.webservice.generated.xmlbindings.routestoptimerequest.MinutesType value) {
		this.travelMinutes = value;
	}

	public boolean isSetTravelMinutes() {
		return travelMinutes != null;
	}

	public obvatia.webservice.generated.xmlbindings.routestoptimerequest.MinutesType getServiceMinutes() {
		return serviceMinutes;
	}

	public void setServiceMinutes(obvatia.webservice.generated.xmlbindings.routestoptimerequest.MinutesType value) {
		this.serviceMinutes = value;
	}

	public boolean isSetServiceMinutes() {
		return serviceMinutes != null;
	}

}
