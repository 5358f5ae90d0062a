/*
 * Persistence delegate type for Machine, with no added operations.
 */
package obvatia.dal.product;

import obvatia.bl.product.Machine;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDMachine extends IPersistenceDelegate<Machine> {

}
