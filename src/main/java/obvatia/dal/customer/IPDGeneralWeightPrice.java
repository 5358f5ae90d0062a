/*
 * Extends the child-object delegate for GeneralWeightPrice with one loadAll that takes a customer
 * ID and a SelectionCriteria.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.GeneralWeightPrice;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate contract for general weight price records.
 */
public interface IPDGeneralWeightPrice extends IPDPOChild<GeneralWeightPrice> {

	/**
	 * Returns a raw ArrayList, so the compiler does not check the element type.
	 */
	ArrayList loadAll(long customerID,SelectionCriteria sc) throws ServerArchipelException;
}
