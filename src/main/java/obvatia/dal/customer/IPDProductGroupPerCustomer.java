package obvatia.dal.customer;

import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for product group per customer records.
 */
public interface IPDProductGroupPerCustomer extends IPersistenceDelegateBasic {


}
