/*
 * Extends the generic persistence delegate for CustomerCreditCard with one query that takes a
 * SelectionCriteria and returns a list of records.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.CustomerCreditCard;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate contract for customer credit card records.
 */
public interface IPDCustomerCreditCard extends IPersistenceDelegate<CustomerCreditCard> {

	/**
	 * Returns an ArrayList typed to CustomerCreditCard, and failures come back as
	 * ServerArchipelException.
	 */
	ArrayList<CustomerCreditCard> getCollection(SelectionCriteria sc) throws ServerArchipelException;
}
