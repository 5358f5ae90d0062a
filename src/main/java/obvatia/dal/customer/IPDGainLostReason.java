package obvatia.dal.customer;

import obvatia.bl.customer.GainLostReason;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for gain lost reason records.
 */
public interface IPDGainLostReason extends IPersistenceDelegate<GainLostReason> {


}
