/*
 * Extends the generic delegate for MarketSegment with one lookup of a default segment for internal
 * POs.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.MarketSegment;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for market segment records.
 */
public interface IPDMarketSegment extends IPersistenceDelegate<MarketSegment> {

	/**
	 * Returns a primitive long ID and not a MarketSegment.
	 */
	long getDefaultMarketSegmentForInternalPO() throws ServerArchipelException;
}
