/*
 * Persistence contract for SupplierProduct with two extra reads: supplier products filtered by
 * SelectionCriteria, and an int transport-cost percentage keyed by supplier, product and size
 * definition ids.
 */
package obvatia.dal.product;

import java.util.ArrayList;
import obvatia.bl.product.SupplierProduct;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDSupplierProduct extends IPersistenceDelegate<SupplierProduct> {

	// e.g. allSupplierProducts = pdSupplierProduct.getCollectionForSupplierType(sc);
	ArrayList<SupplierProduct> getCollectionForSupplierType(SelectionCriteria sc) throws ServerArchipelException;

	// e.g. transportCostPerc = pdSupplierProduct.getTransportCostPercentage(supplierID, productID, sizeDefinitionID);
	int getTransportCostPercentage(long supplierID, long productID, long sizeDefinitionID) throws ServerArchipelException;

}
