package obvatia.dal.garment;

import obvatia.bl.garment.WearerTempAssignment;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Timestamp;
import java.util.List;

/**
 * Temporary assignments of pool garments to wearers (WEARERTEMPASSIGNMENT): issued clean to the
 * wearer at ISSUETOWEARERDATE, returned soiled at RETURNFROMWEARERDATE (empty while the wearer
 * has it).
 */
public interface IPDWearerTempAssignment extends IPersistenceDelegate<WearerTempAssignment> {

	/** The assignments of the employments (item dispenser download). */
	List getAllWearerTempAssignment(List<Long> wearerEmploymentIDs) throws ServerArchipelException;

	/** Whether the garment was already issued clean to the employment at that moment. */
	boolean isCleanIssueAlreadyDone(long uniqueItemID, long wearerEmploymentID, Timestamp cleanIssueDate) throws ServerArchipelException;

	/** The earliest assignment of the garment returned soiled after the clean issue, without an issue date of its own after it; or null. */
	WearerTempAssignment getLowestReturnedSoiledGreatherThanClean(long uniqueItemID, Timestamp cleanIssueDate) throws ServerArchipelException;

	/** The latest assignment of the garment issued before the soiled return, still open; or null. */
	WearerTempAssignment getHighestCleanedLowerThanSoiled(long uniqueItemID, Timestamp soiledDate) throws ServerArchipelException;

	/** The assignment of the garment to the employment issued at that moment; or null. */
	WearerTempAssignment getCleanIssueRecordForCertainDate(long uniqueItemID, long wearerEmploymentID, Timestamp cleanIssueDate)
			throws ServerArchipelException;

	/** The id of the open assignment (not returned yet) of the garment, or -1. */
	long getWearerTempAssignmentForSoilScan(long uniqueItemID) throws ServerArchipelException;

	/** Ends the assignment now. */
	void updateReturnFromWearerDate(long wearerTempAssignmentID) throws ServerArchipelException;
}
