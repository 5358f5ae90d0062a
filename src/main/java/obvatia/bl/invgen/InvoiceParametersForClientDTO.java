/*
 * Holds the data of one client's invoice on top of the run-wide parameters it extends. That data
 * is the client, its delivery notes, price and discount lists, product lines, residential label
 * print lines, invoice type and a date range. Every member is a plain field with accessors, so
 * nothing is derived or checked here. clientDeliveryNotesPerClient and printResidentialLabelLines
 * start as empty lists. batchesNotInvoiced, wPriceLists, wDiscountLists and plpcLines start null
 * until set. The lists other than plpcLines are raw, so their element types are not checked.
 */
package obvatia.bl.invgen;

import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;
import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.pwb.Client;

/**
 * InvoiceParametersForClientDTO.
 */
public class InvoiceParametersForClientDTO extends InvoiceParametersForGlobalUseDTO {

  /**
   * Fixed at 1, so Java serialization treats stored instances as this class version while the
   * value stays unchanged.
   */
  private static final long serialVersionUID = 1L;

  /** Batches of the client's delivery notes that could not be invoiced (they keep their status). */
  private ArrayList batchesNotInvoiced;
  /**
   * The client being invoiced; null until set.
   */
  private Client client;
  private String clientDelNoteForSpCharges;
  /**
   * Starts as an empty list, unlike batchesNotInvoiced, so it can be read before any setter runs;
   * the setter swaps in the caller's list itself.
   */
  private ArrayList clientDeliveryNotesPerClient = new ArrayList();
  /**
   * 0 until set.
   */
  private int invoiceType;

  public ArrayList getBatchesNotInvoiced() {
    return batchesNotInvoiced;
  }

  public void setBatchesNotInvoiced(ArrayList batchesNotInvoiced) {
    this.batchesNotInvoiced = batchesNotInvoiced;
  }



  public Client getClient() {
    return client;
  }

  public void setClient(Client client) {
    this.client = client;
  }

  public String getClientDelNoteForSpCharges() {
    return clientDelNoteForSpCharges;
  }

  public void setClientDelNoteForSpCharges(String clientDelNoteForSpCharges) {
    this.clientDelNoteForSpCharges = clientDelNoteForSpCharges;
  }

  public ArrayList getClientDeliveryNotesPerClient() {
    return clientDeliveryNotesPerClient;
  }

  public void setClientDeliveryNotesPerClient(ArrayList clientDeliveryNotesPerClient) {
    this.clientDeliveryNotesPerClient = clientDeliveryNotesPerClient;
  }

  public int getInvoiceType() {
    return invoiceType;
  }

  public void setInvoiceType(int invoiceType) {
    this.invoiceType = invoiceType;
  }


  /**
   * endDate and startDate are java.sql.Date values, null until set, and their getters sit at the
   * end of the class.
   */
  private Date endDate;

  public void setEndDate(Date endDate) {
    this.endDate = endDate;
  }



  private Date startDate;

  public void setStartDate(Date startDate) {
    this.startDate = startDate;
  }

  /**
   * Typed Object, so the type of what it holds is up to the caller.
   */
  private Object wcpcLines;

  public void setWcpcLines(Object wcpcLines) {
    this.wcpcLines = wcpcLines;
  }





  /** Active price lists (wPriceLists) and discount lists (wDiscountLists) of the customer. */
  private ArrayList wPriceLists;
  /**
   * Both raw lists start null; the setters store the caller's list, not a copy.
   */
  private ArrayList wDiscountLists;

  public ArrayList getwPriceLists() {
    return wPriceLists;
  }

  public void setwPriceLists(ArrayList wPriceLists) {
    this.wPriceLists = wPriceLists;
  }

  public ArrayList getwDiscountLists() {
    return wDiscountLists;
  }

  public void setwDiscountLists(ArrayList wDiscountLists) {
    this.wDiscountLists = wDiscountLists;
  }

  /** The customer's product lines to invoice on the invoice date. */
  private ArrayList<obvatia.bl.customer.ProductListPerCustomer> plpcLines;

  public ArrayList<obvatia.bl.customer.ProductListPerCustomer> getPlpcLines() {
    return plpcLines;
  }

  public void setPlpcLines(ArrayList<obvatia.bl.customer.ProductListPerCustomer> plpcLines) {
    this.plpcLines = plpcLines;
  }

  /** Client category of the client being invoiced, -1 when it has none. */
  private long clientCategoryID = -1L;

  /**
   * Reads -1 unless setClientCategoryID has been called.
   */
  public long getClientCategoryID() {
    return clientCategoryID;
  }

  public void setClientCategoryID(long clientCategoryID) {
    this.clientCategoryID = clientCategoryID;
  }

  /** The residential label print lines of the client, still to be invoiced. */
  private ArrayList printResidentialLabelLines = new ArrayList();

  public ArrayList getPrintResidentialLabelLines() {
    return printResidentialLabelLines;
  }

  public void setPrintResidentialLabelLines(ArrayList printResidentialLabelLines) {
    this.printResidentialLabelLines = printResidentialLabelLines;
  }

  public Date getStartDate() {
    return startDate;
  }

  public Date getEndDate() {
    return endDate;
  }
}
