/*
 * Loads DATABASESCRIPT rows into DatabaseScript objects and runs their text on the connection of
 * the current transaction. readScript maps every column after the id and is shared with the
 * customer-script reader, so any select feeding it must list the columns in the order of COLUMNS.
 * executeScript runs each statement that splitScript yields, one after another.
 * executeInvoiceScript prepares the script as one query and reports SQL failures in its result
 * list instead of throwing them.
 */
package obvatia.dal.database;

import obvatia.bl.database.DatabaseScript;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * Reads database scripts (DATABASESCRIPT) and runs them in the current transaction. A script is
 * either one PL/SQL block (starting with BEGIN or DECLARE) or SQL statements separated by ';'.
 * An invoice script is one query whose markers take the invoice id and then the language code;
 * the first column of its first row is the content of the file it produces.
 */
@Repository
@Scope("prototype")
public class PDDatabaseScript extends PersistenceDelegate<DatabaseScript> implements IPDDatabaseScript {

	/**
	 * The id is column 1 and readScript reads columns 2 to 10 in exactly this order, so a new
	 * column must be added here and in readScript at the same place.
	 */
	private static final String COLUMNS = "DATABASESCRIPT_ID, CODE, DESCRIPTION, SCRIPT, FILENAMEPREFIX, FILENAMEEXTENSION, "
			+ "STORELOCATION, SPECIFICLOCATION, SYSTEMUSER_ID, TIMESTAMP";

	public PDDatabaseScript() {
		LOAD = "select " + COLUMNS + " from DATABASESCRIPT where DATABASESCRIPT_ID = ?";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, DatabaseScript po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			// An unknown id gives no row; it is raised as an SQLException carrying the
			// NO_DATA_FOUND code, not returned as an empty object.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readScript(rs, po, 2);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads the columns after DATABASESCRIPT_ID, from index on.
	 */
	static int readScript(ResultSet rs, DatabaseScript ds, int index) throws SQLException {
		ds.setCode(rs.getString(index++));
		ds.setDescription(rs.getString(index++));
		ds.setScript(getStrFromReader(rs.getCharacterStream(index++)));
		ds.setFileNamePrefix(rs.getString(index++));
		ds.setFileNameExtension(rs.getString(index++));
		ds.setStoreLocation(rs.getInt(index++));
		ds.setSpecificLocation(rs.getString(index++));
		ds.setSystemUserID(rs.getLong(index++));
		ds.setTimestamp(rs.getTimestamp(index++));
		// Returns the index after the last column read, 11 when started at 2, so a caller can go
		// on reading extra columns after the script columns.
		return index;
	}

	@Override
	public ArrayList<DatabaseScript> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<DatabaseScript> list = new ArrayList<DatabaseScript>();
		String where = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// "0 = 0" lets the optional criteria be appended with " and " without checking whether
			// a where clause already exists.
			stmt = Transaction.getConnection().prepareStatement("select " + COLUMNS + " from DATABASESCRIPT where 0 = 0"
					+ (where == null ? "" : " and " + where) + " order by CODE");
			// getSQLWhere may return null; binding is skipped then, because the statement has no
			// markers.
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				DatabaseScript ds = new DatabaseScript(rs.getLong(1));
				readScript(rs, ds, 2);
				list.add(ds);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return list;
	}

	@Override
	public void executeScript(DatabaseScript ds) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		Statement stmt = null;
		try {
			stmt = con.createStatement();
			// Statements run in script order on one Statement; the first failure ends the loop,
			// and the statements before it have already run in the transaction.
			for (String sql : splitScript(ds.getScript())) {
				stmt.execute(sql);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e, ds.getCode());
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public List<Object> executeInvoiceScript(DatabaseScript ds, long invoiceHeaderID, String languageCode) throws ServerArchipelException {
		List<Object> result = new ArrayList<Object>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// A trailing ';' and the whitespace after it are stripped, so "select X from Y;\n" is
			// prepared as "select X from Y".
			stmt = Transaction.getConnection().prepareStatement(ds.getScript().trim().replaceAll(";\\s*$", ""));
			// The number of markers decides the binding: 0 binds nothing, 1 binds only the invoice
			// id, 2 binds the id and then the language code.
			int markers = stmt.getParameterMetaData().getParameterCount();
			if (markers > 0) {
				stmt.setLong(1, invoiceHeaderID);
			}
			if (markers > 1) {
				stmt.setString(2, languageCode);
			}
			rs = stmt.executeQuery();
			// Only the first column of the first row is used; a query returning no rows still
			// reports success, with null as the content.
			result.add(rs.next() ? rs.getClob(1) : null);
			result.add(Integer.valueOf(0));
			result.add("");
		} catch (SQLException e) {
			// The error is only logged, and the list is rebuilt, so callers always get three
			// entries: null, 1 and the error message.
			ExceptionHandlerServer.handleWithLogOnly(e, ds.getCode());
			result.clear();
			result.add(null);
			result.add(Integer.valueOf(1));
			result.add(e.getMessage());
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * The statements of a script: a PL/SQL block whole, otherwise split at ';' ending a line.
	 */
	static List<String> splitScript(String script) {
		List<String> statements = new ArrayList<String>();
		// A null or blank script yields no statements, so executeScript then runs nothing.
		if (script == null || script.trim().isEmpty()) {
			return statements;
		}
		String trimmed = script.trim();
		String head = trimmed.toUpperCase();
		if (head.startsWith("BEGIN") || head.startsWith("DECLARE")) {
			// The block is kept whole, because its inner ';' end statements inside the block;
			// lines holding only '/' are removed.
			statements.add(trimmed.replaceAll("(?m)^\\s*/\\s*$", "").trim());
			return statements;
		}
		// Splits only at a ';' that ends a line or the text, so "delete from A;\ninsert into B
		// values (1);" gives two statements while a ';' inside a line, as in 'a;b', stays; parts
		// that are empty after trimming are dropped.
		for (String part : trimmed.split(";\\s*(\\r?\\n|$)")) {
			if (!part.trim().isEmpty()) {
				statements.add(part.trim());
			}
		}
		return statements;
	}
}
