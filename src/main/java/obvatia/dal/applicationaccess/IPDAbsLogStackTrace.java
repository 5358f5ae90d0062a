package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.AbsLogStackTrace;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the stack trace kept with an ABSLOG row (ABSLOGSTACKTRACE).
 */
public interface IPDAbsLogStackTrace extends IPersistenceDelegate<AbsLogStackTrace> {

	/** The stack trace of the log row, null when it has none. */
	AbsLogStackTrace getStackTraceForAbsLog(long absLogID) throws ServerArchipelException;
}
