/*
 * Handles loss charges for one wearer inventory: marking items as charged for loss, ragging them
 * or making COG items from them, and counting flagged items. Which of ragging or COG runs depends
 * on the PROCESSLOSSINSETTLEMENT setting, read once per bean instance in init for the plant of the
 * session's current business unit.
 */
package obvatia.bl.billing;

import obvatia.bl.Main;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.scan.RagReason;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.scan.IPDNonUniqueItem;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dto.billing.DTOLossChargesMonitor;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class LossChargesService {

	private Session session = AppServer.getCurrentSession();
	private int ssPROCESSLOSSINSETTLEMENT;
	private IPDUniqueItem pdUniqueItem;
	private IPDNonUniqueItem pdNonUniqueItem;
	private IPDInvoiceHeader pdInvoiceHeader;
	private IPDWearerInventory pdWearerInventory;
	private BillingService billingService;
	
	@PostConstruct
	public void init() throws ServerArchipelException{
		// Read in init, so a change to the setting reaches only beans created afterwards.
		ssPROCESSLOSSINSETTLEMENT = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "PROCESSLOSSINSETTLEMENT");
	}

	/*
	 * Marks the flagged items of the wearer inventory as charged for loss and
	 * writes the 'Canceling Loss Charges' log.
	 */
	public void markItemsChargedForLoss(DTOLossChargesMonitor dtoLossChargesMonitor) throws ServerArchipelException {
		// The invoice date from the invoice line decides which items are marked.
		Date invDate = pdInvoiceHeader.getInvoiceDateFromInvoiceLine(dtoLossChargesMonitor.getInvoiceLineID());
		List<Long> uiPrimaryIdList = null;

		long wearerInvID = dtoLossChargesMonitor.getID();

		// When the inventory is end-dated before the invoice date, the update calls run without
		// the invoice date; otherwise the calls that take the invoice date are used.
		if (pdWearerInventory.isWearerInventoryEndDatedBeforeInvoice(wearerInvID, invDate)) {

			uiPrimaryIdList = pdUniqueItem.updateUniqueItemNonPoolChargedForLossStatus(wearerInvID);
			pdNonUniqueItem.updateNonUniqueItemChargedForLossStatus(wearerInvID);
		} else {

			uiPrimaryIdList = pdUniqueItem.updateFlaggedUniqueItemNonPoolChargedForLossStatus(wearerInvID, invDate);
			pdNonUniqueItem.updateFlaggedNonUniqueItemChargedForLossStatus(wearerInvID, invDate);
		}
		// Only the IDs returned by the unique item update are passed to the log.
		billingService.writeLogForCancelingLossCharges(dtoLossChargesMonitor, uiPrimaryIdList);
	}

	/**
	 * Depending on the PROCESSLOSSINSETTLEMENT setting:
	 * 
	 * 1. rags the unique and non-unique items
	 * 2. makes COG items from the unique items
	 */
	public void ragOrMakeCOGItems(long weInvID) throws ServerArchipelException {

		// The reason codes are fetched on every call, even when the setting value leads to no
		// action.
		SettlementAndSoilCountProcessing settlementService = Main.getBean(SettlementAndSoilCountProcessing.class);
		ReasonCode reasonCodeProcessLostItems = settlementService.getProcessLossItemsReasonCode();
		RagReason ragReasonProcessLostItems = settlementService.getRagReasonCodeForProcessLostItems();

		// Value 1 rags both unique and non-unique items, value 2 makes COG items from unique items
		// only, and any other value does nothing.
		if (ssPROCESSLOSSINSETTLEMENT == 1) {
			pdUniqueItem.ragInBatch(new ArrayList<Long>(Arrays.asList(new Long[] { weInvID })),
					reasonCodeProcessLostItems, ragReasonProcessLostItems, false, null, true, -1);
			pdNonUniqueItem.ragInBatch(new ArrayList<Long>(Arrays.asList(new Long[] { weInvID })),
					reasonCodeProcessLostItems, ragReasonProcessLostItems, false, null, true);
		} else if (ssPROCESSLOSSINSETTLEMENT == 2) {
			pdUniqueItem.makeCOGFromCompleteSettlement(new ArrayList<Long>(Arrays.asList(new Long[] { weInvID })),
					reasonCodeProcessLostItems, false, null);
		}
	}

	/**
	 * Adds the flagged unique and non-unique counts; the result is 0 only when both counts are 0.
	 */
	public int getQtyOfFlaggedItems(long wearerInvID) throws ServerArchipelException {
		int qty = 0;
		qty += pdUniqueItem.getNumberOfFlaggedUniqueItems(wearerInvID);
		qty += pdNonUniqueItem.getNumberOfFlaggedNonUniques(wearerInvID);
		return qty;
	}
}
