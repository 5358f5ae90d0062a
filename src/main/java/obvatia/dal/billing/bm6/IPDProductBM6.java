/*
 * Persistence contract for ProductBM6 objects, adding nothing to the inherited operations.
 */
package obvatia.dal.billing.bm6;

import obvatia.bl.billing.bm6.ProductBM6;
import obvatia.dal.IPersistenceDelegate;

public interface IPDProductBM6 extends IPersistenceDelegate<ProductBM6> {

}
