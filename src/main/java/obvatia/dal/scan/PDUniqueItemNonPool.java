/*
 * Reads and writes the wearer-garment columns of UNIQUEITEM rows and runs a few garment-level
 * queries and updates. Insert and update go through the same update statement: create binds the
 * values, runs it and fails when no row matched, so the UNIQUEITEM row must exist before create is
 * called. Reads map the seven TABLE_FIELDS columns from column 1, turning zero ids into null
 * references and the Y/N column into a boolean. moveGarmentToOriginalCustomer first collects the
 * garments to move, then updates each one, adds the automatic flag where it is missing and logs
 * how many it found.
 */
package obvatia.dal.scan;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.scan.IUniqueItem;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dto.DTOCode;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Persists the columns of a garment of a wearer (a non-pool unique item) in its UNIQUEITEM row: wearer employment,
 * wearer inventory, sequence number, free-extra garment and repair remark. The row itself is inserted by
 * PDUniqueItem, so CREATE fills these columns of the new row.
 */
@Repository
@Scope("prototype")
public class PDUniqueItemNonPool extends PersistenceDelegate<UniqueItemNonPool> implements IPDUniqueItemNonPool {

	public PDUniqueItemNonPool() {
		// The key comes first here, the order readDataIntoObject reads in, while STORE's
		// placeholders end with the key, the order bind follows.
		TABLE_FIELDS = "UNIQUEITEM_ID, WEAREREMPLOYMENT_ID, WEARERINVENTORY_ID, GARMENTSEQUENCENUMBER, FREEEXTRAGARMENT, ENDDATEFREEEXTRA, REMARKFORREPAIRPOINTER";
		STORE = "update UNIQUEITEM set WEAREREMPLOYMENT_ID = ?, WEARERINVENTORY_ID = ?, GARMENTSEQUENCENUMBER = ?, FREEEXTRAGARMENT = ?,"
				+ " ENDDATEFREEEXTRA = ?, REMARKFORREPAIRPOINTER = ? where UNIQUEITEM_ID = ?";
		// With CREATE equal to STORE, create and store run the same update, so creating only fills
		// columns of a row that is already there.
		CREATE = STORE;
		LOAD = "select " + TABLE_FIELDS + " from UNIQUEITEM where UNIQUEITEM_ID = ?";
		REMOVE = "delete from UNIQUEITEM where UNIQUEITEM_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from UNIQUEITEM where UNIQUEITEM_ID = ? for update";
	}

	/**
	 * Binds the six garment values at 1 to 6 and the id at 7, matching STORE; it always starts at
	 * 1 rather than at a passed index, returns 7, and stores the free-extra flag as Y or N.
	 */
	private int bind(PreparedStatement stmt, UniqueItemNonPool po) throws SQLException {
		int i = 1;
		setRef(stmt, i++, po.getWearerEmployment());
		setRef(stmt, i++, po.getWearerInventory());
		stmt.setInt(i++, po.getGarmentSequenceNumber());
		stmt.setString(i++, po.isFreeExtraGarment() ? "Y" : "N");
		stmt.setDate(i++, po.getEndDateFreeExtra());
		stmt.setString(i++, po.getRemarkForRepairPointer());
		stmt.setLong(i, po.getID());
		return i;
	}

	@Override
	public long create(PreparedStatement stmt, UniqueItemNonPool po, long sysUserID) throws Exception {
		bind(stmt, po);
		// An update count of 0 means no UNIQUEITEM row has this id, raised as an SQLException
		// carrying the NO_DATA_FOUND code; the id of po is returned unchanged since no key is
		// generated.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		return po.getID();
	}

	@Override
	public void store(PreparedStatement stmt, UniqueItemNonPool po, long sysUserID) throws Exception {
		// Since store runs create, it also fails with NO_DATA_FOUND when the row is missing.
		create(stmt, po, sysUserID);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, UniqueItemNonPool po) throws Exception {
		// Binds the id, reads the one row expected and closes the result set in finally, also when
		// the row is missing or the mapping fails.
		stmt.setLong(1, po.getID());
		ResultSet rs = stmt.executeQuery();
		try {
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, po, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** Reads the non-pool columns only; the columns of every unique item are read by PDUniqueItem. */
	@Override
	public int readDataIntoObject(ResultSet rs, UniqueItemNonPool po, int startIndex) throws SQLException {
		int i = startIndex;
		po.setID(rs.getLong(i++));
		// getLong yields 0 for NULL, so a null or 0 id gives no reference; any other id gives a
		// reference holding only that id.
		long id = rs.getLong(i++);
		po.setWearerEmployment(id > 0 ? new WearerEmployment(id) : null);
		id = rs.getLong(i++);
		po.setWearerInventory(id > 0 ? new WearerInventory(id) : null);
		po.setGarmentSequenceNumber(rs.getInt(i++));
		// Only the exact string Y reads as true; N, NULL or any other value reads as false.
		po.setFreeExtraGarment("Y".equals(rs.getString(i++)));
		po.setEndDateFreeExtra(rs.getDate(i++));
		po.setRemarkForRepairPointer(rs.getString(i++));
		return i;
	}

	@Override
	public ArrayList getAvailableSequencesWI(long wearerInventoryID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAvailableSequencesWI is not written yet");
	}

	@Override
	public ArrayList getUsedSequencesWI(long wearerInventoryID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getUsedSequencesWI is not written yet");
	}

	@Override
	public void moveGarmentToOriginalCustomer(PlantProcess plantProcess, ABSResourceBundle res) throws ServerArchipelException {
		// the garments of the plant whose customer is not the customer of their wearer go back to the wearer's
		// customer and get the automatic flag "Item back to original customer" (type 26) when the plant has one
		long plantID = plantProcess.getPlant().getID();
		// A null POOLITEM counts as not pool; the garment's own customer must differ from its
		// wearer's customer, and its business unit must belong to the plant.
		String moved = " from UNIQUEITEM U join WEARERINVENTORY WI on WI.WEARERINVENTORY_ID = U.WEARERINVENTORY_ID"
				+ " join WEAREREMPLOYMENT WE on WE.WEAREREMPLOYMENT_ID = WI.WEAREREMPLOYMENT_ID join WEARER W on W.WEARER_ID = WE.WEARER_ID"
				+ " where coalesce(U.POOLITEM, 0) <> 1 and U.CUSTOMER_ID <> W.CUSTOMER_ID and U.BUSINESSUNIT_ID in (select BUSINESSUNIT_ID from BUSINESSUNIT where PLANT_ID = ?)";
		// Each pair holds the item id at 0 and the wearer's customer at 1; the whole list is read
		// before any update runs.
		List<long[]> items = rows("select U.UNIQUEITEM_ID, W.CUSTOMER_ID" + moved, rs -> new long[] { rs.getLong(1), rs.getLong(2) }, plantID);
		// A null flag means the plant has no automatic flag of this type, and the garments are
		// then moved without flagging.
		obvatia.bl.garment.Flag flag = obvatia.bl.session.AppServer.getInstance().getAutoFlag(26, plantID);
		// One time for the whole run, so every moved garment and every new flag row carries the
		// same timestamp and start date.
		Timestamp now = new Timestamp(System.currentTimeMillis());
		for (long[] item : items) {
			// In SQL the right side of SET reads the row as it was before the update, so
			// LASTCUSTOMER_ID gets the customer being replaced, not the new one.
			execute("update UNIQUEITEM set LASTCUSTOMER_ID = CUSTOMER_ID, CUSTOMER_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUEITEM_ID = ?",
					item[1], getSysUserID(), now, item[0]);
			// The flag row is inserted only when the lookup for this item and flag gives a
			// negative result, so an item already carrying the flag does not get a second row.
			if (flag != null && id("select FLAG_ID from UNIQUEITEMFLAG where UNIQUEITEM_ID = ? and FLAG_ID = ?", item[0], flag.getID()) < 0) {
				execute("insert into UNIQUEITEMFLAG (UNIQUEITEM_ID, FLAG_ID, STARTDATE, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?)",
						item[0], flag.getID(), new Date(now.getTime()), getSysUserID(), now);
			}
		}
		// Every garment found is updated, so this count is also the number moved.
		ExceptionHandlerServer.addToLog("Garments moved back to their original customer: " + items.size());
	}

	@Override
	public ArrayList getUniqueItemsForOutscanWorkOrdersInBatch(long paramLong1, long paramLong2, long paramLong3, long paramLong4, long paramLong5, ArrayList paramArrayList1, ArrayList paramArrayList2, Date fromDate, Date toDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("getUniqueItemsForOutscanWorkOrdersInBatch is not written yet");
	}

	@Override
	public long getOneUniqueItemNonPoolForReplacementWorkOrderLine(long workOrderLineID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getOneUniqueItemNonPoolForReplacementWorkOrderLine is not written yet");
	}

	@Override
	public Timestamp isPosibleToScan(long paramLong) throws ServerArchipelException {
		throw new UnsupportedOperationException("isPosibleToScan is not written yet");
	}

	@Override
	public void updateChargedForLoss(List paramList1, List paramList2, Date paramDate, boolean paramBoolean) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateChargedForLoss is not written yet");
	}

	@Override
	public int updateChargedForLossToNo(long paramLong, boolean paramBoolean, double paramDouble) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateChargedForLossToNo is not written yet");
	}

	/**
	 * The inner joins give no row for a garment without a wearer employment, or an id matching no
	 * garment, and so lead to the none result.
	 */
	@Override
	public long getCustomerForUINP(long uniqueItemID) throws ServerArchipelException {
		// the customer of the wearer of the garment's wearer employment; -1 when none
		return id("select W.CUSTOMER_ID from UNIQUEITEM UI join WEAREREMPLOYMENT WE on WE.WEAREREMPLOYMENT_ID = UI.WEAREREMPLOYMENT_ID"
				+ " join WEARER W on W.WEARER_ID = WE.WEARER_ID where UI.UNIQUEITEM_ID = ?", uniqueItemID);
	}

	@Override
	public void updateChargedForLossDecreaseMaxInv(List paramList, Date paramDate, boolean paramBoolean) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateChargedForLossDecreaseMaxInv is not written yet");
	}

	@Override
	public ArrayList<IUniqueItem> getReplacedItemsForWorkOrder(long workOrderID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getReplacedItemsForWorkOrder is not written yet");
	}

	@Override
	public int getNrOfReturnedItems(long paramLong) throws ServerArchipelException {
		throw new UnsupportedOperationException("getNrOfReturnedItems is not written yet");
	}

	@Override
	public void updateByAddingToWashesThisIssue(long paramLong, int paramInt) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateByAddingToWashesThisIssue is not written yet");
	}

	/**
	 * count(*) always returns one row, so the result is true only when at least one garment points
	 * at one of the wearer's employments.
	 */
	@Override
	public boolean existsUINPForWearer(long wearerID) throws ServerArchipelException {
		// a garment is still linked to one of the wearer's employments
		return id("select count(*) from UNIQUEITEM UI join WEAREREMPLOYMENT WE on WE.WEAREREMPLOYMENT_ID = UI.WEAREREMPLOYMENT_ID where WE.WEARER_ID = ?",
				wearerID) > 0;
	}

	@Override
	public boolean existsUINPForWearerCreatedByTheReplaceProcess(String paramString, long paramLong) throws ServerArchipelException {
		throw new UnsupportedOperationException("existsUINPForWearerCreatedByTheReplaceProcess is not written yet");
	}

	@Override
	public int getNextIdCodeSequenceNumber(String primaryID, long businessUnitID) throws ServerArchipelException {
		// one above the highest ID code sequence number of the garments with the ID code in the business unit (1 for the first)
		List<Object> l = column("select max(IDCODESEQUENCENUMBER) from UNIQUEITEM where PRIMARYID = ? and BUSINESSUNIT_ID = ?", primaryID, businessUnitID);
		// max over no rows gives one row holding NULL, so both an empty list and a null value lead
		// to 1. Example: a highest number of 4 for the ID code in the unit gives 5.
		return l.isEmpty() || l.get(0) == null ? 1 : ((Number) l.get(0)).intValue() + 1;
	}

	@Override
	public List<DTOCode> getAllPrimaryIdsLinkedToWearerInventory(long wearerInventoryID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllPrimaryIdsLinkedToWearerInventory is not written yet");
	}

	@Override
	public void updateUniqueIemChargeForLoss(List<String> paramList) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateUniqueIemChargeForLoss is not written yet");
	}

	@Override
	public boolean isChargedForLossAndHasReplacement(long paramLong) throws ServerArchipelException {
		throw new UnsupportedOperationException("isChargedForLossAndHasReplacement is not written yet");
	}

	@Override
	public void updateUniqueChargedForLossWhenCustomerIsGarmentNotChargeLoss(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateUniqueChargedForLossWhenCustomerIsGarmentNotChargeLoss is not written yet");
	}

	@Override
	public int updateUniqueItemsReturnedFromRA(long paramLong) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateUniqueItemsReturnedFromRA is not written yet");
	}

	/**
	 * A missing previous status, previous stay or stay is written as NULL; the stay change and
	 * last scan dates are stored as passed, and the user and time as of this call.
	 */
	@Override
	public void updateUniqueItemNonPoolForOnSiteDelivery(UniqueItemNonPool ui) throws ServerArchipelException {
		// the garment delivered on site: its previous status and stay, its stay with the moment it changed, its last scan
		execute("update UNIQUEITEM set PREVSTATUS_ID = ?, PREVSTAY_ID = ?, STAY_ID = ?, STAYCHANGEDATE = ?, LASTSCANDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
				+ " where UNIQUEITEM_ID = ?", ui.getPrevStatus() != null ? Long.valueOf(ui.getPrevStatus().getID()) : null,
				ui.getPrevStay() != null ? Long.valueOf(ui.getPrevStay().getID()) : null, ui.getStay() != null ? Long.valueOf(ui.getStay().getID()) : null,
				ui.getStayChangeDate(), ui.getLastScanDate(), getSysUserID(), new Timestamp(System.currentTimeMillis()), ui.getID());
	}

	@Override
	public void updateChargedForLossToNoForReplacementOrDecrease(List<WearerInventory> wearerInventories, boolean paramBoolean1, int paramInt, Date paramDate, boolean paramBoolean2, int paramInt1) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateChargedForLossToNoForReplacementOrDecrease is not written yet");
	}

}
