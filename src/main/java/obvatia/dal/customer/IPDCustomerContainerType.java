package obvatia.dal.customer;

import obvatia.bl.customer.CustomerContainerType;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for customer container type records.
 */
public interface IPDCustomerContainerType extends IPDPOChild<CustomerContainerType> {


}
