package obvatia.dal.applicationaccess;

import java.util.ArrayList;
import obvatia.bl.applicationaccess.AbsLogProcessJobPart;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the parts (one per log file) of a process-log job (ABSLOGPROCESSJOBPART).
 */
public interface IPDAbsLogProcessJobPart extends IPersistenceDelegate<AbsLogProcessJobPart> {

	/** The parts of a job with their lines, in creation order. */
	ArrayList<AbsLogProcessJobPart> loadAbsLogProcessJobParts(long absLogProcessJobID) throws ServerArchipelException;
}
