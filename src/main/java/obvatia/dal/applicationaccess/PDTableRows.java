package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * The delegates of one table whose statements list the table's ID first and its other fields
 * after it: creating, storing and loading one row, bound by the delegate's bindRow and read by its
 * readRow, and listing the rows a statement selects.
 */
public abstract class PDTableRows<P extends PersistentObject> extends PersistenceDelegate<P> {

	private final String table;

	protected PDTableRows(String table) {
		this.table = table;
	}

	/** Binds the fields after the ID, from index on, for CREATE and STORE; returns the next index. */
	protected abstract int bindRow(PreparedStatement stmt, P po, long sysUserID, int index) throws SQLException;

	/** A new, empty object of the table. */
	protected abstract P newRow();

	/** Reads the row rs stands on (the table's fields first) into po. */
	protected abstract void readRow(ResultSet rs, P po) throws SQLException;

	@Override
	public long create(PreparedStatement stmt, P po, long sysUserID) throws Exception {
		long id = po.getID() > 0 ? po.getID() : getTableNextID(table);
		stmt.setLong(1, id);
		bindRow(stmt, po, sysUserID, 2);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, P po, long sysUserID) throws Exception {
		int index = bindRow(stmt, po, sysUserID, 1);
		stmt.setLong(index, po.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, P po) throws Exception {
		stmt.setLong(1, po.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readRow(rs, po);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** The rows the statement selects (the table's fields first); the criteria's values are bound after the given ones. */
	protected ArrayList<P> list(String sql, SelectionCriteria sc, boolean bindCriteria, Object... params) throws ServerArchipelException {
		ArrayList<P> result = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			int index = 1;
			for (Object p : params)
				bindValue(stmt, index++, p);
			if (bindCriteria)
				doBindVariables(index, stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				P po = newRow();
				readRow(rs, po);
				result.add(po);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** The first column of the first row that sql finds with params, or null. */
	protected static Object value(String sql, Object... params) throws ServerArchipelException {
		return firstRow(sql, rs -> rs.getObject(1), params);
	}
}
