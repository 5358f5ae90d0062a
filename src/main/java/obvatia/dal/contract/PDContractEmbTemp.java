package obvatia.dal.contract;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.ContractCompliancyHelper;
import obvatia.bl.contract.ContractCompliancyHelper.ContractPair;
import obvatia.bl.session.AppServer;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

/**
 * Compliancy of a customer's emblem templates with those of its contract. The contract side is kept
 * in CONTRACTEMBTEMP, CONTRACTEMBTEMPPRICE, CONTRACTEMBTEMPLINE, CONTRACTEMBTEMPLINEPRICE and
 * CONTRACTEMBROIDERYCOLOR (ContractCompliancyHelper.Entity), the customer side in the tables of the
 * same name without the contract prefix. Each entry pairs the customer's value with the contract's
 * (ContractPair value / contractValue); an id of -1 marks a side that has no such row. Templates are
 * matched by code, the lines of a template by their order.
 */
@Repository
@Scope("prototype")
public class PDContractEmbTemp extends PersistenceDelegate<PersistentObject> implements IPDContractEmbTemp {

	/**
	 * These keys hold the id pair of the template and of the line in every entry.
	 */
	private static final String ET = ContractCompliancyHelper.EMBLEMTEMPLATE;
	private static final String ETL = ContractCompliancyHelper.EMBLEMTEMPLATELINE;

	/** The template columns compared, as both tables name them. */
	private static final String[] TEMPLATE_COLUMNS = { "CODE", "DESCRIPTION", "RENTEMBLEM" };

	/** The line columns compared, as both tables name them. */
	private static final String[] LINE_COLUMNS = { "ATTACHMENTBY", "EMBLEMTYPE", "EMBROIDERYLETTERINGLINE1", "EMBROIDERYLETTERINGLINE2",
			"EMBROIDERYLETTERINGLINE3", "PLACEMENT", "QTYPERGARMENT", "EMBROIDERYLETTERING", "DESCRIPTION", "PRODUCT_ID", "DESCRIPTION2" };

	private static ContractPair<Object, Object> pair(Object value, Object contractValue) {
		return new ContractPair<>(value, contractValue);
	}

	/**
	 * Reads the customer id (false) or the contract id (true) of an entry. The key must be present
	 * and its value numeric, or this throws.
	 */
	private static long id(Map<String, ContractPair> m, String key, boolean contractSide) {
		ContractPair p = m.get(key);
		Object v = contractSide ? p.getContractValue() : p.getValue();
		return ((Number) v).longValue();
	}

	/**
	 * Converts a raw JDBC value into the type ContractCompliancyHelper uses when comparing that
	 * column.
	 */
	private static Object value(String column, Object v) {
		return ContractCompliancyHelper.castColumnValue(column, v);
	}

	/** Every column of the row (JDBC objects, NUMBER columns as BigDecimal). */
	private static Object[] allColumns(ResultSet rs) throws SQLException {
		// Index 0 is the selected id and index i + 1 is the column selected in place i.
		Object[] row = new Object[rs.getMetaData().getColumnCount()];
		for (int i = 0; i < row.length; i++) {
			row[i] = rs.getObject(i + 1);
		}
		return row;
	}

	private static String columns(String[] names) {
		return String.join(", ", names);
	}

	/**
	 * One entry per emblem template of the contract: EMBLEMTEMPLATE (customer's template with the same
	 * code or -1, contract's template), its columns on both sides and CUSTOMER_ID.
	 */
	@Override
	public List<Map<String, ContractPair>> collectCompliancyEntityEmblemTemplate(long contractID, long customerID) throws ServerArchipelException {
		// Customer templates are keyed by CODE (r[1]) so that each contract template finds its
		// counterpart by code. If two customer templates share a code, only one of them is kept.
		Map<Object, Object[]> customer = new HashMap<>();
		for (Object[] r : rows("select EMBLEMTEMPLATE_ID, " + columns(TEMPLATE_COLUMNS) + " from EMBLEMTEMPLATE where CUSTOMER_ID = ?", PDContractEmbTemp::allColumns,
				customerID)) {
			customer.put(r[1], r);
		}
		List<Map<String, ContractPair>> result = new ArrayList<>();
		// Each contract template gives one entry, in code order, whether or not the customer has
		// it. Customer templates whose code is not in the contract produce no entry.
		for (Object[] c : rows("select CONTRACTEMBTEMP_ID, " + columns(TEMPLATE_COLUMNS) + " from CONTRACTEMBTEMP where CONTRACT_ID = ? "
				+ "order by CODE", PDContractEmbTemp::allColumns, contractID)) {
			Object[] r = customer.get(c[1]);
			Map<String, ContractPair> m = new LinkedHashMap<>();
			// -1 marks a template the customer lacks. Ids are read through Number, whatever
			// numeric type the driver returns.
			m.put(ET, pair(r != null ? ((Number) r[0]).longValue() : -1L, ((Number) c[0]).longValue()));
			for (int i = 0; i < TEMPLATE_COLUMNS.length; i++) {
				// When the customer side is missing, its column values are all null.
				m.put(TEMPLATE_COLUMNS[i], pair(r != null ? value(TEMPLATE_COLUMNS[i], r[i + 1]) : null, value(TEMPLATE_COLUMNS[i], c[i + 1])));
			}
			// Both sides carry the customer so that the update step can insert a missing template
			// for that customer.
			m.put("CUSTOMER_ID", pair(customerID, customerID));
			result.add(m);
		}
		return result;
	}

	private static Map<String, ContractPair> prices(Map<String, ContractPair> key, String sql, long id, String contractSql, long contractID)
			throws ServerArchipelException {
		List<Double> prices = new ArrayList<>();
		List<Date> dates = new ArrayList<>();
		// A missing customer row (-1) skips the query and leaves the customer lists empty.
		if (id != -1) {
			for (Object[] r : rows(sql, PDContractEmbTemp::allColumns, id)) {
				// Dates and prices are appended together, so index n of both lists describes the
				// same price row.
				dates.add((Date) value(ContractCompliancyHelper.STARTDATE, r[0]));
				prices.add(((Number) r[1]).doubleValue());
			}
		}
		List<Double> contractPrices = new ArrayList<>();
		List<Date> contractDates = new ArrayList<>();
		for (Object[] r : rows(contractSql, PDContractEmbTemp::allColumns, contractID)) {
			contractDates.add((Date) value(ContractCompliancyHelper.STARTDATE, r[0]));
			contractPrices.add(((Number) r[1]).doubleValue());
		}
		// The key entries are copied, so the caller's map is never changed.
		Map<String, ContractPair> m = new LinkedHashMap<>(key);
		m.put(ContractCompliancyHelper.PRICE, pair(prices, contractPrices));
		m.put(ContractCompliancyHelper.STARTDATE, pair(dates, contractDates));
		return m;
	}

	/** Per template found on both sides: its prices (PRICE) and their start dates (STARTDATE), oldest first. */
	@Override
	public List<Map<String, ContractPair>> collectCompliancyEntityEmblemTemplatePrice(List<Map<String, ContractPair>> etList) throws ServerArchipelException {
		List<Map<String, ContractPair>> result = new ArrayList<>();
		for (Map<String, ContractPair> et : etList) {
			long etID = id(et, ET, false);
			// Templates the customer lacks are skipped. Once updateCompliancyEntityEmblemTemplate
			// has filled in their new id, they are included.
			if (etID == -1) {
				continue;
			}
			Map<String, ContractPair> key = new LinkedHashMap<>();
			key.put(ET, et.get(ET));
			result.add(prices(key, "select STARTDATE, PRICE from EMBLEMTEMPLATEPRICE where EMBLEMTEMPLATE_ID = ? order by STARTDATE", etID,
					"select STARTDATE, PRICE from CONTRACTEMBTEMPPRICE where CONTRACTEMBTEMP_ID = ? order by STARTDATE", id(et, ET, true)));
		}
		return result;
	}

	/**
	 * Per template found on both sides, its lines paired in order: EMBLEMTEMPLATE, EMBLEMTEMPLATELINE
	 * (customer's line or -1, contract's line or -1) and the line columns of both sides.
	 */
	@Override
	public List<Map<String, ContractPair>> collectCompliancyEntityEmblemTemplateLine(List<Map<String, ContractPair>> etList) throws ServerArchipelException {
		List<Map<String, ContractPair>> result = new ArrayList<>();
		for (Map<String, ContractPair> et : etList) {
			long etID = id(et, ET, false);
			if (etID == -1) {
				continue;
			}
			List<Object[]> lines = rows("select EMBLEMTEMPLATELINE_ID, " + columns(LINE_COLUMNS)
					+ " from EMBLEMTEMPLATELINE where EMBLEMTEMPLATE_ID = ? order by EMBLEMTEMPLATELINE_ID", PDContractEmbTemp::allColumns, etID);
			List<Object[]> contractLines = rows("select CONTRACTEMBTEMPLINE_ID, " + columns(LINE_COLUMNS)
					+ " from CONTRACTEMBTEMPLINE where CONTRACTEMBTEMP_ID = ? order by CONTRACTEMBTEMPLINE_ID", PDContractEmbTemp::allColumns, id(et, ET, true));
			for (int n = 0; n < Math.max(lines.size(), contractLines.size()); n++) {
				Object[] r = n < lines.size() ? lines.get(n) : null;
				Object[] c = n < contractLines.size() ? contractLines.get(n) : null;
				Map<String, ContractPair> m = new LinkedHashMap<>();
				m.put(ET, et.get(ET));
				// -1 on either side marks a line that side does not have.
				m.put(ETL, pair(r != null ? ((Number) r[0]).longValue() : -1L, c != null ? ((Number) c[0]).longValue() : -1L));
				for (int i = 0; i < LINE_COLUMNS.length; i++) {
					m.put(LINE_COLUMNS[i], pair(r != null ? value(LINE_COLUMNS[i], r[i + 1]) : null, c != null ? value(LINE_COLUMNS[i], c[i + 1]) : null));
				}
				result.add(m);
			}
		}
		return result;
	}

	/** Per contract line: the prices and start dates of both sides (empty lists for a missing customer line). */
	@Override
	public List<Map<String, ContractPair>> collectCompliancyEntityEmblemTemplateLinePrice(List<Map<String, ContractPair>> etlList)
			throws ServerArchipelException {
		List<Map<String, ContractPair>> result = new ArrayList<>();
		for (Map<String, ContractPair> etl : etlList) {
			// Entries without a contract line are skipped. A missing customer line still gives an
			// entry, with empty customer lists.
			long cetlID = id(etl, ETL, true);
			if (cetlID == -1) {
				continue;
			}
			Map<String, ContractPair> key = new LinkedHashMap<>();
			key.put(ET, etl.get(ET));
			key.put(ETL, etl.get(ETL));
			result.add(prices(key, "select STARTDATE, PRICE from EMBLEMTEMPLATELINEPRICE where EMBLEMTEMPLATELINE_ID = ? order by STARTDATE", id(etl, ETL, false),
					"select STARTDATE, PRICE from CONTRACTEMBTEMPLINEPRICE where CONTRACTEMBTEMPLINE_ID = ? order by STARTDATE", cetlID));
		}
		return result;
	}

	/** Per line found on both sides: the colour ids of its embroidery (COLOR_ID), in sequence order. */
	@Override
	public List<Map<String, ContractPair>> collectCompliancyEntityEmbroideryColor(List<Map<String, ContractPair>> etlList) throws ServerArchipelException {
		List<Map<String, ContractPair>> result = new ArrayList<>();
		for (Map<String, ContractPair> etl : etlList) {
			long etlID = id(etl, ETL, false);
			long cetlID = id(etl, ETL, true);
			// Colours are compared only when the line exists on both sides.
			if (etlID == -1 || cetlID == -1) {
				continue;
			}
			List<Long> colors = new ArrayList<>();
			colors.addAll(ids("select COLOR_ID from EMBROIDERYCOLOR where EMBLEMTEMPLATELINE_ID = ? order by SEQUENCENUMBER", etlID));
			List<Long> contractColors = new ArrayList<>();
			contractColors.addAll(ids("select COLOR_ID from CONTRACTEMBROIDERYCOLOR where CONTRACTEMBTEMPLINE_ID = ? order by SEQUENCENUMBER",
					cetlID));
			Map<String, ContractPair> m = new LinkedHashMap<>();
			m.put(ET, etl.get(ET));
			m.put(ETL, etl.get(ETL));
			m.put(ContractCompliancyHelper.COLORID, pair(colors, contractColors));
			result.add(m);
		}
		return result;
	}

	/**
	 * Brings the customer's templates in line with the contract: a contract template the customer
	 * lacks is created for the customer (and its id written into the entry, so the next steps see
	 * it), a template on both sides takes the contract's description and rent flag.
	 */
	@Override
	public void updateCompliancyEntityEmblemTemplate(List<Map<String, ContractPair>> etList) throws ServerArchipelException {
		// With no session or no user profile, the rows are written under user 0.
		long sysUserID = AppServer.getCurrentSession() == null || AppServer.getCurrentSession().getSysUserProfile() == null ? 0
				: AppServer.getCurrentSession().getSysUserProfile().getID();
		for (Map<String, ContractPair> m : etList) {
			long etID = id(m, ET, false);
			long cetID = id(m, ET, true);
			// All values are taken from the contract side.
			Object code = m.get("CODE").getContractValue();
			Object description = m.get("DESCRIPTION").getContractValue();
			Object rent = m.get("RENTEMBLEM").getContractValue();
			Timestamp now = new Timestamp(System.currentTimeMillis());
			if (etID == -1) {
				// The new id is fetched on the current transaction's connection, so that it
				// belongs to the same transaction as the insert.
				long newID = PersistenceDelegate.getTableNextID(Transaction.getConnection(), "EMBLEMTEMPLATE");
				execute("insert into EMBLEMTEMPLATE (EMBLEMTEMPLATE_ID, CODE, DESCRIPTION, CUSTOMER_ID, RENTEMBLEM, SYSTEMUSER_ID, TIMESTAMP) "
						+ "values (?, ?, ?, ?, ?, ?, ?)", newID, code, description, m.get("CUSTOMER_ID").getValue(), rent, sysUserID, now);
				// The new id and the now equal values are written back into the entry. The later
				// collect steps then see the template on both sides.
				m.put(ET, pair(newID, cetID));
				m.put("CODE", pair(code, code));
				m.put("DESCRIPTION", pair(description, description));
				m.put("RENTEMBLEM", pair(rent, rent));
			} else {
				// CODE is not updated, because templates were matched by code and it is already
				// equal on both sides.
				execute("update EMBLEMTEMPLATE set DESCRIPTION = ?, RENTEMBLEM = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where EMBLEMTEMPLATE_ID = ?",
						description, rent, sysUserID, now, etID);
			}
		}
	}

}
