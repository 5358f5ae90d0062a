package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * The delegates of one table whose statements list the table's ID first and its other fields
 * after it: one row is created and stored by PersistenceDelegate's defaults over the delegate's
 * bindFields and read by its readRow, and rows a statement selects are listed.
 */
public abstract class PDTableRows<P extends PersistentObject> extends PersistenceDelegate<P> {

	protected PDTableRows(String table) {
		// Each subclass names its table once here and then sets CREATE, STORE, REMOVE and LOAD
		// itself.
		ID_TABLE = table;
	}

	/** A new, empty object of the table. */
	protected abstract P newRow();

	/** Reads the row rs stands on (the table's fields first) into po. */
	protected abstract void readRow(ResultSet rs, P po) throws SQLException;

	/** Reads the row from the first column on (readRow); returns the index after the last column. */
	@Override
	public int readDataIntoObject(ResultSet rs, P po, int startIndex) throws SQLException {
		readRow(rs, po);
		// The result is the column count plus one. For example, the 11 UNIQUEIDCONFIGURATION
		// columns give 12.
		return rs.getMetaData().getColumnCount() + 1;
	}

	/** The rows the statement selects (the table's fields first); the criteria's values are bound after the given ones. */
	protected ArrayList<P> list(String sql, SelectionCriteria sc, boolean bindCriteria, Object... params) throws ServerArchipelException {
		// With bindCriteria false no criteria are passed on, so only params are bound. Subclasses
		// pass false when the criteria produced no where clause, so no markers are left unfilled.
		return rowsParamsFirst(sql, bindCriteria ? sc : null, rs -> {
			// A fresh object is made for every row, so no two list elements share state.
			P po = newRow();
			readRow(rs, po);
			return po;
		}, params);
	}

	/** The first column of the first row that sql finds with params, or null. */
	protected static Object value(String sql, Object... params) throws ServerArchipelException {
		// The result is also null when the first column of the found row is SQL NULL.
		return firstRow(sql, rs -> rs.getObject(1), params);
	}
}
