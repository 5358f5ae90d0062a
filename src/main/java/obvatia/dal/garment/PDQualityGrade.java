/*
 * Maps QUALITYGRADE rows to QualityGrade objects and back, picks grades by kind and priority, and
 * reads stock prices for the business layer. The constructor sets the SQL strings inherited from
 * PersistenceDelegate. bindFields writes the ten non-ID columns, and read turns a row in
 * TABLE_FIELDS order into an object; the list queries reach read through grades. Grade choices
 * take the first row of a list sorted by PRIORITY (after DEFAULTGRADE in
 * getDefaultQualityGradeID), so the lowest number wins. Price lookups go through price, which
 * returns column 1 of the first row, or 0 when there is none.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.ra.GradeDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * Quality grades (QUALITYGRADE) of stock: new or used garments, defect items, the valuation
 * method of their stock (1 FIFO, 2 average purchase price) and the priority by which a grade is
 * chosen (lowest number first). Prices of stock are read from the valuation tables
 * (STOCKVALUEAVGPP, STOCKVALUEFIFO).
 */
@Repository
@Scope("prototype")
public class PDQualityGrade extends PersistenceDelegate<QualityGrade> implements IPDQualityGrade {

	/**
	 * Column order here is the contract for every statement. read consumes columns 1 to 11 in this
	 * order and bindFields writes columns 2 to 11 in it. A new column must therefore go into this
	 * list, CREATE's placeholder count, STORE's SET list, bindFields and read together.
	 */
	private static final String TABLE_FIELDS = "QUALITYGRADE_ID, CODE, DESCRIPTION, PRIORITY, NEWGARMENT, DEFECTITEM, ZEROPRICE, "
			+ "DEFAULTGRADE, STOCKVALUATIONMETHOD, SYSTEMUSER_ID, TIMESTAMP";

	public PDQualityGrade() {
		ID_TABLE = "QUALITYGRADE";
		// getParams receives 11, the number of columns in TABLE_FIELDS.
		CREATE = "insert into QUALITYGRADE (" + TABLE_FIELDS + ") values (" + getParams(11) + ")";
		LOAD = "select " + TABLE_FIELDS + " from QUALITYGRADE where QUALITYGRADE_ID = ?";
		// Ten SET placeholders in bindFields' order, then the ID as the eleventh.
		STORE = "update QUALITYGRADE set CODE = ?, DESCRIPTION = ?, PRIORITY = ?, NEWGARMENT = ?, DEFECTITEM = ?, ZEROPRICE = ?, "
				+ "DEFAULTGRADE = ?, STOCKVALUATIONMETHOD = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where QUALITYGRADE_ID = ?";
		REMOVE = "delete from QUALITYGRADE where QUALITYGRADE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from QUALITYGRADE where QUALITYGRADE_ID = ? for update";
	}

	/**
	 * Binds the ten columns after QUALITYGRADE_ID, starting at col, and returns the next free
	 * index. With col 1 on STORE that index is 11, the WHERE placeholder. Flags are stored as
	 * 'Y'/'N'. The user ID comes from the caller and the timestamp from the clock at bind time,
	 * not from qg.
	 */
	@Override
	protected int bindFields(PreparedStatement stmt, QualityGrade qg, long sysUserID, int col) throws SQLException {
		stmt.setString(col++, qg.getCode());
		stmt.setString(col++, qg.getDescription());
		stmt.setInt(col++, qg.getPriority());
		stmt.setString(col++, qg.isNewGarment() ? "Y" : "N");
		stmt.setString(col++, qg.isDefectItem() ? "Y" : "N");
		stmt.setString(col++, qg.isZeroPriceGrade() ? "Y" : "N");
		stmt.setString(col++, qg.isDefaultGrade() ? "Y" : "N");
		stmt.setInt(col++, qg.getStockValuationMethod());
		stmt.setLong(col++, sysUserID);
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	/**
	 * Binds the ID as LOAD's only parameter and fills po from the first row. No row raises an
	 * SQLException whose vendor code is NO_DATA_FOUND. The result set is closed here; the
	 * statement is left to the caller.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, QualityGrade po) throws Exception {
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

	/**
	 * Reads columns by position in TABLE_FIELDS order, so any select handed to it must list them
	 * exactly so. Only 'Y' maps to true; 'N', null and any other text give false.
	 */
	private static void read(ResultSet rs, QualityGrade qg) throws SQLException {
		int col = 1;
		qg.setID(rs.getLong(col++));
		qg.setCode(rs.getString(col++));
		qg.setDescription(rs.getString(col++));
		qg.setPriority(rs.getInt(col++));
		qg.setNewGarment("Y".equals(rs.getString(col++)));
		qg.setDefectItem("Y".equals(rs.getString(col++)));
		qg.setZeroPriceGrade("Y".equals(rs.getString(col++)));
		qg.setDefaultGrade("Y".equals(rs.getString(col++)));
		qg.setStockValuationMethod(rs.getInt(col++));
		qg.setSystemUserID(rs.getLong(col++));
		qg.setTimestamp(rs.getTimestamp(col++));
	}

	/**
	 * Without a WHERE from the criteria the whole table is returned. Rows are sorted by PRIORITY
	 * then CODE, so the first element is a grade of highest priority.
	 */
	@Override
	public ArrayList<QualityGrade> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		return grades("select " + TABLE_FIELDS + " from QUALITYGRADE" + (where != null ? " where " + where : "") + " order by PRIORITY, CODE",
				sc);
	}

	/**
	 * Only these four properties are accepted in criteria for this table. Any other name throws
	 * IllegalArgumentException, so filtering on description, for instance, needs a new case.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		switch (property) {
		case "code":
			return "CODE";
		case "priority":
			return "PRIORITY";
		case "newGarment":
			return "NEWGARMENT";
		case "defectItem":
			return "DEFECTITEM";
		default:
			throw new IllegalArgumentException("Wrong property : " + property);
		}
	}

	/** Conversion books into the grade of highest priority for users with that access, else into the default grade. */
	@Override
	public long getQualityGradeForConversion(boolean hasHighPriorityAccess) throws ServerArchipelException {
		return hasHighPriorityAccess ? getQualityGradeIDWithHighestPriority() : getDefaultQualityGradeID();
	}

	/**
	 * Zero-price grades stay eligible in this overload.
	 */
	@Override
	public QualityGrade getQualityGradeForHighPriority(boolean includeNG, boolean includeMin) throws ServerArchipelException {
		return getQualityGradeForHighPriority(includeNG, includeMin, true);
	}

	/**
	 * The grade of highest priority; new-garment grades only with includeNG, defect (minimum)
	 * grades only with includeMin, zero-price grades only with includeZP. Null if none is left.
	 */
	@Override
	public QualityGrade getQualityGradeForHighPriority(boolean includeNG, boolean includeMin, boolean includeZP) throws ServerArchipelException {
		// The always-true 1 = 1 lets each optional filter start with " and", whichever filters
		// came before it.
		StringBuilder sql = new StringBuilder("select " + TABLE_FIELDS + " from QUALITYGRADE where 1 = 1");
		if (!includeNG) {
			// In SQL a null NEWGARMENT also fails <> 'Y', so with includeNG false such rows are
			// dropped too. ZEROPRICE is wrapped in NVL below, so a null there counts as 'N' and
			// the row stays.
			sql.append(" and NEWGARMENT <> 'Y'");
		}
		if (!includeMin) {
			sql.append(" and DEFECTITEM <> 'Y'");
		}
		if (!includeZP) {
			sql.append(" and NVL(ZEROPRICE, 'N') <> 'Y'");
		}
		// Every matching grade is loaded and the first is kept. With rows of priority 2 (ID 5), 2
		// (ID 3) and 4, the grade with ID 3 is returned.
		ArrayList<QualityGrade> list = grades(sql.append(" order by PRIORITY, QUALITYGRADE_ID").toString(), null);
		return list.isEmpty() ? null : list.get(0);
	}

	/** Purchase price of the latest valuation of the stock definition's product and size in its stockroom. */
	@Override
	public double callPurchasePrice(StockDefinitionPerItem sdpi) throws SQLException {
		// The first row after sorting by TRANSACTIONDATE descending is the latest valuation, and
		// STOCKVALUEAVGPP_ID descending picks the higher ID among rows of the same date. No
		// matching row gives 0.
		return price("select AV.PURCHASEPRICE from STOCKVALUEAVGPP AV, STOCKDEFINITIONPERITEM SDI where SDI.STOCKDEFINITIONPERITEM_ID = ? "
				+ "and AV.STOCKROOM_ID = SDI.STOCKROOM_ID and AV.PRODUCT_LINK_ID = SDI.PRODUCT_ID "
				+ "and AV.SIZEDEFINITION_LINK_ID = SDI.SIZEDEFINITION_ID order by AV.TRANSACTIONDATE desc, AV.STOCKVALUEAVGPP_ID desc",
				sdpi.getID());
	}

	/**
	 * How much the newest FIFO layer of the reservation costs more per piece than the oldest layer
	 * still in stock; 0 with fewer than two layers.
	 */
	@Override
	public double calcPriceIncreaseFifo(StockReservationPerGrade srg) throws SQLException {
		// Only layers with QTYACTUALSTOCK above 0 count. Example: layers of 12.50 (oldest) and
		// 14.00 (newest) give 1.50. A newest layer cheaper than the oldest gives a negative
		// result.
		double newest = price("select PIECEVALUE from STOCKVALUEFIFO where STOCKRESERVATIONPERGRADE_ID = ? and QTYACTUALSTOCK > 0 "
				+ "order by TRANSACTIONDATE desc, STOCKVALUEFIFO_ID desc", srg.getID());
		double oldest = price("select PIECEVALUE from STOCKVALUEFIFO where STOCKRESERVATIONPERGRADE_ID = ? and QTYACTUALSTOCK > 0 "
				+ "order by TRANSACTIONDATE, STOCKVALUEFIFO_ID", srg.getID());
		return newest - oldest;
	}

	@Override
	public double callGetAvgPurchasePrice(StockReservationPerGrade srpg) throws SQLException {
		// NVL lets a valuation row without a grade match any reservation grade, while a row with a
		// grade matches only the reservation's own grade. The latest such row by date, then ID,
		// supplies AVGPURCHASEPRICE; 0 when there is none.
		return price("select AV.AVGPURCHASEPRICE from STOCKVALUEAVGPP AV, STOCKRESERVATIONPERGRADE SRG, STOCKDEFINITIONPERITEM SDI "
				+ "where SRG.STOCKRESERVATIONPERGRADE_ID = ? and SDI.STOCKDEFINITIONPERITEM_ID = SRG.STOCKDEFINITIONPERITEM_ID "
				+ "and AV.STOCKROOM_ID = SDI.STOCKROOM_ID and AV.PRODUCT_LINK_ID = SDI.PRODUCT_ID "
				+ "and AV.SIZEDEFINITION_LINK_ID = SDI.SIZEDEFINITION_ID and NVL(AV.QUALITYGRADE_ID, SRG.QUALITYGRADE_ID) = SRG.QUALITYGRADE_ID "
				+ "order by AV.TRANSACTIONDATE desc, AV.STOCKVALUEAVGPP_ID desc", srpg.getID());
	}

	/** The settle price of the reservation's stock today: its latest average purchase price. */
	@Override
	public double callGetFixedSettlePriceAtDate(StockReservationPerGrade srpg) throws SQLException {
		return callGetAvgPurchasePrice(srpg);
	}

	@Override
	public ArrayList<QualityGrade> getQualityGradesWithHigherPriority(int qualityGradePriority) throws ServerArchipelException {
		// LESS on priority keeps grades with a smaller number, which rank higher. For 3 it returns
		// the grades of priority 1 and 2, not those of priority 3 itself.
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("priority", SelectionCriteria.LESS, Integer.valueOf(qualityGradePriority), SelectionCriteria.AND);
		return getCollection(sc);
	}

	/** All grades; the facility does not narrow them, every plant uses the same grades. */
	@Override
	public ArrayList<QualityGrade> getAllApplicableQualityGrades(long facilityKey) throws ServerArchipelException {
		return getCollection(new SelectionCriteria());
	}

	/**
	 * Loads the grade row by key through the inherited loadInfo and reads its NEWGARMENT flag, one
	 * query per call.
	 */
	@Override
	public boolean isQualityGradeNewGarment(long qualityGradeKey) throws ServerArchipelException {
		QualityGrade qg = new QualityGrade(qualityGradeKey);
		loadInfo(qg);
		return qg.isNewGarment();
	}

	/** Not served yet: the route assistant's GradeDTO (obvatia.dto.ra) has no fields to fill, and nothing calls this. */
	@Override
	public List<GradeDTO> getAllGradesForRA() throws ServerArchipelException {
		throw new UnsupportedOperationException("GradeDTO has no fields yet");
	}

	@Override
	public long getQualityGradeByCode(String code) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("code", SelectionCriteria.EQUAL, code, SelectionCriteria.AND);
		ArrayList<QualityGrade> list = getCollection(sc);
		return list.isEmpty() ? -1 : list.get(0).getID();
	}

	/** The grade marked as default, else the grade of highest priority; -1 without grades. */
	@Override
	public long getDefaultQualityGradeID() throws ServerArchipelException {
		// The CASE sorts rows with DEFAULTGRADE 'Y' before all others. Among several defaults, or
		// when none is marked, the lowest PRIORITY and then the lowest ID decide.
		ArrayList<QualityGrade> list = grades("select " + TABLE_FIELDS + " from QUALITYGRADE order by case when DEFAULTGRADE = 'Y' then 0 else 1 end, "
				+ "PRIORITY, QUALITYGRADE_ID", null);
		return list.isEmpty() ? -1 : list.get(0).getID();
	}

	@Override
	public long getQualityGradeIDWithHighestPriority() throws ServerArchipelException {
		// Same order as getQualityGradeForHighPriority with every kind included, but returns the
		// ID, or -1 when the table is empty.
		ArrayList<QualityGrade> list = grades("select " + TABLE_FIELDS + " from QUALITYGRADE order by PRIORITY, QUALITYGRADE_ID", null);
		return list.isEmpty() ? -1 : list.get(0).getID();
	}

	/**
	 * Maps each row of sql to a new QualityGrade through read; sc goes to rows together with the
	 * statement. sql must select TABLE_FIELDS in order.
	 */
	private ArrayList<QualityGrade> grades(String sql, SelectionCriteria sc) throws ServerArchipelException {
		return rows(sql, sc, rs -> {
			QualityGrade qg = new QualityGrade();
			read(rs, qg);
			return qg;
		});
	}

	/**
	 * Runs sql with id as its single parameter on the transaction's connection and returns column
	 * 1 of the first row. No row and an SQL null both give 0, so callers cannot tell a missing
	 * price from a zero price. Result set and statement go to DbUtils.close on every path.
	 */
	private static double price(String sql, long id) throws SQLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			stmt.setLong(1, id);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getDouble(1) : 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
