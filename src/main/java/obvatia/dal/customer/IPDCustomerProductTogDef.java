package obvatia.dal.customer;

import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for customer product tog def records.
 */
public interface IPDCustomerProductTogDef extends IPersistenceDelegateBasic {


}
