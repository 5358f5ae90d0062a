package obvatia.dal.delivery;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.delivery.OnSiteInventoryAdjustment;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * IPDOnSiteInventoryAdjustment of the delivery, scanning and plant part, written from its callers.
 */
public interface IPDOnSiteInventoryAdjustment extends IPersistenceDelegate<OnSiteInventoryAdjustment> {

  /**
   * The id is used as it stands, and the quantity comes back as a double while the other
   * quantities here are int. The period runs from dateActive to cancellationDate, both
   * java.sql.Date.
   */
  public double findWashQtySoiled(long id, Date dateActive, Date cancellationDate) throws ServerArchipelException;

  /**
   * The on-site inventory quantity for the PLPDP id on inventoryDate, as an int. This takes
   * java.sql.Date, while getOnSiteInventoryLinePerPLPDPAndOrigin takes java.util.Date for the same
   * kind of id.
   */
  public int getOnSiteInvQuantityPerPLPDP(long id, Date inventoryDate) throws ServerArchipelException;

  /** The line of the product of the distribution point with the origin on the inventory date (day), or null. */
  public OnSiteInventoryAdjustment getOnSiteInventoryLinePerPLPDPAndOrigin(long plpdpID, java.util.Date inventoryDate, int origin) throws ServerArchipelException;

  /** The on-site quantities of the customer's product, size and finishing method per cost center and week, for the weeks ending on weekEndDates. */
  public ArrayList<CostCenterReport> getOSIAtoInvoicePerCostCenter(long customerID, long productID, long sizeDefinitionID, long finishingMethodID,
      ArrayList<Date> weekEndDates) throws ServerArchipelException;
}
