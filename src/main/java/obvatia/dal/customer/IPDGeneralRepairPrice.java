/*
 * Extends the child-object delegate for GeneralRepairPrice with a loadAll keyed on a general price
 * list ID and a SelectionCriteria.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.GeneralRepairPrice;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate contract for general repair price records.
 */
public interface IPDGeneralRepairPrice extends IPDPOChild<GeneralRepairPrice> {

	/**
	 * The first argument is a price list ID, while the emblem and weight loadAll methods take a
	 * customer ID.
	 */
	ArrayList loadAll(long generalPriceListID, SelectionCriteria sc) throws
            ServerArchipelException;
}
