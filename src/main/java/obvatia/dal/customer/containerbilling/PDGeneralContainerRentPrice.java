package obvatia.dal.customer.containerbilling;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.containerbilling.GeneralContainerRentPrice;
import obvatia.bl.delivery.ContainerType;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate for GENERALCONTAINERRENTPRICE rows: the container rent prices per container
 * type of a general price list (the parent), each from its start date on until the next one starts.
 * A customer gets the prices of the general price lists linked to it for price type 13 (container
 * rent) in PRICELISTPERCUSTOMER.
 */
@Repository
@Scope("prototype")
public class PDGeneralContainerRentPrice extends PDPOChild<GeneralContainerRentPrice> implements IPDGeneralContainerRentPrice {

	/** Price type of container rent in PRICELISTPERCUSTOMER. */
	private static final int CONTAINER_RENT = 13;

	/**
	 * The order must match read: id, price list, container type, then the price columns from 4.
	 */
	private static final String COLUMNS = "P.GENERALCONTAINERRENTPRICE_ID, P.GENERALPRICELIST_ID, P.CONTAINERTYPE_ID, P.PRICE, P.STARTDATE, P.PRIORITY, P.SYSTEMUSER_ID, P.TIMESTAMP";

	/** The price lists of a customer for container rent that are active on a date (params customer, date, date). */
	private static final String CUSTOMER_LISTS = "select PLC.GENERALPRICELIST_ID from PRICELISTPERCUSTOMER PLC where PLC.CUSTOMER_ID = ? and PLC.PRICETYPE = "
			+ CONTAINER_RENT + " and (PLC.DATEACTIVE is null or PLC.DATEACTIVE <= ?) and (PLC.DATEINACTIVE is null or PLC.DATEINACTIVE > ?)";

	public PDGeneralContainerRentPrice() {
		// Eight parameters, in write's order; the update moves the id to the end.
		super("insert into GENERALCONTAINERRENTPRICE (GENERALCONTAINERRENTPRICE_ID, GENERALPRICELIST_ID, CONTAINERTYPE_ID, PRICE, STARTDATE, PRIORITY,"
				+ " SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(8) + ")",
				"update GENERALCONTAINERRENTPRICE set GENERALPRICELIST_ID = ?, CONTAINERTYPE_ID = ?, PRICE = ?, STARTDATE = ?, PRIORITY = ?, SYSTEMUSER_ID = ?,"
						+ " TIMESTAMP = ? where GENERALCONTAINERRENTPRICE_ID = ?",
				"delete from GENERALCONTAINERRENTPRICE where GENERALCONTAINERRENTPRICE_ID = ?");
		LOAD = "select " + COLUMNS + " from GENERALCONTAINERRENTPRICE P where P.GENERALCONTAINERRENTPRICE_ID = ?";
		REMOVE_ALL = "delete from GENERALCONTAINERRENTPRICE where GENERALPRICELIST_ID = ?";
	}

	private static GeneralContainerRentPrice read(ResultSet rs) throws SQLException {
		GeneralContainerRentPrice p = new GeneralContainerRentPrice(rs.getLong(1));
		p.setGeneralPriceList(new GeneralPriceList(rs.getLong(2)));
		// A SQL null container type stays null rather than becoming type 0.
		long typeID = rs.getLong(3);
		p.setContainerType(rs.wasNull() ? null : new ContainerType(typeID));
		ContainerPriceRows.readPrice(rs, p, 4);
		return p;
	}

	private ArrayList<GeneralContainerRentPrice> select(String where, Object... params) throws ServerArchipelException {
		// Latest start first, so get(0) is the price in force; the id breaks ties and priority is
		// ignored.
		return rows("select " + COLUMNS + " from GENERALCONTAINERRENTPRICE P where " + where
					+ " order by P.STARTDATE desc, P.GENERALCONTAINERRENTPRICE_ID", rs -> read(rs), params);
	}

	private long write(PreparedStatement stmt, long parentID, GeneralContainerRentPrice p, long sysUserID, boolean create) throws SQLException {
		int i = 1;
		long id = 0;
		if (create) {
			try {
				id = getTableNextID(Transaction.getConnection(), "GENERALCONTAINERRENTPRICE");
			} catch (Exception e) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			p.setID(id);
			stmt.setLong(i++, id);
		}
		stmt.setLong(i++, parentID);
		// A price without a container type never matches a CONTAINERTYPE_ID = ? condition, so it
		// is never picked as active for a type.
		if (p.getContainerType() == null) {
			stmt.setNull(i++, java.sql.Types.NUMERIC);
		} else {
			stmt.setLong(i++, p.getContainerType().getID());
		}
		stmt.setDouble(i++, p.getPrice());
		stmt.setDate(i++, p.getStartDate());
		stmt.setInt(i++, p.getPriority());
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		if (!create) {
			stmt.setLong(i++, p.getID());
		}
		int rows = stmt.executeUpdate();
		if (!create && rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return id;
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, GeneralContainerRentPrice po, long sysUserID) throws Exception {
		return write(stmt, parentID, po, sysUserID, true);
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, GeneralContainerRentPrice po, long sysUserID) throws Exception {
		write(stmt, parentID, po, sysUserID, false);
	}

	@Override
	protected long getParentID(PersistentObject po) {
		GeneralContainerRentPrice p = (GeneralContainerRentPrice) po;
		return p.getGeneralPriceList() == null ? 0 : p.getGeneralPriceList().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		GeneralContainerRentPrice p = (GeneralContainerRentPrice) po;
		return getResourceBundle().getString("msgContainerRentPrice") + " " + p.getStartDate() + "/" + p.getPrice();
	}

	@Override
	public ArrayList<GeneralContainerRentPrice> loadAll(long priceListID) throws ServerArchipelException {
		return select("P.GENERALPRICELIST_ID = ?", priceListID);
	}

	/** The prices of the price list that match the criteria (over the columns of GENERALCONTAINERRENTPRICE, alias P). */
	public List<GeneralContainerRentPrice> loadAll(long priceListID, SelectionCriteria sc) throws ServerArchipelException {
		String where = sc == null ? null : getSQLWhere(sc);
		// Without a condition, this falls back to loadAll, which also orders by id; this path
		// orders by start date only.
		if (where == null) {
			return loadAll(priceListID);
		}
		ArrayList<GeneralContainerRentPrice> al = new ArrayList<GeneralContainerRentPrice>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + COLUMNS + " from GENERALCONTAINERRENTPRICE P where P.GENERALPRICELIST_ID = ? and "
					+ where + " order by P.STARTDATE desc");
			stmt.setLong(1, priceListID);
			// The criteria's parameters follow the price list id, from index 2.
			doBindVariables(2, stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				al.add(read(rs));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * The price of the container type in force on the date (latest start on or before it) in the
	 * general price lists of the customer for container rent; null when none. Callers pass the
	 * customer's id, which selects its price lists.
	 */
	public GeneralContainerRentPrice getActivePriceFromGeneralPriceList(long customerID, long containerTypeID, Date date) throws ServerArchipelException {
		// The parameters run customer, date, date for CUSTOMER_LISTS (active from DATEACTIVE
		// inclusive to DATEINACTIVE exclusive), then container type and date. Across several
		// lists, the latest start wins whichever list holds it.
		ArrayList<GeneralContainerRentPrice> al = select("P.GENERALPRICELIST_ID in (" + CUSTOMER_LISTS + ") and P.CONTAINERTYPE_ID = ? and P.STARTDATE <= ?",
				customerID, date, date, containerTypeID, date);
		return al.isEmpty() ? null : al.get(0);
	}

	/** The prices of the customer's container-rent price lists; without includeExpired only those still in force or to come. */
	public List<GeneralContainerRentPrice> getGeneralContainerRentPricesForCustomer(long customerID, boolean includeExpired) throws ServerArchipelException {
		// Today comes from the JVM clock, and even with includeExpired only the price lists active
		// today are searched.
		Date today = new Date(System.currentTimeMillis());
		String where = "P.GENERALPRICELIST_ID in (" + CUSTOMER_LISTS + ")";
		// A price is superseded only by a later-starting price of the same list and the same
		// container type.
		if (!includeExpired) {
			where += " and not exists (select 1 from GENERALCONTAINERRENTPRICE P2 where P2.GENERALPRICELIST_ID = P.GENERALPRICELIST_ID"
					+ " and P2.CONTAINERTYPE_ID = P.CONTAINERTYPE_ID and P2.STARTDATE > P.STARTDATE and P2.STARTDATE <= ?)";
			// Customer, today and today for CUSTOMER_LISTS, then today for the not-exists
			// condition.
			return select(where, customerID, today, today, today);
		}
		return select(where, customerID, today, today);
	}
}
