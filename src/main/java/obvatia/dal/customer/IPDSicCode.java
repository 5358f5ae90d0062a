package obvatia.dal.customer;

import obvatia.bl.customer.SicCode;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for sic code records.
 */
public interface IPDSicCode extends IPersistenceDelegate<SicCode> {


}
