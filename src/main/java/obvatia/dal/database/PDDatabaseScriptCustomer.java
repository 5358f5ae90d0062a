/*
 * Reads the scripts linked to one customer by joining DATABASESCRIPTCUSTOMER to DATABASESCRIPT.
 * Each row is mapped by PDDatabaseScript.readScript, so the select list here must keep the column
 * order of that class. SQL errors are passed to ExceptionHandlerServer.handle.
 */
package obvatia.dal.database;

import obvatia.bl.database.DatabaseScript;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * Reads the database scripts linked to a customer (DATABASESCRIPTCUSTOMER).
 */
@Repository
@Scope("prototype")
public class PDDatabaseScriptCustomer implements IPDDatabaseScriptCustomer {

	/**
	 * The customer id is the only marker; the join has no distinct, so a script linked twice to
	 * the same customer is returned twice.
	 */
	private static final String SELECT_FOR_CUSTOMER = "select DS.DATABASESCRIPT_ID, DS.CODE, DS.DESCRIPTION, DS.SCRIPT, "
			+ "DS.FILENAMEPREFIX, DS.FILENAMEEXTENSION, DS.STORELOCATION, DS.SPECIFICLOCATION, DS.SYSTEMUSER_ID, DS.TIMESTAMP "
			+ "from DATABASESCRIPTCUSTOMER DSC, DATABASESCRIPT DS "
			+ "where DSC.DATABASESCRIPT_ID = DS.DATABASESCRIPT_ID and DSC.CUSTOMER_ID = ? "
			+ "order by DS.CODE";

	/**
	 * The scripts linked to the customer, by code.
	 */
	@Override
	public List<DatabaseScript> getDatabaseScriptsForInvoice(long customerID) throws ServerArchipelException {
		List<DatabaseScript> scripts = new ArrayList<DatabaseScript>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(SELECT_FOR_CUSTOMER);
			stmt.setLong(1, customerID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				DatabaseScript ds = new DatabaseScript(rs.getLong(1));
				// Reading starts at column 2 because column 1, the script id, has already gone to
				// the constructor.
				PDDatabaseScript.readScript(rs, ds, 2);
				scripts.add(ds);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// A customer without linked scripts gets an empty list, not null.
		return scripts;
	}
}
