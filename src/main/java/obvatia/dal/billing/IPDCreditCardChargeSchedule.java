/*
 * Declares persistence for credit card charge schedules, with one extra query that returns
 * customers.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.CreditCardChargeSchedule;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCreditCardChargeSchedule extends IPersistenceDelegate<CreditCardChargeSchedule> {

  /**
   * Takes no arguments, so the caller passes neither the date nor the plant.
   */
  public java.util.List<obvatia.bl.customer.Customer> getCustomerListScheduledForCurrentDateAndPlant() throws ServerArchipelException;
}
