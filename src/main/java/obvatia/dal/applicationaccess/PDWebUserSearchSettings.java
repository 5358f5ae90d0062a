/*
 * Maps WebUserSearchSettings objects to and from WEBUSERSEARCHSETTINGS, where each row stores one
 * PROPERTY/VALUE pair for a web user on a page. The constructor fills the inherited CREATE, STORE,
 * LOAD and REMOVE SQL strings. create, store and loadInfo bind or read columns in the order those
 * strings give. getCollection, getByWebUserIDPageAndProperty and getSearchSettingsForPage run
 * their own queries on the transaction's connection. They differ in how many rows they return and
 * in whether the web user is fully loaded. create and store share createOrStore, which obtains a
 * new ID only when inserting.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.WebUserSearchSettings;
import obvatia.bl.customer.WEBUser;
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
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDWebUserSearchSettings extends PersistenceDelegate<WebUserSearchSettings> implements IPDWebUserSearchSettings {
	
		
	/**
	 * Must equal the five columns listed in CREATE, since it sets the number of placeholders.
	 */
	public static final int NO_OF_COLUMNS = 5;
	
	public static final String TABLE_NAME = "WEBUSERSEARCHSETTINGS";
	
	public PDWebUserSearchSettings() {
		CREATE = 
				"INSERT INTO WEBUSERSEARCHSETTINGS (webusersearchsettings_id, webuser_Id, page, property, value) " +
				 "VALUES ("+ getParams(NO_OF_COLUMNS)+")";
			
			// The ID is the fifth parameter here, after WEBUSER_ID, PAGE, PROPERTY and VALUE.
			STORE = 
				"UPDATE WEBUSERSEARCHSETTINGS SET WEBUSER_ID = ?, PAGE = ?, PROPERTY = ?, VALUE = ?\n" + 
				"WHERE WEBUSERSEARCHSETTINGS_ID = ?";
				
			LOAD =
				"SELECT WEBUSERSEARCHSETTINGS_ID, WEBUSER_ID, PAGE, PROPERTY, VALUE " +
				"FROM WEBUSERSEARCHSETTINGS WHERE WEBUSERSEARCHSETTINGS_ID = ?";
			
			REMOVE =
				"DELETE FROM WEBUSERSEARCHSETTINGS WHERE webusersearchsettings_id = ?";
	}
	
	/**
	 * Returns a raw list with one object per row, each with its web user fully loaded. If the
	 * query fails, the handler is called and the rows gathered so far are returned, unless the
	 * handler throws.
	 */
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = new ArrayList<>();
		
		try {
			String sqlStatement = "SELECT WEBUSERSEARCHSETTINGS_ID, WEBUSER_ID, PAGE, PROPERTY, VALUE " +
					"FROM WEBUSERSEARCHSETTINGS WHERE 0=0 ";
			
			// Criteria are appended after WHERE 0=0 and their values bound in the same order.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			
			stmt = con.prepareStatement(sqlStatement);
			// Values are bound only when a WHERE fragment exists, because without criteria the
			// statement has no placeholders.
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			
			WebUserSearchSettings webUserSearchSettings = null;
			int index = 1;
			
			while (rs.next()) {
				index = 1;
				webUserSearchSettings = new WebUserSearchSettings();

				webUserSearchSettings.setID(rs.getLong(index++));
				webUserSearchSettings.setWebUser(new WEBUser(rs.getLong(index++)));
				// Loads the web user once per row, even when many rows share the same user.
				genericLoadInfo(webUserSearchSettings.getWebUser());
				webUserSearchSettings.setPage(rs.getString(index++));	
				webUserSearchSettings.setProperty(rs.getString(index++));	
				webUserSearchSettings.setValue(rs.getString(index++));	
				
				al.add(webUserSearchSettings);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}	
		
		return al;
	}

	/**
	 * Looks up a single property for a user and page and returns the first match, or null. Unlike
	 * getCollection, the web user holds only its ID.
	 */
	public WebUserSearchSettings getByWebUserIDPageAndProperty(long webUserID, String page, String property) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		String sqlStatement = "SELECT WUSS.WEBUSERSEARCHSETTINGS_ID, WUSS.WEBUSER_ID, WUSS.PAGE, WUSS.PROPERTY ,WUSS.VALUE\n" +
						"  FROM WEBUSERSEARCHSETTINGS WUSS\n" +
						" WHERE WUSS.WEBUSER_ID = ?\n" +
						"   AND WUSS.PAGE = ?\n" +
						"   AND WUSS.PROPERTY = ?";
		
		try {
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, webUserID);
			stmt.setString(2, page);
			stmt.setString(3, property);
			
			rs = stmt.executeQuery();
			
			int index = 1;
			
			// No matching row is an ordinary outcome and gives null rather than an exception.
			if(!rs.next()) 
				return null;
			
			WebUserSearchSettings wuss = new WebUserSearchSettings();
			wuss.setID(rs.getLong(index++));
			wuss.setWebUser(new WEBUser(rs.getLong(index++)));
			wuss.setPage(rs.getString(index++));
			wuss.setProperty(rs.getString(index++));
			wuss.setValue(rs.getString(index++));
			
			return wuss;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		return null;
	}
	
	/**
	 * Collects every property row for the user and page in result order. The list is empty when
	 * nothing matches, and it holds whatever was read before a failure that the handler does not
	 * rethrow. Web users keep only their IDs.
	 */
	public ArrayList<WebUserSearchSettings> getSearchSettingsForPage(long webUserID, String page) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<WebUserSearchSettings> webUserSearchSettings = new ArrayList<>();
		
		String sqlStatement = "SELECT WUSS.WEBUSERSEARCHSETTINGS_ID, WUSS.WEBUSER_ID, WUSS.PAGE, WUSS.PROPERTY ,WUSS.VALUE\n" +
				"  FROM WEBUSERSEARCHSETTINGS WUSS\n" +
				" WHERE WUSS.WEBUSER_ID = ?\n" +
				"   AND WUSS.PAGE = ?\n";
		
		try {
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, webUserID);
			stmt.setString(2, page);
			
			rs = stmt.executeQuery();
			
			int index = 1;
			while (rs.next()) {
				// index restarts at 1 so that each row reads columns 1 to 5.
				index = 1;
				WebUserSearchSettings wuss = new WebUserSearchSettings();
				wuss.setID(rs.getLong(index++));
				wuss.setWebUser(new WEBUser(rs.getLong(index++)));
				wuss.setPage(rs.getString(index++));
				wuss.setProperty(rs.getString(index++));
				wuss.setValue(rs.getString(index++));
				
				webUserSearchSettings.add(wuss);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return webUserSearchSettings;
	}

	public long create(PreparedStatement stmt, WebUserSearchSettings po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, true);
	}

	public void store(PreparedStatement stmt, WebUserSearchSettings po, long sysUserID) throws Exception {
		createOrStore(stmt, po, false);
	}

	/**
	 * Binding order differs by mode. On create: 1 = new ID, then WEBUSER_ID, PAGE, PROPERTY and
	 * VALUE in positions 2 to 5. On store: the same four values go in positions 1 to 4, and the ID
	 * goes in 5. Returns 0 on store. An update that touches zero rows throws NO_DATA_FOUND. The
	 * web user must not be null.
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		WebUserSearchSettings wuss = (WebUserSearchSettings)po;

        if (createOperation) {
        	id = getTableNextID(Transaction.getConnection(), TABLE_NAME);
            stmt.setLong(index++, id);
            po.setID(id);
        }
        
        stmt.setLong(index++, wuss.getWebUser().getID());
        stmt.setString(index++, wuss.getPage());	
        stmt.setString(index++, wuss.getProperty());	
        stmt.setString(index++, wuss.getValue());	
        
        if (!createOperation)
            stmt.setLong(index++, wuss.getID());
        
        int rows = stmt.executeUpdate();
        
        if (!createOperation && rows==0) 
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        
		return id;
    }

	/**
	 * Binds the ID as the LOAD parameter and throws NO_DATA_FOUND when no row exists. Only the
	 * result set is closed here. Columns are read by fixed position, from 1 to 5.
	 */
	public void loadInfo(PreparedStatement stmt, WebUserSearchSettings wuss) throws Exception {

		stmt.setLong(1, wuss.getID());
		
		ResultSet rs = null;
		
		try {
			rs = stmt.executeQuery();
			
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			
			wuss.setID(rs.getLong(1));
			wuss.setWebUser(new WEBUser(rs.getLong(2)));	
			wuss.setPage(rs.getString(3));	
			wuss.setProperty(rs.getString(4));	
			wuss.setValue(rs.getString(5));	
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Fills the web user that loadInfo left holding only its ID.
	 */
	public void loadDetails(WebUserSearchSettings wuss) throws ServerArchipelException {
		
		WEBUser wu = wuss.getWebUser();	
		genericLoadInfo(wu);
	}
}
