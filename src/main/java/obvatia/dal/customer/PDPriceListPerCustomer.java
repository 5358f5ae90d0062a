/*
 * Stores customer price-list assignments and answers questions about them. Row mapping goes
 * through readDataIntoObject and bindFields over COLUMNS and FROM. Most queries are built from a
 * where clause and positional parameters, then run through select, rows, id or execute. New rows
 * are placed at the first free priority found by getFirstPriorityNotUsed. Master-account methods
 * add, update or delete the matching rows of each member account and report every change to an
 * optional log and listener. Contract methods keep rows linked to contract price lists in step
 * with contract dates. The ratification methods work on CUSTOMERPRICE rows.
 */
package obvatia.dal.customer;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.contract.ContractPriceList;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.PriceListPerCustomer;
import obvatia.dal.PersistenceDelegate;
import obvatia.dto.customer.DTOPriceRatification;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate for PRICELISTPERCUSTOMER rows: per customer and price type, the price lists
 * searched in PRIORITY order from DATEACTIVE until DATEINACTIVE. A row without GENERALPRICELIST_ID
 * stands for the customer's own (specific) prices. Rows taken over from a contract carry its
 * contract price list (CONTRACTPRICELIST_ID) and contract customer (ENTITY_ID); rows inherited
 * from a master account keep the id of the master's row (ORIGINALPRICELIST_ID).
 */
@Repository
@Scope("prototype")
public class PDPriceListPerCustomer extends PersistenceDelegate<PriceListPerCustomer> implements IPDPriceListPerCustomer {

	/**
	 * There are fourteen columns, read by position. The last two come from the joined
	 * GENERALPRICELIST and are copied into the GeneralPriceList only when the row has one.
	 */
	private static final String COLUMNS = "PLC.PRICELISTPERCUSTOMER_ID, PLC.CUSTOMER_ID, PLC.PRICETYPE, PLC.PRIORITY, PLC.GENERALPRICELIST_ID, PLC.DATEACTIVE,"
			+ " PLC.DATEINACTIVE, PLC.CONTRACTPRICELIST_ID, PLC.ENTITY_ID, PLC.ORIGINALPRICELIST_ID, PLC.SYSTEMUSER_ID, PLC.TIMESTAMP, GPL.CODE, GPL.DESCRIPTION";
	/**
	 * The left join keeps rows without a general price list, the customer's own prices. For those
	 * rows GPL.CODE and GPL.DESCRIPTION come back null.
	 */
	private static final String FROM = " from PRICELISTPERCUSTOMER PLC left join GENERALPRICELIST GPL on GPL.GENERALPRICELIST_ID = PLC.GENERALPRICELIST_ID";
	/**
	 * Needs the same date bound twice. A row is active on date d when it starts on or before d and
	 * ends after d, and a null date is open on that side. For example, a row with DATEINACTIVE
	 * equal to d is no longer active on d.
	 */
	private static final String ACTIVE_ON = " and (PLC.DATEACTIVE is null or PLC.DATEACTIVE <= ?) and (PLC.DATEINACTIVE is null or PLC.DATEINACTIVE > ?)";

	public PDPriceListPerCustomer() {
		ID_TABLE = "PRICELISTPERCUSTOMER";
		CREATE = "insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, PRICETYPE, PRIORITY, GENERALPRICELIST_ID, DATEACTIVE, DATEINACTIVE,"
				+ " CONTRACTPRICELIST_ID, ENTITY_ID, ORIGINALPRICELIST_ID, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(12) + ")";
		// bindFields fills the eleven set columns, and the id is the twelfth placeholder.
		STORE = "update PRICELISTPERCUSTOMER set CUSTOMER_ID = ?, PRICETYPE = ?, PRIORITY = ?, GENERALPRICELIST_ID = ?, DATEACTIVE = ?, DATEINACTIVE = ?,"
				+ " CONTRACTPRICELIST_ID = ?, ENTITY_ID = ?, ORIGINALPRICELIST_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRICELISTPERCUSTOMER_ID = ?";
		REMOVE = "delete from PRICELISTPERCUSTOMER where PRICELISTPERCUSTOMER_ID = ?";
		// LOAD uses the same join, so a loaded row also carries its list's code and description.
		LOAD = "select " + COLUMNS + FROM + " where PLC.PRICELISTPERCUSTOMER_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PRICELISTPERCUSTOMER where PRICELISTPERCUSTOMER_ID = ? for update";
	}

	@Override
	public int readDataIntoObject(ResultSet rs, PriceListPerCustomer po, int i) throws SQLException {
		po.setID(rs.getLong(i++));
		po.setCustomer(new Customer(rs.getLong(i++)));
		po.setPriceType(rs.getInt(i++));
		po.setPriority(rs.getInt(i++));
		long gplID = rs.getLong(i++);
		// wasNull must be checked right after getLong to tell a NULL list id apart from 0. NULL
		// means the customer's own prices, with no GeneralPriceList.
		GeneralPriceList gpl = rs.wasNull() ? null : new GeneralPriceList(gplID);
		po.setDateActive(rs.getDate(i++));
		po.setDateInactive(rs.getDate(i++));
		long cplID = rs.getLong(i++);
		// The same NULL check applies to the contract price list, which stays null when the column
		// is NULL.
		po.setContractPriceList(rs.wasNull() ? null : new ContractPriceList(cplID));
		// NULL entity and original ids read as 0. This matches setRef, which writes 0 or less back
		// as NULL.
		po.setEntityID(rs.getLong(i++));
		po.setOriginalPriceListID(rs.getLong(i++));
		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i++));
		// Code and description are read in every case to keep the index in step. They are applied
		// only when a general list exists.
		String code = rs.getString(i++);
		String description = rs.getString(i++);
		if (gpl != null) {
			gpl.setCode(code);
			gpl.setDescription(description);
		}
		po.setGeneralPriceList(gpl);
		return i;
	}

	/**
	 * Ids of 0 or less are stored as NULL, so an original id of 0 becomes NULL while 42 is written
	 * as 42.
	 */
	private static void setRef(PreparedStatement stmt, int i, long id) throws SQLException {
		if (id <= 0) {
			stmt.setNull(i, Types.NUMERIC);
		} else {
			stmt.setLong(i, id);
		}
	}

	@Override
	protected int bindFields(PreparedStatement stmt, PriceListPerCustomer po, long sysUserID, int i) throws SQLException {
		// po must carry a customer, since its id is read without a null check.
		stmt.setLong(i++, po.getCustomer().getID());
		stmt.setInt(i++, po.getPriceType());
		stmt.setInt(i++, po.getPriority());
		setRef(stmt, i++, po.getGeneralPriceList() == null ? 0 : po.getGeneralPriceList().getID());
		stmt.setDate(i++, po.getDateActive());
		// A null date is bound as is and leaves that side of the activity window open.
		stmt.setDate(i++, po.getDateInactive());
		setRef(stmt, i++, po.getContractPriceList() == null ? 0 : po.getContractPriceList().getID());
		setRef(stmt, i++, po.getEntityID());
		setRef(stmt, i++, po.getOriginalPriceListID());
		stmt.setLong(i++, sysUserID);
		// The timestamp is the server's current time.
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// "customer" and "priceType" map to PLC columns. Other properties go to the base class
		// mapping.
		if ("customer".equals(property)) {
			return "PLC.CUSTOMER_ID";
		}
		if ("priceType".equals(property)) {
			return "PLC.PRICETYPE";
		}
		return super.getDBColumnByProperty(property);
	}

	@Override
	public ArrayList<PriceListPerCustomer> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return getCollection(sc, false);
	}

	/** The rows matching the criteria; activeOnly: only those active today. */
	public ArrayList getCollection(SelectionCriteria sc, boolean activeOnly) throws ServerArchipelException {
		String where = sc == null ? null : getSQLWhere(sc);
		// Sorting by customer, type and priority returns each customer's lists of a type in search
		// order.
		return rows("select " + COLUMNS + FROM + " where 0=0" + (where != null ? " and " + where : "")
				+ (activeOnly ? " and (PLC.DATEINACTIVE is null or PLC.DATEINACTIVE > current_date)" : "") + " order by PLC.CUSTOMER_ID, PLC.PRICETYPE, PLC.PRIORITY", sc, rs -> {
			PriceListPerCustomer po = new PriceListPerCustomer();
			readDataIntoObject(rs, po, 1);
			return po;
		});
	}

	private ArrayList<PriceListPerCustomer> select(String where, Object... params) throws ServerArchipelException {
		// Same ordering, so callers that take get(0) get the lowest matching priority.
		return rows("select " + COLUMNS + FROM + " where " + where + " order by PLC.CUSTOMER_ID, PLC.PRICETYPE, PLC.PRIORITY", rs -> {
			PriceListPerCustomer po = new PriceListPerCustomer();
			readDataIntoObject(rs, po, 1);
			return po;
		}, params);
	}

	private static Date today() {
		// Today by the server clock, as a java.sql.Date.
		return new Date(System.currentTimeMillis());
	}

	// ------------------------------------------------------------------ checks

	public boolean existsCustomerSpecificPrice(long customerId, int priceType) throws ServerArchipelException {
		// Counts the customer's specific prices of the type; any row makes the result true.
		return id("select count(*) from CUSTOMERPRICE where CUSTOMER_ID = ? and PRICETYPE = ?", customerId, priceType) > 0;
	}

	public boolean existsCustomerSpecificPriceListPerCustomerForType(long customerId, int priceType) throws ServerArchipelException {
		// A customer's own list is a row with a NULL GENERALPRICELIST_ID.
		return id("select count(*) from PRICELISTPERCUSTOMER where CUSTOMER_ID = ? and PRICETYPE = ? and GENERALPRICELIST_ID is null", customerId,
				priceType) > 0;
	}

	public boolean existsCustomerSpecificInsurancePriceList(long customerId) throws ServerArchipelException {
		return existsCustomerSpecificPriceListPerCustomerForType(customerId, PricesPDHelper.INSURANCE);
	}

	public boolean isProductDefinedInPriceListPerCustomer(long generalPriceListId, long customerId, long productId, long sizeId) throws ServerArchipelException {
		// A general price without a SIZEDEFINITION_ID counts for every size. One with a size
		// counts only for that size.
		return id("select count(*) from GENERALPRICE GP, PRICELISTPERCUSTOMER PLC where PLC.GENERALPRICELIST_ID = GP.GENERALPRICELIST_ID"
				+ " and GP.GENERALPRICELIST_ID = ? and PLC.CUSTOMER_ID = ? and GP.PRODUCT_ID = ? and (GP.SIZEDEFINITION_ID is null or GP.SIZEDEFINITION_ID = ?)",
				generalPriceListId, customerId, productId, sizeId) > 0;
	}

	public boolean existsCustAndPriceTypeAndPriorityCombination(long customerId, int priceType, int priority) throws ServerArchipelException {
		return id("select count(*) from PRICELISTPERCUSTOMER where CUSTOMER_ID = ? and PRICETYPE = ? and PRIORITY = ?", customerId, priceType, priority) > 0;
	}

	public boolean existsCustAndPriceTypeAndPriceListCodeCombination(long customerId, int priceType, long priceListId) throws ServerArchipelException {
		return id("select count(*) from PRICELISTPERCUSTOMER where CUSTOMER_ID = ? and PRICETYPE = ? and GENERALPRICELIST_ID = ?", customerId, priceType,
				priceListId) > 0;
	}

	public boolean existsCustAndPriceType(long customerId, int priceType) throws ServerArchipelException {
		return id("select count(*) from PRICELISTPERCUSTOMER where CUSTOMER_ID = ? and PRICETYPE = ?", customerId, priceType) > 0;
	}

	public boolean customerHasPriceList(Customer customer, long priceType) throws ServerArchipelException {
		// The price type is narrowed from long to int by the cast.
		return existsCustAndPriceType(customer.getID(), (int) priceType);
	}

	/** Whether the customer's lists of the type are also used by other customers (members of it as master account). */
	public boolean isPriceListInUseByCustomers(long customerId, int priceType) throws ServerArchipelException {
		// Counts rows of the type that belong to customers whose MASTERACCOUNT_ID is this
		// customer. A customer whose MASTERACCOUNT_ID points to itself also counts its own rows.
		return id("select count(*) from PRICELISTPERCUSTOMER PLC, CUSTOMER C where C.CUSTOMER_ID = PLC.CUSTOMER_ID and C.MASTERACCOUNT_ID = ?"
				+ " and PLC.PRICETYPE = ?", customerId, priceType) > 0;
	}

	/**
	 * Whether the user may see the customer's price lists: the user's group has the customer's
	 * default business unit, or the group is limited to no business unit at all.
	 */
	public boolean hasAccessForUserGroup(long customerId, long userId) throws ServerArchipelException {
		// First counts the business units assigned to the user's group. Zero means the group is
		// not restricted.
		long groupBUs = id("select count(*) from BUSINESSUNITSPERUSERGROUP BG, SYSTEMUSER SU where SU.SYSTEMUSER_ID = ? and BG.USERGROUP_ID = SU.USERGROUP_ID",
				userId);
		// The || skips the second query for unrestricted groups. Otherwise access needs one of the
		// group's units to equal the customer's default business unit.
		return groupBUs == 0 || id("select count(*) from BUSINESSUNITSPERUSERGROUP BG, SYSTEMUSER SU, CUSTOMER C where SU.SYSTEMUSER_ID = ?"
				+ " and BG.USERGROUP_ID = SU.USERGROUP_ID and C.CUSTOMER_ID = ? and BG.BUSINESSUNIT_ID = C.DEFAULTBUSINESSUNIT_ID", userId, customerId) > 0;
	}

	// ------------------------------------------------------------------ priorities

	/** The lowest priority from 1 on that the customer does not use for the type; employmentStatus starts the search at 100 (wearer lists). */
	public int getFirstPriorityNotUsed(long customerId, int priceType, boolean employmentStatus) throws ServerArchipelException {
		// Runs one count query per probe. For example, with priorities 1, 2 and 4 in use it
		// returns 3. With employmentStatus and 100 and 101 in use it returns 102.
		int priority = employmentStatus ? 100 : 1;
		while (existsCustAndPriceTypeAndPriorityCombination(customerId, priceType, priority)) {
			priority++;
		}
		return priority;
	}

	public short getMinPriorityForCustomerAndPriceType(long customerId, short priceType, short priority) throws ServerArchipelException {
		// coalesce returns the given priority when no row sits at or above it. Otherwise it
		// returns the smallest used priority at or above it. With 3 and 7 used, priority 5 gives 7
		// and priority 8 gives 8. Math.max keeps the result at 0 or above before the cast to
		// short.
		return (short) Math.max(0, id("select coalesce(min(PRIORITY), ?) from PRICELISTPERCUSTOMER where CUSTOMER_ID = ? and PRICETYPE = ? and PRIORITY >= ?", priority,
				customerId, priceType, priority));
	}

	public short getAvailablePriorityForCustomerAndPriceType(long customerId, short priceType, short priority, int employmentStatus) throws ServerArchipelException {
		short p = priority;
		// Counts upward from the given priority past used ones. For example, starting at 5 with 5
		// and 6 used, it returns 7.
		while (existsCustAndPriceTypeAndPriorityCombination(customerId, priceType, p)) {
			p++;
		}
		return p;
	}

	public int getPriorityForActiveCustomerSpecificList(long customerId, int priceType, Date date) throws ServerArchipelException {
		// The customer's own lists active on the date, lowest priority first. -1 means there is
		// none.
		ArrayList<PriceListPerCustomer> own = select("PLC.CUSTOMER_ID = ? and PLC.PRICETYPE = ? and PLC.GENERALPRICELIST_ID is null" + ACTIVE_ON, customerId,
				priceType, date, date);
		return own.isEmpty() ? -1 : own.get(0).getPriority();
	}

	public PriceListPerCustomer getPriceListPerCustomer(long customerId, int priceType, long priority, Date date) throws ServerArchipelException {
		// Returns the active row at exactly this priority, or null when there is none.
		ArrayList<PriceListPerCustomer> al = select("PLC.CUSTOMER_ID = ? and PLC.PRICETYPE = ? and PLC.PRIORITY = ?" + ACTIVE_ON, customerId, priceType, priority,
				date, date);
		return al.isEmpty() ? null : al.get(0);
	}

	public ArrayList<Integer> getAllPriceTypeAvailable() throws ServerArchipelException {
		// Returns the distinct price types in use across all customers, in ascending order.
		return rows("select distinct PRICETYPE from PRICELISTPERCUSTOMER order by PRICETYPE", rs -> rs.getInt(1));
	}

	// ------------------------------------------------------------------ changes

	/** Ends the customer's lists of the price types given (comma-separated, empty: all) on the date. */
	public void updatePriceListPerCustomer(long customerId, String priceType, Date endDate) throws ServerArchipelException {
		// Only rows still open on endDate get the new end, meaning rows with no end or one after
		// it. With endDate 31 March, a row ending 15 March keeps its date and an open row now ends
		// 31 March.
		StringBuilder sql = new StringBuilder("update PRICELISTPERCUSTOMER set DATEINACTIVE = ? where CUSTOMER_ID = ? and (DATEINACTIVE is null or DATEINACTIVE > ?)");
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(endDate);
		params.add(customerId);
		params.add(endDate);
		// A null or blank type list applies the end date to every type.
		if (priceType != null && !priceType.trim().isEmpty()) {
			sql.append(" and PRICETYPE in (");
			String[] types = priceType.split(",");
			for (int i = 0; i < types.length; i++) {
				sql.append(i == 0 ? "?" : ", ?");
				// Each piece is trimmed and parsed, so "1, 3" binds 1 and 3 into "in (?, ?)". A
				// non-numeric piece throws NumberFormatException before anything executes.
				params.add(Integer.valueOf(types[i].trim()));
			}
			sql.append(")");
		}
		execute(sql.toString(), params.toArray());
	}

	public void updatePriceListPerCustomerForContractPriceListStartDate(long contractPriceListId, Date startDate) throws ServerArchipelException {
		// Every row of this contract price list gets the new start date, for all customers.
		execute("update PRICELISTPERCUSTOMER set DATEACTIVE = ? where CONTRACTPRICELIST_ID = ?", startDate, contractPriceListId);
	}

	public void disconnectPriceListFromContract(long customerId, int priceType) throws ServerArchipelException {
		// Removes the contract link and entity but keeps the row and its dates.
		execute("update PRICELISTPERCUSTOMER set CONTRACTPRICELIST_ID = null, ENTITY_ID = null where CUSTOMER_ID = ? and PRICETYPE = ?", customerId, priceType);
	}

	/** Adds the list at the first free priority, active from today; originalPriceListId keeps the row it was copied from. */
	public void addPriceListPerCustomer(Customer customer, long priceType, long generalPriceListId, long originalPriceListId) throws ServerArchipelException {
		PriceListPerCustomer plc = new PriceListPerCustomer();
		plc.setCustomer(customer);
		plc.setPriceType((int) priceType);
		// The priority is chosen before the insert, as the first one free for this type.
		plc.setPriority(getFirstPriorityNotUsed(customer.getID(), (int) priceType, false));
		// An id of 0 or less creates an own-prices row with no general list.
		plc.setGeneralPriceList(generalPriceListId > 0 ? new GeneralPriceList(generalPriceListId) : null);
		// The row is active from today, and its end date is left unset.
		plc.setDateActive(today());
		plc.setOriginalPriceListID(originalPriceListId);
		create(plc);
	}

	public void inactivateAllPlcsEasyCare(long customerId) throws ServerArchipelException {
		// Only EASY_CARE rows still open today are ended, and they end today.
		execute("update PRICELISTPERCUSTOMER set DATEINACTIVE = ? where CUSTOMER_ID = ? and PRICETYPE = ? and (DATEINACTIVE is null or DATEINACTIVE > ?)", today(),
				customerId, PricesPDHelper.EASY_CARE, today());
	}

	public void changeDefaultGeneralPriceList(long oldPriceListId, long newPriceListId) throws ServerArchipelException {
		// Replaces the general list in every row that uses it, for all customers and types.
		execute("update PRICELISTPERCUSTOMER set GENERALPRICELIST_ID = ? where GENERALPRICELIST_ID = ?", newPriceListId, oldPriceListId);
	}

	/** Makes the customer's lists of the type run from the customer's active date until its inactive date. */
	public void updatePriceListPerCustomerWithDates(Customer customer, long priceType) throws ServerArchipelException {
		// The customer id is bound three times, twice for the subselects. If no customer row is
		// found, both subselects give NULL and the dates become open.
		execute("update PRICELISTPERCUSTOMER set DATEACTIVE = (select C.DATEACTIVE from CUSTOMER C where C.CUSTOMER_ID = ?),"
				+ " DATEINACTIVE = (select C.DATEINACTIVE from CUSTOMER C where C.CUSTOMER_ID = ?) where CUSTOMER_ID = ? and PRICETYPE = ?", customer.getID(),
				customer.getID(), customer.getID(), priceType);
	}

	// ------------------------------------------------------------------ master accounts

	private ArrayList<Long> membersOf(long masterCustomerId) throws ServerArchipelException {
		// The master is excluded in case its MASTERACCOUNT_ID points to itself. Members come in
		// customer-number order, which is also the order of the report lines.
		return rows("select CUSTOMER_ID from CUSTOMER where MASTERACCOUNT_ID = ? and CUSTOMER_ID <> ? order by CUSTOMERNUMBER", rs -> rs.getLong(1), masterCustomerId, masterCustomerId);
	}

	/**
	 * The log and the listener are each optional, and a null one is skipped.
	 */
	private static void report(ScheduledProcessLogFile log, ProxyCallbackProgressListener listener, String line) throws ServerArchipelException {
		if (log != null) {
			log.addMessageLine(line);
		}
		if (listener != null) {
			listener.setMessage(line);
		}
	}

	/**
	 * Falls back to the given text when there is no bundle or the key lookup throws. For example,
	 * with rb null it returns the fallback.
	 */
	private static String text(ABSResourceBundle rb, String key, String fallback) {
		try {
			return rb == null ? fallback : rb.getString(key);
		} catch (Exception e) {
			return fallback;
		}
	}

	/** Gives each member account of the master account a copy of the master's list (same type, list and dates, at its first free priority). */
	public void addPriceListOfMA(ABSResourceBundle rb, ScheduledProcessLogFile logFile, ProxyCallbackProgressListener listener, PriceListPerCustomer po)
			throws ServerArchipelException {
		// Each member's copy gets its own first free priority. ORIGINALPRICELIST_ID points back to
		// po's id, so po should already have been created.
		for (long member : membersOf(po.getCustomer().getID())) {
			PriceListPerCustomer copy = new PriceListPerCustomer();
			copy.setCustomer(new Customer(member));
			copy.setPriceType(po.getPriceType());
			copy.setPriority(getFirstPriorityNotUsed(member, po.getPriceType(), false));
			copy.setGeneralPriceList(po.getGeneralPriceList());
			copy.setDateActive(po.getDateActive());
			copy.setDateInactive(po.getDateInactive());
			copy.setOriginalPriceListID(po.getID());
			create(copy);
			// The report line is the localised message followed by the member's customer id.
			report(logFile, listener, text(rb, "msgPriceListAdded", "Price list added for customer") + " " + member);
		}
	}

	/** Removes the members' copies of the master's list. */
	public void deletePriceListOfMA(ABSResourceBundle rb, ScheduledProcessLogFile logFile, ProxyCallbackProgressListener listener, PriceListPerCustomer po)
			throws ServerArchipelException {
		for (long member : membersOf(po.getCustomer().getID())) {
			// A copy is matched by its ORIGINALPRICELIST_ID link, or by the same type and general
			// list. When the master row has no general list, -1 is bound. Member rows whose list
			// is NULL never meet that equality, so only the link matches them.
			int removed = execute("delete from PRICELISTPERCUSTOMER where CUSTOMER_ID = ? and (ORIGINALPRICELIST_ID = ? or (PRICETYPE = ? and GENERALPRICELIST_ID = ?))",
					member, po.getID(), po.getPriceType(), po.getGeneralPriceList() == null ? -1L : po.getGeneralPriceList().getID());
			// Reports only for members that actually lost a row.
			if (removed > 0) {
				report(logFile, listener, text(rb, "msgPriceListDeleted", "Price list deleted for customer") + " " + member);
			}
		}
	}

	/** Gives the members' copies of the master's old list the new list, type and dates. */
	public void updatePriceListOfMA(ABSResourceBundle rb, ScheduledProcessLogFile logFile, ProxyCallbackProgressListener listener, PriceListPerCustomer oldPLPC,
			PriceListPerCustomer plpc) throws ServerArchipelException {
		for (long member : membersOf(plpc.getCustomer().getID())) {
			// Rows are matched by the old row's id, or by its old type and list. They take the new
			// type, list and dates, and their link moves to plpc's id. The priority stays as it
			// was.
			int changed = execute("update PRICELISTPERCUSTOMER set PRICETYPE = ?, GENERALPRICELIST_ID = ?, DATEACTIVE = ?, DATEINACTIVE = ?, ORIGINALPRICELIST_ID = ?"
					+ " where CUSTOMER_ID = ? and (ORIGINALPRICELIST_ID = ? or (PRICETYPE = ? and GENERALPRICELIST_ID = ?))", plpc.getPriceType(),
					plpc.getGeneralPriceList() == null ? null : plpc.getGeneralPriceList().getID(), plpc.getDateActive(), plpc.getDateInactive(), plpc.getID(),
					member, oldPLPC.getID(), oldPLPC.getPriceType(), oldPLPC.getGeneralPriceList() == null ? -1L : oldPLPC.getGeneralPriceList().getID());
			// Reports only for members with at least one changed row.
			if (changed > 0) {
				report(logFile, listener, text(rb, "msgPriceListUpdated", "Price list updated for customer") + " " + member);
			}
		}
	}

	// ------------------------------------------------------------------ contracts

	public ArrayList getPriceListsPerContractCustomer(SelectionCriteria selectionCriteria) throws ServerArchipelException {
		String where = selectionCriteria == null ? null : getSQLWhere(selectionCriteria);
		ArrayList<PriceListPerCustomer> all = getCollection(selectionCriteria, false);
		ArrayList<PriceListPerCustomer> contract = new ArrayList<PriceListPerCustomer>();
		for (PriceListPerCustomer plc : all) {
			if (plc.getContractPriceList() != null) {
				contract.add(plc);
			}
		}
		// Returns only the contract-linked rows. The exception is a call without criteria where no
		// row is contract-linked, which returns every row.
		return where == null && contract.isEmpty() ? all : contract;
	}

	public ArrayList<PriceListPerCustomer> getAllPriceListsPerCustomersForBothExtendedAndTerminatedContract(Contract newVersionContract,
			ContractPriceList contractPriceList, ContractCustomer contractCustomer) throws ServerArchipelException {
		return getAllPriceListsPerCustomersForBothExtendedAndTerminatedContract(newVersionContract, contractPriceList, contractCustomer, false);
	}

	public ArrayList<PriceListPerCustomer> getAllPriceListsPerCustomersForBothExtendedAndTerminatedContract(Contract newVersionContract,
			ContractPriceList contractPriceList, ContractCustomer contractCustomer, boolean ignoreContractPriceListId) throws ServerArchipelException {
		// A contract customer without a customer uses id 0.
		long customerID = contractCustomer.getCustomer() != null ? contractCustomer.getCustomer().getID() : 0;
		if (ignoreContractPriceListId) {
			// With the flag set, every contract-linked row of the customer is returned, whatever
			// its contract price list.
			return select("PLC.CUSTOMER_ID = ? and PLC.CONTRACTPRICELIST_ID is not null", customerID);
		}
		return select("PLC.CUSTOMER_ID = ? and PLC.CONTRACTPRICELIST_ID = ?", customerID, contractPriceList.getID());
	}

	/** The contract was extended: the row runs on until the new contract's end. */
	public void updatePriceListsPerCustomersForExtendedContract(PriceListPerCustomer plpc, long contractId) throws ServerArchipelException {
		// If the contract has no ENDDATE or is not found, the subselect gives NULL and the row
		// becomes open-ended.
		execute("update PRICELISTPERCUSTOMER set DATEINACTIVE = (select ENDDATE from CONTRACT where CONTRACT_ID = ?) where PRICELISTPERCUSTOMER_ID = ?", contractId,
				plpc.getID());
	}

	/** The contract was terminated: the row ends with the contract. */
	public void updatePriceListsPerCustomersForTerminatedContract(PriceListPerCustomer plpc, long contractId) throws ServerArchipelException {
		// coalesce falls back to today when the contract gives no end date.
		execute("update PRICELISTPERCUSTOMER set DATEINACTIVE = coalesce((select ENDDATE from CONTRACT where CONTRACT_ID = ?), ?) where PRICELISTPERCUSTOMER_ID = ?",
				contractId, today(), plpc.getID());
	}

	public void removePriceListPerCustomerForCPLAndCustomer(ContractPriceList contractPriceList, long customerId, long entityId) throws ServerArchipelException {
		// The entity id is bound twice. When it is 0 or less, "? <= 0" is true and every row of
		// this contract price list and customer is deleted.
		execute("delete from PRICELISTPERCUSTOMER where CONTRACTPRICELIST_ID = ? and CUSTOMER_ID = ? and (? <= 0 or ENTITY_ID = ?)", contractPriceList.getID(),
				customerId, entityId, entityId);
	}

	/** The customer's row of the contract price list follows its general list and dates; it is added when missing. */
	public void updatePriceListPerCustomerForCPLAndCustomer(ContractPriceList contractPriceList, long customerId, long entityId) throws ServerArchipelException {
		long gplID = contractPriceList.getGeneralPriceList() == null ? 0 : contractPriceList.getGeneralPriceList().getID();
		// A list id of 0 or less is passed as null. The contract price list's start and end dates
		// become the row's dates.
		int changed = execute("update PRICELISTPERCUSTOMER set GENERALPRICELIST_ID = ?, DATEACTIVE = ?, DATEINACTIVE = ? where CONTRACTPRICELIST_ID = ?"
				+ " and CUSTOMER_ID = ?", gplID > 0 ? gplID : null, contractPriceList.getStartDate(), contractPriceList.getEndDate(), contractPriceList.getID(), customerId);
		// When no row was updated, a RENT row is created at the first free priority, linked to the
		// contract price list and the entity.
		if (changed == 0) {
			PriceListPerCustomer plc = new PriceListPerCustomer();
			plc.setCustomer(new Customer(customerId));
			plc.setPriceType(PricesPDHelper.RENT);
			plc.setPriority(getFirstPriorityNotUsed(customerId, PricesPDHelper.RENT, false));
			plc.setGeneralPriceList(gplID > 0 ? new GeneralPriceList(gplID) : null);
			plc.setDateActive(contractPriceList.getStartDate());
			plc.setDateInactive(contractPriceList.getEndDate());
			plc.setContractPriceList(contractPriceList);
			plc.setEntityID(entityId);
			create(plc);
		}
	}

	public ArrayList<PriceListPerCustomer> populatePriceListsPerContractTable(long contractId, long customerId) throws ServerArchipelException {
		// Returns the customer's rows for all price lists of the contract, whatever their dates.
		return select("PLC.CUSTOMER_ID = ? and PLC.CONTRACTPRICELIST_ID in (select CPL.CONTRACTPRICELIST_ID from CONTRACTPRICELIST CPL where CPL.CONTRACT_ID = ?)",
				customerId, contractId);
	}

	public ArrayList<PriceListPerCustomer> getPriceListPerCustomerForProcessing(long contractId, long customerId) throws ServerArchipelException {
		// Same rows as populatePriceListsPerContractTable, but only those active today.
		return select("PLC.CUSTOMER_ID = ? and PLC.CONTRACTPRICELIST_ID in (select CPL.CONTRACTPRICELIST_ID from CONTRACTPRICELIST CPL where CPL.CONTRACT_ID = ?)"
				+ ACTIVE_ON, customerId, contractId, today(), today());
	}

	/** The customer's contract rows end with the contract (today when it names no end). */
	public void updatePriceListsPerCustomersEndDate(long contractId, long customerId) throws ServerArchipelException {
		// The contract id is bound twice. If the contract has no end date, the rows end today.
		execute("update PRICELISTPERCUSTOMER set DATEINACTIVE = coalesce((select ENDDATE from CONTRACT where CONTRACT_ID = ?), ?) where CUSTOMER_ID = ?"
				+ " and CONTRACTPRICELIST_ID in (select CPL.CONTRACTPRICELIST_ID from CONTRACTPRICELIST CPL where CPL.CONTRACT_ID = ?)", contractId, today(), customerId,
				contractId);
	}

	public void removePriceListPerCustomerForContractCustomer(GeneralPriceList generalPriceList, long customerId) throws ServerArchipelException {
		// Only contract-linked rows of this general list are deleted. The customer's other rows
		// for the list stay.
		execute("delete from PRICELISTPERCUSTOMER where GENERALPRICELIST_ID = ? and CUSTOMER_ID = ? and CONTRACTPRICELIST_ID is not null", generalPriceList.getID(),
				customerId);
	}

	// ------------------------------------------------------------------ ratification

	/** The customer prices of the product and type from the start date on that are not yet ratified. */
	public List<DTOPriceRatification> getCustomerPricesForRatificationDialog(long productId, int priceType, long startDate) throws ServerArchipelException {
		// A NULL RATIFIED counts as not ratified. startDate is in epoch milliseconds and is turned
		// into a Date.
		return rows("select CP.CUSTOMERPRICE_ID, CP.CUSTOMER_ID, CP.STARTDATE from CUSTOMERPRICE CP, PRODUCTLISTPERCUSTOMER PLPC"
				+ " where PLPC.PRODUCTLISTPERCUSTOMER_ID = CP.PARENT_ID and PLPC.PRODUCT_ID = ? and CP.PRICETYPE = ? and CP.STARTDATE >= ?"
				+ " and coalesce(CP.RATIFIED, 0) = 0 order by CP.CUSTOMER_ID, CP.STARTDATE", rs -> {
			DTOPriceRatification dto = new DTOPriceRatification();
			// The customer price id is stored in the DTO's price-list-per-customer id field.
			// Confirmation and deletion read it back from there.
			dto.setPriceListPerCustomerID(rs.getLong(1));
			dto.setCustomerID(rs.getLong(2));
			dto.setDateActive(rs.getDate(3));
			// The price type is not selected, so it is copied from the argument.
			dto.setPriceType(priceType);
			return dto;
		}, productId, priceType, new Date(startDate));
	}

	public void confirmRatification(List<DTOPriceRatification> pldForRatification) throws ServerArchipelException {
		for (DTOPriceRatification dto : pldForRatification) {
			// One update runs per DTO, and the DTO is flagged only after its update returns.
			execute("update CUSTOMERPRICE set RATIFIED = 1 where CUSTOMERPRICE_ID = ?", dto.getPriceListPerCustomerID());
			dto.setRatified(true);
		}
	}

	public void deleteForRatification(List<DTOPriceRatification> pldForRatification) throws ServerArchipelException {
		for (DTOPriceRatification dto : pldForRatification) {
			// The RATIFIED condition means ratified prices are never deleted here, even when they
			// are listed.
			execute("delete from CUSTOMERPRICE where CUSTOMERPRICE_ID = ? and coalesce(RATIFIED, 0) = 0", dto.getPriceListPerCustomerID());
		}
	}
}
