/*
 * Persistent object with no fields of its own; InvoiceJobSchedule and InvoiceJobBusinessUnit refer
 * to it as their job.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

/**
 * InvoiceJob.
 */
public class InvoiceJob extends PersistentObject {

  private static final long serialVersionUID = 1L;


  public InvoiceJob() {
    super();
  }

  public InvoiceJob(long id) {
    super(id);
  }

  public void fillDefaultValues() {
  }

}
