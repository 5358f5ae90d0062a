/*
 * Holds a delivery note for one client's items: batch, client, customer, processing business unit,
 * note number and type, delivery date, outscan start, an external order reference and the packing
 * note. Closing state is kept in closingDate, closingEmployee and closedWithoutDelayedItems.
 * ClientDeliveryNoteProcessing.closeClientDeliveryNote sets these together and treats a non-null
 * closingDate as already closed. ClientDeliveryNoteLine objects point back to this note.
 */
package obvatia.bl.pwb;

import obvatia.bl.plant.Employee;
import java.sql.Timestamp;
import java.sql.Date;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;

/**
 * Data of a ClientDeliveryNote.
 */
public class ClientDeliveryNote extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * A separate flag from closingDate; the closing step in ClientDeliveryNoteProcessing does not
	 * change it.
	 */
	private boolean created;
	private Batch batch;
	private Client client;
	private Customer customer;
	private long noteNumber;
	private BusinessUnit processBU;

	public ClientDeliveryNote() {
	}

	public ClientDeliveryNote(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public boolean isCreated() {
		return created;
	}

	public void setCreated(boolean created) {
		this.created = created;
	}

	public Batch getBatch() {
		return batch;
	}

	public void setBatch(Batch batch) {
		this.batch = batch;
	}

	public Client getClient() {
		return client;
	}

	public void setClient(Client client) {
		this.client = client;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public long getNoteNumber() {
		return noteNumber;
	}

	public void setNoteNumber(long noteNumber) {
		this.noteNumber = noteNumber;
	}

	public BusinessUnit getProcessBU() {
		return processBU;
	}

	public void setProcessBU(BusinessUnit processBU) {
		this.processBU = processBU;
	}

	/**
	 * Set by closeClientDeliveryNote when it is given a packing note; when that argument is null,
	 * the value already here is kept.
	 */
	private PackingNote packingNote;

	public PackingNote getPackingNote() {
		return packingNote;
	}

	public void setPackingNote(PackingNote packingNote) {
		this.packingNote = packingNote;
	}

	private int type;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * A java.sql.Date that holds the day only, unlike startOutscanDate, which is a Timestamp.
	 */
	private Date deliveryDate;

	public Date getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	private Timestamp startOutscanDate;

	public Timestamp getStartOutscanDate() {
		return startOutscanDate;
	}

	public void setStartOutscanDate(Timestamp startOutscanDate) {
		this.startOutscanDate = startOutscanDate;
	}

	private String externalOrder;

	public String getExternalOrder() {
		return externalOrder;
	}

	public void setExternalOrder(String externalOrder) {
		this.externalOrder = externalOrder;
	}

	/**
	 * A non-null value means the note is closed, and closeClientDeliveryNote then returns without
	 * change unless reclose is true. If a close is given no date, the current system date is
	 * stored here.
	 */
	private Date closingDate;

	public Date getClosingDate() {
		return closingDate;
	}

	public void setClosingDate(Date closingDate) {
		this.closingDate = closingDate;
	}

	private Employee closingEmployee;

	public Employee getClosingEmployee() {
		return closingEmployee;
	}

	public void setClosingEmployee(Employee closingEmployee) {
		this.closingEmployee = closingEmployee;
	}

	/**
	 * Holds the withoutDelayedItems argument of the last closeClientDeliveryNote call; every
	 * close, including a reclose, overwrites it.
	 */
	private boolean closedWithoutDelayedItems;

	public boolean isClosedWithoutDelayedItems() {
		return closedWithoutDelayedItems;
	}

	public void setClosedWithoutDelayedItems(boolean closedWithoutDelayedItems) {
		this.closedWithoutDelayedItems = closedWithoutDelayedItems;
	}
}
