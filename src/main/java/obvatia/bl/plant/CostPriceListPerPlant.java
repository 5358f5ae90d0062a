/*
 * Assigns a cost price list to a plant for a period given by a start and an end date, with a price
 * type and a priority. The dates are java.sql.Date values. All members are plain accessors, with
 * no check that the start comes before the end.
 */
package obvatia.bl.plant;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.PersistentObject;

/**
 * CostPriceListPerPlant of the delivery, scanning and plant part, written from its callers.
 */
public class CostPriceListPerPlant extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  private CostPriceList costPriceList;
  private Date endDate;
  private Plant plant;
  private int priceType;
  /**
   * Priority and price type are ints that default to 0. This class does not compare priorities
   * itself.
   */
  private int priority;
  private Date startDate;

  public CostPriceListPerPlant() {
  }

  public CostPriceListPerPlant(long id) {
    setID(id);
  }

  public CostPriceList getCostPriceList() {
    return costPriceList;
  }

  public Date getEndDate() {
    return endDate;
  }

  public Plant getPlant() {
    return plant;
  }

  public int getPriceType() {
    return priceType;
  }

  public int getPriority() {
    return priority;
  }

  public Date getStartDate() {
    return startDate;
  }

  public void setCostPriceList(CostPriceList costPriceList) {
    this.costPriceList = costPriceList;
  }

  public void setEndDate(Date endDate) {
    this.endDate = endDate;
  }

  public void setPlant(Plant plant) {
    this.plant = plant;
  }

  public void setPriceType(int priceType) {
    this.priceType = priceType;
  }

  public void setPriority(int priority) {
    this.priority = priority;
  }

  public void setStartDate(Date startDate) {
    this.startDate = startDate;
  }
}
