/*
 * Persistent child record that ties one BusinessUnit to one InvoiceJob, with an email address and
 * two flags for generation and simulation runs. All values come in through setters, with no
 * validation.
 */
package obvatia.bl.billing;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;

/**
 * InvoiceJobBusinessUnit.
 */
public class InvoiceJobBusinessUnit extends PersistentObject implements IPOChild {

  private static final long serialVersionUID = 1L;

  private BusinessUnit businessUnit;
  private String emailAddress;
  private InvoiceJob invoiceJob;
  /**
   * The two flags are independent booleans, so a record may have both, one or neither set.
   */
  private boolean generationRun;
  private boolean simulationRun;

  public InvoiceJobBusinessUnit() {
    super();
  }

  public InvoiceJobBusinessUnit(long id) {
    super(id);
  }

  /**
   * Empty, so new records start with both flags false and a null unit, job and email.
   */
  public void fillDefaultValues() {
  }

  public BusinessUnit getBusinessUnit() {
    return businessUnit;
  }

  public void setBusinessUnit(BusinessUnit businessUnit) {
    this.businessUnit = businessUnit;
  }

  public String getEmailAddress() {
    return emailAddress;
  }

  public void setEmailAddress(String emailAddress) {
    this.emailAddress = emailAddress;
  }

  public InvoiceJob getInvoiceJob() {
    return invoiceJob;
  }

  public void setInvoiceJob(InvoiceJob invoiceJob) {
    this.invoiceJob = invoiceJob;
  }

  public boolean isGenerationRun() {
    return generationRun;
  }

  public void setGenerationRun(boolean generationRun) {
    this.generationRun = generationRun;
  }

  public boolean isSimulationRun() {
    return simulationRun;
  }

  public void setSimulationRun(boolean simulationRun) {
    this.simulationRun = simulationRun;
  }

}
