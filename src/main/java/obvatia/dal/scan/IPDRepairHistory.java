/*
 * Declares the storage contract for RepairHistory records on top of
 * IPersistenceDelegate<RepairHistory>. It adds lookups filtered by long keys, business unit,
 * customer and java.sql.Date values, plus one update that ties lines to an InvoiceHeader. Every
 * added method reports failure through the checked ServerArchipelException, so callers handle one
 * exception type.
 */
package obvatia.dal.scan;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.OutOfCirculationHistory;
import obvatia.bl.scan.RepairHistory;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public interface IPDRepairHistory
  extends IPersistenceDelegate<RepairHistory>
{
  /**
   * The result is a raw ArrayList, so the compiler does not fix the element type and callers must
   * cast each element they read.
   */
  public ArrayList getRepairsForUniqueItem(long paramLong1, long paramLong2, Date paramDate)
    throws ServerArchipelException;
  
  /**
   * The three getLinesToInvoice overloads share business unit and customer. They differ in taking
   * a single invoice date, a from/to range, or a range plus an extra raw ArrayList, and the
   * compiler picks one by argument list.
   */
  public ArrayList getLinesToInvoice(BusinessUnit businessUnit, Customer customer, Date fromDate, Date toDate)
    throws ServerArchipelException;
  
  public ArrayList getLinesToInvoice(BusinessUnit businessUnit, Customer customer, Date invoiceDate)
    throws ServerArchipelException;
  
  public ArrayList getLinesToInvoice(BusinessUnit businessUnit, Customer customer, Date fromDate, Date toDate, ArrayList paramArrayList)
    throws ServerArchipelException;
  
  /**
   * Returns nothing, so the effect of linking the raw List of lines to the InvoiceHeader is
   * visible to callers only through later reads.
   */
  public void setLinesToInvoiced(List lines, InvoiceHeader invoiceHeader)
    throws ServerArchipelException;
  
  public ArrayList getLinesStralforsExport_Repairs(long paramLong1, long paramLong2, Language language)
    throws ServerArchipelException;
  
  public ArrayList getAllRepairHistoriesForTsServiceRegistration(long paramLong1, long paramLong2, Date paramDate, long paramLong3)
    throws ServerArchipelException;
  
  public ArrayList getAllVarServHistoryForUniqueItem(long uniqueItemID)
    throws ServerArchipelException;
  
  public long existsRepairHistoryForUniqueItemAndDate(long paramLong1, long paramLong2)
    throws ServerArchipelException;
  
  /**
   * Takes the OutOfCirculationHistory object itself plus a long and two positional booleans.
   * Swapping the two booleans still compiles, so argument order must be kept.
   */
  public RepairHistory getRepairHistoryForOutOfCirculation(OutOfCirculationHistory outOfCirculationHistory, long paramLong, boolean paramBoolean1, boolean paramBoolean2)
    throws ServerArchipelException;
}
