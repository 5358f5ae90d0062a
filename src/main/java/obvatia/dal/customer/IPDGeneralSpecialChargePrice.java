/*
 * Extends the child-object delegate for GeneralSpecialChargePrice with one loadAll that takes a
 * customer ID and a SelectionCriteria.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.GeneralSpecialChargePrice;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate contract for general special charge price records.
 */
public interface IPDGeneralSpecialChargePrice extends IPDPOChild<GeneralSpecialChargePrice> {

	/**
	 * Returns a raw ArrayList, so its elements reach callers as Object and need a cast.
	 */
	ArrayList loadAll(long customerID, SelectionCriteria sc) throws ServerArchipelException;
}
