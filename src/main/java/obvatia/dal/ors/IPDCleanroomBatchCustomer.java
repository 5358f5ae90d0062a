/*
 * Declares lookups for the per-customer records of a cleanroom batch, built on
 * IPersistenceDelegate typed to CleanroomBatchCustomer. Methods are keyed by long IDs, and all
 * dates are java.sql.Date. Only existsCustomerInBatch declares no checked exception.
 */
package obvatia.dal.ors;

import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.ors.CleanroomBatchCustomer;
import obvatia.bl.scan.UniqueItem;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.ors.DTOCleanroomBatchContent;
import obvatia.dto.ors.DTOPackingNoteForCleanroomBatch;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.List;
import java.util.Map;

public interface IPDCleanroomBatchCustomer extends IPersistenceDelegate<CleanroomBatchCustomer>  {

	CleanroomBatchCustomer getCleanroomBatchCustomer(long cleanroombatchID, long priceScheduleCustomerID,long priceSchedulestaffInventoryID, Date receivingDate) throws ServerArchipelException;

	/**
	 * Declares no checked exception, so a storage failure cannot surface here as
	 * ServerArchipelException.
	 */
	boolean existsCustomerInBatch(long cleanroombatchID, long priceScheduleCustomerID);

	List<DTOPackingNoteForCleanroomBatch> getDeliveryDateAndRouteForCleanroomBatch(long batchID) throws ServerArchipelException;

	/**
	 * Takes the DTO to fill and also returns a DTO, so callers should use the returned value.
	 */
	DTOPackingNoteForCleanroomBatch fillDataForDateRouteAndCleanroomBatch(
			long cleanroombatchID,
			DTOPackingNoteForCleanroomBatch dtoPackingNote)throws ServerArchipelException;

	/**
	 * Map keys are dates, so each date maps to at most one Long.
	 */
	Map<Date, Long> getRouteAndDateForUniqueItem(long cleanroombatchID,UniqueItem uniqueItem)throws ServerArchipelException;

	List<DistributionPoint> getDistributionPointsForBatch(long cleanroombatchID) throws ServerArchipelException;

	DTOCleanroomBatchContent getBatchInfoForBoxNumber(long cleanroombatchID, int boxCount) throws ServerArchipelException;

	Date getSterilizationDateIfRequired(long cleanroombatchID,long cleanroombatchCustomerID)throws ServerArchipelException;

	CleanroomBatchCustomer getCleanroombatchCustomerForPoolItem(
			long cleanroombatchID,long cleanroombatchCount,long uniqueItemID,long raggedItemID,long priceSchedulePartNumberID,
			String receivingNumber)throws ServerArchipelException;

	/**
	 * These two lookups mirror each other, one for content IDs and one for count-content IDs.
	 */
	long getCleanroomBatchCustomerIdForCBContent(long cbCustomerContentID) throws ServerArchipelException;

	long getCleanroomBatchCustomerIdForCBCountContent(long cbCustomerCountContentID) throws ServerArchipelException;

	/**
	 * Existence checks for the same two content kinds, keyed by the batch-customer ID instead.
	 */
	boolean existCleanRoomBatchContentLinkedToCleanroombatchCustomer(long cleanroomBatchCustomerID) throws ServerArchipelException;

	boolean existCleanRoomBatchCountContentLinkedToCleanroombatchCustomer(long cleanroomBatchCustomerID) throws ServerArchipelException;

	List<DTOPackingNoteForCleanroomBatch> getDeliveryDateAndRouteForCleanroomBatchList(long cleanroombatchID, Date deliveryDate) throws ServerArchipelException;

	}
