package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;

import java.sql.SQLException;

/**
 * Base of the delegates of the database log tables (ABSLOG and the ERP/EDI transfer logs that
 * PDAbsLog reads beside it): log rows are written once and read through the dynamic grid
 * queries of the base class.
 */
public abstract class PDGenericDatabaseLog<T extends PersistentObject> extends PersistenceDelegate<T> {

	/**
	 * A log row that cannot be written must not break the work being logged, nor log itself
	 * into the database again: the failure goes to the server's log file only and the caller
	 * carries on.
	 */
	protected void handleExceptionForDBLogWritingOnCreate(SQLException ex) {
		// Nothing is thrown. The entry names the concrete delegate and the SQL error code.
		ExceptionHandlerServer.addToLogOnly("Writing the database log failed (" + getClass().getSimpleName() + "): "
				+ ex.getMessage() + " [" + ex.getErrorCode() + "]");
	}
}
