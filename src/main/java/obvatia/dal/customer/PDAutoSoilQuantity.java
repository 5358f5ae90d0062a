/*
 * Keeps the AUTOSOIL rows of each product line and recalculates their quantity.
 * storeAutoSoilQuantities replaces a line's rows by deleting and recreating them, and the loaders
 * read them ordered by day. updateAutosoil reads the line's customer, product, size and finishing
 * method, gets the circulating inventory from PDProductListPerCustomer, and can write one new
 * daily quantity to every row of the line. getAutoSoilRecalculationProcessIterator supplies the
 * lines of one plant's customers, each with today's date, as input for such recalculations.
 */
package obvatia.dal.customer;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.customer.AutoSoilQuantity;
import obvatia.bl.product.DTOAutosoilPercentagePplc;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate for AUTOSOIL rows: per product line per customer and delivery day, the
 * quantity booked as soiled without a count (auto soil), taken as PERCENTAGE of the line's
 * circulating inventory spread over its delivery days.
 */
@Repository
@Scope("prototype")
public class PDAutoSoilQuantity extends PersistenceDelegate<AutoSoilQuantity> implements IPDAutoSoilQuantity {

	/**
	 * readDataIntoObject reads these seven columns in this order, starting at the index it is
	 * given.
	 */
	private static final String COLUMNS = "A.AUTOSOIL_ID, A.PRODUCTLISTPERCUSTOMER_ID, A.DAY_ID, A.QUANTITY, A.PERCENTAGE, A.SYSTEMUSER_ID, A.TIMESTAMP";

	public PDAutoSoilQuantity() {
		ID_TABLE = "AUTOSOIL";
		// CREATE puts AUTOSOIL_ID first and STORE puts it last; bindFields binds the six values in
		// between, in the same order for both.
		CREATE = "insert into AUTOSOIL (AUTOSOIL_ID, PRODUCTLISTPERCUSTOMER_ID, DAY_ID, QUANTITY, PERCENTAGE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(7) + ")";
		STORE = "update AUTOSOIL set PRODUCTLISTPERCUSTOMER_ID = ?, DAY_ID = ?, QUANTITY = ?, PERCENTAGE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where AUTOSOIL_ID = ?";
		REMOVE = "delete from AUTOSOIL where AUTOSOIL_ID = ?";
		LOAD = "select " + COLUMNS + " from AUTOSOIL A where A.AUTOSOIL_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from AUTOSOIL where AUTOSOIL_ID = ? for update";
	}

	@Override
	public int readDataIntoObject(ResultSet rs, AutoSoilQuantity po, int i) throws SQLException {
		po.setID(rs.getLong(i++));
		po.setProductListPerCustomerID(rs.getLong(i++));
		// DAY_ID is held as deliveryDayID, which getQtyForPlpcAndDay compares against.
		po.setDeliveryDayID(rs.getLong(i++));
		// getInt and getDouble give 0 for a NULL QUANTITY or PERCENTAGE.
		po.setQuantity(rs.getInt(i++));
		po.setPercentage(rs.getDouble(i++));
		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i++));
		return i;
	}

	@Override
	protected int bindFields(PreparedStatement stmt, AutoSoilQuantity po, long sysUserID, int i) throws SQLException {
		stmt.setLong(i++, po.getProductListPerCustomerID());
		stmt.setLong(i++, po.getDeliveryDayID());
		stmt.setInt(i++, po.getQuantity());
		stmt.setDouble(i++, po.getPercentage());
		stmt.setLong(i++, sysUserID);
		// Each write stamps the current time, not the object's own timestamp.
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	@Override
	public ArrayList<AutoSoilQuantity> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = sc == null ? null : getSQLWhere(sc);
		// Ordered by line, then day, so the rows of one line come out together.
		return rows("select " + COLUMNS + " from AUTOSOIL A where 0=0" + (where != null ? " and " + where : "")
				+ " order by A.PRODUCTLISTPERCUSTOMER_ID, A.DAY_ID", sc, rs -> {
			AutoSoilQuantity po = new AutoSoilQuantity();
			readDataIntoObject(rs, po, 1);
			return po;
		});
	}

	/**
	 * The rows of one line, ordered by DAY_ID; an empty list when the line has none. The raw list
	 * holds AutoSoilQuantity objects.
	 */
	public ArrayList loadAutoSoilQuantities(long plpcId) throws ServerArchipelException {
		return rows("select " + COLUMNS + " from AUTOSOIL A where A.PRODUCTLISTPERCUSTOMER_ID = ? order by A.DAY_ID", rs -> {
			AutoSoilQuantity po = new AutoSoilQuantity();
			readDataIntoObject(rs, po, 1);
			return po;
		}, plpcId);
	}

	/**
	 * Replaces the line's rows: deletes them all, then creates each given object with plpcId set
	 * on it, overriding any line id it held. An empty list leaves the line with no rows. Any
	 * element that is not an AutoSoilQuantity fails the cast with ClassCastException.
	 */
	public void storeAutoSoilQuantities(long plpcId, ArrayList autoSoilQuantities) throws ServerArchipelException {
		// Deleting first means a second store of the same list does not double the rows.
		removeAutoSoilQuantities(plpcId);
		for (Object o : autoSoilQuantities) {
			AutoSoilQuantity asq = (AutoSoilQuantity) o;
			asq.setProductListPerCustomerID(plpcId);
			create(asq);
		}
	}

	public void removeAutoSoilQuantities(long plpcId) throws ServerArchipelException {
		execute("delete from AUTOSOIL where PRODUCTLISTPERCUSTOMER_ID = ?", plpcId);
	}

	/**
	 * Deletes only the row for one delivery day of the line, leaving its other days.
	 */
	public void removeASQOnDeleteCustomerDeliveryDay(long plpcId, long deliveryDayId) throws ServerArchipelException {
		execute("delete from AUTOSOIL where PRODUCTLISTPERCUSTOMER_ID = ? and DAY_ID = ?", plpcId, deliveryDayId);
	}

	/**
	 * Loads all rows of the line and returns the quantity of the first one for that day. Returns 0
	 * when no row exists, so a stored 0 and a missing row look the same.
	 */
	public int getQtyForPlpcAndDay(long plpcId, long deliveryDayId) throws ServerArchipelException {
		for (Object o : loadAutoSoilQuantities(plpcId)) {
			AutoSoilQuantity asq = (AutoSoilQuantity) o;
			if (asq.getDeliveryDayID() == deliveryDayId) {
				return asq.getQuantity();
			}
		}
		return 0;
	}

	public DTOAutosoilPercentagePplc updateAutosoil(long plpcId) throws ServerArchipelException {
		// Recalculates as of the current time and always stores the result.
		return updateAutosoil(plpcId, new Date(System.currentTimeMillis()), true);
	}

	/**
	 * Recalculates the daily auto-soil quantity of the product line: its circulating inventory at
	 * cutoffDate times the percentage, spread evenly over its auto-soil days (rounded). With
	 * storeAutoSoilCache the new quantities are stored. Throws NoDataFoundException when the line
	 * has no auto-soil rows.
	 */
	public DTOAutosoilPercentagePplc updateAutosoil(long plpcId, Date cutoffDate, boolean storeAutoSoilCache) throws ServerArchipelException {
		// Loaded first so that the row count and the first row's percentage are at hand; an empty
		// line throws before any query.
		ArrayList rows = loadAutoSoilQuantities(plpcId);
		if (rows.isEmpty()) {
			throw new NoDataFoundException("No auto soil rows for product line " + plpcId);
		}
		DTOAutosoilPercentagePplc dto = new DTOAutosoilPercentagePplc();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// If the query finds no line, these stay 0 and the DTO keeps its defaults, yet the
		// inventory query below still runs with the zeros.
		long customerID = 0, productID = 0, sizeID = 0, fmID = 0;
		try {
			// PRODUCT is left joined, so a line whose product row is missing still gives customer
			// and ids, with a null product code.
			stmt = Transaction.getConnection().prepareStatement("select C.CUSTOMER_ID, C.CUSTOMERNUMBER, C.NAME, PLPC.PRODUCT_ID, P.CODE, PLPC.SIZEDEFINITION_ID,"
					+ " PLPC.FINISHINGMETHOD_ID from PRODUCTLISTPERCUSTOMER PLPC join CUSTOMER C on C.CUSTOMER_ID = PLPC.CUSTOMER_ID"
					+ " left join PRODUCT P on P.PRODUCT_ID = PLPC.PRODUCT_ID where PLPC.PRODUCTLISTPERCUSTOMER_ID = ?");
			stmt.setLong(1, plpcId);
			rs = stmt.executeQuery();
			if (rs.next()) {
				customerID = rs.getLong(1);
				dto.setCustomerNumber(rs.getInt(2));
				dto.setCustomerName(rs.getString(3));
				productID = rs.getLong(4);
				dto.setProductCode(rs.getString(5));
				sizeID = rs.getLong(6);
				dto.setSizeDefinition(new SizeDefinition(sizeID));
				fmID = rs.getLong(7);
				dto.setFinishingMethod(new FinishingMethod(fmID));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			// Closes the result set and statement whether or not the query threw.
			DbUtils.close(rs, stmt);
		}
		// A new PDProductListPerCustomer is built for this call. distributionPointID -1 and
		// onlyCOG false are passed as fixed values.
		int circulating = new PDProductListPerCustomer().getCirculatingInventory(customerID, -1, cutoffDate, productID, sizeID, fmID, false);
		// Only the first row, with the lowest DAY_ID, supplies the percentage and the old daily
		// quantity; the other rows' percentages play no part.
		AutoSoilQuantity first = (AutoSoilQuantity) rows.get(0);
		double percentage = first.getPercentage();
		// Example: circulating 250, percentage 12, 3 rows gives 250*12/100 = 30, then 30/3 = 10
		// per day. With 4 rows, 7.5 is rounded by Math.round to 8.
		int newDaily = (int) Math.round(circulating * percentage / 100.0 / rows.size());
		dto.setNewCircInvValue(circulating);
		dto.setAutoSoilPercentage(percentage);
		dto.setOldDailyQuantity(first.getQuantity());
		dto.setNewDailyQuantity(newDaily);
		// With storeAutoSoilCache, every row of the line gets the same newDaily, the current user
		// and the current time. Without it, the DTO only reports the values.
		if (storeAutoSoilCache) {
			execute("update AUTOSOIL set QUANTITY = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRODUCTLISTPERCUSTOMER_ID = ?", newDaily, getSysUserID(),
					new Timestamp(System.currentTimeMillis()), plpcId);
		}
		return dto;
	}

	/** The product lines with auto-soil rows of the customers of the process's plant, each to be recalculated as of today. */
	public Map<Long, Date> getAutoSoilRecalculationProcessIterator(PlantProcess process) throws ServerArchipelException {
		// LinkedHashMap keeps the ascending line id order of the query.
		Map<Long, Date> map = new LinkedHashMap<Long, Date>();
		Date today = new Date(System.currentTimeMillis());
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Plant membership goes through the customer's DEFAULTBUSINESSUNIT_ID. distinct yields
			// one entry per line, although a line has one AUTOSOIL row per day.
			stmt = Transaction.getConnection().prepareStatement("select distinct A.PRODUCTLISTPERCUSTOMER_ID from AUTOSOIL A, PRODUCTLISTPERCUSTOMER PLPC, CUSTOMER C,"
					+ " BUSINESSUNIT B where PLPC.PRODUCTLISTPERCUSTOMER_ID = A.PRODUCTLISTPERCUSTOMER_ID and C.CUSTOMER_ID = PLPC.CUSTOMER_ID"
					+ " and B.BUSINESSUNIT_ID = C.DEFAULTBUSINESSUNIT_ID and B.PLANT_ID = ? order by 1");
			stmt.setLong(1, process.getPlant().getID());
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Every entry maps to the same date, taken once before the query.
				map.put(rs.getLong(1), today);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return map;
	}
}
