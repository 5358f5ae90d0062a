package obvatia.dal.customer;

import obvatia.bl.customer.SeasonType;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for season type records.
 */
public interface IPDSeasonType extends IPersistenceDelegate<SeasonType> {


}
