/*
 * Reads and writes CASHAPPLICATION rows over JDBC, each row linking a debit and a credit AR
 * transaction with an amount and applied or unapplied state. The constructor fills the inherited
 * CREATE, STORE, REMOVE and LOAD statement fields from the private SQL builders. Rows become
 * CashApplication objects in getCollection and loadInfo, and createOrStore binds object fields for
 * both insert and update. The create, store and remove hooks pass the affected debit and credit
 * transactions to pdARTransaction so their totals follow the change. Each finder query selects
 * only IDs and then fills each object through the inherited load.
 */
package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.CashApplication;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Class for persisting CashApplication
 * 
 */

@Repository
public final class PDCashApplication extends PersistenceDelegate<CashApplication> implements IPDCashApplication {

	/**
	 * The three hooks call this without a null check, so it must be set before any create, store
	 * or remove reaches them, or they throw NullPointerException.
	 */
	IPDARTransaction pdARTransaction;
	
	/**
	 * Column order in these strings is a shared contract: createOrStore binds parameters and
	 * getCollection and loadInfo read columns by position, so adding or reordering a column means
	 * changing all of them together.
	 */
	public PDCashApplication() {
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
	}

	/**
	 * Returns an ArrayList of POs objects
	 * 
	 * @param sc
	 *            the selection criteria or null to retrieve all records.
	 */
	@Override
	public ArrayList getCollection(SelectionCriteria sc)
	throws ServerArchipelException {
		// Only the result set and statement are closed in the finally block; the connection comes
		// from Transaction and is left open for it to manage.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		
		try {
			// The select-all text ends in "where 0=0", so criteria can always be added with AND;
			// for a where text of "AMOUNT > ?" the query ends "where 0=0 AND AMOUNT > ?".
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}

			stmt = con.prepareStatement(sqlStatement);
			// Variables are bound only when getSQLWhere produced a clause, since without one the
			// statement has no placeholders.
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			
			// getFetchSize is only a driver hint and may be 0; it serves as the starting capacity,
			// and the list grows as rows are added.
			al = new ArrayList(rs.getFetchSize());

			while (rs.next()) {
				long id = rs.getLong(1);
				
				// Column 1 is the ID read above; with the pre-increment below, the first read is
				// column 2 (DEBITARTRANSACTION_ID) and the last is column 12 (ORIGIN).
				int index = 1;

				// Each linked ARTransaction is built from its ID alone; none of its other fields
				// are loaded here.
				CashApplication cashapplication = new CashApplication(id);
				cashapplication.setDebitARTransaction(new ARTransaction(rs.getLong(++index)));
				cashapplication.setCreditARTransaction(new ARTransaction(rs.getLong(++index)));
				cashapplication.setApplyDate(rs.getDate(++index));
				cashapplication.setApplyTimestamp(rs.getTimestamp(++index));
				cashapplication.setApplySystemUserID(rs.getLong(++index));
				cashapplication.setAmount(rs.getDouble(++index));
				// Only an exact "Y" marks the row unapplied; "N", NULL or any other text gives
				// false.
				cashapplication.setUnapplied_YN("Y".equals(rs.getString(++index)));
				cashapplication.setUnapplyDate(rs.getDate(++index));
				// getLong returns 0 for SQL NULL, so wasNull tells a missing user from user 0;
				// NULL becomes -1, the same value createOrStore writes back as NULL.
				long unapplySystemUserID = rs.getLong(++index);
				if (rs.wasNull()) {
					cashapplication.setUnapplySystemUserID(-1);
				} else {
					cashapplication.setUnapplySystemUserID(unapplySystemUserID);
				}
				cashapplication.setUnapplyTimestamp(rs.getTimestamp(++index));
				cashapplication.setOrigin(rs.getByte(++index));
				
				//put the cash application to the array list
				al.add(cashapplication);
			}

		} catch (Exception e) {
			// If the handler returns instead of throwing, the method returns whatever al holds:
			// null when the failure came before the list was created, otherwise the rows read so
			// far.
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				// Closing errors go to the same handler, so a failed close does not hide the list
				// already built.
				DbUtils.close(rs, stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return al;
	}
	
	/**
	 * Loads a CashApplication object from the database
	 * 
	 * @param stmt
	 *            The SQL statement to be processed
	 * @param cashapplication
	 *            The PersistemtObject data to load
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, CashApplication cashapplication)
	throws Exception {
		
		int index = 1;
		
		ResultSet rs = null;
		try {
			// The statement passed in is expected to be the LOAD query, whose single placeholder
			// is the ID.
			stmt.setLong(1, cashapplication.getID());
			rs = stmt.executeQuery();

			// A missing row is raised as an SQLException whose vendor code is NO_DATA_FOUND, with
			// empty reason and SQL state, so callers check the code rather than the message.
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

				// Reading restarts at column 2, skipping the ID already known; post-increment here
				// reaches the same columns as the pre-increment loop in getCollection.
				index = 2;
				cashapplication.setDebitARTransaction(new ARTransaction(rs.getLong(index++)));
				cashapplication.setCreditARTransaction(new ARTransaction(rs.getLong(index++)));
				cashapplication.setApplyDate(rs.getDate(index++));
				cashapplication.setApplyTimestamp(rs.getTimestamp(index++));
				// Unlike getCollection, a NULL apply user is also mapped to -1 here.
				long applySystemUserID = rs.getLong(index++);
				if (rs.wasNull()) {
					cashapplication.setApplySystemUserID(-1);
				} else {
					cashapplication.setApplySystemUserID(applySystemUserID);
				}
				cashapplication.setAmount(rs.getDouble(index++));
				cashapplication.setUnapplied_YN("Y".equals(rs.getString(index++)));
				cashapplication.setUnapplyDate(rs.getDate(index++));
				long unapplySystemUserID = rs.getLong(index++);
				if (rs.wasNull()) {
					cashapplication.setUnapplySystemUserID(-1);
				} else {
					cashapplication.setUnapplySystemUserID(unapplySystemUserID);
				}
				cashapplication.setUnapplyTimestamp(rs.getTimestamp(index++));
				cashapplication.setOrigin(rs.getByte(index++));
		
		} finally {
			// Only the result set is closed; the statement belongs to the caller.
			DbUtils.close(rs);
		}
	}
	
	/**
	 * Nothing to load to this po
	 */
	@Override
	public void loadDetails(CashApplication po) throws ServerArchipelException {
	}	
	
    /**
     * Executes SQL INSERT / SQL UPDATE Statements
     * 
     * @param stmt
     *            the SQL Statement to be processed
     * @param po
     *            the PersistenceObject to be saved
     * @param createOperation
     *            whether it's insert or update
     * @return the ID of the PO created or 0 if the PO was updated
     * @throws Exception
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, boolean createOperation)
    throws Exception {

    	// Remains 0 on update, which is how callers of store and create tell the two results
    	// apart.
    	long id = 0;

		int index = 1;
		
		CashApplication cashapplication = (CashApplication) po;

		// For an insert the new ID is fetched first, stored on the object and bound to placeholder
		// 1, and index moves to 2 so the shared columns follow it; an update starts those columns
		// at 1.
		if (createOperation) {
			try {
				id = getTableNextID(Transaction.getConnection(), "CASHAPPLICATION");
			} catch (Exception ex) {
				// Any failure getting the next ID is turned into an SQLException carrying the
				// resource bundle's "msgFail_to_get_nextID" text.
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			cashapplication.setID(id);
			
			stmt.setLong(1, cashapplication.getID());
			index++;
		}

		// Both linked transactions must be non-null. Insert binds debit at 2 through origin at 12,
		// matching the twelve insert columns; update binds debit at 1 through origin at 11.
		stmt.setLong(index++, cashapplication.getDebitARTransaction().getID());
		stmt.setLong(index++, cashapplication.getCreditARTransaction().getID());
		stmt.setDate(index++, cashapplication.getApplyDate());
		stmt.setTimestamp(index++, cashapplication.getApplyTimestamp());
		stmt.setLong(index++, cashapplication.getApplySystemUserID());
		stmt.setDouble(index++, cashapplication.getAmount());
		stmt.setString(index++, (cashapplication.isUnapplied_YN() ? "Y" : "N"));
		// A null unapply date is written as SQL NULL instead of being passed to setDate.
		if (cashapplication.getUnapplyDate() == null){
			stmt.setNull(index++, Types.DATE);
		}else{			
			stmt.setDate(index++, cashapplication.getUnapplyDate());
		}
		// -1 is the "no unapply user" marker, written as NULL to mirror the wasNull mapping on
		// read.
		if (cashapplication.getUnapplySystemUserID() == -1){
			stmt.setNull(index++, Types.NUMERIC);
		}else{			
			stmt.setLong(index++, cashapplication.getUnapplySystemUserID());
		}
		if (cashapplication.getUnapplyTimestamp() == null){
			stmt.setNull(index++, Types.DATE);
		}else{			
			stmt.setTimestamp(index++, cashapplication.getUnapplyTimestamp());
		}
		stmt.setByte(index++, cashapplication.getOrigin());
		
		// For an update the ID goes last, filling placeholder 12 in the WHERE clause of the update
		// text.
		if (!createOperation) {
			stmt.setLong(index++, po.getID());
		}

		int rows = stmt.executeUpdate();

		// An update that touched no row means the ID no longer exists and raises NO_DATA_FOUND; an
		// insert result is not checked.
		if (!createOperation && rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}

		return id;
	}

	/**
	 * Inserts a new CashApplication object in the database
	 */
	@Override
	public long create(PreparedStatement stmt, CashApplication cashApplication, long sysUserID)
	throws Exception {
		// Returns the ID assigned inside createOrStore, which is also already set on the object.
		return createOrStore(stmt, cashApplication, true);
	}

	/**
	 * Updates a CashApplication object in the database
	 */
	@Override
	public void store(PreparedStatement stmt, CashApplication cashApplication, long sysUserID)
	throws Exception {
		// The returned value, always 0 for an update, is discarded.
		createOrStore(stmt, cashApplication, false);
	}

	
	/**
	 * Overriding this method in order to update totals and balances of AR Transactions after manually applied cashApplication 
	 * which has been created
	 */
	@Override
	protected void actionsAfterCreatePO(CashApplication cashApplication) throws ServerArchipelException {
		// Only an applied cash application changes AR balances; the same object is passed once for
		// the debit and once for the credit transaction.
		if (!cashApplication.isUnapplied_YN()) {
			pdARTransaction.updateAfterCreateCashApplication(cashApplication.getDebitARTransaction(), cashApplication);	
			pdARTransaction.updateAfterCreateCashApplication(cashApplication.getCreditARTransaction(), cashApplication);	
		} 
	}
	
	/**
	 * Overriding this method in order to update totals and balances of AR Transactions affected by 
	 * the cash application to be removed
	 */
	@Override
	protected void actionsBeforeRemovePO(long id) throws ServerArchipelException {
		// Only the ID is given, so the row is read first so that the AR updates see the amount and
		// transactions about to be deleted.
		CashApplication cashApplication = new CashApplication(id);
		loadInfo(cashApplication);
		
		if (!cashApplication.isUnapplied_YN()) {
			pdARTransaction.updateAfterDeleteCashApplication(cashApplication.getDebitARTransaction(), cashApplication);	
			pdARTransaction.updateAfterDeleteCashApplication(cashApplication.getCreditARTransaction(), cashApplication);	
		} 		
	}
	
	/**
	 * Overriding this method to update ARTransactions based on a modified CashApplication
	 * which is to be stored 
	 */
	@Override
	protected void actionsBeforeStorePO(CashApplication newCashApplication) throws ServerArchipelException {
		// The stored row is read before it is overwritten, so the AR updates get both versions.
		// The condition is true if either version is applied: applied to unapplied, unapplied to
		// applied, and applied to applied all update; two unapplied versions skip it. The
		// transactions passed are the new ones, with the old object as the third argument.
		CashApplication oldCashApplication = new CashApplication(newCashApplication.getID());
		loadInfo(oldCashApplication);
		
		if (!newCashApplication.isUnapplied_YN() || !oldCashApplication.isUnapplied_YN()) {
			pdARTransaction.updateAfterStoreCashApplication(newCashApplication.getDebitARTransaction(), 
					newCashApplication, oldCashApplication);
			pdARTransaction.updateAfterStoreCashApplication(newCashApplication.getCreditARTransaction(), 
					newCashApplication, oldCashApplication);
		} 		
	}

	/**
	 * Returns the Select All SQL Statement
	 * 
	 * @return SQL Select statement
	 */
	private static String getSQLSelectAll() {
		String sqlStatement = null;

		// Column positions 1 to 12 here are the positions read in getCollection.
		sqlStatement = " select CASHAPPLICATION_ID, " +
				" DEBITARTRANSACTION_ID, " +
				" CREDITARTRANSACTION_ID, " +
				" APPLYDATE, " +
				" APPLYTIMESTAMP, " +
				" APPLYSYSTEMUSER_ID, " +
				" AMOUNT, " +
				" UNAPPLIED_YN, " +
				" UNAPPLYDATE, " +
				" UNAPPLYSYSTEMUSER_ID, " +
				" UNAPPLYTIMESTAMP, " +
				" ORIGIN " +
				" from CASHAPPLICATION " +
				" where 0=0";

		return sqlStatement;
	}

	/**
	 * Returns the SQL Statement to select one record
	 * 
	 * @return SQL Select statement
	 */
	private static String getSQLSelectOneRecord() {
		String sqlStatement = null;

		// Same column list as the select-all, so loadInfo can read by the same positions,
		// restricted by one ID placeholder.
		sqlStatement = " select CASHAPPLICATION_ID, " +
				" DEBITARTRANSACTION_ID, " +
				" CREDITARTRANSACTION_ID, " +
				" APPLYDATE, " +
				" APPLYTIMESTAMP, " +
				" APPLYSYSTEMUSER_ID, " +
				" AMOUNT, " +
				" UNAPPLIED_YN, " +
				" UNAPPLYDATE, " +
				" UNAPPLYSYSTEMUSER_ID, " +
				" UNAPPLYTIMESTAMP, " +
				" ORIGIN " +
				" from CASHAPPLICATION " +
				" where CASHAPPLICATION_ID = ? ";
	
		return sqlStatement;
	}

	/**
	 * Returns the SQL Statement to be used for insert
	 * 
	 * @return SQL Insert statement
	 */
	private static String getSQLInsert() {
		String sqlStatement = null;

		// Twelve columns, so getParams(12) has to supply twelve values in this order; the ID
		// placeholder is position 1.
		sqlStatement = " insert into CASHAPPLICATION " +
				" (CASHAPPLICATION_ID, " +
				" DEBITARTRANSACTION_ID, " +
				" CREDITARTRANSACTION_ID, " +
				" APPLYDATE, " +
				" APPLYTIMESTAMP, " +
				" APPLYSYSTEMUSER_ID, " +
				" AMOUNT, " +
				" UNAPPLIED_YN, " +
				" UNAPPLYDATE, " +
				" UNAPPLYSYSTEMUSER_ID, " +
				" UNAPPLYTIMESTAMP, " +
				" ORIGIN ) " +
				" values ( " + getParams(12) + " )";
		return sqlStatement;
	}

	/**
	 * Returns the SQL Statement to be used for Update
	 * 
	 * @return SQL update statement
	 */
	private static String getSQLUpdate() {
		String sqlStatement = null;

		// Eleven SET placeholders followed by the ID in the WHERE clause as position 12, the order
		// createOrStore binds for an update.
		sqlStatement = " update CASHAPPLICATION " +
				" set  DEBITARTRANSACTION_ID = ?, " +
				" CREDITARTRANSACTION_ID = ?, " +
				" APPLYDATE = ?, " +
				" APPLYTIMESTAMP = ?, " +
				" APPLYSYSTEMUSER_ID = ?, " +
				" AMOUNT = ?, " +
				" UNAPPLIED_YN = ?, " +
				" UNAPPLYDATE = ?, " +
				" UNAPPLYSYSTEMUSER_ID = ?, " +
				" UNAPPLYTIMESTAMP = ?, " +
				" ORIGIN = ? " + 
				" where CASHAPPLICATION_ID = ? ";

		return sqlStatement;
	}

	/**
	 * Returns the SQL Statement to be used for Delete
	 * 
	 * @return SQL delete statement
	 */
	private static String getSQLDelete() {
		String sqlStatement = null;

		// REMOVE takes a single placeholder, the cash application ID.
		sqlStatement = " delete from CASHAPPLICATION where CASHAPPLICATION_ID = ? ";

		return sqlStatement;
	}

	/**
	 * Get all non-unapplied CashApplications on a CreditARTransaction
	 * In other words get all Payments/CreditMemos trying to credit a Debit
	 * Transaction which are already applied to other Debit Transactions
	 * 
	 */
	@Override
	public ArrayList getAppliedCashApplications(long artransactionID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		ArrayList data = null;

		try {
		
			// Only IDs are selected; each match is then filled by load, which costs one extra
			// query per row.
			String sqlStatement =
				" SELECT CA.CASHAPPLICATION_ID \n" +
				"  FROM CASHAPPLICATION CA \n" +
				" WHERE CA.CREDITARTRANSACTION_ID = ? \n" +
				"   AND CA.UNAPPLIED_YN = 'N' ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, artransactionID);
			
			rs = stmt.executeQuery();

			// Created only after the query runs, so an earlier failure leaves the result null if
			// the handler returns.
			data = new ArrayList();
			while (rs.next()) {
				CashApplication cashApplication = new CashApplication(rs.getLong(1));
				load(cashApplication);
				data.add(cashApplication);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return data;
	}
	
	/**
	 * Get the applied discount credit CashApplication on a DebitARTransaction
	 */
	@Override
	public CashApplication getDiscountCredit(long artransactionID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		CashApplication cashApplication = null;

		try {
		
			// Joins the credit side of each application to its AR transaction and its type,
			// keeping applied rows whose credit transaction has the bound type number.
			String sqlStatement =
				" SELECT CA.CASHAPPLICATION_ID \n" +
				"  FROM CASHAPPLICATION   CA,\n" +
				"       ARTRANSACTION     DISC,\n" +
				"       ARTRANSACTIONTYPE ARTYPE \n" +
				" WHERE CA.DEBITARTRANSACTION_ID = ? \n" +
				"   AND CA.UNAPPLIED_YN = ? \n" +
				"   AND DISC.ARTRANSACTION_ID = CA.CREDITARTRANSACTION_ID \n" +
				"   AND DISC.ARTRANSACTIONTYPE_ID = ARTYPE.ARTRANSACTIONTYPE_ID \n" +
				"   AND ARTYPE.TYPENUMBER = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, artransactionID);
			stmt.setString(2, "N");
			// The type number is bound as 4, the same literal written inline in getDiscountDebit.
			stmt.setInt(3, 4);
			
			rs = stmt.executeQuery();

			// Only the first row is used; the query has no ORDER BY, so with several matches which
			// one is returned is not fixed.
			if (rs.next()) {
				cashApplication = new CashApplication(rs.getLong(1));
				load(cashApplication);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// On any failure the method returns null, the same as when no row matches.
			cashApplication = null;
		} finally {
			DbUtils.close(rs, stmt);
		}

		return cashApplication;		 
	}
	
	/**
	 * Get the applied write-off CashApplication between the given debit and credit transactions
	 */
	@Override
	public CashApplication getWriteOffCashApplicationTransaction(long debitARTransactionID, long creditARTransactionID, 
			boolean findCreditWriteOff) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		CashApplication cashApplication = null;

		try {
		
			// A match needs an applied row whose credit transaction has a non-predefined type, is
			// not its own original transaction, and has DEBITCREDIT equal to 'C' or 'D'.
			String sqlStatement =
				" SELECT CA.CASHAPPLICATION_ID \n" +
				"  FROM CASHAPPLICATION   CA,\n" +
				"       ARTRANSACTION     WRITEOFF,\n" +
				"       ARTRANSACTIONTYPE ARTYPE \n" +
				" WHERE WRITEOFF.ARTRANSACTION_ID = CA.CREDITARTRANSACTION_ID \n" +
				"   AND CA.UNAPPLIED_YN = 'N' \n" +
				"   AND ARTYPE.ARTRANSACTIONTYPE_ID = WRITEOFF.ARTRANSACTIONTYPE_ID \n" +
				"   AND ARTYPE.PREDEFINED = 'N' \n" +
				"   AND WRITEOFF.ARTRANSACTION_ID <> WRITEOFF.ORIGINALTRANSACTION_ID \n" +
				"   AND CA.CREDITARTRANSACTION_ID = ? \n" +
				"   AND CA.DEBITARTRANSACTION_ID = ?  \n" +
				"   AND WRITEOFF.DEBITCREDIT = ? ";

			stmt = con.prepareStatement(sqlStatement);
			// Placeholders take the credit ID first and the debit ID second, the reverse of the
			// parameter order.
			stmt.setLong(1, creditARTransactionID);
			stmt.setLong(2, debitARTransactionID);
			// true searches for 'C' rows, false for 'D' rows.
			stmt.setString(3, (findCreditWriteOff) ? "C" : "D");
			
			rs = stmt.executeQuery();

			if (rs.next()) {
				cashApplication = new CashApplication(rs.getLong(1));
				load(cashApplication);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			cashApplication = null;
		} finally {
			DbUtils.close(rs, stmt);
		} 

		return cashApplication;		 
	}

	/**
	 * Get the applied CashApplications between the given debit and credit transactions,
	 * optionally restricted to one CashApplication (-1 for all)
	 */
	@Override
	public ArrayList getCashApplicationsForSelectedPayment(long debitARTransactionID, long creditARTransactionID, long cashApplicationID)
			throws ServerArchipelException { 
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		ArrayList data = null;

		try {
		
			// When cashApplicationID is -1 the ID filter is left out, so the statement has two
			// placeholders instead of three; the binding below follows the same test.
			String sqlStatement =
				" SELECT CA.CASHAPPLICATION_ID \n" +
				" FROM CASHAPPLICATION CA \n" +
				" WHERE CA.DEBITARTRANSACTION_ID = ? \n" +
				" AND CA.CREDITARTRANSACTION_ID = ? \n" +
				((cashApplicationID != -1) ? " AND CA.CASHAPPLICATION_ID = ? \n" : "") +
				" AND CA.UNAPPLIED_YN = 'N' ";


			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, debitARTransactionID);
			stmt.setLong(2, creditARTransactionID);
			
			// This must stay in step with the conditional SQL above, or the bind count and
			// placeholder count disagree.
			if ( cashApplicationID != -1 ) {
				stmt.setLong(3, cashApplicationID);
			}
			
			rs = stmt.executeQuery();

			data = new ArrayList();
			while (rs.next()) {
				CashApplication cashApplication = new CashApplication(rs.getLong(1));
				load(cashApplication);
				data.add(cashApplication);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return data;
 
	}
	
	/**
	 * Get the applied discount debit CashApplication on a payment
	 */
	@Override
	public CashApplication getDiscountDebit(long paymentID) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		CashApplication cashApplication = null;
		
		try {
		
			// The reverse of getDiscountCredit: the given transaction is on the credit side and
			// the discount type is checked on the debit transaction.
			String sqlStatement =
				"SELECT CA.CASHAPPLICATION_ID \n" +
				"  FROM CASHAPPLICATION   CA, \n" +
				"       ARTRANSACTION     DISC, \n" +
				"       ARTRANSACTIONTYPE ARTYPE \n" +
				" WHERE CA.CREDITARTRANSACTION_ID = ? \n" +
				"   AND CA.UNAPPLIED_YN = 'N' \n" +
				"   AND DISC.ARTRANSACTION_ID = CA.DEBITARTRANSACTION_ID \n" +
				"   AND DISC.ARTRANSACTIONTYPE_ID = ARTYPE.ARTRANSACTIONTYPE_ID \n" +
				"   AND ARTYPE.TYPENUMBER = 4 ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, paymentID);
			
			rs = stmt.executeQuery();

			// Only the first matching row is loaded; on failure null is returned.
			if (rs.next()) {
				cashApplication = new CashApplication(rs.getLong(1));
				load(cashApplication);
			}
		} catch ( Exception e ) {
			ExceptionHandlerServer.handle(e);
			cashApplication = null;
		} finally {
			DbUtils.close(rs, stmt);
		}

		return cashApplication;
	}
	
	/**
	 * Get the applied CashApplication between the given debit and credit transactions
	 */
	@Override
	public CashApplication getExistingCashApplication(long debitArtransID, long creditArtransID)throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		CashApplication cashApplication = null;
		
		try {
		
			// Any applied row linking the two transactions qualifies; only the first is returned.
			String sqlStatement =
				"SELECT CA.CASHAPPLICATION_ID  \n" +
				"  FROM CASHAPPLICATION   CA  \n" +
				" WHERE CA.CREDITARTRANSACTION_ID = ?  \n" +
				"   AND CA.UNAPPLIED_YN = 'N'  \n" +
				"   AND CA.DEBITARTRANSACTION_ID = ?";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, creditArtransID);
			stmt.setLong(2, debitArtransID);
			
			rs = stmt.executeQuery();

			if (rs.next()) {
				cashApplication = new CashApplication(rs.getLong(1));
				load(cashApplication);
			}
		} catch ( Exception e ) {
			ExceptionHandlerServer.handle(e);
			cashApplication = null;
		} finally {
			DbUtils.close(rs, stmt);
		}

		return cashApplication;
	}
	
	/**
	 * Get ArrayList of non-unapplied CashApplications on a 
	 * CreditARTransaction except returned transactions amount 
	 * 
	 */
	@Override
	public ArrayList getAppliedCashApplicationsNoRefund(long artransactionID)throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		ArrayList data = null;

		try {
		
			// Applied rows on the credit transaction are kept only when their debit transaction's
			// ORIGIN differs from the bound value.
			String sqlStatement =
				" select CA.CASHAPPLICATION_ID \n" +
				"  from CASHAPPLICATION CA, ARTRANSACTION DEBIT \n" +
				" where CA.DEBITARTRANSACTION_ID = DEBIT.ARTRANSACTION_ID \n" +
				"		and CA.CREDITARTRANSACTION_ID = ? \n" +
				"   and CA.UNAPPLIED_YN = ? \n" +
				"   and DEBIT.ORIGIN <> ? ";

			stmt = con.prepareStatement(sqlStatement);
			int idx=1;
			stmt.setLong(idx++, artransactionID);
			stmt.setString(idx++, "N");
			// The ORIGIN value to exclude is bound as 9.
			stmt.setInt(idx, 9);
			
			rs = stmt.executeQuery();

			data = new ArrayList();
			while (rs.next()) {
				CashApplication cashApplication = new CashApplication(rs.getLong(1));
				load(cashApplication);
				data.add(cashApplication);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return data;
	}
	/* (non-Javadoc)
	 * @see obvatia.dal.billing.IPDCashApplication#getDiscountCreditList(long)
	 */
	@Override
	public List<CashApplication> getDiscountCreditList(long artransactionID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		// Created before the query, so an empty list rather than null is returned if the handler
		// returns after a failure.
		List<CashApplication> cashApplicationList = new ArrayList<CashApplication>();

		try {
		
			// Same query as getDiscountCredit, but every matching row is returned instead of the
			// first.
			String sqlStatement =
				" SELECT CA.CASHAPPLICATION_ID \n" +
				"  FROM CASHAPPLICATION   CA,\n" +
				"       ARTRANSACTION     DISC,\n" +
				"       ARTRANSACTIONTYPE ARTYPE \n" +
				" WHERE CA.DEBITARTRANSACTION_ID = ? \n" +
				"   AND CA.UNAPPLIED_YN = ? \n" +
				"   AND DISC.ARTRANSACTION_ID = CA.CREDITARTRANSACTION_ID \n" +
				"   AND DISC.ARTRANSACTIONTYPE_ID = ARTYPE.ARTRANSACTIONTYPE_ID \n" +
				"   AND ARTYPE.TYPENUMBER = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, artransactionID);
			stmt.setString(2, "N");
			stmt.setInt(3, 4);
			
			rs = stmt.executeQuery();

			while (rs.next()) {
				CashApplication cashApplication = new CashApplication(rs.getLong(1));
				load(cashApplication);
				
				//put the cash application to the list
				cashApplicationList.add(cashApplication);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return cashApplicationList;		 	
	}
	
}
