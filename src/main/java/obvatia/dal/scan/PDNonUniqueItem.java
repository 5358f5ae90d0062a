/*
 * Maps NonUniqueItem objects to NONUNIQUEITEM rows and runs the queries and updates that act on
 * the garments of one wearer inventory. Ragging deletes rows: by item, by wearer inventory, or
 * only the garments of a wearer inventory that carry CHARGEDFORLOSS 'Y'. That flag is set by the
 * two loss-charging updates and is not part of TABLE_FIELDS, so create, store and load through
 * PersistenceDelegate never touch it. Picking one garment, as an object or as an id and flag pair,
 * uses one shared order that puts flagged garments first, so both lookups return the same row.
 */
package obvatia.dal.scan;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.plant.CostPriceListPerPlant;
import obvatia.bl.scan.InternalValueCalculationProcess;
import obvatia.bl.scan.NonUniqueItem;
import obvatia.bl.scan.RagReason;
import obvatia.bl.scan.ScanProcedures;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Persists the non-unique items (NONUNIQUEITEM): the garments of a wearer inventory that have no ID code of their own,
 * one row a garment with its sequence number in the inventory, issue date, reason code and flag.
 */
@Repository
@Scope("prototype")
public class PDNonUniqueItem extends PersistenceDelegate<NonUniqueItem> implements IPDNonUniqueItem {

	/**
	 * CHARGEDFORLOSS is left out of TABLE_FIELDS, so an insert leaves it to the database and a
	 * store never resets a value set by the loss-charging updates. getParams(10) matches the ten
	 * listed columns.
	 */
	public PDNonUniqueItem() {
		TABLE_FIELDS = "NONUNIQUEITEM_ID, WEARERINVENTORY_ID, SEQUENCENUMBER, ISSUEDATE, REASONCODE_ID, FLAG_ID, FLAGSTARTDATE, REPLACEMENTWORKORDERLINE_ID, SYSTEMUSER_ID, TIMESTAMP";
		ID_TABLE = "NONUNIQUEITEM";
		CREATE = "insert into NONUNIQUEITEM (" + TABLE_FIELDS + ") values (" + getParams(10) + ")";
		STORE = "update NONUNIQUEITEM set WEARERINVENTORY_ID = ?, SEQUENCENUMBER = ?, ISSUEDATE = ?, REASONCODE_ID = ?, FLAG_ID = ?, FLAGSTARTDATE = ?,"
				+ " REPLACEMENTWORKORDERLINE_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where NONUNIQUEITEM_ID = ?";
		LOAD = "select " + TABLE_FIELDS + " from NONUNIQUEITEM where NONUNIQUEITEM_ID = ?";
		REMOVE = "delete from NONUNIQUEITEM where NONUNIQUEITEM_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from NONUNIQUEITEM where NONUNIQUEITEM_ID = ? for update";
	}

	/**
	 * Binds the nine non-ID columns from index i in TABLE_FIELDS order and returns the next free
	 * index. This fits the insert, which starts after the ID, and the update, which ends with the
	 * ID in its where clause. The user and the moment are always the caller's sysUserID and the
	 * current time; values already on the object are ignored.
	 */
	@Override
	protected int bindFields(PreparedStatement stmt, NonUniqueItem po, long sysUserID, int i) throws SQLException {
		setRef(stmt, i++, po.getWearerInventory());
		stmt.setInt(i++, po.getSequenceNumber());
		stmt.setDate(i++, po.getIssueDate());
		setRef(stmt, i++, po.getReasonCode());
		setRef(stmt, i++, po.getFlag());
		stmt.setDate(i++, po.getFlagStartDate());
		setRef(stmt, i++, po.getReplacementWorkOrderLine());
		stmt.setLong(i++, sysUserID);
		// The moment written here is not copied back into po, so after a create or store the
		// object still holds its earlier timestamp until it is loaded again.
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	/**
	 * Reads the ten columns from startIndex and returns startIndex + 10. JDBC getLong gives 0 for
	 * SQL NULL, so the id > 0 checks turn both a NULL and a non-positive reference into null on
	 * the object.
	 */
	@Override
	public int readDataIntoObject(ResultSet rs, NonUniqueItem po, int startIndex) throws SQLException {
		int i = startIndex;
		po.setID(rs.getLong(i++));
		long id = rs.getLong(i++);
		po.setWearerInventory(id > 0 ? new WearerInventory(id) : null);
		po.setSequenceNumber(rs.getInt(i++));
		po.setIssueDate(rs.getDate(i++));
		id = rs.getLong(i++);
		po.setReasonCode(id > 0 ? new ReasonCode(id) : null);
		id = rs.getLong(i++);
		po.setFlag(id > 0 ? new Flag(id) : null);
		po.setFlagStartDate(rs.getDate(i++));
		id = rs.getLong(i++);
		po.setReplacementWorkOrderLine(id > 0 ? new WorkOrderLine(id) : null);
		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i++));
		return i;
	}

	/** The replacement work order of the work order line that the non-unique item waits for; -1 when none. */
	@Override
	public long getReplacementWorkOrder(long nonUniqueItemID) throws ServerArchipelException {
		// The inner join finds no row when REPLACEMENTWORKORDERLINE_ID is NULL or points to no
		// work order line, and the item then gets the no-result value.
		return id("select L.WORKORDER_ID from NONUNIQUEITEM N, WORKORDERLINE L where N.REPLACEMENTWORKORDERLINE_ID = L.WORKORDERLINE_ID"
				+ " and N.NONUNIQUEITEM_ID = ?", nonUniqueItemID);
	}

	@Override
	public void updateFlag(long wearerInventoryID, long flag, Date date) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateFlag is not written yet");
	}

	@Override
	public ArrayList getAvailableSequencesWI(long wearerInvID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAvailableSequencesWI is not written yet");
	}

	@Override
	public ArrayList getUsedSequencesWI(long wearerInvID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getUsedSequencesWI is not written yet");
	}

	@Override
	public ArrayList getNonUniqueItemsToRag(SelectionCriteria criteria)throws ServerArchipelException {
		throw new UnsupportedOperationException("getNonUniqueItemsToRag is not written yet");
	}

	@Override
	public int updateNonUniqueItemFlagWhenReplaced(long garmentMemberID, long replacementID, int typeSubstitute)throws ServerArchipelException {
		throw new UnsupportedOperationException("updateNonUniqueItemFlagWhenReplaced is not written yet");
	}

	@Override
	public int updateNonUniqueItemFlagWhenReplaced(Connection con, long garmentMemberID, long replacementID, int typeSubstitute) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateNonUniqueItemFlagWhenReplaced is not written yet");
	}

	@Override
	public int activateNonUniqueItemFlagForSubstitute(long garmentMemberID, long MWCID, int typeSubstitute)throws ServerArchipelException {
		throw new UnsupportedOperationException("activateNonUniqueItemFlagForSubstitute is not written yet");
	}

	@Override
	public int updateNonUniqueItemFlagWhenSubstitute(long garmentMemberID,int typeSubstitute)throws ServerArchipelException {
		throw new UnsupportedOperationException("updateNonUniqueItemFlagWhenSubstitute is not written yet");
	}

	@Override
	public void ragInBatch(ArrayList nonUniqueItems, ReasonCode reasonCode, RagReason ragReason, boolean isFromService, Date ragDate, boolean isForWorkOrder)throws ServerArchipelException {
		// a garment without an ID code keeps no ragged copy: it is taken out of its wearer inventory. The settlement passes
		// wearer inventories (ids) instead of items: their garments charged for loss are ragged.
		for (Object item : nonUniqueItems) {
			// Each element is deleted with its own statement, in list order. An element that is
			// not a NonUniqueItem is bound as the WEARERINVENTORY_ID value, so it must be an id.
			// For such an element, only garments already marked CHARGEDFORLOSS 'Y' by
			// updateNonUniqueItemChargedForLossStatus or
			// updateFlaggedNonUniqueItemChargedForLossStatus are removed.
			if (item instanceof NonUniqueItem)
				execute("delete from NONUNIQUEITEM where NONUNIQUEITEM_ID = ?", ((NonUniqueItem) item).getID());
			else
				execute("delete from NONUNIQUEITEM where WEARERINVENTORY_ID = ? and CHARGEDFORLOSS = 'Y'", item);
		}
	}

	@Override
	public void ragInBatch(ArrayList nonUniqueItems, ReasonCode reasonCode, RagReason ragReason)throws ServerArchipelException {
		// Both list overloads go through the same per-element deletion, so the rows removed depend
		// only on the element types in the list.
		ragInBatch(nonUniqueItems, reasonCode, ragReason, false, null, false);
	}

	/**
	 * wearerInventory must not be null, since its ID is read before the delete. Rows are removed
	 * whatever their flag or loss status.
	 */
	@Override
	public int ragInBatch(WearerInventory wearerInventory, ReasonCode reasonCode, RagReason ragReason, ScanProcedures sp)throws ServerArchipelException {
		// every garment without an ID code of the wearer inventory; returns their number
		return execute("delete from NONUNIQUEITEM where WEARERINVENTORY_ID = ?", wearerInventory.getID());
	}

	@Override
	public void updateNonUniqueItemFlagWhenMakeCOG(ArrayList nonUniqueItemIds, long IDNewWearerInventory, Date dateWhenMakeCOG)throws ServerArchipelException {
		throw new UnsupportedOperationException("updateNonUniqueItemFlagWhenMakeCOG is not written yet");
	}

	@Override
	public void processAllNonUniqueItemsForInternalValue(OutputStreamWriter osw, long plantID, ArrayList<CostPriceListPerPlant> costPriceList, InternalValueCalculationProcess internalValueCalculationProcess) throws ServerArchipelException {
		throw new UnsupportedOperationException("processAllNonUniqueItemsForInternalValue is not written yet");
	}

	@Override
	public List<NonUniqueItem> getAllNonUniqueItemsPerWearerInvForMBYO(long wearerInventoryId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllNonUniqueItemsPerWearerInvForMBYO is not written yet");
	}

	@Override
	public void updateNonUniqueItemFlagWhenUpdWearerInv(long garmentMemberID, long wearerInventoryID, Date dateWhenUpdWI, long oldWearerInventoryID)throws ServerArchipelException {
		throw new UnsupportedOperationException("updateNonUniqueItemFlagWhenUpdWearerInv is not written yet");
	}

	@Override
	public void updateChargedForLoss(List nonUniqueItems, List wearerOffences, Date dateWhenUpdWI)throws ServerArchipelException {
		throw new UnsupportedOperationException("updateChargedForLoss is not written yet");
	}

	@Override
	public void updateChargedForLossToNo(List<WearerInventory> wearerInventories, double missingLoss)throws ServerArchipelException {
		throw new UnsupportedOperationException("updateChargedForLossToNo is not written yet");
	}

	@Override
	public boolean existsAutomaticFlagForNonUnique(int typeSub, long nonUniqueItemId) throws ServerArchipelException {
		throw new UnsupportedOperationException("existsAutomaticFlagForNonUnique is not written yet");
	}

	@Override
	public void updateNonUniqueItemFlagWhenUpdWearerInv(long nonUniqueItemExchangeID, long wiId, Date date, long newWiId, boolean includeFlagGarmentPerException, boolean includeFlagGarmentForcedOnService) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateNonUniqueItemFlagWhenUpdWearerInv is not written yet");
	}

	@Override
	public void updateChargedForLossDecreaseInv(List nonUniqueFlags, Date actionDate)throws ServerArchipelException {
		throw new UnsupportedOperationException("updateChargedForLossDecreaseInv is not written yet");
	}

	@Override
	public Map<Long, ArrayList<Integer>> getNoOfNonUniqueItemForReplacementFlag(List<WearerInventory> wearerInventories, long clientId)throws ServerArchipelException {
		throw new UnsupportedOperationException("getNoOfNonUniqueItemForReplacementFlag is not written yet");
	}

	@Override
	public void ragInBatchForMBYO(ReasonCode rc, RagReason rr, long arrayListForMBYO)throws ServerArchipelException {
		throw new UnsupportedOperationException("ragInBatchForMBYO is not written yet");
	}

	/**
	 * Every garment of the inventory is restamped with the current user and the current time. When
	 * the inventory has no non-unique garments, nothing changes.
	 */
	@Override
	public void updateNonUniqueItemChargedForLossStatus(long wearerId) throws ServerArchipelException {
		// wearerId: the wearer inventory (LossChargesService); every garment of it is charged for loss
		execute("update NONUNIQUEITEM set CHARGEDFORLOSS = 'Y', SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEARERINVENTORY_ID = ?",
				getSysUserID(), new Timestamp(System.currentTimeMillis()), wearerId);
	}

	@Override
	public List<NonUniqueItem> getAllNonUniqueItemsPerWearerInv(long idToReturn, int noWearerInvChangeOption) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllNonUniqueItemsPerWearerInv is not written yet");
	}

	@Override
	public List<NonUniqueItem> getAllNonUniqueItemsPerWearerInvForMoveWearerInventory(long idToReturn) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllNonUniqueItemsPerWearerInvForMoveWearerInventory is not written yet");
	}

	@Override
	public void updateNonUniqueItemWhenFlagOrWearerInventoryWasChanged(long nonUniqueItemExchangeID, long idToReturn, long oldWearerInventoryID) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateNonUniqueItemWhenFlagOrWearerInventoryWasChanged is not written yet");
	}

	@Override
	public NonUniqueItem selectOneNonUniqueItemForWearerInventory(long wearerInventoryID) throws ServerArchipelException {
		// the first garment without an ID code of the wearer inventory (flagged ones first), as getOneNonUniqueItemForWearerInventory
		// picks it; null when the inventory has none
		return firstRow("select " + TABLE_FIELDS + " from NONUNIQUEITEM where WEARERINVENTORY_ID = ?"
				+ " order by case when FLAG_ID is null then 1 else 0 end, SEQUENCENUMBER, NONUNIQUEITEM_ID", rs -> {
					// The select lists TABLE_FIELDS in the order readDataIntoObject expects, so
					// reading from column 1 fills every field.
					NonUniqueItem item = new NonUniqueItem();
					readDataIntoObject(rs, item, 1);
					return item;
				}, wearerInventoryID);
	}

	@Override
	public void updateNonUniqueChargedForLossWhenCustomerIsGarmentNotChargeLoss(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateNonUniqueChargedForLossWhenCustomerIsGarmentNotChargeLoss is not written yet");
	}

	@Override
	public Map<Long, Long> getOneNonUniqueItemForWearerInventory(long wearerInventoryId) throws ServerArchipelException {
		// the first garment without an ID code of the wearer inventory (flagged ones first) with its flag (-1: none);
		// key -1 when the inventory has none
		Map<Long, Long> result = new HashMap<>();
		// The order-by sorts garments with a FLAG_ID (case value 0) before those without (1), then
		// by lowest sequence number, then by lowest ID to break ties. With garments at sequence 1
		// without a flag, sequence 3 with flag 5 and sequence 2 with flag 7, the pick is sequence
		// 2 and the map holds its ID with value 7. The same order is used in
		// selectOneNonUniqueItemForWearerInventory, so both methods pick the same garment.
		long[] found = firstRow("select NONUNIQUEITEM_ID, FLAG_ID from NONUNIQUEITEM where WEARERINVENTORY_ID = ?"
				+ " order by case when FLAG_ID is null then 1 else 0 end, SEQUENCENUMBER, NONUNIQUEITEM_ID", rs -> new long[] { rs.getLong(1), optLong(rs, 2) },
				wearerInventoryId);
		// The map always holds exactly one entry, so callers read the only key and test it against
		// -1 instead of checking for an empty map.
		if (found == null)
			result.put(-1L, -1L);
		else
			result.put(found[0], found[1]);
		return result;
	}

	/**
	 * A garment whose flag started on the given date itself is included. A flagged garment with a
	 * NULL FLAGSTARTDATE fails the comparison in SQL and is not charged.
	 */
	@Override
	public void updateFlaggedNonUniqueItemChargedForLossStatus(long flagId, Date flagDate) throws ServerArchipelException {
		// flagId: the wearer inventory (LossChargesService); its garments flagged on or before the date are charged for loss
		execute("update NONUNIQUEITEM set CHARGEDFORLOSS = 'Y', SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEARERINVENTORY_ID = ? and FLAG_ID is not null"
				+ " and FLAGSTARTDATE <= ?", getSysUserID(), new Timestamp(System.currentTimeMillis()), flagId, flagDate);
	}

	@Override
	public void updateChargedForLossToNoForReplacementOrDecrease(List<WearerInventory> wearerInventories, double missingLoss, Date invoiceDueDate, int exchangeFlag)throws ServerArchipelException {
		throw new UnsupportedOperationException("updateChargedForLossToNoForReplacementOrDecrease is not written yet");
	}

	/**
	 * This count includes flagged garments with a NULL FLAGSTARTDATE, which
	 * updateFlaggedNonUniqueItemChargedForLossStatus does not charge, so the number can exceed the
	 * number of garments charged. The cast assumes the count fits in an int.
	 */
	@Override
	public int getNumberOfFlaggedNonUniques(long wearerInventoryId) throws ServerArchipelException {
		// The non-unique garments of the wearer inventory that carry a flag.
		return (int) id("select count(*) from NONUNIQUEITEM where WEARERINVENTORY_ID = ? and FLAG_ID is not null", wearerInventoryId);
	}

	@Override
	public void updateNonUniqueItemDecreaseFlag(long hireUniqueInventoryID, int exchangeFlag)throws ServerArchipelException {
		throw new UnsupportedOperationException("updateNonUniqueItemDecreaseFlag is not written yet");
	}

}
