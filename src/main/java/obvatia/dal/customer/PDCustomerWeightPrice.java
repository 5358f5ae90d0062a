/*
 * Stores and reads customer weight prices in CUSTOMERWEIGHTPRICE, each linked to a
 * weighing-category-per-customer row. The constructor fills the inherited CREATE, STORE, LOAD and
 * REMOVE statements, and loadInfo and createOrStore bind parameters in exactly their placeholder
 * order. getCollection returns customer prices joined to their weighing category, or hands off to
 * getCollectionExtended when the criteria carry a showOnlyProducts condition.
 * getCollectionExtended merges customer-specific prices with prices from the general price lists
 * assigned to customers, and switches to contract price lists when the master account management
 * module is active. Query failures in both collection methods go to ExceptionHandlerServer.handle.
 */
package obvatia.dal.customer;

import obvatia.bl.ABSModules;
import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerWeightPrice;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralWeightPrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.WeighingCategoryPerCustomer;
import obvatia.bl.product.WeighingCategory;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDCustomerWeightPrice extends PersistenceDelegate<CustomerWeightPrice> implements IPDCustomerWeightPrice {

	/**
	 * Used only by getCollectionExtended, when the master account management module is active, to
	 * fill each general price list it reads.
	 */
	private IPDGeneralPriceList pdGeneralPriceList;

	public PDCustomerWeightPrice() {
		// The column order here sets the binding order in createOrStore: the new ID comes first
		// and the ratification timestamp last, ten parameters in all.
		CREATE = "insert into CUSTOMERWEIGHTPRICE " +
			"(customerweightprice_id, weighingcategpercustomer_id, price, startdate, soil, " +
			"systemuser_id \t" +
			", timestamp, ratificationstartdate, ratificationuser_id, ratificationtimestamp) values (" + getParams(10) + ")";

		// The ID is the last placeholder, so createOrStore binds it after the nine value columns
		// when storing.
		STORE = "update CUSTOMERWEIGHTPRICE set " +
			"weighingcategpercustomer_id = ?, price = ?, startdate = ?, " +
			"soil = ?,  \t" +
			"systemuser_id = ?, timestamp = ?, ratificationstartdate = ?, ratificationuser_id = ?, ratificationtimestamp = ?  " +
			" where customerweightprice_id = ?";

		// The creation user and timestamp are read here but are not written by CREATE or STORE.
		LOAD = "select customerweightprice_id, weighingcategpercustomer_id, price, " +
			"startdate, soil, " +
			"systemuser_id \t" +
			", timestamp, ratificationstartdate, ratificationuser_id, ratificationtimestamp, creationuser_id, creationtimestamp " +
			"from CUSTOMERWEIGHTPRICE where customerweightprice_id = ? ";

		REMOVE = "delete from CUSTOMERWEIGHTPRICE where customerweightprice_id = ?";
	}


	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {

		// Delegates to the extended query when the showOnlyProducts condition is set.
		if (sc != null && sc.getConditionForField("showOnlyProducts") != null)
			return getCollectionExtended(sc);

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		getSession().getCurrentLanguage().getID();
		try {
			String sqlStatement =
				"SELECT A.CUSTOMERWEIGHTPRICE_ID, A.WEIGHINGCATEGPERCUSTOMER_ID, A.PRICE, A.STARTDATE, A.SOIL, A.SYSTEMUSER_ID, A.TIMESTAMP, WEIGHINGCATEGORY.WEIGHINGCATEGORY_ID, WEIGHINGCATEGORY.CODE, " +
				PersistenceDelegate.getCFsDescriptionSubSelect("WEIGHINGCATEGORY.WEIGHINGCATEGORY_ID", "WEIGHINGCATEGORY") + ", " +
				"A.RATIFICATIONSTARTDATE, A.RATIFICATIONUSER_ID, A.RATIFICATIONTIMESTAMP, A.CREATIONUSER_ID, A.CREATIONTIMESTAMP " +
				"FROM CUSTOMERWEIGHTPRICE A,WEIGHINGCATEGPERCUSTOMER,WEIGHINGCATEGORY " +
				"WHERE A.WEIGHINGCATEGPERCUSTOMER_ID = WEIGHINGCATEGPERCUSTOMER.WEIGHINGCATEGPERCUSTOMER_ID " +
				"AND WEIGHINGCATEGPERCUSTOMER.WEIGHINGCATEGORY_ID = WEIGHINGCATEGORY.WEIGHINGCATEGORY_ID ";

			// A null result means the criteria add no conditions, so no extra AND clause and no
			// extra binds.
			String sqlWhere = this.getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}
			// Rows are grouped by category code, with the newest start date first within each
			// code.
			sqlStatement += " ORDER BY WEIGHINGCATEGORY.CODE ASC, A.STARTDATE DESC";

			stmt = con.prepareStatement(sqlStatement);
			// The description sub-select comes before the WHERE clause in the text, so its
			// language placeholder is number 1 and the criteria placeholders start at 2.
			stmt.setLong(1, this.getSession().getCurrentLanguage().getID());
			if (sqlWhere != null) {
				this.doBindVariables(2, stmt, sc);
			}
			rs = stmt.executeQuery();

			al = new ArrayList(rs.getFetchSize());
			while (rs.next()) {
				long id = rs.getLong(1);
				CustomerWeightPrice customerweightprice = new CustomerWeightPrice(id);

				long id2 = rs.getLong(2);
				WeighingCategoryPerCustomer wcpc = new WeighingCategoryPerCustomer(id2);
				// Columns 8 to 10 come from the joined WEIGHINGCATEGORY; the row's own columns 3
				// to 7 are read after the category is built.
				WeighingCategory wc = new WeighingCategory(rs.getLong(8));
				wc.setCode(rs.getString(9));

				// Only the description in the session's current language is loaded, so the
				// category ends up with a one-element description list.
				DescriptionObject dob = new DescriptionObject('U', this.getSession().getCurrentLanguage(), rs.getString(10));
				ArrayList descr = new ArrayList();
				descr.add(dob);
				wc.setAllDescriptions(descr);

				wcpc.setWeighingCategory(wc);
				customerweightprice.setWeighingCategPercustomer(wcpc);

				customerweightprice.setPrice(rs.getDouble(3));
				customerweightprice.setStartDate(rs.getDate(4));
				// Any value other than "Y", including SQL NULL, reads as false.
				customerweightprice.setSoil("Y".equals(rs.getString(5)));
				customerweightprice.setSystemUserID(rs.getLong(6));
				customerweightprice.setTimestamp(rs.getTimestamp(7));
				customerweightprice.setRatificationStartDate(rs.getDate(11));
				customerweightprice.setRatificationUserID(rs.getLong(12));
				customerweightprice.setRatificationTimestamp(rs.getTimestamp(13));
				customerweightprice.setCreationUserID(rs.getLong(14));
				customerweightprice.setCreationTimestamp(rs.getTimestamp(15));
				al.add(customerweightprice);
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}


	/**
	 * Read again at each use rather than cached, so the query choice, the binding and the per-row
	 * fill all ask the same AppServer singleton.
	 */
	private boolean isUseMasterAccManagement() {
		return AppServer.getInstance().hasModule(ABSModules.MASTERACCOUNTMANAGEMENT);
	}

	/**
	 * Returns a mixed list: CustomerWeightPrice objects for customer-specific rows and
	 * GeneralWeightPrice objects for rows from general price lists. The customer and contractUsage
	 * conditions are taken out of the criteria before getSQLWhere runs, so the remaining
	 * conditions bind the same way in every section. The customer filter is written straight into
	 * each section against that section's own customer column.
	 */
	public ArrayList getCollectionExtended(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		long languageID = getSession().getCurrentLanguage().getID();

		try {
			SelectionCriteria.ConditionObject co = null;
			// -999 marks "no customer condition", which leaves the customer filter out of every
			// section.
			long customerID = -999L;
			int contractUsage = 0;

			// This condition only selects this method; it is removed so getSQLWhere never turns it
			// into SQL.
			co = sc.getConditionForField("showOnlyProducts");
			if (sc != null && co != null)
				sc.removeCondition(co);

			// The condition value must be a Long, or the cast fails and the exception goes to the
			// handler.
			co = sc.getConditionForField("customer");
			if (co != null) {
				customerID = ((Long) co.value).longValue();
				sc.removeCondition(co);
			}
			// 1 asks for contract price lists only and 0 for price lists not tied to any contract;
			// both take effect only with the master account module. Any other value, or no module,
			// gives the plain union.
			co = sc.getConditionForField("contractUsage");
			if (co != null) {
				contractUsage = ((Integer) co.value).intValue();
				sc.removeCondition(co);
			}

			// Computed once and appended to every section, so each section consumes the same
			// number of bound values.
			String sqlWhere = this.getSQLWhere(sc);
			String sqlStatement = "";
			String sqlStatementPriceSpecific = "";
			String sqlStatementPriceGeneral = "";
			String sqlStatementPriceGeneralForContract = "";
			String sqlStatementOrderBy = "";

			// Prepares the query for the specific section
			sqlStatementPriceSpecific =
				"SELECT  1, A.CUSTOMERWEIGHTPRICE_ID, A.WEIGHINGCATEGPERCUSTOMER_ID, A.PRICE, A.STARTDATE, A.SOIL, A.SYSTEMUSER_ID, A.TIMESTAMP, " +
					"        WEIGHINGCATEGORY.WEIGHINGCATEGORY_ID, WEIGHINGCATEGORY.CODE, " + PersistenceDelegate.getCFsDescriptionSubSelect("WEIGHINGCATEGORY.WEIGHINGCATEGORY_ID", "WEIGHINGCATEGORY") + ", " +
					"        -1, null, null         , (SELECT MIN(PLC.PRIORITY) FROM PRICELISTPERCUSTOMER PLC " +
					"           WHERE PLC.CUSTOMER_ID = WEIGHINGCATEGPERCUSTOMER.CUSTOMER_ID  " +
					"             AND PLC.PRICETYPE = 5 AND nvl(PLC.GENERALPRICELIST_ID, 0) = 0), A.RATIFICATIONSTARTDATE, A.RATIFICATIONUSER_ID, A.RATIFICATIONTIMESTAMP, A.CREATIONUSER_ID, A.CREATIONTIMESTAMP " +
					"FROM CUSTOMERWEIGHTPRICE A, WEIGHINGCATEGPERCUSTOMER, WEIGHINGCATEGORY " +
					"WHERE A.WEIGHINGCATEGPERCUSTOMER_ID = WEIGHINGCATEGPERCUSTOMER.WEIGHINGCATEGPERCUSTOMER_ID AND " +
					"      WEIGHINGCATEGPERCUSTOMER.WEIGHINGCATEGORY_ID = WEIGHINGCATEGORY.WEIGHINGCATEGORY_ID ";

			// For customer rows the priority is the smallest PRICELISTPERCUSTOMER priority of
			// price type 5 with no general price list. Columns 12 to 14 are filled with -1, null,
			// null so both sections have the same column layout.
			if (customerID != -999L)
				sqlStatementPriceSpecific += "      AND WEIGHINGCATEGPERCUSTOMER.CUSTOMER_ID = " + customerID + " ";

			if (sqlWhere != null) {
				sqlStatementPriceSpecific = sqlStatementPriceSpecific.concat(" AND " + sqlWhere);
			}
			// The general section is always appended after this UNION, so the trailing operator is
			// safe in the two union branches; the contract branch never uses this string.
			sqlStatementPriceSpecific += " UNION \n";

			// Prepares the query for the general price section
			sqlStatementPriceGeneral +=
				"SELECT 2, A.GENERALWEIGHTPRICE_ID, -1, A.PRICE, A.STARTDATE, A.SOIL, A.SYSTEMUSER_ID, A.TIMESTAMP, \n" +
					"       WEIGHINGCATEGORY.WEIGHINGCATEGORY_ID, WEIGHINGCATEGORY.CODE, \n" +
					PersistenceDelegate.getCFsDescriptionSubSelect("WEIGHINGCATEGORY.WEIGHINGCATEGORY_ID", "WEIGHINGCATEGORY") +
					",        GENERALPRICELIST.GENERALPRICELIST_ID, GENERALPRICELIST.CODE, GENERALPRICELIST.DESCRIPTION, PRICELISTPERCUSTOMER.PRIORITY, \n" +
					"A.RATIFICATIONSTARTDATE, A.RATIFICATIONUSER_ID, A.RATIFICATIONTIMESTAMP, A.CREATIONUSER_ID, A.CREATIONTIMESTAMP " +
					"FROM GENERALWEIGHTPRICE A, GENERALPRICELIST, PRICELISTPERCUSTOMER \n" +
					"     , WEIGHINGCATEGORY \n" +
					"WHERE PRICELISTPERCUSTOMER.GENERALPRICELIST_ID = GENERALPRICELIST.GENERALPRICELIST_ID \n" +
					"      AND A.GENERALPRICELIST_ID = GENERALPRICELIST.GENERALPRICELIST_ID \n" +
					"      AND A.WEIGHINGCATEGORY_ID = WEIGHINGCATEGORY.WEIGHINGCATEGORY_ID \n ";
			// Here the customer is matched through its price-list assignment rather than through
			// WEIGHINGCATEGPERCUSTOMER.
			if (customerID != -999L)
				sqlStatementPriceGeneral += "      AND PRICELISTPERCUSTOMER.CUSTOMER_ID = " + customerID + " ";
			if (sqlWhere != null) {
				sqlStatementPriceGeneral = sqlStatementPriceGeneral.concat(" AND " + sqlWhere);
			}

			// Contractual Section Query
			sqlStatementPriceGeneralForContract =
				"SELECT 2,\n" +
					"       A.GENERALWEIGHTPRICE_ID,\n" +
					"       -1,\n" +
					"       A.PRICE,\n" +
					"       A.STARTDATE,\n" +
					"       A.SOIL,\n" +
					"       A.SYSTEMUSER_ID,\n" +
					"       A.TIMESTAMP,\n" +
					"       WEIGHINGCATEGORY.WEIGHINGCATEGORY_ID,\n" +
					"       WEIGHINGCATEGORY.CODE,\n" +
					PersistenceDelegate.getCFsDescriptionSubSelect("WEIGHINGCATEGORY.WEIGHINGCATEGORY_ID", "WEIGHINGCATEGORY") +
					",        GENERALPRICELIST.GENERALPRICELIST_ID,\n" +
					"       GENERALPRICELIST.CODE,\n" +
					"       GENERALPRICELIST.DESCRIPTION ,\n" +
					"       PRICELISTPERCUSTOMER.PRIORITY,\n\t\t\t\t" +
					"A.RATIFICATIONSTARTDATE, A.RATIFICATIONUSER_ID, A.RATIFICATIONTIMESTAMP, A.CREATIONUSER_ID, A.CREATIONTIMESTAMP \n" +
					"  FROM GENERALWEIGHTPRICE A,\n" +
					"       GENERALPRICELIST,\n" +
					"       PRICELISTPERCUSTOMER,\n" +
					"       WEIGHINGCATEGORY,\n" +
					"       CONTRACTPRICELIST CPL, CONTRACTCUSTOMER CC, CONTRACT C\n" +
					" WHERE PRICELISTPERCUSTOMER.GENERALPRICELIST_ID =\n" +
					"       GENERALPRICELIST.GENERALPRICELIST_ID\n" +
					"   AND A.GENERALPRICELIST_ID = GENERALPRICELIST.GENERALPRICELIST_ID\n" +
					"   AND A.WEIGHINGCATEGORY_ID = WEIGHINGCATEGORY.WEIGHINGCATEGORY_ID\n";
			if (customerID != -999L)
				sqlStatementPriceGeneralForContract += "      AND PRICELISTPERCUSTOMER.CUSTOMER_ID = " + customerID + " ";
			// The two date placeholders keep only contract links and contract price lists whose
			// end date is still in the future; they are bound right after the language ID.
			sqlStatementPriceGeneralForContract +=
				"   AND A.GENERALPRICELIST_ID = CPL.GENERALPRICELIST_ID\n" +
					"   AND CPL.CONTRACT_ID = CC.CONTRACT_ID\n" +
					"   AND C.CONTRACT_ID = CC.CONTRACT_ID\n" +
					"   AND CC.CUSTOMER_LINK_ID = PRICELISTPERCUSTOMER.CUSTOMER_ID \n" +
					"   and cc.enddate > ?  \n" +
					"   and cpl.enddate > ? \n";
			if (sqlWhere != null) {
				sqlStatementPriceGeneralForContract = sqlStatementPriceGeneralForContract.concat(" AND " + sqlWhere);
			}

			// Adds the ORDER BY section
			sqlStatementOrderBy = " ORDER BY 10 ASC, 15 ASC, 5 DESC ";

			// Build the SQL depending on the contract price list selection
			if (contractUsage == 1 && this.isUseMasterAccManagement()) {
				// Only the contract section is used, so there is no UNION and the
				// customer-specific prices are left out.
				sqlStatement = sqlStatementPriceGeneralForContract + sqlStatementOrderBy;
			} else if (contractUsage == 0 && this.isUseMasterAccManagement()) {
				// The NOT EXISTS is appended after the general section's criteria and adds no
				// placeholders. It drops general price lists referenced by any contract price
				// list.
				sqlStatement = sqlStatementPriceSpecific
					+ sqlStatementPriceGeneral + " AND not exists "
					+ "(select CP.CONTRACTPRICELIST_ID "
					+ "FROM CONTRACTPRICELIST CP "
					+ "WHERE CP.GENERALPRICELIST_ID = A.GENERALPRICELIST_ID )"
					+ sqlStatementOrderBy;
			} else
				sqlStatement = sqlStatementPriceSpecific + sqlStatementPriceGeneral + sqlStatementOrderBy;


			// Execution of the query
			stmt = con.prepareStatement(sqlStatement);

			// The binding follows the order of the placeholders in the text. It assumes each
			// remaining condition adds one placeholder. Example with two conditions in the union
			// case: language at 1, conditions at 2 and 3, language at 4, conditions at 5 and 6.
			int idx = 1;
			// Contract case: language at 1, both end dates at 2 and 3 (set to the current date),
			// then the conditions.
			if (contractUsage == 1 && this.isUseMasterAccManagement()) {
				stmt.setLong(idx++, languageID);
				stmt.setDate(idx++, new Date(System.currentTimeMillis()));
				stmt.setDate(idx++, new Date(System.currentTimeMillis()));

				if (sqlWhere != null) {
					this.doBindVariables(idx, stmt, sc);
					idx += sc.getNoConditions();
				}
			} else {
				// First union section: its description sub-select language, then its criteria.
				stmt.setLong(idx++, languageID);
				if (sqlWhere != null) {
					this.doBindVariables(idx, stmt, sc);
					idx += sc.getNoConditions();
				}
				// Second union section repeats the language and the criteria, because the general
				// section repeats both the sub-select and the WHERE text.
				stmt.setLong(idx++, languageID);
				if (sqlWhere != null) {
					this.doBindVariables(idx, stmt, sc);
					idx += sc.getNoConditions();
				}
			}

			// The first column tells customer-specific prices (1) from general prices (2)
			rs = stmt.executeQuery();
			al = new ArrayList(rs.getFetchSize());
			GenericPrice gwp = null;
			WeighingCategory wc = null;
			DescriptionObject dob = null;
			ArrayList descr = null;

			// Columns are read by a running index, so every section must keep the 20-column
			// layout. The ORDER BY positions 10, 15 and 5 are category code, priority and start
			// date.
			while (rs.next()) {
				idx = 1;
				int type = rs.getInt(idx++);
				if (type == 1) {
					gwp = new CustomerWeightPrice();
					gwp.setID(rs.getLong(idx++));
				} else {
					gwp = new GeneralWeightPrice();
					// General price IDs are stored negated; for example, GENERALWEIGHTPRICE_ID 42
					// becomes -42.
					gwp.setID(-1L * rs.getLong(idx++));
				}

				// General rows carry the literal -1 here, not NULL, so the object is built but
				// attached only to customer prices.
				WeighingCategoryPerCustomer wcpc = new WeighingCategoryPerCustomer(rs.getLong(idx++));
				if (rs.wasNull())
					wcpc = null;

				if (gwp instanceof CustomerWeightPrice)
					((CustomerWeightPrice) gwp).setWeighingCategPercustomer(wcpc);
				gwp.setPrice(rs.getDouble(idx++));
				gwp.setStartDate(rs.getDate(idx++));
				if (gwp instanceof CustomerWeightPrice)
					((CustomerWeightPrice) gwp).setSoil("Y".equals(rs.getString(idx++)));
				else
					((GeneralWeightPrice) gwp).setSoil("Y".equals(rs.getString(idx++)));
				gwp.setSystemUserID(rs.getLong(idx++));
				gwp.setTimestamp(rs.getTimestamp(idx++));

				wc = new WeighingCategory(rs.getLong(idx++));
				wc.setCode(rs.getString(idx++));
				dob = new DescriptionObject('U', this.getSession().getCurrentLanguage(), rs.getString(idx++));
				descr = new ArrayList();
				descr.add(dob);
				wc.setAllDescriptions(descr);

				if (gwp instanceof CustomerWeightPrice)
					wcpc.setWeighingCategory(wc);
				else
					((GeneralWeightPrice) gwp).setWeighingCategory(wc);

				// Columns 12 to 14 hold the general price list ID, code and description. For
				// customer rows they hold only filler.
				if (gwp instanceof GeneralWeightPrice) {
					((GeneralWeightPrice) gwp).setGeneralPriceList(new GeneralPriceList(rs.getLong(idx++)));
					((GeneralWeightPrice) gwp).getGeneralPriceList().setCode(rs.getString(idx++));
					((GeneralWeightPrice) gwp).getGeneralPriceList().setDescription(rs.getString(idx++));
					// Runs once per general row and receives the customer ID, which stays -999
					// when no customer condition was given.
					if (this.isUseMasterAccManagement())
						pdGeneralPriceList.fillGenericPriceForMasterAccManagement((((GeneralWeightPrice) gwp).getGeneralPriceList()), customerID);
				} else {
					// Skips the three filler columns so that the priority read below lands on
					// column 15.
					idx++;
					idx++;
					idx++;
				}
				// A SQL NULL priority, for example when the MIN sub-select finds no price list,
				// reads as 0.
				gwp.setPriority(rs.getInt(idx++));


				gwp.setRatificationStartDate(rs.getDate(idx++));
				gwp.setRatificationUserID(rs.getLong(idx++));
				gwp.setRatificationTimestamp(rs.getTimestamp(idx++));
				gwp.setCreationUserID(rs.getLong(idx++));
				gwp.setCreationTimestamp(rs.getTimestamp(idx++));

				al.add(gwp);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;

	}

	/**
	 * The caller supplies the LOAD statement and keeps ownership of it; only the result set is
	 * closed here.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, CustomerWeightPrice customerweightprice) throws Exception {
		ResultSet rs = null;
		try {
			// After the ID is bound, idx is 2, so reading starts at the
			// weighingcategpercustomer_id column and skips the ID, which is already known.
			int idx = 1;
			stmt.setLong(idx++, customerweightprice.getID());
			rs = stmt.executeQuery();
			if (rs.next()) {
				// Only the ID of the linked row is set; loadDetails loads the rest.
				long id2 = rs.getLong(idx++);
				customerweightprice.setWeighingCategPercustomer(new WeighingCategoryPerCustomer(id2));
				customerweightprice.setPrice(rs.getDouble(idx++));
				customerweightprice.setStartDate(rs.getDate(idx++));
				customerweightprice.setSoil("Y".equals(rs.getString(idx++)));
				customerweightprice.setSystemUserID(rs.getLong(idx++));
				customerweightprice.setTimestamp(rs.getTimestamp(idx++));
				customerweightprice.setRatificationStartDate(rs.getDate(idx++));
				customerweightprice.setRatificationUserID(rs.getLong(idx++));
				customerweightprice.setRatificationTimestamp(rs.getTimestamp(idx++));
				customerweightprice.setCreationUserID(rs.getLong(idx++));
				customerweightprice.setCreationTimestamp(rs.getTimestamp(idx++));
			} else {
				// A missing row is reported as a SQLException with the NO_DATA_FOUND code rather
				// than an empty object.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Loads the full weighing-category-per-customer object that loadInfo attached with only its
	 * ID.
	 */
	@Override
	public void loadDetails(CustomerWeightPrice customerweightprice) throws ServerArchipelException {
		this.genericLoad(customerweightprice.getWeighingCategPercustomer());
	}

	/**
	 * Binds the same nine value columns for both statements. On create the new ID goes first; on
	 * store the existing ID goes last. Returns the new ID on create and 0 on store.
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
		long id = 0L;
		CustomerWeightPrice customerweightprice = (CustomerWeightPrice) po;
		int idx = 1;

		if (createOperation) {
			// The new ID is written back to the object before the insert runs.
			id = this.getTableNextID(Transaction.getConnection(), "CUSTOMERWEIGHTPRICE");
			stmt.setLong(idx++, id);
			po.setID(id);
		}
		// The weighing-category-per-customer link is required here; a price without one fails at
		// this call.
		stmt.setLong(idx++, customerweightprice.getWeighingCategPercustomer().getID());
		stmt.setDouble(idx++, customerweightprice.getPrice());
		stmt.setDate(idx++, customerweightprice.getStartDate());
		stmt.setString(idx++, customerweightprice.isSoil() ? "Y" : "N");
		stmt.setLong(idx++, sysUserID);
		// The row timestamp is always the current time, whatever the object holds.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		stmt.setDate(idx++, customerweightprice.getRatificationStartDate());
		// A ratification user ID of 0 is written as SQL NULL.
		if (customerweightprice.getRatificationUserID() != 0) {
			stmt.setLong(idx++, customerweightprice.getRatificationUserID());
		} else {
			stmt.setNull(idx++, Types.NUMERIC);
		}
		stmt.setTimestamp(idx++, customerweightprice.getRatificationTimestamp());

		if (!createOperation) {
			stmt.setLong(idx++, po.getID());
		}

		int rows = stmt.executeUpdate();
		// Only an update that touches no row fails; the insert's row count is not checked.
		if (!createOperation && rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return id;
	}

	/**
	 * Uses the insert order, so the first bound value is the new ID.
	 */
	@Override
	public long create(PreparedStatement stmt, CustomerWeightPrice po, long sysUserID) throws Exception {
		return this.createOrStore(stmt, po, sysUserID, true);
	}

	/**
	 * Uses the update order, so the last bound value is the existing ID.
	 */
	@Override
	public void store(PreparedStatement stmt, CustomerWeightPrice po, long sysUserID) throws Exception {
		this.createOrStore(stmt, po, sysUserID, false);
	}

	/**
	 * The returned columns use the alias A and the WEIGHINGCATEGPERCUSTOMER join, which match the
	 * query in getCollection.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		// In getCollectionExtended the customer condition is removed before getSQLWhere, so this
		// mapping is used only by getCollection.
		if ("customer".equals(property)) {
			return "WEIGHINGCATEGPERCUSTOMER.CUSTOMER_ID";
		} else if (property.equals("ratificationstartdate")) {
			return "A.RATIFICATIONSTARTDATE";
		} else if (property.equals("ratificationuser_id")) {
			return "A.RATIFICATIONUSER_ID";
		} else if (property.equals("ratificationtimestamp")) {
			return "A.RATIFICATIONTIMESTAMP";
		} else if (property.equals("creationuser_id")) {
			return "A.CREATIONUSER_ID";
		} else if (property.equals("creationtimestamp")) {
			return "A.CREATIONTIMESTAMP";
		} else {
			// Properties not listed here cannot be used in the selection criteria.
			throw new IllegalArgumentException("Wrong property : " + property);
		}
	}
}
