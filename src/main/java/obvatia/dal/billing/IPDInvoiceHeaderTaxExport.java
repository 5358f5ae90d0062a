/*
 * Declares persistence for invoice header tax export rows kept as children of a parent, with
 * status and existence checks by ID.
 */
package obvatia.dal.billing;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeaderTaxExport;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of InvoiceHeaderTaxExport rows; implemented by PDInvoiceHeaderTaxExport.
 */
public interface IPDInvoiceHeaderTaxExport extends IPDPOChild<InvoiceHeaderTaxExport> {

  /**
   * Returns a typed list of the tax export rows of one parent ID.
   */
  public ArrayList<InvoiceHeaderTaxExport> loadAll(long parentID) throws ServerArchipelException;
  public long getParentID(PersistentObject po);
  public String getErrorMessage(PersistentObject po);
  /**
   * Reports the export status as an int code.
   */
  public int getExportStatus(long id) throws ServerArchipelException;
  public boolean existsRecord(long id) throws ServerArchipelException;
}
