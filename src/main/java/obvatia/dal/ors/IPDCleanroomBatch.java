/*
 * Declares the persistence operations for cleanroom batches on top of the generic
 * IPersistenceDelegate typed to CleanroomBatch. These cover number and ID lookups, status changes
 * over lists of batch IDs, per-item checks that return booleans, customer-container lookups that
 * return strings, and DTO collections driven by SelectionCriteria. Callers address a batch either
 * by a CleanroomBatch object or by raw long IDs. Most methods report failure as
 * ServerArchipelException, but four declare SQLException, so callers of those must handle JDBC
 * errors themselves.
 */
package obvatia.dal.ors;

import obvatia.bl.ors.CleanroomBatch;
import obvatia.bl.scan.UniqueItemScanInfo;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.DTODouble;
import obvatia.dto.ors.DTOCleanroomBatch;
import obvatia.dto.ors.DTOCleanroomBatchContent;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.SQLException;
import java.util.List;

/**
 * Inherits the generic delegate operations for CleanroomBatch, so only batch-specific queries and
 * updates are added here.
 */
public interface IPDCleanroomBatch extends IPersistenceDelegate<CleanroomBatch> {

	/**
	 * This is the only method declaring both SQLException and ServerArchipelException, so callers
	 * must catch or propagate both checked types.
	 */
	long getMaxBatchNumber() throws SQLException, ServerArchipelException;

	/**
	 * No separate status argument exists, so the value to write must travel inside the passed
	 * batch object or come from the implementation.
	 */
	void changeCleanroomBatchStatus(CleanroomBatch cleanroombatch) throws ServerArchipelException;

	/**
	 * Takes no date argument; the date to store comes from the batch object or from the
	 * implementation.
	 */
	void setClosingDate(CleanroomBatch batch) throws ServerArchipelException;

	/**
	 * The filter is a plain String here, unlike the collection queries below, which take a
	 * SelectionCriteria object.
	 */
	List<CleanroomBatch> findCleanroomBatchForUIAndStatus(int status, String searchCriteria) throws ServerArchipelException;

	void setCompletionDate(CleanroomBatch batch) throws ServerArchipelException;

	void changeTreatmentDocumentFileName(CleanroomBatch batch, String fileName) throws ServerArchipelException;

	/**
	 * Declares only SQLException, so a failure surfaces as a raw JDBC error rather than the
	 * application exception.
	 */
	long findTreatmentScanForCleanroomBatch(CleanroomBatch batch) throws SQLException;

	void storeWashCycleNumber(long cleanroombatchID, String washCycleNumber) throws ServerArchipelException;

	List<DTOCleanroomBatchContent> getCleanroomBatchContent(long batchID) throws ServerArchipelException;

	/**
	 * Yields both figures from one call, packed into a DTODouble; the boolean is the only other
	 * input besides the batch ID.
	 */
	DTODouble getPiecesAndWeight(long batchID, boolean isExternal) throws ServerArchipelException;

	/**
	 * These three collection queries share the SelectionCriteria filter type and all return DTOs
	 * rather than CleanroomBatch objects.
	 */
	List<DTOCleanroomBatch> getCollectionForCleanroomBatchControl(SelectionCriteria selectionCriteria) throws ServerArchipelException;

	List<DTOCleanroomBatch> getCollectionForSearchField(SelectionCriteria criteria) throws ServerArchipelException;

	void updateCleanroomBatch(DTOCleanroomBatch batch) throws ServerArchipelException;

	void updateRejectedCleanroomBatch(CleanroomBatch batch) throws ServerArchipelException;

	/**
	 * Reports its outcome as a boolean, so callers must check the return value rather than rely on
	 * an exception.
	 */
	boolean removeCartFromCleanroomBatch(long cleanroombatchID, long cartInfoID) throws ServerArchipelException;

	void updatePrintedCleanroomBatch(CleanroomBatch batch) throws ServerArchipelException;

	boolean validateMarketSegment(long batchID, long priceScheduleMarketSegmentID) throws ServerArchipelException;

	boolean validateOwnBatchCustomer(long scancustomerID, long scanInfoCustomerID) throws ServerArchipelException;

	boolean validateNotOwnBatchCustomer(long cleanroombatchID, long cartBatchCustomerID) throws ServerArchipelException;

	/**
	 * Each status update takes a list of IDs, so several batches can be changed in one call.
	 */
	void updateCleanroomBatchStatusToCompleted(List<Long> batchIDsList) throws ServerArchipelException;

	void updateCleanroomBatchStatusToFolded(List<Long> batchIDsList) throws ServerArchipelException;

	void updateCleanroomBatchStatusToDried(List<Long> batchIDsList) throws ServerArchipelException;

	void updateCleanroomBatchStatusToWashed(List<Long> batchIDsList) throws ServerArchipelException;

	void updateCleanroomBatchStatusToOutOfCleanroom(List<Long> batchIDsList) throws ServerArchipelException;

	/**
	 * A batch number alone is not the key in this signature; the workstation ID is needed with it
	 * to resolve the ID.
	 */
	long getCleanroomBatchID(long cleanroombatchNumber, long workstationID) throws ServerArchipelException;

	void updateCleanroomBatchWorkstation(long cleanroombatchID, long nextWorkstationID) throws ServerArchipelException;

	/**
	 * Takes the whole batch object, while the counted variant below takes an ID plus a workstation
	 * and a distribution flag.
	 */
	boolean validateScanInGarmentInCleanroomBatchScanned(UniqueItemScanInfo uniqueItemScanInfo, CleanroomBatch cleanroombatch)throws SQLException;

	boolean validateScanInGarmentInCleanroomBatchCounted(UniqueItemScanInfo uniqueItemScanInfo,long cleanroombatchID, long workstationID, boolean isForDistribution) throws SQLException;

	String getCustomerContainerForCleanroombatch(long cleanroombatchCount,long uniqueItemID) throws ServerArchipelException;

	String getCustomerContainerForOutscan(UniqueItemScanInfo uniqueItemScanInfo,long cleanroombatchID, long teilextUniqueItemID) throws ServerArchipelException;

	String getCustomerContainerForOutscanFromContent(UniqueItemScanInfo uniqueItemScanInfo,long cleanroombatchID, long uniqueItemID) throws ServerArchipelException;

	/**
	 * These updates take the same list-of-IDs form as the forward status updates above.
	 */
	void updateCleanroomBatchStatusBackToOpen(List<Long> batchIDsList) throws ServerArchipelException;

	void updateCleanroomBatchStatusBackToDried(List<Long> batchIDsList) throws ServerArchipelException;

	void updateCleanroomBatchStatusBackToWashed(List<Long> batchIDsList) throws ServerArchipelException;

	boolean validateWashingProcess(String washingProcess, String articleNumber) throws ServerArchipelException;

	void updateRepairBatch(long cleanroombatchID, boolean isRepairBatch) throws ServerArchipelException;

	void updateBatchWhenReopen(long cleanroombatchID) throws ServerArchipelException;

	boolean validateWashingProcessForBatchItems(long cleanroombatchID, long washingProcessID) throws ServerArchipelException;

	long getNumber(long cleanroombatch) throws ServerArchipelException;

	void clearInternalCartForCleanroomBatch(CleanroomBatch cleanroombatch) throws ServerArchipelException;

	List<DTOCleanroomBatch> getCollectionForCleanroomBatchPacking(SelectionCriteria criteria) throws ServerArchipelException;

	/**
	 * Returns a long despite its is- prefix, so callers receive a numeric value rather than a
	 * boolean.
	 */
	long isItemOutscanedInOtherBatch(long uniqueItemID, long selectedCleanroombatchID) throws ServerArchipelException;

	List<CleanroomBatch> getCleanroomBatchForUniqueItem(long uniqueItemID) throws ServerArchipelException;

	List<CleanroomBatch> getCleanroomBatchForRaggedItem(long raggedItemID) throws ServerArchipelException;

	/**
	 * Uses the same number-and-workstation key as getCleanroomBatchID but returns an object.
	 */
	CleanroomBatch getCleanroomBatchIDAndStatusByNumber(long number, long workstationID) throws ServerArchipelException;

	/**
	 * Returns java.sql.Date, as imported above, not java.util.Date.
	 */
	Date getMaxSoilCountDateForCleanRoomBatch(long cleanroomBatchID, long customerID) throws ServerArchipelException;

	boolean existItemsInBatchWithSterilizationDate(long cleanroomBatchID) throws ServerArchipelException;

	String getCustomerContainerForOutscanFromContentFromOtherBatch(UniqueItemScanInfo uniqueItemScanInfo) throws ServerArchipelException;

	String getOpenCRBforPN(long partNumberId) throws ServerArchipelException;

	boolean validateScanInGarmentInCRBC(UniqueItemScanInfo uniqueItemScanInfo, long workstationID, int typeOfContainer) throws ServerArchipelException;

	boolean validateScanInGarmentInCRBCountContent(
			UniqueItemScanInfo scanInfo,
			long workstationID,
			long customerID,
			int typeOfContainer) throws ServerArchipelException;

	/**
	 * Takes batch IDs as a primitive array, unlike the List<Long> parameters of the status
	 * updates.
	 */
	boolean isWearerInventoryInBatch(String wearerInventory, long[] batchIDs) throws ServerArchipelException;
	}
