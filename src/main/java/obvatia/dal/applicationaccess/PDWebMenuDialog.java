/*
 * Stores the entries of web menu groups, each row placing one dialog at a sequence number in one
 * group. bindFields and read share the column order of FIELDS, with the ID first, and
 * getCollection reads its rows back through read.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.WebMenuGroup;
import obvatia.bl.applicationaccess.WebMenuDialog;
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
public class PDWebMenuDialog extends PDTableRows<WebMenuDialog> implements IPDWebMenuDialog {

	/**
	 * The 6 given to getParams matches these columns. STORE lists the same fields without the ID,
	 * which it binds last.
	 */
	private static final String FIELDS = "WEBMENUDIALOG_ID, SEQUENCENUMBER, WEBMENUGROUP_ID, DIALOG_ID, SYSTEMUSER_ID, TIMESTAMP";

	public PDWebMenuDialog() {
		super("WEBMENUDIALOG");
		CREATE = "insert into WEBMENUDIALOG (" + FIELDS + ") values (" + getParams(6) + ")";
		STORE = "update WEBMENUDIALOG set SEQUENCENUMBER = ?, WEBMENUGROUP_ID = ?, DIALOG_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEBMENUDIALOG_ID = ?";
		REMOVE = "delete from WEBMENUDIALOG where WEBMENUDIALOG_ID = ?";
		LOAD = "select " + FIELDS + " from WEBMENUDIALOG where WEBMENUDIALOG_ID = ?";
	}

	@Override
	protected int bindFields(PreparedStatement stmt, WebMenuDialog po, long sysUserID, int index) throws SQLException {
		// The sequence number is bound as a short, and references missing on po pass 0 to setId.
		stmt.setShort(index++, po.getSequenceNumber());
		PDAbsLogProcessJob.setId(stmt, index++, po.getWebMenuGroup() != null ? po.getWebMenuGroup().getID() : 0);
		PDAbsLogProcessJob.setId(stmt, index++, po.getDialog() != null ? po.getDialog().getID() : 0);
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		return index;
	}

	static void read(ResultSet rs, WebMenuDialog po) throws SQLException {
		po.setID(rs.getLong(1));
		int index = 2;
		long id;
		// wasNull after each key read keeps a NULL group or dialog as null rather than a stub with
		// ID 0.
		po.setSequenceNumber(rs.getShort(index++));
		id = rs.getLong(index++);
		po.setWebMenuGroup(rs.wasNull() ? null : new WebMenuGroup(id));
		id = rs.getLong(index++);
		po.setDialog(rs.wasNull() ? null : new Dialogs(id));
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index++));
	}

	@Override
	protected WebMenuDialog newRow() {
		return new WebMenuDialog();
	}

	@Override
	protected void readRow(ResultSet rs, WebMenuDialog po) throws SQLException {
		read(rs, po);
	}

	@Override
	public ArrayList<WebMenuDialog> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = sc != null ? getSQLWhere(sc) : null;
		// Criteria values are bound only when getSQLWhere gives a clause; rows come in ID order.
		return list("select " + FIELDS + " from WEBMENUDIALOG" + (where != null ? " where " + where : "") + " order by WEBMENUDIALOG_ID", sc, where != null);
	}

	@Override
	public boolean existsWebMenuDialog(long webMenuDialogID) throws ServerArchipelException {
		// value returns null when the select finds no row, so a non-null result means the ID
		// exists.
		return value("select WEBMENUDIALOG_ID from WEBMENUDIALOG where WEBMENUDIALOG_ID = ?", webMenuDialogID) != null;
	}
}
