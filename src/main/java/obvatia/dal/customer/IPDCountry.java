/*
 * Declares country lookups beyond the generic delegate: the taxable country, countries filled in
 * bulk, and a customer's country.
 */
package obvatia.dal.customer;

import java.util.Map;
import obvatia.bl.customer.Country;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for country records.
 */
public interface IPDCountry extends IPersistenceDelegate<Country> {

	Country getTaxableCountry() throws ServerArchipelException;
	/**
	 * Takes the countries as a map keyed by Long id.
	 */
	void loadInfoMultiple(Map<Long,Country> hmCountry) throws ServerArchipelException;
	Country getCountryOfCustomer(long customerId) throws ServerArchipelException;
}
