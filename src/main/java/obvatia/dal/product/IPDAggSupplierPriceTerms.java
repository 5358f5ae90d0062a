/*
 * Declares lookups of aggregated supplier price terms on top of IPersistenceDelegate: a default
 * term for a purchase requisition, chosen from a level, a parent id, the delivery days and the
 * ordered quantity, and a collection that is filtered by criteria and sorted.
 */
package obvatia.dal.product;

import obvatia.util.OrderByCriteria;
import obvatia.util.SelectionCriteria;
import java.util.ArrayList;
import obvatia.bl.product.AggSupplierPriceTerms;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDAggSupplierPriceTerms extends IPersistenceDelegate<AggSupplierPriceTerms> {

	// e.g. AggSupplierPriceTerms supplierPriceTerm = pdAggSupplierPriceTerms.getDefaultPriceTermForPurchaseRequisition(level, id,dto.getDeliveryDays(),dto.getQtyOrdered())
	AggSupplierPriceTerms getDefaultPriceTermForPurchaseRequisition(int level, long parentID, int deliveryDays, int qtyOrdered) throws ServerArchipelException;

	/** The price terms that the criteria select, in the given order. */
	ArrayList<AggSupplierPriceTerms> getCollection(SelectionCriteria sc, OrderByCriteria order) throws ServerArchipelException;
}
