/*
 * Persists wearer budget transactions and runs the batch jobs that change wearer budgets. The
 * constructor hands the insert, update, delete, single-row select and lock SQL to the inherited
 * persistence machinery. That machinery calls back into loadInfo, create and store, which both
 * funnel into createOrStore. updateBudgetForIssue deducts issued garments from the budget.
 * processWearerBudget resets and raises budgets for each due wearer employment and writes a
 * formatted log. moveWearerBudget and getNumberWearerBudgetTransRecords work directly on the table
 * through the connection of the current Transaction. That connection is never closed here; only
 * statements and result sets are.
 */
package obvatia.dal.garment;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.WEBUser;
import obvatia.bl.garment.WearerBudgetTransaction;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.product.Product;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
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
public final class PDWearerBudgetTransaction extends PersistenceDelegate<WearerBudgetTransaction> implements
		IPDWearerBudgetTransaction {

	/**
	 * Fills the inherited SQL fields. The parameter order in each string must match the binding
	 * order in createOrStore and loadInfo.
	 */
	public PDWearerBudgetTransaction() {
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	/**
	 * Records a garment issue as a negative adjustment to both budget and reserved amounts. When
	 * unique is false, a new row is always inserted. When unique is true, today's newest row for
	 * the employment, and for the work order if one is given, is reused if it has the same
	 * product. Otherwise a new row is inserted.
	 */
	@Override
	public void updateBudgetForIssue(long wearerEmploymentID, long productID, long workOrderNumber,
									 int wearerGarmentBudgetValue, int actualBudget, int actualReserved, int quantity,
									 boolean unique) throws ServerArchipelException {

		// The connection belongs to the surrounding transaction, so the finally block closes only
		// the result set and the statement.
		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			Date today = new Date(System.currentTimeMillis());

			WearerBudgetTransaction wbt = new WearerBudgetTransaction();
			wbt.fillDefaultValues();
			wbt.setWearerEmployment(new WearerEmployment(wearerEmploymentID));
			wbt.setTransactionDate(today);
			// The deduction is quantity times unit budget value. For example, quantity 2 at value
			// 15 gives -30.
			wbt.setBudgetAdjustment((-1 * quantity * wearerGarmentBudgetValue));
			// Clamped at zero. An actual budget of 20 with adjustment -30 gives -10, which is
			// stored as 0. An actual budget of 50 gives 20.
			wbt.setActualBudget((actualBudget + wbt.getBudgetAdjustment()) >= 0 ? (actualBudget + wbt
					.getBudgetAdjustment()) : 0);
			// The reserved amount gets the same deduction and the same zero clamp as the budget.
			wbt.setReservedAdjustment((-1 * quantity * wearerGarmentBudgetValue));
			wbt.setActualReserved((actualReserved + wbt.getReservedAdjustment()) >= 0 ? (actualReserved + wbt
					.getReservedAdjustment())
					: 0);
			// Origin code 6 is also set again on the reuse path below, so both paths store the
			// same origin.
			wbt.setOrigin((byte) 6);
			wbt.setProduct(new Product(productID));
			// A zero or negative work order number leaves the default from fillDefaultValues in
			// place. It also drops the work order filter from the lookup query.
			if (workOrderNumber > 0) {
				wbt.setWorkWorderNumber(workOrderNumber);
			}

			if (!unique) {
				// Create always
				create(wbt);

			} else {

				// Check if there is a transaction for today already
				String sqlStatement = "select WBT.WEARERBUDGETTRANSACTION_ID, WBT.PRODUCT_LINK_ID"
						+ "\n  from WEARERBUDGETTRANSACTION WBT"
						+ "\n where WBT.WEAREREMPLOYMENT_ID = ?"
						+ "\n   and WBT. TRANSACTIONDATE = ?"
						+ "\n"
						+ (workOrderNumber > 0 ? " and WBT.WORKORDERNUMBER = ?" + "\n" : "")
						+ " order by WBT.WEARERBUDGETTRANSACTION_ID desc";

				// The number of placeholders depends on workOrderNumber. The bindings below add
				// the third parameter under the same condition, so the two must stay in step.
				stmt = con.prepareStatement(sqlStatement);

				int idx = 1;
				stmt.setLong(idx++, wearerEmploymentID);
				stmt.setDate(idx++, today);
				if (workOrderNumber > 0) {
					stmt.setLong(idx++, workOrderNumber);
				}

				rs = stmt.executeQuery();

				// Found -> update current
				if (rs.next()) {
					// Only the first row is read, which is the highest ID because of the
					// descending order. Older rows from today are never examined.
					long wbtID = rs.getLong(1);
					long prodID = rs.getLong(2);

					// Different Product like issues for a work -> create new record
					if (prodID != productID) {

						create(wbt);

					} else { // Get Current Record and Store
						// Points wbt at the existing row so loadInfo fills it. The subtractions
						// below are then applied to the loaded values rather than to the ones
						// computed above.
						wbt.setID(wbtID);
						loadInfo(wbt);

						// Accumulates onto the stored adjustment. A stored -30 followed by another
						// issue of 1 at 15 becomes -45.
						wbt.setBudgetAdjustment(wbt.getBudgetAdjustment() - (quantity * wearerGarmentBudgetValue));
						// The stored actual budget is reduced again and clamped at zero, just as
						// on the create path.
						wbt.setActualBudget((wbt.getActualBudget() - (quantity * wearerGarmentBudgetValue)) >= 0 ? (wbt
								.getActualBudget() - (quantity * wearerGarmentBudgetValue))
								: 0);
						wbt.setReservedAdjustment(wbt.getReservedAdjustment() - (quantity * wearerGarmentBudgetValue));
						wbt.setActualReserved((wbt.getActualReserved() - (quantity * wearerGarmentBudgetValue)) >= 0 ? (wbt
								.getActualReserved() - (quantity * wearerGarmentBudgetValue))
								: 0);
						wbt.setOrigin((byte) 6);

						if (workOrderNumber > 0) {
							wbt.setWorkWorderNumber(workOrderNumber);
						}

						// Updates the existing row instead of inserting, so each employment keeps
						// one row per day for a given product.
						store(wbt);
					}

				} else {

					// Not Found -> create new record
					create(wbt);
				}
			}
		} catch (Exception ex) {
			// Every failure, including SQL errors, goes to the central handler.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Returns the corresponding database column for a string (property)
	 * 
	 * @param property
	 *            the string name of the property
	 * @return the corresponding database column for a string prop value
	 *         (property)
	 */
	@Override
	public String getDBColumnByProperty(String property) {

		// Only these two properties map to columns. Any other name returns null, which callers
		// building criteria must handle.
		if (property.equals("wearerEmployment_ID")) {
			return "wearerEmployment_ID";
		}
		if (property.equals("transactionDate")) {
			return "transactionDate";
		}
		return null;
	}

	/**
	 * Returns an array list filled with WearerBudgetTransaction objects that
	 * meet the selection criteria.
	 * 
	 * @param criteria
	 *            container with criteria
	 * @return collection with proxies
	 * @exception ServerArchipelException
	 *                wrapper for exceptions
	 * @see obvatia.util.SelectionCriteria
	 */
	@Override
	public ArrayList getCollection(SelectionCriteria criteria) throws ServerArchipelException {
		// The connection comes from the surrounding transaction and is left open.
		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try {

			// The base query ends in "where 0=0", so criteria can always be appended with a
			// leading AND.
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere(criteria);

			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}

			sqlStatement += " ORDER BY WearerBudgetTransaction_ID DESC";

			stmt = con.prepareStatement(sqlStatement);

			// The only placeholder in the base query comes from the description subselect, so the
			// current language ID is bound first. Criteria values therefore start at index 2.
			stmt.setLong(1, getSession().getCurrentLanguage().getID());

			if (sqlWhere != null) {
				doBindVariables(2, stmt, criteria);
			}

			rs = stmt.executeQuery();

			// The fetch size only serves as an initial capacity hint for the list.
			al = new ArrayList(rs.getFetchSize());

			while (rs.next()) {
				long id = rs.getLong(1);

				int index = 1;

				// Skips column 1, which was already read as the ID.
				index++;

				WearerBudgetTransaction wearerbudgettransaction = new WearerBudgetTransaction(id);

				wearerbudgettransaction.setTransactionDate(rs.getDate(index++));
				wearerbudgettransaction.setBudgetAdjustment(rs.getInt(index++));
				wearerbudgettransaction.setActualBudget(rs.getInt(index++));
				wearerbudgettransaction.setReservedAdjustment(rs.getInt(index++));
				wearerbudgettransaction.setActualReserved(rs.getInt(index++));
				wearerbudgettransaction.setOrigin(rs.getByte(index++));
				// Column 8 is PRODUCT_LINK_ID. A SQL NULL leaves the product null, which decides
				// how columns 14 and 15 are handled further down.
				id = rs.getLong(index++);
				if (!rs.wasNull()) {
					wearerbudgettransaction.setProduct(new Product(id));
				} else {
					wearerbudgettransaction.setProduct(null);
				}
				// Column 9 is the work order number. NULL is represented in memory by -999, and
				// createOrStore turns -999 back into NULL.
				id = rs.getLong(index++);
				if (!rs.wasNull()) {
					wearerbudgettransaction.setWorkWorderNumber(id);
				} else {
					wearerbudgettransaction.setWorkWorderNumber(-999L);
				}
				wearerbudgettransaction.setRemark(rs.getString(index++)); // remark

				// sql query returns a proxy
				wearerbudgettransaction.setWearerEmployment(new WearerEmployment(rs.getLong(index++)));
				wearerbudgettransaction.setSystemUserID(rs.getLong(index++));
				wearerbudgettransaction.setTimestamp(rs.getTimestamp(index++));

				// Columns 14 and 15 carry the product code and the description in the session
				// language. They come from the outer join and are only meaningful when a product
				// is linked.
				if (wearerbudgettransaction.getProduct() != null) {
					wearerbudgettransaction.getProduct().setCode(rs.getString(index++));
					wearerbudgettransaction.getProduct().addDescription(
							new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(index++)));
				} else {
					// Advances past both product columns so the web user ID is still read from
					// column 16.
					index++;
					index++;
				}

				// Column 16 is WEBUSER_ID and column 17 is the login name from the outer join with
				// webuser. The login name is only read when an ID is present.
				id = rs.getLong(index++);
				if (!rs.wasNull()) {
					wearerbudgettransaction.setWebUser(new WEBUser(id));
					wearerbudgettransaction.getWebUser().setLoginName(rs.getString(index++));
				} else {
					index++;
				}

				al.add(wearerbudgettransaction);
			}

		} catch (Exception e) {
			// If the handler returns instead of throwing, the method returns whatever the list
			// holds, or null if the query never ran.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return al;
	}

	/**
	 * Set wearerbudgettransaction object with loaded data
	 * 
	 * @param stmt
	 *            PreparedStatement
	 * @param wearerbudgettransaction
	 *            WearerBudgetTransaction
	 * @exception Exception
	 *                base exception
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, WearerBudgetTransaction wearerbudgettransaction) throws Exception {

		ResultSet rs = null;

		int index = 1;

		// The statement is the single-record select, whose only placeholder is the ID.
		stmt.setLong(1, wearerbudgettransaction.getID());

		try {

			rs = stmt.executeQuery();

			// A missing row is reported as a SQLException carrying the handler's no-data-found
			// code.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// Column reading starts at 2 because column 1 is the ID that was already bound.
			index = 2;

			wearerbudgettransaction.setTransactionDate(rs.getDate(index++));
			wearerbudgettransaction.setBudgetAdjustment(rs.getInt(index++));
			wearerbudgettransaction.setActualBudget(rs.getInt(index++));
			wearerbudgettransaction.setReservedAdjustment(rs.getInt(index++));
			wearerbudgettransaction.setActualReserved(rs.getInt(index++));
			wearerbudgettransaction.setOrigin(rs.getByte(index++));

			// object values from database
			long id = rs.getLong(index++);
			if (!rs.wasNull()) {
				wearerbudgettransaction.setProduct(new Product(id));
			} else {
				wearerbudgettransaction.setProduct(null);
			}
			id = rs.getLong(index++);
			if (!rs.wasNull()) {
				wearerbudgettransaction.setWorkWorderNumber(id);
			} else {
				wearerbudgettransaction.setWorkWorderNumber(-999L);
			}

			wearerbudgettransaction.setRemark(rs.getString(index++)); // remark

			// sql query returns a proxy
			wearerbudgettransaction.setWearerEmployment(new WearerEmployment(rs.getLong(index++)));
			
			wearerbudgettransaction.setSystemUserID(rs.getLong(index++));
			wearerbudgettransaction.setTimestamp(rs.getTimestamp(index++));
			
			// object values from database
			id = rs.getLong(index++);
			if (!rs.wasNull()) {
				wearerbudgettransaction.setWebUser(new WEBUser(id));
			} else {
				wearerbudgettransaction.setWebUser(null);
			}

		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Retrieves the detailed WearerBudgetTransaction object from the database
	 * 
	 * @param wearerbudgettransaction
	 *            object (empty, without data)
	 * @exception ServerArchipelException
	 *                wrapper for exceptions
	 */
	@Override
	public void loadDetails(WearerBudgetTransaction wearerbudgettransaction) throws ServerArchipelException {
		// Only the linked product is loaded in detail. Nothing happens when there is no product.
		if (wearerbudgettransaction.getProduct() != null) {
			genericLoadInfo(wearerbudgettransaction.getProduct());
		}
	}

	/**
	 * @param stmt
	 *            prepared statement
	 * @param po
	 *            WearerBudgetTransaction object
	 * @param sysUserID
	 *            system user id
	 * @param createOperation
	 *            true if create transaction
	 * @throws Exception
	 *             if error
	 * @return new id on create, otherwise 0
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation)
			throws Exception {

		// Both the insert and the update bind the same 13 data columns in the same order. The
		// insert puts a new ID first, and the update puts the ID last for its where clause, so
		// each has 14 placeholders.
		long id = 0;
		int index = 1;
		WearerBudgetTransaction wearerbudgettransaction = (WearerBudgetTransaction) po;
		if (createOperation) {
			try {
				// Any failure while fetching the next ID becomes a SQLException with a localized
				// message.
				id = getTableNextID(Transaction.getConnection(), "WEARERBUDGETTRANSACTION");
			} catch (Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			// The new ID is written to the object before the insert, so the caller sees it even if
			// executeUpdate fails.
			wearerbudgettransaction.setID(id);
			stmt.setLong(index++, wearerbudgettransaction.getID());

		}

		stmt.setDate(index++, wearerbudgettransaction.getTransactionDate());
		stmt.setInt(index++, wearerbudgettransaction.getBudgetAdjustment());
		stmt.setInt(index++, wearerbudgettransaction.getActualBudget());
		stmt.setInt(index++, wearerbudgettransaction.getReservedAdjustment());
		stmt.setInt(index++, wearerbudgettransaction.getActualReserved());
		stmt.setByte(index++, wearerbudgettransaction.getOrigin());
		if (wearerbudgettransaction.getProduct() != null) {
			stmt.setLong(index++, wearerbudgettransaction.getProduct().getID());
		} else {
			stmt.setNull(index++, Types.NUMERIC);
		}
		// -999 is the in-memory marker for "no work order" and is written as NULL, mirroring the
		// reads in loadInfo and getCollection.
		if (wearerbudgettransaction.getWorkWorderNumber() != -999L) {
			stmt.setLong(index++, wearerbudgettransaction.getWorkWorderNumber());
		} else {
			stmt.setNull(index++, Types.NUMERIC);
		}
		stmt.setString(index++, wearerbudgettransaction.getRemark());
		stmt.setLong(index++, wearerbudgettransaction.getWearerEmployment().getID());
		stmt.setLong(index++, sysUserID);
		// The timestamp is always the current time, not the object's timestamp.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		
		if (wearerbudgettransaction.getWebUser() != null) {
			stmt.setLong(index++, wearerbudgettransaction.getWebUser().getID());
		} else {
			stmt.setNull(index++, Types.NUMERIC);
		}
    	
		// Where clause
		if (!createOperation) {
			// On update, the last placeholder is the where-clause ID.
			stmt.setLong(index++, po.getID());
		}

		int rows = stmt.executeUpdate();

		// An update that touches no row is reported as no data found. An insert returns the new ID
		// and a store returns 0.
		if (!createOperation && (rows == 0)) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}

		return id;
	}

	@Override
	public long create(PreparedStatement stmt, WearerBudgetTransaction po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, WearerBudgetTransaction po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	/**
	 * Return the SQL Select statement.
	 */
	private static String getSQLSelectAll() {

		// Column order here fixes the indices read in getCollection: ID, seven record fields,
		// remark, employment, system user and timestamp. Then come product code, description, web
		// user ID and login name at 14 to 17.
		return "select WEARERBUDGETTRANSACTION_ID, TRANSACTIONDATE, BUDGETADJUSTMENT, ACTUALBUDGET, RESERVEDADJUSTMENT, ACTUALRESERVED, ORIGIN, PRODUCT_LINK_ID, WORKORDERNUMBER, "
				+ "WEARERBUDGETTRANSACTION.REMARK, WEAREREMPLOYMENT_ID, WEARERBUDGETTRANSACTION.SYSTEMUSER_ID, WEARERBUDGETTRANSACTION.TIMESTAMP,  PRODUCT.CODE, "
				+ getCFsDescriptionSubSelect("WEARERBUDGETTRANSACTION.PRODUCT_LINK_ID", "PRODUCT")
				+ " ,WEARERBUDGETTRANSACTION.WEBUSER_ID ,W.LOGINNAME " 
				+ " from WEARERBUDGETTRANSACTION left outer join PRODUCT "
				+ "ON WEARERBUDGETTRANSACTION.PRODUCT_LINK_ID = PRODUCT.PRODUCT_ID "
				+ " left outer join webuser W on WEARERBUDGETTRANSACTION.WEBUSER_ID = W.WEBUSER_ID" + " where 0=0";
	}

	/**
	 * Return the SQL Select statement.
	 */
	private static String getSQLSelectOneRecord() {
		// Column order matches the reads in loadInfo. WEBUSER_ID comes last at column 14.
		return "select WEARERBUDGETTRANSACTION_ID, TRANSACTIONDATE, BUDGETADJUSTMENT, ACTUALBUDGET, RESERVEDADJUSTMENT, ACTUALRESERVED, ORIGIN, "
				+ "PRODUCT_LINK_ID, WORKORDERNUMBER, REMARK, WEAREREMPLOYMENT_ID, SYSTEMUSER_ID, TIMESTAMP, WEBUSER_ID "
				+ "from WEARERBUDGETTRANSACTION where WEARERBUDGETTRANSACTION_ID = ? ";
	}

	/**
	 * Return the SQL Insert statement.
	 */
	private static String getSQLInsert() {
		// The 14 placeholders match the ID plus the 13 values bound by createOrStore.
		return "insert into WEARERBUDGETTRANSACTION (WEARERBUDGETTRANSACTION_ID, TRANSACTIONDATE, BUDGETADJUSTMENT, ACTUALBUDGET, RESERVEDADJUSTMENT, ACTUALRESERVED, ORIGIN, PRODUCT_LINK_ID, WORKORDERNUMBER, REMARK, WEAREREMPLOYMENT_ID, SYSTEMUSER_ID, TIMESTAMP,WEBUSER_ID ) values ( "
				+ getParams(14) + ")";
	}

	/**
	 * Return the SQL update statement.
	 */
	private static String getSQLUpdate() {

		// Thirteen set clauses followed by the ID, matching createOrStore's update binding.
		return "update WEARERBUDGETTRANSACTION set TRANSACTIONDATE = ?, BUDGETADJUSTMENT = ?, ACTUALBUDGET = ?, RESERVEDADJUSTMENT = ?, ACTUALRESERVED = ?, ORIGIN = ?, PRODUCT_LINK_ID = ?, "
				+ "WORKORDERNUMBER = ?, REMARK = ?, WEAREREMPLOYMENT_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? , WEBUSER_ID = ? where WEARERBUDGETTRANSACTION_ID = ? ";
	}

	/**
	 * Return the SQL delete statement.
	 */
	private static String getSQLDelete() {
		return "delete from WEARERBUDGETTRANSACTION where WEARERBUDGETTRANSACTION_ID  = ?";
	}

	/**
	 * Return the SQL query to lock wearerbudgettransaction record and get sysuser_id and
	 * timestamp.
	 * 
	 * @return sqlStatement
	 */
	private static String getLockAndGetUpdateInfo() {
		// The "for update" locks the row while returning its last modifier and timestamp.
		return "select SYSTEMUSER_ID, TIMESTAMP from WEARERBUDGETTRANSACTION where WEARERBUDGETTRANSACTION_ID = ? for update ";
	}

	/**
	 * The process to evaluate the wearerbudget.
	 * 
	 * @param plantprocess
	 *            PlantProcess
	 * @exception ServerArchipelException
	 *                if error
	 * 
	 */
	@Override
	public void processWearerBudget(PlantProcess plantprocess) throws ServerArchipelException {
		// For every due employment at the plant, a zero-reset record is written when the function
		// does not keep the budget, and an annual increase record is always written. Each record
		// gets a log line, the employment's next increase date is moved forward, and a footer with
		// the record count closes the log.
		ScheduledProcessLogFile logOk = null;

		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;

		int countTransactions = 0;

		Date today = new Date(System.currentTimeMillis());

		// A single object is reused for every record. fillDefaultValues clears it before each use.
		WearerBudgetTransaction wbt = new WearerBudgetTransaction();

		try {
			// The log file name is built from the process log name, the time of the last run and
			// the suffix "_Ok".
			logOk = new ScheduledProcessLogFile(plantprocess.getProcess().getLogFileName(),
					ABSStringUtils.getTimestampToString(plantprocess.getLastRun()), "_Ok", 3,
					ScheduledProcessLogFile.getSettingLogDestination(plantprocess.getPlant()));

			// The query below has two branches joined by UNION ALL. Employments whose function has
			// addannualbudget = 0 are due on the month and day of the wearer's active date. The
			// other branch passes month 1 and day 1. Both use the year argument derived from
			// garmentsbudgetchangedate plus one, and rows are sorted by customer, wearer and
			// sequence number.
			writeHeaderForProcessWearerBudget(logOk);

			// Select the wearer employments whose budget increase date has been reached
			String sqlStatement = "select we.weareremployment_id, wf.keepwearerbudget, wf.annualwearerbudget, "
					+ "\n        GetActualWearerBudget(we.weareremployment_id, ?, ?).actualbudget,"
					+ "\n        GetActualWearerBudget(we.weareremployment_id, ?, ?).actualreserved, "
					+ "\n        GetDateForYearMonthDay(to_char(getYearOfWeek(we.garmentsbudgetchangedate)) + 1, getMonthAsVarchar(w.dateactive), getDayAsVarchar(w.dateactive)), "
					+ "\n        c.customernumber, w.wearernumber, we.sequencenumber \n"
					+ "from customer c, wearer w, weareremployment we, wearerfunction wf, businessunit b\n"
					+ "where c.customer_id = w.customer_id and\n"
					+ "      w.wearer_id = we.wearer_id and\n"
					+ "      we.wearerfunction_id = wf.wearerfunction_id and\n"
					+ "      c.defaultbusinessunit_id = b.businessunit_id and\n"
					+ "      c.usewearergarmentsbudget = 'Y' and\n"
					+ "      ? between c.dateactive and c.dateinactive and\n"
					+ "      ? between w.dateactive and w.dateinactive and \n"
					+ "      GetDateForYearMonthDay(to_char(getYearOfWeek(we.garmentsbudgetchangedate)) + 1, getMonthAsVarchar(w.dateactive), getDayAsVarchar(w.dateactive)) <= ? and\n"
					+ "      wf.addannualbudget = 0 and\n" + "      b.plant_id = ?\n" + "union all\n"
					+ "select we.weareremployment_id, wf.keepwearerbudget, wf.annualwearerbudget, "
					+ "\n        GetActualWearerBudget(we.weareremployment_id, ?, ?).actualbudget,"
					+ "\n        GetActualWearerBudget(we.weareremployment_id, ?, ?).actualreserved, "
					+ "\n        GetDateForYearMonthDay(to_char(getYearOfWeek(we.garmentsbudgetchangedate)) + 1, 1, 1), "
					+ "\n        c.customernumber, w.wearernumber, we.sequencenumber \n"
					+ "from customer c, wearer w, weareremployment we, wearerfunction wf, businessunit b\n"
					+ "where c.customer_id = w.customer_id and\n"
					+ "      w.wearer_id = we.wearer_id and\n"
					+ "      we.wearerfunction_id = wf.wearerfunction_id and\n"
					+ "      c.defaultbusinessunit_id = b.businessunit_id and\n"
					+ "      c.usewearergarmentsbudget = 'Y' and\n"
					+ "      ? between c.dateactive and c.dateinactive and\n"
					+ "      ? between w.dateactive and w.dateinactive and \n"
					+ "      GetDateForYearMonthDay(to_char(getYearOfWeek(we.garmentsbudgetchangedate)) + 1, 1, 1) <= ? and\n"
					+ "      wf.addannualbudget != 0 and\n" + "      b.plant_id = ? \n" + "order by 7, 8, 9";

			stmt = con.prepareStatement(sqlStatement);

			// Each branch takes eight parameters: four dates for the two GetActualWearerBudget
			// calls, two dates for the active-range checks, one date for the due check, and the
			// plant ID. The two blocks below repeat that sequence.
			int idx = 1;
			stmt.setDate(idx++, today);
			stmt.setDate(idx++, today);
			stmt.setDate(idx++, today);
			stmt.setDate(idx++, today);
			stmt.setDate(idx++, today);
			stmt.setDate(idx++, today);
			stmt.setDate(idx++, today);
			stmt.setLong(idx++, plantprocess.getPlant().getID());
			stmt.setDate(idx++, today);
			stmt.setDate(idx++, today);
			stmt.setDate(idx++, today);
			stmt.setDate(idx++, today);
			stmt.setDate(idx++, today);
			stmt.setDate(idx++, today);
			stmt.setDate(idx++, today);
			stmt.setLong(idx++, plantprocess.getPlant().getID());

			rs = stmt.executeQuery();

			while (rs.next()) {
				long weID = rs.getLong(1);
				boolean keepWearerBudget = "Y".equals(rs.getString(2));
				int annualWearerBudget = rs.getInt(3);
				int actualBudget = rs.getInt(4);
				int actualReserved = rs.getInt(5);
				// Holds the budget that remains after a possible reset. It is only replaced when
				// the reset branch runs.
				int actualBudget2 = rs.getInt(4);
				Date nextIncreaseDate = rs.getDate(6);
				String customerNumber = rs.getString(7);
				String wearerNumber = rs.getString(8);
				String seqNumber = rs.getString(9);

				// If we should not keep the actual effective budget
				// Create a transaction to set the budget to zero effective immediately
				if (!keepWearerBudget) {

					// Create Transaction record with reset budget to 0
					wbt.fillDefaultValues();
					wbt.setWearerEmployment(new WearerEmployment(weID));
					wbt.setTransactionDate(today);
					// The reset removes everything that is not reserved. With a budget of 100 and
					// 30 reserved, the adjustment is -70 and the actual budget becomes 30.
					wbt.setBudgetAdjustment((-1 * (actualBudget - actualReserved)));
					actualBudget2 = actualBudget + (-1 * (actualBudget - actualReserved));
					wbt.setActualBudget(actualBudget + wbt.getBudgetAdjustment());
					wbt.setReservedAdjustment(0);
					wbt.setActualReserved(actualReserved);
					wbt.setOrigin((byte) 3);
					// Origin 3 marks the reset record. Reserved values are carried over unchanged.
					createInfo(wbt);

					countTransactions++;

					// Log
					writeMessageForProcessWearerBudget(logOk, customerNumber, wearerNumber, seqNumber, today,
							getServerResourceBundle().getString("msgWBT_1"), wbt.getBudgetAdjustment(),
							wbt.getActualBudget());

				}

				// Create Transaction record for Budget Increase
				wbt.fillDefaultValues();
				wbt.setWearerEmployment(new WearerEmployment(weID));
				wbt.setTransactionDate(today);
				// The increase is the full annual amount. Continuing the example with 200, a reset
				// employment ends at 30 + 200 = 230, and one that keeps its budget ends at 100 +
				// 200 = 300.
				wbt.setBudgetAdjustment(annualWearerBudget);
				if (!keepWearerBudget) {
					wbt.setActualBudget(actualBudget2 + wbt.getBudgetAdjustment());
				} else {
					wbt.setActualBudget(actualBudget + wbt.getBudgetAdjustment());
				}
				wbt.setReservedAdjustment(0);
				wbt.setActualReserved(actualReserved);
				// Origin 2 marks the increase record. Like the reset, it does not change the
				// reserved amount.
				wbt.setOrigin((byte) 2);
				createInfo(wbt);

				countTransactions++;

				// Log
				writeMessageForProcessWearerBudget(logOk, customerNumber, wearerNumber, seqNumber, today,
						getServerResourceBundle().getString("msgWBT_2"), wbt.getBudgetAdjustment(),
						wbt.getActualBudget());

				// Update the next increase date to the next year
				// (the select checks if the date has been reached)
				updateColumn("WEAREREMPLOYMENT", "GARMENTSBUDGETCHANGEDATE", weID, nextIncreaseDate, Types.DATE);
			}

			// The count includes reset and increase records, so an employment can add 1 or 2.
			writeFooterForProcessWearerBudget(logOk, countTransactions);

		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			// The cleanup runs after any handled failure, so the log is ended even when processing
			// stops part way.
			try {
				DbUtils.close(stmt);
				DbUtils.close(rs);

				if (logOk != null) {
					logOk.end();
				}
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}
	}

	/**
	 * Write log header.
	 * 
	 * @param log
	 *            logfile
	 *            
	 * @exception ServerArchipelException
	 *                if error
	 * 
	 */
	private void writeHeaderForProcessWearerBudget(ScheduledProcessLogFile log) throws ServerArchipelException {
		// The column widths 8, 14, 12, 20, 10 and 10 must match those in
		// writeMessageForProcessWearerBudget so the rows line up under the headings.
		log.addMessageLine("");
		log.addMessageLine(ABSStringUtils.rightPad(getServerResourceBundle().getString("msgWBT_4"), 8, ' ')
				+ " "
				+ ABSStringUtils.rightPad(getServerResourceBundle().getString("msgWBT_5"), 14, ' ')
				+ " "
				+ ABSStringUtils.rightPad(getServerResourceBundle().getString("msgWBT_6"), 12, ' ')
				+ " "
				+ ABSStringUtils.rightPad(getServerResourceBundle().getString("msgWBT_7"), 20, ' ')
				+ " "
				+ ABSStringUtils.LeftPad(getServerResourceBundle().getString("msgWBT_8"), 10, ' ')
				+ " "
				+ ABSStringUtils.LeftPad(getServerResourceBundle().getString("msgWBT_9"), 10, ' '));
		// The second heading line only fills the third and sixth columns, continuing the labels
		// above them.
		log.addMessageLine(ABSStringUtils.rightPad(" ", 8, ' ') + " " + ABSStringUtils.rightPad(" ", 14, ' ') + " "
				+ ABSStringUtils.rightPad(getServerResourceBundle().getString("msgWBT_10"), 12, ' ') + " "
				+ ABSStringUtils.rightPad(" ", 20, ' ') + " " + ABSStringUtils.LeftPad(" ", 10, ' ') + " "
				+ ABSStringUtils.LeftPad(getServerResourceBundle().getString("msgWBT_11"), 10, ' '));
		log.addMessageLine(ABSStringUtils.rightPad("-", 80, '-'));
	}

	/**
	 * Write log message.
	 * 
	 */
	private void writeMessageForProcessWearerBudget(ScheduledProcessLogFile log, String customerNumber,
			String wearerNumber, String seqNumber, Date date, String origin, int adjustment, int budget)
			throws ServerArchipelException {
		// Text columns are padded on the right and the two numbers on the left, so amounts line up
		// on the right. The wearer column shows wearer number and sequence number separated by a
		// slash.
		log.addMessageLine(ABSStringUtils.rightPad(customerNumber, 8, ' ')
				+ " "
				+ ABSStringUtils.rightPad(wearerNumber + "/" + seqNumber, 14, ' ')
				+ " "
				+ ABSStringUtils.rightPad(ABSStringUtils.getABSDateFormatted(getSession().getLocale(), date), 12, ' ')
				+ " " + ABSStringUtils.rightPad(origin, 20, ' ') + " "
				+ ABSStringUtils.LeftPad(String.valueOf(adjustment), 10, ' ') + " "
				+ ABSStringUtils.LeftPad(String.valueOf(budget), 10, ' '));
	}

	/**
	 * Write log footer.
	 * 
	 * @param log
	 *            logfile
	 *            
	 * @exception ServerArchipelException
	 *                if error
	 * 
	 */
	private void writeFooterForProcessWearerBudget(ScheduledProcessLogFile log, int count)
			throws ServerArchipelException {
		// A dashed rule, a blank line, and then the localized total label followed by the record
		// count.
		log.addMessageLine(ABSStringUtils.rightPad("-", 80, '-'));
		log.addMessageLine("");
		log.addMessageLine(getServerResourceBundle().getString("msgWBT_12") + " " + count);
	}

	/**
	 * Move wearerbudget transactions to another weareremployment ID
	 * 
	 * @param oldWearerEmploymentID
	 *            old wearer employment ID
	 * @param newWearerEmploymentID
	 *            new wearer employment ID
	 * 
	 * @exception ServerArchipelException
	 *                if error
	 */
	@Override
	public void moveWearerBudget(long oldWearerEmploymentID, long newWearerEmploymentID)
			throws ServerArchipelException {
		// The choice depends on the customer of the new employment. If that customer uses the
		// garment budget, the history is moved to the new employment. Otherwise the old
		// employment's history is deleted.
		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			boolean hasBudget = false;

			// Check if the new wearer uses a budget
			String sqlStatement = "select c.usewearergarmentsbudget "
					+ "  from customer c, wearer w, weareremployment we "
					+ " where c.customer_id = w.customer_id "
					+ "   and w.wearer_id = we.wearer_id " + "   and we.weareremployment_id = ? ";

			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, newWearerEmploymentID);

			rs = stmt.executeQuery();

			// No matching row leaves hasBudget false, which leads to the delete branch.
			if (rs.next()) {
				hasBudget = "Y".equals(rs.getString(1));
			}

			// The first statement is closed before the variable is reused. The finally block only
			// closes the second one.
			DbUtils.close(stmt);
			DbUtils.close(rs);

			if (!hasBudget) {
				// Delete wearerbudget history if the new employee has no budget
				sqlStatement = "delete wearerbudgettransaction \n"
						+ " where weareremployment_id = ?";

				stmt = con.prepareStatement(sqlStatement);

				stmt.setLong(1, oldWearerEmploymentID);

				stmt.executeUpdate();
			} else {
				// Update wearerbudget history
				sqlStatement = "update wearerbudgettransaction \n"
						+ "   set weareremployment_id = ?,\n"
						+ "       systemuser_id       = ?,\n"
						+ "       timestamp           = ?\n"
						+ " where weareremployment_id = ?";

				stmt = con.prepareStatement(sqlStatement);

				int idx = 1;
				
				// Every moved row is stamped with the current system user and the current time.
				stmt.setLong(idx++, newWearerEmploymentID);
				stmt.setLong(idx++, getSysUserID());
				stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
				stmt.setLong(idx++, oldWearerEmploymentID);

				stmt.executeUpdate();
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Return the number of wearerbudgettransactions records that correspond to the specified
	 * weareremployment ID.
	 * 
	 * @param weID
	 *            wearer employment ID
	 * 
	 * @return int number of transactions
	 * 
	 * @exception ServerArchipelException
	 *                if error
	 */
	@Override
	public int getNumberWearerBudgetTransRecords(long weID) throws ServerArchipelException {
		// The count is returned directly from inside the try block, and the finally block still
		// closes the resources.
		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {

			String sqlStatement = "select count(WEARERBUDGETTRANSACTION_ID)\n" + "  from wearerbudgettransaction \n"
					+ " where weareremployment_id = ?";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, weID);

			rs = stmt.executeQuery();

			if (rs.next()) {
				return rs.getInt(1);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}

		// Reached when no row is returned or when the handler returns after a failure.
		return 0;
	}

	/**
	 * Log headings and origin texts come from the server message bundle, not from the default
	 * resource bundle used in createOrStore.
	 */
	private ABSResourceBundle getServerResourceBundle() {
		return getResourceBundle("ServerMessages_Res");
	}

}
