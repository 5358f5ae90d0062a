/*
 * Web order header holding the customer, customer reference, processing business unit, order
 * number, a Timestamp deadline, delivery and entry dates, a day description, an overrule string,
 * int origin and status codes, two WEBUser references and its list of WebOrderLine objects. The
 * class only stores these values; fillDefaultValues sets nothing, so each reference, including the
 * line list, is null until set.
 */
package obvatia.bl.product;

import java.util.ArrayList;
import java.sql.Date;
import java.sql.Timestamp;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.WEBUser;
import obvatia.bl.plant.BusinessUnit;

/**
 * Data of a WebOrder.
 */
public class WebOrder extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * creationWebUser and webUser are two separate WEBUser references; setting one leaves the
	 * other as it was.
	 */
	private WEBUser creationWebUser;
	private Customer customer;
	private String customerReference;
	private String dayDescription;
	/**
	 * A Timestamp, so it carries a time of day, while deliveryDate and orderEntryDate are
	 * java.sql.Date values.
	 */
	private Timestamp deadline;
	private Date deliveryDate;
	private Date orderEntryDate;
	/**
	 * origin and status are plain ints whose codes are not defined here; any int is stored.
	 */
	private int origin;
	private String overruleDelStd;
	private BusinessUnit processingBusinessUnit;
	private int status;
	/**
	 * A long kept apart from the inherited id; setWebOrderNumber does not touch the id.
	 */
	private long webOrderNumber;
	private WEBUser webUser;

	public WebOrder() {
	}

	public WebOrder(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public WEBUser getCreationWebUser() {
		return creationWebUser;
	}

	public void setCreationWebUser(WEBUser creationWebUser) {
		this.creationWebUser = creationWebUser;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public String getCustomerReference() {
		return customerReference;
	}

	public void setCustomerReference(String customerReference) {
		this.customerReference = customerReference;
	}

	public String getDayDescription() {
		return dayDescription;
	}

	public void setDayDescription(String dayDescription) {
		this.dayDescription = dayDescription;
	}

	public Timestamp getDeadline() {
		return deadline;
	}

	public void setDeadline(Timestamp deadline) {
		this.deadline = deadline;
	}

	public Date getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public Date getOrderEntryDate() {
		return orderEntryDate;
	}

	public void setOrderEntryDate(Date orderEntryDate) {
		this.orderEntryDate = orderEntryDate;
	}

	public int getOrigin() {
		return origin;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public String getOverruleDelStd() {
		return overruleDelStd;
	}

	public void setOverruleDelStd(String overruleDelStd) {
		this.overruleDelStd = overruleDelStd;
	}

	public BusinessUnit getProcessingBusinessUnit() {
		return processingBusinessUnit;
	}

	public void setProcessingBusinessUnit(BusinessUnit processingBusinessUnit) {
		this.processingBusinessUnit = processingBusinessUnit;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getWebOrderNumber() {
		return webOrderNumber;
	}

	public void setWebOrderNumber(long webOrderNumber) {
		this.webOrderNumber = webOrderNumber;
	}

	public WEBUser getWebUser() {
		return webUser;
	}

	public void setWebUser(WEBUser webUser) {
		this.webUser = webUser;
	}

	/**
	 * WebOrderLine points back through its webOrder field, but neither setter updates the other
	 * side, so the list and each line's back reference must be set separately to stay consistent.
	 */
	private ArrayList<WebOrderLine> webOrderLines;
	public ArrayList<WebOrderLine> getWebOrderLines() {
		return webOrderLines;
	}

	public void setWebOrderLines(ArrayList<WebOrderLine> webOrderLines) {
		this.webOrderLines = webOrderLines;
	}

}
