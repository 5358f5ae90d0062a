/*
 * Maps WEBUSERRESETPASSWORD rows (id, token, system user, timestamp) to WebUserResetPassword
 * objects and back. The constructor sets the base class's SQL for create, store, remove, load and
 * lock. readDataIntoObject and bindFields match those statements by column position, and
 * getCollection and select read lists of rows through rows.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.customer.WebUserResetPassword;

import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate for WEBUSERRESETPASSWORD rows (web user reset password): one column per field, references to other
 * rows as their ids.
 */
@Repository
@Scope("prototype")
public class PDWebUserResetPassword extends PersistenceDelegate<WebUserResetPassword> implements IPDWebUserResetPassword {

	/**
	 * readDataIntoObject reads these four columns in this exact order, so the two must change
	 * together.
	 */
	private static final String COLUMNS = "T.WEBUSERRESETPASSWORD_ID, T.TOKEN, T.SYSTEMUSER_ID, T.TIMESTAMP";

	public PDWebUserResetPassword() {
		ID_TABLE = "WEBUSERRESETPASSWORD";
		CREATE = "insert into WEBUSERRESETPASSWORD (WEBUSERRESETPASSWORD_ID, TOKEN, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(4) + ")";
		STORE = "update WEBUSERRESETPASSWORD set TOKEN = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEBUSERRESETPASSWORD_ID = ?";
		REMOVE = "delete from WEBUSERRESETPASSWORD where WEBUSERRESETPASSWORD_ID = ?";
		LOAD = "select " + COLUMNS + " from WEBUSERRESETPASSWORD T where T.WEBUSERRESETPASSWORD_ID = ?";
		// Locks the row with for update and reads who changed it last and when.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from WEBUSERRESETPASSWORD where WEBUSERRESETPASSWORD_ID = ? for update";
	}

	/** Reads the COLUMNS of the current row into po. */
	@Override
	public int readDataIntoObject(ResultSet rs, WebUserResetPassword po, int i) throws SQLException {
		// Reading starts at position i and the method returns the position after the last column
		// read, so a caller can go on reading later columns of the same row.
		po.setID(rs.getLong(i++));
		po.setToken(rs.getString(i++));
		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i++));
		return i;
	}

	@Override
	protected int bindFields(PreparedStatement stmt, WebUserResetPassword po, long sysUserID, int i) throws SQLException {
		// Binds token, user and time starting at position i and returns the next free position.
		// This lets the caller put the id before these values (CREATE, where the id is first) or
		// after them (STORE, where it is last).
		stmt.setString(i++, po.getToken());
		// The user written is the sysUserID argument, not the user held by po.
		stmt.setLong(i++, sysUserID);
		// TIMESTAMP is always the time of writing, not the timestamp held by po.
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	@Override
	public ArrayList<WebUserResetPassword> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// The 0=0 condition lets any further condition be appended with "and". A null sc, or
		// criteria that give no where, select every row.
		String where = sc == null ? null : getSQLWhere(sc);
		return rows("select " + COLUMNS + " from WEBUSERRESETPASSWORD T where 0=0"
				+ (where != null ? " and " + where : "") + " order by T.WEBUSERRESETPASSWORD_ID", sc, rs -> {
			WebUserResetPassword po = new WebUserResetPassword();
			readDataIntoObject(rs, po, 1);
			return po;
		});
	}

	/** The rows matching the condition (over alias T), with its parameters bound in order. */
	protected ArrayList<WebUserResetPassword> select(String where, Object... params) throws ServerArchipelException {
		return rows("select " + COLUMNS + " from WEBUSERRESETPASSWORD T where " + where + " order by T.WEBUSERRESETPASSWORD_ID", rs -> {
			WebUserResetPassword po = new WebUserResetPassword();
			readDataIntoObject(rs, po, 1);
			return po;
		}, params);
	}
	/** Removes the reset-password request of the web user, if there is one. */
	public void removeSilently(long webUserID) throws ServerArchipelException {
		removeRecords("WEBUSERRESETPASSWORD", "WEBUSERRESETPASSWORD_ID", webUserID);
	}
}
