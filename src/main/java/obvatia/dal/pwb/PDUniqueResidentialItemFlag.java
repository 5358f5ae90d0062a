/*
 * Maps rows of UNIQUERESIDENTIALITEMFLAG, which link a residential item to a flag with a start
 * date, free text, user id and timestamp, to UniqueResidentialItemFlag objects and back. The
 * constructor hands the insert, update and delete SQL to the PDPOChild base, and create, store and
 * remove fill in the statements they receive. The loaders run their own queries on the connection
 * from Transaction.getConnection, close the result set and statement but not the connection, and
 * pass any error to ExceptionHandlerServer and return null.
 */
package obvatia.dal.pwb;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.Flag;
import obvatia.bl.pwb.UniqueResidentialItemFlag;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Persists the <code>UniqueResidentialItemFlag</code> DO in the database.
 * 
 */
@Repository
public final class PDUniqueResidentialItemFlag extends PDPOChild<UniqueResidentialItemFlag>
		implements IPDUniqueResidentialItemFlag {

	/**
	 * The three strings are passed in the order insert, update, delete. Their placeholder order
	 * must match createOrStore and remove: the insert takes the keys first, the update takes them
	 * last.
	 */
	public PDUniqueResidentialItemFlag() {
		super("insert into UNIQUERESIDENTIALITEMFLAG (UNIQUERESIDENTIALITEM_ID, flag_id, startdate, freetextitem, "
				+ "systemuser_id, timestamp) values (?, ?, ?, ?, ?, ?)",
				"update UNIQUERESIDENTIALITEMFLAG set startdate = ?, freetextitem = ?, systemuser_id = ?, "
						+ "timestamp = ?  "
						+ " where UNIQUERESIDENTIALITEM_ID = ? and flag_id = ?",
				"delete from UNIQUERESIDENTIALITEMFLAG where UNIQUERESIDENTIALITEM_ID = ? " + "and flag_id = ? ");
	}

	@Override
	public ArrayList<UniqueResidentialItemFlag> loadAll(long parentID) throws ServerArchipelException {
		// Delegates with justActive true, so this form returns only flags already started by
		// today, in priority order.
		return loadAll(parentID, true);
	}

	/**
	 * Load all <code>Flag</code>-s derived from <code>UniqueItem</code> by it's
	 * id.
	 * 
	 * @param parentID the id of the parent <code>UniqueItem</code>.
	 * @param justActive if true then the flags will be ordered by priority and
	 *        just active flags will be loaded.
	 */
	@Override
	public ArrayList<UniqueResidentialItemFlag> loadAll(long parentID, boolean justActive)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmtLoadAll = null;
		ResultSet rs = null;

		try {
			// Without justActive every row for the parent is returned in no set order. The active
			// query joins FLAG, so rows whose flag_id has no FLAG row are left out. It keeps rows
			// with a start date up to today and orders by priority ascending, then by the newer
			// flag timestamp among equal priorities.
			String sqlStatement = "select UNIQUERESIDENTIALITEM_ID, flag_id, startdate, freetextitem,"
					+ " systemuser_id, timestamp "
					+ " from UNIQUERESIDENTIALITEMFLAG where UNIQUERESIDENTIALITEM_ID = ?";
			if (justActive) {
				sqlStatement = "select UNIQUERESIDENTIALITEMFLAG.UNIQUERESIDENTIALITEM_ID, UNIQUERESIDENTIALITEMFLAG.FLAG_ID, UNIQUERESIDENTIALITEMFLAG.STARTDATE," + 
						"         UNIQUERESIDENTIALITEMFLAG.FREETEXTITEM, UNIQUERESIDENTIALITEMFLAG.SYSTEMUSER_ID, UNIQUERESIDENTIALITEMFLAG.TIMESTAMP " + 
						"     from UNIQUERESIDENTIALITEMFLAG, FLAG " + 
						"     where UNIQUERESIDENTIALITEMFLAG.UNIQUERESIDENTIALITEM_ID = ? and " + 
						"             FLAG.FLAG_ID = UNIQUERESIDENTIALITEMFLAG.FLAG_ID and " + 
						"             UNIQUERESIDENTIALITEMFLAG.STARTDATE <= ? " + 
						"     order by FLAG.PRIORITY asc, FLAG.TIMESTAMP desc";
			}

			stmtLoadAll = con.prepareStatement(sqlStatement);
			stmtLoadAll.setLong(1, parentID);
			if (justActive) {
				// The second placeholder exists only in the active query, so it must be bound only
				// in that case; it gets today's date.
				stmtLoadAll.setDate(2, new Date(System.currentTimeMillis()));
			}

			rs = stmtLoadAll.executeQuery();
			UniqueResidentialItemFlag uif = null;
			ArrayList<UniqueResidentialItemFlag> uniqueItemFlags = new ArrayList<UniqueResidentialItemFlag>();
			while (rs.next()) {
				// Column 1 repeats the parent id already bound as a parameter, so reading starts
				// at column 2. The index++ order must follow the select list: 2 flag id, 3 start
				// date, 4 free text, 5 user, 6 timestamp.
				int index = 2;
				uif = new UniqueResidentialItemFlag(rs.getLong(index++));

				try {
					// A failure in genericLoadInfo is only handled; the row is still added with
					// its link columns set.
					genericLoadInfo(uif, Flag.class);
				} catch (ServerArchipelException sae) {
					ExceptionHandlerServer.handle(sae);
				}

				uif.setStartDate(rs.getDate(index++));
				uif.setFreeText(rs.getString(index++));
				uif.setSystemUserID(rs.getLong(index++));
				uif.setTimestamp(rs.getTimestamp(index++));

				uniqueItemFlags.add(uif);
			}

			return uniqueItemFlags;
		} catch (Exception sqle) {
			// Callers get null on any error, while an empty list means no matching rows.
			ExceptionHandlerServer.handle(sqle);

			return null;
		} finally {
			try {
				DbUtils.close(rs);

				if (stmtLoadAll != null) {
					stmtLoadAll.close();
				}
			} catch (SQLException sqle) {
				ExceptionHandlerServer.handle(sqle);
			}
		}
	}

	/**
	 * The index shifts with the operation. For create, the parent and flag ids are parameters 1
	 * and 2 and the data is 3 to 6. For update, the data is 1 to 4 and the keys are 5 and 6,
	 * matching the where clause.
	 */
	public long createOrStore(PreparedStatement stmt, long parentID, PersistentObject po, long sysUserID,
			boolean createOperation) throws SQLException {
		UniqueResidentialItemFlag uniqueitemflag = (UniqueResidentialItemFlag) po;
		int index = 1;
		if (createOperation) {
			stmt.setLong(index++, parentID);
			stmt.setLong(index++, uniqueitemflag.getID());
		}

		stmt.setDate(index++, uniqueitemflag.getStartDate());
		stmt.setString(index++, uniqueitemflag.getFreeText());
		stmt.setLong(index++, sysUserID);
		// The stored timestamp is the current time, not a value read from the object.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

		if (!createOperation) {
			stmt.setLong(index++, parentID);
			stmt.setLong(index++, uniqueitemflag.getID());
		}

		int rows = stmt.executeUpdate();
		if (!createOperation) {
			// Only an update that changes no row is treated as an error, raised with NO_DATA_FOUND
			// as the vendor code. An insert's row count is not checked.
			if (rows == 0) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		}

		// The row is keyed by the pair of parent id and flag id, so the flag id is returned and
		// nothing is generated.
		return uniqueitemflag.getID();
	}

	@Override
	public long create(PreparedStatement stmt, long parentID, UniqueResidentialItemFlag po, long sysUserID)
			throws SQLException {
		return createOrStore(stmt, parentID, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, long parentID, UniqueResidentialItemFlag po, long sysUserID)
			throws SQLException {
		createOrStore(stmt, parentID, po, sysUserID, false);
	}

	@Override
	public long getParentID(PersistentObject po) {
		// The parent id is read from the object itself rather than passed in.
		UniqueResidentialItemFlag uniqueitemflag = (UniqueResidentialItemFlag) po;
		return uniqueitemflag.getUniqueResidentialItemID();
	}

	@Override
	protected void remove(PreparedStatement stmt, long parentID, UniqueResidentialItemFlag po) throws SQLException {
		// Binds the two keys in the delete's order. The result of execute is ignored, so deleting
		// a pair that does not exist raises nothing.
		stmt.setLong(1, parentID);
		stmt.setLong(2, po.getID());

		stmt.execute();
	}

	@Override
	public String getErrorMessage(PersistentObject po) {
		UniqueResidentialItemFlag uniqueitemflag = (UniqueResidentialItemFlag) po;
		// The message names the flag by its code.
		return "Flag " + uniqueitemflag.getCode() + " cannot be saved!";
	}

	@Override
	public UniqueResidentialItemFlag getUniqueItemFlag(long uniqueItemID, long flagID)
			throws ServerArchipelException {
		// Looks up one row by its composite key and reads only the first result. It returns null
		// both when no row exists and when an error is handled, without applying a start-date
		// filter.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			String sqlStatement = "select UNIQUERESIDENTIALITEM_ID, flag_id, startdate, freetextitem,"
					+ " systemuser_id, timestamp "
					+ " from UNIQUERESIDENTIALITEMFLAG where UNIQUERESIDENTIALITEM_ID = ? and FLAG_ID = ? ";


			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, uniqueItemID);
			stmt.setLong(2, flagID);

			rs = stmt.executeQuery();
			if (!rs.next()) {
				return null;
			}

			UniqueResidentialItemFlag uif = new UniqueResidentialItemFlag(rs.getLong(2));
			try {
				genericLoadInfo(uif, Flag.class);
			} catch (ServerArchipelException sae) {
				ExceptionHandlerServer.handle(sae);
			}

			uif.setStartDate(rs.getDate(3));
			uif.setFreeText(rs.getString(4));
			uif.setSystemUserID(rs.getLong(5));
			uif.setTimestamp(rs.getTimestamp(6));

			return uif;

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public ArrayList<UniqueResidentialItemFlag> loadResidentialFlagsForWeb(long parentID, long webUserLangID)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmtLoadAll = null;
		ResultSet rs = null;

		try {
			// The language id is parameter 1 because the description subquery in the select list
			// comes before the where clause. The query returns only flags marked
			// Useinwebapplication 'Y', whatever their start date, and also selects code, priority
			// and the minimum selectable value of any automaticflag rows.
			String sqlStatement = "select UNIQUERESIDENTIALITEMFLAG.UNIQUERESIDENTIALITEM_ID,\n" + 
					"       UNIQUERESIDENTIALITEMFLAG.FLAG_ID,\n" + 
					"       UNIQUERESIDENTIALITEMFLAG.STARTDATE,\n" + 
					"       UNIQUERESIDENTIALITEMFLAG.FREETEXTITEM,\n" + 
					"       UNIQUERESIDENTIALITEMFLAG.SYSTEMUSER_ID,\n" + 
					"       UNIQUERESIDENTIALITEMFLAG.TIMESTAMP,\n" + 
					"       (select description from FLAG_DESC fdesc where fdesc.flag_id = FLAG.FLAG_ID \n" + 
					"       and fdesc.language_id = ? ),\n" + 
					"       FLAG.Code,FLAG.PRIORITY,\n" + 
					"\t\t\t\t(select min(selectable) from automaticflag where automaticflag.flag_id = FLAG.flag_id)\n" +
					"  from UNIQUERESIDENTIALITEMFLAG, FLAG\n" + 
					" where UNIQUERESIDENTIALITEMFLAG.UNIQUERESIDENTIALITEM_ID = ?\n" + 
					"   and FLAG.FLAG_ID = UNIQUERESIDENTIALITEMFLAG.FLAG_ID\n" + 
					"   and FLAG.Useinwebapplication = 'Y'\n" + 
					" order by FLAG.PRIORITY asc, FLAG.TIMESTAMP desc";

			stmtLoadAll = con.prepareStatement(sqlStatement);
			
			stmtLoadAll.setLong(1, webUserLangID);
			stmtLoadAll.setLong(2, parentID);
			
			rs = stmtLoadAll.executeQuery();
			
			ArrayList<UniqueResidentialItemFlag> uniqueItemFlags = new ArrayList<UniqueResidentialItemFlag>();
			while (rs.next()) {
				// genericLoadInfo is not called here; the code, priority and description come from
				// the query itself.
				UniqueResidentialItemFlag uif = new UniqueResidentialItemFlag(rs.getLong(2));

				uif.setStartDate(rs.getDate(3));
				uif.setFreeText(rs.getString(4));
				uif.setSystemUserID(rs.getLong(5));
				uif.setTimestamp(rs.getTimestamp(6));
				uif.addDescription(new DescriptionObject('X', null, rs.getString(7)));
				uif.setCode(rs.getString(8));
				uif.setPriority(rs.getShort(9));
				
				// wasNull must be checked right after getString on column 10. A null means no
				// automaticflag row exists, so the flag is not automatic. For example, rows 'Y'
				// and 'N' give min 'N', since 'N' sorts before 'Y', and the flag is marked
				// automatic and not selectable.
				String selectable = rs.getString(10);
				if (!rs.wasNull()) {
					uif.setAutoFlag(true);
					uif.setAutoNotSelectableFlag("N".equals(selectable));
				} else {
					uif.setAutoFlag(false);
					uif.setAutoNotSelectableFlag(false);
				}

				uniqueItemFlags.add(uif);
			}

			return uniqueItemFlags;
		} catch (Exception sqle) {
			ExceptionHandlerServer.handle(sqle);

			return null;
		} finally {
			try {
				DbUtils.close(rs);

				if (stmtLoadAll != null) {
					stmtLoadAll.close();
				}
			} catch (SQLException sqle) {
				ExceptionHandlerServer.handle(sqle);
			}
		}
	}

	@Override
	public void removeFlags(long uniqueResidentialItemID, Date scanDate, long dialogID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;

		try {
			stmt = con.prepareStatement("delete from uniqueresidentialitemflag urif\n" + 
					" where urif.uniqueresidentialitem_id = ?\n" + 
					"   and urif.startdate <= ?\n" + 
					"   and urif.flag_id in (select f.flag_id\n" + 
					"                          from flag f, flagoptions fo\n" + 
					"                         where f.flag_id = fo.flag_id\n" + 
					"                           and fo.remove = 'Y'\n" + 
					"                           and fo.dialog_id = ?)");
			
			stmt.setLong(1, uniqueResidentialItemID);
			stmt.setDate(2, scanDate);
			stmt.setLong(3, dialogID);

			stmt.executeUpdate();

		} catch (Exception sqle) {
			ExceptionHandlerServer.handle(sqle);
		} finally {
			DbUtils.close(stmt);
		}
	}
	
	@Override
	public ArrayList<UniqueResidentialItemFlag> loadAllActiveAndNonActiveForUniqueItemResidentailScan(long parentID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmtLoadAll = null;
		ResultSet rs = null;

		try {
			String sqlStatement = "select UNIQUERESIDENTIALITEMFLAG.UNIQUERESIDENTIALITEM_ID, UNIQUERESIDENTIALITEMFLAG.FLAG_ID, UNIQUERESIDENTIALITEMFLAG.STARTDATE," + 
					"         UNIQUERESIDENTIALITEMFLAG.FREETEXTITEM, UNIQUERESIDENTIALITEMFLAG.SYSTEMUSER_ID, UNIQUERESIDENTIALITEMFLAG.TIMESTAMP " + 
					"     from UNIQUERESIDENTIALITEMFLAG, FLAG " + 
					"     where UNIQUERESIDENTIALITEMFLAG.UNIQUERESIDENTIALITEM_ID = ? and " + 
					"             FLAG.FLAG_ID = UNIQUERESIDENTIALITEMFLAG.FLAG_ID " + 
					"     order by FLAG.PRIORITY asc, FLAG.TIMESTAMP desc";


			stmtLoadAll = con.prepareStatement(sqlStatement);
			stmtLoadAll.setLong(1, parentID);
			

			rs = stmtLoadAll.executeQuery();
			UniqueResidentialItemFlag uif = null;
			ArrayList<UniqueResidentialItemFlag> uniqueItemFlags = new ArrayList<UniqueResidentialItemFlag>();
			while (rs.next()) {
				int index = 2;
				uif = new UniqueResidentialItemFlag(rs.getLong(index++));
				uif.setStartDate(rs.getDate(index++));
				uif.setFreeText(rs.getString(index++));
				uif.setSystemUserID(rs.getLong(index++));
				uif.setTimestamp(rs.getTimestamp(index++));

				uniqueItemFlags.add(uif);
			}

			return uniqueItemFlags;
		} catch (Exception sqle) {
			ExceptionHandlerServer.handle(sqle);

			return null;
		} finally {
			try {
				DbUtils.close(rs);

				if (stmtLoadAll != null) {
					stmtLoadAll.close();
				}
			} catch (SQLException sqle) {
				ExceptionHandlerServer.handle(sqle);
			}
		}
	}
}
