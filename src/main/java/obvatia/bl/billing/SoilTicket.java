/*
 * A soil ticket: the customer, route control, stop, processing business unit and employee it
 * belongs to, its ticket, stop and invoice numbers, count, invoice, export and import dates, a
 * processed flag and its lines. All of these are plain fields, so nothing here checks or derives a
 * value; callers keep them consistent.
 */
package obvatia.bl.billing;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;

/**
 * SoilTicket.
 */
public class SoilTicket extends PersistentObject {

  private static final long serialVersionUID = 1L;

  /**
   * Starts empty rather than null, so a new ticket's lines have size 0. The setter stores the
   * caller's list itself, not a copy.
   */
  private ArrayList<SoilTicketLine> allSoilTicketsLines = new ArrayList<>();
  /**
   * Every date here is a java.sql.Date, the SQL DATE type without a time of day, and is null until
   * set.
   */
  private Date countDate;
  private Customer customer;
  private Date invoiceDate;
  /**
   * invoiceNumber is a long, while soilTicketNumber and routeStopNumber are ints. Each reads 0
   * until set, so a 0 and an unset number look the same.
   */
  private long invoiceNumber;
  private BusinessUnit processBusinessUnit;
  private RouteControl routeControl;
  private int routeStopNumber;
  private int soilTicketNumber;
  private Employee employee;
  private Date exportDate;
  private Date importDate;
  /**
   * Starts false and is read through getProcessed.
   */
  private boolean processed;

  public SoilTicket() {
    super();
  }

  public SoilTicket(long id) {
    super(id);
  }

  public void fillDefaultValues() {
  }

  public java.util.ArrayList<SoilTicketLine> getAllSoilTicketsLines() {
    return allSoilTicketsLines;
  }

  public void setAllSoilTicketsLines(java.util.ArrayList<SoilTicketLine> allSoilTicketsLines) {
    this.allSoilTicketsLines = allSoilTicketsLines;
  }

  public Date getCountDate() {
    return countDate;
  }

  public void setCountDate(Date countDate) {
    this.countDate = countDate;
  }

  public Customer getCustomer() {
    return customer;
  }

  public void setCustomer(Customer customer) {
    this.customer = customer;
  }

  public Date getInvoiceDate() {
    return invoiceDate;
  }

  public void setInvoiceDate(Date invoiceDate) {
    this.invoiceDate = invoiceDate;
  }

  public long getInvoiceNumber() {
    return invoiceNumber;
  }

  public void setInvoiceNumber(long invoiceNumber) {
    this.invoiceNumber = invoiceNumber;
  }

  public BusinessUnit getProcessBusinessUnit() {
    return processBusinessUnit;
  }

  public void setProcessBusinessUnit(BusinessUnit processBusinessUnit) {
    this.processBusinessUnit = processBusinessUnit;
  }

  public RouteControl getRouteControl() {
    return routeControl;
  }

  public void setRouteControl(RouteControl routeControl) {
    this.routeControl = routeControl;
  }

  public int getRouteStopNumber() {
    return routeStopNumber;
  }

  public void setRouteStopNumber(int routeStopNumber) {
    this.routeStopNumber = routeStopNumber;
  }

  public int getSoilTicketNumber() {
    return soilTicketNumber;
  }

  public void setSoilTicketNumber(int soilTicketNumber) {
    this.soilTicketNumber = soilTicketNumber;
  }

  public Employee getEmployee() {
    return employee;
  }

  public void setEmployee(Employee employee) {
    this.employee = employee;
  }

  public Date getExportDate() {
    return exportDate;
  }

  public void setExportDate(Date exportDate) {
    this.exportDate = exportDate;
  }

  public Date getImportDate() {
    return importDate;
  }

  public void setImportDate(Date importDate) {
    this.importDate = importDate;
  }

  public boolean getProcessed() {
    return processed;
  }

  public void setProcessed(boolean processed) {
    this.processed = processed;
  }


  /**
   * Holds a Stop object, set independently of routeStopNumber, so nothing keeps the object and the
   * number in agreement.
   */
  private Stop stop;

  public void setStop(Stop stop) {
    this.stop = stop;
  }
}
