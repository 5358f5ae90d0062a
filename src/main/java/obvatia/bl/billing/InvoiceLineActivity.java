package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

/**
 * InvoiceLineActivity.
 */
public class InvoiceLineActivity extends PersistentObject {

  private static final long serialVersionUID = 1L;

  private obvatia.bl.plant.BusinessUnit processingBusinessUnit;

  public InvoiceLineActivity() {
    super();
  }

  public InvoiceLineActivity(long id) {
    super(id);
  }

  public void fillDefaultValues() {
  }

  public obvatia.bl.plant.BusinessUnit getProcessingBusinessUnit() {
    return processingBusinessUnit;
  }

  public void setProcessingBusinessUnit(obvatia.bl.plant.BusinessUnit processingBusinessUnit) {
    this.processingBusinessUnit = processingBusinessUnit;
  }

}
