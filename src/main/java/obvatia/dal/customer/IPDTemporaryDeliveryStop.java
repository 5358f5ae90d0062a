package obvatia.dal.customer;

import obvatia.bl.customer.TemporaryDeliveryStop;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for temporary delivery stop records.
 */
public interface IPDTemporaryDeliveryStop extends IPersistenceDelegate<TemporaryDeliveryStop> {


}
