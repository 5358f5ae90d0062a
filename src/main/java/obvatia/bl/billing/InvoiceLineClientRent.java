/*
 * Persistent pair of a client and a quantity with plain accessors; fillDefaultValues sets nothing,
 * so the client is null and the quantity 0.0 until set.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.pwb.Client;

/**
 * InvoiceLineClientRent.
 */
public class InvoiceLineClientRent extends PersistentObject {

  private static final long serialVersionUID = 1L;

  private Client client;
  private double quantity;

  public InvoiceLineClientRent() {
    super();
  }

  public InvoiceLineClientRent(long id) {
    super(id);
  }

  public void fillDefaultValues() {
  }

  public Client getClient() {
    return client;
  }

  public void setClient(Client client) {
    this.client = client;
  }

  public double getQuantity() {
    return quantity;
  }

  public void setQuantity(double quantity) {
    this.quantity = quantity;
  }

}
