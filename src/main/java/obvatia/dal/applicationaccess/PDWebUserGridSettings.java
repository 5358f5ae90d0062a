/*
 * Maps WebUserGridSettings objects to and from rows of the WEBUSERGRIDSETTINGS table, where each
 * row holds one VALUE string for a web user and a page. The constructor fills the inherited
 * CREATE, STORE, LOAD and REMOVE SQL strings. create, store and loadInfo receive a statement built
 * from those strings and bind or read columns in the order the strings list them. getCollection
 * and getByWebUserIDAndPage build their own queries on the transaction's connection. create and
 * store both go through createOrStore, which draws a new ID from the table only when inserting.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.WebUserGridSettings;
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
public class PDWebUserGridSettings extends PersistenceDelegate<WebUserGridSettings> implements IPDWebUserGridSettings {
	
		
	/**
	 * Sizes the placeholder list in CREATE, so it must equal the four columns named there.
	 */
	public static final int NO_OF_COLUMNS = 4;
	
	public static final String TABLE_NAME = "WEBUSERGRIDSETTINGS";
	
	public PDWebUserGridSettings() {
		CREATE = 
				"INSERT INTO WEBUSERGRIDSETTINGS (WEBUSERGRIDSETTINGS_ID, WEBUSER_ID, PAGE, VALUE) " +
				 "VALUES ("+ getParams(NO_OF_COLUMNS)+")";
			
			// The ID comes last in STORE, so on update createOrStore binds it after the three data
			// columns.
			STORE = 
				"UPDATE WEBUSERGRIDSETTINGS " +  
				"   SET WEBUSER_ID = ?, PAGE = ?, VALUE = ? " +
				" WHERE WEBUSERGRIDSETTINGS_ID = ?";
				
			LOAD =
				"SELECT WEBUSERGRIDSETTINGS_ID, WEBUSER_ID, PAGE, VALUE " +
				"FROM WEBUSERGRIDSETTINGS WHERE WEBUSERGRIDSETTINGS_ID = ?";
			
			REMOVE =
				"DELETE FROM WEBUSERGRIDSETTINGS WHERE WEBUSERGRIDSETTINGS_ID = ?";
	}
	
	/**
	 * Returns a raw list holding one object per matching row. The WHERE 0=0 lets optional criteria
	 * be appended with a leading AND. If the query fails, the handler is called and the rows
	 * gathered so far are returned, unless the handler throws.
	 */
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = new ArrayList<>();
		
		try {
			String sqlStatement = "SELECT WEBUSERGRIDSETTINGS_ID, WEBUSER_ID, PAGE, VALUE " +
					"FROM WEBUSERGRIDSETTINGS WHERE 0=0 ";
			
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			
			stmt = con.prepareStatement(sqlStatement);
			rs = stmt.executeQuery();
			
			WebUserGridSettings webUserGridSettings = null;
			int index = 1;
			
			while (rs.next()) {
				// Resetting index makes every row read columns 1 to 4 again.
				index = 1;
				webUserGridSettings = new WebUserGridSettings();

				webUserGridSettings.setID(rs.getLong(index++));
				webUserGridSettings.setWebUser(new WEBUser(rs.getLong(index++)));
				// Fills the web user once per row, even when several rows share the same web user.
				genericLoadInfo(webUserGridSettings.getWebUser());
				webUserGridSettings.setPage(rs.getString(index++));	
				webUserGridSettings.setValue(rs.getString(index++));	
				
				al.add(webUserGridSettings);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}	
		
		return al;
	}

	/**
	 * Binds the ID as the only LOAD parameter. A missing row raises an SQLException whose vendor
	 * code is NO_DATA_FOUND. Only the result set is closed here, so the statement stays with the
	 * caller. The web user is left holding only its ID; loadDetails fills it in.
	 */
	public void loadInfo(PreparedStatement stmt, WebUserGridSettings wugs) throws Exception {

		stmt.setLong(1, wugs.getID());
		
		ResultSet rs = null;
		
		try {
			rs = stmt.executeQuery();
			
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			
			wugs.setID(rs.getLong(1));
			wugs.setWebUser(new WEBUser(rs.getLong(2)));	
			wugs.setPage(rs.getString(3));	
			wugs.setValue(rs.getString(4));	
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Completes the web user that loadInfo created with its ID alone.
	 */
	public void loadDetails(WebUserGridSettings wugs) throws ServerArchipelException {
		
		WEBUser wu = wugs.getWebUser();	
		genericLoadInfo(wu);
	}

	/**
	 * Returns the first row for this user and page, or null when there is none. Any further rows
	 * are ignored, and null is also returned after a failure that the handler does not rethrow.
	 */
	public WebUserGridSettings getByWebUserIDAndPage(long webUserID, String page) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		String sqlStatement = "SELECT WUGS.WEBUSERGRIDSETTINGS_ID, WUGS.WEBUSER_ID, WUGS.PAGE, WUGS.VALUE\n" +
								"  FROM WEBUSERGRIDSETTINGS WUGS\n" +
								" WHERE WUGS.WEBUSER_ID = ?\n" +
								"   AND WUGS.PAGE = ?";
		
		try {
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, webUserID);
			stmt.setString(2, page);
			
			rs = stmt.executeQuery();
			
			int index = 1;
			
			if(!rs.next()) 
				return null;
			
			WebUserGridSettings wugs = new WebUserGridSettings();
			wugs.setID(rs.getLong(index++));
			wugs.setWebUser(new WEBUser(rs.getLong(index++)));
			wugs.setPage(rs.getString(index++));
			wugs.setValue(rs.getString(index++));
			
			return wugs;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		return null;
	}

	public long create(PreparedStatement stmt, WebUserGridSettings po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, true);
	}

	public void store(PreparedStatement stmt, WebUserGridSettings po, long sysUserID) throws Exception {
		createOrStore(stmt, po, false);
	}

	/**
	 * Parameter positions depend on the mode. On create: 1 = new ID, 2 = WEBUSER_ID, 3 = PAGE, 4 =
	 * VALUE. On store: 1 to 3 hold the data and 4 holds the ID for the WHERE clause. Returns the
	 * new ID on create and 0 on store. A store that updates zero rows throws NO_DATA_FOUND. The
	 * web user must not be null.
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		WebUserGridSettings wugs = (WebUserGridSettings)po;

        if (createOperation) {
        	// The new ID is also written into the object, so the caller can read it after the
        	// insert.
        	id = getTableNextID(Transaction.getConnection(), TABLE_NAME);
            stmt.setLong(index++, id);
            po.setID(id);
        }
        
        stmt.setLong(index++, wugs.getWebUser().getID());	
        stmt.setString(index++, wugs.getPage());	
        stmt.setString(index++, wugs.getValue());	
        
        if (!createOperation)
            stmt.setLong(index++, wugs.getID());
        
        int rows = stmt.executeUpdate();
        
        if (!createOperation && rows==0) 
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        
		return id;
    }
}
