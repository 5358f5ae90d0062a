/*
 * Persistence delegate type for AggSupplierProduct, adding nothing to IPersistenceDelegate.
 */
package obvatia.dal.product;

import obvatia.bl.product.AggSupplierProduct;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDAggSupplierProduct extends IPersistenceDelegate<AggSupplierProduct> {

}
