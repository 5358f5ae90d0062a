/*
 * Extends the generic delegate for PostalCodeDefinition with two reads per country: one returns
 * the full record and one returns a definition ID.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.PostalCodeDefinition;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for postal code definition records.
 */
public interface IPDPostalCodeDefinition extends IPersistenceDelegate<PostalCodeDefinition> {

	PostalCodeDefinition loadPostalCodeDef(long countryID) throws ServerArchipelException;
	/**
	 * Returns only a primitive long for the country, while loadPostalCodeDef returns the record.
	 */
	long getDefIDPerCountry(long countryID) throws ServerArchipelException;
}
