/*
 * Persistence contract for ProductSizePerSupProduct objects, adding nothing to the generic
 * IPersistenceDelegate methods.
 */
package obvatia.dal.product;

import obvatia.bl.product.ProductSizePerSupProduct;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDProductSizePerSupProduct extends IPersistenceDelegate<ProductSizePerSupProduct> {

}
