/*
 * Stores a customer's stock-count schedule as a bean whose four fields each have a getter and a
 * setter that assigns without checks. StockCountScheduleDist points to a schedule, while the
 * schedule itself keeps no list of its entries.
 */
package obvatia.bl.delivery;

import java.io.Serializable;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Day;

/**
 * A stock-count schedule of a customer (STOCKCOUNTSCHEDULE): under its code, the distribution points
 * (StockCountScheduleDist) are counted on its count day.
 */
public class StockCountSchedule extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  private Customer customer;
  private String code;
  private Day countDay;
  /**
   * Initialised to true, so both constructors yield an active schedule. It turns false only
   * through setActive(false).
   */
  private boolean active = true;

  public StockCountSchedule() {
  }

  public StockCountSchedule(long id) {
    setID(id);
  }

  public Customer getCustomer() {
    return customer;
  }

  public void setCustomer(Customer customer) {
    this.customer = customer;
  }

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public Day getCountDay() {
    return countDay;
  }

  public void setCountDay(Day countDay) {
    this.countDay = countDay;
  }

  public boolean isActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }
}
