package obvatia.dal.garment;

import java.util.Hashtable;
import obvatia.bl.garment.SQStockCharge;
import obvatia.bl.garment.StatusQuoHeader;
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
 * Stock charges of customers counted at a status quo: quantities of customer-owned stock to invoice.
 */
@Repository
@Scope("prototype")
public class PDSQStockCharge extends PersistenceDelegate<SQStockCharge> implements IPDSQStockCharge {

	/**
	 * Order must match read() and, after the ID, bindFields and STORE's set list.
	 */
	static final String TABLE_FIELDS_SQSTOCKCHARGE = "SQSTOCKCHARGE_ID, QUANTITY, STATUSQUOHEADER_ID, SYSTEMUSER_ID, TIMESTAMP";

	public PDSQStockCharge() {
		ID_TABLE = "SQSTOCKCHARGE";
		TABLE_FIELDS = TABLE_FIELDS_SQSTOCKCHARGE;
		CREATE = "insert into SQSTOCKCHARGE (" + TABLE_FIELDS_SQSTOCKCHARGE + ") values (" + getParams(5) + ")";
		LOAD = "select " + TABLE_FIELDS_SQSTOCKCHARGE + " from SQSTOCKCHARGE where SQSTOCKCHARGE_ID = ?";
		STORE = "update SQSTOCKCHARGE set QUANTITY = ?, STATUSQUOHEADER_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where SQSTOCKCHARGE_ID = ?";
		REMOVE = "delete from SQSTOCKCHARGE where SQSTOCKCHARGE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from SQSTOCKCHARGE where SQSTOCKCHARGE_ID = ? for update";
	}

	@Override
	protected int bindFields(PreparedStatement stmt, SQStockCharge po, long sysUserID, int col) throws SQLException {
		stmt.setInt(col++, po.getQuantity());
		bindValue(stmt, col++, po.getStatusQuoHeader());
		stmt.setLong(col++, sysUserID);
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, SQStockCharge po, int startIndex) throws SQLException {
		return read(rs, po, startIndex);
	}

	static int read(ResultSet rs, SQStockCharge po, int col) throws SQLException {
		po.setID(rs.getLong(col++));
		po.setQuantity(rs.getInt(col++));
		long statusQuoHeaderID = rs.getLong(col++);
		// A null STATUSQUOHEADER_ID reads as 0 from getLong and becomes no header.
		po.setStatusQuoHeader(statusQuoHeaderID > 0 ? new StatusQuoHeader(statusQuoHeaderID) : null);
		po.setSystemUserID(rs.getLong(col++));
		po.setTimestamp(rs.getTimestamp(col++));
		return col;
	}

	static SQStockCharge row(ResultSet rs) throws SQLException {
		SQStockCharge po = new SQStockCharge();
		read(rs, po, 1);
		return po;
	}

	@Override
	public ArrayList<SQStockCharge> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		return rows("select " + TABLE_FIELDS_SQSTOCKCHARGE + " from SQSTOCKCHARGE" + (where != null ? " where " + where : "") + " order by SQSTOCKCHARGE_ID", sc, PDSQStockCharge::row);
	}

	/** Property names map to the columns of the same name in upper case (object properties to NAME_ID). */
	@Override
	public String getDBColumnByProperty(String property) {
		switch (property) {
		case "ID":
			return "SQSTOCKCHARGE_ID";
		case "quantity":
			return "QUANTITY";
		case "statusQuoHeader":
			return "STATUSQUOHEADER_ID";
		default:
			throw new IllegalArgumentException("Wrong property : " + property);
		}
	}

	/** The total of the last lookup per customer. */
	private double quantityToInvoice;

	/**
	 * The customer's stock charge quantities not invoiced yet, per processing business unit of
	 * their status quo (the business unit of the invoice when the status quo has none).
	 */
	@Override
	public Hashtable getQuantityToInvoiceForCustomer(long customerID, long businessUnitID) throws ServerArchipelException {
		Hashtable<Long, Integer> perBU = new Hashtable<>();
		// Reset before each lookup, so getQuantityToInvoice reports only this call's total; the
		// bean is prototype-scoped, so the total belongs to this instance.
		quantityToInvoice = 0;
		// The business unit is bound twice, in the select and the group by, so charges of status
		// quos without a processing unit fall into the group of the given unit. The inner join
		// drops charges without a status quo, and a null INVOICED counts as not invoiced.
		for (Object[] row : rows("select NVL(SQH.PROCESSBUSINESSUNIT_ID, ?), sum(SC.QUANTITY) from SQSTOCKCHARGE SC, STATUSQUOHEADER SQH "
				+ "where SC.CUSTOMER_ID = ? and NVL(SC.INVOICED, 'N') = 'N' and SQH.STATUSQUOHEADER_ID = SC.STATUSQUOHEADER_ID "
				+ "group by NVL(SQH.PROCESSBUSINESSUNIT_ID, ?)", rs -> new Object[] { rs.getLong(1), rs.getInt(2) }, businessUnitID, customerID, businessUnitID)) {
			// merge adds up should a key come twice. With unit 5 summing 10 and unit 7 summing 4,
			// the map is {5=10, 7=4} and the total 14.
			perBU.merge((Long) row[0], (Integer) row[1], Integer::sum);
			quantityToInvoice += (Integer) row[1];
		}
		return perBU;
	}

	/**
	 * The customer's stock charges not invoiced yet of the status quos up to the date, each with the
	 * year, week and processing business unit (the given one when the status quo has none) of its status quo.
	 */
	@Override
	public ArrayList<SQStockCharge> getLinesToInvoice(long customerID, java.sql.Date toDate, long businessUnitID) throws ServerArchipelException {
		// The date bound is inclusive; lines come oldest year and week first, then by charge ID.
		// Parameters follow the placeholders: unit, customer, date.
		return rows("select SC.SQSTOCKCHARGE_ID, SC.QUANTITY, SQH.STATUSQUOHEADER_ID, SQH.YEAR, SQH.WEEK, NVL(SQH.PROCESSBUSINESSUNIT_ID, ?) "
				+ "from SQSTOCKCHARGE SC, STATUSQUOHEADER SQH where SC.CUSTOMER_ID = ? and NVL(SC.INVOICED, 'N') = 'N' "
				+ "and SQH.STATUSQUOHEADER_ID = SC.STATUSQUOHEADER_ID and SQH.STATUSQUODATE <= ? order by SQH.YEAR, SQH.WEEK, SC.SQSTOCKCHARGE_ID", rs -> {
					SQStockCharge sc = new SQStockCharge(rs.getLong(1));
					sc.setQuantity(rs.getInt(2));
					StatusQuoHeader sqh = new StatusQuoHeader(rs.getLong(3));
					sqh.setYear(rs.getInt(4));
					sqh.setWeek(rs.getInt(5));
					// Always a business unit object, the given one when the status quo has none.
					sqh.setProcessBusinessUnit(new obvatia.bl.plant.BusinessUnit(rs.getLong(6)));
					sc.setStatusQuoHeader(sqh);
					return sc;
				}, businessUnitID, customerID, toDate);
	}

	@Override
	public double getQuantityToInvoice() throws ServerArchipelException {
		return quantityToInvoice;
	}
}
