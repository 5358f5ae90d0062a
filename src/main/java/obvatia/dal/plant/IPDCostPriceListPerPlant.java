/*
 * Declares data access for CostPriceListPerPlant beyond IPersistenceDelegate. It adds
 * create-or-store on a given statement and a mapping from property to column. It also gives the
 * active lists of a plant for a date and price type, and detail lookups for a product, size,
 * finishing method and date.
 */
package obvatia.dal.plant;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.CostPriceListDetail;
import obvatia.bl.plant.CostPriceListPerPlant;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of CostPriceListPerPlant, written from its callers and its PD class.
 */
public interface IPDCostPriceListPerPlant extends IPersistenceDelegate<CostPriceListPerPlant> {

  public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception;
  public String getDBColumnByProperty(String property);
  public ArrayList<CostPriceListPerPlant> getActiveCostPriceLists(long plantID, Date date, int priceType) throws ServerArchipelException;
  public CostPriceListDetail getCostPriceListDetail(long plantID, long productID, long sizeDefinitionID, long finishingMethodID, Date date, int priceType) throws ServerArchipelException;
  /**
   * This overload takes a raw list of price lists instead of a plant id and price type; the other
   * keys are the same.
   */
  public CostPriceListDetail getCostPriceListDetail(ArrayList priceLists, long productID, long sizeDefinitionID, long finishingMethodID, Date date) throws ServerArchipelException;
}
