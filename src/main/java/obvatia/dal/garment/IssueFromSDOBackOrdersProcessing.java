package obvatia.dal.garment;

import obvatia.bl.garment.BackOrderWOL;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Issue of stock to a stock delivery order line that waited on a back order: the issued quantity
 * comes off the back order and off the stock of the back order's grade reservation.
 */
@Service
@Scope("prototype")
public class IssueFromSDOBackOrdersProcessing {

	private IPDBackOrderWOL pdBackOrderWOL;
	private IPDStockReservationPerGrade pdStockReservationPerGrade;
	private IPDWorkOrderLine pdWorkOrderLine;

	/**
	 * @param uniqueItemID the garment issued, or -1 for non-unique quantity
	 * @param fromModifiedStock whether the stock issued was stock with modifications
	 * @param updateFilledQty whether the filled quantity of the line goes up by quantity
	 */
	public void updateStockForBackOrders(WorkOrderLine workOrderLine, int quantity, long uniqueItemID,
			boolean fromModifiedStock, boolean updateFilledQty) throws ServerArchipelException {
		BackOrderWOL bo = pdBackOrderWOL.getBackOrderWOL(workOrderLine.getID());
		if (bo != null) {
			// Caps the issue at the back order: issuing 5 against a back order of 3 removes it and
			// takes 3 off the reservation.
			int issued = Math.min(quantity, bo.getQuantity());
			// A back order with nothing left open is deleted rather than kept at zero.
			if (bo.getQuantity() - issued <= 0) {
				pdBackOrderWOL.remove(bo.getID());
			} else {
				pdBackOrderWOL.updateBOWOLQuantity(bo.getID(), -issued);
			}
			if (bo.getStockReservationPerGrade() != null) {
				// Only the capped quantity goes to the grade reservation.
				pdStockReservationPerGrade.updateQtyOrdered(bo.getStockReservationPerGrade().getID(), issued, true);
			}
		}
		if (updateFilledQty) {
			// Reloads the line, so the filled quantity builds on the stored value; the caller's
			// workOrderLine object is not updated.
			WorkOrderLine wol = new WorkOrderLine(workOrderLine.getID());
			pdWorkOrderLine.loadInfo(wol);
			// Uses the full quantity, not the capped one.
			wol.setQuantityFilled(wol.getQuantityFilled() + quantity);
			pdWorkOrderLine.storeInfo(wol);
		}
	}
}
