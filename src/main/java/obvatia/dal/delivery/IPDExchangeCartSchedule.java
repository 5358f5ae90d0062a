/*
 * Extends the generic persistence contract for ExchangeCartSchedule with the schedules of one
 * container and the delivery scheme chosen by container, customer, delivery day and rank.
 */
package obvatia.dal.delivery;

import java.util.List;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.delivery.ExchangeCartSchedule;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * IPDExchangeCartSchedule of the delivery, scanning and plant part, written from its callers.
 */
public interface IPDExchangeCartSchedule extends IPersistenceDelegate<ExchangeCartSchedule> {

  /**
   * Both deliveryDay and rank select the scheme; the day is a long and the rank an int.
   */
  public DeliveryScheme getDeliveryScheme(long containerID, long customerID, long deliveryDay, int rank) throws ServerArchipelException;

  public List<ExchangeCartSchedule> getSchedulesForExchangeCart(long containerID) throws ServerArchipelException;
}
