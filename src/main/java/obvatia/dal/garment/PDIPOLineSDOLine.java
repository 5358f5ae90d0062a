/*
 * Maps rows of IPOLINESDOLINE to and from IPOLineSDOLine objects, and finds the purchase order
 * line linked to a work order line. The constructor fills the inherited SQL strings. The base
 * class runs them, calling bindFields to set the non-ID columns and readDataIntoObject to fill an
 * object from a LOAD row. getCollection builds one object per result row through row. Only the ID,
 * the user and the time are mapped as object fields.
 */
package obvatia.dal.garment;

import obvatia.bl.Main;
import obvatia.bl.garment.IPOLineSDOLine;
import obvatia.bl.garment.PurchaseOrderLine;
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
 * Links an internal purchase order line to the stock delivery order line it supplies.
 */
@Repository
@Scope("prototype")
public class PDIPOLineSDOLine extends PersistenceDelegate<IPOLineSDOLine> implements IPDIPOLineSDOLine {

	/**
	 * This order is the one read walks and the order CREATE expects its values in, with the ID
	 * first.
	 */
	static final String TABLE_FIELDS_IPOLINESDOLINE = "IPOLINESDOLINE_ID, SYSTEMUSER_ID, TIMESTAMP";

	public PDIPOLineSDOLine() {
		ID_TABLE = "IPOLINESDOLINE";
		TABLE_FIELDS = TABLE_FIELDS_IPOLINESDOLINE;
		// getParams gets 3, one per column in the field list; adding a column means raising this
		// count and changing bindFields and read to match.
		CREATE = "insert into IPOLINESDOLINE (" + TABLE_FIELDS_IPOLINESDOLINE + ") values (" + getParams(3) + ")";
		LOAD = "select " + TABLE_FIELDS_IPOLINESDOLINE + " from IPOLINESDOLINE where IPOLINESDOLINE_ID = ?";
		STORE = "update IPOLINESDOLINE set SYSTEMUSER_ID = ?, TIMESTAMP = ? where IPOLINESDOLINE_ID = ?";
		REMOVE = "delete from IPOLINESDOLINE where IPOLINESDOLINE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from IPOLINESDOLINE where IPOLINESDOLINE_ID = ? for update";
	}

	/**
	 * Binds the user and the current time from col onward, in the order of STORE's set list, and
	 * adds no column from the object itself. Starting at 1 it returns 3, the index of the ID in
	 * STORE's where clause.
	 */
	@Override
	protected int bindFields(PreparedStatement stmt, IPOLineSDOLine po, long sysUserID, int col) throws SQLException {
		
		stmt.setLong(col++, sysUserID);
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, IPOLineSDOLine po, int startIndex) throws SQLException {
		return read(rs, po, startIndex);
	}

	/**
	 * Reads the three columns from col in field-list order and returns the index after them, e.g.
	 * col 1 gives back 4.
	 */
	static int read(ResultSet rs, IPOLineSDOLine po, int col) throws SQLException {
		po.setID(rs.getLong(col++));
		
		po.setSystemUserID(rs.getLong(col++));
		po.setTimestamp(rs.getTimestamp(col++));
		return col;
	}

	/**
	 * Starts at 1 because every select built from the field list puts the ID first.
	 */
	static IPOLineSDOLine row(ResultSet rs) throws SQLException {
		IPOLineSDOLine po = new IPOLineSDOLine();
		read(rs, po, 1);
		return po;
	}

	@Override
	public ArrayList<IPOLineSDOLine> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// A null where leaves the query unfiltered; ordering by ID keeps the list in a fixed
		// order.
		String where = getSQLWhere(sc);
		return rows("select " + TABLE_FIELDS_IPOLINESDOLINE + " from IPOLINESDOLINE" + (where != null ? " where " + where : "") + " order by IPOLINESDOLINE_ID", sc, PDIPOLineSDOLine::row);
	}

	/** Property names map to the columns of the same name in upper case (object properties to NAME_ID). */
	@Override
	public String getDBColumnByProperty(String property) {
		// Only "ID" resolves and any other name throws; a null name throws NullPointerException
		// from the String switch.
		switch (property) {
		case "ID":
			return "IPOLINESDOLINE_ID";

		default:
			throw new IllegalArgumentException("Wrong property : " + property);
		}
	}

	/** The internal purchase order line (loaded) that supplies the stock delivery order line, or null. */
	@Override
	public PurchaseOrderLine getIPOLine(long workOrderLineID) throws ServerArchipelException {
		// min picks the lowest linked line when several rows share the work order line; a result
		// of zero or less counts as no link and returns null.
		long id = id("select min(PURCHASEORDERLINE_ID) from IPOLINESDOLINE where WORKORDERLINE_ID = ?", workOrderLineID);
		if (id <= 0) {
			return null;
		}
		PurchaseOrderLine line = new PurchaseOrderLine(id);
		// The line is filled through the purchase order line delegate fetched from Main before it
		// is returned.
		Main.getBean(IPDPurchaseOrderLine.class).loadInfo(line);
		return line;
	}
}
