/*
 * Reads and writes customer cost specifications in the CUSTOMERCOSTSPECIFICATION table through the
 * inherited PersistenceDelegate framework. The constructor gives the base class its insert,
 * update, delete, load and lock SQL, and the overridden methods bind and read columns in the same
 * fixed order as that SQL. getCollection filters rows with SelectionCriteria, whose property names
 * getDBColumnByProperty maps to columns. The create, store and remove hooks manage each customer's
 * default flag: a customer's first specification becomes its default, saving a default clears the
 * flag on the customer's others, and removing the default promotes another.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCostSpecification;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSNumberUtils;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

@Repository
public final class PDCustomerCostSpecification extends PersistenceDelegate<CustomerCostSpecification> implements IPDCustomerCostSpecification {

	/**
	 * Builds the unfiltered select, appends the criteria, then maps each row to a
	 * CustomerCostSpecification whose customer link holds only the customer ID.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public ArrayList getCollection(SelectionCriteria sc)
	throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList list = null;
		try {
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere(sc);
			// getSQLSelectAll ends in "where 0=0", so the criteria fragment can always be joined
			// with a leading AND; with no criteria every row is returned.
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement);
			// Variables are bound only when a WHERE fragment exists, because the plain query has
			// no placeholders.
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			// The fetch size is only an initial capacity hint; a value of 0 still gives a list
			// that grows normally.
			list = new ArrayList(rs.getFetchSize());
			int idx;
			while (rs.next()) {
				// Positions follow getSQLSelectAll: 1 ID, 2 customer link, 3 code, 4 description,
				// 5 active, 6 default, 7 user, 8 timestamp.
				idx = 1;
				long id = rs.getLong(idx++);
				CustomerCostSpecification costSpec = new CustomerCostSpecification(id);
				costSpec.setCustomerLink(new Customer(rs.getLong(idx++)));
				costSpec.setCode(rs.getString(idx++));
				costSpec.setDescription(rs.getString(idx++));
				// Only the exact string "Y" gives true; "N", null or any other value gives false.
				costSpec.setActive("Y".equals(rs.getString(idx++)));
				costSpec.setUseAsDefault("Y".equals(rs.getString(idx++)));
				costSpec.setSystemUserID(rs.getLong(idx++));
				costSpec.setTimestamp(rs.getTimestamp(idx++));
				
				list.add(costSpec);
			}
		} catch (Exception e) {
			// Failures go to the shared handler; callers below check the result for null before
			// using it.
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(rs, stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return list;
	}

	/**
	 * Expects a statement whose single parameter is the record ID, as in the LOAD query, and fills
	 * the given object from the one matching row.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, CustomerCostSpecification costSpec) throws Exception {
		int idx = 1;
		ResultSet rs = null;
		try {
			stmt.setLong(idx++, costSpec.getID());
			rs = stmt.executeQuery();
			// No matching row raises an SQLException carrying NO_DATA_FOUND as its vendor code.
			if (rs.next()) {
				// Starts at column 2 because column 1 is the ID already held by the object.
				idx = 2;
				costSpec.setCustomerLink(new Customer(rs.getLong(idx++)));
				costSpec.setCode(rs.getString(idx++));
				costSpec.setDescription(rs.getString(idx++));
				costSpec.setActive("Y".equals(rs.getString(idx++)));
				costSpec.setUseAsDefault("Y".equals(rs.getString(idx++)));
				costSpec.setSystemUserID(rs.getLong(idx++));
				costSpec.setTimestamp(rs.getTimestamp(idx++));
				
			} else
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Nothing beyond the main row is loaded for this type.
	 */
	@Override
	public void loadDetails(CustomerCostSpecification po) throws ServerArchipelException {	}

	/**
	 * Binds one statement for both insert and update: on create the ID comes first (8 parameters);
	 * on update it comes last as the WHERE value (7 set values plus 1). Returns the new ID on
	 * create and 0 on store.
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
		int idx = 1;
		long id = 0;
		CustomerCostSpecification costSpec = (CustomerCostSpecification)po; 
		if (createOperation) {
			try {
				// A failure to fetch the next table ID is rethrown as an SQLException with a
				// localized message.
				id = getTableNextID(Transaction.getConnection(), "CUSTOMERCOSTSPECIFICATION");
			} catch (Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			// The ID is written back to the object so the caller and the after-create hook see the
			// new key.
			costSpec.setID(id);
			stmt.setLong(idx++, costSpec.getID());
		}
		stmt.setLong(idx++, costSpec.getCustomerLink().getID());
		stmt.setString(idx++, costSpec.getCode());
		stmt.setString(idx++, costSpec.getDescription());
		stmt.setString(idx++, costSpec.isActive()?"Y":"N");
		stmt.setString(idx++, costSpec.isUseAsDefault()?"Y":"N");
		stmt.setLong(idx++, sysUserID);
		// The stored timestamp is always the current time, not the object's own timestamp.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		
		if (!createOperation)
			stmt.setLong(idx++, po.getID());
		int rows = stmt.executeUpdate();
		// An update that touches no row means the ID no longer exists, reported as NO_DATA_FOUND.
		if (!createOperation && rows == 0) throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, CustomerCostSpecification po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, CustomerCostSpecification po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}
	
	/**
	 * Column order here must match the reads in getCollection.
	 */
	private static String getSQLSelectAll() {
		StringBuilder sql = new StringBuilder();
		sql.append(" select CUSTOMERCOSTSPECIFICATION_ID, ");
		sql.append("CUSTOMER_LINK_ID, ");
		sql.append("CODE, ");
		sql.append("DESCRIPTION, ");
		sql.append("ACTIVE, ");
		sql.append("USEASDEFAULT, ");
		sql.append("SYSTEMUSER_ID, ");
		sql.append("TIMESTAMP ");
		sql.append(" from CUSTOMERCOSTSPECIFICATION ");
		sql.append(" where 0=0");
		return sql.toString();
	}
	
	private static String getSQLSelectOneRecord() {
		StringBuilder sql = new StringBuilder();
		sql.append(" select CUSTOMERCOSTSPECIFICATION_ID, ");
		sql.append("CUSTOMER_LINK_ID, ");
		sql.append("CODE, ");
		sql.append("DESCRIPTION, ");
		sql.append("ACTIVE, ");
		sql.append("USEASDEFAULT, ");
		sql.append("SYSTEMUSER_ID, ");
		sql.append("TIMESTAMP ");
		sql.append(" from CUSTOMERCOSTSPECIFICATION ");
		sql.append(" where CUSTOMERCOSTSPECIFICATION_ID = ? ");
		return sql.toString();
	}
	
	private static String getSQLInsert() {
		StringBuilder sql = new StringBuilder();
		sql.append(" insert into CUSTOMERCOSTSPECIFICATION  (");
		sql.append("CUSTOMERCOSTSPECIFICATION_ID, ");
		sql.append("CUSTOMER_LINK_ID, ");
		sql.append("CODE, ");
		sql.append("DESCRIPTION, ");
		sql.append("ACTIVE, ");
		sql.append("USEASDEFAULT, ");
		sql.append("SYSTEMUSER_ID, ");
		sql.append("TIMESTAMP ");
		sql.append(") ");
		sql.append(" values ( ");
		// Eight placeholders, in the order createOrStore binds them on create.
		sql.append(getParams(8));
		sql.append(" )");
		return sql.toString();
	}
	
	private static String getSQLUpdate() {
		StringBuilder sql = new StringBuilder();
		sql.append(" update CUSTOMERCOSTSPECIFICATION ");
		sql.append(" set ");
		sql.append(" CUSTOMER_LINK_ID = ?, ");
		sql.append("CODE = ?, ");
		sql.append("DESCRIPTION = ?, ");
		sql.append("ACTIVE = ?, ");
		sql.append("USEASDEFAULT = ?, ");
		sql.append("SYSTEMUSER_ID = ?, ");
		sql.append("TIMESTAMP = ? ");
		// The ID is the last placeholder, matching the final bind in createOrStore on update.
		sql.append(" where CUSTOMERCOSTSPECIFICATION_ID = ? ");
		return sql.toString();
	}

	private static String getSQLDelete() {
		StringBuilder sql = new StringBuilder();
		sql.append(" delete from CUSTOMERCOSTSPECIFICATION");
		sql.append(" where CUSTOMERCOSTSPECIFICATION_ID = ? ");
		return sql.toString();
	}
	
	/**
	 * Selects the last writer and timestamp of one row and locks that row with FOR UPDATE for the
	 * rest of the transaction.
	 */
	private static String getLockAndGetUpdateInfo(){
		StringBuilder sql = new StringBuilder();
		sql.append(" select SYSTEMUSER_ID, ");
		sql.append("TIMESTAMP");
		sql.append(" from CUSTOMERCOSTSPECIFICATION");
		sql.append(" where CUSTOMERCOSTSPECIFICATION_ID = ?");
		sql.append(" for update ");
		return sql.toString();
	}
	
	/**
	 * Translates SelectionCriteria property names into qualified columns; any other name throws
	 * IllegalArgumentException.
	 */
	@Override
	public String getDBColumnByProperty(String field) {
		if (field.equals("customer_id"))
			return "CUSTOMERCOSTSPECIFICATION.CUSTOMER_LINK_ID";
		else if (field.equals("id"))
			return "CUSTOMERCOSTSPECIFICATION.CUSTOMERCOSTSPECIFICATION_ID";
		else if (field.equals("active"))
			return "CUSTOMERCOSTSPECIFICATION.ACTIVE";
		else throw new IllegalArgumentException("Wrong property : " + field);
	}

	// The first specification of a customer becomes its default
	@Override
	protected void actionsBeforeCreatePO(CustomerCostSpecification costSpec) throws ServerArchipelException {
		int count = 0;
		SelectionCriteria sc = new SelectionCriteria();
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT COUNT(*) FROM CUSTOMERCOSTSPECIFICATION C WHERE 1 = 1 ");
		// This count query names the aliased column directly instead of going through
		// getDBColumnByProperty.
		sc.addCondition("C.CUSTOMER_LINK_ID", SelectionCriteria.EQUAL, costSpec.getCustomerLink().getID(), SelectionCriteria.AND);
		// A null or unconvertible count falls back to 0, which also makes the new record the
		// default.
		count = ABSNumberUtils.toInt(selectOneColumnGeneric(sql.toString(), sc), 0);
		// Example: a customer with no specifications gives count 0, so the new one is forced to be
		// the default whatever the caller set.
		if (count == 0)
			costSpec.setUseAsDefault(true);
	}

	@Override
	protected void actionsAfterCreatePO(CustomerCostSpecification obj) throws ServerArchipelException {
		// Creating a default has the same side effect on the customer's other specifications as
		// storing one.
		actionsAfterStorePO(obj);
	}

	// Clears the default flag on the customer's other specifications
	@Override
	protected void actionsAfterStorePO(CustomerCostSpecification costSpec) throws ServerArchipelException {
		// Only a specification marked as default affects the others.
		if (costSpec.isUseAsDefault() == false) {
			return;
		}
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("customer_id", SelectionCriteria.EQUAL, costSpec.getCustomerLink().getID(), SelectionCriteria.AND);
		// Excludes the record just saved, so its own flag is kept.
		sc.addCondition("id", SelectionCriteria.NOT_EQUAL, costSpec.getID(), SelectionCriteria.AND);
		@SuppressWarnings("unchecked")
		ArrayList<CustomerCostSpecification> rest = (ArrayList<CustomerCostSpecification>) getCollection(sc);
		if (rest == null || rest.isEmpty())
			return;
		for (Iterator<CustomerCostSpecification> it=rest.iterator(); it.hasNext();) {
			CustomerCostSpecification c = it.next();
			// Example: saving 11 as default with 10 already default rewrites only 10, setting its
			// flag to false; others already false are not written.
			if (c.isUseAsDefault()) {
				c.setUseAsDefault(false);
				storeInfo(c);
			}
		}
	}

	// When the default specification is removed, another one of the customer takes its place
	@Override
	protected void actionsBeforeRemovePO(long id) throws ServerArchipelException {
		CustomerCostSpecification costSpec = new CustomerCostSpecification(id);
		// The record is read before deletion because its flag and customer are needed to pick a
		// successor.
		loadInfo(costSpec);
		if (costSpec.isUseAsDefault() == false) {
			return;
		}
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("customer_id", SelectionCriteria.EQUAL, costSpec.getCustomerLink().getID(), SelectionCriteria.AND);
		sc.addCondition("id", SelectionCriteria.NOT_EQUAL, costSpec.getID(), SelectionCriteria.AND);
		@SuppressWarnings("unchecked")
		ArrayList<CustomerCostSpecification> rest = (ArrayList<CustomerCostSpecification>) getCollection(sc);
		if (rest == null || rest.isEmpty())
			return;
		// The first remaining specification becomes the default; the query has no ORDER BY, so
		// which one is chosen depends on the database's row order. If none remain, the customer
		// has no default.
		for (Iterator<CustomerCostSpecification> it=rest.iterator(); it.hasNext();) {
			CustomerCostSpecification c = it.next();
			c.setUseAsDefault(true);
			storeInfo(c);
			break;
		}
	}
	
	/**
	 * Supplies the base class with the SQL used by its generic create, store, remove, load and
	 * lock paths.
	 */
	public PDCustomerCostSpecification(){
		super();
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

}
