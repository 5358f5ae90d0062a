/*
 * Extends the child-object delegate for GeneralEmblemPrice with a loadAll that takes a customer ID
 * and a SelectionCriteria.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.GeneralEmblemPrice;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate contract for general emblem price records.
 */
public interface IPDGeneralEmblemPrice extends IPDPOChild<GeneralEmblemPrice> {

	/**
	 * Returns a raw ArrayList, so callers must cast each element.
	 */
	ArrayList loadAll(long customerID,SelectionCriteria sc) throws ServerArchipelException;
}
