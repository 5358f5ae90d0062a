/*
 * Reads and writes rows of the CUSTOMERBUDGETDEFINITION table for CustomerBudgetDefinition
 * objects, building on the PersistenceDelegate base class. createOrStore binds one fixed column
 * order for both insert and update, and loadInfo and getCollection read that same order back. The
 * create, store and remove hooks carry each change over to no-budget departments, prices, clients
 * and invoice line types through the four delegate fields. The ad hoc queries all share one
 * pattern: they run on the current Transaction connection, pass any exception to
 * ExceptionHandlerServer.handle, and close the result set and statement in finally.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBudgetDefinition;
import obvatia.bl.customer.CustomerBudgetPrice;
import obvatia.bl.garment.BudgetUnit;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.pwb.IPDNoBudgetClient;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCalendar;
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
public final class PDCustomerBudgetDefinition extends PersistenceDelegate<CustomerBudgetDefinition> implements IPDCustomerBudgetDefinition {
/**
 * Collaborating delegates used by getCollection, loadDetails and the create, store and remove
 * hooks; this class never assigns them itself.
 */
private IPDNoBudgetDepartment pdNoBudgetDepartment;
private IPDCustomerBudgetPrice pdCustomerBudgetPrice;
private IPDNoBudgetClient pdNoBudgetClient;
private IPDCustomerBudgetDefInvoiceLineType pdCustomerBudgetDefInvoiceLineType;

/**
 * Fills the inherited statement fields with this table's SQL for insert, update, delete,
 * single-row load and the locking select.
 */
public PDCustomerBudgetDefinition() {
	CREATE = getSQLInsert();
	STORE = getSQLUpdate();
	REMOVE = getSQLDelete();
	LOAD = getSQLSelectOneRecord();
	LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
}

/**
 * Builds a full object for each row matching the criteria. The base select ends in "where 0=0", so
 * the criteria clause can always be appended after " AND ". Variables are bound only when a clause
 * exists, because otherwise the statement has no placeholders. Column 1 is the id, so reading
 * starts at column 2. Each row also costs a price-list query and a current-price query.
 */
@Override
public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
	Connection con = Transaction.getConnection();
	PreparedStatement stmt = null;
	ResultSet rs = null;
	ArrayList al = null;
	try {
		String sqlStatement = getSQLSelectAll();
		String sqlWhere = getSQLWhere(sc);
		if (sqlWhere != null) {
			sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
		}
		stmt = con.prepareStatement(sqlStatement);
		if (sqlWhere != null) {
			doBindVariables(stmt, sc);
		}
		rs = stmt.executeQuery();
		// The fetch size is used only as the list's starting capacity; the list grows as rows are
		// added.
		al = new ArrayList(rs.getFetchSize());
		while (rs.next()) {
			long id = rs.getLong(1);
			int index = 1;
			index++;
			CustomerBudgetDefinition customerbudgetdefinition = new CustomerBudgetDefinition(id);
			customerbudgetdefinition.setCustomer(new Customer(rs.getLong(index++)));
			customerbudgetdefinition.setCode(rs.getString(index++));
			customerbudgetdefinition.setDescription(rs.getString(index++));
			customerbudgetdefinition.setBudgetUnit(new BudgetUnit(rs.getLong(index++)));
			// BudgetUnit is always constructed here, so the id check decides what is loaded; a
			// NULL BUDGETUNIT_ID reads back as 0 and its details are skipped.
			if (customerbudgetdefinition.getBudgetUnit() != null
					&& customerbudgetdefinition.getBudgetUnit().getID() > 0) {
				genericLoadInfo(customerbudgetdefinition.getBudgetUnit());
			}
			customerbudgetdefinition.setStartDate(rs.getDate(index++));
			customerbudgetdefinition.setEndDate(rs.getDate(index++));
			customerbudgetdefinition.setBudgetType(rs.getInt(index++));
			// Any value other than "Y", including NULL, gives false.
			customerbudgetdefinition.setUsedForInvoicing("Y".equals(rs.getString(index++)));
			customerbudgetdefinition.setUsedForReporting("Y".equals(rs.getString(index++)));
			customerbudgetdefinition.setSystemUserID(rs.getLong(index++));
			customerbudgetdefinition.setTimestamp(rs.getTimestamp(index++));
			// setting price
			customerbudgetdefinition.setPrices(genericLoadAll(customerbudgetdefinition.getID(), CustomerBudgetPrice.class));
			// The current price is looked up at the present moment, taken from ABSCalendar.
			customerbudgetdefinition.setCurrentPrice(pdCustomerBudgetPrice.getActualPrice(customerbudgetdefinition.getID(), new Date(ABSCalendar.getInstance().getTime().getTime())));

			al.add(customerbudgetdefinition);
		}
	}
	catch (Exception e) {
		ExceptionHandlerServer.handle(e);
	}
	finally {
		try {
			DbUtils.close(rs, stmt);
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}
	return al;
}

/**
 * Returns true when at least one row matches the criteria. The table is aliased cbd so that the
 * cbd.CUSTOMERBUDGETDEFINITION_ID column from getDBColumnByProperty resolves. The final false is
 * reached only after an exception has been handled.
 */
@Override
public boolean existCustomerBudgetUnit(SelectionCriteria sc) throws ServerArchipelException {
	Connection con = Transaction.getConnection();
	PreparedStatement stmt = null;
	ResultSet rs = null;
	try {
		String sqlStatement = "select customerbudgetdefinition_id from customerbudgetdefinition cbd where 0=0 ";
		String sqlWhere = getSQLWhere(sc);
		if (sqlWhere != null) {
			sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
		}
		stmt = con.prepareStatement(sqlStatement);
		if (sqlWhere != null) {
			doBindVariables(stmt, sc);
		}
		rs = stmt.executeQuery();
		return rs.next();
	}
	catch (Exception e) {
		ExceptionHandlerServer.handle(e);
	}
	finally {
		try {
			DbUtils.close(rs, stmt);
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}
	return false;
}

/**
 * Binds the id into the single-row select and copies the columns from position 2 onward into the
 * object. An empty result raises an SQLException that carries the NO_DATA_FOUND code. Nested
 * budget unit details, prices and departments are not loaded here; loadDetails fills those in.
 */
@Override
public void loadInfo(final PreparedStatement stmt, final CustomerBudgetDefinition customerbudgetdefinition) throws Exception {
	int index = 1;
	// get info
	ResultSet rs = null;
	try {
		stmt.setLong(index, customerbudgetdefinition.getID());
		rs = stmt.executeQuery();
		if (!rs.next()) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		index = 2;
		customerbudgetdefinition.setCustomer(new Customer(rs.getLong(index++)));
		customerbudgetdefinition.setCode(rs.getString(index++));
		customerbudgetdefinition.setDescription(rs.getString(index++));
		customerbudgetdefinition.setBudgetUnit(new BudgetUnit(rs.getLong(index++)));
		customerbudgetdefinition.setStartDate(rs.getDate(index++));
		customerbudgetdefinition.setEndDate(rs.getDate(index++));
		customerbudgetdefinition.setBudgetType(rs.getInt(index++));
		customerbudgetdefinition.setUsedForInvoicing("Y".equals(rs.getString(index++)));
		customerbudgetdefinition.setUsedForReporting("Y".equals(rs.getString(index++)));
		customerbudgetdefinition.setSystemUserID(rs.getLong(index++));
		customerbudgetdefinition.setTimestamp(rs.getTimestamp(index++));
	}
	finally {
		DbUtils.close(rs);
	}
}

/**
 * Completes an object after loadInfo. It loads the budget unit when its id is positive, and
 * fetches the no-budget departments filtered by customer and definition id. It also loads the
 * price list, the price current at the present moment, and the invoice line types of the
 * definition.
 */
@Override
public void loadDetails(CustomerBudgetDefinition customerbudgetdefinition) throws ServerArchipelException {
	if (customerbudgetdefinition.getBudgetUnit() != null && customerbudgetdefinition.getBudgetUnit().getID() > 0) {
		genericLoadInfo(customerbudgetdefinition.getBudgetUnit());
	}
	SelectionCriteria sc = new SelectionCriteria();
	if (customerbudgetdefinition != null && customerbudgetdefinition.getCustomer() != null) {
		sc.addCondition("customer_id", SelectionCriteria.EQUAL, Long.valueOf(customerbudgetdefinition.getCustomer().getID()), SelectionCriteria.AND);
	}
	sc.addCondition("customerbudgetdefinition_id", SelectionCriteria.EQUAL, Long.valueOf(customerbudgetdefinition.getID()), SelectionCriteria.AND);
	customerbudgetdefinition.setAllNoBudgetDepartments(pdNoBudgetDepartment.getAllBudgetsOrNoBudgetsDepartment(sc));
	// setting price
	customerbudgetdefinition.setPrices(genericLoadAll(customerbudgetdefinition.getID(), CustomerBudgetPrice.class));
	customerbudgetdefinition.setCurrentPrice(pdCustomerBudgetPrice.getActualPrice(customerbudgetdefinition.getID(), new Date(ABSCalendar.getInstance().getTime().getTime())));
	customerbudgetdefinition.setAllCustomerBudgetLineTypes(pdCustomerBudgetDefInvoiceLineType.getInvoiceLinesTypesForCustomerBudget(customerbudgetdefinition.getID()));
}

/**
* Stores information into database
*/
public long createOrStore(final PreparedStatement stmt, final PersistentObject po, final long sysUserID, boolean createOperation) throws Exception {
	long id = 0L;
	int index = 1;
	CustomerBudgetDefinition customerbudgetdefinition = (CustomerBudgetDefinition) po;
	// create
	if (createOperation) {
		try {
			// Any failure to obtain the next id is turned into an SQLException with a localized
			// message.
			id = getTableNextID(Transaction.getConnection(), "CUSTOMERBUDGETDEFINITION");
		}
		catch (Exception ex) {
			throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
		}
		// The id is written back to the object, so the after-create hooks store child rows under
		// it.
		customerbudgetdefinition.setID(id);
		stmt.setLong(index, customerbudgetdefinition.getID());
		index++;
	}
	if (customerbudgetdefinition.getCustomer() != null) {
		stmt.setLong(index++, customerbudgetdefinition.getCustomer().getID());
	}
	else {
		// A missing customer or budget unit is stored as a NUMERIC NULL rather than an id of 0.
		stmt.setNull(index++, Types.NUMERIC);
	}
	stmt.setString(index++, customerbudgetdefinition.getCode());
	stmt.setString(index++, customerbudgetdefinition.getDescription());
	if (customerbudgetdefinition.getBudgetUnit() != null) {
		stmt.setLong(index++, customerbudgetdefinition.getBudgetUnit().getID());
	}
	else {
		stmt.setNull(index++, Types.NUMERIC);
	}
	stmt.setDate(index++, customerbudgetdefinition.getStartDate());
	stmt.setDate(index++, customerbudgetdefinition.getEndDate());
	stmt.setInt(index++, customerbudgetdefinition.getBudgetType());
	stmt.setString(index++, customerbudgetdefinition.isUsedForInvoicing() ? "Y" : "N");
	stmt.setString(index++, customerbudgetdefinition.isUsedForReporting() ? "Y" : "N");
	stmt.setLong(index++, sysUserID);
	// The stored timestamp is always the current time; the object's own timestamp is not written.
	stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
	// store
	if (!createOperation) {
		stmt.setLong(index++, po.getID());
	}
	int rows = stmt.executeUpdate();
	// An update that touches no rows means the record is gone, which is reported with the same
	// NO_DATA_FOUND code that loadInfo uses.
	if (!createOperation && rows == 0) {
		throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}
	return id;
}

@Override
public long create(final PreparedStatement stmt, final CustomerBudgetDefinition po, final long sysUserID) throws Exception {
	return createOrStore(stmt, po, sysUserID, true);
}

@Override
public void store(final PreparedStatement stmt, final CustomerBudgetDefinition po, final long sysUserID) throws Exception {
	createOrStore(stmt, po, sysUserID, false);
}

/**
 * Ends in "where 0=0" so that callers can append " AND " conditions unconditionally.
 */
private static String getSQLSelectAll() {
	return " select CUSTOMERBUDGETDEFINITION_ID, CUSTOMER_ID, CODE, DESCRIPTION, BUDGETUNIT_ID, STARTDATE, ENDDATE, BUDGETTYPE, USEDFORINVOICING, USEDFORREPORTING, SYSTEMUSER_ID, TIMESTAMP " + " from CUSTOMERBUDGETDEFINITION " + " where 0=0";
}

private static String getSQLSelectOneRecord() {
	return " select CUSTOMERBUDGETDEFINITION_ID, CUSTOMER_ID, CODE, DESCRIPTION, BUDGETUNIT_ID, STARTDATE, ENDDATE, BUDGETTYPE, USEDFORINVOICING, USEDFORREPORTING, SYSTEMUSER_ID, TIMESTAMP " + " from CUSTOMERBUDGETDEFINITION " + " where CUSTOMERBUDGETDEFINITION_ID = ? ";
}

private static String getSQLInsert() {
	// getParams(12) must match the twelve listed columns and the twelve binds made by
	// createOrStore on insert.
	return " insert into CUSTOMERBUDGETDEFINITION " + " (CUSTOMERBUDGETDEFINITION_ID, CUSTOMER_ID, CODE, DESCRIPTION, BUDGETUNIT_ID, STARTDATE, ENDDATE, BUDGETTYPE, USEDFORINVOICING, USEDFORREPORTING, SYSTEMUSER_ID, TIMESTAMP )" + " values ( " + getParams(12) + " )";
}

private static String getSQLUpdate() {
	return " update CUSTOMERBUDGETDEFINITION " + " set " + " CUSTOMER_ID = ?, CODE = ?, DESCRIPTION = ?, BUDGETUNIT_ID = ?, STARTDATE = ?, ENDDATE = ?, BUDGETTYPE = ?, USEDFORINVOICING = ?, USEDFORREPORTING = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?" + " where CUSTOMERBUDGETDEFINITION_ID = ? ";
}

private static String getSQLDelete() {
	return " delete from CUSTOMERBUDGETDEFINITION where CUSTOMERBUDGETDEFINITION_ID = ? ";
}

private static String getLockAndGetUpdateInfo() {
	// The "for update" clause locks the row while returning the user and timestamp of its last
	// change.
	return " select SYSTEMUSER_ID, TIMESTAMP from CUSTOMERBUDGETDEFINITION where CUSTOMERBUDGETDEFINITION_ID = ? for update ";
}

/**
 * Maps criteria property names to SQL columns. Both "customer_id" and "CUSTOMER_ID" map to the
 * same column. Only the definition id carries the cbd alias. Any other name throws
 * IllegalArgumentException, and a null name fails on the second comparison.
 */
@Override
public String getDBColumnByProperty(final String property) {
	if ("customer_id".equals(property)) {
		return "CUSTOMER_ID";
	}
	else if (property.equals("CUSTOMERBUDGETDEFINITION_ID")) {
		return "cbd.CUSTOMERBUDGETDEFINITION_ID";
	}
	else if (property.equals("CUSTOMER_ID")) {
		return "CUSTOMER_ID";
	}
	else if (property.equals("STARTDATE")) {
		return "STARTDATE";
	}
	else if (property.equals("ENDDATE")) {
		return "ENDDATE";
	}
	else if (property.equals("BUDGETTYPE")) {
		return "BUDGETTYPE";
	}
	else if (property.equals("USEDFORINVOICING")) {
		return "USEDFORINVOICING";
	}
	throw new IllegalArgumentException("Wrong column property " + property);
}

/**
 * Looks for departments of the definition's customer that have no nobudgetdepartment row for that
 * definition, and returns true if any exist. The criteria narrow the join through the cbd alias.
 * The final true is reached only after an exception has been handled.
 */
@Override
public boolean canCustomerBudgetDefinitionBeDeleted(SelectionCriteria sc) throws ServerArchipelException {
	String sqlStatement = ""
			+ "select cbd.customerbudgetdefinition_id, d.department_id, d.systemuser_id "
			+ "  from customerbudgetdefinition cbd, department d "
			+ " where d.customer_id = cbd.customer_id "
			+ "   and not exists (select * "
			+ "          from nobudgetdepartment nbd "
			+ "         where nbd.department_id = d.department_id "
			+ "           and nbd.customerbudgetdefinition_id = "
			+ "               cbd.customerbudgetdefinition_id)";
	Connection con = Transaction.getConnection();
	PreparedStatement stmt = null;
	ResultSet rs = null;
	try {
		String sqlWhere = getSQLWhere(sc);
		if (sqlWhere != null) {
			sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
		}
		stmt = con.prepareStatement(sqlStatement);
		if (sqlWhere != null) {
			doBindVariables(stmt, sc);
		}
		rs = stmt.executeQuery();
		return rs.next();
	}
	catch (Exception e) {
		ExceptionHandlerServer.handle(e);
	}
	finally {
		try {
			DbUtils.close(rs, stmt);
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}
	return true;
}

/**
 * Tests whether any stored range overlaps the given one by checking stored start <= endDate and
 * stored end >= startDate. This is why endDate is bound to the second placeholder and startDate to
 * the third. For example, a stored range of days 10 to 20 overlaps a query for days 15 to 25,
 * since 10 <= 25 and 20 >= 15. Because the query selects the constant 1, any row makes the check
 * true.
 */
@Override
public boolean existsCustomerBudgetDefForCust(long customerID, Date startDate, Date endDate) throws ServerArchipelException {
	String sqlStatement = ""
			+ "select 1\n"
			+ "from customerbudgetdefinition cbd\n"
			+ "where cbd.customer_id = ?\n"
			+ "and cbd.startdate <= ?\n"
			+ "and cbd.enddate >= ? ";
	Connection con = Transaction.getConnection();
	PreparedStatement stmt = null;
	ResultSet rs = null;
	boolean exists = false;
	try {
		stmt = con.prepareStatement(sqlStatement);
		stmt.setLong(1, customerID);
		stmt.setDate(2, endDate);
		stmt.setDate(3, startDate);
		rs = stmt.executeQuery();
		if (rs.next()) {
			exists = rs.getInt(1) > 0;
		}
	}
	catch (Exception ex) {
		ExceptionHandlerServer.handle(ex);
	}
	finally {
		try {
			DbUtils.close(rs, stmt);
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}
	return exists;
}

@Override
protected void actionsBeforeRemovePO(long id) throws ServerArchipelException {
	pdCustomerBudgetDefInvoiceLineType.deleteAllCustomerBudgetInvLineTypesPerCustomerBudgetDef(id);
}

/**
 * The order is: update the department budget flags for this definition, store the no-budget
 * departments and prices under the definition id, update the clients, then store the invoice line
 * types.
 */
@Override
protected void actionsAfterCreatePO(CustomerBudgetDefinition cbd) throws ServerArchipelException {
	pdNoBudgetDepartment.updateAfterBudgetCheckedUnchecked(cbd.getAllNoBudgetDepartments(), (cbd.getID()));
	// store no-budget departments
	genericStoreAll(cbd.getID(), cbd.getAllNoBudgetDepartments());
	// store Prices
	genericStoreAll(cbd.getID(), cbd.getPrices(), CustomerBudgetPrice.class);
	// update clients
	pdNoBudgetClient.updateClientsAfterNewCustomerBudgetDefinition(cbd);
	pdCustomerBudgetDefInvoiceLineType.updateInvoiceLineTypesForCustomerBudget(cbd.getAllCustomerBudgetLineTypes());
}

@Override
protected void actionsAfterStorePO(CustomerBudgetDefinition obj) throws ServerArchipelException {
	actionsAfterCreatePO(obj);
}

/**
 * Returns the definitions of a customer that are marked for invoicing and whose range covers
 * ihEndDate. The same date is bound to both range placeholders. Only the id, code, description and
 * budget type are filled in.
 */
@Override
public ArrayList<CustomerBudgetDefinition> getCustomerBudgetForInvoice(long customerID, Date ihEndDate) throws ServerArchipelException {
	String sqlStatement = ""
			+ "select cbd.customerbudgetdefinition_id, cbd.code, cbd.description, cbd.budgettype\n"
			+ "from customerbudgetdefinition cbd\n"
			+ "where cbd.customer_id = ?\n"
			+ "and cbd.usedforinvoicing = ?\n"
			+ "and cbd.startdate <= ?\n"
			+ "and cbd.enddate >= ?";
	Connection con = Transaction.getConnection();
	PreparedStatement stmt = null;
	ResultSet rs = null;
	ArrayList<CustomerBudgetDefinition> al = null;
	try {
		stmt = con.prepareStatement(sqlStatement);
		int idx = 1;
		stmt.setLong(idx++, customerID);
		stmt.setString(idx++, "Y");
		stmt.setDate(idx++, ihEndDate);
		stmt.setDate(idx++, ihEndDate);
		rs = stmt.executeQuery();
		al = new ArrayList(rs.getFetchSize());
		while (rs.next()) {
			long id = rs.getLong(1);
			int index = 1;
			index++;
			CustomerBudgetDefinition customerbudgetdefinition = new CustomerBudgetDefinition(id);
			customerbudgetdefinition.setCode(rs.getString(index++));
			customerbudgetdefinition.setDescription(rs.getString(index++));
			customerbudgetdefinition.setBudgetType(rs.getInt(index++));
			al.add(customerbudgetdefinition);
		}
	}
	catch (Exception e) {
		ExceptionHandlerServer.handle(e);
	}
	finally {
		try {
			DbUtils.close(rs, stmt);
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}
	return al;
}

/**
 * Checks for a definition with the given customer and budget unit. When activeAtDate is null, both
 * the date clause and its two binds are left out, so the placeholder count still matches.
 * Otherwise the definition must be active on that date, counting both the start and end day.
 */
@Override
public boolean existsCustomerBudgetDefinition(long customerID, long budgetUnitId, Date activeAtDate) throws ServerArchipelException {
	String sqlStatement = ""
			+ "SELECT cbd.customerbudgetdefinition_id \n"
			+ "FROM customerbudgetdefinition cbd \n"
			+ "WHERE cbd.customer_id = ? \n"
			+ "      AND cbd.budgetunit_id = ? \n"
			+ (activeAtDate == null ? "" : ( "      AND cbd.startdate <= ? AND ? <= cbd.enddate \n"));
	Connection con = Transaction.getConnection();
	PreparedStatement stmt = null;
	ResultSet rs = null;
	boolean found = false;
	try {
		stmt = con.prepareStatement(sqlStatement);
		int idx = 1;
		stmt.setLong(idx++, customerID);
		stmt.setLong(idx++, budgetUnitId);
		if (activeAtDate != null) {
			stmt.setDate(idx++, activeAtDate);
			stmt.setDate(idx++, activeAtDate);
		}
		rs = stmt.executeQuery();
		if (rs.next()) {
			found = true;
		}
	}
	catch (Exception e) {
		ExceptionHandlerServer.handle(e);
	}
	finally {
		try {
			DbUtils.close(rs, stmt);
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}
	return found;
}
}
