/*
 * Reads and writes customer down-payment rows in the CUSTOMERDOWNPAYMENT table and answers the
 * checks that invoicing and validation ask about them. The constructor hands the insert, update
 * and delete statements to the parent class, which drives create and store through the prepared
 * statement it passes in, so createOrStore must bind values in exactly the column order of those
 * statements. Loading comes in two depths: loadAll joins cost center, invoice frequency and
 * payment terms with their codes and descriptions, while load and loadDetails fill IDs first and
 * the referenced objects after. Every query takes its connection from the shared Transaction and
 * routes failures to ExceptionHandlerServer.
 */
package obvatia.dal.customer;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerDownPayment;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.PaymentTerms;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDCustomerDownPayment extends PDPOChild<CustomerDownPayment> implements IPDCustomerDownPayment
{
    /**
     * Single-record select, built once when the class is loaded; load binds only the record ID to
     * it.
     */
    private static final String
            LOAD        = getSQLSelectOneRecord();
    public PDCustomerDownPayment()
    {
        // The three statements are fixed for the life of the object; createOrStore's parameter
        // order depends on their column lists.
        super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
    }
    /**
     * Returns every down payment of one customer with its referenced objects partly filled in:
     * codes, descriptions in the session language, the currency's amount decimals and the invoice
     * frequency number.
     */
    public ArrayList<CustomerDownPayment> loadAll(long parentID) throws ServerArchipelException
    {
        Connection          con = Transaction.getConnection();
        PreparedStatement   stmt = null;
        ResultSet           rs= null;
        ArrayList<CustomerDownPayment> al = null;
        try
        {
            String sqlStatement = " select" ;
            sqlStatement += " cdp.CUSTOMERDOWNPAYMENT_ID, " ;
            sqlStatement += " cdp.CUSTOMER_ID, " ;
            // Scalar subselect that reads the customer's currency decimals once per row; it needs
            // the customer ID as its own placeholder, separate from the one in the where clause.
            sqlStatement += " (select c.INVOICEAMOUNTDECIMALS from CURRENCY c, CUSTOMER cust where c.CURRENCY_ID = cust.CURRENCY_ID and cust.CUSTOMER_ID = ?), " ;
            sqlStatement += " cdp.STARTDATE, " ;
            sqlStatement += " cdp.ENDDATE, " ;
            sqlStatement += " cdp.COSTCENTER_ID, " ;
            sqlStatement += " cc.CODE, " ;
            sqlStatement += " cc.DESCRIPTION, " ;
            sqlStatement += " cdp.AMOUNT, " ;
            sqlStatement += " cdp.INVOICEFREQUENCY_ID, " ;
            sqlStatement += PDPOChild.getCFsDescriptionSubSelect("cdp.INVOICEFREQUENCY_ID", "INVOICEFREQUENCY") ; // getting description for invoice freq
            sqlStatement += ", " ;
            sqlStatement += " if.FACTORYDESCRIPTION, " ;
            sqlStatement += " if.INVOICEFREQUENCYNUMBER, " ;
            sqlStatement += " cdp.PAYMENTTERMS_ID, " ;
            sqlStatement += " pt.CODE, " ;
		    sqlStatement += PDPOChild.getCFsDescriptionSubSelect("cdp.PAYMENTTERMS_ID", "PAYMENTTERMS"); // getting description for PAYMENTTERMS
            sqlStatement += ", " ;
            sqlStatement += " cdp.SYSTEMUSER_ID, " ;
            sqlStatement += " cdp.TIMESTAMP " ;
            // Plain inner joins, so a down payment whose cost center, invoice frequency or payment
            // terms row is missing is left out of the list.
            sqlStatement += " from CUSTOMERDOWNPAYMENT cdp, INVOICEFREQUENCY if, COSTCENTER cc, PAYMENTTERMS pt " ;
            sqlStatement += " where cdp.CUSTOMER_ID = ? " ;
            sqlStatement += "   and cdp.COSTCENTER_ID = cc.COSTCENTER_ID " ;
            sqlStatement += "   and cdp.INVOICEFREQUENCY_ID = if.INVOICEFREQUENCY_ID " ;
            sqlStatement += "\t and cdp.PAYMENTTERMS_ID = pt.PAYMENTTERMS_ID";

            stmt= con.prepareStatement(sqlStatement);
			// The description subselects return text for the session's current language only,
			// which is why the same ID is later stamped onto each DescriptionObject.
			long languageID	= getSession().getCurrentLanguage().getID(); 
            // The bindings follow the placeholder order of the statement: customer for the
            // currency subselect, the language twice (once for each description subselect), then
            // the customer for the where clause.
            stmt.setLong                (1, parentID);
            stmt.setLong                (2, languageID);
            stmt.setLong                (3, languageID);
            stmt.setLong                (4, parentID);
        	rs= stmt.executeQuery();
       		// The fetch size serves only as the starting capacity; the list grows as rows are
       		// added.
       		al= new ArrayList<CustomerDownPayment>(rs.getFetchSize());
        	while (rs.next())
        	{
        	    long id         = rs.getLong(1);
				// The ID in column 1 has already been read, so the cursor index is moved to 2
				// before the remaining columns are read in select order.
				int index		= 1;
                index++;
                CustomerDownPayment customerDownPayment = new CustomerDownPayment(id);
                customerDownPayment.setCustomer(new Customer(rs.getLong(index++)));
                // A bare Currency is attached only to carry the decimals value from the subselect;
                // its other fields stay unset.
                customerDownPayment.getCustomer().setCurrency(new Currency());
                customerDownPayment.getCustomer().getCurrency().setInvoiceAmountDecimals(rs.getInt(index++));
                customerDownPayment.setStartDate(rs.getDate(index++));
                customerDownPayment.setEndDate(rs.getDate(index++));
                customerDownPayment.setCostCenter(new CostCenter(rs.getLong(index++)));
                customerDownPayment.getCostCenter().setCode(rs.getString(index++));
                customerDownPayment.getCostCenter().setDescription(rs.getString(index++));
                customerDownPayment.setAmount(rs.getDouble(index++));
                customerDownPayment.setInvoiceFrequency(new InvoiceFrequency(rs.getLong(index++)));
                DescriptionObject dobj = new DescriptionObject();
                dobj.setDescription(rs.getString(index++));
                // Each description is tagged with the language it was selected in, so callers can
                // look it up by language on the invoice frequency.
                dobj.setLanguage(new Language(languageID));
                customerDownPayment.getInvoiceFrequency().addDescription(dobj);
                customerDownPayment.getInvoiceFrequency().setFactoryDescription(rs.getString(index++));
                customerDownPayment.getInvoiceFrequency().setInvoiceFrequencyNumber(rs.getInt(index++));
                customerDownPayment.setPaymentTerms(new PaymentTerms(rs.getLong(index++)));
                customerDownPayment.getPaymentTerms().setCode(rs.getString(index++));
                dobj = new DescriptionObject();
                dobj.setDescription(rs.getString(index++));
                dobj.setLanguage(new Language(languageID));
                customerDownPayment.getPaymentTerms().addDescription(dobj);
                customerDownPayment.setSystemUserID(rs.getLong(index++));
                customerDownPayment.setTimestamp(rs.getTimestamp(index++));
			    al.add								(customerDownPayment);
		    }
        }
   	    catch (Exception e){ExceptionHandlerServer.handle(e);}	
	    finally{DbUtils.close(rs, stmt);}
	    // If the handler returns instead of throwing, this can be null, because the list is
	    // created only after the query succeeds.
	    return al;
	 }
    /**
     * Tells the parent class which customer owns the record. It gives -1 when the object or its
     * customer is null.
     */
    protected long getParentID(PersistentObject po)
    {
        CustomerDownPayment cdp = (CustomerDownPayment)po;
        if (cdp != null && cdp.getCustomer() != null)
            return cdp.getCustomer().getID();
        return -1;
    }
    @Override
    protected String getErrorMessage(PersistentObject po) {return null;}
    //------------------------------------  load  -------------------------------------------------------------------------------
    /* IPData method */
    @Override
    public void load(CustomerDownPayment customerDownPayment) throws ServerArchipelException
    {
        // The index starts at the single placeholder, the record ID, and is reset to 2 once the
        // row is found.
        int                 index		= 1;
        Connection          con	        = Transaction.getConnection();
        PreparedStatement   stmt        = null;
        ResultSet           rs          = null;
        try
        {
            stmt            = con.prepareStatement                  (LOAD);
            stmt.setLong    (index             , customerDownPayment.getID());
            rs              = stmt.executeQuery();
       		if (rs.next())
			{
				// Column 1 is the ID the caller already set, so reading starts at column 2. Only
				// IDs are set on the referenced objects; their codes and descriptions are left for
				// loadDetails.
				index		= 2;
                customerDownPayment.setCustomer     (new Customer(rs.getLong(index++)));
                customerDownPayment.setStartDate    (rs.getDate(index++));
                customerDownPayment.setEndDate      (rs.getDate(index++));
                customerDownPayment.setCostCenter   (new CostCenter(rs.getLong(index++)));
                customerDownPayment.setAmount       (rs.getDouble(index++));
                customerDownPayment.setInvoiceFrequency(new InvoiceFrequency(rs.getLong(index++)));
                customerDownPayment.setPaymentTerms (new PaymentTerms(rs.getLong(index++)));
                customerDownPayment.setSystemUserID(rs.getLong(index++));
                customerDownPayment.setTimestamp    (rs.getTimestamp(index++));
			}
    		else throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
   	    catch (Exception e){ExceptionHandlerServer.handle(e);}
	    finally{try{DbUtils.close(rs, stmt);}catch(Exception e){ExceptionHandlerServer.handle(e);}}
    }
    /* IPDPOChild Interface */
    @Override
    public void loadDetails(CustomerDownPayment customerDownPayment) throws ServerArchipelException
    {
        // load must run first, because these four objects are created there with only their IDs
        // set.
        genericLoadInfo(customerDownPayment.getCustomer             ());
        genericLoadInfo(customerDownPayment.getCostCenter           ());
        genericLoadInfo(customerDownPayment.getInvoiceFrequency     ());
        genericLoadInfo(customerDownPayment.getPaymentTerms         ());
    }
	
    //--------------------------------- create / store --------------------------------------------------------
    public long createOrStore(PreparedStatement stmt, long parentID, CustomerDownPayment customerDownPayment, long sysUserID, boolean createOperation) throws Exception
    {
        long id= 0;
        int index = 1;
        if (createOperation)
        {
            // Any failure to get the next ID is replaced by an SQLException carrying a localized
            // message, so the original cause is not passed on.
            try	{id = getTableNextID  (Transaction.getConnection(), "CUSTOMERDOWNPAYMENT");}
            catch (Exception ex){throw new SQLException(getResourceBundle().getString    ("msgFail_to_get_nextID"));}
            customerDownPayment.setID                   (id);
            // The ID is bound only on insert, where it is the first column; on update it goes last
            // for the where clause.
            stmt.setLong								(index++, 		customerDownPayment.getID());
        }
        stmt.setLong								(index++, 		parentID);
        stmt.setDate                                (index++,       customerDownPayment.getStartDate());
        stmt.setDate                                (index++,       customerDownPayment.getEndDate());
		stmt.setLong                                (index++,       customerDownPayment.getCostCenter().getID());
        stmt.setDouble                              (index++, 		customerDownPayment.getAmount());
        stmt.setLong                                (index++,       customerDownPayment.getInvoiceFrequency().getID());
		stmt.setLong                                (index++,       customerDownPayment.getPaymentTerms().getID());
		stmt.setLong								(index++,		sysUserID);
	    // The timestamp is always the server's current time and ignores any value already on the
	    // object.
	    stmt.setTimestamp							(index++, 		new Timestamp(System.currentTimeMillis()));
        if (!createOperation)
        {
            stmt.setLong                            (index++,       customerDownPayment.getID());
        }
        int rows = stmt.executeUpdate();
        // An update that touches no row means the record is gone, and this is reported with the
        // same NO_DATA_FOUND code that load uses.
        if (!createOperation && rows == 0)
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        return id;
    }
    /* IPDPOChild interface */
    @Override
    public long create(PreparedStatement stmt, long parentID, CustomerDownPayment customerDownPayment, long sysUserID) throws Exception {return createOrStore(stmt, parentID, customerDownPayment, sysUserID, true);}
    @Override
    public void store(PreparedStatement stmt, long parentID, CustomerDownPayment customerDownPayment, long sysUserID) throws Exception {createOrStore(stmt, parentID, customerDownPayment, sysUserID, false);}
    // sql statements
    private static String getSQLSelectOneRecord()
	{
		// Columns are selected in the order load reads them, with CUSTOMER_ID at position 2.
		return
            " select CUSTOMERDOWNPAYMENT_ID, CUSTOMER_ID, STARTDATE, ENDDATE, COSTCENTER_ID, AMOUNT," +
            " INVOICEFREQUENCY_ID, PAYMENTTERMS_ID, SYSTEMUSER_ID, TIMESTAMP " +
			" from CUSTOMERDOWNPAYMENT " +
			" where CUSTOMERDOWNPAYMENT_ID = ? ";
	}

    private static String getSQLInsert()
    {
        // The argument 10 matches the ten columns in the list, and createOrStore binds them in
        // that order starting with the new ID.
        return
            " insert into CUSTOMERDOWNPAYMENT " +
            " (CUSTOMERDOWNPAYMENT_ID, CUSTOMER_ID, STARTDATE, ENDDATE, COSTCENTER_ID, AMOUNT, INVOICEFREQUENCY_ID, PAYMENTTERMS_ID, SYSTEMUSER_ID, TIMESTAMP ) " +
            " values ( " + getParams(10) + " )";
    }
    private static String getSQLUpdate()
    {
        // The ID comes last in the where clause, which is why createOrStore binds it only after
        // the nine set values when storing.
        return
            " update CUSTOMERDOWNPAYMENT " +
            " set " +
            " CUSTOMER_ID = ?, STARTDATE = ?, ENDDATE = ?, COSTCENTER_ID = ?, AMOUNT = ?," +
            " INVOICEFREQUENCY_ID = ?, PAYMENTTERMS_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
            " where CUSTOMERDOWNPAYMENT_ID = ? ";
    }

	private static String getSQLDelete()
	{
		return " delete from CUSTOMERDOWNPAYMENT where CUSTOMERDOWNPAYMENT_ID = ? ";
	}
	/**
	* method to read all CustomerDownPayments for the Invoice creation
	*/
	@Override
    @SuppressWarnings("Duplicates")
	public ArrayList<CustomerDownPayment> getCustomerDownPaymentsForInvoice(long customerID, Date downPaymentDate) throws ServerArchipelException
    {
        // The list is created up front, so if the handler returns it is empty rather than null.
        Connection          con = Transaction.getConnection();
        PreparedStatement   stmt = null;
        ResultSet           rs= null;
        ArrayList<CustomerDownPayment> al = new ArrayList<CustomerDownPayment>();
        try
        {
            String sqlStatement = "" ;
			// The scalar subselect returns the invoice line linking this down payment to a
			// non-credited invoice (CREDITED = 0) whose end date equals the requested date. Its
			// being null or not is what marks the record as already invoiced.
			sqlStatement += "SELECT CDP.CUSTOMERDOWNPAYMENT_ID, CDP.COSTCENTER_ID, CDP.STARTDATE, CDP.INVOICEFREQUENCY_ID, CDP.AMOUNT, CDP.PAYMENTTERMS_ID, "; 
			sqlStatement += "(SELECT CDPIL.INVOICELINE_ID\n";
			sqlStatement += "          FROM CUSTOMERDOWNPAYMENTINVLINE CDPIL,\n";
			sqlStatement += "               INVOICELINE                    IL,\n";
			sqlStatement += "               INVOICEHEADER                  IH\n";
			sqlStatement += "         WHERE CDPIL.CUSTOMERDOWNPAYMENT_ID = CDP.CUSTOMERDOWNPAYMENT_ID\n";
			sqlStatement += "           AND IL.INVOICELINE_ID = CDPIL.INVOICELINE_ID\n";
			sqlStatement += "           AND IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID\n";
			sqlStatement += "           AND IH.ENDDATE = ? AND IH.CREDITED = ?) "; 
            sqlStatement += "  FROM CUSTOMERDOWNPAYMENT CDP\n";
            // Only records whose period contains the date are fetched, in start-date order with
            // the ID as tie-breaker, so the returned list keeps that order.
            sqlStatement += " WHERE CDP.CUSTOMER_ID = ? AND CDP.STARTDATE <= ? AND CDP.ENDDATE >= ? ORDER BY CDP.STARTDATE ASC, CDP.CUSTOMERDOWNPAYMENT_ID ASC";
            stmt= con.prepareStatement(sqlStatement);
            int idx = 1;
			// The binding order follows the placeholders: the date and 0 for the subselect, then
			// customer, date, date for the outer where clause.
			stmt.setDate									(idx ++, 	downPaymentDate);
			stmt.setLong									(idx ++, 	0);
            stmt.setLong                					(idx ++, 	customerID);  
			stmt.setDate									(idx ++, 	downPaymentDate);
			stmt.setDate									(idx ++, 	downPaymentDate);
        	rs= stmt.executeQuery();
        	while (rs.next())
        	{
        	    long id         = rs.getLong(1);
				int index		= 1;
                index++;
                CustomerDownPayment customerDownPayment = new CustomerDownPayment(id);
                customerDownPayment.setCostCenter   (new CostCenter(rs.getLong(index++)));
                customerDownPayment.setStartDate	(rs.getDate(index++));
                customerDownPayment.setInvoiceFrequency(new InvoiceFrequency(rs.getLong(index++)));
                customerDownPayment.setAmount       (rs.getDouble(index++));
                customerDownPayment.setPaymentTerms (new PaymentTerms(rs.getLong(index++)));
				// Payment terms details are loaded for every fetched row, including rows the date
				// check below then drops.
				genericLoadInfo(customerDownPayment.getPaymentTerms());
				// The value of column 7 is discarded; reading it is needed only so that wasNull
				// reports whether the subselect found an invoice line.
				rs.getLong(index++);
				customerDownPayment.setAlreadyInvoiced(!rs.wasNull());
				//check date
				if (isCustomerDownPaymentOnDate (customerDownPayment.getInvoiceFrequency(), customerDownPayment.getStartDate(), downPaymentDate))
					al.add(customerDownPayment);
		    }
        }
   	    catch (Exception e){ExceptionHandlerServer.handle(e);}	
	    finally{DbUtils.close(rs, stmt);}
	    return al;
	}
	/**
	 * Decides whether the date falls on the start date or on one of the dates reached by stepping
	 * one frequency period at a time from the start. For example, if each step added 30 days, a
	 * date 60 days after the start is matched on the second step. A date 45 days after the start
	 * is not, because the step goes from 30 to 60 and the loop then ends with false. When the
	 * first step already lies after the date, the loop body never runs and the result is false.
	 */
	public boolean isCustomerDownPaymentOnDate(InvoiceFrequency invoiceFrequency, Date startDate, Date downPaymentDate)
    {
		if (ABSDateUtils.compareSQLDates(startDate, downPaymentDate) == 0)
			return true;
		// the frequency number is taken from the invoice frequency id
		invoiceFrequency.setInvoiceFrequencyNumber((int)invoiceFrequency.getID());
		// compute the dates
		Date standardDownPaymentDate = invoiceFrequency.getNextDateForFrequency(startDate, 1);
		// The loop ends only once a step passes the date, so it relies on getNextDateForFrequency
		// moving the date forward on each call.
		while (ABSDateUtils.compareSQLDates(standardDownPaymentDate, downPaymentDate) <= 0)
		{
			if (ABSDateUtils.compareSQLDates(standardDownPaymentDate, downPaymentDate) == 0)
				return true;
			standardDownPaymentDate =invoiceFrequency.getNextDateForFrequency(standardDownPaymentDate, 1);
   		}
    	return false;
	}
	/* check if there's another customerDownPayment for the same customer / costcenter and overlapping period */
    @Override
	public boolean existsCustomerDownPaymentOverlap(long customerDownPaymentID, long customerID, long costCenterID, Date startDate, Date endDate) throws ServerArchipelException
    {
        Connection          con = Transaction.getConnection();
        PreparedStatement   stmt= null;
        ResultSet           rs  = null;
        try
        {
            String sqlStatement = "" ;
			// The record being checked is excluded by its ID, so editing a record does not clash
			// with its own stored period. For a new record, an ID that no stored row has leaves
			// every row eligible.
			sqlStatement += " SELECT cdp.CUSTOMERDOWNPAYMENT_ID ";
			sqlStatement += " FROM CUSTOMERDOWNPAYMENT cdp ";  
	        sqlStatement += " WHERE cdp.CUSTOMERDOWNPAYMENT_ID != ?\t \t";
            sqlStatement += "AND cdp.CUSTOMER_ID = ? ";   
            sqlStatement += "   AND cdp.COSTCENTER_ID = ? ";
			// The three tests catch a stored period that ends inside the new one, starts inside
			// it, or covers it entirely; all bounds are inclusive. For a new period of days 10 to
			// 20, a stored period of days 5 to 10 matches the first test and one of days 1 to 30
			// matches the third.
			sqlStatement += "   AND ((cdp.ENDDATE >= ? AND cdp.ENDDATE <= ?) OR ";
			sqlStatement += "       (cdp.STARTDATE >= ? AND cdp.STARTDATE <= ?) OR ";
			sqlStatement += "       (cdp.STARTDATE <= ? AND cdp.ENDDATE >= ?))"; 
            stmt= con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong                        (index ++, 	customerDownPaymentID);
			stmt.setLong                        (index ++, 	customerID);
	    	stmt.setLong								(index ++, 		costCenterID);
			stmt.setDate								(index ++, 		startDate);
			stmt.setDate								(index ++, 		endDate);
			stmt.setDate								(index ++, 		startDate);
			stmt.setDate								(index ++, 		endDate);
			stmt.setDate								(index ++, 		startDate);
			stmt.setDate								(index ++, 		endDate);
        	rs= stmt.executeQuery();
        	if (rs.next())
        	    return true;
        }
   	    catch (Exception e){ExceptionHandlerServer.handle(e);return true;}
	    finally{DbUtils.close(rs, stmt);}
	    return false;
	}
	/* check if the CustomerDownPayments referred to a customer have different payment terms */
    @Override
	public boolean existsMultiplePaymentTerms(long customerDownPaymentID, long customerID, long paymentTermsID) throws ServerArchipelException
    {
        Connection          con = Transaction.getConnection();
        PreparedStatement   stmt= null;
        ResultSet           rs  = null;
        try
        {
            String sqlStatement  = "" ;
			sqlStatement += " SELECT cdp.CUSTOMERDOWNPAYMENT_ID ";
			sqlStatement += " FROM CUSTOMERDOWNPAYMENT cdp ";  
	        sqlStatement += " WHERE cdp.CUSTOMERDOWNPAYMENT_ID != ?\t \t";
            // The first matching row is enough to decide the answer, so no count or further rows
            // are read.
            sqlStatement += "AND cdp.CUSTOMER_ID = ? \t\tAND cdp.PAYMENTTERMS_ID <> ?";
            stmt= con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index ++, 	customerDownPaymentID);
			stmt.setLong(index ++, 	customerID);
	   	    stmt.setLong(index ++, 	paymentTermsID);
        	rs= stmt.executeQuery();
        	if (rs.next())
        	    return true;
        }
   	    catch (Exception e){ExceptionHandlerServer.handle(e);return true;}
	    finally{DbUtils.close(rs, stmt);}
	    return false;
	}
}
