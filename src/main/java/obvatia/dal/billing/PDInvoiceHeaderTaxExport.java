/*
 * Reads and writes invoice-header tax export records, one row per invoice header in
 * INVOICEHEADERTAXEXPORT, and lists invoice headers together with their optional export record and
 * invoice details for export selection. The constructor passes the insert, update and delete SQL
 * to the PDPOChild base. Create and store both go through createOrStore, which binds values onto a
 * statement the base supplies, so its binding order must match those SQL strings. The read methods
 * take the connection from Transaction, close their statements in finally without closing the
 * connection, and pass exceptions to ExceptionHandlerServer.handle.
 */
package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeaderTaxExport;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dto.billing.DTOInvoiceHeaderForTaxExport;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Locale;

import org.springframework.stereotype.Repository;

/**
 * class to load/manipulate the tax export records of invoice headers.
 * 
 */
@Repository
public final class PDInvoiceHeaderTaxExport extends PDPOChild <InvoiceHeaderTaxExport> implements IPDInvoiceHeaderTaxExport {

	public PDInvoiceHeaderTaxExport() {
		// The parameter order of these three statements is the order createOrStore binds in, so a
		// column added here must be bound there at the same position.
		super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
	}

	/**
	 * Runs the single-record query with parentID as INVOICEHEADER_ID, so the list holds the export
	 * rows of that one invoice header and is empty when it has none.
	 */
	@Override
	public ArrayList<InvoiceHeaderTaxExport> loadAll(long parentID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmtLoadAll = null;
		ResultSet rs = null;

		InvoiceHeaderTaxExport invoiceheaderTaxExport;

		ArrayList<InvoiceHeaderTaxExport> al = null;

		try {
			String loadAll = getSQLSelectOneRecord();
			stmtLoadAll = con.prepareStatement(loadAll);
			stmtLoadAll.setLong(1, parentID);
			rs = stmtLoadAll.executeQuery();

			al = new ArrayList<InvoiceHeaderTaxExport>();

			while (rs.next()) {
				// Column 1 is the ID, so index starts at 2 and the remaining columns are read in
				// select order, REQUESTNUMBER at 2 through TIMESTAMP at 8.
				long id = rs.getLong(1);
				int index = 1;
				index++;

				invoiceheaderTaxExport = new InvoiceHeaderTaxExport(id);
				invoiceheaderTaxExport.setRequestNumber(rs.getString(index++));
				invoiceheaderTaxExport.setExportStatus(rs.getInt(index++));
				invoiceheaderTaxExport.setErrorCode(rs.getString(index++));
				// MESSAGE is read as a character stream, matching the CLOB binding in
				// createOrStore, and turned into a String by getStrFromReader.
				invoiceheaderTaxExport.setMessage(getStrFromReader(rs.getCharacterStream(index++)));
				invoiceheaderTaxExport.setTransactionID(rs.getString(index++));
				invoiceheaderTaxExport.setSystemUserID(rs.getLong(index++));
				invoiceheaderTaxExport.setTimestamp(rs.getTimestamp(index++));
				al.add(invoiceheaderTaxExport);
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmtLoadAll);
		}

		return al;

	}

	/**
	 * Fills the given object in place from the row whose INVOICEHEADER_ID equals its ID; a missing
	 * row raises an SQLException with the NO_DATA_FOUND code.
	 */
	@Override
	public void load(InvoiceHeaderTaxExport invoiceheaderTaxExport) throws ServerArchipelException {
		int index = 1;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			String sqlStatement = getSQLSelectOneRecord();
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, invoiceheaderTaxExport.getID());
			rs = stmt.executeQuery();

			if (rs.next() == false) { // no data found
				// This exception is caught just below, so it reaches the caller only through
				// ExceptionHandlerServer.handle.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// multiple values
			index = 2;
			invoiceheaderTaxExport.setRequestNumber(rs.getString(index++));
			invoiceheaderTaxExport.setExportStatus(rs.getInt(index++));
			invoiceheaderTaxExport.setErrorCode(rs.getString(index++));
			invoiceheaderTaxExport.setMessage(getStrFromReader(rs.getCharacterStream(index++)));
			invoiceheaderTaxExport.setTransactionID(rs.getString(index++));
			invoiceheaderTaxExport.setSystemUserID(rs.getLong(index++));
			invoiceheaderTaxExport.setTimestamp(rs.getTimestamp(index++));

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Binds eight parameters. For create the ID comes first, matching the insert column list: ID
	 * at 1, request number at 2, timestamp at 8. For store the seven data columns take 1 to 7 and
	 * the ID goes to 8, the WHERE placeholder of the update. The returned id is never reassigned,
	 * so it is 0 for both operations.
	 */
	public long createOrStore(PreparedStatement stmt, InvoiceHeaderTaxExport invoiceheaderTaxExport, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		int rows;

		if (createOperation) {
			// send PK only for the CREATE operation
			stmt.setLong(index++, invoiceheaderTaxExport.getID());
		}

		stmt.setString(index++, invoiceheaderTaxExport.getRequestNumber());
		stmt.setInt(index++, invoiceheaderTaxExport.getExportStatus());
		stmt.setString(index++, invoiceheaderTaxExport.getErrorCode());
		if (invoiceheaderTaxExport.getMessage() != null) {
			// The stream length is the message's character count; a null message is bound as a
			// typed CLOB NULL.
			stmt.setCharacterStream(index++, new StringReader(invoiceheaderTaxExport.getMessage()), invoiceheaderTaxExport.getMessage().length());
		} else {
			stmt.setNull(index++, Types.CLOB);
		}
		stmt.setString(index++, invoiceheaderTaxExport.getTransactionID());
		// The caller's sysUserID and the current server time are written, not the object's own
		// user ID and timestamp.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if (!createOperation) {
			// send PK only for UPDATE operation
			stmt.setLong(index++, invoiceheaderTaxExport.getID());
		}

		// run the statement
		rows = stmt.executeUpdate();
		// An update matching no row means no export record exists for that ID; for an insert the
		// row count is not checked.
		if ((!createOperation) && (rows == 0)) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}

		return id;
	}

	@Override
	public long create(PreparedStatement stmt, long parentID, InvoiceHeaderTaxExport invoiceheaderTaxExport, long sysUserID)
			throws SQLException {
		// parentID is unused; the row key is the object's own ID.
		return createOrStore(stmt, invoiceheaderTaxExport, sysUserID, true); // create
	}

	@Override
	public void store(PreparedStatement stmt, long parentID, InvoiceHeaderTaxExport invoiceheaderTaxExport, long sysUserID)
			throws SQLException {
		createOrStore(stmt, invoiceheaderTaxExport, sysUserID, false); // store
	}

	@Override
	public long getParentID(PersistentObject po) {
		// Returns -1 for any object.
		return -1;
	}

	@Override
	public String getErrorMessage(PersistentObject po) {
		// Casts without a check, so any other PersistentObject type raises ClassCastException.
		InvoiceHeaderTaxExport invoiceheaderTaxExport = (InvoiceHeaderTaxExport) po;
		return invoiceheaderTaxExport.toString();
	}

	/** SQL HELPER METHODS ****************************************************************/
	private static String getSQLSelectAll() {
		// Starts from invoice headers and inner-joins the bill-to customer restricted to one
		// country. It then left-joins the export table, so headers without an export row still
		// appear with null IT columns. The four placeholders are country, document type, status
		// and business unit, bound in that order in getCollection. Only headers with no parent, or
		// that are their own parent, and with a non-zero invoice number are kept. The string ends
		// without a trailing clause so callers can append " and ..." filters. Its 21 columns are
		// read by position in getCollection, with the currency code last.
		String sqlSelectAll = "select IH.INVOICEHEADER_ID,\n" //
				+ "       IT.REQUESTNUMBER,\n"//
				+ "       IT.EXPORTSTATUS,\n" //
				+ "       IT.ERRORCODE,\n" //
				+ "       IT.MESSAGE,\n" //
				+ "       IT.TRANSACTIONID,\n" //
				+ "       IT.SYSTEMUSER_ID,\n" //
				+ "       IT.TIMESTAMP,\n" //
				// for DTO
				+ "       IH.BILLTOCUSTOMERNAME,\n" //
				+ "       IH.INVOICENUMBER,\n" //
				+ "       IH.PAYTHISAMOUNT,\n" //
				+ "       IH.ROUNDINGAMOUNT,\n" //
				+ "       C.VATNUMBER,\n" //
				+ "       IH.INVOICEDATE,\n" //
				+ "\t\tIH.DELTOCUSTOMERNUMBER,\n"//
				+ "       IH.DELTOCUSTOMERNAME,\n" //
				+ "       IH.STREET,\n" //
				+ "       IH.ZIPCODE,\n" //
				+ "       IH.CITY,\n" //
				+ "       IH.TOTALAMOUNTEXCLVAT, \n"
				+ "\t\t(select cr.code from currency cr where cr.currency_id = ih.currency_id) \n"
				+ "  from INVOICEHEADER IH\n"//
				+ "  join CUSTOMER C\n" //
				+ "    ON C.CUSTOMER_ID = IH.BILLTOCUSTOMER_LINK_ID\n"//
				+ "   and C.COUNTRY_ID = ?\n" //
				+ "  left outer join INVOICEHEADERTAXEXPORT IT\n" //
				+ "    on IT.INVOICEHEADER_ID = IH.INVOICEHEADER_ID\n" // LEFT JOIN
				+ " where IH.DOCUMENTTYPE = ?\n" //
				+ "   and IH.STATUS_ID = ?\n" + "\tand IH.invoicebusinessunit_id = ? \n"//
				+ "   and ((IH.PARENTINVOICEHEADER_ID is null) or\n" //
				+ "       (IH.PARENTINVOICEHEADER_ID = IH.INVOICEHEADER_ID))\n" //
				+ "   and IH.INVOICENUMBER <> 0 ";

		return sqlSelectAll;
	}

	/**
	 * Columns are in the order load and loadAll read them by index.
	 */
	private static String getSQLSelectOneRecord() {
		String sqlSelectOneRecord = " select INVOICEHEADER_ID," //
				+ " REQUESTNUMBER," //
				+ " EXPORTSTATUS," //
				+ " ERRORCODE," //
				+ " MESSAGE," //
				+ " TRANSACTIONID," //
				+ " SYSTEMUSER_ID," //
				+ " TIMESTAMP " //
				+ " from INVOICEHEADERTAXEXPORT " //
				+ " where INVOICEHEADER_ID = ? ";
		return sqlSelectOneRecord;
	}

	/**
	 * Single-column query used by getExportStatus.
	 */
	private static String getSQLSelectExportStatus() {
		String sqlSelectExportStatus = " select EXPORTSTATUS " //
				+ " from INVOICEHEADERTAXEXPORT " //
				+ " where INVOICEHEADER_ID = ? ";
		return sqlSelectExportStatus;
	}

	/**
	 * Eight columns are listed, and getParams is called with 8 for the values clause.
	 */
	private static String getSQLInsert() {
		String sqlInsert = " insert into INVOICEHEADERTAXEXPORT " //
				+ " (INVOICEHEADER_ID," //
				+ " REQUESTNUMBER," //
				+ " EXPORTSTATUS," //
				+ " ERRORCODE," //
				+ " MESSAGE," //
				+ " TRANSACTIONID," //
				+ " SYSTEMUSER_ID," //
				+ " TIMESTAMP " //
				+ ")  values ( " //
				+ getParams(8) + " )";

		return sqlInsert;
	}

	/**
	 * The ID is in the WHERE clause after the seven SET columns, which is why createOrStore binds
	 * it last on store.
	 */
	private static String getSQLUpdate() {
		String sqlUpdate = " update INVOICEHEADERTAXEXPORT " //
				+ " set " //
				+ " REQUESTNUMBER = ?," //
				+ " EXPORTSTATUS = ?," //
				+ " ERRORCODE = ?," //
				+ " MESSAGE = ?," //
				+ " TRANSACTIONID = ?," //
				+ " SYSTEMUSER_ID = ?," //
				+ " TIMESTAMP = ? " //
				+ " where INVOICEHEADER_ID = ?";

		return sqlUpdate;
	}

	/**
	 * Deletes by INVOICEHEADER_ID, the key the base class binds.
	 */
	private static String getSQLDelete() {
		String sqlDelete = " delete from INVOICEHEADERTAXEXPORT where INVOICEHEADER_ID = ? ";

		return sqlDelete;
	}

	/**
	 * Returns null when sc is null or has no conditions. Otherwise it pulls SELECTION, FROM_DATE,
	 * TO_DATE, ALL, FROM_CUSTOMER and TO_CUSTOMER out of sc, removing each one found, so
	 * getSQLWhere only turns the remaining conditions into SQL. The caller's sc is modified as a
	 * result.
	 */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// go to DB and apply the SelectionCriteria object
		Connection con = Transaction.getConnection();
		String sqlStatement = getSQLSelectAll();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			if (sc == null || sc.getConditions() == null || sc.getConditions().isEmpty()) {
				return null;
			}

			// SELECTION
			// retrieve selection parameters to handle correctly the query
			int selection = -1; // primitive
			SelectionCriteria.ConditionObject co = sc.getConditionForField("SELECTION");
			if (co != null) {
				// These casts require SELECTION to hold an Integer, the dates java.sql.Date and
				// ALL a Boolean.
				selection = (Integer) co.value;
				sc.removeCondition(co);
			}

			// FROM_DATE date.
			Date fromDate = null;
			Date toDate = null;
			co = sc.getConditionForField("FROM_DATE");
			if (co != null) {
				fromDate = (Date) co.value;
				sc.removeCondition(co);
			}

			// TO_DATE
			co = sc.getConditionForField("TO_DATE");
			if (co != null) {
				toDate = (Date) co.value;
				sc.removeCondition(co);
			}

			// ALL retrieve selection parameters to handle correctly the query
			boolean all = false; // primitive
			co = sc.getConditionForField("ALL");
			if (co != null) {
				all = (Boolean) co.value;
				sc.removeCondition(co);
			}

			// FROM_CUSTOMER / TO_CUSTOMER
			long fromCustomer = -1;
			long toCustomer = -1;
			
			// retrieve the conditions for the two fields
			co = sc.getConditionForField("FROM_CUSTOMER");
			// The customer-bound conditions are removed only when their value is non-null.
			if (co != null && co.value != null) {
				fromCustomer = (Long) co.value;
				sc.removeCondition(co);
			}
			co = sc.getConditionForField("TO_CUSTOMER");
			if (co != null && co.value != null) {
				toCustomer = (Long) co.value;
				sc.removeCondition(co);
			}

			// complete the select statement
			String sqlWhereFromSC = getSQLWhere(sc);

			// invoice date range
			if (fromDate != null && toDate != null) {
					// Applied only when both dates are present. trunc drops the time of day on
					// both sides, so an invoice at 17:30 on the to-date still passes the <= test.
					sqlStatement += " and trunc(IH.INVOICEDATE) >= trunc(?) ";
					sqlStatement += " and trunc(IH.INVOICEDATE) <= trunc(?) ";
			}

			// according to selection
			switch (selection) {
			// The nvl turns a missing export row (null status) into -1, so selection 0 means never
			// exported. Selection 1 keeps status 2 and selection 2 keeps status 0 or 1. Any other
			// value, including the default -1, adds no filter.
			case 0:
				sqlStatement += " and nvl(IT.EXPORTSTATUS, -1) = -1 "; // -1 is for non-existent records from INVOICEHEADERTAXEXPORT
				break;
			case 1:
				sqlStatement += " and nvl(IT.EXPORTSTATUS, -1) = 2 ";
				break;
			case 2:
				sqlStatement += " and (nvl(IT.EXPORTSTATUS, -1) = 0  or nvl(IT.EXPORTSTATUS, -1) = 1) ";
				break;

			default: // Nothing
				break;
			}

			// Customer Num From-To
			if (!all) {
				// The range is added only when both bounds are positive; a single bound is
				// ignored, and ALL set to true skips the range.
				if (fromCustomer > 0 && toCustomer > 0) { // both bounds are required
					sqlStatement += " and IH.BILLTOCUSTOMERNUMBER >= ? ";
					sqlStatement += "  and IH.BILLTOCUSTOMERNUMBER <= ? ";
				}
			}

			if (sqlWhereFromSC != null) {
				sqlStatement += " and " + sqlWhereFromSC;
			}

			// prepare the statement
			stmt = con.prepareStatement(sqlStatement);

			// assign the values to the variables
			int idx = 1;
			// Binding must follow the order the clauses were appended: country, document type,
			// status, business unit, then the dates, then the customer bounds, then the criteria
			// variables.
			stmt.setLong(idx++, getSession().getCurrentBusinessUnit().getPlant().getCountry().getID());
			stmt.setInt(idx++, 1);
			// The status ID is resolved through AppServer.getStatusID with these arguments and the
			// default locale.
			stmt.setLong(idx++, AppServer.getInstance().getStatusID("IN", "2", Locale.getDefault()));
			stmt.setLong(idx++, getSession().getCurrentBusinessUnit().getID());
			if (fromDate != null && toDate != null) {
				stmt.setDate(idx++, fromDate);
				stmt.setDate(idx++, toDate);
			}
			if (!all) {
				if (fromCustomer > 0 && toCustomer > 0) { // both bounds are required
					stmt.setLong(idx++, (fromCustomer));
					stmt.setLong(idx++, (toCustomer));
				}
			}

			if (sqlWhereFromSC != null) {
				// The post-increment passes the current idx, so the criteria variables start right
				// after the last placeholder bound above.
				doBindVariables(idx++, stmt, sc);
			}

			// run the statement
			rs = stmt.executeQuery();

			// prepare the return value
			ArrayList al = new ArrayList();
			// fill in the return value: go
			// through each element in the RS
			int index = 1;
			int st;
			
			while (rs.next()) {
				index = 1;
				InvoiceHeaderTaxExport invoiceheaderTaxExport = new InvoiceHeaderTaxExport(rs.getLong(index++));
				invoiceheaderTaxExport.setRequestNumber(rs.getString(index++));
				st = rs.getInt(index++);
				// A null EXPORTSTATUS from the left join becomes -1, the same value the selection
				// filters treat as not exported.
				invoiceheaderTaxExport.setExportStatus(rs.wasNull()?-1:st);
				invoiceheaderTaxExport.setErrorCode(rs.getString(index++));
				invoiceheaderTaxExport.setMessage(getStrFromReader(rs.getCharacterStream(index++)));
				invoiceheaderTaxExport.setTransactionID(rs.getString(index++));
				invoiceheaderTaxExport.setSystemUserID(rs.getLong(index++));
				invoiceheaderTaxExport.setTimestamp(rs.getTimestamp(index++));
				// for DTOInvoice
				DTOInvoiceHeaderForTaxExport dtoih = new DTOInvoiceHeaderForTaxExport(invoiceheaderTaxExport.getID());
				dtoih.setBillToCustomerName(rs.getString(index++));
				dtoih.setInvoiceNumber(rs.getLong(index++));
				dtoih.setPayThisAmount(rs.getDouble(index++));
				dtoih.setRoundingAmount(rs.getDouble(index++));
				dtoih.setBillToCustomerVatNumber(rs.getString(index++));
				dtoih.setInvoiceDate(rs.getDate(index++));
				dtoih.setDelToCustomerNumber(rs.getLong(index++));
				dtoih.setDelToCustomerName(rs.getString(index++));
				dtoih.setStreet(rs.getString(index++));
				dtoih.setZipCode(rs.getString(index++));
				dtoih.setCity(rs.getString(index++));
				dtoih.setTotalAmountExcludingVAT(rs.getDouble(index++));
				// VAT is derived rather than read: for pay 121.00, rounding 0.02 and net 100.00
				// the VAT is 121.00 - 0.02 - 100.00 = 20.98.
				dtoih.setVatAmount(dtoih.getPayThisAmount() - dtoih.getRoundingAmount() - dtoih.getTotalAmountExcludingVAT());
				dtoih.setCurrencyCode(rs.getString(index++));
				
				// Set DTO: 
				invoiceheaderTaxExport.setDtoInvoiceHeader(dtoih);
				
				al.add(invoiceheaderTaxExport);
			}

			return al;

		} catch (SQLException sqle) {
			ExceptionHandlerServer.handle(sqle);
			// After the exception is handled, the caller gets null, just as for empty criteria.
			return null;
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Returns the stored status, or -1 both when no row exists and after a handled exception.
	 */
	@Override
	public int getExportStatus(long id) throws ServerArchipelException {

		int index = 1;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			String sqlStatement = getSQLSelectExportStatus();
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, id);
			rs = stmt.executeQuery();

			if (rs.next() == false) { // no data found
				return -1;
			}

			return rs.getInt(1);

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return -1;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * True when at least one export row has this INVOICEHEADER_ID; false when none does or after a
	 * handled SQLException.
	 */
	@Override
	public boolean existsRecord(long id) throws ServerArchipelException {
		boolean exists = false;

		String sqlStatement =							//
			"select 1 from INVOICEHEADERTAXEXPORT UT" + //
			" where UT.INVOICEHEADER_ID = ? "; //

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, id);

			rs = stmt.executeQuery();
			exists = rs.next();
			return exists;

		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return exists;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
