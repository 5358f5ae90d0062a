package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.GeneralSpecSizeChargePrice;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate contract for general spec size charge price records.
 */
public interface IPDGeneralSpecSizeChargePrice extends IPDPOChild<GeneralSpecSizeChargePrice> {

	/**
	 * Keyed by customerID plus selection criteria. The raw ArrayList leaves element casts to the
	 * caller.
	 */
	ArrayList loadAll(long customerID, SelectionCriteria sc) throws ServerArchipelException;
}
