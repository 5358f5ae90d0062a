package obvatia.dal.customer;

import obvatia.bl.customer.CustomerSpecialChargePrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for customer special charge price records.
 */
public interface IPDCustomerSpecialChargePrice extends IPersistenceDelegate<CustomerSpecialChargePrice> {


}
