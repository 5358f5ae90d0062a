package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

/**
 * InvoiceLineClient.
 */
public class InvoiceLineClient extends PersistentObject {

  private static final long serialVersionUID = 1L;


  public InvoiceLineClient() {
    super();
  }

  public InvoiceLineClient(long id) {
    super(id);
  }

  /**
   * Nothing to fill: client and invoice line stay null; quantity, amount and clientID stay 0.
   */
  public void fillDefaultValues() {
  }


  /** The client (resident) the quantity is for. */
  private obvatia.bl.pwb.Client client;

  /**
   * The client object and clientID are set separately; nothing here makes clientID follow the
   * client's own id.
   */
  public obvatia.bl.pwb.Client getClient() {
    return client;
  }

  public void setClient(obvatia.bl.pwb.Client client) {
    this.client = client;
  }

  /** Quantity of the client. */
  private double quantity;

  public double getQuantity() {
    return quantity;
  }

  public void setQuantity(double quantity) {
    this.quantity = quantity;
  }

  /** Amount of the client. */
  private double amount;

  /**
   * Amount and quantity are independent; neither is derived from the other here.
   */
  public double getAmount() {
    return amount;
  }

  public void setAmount(double amount) {
    this.amount = amount;
  }

  /** The invoice line it belongs to. */
  private InvoiceLine invoiceLine;

  public InvoiceLine getInvoiceLine() {
    return invoiceLine;
  }

  public void setInvoiceLine(InvoiceLine invoiceLine) {
    this.invoiceLine = invoiceLine;
  }

  /** Id of the client (resident). */
  private long clientID;

  public long getClientID() {
    return clientID;
  }

  public void setClientID(long clientID) {
    this.clientID = clientID;
  }
}
