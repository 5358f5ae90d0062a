package obvatia.bl.billing;

import obvatia.bl.pwb.Client;

import java.io.Serializable;

/** The link of a client invoice to its client. */
public class InvoiceHeaderClient implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Fixed at construction; serializing this fails unless the Client is serializable too.
   */
  private final Client client;

  public InvoiceHeaderClient(Client client) {
    this.client = client;
  }

  public Client getClient() {
    return client;
  }
}
