/*
 * Records one web-portal event as persistent data: the web user and customer it concerns, the
 * plant, the menu dialog involved, the kind of event, a session number, a date and free-text
 * details. The class stores these values without checking them.
 */
package obvatia.bl.applicationaccess;

import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.WEBUser;
import obvatia.bl.plant.Plant;

public class WebPortalEvent extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Customer customer;
	private String details;
	/**
	 * A java.sql.Date, the JDBC date type, rather than java.util.Date.
	 */
	private Date eventDate;
	private long sessionNumber;
	private WebMenuDialog webMenuDialog;
	private WEBUser webUser;
	/**
	 * Kept as the enum. If it was filled from a stored code through WebEventType.fromCode, an
	 * unknown code leaves it null.
	 */
	private WebEventType webEventType;
	private Plant plant;

	public WebPortalEvent() {
	}

	public WebPortalEvent(long id) {
		setID(id);
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public Date getEventDate() {
		return eventDate;
	}

	public void setEventDate(Date eventDate) {
		this.eventDate = eventDate;
	}

	public long getSessionNumber() {
		return sessionNumber;
	}

	public void setSessionNumber(long sessionNumber) {
		this.sessionNumber = sessionNumber;
	}

	public WebMenuDialog getWebMenuDialog() {
		return webMenuDialog;
	}

	public void setWebMenuDialog(WebMenuDialog webMenuDialog) {
		this.webMenuDialog = webMenuDialog;
	}

	public WEBUser getWebUser() {
		return webUser;
	}

	public void setWebUser(WEBUser webUser) {
		this.webUser = webUser;
	}

	public WebEventType getWebEventType() {
		return webEventType;
	}

	public void setWebEventType(WebEventType webEventType) {
		this.webEventType = webEventType;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

}
