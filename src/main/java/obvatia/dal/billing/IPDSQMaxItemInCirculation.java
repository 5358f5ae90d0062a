package obvatia.dal.billing;

import obvatia.bl.garment.SQMaxItemInCirculation;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

/**
 * Items in circulation above the agreed quantity (SQ max) that invoicing charges: the lines of a
 * customer and invoicing business unit in a billing period.
 */
public interface IPDSQMaxItemInCirculation extends IPersistenceDelegate<SQMaxItemInCirculation> {

  /**
   * fromDate and toDate are java.sql.Date, so a java.util.Date must be converted first.
   */
  public ArrayList<SQMaxItemInCirculation> getLinesToInvoiceForCustomer(long customerID, long businessUnitID,
      Date fromDate, Date toDate) throws ServerArchipelException;
}
