package obvatia.dal.applicationaccess;

import java.util.ArrayList;
import obvatia.bl.applicationaccess.AbsLogProcessJobLine;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the lines of a process-log part (ABSLOGPROCESSJOBLINE).
 */
public interface IPDAbsLogProcessJobLine extends IPersistenceDelegate<AbsLogProcessJobLine> {

	/** The lines of a part, in the order written. */
	ArrayList<AbsLogProcessJobLine> loadLinesForPart(long absLogProcessJobPartID) throws ServerArchipelException;
}
