/*
 * Declares one lookup beyond IPersistenceDelegate: a CostPriceListDetail found by price list,
 * product, size definition, finishing method and date.
 */
package obvatia.dal.plant;

import java.sql.Date;
import obvatia.bl.plant.CostPriceListDetail;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of CostPriceListDetail.
 */
public interface IPDCostPriceListDetail extends IPersistenceDelegate<CostPriceListDetail> {

  public CostPriceListDetail getCostPriceListDetail(long costPriceListID, long productID, long sizeDefinitionID, long finishingMethodID, Date date) throws ServerArchipelException;

}
