package obvatia.bl.applicationaccess;

import obvatia.exceptions.ServerArchipelException;

/**
 * A log that a process writes its lines to: the scheduled-process log file, or a simpler local
 * log of the caller.
 */
public interface IScheduledProcessLogFile {

	/**
	 * Appends msg followed by a line break.
	 */
	void addMessageLinePlusNewLine(String msg) throws ServerArchipelException;

	/**
	 * Finishes the log.
	 */
	void end() throws ServerArchipelException;
}
