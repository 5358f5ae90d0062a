package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

/**
 * InvoiceLineTaxExport.
 */
public class InvoiceLineTaxExport extends PersistentObject {

  private static final long serialVersionUID = 1L;


  public InvoiceLineTaxExport() {
    super();
  }

  public InvoiceLineTaxExport(long id) {
    super(id);
  }

  public void fillDefaultValues() {
  }

}
