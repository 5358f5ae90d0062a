package obvatia.bl.delivery;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;

/**
 * WeighingTicket of the delivery, scanning and plant part, written from its callers.
 */
public class WeighingTicket extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  private Object invoiceBU;
  private boolean origin;
  private Object processBU;
  private long ticketNumber;
  private Date weighingDate;
  private boolean soilTicket;
  private Customer customer;

  public WeighingTicket() {
  }

  public WeighingTicket(long id) {
    setID(id);
  }

  public Object getInvoiceBU() {
    return invoiceBU;
  }

  public boolean getOrigin() {
    return origin;
  }

  public Object getProcessBU() {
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

  public void setInvoiceBU(Object invoiceBU) {
    this.invoiceBU = invoiceBU;
  }

  public void setOrigin(boolean origin) {
    this.origin = origin;
  }

  public void setProcessBU(Object processBU) {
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
}
