/*
 * Declares one extra currency lookup, made by business unit.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.Currency;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for currency records.
 */
public interface IPDCurrency extends IPersistenceDelegate<Currency> {

	/**
	 * Takes a business unit id, not a plant id.
	 */
	Currency getPlantCurrencyByBU(long businessUnitID) throws ServerArchipelException;
}
