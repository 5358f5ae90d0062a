/*
 * Stores stock transactions in STOCKTRANSACTION, updates some of their fields, links them to
 * purchase order and packing note lines, and writes semicolon-separated export lines for one
 * business unit. The constructor fills the inherited statements, and bindFields and read share the
 * column order of TABLE_FIELDS. setId turns ids of 0 or less into NULL on the way in, while
 * getLong turns NULL back into 0 on the way out. The purchase order and other-transaction exports
 * both run through export, which binds the business unit and a date range, writes one line per row
 * through write and counts the lines. The price change export has its own query loop, and export
 * failures are logged to the optional failure log before going to ExceptionHandlerServer.
 */
package obvatia.dal.garment;

import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.garment.StockTransaction;
import obvatia.bl.plant.Plant;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.io.BufferedWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

@Repository
@Scope("prototype")
public class PDStockTransaction extends PersistenceDelegate<StockTransaction> implements IPDStockTransaction {

	/**
	 * Twenty columns, starting with the id, in the order read consumes them. bindFields binds the
	 * nineteen after the id in the same order, and STORE names them before its where clause.
	 */
	private static final String TABLE_FIELDS = "STOCKTRANSACTION_ID, STOCKRESERVATIONPERGRADE_ID, TRANSACTIONDATE, REASONCODE_ID, "
			+ "TRANSACTIONTYPE_ID, FORUNIQUE, TRANSACTIONTIMESTAMP, STOCKROOMLOCATION_ID, OTHERSTOCKROOMLOCATION_ID, QUANTITY, "
			+ "DOCUMENTTYPE, DOCUMENTNUMBER, DOCUMENTNUMBERPREFIX, STOCKVALUATIONMETHOD, CALCULATIONPRICE, LOTNUMBER, "
			+ "UNIQUEITEM_LINK_ID, CUSTOMEROWNED, SYSTEMUSER_ID, TIMESTAMP";

	/** Purchase order receipt transaction types. */
	static final long[] PO_TYPES = { 411L, 12L, 400L };

	/** Export lines: kind;date;business unit;stockroom;product;size;quantity;value;account;document. */
	private static final String SEP = ";";

	public PDStockTransaction() {
		ID_TABLE = "STOCKTRANSACTION";
		// getParams(20) gives one placeholder per column of TABLE_FIELDS.
		CREATE = "insert into STOCKTRANSACTION (" + TABLE_FIELDS + ") values (" + getParams(20) + ")";
		LOAD = "select " + TABLE_FIELDS + " from STOCKTRANSACTION where STOCKTRANSACTION_ID = ?";
		STORE = "update STOCKTRANSACTION set STOCKRESERVATIONPERGRADE_ID = ?, TRANSACTIONDATE = ?, REASONCODE_ID = ?, "
				+ "TRANSACTIONTYPE_ID = ?, FORUNIQUE = ?, TRANSACTIONTIMESTAMP = ?, STOCKROOMLOCATION_ID = ?, "
				+ "OTHERSTOCKROOMLOCATION_ID = ?, QUANTITY = ?, DOCUMENTTYPE = ?, DOCUMENTNUMBER = ?, DOCUMENTNUMBERPREFIX = ?, "
				+ "STOCKVALUATIONMETHOD = ?, CALCULATIONPRICE = ?, LOTNUMBER = ?, UNIQUEITEM_LINK_ID = ?, CUSTOMEROWNED = ?, "
				+ "SYSTEMUSER_ID = ?, TIMESTAMP = ? where STOCKTRANSACTION_ID = ?";
		REMOVE = "delete from STOCKTRANSACTION where STOCKTRANSACTION_ID = ?";
		// Locks the row for the current transaction while reading who changed it last and when.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from STOCKTRANSACTION where STOCKTRANSACTION_ID = ? for update";
	}

	/**
	 * Returns the index after the last column bound: from col = 1 that is 20. The reason code,
	 * both locations and the unique item link go through setId, so 0 is stored as NULL. The
	 * reservation and transaction type ids are written as they are, 0 included. TIMESTAMP is the
	 * current time rather than the object's own.
	 */
	@Override
	protected int bindFields(PreparedStatement stmt, StockTransaction st, long sysUserID, int col) throws SQLException {
		stmt.setLong(col++, st.getStockReservationPerGradeID());
		stmt.setDate(col++, st.getTransactionDate());
		setId(stmt, col++, st.getReasonCodeID());
		stmt.setLong(col++, st.getTransactionTypeID());
		stmt.setString(col++, st.isForUnique() ? "Y" : "N");
		stmt.setTimestamp(col++, st.getTransactionTimestamp());
		setId(stmt, col++, st.getStockRoomLocationID());
		setId(stmt, col++, st.getOtherStockRoomLocationID());
		stmt.setInt(col++, st.getQuantity());
		stmt.setInt(col++, st.getDocumentType());
		stmt.setString(col++, st.getDocumentNumber());
		stmt.setString(col++, st.getDocumentNumberPrefix());
		stmt.setInt(col++, st.getStockValuationMethod());
		stmt.setDouble(col++, st.getCalculationPrice());
		stmt.setString(col++, st.getLotNumber());
		setId(stmt, col++, st.getUniqueItemLinkID());
		stmt.setString(col++, st.isCustomerOwned() ? "Y" : "N");
		stmt.setLong(col++, sysUserID);
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	/** Ids of 0 or less are stored as NULL. */
	private static void setId(PreparedStatement stmt, int col, long id) throws SQLException {
		// Example: a reason code of -1 or 0 becomes NULL, and read later returns it as 0, so a
		// negative id does not survive the round trip.
		if (id > 0) {
			stmt.setLong(col, id);
		} else {
			stmt.setNull(col, Types.NUMERIC);
		}
	}

	@Override
	public void loadInfo(PreparedStatement stmt, StockTransaction po) throws Exception {
		// Binds the id as the only parameter and reads just the first row. When there is none, the
		// SQLException carries NO_DATA_FOUND as its vendor code, with an empty message and state,
		// so callers can tell a missing row by that code. The result set is closed here; the
		// statement is not.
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

	private void read(ResultSet rs, StockTransaction st) throws SQLException {
		// Always reads from column 1, so it only fits selects that list TABLE_FIELDS first. NULL
		// ids come back as 0, and only Y counts as true for the two flags.
		int col = 1;
		st.setID(rs.getLong(col++));
		st.setStockReservationPerGradeID(rs.getLong(col++));
		st.setTransactionDate(rs.getDate(col++));
		st.setReasonCodeID(rs.getLong(col++));
		st.setTransactionTypeID(rs.getLong(col++));
		st.setForUnique("Y".equals(rs.getString(col++)));
		st.setTransactionTimestamp(rs.getTimestamp(col++));
		st.setStockRoomLocationID(rs.getLong(col++));
		st.setOtherStockRoomLocationID(rs.getLong(col++));
		st.setQuantity(rs.getInt(col++));
		st.setDocumentType(rs.getInt(col++));
		st.setDocumentNumber(rs.getString(col++));
		st.setDocumentNumberPrefix(rs.getString(col++));
		st.setStockValuationMethod(rs.getInt(col++));
		st.setCalculationPrice(rs.getDouble(col++));
		st.setLotNumber(rs.getString(col++));
		st.setUniqueItemLinkID(rs.getLong(col++));
		st.setCustomerOwned("Y".equals(rs.getString(col++)));
		st.setSystemUserID(rs.getLong(col++));
		st.setTimestamp(rs.getTimestamp(col++));
	}

	@Override
	public ArrayList<StockTransaction> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// With no condition from the criteria, the select returns every transaction, ordered by
		// id.
		String sql = "select " + TABLE_FIELDS + " from STOCKTRANSACTION";
		String where = getSQLWhere(sc);
		if (where != null) {
			sql += " where " + where;
		}
		return rows(sql + " order by STOCKTRANSACTION_ID", sc, rs -> {
			StockTransaction st = new StockTransaction();
			read(rs, st);
			return st;
		});
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Only these five properties are mapped; any other property in selection criteria makes
		// this throw IllegalArgumentException instead of producing SQL.
		switch (property) {
		case "stockReservationPerGrade":
			return "STOCKRESERVATIONPERGRADE_ID";
		case "transactionType":
			return "TRANSACTIONTYPE_ID";
		case "transactionDate":
			return "TRANSACTIONDATE";
		case "stockRoomLocation":
			return "STOCKROOMLOCATION_ID";
		case "uniqueItemLink":
			return "UNIQUEITEM_LINK_ID";
		default:
			throw new IllegalArgumentException("Wrong property : " + property);
		}
	}

	@Override
	public ArrayList getBusinessUnitsForExport(Plant plant) throws ServerArchipelException {
		// Each BusinessUnit carries only its id and code, and the list is sorted by code.
		return rows("select BUSINESSUNIT_ID, CODE from BUSINESSUNIT where PLANT_ID = ? order by CODE", rs -> {
			BusinessUnit bu = new BusinessUnit(rs.getLong(1));
			bu.setCode(rs.getString(2));
			return bu;
		}, plant.getID());
	}

	@Override
	public void updateStockTransaction(long stockTransactionID, long transactionTypeID, long stockReservationPerGradeID)
			throws ServerArchipelException {
		// Leaves SYSTEMUSER_ID and TIMESTAMP as they were.
		execute("update STOCKTRANSACTION set TRANSACTIONTYPE_ID = ?, STOCKRESERVATIONPERGRADE_ID = ? where STOCKTRANSACTION_ID = ?",
				transactionTypeID, stockReservationPerGradeID, stockTransactionID);
	}

	@Override
	public void updateStockTransaction(long stockTransactionID, long transactionTypeID, long stockReservationPerGradeID,
			long documentNumber, int documentType) throws ServerArchipelException {
		// -999 keeps the current transaction type and updates only the reservation and document
		// fields. The document number is stored as text, so 1234 is written as the string 1234.
		if (transactionTypeID == -999) {
			execute("update STOCKTRANSACTION set STOCKRESERVATIONPERGRADE_ID = ?, DOCUMENTNUMBER = ?, DOCUMENTTYPE = ? "
					+ "where STOCKTRANSACTION_ID = ?", stockReservationPerGradeID, String.valueOf(documentNumber), documentType,
					stockTransactionID);
		} else {
			execute("update STOCKTRANSACTION set TRANSACTIONTYPE_ID = ?, STOCKRESERVATIONPERGRADE_ID = ?, DOCUMENTNUMBER = ?, "
					+ "DOCUMENTTYPE = ? where STOCKTRANSACTION_ID = ?", transactionTypeID, stockReservationPerGradeID,
					String.valueOf(documentNumber), documentType, stockTransactionID);
		}
	}

	@Override
	public void createPurchaseOrderStockTransaction(long stockTransactionID, long purchaseOrderLineID, int quantity,
			String supplierDelNoteNumber) throws ServerArchipelException {
		// Links a stock transaction to a purchase order line with the quantity and the supplier's
		// delivery note number, stamped with the current user and time.
		execute("insert into PURCHASEORDERSTOCKTRANS (STOCKTRANSACTION_ID, PURCHASEORDERLINE_ID, QUANTITY, SUPPLIERDELNOTENUMBER, "
				+ "SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?)", stockTransactionID, purchaseOrderLineID, quantity,
				supplierDelNoteNumber, getSysUserID(), new Timestamp(System.currentTimeMillis()));
	}

	@Override
	public void createPackingNoteStockTransaction(long stockTransactionID, long packingNoteLineID, int quantity)
			throws ServerArchipelException {
		// Same kind of link for a packing note line, without a delivery note number.
		execute("insert into PACKINGNOTESTOCKTRANS (STOCKTRANSACTION_ID, PACKINGNOTELINE_ID, QUANTITY, SYSTEMUSER_ID, TIMESTAMP) "
				+ "values (?, ?, ?, ?, ?)", stockTransactionID, packingNoteLineID, quantity, getSysUserID(),
				new Timestamp(System.currentTimeMillis()));
	}

	/** Join of a transaction to its business unit (stockroom managed by it), product and size. */
	private static final String EXPORT_FROM = " from STOCKTRANSACTION ST, STOCKRESERVATIONPERGRADE SRG, STOCKDEFINITIONPERITEM SDI, "
			+ "STOCKROOM SR, PRODUCT P, SIZEDEFINITION SD, BUSINESSUNIT BU "
			+ "where SRG.STOCKRESERVATIONPERGRADE_ID = ST.STOCKRESERVATIONPERGRADE_ID "
			+ "and SDI.STOCKDEFINITIONPERITEM_ID = SRG.STOCKDEFINITIONPERITEM_ID and SR.STOCKROOM_ID = SDI.STOCKROOM_ID "
			+ "and P.PRODUCT_ID = SDI.PRODUCT_ID and SD.SIZEDEFINITION_ID = SDI.SIZEDEFINITION_ID "
			+ "and BU.BUSINESSUNIT_ID = SR.MANAGEDBYBU_ID and SR.MANAGEDBYBU_ID = ? "
			+ "and ST.TRANSACTIONDATE >= ? and ST.TRANSACTIONDATE <= ? ";

	/**
	 * Columns 1 to 10, read by position in export. EXPORT_FROM above already holds the where
	 * keyword and three placeholders: business unit, start date and end date, with both ends
	 * inclusive. It ends in a space, so callers append conditions starting with and.
	 */
	private static final String EXPORT_SELECT = "select ST.STOCKTRANSACTION_ID, ST.TRANSACTIONDATE, BU.CODE, SR.CODE, P.CODE, SD.CODE, "
			+ "ST.QUANTITY, ST.CALCULATIONPRICE, ST.TRANSACTIONTYPE_ID, ST.DOCUMENTNUMBER";

	@Override
	public long exportPOTransaction(Plant plant, Date startDate, Date endDate, ABSResourceBundle res, BufferedWriter buf,
			ScheduledProcessLogFile logFailed, String exportFilePath, boolean manual, ProxyCallbackProgressListener proxyPL,
			long expExactPriceDiff, long expExactPO, long businessUnitID) throws ServerArchipelException {
		// The replace adds the purchase order link and line tables right after STOCKTRANSACTION
		// ST, and POL.PURCHASEPRICE becomes an eleventh column, which lets export write price
		// difference lines. Every line gets the same account, expExactPO. A transaction linked to
		// several purchase order lines gives one row per link. The type list repeats the one
		// exportOtherTransaction excludes, so both have to change together.
		String sql = EXPORT_SELECT + ", POL.PURCHASEPRICE" + EXPORT_FROM.replace(" from STOCKTRANSACTION ST,",
				" from STOCKTRANSACTION ST, PURCHASEORDERSTOCKTRANS POST, PURCHASEORDERLINE POL,")
				+ "and POST.STOCKTRANSACTION_ID = ST.STOCKTRANSACTION_ID and POL.PURCHASEORDERLINE_ID = POST.PURCHASEORDERLINE_ID "
				+ "and ST.TRANSACTIONTYPE_ID in (411, 12, 400) order by ST.STOCKTRANSACTION_ID";
		return export(sql, "PO", businessUnitID, startDate, endDate, buf, logFailed, res, exportFilePath, t -> expExactPO,
				expExactPriceDiff);
	}

	@Override
	public long exportOtherTransaction(Plant plant, Date startDate, Date endDate, ABSResourceBundle res, BufferedWriter buf,
			ScheduledProcessLogFile logFailed, String exportFilePath, boolean manual, ProxyCallbackProgressListener proxyPL,
			long expExactStockCorrection, long expExactReceive, long expExactSales, long expExactIssue, long expExactReturnToStock,
			long expExactMoveStock, long expExactRagFromStock, long businessUnitID) throws ServerArchipelException {
		// With only ten columns and a price difference account of 0, export writes no price
		// difference lines for these transactions. Example with the mapping below: type 13 goes to
		// expExactSales and type 7 to expExactStockCorrection.
		String sql = EXPORT_SELECT + EXPORT_FROM + "and ST.TRANSACTIONTYPE_ID not in (411, 12, 400) order by ST.STOCKTRANSACTION_ID";
		// Account by transaction type: 10 receipt into stock, 6/13 sales, 50 issue, 15 return to
		// stock, 4/100010 stock moved, 93 ragged from stock; everything else is a correction.
		return export(sql, "ST", businessUnitID, startDate, endDate, buf, logFailed, res, exportFilePath, type -> {
			if (type == 10) {
				return expExactReceive;
			} else if (type == 6 || type == 13) {
				return expExactSales;
			} else if (type == 50) {
				return expExactIssue;
			} else if (type == 15) {
				return expExactReturnToStock;
			} else if (type == 4 || type == 100010) {
				return expExactMoveStock;
			} else if (type == 93) {
				return expExactRagFromStock;
			}
			return expExactStockCorrection;
		}, 0);
	}

	@Override
	public long exportPriceChangeTransaction(Date startDate, ABSResourceBundle res, BufferedWriter buf, ScheduledProcessLogFile logFailed,
			String exportFilePath, Plant plant, String expExactPriceChange, long businessUnitID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long lines = 0;
		SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd", Locale.ROOT);
		// A missing start date marks a scheduled run, which exports only the day before the run:
		// from that day inclusive to today exclusive. With a start date there is no upper bound,
		// so everything from that day on is exported.
		boolean scheduled = startDate == null;
		startDate = startDate != null ? startDate : dayBeforeRun();
		try {
			stmt = con.prepareStatement("select AV.TRANSACTIONDATE, BU.CODE, SR.CODE, P.CODE, SD.CODE, AV.ACTUALSTOCKQUANTITY, "
					+ "AV.AVGPURCHASEPRICE - AV.PREVAVGPURCHASEPRICE "
					+ "from STOCKVALUEAVGPP AV, STOCKROOM SR, PRODUCT P, SIZEDEFINITION SD, BUSINESSUNIT BU "
					+ "where SR.STOCKROOM_ID = AV.STOCKROOM_ID and P.PRODUCT_ID = AV.PRODUCT_LINK_ID "
					+ "and SD.SIZEDEFINITION_ID = AV.SIZEDEFINITION_LINK_ID and BU.BUSINESSUNIT_ID = SR.MANAGEDBYBU_ID "
					+ "and SR.MANAGEDBYBU_ID = ? and AV.TRANSACTIONDATE >= ? and AV.AVGPURCHASEPRICE <> AV.PREVAVGPURCHASEPRICE "
					+ (scheduled ? "and AV.TRANSACTIONDATE < ? " : "") + "order by AV.STOCKVALUEAVGPP_ID");
			stmt.setLong(1, businessUnitID);
			stmt.setDate(2, startDate);
			// The third placeholder exists in the SQL only for a scheduled run, so it is bound
			// only then.
			if (scheduled) {
				stmt.setDate(3, Date.valueOf(java.time.LocalDate.now()));
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// The value of the change is the current stock times the rise of the average
				// purchase price: 10 pieces going from 5.00 to 5.50 give 5.00. Rows with an
				// unchanged average were already filtered out by the query.
				double value = rs.getLong(6) * rs.getDouble(7);
				// Formatting with Locale.ROOT keeps a point as the decimal separator. The document
				// field is left empty.
				write(buf, "PC", fmt.format(rs.getTimestamp(1)), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5),
						String.valueOf(rs.getLong(6)), String.format(Locale.ROOT, "%.2f", value), expExactPriceChange, "");
				lines++;
			}
		} catch (Exception e) {
			// The failure is logged before ExceptionHandlerServer.handle sees it.
			logExportError(logFailed, res, exportFilePath, e);
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return lines;
	}

	/** The day a scheduled export (which gives no dates) exports: the day before the run. */
	private static Date dayBeforeRun() {
		// Uses today's date in the JVM's default time zone.
		return Date.valueOf(java.time.LocalDate.now().minusDays(1));
	}

	/**
	 * Chooses the account written on an export line from the transaction type; each export passes
	 * its own rule as a lambda.
	 */
	private interface AccountOfType {
		long account(long transactionType);
	}

	private long export(String sql, String kind, long businessUnitID, Date startDate, Date endDate, BufferedWriter buf,
			ScheduledProcessLogFile logFailed, ABSResourceBundle res, String exportFilePath, AccountOfType accounts,
			long priceDiffAccount) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long lines = 0;
		SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd", Locale.ROOT);
		try {
			stmt = con.prepareStatement(sql);
			stmt.setLong(1, businessUnitID);
			// Either missing date falls back to the day before the run, so with both null a single
			// day is exported.
			stmt.setDate(2, startDate != null ? startDate : dayBeforeRun());
			stmt.setDate(3, endDate != null ? endDate : dayBeforeRun());
			rs = stmt.executeQuery();
			// Only the purchase order query has an eleventh column, the purchase price.
			boolean withPurchasePrice = rs.getMetaData().getColumnCount() > 10;
			while (rs.next()) {
				int qty = rs.getInt(7);
				double price = rs.getDouble(8);
				String date = fmt.format(rs.getDate(2));
				// The value is quantity times calculation price, so 4 at 2.50 gives 10.00,
				// formatted with a point as the decimal separator.
				write(buf, kind, date, rs.getString(3), rs.getString(4), rs.getString(5), rs.getString(6), String.valueOf(qty),
						String.format(Locale.ROOT, "%.2f", qty * price), String.valueOf(accounts.account(rs.getLong(9))),
						rs.getString(10));
				lines++;
				if (withPurchasePrice && priceDiffAccount != 0) {
					double purchasePrice = rs.getDouble(11);
					// A difference above 0.00001 adds a PD line worth quantity times the
					// difference. For example, 4 pieces at a calculation price of 2.50 and a
					// purchase price of 2.75 give 1.00 on priceDiffAccount. Both lines count
					// toward the returned total.
					if (Math.abs(purchasePrice - price) > 0.00001) {
						write(buf, "PD", date, rs.getString(3), rs.getString(4), rs.getString(5), rs.getString(6), String.valueOf(qty),
								String.format(Locale.ROOT, "%.2f", qty * (purchasePrice - price)), String.valueOf(priceDiffAccount),
								rs.getString(10));
						lines++;
					}
				}
			}
		} catch (Exception e) {
			logExportError(logFailed, res, exportFilePath, e);
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return lines;
	}

	private static void write(BufferedWriter buf, String... fields) throws IOException {
		// Null fields become empty, so fields PO, null and X give PO;;X, and each call ends the
		// line with the platform line separator.
		buf.write(String.join(SEP, java.util.Arrays.stream(fields).map(f -> f == null ? "" : f).toArray(String[]::new)));
		buf.newLine();
	}

	private static void logExportError(ScheduledProcessLogFile logFailed, ABSResourceBundle res, String exportFilePath, Exception e) {
		// Without a log file, only the exception handler reports the failure.
		if (logFailed == null) {
			return;
		}
		try {
			logFailed.addMessageLine(res.getString("msgFail_to_create_export_file") + " " + exportFilePath + " " + e.getMessage());
		} catch (ServerArchipelException ignored) {
			// the export error is reported through the exception handler as well
		}
	}
}
