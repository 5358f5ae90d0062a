package obvatia.dal.customer;

import obvatia.bl.customer.CustomerLockerManagement;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for customer locker management records.
 */
public interface IPDCustomerLockerManagement extends IPersistenceDelegate<CustomerLockerManagement> {


}
