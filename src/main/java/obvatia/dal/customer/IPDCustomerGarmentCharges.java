package obvatia.dal.customer;

import obvatia.bl.customer.CustomerGarmentCharges;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for customer garment charges records.
 */
public interface IPDCustomerGarmentCharges extends IPersistenceDelegate<CustomerGarmentCharges> {


}
