package obvatia.dal.customer;

import obvatia.bl.customer.PriceIndex;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for price index records.
 */
public interface IPDPriceIndex extends IPersistenceDelegate<PriceIndex> {


}
