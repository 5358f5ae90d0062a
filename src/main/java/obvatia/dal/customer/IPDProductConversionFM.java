/*
 * Extends the child-object delegate for ProductConversionFM with one update of finishing method
 * IDs for a conversion.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.ProductConversionFM;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for product conversion fm records.
 */
public interface IPDProductConversionFM extends IPDPOChild<ProductConversionFM> {

	/**
	 * Takes the old source ID, the old destination ID and one new finishing method ID, and returns
	 * an int.
	 */
	int updateFinishingMethodID(long productConversionId, long oldSourceFinMethodId, long oldDestinationFinMethodId, long newFinMethodId) throws ServerArchipelException;
}
