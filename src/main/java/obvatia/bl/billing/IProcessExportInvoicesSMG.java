package obvatia.bl.billing;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.exceptions.ServerArchipelException;

/** The SMG invoice export process: initialised with its plant process, then run. */
public interface IProcessExportInvoicesSMG {

  public void initialize(PlantProcess plantProcess);

  /**
   * Declares ServerArchipelException; initialize declares none.
   */
  public void exportInvoices() throws ServerArchipelException;
}
