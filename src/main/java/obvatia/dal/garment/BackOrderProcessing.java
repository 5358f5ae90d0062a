package obvatia.dal.garment;

import obvatia.bl.garment.BackOrderWOL;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Keeps the back order of a work order line in step with the quantity still to be delivered from
 * stock that is not there yet.
 */
@Service
@Scope("prototype")
public class BackOrderProcessing {

	private IPDBackOrderWOL pdBackOrderWOL;

	/**
	 * Adds quantity (negative takes it away) to the back order of the line on the grade
	 * reservation; a back order is created when the line has none (or always when createNew).
	 * A back order that drops to zero or below is removed.
	 */
	public void synchronizeBackOrderWOL(boolean createNew, long workOrderLineID, StockReservationPerGrade srpg, int quantity,
			QualityGrade qualityGrade) throws ServerArchipelException {
		// With createNew the existing back order is not looked up, so another back order is
		// created for the same line.
		BackOrderWOL bo = createNew ? null : pdBackOrderWOL.getBackOrderWOL(workOrderLineID);
		if (bo == null) {
			// With no back order there is nothing to take away, so a zero or negative quantity
			// stores nothing.
			if (quantity <= 0) {
				return;
			}
			bo = new BackOrderWOL();
			bo.setWorkOrderLine(new WorkOrderLine(workOrderLineID));
			// The grade is set on the caller's reservation object itself, not on a copy.
			if (srpg != null && qualityGrade != null) {
				srpg.setQualityGrade(qualityGrade);
			}
			bo.setStockReservationPerGrade(srpg);
			bo.setQuantity(quantity);
			pdBackOrderWOL.create(bo);
			return;
		}
		// quantity is a delta. For example, a back order of 5 with -5 or -7 is removed, while with
		// -3 it is updated by -3 to 2.
		if (bo.getQuantity() + quantity <= 0) {
			pdBackOrderWOL.remove(bo.getID());
		} else {
			pdBackOrderWOL.updateBOWOLQuantity(bo.getID(), quantity);
		}
	}

	private IPDStockReservationPerGrade pdStockReservationPerGrade;

	/**
	 * Puts the open quantity of a line that waits for stock on back order: the back order of the
	 * line on the grade reservation is created (or raised), and the quantity counts as ordered on
	 * that reservation, as unique or non-unique stock.
	 */
	public void processBackOrderWOL(boolean codeUniquely, long workOrderLineID, StockReservationPerGrade srpg, int quantity,
			QualityGrade qualityGrade) throws ServerArchipelException {
		// A zero or negative quantity leaves both the back order and the reservation untouched.
		if (quantity <= 0) {
			return;
		}
		synchronizeBackOrderWOL(false, workOrderLineID, srpg, quantity, qualityGrade);
		// A missing or unsaved reservation (ID 0 or below) still gets the back order but no
		// ordered quantity.
		if (srpg != null && srpg.getID() > 0) {
			pdStockReservationPerGrade.updateQtyOrdered(srpg.getID(), quantity, false);
		}
	}
}
