/*
 * Persists turnover groups in the TURNOVERGROUP table and reads them back, with their sales
 * journal group, optional tax group, per-language descriptions and ledger accounts. The
 * constructor supplies the insert, update, load and delete SQL that the PersistenceDelegate base
 * runs. The base then calls create, store or loadInfo with a prepared statement, and the
 * after-create and after-store hooks write the ledger accounts. Descriptions go through the shared
 * description helper, which initialize binds to the description table. The remaining methods run
 * their own queries for list screens, customer-level checks and invoice-line or product lookups.
 */
package obvatia.dal.billing;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.LedgerAcctsPerTurnovergroup;
import obvatia.bl.billing.SalesJournalGroup;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.Customer;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public final class PDTurnoverGroup extends PersistenceDelegate<TurnoverGroup> implements IPDTurnoverGroup {

	/**
	 * Reads and writes each turnover group's descriptions, keyed by the turnover group id.
	 */
	private final DescriptionObjectPDHelper pdDescriptionObject;
	/**
	 * Reads the sales journal group columns that getCollection appends after its own columns.
	 */
	private IPDSalesJournalGroup pdSalesJournalGroup;

	@Autowired
	public PDTurnoverGroup(DescriptionObjectPDHelper pdDescriptionObject) {
		this.pdDescriptionObject = pdDescriptionObject;
		// CREATE binds its placeholders in TABLE_FIELDS order, with the id first. STORE binds the
		// id last, in its where clause, and createOrStore depends on both orders.
		TABLE_FIELDS = "turnovergroup_id, salesjournalgroup_id, code, legacycode, active, systemuser_id , timestamp, taxgroup_id";
		CREATE = "insert into TURNOVERGROUP (" + TABLE_FIELDS + ") values (?, ?, ?, ?, ?, ?, ?, ?)";
		STORE = "update TURNOVERGROUP set " + "salesjournalgroup_id = ?," + " code = ?," + " legacycode = ?,"
				+ " active = ?, " + " systemuser_id = ?," + " timestamp = ?," + " taxgroup_id = ? " + "  where "
				+ "turnovergroup_id = ?";
		LOAD = "select " + TABLE_FIELDS + " from TURNOVERGROUP where turnovergroup_id = ? ";
		REMOVE = "delete from TURNOVERGROUP where turnovergroup_id = ?";
	}

	@PostConstruct
	public void initialize() {
		// Points the description helper at the TURNOVERGROUP_DESC table, so every later
		// loadDescriptions and storeDescriptions call in this class uses it.
		pdDescriptionObject.initialize("TURNOVERGROUP_DESC");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// By default, both ledger accounts and all description languages are loaded.
		return getCollection(sc, true);
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc, boolean loadLedgerAccounts)
			throws ServerArchipelException {
		return getCollection(sc, loadLedgerAccounts, true);
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc, boolean loadLedgerAccounts,
			boolean loadAllDescriptions) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<TurnoverGroup> result = null;
		boolean excludeDefinedForTaxes = false;

		try {

			// The excludeDefinedForTaxes condition is not a column filter, so it is taken out of
			// the caller's criteria before getSQLWhere runs. This changes the passed
			// SelectionCriteria, and the flag only adds a NOT IN clause further down.
			if (sc != null) {
				SelectionCriteria.ConditionObject condition = sc.getConditionForField("excludeDefinedForTaxes");
				if (condition != null) {
					excludeDefinedForTaxes = true;
					sc.removeCondition(condition);
				}
			}
			// Columns 1 to 10 are fixed. Next comes the turnover group description subselect, only
			// when loadAllDescriptions is false, then the sales journal group description
			// subselect, then the generic sales journal group fields. Each subselect carries one
			// placeholder for the language id. The comma join with SALESJOURNALGROUP is an inner
			// join, so a group without a matching sales journal group is not returned. Tax group
			// is an outer join and may be null.
			String sqlStatement = "SELECT TG.TURNOVERGROUP_ID,TG.SALESJOURNALGROUP_ID,TG.CODE,TG.LEGACYCODE, TG.ACTIVE,TG.SYSTEMUSER_ID,TG.TIMESTAMP,TG.TAXGROUP_ID , T.CODE, T.DESCRIPTION "
					+ (!loadAllDescriptions ? ("," + getCFsDescriptionSubSelect("TG.TURNOVERGROUP_ID", "TURNOVERGROUP",
							"?")) : "")
					+ ", "
					+ getCFsDescriptionSubSelect("SALESJOURNALGROUP.SALESJOURNALGROUP_ID", "SALESJOURNALGROUP", "?")
					+ ", " + getGenericTableFields("SALESJOURNALGROUP", SalesJournalGroup.class)
					+ "  FROM TURNOVERGROUP TG "
					+ "  left outer join TAXGROUP T on TG.TAXGROUP_ID = T.TAXGROUP_ID,       "
					+ " SALESJOURNALGROUP   where SALESJOURNALGROUP.SALESJOURNALGROUP_ID = TG.SALESJOURNALGROUP_ID ";

			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);
			}
			if (excludeDefinedForTaxes) {
				sqlStatement = sqlStatement
						.concat(" and TG.TURNOVERGROUP_ID not in (select distinct TAXGROUP.TURNOVERGROUP_ID "
								+ "from TAXGROUP  where TAXGROUP.TURNOVERGROUP_ID is not null) ");
			}
			stmt = con.prepareStatement(sqlStatement);
			// Parameters are bound in the order their placeholders appear in the SQL. With
			// loadAllDescriptions false, parameters 1 and 2 are language ids and the where-clause
			// values start at 3. With it true, only parameter 1 is a language id and the values
			// start at 2.
			int idx = 1;
			if (!loadAllDescriptions) {
				stmt.setLong(idx++, getSession().getCurrentLanguage().getID());
			}
			stmt.setLong(idx++, getSession().getCurrentLanguage().getID());

			if (sqlWhere != null) {
				doBindVariables(idx, stmt, sc);
			}

			rs = stmt.executeQuery();
			// The fetch size only sets the list's starting capacity. The list still grows to hold
			// every row.
			result = new ArrayList<TurnoverGroup>(rs.getFetchSize());

			while (rs.next()) {

				long id = rs.getLong(1);
				TurnoverGroup turnovergroup = new TurnoverGroup(id);

				long salesJournalGroupId = rs.getLong(2);
				turnovergroup.setSalesJournalGroup(new SalesJournalGroup(salesJournalGroupId));

				turnovergroup.setCode(rs.getString(3));
				turnovergroup.setLegacyCode(rs.getString(4));
				// Only an exact "Y" means active. "N", any other value and NULL all give inactive.
				turnovergroup.setActive("Y".equals(rs.getString(5)));
				turnovergroup.setSystemUserID(rs.getLong(6));
				turnovergroup.setTimestamp(rs.getTimestamp(7));

				long taxGroupId = rs.getLong(8);
				// getLong returns 0 for NULL, so wasNull decides whether the outer-joined tax
				// group exists. Code and description come from the same joined row.
				if (!rs.wasNull()) {
					turnovergroup.setTaxGroup(new TaxGroup(taxGroupId));
					turnovergroup.getTaxGroup().setCode(rs.getString(9));
					turnovergroup.getTaxGroup().setDescription(rs.getString(10));
				}

				// Column 11 is the first one after the fixed columns, and which column it holds
				// depends on loadAllDescriptions. When true, the descriptions come from a separate
				// query per row and column 11 is the sales journal group description. When false,
				// column 11 is the current-language turnover group description and column 12 the
				// sales journal group one.
				idx = 11;
				if (loadAllDescriptions) {
					turnovergroup.setAllDescriptions(pdDescriptionObject.loadDescriptions(turnovergroup.getID()));
				} else {
					turnovergroup.addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(),
							rs.getString(idx++)));
				}

				SalesJournalGroup salesJournalGroup = turnovergroup.getSalesJournalGroup();
				salesJournalGroup.addDescription(
						new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(idx++)));
				// Continues reading at the column after the sales journal group description and
				// advances idx past the generic fields.
				idx = pdSalesJournalGroup.readDataIntoObject(rs, turnovergroup.getSalesJournalGroup(), idx);
				if (loadLedgerAccounts) {
					// Ledger accounts are loaded with an extra query for each returned group.
					turnovergroup.setLedgerAccounts(
							genericLoadAll(turnovergroup.getID(), LedgerAcctsPerTurnovergroup.class));
				}
				result.add(turnovergroup);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return result;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, TurnoverGroup turnovergroup, int idx) throws SQLException {


		long salesJournalGroupId = rs.getLong(idx++);
		turnovergroup.setSalesJournalGroup(new SalesJournalGroup(salesJournalGroupId));

		turnovergroup.setCode(rs.getString(idx++));
		turnovergroup.setLegacyCode(rs.getString(idx++));
		turnovergroup.setActive("Y".equals(rs.getString(idx++)));
		turnovergroup.setSystemUserID(rs.getLong(idx++));
		turnovergroup.setTimestamp(rs.getTimestamp(idx++));

		long taxGroupId = rs.getLong(idx++);
		if (!rs.wasNull()) {
			turnovergroup.setTaxGroup(new TaxGroup(taxGroupId));
		} else {
			// The tax group is cleared explicitly, so an object that already had one does not keep
			// it when the row has none.
			turnovergroup.setTaxGroup(null);
		}

		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, TurnoverGroup turnovergroup) throws Exception {

		ResultSet rs = null;
		try {

			stmt.setLong(1, turnovergroup.getID());

			rs = stmt.executeQuery();
			if (rs.next()) {
				// Starts at column 2 because column 1 of LOAD is turnovergroup_id, which the
				// object already holds.
				readDataIntoObject(rs, turnovergroup, 2);
				turnovergroup.setAllDescriptions(pdDescriptionObject.loadDescriptions(turnovergroup.getID()));

				turnovergroup.setLedgerAccounts(
						genericLoadAll(turnovergroup.getID(), LedgerAcctsPerTurnovergroup.class));

			} else {
				// A missing row is reported as a NO_DATA_FOUND SQLException rather than leaving an
				// empty object.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public void loadDetails(TurnoverGroup turnovergroup) throws ServerArchipelException {

		// Fully loads the sales journal group, which the read methods only create by id or fill
		// from joined columns.
		genericLoadInfo(turnovergroup.getSalesJournalGroup());
	}

	/**
	 * Binds the same field order for CREATE and STORE, and the id's position differs between them.
	 * On create the new id is parameter 1 and the fields are 2 to 8. On store the fields are 1 to
	 * 7 and the id is parameter 8. It returns the new id on create and 0 on store.
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation)
			throws Exception {

		long id = 0;
		int index = 1;

		TurnoverGroup turnovergroup = (TurnoverGroup) po;
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "TURNOVERGROUP");
			stmt.setLong(index++, id);
			// The id is set on the object right away, so the description store and the
			// after-create hook use the new key.
			po.setID(id);
		}

		stmt.setLong(index++, turnovergroup.getSalesJournalGroup().getID());
		stmt.setString(index++, turnovergroup.getCode());
		stmt.setString(index++, turnovergroup.getLegacyCode());
		stmt.setString(index++, turnovergroup.isActive() ? "Y" : "N");
		stmt.setLong(index++, sysUserID);
		// The saved timestamp is always the current server time, never the object's timestamp.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

		if (turnovergroup.getTaxGroup() != null) {
			stmt.setLong(index++, turnovergroup.getTaxGroup().getID());
		} else {
			stmt.setNull(index++, Types.NUMERIC);
		}

		if (!createOperation) {
			stmt.setLong(index++, po.getID());
		}
		int rows = stmt.executeUpdate();
		// An update that matches no row means the turnover group id does not exist, so it is
		// reported as NO_DATA_FOUND.
		if (!createOperation && rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}

		if (createOperation) {
			// Descriptions are written after the row, so they always refer to an existing turnover
			// group id.
			pdDescriptionObject.storeDescriptions(id, sysUserID, turnovergroup.getAllDescriptions());
		} else {
			pdDescriptionObject.storeDescriptions(turnovergroup.getID(), sysUserID,
					turnovergroup.getAllDescriptions());
		}

		return id;
	}

	@Override
	protected void actionsAfterCreatePO(TurnoverGroup obj) throws ServerArchipelException {
		// Create and store share one hook, so ledger accounts are saved the same way on both
		// paths.
		actionsAfterStorePO(obj);
	}

	@Override
	protected void actionsAfterStorePO(TurnoverGroup turnovergroup) throws ServerArchipelException {
		genericStoreAll(turnovergroup.getID(), turnovergroup.getLedgerAccounts());
	}

	@Override
	public long create(PreparedStatement stmt, TurnoverGroup po, long sysUserID) throws Exception {

		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, TurnoverGroup po, long sysUserID) throws Exception {

		createOrStore(stmt, po, sysUserID, false);
	}

	@Override
	public String getDBColumnByProperty(String property) {

		if (property.equals("active")) {
			return "TG.ACTIVE";
		}
		if (property.equals("taxGroup_id")) {
			return "TG.TAXGROUP_ID";
		}
		if (property.equals("taxgroup_code")) {
			return "T.CODE";
		}

		throw new IllegalArgumentException("Wrong property : " + property);
	}

	@Override
	public boolean existsTurnoverGroupOnCustomerLevel() throws ServerArchipelException {
		// -999 is the sentinel for checking across all customers.
		return existsTurnoverGroupOnCustomerLevel(-999L);
	}

	@Override
	public boolean existsTurnoverGroupOnCustomerLevel(long customerID) throws ServerArchipelException {

		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean result = false;
		String extraCondition = "";
		String extraConditionWCat = "";

		try {

			// -999 means no customer filter
			if (customerID != -999L)
				extraCondition = "where customer_id = ? ";
			// The weighing category definitions carry no customer_id, so they are joined through
			// weighingcategpercustomer to filter by customer.
			if (customerID != -999L)
				extraConditionWCat = "cw, weighingcategpercustomer wcat " + "	where cw.weighingcategpercustomer_id = "
						+ "wcat.weighingcategpercustomer_id and wcat.customer_id = ? ";
			stmt = conn.prepareStatement("select count(*) from customerinvlinetypetogdef " + extraCondition
					+ " union all " + " select count(*) from customerproducttogdef " + extraCondition
					+ " union all " + " select count(*) from customerspecialchargetogdef " + extraCondition
					+ " union all " + " select count(*) from customerweighingcategtogdef " + extraConditionWCat);
			// Each of the four union branches has one placeholder, bound in branch order.
			if (customerID != -999L) {
				stmt.setLong(1, customerID);
				stmt.setLong(2, customerID);
				stmt.setLong(3, customerID);
				stmt.setLong(4, customerID);
			}
			rs = stmt.executeQuery();
			// Each branch returns one count row, and the first positive count ends the search. For
			// example, counts 0, 0, 3, 0 return true on the third row.
			while (rs.next()) {
				if (rs.getLong(1) > 0) {
					result = true;
					break;
				}
			}

		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			try {
				DbUtils.close(rs, stmt);
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}
		return result;
	}

	@Override
	public ArrayList getTurnoverGroupsNotLinkedToVATCodes() throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList lines = null;
		try {
			Customer cust = null;
			int idx = 1;
			// Returns active groups that no TAXGROUP row references, ordered by code. Only id,
			// code and descriptions are filled, and the descriptions take one query per group.
			String sqlStatement = " select TG.TURNOVERGROUP_ID, TG.CODE  from TURNOVERGROUP TG where TG.Active = 'Y' "
					+ "and not exists (select T.TAXGROUP_ID  from TAXGROUP T   where TG.TURNOVERGROUP_ID = T.Turnovergroup_ID) ";
			sqlStatement = sqlStatement + " order by TG.Code ";

			stmt = con.prepareStatement(sqlStatement);
			rs = stmt.executeQuery();
			lines = new ArrayList();
			while (rs.next()) {
				long id = rs.getLong(1);
				TurnoverGroup turnovergroup = new TurnoverGroup(id);
				turnovergroup.setCode(rs.getString(2));

				turnovergroup.setAllDescriptions(pdDescriptionObject.loadDescriptions(turnovergroup.getID()));

				lines.add(turnovergroup);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return lines;
	}

	@Override
	public ArrayList getTurnoverGroupsNotTaxableByStates() throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList lines = null;
		try {
			Customer cust = null;
			int idx = 1;
			// Returns active groups that no STATES row references, ordered by code. Only id, code
			// and descriptions are filled.
			String sqlStatement = " select TG.TURNOVERGROUP_ID, TG.CODE  from TURNOVERGROUP TG where TG.Active = 'Y' "
					+ "and not exists (select 1  from STATES S   where TG.TURNOVERGROUP_ID = S.TURNOVERGROUP_ID) ";
			sqlStatement = sqlStatement + " order by TG.Code ";

			stmt = con.prepareStatement(sqlStatement);
			rs = stmt.executeQuery();
			lines = new ArrayList();
			while (rs.next()) {
				long id = rs.getLong(1);
				TurnoverGroup turnovergroup = new TurnoverGroup(id);
				turnovergroup.setCode(rs.getString(2));

				turnovergroup.setAllDescriptions(pdDescriptionObject.loadDescriptions(turnovergroup.getID()));

				lines.add(turnovergroup);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return lines;
	}

	@Override
	public TurnoverGroup getTurnoverGroupForInvoiceLineSubType(long invLineTypeID, long subType)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		TurnoverGroup tg = null;
		try {
			String sqlStatement = "select ils.invoicelinesubtype_id, ils.subtype, ils.turnovergroup_id \n"
					+ "from invoicelinesubtype ils\n" + "where ils.invoicelinetype_id = ? and ils.subtype = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, invLineTypeID);
			stmt.setLong(2, subType);
			rs = stmt.executeQuery();
			// Only the first matching subtype row is used. A turnover group id of 0, which is also
			// what getLong gives for NULL, or a negative id leaves the result null.
			if (rs.next()) {
				long turnoverGroupID = rs.getLong(3);
				if (turnoverGroupID > 0) {
					tg = new TurnoverGroup(turnoverGroupID);
					loadInfo(tg);
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// If the exception handler returns, the caller gets tg as it stood: null, or a group
			// whose load did not finish.
			return tg;
		} finally {
			DbUtils.close(rs, stmt);
		}

		return tg;
	}

	@Override
	public String getTurnoverGroupCodeForInvoiceLineType(long invLineTypeID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "select TG.CODE\n" + "from INVOICELINETYPE ILP, TURNOVERGROUP TG\n"
					+ "where ILP.INVOICELINETYPE_ID = ?\n" + "and ILP.TURNOVERGROUP_ID = TG.TURNOVERGROUP_ID";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, invLineTypeID);
			rs = stmt.executeQuery();
			// Both a missing invoice line type and an invoice line type without a turnover group
			// give an empty string. A row with a NULL code returns null.
			if (!rs.next()) {
				return "";
			}
			return rs.getString(1);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return "";
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public String getRentTurnoverGroupCodeForProduct(long productID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Follows product to product group to that group's rent turnover group. Only the first
			// row is used, and an empty string means no such chain.
			String sqlStatement = " select TG.CODE\n" + "  from PRODUCT P, PRODUCTGROUP PG, TURNOVERGROUP TG\n"
					+ " where P.PRODUCT_ID = ?\n" + "   and P.PRODUCTGROUP_ID = PG.PRODUCTGROUP_ID\n"
					+ "   and PG.RENTTURNOVERGROUP_ID = TG.TURNOVERGROUP_ID\n";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, productID);
			rs = stmt.executeQuery();
			if (!rs.next()) {
				return "";
			}
			return rs.getString(1);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return "";
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
