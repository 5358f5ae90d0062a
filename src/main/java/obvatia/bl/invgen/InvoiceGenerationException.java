package obvatia.bl.invgen;

import obvatia.exceptions.ServerArchipelException;

/** An invoice of one customer cannot be made (nothing to invoice, missing quantities ...). */
public class InvoiceGenerationException extends ServerArchipelException {

  private static final long serialVersionUID = 1L;

  /**
   * Only the message is kept; no underlying cause is passed on.
   */
  public InvoiceGenerationException(String message) {
    super(message);
  }
}
