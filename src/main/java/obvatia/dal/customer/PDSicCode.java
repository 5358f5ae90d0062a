/*
 * Stores SIC codes in the SICCODE table, one row per code with its description, last user and
 * timestamp, and no translated or child records. The constructor fills the inherited CREATE,
 * STORE, REMOVE, LOAD and LOCK_AND_GET_UPD_INFO statements from the private SQL builders.
 * createOrStore binds values in the column order those statements expect. getCollection builds a
 * filtered query from selection criteria, and the search-field lookup returns its result.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.SicCode;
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
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public final class PDSicCode extends PersistenceDelegate<SicCode> implements IPDSicCode {

	public PDSicCode() {
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		// The lock query reads user and timestamp with FOR UPDATE, so the row stays locked until
		// the transaction ends.
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}
	
	@Override
	public List<SicCode> getCollectionForSearchField(SelectionCriteria sc) throws ServerArchipelException {
		// Returns the raw list from getCollection, cast to the element type.
		return (List<SicCode>) getCollection(sc);
	}

	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try {
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				// The base query ends in WHERE 0=0, so criteria join with AND.
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}
			stmt = con.prepareStatement(sqlStatement);
			if (sqlWhere != null) {
				// Unlike the season-type query, no placeholder comes before the criteria here.
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			al = new ArrayList(rs.getFetchSize());
			while (rs.next()) {
				long id = rs.getLong(1);
				int index = 1;
				SicCode siccode = new SicCode(id);
				// Pre-increment starts reading at column 2, since column 1 is the id already read.
				siccode.setCode(rs.getString(++index));
				siccode.setDescription(rs.getString(++index));
				siccode.setSystemUserID(rs.getLong(++index));
				siccode.setTimestamp(rs.getTimestamp(++index));
				al.add(siccode);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}
	
	public void loadInfo(PreparedStatement stmt, SicCode siccode) throws Exception {
		int index = 1;
		stmt.setLong(index, siccode.getID());
		final ResultSet rs = stmt.executeQuery();
		// A missing id is reported as NO_DATA_FOUND.
		if (!rs.next()) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		// Columns 2 to 5 follow the LOAD order: code, description, user, timestamp.
		index = 2;
		siccode.setCode(rs.getString(index++));
		siccode.setDescription(rs.getString(index++));
		siccode.setSystemUserID(rs.getLong(index++));
		siccode.setTimestamp(rs.getTimestamp(index++));
	}

	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		final SicCode siccode = (SicCode)po;
		if (createOperation) {
			try {
				id = getTableNextID(Transaction.getConnection(), "SICCODE");
			} catch (Exception ex) {
				// Any failure getting the next id is rethrown as an SQLException with the
				// localized message from the resource bundle.
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			// On create the new id is put on the object and bound first, while on store the id is
			// bound last. Updating id 12, for example, binds code, description, user, now, 12.
			siccode.setID(id);
			stmt.setLong(index, siccode.getID());
			++index;
		}
		stmt.setString(index++, siccode.getCode());
		stmt.setString(index++, siccode.getDescription());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if (!createOperation) stmt.setLong(index++,po.getID());
		final int rows = stmt.executeUpdate();
		// A store that changes no row means the id no longer exists.
		if (!createOperation && rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		// A store returns 0, since only a create produces a new id.
		return id;
	}

	public long create(PreparedStatement stmt, SicCode po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	public void store(final PreparedStatement stmt, final SicCode po, final long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}
	
	private static String getSQLSelectAll() {
		return "select SICCODE_ID, CODE, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP from SICCODE where 0=0";
	}
	
	private static String getSQLSelectOneRecord() {
		return "select SICCODE_ID, CODE, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP from SICCODE where SICCODE_ID = ?";
	}
	
	private static String getSQLInsert() {
		// The five placeholders match the create bind order in createOrStore.
		return "insert into SICCODE (SICCODE_ID, CODE, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP ) values ( "+PersistenceDelegate.getParams(5)+" )";
	}

	private static String getSQLUpdate() {
		// The id comes last, matching the store bind order.
		return "update SICCODE set CODE = ?, DESCRIPTION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?  where SICCODE_ID = ? ";
	}
	
	private static String getSQLDelete() {
		return "delete from SICCODE where SICCODE_ID = ? ";
	}
	
	private static String getLockAndGetUpdateInfo() {
		return "select SYSTEMUSER_ID, TIMESTAMP from SICCODE where SICCODE_ID = ? for update ";
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Only code and description can be filtered on, and any other name throws.
		if(property.equals("code")) return "CODE";
		if(property.equals("description")) return "DESCRIPTION";
		throw new IllegalArgumentException("Wrong property : " + property);
	}
}
