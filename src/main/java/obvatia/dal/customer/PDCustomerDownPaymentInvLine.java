/*
 * Reads and writes CUSTOMERDOWNPAYMENTINVLINE rows, each linking a customer down payment (the
 * parent) to an invoice line and, once credited, to a credit invoice line, keyed by the down
 * payment ID and invoice line ID together. The insert, update and delete SQL go to PDPOChild in
 * the constructor, and create and store only bind parameters and execute statements they are
 * handed. loadAll and load read rows back as objects that hold little more than IDs.
 * setLinesToInvoiced writes a batch of lines, getLinesToInvoice picks still-uncredited lines for a
 * customer with their cost center amounts negated, and getCustomerDownPaymentHistoryLines lists
 * original and credit lines together with invoice header details. Methods that open statements
 * take the connection from Transaction.getConnection and pass failures to
 * ExceptionHandlerServer.handle.
 */
package obvatia.dal.customer;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerDownPayment;
import obvatia.bl.customer.CustomerDownPaymentInvLine;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.Status;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDInvoiceLine;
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
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public final class PDCustomerDownPaymentInvLine extends PDPOChild<CustomerDownPaymentInvLine> implements IPDCustomerDownPaymentInvLine
{
	/**
	 * Gives getLinesToInvoice the cost center report lines and cost center invoice lines of each
	 * invoice line it returns.
	 */
	private IPDInvoiceLine pdInvoiceLine;
	
	public PDCustomerDownPaymentInvLine()
	{
		// Insert binds parent, invoice line, credit line, user, timestamp, and update binds credit
		// line, user, timestamp, then the two key columns; createOrStore and setLinesToInvoiced
		// bind in exactly these orders.
		super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
	}
	@Override
	public ArrayList<CustomerDownPaymentInvLine> loadAll(long parentID) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmtLoadAll = null;
		ResultSet rs = null;
		ArrayList<CustomerDownPaymentInvLine> al = null;
		
		
		try
		{
			// Rows are filtered by the parent down payment ID alone, so an empty list means the
			// down payment has no linked invoice lines.
			String loadAll = getSQLSelectAll();
			stmtLoadAll = con.prepareStatement(loadAll);
			int index = 1;
			stmtLoadAll.setLong(index++, parentID);
			
			rs = stmtLoadAll.executeQuery();
			al = new ArrayList<CustomerDownPaymentInvLine>();
			while(rs.next())
			{
				CustomerDownPaymentInvLine customerdownpaymentinvline = new CustomerDownPaymentInvLine();
				index = 1;
				// Linked objects are built from their IDs only; no other invoice or down payment
				// fields are loaded here.
				customerdownpaymentinvline.setCustomerDownPayment(new CustomerDownPayment(rs.getLong(index++)));
				customerdownpaymentinvline.setInvoiceLine(new InvoiceLineVarious(rs.getLong(index++)));
				long id = rs.getLong(index++);
                // getLong returns 0 for SQL NULL, so wasNull is what tells "not yet credited"
                // (null credit line) from a credit line with ID 0.
                if (rs.wasNull()) customerdownpaymentinvline.setCreditInvoiceLine(null);
                else customerdownpaymentinvline.setCreditInvoiceLine(new InvoiceLineVarious(id));
				customerdownpaymentinvline.setSystemUserID(rs.getLong(index++));
				customerdownpaymentinvline.setTimestamp(rs.getTimestamp(index++));
				al.add(customerdownpaymentinvline);
			}
		} catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		} finally
		{
			try
			{
				DbUtils.close(rs);
				if (stmtLoadAll != null)
					stmtLoadAll.close();		
			} catch (Exception e)
			{
				ExceptionHandlerServer.handle(e);
			}
		}
		
		return al;
		
	}
	@Override
	public void load(CustomerDownPaymentInvLine customerdownpaymentinvline) throws ServerArchipelException
	{
		int index = 1;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try
		{
			String sqlStatement = getSQLSelectOneRecord();
			stmt = con.prepareStatement(sqlStatement);
			// Both key parts must be set on the passed object; the query matches the composite key
			// of down payment ID and invoice line ID.
			stmt.setLong(1, customerdownpaymentinvline.getCustomerDownPayment().getID());
			stmt.setLong(2, customerdownpaymentinvline.getInvoiceLine().getID());
			
			rs = stmt.executeQuery();
			// A missing row is raised as an SQLException carrying
			// ExceptionHandlerServer.NO_DATA_FOUND as its vendor code, so the handler can treat it
			// as "not found".
			if (! rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			index = 1;
			customerdownpaymentinvline.setCustomerDownPayment(new CustomerDownPayment(rs.getLong(index++)));
			customerdownpaymentinvline.setInvoiceLine(new InvoiceLineVarious(rs.getLong(index++)));
			long id = rs.getLong(index++);
            if (rs.wasNull()) customerdownpaymentinvline.setCreditInvoiceLine(null);
            else customerdownpaymentinvline.setCreditInvoiceLine(new InvoiceLineVarious(id));
			customerdownpaymentinvline.setSystemUserID(rs.getLong(index++));
			customerdownpaymentinvline.setTimestamp(rs.getTimestamp(index++));
		} catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
			return;		
		} finally
		{
			DbUtils.close(rs, stmt);
		}		
	}
	public long createOrStore(PreparedStatement stmt, long parentID, CustomerDownPaymentInvLine customerdownpaymentinvline, long sysUserID, boolean createOperation)	throws SQLException
	{
		// Rows have a composite key and no generated ID, so the returned ID stays 0 for both
		// create and store.
		long id = 0L;
	    int index = 1;
	    // Create binds 1 = parentID and 2 = invoice line ID; store skips these and starts at the
	    // credit line, so parameter numbers shift by two between the modes.
	    if (createOperation)
	    {
	    	stmt.setLong(index++, parentID);
	        stmt.setLong(index++, customerdownpaymentinvline.getInvoiceLine().getID());
	    }
	    if (customerdownpaymentinvline.getCreditInvoiceLine() == null)
	    	stmt.setNull(index++, Types.NUMERIC);
	    else stmt.setLong(index++, customerdownpaymentinvline.getCreditInvoiceLine().getID());
	    stmt.setLong(index++, sysUserID);
		// The stored timestamp is the current time, not the timestamp held on the object.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
	    if (! createOperation)
	    {
			// For store, the key comes from the object's own down payment rather than parentID,
			// filling update parameters 4 and 5.
			stmt.setLong(index++, customerdownpaymentinvline.getCustomerDownPayment().getID());
			stmt.setLong(index++, customerdownpaymentinvline.getInvoiceLine().getID());
	    }

		int rows = stmt.executeUpdate();

		// Only an update with zero affected rows is treated as "not found"; the insert row count
		// is not checked.
		if (! createOperation && rows == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			
		return id;
	}
	@Override
	public long create(PreparedStatement stmt, long parentID, CustomerDownPaymentInvLine customerdownpaymentinvline, long sysUserID)	throws SQLException
	{
		return createOrStore(stmt, parentID, customerdownpaymentinvline, sysUserID, true);
	}
	@Override
	public void store(PreparedStatement stmt, long parentID, CustomerDownPaymentInvLine customerdownpaymentinvline, long sysUserID)	throws SQLException
	{
		createOrStore(stmt, parentID, customerdownpaymentinvline, sysUserID, false);
	}
	@Override
	public long getParentID(PersistentObject po)
	{
		// The parent key of a row is its down payment ID, matching the first insert parameter.
		CustomerDownPaymentInvLine customerdownpaymentinvline = (CustomerDownPaymentInvLine) po;
		return customerdownpaymentinvline.getCustomerDownPayment().getID();
	}
	@Override
	public String getErrorMessage(PersistentObject po)
	{
		CustomerDownPaymentInvLine customerdownpaymentinvline = (CustomerDownPaymentInvLine) po;
		// The object's toString is the whole message text.
		return customerdownpaymentinvline.toString();
	}
	
	private static String getSQLSelectAll()
	{
		return " select CUSTOMERDOWNPAYMENT_ID, INVOICELINE_ID, CREDITINVOICELINE_ID, SYSTEMUSER_ID, TIMESTAMP " +
		 " from CUSTOMERDOWNPAYMENTINVLINE " +
		 " where CUSTOMERDOWNPAYMENT_ID = ?";
	}
	private static String getSQLSelectOneRecord()
	{
		return " select CUSTOMERDOWNPAYMENT_ID, INVOICELINE_ID, CREDITINVOICELINE_ID, SYSTEMUSER_ID, TIMESTAMP " +
		 " from CUSTOMERDOWNPAYMENTINVLINE " +
		 " where CUSTOMERDOWNPAYMENT_ID = ? and INVOICELINE_ID = ?";
	}
    private static String getSQLInsert()
    {
    	return " insert into CUSTOMERDOWNPAYMENTINVLINE " +
    	 " (CUSTOMERDOWNPAYMENT_ID, INVOICELINE_ID, CREDITINVOICELINE_ID, SYSTEMUSER_ID, TIMESTAMP ) " +
    	 " values ( " + getParams(5) + " )";    	 	
    }
    private static String getSQLUpdate()
    {
    	return " update CUSTOMERDOWNPAYMENTINVLINE " +
    	 " set  CREDITINVOICELINE_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
    	 " where CUSTOMERDOWNPAYMENT_ID = ? and INVOICELINE_ID = ?";
    }
    private static String getSQLDelete()
    {
    	return " delete from CUSTOMERDOWNPAYMENTINVLINE where CUSTOMERDOWNPAYMENT_ID = ? and INVOICELINE_ID = ?";
    }
	@Override
	public void setLinesToInvoiced(List<CustomerDownPaymentInvLine> allCdnpInvLines, boolean create) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;	
		
		try
		{
			// create chooses between inserting every line and updating the credit link of existing
			// rows; one prepared statement is reused, with its parameters rebound on each pass.
			if (create)
			{
				stmt = con.prepareStatement(getSQLInsert());
				for(CustomerDownPaymentInvLine customerDownPaymentInvLine : allCdnpInvLines)
				{
					int index = 1;
					// Inserts key each row by the linked down payment's ID.
					stmt.setLong(index++, customerDownPaymentInvLine.getCustomerDownPayment().getID());
					stmt.setLong(index++, customerDownPaymentInvLine.getInvoiceLine().getID());
					if (customerDownPaymentInvLine.getCreditInvoiceLine() == null)
						stmt.setNull(index++, Types.NUMERIC);
					else stmt.setLong(index++, customerDownPaymentInvLine.getCreditInvoiceLine().getID());
					// The user ID comes from getSysUserID rather than from the line, and every row
					// gets the time at which it is bound.
					stmt.setLong(index++, getSysUserID());
					stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
					
					stmt.executeUpdate();
				}
			} else
			{
				stmt = con.prepareStatement(getSQLUpdate());
				for(CustomerDownPaymentInvLine customerDownPaymentInvLine : allCdnpInvLines)
				{
					int index = 1;
					if (customerDownPaymentInvLine.getCreditInvoiceLine() == null)
						stmt.setNull(index++, Types.NUMERIC);
					else stmt.setLong(index++, customerDownPaymentInvLine.getCreditInvoiceLine().getID());
					stmt.setLong(index++, getSysUserID());
					stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
					// In update mode the line's own ID is bound as CUSTOMERDOWNPAYMENT_ID;
					// getLinesToInvoice builds its lines with the down payment ID as their own ID,
					// so lines from there fit this binding.
					stmt.setLong(index++, customerDownPaymentInvLine.getID());
					stmt.setLong(index++, customerDownPaymentInvLine.getInvoiceLine().getID());
					
					stmt.executeUpdate();
				}
			}
		} catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		} finally
		{
			DbUtils.close(stmt);		
		}		
	}
	@Override
	public ArrayList<CustomerDownPaymentInvLine> getLinesToInvoice(long customerID, java.sql.Date endDate) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;	
		ArrayList<CustomerDownPaymentInvLine> al = new ArrayList<CustomerDownPaymentInvLine>();
		ResultSet rs = null;
		// Only down payment lines with no credit line yet are returned, for finalised, uncredited
		// invoices of the given customer whose end date is on or before endDate, restricted by
		// invoice type, line type and line subtype.
		String selectLinesToInvoice = "SELECT CDP.CUSTOMERDOWNPAYMENT_ID, IL.INVOICELINE_ID, IL.AMOUNT, IL.PRICE, IL.BILLEDQTY, IH.INVOICENUMBER\n" + 
								" FROM CUSTOMERDOWNPAYMENT CDP, CUSTOMERDOWNPAYMENTINVLINE CDPIL, INVOICELINE IL, INVOICEHEADER IH\n" + 
								" WHERE CDP.CUSTOMER_ID = ? AND CDP.CUSTOMERDOWNPAYMENT_ID = CDPIL.CUSTOMERDOWNPAYMENT_ID\n" +
								" AND CDPIL.CREDITINVOICELINE_ID IS NULL AND CDPIL.INVOICELINE_ID = IL.INVOICELINE_ID\n" + 
								" AND IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID AND IH.INVOICETYPE = ? AND IL.INVOICELINETYPE_ID = ? AND IL.INVOICELINESUBTYPE = ? AND IH.STATUS_ID = ? AND IH.ENDDATE <= ? AND IH.CREDITED = ? ";
		
		try
		{
			stmt = con.prepareStatement(selectLinesToInvoice);
			// The finalised status ID is looked up in the session's locale and bound as the header
			// status filter.
			long finalisedStatusID = AppServer.getInstance().getStatusID("IN", "2", getSession().getLocale());
			
			int index = 1;
			
			stmt.setLong(index++, customerID);
			stmt.setLong(index++, 8L);
			stmt.setLong(index++, 32L);
			stmt.setLong(index++, 0L);
			stmt.setLong(index++, finalisedStatusID);
			stmt.setDate(index++, endDate);
			stmt.setLong(index++, 0L);
			rs = stmt.executeQuery();
			
			while(rs.next())
			{
				int idx = 1;
				// The object's own ID is set to the down payment ID, which setLinesToInvoiced
				// later binds as the key when updating.
				CustomerDownPaymentInvLine cdpil = new CustomerDownPaymentInvLine(rs.getLong(idx++));
				InvoiceLine il = new InvoiceLineVarious(rs.getLong(idx++));
				il.setAmount(rs.getDouble(idx++));
				il.setPrice(rs.getDouble(idx++));
				il.setBilledQty(rs.getDouble(idx++));
				// The sixth column is the invoice number, and it is stored as the invoice line's
				// remark.
				il.setRemark(rs.getString(idx++));
				
				// Two further lookups run for every result row while this result set is still
				// open.
				ArrayList<CostCenterReport> costCenterReportLines = pdInvoiceLine.getCostCenterReportLines(il.getID());
				ArrayList<CostCenterInvoiceLine> costCenterInvoiceLines = pdInvoiceLine.getCostCenterInvoiceLines(il.getID());
				CostCenter cc = null;
				for(CostCenterReport cr : costCenterReportLines)
				{
					// Cost center amounts are negated so they reverse the original allocation; the
					// line's amount, price and billed quantity keep their stored signs.
					cr.setAmount(-cr.getAmount());
					// After the loop cc holds the cost center of the last report line, or null
					// when there are none.
					cc = cr.getCostCenter();
				}
				for(CostCenterInvoiceLine cil : costCenterInvoiceLines)
					cil.setAmount(-cil.getAmount());
				
				il.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
				il.setAllCostCenterReportLines(costCenterReportLines);
				
				cdpil.setInvoiceLine(il);
				// A new down payment object with no ID carries only the cost center; the down
				// payment ID sits on the line itself.
				cdpil.setCustomerDownPayment(new CustomerDownPayment());
				cdpil.getCustomerDownPayment().setCostCenter(cc);
				
				al.add(cdpil);
			}
		} catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		} finally
		{
			DbUtils.close(rs, stmt);		
		}
		return al;
	}
	@Override
	public ArrayList<CustomerDownPaymentInvLine> getCustomerDownPaymentHistoryLines(SelectionCriteria sc) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;	
		ResultSet rs = null;
		ArrayList<CustomerDownPaymentInvLine> al = null;
		
		// A missing customer_ID condition leaves -1, which drops the customer filter; the value
		// must be a Long.
		SelectionCriteria.ConditionObject co = sc.getConditionForField("customer_ID");
		long customerID = -1L;
		if (co != null)
			customerID = (Long) co.value;
		
		// A missing showFrom condition leaves the date unfiltered; the value must be a
		// java.sql.Date.
		co = sc.getConditionForField("showFrom");
		Date fromDate = null;
		if (co != null)
			fromDate = (Date) co.value;
		
		try
		{
			// The first half joins the down payment lines to their original invoice lines and the
			// second half to their credit lines, so a credited line yields two rows, one for each
			// invoice.
			String sqlStatement = "SELECT cdpil.CUSTOMERDOWNPAYMENT_ID, " + 
			"\t\t\t\til.INVOICELINE_ID, " + 
			"\t\t\t\tih.INVOICEHEADER_ID, " + 
			"\t\t\t\tih.INVOICEDATE," + 
			"        ih.INVOICENUMBER," + 
			"        ih.SPLITUPCODE," + 
			"        ih.SPLITUPDESCRIPTION, " + 
			"\t\t\t\tih.CREDITED, " + 
			"\t\t\t\tih.INVOICETYPE," + 
			"        IL.AMOUNT," + 
			"        cdpil.CREDITINVOICELINE_ID," +
			"       ih.STATUS_ID," + 
			"        st.CODE, " + PDPOChild.getCFsDescriptionSubSelect("st.STATUS_ID", "STATUS") + 
			", " + 
			"\t\t\t\tih.BILLTOCUSTOMER_LINK_ID," + 
			"        ih.BILLTOCUSTOMERNUMBER," + 
			"        ih.BILLTOCUSTOMERNAME," + 
			"        cdpil.SYSTEMUSER_ID," + 
			"        cdpil.TIMESTAMP" +
			"   FROM CUSTOMERDOWNPAYMENT cdp, CUSTOMERDOWNPAYMENTINVLINE cdpil, INVOICELINE il, INVOICEHEADER ih, STATUS st" +
			"  WHERE cdp.CUSTOMERDOWNPAYMENT_ID = cdpil.CUSTOMERDOWNPAYMENT_ID " +
			" \tAND cdpil.INVOICELINE_ID = il.INVOICELINE_ID" +
			"    AND il.INVOICEHEADER_ID = ih.INVOICEHEADER_ID " +
			"\t\tAND ih.STATUS_ID = st.STATUS_ID "
			+(customerID != -1L ? " and cdp.CUSTOMER_ID = ?" : "")
			+(fromDate != null ? " and ih.INVOICEDATE >= ?" : "")
			+
			"UNION ALL " + 
			"SELECT cdpil.CUSTOMERDOWNPAYMENT_ID, " + 
			"\t\t\t\til.INVOICELINE_ID, " + 
			"\t\t\t\tih.INVOICEHEADER_ID, " + 
			"\t\t\t\tih.INVOICEDATE," + 
			"        ih.INVOICENUMBER," + 
			"        ih.SPLITUPCODE," + 
			"        ih.SPLITUPDESCRIPTION, " + 
			"\t\t\t\tih.CREDITED, " + 
			"\t\t\t\tih.INVOICETYPE," + 
			"        IL.AMOUNT," + 
			"        cdpil.CREDITINVOICELINE_ID," +
			"       ih.STATUS_ID," + 
			"        st.CODE, " + PDPOChild.getCFsDescriptionSubSelect("st.STATUS_ID", "STATUS") + 
			", " + 
			"\t\t\t\tih.BILLTOCUSTOMER_LINK_ID," + 
			"        ih.BILLTOCUSTOMERNUMBER," + 
			"        ih.BILLTOCUSTOMERNAME," + 
			"        cdpil.SYSTEMUSER_ID," + 
			"        cdpil.TIMESTAMP" +
			"   FROM CUSTOMERDOWNPAYMENT cdp, CUSTOMERDOWNPAYMENTINVLINE cdpil, INVOICELINE il, INVOICEHEADER ih, STATUS st" +
			"  WHERE cdp.CUSTOMERDOWNPAYMENT_ID = cdpil.CUSTOMERDOWNPAYMENT_ID " +
			"\t\tAND cdpil.CREDITINVOICELINE_ID = il.INVOICELINE_ID" +
			"    AND il.INVOICEHEADER_ID = ih.INVOICEHEADER_ID " +
			"\t\tAND ih.STATUS_ID = st.STATUS_ID "
			+(customerID != -1L ? " and cdp.CUSTOMER_ID = ?" : "")
			+(fromDate != null ? " and ih.INVOICEDATE >= ?" : "");
			
			stmt = con.prepareStatement(sqlStatement);

			long languageID = getSession().getCurrentLanguage().getID();
			// both halves of the UNION take the same parameters: language, optional customer, optional date
			int paramsPerSelect = 1 + (customerID != -1L ? 1 : 0) + (fromDate != null ? 1 : 0);
			int index = 1;
			stmt.setLong(index, languageID);
			stmt.setLong(index + paramsPerSelect, languageID);
			index++;
			if (customerID != -1L)
			{
				stmt.setLong(index, customerID);
				stmt.setLong(index + paramsPerSelect, customerID);
				index++;
			}
			if (fromDate != null)
			{
				stmt.setDate(index, fromDate);
				stmt.setDate(index + paramsPerSelect, fromDate);
				index++;
			}
			
			rs = stmt.executeQuery();
			// getFetchSize is the driver's fetch size, not the number of rows, so it only sets the
			// starting capacity.
			al = new ArrayList<CustomerDownPaymentInvLine>(rs.getFetchSize());
			while(rs.next())
			{
				index = 1;
				CustomerDownPaymentInvLine customerDownPaymentInvLine = new CustomerDownPaymentInvLine();				
				customerDownPaymentInvLine.setCustomerDownPayment(new CustomerDownPayment(rs.getLong(index++)));
				// In second-half rows this column is the credit invoice line's ID, so the invoice
				// line and header are those of the credit invoice.
				customerDownPaymentInvLine.setInvoiceLine(new InvoiceLineVarious(rs.getLong(index++)));
				customerDownPaymentInvLine.getInvoiceLine().setInvoiceHeader(new InvoiceHeader(rs.getLong(index++)));
				customerDownPaymentInvLine.getInvoiceLine().getInvoiceHeader().setInvoiceDate(rs.getDate(index++));
				customerDownPaymentInvLine.getInvoiceLine().getInvoiceHeader().setInvoiceNumber(rs.getLong(index++));
				customerDownPaymentInvLine.getInvoiceLine().getInvoiceHeader().setSplitUpCode(rs.getString(index++));
				customerDownPaymentInvLine.getInvoiceLine().getInvoiceHeader().setSplitUpDesc(rs.getString(index++));
				customerDownPaymentInvLine.getInvoiceLine().getInvoiceHeader().setCredited(rs.getInt(index++));
				customerDownPaymentInvLine.getInvoiceLine().getInvoiceHeader().setInvoiceType(rs.getInt(index++));
				customerDownPaymentInvLine.getInvoiceLine().setAmount(rs.getDouble(index++));
				long id = rs.getLong(index++);
                if (rs.wasNull()) customerDownPaymentInvLine.setCreditInvoiceLine(null);
                else customerDownPaymentInvLine.setCreditInvoiceLine(new InvoiceLineVarious(id));
				// The header's status gets its ID and code here and one description in the session
				// language from the subselect column.
				customerDownPaymentInvLine.getInvoiceLine().getInvoiceHeader().setStatus(new Status(rs.getLong(index++)));
				customerDownPaymentInvLine.getInvoiceLine().getInvoiceHeader().getStatus().setCode(rs.getString(index++));
				
				DescriptionObject dobj = new DescriptionObject();
				dobj.setDescription(rs.getString(index++));
				dobj.setLanguage(new Language(languageID));
				customerDownPaymentInvLine.getInvoiceLine().getInvoiceHeader().getStatus().addDescription(dobj);

				// The bill-to customer gets ID, number and name from the invoice header, not from
				// the down payment.
				customerDownPaymentInvLine.getInvoiceLine().getInvoiceHeader().setBillToCustomer(new Customer(rs.getLong(index++)));
				customerDownPaymentInvLine.getInvoiceLine().getInvoiceHeader().getBillToCustomer().setNumber(rs.getLong(index++));
				customerDownPaymentInvLine.getInvoiceLine().getInvoiceHeader().getBillToCustomer().setName(rs.getString(index++));
				customerDownPaymentInvLine.setSystemUserID(rs.getLong(index++));
				customerDownPaymentInvLine.setTimestamp(rs.getTimestamp(index++));
				
				al.add(customerDownPaymentInvLine);
			}
			
		} catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		} finally
		{
			DbUtils.close(rs, stmt);		
		}
		return al;
	}
}
