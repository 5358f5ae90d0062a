package obvatia.dal.customer;

import obvatia.bl.customer.GeneralWashPrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for general wash price records.
 */
public interface IPDGeneralWashPrice extends IPersistenceDelegate<GeneralWashPrice> {


}
