package obvatia.dal.customer;

import obvatia.bl.customer.CustomerRepairPrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for customer repair price records.
 */
public interface IPDCustomerRepairPrice extends IPersistenceDelegate<CustomerRepairPrice> {


}
