/*
 * Reads and writes garment dispenser rows in GARMENTDISPENSER and answers the lookups other layers
 * need by customer, code, delivery point, wearer and interface type. The constructor fills the
 * inherited SQL strings, bindFields supplies the values for insert and update, and read maps a
 * result row back in TABLE_FIELDS_GARMENTDISPENSER order. Most lookups go through select, which
 * orders by code then ID, so each single-result method returns the first dispenser in that order,
 * or null when there is none.
 */
package obvatia.dal.garment;

import java.util.List;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.garment.GarmentDispenser;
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
 * Garment dispensers of customers: code, delivery point and whether they read secondary IDs.
 */
@Repository
@Scope("prototype")
public class PDGarmentDispenser extends PersistenceDelegate<GarmentDispenser> implements IPDGarmentDispenser {

	/**
	 * Column order matters: read consumes the columns in exactly this order, and CREATE binds its
	 * seven placeholders in it, ID first.
	 */
	static final String TABLE_FIELDS_GARMENTDISPENSER = "GARMENTDISPENSER_ID, CODE, CUSTOMER_ID, USESECONDARYID, DELIVERYPOINT_ID, SYSTEMUSER_ID, TIMESTAMP";

	public PDGarmentDispenser() {
		ID_TABLE = "GARMENTDISPENSER";
		TABLE_FIELDS = TABLE_FIELDS_GARMENTDISPENSER;
		CREATE = "insert into GARMENTDISPENSER (" + TABLE_FIELDS_GARMENTDISPENSER + ") values (" + getParams(7) + ")";
		LOAD = "select " + TABLE_FIELDS_GARMENTDISPENSER + " from GARMENTDISPENSER where GARMENTDISPENSER_ID = ?";
		STORE = "update GARMENTDISPENSER set CODE = ?, CUSTOMER_ID = ?, USESECONDARYID = ?, DELIVERYPOINT_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where GARMENTDISPENSER_ID = ?";
		REMOVE = "delete from GARMENTDISPENSER where GARMENTDISPENSER_ID = ?";
		// Locks the row for the rest of the transaction and returns the last writer and write time
		// stored by bindFields.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from GARMENTDISPENSER where GARMENTDISPENSER_ID = ? for update";
	}

	@Override
	protected int bindFields(PreparedStatement stmt, GarmentDispenser po, long sysUserID, int col) throws SQLException {
		stmt.setString(col++, po.getCode());
		bindValue(stmt, col++, po.getCustomer());
		// Only "Y" reads back as true, so a null or any other stored value reads as false.
		stmt.setString(col++, po.isUseSecondaryID() ? "Y" : "N");
		bindValue(stmt, col++, po.getDeliveryPoint());
		stmt.setLong(col++, sysUserID);
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, GarmentDispenser po, int startIndex) throws SQLException {
		return read(rs, po, startIndex);
	}

	/**
	 * Returns the column after the last one read; from 1 it returns 8. A NULL key comes back from
	 * getLong as 0, so a missing customer or delivery point becomes a null reference, not an
	 * object with ID 0.
	 */
	static int read(ResultSet rs, GarmentDispenser po, int col) throws SQLException {
		po.setID(rs.getLong(col++));
		po.setCode(rs.getString(col++));
		long customerID = rs.getLong(col++);
		po.setCustomer(customerID > 0 ? new Customer(customerID) : null);
		po.setUseSecondaryID("Y".equals(rs.getString(col++)));
		long deliveryPointID = rs.getLong(col++);
		po.setDeliveryPoint(deliveryPointID > 0 ? new DeliveryPoint(deliveryPointID) : null);
		po.setSystemUserID(rs.getLong(col++));
		po.setTimestamp(rs.getTimestamp(col++));
		return col;
	}

	static GarmentDispenser row(ResultSet rs) throws SQLException {
		GarmentDispenser po = new GarmentDispenser();
		read(rs, po, 1);
		return po;
	}

	@Override
	public ArrayList<GarmentDispenser> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// A null where from the criteria selects every dispenser.
		String where = getSQLWhere(sc);
		return rows("select " + TABLE_FIELDS_GARMENTDISPENSER + " from GARMENTDISPENSER" + (where != null ? " where " + where : "") + " order by GARMENTDISPENSER_ID", sc, PDGarmentDispenser::row);
	}

	/** Property names map to the columns of the same name in upper case (object properties to NAME_ID). */
	@Override
	public String getDBColumnByProperty(String property) {
		// Any other property, including the audit columns, throws, so criteria can filter only on
		// these five.
		switch (property) {
		case "ID":
			return "GARMENTDISPENSER_ID";
		case "code":
			return "CODE";
		case "customer":
			return "CUSTOMER_ID";
		case "useSecondaryID":
			return "USESECONDARYID";
		case "deliveryPoint":
			return "DELIVERYPOINT_ID";
		default:
			throw new IllegalArgumentException("Wrong property : " + property);
		}
	}

	/**
	 * The where text must name the table by the GD alias. Ordering by code then ID fixes which row
	 * the first-element lookups return: with codes "B" (ID 3) and "A" (ID 9), ID 9 comes first.
	 */
	private ArrayList<GarmentDispenser> select(String where, Object... params) throws ServerArchipelException {
		return rows("select " + getTableFields("GD") + " from GARMENTDISPENSER GD where " + where + " order by GD.CODE, GD.GARMENTDISPENSER_ID",
				PDGarmentDispenser::row, params);
	}

	/** The lowest dispenser code (of active dispensers unless inactive ones are shown); the plant holds them all. */
	@Override
	public String getFirstGarmentDispenserCode(long plantID, boolean showInactiveItems) throws ServerArchipelException {
		// min on CODE compares strings, so codes "10" and "9" give "10". A null ACTIVE counts as
		// active.
		return firstRow("select min(CODE) from GARMENTDISPENSER" + (showInactiveItems ? "" : " where NVL(ACTIVE, 'Y') = 'Y'"), rs -> rs.getString(1));
	}

	/** Whether the customer has active wearer employments not linked to a dispenser while it uses dispensers. */
	@Override
	public boolean hasCustomerNotConnectedWearers(long customerKey) throws ServerArchipelException {
		// A wearer whose DATEINACTIVE is today or earlier is left out; one with no date or a later
		// date counts, and a single match makes the result true.
		return id("select count(*) from WEAREREMPLOYMENT WE, WEARER W where WE.WEARER_ID = W.WEARER_ID and W.CUSTOMER_ID = ? "
				+ "and WE.GARMENTDISPENSER_ID is null and (W.DATEINACTIVE is null or W.DATEINACTIVE > CURRENT_DATE)", customerKey) > 0;
	}

	/** The customer's dispensers, their codes LIKE the dispenser filter ("%" patterns; null or empty: all). */
	@Override
	public List<GarmentDispenser> getGarmentDispensersForInitialUpload(long customerId, String selectFilter, String dispenserFilter) throws ServerArchipelException {
		// A null, empty or whitespace-only filter means no filter. The trimmed filter is used as
		// given, so "  A% " matches "A1" and "AB", while a filter without % matches only equal
		// codes, except that LIKE treats _ as any one character.
		if (dispenserFilter == null || dispenserFilter.trim().isEmpty()) {
			return select("GD.CUSTOMER_ID = ?", customerId);
		}
		return select("GD.CUSTOMER_ID = ? and GD.CODE like ?", customerId, dispenserFilter.trim());
	}

	/** The customer's dispensers whose delivery point has a product active on the customer's product list today. */
	@Override
	public List<GarmentDispenser> getAllRecordsLinkedWithActivePLPC(long customerId) throws ServerArchipelException {
		// The subquery is correlated only on the customer, so the result is either all of the
		// customer's dispensers or none, depending on whether any product list row has DATEACTIVE
		// today or earlier and DATEINACTIVE unset or later.
		return select("GD.CUSTOMER_ID = ? and exists (select 1 from PRODUCTLISTPERCUSTOMER PLPC where PLPC.CUSTOMER_ID = GD.CUSTOMER_ID "
				+ "and PLPC.DATEACTIVE <= CURRENT_DATE and (PLPC.DATEINACTIVE is null or PLPC.DATEINACTIVE > CURRENT_DATE))", customerId);
	}

	/** The highest numeric dispenser code of the customer, 0 when it has none. */
	@Override
	public int getMaxDispenserNumberForCustomer(long customerID) throws ServerArchipelException {
		int max = 0;
		for (GarmentDispenser gd : select("GD.CUSTOMER_ID = ?", customerID)) {
			try {
				// A null code throws NullPointerException and a non-number NumberFormatException;
				// both are caught as RuntimeException. Codes " 7", "12" and "A3" give 12, and
				// negative codes never beat the starting 0.
				max = Math.max(max, Integer.parseInt(gd.getCode().trim()));
			} catch (RuntimeException notNumeric) {
				// codes that are not numbers do not count
			}
		}
		return max;
	}

	/** The code of the dispenser of the wearer's first employment that has one. */
	@Override
	public String getFirstGarmentDispenserCodeFromWearer(long wearerID) throws ServerArchipelException {
		// The inner join drops employments without a dispenser; the first remaining one by
		// sequence number, then employment ID, supplies the code.
		return firstRow("select GD.CODE from WEAREREMPLOYMENT WE, GARMENTDISPENSER GD where WE.WEARER_ID = ? "
				+ "and GD.GARMENTDISPENSER_ID = WE.GARMENTDISPENSER_ID order by WE.SEQUENCENUMBER, WE.WEAREREMPLOYMENT_ID", rs -> rs.getString(1), wearerID);
	}

	/** The interface type of the dispenser's customer (CUSTOMERGARMENTDISPENSER.INTERFACE), -1 when none. */
	@Override
	public int getInterfaceTypeGarmentDispenser(long garmentDispenserID) throws ServerArchipelException {
		// The join goes through the dispenser's CUSTOMER_ID, so the type comes from the customer's
		// row, not from the dispenser.
		return (int) id("select CGD.INTERFACE from GARMENTDISPENSER GD, CUSTOMERGARMENTDISPENSER CGD "
				+ "where GD.GARMENTDISPENSER_ID = ? and CGD.CUSTOMER_ID = GD.CUSTOMER_ID", garmentDispenserID);
	}

	@Override
	public GarmentDispenser getGarmentDispenserForCode(long customerID, String dispenserCode) throws ServerArchipelException {
		// Exact code match; if the customer has duplicate codes, the one with the lowest ID is
		// returned.
		ArrayList<GarmentDispenser> l = select("GD.CUSTOMER_ID = ? and GD.CODE = ?", customerID, dispenserCode);
		return l.isEmpty() ? null : l.get(0);
	}

	@Override
	public GarmentDispenser getGarmentDispenserForDeliveryPoint(long deliveryPointID, long customerId) throws ServerArchipelException {
		// With several matching dispensers, the one with the lowest code is returned.
		ArrayList<GarmentDispenser> l = select("GD.DELIVERYPOINT_ID = ? and GD.CUSTOMER_ID = ?", deliveryPointID, customerId);
		return l.isEmpty() ? null : l.get(0);
	}

	/** The customer's dispenser used for the pool. */
	@Override
	public GarmentDispenser getGarmentDispenserForCustomerPool(long customerId) throws ServerArchipelException {
		// USEDFORPOOL is only a filter here; it is not among the loaded columns, so the returned
		// object does not carry it.
		ArrayList<GarmentDispenser> l = select("GD.CUSTOMER_ID = ? and GD.USEDFORPOOL = 'Y'", customerId);
		return l.isEmpty() ? null : l.get(0);
	}

	/** Whether a dispenser works with secondary IDs for the customer. */
	@Override
	public boolean hasGarmentDispenserForSecondaryID(long secondaryID) throws ServerArchipelException {
		// The argument is compared with CUSTOMER_ID; the result is true when at least one such
		// dispenser has USESECONDARYID 'Y'.
		return id("select count(*) from GARMENTDISPENSER where CUSTOMER_ID = ? and USESECONDARYID = 'Y'", secondaryID) > 0;
	}

	@Override
	public GarmentDispenser getGarmentDispenserForCustomer(long customerId) throws ServerArchipelException {
		// The customer's dispenser with the lowest code, or null when it has none.
		ArrayList<GarmentDispenser> l = select("GD.CUSTOMER_ID = ?", customerId);
		return l.isEmpty() ? null : l.get(0);
	}

	/** The customer's dispensers whose customer works with the WnC interface (type 6). */
	@Override
	public List<GarmentDispenser> getSpecificWnCGarmentDispensers(long customerId) throws ServerArchipelException {
		return select("GD.CUSTOMER_ID = ? and exists (select 1 from CUSTOMERGARMENTDISPENSER CGD where CGD.CUSTOMER_ID = GD.CUSTOMER_ID and CGD.INTERFACE = 6)",
				customerId);
	}

	/**
	 * Same filter as the overload above, across all customers.
	 */
	@Override
	public List<GarmentDispenser> getSpecificWnCGarmentDispensers() throws ServerArchipelException {
		return select("exists (select 1 from CUSTOMERGARMENTDISPENSER CGD where CGD.CUSTOMER_ID = GD.CUSTOMER_ID and CGD.INTERFACE = 6)");
	}
}
