/*
 * Reads and writes GENERALPRICELIST rows and answers questions about their prices (GENERALPRICE)
 * and customers' take-up (PRICELISTPERCUSTOMER). Row mapping goes by column position through
 * readDataIntoObject and bindFields, and list queries go through getCollection or the private
 * select, which wrap the inherited rows helper. The other methods mostly run a count through the
 * inherited id helper or a bulk update through execute. Several methods change many rows at once:
 * ending customers' use, switching lists on or off, copying external prices, and ratifying or
 * deleting prices. Null ACTIVE is read as active throughout.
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

import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractPriceList;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.PersistenceDelegateHelper;
import obvatia.dal.Transaction;
import obvatia.dto.customer.DTOPriceRatification;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate for GENERALPRICELIST rows: the general price (or, USAGE 2, discount) lists
 * of a price type that customers take up through PRICELISTPERCUSTOMER. Their prices are the
 * GENERALPRICE rows of the list (see PricesPDHelper). A list made for a contract names it
 * (CONTRACT_ID).
 */
@Repository
@Scope("prototype")
public class PDGeneralPriceList extends PersistenceDelegate<GeneralPriceList> implements IPDGeneralPriceList {

	/**
	 * Alias GPL is shared by LOAD, getCollection, select and getDBColumnByProperty, so conditions
	 * built from criteria must use it too.
	 */
	private static final String COLUMNS = "GPL.GENERALPRICELIST_ID, GPL.CODE, GPL.DESCRIPTION, GPL.USAGE, GPL.ACTIVE, GPL.PRICETYPE, GPL.AUTOPRICEUPDATE,"
			+ " GPL.PRICEINDEXCODE, GPL.CURRENCY_ID, GPL.SYSTEMUSER_ID, GPL.TIMESTAMP";

	/**
	 * Created with the delegate and handed out as is by getPersistenceDelegate.
	 */
	private final PersistenceDelegateHelper helper = new PersistenceDelegateHelper();

	public PDGeneralPriceList() {
		ID_TABLE = "GENERALPRICELIST";
		CREATE = "insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, DESCRIPTION, USAGE, ACTIVE, PRICETYPE, AUTOPRICEUPDATE, PRICEINDEXCODE, CURRENCY_ID,"
				+ " SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(11) + ")";
		STORE = "update GENERALPRICELIST set CODE = ?, DESCRIPTION = ?, USAGE = ?, ACTIVE = ?, PRICETYPE = ?, AUTOPRICEUPDATE = ?, PRICEINDEXCODE = ?,"
				+ " CURRENCY_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where GENERALPRICELIST_ID = ?";
		REMOVE = "delete from GENERALPRICELIST where GENERALPRICELIST_ID = ?";
		LOAD = "select " + COLUMNS + " from GENERALPRICELIST GPL where GPL.GENERALPRICELIST_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from GENERALPRICELIST where GENERALPRICELIST_ID = ? for update";
	}

	@Override
	public int readDataIntoObject(ResultSet rs, GeneralPriceList po, int i) throws SQLException {
		po.setID(rs.getLong(i++));
		po.setCode(rs.getString(i++));
		po.setDescription(rs.getString(i++));
		po.setUsage(rs.getInt(i++));
		// A null ACTIVE counts as active: getInt returns 0 on null, so wasNull must be checked
		// right after it. Example: NULL gives true, 0 gives false, 1 gives true.
		po.setActive(rs.getInt(i++) != 0 || rs.wasNull());
		po.setPriceType(rs.getInt(i++));
		// Only the value 1 turns automatic updates on; null or any other number means off.
		po.setAutoPriceUpdate(rs.getInt(i++) == 1);
		po.setPriceIndexCode(rs.getString(i++));
		long currencyID = rs.getLong(i++);
		po.setCurrency(rs.wasNull() ? null : new Currency(currencyID));
		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i++));
		return i;
	}

	@Override
	protected int bindFields(PreparedStatement stmt, GeneralPriceList po, long sysUserID, int i) throws SQLException {
		// Ten values from index i in the order of the CREATE columns after the id, which is also
		// the STORE set order; returns the next free index.
		stmt.setString(i++, po.getCode());
		stmt.setString(i++, po.getDescription());
		stmt.setInt(i++, po.getUsage());
		stmt.setInt(i++, po.isActive() ? 1 : 0);
		stmt.setInt(i++, po.getPriceType());
		stmt.setInt(i++, po.isAutoPriceUpdate() ? 1 : 0);
		stmt.setString(i++, po.getPriceIndexCode());
		if (po.getCurrency() == null) {
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, po.getCurrency().getID());
		}
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Maps the properties that criteria may filter or sort on to alias-qualified columns;
		// anything else falls back to the parent's mapping.
		if ("code".equals(property)) {
			return "GPL.CODE";
		}
		if ("priceType".equals(property)) {
			return "GPL.PRICETYPE";
		}
		if ("usage".equals(property)) {
			return "GPL.USAGE";
		}
		return super.getDBColumnByProperty(property);
	}

	@Override
	public ArrayList<GeneralPriceList> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// Null criteria give every list; results are ordered by code, not by id.
		String where = sc == null ? null : getSQLWhere(sc);
		return rows("select " + COLUMNS + " from GENERALPRICELIST GPL where 0=0" + (where != null ? " and " + where : "")
				+ " order by GPL.CODE", sc, rs -> {
			GeneralPriceList po = new GeneralPriceList();
			readDataIntoObject(rs, po, 1);
			return po;
		});
	}

	/**
	 * Same row mapping as getCollection, but the condition is taken as written, with the
	 * parameters bound in the order of its placeholders.
	 */
	private ArrayList<GeneralPriceList> select(String where, Object... params) throws ServerArchipelException {
		return rows("select " + COLUMNS + " from GENERALPRICELIST GPL where " + where + " order by GPL.CODE", rs -> {
			GeneralPriceList po = new GeneralPriceList();
			readDataIntoObject(rs, po, 1);
			return po;
		}, params);
	}

	public PersistenceDelegateHelper getPersistenceDelegate() {
		return helper;
	}

	// ------------------------------------------------------------------ after create / store

	/** A list is in use (active) from its creation on. */
	public void actionsAfterCreatePO(GeneralPriceList generalPriceList) throws ServerArchipelException {
		// Only the object's flag changes here; no statement runs.
		generalPriceList.setActive(true);
	}

	/** An inactivated list ends the customers' use of it from today. */
	public void actionsAfterStorePO(GeneralPriceList generalPriceList) throws ServerArchipelException {
		if (!generalPriceList.isActive()) {
			// Ends a customer's use only if it ran past today. Example: a row open-ended or ending
			// next month gets today; a row that ended last week keeps its earlier date.
			Date today = new Date(System.currentTimeMillis());
			execute("update PRICELISTPERCUSTOMER set DATEINACTIVE = ? where GENERALPRICELIST_ID = ? and (DATEINACTIVE is null or DATEINACTIVE > ?)", today,
					generalPriceList.getID(), today);
		}
	}

	// ------------------------------------------------------------------ lists and combos

	public ArrayList getPriceIndexCodes(SelectionCriteria selectionCriteria) throws ServerArchipelException {
		// Keeps each non-null index code once, in order of first appearance among lists sorted by
		// code.
		ArrayList codes = new ArrayList();
		for (GeneralPriceList gpl : getCollection(selectionCriteria)) {
			if (gpl.getPriceIndexCode() != null && !codes.contains(gpl.getPriceIndexCode())) {
				codes.add(gpl.getPriceIndexCode());
			}
		}
		return codes;
	}

	public ArrayList getCollectionForCombo_MAManagement(SelectionCriteria selectionCriteria) throws ServerArchipelException {
		// Filters in memory after loading all matches, so lists with null ACTIVE are kept as
		// active.
		ArrayList<GeneralPriceList> active = new ArrayList<GeneralPriceList>();
		for (GeneralPriceList gpl : getCollection(selectionCriteria)) {
			if (gpl.isActive()) {
				active.add(gpl);
			}
		}
		return active;
	}

	public ArrayList getCollectionForGrid(String columns, SelectionCriteria sc) throws ServerArchipelException {
		return getCollection(sc);
	}

	/**
	 * Null USAGE counts as a price list and null ACTIVE as active; category is bound twice, once
	 * per placeholder. Example: category 3 with scope 1 gives the active type-3 lists whose USAGE
	 * is not 2.
	 */
	public ArrayList<GeneralPriceList> getAllGeneralPriceListForCombo(long category, int scope) throws ServerArchipelException {
		// category: the price type (0 or less: all); scope 2: discount lists, else price lists.
		return select("(? <= 0 or GPL.PRICETYPE = ?) and (" + (scope == 2 ? "GPL.USAGE = 2" : "GPL.USAGE is null or GPL.USAGE <> 2")
				+ ") and (GPL.ACTIVE is null or GPL.ACTIVE = 1)", category, category);
	}

	public ArrayList getAllGeneralPriceListsForContractPriceListCombo(int priceType, long idCustomer) throws ServerArchipelException {
		// Null PRICETYPE matches any type. A list qualifies when it names no contract, or names
		// one that CONTRACTCUSTOMER links to the customer.
		return select("(GPL.PRICETYPE is null or GPL.PRICETYPE = ?) and (GPL.ACTIVE is null or GPL.ACTIVE = 1) and (GPL.CONTRACT_ID is null"
				+ " or GPL.CONTRACT_ID in (select CC.CONTRACT_ID from CONTRACTCUSTOMER CC where CC.CUSTOMER_LINK_ID = ?))", priceType, idCustomer);
	}

	/** The lists of the selection plus those the general customer (the master of price lists) uses. */
	public List<GeneralPriceList> loadBothPricelists(SelectionCriteria selectionCriteria, long generalCustomer) throws ServerArchipelException {
		// The selection comes first in code order. The general customer's lists follow in code
		// order, each added only when no list with the same id is already present.
		ArrayList<GeneralPriceList> lists = getCollection(selectionCriteria);
		for (GeneralPriceList gpl : select("GPL.GENERALPRICELIST_ID in (select PLC.GENERALPRICELIST_ID from PRICELISTPERCUSTOMER PLC where PLC.CUSTOMER_ID = ?)",
				generalCustomer)) {
			boolean known = false;
			for (GeneralPriceList l : lists) {
				known |= l.getID() == gpl.getID();
			}
			if (!known) {
				lists.add(gpl);
			}
		}
		return lists;
	}

	public ArrayList notAllowedPriceListsDefined(SelectionCriteria sc) throws ServerArchipelException {
		// The short form leaves out the per-list counts.
		return notAllowedPriceListsDefined(sc, false);
	}

	/** The inactive lists still taken up by customers (forAllInfo: the customers' rows too, as their ids). */
	public ArrayList notAllowedPriceListsDefined(SelectionCriteria sc, boolean forAllInfo) throws ServerArchipelException {
		// Only ACTIVE = 0 counts as inactive here, so null ACTIVE lists never appear. A customer
		// row counts as still in use when its DATEINACTIVE is null or after today.
		ArrayList result = new ArrayList();
		for (GeneralPriceList gpl : select("GPL.ACTIVE = 0 and GPL.GENERALPRICELIST_ID in (select PLC.GENERALPRICELIST_ID from PRICELISTPERCUSTOMER PLC"
				+ " where PLC.DATEINACTIVE is null or PLC.DATEINACTIVE > current_date)")) {
			result.add(gpl);
			if (forAllInfo) {
				// With forAllInfo each list is followed by a Long, so the result alternates list
				// and count. The count covers all the list's PRICELISTPERCUSTOMER rows, ended ones
				// included.
				result.add(Long.valueOf(id("select count(*) from PRICELISTPERCUSTOMER where GENERALPRICELIST_ID = ?", gpl.getID())));
			}
		}
		return result;
	}

	// ------------------------------------------------------------------ checks

	public String getMaxNumericCodeForType(int type) throws ServerArchipelException {
		// Codes are trimmed and parsed; any that fail, a null code included, are skipped. Example:
		// codes 12, " 7 " and A1 give "12"; with no numeric code, or no list of the type, the
		// answer is "0".
		long max = 0;
		for (GeneralPriceList gpl : select("GPL.PRICETYPE = ?", type)) {
			try {
				max = Math.max(max, Long.parseLong(gpl.getCode().trim()));
			} catch (Exception notNumeric) {
				// codes that are not numbers do not count
			}
		}
		return String.valueOf(max);
	}

	public Boolean existsCodeAndPriceTypeCombination(String code, int priceType) throws ServerArchipelException {
		// Exact match on both code and price type.
		return Boolean.valueOf(id("select count(*) from GENERALPRICELIST where CODE = ? and PRICETYPE = ?", code, priceType) > 0);
	}

	/** Whether prices of the list are kept in another currency than currencyId (so its currency may not change). */
	public boolean isLineLinkedToGeneralPriceList(long generalPriceListId, long currencyId) throws ServerArchipelException {
		// True when the list has at least one price and its currency, null read as -1, differs
		// from currencyId. Example: a list with no currency and one price, asked with currency 5,
		// gives true, since -1 differs from 5.
		return id("select count(*) from GENERALPRICE GP, GENERALPRICELIST GPL where GP.GENERALPRICELIST_ID = GPL.GENERALPRICELIST_ID"
				+ " and GPL.GENERALPRICELIST_ID = ? and coalesce(GPL.CURRENCY_ID, -1) <> ?", generalPriceListId, currencyId) > 0;
	}

	public boolean arePricesDefinedForPriceList(long priceListId, int priceType) throws ServerArchipelException {
		return id("select count(*) from GENERALPRICE where GENERALPRICELIST_ID = ? and PRICETYPE = ?", priceListId, priceType) > 0;
	}

	public long getDefaultGeneralPriceList() throws ServerArchipelException {
		// Picks the lowest id among lists coded DEFAULT. The coalesce gives -1 when there is none,
		// and max turns that into 0, so 0 means no default list.
		return Math.max(0, id("select coalesce(min(GENERALPRICELIST_ID), -1) from GENERALPRICELIST where CODE = 'DEFAULT'"));
	}

	public boolean hasGeneralPriceListWithVolumePricing(long generalPriceListId, long volumePricingLineId, long lineItemId) throws ServerArchipelException {
		// Counts the list's prices that have a volume. A volumePricingLineId above 0 leaves that
		// price row out, while 0 or less counts them all.
		return id("select count(*) from GENERALPRICE where GENERALPRICELIST_ID = ? and VOLUME is not null and (? <= 0 or GENERALPRICE_ID <> ?)",
				generalPriceListId, volumePricingLineId, volumePricingLineId) > 0;
	}

	public boolean hasDefaultPriceForSelectedCurrency(int codeArt, long currencyId, long excludeDeliveryPoint) throws ServerArchipelException {
		// The product code is compared as text. Only DEFAULT lists with exactly this currency
		// count; a list with null currency never matches.
		return id("select count(*) from GENERALPRICE GP, GENERALPRICELIST GPL, PRODUCT P where GP.GENERALPRICELIST_ID = GPL.GENERALPRICELIST_ID"
				+ " and GPL.CODE = 'DEFAULT' and GPL.CURRENCY_ID = ? and P.PRODUCT_ID = GP.PRODUCT_ID and P.CODE = ?", currencyId, String.valueOf(codeArt)) > 0;
	}

	// ------------------------------------------------------------------ master accounts and contracts

	/** Marks the list as inherited when the customer's master account takes it up too. */
	public void fillGenericPriceForMasterAccManagement(GeneralPriceList masterGPL, long customerId) throws ServerArchipelException {
		// A null list is left alone.
		if (masterGPL == null) {
			return;
		}
		// The join goes through the customer's MASTERACCOUNT_ID, so a customer without a master
		// account always gives false.
		masterGPL.setInheritedFromMasterAccount(id("select count(*) from PRICELISTPERCUSTOMER PLC, CUSTOMER C where C.CUSTOMER_ID = ?"
				+ " and PLC.CUSTOMER_ID = C.MASTERACCOUNT_ID and PLC.GENERALPRICELIST_ID = ?", customerId, masterGPL.getID()) > 0);
	}

	/** The list of the contract that the customer takes up, as a contract price list. */
	public ContractPriceList getContractPriceList(long customerId, long contractHeaderId) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Uses its own statement on the transaction's connection instead of the rows helper,
			// because it builds a ContractPriceList rather than a list of this class.
			stmt = Transaction.getConnection().prepareStatement("select CPL.CONTRACTPRICELIST_ID, CPL.GENERALPRICELIST_ID, CPL.STARTDATE, CPL.ENDDATE from CONTRACTPRICELIST CPL"
					+ " where CPL.CONTRACT_ID = ? and CPL.CONTRACTPRICELIST_ID in (select PLC.CONTRACTPRICELIST_ID from PRICELISTPERCUSTOMER PLC where PLC.CUSTOMER_ID = ?)");
			stmt.setLong(1, contractHeaderId);
			stmt.setLong(2, customerId);
			rs = stmt.executeQuery();
			// Only the first matching row is used; with no order by, which one is first is up to
			// the database.
			if (rs.next()) {
				ContractPriceList cpl = new ContractPriceList(rs.getLong(1));
				cpl.setContract(new Contract(contractHeaderId));
				cpl.setGeneralPriceList(new GeneralPriceList(rs.getLong(2)));
				cpl.setStartDate(rs.getDate(3));
				cpl.setEndDate(rs.getDate(4));
				return cpl;
			}
		} catch (Exception e) {
			// Every failure goes to ExceptionHandlerServer.handle. If that returns, the method
			// falls through to null, the same answer as for no match; the finally block closes the
			// result set and statement either way.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	/** Ends the customer's use of the list (articleId > 0: only its prices of that product) on endDate; forDeactive also inactivates the list. */
	public void inactivateContractPriceList(long customerId, long priceListId, long articleId, Date endDate, boolean forDeactive) throws ServerArchipelException {
		if (articleId > 0) {
			// Prices starting on or before endDate stay. The customer's row and the list's active
			// flag are left as they were.
			execute("delete from GENERALPRICE where GENERALPRICELIST_ID = ? and PRODUCT_ID = ? and STARTDATE > ?", priceListId, articleId, endDate);
			return;
		}
		// Overwrites any earlier or later DATEINACTIVE of this customer's rows, unlike
		// actionsAfterStorePO, which only shortens.
		execute("update PRICELISTPERCUSTOMER set DATEINACTIVE = ? where CUSTOMER_ID = ? and GENERALPRICELIST_ID = ?", endDate, customerId, priceListId);
		if (forDeactive) {
			execute("update GENERALPRICELIST set ACTIVE = 0 where GENERALPRICELIST_ID = ?", priceListId);
		}
	}

	/** The customers of the chain of the customer take up the external list (by code) until dateInactive. */
	public void updatePerChain(long customerId, String externalArtPriceListID, Date dateInactive) throws ServerArchipelException {
		// Covers every customer sharing this customer's CHAIN_ID, the customer included. A
		// customer with null CHAIN_ID matches nobody, so nothing changes.
		execute("update PRICELISTPERCUSTOMER set DATEINACTIVE = ? where GENERALPRICELIST_ID in (select GENERALPRICELIST_ID from GENERALPRICELIST where CODE = ?)"
				+ " and CUSTOMER_ID in (select C2.CUSTOMER_ID from CUSTOMER C1, CUSTOMER C2 where C1.CUSTOMER_ID = ? and C2.CHAIN_ID = C1.CHAIN_ID)", dateInactive,
				externalArtPriceListID, customerId);
	}

	/** Takes the customer's general lists into use from today. */
	public void activateGPL(long customerId) throws ServerArchipelException {
		// Switches on every list the customer has a row for, whatever that row's DATEINACTIVE.
		execute("update GENERALPRICELIST set ACTIVE = 1 where GENERALPRICELIST_ID in (select GENERALPRICELIST_ID from PRICELISTPERCUSTOMER where CUSTOMER_ID = ?)",
				customerId);
	}

	// ------------------------------------------------------------------ external prices

	/** Copies the prices of the external list (by id) into the customer's lists of the same price type, newest start dates only. */
	public void externalUpdatePrices(long customerId, long externalPriceListId) throws SQLException {
		try {
			// New ids come from the sequence. For each of the customer's rows with the same price
			// type and another list, a price is copied only if that list has no price of that
			// type, product and size (nulls equal through -1) starting on or after it. Example: a
			// target with product 10 starting on day D skips an external product-10 price starting
			// on D or earlier, and copies one starting after D.
			execute("insert into GENERALPRICE (GENERALPRICE_ID, GENERALPRICELIST_ID, PRICETYPE, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, OBJECT_ID, PRICE, STARTDATE)"
					+ " select SEQ_GENERALPRICE.nextval, PLC.GENERALPRICELIST_ID, GP.PRICETYPE, GP.PRODUCT_ID, GP.SIZEDEFINITION_ID, GP.FINISHINGMETHOD_ID, GP.OBJECT_ID,"
					+ " GP.PRICE, GP.STARTDATE from GENERALPRICE GP, PRICELISTPERCUSTOMER PLC where GP.GENERALPRICELIST_ID = ? and PLC.CUSTOMER_ID = ?"
					+ " and PLC.PRICETYPE = GP.PRICETYPE and PLC.GENERALPRICELIST_ID is not null and PLC.GENERALPRICELIST_ID <> GP.GENERALPRICELIST_ID"
					+ " and not exists (select 1 from GENERALPRICE X where X.GENERALPRICELIST_ID = PLC.GENERALPRICELIST_ID and X.PRICETYPE = GP.PRICETYPE"
					+ " and coalesce(X.PRODUCT_ID, -1) = coalesce(GP.PRODUCT_ID, -1) and coalesce(X.SIZEDEFINITION_ID, -1) = coalesce(GP.SIZEDEFINITION_ID, -1)"
					+ " and X.STARTDATE >= GP.STARTDATE)", externalPriceListId, customerId);
		} catch (ServerArchipelException e) {
			// Keeps the message and cause of the delegate's exception under the SQLException this
			// method declares.
			throw new SQLException(e.getMessage(), e);
		}
	}

	/** As externalUpdatePrices; the other ids narrow nothing in this schema (allocation, frequencies are not kept per list). */
	public void externalUpdatePrices(long customerId, long externalPriceListId, long plantLinkId, long individualCustomerId, long alocationExcludingCustomerId,
			long useInvoiceFrequencyFromVolumePricing, long priceListImportFrequency) throws SQLException {
		// Example: individualCustomerId 0 uses customerId; 42 copies into customer 42's lists
		// instead.
		externalUpdatePrices(individualCustomerId > 0 ? individualCustomerId : customerId, externalPriceListId);
	}

	/** Copies the prices of every external list (code starting with EXT) that the customer takes up into its other lists. */
	public void importExternalPrices(long customerId) throws SQLException {
		try {
			// Lists are copied one after another in code order. Each copy sees the rows earlier
			// ones inserted, so when two external lists hold the same product with the same start
			// date, the lower code wins.
			for (GeneralPriceList gpl : select("GPL.CODE like 'EXT%' and GPL.GENERALPRICELIST_ID in (select PLC.GENERALPRICELIST_ID from PRICELISTPERCUSTOMER PLC"
					+ " where PLC.CUSTOMER_ID = ?)", customerId)) {
				externalUpdatePrices(customerId, gpl.getID());
			}
		} catch (ServerArchipelException e) {
			throw new SQLException(e.getMessage(), e);
		}
	}

	// ------------------------------------------------------------------ ratification

	/** The general prices of the product (code articleCode) of the allowed list (or the contract's lists) that are not yet ratified. */
	public List<DTOPriceRatification> getGeneralPricesForRatificationDialog(int articleCode, long allowedPriceList, long contractId) throws ServerArchipelException {
		// GENERALPRICE_ID goes into the DTO's price-list-per-customer id, and confirmRatification
		// and deleteForRatification read it back as a price id. Unratified means RATIFIED null or
		// 0; results come oldest start date first.
		return rows("select GP.GENERALPRICE_ID, GP.GENERALPRICELIST_ID, GP.PRICETYPE, GP.STARTDATE from GENERALPRICE GP, PRODUCT P"
				+ " where P.PRODUCT_ID = GP.PRODUCT_ID and P.CODE = ? and coalesce(GP.RATIFIED, 0) = 0 and (GP.GENERALPRICELIST_ID = ? or GP.GENERALPRICELIST_ID in"
				+ " (select CPL.GENERALPRICELIST_ID from CONTRACTPRICELIST CPL where CPL.CONTRACT_ID = ?)) order by GP.STARTDATE", rs -> {
			DTOPriceRatification dto = new DTOPriceRatification();
			dto.setPriceListPerCustomerID(rs.getLong(1));
			dto.setGeneralPriceListID(rs.getLong(2));
			dto.setPriceType(rs.getInt(3));
			dto.setDateActive(rs.getDate(4));
			return dto;
		}, String.valueOf(articleCode), allowedPriceList, contractId);
	}

	public void confirmRatification(List<DTOPriceRatification> dtoPrices) throws ServerArchipelException {
		for (DTOPriceRatification dto : dtoPrices) {
			// One update per DTO, with the DTO flagged ratified right after its row changes; a
			// failure part-way leaves earlier rows already updated.
			execute("update GENERALPRICE set RATIFIED = 1 where GENERALPRICE_ID = ?", dto.getPriceListPerCustomerID());
			dto.setRatified(true);
		}
	}

	public void deleteForRatification(List<DTOPriceRatification> dtoPrices) throws ServerArchipelException {
		for (DTOPriceRatification dto : dtoPrices) {
			// Already ratified prices are never deleted, and the DTOs themselves are not changed.
			execute("delete from GENERALPRICE where GENERALPRICE_ID = ? and coalesce(RATIFIED, 0) = 0", dto.getPriceListPerCustomerID());
		}
	}
}
