package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.WebMenuGroup;
import obvatia.bl.applicationaccess.WebMenuDialog;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * WebMenuDialog rows (WEBMENUDIALOG).
 */
@Repository
@Scope("prototype")
public class PDWebMenuDialog extends PersistenceDelegate<WebMenuDialog> implements IPDWebMenuDialog {

	private static final String FIELDS = "WEBMENUDIALOG_ID, SEQUENCENUMBER, WEBMENUGROUP_ID, DIALOG_ID, SYSTEMUSER_ID, TIMESTAMP";

	public PDWebMenuDialog() {
		CREATE = "insert into WEBMENUDIALOG (" + FIELDS + ") values (" + getParams(6) + ")";
		STORE = "update WEBMENUDIALOG set SEQUENCENUMBER = ?, WEBMENUGROUP_ID = ?, DIALOG_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEBMENUDIALOG_ID = ?";
		REMOVE = "delete from WEBMENUDIALOG where WEBMENUDIALOG_ID = ?";
		LOAD = "select " + FIELDS + " from WEBMENUDIALOG where WEBMENUDIALOG_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, WebMenuDialog po, long sysUserID) throws Exception {
		long id = po.getID() > 0 ? po.getID() : getTableNextID("WEBMENUDIALOG");
		stmt.setLong(1, id);
		bind(stmt, po, sysUserID, 2);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, WebMenuDialog po, long sysUserID) throws Exception {
		int index = bind(stmt, po, sysUserID, 1);
		stmt.setLong(index, po.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	private static int bind(PreparedStatement stmt, WebMenuDialog po, long sysUserID, int index) throws SQLException {
		stmt.setShort(index++, po.getSequenceNumber());
		PDAbsLogProcessJob.setId(stmt, index++, po.getWebMenuGroup() != null ? po.getWebMenuGroup().getID() : 0);
		PDAbsLogProcessJob.setId(stmt, index++, po.getDialog() != null ? po.getDialog().getID() : 0);
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		return index;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, WebMenuDialog po) throws Exception {
		stmt.setLong(1, po.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			read(rs, po);
		} finally {
			DbUtils.close(rs);
		}
	}

	static void read(ResultSet rs, WebMenuDialog po) throws SQLException {
		po.setID(rs.getLong(1));
		int index = 2;
		long id;
		po.setSequenceNumber(rs.getShort(index++));
		id = rs.getLong(index++);
		po.setWebMenuGroup(rs.wasNull() ? null : new WebMenuGroup(id));
		id = rs.getLong(index++);
		po.setDialog(rs.wasNull() ? null : new Dialogs(id));
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index++));
	}

	@Override
	public ArrayList<WebMenuDialog> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = sc != null ? getSQLWhere(sc) : null;
		return list("select " + FIELDS + " from WEBMENUDIALOG" + (where != null ? " where " + where : "") + " order by WEBMENUDIALOG_ID", sc, where != null);
	}

	/** The rows the statement selects (FIELDS first); the criteria's values are bound after the given ones. */
	private ArrayList<WebMenuDialog> list(String sql, SelectionCriteria sc, boolean bindCriteria, Object... params) throws ServerArchipelException {
		ArrayList<WebMenuDialog> result = new ArrayList<>();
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
				WebMenuDialog po = new WebMenuDialog();
				read(rs, po);
				result.add(po);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	private Object value(String sql, Object... params) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++)
				bindValue(stmt, i + 1, params[i]);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getObject(1) : null;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public boolean existsWebMenuDialog(long webMenuDialogID) throws ServerArchipelException {
		return value("select WEBMENUDIALOG_ID from WEBMENUDIALOG where WEBMENUDIALOG_ID = ?", webMenuDialogID) != null;
	}
}
