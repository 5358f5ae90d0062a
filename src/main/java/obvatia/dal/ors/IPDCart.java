/*
 * Persistence contract for Cart; it adds nothing to the generic IPersistenceDelegate operations.
 */
package obvatia.dal.ors;

import obvatia.bl.ors.Cart;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCart extends IPersistenceDelegate<Cart> {

}
