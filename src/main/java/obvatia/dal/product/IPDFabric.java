/*
 * Persistence delegate type for Fabric, with no added operations.
 */
package obvatia.dal.product;

import obvatia.bl.product.Fabric;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDFabric extends IPersistenceDelegate<Fabric> {

}
