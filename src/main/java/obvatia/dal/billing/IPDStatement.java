/*
 * Declares persistence for statements typed on InvoiceHeader, so a statement is loaded and stored
 * as an invoice header. Its extra queries select statements by open charges, reprint ranges or
 * customers, and look up related customer data.
 */
package obvatia.dal.billing;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.dto.ra.StatementDTO;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of Statement rows; implemented by PDStatementHeader.
 */
public interface IPDStatement extends obvatia.dal.IPersistenceDelegate<obvatia.bl.billing.InvoiceHeader> {

  public ArrayList getStatementsForOpenCharges(ArrayList openCharges, long billToCustomerLink_ID) throws ServerArchipelException;
  /**
   * Bounds the reprint selection by customer number and chain code ranges, with an int sort key,
   * frequency, layout and default business unit.
   */
  public ArrayList getStatementsForReprint(Date date, long minCustNo, long maxCustNo, int sortOn, long frequencyID, String minChainCode, String maxChainCode, long layoutID, long defaultBUId) throws ServerArchipelException;
  public int getRouteNumberForCustomer(long customerID) throws ServerArchipelException;
  public List<StatementDTO> getStatemens(List<Long> customerIDList, double raVersion) throws ServerArchipelException;
  /**
   * Looks up the statement by the bill-to customer, the delivery customer and the cut-off date
   * together, and returns a long.
   */
  public long getDelToCustomerExistingStatement(long billToCustomerID, long delToCustomerID, Date cutOffDate) throws ServerArchipelException;
}
