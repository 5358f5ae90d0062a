package obvatia.bl.pwb;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.GenericService;
import obvatia.bl.garment.FlagOptions;
import obvatia.bl.scan.ScanFlagVO;
import obvatia.bl.scan.TransactionType;
import obvatia.dal.pwb.IPDClientDeliveryNote;
import obvatia.dal.pwb.IPDClientDeliveryNoteLine;
import obvatia.dal.pwb.IPDClientDeliveryNoteLineScan;
import obvatia.dal.pwb.IPDResidentialItemScan;
import obvatia.dal.pwb.IPDUniqueResidentialItem;
import obvatia.dal.pwb.IPDUniqueResidentialItemFlag;
import obvatia.exceptions.ServerArchipelException;

/**
 * The steps of an outscan of residential (private wash) items: client delivery notes and their lines,
 * the line scans, the item's outscan data, the simulated inscan and the residential item scan, and the
 * item's flags.
 */
@Service
@Scope("prototype")
public class PWBProcedures extends GenericService {

	/** Transaction type of an inscan of a residential item (made when the item was never scanned in). */
	private static final long TRANSACTIONTYPE_INSCAN = 1L;

	private IPDClientDeliveryNote pdClientDeliveryNote;
	private IPDClientDeliveryNoteLine pdClientDeliveryNoteLine;
	private IPDClientDeliveryNoteLineScan pdClientDeliveryNoteLineScan;
	private IPDResidentialItemScan pdResidentialItemScan;
	private IPDUniqueResidentialItem pdUniqueResidentialItem;
	private IPDUniqueResidentialItemFlag pdUniqueResidentialItemFlag;

	/**
	 * The active flags of the residential item; the caller keeps those that the dialog shows.
	 */
	public ArrayList<UniqueResidentialItemFlag> getFlagsList(long uniqueResidentialItemID, ArrayList<FlagOptions> showFlagsPerDialog)
			throws ServerArchipelException {
		ArrayList<UniqueResidentialItemFlag> flags = pdUniqueResidentialItemFlag.loadAll(uniqueResidentialItemID, true);
		return flags == null ? new ArrayList<>() : flags;
	}

	/**
	 * Creates a client delivery note of the given type for the client in the batch (processed in the
	 * batch's business unit, numbered from the note-number sequence) and returns it. deliveryDate is
	 * stored as given; the note has no weight, amount or box number, and the other arguments describe
	 * the route and packing of notes made elsewhere and are not set on an outscan note.
	 */
	public ClientDeliveryNote createClientDeliveryNote(Batch batch, Client client, Object route, Object stop,
			Date deliveryDate, Object distributionPoint, double weight, double amount, int boxNumber, Object packingNote,
			String remark, Object employee, int type, boolean outscan, boolean collectByClient, boolean rag)
			throws ServerArchipelException {
		ClientDeliveryNote cdn = new ClientDeliveryNote();
		cdn.setBatch(batch);
		cdn.setClient(client);
		cdn.setCustomer(client == null ? null : client.getCustomer());
		cdn.setProcessBU(batch == null ? getSession().getCurrentBusinessUnit() : batch.getBusinessUnit());
		cdn.setNoteNumber(pdClientDeliveryNote.getNoteNumber("NOTENUMBER"));
		cdn.setType(type);
		cdn.setDeliveryDate(deliveryDate);
		cdn.setStartOutscanDate(outscan ? new Timestamp(System.currentTimeMillis()) : null);
		cdn.setID(pdClientDeliveryNote.create(cdn));
		return cdn;
	}

	/**
	 * Sets the start of the outscan of the note to now when it has none yet; true when it changed (the
	 * caller then stores the note).
	 */
	public boolean updateCDNStartOutscanDate(ClientDeliveryNote cdn) {
		if (cdn == null || cdn.getStartOutscanDate() != null) {
			return false;
		}
		cdn.setStartOutscanDate(new Timestamp(System.currentTimeMillis()));
		return true;
	}

	/**
	 * The note line of the item's product, size and finishing method, created when the note has none, with
	 * one more item scanned out.
	 */
	public ClientDeliveryNoteLine createUpdateClientDeliveryNoteLineForOutscan(ClientDeliveryNote cdn,
			ClientDeliveryNoteLine cdnl, UniqueResidentialItemProduct urip) throws ServerArchipelException {
		long lineID = pdClientDeliveryNoteLine.getUniqueClientDeliveryNoteLine(cdn.getID(), urip.getProduct().getID(),
				urip.getSizeDefinition() == null ? -1L : urip.getSizeDefinition().getID(),
				urip.getFinishingMethod() == null ? -1L : urip.getFinishingMethod().getID());
		if (lineID > 0) {
			cdnl = new ClientDeliveryNoteLine(lineID);
			pdClientDeliveryNoteLine.load(cdnl);
			cdnl.setQtyScannedOut(cdnl.getQtyScannedOut() + 1);
			pdClientDeliveryNoteLine.store(cdnl);
		} else {
			cdnl = new ClientDeliveryNoteLine();
			cdnl.setClientDeliveryNote(cdn);
			cdnl.setProduct(urip.getProduct());
			cdnl.setSizeDefinition(urip.getSizeDefinition());
			cdnl.setFinishingMethod(urip.getFinishingMethod());
			cdnl.setQtyScannedOut(1);
			cdnl.setID(pdClientDeliveryNoteLine.create(cdnl));
		}
		return cdnl;
	}

	/**
	 * Records the outscan of the item on the note line: the item's line scan gets the outscan line and time
	 * (a new line scan is made when the item has none).
	 */
	public void createUpdateClientDNLScanForOutscan(UniqueResidentialItem uri, ClientDeliveryNote cdn,
			ClientDeliveryNoteLine cdnl, ClientDeliveryNoteLineScan cdnls) throws ServerArchipelException {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		if (cdnls == null) {
			cdnls = new ClientDeliveryNoteLineScan();
			if (uri instanceof UniqueResidentialItemProduct) {
				cdnls.setUniqueResidentialItem((UniqueResidentialItemProduct) uri);
			}
			cdnls.setOutscanClientDeliveryNoteLine(cdnl);
			cdnls.setOutscanTimestamp(now);
			pdClientDeliveryNoteLineScan.create(cdnls);
		} else {
			cdnls.setOutscanClientDeliveryNoteLine(cdnl);
			cdnls.setOutscanTimestamp(now);
			pdClientDeliveryNoteLineScan.store(cdnls);
		}
	}

	/**
	 * An item scanned out that was never scanned in gets an inscan of the note's batch first, so its
	 * in/out history stays complete.
	 */
	public void simulateInscan(UniqueResidentialItem uri, ClientDeliveryNote cdn, ClientDeliveryNoteLine cdnl,
			Batch batch, ArrayList<ScanFlagVO> scanFlags) throws ServerArchipelException {
		if (pdClientDeliveryNoteLineScan.getLastInscanTimestamp(uri.getID()) != null) {
			return;
		}
		makeResidentialItemScan(uri, cdn, cdnl, batch, TRANSACTIONTYPE_INSCAN, scanFlags);
	}

	/**
	 * Creates the residential item scan of the given transaction type for the item on the note.
	 */
	public void makeResidentialItemScan(UniqueResidentialItem uri, ClientDeliveryNote cdn, ClientDeliveryNoteLine cdnl,
			Batch batch, long transactionTypeID, ArrayList<ScanFlagVO> scanFlags) throws ServerArchipelException {
		ResidentialItemScan scan;
		TransactionType tt = new TransactionType(transactionTypeID);
		if (uri instanceof UniqueResidentialItemProduct) {
			scan = ((UniqueResidentialItemProduct) uri).makeScan(getSession() == null ? null : getSession().toUserSession(), tt);
		} else {
			scan = new ResidentialItemScan();
			scan.setUniqueResidentialItem(uri);
			scan.setTransactionType(tt);
			scan.setScanTimestamp(new Timestamp(System.currentTimeMillis()));
		}
		scan.setClientDeliveryNoteLine(cdnl);
		scan.setBatch(batch);
		scan.setBatchNumber(batch == null ? 0 : batch.getBatchNumber());
		scan.setClientDeliveryNoteNumber(cdn == null ? 0 : cdn.getNoteNumber());
		pdResidentialItemScan.create(scan);
	}

	/**
	 * The item's outscan data: last outscan date now, last outscan delivery note kept on the item.
	 */
	public void updateResidentialItemAtOutscan(UniqueResidentialItem uri) throws ServerArchipelException {
		uri.setLastOutScanDate(new Timestamp(System.currentTimeMillis()));
		uri.setLastChangeDate(new Date(System.currentTimeMillis()));
		pdUniqueResidentialItem.store(uri);
	}

	/**
	 * Stores the item's flags as the scan dialog left them: the flags of the item are reloaded, the ones the
	 * dialog may show are kept, and the list is written back.
	 */
	public void updateFlagsList(long uniqueResidentialItemID, ArrayList<ScanFlagVO> scanFlags, ArrayList<FlagOptions> showFlagsPerDialog)
			throws ServerArchipelException {
		ArrayList<UniqueResidentialItemFlag> flags = getFlagsList(uniqueResidentialItemID, showFlagsPerDialog);
		flags.forEach(f -> f.setAllFlagOptions(showFlagsPerDialog));
		pdUniqueResidentialItemFlag.storeAll(uniqueResidentialItemID, flags);
	}
}
