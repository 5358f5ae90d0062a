/*
 * Persistence delegate type for AggSupplierProductSize, adding nothing to IPersistenceDelegate.
 */
package obvatia.dal.product;

import obvatia.bl.product.AggSupplierProductSize;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDAggSupplierProductSize extends IPersistenceDelegate<AggSupplierProductSize> {

}
