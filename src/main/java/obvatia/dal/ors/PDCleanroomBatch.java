/*
 * Maps CLEANROOMBATCH rows (batch number and status) onto CleanroomBatch objects for the inherited
 * PersistenceDelegate. The constructor sets the SQL from one column list, and readDataIntoObject
 * and bindFields keep that order. On create, a batch without a positive number takes the next
 * value of SEQ_CLEANROOMBATCH_NUMBER before the insert. The collection and search-field queries
 * both order by batch number. Closing and completion dates are written by direct updates that also
 * refresh the row's user and timestamp, and getNumber reads a batch's number by ID.
 */
package obvatia.dal.ors;

import obvatia.bl.scan.UniqueItemScanInfo;
import obvatia.dto.DTODouble;
import obvatia.dto.ors.DTOCleanroomBatch;
import obvatia.dto.ors.DTOCleanroomBatchContent;
import java.sql.Date;
import java.util.List;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.ors.CleanroomBatch;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate of CleanroomBatch (table CLEANROOMBATCH): a numbered batch of the clean
 * room with its status.
 */
@Repository
@Scope("prototype")
public class PDCleanroomBatch extends PersistenceDelegate<CleanroomBatch> implements IPDCleanroomBatch {

	/**
	 * Shared column order for CREATE, LOAD, readDataIntoObject and bindFields; it is also copied
	 * into TABLE_FIELDS.
	 */
	private static final String FIELDS = "CLEANROOMBATCH_ID, CLEANROOMBATCHNUMBER, BATCHSTATUS, SYSTEMUSER_ID, TIMESTAMP";

	public PDCleanroomBatch() {
		TABLE_FIELDS = FIELDS;
		ID_TABLE = "CLEANROOMBATCH";
		CREATE = "insert into CLEANROOMBATCH (" + FIELDS + ") values (?, ?, ?, ?, ?)";
		// The four set columns follow bindFields order, and the key is bound fifth; bindFields
		// started at 1 returns 5.
		STORE = "update CLEANROOMBATCH set CLEANROOMBATCHNUMBER = ?, BATCHSTATUS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CLEANROOMBATCH_ID = ?";
		REMOVE = "delete from CLEANROOMBATCH where CLEANROOMBATCH_ID = ?";
		LOAD = "select " + FIELDS + " from CLEANROOMBATCH where CLEANROOMBATCH_ID = ?";
		// FOR UPDATE locks the batch row for the current transaction while its last user and
		// timestamp are read.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CLEANROOMBATCH where CLEANROOMBATCH_ID = ? for update";
	}

	@Override
	public int readDataIntoObject(ResultSet rs, CleanroomBatch b, int i) throws SQLException {
		b.setID(rs.getLong(i++));
		b.setCleanRoomBatchNumber(rs.getLong(i++));
		b.setBatchStatus(rs.getInt(i++));
		b.setSystemUserID(rs.getLong(i++));
		b.setTimestamp(rs.getTimestamp(i++));
		return i;
	}

	/** A new batch without a number gets the next one (sequence SEQ_CLEANROOMBATCH_NUMBER). */
	@Override
	public long create(PreparedStatement stmt, CleanroomBatch po, long sysUserID) throws Exception {
		// Zero or negative counts as no number. For example, a new batch with number 0 gets the
		// next sequence value, while a batch already numbered 42 keeps 42. The number is set
		// before super.create, so bindFields writes it into the insert.
		if (po.getCleanRoomBatchNumber() <= 0) {
			po.setCleanRoomBatchNumber(getSequenceNextVal(Transaction.getConnection(), "SEQ_CLEANROOMBATCH_NUMBER"));
		}
		return super.create(stmt, po, sysUserID);
	}

	@Override
	protected int bindFields(PreparedStatement stmt, CleanroomBatch po, long sysUserID, int i) throws SQLException {
		stmt.setLong(i++, po.getCleanRoomBatchNumber());
		stmt.setInt(i++, po.getBatchStatus());
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	@Override
	public ArrayList<CleanroomBatch> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// A null clause means no criteria, so the query returns every batch ordered by number; sc
		// is also handed to rows with the query.
		String where = getSQLWhere(sc);
		return rows("select " + FIELDS + " from CLEANROOMBATCH where 0=0" + (where != null ? " AND " + where : "") + " order by CLEANROOMBATCHNUMBER", sc, rs -> {
			CleanroomBatch b = new CleanroomBatch();
			readDataIntoObject(rs, b, 1);
			return b;
		});
	}


	// ------------------------------------------------------------------ not written yet

	@Override
	public long getMaxBatchNumber() throws SQLException, ServerArchipelException {
		throw new UnsupportedOperationException("PDCleanroomBatch.getMaxBatchNumber not written yet");
	}

	@Override
	public void changeCleanroomBatchStatus(CleanroomBatch cleanroombatch) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCleanroomBatch.changeCleanroomBatchStatus not written yet");
	}

	@Override
	public void setClosingDate(CleanroomBatch batch) throws ServerArchipelException {
		// Two separate Timestamp objects are created, so CLOSINGDATE and TIMESTAMP may differ by
		// the time between the calls. The batch object passed in is not updated with the new
		// values.
		execute("update CLEANROOMBATCH set CLOSINGDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CLEANROOMBATCH_ID = ?",
				new Timestamp(System.currentTimeMillis()), getSysUserID(), new Timestamp(System.currentTimeMillis()), batch.getID());
	}

	@Override
	public List<CleanroomBatch> findCleanroomBatchForUIAndStatus(int status, String searchCriteria) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCleanroomBatch.findCleanroomBatchForUIAndStatus not written yet");
	}

	@Override
	public void setCompletionDate(CleanroomBatch batch) throws ServerArchipelException {
		// Same pattern as setClosingDate, applied to COMPLETIONDATE; the batch object is left
		// unchanged.
		execute("update CLEANROOMBATCH set COMPLETIONDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CLEANROOMBATCH_ID = ?",
				new Timestamp(System.currentTimeMillis()), getSysUserID(), new Timestamp(System.currentTimeMillis()), batch.getID());
	}

	@Override
	public void changeTreatmentDocumentFileName(CleanroomBatch batch, String fileName) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCleanroomBatch.changeTreatmentDocumentFileName not written yet");
	}

	@Override
	public long findTreatmentScanForCleanroomBatch(CleanroomBatch batch) throws SQLException {
		throw new UnsupportedOperationException("PDCleanroomBatch.findTreatmentScanForCleanroomBatch not written yet");
	}

	@Override
	public void storeWashCycleNumber(long cleanroombatchID, String washCycleNumber) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCleanroomBatch.storeWashCycleNumber not written yet");
	}

	@Override
	public List<DTOCleanroomBatchContent> getCleanroomBatchContent(long batchID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCleanroomBatch.getCleanroomBatchContent not written yet");
	}

	@Override
	public DTODouble getPiecesAndWeight(long batchID, boolean isExternal) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCleanroomBatch.getPiecesAndWeight not written yet");
	}

	@Override
	public List<DTOCleanroomBatch> getCollectionForCleanroomBatchControl(SelectionCriteria selectionCriteria) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCleanroomBatch.getCollectionForCleanroomBatchControl not written yet");
	}

	@Override
	public List<DTOCleanroomBatch> getCollectionForSearchField(SelectionCriteria criteria) throws ServerArchipelException {
		String where = getSQLWhere(criteria);
		// Selects only ID, number and status, read at fixed positions 1 to 3. Criteria are applied
		// as in getCollection, and rows are ordered by number.
		return rows("select CLEANROOMBATCH_ID, CLEANROOMBATCHNUMBER, BATCHSTATUS from CLEANROOMBATCH where 0=0"
				+ (where != null ? " AND " + where : "") + " order by CLEANROOMBATCHNUMBER", criteria, rs -> {
					DTOCleanroomBatch dto = new DTOCleanroomBatch();
					dto.setCleanroomBatchId(rs.getLong(1));
					dto.setCleanroomBatchNumber(rs.getLong(2));
					dto.setBatchStatus(rs.getInt(3));
					return dto;
				});
	}

	@Override
	public void updateCleanroomBatch(DTOCleanroomBatch batch) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCleanroomBatch.updateCleanroomBatch not written yet");
	}

	@Override
	public void updateRejectedCleanroomBatch(CleanroomBatch batch) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCleanroomBatch.updateRejectedCleanroomBatch not written yet");
	}

	@Override
	public boolean removeCartFromCleanroomBatch(long cleanroombatchID, long cartInfoID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCleanroomBatch.removeCartFromCleanroomBatch not written yet");
	}

	@Override
	public void updatePrintedCleanroomBatch(CleanroomBatch batch) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCleanroomBatch.updatePrintedCleanroomBatch not written yet");
	}

	@Override
	public boolean validateMarketSegment(long batchID, long priceScheduleMarketSegmentID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCleanroomBatch.validateMarketSegment not written yet");
	}

	@Override
	public boolean validateOwnBatchCustomer(long scancustomerID, long scanInfoCustomerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCleanroomBatch.validateOwnBatchCustomer not written yet");
	}

	@Override
	public boolean validateNotOwnBatchCustomer(long cleanroombatchID, long cartBatchCustomerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCleanroomBatch.validateNotOwnBatchCustomer not written yet");
	}

	@Override
	public void updateCleanroomBatchStatusToCompleted(List<Long> batchIDsList) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCleanroomBatch.updateCleanroomBatchStatusToCompleted not written yet");
	}

	@Override
	public void updateCleanroomBatchStatusToFolded(List<Long> batchIDsList) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCleanroomBatch.updateCleanroomBatchStatusToFolded not written yet");
	}

	@Override
	public void updateCleanroomBatchStatusToDried(List<Long> batchIDsList) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCleanroomBatch.updateCleanroomBatchStatusToDried not written yet");
	}

	@Override
	public void updateCleanroomBatchStatusToWashed(List<Long> batchIDsList) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCleanroomBatch.updateCleanroomBatchStatusToWashed not written yet");
	}

	@Override
	public void updateCleanroomBatchStatusToOutOfCleanroom(List<Long> batchIDsList) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCleanroomBatch.updateCleanroomBatchStatusToOutOfCleanroom not written yet");
	}

	@Override
	public long getCleanroomBatchID(long cleanroombatchNumber, long workstationID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCleanroomBatch.getCleanroomBatchID not written yet");
	}

	@Override
	public void updateCleanroomBatchWorkstation(long cleanroombatchID, long nextWorkstationID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCleanroomBatch.updateCleanroomBatchWorkstation not written yet");
	}

	@Override
	public boolean validateScanInGarmentInCleanroomBatchScanned(UniqueItemScanInfo uniqueItemScanInfo, CleanroomBatch cleanroombatch) throws SQLException {
		throw new UnsupportedOperationException("PDCleanroomBatch.validateScanInGarmentInCleanroomBatchScanned not written yet");
	}

	@Override
	public boolean validateScanInGarmentInCleanroomBatchCounted(UniqueItemScanInfo uniqueItemScanInfo,long cleanroombatchID, long workstationID, boolean isForDistribution) throws SQLException {
		throw new UnsupportedOperationException("PDCleanroomBatch.validateScanInGarmentInCleanroomBatchCounted not written yet");
	}

	@Override
	public String getCustomerContainerForCleanroombatch(long cleanroombatchCount,long uniqueItemID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCleanroomBatch.getCustomerContainerForCleanroombatch not written yet");
	}

	@Override
	public String getCustomerContainerForOutscan(UniqueItemScanInfo uniqueItemScanInfo,long cleanroombatchID, long teilextUniqueItemID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCleanroomBatch.getCustomerContainerForOutscan not written yet");
	}

	@Override
	public String getCustomerContainerForOutscanFromContent(UniqueItemScanInfo uniqueItemScanInfo,long cleanroombatchID, long uniqueItemID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCleanroomBatch.getCustomerContainerForOutscanFromContent not written yet");
	}

	@Override
	public void updateCleanroomBatchStatusBackToOpen(List<Long> batchIDsList) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCleanroomBatch.updateCleanroomBatchStatusBackToOpen not written yet");
	}

	@Override
	public void updateCleanroomBatchStatusBackToDried(List<Long> batchIDsList) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCleanroomBatch.updateCleanroomBatchStatusBackToDried not written yet");
	}

	@Override
	public void updateCleanroomBatchStatusBackToWashed(List<Long> batchIDsList) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCleanroomBatch.updateCleanroomBatchStatusBackToWashed not written yet");
	}

	@Override
	public boolean validateWashingProcess(String washingProcess, String articleNumber) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCleanroomBatch.validateWashingProcess not written yet");
	}

	@Override
	public void updateRepairBatch(long cleanroombatchID, boolean isRepairBatch) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCleanroomBatch.updateRepairBatch not written yet");
	}

	@Override
	public void updateBatchWhenReopen(long cleanroombatchID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCleanroomBatch.updateBatchWhenReopen not written yet");
	}

	@Override
	public boolean validateWashingProcessForBatchItems(long cleanroombatchID, long washingProcessID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCleanroomBatch.validateWashingProcessForBatchItems not written yet");
	}

	@Override
	public long getNumber(long cleanroombatch) throws ServerArchipelException {
		// Takes the batch ID as the single bind value and returns the CLEANROOMBATCHNUMBER column
		// through the id helper.
		return id("select CLEANROOMBATCHNUMBER from CLEANROOMBATCH where CLEANROOMBATCH_ID = ?", cleanroombatch);
	}

	@Override
	public void clearInternalCartForCleanroomBatch(CleanroomBatch cleanroombatch) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCleanroomBatch.clearInternalCartForCleanroomBatch not written yet");
	}

	@Override
	public List<DTOCleanroomBatch> getCollectionForCleanroomBatchPacking(SelectionCriteria criteria) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCleanroomBatch.getCollectionForCleanroomBatchPacking not written yet");
	}

	@Override
	public long isItemOutscanedInOtherBatch(long uniqueItemID, long selectedCleanroombatchID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCleanroomBatch.isItemOutscanedInOtherBatch not written yet");
	}

	@Override
	public List<CleanroomBatch> getCleanroomBatchForUniqueItem(long uniqueItemID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCleanroomBatch.getCleanroomBatchForUniqueItem not written yet");
	}

	@Override
	public List<CleanroomBatch> getCleanroomBatchForRaggedItem(long raggedItemID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCleanroomBatch.getCleanroomBatchForRaggedItem not written yet");
	}

	@Override
	public CleanroomBatch getCleanroomBatchIDAndStatusByNumber(long number, long workstationID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCleanroomBatch.getCleanroomBatchIDAndStatusByNumber not written yet");
	}

	@Override
	public Date getMaxSoilCountDateForCleanRoomBatch(long cleanroomBatchID, long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCleanroomBatch.getMaxSoilCountDateForCleanRoomBatch not written yet");
	}

	@Override
	public boolean existItemsInBatchWithSterilizationDate(long cleanroomBatchID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCleanroomBatch.existItemsInBatchWithSterilizationDate not written yet");
	}

	@Override
	public String getCustomerContainerForOutscanFromContentFromOtherBatch(UniqueItemScanInfo uniqueItemScanInfo) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCleanroomBatch.getCustomerContainerForOutscanFromContentFromOtherBatch not written yet");
	}

	@Override
	public String getOpenCRBforPN(long partNumberId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCleanroomBatch.getOpenCRBforPN not written yet");
	}

	@Override
	public boolean validateScanInGarmentInCRBC(UniqueItemScanInfo uniqueItemScanInfo, long workstationID, int typeOfContainer) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCleanroomBatch.validateScanInGarmentInCRBC not written yet");
	}

	@Override
	public boolean validateScanInGarmentInCRBCountContent( UniqueItemScanInfo scanInfo, long workstationID, long customerID, int typeOfContainer) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCleanroomBatch.validateScanInGarmentInCRBCountContent not written yet");
	}

	@Override
	public boolean isWearerInventoryInBatch(String wearerInventory, long[] batchIDs) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCleanroomBatch.isWearerInventoryInBatch not written yet");
	}
}
