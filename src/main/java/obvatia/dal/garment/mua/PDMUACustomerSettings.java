/*
 * Reads and writes per-customer values of the settings defined in MUASETTINGS, stored one row per
 * setting and customer in MUACUSTOMERSETTINGS. The constructor hands insert, update, delete, load
 * and lock SQL to the PersistenceDelegate base class. create, store and loadInfo then bind values
 * onto statements built from those strings, so their parameter order must match them. The query
 * methods take the connection from Transaction and close only their own result set and statement.
 * Most of them left-join customer values onto MUASETTINGS so that a setting's DEFAULTVALUE applies
 * when the customer has no value of its own.
 */
package obvatia.dal.garment.mua;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.garment.mua.MUACustomerSettings;
import obvatia.bl.garment.mua.MUASettings;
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
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public final class PDMUACustomerSettings extends PersistenceDelegate<MUACustomerSettings> 
	implements IPDMUACustomerSettings { 

	/**
	 * The column order in each SQL string fixes the bind and read indexes used in createOrStore
	 * and loadInfo, so a column change must be made in both places.
	 */
	public PDMUACustomerSettings() { 
		CREATE = getSQLInsert(); 
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	@Override
	public ArrayList<MUACustomerSettings> getCollection(SelectionCriteria sc) throws ServerArchipelException { 
		Connection con = Transaction.getConnection(); 
		PreparedStatement stmt = null; 
		ResultSet rs = null; 
		ArrayList<MUACustomerSettings> al = null;
		try {
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				// The base select ends in "where 0 = 0", so any clause can be appended with " AND
				// " without checking whether a WHERE already exists.
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}
			stmt = con.prepareStatement(sqlStatement);
			// Binding is skipped when there is no clause, because the statement then has no
			// placeholders.
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			// The fetch size is only a capacity hint; a value of 0 still gives a working, growable
			// list.
			al = new ArrayList<MUACustomerSettings>(rs.getFetchSize());
			while (rs.next()) {
				int index = 1;
				MUACustomerSettings muacustomersettings = new MUACustomerSettings(rs.getLong(index++));
				muacustomersettings.setMuaSettingsId(rs.getLong(index++));
				muacustomersettings.setCustomerId(rs.getLong(index++));
				muacustomersettings.setSettingValue(rs.getString(index++));
				muacustomersettings.setSystemUserID(rs.getLong(index++));
				muacustomersettings.setTimestamp(rs.getTimestamp(index++));
				al.add(muacustomersettings);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, MUACustomerSettings muacustomersettings) throws SQLException { 
		int index = 1;
		ResultSet rs = null; 
		try { 
			stmt.setLong(index, muacustomersettings.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND); 
			// Column 1 is the ID that was bound, so reading starts at column 2.
			index = 2;
			muacustomersettings.setMuaSettingsId(rs.getLong(index++));
			muacustomersettings.setCustomerId(rs.getLong(index++));
			muacustomersettings.setSettingValue(rs.getString(index++));
			muacustomersettings.setSystemUserID(rs.getLong(index++));
			muacustomersettings.setTimestamp(rs.getTimestamp(index++));
		} finally { 
			DbUtils.close(rs); 
		}
	}

	/**
	 * This entity has no dependent data to load, so the body is empty.
	 */
	@Override
	public void loadDetails(MUACustomerSettings muacustomersettings) throws ServerArchipelException { 
	}

	/**
	 * On insert the binds are ID, settings ID, customer ID, value, user, timestamp, which are the
	 * six columns of getSQLInsert. On update the same five values fill the SET list and the ID
	 * goes last, into the WHERE placeholder at index 6. Returns the new ID on create and 0 on
	 * store.
	 */
	public long createOrStore(PreparedStatement stmt, MUACustomerSettings muacustomersettings, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		if (createOperation) {
			try { 
				// Any failure to obtain the next ID is rethrown as an SQLException that carries
				// only the message from the resource bundle.
				id = getTableNextID("MUACUSTOMERSETTINGS"); 
			} catch (Exception ex) { 
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID")); 
			}
			// The new ID is set on the entity before binding, so the caller's object carries the
			// key that was inserted.
			muacustomersettings.setID(id);
			stmt.setLong(index++, muacustomersettings.getID());
		}
		stmt.setLong(index++, muacustomersettings.getMuaSettingsId());
		stmt.setLong(index++, muacustomersettings.getCustomerId());
		stmt.setString(index++, muacustomersettings.getSettingValue());
		stmt.setLong(index++, sysUserID);
		// Every write stamps the current local time and the given user, whatever timestamp the
		// entity held.
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index++, muacustomersettings.getID());
		int rows = stmt.executeUpdate();
		// An update that matches no row, for example because the record was deleted in the
		// meantime, is reported as NO_DATA_FOUND. An insert's row count is not checked.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, MUACustomerSettings muacustomersettings, long sysUserID) throws SQLException { 
		return createOrStore(stmt, muacustomersettings, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, MUACustomerSettings muacustomersettings, long sysUserID) throws SQLException { 
		createOrStore(stmt, muacustomersettings, sysUserID, false);
	}

    private static String getSQLSelectAll() {
    	return " select MUACUSTOMERSETTINGS_ID, MUASETTINGS_ID, CUSTOMER_ID, SETTINGVALUE, SYSTEMUSER_ID, TIMESTAMP " +
    		   " from MUACUSTOMERSETTINGS " +
               " where 0 = 0 ";
    }

    private static String getSQLSelectOneRecord() {
    	return " select MUACUSTOMERSETTINGS_ID, MUASETTINGS_ID, CUSTOMER_ID, SETTINGVALUE, SYSTEMUSER_ID, TIMESTAMP " +
    		   " from MUACUSTOMERSETTINGS " +
               " where MUACUSTOMERSETTINGS_ID = ? ";
    }

    private static String getSQLInsert() {
        return " insert into MUACUSTOMERSETTINGS " +
        	   " (MUACUSTOMERSETTINGS_ID, MUASETTINGS_ID, CUSTOMER_ID, SETTINGVALUE, SYSTEMUSER_ID, TIMESTAMP ) " +
               " values ( " +
               getParams(6)+
               " )";
    }            

    private static String getSQLUpdate() {
    	return " update MUACUSTOMERSETTINGS " +
    		   " set " +
    		   " MUASETTINGS_ID = ?, CUSTOMER_ID = ?, SETTINGVALUE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
               " where MUACUSTOMERSETTINGS_ID = ? ";
    }

    private static String getSQLDelete() {
    	return " delete from MUACUSTOMERSETTINGS where MUACUSTOMERSETTINGS_ID = ? ";
    }

    private static String getLockAndGetUpdateInfo() {
        // "for update" locks the row while returning the SYSTEMUSER_ID and TIMESTAMP that
        // createOrStore overwrites on each write.
        return " select SYSTEMUSER_ID, TIMESTAMP from MUACUSTOMERSETTINGS" +
        	   " where MUACUSTOMERSETTINGS_ID = ? for update ";
    }

	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("MUASETTINGS_ID")) {
			return "MUASETTINGS_ID";
		} else if (property.equals("CUSTOMER_ID"))
			return "CUSTOMER_ID";

		throw new IllegalArgumentException("Wrong property : " + property);
	}
	
	@Override
	public boolean existsMUACustomerSettingsForCustomer(long muaSettingsID, long customerID) throws ServerArchipelException {
		boolean result = false;
		Connection con = Transaction.getConnection(); 
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sql = "select 1 from MUACUSTOMERSETTINGS where MUASETTINGS_ID = ? and CUSTOMER_ID = ?";

		try {
			stmt = con.prepareStatement(sql);
			stmt.setLong(1, muaSettingsID);
			stmt.setLong(2, customerID);
			rs = stmt.executeQuery();
			result = rs.next();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return result;
	}

	@Override
	public boolean isMUASettingEnabled(long wearerID, String tile) throws ServerArchipelException {
		boolean result = false;
		Connection con = Transaction.getConnection(); 
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// Falls back to the setting's default value when the customer has no value of its own
		String sql = 
				"select (case \r\n" +
                "         when NVL(MCS.SETTINGVALUE, '0') = '0' then \r\n" +
                "          MS.DEFAULTVALUE \r\n" +
                "         else \r\n" +
                "          MCS.SETTINGVALUE \r\n" +
                "       end) \r\n" +
                "  from WEARER W \r\n" +
                "  join CUSTOMER C \r\n" +
                "    on C.CUSTOMER_ID = W.CUSTOMER_ID \r\n" +
                "  cross join MUASETTINGS MS \r\n" +
                "  left outer join MUACUSTOMERSETTINGS MCS \r\n" +
                "    on MCS.MUASETTINGS_ID = MS.MUASETTINGS_ID \r\n" +
                "   and MCS.CUSTOMER_ID = C.CUSTOMER_ID \r\n" +
                " where W.WEARER_ID = ? \r\n" +
                "   and MS.NAME = ? ";

		try {
			stmt = con.prepareStatement(sql);
			stmt.setLong(1, wearerID);
			stmt.setString(2, tile);
			rs = stmt.executeQuery();
			if (rs.next())
				result = "Y".equals(rs.getString(1));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return result;
	}
	
	@Override
	public List<MUASettings> getMUASettingsForCustomer(long customerID) throws ServerArchipelException {
		PreparedStatement stmt  = null;
		Connection con = Transaction.getConnection(); 
		ResultSet rs = null;
		ArrayList<MUASettings> result = null;
		String sql = "select MS.MUASETTINGS_ID, MS.DISPLAYNAME, MS.NAME, MS.TYPE, MS.DESCRIPTION, MS.DEFAULTVALUE, NVL(MCS.SETTINGVALUE, MS.DEFAULTVALUE) " +
				" from MUASETTINGS MS " +
				" left outer join MUACUSTOMERSETTINGS MCS " +
				" on MCS.MUASETTINGS_ID = MS.MUASETTINGS_ID " +
				" and MCS.CUSTOMER_ID = ?";
	 
		try { 
			stmt = con.prepareStatement(sql);
			stmt.setLong(1, customerID);
			rs = stmt.executeQuery();
			result = new ArrayList<MUASettings>(rs.getFetchSize());
			while (rs.next()) {
				int index = 1;
				MUASettings muasetting = new MUASettings(rs.getLong(index++));
				muasetting.setDisplayName(rs.getString(index++));
				muasetting.setName(rs.getString(index++));
				muasetting.setType(rs.getInt(index++));
				muasetting.setDescription(rs.getString(index++));
				muasetting.setDefaultValue(rs.getString(index++));
				muasetting.setValue(rs.getString(index++));
				result.add(muasetting);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt); 
		}

		return result;
	}

	@Override
	public MUASettings getMUACustomerSetting(long customerID, long muaSettingID) 
			throws ServerArchipelException {
		PreparedStatement stmt  = null;
		Connection con = Transaction.getConnection(); 
		ResultSet rs = null;
		MUASettings result = null;
		String sql = "select MS.MUASETTINGS_ID, MS.DISPLAYNAME, MS.NAME, MS.TYPE, MS.DESCRIPTION, MS.DEFAULTVALUE, NVL(MCS.SETTINGVALUE, MS.DEFAULTVALUE) " +
				" from MUASETTINGS MS " +
				" left outer join MUACUSTOMERSETTINGS MCS " +
				" on MCS.MUASETTINGS_ID = MS.MUASETTINGS_ID " +
				" and MCS.CUSTOMER_ID = ? " +
				" where MS.MUASETTINGS_ID = ?";
	 
		try { 
			stmt = con.prepareStatement(sql);
			stmt.setLong(1, customerID);
			stmt.setLong(2, muaSettingID);
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

			int index = 1;
			result = new MUASettings(rs.getLong(index++));
			result.setDisplayName(rs.getString(index++));
			result.setName(rs.getString(index++));
			result.setType(rs.getInt(index++));
			result.setDescription(rs.getString(index++));
			result.setDefaultValue(rs.getString(index++));
			result.setValue(rs.getString(index++));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt); 
		}

		return result;
	}

	@Override
	public long getMUACustomerSettingID(long customerID, long muaSettingID) throws ServerArchipelException {
		PreparedStatement stmt  = null;
		Connection con = Transaction.getConnection(); 
		ResultSet rs = null;
		String sql = "select MUACUSTOMERSETTINGS_ID from MUACUSTOMERSETTINGS where MUASETTINGS_ID = ? and CUSTOMER_ID = ?";
	 
		try { 
			stmt = con.prepareStatement(sql);
			stmt.setLong(1, muaSettingID);
			stmt.setLong(2, customerID);
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			return rs.getLong(1);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt); 
		}

		return -1L;
	}

	@Override
	public SysUserProfile getSystemUserForMUACustomer(long customerID) throws ServerArchipelException {
		PreparedStatement stmt  = null;
		Connection con = Transaction.getConnection(); 
		ResultSet rs = null;
		String sql = "select SU.SYSTEMUSER_ID, SU.USERNAME, SU.PASSWORD " + 
				" from MUACUSTOMERSETTINGS MCS, MUASETTINGS MS, SYSTEMUSER SU" + 
				" where MCS.MUASETTINGS_ID = MS.MUASETTINGS_ID" +
				"   and SU.SYSTEMUSER_ID = MCS.SETTINGVALUE" +
				"   and MS.NAME = ?" +
				"   and MCS.CUSTOMER_ID = ?";
	 
		try { 
			stmt = con.prepareStatement(sql);
			stmt.setString(1, "SYSTEMUSERNAME");
			stmt.setLong(2, customerID);
			rs = stmt.executeQuery();
			if (!rs.next())
				return null;

			SysUserProfile systemUser = new SysUserProfile();
			systemUser.setID(rs.getLong(1));
			systemUser.setName(rs.getString(2));
			systemUser.setPassword(rs.getString(3));
			return systemUser;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt); 
		}

		return null;
	}
	
	@Override
	public String getMuaCustomerSettingByName(long customerID, String settingName) throws ServerArchipelException {
		PreparedStatement stmt = null;
		Connection con = Transaction.getConnection(); 
		ResultSet rs = null;
		String sqlStatement = 
				"select NVL(MCS.SETTINGVALUE, MS.DEFAULTVALUE)\r\n" + 
				"  from MUASETTINGS MS\r\n" + 
				"  left outer join MUACUSTOMERSETTINGS MCS\r\n" + 
				"    on MCS.MUASETTINGS_ID = MS.MUASETTINGS_ID\r\n" + 
				"   and MCS.CUSTOMER_ID = ?\r\n" + 
				" where MS.NAME = ?";
	 
		try { 
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);
			stmt.setString(2, settingName);
			rs = stmt.executeQuery();
			if (!rs.next())
				return null;

			return rs.getString(1);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt); 
		}

		return null;
	}

}
