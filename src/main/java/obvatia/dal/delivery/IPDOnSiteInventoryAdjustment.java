package obvatia.dal.delivery;

import java.sql.Date;
import obvatia.bl.delivery.OnSiteInventoryAdjustment;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * IPDOnSiteInventoryAdjustment of the delivery, scanning and plant part, written from its callers.
 */
public interface IPDOnSiteInventoryAdjustment extends IPersistenceDelegate<OnSiteInventoryAdjustment> {

  public double findWashQtySoiled(long id, Date dateActive, Date cancellationDate) throws ServerArchipelException;

  public int getOnSiteInvQuantityPerPLPDP(long id, Date inventoryDate) throws ServerArchipelException;
}
