/*
 * Persists MUAWEARERPROFILE rows, one per wearer ID, holding login, PIN and notification settings.
 * The constructor assigns the insert, update, delete, single-row select and lock SQL built by the
 * static helpers to the inherited statement fields. Their column lists must stay aligned with the
 * bind order in createOrStore and the read order in loadInfo and getCollection. getCollection
 * filters by SelectionCriteria, loadWearerProfile turns a missing row into null, and isPinValid
 * checks a PIN against the stored value in SQL.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.MUAWearerProfile;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.springframework.stereotype.Repository;

@Repository
public final class PDMUAWearerProfile extends PersistenceDelegate<MUAWearerProfile>
	implements IPDMUAWearerProfile {

	public PDMUAWearerProfile() {

		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();

	}

	/**
	 * Runs the select-all query, appending the criteria's where fragment after " AND " and binding
	 * its variables only when a fragment exists; with none, every profile row is returned.
	 */
	@Override
	public ArrayList<MUAWearerProfile> getCollection(
		SelectionCriteria sc) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;


		ArrayList<MUAWearerProfile> al = null;

		try {

			String sqlStatement = getSQLSelectAll();

			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}

			stmt = con.prepareStatement(sqlStatement);

			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}

			rs = stmt.executeQuery();

			al = new ArrayList<>(rs.getFetchSize());

			while (rs.next()) {
				// Reads columns 1 to 14 in the order of getSQLSelectAll; for the Y/N columns,
				// anything other than "Y" reads as false.
				int index = 1;

				MUAWearerProfile muawearerprofile = new MUAWearerProfile(rs.getLong(index++));
				muawearerprofile.setInactiveDate(rs.getDate(index++));
				muawearerprofile.setPin(rs.getString(index++));
				muawearerprofile.setStartLockTime(rs.getTimestamp(index++));
				
				muawearerprofile.setFailedLoginCount(rs.getInt(index++));
				muawearerprofile.setWelcomeStatus(rs.getInt(index++));
				muawearerprofile.setPhoneNumber(rs.getString(index++));
				muawearerprofile.setSystemUserID(rs.getLong(index++));
				muawearerprofile.setTimestamp(rs.getTimestamp(index++));

				muawearerprofile.setRepairCompleted("Y".equals(rs.getString(index++)));
				muawearerprofile.setNewGarmentsDelivered("Y".equals(rs.getString(index++)));
				muawearerprofile.setNewGarmentsDelayed("Y".equals(rs.getString(index++)));
				muawearerprofile.setGarmentsReplacement("Y".equals(rs.getString(index++)));
				muawearerprofile.setSendNotificationToEmail("Y".equals(rs.getString(index++))); // 14 

				al.add(muawearerprofile);
			}

		} catch (Exception e) {

			// If the handler returns without throwing, al is returned as it stands, which is null
			// when the failure came before the list was created.
			ExceptionHandlerServer.handle(e);

		} finally {

			DbUtils.close(rs, stmt);

		}

		return al;
	}

	/**
	 * Loads a profile through the inherited loadInfo and returns null instead of throwing when the
	 * row does not exist; any other exception is passed on.
	 */
	@Override
	public MUAWearerProfile loadWearerProfile(
		long wearerID) throws ServerArchipelException {

		MUAWearerProfile wearerProfile = new MUAWearerProfile(wearerID);

		try {
			loadInfo(wearerProfile,false);
		} catch (Exception ex) {
			if (ex instanceof NoDataFoundException) {
				wearerProfile = null;
			} else {
				// This rethrow compiles because Java's precise rethrow narrows ex to the checked
				// exceptions the try block can throw.
				throw ex;
			}
		}

		return wearerProfile;
	}

	/**
	 * Fills an existing profile from the single-row statement; the caller owns stmt, so only the
	 * result set is closed here.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt,
		MUAWearerProfile muawearerprofile)
		throws SQLException {

		int index = 1;

		ResultSet rs = null;
		try {
			stmt.setLong(1, muawearerprofile.getID());

			rs = stmt.executeQuery();

			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}

			// Reading starts at column 2 because column 1 is WEARER_ID, which the object already
			// holds.
			index = 2;

			muawearerprofile.setInactiveDate(rs.getDate(index++));
			muawearerprofile.setPin(rs.getString(index++));
			muawearerprofile.setStartLockTime(rs.getTimestamp(index++));
			muawearerprofile.setFailedLoginCount(rs.getInt(index++));
			muawearerprofile.setWelcomeStatus(rs.getInt(index++));
			muawearerprofile.setPhoneNumber(rs.getString(index++));
			muawearerprofile.setSystemUserID(rs.getLong(index++));
			muawearerprofile.setTimestamp(rs.getTimestamp(index++));
			muawearerprofile.setRepairCompleted("Y".equals(rs.getString(index++)));
			muawearerprofile.setNewGarmentsDelivered("Y".equals(rs.getString(index++)));
			muawearerprofile.setNewGarmentsDelayed("Y".equals(rs.getString(index++)));
			muawearerprofile.setGarmentsReplacement("Y".equals(rs.getString(index++)));
			muawearerprofile.setSendNotificationToEmail("Y".equals(rs.getString(index++))); // 14 
		
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public void loadDetails(MUAWearerProfile muawearerprofile)
		throws ServerArchipelException {

	}

	/**
	 * Binds one profile to the insert or the update. The ID comes from the object rather than a
	 * sequence, and it is the value returned. On create, WEARER_ID takes index 1 and the thirteen
	 * data columns take 2 to 14. On store, the data columns take 1 to 13 and WEARER_ID takes 14
	 * for the where clause.
	 */
	public long createOrStore(PreparedStatement stmt,
			MUAWearerProfile muawearerprofile, boolean createOperation)
			throws ServerArchipelException, SQLException {
		long id = muawearerprofile.getID();

		int index = 1;

		if (createOperation) {

			stmt.setLong(index++, muawearerprofile.getID());
		}

		// Nullable fields are bound with setNull when empty, so a cleared value overwrites the
		// stored one on update.
		if (muawearerprofile.getInactiveDate() != null) {
			stmt.setDate(index++, muawearerprofile.getInactiveDate());
		} else {
			stmt.setNull(index++, Types.DATE);
		}

		if (muawearerprofile.getPin() != null) {
			stmt.setString(index++, muawearerprofile.getPin());
		}
		else {
			stmt.setNull(index++, Types.VARCHAR);
		}

		if (muawearerprofile.getStartLockTime() != null) {
			stmt.setTimestamp(index++, muawearerprofile.getStartLockTime());
		} else {
			stmt.setNull(index++, Types.DATE);
		}

		stmt.setInt(index++, muawearerprofile.getFailedLoginCount());
		stmt.setInt(index++, muawearerprofile.getWelcomeStatus());

		if (muawearerprofile.getPhoneNumber() != null) {
			stmt.setString(index++, muawearerprofile.getPhoneNumber());
		} else {
			stmt.setNull(index++, Types.VARCHAR);
		}

		// SYSTEMUSER_ID comes from the inherited getSysUserID(), and TIMESTAMP is the server's
		// current time whatever the object holds.
		stmt.setLong(index++, getSysUserID());
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

		stmt.setString(index++, muawearerprofile.isRepairCompleted() ? "Y" : "N");
		stmt.setString(index++, muawearerprofile.isNewGarmentsDelivered() ? "Y" : "N");
		stmt.setString(index++, muawearerprofile.isNewGarmentsDelayed() ? "Y" : "N");
		stmt.setString(index++, muawearerprofile.isGarmentsReplacement() ? "Y" : "N");
		stmt.setString(index++, muawearerprofile.isSendNotificationToEmail() ? "Y" : "N");

		if (!createOperation) {
			stmt.setLong(index++, muawearerprofile.getID());
		}

		int rows = 0;

		try {

			rows = stmt.executeUpdate();

		} catch (Exception ex) {

			// Duplicate-value and primary-key errors become UniqueConstrainedException, carrying
			// the vendor code as text, when isLogUniqueConstrainedException() is false. All other
			// failures go to the exception handler, as do these errors when it is true. If the
			// handler returns, rows stays 0.
			if (!isLogUniqueConstrainedException()
					&& ex instanceof SQLException
					&& (((SQLException) ex).getErrorCode() == ExceptionHandlerServer.DUP_VAL_ON_INDEX
					|| ((SQLException) ex).getErrorCode() == ExceptionHandlerServer.PRIMARY_KEY_VIOLATED)) {

				throw new UniqueConstrainedException(""
                    + ((SQLException) ex).getErrorCode(),
				ex.getMessage());
			} else {
				ExceptionHandlerServer.handle(ex);
			}
			}

		// An update that touched no row raises NO_DATA_FOUND; a failed insert whose handler
		// returned still returns the ID.
		if (!createOperation && rows == 0) {

			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}

		return id;
	}


	@Override
	public long create(PreparedStatement stmt,
		MUAWearerProfile muawearerprofile, long sysUserID)
		throws ServerArchipelException, SQLException {
		return createOrStore(stmt, muawearerprofile, true);
	}

	@Override
	public void store(PreparedStatement stmt,
		MUAWearerProfile muawearerprofile, long sysUserID)
		throws ServerArchipelException, SQLException {
		createOrStore(stmt, muawearerprofile, false);

	}

	/**
	 * The " where 0 = 0 " clause lets getCollection append any criteria after " AND " without
	 * checking for an existing where clause.
	 */
	private static String getSQLSelectAll() {
		return " select WEARER_ID, INACTIVEDATE, PIN, STARTLOCKTIME, FAILEDLOGINCOUNT, WELCOMESTATUS, PHONENUMBER, SYSTEMUSER_ID, TIMESTAMP, REPAIRCOMPLETED, "
		+ "NEWGARMENTSDELIVERED, NEWGARMENTSDELAYED, GARMENTSREPLACEMENT, SENDNOTIFICATIONTOEMAIL "
		+ " from MUAWEARERPROFILE "
		+ " where 0 = 0 ";
	}
	private static String getSQLSelectOneRecord() {
		return " select WEARER_ID, INACTIVEDATE, PIN, STARTLOCKTIME, FAILEDLOGINCOUNT, WELCOMESTATUS, "
		+ " PHONENUMBER, SYSTEMUSER_ID, TIMESTAMP, REPAIRCOMPLETED, NEWGARMENTSDELIVERED, "
		+ " NEWGARMENTSDELAYED, GARMENTSREPLACEMENT, SENDNOTIFICATIONTOEMAIL "
		+ " from MUAWEARERPROFILE "
		+ " where WEARER_ID = ? ";

	}

	/**
	 * getParams(14) supplies the values list, and its count must equal the fourteen listed
	 * columns.
	 */
	private static String getSQLInsert() {
		return " insert into MUAWEARERPROFILE "
		+ " (WEARER_ID, INACTIVEDATE, PIN, STARTLOCKTIME, FAILEDLOGINCOUNT, WELCOMESTATUS, PHONENUMBER, "
		+ "SYSTEMUSER_ID, TIMESTAMP, REPAIRCOMPLETED, NEWGARMENTSDELIVERED, NEWGARMENTSDELAYED, GARMENTSREPLACEMENT, SENDNOTIFICATIONTOEMAIL"
		+ " ) "
		+ " values ( "+getParams(14)+" )";
	}


	private static String getSQLUpdate() {
		return " update MUAWEARERPROFILE "
		+ " set "
		+ " INACTIVEDATE = ?, PIN = ?, STARTLOCKTIME = ?, FAILEDLOGINCOUNT = ?, WELCOMESTATUS = ?, "
		+ "PHONENUMBER = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?, REPAIRCOMPLETED = ?, NEWGARMENTSDELIVERED = ?, "
		+ "NEWGARMENTSDELAYED = ?, GARMENTSREPLACEMENT = ?, SENDNOTIFICATIONTOEMAIL = ? "
		+ " where WEARER_ID = ? " ;
	}

	private static String getSQLDelete() {

		return " delete from MUAWEARERPROFILE "
		+ "where WEARER_ID = ? ";
	}


	/**
	 * FOR UPDATE locks the selected row until the transaction ends and returns its stored user and
	 * timestamp columns.
	 */
	private static String getLockAndGetUpdateInfo() {
		return " select SYSTEMUSER_ID, TIMESTAMP "
		+ "from MUAWEARERPROFILE "
		+ "where WEARER_ID = ? "
		+ "for update ";
	}

	/**
	 * Returns true only when a row has this wearer ID and exactly this PIN; a null pin never
	 * matches, because PIN = NULL is not true in SQL. False is also returned if the exception
	 * handler returns.
	 */
	@Override
	public boolean isPinValid(long wearerID, String pin) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {

			String sqlStatement = " select 1 \r\n"
					+						"  from MUAWEARERPROFILE \r\n"
							+				" where PIN = ? \r\n"
							+				"   and WEARER_ID = ? \r\n";
			
			stmt = con.prepareStatement(sqlStatement);

			stmt.setString(1, pin);
			stmt.setLong(2, wearerID);

			rs = stmt.executeQuery();

			if (rs.next()) {
				return true;
			} else {
				return false;
			}

		} catch (Exception e) {

			ExceptionHandlerServer.handle(e);

		} finally {

			DbUtils.close(rs, stmt);

		}

		return false;
	}
	
	@Override
	public Set<String> getAllResetTokens() throws ServerArchipelException {
		//not implemented
		return new HashSet<> ();
	}
	
}
