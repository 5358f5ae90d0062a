/*
 * Declares the storage contract for UniqueItemLoss objects on top of
 * IPersistenceDelegate<UniqueItemLoss>. It adds updates of a returned date, queries that collect
 * losses for invoicing over a date range or at one invoice date, and an update that ties losses to
 * an invoice header key. Every method reports failure as ServerArchipelException.
 */
package obvatia.dal.scan;

import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.invgen.line.DTOUniqeItemPoolLossInvoicingInfo;
import obvatia.bl.invgen.line.DTOUniqueItemPoolLossForDirectInvoice;
import obvatia.bl.scan.UniqueItemLoss;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.rest.LostAndFoundDTO;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface IPDUniqueItemLoss
  extends IPersistenceDelegate<UniqueItemLoss>
{
  public void updateReturnedDateForInscan(long paramLong, Date paramDate)
    throws ServerArchipelException;
  
  /**
   * Returns a raw HashMap, so neither key nor value type is checked by the compiler. The pool
   * method is passed as an int code.
   */
  public HashMap getUniqueItemLossToInvoice(long customerID, Date fromDate, Date toDate, int lossForPoolMethod)
    throws ServerArchipelException;
  
  public List<DTOUniqueItemPoolLossForDirectInvoice> getUniqueItemLossToDirectInvoice(long customerID, Date invoiceDate, boolean lossForPool, int lossForPoolMethod)
    throws ServerArchipelException;
  
  /**
   * Takes a raw List of losses plus the invoice header key and a lossForPool switch, and returns
   * nothing.
   */
  public void setLinesInvoiced(List uniqueItemLosses, long invoiceHeaderID, boolean lossForPool)
    throws ServerArchipelException;
  
  public List<LostAndFoundDTO> getLostAndFoundInfo(Date paramDate)
    throws ServerArchipelException;
  
  public void updateUniqueItemLossReturnedDate(long uniqueItemID)
    throws ServerArchipelException;
  
  /**
   * Has no access modifier, yet as an interface member it is public and abstract. Its boolean
   * parameter is named taxRate.
   */
  List<DTOUniqeItemPoolLossInvoicingInfo> getUniqueItemLossInfoToDirectInvoice(Map<UniqueItemLoss, ProductListPerCustomer> map, boolean taxRate)
			throws ServerArchipelException;
}
