/*
 * Declares the persistence contract for UniqueCurtain through IPersistenceDelegate. Most
 * operations take a curtain's marking number as a String, covering lookup, scan registration,
 * rewash or repair outcome and outscan to a customer, plus a per-customer scan count.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.UniqueCurtain;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDUniqueCurtain extends IPersistenceDelegate<UniqueCurtain> {
	/**
	 * Takes a markingNumber and returns a long id, while the other methods take an
	 * indeterminateMarkingNumber.
	 */
	public long getCurtainIDByPrimaryID(String markingNumber) throws ServerArchipelException;
	public UniqueCurtain getCurtain(String indeterminateMarkingNumber)
			throws ServerArchipelException;
	public void registerUniqueCurtainScan(String indeterminateMarkingNumber)
			throws ServerArchipelException;
	/**
	 * The boolean success carries the outcome, so one method handles both results.
	 */
	public void processRewashRepair(String indeterminateMarkingNumber,
			boolean success) throws ServerArchipelException;
	public void processOutscan(String indeterminateMarkingNumber,
			long customerId) throws ServerArchipelException;
	public int getNumberOfScannedCurtainsPerCustomer(long customerId) throws ServerArchipelException;
}
