/*
 * Reads and writes accounts-receivable balance rows in the ARBALANCE table, and computes the
 * debit, credit and miscellaneous sums from ARTRANSACTION that feed a new balance. The scoped
 * queries and updates take the business unit, or its plant, from the current session and run on
 * the connection from Transaction. Balance-level queries and updates run through SQL strings set
 * in the constructor and the inherited statement fields. The update pairs stamp a balance id onto
 * unassigned transactions and route controls, or clear it again when that balance is reopened.
 * checkAmounts1 reconciles route totals against AR transactions before a close and reports each
 * route to a progress listener.
 */
package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.ARBalance;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSNumberUtils;
import obvatia.util.ABSStringUtils;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDARBalance extends PersistenceDelegate<ARBalance> implements IPDARBalance
{
  public PDARBalance()
  {
    // The placeholder order here is what createOrStore binds for a create: the new id first, then
    // business unit through timestamp, 13 parameters in all.
    CREATE =
      "insert into ARBALANCE "
      + "(arbalance_id, businessunit_id, enddate, startdate, startbalance, endbalance "
      + "\t, invoiceamount, paymentamount, discountamount, miscplusamount, miscminusamount, systemuser_id "
      + "\t, timestamp) "
      + "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? "
      + "\t, ?)";
    
    // Same columns as CREATE minus the id, which moves to the last placeholder, so createOrStore
    // binds the id after the timestamp on a store.
    STORE =
      "update ARBALANCE set businessunit_id = ?, enddate = ?, startdate = ?, startbalance = ?, " 
    	+ " \tendbalance = ?, invoiceamount = ?, paymentamount = ?, discountamount = ?, miscplusamount = ?, miscminusamount = ?, " 
    	+ " \tsystemuser_id = ?, timestamp = ? " 
    	+ "  where arbalance_id = ?";
    
    // loadInfo binds only the id and reads columns 2 to 13, since column 1 repeats the id the
    // object already holds.
    LOAD =
      "select arbalance_id, businessunit_id, enddate, startdate, startbalance, endbalance "
      + "\t, invoiceamount, paymentamount, discountamount, miscplusamount, miscminusamount, systemuser_id "
      + "\t, timestamp from ARBALANCE where arbalance_id = ? ";
    
		REMOVE =
      "delete from ARBALANCE where arbalance_id = ?";
	}
	
	/**
	 * Returns balances newest first by end date, optionally capped to a number of periods; each
	 * row fills every field of a new ARBalance.
	 */
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException
  {
    Connection con = Transaction.getConnection() ;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList al = null;
    
    try
    {
      // The always-true 0=0 lets any filter be appended with a plain AND whether or not one
      // exists.
      String sqlStatement ="SELECT ARBALANCE_ID,BUSINESSUNIT_ID,ENDDATE,STARTDATE,STARTBALANCE,ENDBALANCE,"
      + "INVOICEAMOUNT,PAYMENTAMOUNT,DISCOUNTAMOUNT,MISCPLUSAMOUNT,MISCMINUSAMOUNT,SYSTEMUSER_ID,TIMESTAMP "
      + "FROM ARBalance WHERE 0=0 ";

      // Stays 0 when no periods condition is given, which disables the row cap in the loop below.
      int nr_periods = 0;
      // A periods limit is only recognised as the first condition; it is read as an Integer and
      // removed so getSQLWhere does not turn it into a column filter.
      if ((sc != null) && "periods".equals(sc.getField(0)))
      {
        nr_periods = ((Integer)sc.getValue(0)).intValue();
        sc.removeCondition("periods", 1, Integer.valueOf(nr_periods), 9);
      }

      String sqlWhere = getSQLWhere(sc);

      if (sqlWhere != null)
      {
        sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
      }
      
      sqlStatement = sqlStatement + " ORDER BY ENDDATE DESC";
      stmt = con.prepareStatement(sqlStatement);

      // Variables are bound only when getSQLWhere produced a clause, matching the placeholders it
      // added.
      if (sqlWhere != null)
      {
        doBindVariables(stmt, sc);
      }

      long id;
      rs = stmt.executeQuery();
      
      // The fetch size only sets the starting capacity; the list grows as rows are added.
      al = new ArrayList(rs.getFetchSize());

      while (rs.next())
      {
        id = rs.getLong(1);
        ARBalance arbalance = new ARBalance(id);
        arbalance.setBusinessUnit(new BusinessUnit(rs.getLong(2)));
        arbalance.setEndDate(rs.getDate(3));
        arbalance.setStartDate(rs.getDate(4));
        arbalance.setStartBalance(rs.getDouble(5));
        arbalance.setEndBalance(rs.getDouble(6));
        arbalance.setInvoiceAmount(rs.getDouble(7));
        arbalance.setPaymentsAmount(rs.getDouble(8));
        arbalance.setDiscountsAmount(rs.getDouble(9));
        arbalance.setMiscPlusAmount(rs.getDouble(10));
        arbalance.setMiscMinAmount(rs.getDouble(11));
        arbalance.setSystemUserID(rs.getLong(12));
        arbalance.setTimestamp(rs.getTimestamp(13));
        al.add(arbalance);

        // Because rows arrive newest first, stopping here keeps the most recent periods; with
        // periods = 3 the loop breaks right after the third row is added.
        if ((nr_periods > 0) && (al.size() == nr_periods))
        {
          break;
        }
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
    
    // Holds null if an exception hit before the list was built and the handler returned, or a
    // partial list if it hit mid-loop.
    return al;
  }

  /**
   * The statement is expected to be the prepared LOAD query; the object must already carry its id.
   */
  public void loadInfo(PreparedStatement stmt, ARBalance arbalance) 
    throws Exception
  {
    ResultSet rs = null;

    try
    {
      stmt.setLong(1, arbalance.getID());
      rs = stmt.executeQuery();

      if (!rs.next())
      {
        // A missing row is signalled as an SQLException carrying the NO_DATA_FOUND code rather
        // than leaving the object half filled.
        throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
      }

      arbalance.setBusinessUnit(new BusinessUnit(rs.getLong(2)));
      arbalance.setEndDate(rs.getDate(3));
      arbalance.setStartDate(rs.getDate(4));
      arbalance.setStartBalance(rs.getDouble(5));
      arbalance.setEndBalance(rs.getDouble(6));
      arbalance.setInvoiceAmount(rs.getDouble(7));
      arbalance.setPaymentsAmount(rs.getDouble(8));
      arbalance.setDiscountsAmount(rs.getDouble(9));
      arbalance.setMiscPlusAmount(rs.getDouble(10));
      arbalance.setMiscMinAmount(rs.getDouble(11));
      arbalance.setSystemUserID(rs.getLong(12));
      arbalance.setTimestamp(rs.getTimestamp(13));
    }
    finally
    {
      if (rs != null)
      {
        try {rs.close();} catch (Exception e) {ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());}
      }
    }
  }

  /**
   * One binder serves both CREATE and STORE because their placeholder lists differ only in where
   * the id sits; returns the new id on create and 0 on store.
   */
  public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) 
    throws Exception 
  {
    long id = 0;
    int index = 1;
    ARBalance arbalance = (ARBalance)po;

    if (createOperation)
    {
      // The id is fetched and set on the object before the insert runs, so the object keeps that
      // id even if the insert then fails.
      id = getTableNextID(Transaction.getConnection(), "ARBALANCE");
      stmt.setLong(index++, id);
      po.setID(id);
    }

    stmt.setLong(index++, arbalance.getBusinessUnit().getID());
    stmt.setDate(index++, arbalance.getEndDate());
    stmt.setDate(index++, arbalance.getStartDate());
    stmt.setDouble(index++, arbalance.getStartBalance());
    stmt.setDouble(index++, arbalance.getEndBalance());
    stmt.setDouble(index++, arbalance.getInvoiceAmount());
    stmt.setDouble(index++, arbalance.getPaymentsAmount());
    stmt.setDouble(index++, arbalance.getDiscountsAmount());
    stmt.setDouble(index++, arbalance.getMiscPlusAmount());
    stmt.setDouble(index++, arbalance.getMiscMinAmount());
    stmt.setLong(index++, sysUserID);
    // The stored timestamp is always the current time, not the value held on the object.
    stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

    if (!createOperation)
    {
      // For a store the twelve column values occupy 1 to 12, so the id lands at 13 to match the
      // where clause.
      stmt.setLong(index++, po.getID());
    }

    int rows = stmt.executeUpdate();

    // An update touching no rows means the id no longer exists and is reported as NO_DATA_FOUND;
    // inserts are not checked.
    if (!createOperation && (rows == 0))
    {
      throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
    }

    return id;
  }

  public long create(PreparedStatement stmt, ARBalance po, long sysUserID)
    throws Exception
  {
    return createOrStore(stmt, po, sysUserID, true);
  }

  public void store(PreparedStatement stmt, ARBalance po, long sysUserID)
    throws Exception
  {
    createOrStore(stmt, po, sysUserID, false);
  }
  
  /**
   * Only the businessUnit property maps to a column; any other name throws
   * IllegalArgumentException.
   */
  public String getDBColumnByProperty(String property)
  {
    if (property.equals("businessUnit"))
      return "BUSINESSUNIT_ID";
    else
      throw new IllegalArgumentException("Wrong property : " + property);
  }
  
  /**
   * True when the current business unit has no balance row yet.
   */
  public boolean isFirstRecord()
  	throws ServerArchipelException
  {
  	Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    
    try 
    {
	    String sqlStatement = "select arbalance_id from arbalance where businessunit_id = ? ";
	    stmt = con.prepareStatement(sqlStatement);
	    stmt.setLong(1, getSession().getCurrentBusinessUnit().getID());
	    rs = stmt.executeQuery();
    
	    // if there is a record, no; otherwise, yes.
	    if (rs.next()) return false;
	    else return true;	
    }
    catch (Exception e)
    {
    	ExceptionHandlerServer.handle(e);
    	// After the handler returns, an error is reported as true, the same as no rows.
    	return true;
    }
    finally
    {
      DbUtils.close(rs, stmt);
    }
  }
  
  /**
   * Gives the balance with the latest end date for the current business unit, holding only its id;
   * callers must load it for the other fields, and null means no balance exists.
   */
  public ARBalance getPreviousBalance()
    throws ServerArchipelException, SQLException
  {
  	Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ARBalance arbalance = null;
    try 
    {    
      String sqlStatement = "select arbalance_id from arbalance where businessunit_id = ? order by enddate desc ";
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, getSession().getCurrentBusinessUnit().getID());
      rs = stmt.executeQuery();
      if(rs.next())
      {
      	
      	arbalance = new ARBalance(rs.getLong(1));
      }
    	return arbalance;                    	
    }
    finally
    {
      DbUtils.close(rs, stmt);
    }
  }

  /**
   * Sums debit transactions without a closing transaction, counting only top-level rows (no
   * parent, or parent equal to itself) so split children are not added twice.
   */
  public double getEndBalanceDebit(int decimals)
    throws SQLException
  {
 		Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    double debits = 0;

    try
    {
      String sqlStatement = "select sum(a.amount)from artransaction a "
      	+ "where a.debitcredit = 'D' and nvl(a.closingtransaction_id, 0) = 0 and a.businessunit_id = ? "
      	+ "and (nvl(a.parentartransaction_id, 0) = 0 or a.parentartransaction_id = a.artransaction_id) ";
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, getSession().getCurrentBusinessUnit().getID());

      rs = stmt.executeQuery();
			if (rs.next())
			{
				// SUM over no rows yields SQL NULL, which getDouble reads as 0, so an empty set
				// gives 0 before rounding.
				debits = ABSNumberUtils.round(rs.getDouble(1), decimals);
			}    	    			
      return debits;                    	
    }
    finally
    {
      DbUtils.close(rs, stmt);
    }
  }
  
  public double getEndBalanceCredit(int decimals)
    throws SQLException
  {
 		Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement = null;
    double credits = 0;
    try
    {
      // Unlike the debit query, this one does not filter on the parent transaction, so child rows
      // are included.
      sqlStatement = "select sum(a.amount)from artransaction a "
      	+ "where a.debitcredit = 'C' and nvl(a.closingtransaction_id, 0) = 0 and a.businessunit_id = ? ";
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, getSession().getCurrentBusinessUnit().getID());

      rs = stmt.executeQuery();
			if (rs.next())
			{
				credits = ABSNumberUtils.round(rs.getDouble(1), decimals);
			}

    	return credits;                    	
    }
    finally
    {
      DbUtils.close(rs, stmt);
    }
  }
  
  /**
   * Sums transactions not yet assigned to any balance for one side and one transaction type
   * number; the type must share the same debit/credit side, and the result is not rounded.
   */
  public double getAmountAR(String debitCredit, int transactionType)
    throws ServerArchipelException
  {  
 		Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try
    {
      String sqlStatement = "select sum(a.amount)from artransaction a, artransactiontype b where a.debitcredit = ? "
      	+ "and nvl(a.arbalance_id, 0) = 0 and a.businessunit_id = ? and b.debitcredit = a.debitcredit "
      	+ "and b.artransactiontype_id = a.artransactiontype_id and b.typenumber = ? "
      	+ "and (nvl(a.parentartransaction_id, 0) = 0 or a.parentartransaction_id = a.artransaction_id) ";
      stmt = con.prepareStatement(sqlStatement);
      stmt.setString(1, debitCredit);
      stmt.setLong(2, getSession().getCurrentBusinessUnit().getID());
      stmt.setInt(3, transactionType);

      rs = stmt.executeQuery();
      // An absent row or a NULL sum both come back as 0; 0 is also returned when the handler
      // returns after an error.
      if(!rs.next())return 0;
    	return rs.getDouble(1);
    }
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
	    return 0; 	
  }

  /**
   * Sums unassigned transactions for the side picked by plus, leaving out a set of type numbers
   * that differs by side.
   */
  public double getMiscAmount(boolean plus)
    throws ServerArchipelException
  {
 		Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try
    {
      String sqlStatement = "select sum(a.amount)from artransaction a, artransactiontype b where a.debitcredit = ? "
      	+ "and nvl(a.arbalance_id, 0) = 0 and a.businessunit_id = ? and b.debitcredit = a.debitcredit "
      	+ "and b.artransactiontype_id = a.artransactiontype_id "
      	+ "and (nvl(a.parentartransaction_id, 0) = 0 or a.parentartransaction_id = a.artransaction_id) ";
      	// plus pairs with debits and leaves out types 1, 2 and 4; the other case pairs with
      	// credits and leaves out 2, 4 and 5.
      	if (plus)
      	{
      		sqlStatement = sqlStatement + " and b.typenumber <> 1 and b.typenumber <> 2 and b.typenumber <> 4 ";
      	}
      	else
      	{
      		sqlStatement = sqlStatement + " and b.typenumber <> 2 and b.typenumber <> 4 and b.typenumber <> 5";
      	}
      stmt = con.prepareStatement(sqlStatement);
      String debitCredit = "";
      if (plus)debitCredit = "D";
      else    debitCredit = "C";
      stmt.setString(1, debitCredit);
      stmt.setLong(2, getSession().getCurrentBusinessUnit().getID());
      rs = stmt.executeQuery();
      if(!rs.next())return 0;
    	return rs.getDouble(1);
    }
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
	    return 0; 	
  }

  /**
   * Stamps the given balance id on every unassigned top-level transaction of the current business
   * unit; call it once the balance row has its id.
   */
  public void updateAllTransactions(long id)
    throws ServerArchipelException
  {
 		Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;

    try
    {
      String sqlStatement = "update artransaction set arbalance_id = ? where nvl(arbalance_id, 0) = 0 "
      	+ "and businessunit_id = ? "
      	+ "and (nvl(parentartransaction_id, 0) = 0 or parentartransaction_id = artransaction_id) ";
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, id);
      stmt.setLong(2, getSession().getCurrentBusinessUnit().getID());
    	stmt.executeUpdate();
    }
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(stmt);
		}
  }
  
  /**
   * Route controls are scoped by the business unit's plant rather than the business unit, and only
   * those with settlementstatus 3 are stamped.
   */
  public void updateAllRouteControls(long id)
    throws ServerArchipelException
  {
 		Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;

    try
    {
      String sqlStatement = "update routecontrol set arbalance_id = ? where nvl(arbalance_id, 0) = 0 "
      	+ "and plant_id = ? and settlementstatus = 3  ";
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, id);
      stmt.setLong(2, getSession().getCurrentBusinessUnit().getPlant().getID());
    	stmt.executeUpdate();
    }
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(stmt);
		}
  }
  
  /**
   * Detaches every transaction of the business unit that carries this balance id, with no parent
   * filter, so all rows stamped with that id are released.
   */
  public void updateAllTransactionsForReopen(long id)
    throws ServerArchipelException
  {
 		Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;

    try
    {
      String sqlStatement = "update artransaction set arbalance_id = null where arbalance_id = ? "
      	+ "and businessunit_id = ? ";
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, id);
      stmt.setLong(2, getSession().getCurrentBusinessUnit().getID());
    	stmt.executeUpdate();
    }
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(stmt);
		}
  }
  
  /**
   * Same plant and status filter as updateAllRouteControls, so it releases exactly the rows that
   * method could have stamped, provided their status is unchanged.
   */
  public void updateAllRouteControlsForReopen(long id)
    throws ServerArchipelException
  {
 		Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;

    try
    {
      String sqlStatement = "update routecontrol set arbalance_id = null where arbalance_id = ? "
      	+ "and plant_id = ? and settlementstatus = 3  ";
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, id);
      stmt.setLong(2, getSession().getCurrentBusinessUnit().getPlant().getID());
    	stmt.executeUpdate();
    }
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(stmt);
		}
  }
  
  /**
   * For each unassigned route control with settlementstatus 3 in the plant, compares the route's
   * charge and COD totals with the type-1 debit transactions reached through its invoice headers;
   * returns false if any route disagrees.
   */
  public boolean checkAmounts1(ProxyCallbackProgressListener proxyPL, int decimals)
    throws ServerArchipelException, SQLException
  {
 		Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    boolean checkOK = true;
    try
    {
      // The first subquery totals paymenttype 1 rows, paired with totalchargepaythisamnt; the
      // second totals paymenttype 0 rows, paired with totalcodpaythisamnt.
      String sqlStatement =  "select a.originaldrivingdate,d.routenumber,a.totalchargepaythisamnt,"
      	+ "(select sum(b.amount) from artransaction b ,artransactiontype c,invoiceheader i where i.routecontrol_id = a.routecontrol_id and "
      	+ "b.invoiceheader_id = i.invoiceheader_id and b.debitcredit = 'D' "
      	+ "and b.artransactiontype_id =  c.artransactiontype_id and c.debitcredit = 'D' "
      	+ "and c.typenumber = 1 and b.paymenttype = 1 and b.businessunit_id = ? and b.route_id = d.route_id "
      	+ "and (nvl(b.parentartransaction_id, 0) = 0 or b.parentartransaction_id = b.artransaction_id)),"
      	+ "a.totalcodpaythisamnt,(select sum(e.amount) from artransaction e ,artransactiontype f,invoiceheader i2 where i2.routecontrol_id = a.routecontrol_id and "
      	+ "e.invoiceheader_id = i2.invoiceheader_id and e.debitcredit = 'D' "
      	+ "and e.artransactiontype_id =  f.artransactiontype_id and f.debitcredit = 'D' "
      	+ "and f.typenumber = 1 and e.paymenttype = 0 and e.businessunit_id = ? and e.route_id = d.route_id "
      	+ "and (nvl(e.parentartransaction_id, 0) = 0 or e.parentartransaction_id = e.artransaction_id)) "
      	+ "from routecontrol a,route d "
      	+ "where a.settlementstatus=3 and nvl(a.arbalance_id, 0) = 0 and a.route_id = d.route_id and a.plant_id = ?";
      stmt = con.prepareStatement(sqlStatement);
      // Both subqueries filter on the business unit, so its id is bound twice before the plant id.
      stmt.setLong(1, getSession().getCurrentBusinessUnit().getID());
      stmt.setLong(2, getSession().getCurrentBusinessUnit().getID());
      stmt.setLong(3, getSession().getCurrentBusinessUnit().getPlant().getID());
      rs = stmt.executeQuery();
      while(rs.next())
      {	
      	Date date = rs.getDate(1);
      	int routenr = rs.getInt(2);
      	double totalChargeRoute = ABSNumberUtils.round(rs.getDouble(3), decimals);
        double totalChargeAR = ABSNumberUtils.round(rs.getDouble(4), decimals);
        double totalCODRoute = ABSNumberUtils.round(rs.getDouble(5), decimals);
        double totalCODAR = ABSNumberUtils.round(rs.getDouble(6), decimals);

		// Each route is written as a fixed-width line: date 14, route number 8, COD route and AR
		// 15 each, charge route and AR 18 each.
		proxyPL.setMessage(
		ABSStringUtils.rightPad(DateFormat.getDateInstance().format(date), 14, ' ')
        +ABSStringUtils.rightPad(String.valueOf(routenr), 8, ' ')
        +ABSStringUtils.LeftPad(String.valueOf(totalCODRoute), 15, ' ')+"   "
        +ABSStringUtils.LeftPad(String.valueOf(totalCODAR), 15, ' ')+"   "
        +ABSStringUtils.LeftPad(String.valueOf(totalChargeRoute), 18, ' ')+"   "
        +ABSStringUtils.LeftPad(String.valueOf(totalChargeAR), 18, ' '));

      	// Totals are rounded again after adding so the exact double comparison works on rounded
      	// values.
      	double totalRoute = ABSNumberUtils.round(totalChargeRoute + totalCODRoute, decimals);
      	double totalAR = ABSNumberUtils.round(totalChargeAR + totalCODAR, decimals);
		
		// Only the combined totals are compared, so a charge of 100.00 and a COD of 50.00 still
		// match 120.00 and 30.00 (150.00 each). Looping continues after a mismatch so every route
		// is reported.
		if(totalRoute != totalAR)
			checkOK = false;    	
      }
    }
    finally
    {
      DbUtils.close(rs, stmt);
    }
	return checkOK;
  }  
}
