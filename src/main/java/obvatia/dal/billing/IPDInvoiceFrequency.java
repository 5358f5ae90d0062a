/*
 * Declares persistence for invoice frequencies, with an initialize hook, a statement-frequency
 * invoice header lookup and a frequency lookup per customer product.
 */
package obvatia.dal.billing;

import java.sql.Date;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of InvoiceFrequency rows; implemented by PDInvoiceFrequency.
 */
public interface IPDInvoiceFrequency extends IPersistenceDelegate<InvoiceFrequency> {

  public void initialize();
  /**
   * debtorID is a boxed Long, so it may be passed as null, unlike the primitive IDs.
   */
  public InvoiceHeader getInvoiceHeaderStatementFreq(long customerID, Date stDate, Long debtorID) throws ServerArchipelException;
  public int getInvoiceFrequencyForProduct(long customerID,long productID,boolean isPLPC) throws ServerArchipelException;
}
