/*
 * Moves wearer functions between the WEARERFUNCTION table and WearerFunction objects, and compares
 * a customer's functions with those of a contract. The constructor sets the create, load, store,
 * remove and lock statements, which bindFields and read fill in the column order of
 * TABLE_FIELDS_WEARERFUNCTION. The query methods select functions by customer, code or product
 * types, and one load adds the default prices. The compliancy methods build lists of maps of
 * ContractPair values, each pairing a customer-side value with the contract-side value, with -1 as
 * the ID of a side that has no row. The default price and standard inventory collectors read the
 * WEARERFUNCTION pair of the function maps, and the inventory price collector reads the
 * STANDARDINVENTORY pair of the standard inventory maps; updateCompliancyForWearerFunction writes
 * contract values back into the customer's functions and puts new IDs into the maps it is given.
 */
package obvatia.dal.garment;

import java.sql.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import obvatia.bl.PersistentObject;
import obvatia.bl.contract.ContractCompliancyHelper;
import obvatia.bl.contract.ContractCompliancyHelper.ContractPair;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.DefaultWearerPrice;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.WearerFunction;
import obvatia.dto.ra.WearerFunctionDTO;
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
 * Wearer functions of customers (code, description, special grades), their default prices and their compliancy with a contract.
 */
@Repository
@Scope("prototype")
public class PDWearerFunction extends PersistenceDelegate<WearerFunction> implements IPDWearerFunction {

	/**
	 * The seven columns after WEARERFUNCTION_ID appear in the same order in STORE's set list, in
	 * bindFields and in read, so adding a column means changing all of them, the placeholder count
	 * in CREATE and getDBColumnByProperty together.
	 */
	static final String TABLE_FIELDS_WEARERFUNCTION = "WEARERFUNCTION_ID, CUSTOMER_ID, CODE, DESCRIPTION, SPECIALMAXIMUMGRADE_ID, SPECIALMINIMUMGRADE_ID, SYSTEMUSER_ID, TIMESTAMP";

	public PDWearerFunction() {
		ID_TABLE = "WEARERFUNCTION";
		TABLE_FIELDS = TABLE_FIELDS_WEARERFUNCTION;
		// One placeholder for each of the eight columns of TABLE_FIELDS_WEARERFUNCTION,
		// WEARERFUNCTION_ID included.
		CREATE = "insert into WEARERFUNCTION (" + TABLE_FIELDS_WEARERFUNCTION + ") values (" + getParams(8) + ")";
		LOAD = "select " + TABLE_FIELDS_WEARERFUNCTION + " from WEARERFUNCTION where WEARERFUNCTION_ID = ?";
		STORE = "update WEARERFUNCTION set CUSTOMER_ID = ?, CODE = ?, DESCRIPTION = ?, SPECIALMAXIMUMGRADE_ID = ?, SPECIALMINIMUMGRADE_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEARERFUNCTION_ID = ?";
		REMOVE = "delete from WEARERFUNCTION where WEARERFUNCTION_ID = ?";
		// The for update clause locks the row in the database until the transaction ends, while
		// its SYSTEMUSER_ID and TIMESTAMP are read.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from WEARERFUNCTION where WEARERFUNCTION_ID = ? for update";
	}

	@Override
	protected int bindFields(PreparedStatement stmt, WearerFunction po, long sysUserID, int col) throws SQLException {
		bindValue(stmt, col++, po.getCustomer());
		stmt.setString(col++, po.getCode());
		stmt.setString(col++, po.getDescription());
		bindValue(stmt, col++, po.getSpecialMaximumGrade());
		bindValue(stmt, col++, po.getSpecialMinimumGrade());
		stmt.setLong(col++, sysUserID);
		// The stored TIMESTAMP is the time of this write, not the timestamp the object carries,
		// and SYSTEMUSER_ID comes from the parameter rather than from the object.
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, WearerFunction po, int startIndex) throws SQLException {
		return read(rs, po, startIndex);
	}

	/**
	 * Reads eight columns starting at col, beginning with the ID, and returns col + 8, so callers
	 * can read columns they appended after these.
	 */
	static int read(ResultSet rs, WearerFunction po, int col) throws SQLException {
		po.setID(rs.getLong(col++));
		long customerID = rs.getLong(col++);
		// A SQL NULL comes back from getLong as 0, so a missing customer gives null; a present one
		// becomes a Customer that holds only its ID.
		po.setCustomer(customerID > 0 ? new Customer(customerID) : null);
		po.setCode(rs.getString(col++));
		po.setDescription(rs.getString(col++));
		long specialMaximumGradeID = rs.getLong(col++);
		po.setSpecialMaximumGrade(specialMaximumGradeID > 0 ? new QualityGrade(specialMaximumGradeID) : null);
		long specialMinimumGradeID = rs.getLong(col++);
		po.setSpecialMinimumGrade(specialMinimumGradeID > 0 ? new QualityGrade(specialMinimumGradeID) : null);
		po.setSystemUserID(rs.getLong(col++));
		po.setTimestamp(rs.getTimestamp(col++));
		return col;
	}

	/**
	 * Reads from column 1, so it fits only selects that start with the columns of
	 * TABLE_FIELDS_WEARERFUNCTION.
	 */
	static WearerFunction row(ResultSet rs) throws SQLException {
		WearerFunction po = new WearerFunction();
		read(rs, po, 1);
		return po;
	}

	@Override
	public ArrayList<WearerFunction> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		// When getSQLWhere gives null, the select has no where clause and returns every function.
		return rows("select " + TABLE_FIELDS_WEARERFUNCTION + " from WEARERFUNCTION" + (where != null ? " where " + where : "") + " order by WEARERFUNCTION_ID", sc, PDWearerFunction::row);
	}

	/** Property names map to the columns of the same name in upper case (object properties to NAME_ID). */
	@Override
	public String getDBColumnByProperty(String property) {
		// An unknown property throws IllegalArgumentException, and a null property throws
		// NullPointerException, since that is what a Java switch on a null String does.
		switch (property) {
		case "ID":
			return "WEARERFUNCTION_ID";
		case "customer":
			return "CUSTOMER_ID";
		case "code":
			return "CODE";
		case "description":
			return "DESCRIPTION";
		case "specialMaximumGrade":
			return "SPECIALMAXIMUMGRADE_ID";
		case "specialMinimumGrade":
			return "SPECIALMINIMUMGRADE_ID";
		default:
			throw new IllegalArgumentException("Wrong property : " + property);
		}
	}

	/**
	 * The params are bound in order to the placeholders of where. Ordering by code and then by ID
	 * keeps functions that share a code in a fixed order.
	 */
	private ArrayList<WearerFunction> select(String where, Object... params) throws ServerArchipelException {
		return rows("select " + getTableFields("WF") + " from WEARERFUNCTION WF" + (where != null ? " where " + where : "")
				+ " order by WF.CODE, WF.WEARERFUNCTION_ID", PDWearerFunction::row, params);
	}

	@Override
	public ArrayList<WearerFunction> getShortCollection(SelectionCriteria identifiers) throws ServerArchipelException {
		// The short collection is the full collection: same criteria, same columns.
		return getCollection(identifiers);
	}

	/** The function with its default prices (oldest start date first). */
	@Override
	public PersistentObject loadInventoriesAndPrices(PersistentObject wearerFunction) throws ServerArchipelException {
		WearerFunction wf = (WearerFunction) wearerFunction;
		loadInfo(wf);
		// Only the ID, start date and price of each price are read, and each price points back to
		// wf.
		wf.setWearerPrices(rows("select DEFAULTWEARERPRICE_ID, STARTDATE, PRICE from DEFAULTWEARERPRICE where WEARERFUNCTION_ID = ? "
				+ "order by STARTDATE", rs -> {
					DefaultWearerPrice p = new DefaultWearerPrice(rs.getLong(1));
					p.setStartDate(rs.getDate(2));
					p.setPrice(rs.getDouble(3));
					p.setWearerFunction(wf);
					return p;
				}, wf.getID()));
		return wf;
	}

	@Override
	public void loadForDisplay(PersistentObject po) throws ServerArchipelException {
		loadInfo((WearerFunction) po);
	}

	/** The ID of the customer's function with the code, -1 when none. */
	@Override
	public long getWearerFunctionIDForCode(long customerID, String wearerFunctionCode) throws ServerArchipelException {
		return id("select WEARERFUNCTION_ID from WEARERFUNCTION where CUSTOMER_ID = ? and CODE = ?", customerID, wearerFunctionCode);
	}

	/** The functions that have standard inventory of the product types (all functions when no types are given). */
	@Override
	public ArrayList<WearerFunction> getCollectionForWeb(ArrayList<Long> productTypeIDs) throws ServerArchipelException {
		// Returning early here also avoids building an empty in () list, which is not valid SQL.
		if (productTypeIDs == null || productTypeIDs.isEmpty()) {
			return select(null);
		}
		StringBuilder in = new StringBuilder();
		// Builds one placeholder per product type, for example "?, ?, ?" for three IDs, which are
		// then bound from productTypeIDs in list order.
		for (int i = 0; i < productTypeIDs.size(); i++) {
			in.append(i == 0 ? "?" : ", ?");
		}
		// With exists, a function whose standard inventory holds several products of the given
		// types is still returned only once.
		return select("exists (select 1 from STANDARDINVENTORY SI, PRODUCT P where SI.WEARERFUNCTION_ID = WF.WEARERFUNCTION_ID "
				+ "and P.PRODUCT_ID = SI.PRODUCT_ID and P.PRODUCTTYPE_ID in (" + in + "))", productTypeIDs.toArray());
	}

	/** The description of the customer's function with the code, or null. */
	@Override
	public String getWearerFunctionDescriptionForCustomer(long customerID, String wntCode) throws ServerArchipelException {
		return firstRow("select DESCRIPTION from WEARERFUNCTION where CUSTOMER_ID = ? and CODE = ?", rs -> rs.getString(1), customerID, wntCode);
	}

	@Override
	public ArrayList<WearerFunction> getWearerFunctionsForWNCInitialExport(long customerID) throws ServerArchipelException {
		// All the customer's functions, ordered by code.
		return select("WF.CUSTOMER_ID = ?", customerID);
	}

	@Override
	public List<WearerFunctionDTO> getAllWearerFunctionsForRA(List<Long> customerIDs) throws ServerArchipelException {
		List<WearerFunctionDTO> result = new ArrayList<>();
		// A null list gives an empty result, and an empty list gives one through the loop.
		if (customerIDs == null) {
			return result;
		}
		for (Long customerID : customerIDs) {
			for (WearerFunction wf : select("WF.CUSTOMER_ID = ?", customerID)) {
				WearerFunctionDTO dto = new WearerFunctionDTO();
				dto.setId(wf.getID());
				// The customer ID comes from the loop, not from the function's customer.
				dto.setCustomerID(customerID);
				dto.setCode(wf.getCode());
				dto.setDescription(wf.getDescription());
				result.add(dto);
			}
		}
		return result;
	}

	// ------------------------------------------------------------------ contract compliancy

	private static ContractPair<Object, Object> pair(Object value, Object contractValue) {
		return new ContractPair<>(value, contractValue);
	}

	/**
	 * One entry per function of the contract and per function of the customer, matched by code:
	 * WEARERFUNCTION holds (customer's ID or -1, contract's ID or -1), then CODE and DESCRIPTION
	 * of both sides and CUSTOMER_ID.
	 */
	@Override
	public List<Map<String, ContractPair>> collectCompliancyEntityWearerFunction(long contractID, long customerID) throws ServerArchipelException {
		// Keyed by code, in the code order of the query; if two contract functions share a code,
		// the one read later replaces the earlier one.
		Map<String, Object[]> contract = new LinkedHashMap<>();
		for (Object[] r : rows("select CONTRACTWEARERFUNCTION_ID, CODE, DESCRIPTION from CONTRACTWEARERFUNCTION where CONTRACT_ID = ? order by CODE",
				rs -> new Object[] { rs.getLong(1), rs.getString(2), rs.getString(3) }, contractID)) {
			contract.put((String) r[1], r);
		}
		List<Map<String, ContractPair>> result = new ArrayList<>();
		for (WearerFunction wf : select("WF.CUSTOMER_ID = ?", customerID)) {
			// Removing the matched contract row leaves only contract-only functions in the map for
			// the second loop. Example: customer codes A and B, contract codes B and C give A (A's
			// ID, -1), B (both IDs), then C (-1, C's contract ID).
			Object[] c = contract.remove(wf.getCode());
			Map<String, ContractPair> m = new LinkedHashMap<>();
			m.put(ContractCompliancyHelper.WEARERFUNCTION, pair(wf.getID(), c != null ? (Long) c[0] : -1L));
			m.put("CODE", pair(wf.getCode(), c != null ? c[1] : null));
			m.put(ContractCompliancyHelper.DESCRIPTION, pair(wf.getDescription(), c != null ? c[2] : null));
			// Both sides carry the customer ID, which updateCompliancyForWearerFunction reads when
			// it creates a missing function.
			m.put("CUSTOMER_ID", pair(customerID, customerID));
			result.add(m);
		}
		for (Object[] c : contract.values()) {
			Map<String, ContractPair> m = new LinkedHashMap<>();
			m.put(ContractCompliancyHelper.WEARERFUNCTION, pair(-1L, c[0]));
			m.put("CODE", pair(null, c[1]));
			m.put(ContractCompliancyHelper.DESCRIPTION, pair(null, c[2]));
			m.put("CUSTOMER_ID", pair(customerID, customerID));
			result.add(m);
		}
		return result;
	}

	/**
	 * Column 0 of each (STARTDATE, PRICE) row from priceRows, in row order.
	 */
	private static List<Date> dates(List<Object[]> rows) {
		List<Date> l = new ArrayList<>();
		rows.forEach(r -> l.add((Date) r[0]));
		return l;
	}

	private static List<Double> prices(List<Object[]> rows) {
		List<Double> l = new ArrayList<>();
		rows.forEach(r -> l.add((Double) r[1]));
		return l;
	}

	/**
	 * Each row holds its start date at index 0 and its price at index 1, as dates and prices
	 * expect.
	 */
	private static List<Object[]> priceRows(String sql, long id) throws ServerArchipelException {
		return rows(sql, rs -> new Object[] { rs.getDate(1), rs.getDouble(2) }, id);
	}

	/** Per function on both sides: the default prices (PRICE) and their start dates (STARTDATE), oldest first. */
	@Override
	public List<Map<String, ContractPair>> collectCompliancyEntityDefaultWearerPrice(List<Map<String, ContractPair>> compliancyEntities)
			throws ServerArchipelException {
		List<Map<String, ContractPair>> result = new ArrayList<>();
		for (Map<String, ContractPair> wf : compliancyEntities) {
			long wfID = (Long) wf.get(ContractCompliancyHelper.WEARERFUNCTION).getValue();
			long cwfID = (Long) wf.get(ContractCompliancyHelper.WEARERFUNCTION).getContractValue();
			// Functions present on only one side get no price entry.
			if (wfID == -1 || cwfID == -1) {
				continue;
			}
			// Both sides are ordered by start date, so equal price histories give equal lists.
			List<Object[]> db = priceRows("select STARTDATE, PRICE from DEFAULTWEARERPRICE where WEARERFUNCTION_ID = ? order by STARTDATE", wfID);
			List<Object[]> ct = priceRows("select STARTDATE, PRICE from CONTRACTDEFWEARERPRICE where CONTRACTWEARERFUNCTION_ID = ? order by STARTDATE", cwfID);
			Map<String, ContractPair> m = new LinkedHashMap<>();
			m.put(ContractCompliancyHelper.WEARERFUNCTION, pair(wfID, cwfID));
			m.put(ContractCompliancyHelper.PRICE, pair(prices(db), prices(ct)));
			m.put(ContractCompliancyHelper.STARTDATE, pair(dates(db), dates(ct)));
			result.add(m);
		}
		return result;
	}

	/**
	 * Per function on both sides, its standard inventory lines matched by product:
	 * STANDARDINVENTORY (line ID or -1, contract line ID or -1), WEARERFUNCTION, PRODUCT_ID and
	 * QUANTITY of both sides.
	 */
	@Override
	public List<Map<String, ContractPair>> collectCompliancyEntityStandardInventory(List<Map<String, ContractPair>> compliancyEntities)
			throws ServerArchipelException {
		List<Map<String, ContractPair>> result = new ArrayList<>();
		for (Map<String, ContractPair> wf : compliancyEntities) {
			long wfID = (Long) wf.get(ContractCompliancyHelper.WEARERFUNCTION).getValue();
			long cwfID = (Long) wf.get(ContractCompliancyHelper.WEARERFUNCTION).getContractValue();
			// A customer-only function is not skipped: its contract query runs with -1 as the ID,
			// and its lines are compared against whatever that query returns.
			if (wfID == -1) {
				continue;
			}
			Map<Long, Object[]> contract = new LinkedHashMap<>();
			for (Object[] r : rows("select CONTRACTSTDINVENTORY_ID, PRODUCT_ID, QUANTITY from CONTRACTSTDINVENTORY where CONTRACTWEARERFUNCTION_ID = ? "
					+ "order by CONTRACTSTDINVENTORY_ID", rs -> new Object[] { rs.getLong(1), rs.getLong(2), rs.getInt(3) }, cwfID)) {
				// Keyed by product ID; if two contract lines have the same product, only the later
				// one is kept.
				contract.put((Long) r[1], r);
			}
			for (Object[] r : rows("select STANDARDINVENTORY_ID, PRODUCT_ID, QUANTITY from STANDARDINVENTORY where WEARERFUNCTION_ID = ? "
					+ "order by STANDARDINVENTORY_ID", rs -> new Object[] { rs.getLong(1), rs.getLong(2), rs.getInt(3) }, wfID)) {
				// Lines that stay in contract after this loop exist only in the contract and are
				// added with -1 as the customer line ID.
				Object[] c = contract.remove(r[1]);
				Map<String, ContractPair> m = new LinkedHashMap<>();
				m.put(ContractCompliancyHelper.STANDARDINVENTORY, pair(r[0], c != null ? c[0] : -1L));
				m.put(ContractCompliancyHelper.WEARERFUNCTION, pair(wfID, cwfID));
				m.put("PRODUCT_ID", pair(r[1], c != null ? c[1] : null));
				m.put("QUANTITY", pair(r[2], c != null ? c[2] : null));
				result.add(m);
			}
			for (Object[] c : contract.values()) {
				Map<String, ContractPair> m = new LinkedHashMap<>();
				m.put(ContractCompliancyHelper.STANDARDINVENTORY, pair(-1L, c[0]));
				m.put(ContractCompliancyHelper.WEARERFUNCTION, pair(wfID, cwfID));
				m.put("PRODUCT_ID", pair(null, c[1]));
				m.put("QUANTITY", pair(null, c[2]));
				result.add(m);
			}
		}
		return result;
	}

	/** Per standard inventory line on both sides: its prices and start dates, oldest first (-1 lines give empty lists). */
	@Override
	public List<Map<String, ContractPair>> collectCompliancyEntityDefaultWearerInvPrice(List<Map<String, ContractPair>> compliancyEntities)
			throws ServerArchipelException {
		List<Map<String, ContractPair>> result = new ArrayList<>();
		for (Map<String, ContractPair> si : compliancyEntities) {
			// Read as Number because these values come both from -1L and from the Long IDs read
			// from the result set.
			long siID = ((Number) si.get(ContractCompliancyHelper.STANDARDINVENTORY).getValue()).longValue();
			long csiID = ((Number) si.get(ContractCompliancyHelper.STANDARDINVENTORY).getContractValue()).longValue();
			// Lines only at the customer are skipped. A line only in the contract is kept, and its
			// customer query runs with -1 as the ID.
			if (csiID == -1) {
				continue;
			}
			List<Object[]> db = priceRows("select STARTDATE, PRICE from DEFAULTWEARERINVPRICE where STANDARDINVENTORY_ID = ? order by STARTDATE", siID);
			List<Object[]> ct = priceRows("select STARTDATE, PRICE from CONTRACTDEFWEARINVPRICE where CONTRACTSTDINVENTORY_ID = ? order by STARTDATE", csiID);
			Map<String, ContractPair> m = new LinkedHashMap<>();
			m.put(ContractCompliancyHelper.STANDARDINVENTORY, pair(siID, csiID));
			// The function pair is taken over unchanged from the inventory entry.
			m.put(ContractCompliancyHelper.WEARERFUNCTION, si.get(ContractCompliancyHelper.WEARERFUNCTION));
			m.put(ContractCompliancyHelper.PRICE, pair(prices(db), prices(ct)));
			m.put(ContractCompliancyHelper.STARTDATE, pair(dates(db), dates(ct)));
			result.add(m);
		}
		return result;
	}

	/**
	 * Brings the customer's functions in line with the contract: a function only in the contract
	 * is created for the customer, a function on both sides takes the contract's description.
	 * Functions only at the customer stay.
	 */
	@Override
	public void updateCompliancyForWearerFunction(List<Map<String, ContractPair>> compliancyEntities) throws ServerArchipelException {
		// The maps are changed in place, so the caller's list holds the new IDs afterwards.
		for (Map<String, ContractPair> m : compliancyEntities) {
			long wfID = (Long) m.get(ContractCompliancyHelper.WEARERFUNCTION).getValue();
			long cwfID = (Long) m.get(ContractCompliancyHelper.WEARERFUNCTION).getContractValue();
			// Functions only at the customer are left as they are.
			if (cwfID == -1) {
				continue;
			}
			String description = (String) m.get(ContractCompliancyHelper.DESCRIPTION).getContractValue();
			if (wfID == -1) {
				// The new function takes its code and description from the contract and its
				// customer from CUSTOMER_ID; no special grades are set.
				WearerFunction wf = new WearerFunction();
				wf.setCode((String) m.get("CODE").getContractValue());
				wf.setDescription(description);
				wf.setCustomer(new Customer((Long) m.get("CUSTOMER_ID").getValue()));
				create(wf);
				// Replacing the pair puts the created function's ID into the map, so later steps
				// that read this map see the new customer-side ID instead of -1.
				m.put(ContractCompliancyHelper.WEARERFUNCTION, pair(wf.getID(), cwfID));
			} else if (!m.get(ContractCompliancyHelper.DESCRIPTION).isSymetric()) {
				// Only DESCRIPTION and TIMESTAMP change; SYSTEMUSER_ID keeps its old value.
				execute("update WEARERFUNCTION set DESCRIPTION = ?, TIMESTAMP = ? where WEARERFUNCTION_ID = ?", description, new Timestamp(System.currentTimeMillis()), wfID);
			}
		}
	}
}
