/*
 * Maps StockTransferHeader objects to STOCKTRANSFERHEADER rows. The constructor fills the base
 * class's SQL fields. bindFields writes the columns after the ID in
 * TABLE_FIELDS_STOCKTRANSFERHEADER order, and read fills an object from a row in that same order,
 * so the column list, the SQL and both methods must change together. The other queries follow the
 * header's STOCKDELIVERYWORKORDER_ID into WORKORDER, or recompute QUANTITYRECEIVED from the
 * header's STOCKTRANSFERLINE rows.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.StockTransferHeader;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * Stock transfers between stockrooms: the header, accepted once all its lines are received, with the internal purchase order and stock delivery order behind it.
 */
@Repository
@Scope("prototype")
public class PDStockTransferHeader extends PersistenceDelegate<StockTransferHeader> implements IPDStockTransferHeader {

	/**
	 * One column order for CREATE, LOAD, read and getCollection. The ID comes first, and
	 * bindFields starts after it.
	 */
	static final String TABLE_FIELDS_STOCKTRANSFERHEADER = "STOCKTRANSFERHEADER_ID, ACCEPTED, SYSTEMUSER_ID, TIMESTAMP";

	public PDStockTransferHeader() {
		ID_TABLE = "STOCKTRANSFERHEADER";
		TABLE_FIELDS = TABLE_FIELDS_STOCKTRANSFERHEADER;
		// Four placeholders: the first is for the ID column, the other three for the values
		// bindFields sets.
		CREATE = "insert into STOCKTRANSFERHEADER (" + TABLE_FIELDS_STOCKTRANSFERHEADER + ") values (" + getParams(4) + ")";
		LOAD = "select " + TABLE_FIELDS_STOCKTRANSFERHEADER + " from STOCKTRANSFERHEADER where STOCKTRANSFERHEADER_ID = ?";
		// Here the ID takes the last placeholder, after the three values from bindFields.
		STORE = "update STOCKTRANSFERHEADER set ACCEPTED = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where STOCKTRANSFERHEADER_ID = ?";
		REMOVE = "delete from STOCKTRANSFERHEADER where STOCKTRANSFERHEADER_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from STOCKTRANSFERHEADER where STOCKTRANSFERHEADER_ID = ? for update";
	}

	@Override
	protected int bindFields(PreparedStatement stmt, StockTransferHeader po, long sysUserID, int col) throws SQLException {
		// Stored as "Y" or "N". read maps only an exact "Y" back to true, so NULL or any other
		// value loads as not accepted.
		stmt.setString(col++, po.isAccepted() ? "Y" : "N");
		stmt.setLong(col++, sysUserID);
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, StockTransferHeader po, int startIndex) throws SQLException {
		return read(rs, po, startIndex);
	}

	/**
	 * Reads four columns starting at col and returns the next index, so a joined row can go on
	 * being read after the header. Example: col 1 reads columns 1 to 4 and returns 5.
	 */
	static int read(ResultSet rs, StockTransferHeader po, int col) throws SQLException {
		po.setID(rs.getLong(col++));
		po.setAccepted("Y".equals(rs.getString(col++)));
		po.setSystemUserID(rs.getLong(col++));
		po.setTimestamp(rs.getTimestamp(col++));
		return col;
	}

	static StockTransferHeader row(ResultSet rs) throws SQLException {
		StockTransferHeader po = new StockTransferHeader();
		read(rs, po, 1);
		return po;
	}

	@Override
	public ArrayList<StockTransferHeader> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		// The WHERE text comes from getSQLWhere, and sc goes on to rows with it. With no
		// conditions, every header comes back in ID order.
		return rows("select " + TABLE_FIELDS_STOCKTRANSFERHEADER + " from STOCKTRANSFERHEADER" + (where != null ? " where " + where : "") + " order by STOCKTRANSFERHEADER_ID", sc, PDStockTransferHeader::row);
	}

	/** Property names map to the columns of the same name in upper case (object properties to NAME_ID). */
	@Override
	public String getDBColumnByProperty(String property) {
		// Only ID and accepted can be used in criteria; any other property throws
		// IllegalArgumentException.
		switch (property) {
		case "ID":
			return "STOCKTRANSFERHEADER_ID";
		case "accepted":
			return "ACCEPTED";
		default:
			throw new IllegalArgumentException("Wrong property : " + property);
		}
	}

	/** The number of the stock delivery order of the transfer, -999 when none. */
	@Override
	public long getWONumberFromStockTransferHeader(long stockTransferHeaderID) throws ServerArchipelException {
		ArrayList<Long> numbers = ids("select WO.WORKORDERNUMBER from STOCKTRANSFERHEADER STH, WORKORDER WO where STH.STOCKTRANSFERHEADER_ID = ? "
				+ "and WO.WORKORDER_ID = STH.STOCKDELIVERYWORKORDER_ID", stockTransferHeaderID);
		// If the join yields several numbers, only the first is used.
		return numbers.isEmpty() ? -999L : numbers.get(0);
	}

	/** The origin of the stock delivery order of the transfer, -1 when none. */
	@Override
	public int getWOOriginFromStockTransferHeader(long stockTransferHeaderID) throws ServerArchipelException {
		return (int) id("select WO.ORIGIN from STOCKTRANSFERHEADER STH, WORKORDER WO where STH.STOCKTRANSFERHEADER_ID = ? "
				+ "and WO.WORKORDER_ID = STH.STOCKDELIVERYWORKORDER_ID", stockTransferHeaderID);
	}

	/** The header's received quantity is the sum of its lines'. */
	@Override
	public void updateQuantityReceivedForSDOPush(long stockTransferHeaderID) throws ServerArchipelException {
		// NVL gives 0 to a header with no lines, or with lines whose QUANTITYRECEIVED is all NULL.
		// The header ID is bound twice, once for the subquery and once for the outer WHERE.
		// Example: lines with 4 and 6 received set the header to 10. The sum reads the lines as
		// they stand, so it includes the line-level additions only when run after them.
		execute("update STOCKTRANSFERHEADER set QUANTITYRECEIVED = (select NVL(sum(QUANTITYRECEIVED), 0) from STOCKTRANSFERLINE "
				+ "where STOCKTRANSFERHEADER_ID = ?), TIMESTAMP = ? where STOCKTRANSFERHEADER_ID = ?", stockTransferHeaderID, new Timestamp(System.currentTimeMillis()),
				stockTransferHeaderID);
	}
}
