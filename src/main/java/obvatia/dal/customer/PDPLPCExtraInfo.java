/*
 * Maps PLPCEXTRAINFO rows, an id plus a specific bulk packing type, to PLPCExtraInfo objects
 * through the base class's statement hooks. The constructor sets the SQL, and readDataIntoObject
 * and bindFields convert columns and fields in COLUMNS order. getSpecificBulkPackingType looks the
 * type up by id and uses -1 to say no row exists.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.customer.PLPCExtraInfo;

import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import obvatia.bl.customer.PLPCExtraInfo;

/**
 * Persistence delegate for PLPCEXTRAINFO rows (plpcextra info): one column per field, references to other
 * rows as their ids.
 */
@Repository
@Scope("prototype")
public class PDPLPCExtraInfo extends PersistenceDelegate<PLPCExtraInfo> implements IPDPLPCExtraInfo {

	/**
	 * readDataIntoObject takes these four columns by position, starting with the id.
	 */
	private static final String COLUMNS = "T.PLPCEXTRAINFO_ID, T.SPECIFICBULKPACKINGTYPE, T.SYSTEMUSER_ID, T.TIMESTAMP";

	public PDPLPCExtraInfo() {
		ID_TABLE = "PLPCEXTRAINFO";
		// The three values after the id are the three that bindFields binds, in the same order.
		CREATE = "insert into PLPCEXTRAINFO (PLPCEXTRAINFO_ID, SPECIFICBULKPACKINGTYPE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(4) + ")";
		// bindFields fills the three set columns, and the id is the fourth placeholder.
		STORE = "update PLPCEXTRAINFO set SPECIFICBULKPACKINGTYPE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PLPCEXTRAINFO_ID = ?";
		REMOVE = "delete from PLPCEXTRAINFO where PLPCEXTRAINFO_ID = ?";
		LOAD = "select " + COLUMNS + " from PLPCEXTRAINFO T where T.PLPCEXTRAINFO_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PLPCEXTRAINFO where PLPCEXTRAINFO_ID = ? for update";
	}

	/** Reads the COLUMNS of the current row into po. */
	@Override
	public int readDataIntoObject(ResultSet rs, PLPCExtraInfo po, int i) throws SQLException {
		po.setID(rs.getLong(i++));
		// A null column reads as 0, because getInt returns 0 for SQL NULL.
		po.setSpecificBulkPackingType(rs.getInt(i++));
		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i++));
		// Returns 5 when reading started at 1.
		return i;
	}

	@Override
	protected int bindFields(PreparedStatement stmt, PLPCExtraInfo po, long sysUserID, int i) throws SQLException {
		stmt.setInt(i++, po.getSpecificBulkPackingType());
		stmt.setLong(i++, sysUserID);
		// The timestamp written is the server's current time.
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	@Override
	public ArrayList<PLPCExtraInfo> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// Null criteria select every row, ordered by id.
		String where = sc == null ? null : getSQLWhere(sc);
		return rows("select " + COLUMNS + " from PLPCEXTRAINFO T where 0=0"
				+ (where != null ? " and " + where : "") + " order by T.PLPCEXTRAINFO_ID", sc, rs -> {
			PLPCExtraInfo po = new PLPCExtraInfo();
			readDataIntoObject(rs, po, 1);
			return po;
		});
	}

	/** The rows matching the condition (over alias T), with its parameters bound in order. */
	protected ArrayList<PLPCExtraInfo> select(String where, Object... params) throws ServerArchipelException {
		// The condition is concatenated into the SQL, and params fill its placeholders in order.
		return rows("select " + COLUMNS + " from PLPCEXTRAINFO T where " + where + " order by T.PLPCEXTRAINFO_ID", rs -> {
			PLPCExtraInfo po = new PLPCExtraInfo();
			readDataIntoObject(rs, po, 1);
			return po;
		}, params);
	}

	/** The bulk packing type set for the product line (PLPCEXTRAINFO_ID = product line id); -1 when none is set. */
	public int getSpecificBulkPackingType(long productListPerCustomerID) throws ServerArchipelException {
		// The lookup is by the row's own id, so at most one row matches. -1 means there is no row.
		// A row whose type is NULL returns 0 instead, through getInt.
		ArrayList<PLPCExtraInfo> al = select("T.PLPCEXTRAINFO_ID = ?", productListPerCustomerID);
		return al.isEmpty() ? -1 : al.get(0).getSpecificBulkPackingType();
	}
}
