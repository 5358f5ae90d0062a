/*
 * Persists SORTBATCHDEFINITION rows for PersistenceDelegate by setting its CREATE, LOAD, STORE and
 * REMOVE SQL in the constructor and binding objects onto statements prepared from them. create
 * draws a new id from getTableNextID and writes it back into the object, and store and loadInfo
 * then address a row by that id. getCollection builds an optionally filtered query ordered by
 * batch number. The two boolean flags travel as Y/N strings in both directions.
 * getDBColumnByProperty maps property names to column names, and existsSortBatchDefinitions
 * reports whether any row exists.
 */
package obvatia.dal.delivery;

import obvatia.bl.customer.Day;
import obvatia.bl.delivery.SortBatchDefinition;
import obvatia.bl.plant.Plant;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSNumberUtils;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDSortBatchDefinition extends PersistenceDelegate<SortBatchDefinition>
		implements IPDSortBatchDefinition {

	public PDSortBatchDefinition() {
		// CREATE, LOAD and the getCollection select share one ten-column order, which the fixed
		// bind and read positions below rely on.
		CREATE = "insert into SORTBATCHDEFINITION (sortbatchdefinition_id, plant_id, day_id, batchnumber, description, sharedbufferrail, bypasssorting, systemuser_id , timestamp, color) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"; //$NON-NLS-1$
		LOAD = "select sortbatchdefinition_id, plant_id, day_id, batchnumber, description, sharedbufferrail, bypasssorting, systemuser_id , timestamp, color from SORTBATCHDEFINITION"
				+ " where sortbatchdefinition_id = ? "; //$NON-NLS-1$
		STORE = "update SORTBATCHDEFINITION set plant_id = ?, day_id = ?, batchnumber = ?, description = ?, sharedbufferrail= ?, bypasssorting = ?, " + " systemuser_id = ?, timestamp = ? , color = ? " //$NON-NLS-1$
				+ " where sortbatchdefinition_id = ?"; //$NON-NLS-1$
		REMOVE = "delete from SORTBATCHDEFINITION where sortbatchdefinition_id = ?"; //$NON-NLS-1$
	}

	@Override
	public long create(PreparedStatement stmt, SortBatchDefinition sortbatchdef, long sysUserID) throws Exception {

		long id = 0;


		// The next id is taken before binding and set on the object, so after execute the object
		// carries its new key; plant and day must be non-null.
		id = getTableNextID(Transaction.getConnection(), "SORTBATCHDEFINITION");

		stmt.setLong(1, id);
		sortbatchdef.setID(id);
		stmt.setLong(2, sortbatchdef.getPlant().getID());
		stmt.setLong(3, sortbatchdef.getDay().getID());
		stmt.setLong(4, sortbatchdef.getBatchNumber());
		stmt.setString(5, sortbatchdef.getDescription());
		// Flags are written as Y or N; loading maps anything other than Y, including null, back to
		// false.
		stmt.setString(6, sortbatchdef.isSharedBufferRail() ? "Y" : "N");
		stmt.setString(7, sortbatchdef.isByPasssorting() ? "Y" : "N");
		stmt.setLong(8, sysUserID);
		stmt.setTimestamp(9, new Timestamp(System.currentTimeMillis()));
		stmt.setString(10, sortbatchdef.getColor());
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, SortBatchDefinition sortbatchdef, long sysUserID) throws Exception {


		int index = 1;

		stmt.setLong(index++, sortbatchdef.getPlant().getID());
		stmt.setLong(index++, sortbatchdef.getDay().getID());
		stmt.setLong(index++, sortbatchdef.getBatchNumber());
		stmt.setString(index++, sortbatchdef.getDescription());
		stmt.setString(index++, sortbatchdef.isSharedBufferRail() ? "Y" : "N");
		stmt.setString(index++, sortbatchdef.isByPasssorting() ? "Y" : "N");
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		stmt.setString(index++, sortbatchdef.getColor());
		// The id is bound last, as parameter 10, because it fills the where clause of STORE after
		// the nine set columns.
		stmt.setLong(index++, sortbatchdef.getID());

		int rows = stmt.executeUpdate();
		// Zero updated rows means no row has that id, and this is reported as NO_DATA_FOUND.
		if (rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SortBatchDefinition sortbatchdef) throws Exception {

		ResultSet rs = null;
		try {


			// Only the id is bound; reading starts at column 2 because column 1 repeats the id the
			// object already has.
			stmt.setLong(1, sortbatchdef.getID());

			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}

			sortbatchdef.setPlant(new Plant(rs.getLong(2)));
			sortbatchdef.setDay(new Day(rs.getLong(3)));
			sortbatchdef.setBatchNumber(rs.getInt(4));
			sortbatchdef.setDescription(rs.getString(5));
			sortbatchdef.setSharedBufferRail("Y".equals(rs.getString(6)) ? true : false);
			sortbatchdef.setByPasssorting("Y".equals(rs.getString(7)) ? true : false);
			sortbatchdef.setSystemUserID(rs.getLong(8));
			sortbatchdef.setTimestamp(rs.getTimestamp(9));
			sortbatchdef.setColor(rs.getString(10));
		} finally {
			// Only the result set is closed here; the statement is passed in and is left to the
			// caller.
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {

		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		ArrayList al = null;
		try {
			String sqlStatement = "select sortbatchdefinition_id, plant_id, day_id, batchnumber, description, sharedbufferrail, bypasssorting, systemuser_id , timestamp, color from SORTBATCHDEFINITION "; //$NON-NLS-1$

			// The where text is appended and its variables bound only when getSQLWhere returns
			// non-null, so a null result loads all rows; the order by clause always comes after
			// any where.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat("WHERE " + sqlWhere); //$NON-NLS-1$
			}

			sqlStatement += " order by batchnumber "; //$NON-NLS-1$

			stmt = conn.prepareStatement(sqlStatement);

			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}

			rs = stmt.executeQuery();
			// The fetch size serves only as an initial capacity hint, not as the row count.
			al = new ArrayList(rs.getFetchSize());

			while (rs.next()) {
				SortBatchDefinition sortBatchDef = new SortBatchDefinition(rs.getLong(1));
				sortBatchDef.setPlant(new Plant(rs.getLong(2)));
				sortBatchDef.setDay(new Day(rs.getLong(3)));
				sortBatchDef.setBatchNumber(rs.getInt(4));
				sortBatchDef.setDescription(rs.getString(5));
				sortBatchDef.setSharedBufferRail("Y".equals(rs.getString(6)) ? true : false);
				sortBatchDef.setByPasssorting("Y".equals(rs.getString(7)) ? true : false);
				sortBatchDef.setSystemUserID(rs.getLong(8));
				sortBatchDef.setTimestamp(rs.getTimestamp(9));
				sortBatchDef.setColor(rs.getString(10));
				al.add(sortBatchDef);
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);

		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public String getDBColumnByProperty(String property) {

		// Names are matched case-sensitively; any name not listed, such as COLOR, throws
		// IllegalArgumentException.
		if (property.equals("PLANT"))
			return "PLANT_ID";
		if (property.equals("DAY"))
			return "DAY_ID";
		if (property.equals("BATCHNUMBER"))
			return "BATCHNUMBER";
		if (property.equals("DESCRIPTION"))
			return "DESCRIPTION";
		if (property.equals("SHAREDBUFFERRAIL"))
			return "SHAREDBUFFERRAIL";
		if (property.equals("BYPASSSORTING"))
			return "BYPASSSORTING";

		throw new IllegalArgumentException("Wrong property : " + property + " in PDSortBatchDefinition");

	}

	@Override
	public boolean existsSortBatchDefinitions() throws ServerArchipelException {
		long count = 0;
		String sqlString = " SELECT count(0) from SORTBATCHDEFINITION ";
		// Counts all rows with no filter, so the result is true as soon as one definition exists.
		count = ABSNumberUtils.toInt(selectOneColumnGeneric(Transaction.getConnection(), sqlString), 0);
		return count > 0;
	}

}
