/*
 * Holds one weighing ticket as a plain bean: ticket number, weighing date, origin code, soil flag,
 * customer, an invoice business unit and a process business unit, plus the list of its
 * WeighingTicketLine entries. Each field is read and written through its own accessor pair, with
 * no checks or derived values. Each line in turn points back to its ticket, and the two sides of
 * that link are set separately.
 */
package obvatia.bl.delivery;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;

/**
 * WeighingTicket of the delivery, scanning and plant part, written from its callers.
 */
public class WeighingTicket extends PersistentObject implements Serializable {

  /**
   * Kept at 1L so serialized tickets stay readable after compatible field changes; changing it
   * makes older streams fail to deserialize.
   */
  private static final long serialVersionUID = 1L;

  /**
   * The invoice and process business units are two independent references; nothing here requires
   * them to match or differ, and both start null.
   */
  private obvatia.bl.plant.BusinessUnit invoiceBU;
  private int origin;
  private obvatia.bl.plant.BusinessUnit processBU;
  private long ticketNumber;
  private Date weighingDate;
  private boolean soilTicket;
  private Customer customer;
  /**
   * Typed as ArrayList rather than List, so callers must pass that concrete class; the getter
   * returns this same list object, so changes made to it show in the ticket.
   */
  private java.util.ArrayList<WeighingTicketLine> allWeighingTicketLines;

  public WeighingTicket() {
  }

  /**
   * Sets only the inherited ID; every other field keeps its Java default (0, false or null), so
   * the line list stays null until a list is set.
   */
  public WeighingTicket(long id) {
    setID(id);
  }

  public obvatia.bl.plant.BusinessUnit getInvoiceBU() {
    return invoiceBU;
  }

  public int getOrigin() {
    return origin;
  }

  public obvatia.bl.plant.BusinessUnit getProcessBU() {
    return processBU;
  }

  public long getTicketNumber() {
    return ticketNumber;
  }

  public Date getWeighingDate() {
    return weighingDate;
  }

  public boolean isSoilTicket() {
    return soilTicket;
  }

  public Customer getCustomer() {
    return customer;
  }

  public void setInvoiceBU(obvatia.bl.plant.BusinessUnit invoiceBU) {
    this.invoiceBU = invoiceBU;
  }

  public void setOrigin(int origin) {
    this.origin = origin;
  }

  public void setProcessBU(obvatia.bl.plant.BusinessUnit processBU) {
    this.processBU = processBU;
  }

  public void setTicketNumber(long ticketNumber) {
    this.ticketNumber = ticketNumber;
  }

  public void setWeighingDate(Date weighingDate) {
    this.weighingDate = weighingDate;
  }

  public void setSoilTicket(boolean soilTicket) {
    this.soilTicket = soilTicket;
  }

  public void setCustomer(Customer customer) {
    this.customer = customer;
  }

  public java.util.ArrayList<WeighingTicketLine> getAllWeighingTicketLines() {
    return allWeighingTicketLines;
  }

  /**
   * Stores the list as given and does not touch each line's own ticket reference; that
   * back-reference is set on each line through WeighingTicketLine.setWeighingTicket.
   */
  public void setAllWeighingTicketLines(java.util.ArrayList<WeighingTicketLine> allWeighingTicketLines) {
    this.allWeighingTicketLines = allWeighingTicketLines;
  }
}
