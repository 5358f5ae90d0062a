package obvatia.bl.webservices.pa;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import java.util.ArrayList;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.plant.Plant;
import obvatia.bl.scan.ScanMgr;
import obvatia.bl.scan.ScanProcedures;
import obvatia.bl.scan.ScanProceduresHelper;
import obvatia.bl.scan.UniqueItem;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dto.pa.PAUniqueItemPoolValidationAndProcessingDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WebServicesException;
import obvatia.util.SessionCache;


/**
 * Packing Assistant: a scanned unique pool item (not a bundle) packed onto a line of the packing note. The item
 * is looked up by its ID code in the processing business unit of the packing note; it must exist (ERR_UI_001) and
 * belong to the note's customer when it has one (ERR_UI_004); then it is out-scanned on the delivery note line.
 */
@Service
@Scope(BeanDefinition.SCOPE_PROTOTYPE)
public class PAUniqueItemPoolScan {

	private IPDPackingNote pdPackingNote;
	private IPDPackingNoteLine pdPackingNoteLine;
	private IPDUniqueItem pdUniqueItem;

	private PAUniqueItemPoolValidationAndProcessingDTO uniqueItemPool;
	private Plant plant;

	/**
	 * This must run before validateAndProcessIDCode, which reads uniqueItemPool. Prototype scope
	 * gives every getBean its own instance and state.
	 */
	public void initComponents(PAUniqueItemPoolValidationAndProcessingDTO uniqueItemPool, Plant plant) {
		this.uniqueItemPool = uniqueItemPool;
		this.plant = plant;
	}

	/**
	 * Validates the scanned ID code against the packing note and out-scans the item on the packing note line of the
	 * request; scanProceduresHelper is the initialised helper of the scan run.
	 */
	public void validateAndProcessIDCode(ScanProceduresHelper scanProceduresHelper) throws ServerArchipelException, WebServicesException {
		PackingNote packingNote = new PackingNote(uniqueItemPool.getPnID());
		pdPackingNote.loadInfo(packingNote);
		UniqueItem uniqueItem;
		try {
			// The lookup is keyed by the processing business unit of the packing note, not of the
			// plant.
			uniqueItem = pdUniqueItem.getUniqueItemByIDCode(packingNote.getProcessBU().getID(), uniqueItemPool.getUniqueItemIdCode());
		} catch (ServerArchipelException e) {
			// A lookup failure counts as not found, so the app gets ERR_UI_001 instead of the
			// server exception. An ID of 0 or less counts the same way.
			uniqueItem = null;
		}
		if (uniqueItem == null || uniqueItem.getID() <= 0)
			throw new WebServicesException("ERR_UI_001");
		// An item without a customer, or with customer ID 0 or less, is accepted for any note.
		// Otherwise the item must belong to the note's customer.
		if (uniqueItem.getCustomer() != null && uniqueItem.getCustomer().getID() > 0
				&& uniqueItem.getCustomer().getID() != packingNote.getCustomer().getID())
			throw new WebServicesException("ERR_UI_004");

		PackingNoteLine packingNoteLine = new PackingNoteLine(uniqueItemPool.getPackingNoteLineID());
		pdPackingNoteLine.load(packingNoteLine);

		ScanProcedures scanProcedures = Main.getBean(ScanProcedures.class);
		// The plant process is read from the session cache under ScanMgr's "plantProcess" key. A
		// value of another type fails this cast.
		scanProcedures.initialize((PlantProcess) SessionCache.getSessionVariable(ScanMgr.class, "plantProcess"));
		scanProcedures.addUI(uniqueItem);
		// The falls back to the note's customer only when the item has no customer object. For
		// example, a pool item with no customer on a note for customer 42 goes out for 42.
		long customerID = uniqueItem.getCustomer() != null ? uniqueItem.getCustomer().getID() : packingNote.getCustomer().getID();
		scanProcedures.processOutScanOnDeliveryNote(uniqueItem.getID(), new ArrayList(), true, customerID, packingNoteLine, false, 0,
				true, null, null, null, null, packingNote.getID(), true, false);
	}
}
