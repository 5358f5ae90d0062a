/*
 * Maps UHF tag filters to and from the UHFTAGFILTER table through JDBC, on top of the generic
 * PersistenceDelegate base. The constructor gives the base class its insert, update, delete,
 * single-row select and row-lock SQL. create and store both run createOrStore, which binds values
 * in the same column order as that SQL. getCollection builds a filtered select from
 * SelectionCriteria, but pulls out one prefix-matching condition and binds it by hand at the end
 * of the statement. Booleans are stored as "Y"/"N", and read failures are passed to
 * ExceptionHandlerServer.
 */
package obvatia.dal.uhf;

import obvatia.bl.PersistentObject;
import obvatia.bl.uhf.UHFTagFilter;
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

import org.springframework.stereotype.Repository;

@Repository
public final class PDUHFTagFilter extends PersistenceDelegate<UHFTagFilter> implements IPDUHFTagFilter {

	/**
	 * Default constructor
	 */
	public PDUHFTagFilter() {
		super();
		// Fills the inherited statement fields once per instance from the static builders below.
		// Their column order must match the bind order in createOrStore and the read order in
		// loadInfo.
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	/**
	 * Get the <code>UHFTagFilter</code> objects matching the given criteria.
	 * 
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList<UHFTagFilter> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<UHFTagFilter> al = null;
		try {
			// SCANPREFIXFILTER_INSTR has no entry in getDBColumnByProperty, so it is taken out of
			// the criteria before the generic WHERE is built. This changes the caller's
			// SelectionCriteria object.
			SelectionCriteria.ConditionObject co = sc != null ? sc.getConditionForField("SCANPREFIXFILTER_INSTR") : null;
			String inStrConditionValue = null;
			if (co != null) {
				inStrConditionValue = (String) co.value;
				sc.removeCondition(co);
			}
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere(sc);
			// getSQLSelectAll ends in "where 0=0", so any extra condition can always be appended
			// with AND.
			if (sqlWhere != null) {sqlStatement = sqlStatement.concat(" AND " + sqlWhere);}			
			
			boolean bindInStr = false;
			// A null, empty or blank value adds no condition, so the query runs on the other
			// criteria alone.
			if (inStrConditionValue != null && !"".equalsIgnoreCase(inStrConditionValue.trim())) {
				// the value is bound as the two last parameters of the statement
				String sqlInstr = " (h.scanprefixfilter LIKE ? || '%'   OR  INSTR(?, h.scanprefixfilter) > 0  ) "; 
				// || binds tighter than LIKE, so a row matches when its stored filter starts with
				// the value or occurs inside it. With value "ABC", stored "ABCD" matches by LIKE
				// and stored "AB" matches by INSTR.
				sqlStatement = sqlStatement.concat(" AND " + sqlInstr);
				bindInStr = true;
			}
			
			stmt = con.prepareStatement(sqlStatement);
			if (sqlWhere != null) doBindVariables(stmt, sc);
			if (bindInStr) {
				// The two placeholders are the last ones, so their positions come from the total
				// count. For example, three criteria binds plus these two give a count of 5, so
				// the value is set at 4 and 5.
				int paramCount = stmt.getParameterMetaData().getParameterCount();
				stmt.setString(paramCount - 1, inStrConditionValue);
				stmt.setString(paramCount, inStrConditionValue);
			}
			rs = stmt.executeQuery();

			// The fetch size is only used as the initial capacity, not as a row count, and it may
			// be 0.
			al = new ArrayList<UHFTagFilter>(rs.getFetchSize());
			while (rs.next()) {
				// index starts at the ID column and is pre-incremented, so the reads below take
				// columns 2 to 8 in getSQLSelectAll order.
				long id = rs.getLong(1); // ID
				int index = 1;

				UHFTagFilter uhftagfilter = new UHFTagFilter(id);
				uhftagfilter.setScanPrefixFilter(rs.getString(++index));
				uhftagfilter.setReplacePrefix(rs.getString(++index));
				String replaceWith = rs.getString(++index);
				// A null REPLACEWITH becomes "" here, while loadInfo keeps it as null.
				uhftagfilter.setReplaceWith(replaceWith != null ? replaceWith : "");
				uhftagfilter.setRSSIOffset(rs.getInt(++index));
				// Only an exact "Y" gives true; null or any other value gives false.
				uhftagfilter.setContainerTag("Y".equals(rs.getString(++index)));
				uhftagfilter.setSystemUserID(rs.getLong(++index));
				uhftagfilter.setTimestamp(rs.getTimestamp(++index));

				al.add(uhftagfilter);
			}
		} catch (Exception e) {
			// If handle returns instead of throwing, al is returned as is, and it is null when the
			// failure came before the query ran.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return al;
	}
	
	/**
	 * Verifica la existencia de al menos un filtro que se este utilizando para tags de contenedores.
	 * 
	 */
	@Override
	public boolean existsUHFTagForContainers() throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Only existence matters: rs.next() is true when at least one row has CONTAINERTAG
			// "Y".
			String sqlStatement = "select 1 from UHFTAGFILTER F where F.CONTAINERTAG = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setString(1, "Y");
			rs = stmt.executeQuery();
			return rs.next();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Expects stmt to be the LOAD query, with the ID as its only parameter. A missing row raises
	 * an SQLException carrying NO_DATA_FOUND.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, UHFTagFilter uhftagfilter) throws Exception {
		int index = 1;

		stmt.setLong(1, uhftagfilter.getID());

		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();

			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// Column 1 is the ID, which the object already has, so reading starts at column 2 and
			// uses post-increment.
			index = 2;
			uhftagfilter.setScanPrefixFilter(rs.getString(index++));
			uhftagfilter.setReplacePrefix(rs.getString(index++));
			uhftagfilter.setReplaceWith(rs.getString(index++));
			uhftagfilter.setRSSIOffset(rs.getInt(index++));
			uhftagfilter.setContainerTag("Y".equals(rs.getString(index++)));
			uhftagfilter.setSystemUserID(rs.getLong(index++));
			uhftagfilter.setTimestamp(rs.getTimestamp(index++));
		} finally {
			DbUtils.close(rs);
		}

	}

	
	/**
	 * On create, the new ID is parameter 1 and is followed by seven fields, which makes the 8
	 * placeholders of the insert. On store, the seven fields come first and the ID is parameter 8,
	 * for the WHERE clause. Returns the new ID, or 0 on store.
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		UHFTagFilter uhftagfilter = (UHFTagFilter) po;

		if (createOperation) {
			try {
				id = getTableNextID(Transaction.getConnection(), "UHFTAGFILTER");
			} catch (Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			// The object gets the new ID before the insert runs, so it keeps that ID even if the
			// insert then fails.
			uhftagfilter.setID(id);
			stmt.setLong(1, uhftagfilter.getID());
			index++;
		}

		stmt.setString(index++, uhftagfilter.getScanPrefixFilter());
		stmt.setString(index++, uhftagfilter.getReplacePrefix());
		stmt.setString(index++, uhftagfilter.getReplaceWith());
		stmt.setInt   (index++, uhftagfilter.getRSSIOffset());
		stmt.setString(index++, uhftagfilter.isContainerTag() ? "Y" : "N");
		stmt.setLong  (index++, sysUserID);
		// SYSTEMUSER_ID and TIMESTAMP come from the caller and the current server time, not from
		// the object's own fields.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

		if (!createOperation) {
			stmt.setLong(index++, po.getID());
		}

		int rows = stmt.executeUpdate();

		// Only updates are checked. Zero rows means no record has that ID any more, and this is
		// reported as NO_DATA_FOUND.
		if (!createOperation && rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}

		return id;

	}
	
	

	/**
	 * Matching is case-sensitive, and any unknown name throws IllegalArgumentException. The
	 * returned columns carry the alias h, which only exists in getSQLSelectAll.
	 */
	@Override
	public String getDBColumnByProperty(String property) {

		/* Properties of UHFTagFilter */
		
		if (property.equals("UHFTagFilter_ID"))        return "h.UHFTAGFILTER_ID";
		if (property.equals("scanprefixfilter"))            return "h.SCANPREFIXFILTER";

		if (property.equals("replaceprefix"))            return "h.REPLACEPREFIX";
		if (property.equals("replacewith"))            return "h.REPLACEWITH";

		if (property.equals("rssiOffset"))            return "h.RSSIOFFSET";
		if (property.equals("containertag"))            return "h.CONTAINERTAG";

		throw new IllegalArgumentException("Wrong property : " + property);
	}

	@Override
	public long create(PreparedStatement stmt, UHFTagFilter po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, UHFTagFilter po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);		
	}

	/**
	 * The trailing "where 0=0" lets getCollection append each condition with AND.
	 */
	private static final String getSQLSelectAll() {
		return  
			"select "
			+ "h.UHFTAGFILTER_ID, "
			+ "h.SCANPREFIXFILTER, "

			+ "h.REPLACEPREFIX, "
			+ "h.REPLACEWITH, "

			+ "h.RSSIOFFSET, "
			+ "h.CONTAINERTAG,  "

			+ "h.SYSTEMUSER_ID, "
			+ "h.TIMESTAMP"
			
			+ " from UHFTAGFILTER h"
            + " where 0=0";
		}


	private static final String getSQLSelectOneRecord() {
			return

			"select UHFTAGFILTER_ID, "
			+ "SCANPREFIXFILTER, "

			+ "REPLACEPREFIX, "
			+ "REPLACEWITH, "
				
			+ "RSSIOFFSET, "
			+ "CONTAINERTAG,  "

			+ "SYSTEMUSER_ID, "
			+ "TIMESTAMP"

			+ " from UHFTAGFILTER"
			+ " where UHFTAGFILTER_ID = ?";
		}

	/**
	 * The 8 placeholders follow the column order that createOrStore binds on create.
	 */
	private static final String getSQLInsert() {
			return

			"insert into UHFTAGFILTER"
	        + " (UHFTAGFILTER_ID, "
					+ "SCANPREFIXFILTER, "

					+ "REPLACEPREFIX, "
					+ "REPLACEWITH, "

					+ "RSSIOFFSET, "
   			        + "CONTAINERTAG, "

					+ "SYSTEMUSER_ID, "
					+ "TIMESTAMP )" + " values ( " + getParams(8)
			+ " )";
	    }

	/**
	 * The ID is the last parameter, after the seven updated columns.
	 */
	private static final String getSQLUpdate() {
			return "update "
					+ "UHFTAGFILTER set "

					+ "SCANPREFIXFILTER = ?, "
					+ "REPLACEPREFIX = ?, "
					+ "REPLACEWITH = ?, "

					+ "RSSIOFFSET = ?, "
    			    + "CONTAINERTAG =?, "
			    
					+ "SYSTEMUSER_ID = ?, "
					+ "TIMESTAMP = ? "
					
			        + " where UHFTAGFILTER_ID = ? ";
    }

	private static final String getSQLDelete() {
    	return "delete from UHFTAGFILTER"
    	+ " where UHFTAGFILTER_ID = ? ";
    }

	/**
	 * @return SQL query to lock and get information to accomplish Update Concurrence
	 */
    private static final String getLockAndGetUpdateInfo() {
	    // FOR UPDATE locks the row for the rest of the transaction and returns the user and
	    // timestamp that createOrStore writes on every save.
	    return 
			"select SYSTEMUSER_ID, "
		    + "TIMESTAMP" 
		    + " from UHFTAGFILTER" 
		    + " where UHFTAGFILTER_ID = ? for update ";
	}
	
}
