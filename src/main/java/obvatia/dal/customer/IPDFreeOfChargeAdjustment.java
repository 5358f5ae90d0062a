package obvatia.dal.customer;

import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for free of charge adjustment records.
 */
public interface IPDFreeOfChargeAdjustment extends IPersistenceDelegateBasic {

	/**
	 * Returns an int, keyed by the product list per distribution point ID.
	 */
	int getFreeOfChargeAmountPerPLPDip(long productListPerDistribPointID) throws ServerArchipelException;
}
