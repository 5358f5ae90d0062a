package obvatia.bl.pwb;

import java.sql.Date;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.GenericService;
import obvatia.bl.plant.Employee;
import obvatia.dal.pwb.IPDClientDeliveryNote;
import obvatia.exceptions.ServerArchipelException;

/**
 * Work on client delivery notes of residential laundry: closing a note.
 */
@Service
@Scope("prototype")
public class ClientDeliveryNoteProcessing extends GenericService {

	private IPDClientDeliveryNote pdClientDeliveryNote;

	/**
	 * Closes the note: it gets the closing date and the employee who closed it, stays in its batch, and is
	 * stored. A note that is already closed is left as it is unless reclose is set. packingNote, when given,
	 * links the note to the packing (residential delivery) note that ships it; withoutDelayedItems marks a
	 * note closed while delayed items are still missing.
	 */
	public void closeClientDeliveryNote(ClientDeliveryNote cdn, Employee employee, Batch batch, Date closingDate,
			obvatia.bl.delivery.PackingNote packingNote, boolean withoutDelayedItems, boolean reclose) throws ServerArchipelException {
		// A note that is already closed keeps its first closing date and employee. Only reclose
		// lets this call overwrite them.
		if (cdn.getClosingDate() != null && !reclose) {
			return;
		}
		// A null closingDate means the moment of the call, taken from the system clock.
		cdn.setClosingDate(closingDate == null ? new Date(System.currentTimeMillis()) : closingDate);
		cdn.setClosingEmployee(employee);
		// A null batch or packingNote leaves the note's current value in place instead of clearing
		// it.
		if (batch != null) {
			cdn.setBatch(batch);
		}
		if (packingNote != null) {
			cdn.setPackingNote(packingNote);
		}
		// This is set on every close, so a reclose can turn the flag back to false.
		cdn.setClosedWithoutDelayedItems(withoutDelayedItems);
		pdClientDeliveryNote.store(cdn);
	}
}
