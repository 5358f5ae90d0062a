/*
 * Extends the generic delegate for PhoneFaxDefinition with one lookup by country ID.
 */
package obvatia.dal.customer;

import java.util.List;
import obvatia.bl.customer.PhoneFaxDefinition;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for phone fax definition records.
 */
public interface IPDPhoneFaxDefinition extends IPersistenceDelegate<PhoneFaxDefinition> {

	/**
	 * Returns a List and not a single record, even though the name is singular.
	 */
	List<PhoneFaxDefinition> getDefaultPhoneFaxDefinition(long countryID) throws ServerArchipelException;
}
