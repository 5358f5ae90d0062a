package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

/**
 * CustomerInvoiceAppendix.
 */
public class CustomerInvoiceAppendix extends PersistentObject {

  private static final long serialVersionUID = 1L;


  public CustomerInvoiceAppendix() {
    super();
  }

  public CustomerInvoiceAppendix(long id) {
    super(id);
  }

  public void fillDefaultValues() {
  }

}
