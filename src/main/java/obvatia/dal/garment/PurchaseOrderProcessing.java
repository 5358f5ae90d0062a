/*
 * Cancels the open rest of every detail of a purchase order line, which it finds through a
 * criteria on the line id, and stores each changed detail through the detail delegate.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.PurchaseOrderLineDetail;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Changes to purchase order line details (the split of a purchase line per customer/work order).
 */
@Service
@Scope("prototype")
public class PurchaseOrderProcessing {

	private IPDPurchaseOrderLineDetail pdPurchaseOrderLineDetail;

	/** Cancels what is still open on every detail of the purchase order line. */
	public void cancelAllPurchaseOrderLineDetails(PurchaseOrderLine purchaseOrderLine) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("purchaseorderline", SelectionCriteria.EQUAL, Long.valueOf(purchaseOrderLine.getID()), SelectionCriteria.AND);
		List<PurchaseOrderLineDetail> details = pdPurchaseOrderLineDetail.getCollection(sc);
		// A null collection means there is nothing to cancel.
		if (details == null) {
			return;
		}
		for (PurchaseOrderLineDetail pold : details) {
			// Open is what is neither received nor cancelled: 10 ordered, 4 received and 1
			// cancelled leave 5, and cancelled becomes 6. Details with nothing open are not
			// stored.
			int open = pold.getQuantity() - pold.getQuantityReceived() - pold.getQuantityCancelled();
			if (open > 0) {
				pold.setQuantityCancelled(pold.getQuantityCancelled() + open);
				pold.setPurchaseOrderLine(purchaseOrderLine);
				updatePurchaseOrderLineDetail(pold);
			}
		}
	}

	public void updatePurchaseOrderLineDetail(PurchaseOrderLineDetail pold) throws ServerArchipelException {
		pdPurchaseOrderLineDetail.store(pold);
	}
}
