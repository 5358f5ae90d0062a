/*
 * Keeps one overuse entry: several integer quantities, the week and year it belongs to, a delivery
 * date, a creation timestamp, and links to a product list per distribution point, a packing note
 * line, an invoice header, an email document and a service employee. All fields are stored and
 * returned as given. overuseQty is its own field and is not computed here from the delivered,
 * contract, comparison or billed quantities, so callers that change one must keep the others
 * consistent themselves.
 */
package obvatia.bl.customer;

import java.sql.Date;
import java.sql.Timestamp;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.EmailDocument;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.plant.Employee;

/**
 * Persistent object: overuse history record, with the fields its persistence delegate reads and writes.
 */
public class OveruseHistory extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Quantities are ints that default to 0; nothing here rejects negative values.
	 */
	private int billedQty;
	private int comparisonQty;
	private int contractQty;
	/**
	 * A java.sql.Timestamp, unlike deliveryDate, which is a java.sql.Date; nothing in this class
	 * fills it in on creation.
	 */
	private Timestamp creationTimestamp;
	private int deliveredQty;
	private Date deliveryDate;
	private EmailDocument emailDocument;
	private InvoiceHeader invoiceHeader;
	private int overuseQty;
	/**
	 * An int code whose values are not named in this class.
	 */
	private int overuseType;
	/**
	 * Exposed through getPLPD and setPLPD rather than through names built from the field's type.
	 */
	private ProductListPerDistributionPoint plpd;
	private PackingNoteLine packingNoteLine;
	private Employee serviceEmployee;
	/**
	 * Week and year are separate ints with no range check, so a pair such as week 0 or week 60 is
	 * stored unchanged.
	 */
	private int week;
	private int year;

	public OveruseHistory() {
		super();
	}

	public OveruseHistory(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public int getBilledQty() {
		return billedQty;
	}

	public void setBilledQty(int billedQty) {
		this.billedQty = billedQty;
	}

	public int getComparisonQty() {
		return comparisonQty;
	}

	public void setComparisonQty(int comparisonQty) {
		this.comparisonQty = comparisonQty;
	}

	public int getContractQty() {
		return contractQty;
	}

	public void setContractQty(int contractQty) {
		this.contractQty = contractQty;
	}

	public Timestamp getCreationTimestamp() {
		return creationTimestamp;
	}

	public void setCreationTimestamp(Timestamp creationTimestamp) {
		this.creationTimestamp = creationTimestamp;
	}

	public int getDeliveredQty() {
		return deliveredQty;
	}

	public void setDeliveredQty(int deliveredQty) {
		this.deliveredQty = deliveredQty;
	}

	public Date getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public EmailDocument getEmailDocument() {
		return emailDocument;
	}

	public void setEmailDocument(EmailDocument emailDocument) {
		this.emailDocument = emailDocument;
	}

	public InvoiceHeader getInvoiceHeader() {
		return invoiceHeader;
	}

	public void setInvoiceHeader(InvoiceHeader invoiceHeader) {
		this.invoiceHeader = invoiceHeader;
	}

	public int getOveruseQty() {
		return overuseQty;
	}

	public void setOveruseQty(int overuseQty) {
		this.overuseQty = overuseQty;
	}

	public int getOveruseType() {
		return overuseType;
	}

	public void setOveruseType(int overuseType) {
		this.overuseType = overuseType;
	}

	public ProductListPerDistributionPoint getPLPD() {
		return plpd;
	}

	public void setPLPD(ProductListPerDistributionPoint plpd) {
		this.plpd = plpd;
	}

	public PackingNoteLine getPackingNoteLine() {
		return packingNoteLine;
	}

	public void setPackingNoteLine(PackingNoteLine packingNoteLine) {
		this.packingNoteLine = packingNoteLine;
	}

	public Employee getServiceEmployee() {
		return serviceEmployee;
	}

	public void setServiceEmployee(Employee serviceEmployee) {
		this.serviceEmployee = serviceEmployee;
	}

	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}
}
