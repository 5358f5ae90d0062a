package obvatia.dal.delivery;

import java.sql.Date;
import java.sql.Timestamp;

import obvatia.bl.delivery.OrderDeadLine;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of the web-order deadlines per plant and delivery day (ORDERDEADLINE).
 */
public interface IPDOrderDeadLine extends IPersistenceDelegate<OrderDeadLine> {

  /**
   * The moment until which orders of the plant are accepted for deliveryDate, or null when the plant
   * has no deadline for that day of the week.
   */

  /**
   * The deadline for orders of the plant for deliveryDate: daysBefore days before the delivery date at
   * the deadline time of the row of the delivery date's day of the week; null when the plant has none.
   */
  public Timestamp getOrderDeadLine(long plantID, Date deliveryDate) throws ServerArchipelException;

}
