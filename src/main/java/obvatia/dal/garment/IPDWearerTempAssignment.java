package obvatia.dal.garment;

import java.sql.Date;
import java.util.List;
import obvatia.bl.garment.WearerTempAssignment;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDWearerTempAssignment extends IPersistenceDelegate<WearerTempAssignment> {

	// e.g. responseDTO.setWearerAssignmentList(pdWearerTempAssignment.getAllWearerTempAssignment(wearerEmploymentIds));
	List getAllWearerTempAssignment(List<Long> arg0) throws ServerArchipelException;

	// e.g. pdWearerTempAssignment.endTempAssignment(uniqueItemID, new Date(System.currentTimeMillis()));
	void endTempAssignment(long arg0, Date arg1) throws ServerArchipelException;
}
