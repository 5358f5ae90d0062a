/*
 * Persists invoice frequency rows in INVOICEFREQUENCY through the PersistenceDelegate base, which
 * runs the SQL strings set in the constructor once createOrStore binds their parameters in the
 * order each string expects. Each row read or written also loads or saves its descriptions through
 * the shared description helper. After a create or store, a frequency flagged as default clears
 * the flag on every other frequency it finds. The class also answers billing queries: which period
 * range a customer's next statement covers, judged from its last statement date, and which price
 * frequency code applies to a customer's product.
 */
package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public final class PDInvoiceFrequency extends PersistenceDelegate<InvoiceFrequency>  implements IPDInvoiceFrequency 
{
	/**
	 * Supplies the loss periods that loadDetails attaches to a frequency.
	 */
	private IPDInvoiceFrequencyLossPeriod pdInvoiceFrequencyLossPeriod;
	
	/**
	 * Reads and writes the description rows for each frequency; it is set up once in initialize.
	 */
	private final DescriptionObjectPDHelper pdDescriptionObject;

	@Autowired
	public PDInvoiceFrequency(DescriptionObjectPDHelper pdDescriptionObject)
	{
		this.pdDescriptionObject = pdDescriptionObject;
		// CREATE puts the id first and STORE puts it last, so createOrStore binds the id at index
		// 1 on insert and at index 7 on update.
		CREATE = "insert into INVOICEFREQUENCY (invoicefrequency_id, factorydescription, invoicefrequencynumber, defaultfrequency, systemuser_id, timestamp, pricefrequencynumber ) values (?, ?, ?, ?, ?, ?, ?)";
		STORE = "update INVOICEFREQUENCY set factorydescription = ?, invoicefrequencynumber = ?, defaultfrequency = ?, systemuser_id = ?,  timestamp = ?, pricefrequencynumber = ?  where invoicefrequency_id = ?";	
		LOAD = "select invoicefrequency_id, factorydescription, invoicefrequencynumber, defaultfrequency, systemuser_id, timestamp, pricefrequencynumber  from INVOICEFREQUENCY where invoicefrequency_id = ? ";
		REMOVE = "delete from INVOICEFREQUENCY where invoicefrequency_id = ?";
	}
	/**
	 * Spring calls this after construction and injection, so the helper is bound to
	 * INVOICEFREQUENCY_DESC before any load or store uses it.
	 */
	@PostConstruct
	public void initialize()
	{
		pdDescriptionObject.initialize("INVOICEFREQUENCY_DESC");
	}
	/**
	 * Reuses the store hook so the single-default rule also holds for newly inserted frequencies.
	 */
	@Override
	protected void actionsAfterCreatePO(InvoiceFrequency obj)
		throws ServerArchipelException
	{
		actionsAfterStorePO(obj);
	}
	@Override
	protected void actionsAfterStorePO(InvoiceFrequency invf)
		throws ServerArchipelException	
	{
		// Non-default frequencies need no clean-up, so only a frequency saved as default triggers
		// the scan.
		if (!invf.isDefault())
			return;
		// only one frequency may be the default: clear the flag on all others
		SelectionCriteria sc = new SelectionCriteria();
		// Excludes the frequency just saved, so its own flag is kept while every other one is
		// checked.
		sc.addCondition("id", SelectionCriteria.NOT_EQUAL, Long.valueOf(invf.getID()), SelectionCriteria.AND);
		ArrayList restfreq = getCollection(sc);
		if (restfreq == null || restfreq.isEmpty()) return;
		Iterator it = restfreq.iterator();
		while (it.hasNext())
		{
			InvoiceFrequency po = (InvoiceFrequency) it.next();
			// Only rows still flagged default are rewritten; each is stored with the flag cleared,
			// so if store runs this hook again it returns at once.
			if (po.isDefault())
			{
				po.setDefault(false);
				store(po);
			}
		}
	}
	@Override
	public ArrayList getCollection(SelectionCriteria sc)
		throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try
		{
			// The always-true "0=0" lets an optional criteria clause be appended with a plain "
			// AND " prefix.
			String sqlStatement = "SELECT INVOICEFREQUENCY_ID,FACTORYDESCRIPTION,INVOICEFREQUENCYNUMBER,DEFAULTFREQUENCY,SYSTEMUSER_ID,TIMESTAMP,PRICEFREQUENCYNUMBER FROM INVOICEFREQUENCY WHERE 0=0 ";
			String sqlWhere = this.getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement);
			// Bind values are set only when a where clause was added, because without one the
			// statement has no placeholders.
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			// The fetch size serves only as an initial capacity hint; the list still grows with
			// every row.
			al = new ArrayList(rs.getFetchSize());
			while (rs.next())
			{
				long id = rs.getLong(1);
				InvoiceFrequency invoicefrequency = new InvoiceFrequency(id);
				invoicefrequency.setFactoryDescription(rs.getString(2));
				invoicefrequency.setInvoiceFrequencyNumber(rs.getInt(3));
				// The flag is stored as "Y" or "N"; any other value, including null, reads as not
				// default.
				invoicefrequency.setDefault("Y".equals(rs.getString(4)));
				invoicefrequency.setSystemUserID(rs.getLong(5));
				invoicefrequency.setTimestamp(rs.getTimestamp(6));
				invoicefrequency.setPriceFrequencyNumber(rs.getInt(7));
				// Descriptions are loaded with a separate call for each row, after the main
				// columns have been read.
				invoicefrequency.setAllDescriptions(pdDescriptionObject.loadDescriptions(invoicefrequency.getID()));
				al.add(invoicefrequency);
			}
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return al;
	}
	@Override
	public void loadInfo(PreparedStatement stmt, InvoiceFrequency invoicefrequency)
		throws Exception 
	{
		ResultSet rs = null;
		try 
		{	
			// The id is already known, so column 1 is skipped and only columns 2 to 7 are copied
			// into the object.
			stmt.setLong(1, invoicefrequency.getID());
			rs = stmt.executeQuery();
			if (rs.next()) 
			{
				invoicefrequency.setFactoryDescription(rs.getString(2));
				invoicefrequency.setInvoiceFrequencyNumber(rs.getInt(3));
				invoicefrequency.setDefault("Y".equals(rs.getString(4)));
				invoicefrequency.setSystemUserID(rs.getLong(5));
				invoicefrequency.setTimestamp(rs.getTimestamp(6));
				invoicefrequency.setPriceFrequencyNumber(rs.getInt(7));
				invoicefrequency.setAllDescriptions(pdDescriptionObject.loadDescriptions(invoicefrequency.getID()));
			} //not found
			else
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		} 
		finally 
		{
			DbUtils.close(rs);
		}
	}
	@Override
	public void loadDetails(InvoiceFrequency invoicefrequency)
		throws ServerArchipelException
	{
		invoicefrequency.setInvoiceFrequencyLossPeriods(pdInvoiceFrequencyLossPeriod.loadAllInvoiceFrequencyLossPeriods(invoicefrequency.getID()));	}
	/**
	 * Binds the shared columns for both insert and update; on insert a new id is taken from the
	 * table sequence and set on the object before binding. It returns that id on create and 0 on
	 * store.
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) 
			throws Exception 
	{
		long id = 0;
		int index = 1, rows = 0;
		InvoiceFrequency invoicefrequency = (InvoiceFrequency) po;	
		if(createOperation)
		{
			id = getTableNextID(Transaction.getConnection(), "INVOICEFREQUENCY");
			stmt.setLong(index++, id);
			po.setID(id);
		}
		stmt.setString(index++, invoicefrequency.getFactoryDescription());
		stmt.setInt(index++, invoicefrequency.getInvoiceFrequencyNumber());
		stmt.setString(index++, invoicefrequency.isDefault()?"Y":"N");
		stmt.setLong(index++, sysUserID);
		// The row timestamp is always the current server time, not the value held by the object.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		stmt.setInt(index++, invoicefrequency.getPriceFrequencyNumber());
		if (!createOperation)
		{
			stmt.setLong(index++, po.getID());
		}
		rows = stmt.executeUpdate();
		// An update that matches no row means the id does not exist, so it is raised as
		// NO_DATA_FOUND.
		if (!createOperation && rows == 0) 
		{
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}		
		if (createOperation)
		{
			// Descriptions are saved only after the main row is written, keyed by the new id on
			// create or the existing id on store.
			pdDescriptionObject.storeDescriptions(id, sysUserID, invoicefrequency.getAllDescriptions());
		}
		else
		{
			pdDescriptionObject.storeDescriptions(invoicefrequency.getID(), sysUserID, invoicefrequency.getAllDescriptions());
		}
		return id;
	}
	@Override
	public long create(PreparedStatement stmt, InvoiceFrequency po, long sysUserID) 
		throws Exception
	{
		return createOrStore(stmt, po, sysUserID, true); 
	}
	@Override
	public void store(PreparedStatement stmt, InvoiceFrequency po, long sysUserID)
			throws Exception 
	{
      createOrStore(stmt, po, sysUserID, false); 
	}
	@Override
	public InvoiceHeader getInvoiceHeaderStatementFreq(long customerID, Date stDate, Long debtorID) 
	throws ServerArchipelException
{
	Connection con = Transaction.getConnection();
	PreparedStatement stmt = null;
	ResultSet rs = null;
	InvoiceHeader ih = new InvoiceHeader();
	try
	{
		Date date = getLastStatementDate(customerID); 
		long freqID = -1;
		int sendStatement = -1;
			// The first branch takes billing info from a customer that is its own debtor; the
			// second takes it from the debtor's billing info when the customer bills through
			// another debtor.
			String sqlStatement = "select b.statementfrequency_id, c.debtor_id, b.sendstatement from customer c, customerbillinginfo b, customer d where " +
				"((c.customer_id = ? and c.customer_id = b.customer_id and c.debtor_id = c.customer_id and c.debtor_id = d.customer_id )"  +
  					"or( c.customer_id = ? and c.customer_id != c.debtor_id and c.debtor_id = d.customer_id and  d.customer_id = b.customer_id)) ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);
			stmt.setLong(2, customerID);
			rs = stmt.executeQuery();
			if (rs.next())
			{
				freqID = rs.getLong(1);
				// A null statement frequency becomes -1 so that it can be told apart from a real
				// id.
				if (rs.wasNull())
					freqID = -1;
				sendStatement = rs.getInt(3); 
			}
		
		// With no frequency set but sendstatement equal to 2, id 0 is used, which falls through to
		// the daily branch below; with no row at all the method returns null.
		if (freqID == -1 && sendStatement == 2)
			freqID = 0;
		if (freqID == -1)
			return null;
		Calendar cal = ABSCalendar.getInstance();
		cal.setTime(stDate);
		int monthNo = ABSDateUtils.getMonthNumber(cal.getTime());
		int weekNo = ABSDateUtils.getWeekNumber(cal.getTime());
		int yearNo = ABSDateUtils.getYearNumber(cal.getTime());
		// With no earlier statement, only the end of the range is filled, using the statement
		// date's year plus its month or week.
		if(date == null)
		{
			ih.setEndYear(yearNo);
			if (freqID == 100)	 //month
			{			
				ih.setEndMonth(monthNo);
				return ih;
			}	
			if (freqID == 10) //week
			{			
				ih.setEndWeek(weekNo);
				return ih;
			}	
			if (freqID > 100)	 //quarterly, semi,...
			{			
				ih.setEndMonth(monthNo);
				return ih;
			}
			else //daily
				{			
				ih.setEndWeek(weekNo);
				return ih;
			}		
		}
		cal.setTime(date);
		int actualMonthNo = ABSDateUtils.getMonthNumber(date);
		int actualWeekNo = ABSDateUtils.getWeekNumber(date);
		int actualYearNo = ABSDateUtils.getYearNumber(date);
		ih.setStartYear(actualYearNo);
		ih.setEndYear(yearNo);
		// Frequency ids are compared directly: 10 selects weeks, 100 and anything above 100 select
		// months, and any other id, including 0, selects weeks. For example, with id 100, a last
		// statement in month 3 and a statement date in month 6, the range runs from month 3 to
		// month 6.
		if (freqID == 10) //week
		{			
			ih.setStartWeek(actualWeekNo);
			ih.setEndWeek(weekNo);
			return ih;
		}					
		if (freqID == 100)	 //month
		{			
			ih.setStartMonth(actualMonthNo);
			ih.setEndMonth(monthNo);
			return ih;
		}			
		if (freqID > 100)	 //quarterly, semi,...
		{			
			ih.setStartMonth(actualMonthNo);
			ih.setEndMonth(monthNo);
			return ih;
		}
		else //daily
			{
			ih.setStartWeek(actualWeekNo);
			ih.setEndWeek(weekNo);
			return ih;
		}
	}
	catch (Exception e)
	{
		// On any error the handler is called and null is returned, the same result as having no
		// frequency.
		ExceptionHandlerServer.handle(e);
		return null;
	}
	finally
	{
		DbUtils.close(rs, stmt);
	}
}
	private Date getLastStatementDate(long customerID) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			// max() returns one row even when nothing matches, with a null value, so the caller
			// sees null when the customer has no statement of document type 2 in the current
			// business unit.
			String sqlStatement = "select max(i.invoicedate) from invoiceheader i where i.documenttype = 2 and i.invoicebusinessunit_id = ? and (i.billtocustomer_link_id = ? or i.deltocustomer_link_id = ?) ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, getSession().getCurrentBusinessUnit().getID());
			stmt.setLong(2, customerID);
			stmt.setLong(3, customerID);
			rs = stmt.executeQuery();
			Date date = null;
			long freqID = -1;
			if(rs.next())
				date = rs.getDate(1);
			return date;
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
			return null;
		}
		finally
		{
			DbUtils.close(rs, stmt);	
		}
	}
	@Override
	public String getDBColumnByProperty(String property)
	{
		// Both "id" and "invoiceFrequency" map to the key column; any other name throws, and a
		// null name causes a NullPointerException at the second check.
		if ("id".equals(property))
			return "INVOICEFREQUENCY_ID";
		if (property.equals("invoiceFrequencyNumber"))
			return "INVOICEFREQUENCYNUMBER";
		if (property.equals("invoiceFrequency"))
			return "INVOICEFREQUENCY_ID";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}
@Override
public int getInvoiceFrequencyForProduct(long customerID,long productID,boolean isPLPC) throws ServerArchipelException {
	Connection con = Transaction.getConnection();
	PreparedStatement stmt = null;
	ResultSet rs = null;
	try
	{
		// With isPLPC the product must also be listed for the customer in PRODUCTLISTPERCUSTOMER;
		// both forms take the customer id at parameter 1 and the product id at parameter 2.
		String sqlStatement = "select invfreq.INVOICEFREQUENCYNUMBER from INVOICEFREQUENCY invfreq, CUSTOMERACTIVITIES ca, PRODUCT p, PRODUCTGROUP pg"+(isPLPC?", PRODUCTLISTPERCUSTOMER plpc":"")+
								" where invfreq.INVOICEFREQUENCY_ID = ca.INVOICEFREQUENCY_ID and ca.ACTIVITY_ID = pg.ACTIVITY_ID and pg.PRODUCTGROUP_ID = p.PRODUCTGROUP_ID and"+
								(isPLPC ? 
										" ca.CUSTOMER_ID = plpc.CUSTOMER_ID and  plpc.PRODUCT_ID = p.PRODUCT_ID and plpc.CUSTOMER_ID = ? and plpc.PRODUCT_ID = ?":
										" ca.CUSTOMER_ID = ? and  p.PRODUCT_ID = ?");
		stmt = con.prepareStatement(sqlStatement);
		stmt.setLong(1, customerID);
		stmt.setLong(2, productID);
		
		rs = stmt.executeQuery();
		// Only the first matching row is used; no match, or an error passed to the handler, yields
		// -1.
		if(rs.next())
			return getPriceFrequencyNumber(rs.getInt(1));
		return -1;
		
	}
	catch (Exception e)
	{
		ExceptionHandlerServer.handle(e);
		return -1;
	}
	finally
	{
		DbUtils.close(rs, stmt);
	}


}
/**
 * Maps an invoice frequency number to a price frequency number: 40 stays 40, 105 and each listed
 * code become 110, and anything else becomes 10. For example, 121 gives 110, while 100 gives 10.
 */
private int getPriceFrequencyNumber(int invoiceFrequencyNumber) {
	if(invoiceFrequencyNumber==40)return 40;
	if(invoiceFrequencyNumber==110 || invoiceFrequencyNumber==120 || invoiceFrequencyNumber==130 || invoiceFrequencyNumber==140 || invoiceFrequencyNumber==160  ||
			invoiceFrequencyNumber==115 ||
			invoiceFrequencyNumber==111 || invoiceFrequencyNumber==121|| invoiceFrequencyNumber==131|| invoiceFrequencyNumber==141|| invoiceFrequencyNumber==161|| invoiceFrequencyNumber==171 ||
			invoiceFrequencyNumber==170)return 110;
	if(invoiceFrequencyNumber==105)return 110;
	return 10;
}

}
