/*
 * Maps StockValueFifo objects to STOCKVALUEFIFO rows. Each row is tied to a
 * StockReservationPerGrade and holds a quantity, the quantity still left in QTYACTUALSTOCK and a
 * piece value. bindFields and read share the TABLE_FIELDS order and handle NULL for the optional
 * purchase order number and stock transaction. getOpenLayers returns a reservation's rows that
 * still have stock, oldest first, so code that takes stock in list order draws on the oldest rows
 * first.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockTransaction;
import obvatia.bl.garment.StockValueFifo;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

@Repository
@Scope("prototype")
public class PDStockValueFifo extends PersistenceDelegate<StockValueFifo> implements IPDStockValueFifo {

	private static final String TABLE_FIELDS = "STOCKVALUEFIFO_ID, STOCKRESERVATIONPERGRADE_ID, TRANSACTIONTYPE, ORIGIN, PIECEVALUE, "
			+ "QUANTITY, QTYACTUALSTOCK, PURCHASEORDERNUMBER, TRANSACTIONDATE, STOCKTRANSACTION_ID, SYSTEMUSER_ID, TIMESTAMP";

	public PDStockValueFifo() {
		ID_TABLE = "STOCKVALUEFIFO";
		// Twelve placeholders: the ID plus the eleven values bindFields sets.
		CREATE = "insert into STOCKVALUEFIFO (" + TABLE_FIELDS + ") values (" + getParams(12) + ")";
		LOAD = "select " + TABLE_FIELDS + " from STOCKVALUEFIFO where STOCKVALUEFIFO_ID = ?";
		STORE = "update STOCKVALUEFIFO set STOCKRESERVATIONPERGRADE_ID = ?, TRANSACTIONTYPE = ?, ORIGIN = ?, PIECEVALUE = ?, QUANTITY = ?, "
				+ "QTYACTUALSTOCK = ?, PURCHASEORDERNUMBER = ?, TRANSACTIONDATE = ?, STOCKTRANSACTION_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
				+ "where STOCKVALUEFIFO_ID = ?";
		REMOVE = "delete from STOCKVALUEFIFO where STOCKVALUEFIFO_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from STOCKVALUEFIFO where STOCKVALUEFIFO_ID = ? for update";
	}

	@Override
	protected int bindFields(PreparedStatement stmt, StockValueFifo svf, long sysUserID, int col) throws SQLException {
		// The reservation is required: if it is null, a NullPointerException is thrown before
		// anything is bound.
		stmt.setLong(col++, svf.getStockReservationPerGrade().getID());
		stmt.setInt(col++, svf.getTransactionType());
		stmt.setInt(col++, svf.getOrigin());
		stmt.setDouble(col++, svf.getPieceValue());
		stmt.setLong(col++, svf.getQuantity());
		stmt.setLong(col++, svf.getQtyActualStock());
		// A null purchase order number is stored as a NUMERIC NULL, and read gives it back as null
		// through wasNull.
		if (svf.getPurchaseOrderNumber() != null) {
			stmt.setLong(col++, svf.getPurchaseOrderNumber());
		} else {
			stmt.setNull(col++, Types.NUMERIC);
		}
		// A missing transaction date becomes today's date by this server's clock, so every stored
		// row has a date for getOpenLayers to sort by.
		stmt.setDate(col++, svf.getTransactionDate() != null ? svf.getTransactionDate() : new java.sql.Date(System.currentTimeMillis()));
		// A null stock transaction, or one with an ID of 0 or below, is stored as NULL.
		if (svf.getStockTransaction() != null && svf.getStockTransaction().getID() > 0) {
			stmt.setLong(col++, svf.getStockTransaction().getID());
		} else {
			stmt.setNull(col++, Types.NUMERIC);
		}
		stmt.setLong(col++, sysUserID);
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	/**
	 * Binds the ID, reads the single row into po and closes the result set afterwards. If there is
	 * no row, it throws SQLException with NO_DATA_FOUND as the vendor code.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, StockValueFifo po) throws Exception {
		stmt.setLong(1, po.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		} finally {
			DbUtils.close(rs);
		}
	}

	private static void read(ResultSet rs, StockValueFifo svf) throws SQLException {
		int col = 1;
		svf.setID(rs.getLong(col++));
		svf.setStockReservationPerGrade(new StockReservationPerGrade(rs.getLong(col++)));
		svf.setTransactionType(rs.getInt(col++));
		svf.setOrigin(rs.getInt(col++));
		svf.setPieceValue(rs.getDouble(col++));
		svf.setQuantity(rs.getLong(col++));
		svf.setQtyActualStock(rs.getLong(col++));
		long po = rs.getLong(col++);
		// wasNull must come right after the getLong it checks; reading any other column in between
		// would test that column instead.
		svf.setPurchaseOrderNumber(rs.wasNull() ? null : po);
		svf.setTransactionDate(rs.getDate(col++));
		long st = rs.getLong(col++);
		// A NULL STOCKTRANSACTION_ID reads as 0 and becomes a null reference, matching how
		// bindFields writes it.
		svf.setStockTransaction(st > 0 ? new StockTransaction(st) : null);
		svf.setSystemUserID(rs.getLong(col++));
		svf.setTimestamp(rs.getTimestamp(col++));
	}

	@Override
	public List<StockValueFifo> getOpenLayers(long stockReservationPerGradeID) throws ServerArchipelException {
		// Rows with QTYACTUALSTOCK of 0 or below are left out. Rows are ordered by transaction
		// date, and by ID when dates are equal. Example: a row of day 3 with ID 7 and rows of day
		// 1 with IDs 9 and 4 come back as 4, 9, 7.
		return rows("select " + TABLE_FIELDS + " from STOCKVALUEFIFO where STOCKRESERVATIONPERGRADE_ID = ? "
				+ "and QTYACTUALSTOCK > 0 order by TRANSACTIONDATE, STOCKVALUEFIFO_ID", rs -> {
					StockValueFifo svf = new StockValueFifo();
					read(rs, svf);
					return svf;
				}, stockReservationPerGradeID);
	}
}
