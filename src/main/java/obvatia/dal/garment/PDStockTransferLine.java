/*
 * Maps StockTransferLine objects to STOCKTRANSFERLINE rows. The constructor's SQL, bindFields and
 * read all share the TABLE_FIELDS_STOCKTRANSFERLINE order. getCollection builds its own WHERE from
 * the criteria instead of using getSQLWhere, and joins each line to its STOCKTRANSFERHEADER so
 * conditions can test header columns too. The other methods check whether a transfer already has a
 * line for a product, size and grade, and add received quantities to a line; the header delegate
 * then sums those into the header.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.StockTransferLine;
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
 * Lines of a stock transfer: shipped, accepted and rejected quantities of a product, size and grade.
 */
@Repository
@Scope("prototype")
public class PDStockTransferLine extends PersistenceDelegate<StockTransferLine> implements IPDStockTransferLine {

	static final String TABLE_FIELDS_STOCKTRANSFERLINE = "STOCKTRANSFERLINE_ID, QTYACCEPTED, QTYREJECTED, QTYSHIPPED, SYSTEMUSER_ID, TIMESTAMP";

	public PDStockTransferLine() {
		ID_TABLE = "STOCKTRANSFERLINE";
		TABLE_FIELDS = TABLE_FIELDS_STOCKTRANSFERLINE;
		// Six placeholders: the ID first, then the five values bindFields sets.
		CREATE = "insert into STOCKTRANSFERLINE (" + TABLE_FIELDS_STOCKTRANSFERLINE + ") values (" + getParams(6) + ")";
		LOAD = "select " + TABLE_FIELDS_STOCKTRANSFERLINE + " from STOCKTRANSFERLINE where STOCKTRANSFERLINE_ID = ?";
		STORE = "update STOCKTRANSFERLINE set QTYACCEPTED = ?, QTYREJECTED = ?, QTYSHIPPED = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where STOCKTRANSFERLINE_ID = ?";
		REMOVE = "delete from STOCKTRANSFERLINE where STOCKTRANSFERLINE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from STOCKTRANSFERLINE where STOCKTRANSFERLINE_ID = ? for update";
	}

	@Override
	protected int bindFields(PreparedStatement stmt, StockTransferLine po, long sysUserID, int col) throws SQLException {
		// Accepted is bound as a double, while rejected and shipped are ints. read uses the same
		// types, so the object keeps the column types on both ways.
		stmt.setDouble(col++, po.getQtyAccepted());
		stmt.setInt(col++, po.getQtyRejected());
		stmt.setInt(col++, po.getQtyShipped());
		stmt.setLong(col++, sysUserID);
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		// Returns the index after the timestamp, which is where STORE expects the ID.
		return col;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, StockTransferLine po, int startIndex) throws SQLException {
		return read(rs, po, startIndex);
	}

	/**
	 * Reads six columns from col and returns the next index. From col 1 it reads 1 to 6 and
	 * returns 7.
	 */
	static int read(ResultSet rs, StockTransferLine po, int col) throws SQLException {
		po.setID(rs.getLong(col++));
		po.setQtyAccepted(rs.getDouble(col++));
		po.setQtyRejected(rs.getInt(col++));
		po.setQtyShipped(rs.getInt(col++));
		po.setSystemUserID(rs.getLong(col++));
		po.setTimestamp(rs.getTimestamp(col++));
		return col;
	}

	/**
	 * Row mapper for getCollection, whose select list starts with the line's columns.
	 */
	static StockTransferLine row(ResultSet rs) throws SQLException {
		StockTransferLine po = new StockTransferLine();
		read(rs, po, 1);
		return po;
	}

	/** Property names map to the columns of the same name in upper case (object properties to NAME_ID). */
	@Override
	public String getDBColumnByProperty(String property) {
		// Only these four properties have columns; any other property throws
		// IllegalArgumentException.
		switch (property) {
		case "ID":
			return "STOCKTRANSFERLINE_ID";
		case "qtyAccepted":
			return "QTYACCEPTED";
		case "qtyRejected":
			return "QTYREJECTED";
		case "qtyShipped":
			return "QTYSHIPPED";
		default:
			throw new IllegalArgumentException("Wrong property : " + property);
		}
	}

	/**
	 * The callers name the columns themselves (STL columns, or STH. columns of the header), and
	 * may give the order as a condition whose field starts with "order by".
	 */
	@Override
	public ArrayList<StockTransferLine> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		StringBuilder where = new StringBuilder();
		// This is the default order. A condition starting with "order by" replaces it whole, and
		// if there are several such conditions, the last one wins.
		String order = " order by STL.STOCKTRANSFERLINE_ID";
		ArrayList<Object> params = new ArrayList<>();
		// With null criteria or no conditions, every line that has a header comes back, in line ID
		// order.
		if (sc != null && sc.getConditions() != null) {
			for (Object o : sc.getConditions()) {
				SelectionCriteria.ConditionObject co = (SelectionCriteria.ConditionObject) o;
				// The test ignores case and surrounding spaces. The trimmed text is used as the
				// ORDER BY clause as written and adds nothing to the WHERE.
				if (co.field.trim().toLowerCase().startsWith("order by")) {
					order = " " + co.field.trim();
					continue;
				}
				// A field without a dot is taken as a line column. A field with a dot, such as
				// STH.ACCEPTED, is used as written.
				String column = co.field.contains(".") ? co.field : "STL." + co.field;
				where.append(" and ");
				// Every condition is joined with "and", so all must hold. Null tests add no
				// placeholder. Any other operator adds one placeholder, and its value goes into
				// params at the same point, which keeps the placeholders and values aligned.
				// Example: field QTYSHIPPED with value 5 appends " and STL.QTYSHIPPED", the
				// operator's SQL text and " ?", and adds 5 to params.
				if (co.relOperator == SelectionCriteria.IS_NULL) {
					where.append(column).append(" is null");
				} else if (co.relOperator == SelectionCriteria.IS_NOT_NULL) {
					where.append(column).append(" is not null");
				} else {
					where.append(column).append(' ').append(SelectionCriteria.getSQLOperator(co.relOperator)).append(" ?");
					params.add(co.value);
				}
			}
		}
		// The join keeps only lines whose header exists. The parameters are the condition values,
		// in condition order.
		return rows("select " + getTableFields("STL") + " from STOCKTRANSFERLINE STL, STOCKTRANSFERHEADER STH "
				+ "where STH.STOCKTRANSFERHEADER_ID = STL.STOCKTRANSFERHEADER_ID" + where + order, PDStockTransferLine::row, params.toArray());
	}

	/** Whether the transfer has a line of the product, size and grade. */
	@Override
	public boolean existRecordForUniqueItems(long stockTransferHeaderID, long productID, long sizeDefinitionID, long qualityGradeID) throws ServerArchipelException {
		// Counts the matching lines, and any count above 0 means the transfer already has that
		// combination.
		return id("select count(*) from STOCKTRANSFERLINE where STOCKTRANSFERHEADER_ID = ? and PRODUCT_LINK_ID = ? and SIZEDEFINITION_LINK_ID = ? "
				+ "and QUALITYGRADE_ID = ?", stockTransferHeaderID, productID, sizeDefinitionID, qualityGradeID) > 0;
	}

	/** Adds the quantity received into a stockroom location to the line. */
	@Override
	public void updateQuantityReceivedForSDOPush(long stockTransferLineID, int quantityPerStockRoomLocation) throws ServerArchipelException {
		// NVL lets the first addition start from 0 while the column is still NULL. Example: NULL,
		// then adding 5, then 3 leaves 8. The header total changes only when the header's own
		// update runs.
		execute("update STOCKTRANSFERLINE set QUANTITYRECEIVED = NVL(QUANTITYRECEIVED, 0) + ?, TIMESTAMP = ? where STOCKTRANSFERLINE_ID = ?",
				quantityPerStockRoomLocation, new Timestamp(System.currentTimeMillis()), stockTransferLineID);
	}
}
