package obvatia.dal.garment;

import obvatia.bl.garment.PurchaseRequisition;
import obvatia.bl.product.DTOSupplierOrderingTerm;
import obvatia.exceptions.ServerArchipelException;

/**
 * Finds the supplier price terms that apply to a purchase requisition (or an ordering term) and
 * puts the purchase price on it; implementations differ in which matching terms win.
 */
public interface IPurchaseRequisitionPriceFinder {

	/**
	 * Prices the requisition on its own quantity; recalculatePrice prices it on the quantity of
	 * all requisitions ordered together.
	 */
	void fillPrice(PurchaseRequisition pReq) throws ServerArchipelException;

	/**
	 * aggregateQtySum is the combined quantity the supplier terms are matched against.
	 */
	void fillPrice(DTOSupplierOrderingTerm dto, int aggregateQtySum) throws ServerArchipelException;

	/** Prices the requisition again for the quantity of all requisitions ordered together. */
	void recalculatePrice(int aggregateQtySum, PurchaseRequisition pReq) throws ServerArchipelException;

	/** Takes the default price term of the level (and its parent id) for the ordering term. */
	void fillDefaultPrice(DTOSupplierOrderingTerm dto, int level, long id) throws ServerArchipelException;
}
