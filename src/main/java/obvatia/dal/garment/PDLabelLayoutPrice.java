/*
 * Keeps dated prices for label layouts in LABELLAYOUTPRICE and finds the price in force for a
 * layout on a given day. Unlike its neighbours it overrides loadInfo and reads rows from a fixed
 * start column, so every query it builds must select its own TABLE_FIELDS first. list turns any
 * such query into LabelLayoutPrice objects, and both getCollection and getActualPrice go through
 * it.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.LabelLayoutPrice;
import obvatia.bl.garment.IPOPrice;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

@Repository
@Scope("prototype")
public class PDLabelLayoutPrice extends PersistenceDelegate<LabelLayoutPrice> implements IPDLabelLayoutPrice {

	/**
	 * Declared in this class and used by CREATE, LOAD and both list queries; read expects exactly
	 * this order.
	 */
	static final String TABLE_FIELDS = "LABELLAYOUTPRICE_ID, PRICE, LABELLAYOUT_ID, STARTDATE, SYSTEMUSER_ID, TIMESTAMP";

	public PDLabelLayoutPrice() {
		ID_TABLE = "LABELLAYOUTPRICE";
		CREATE = "insert into LABELLAYOUTPRICE (" + TABLE_FIELDS + ") values (" + getParams(6) + ")";
		LOAD = "select " + TABLE_FIELDS + " from LABELLAYOUTPRICE where LABELLAYOUTPRICE_ID = ?";
		STORE = "update LABELLAYOUTPRICE set PRICE = ?, LABELLAYOUT_ID = ?, STARTDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where LABELLAYOUTPRICE_ID = ?";
		REMOVE = "delete from LABELLAYOUTPRICE where LABELLAYOUTPRICE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from LABELLAYOUTPRICE where LABELLAYOUTPRICE_ID = ? for update";
	}


	/**
	 * Binds the price, the layout reference, the start date, the user and the time; from col 1 it
	 * returns 6, where LABELLAYOUTPRICE_ID sits in STORE.
	 */
	@Override
	protected int bindFields(PreparedStatement stmt, LabelLayoutPrice po, long sysUserID, int col) throws SQLException {
		stmt.setDouble(col++, po.getPrice());
		setRef(stmt, col++, po.getLabelLayout());
		stmt.setDate(col++, po.getStartDate());
		stmt.setLong(col++, sysUserID);
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	/**
	 * Binds the ID as parameter 1 of the given statement. When no row comes back it throws an
	 * SQLException carrying NO_DATA_FOUND as vendor code, so a missing row surfaces as an error
	 * rather than an empty object. The result set is closed in the finally block whether reading
	 * succeeds or throws.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, LabelLayoutPrice po) throws Exception {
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
	 * Always starts at column 1, so it only fits selects that begin with the field list.
	 */
	static void read(ResultSet rs, LabelLayoutPrice po) throws SQLException {
		int col = 1;
		po.setID(rs.getLong(col++));
		po.setPrice(rs.getDouble(col++));
		long labelLayoutID = rs.getLong(col++);
		// getLong returns 0 for SQL NULL, so a missing layout, or any ID of zero or less, becomes
		// a null reference.
		po.setLabelLayout(labelLayoutID > 0 ? new LabelLayout(labelLayoutID) : null);
		po.setStartDate(rs.getDate(col++));
		po.setSystemUserID(rs.getLong(col++));
		po.setTimestamp(rs.getTimestamp(col++));
	}

	@Override
	public ArrayList<LabelLayoutPrice> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		return list("select " + TABLE_FIELDS + " from LABELLAYOUTPRICE" + (where != null ? " where " + where : "") + " order by LABELLAYOUTPRICE_ID", sc);
	}

	/** Property names map to the columns of the same name in upper case (object properties to NAME_ID). */
	@Override
	public String getDBColumnByProperty(String property) {
		// Only these three names map; any other name throws IllegalArgumentException.
		switch (property) {
		case "price":
			return "PRICE";
		case "labelLayout":
			return "LABELLAYOUT_ID";
		case "startDate":
			return "STARTDATE";
		default:
			throw new IllegalArgumentException("Wrong property : " + property);
		}
	}

	/**
	 * params follow the criteria into rows, in the order of the ? marks in sql.
	 */
	ArrayList<LabelLayoutPrice> list(String sql, SelectionCriteria sc, Object... params) throws ServerArchipelException {
		return rows(sql, sc, rs -> {
			LabelLayoutPrice po = new LabelLayoutPrice();
			read(rs, po);
			return po;
		}, params);
	}

	/** The price of the label layout in force on the date (latest start date on or before it), or null. */
	@Override
	public IPOPrice getActualPrice(long labelLayoutID, java.sql.Date date) throws ServerArchipelException {
		// Sorting by start date descending puts the newest start on or before the date first. With
		// starts on days 10 and 25, asking for day 20 leaves only day 10, while asking for day 30
		// lets both qualify and day 25 wins. No selection criteria are passed.
		ArrayList<LabelLayoutPrice> l = list("select " + TABLE_FIELDS + " from LABELLAYOUTPRICE where LABELLAYOUT_ID = ? and STARTDATE <= ? "
				+ "order by STARTDATE desc", null, labelLayoutID, date);
		return l.isEmpty() ? null : l.get(0);
	}
}
