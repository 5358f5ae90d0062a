/*
 * Joins one DistributionPoint to one StockCountSchedule, with a boolean flag, through plain
 * accessors. The link runs from this child to its schedule only, so the entries of a schedule are
 * found from this side.
 */
package obvatia.bl.delivery;

import java.io.Serializable;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPoint;

/**
 * A distribution point counted under a stock-count schedule (STOCKCOUNTSCHEDULEDIST, child of the
 * schedule); packOnCountDay: the point is packed on the count day itself.
 */
public class StockCountScheduleDist extends PersistentObject implements Serializable, IPOChild {

  private static final long serialVersionUID = 1L;

  private StockCountSchedule stockCountSchedule;
  private DistributionPoint distributionPoint;
  /**
   * Defaults to false, unlike the schedule's active flag, which defaults to true. A new entry
   * therefore carries no pack-on-count-day setting until the setter runs.
   */
  private boolean packOnCountDay;

  public StockCountScheduleDist() {
  }

  public StockCountScheduleDist(long id) {
    setID(id);
  }

  public StockCountSchedule getStockCountSchedule() {
    return stockCountSchedule;
  }

  public void setStockCountSchedule(StockCountSchedule stockCountSchedule) {
    this.stockCountSchedule = stockCountSchedule;
  }

  public DistributionPoint getDistributionPoint() {
    return distributionPoint;
  }

  public void setDistributionPoint(DistributionPoint distributionPoint) {
    this.distributionPoint = distributionPoint;
  }

  public boolean isPackOnCountDay() {
    return packOnCountDay;
  }

  public void setPackOnCountDay(boolean packOnCountDay) {
    this.packOnCountDay = packOnCountDay;
  }
}
