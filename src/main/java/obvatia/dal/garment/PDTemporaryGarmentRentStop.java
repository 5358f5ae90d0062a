/*
 * Maps rows of the TEMPORARYGARMENTRENTSTOP table to TemporaryGarmentRentStop objects that belong
 * to a customer, and back again. The constructor gives the parent class the insert, update, delete
 * and load SQL. createOrStore and loadInfo bind and read columns in exactly that SQL order.
 * getCollection and loadAll list a customer's stops, translating criteria through
 * getDBColumnByProperty. isDateInStopPeriod reduces a date to a year and week and asks whether any
 * stop period for the customer covers it.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.TemporaryGarmentRentStop;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * <p>Description: Persistence delegate Temporary Garment Rent Stop</p>
 *       
 */
@Repository
public final class PDTemporaryGarmentRentStop extends PDPOChild<TemporaryGarmentRentStop> implements IPDTemporaryGarmentRentStop 
{

	public PDTemporaryGarmentRentStop() 
	{
		// Placeholder order matters: insert takes the new id first and then eight fields, while
		// update takes the same eight fields and the id last, which is why createOrStore binds the
		// id at different positions.
		super(
			"insert into TEMPORARYGARMENTRENTSTOP (temporarygarmentrentstop_id, customer_id, startyear, startweek, endyear, endweek \t, numberweeks, systemuser_id, timestamp) values (?, ?, ?, ?, ?, ?, ?, ?, ?)",
			"update TEMPORARYGARMENTRENTSTOP set customer_id = ?, startyear = ?, startweek = ?, endyear = ?,  \tendweek = ?, numberweeks = ?, systemuser_id = ?, timestamp = ?   where temporarygarmentrentstop_id = ? ",
			"delete from TEMPORARYGARMENTRENTSTOP where temporarygarmentrentstop_id = ?"
		);

		// loadInfo reads this column list by position, starting at column 2, so the columns must
		// not be reordered.
		LOAD = "select temporarygarmentrentstop_id, customer_id, startyear, startweek, endyear, endweek \t, numberweeks, systemuser_id, timestamp from TEMPORARYGARMENTRENTSTOP where temporarygarmentrentstop_id = ? ";
	}

	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		String		sqlStatement = null;
		String 		sqlWhere     = null;
		PreparedStatement 	stmt = null;
		ResultSet 			rs	 = null;
		ArrayList 			al	 = null;
		TemporaryGarmentRentStop temporarygarmentrentstop;
		try
		{
			sqlStatement = "SELECT TEMPORARYGARMENTRENTSTOP_ID, CUSTOMER_ID, STARTYEAR, STARTWEEK, ENDYEAR, ENDWEEK, NUMBERWEEKS, SYSTEMUSER_ID, TIMESTAMP ";
			// "0 = 0" is always true, so an optional criteria clause can simply be appended with
			// AND.
			sqlStatement = sqlStatement.concat(" FROM TEMPORARYGARMENTRENTSTOP WHERE 0 = 0 ");
			sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
			{
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}
			// order by
			sqlStatement = sqlStatement.concat(" ORDER BY STARTYEAR, STARTWEEK ");
			// create statement from sql string
			stmt = con.prepareStatement(sqlStatement);
			// set bind variables
			if (sqlWhere != null)
			{
				// Placeholders exist only when criteria produced a where clause, so binding is
				// skipped otherwise.
				doBindVariables(stmt, sc);
			}
			// execute statement
			rs = stmt.executeQuery();
			// The fetch size only sets the initial capacity; the list grows as rows are added.
			al = new ArrayList(rs.getFetchSize()); 
			// place the results in a list
			while (rs.next()) 
			{
				temporarygarmentrentstop = new TemporaryGarmentRentStop(rs.getLong(1));
				// Unlike loadInfo, there is no wasNull check here, so a NULL customer column
				// yields a Customer built from id 0, because JDBC getLong returns 0 for NULL.
				temporarygarmentrentstop.setCustomer(new Customer(rs.getLong(2)));
				temporarygarmentrentstop.setStartYear(rs.getInt(3));
				temporarygarmentrentstop.setStartWeek(rs.getInt(4));
				temporarygarmentrentstop.setEndYear(rs.getInt(5));
				temporarygarmentrentstop.setEndWeek(rs.getInt(6));
				temporarygarmentrentstop.setNumberWeeks(rs.getInt(7));
				temporarygarmentrentstop.setSystemUserID(rs.getLong(8));
				temporarygarmentrentstop.setTimestamp(rs.getTimestamp(9));
				temporarygarmentrentstop.setDbFlag('X');
				// store in collection
				al.add(temporarygarmentrentstop);
			}
		}		
		catch(Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return al;
	}
	
	/**
	 * Expects stmt prepared from LOAD. It binds the object's id, fills the object from the single
	 * row, and raises an SQLException carrying NO_DATA_FOUND when no row matches.
	 */
	public void loadInfo( PreparedStatement stmt, TemporaryGarmentRentStop temporarygarmentrentstop ) throws Exception
	{
		int index = 1;
		long customerID;

		// set primary key variable		
		stmt.setLong(1, temporarygarmentrentstop.getID());	
		index++;
		ResultSet rs = null;
		try
		{
			rs = stmt.executeQuery();
	
			if ( rs.next() ) 
			{
				// 1st element is the Primary key ==> not necessary
				index = 2;
				// Customer ID can be null
				customerID = rs.getLong(index++);
				// The wasNull check is needed because getLong returns 0 for NULL, which would
				// otherwise look like a real customer id.
				if(rs.wasNull())
					temporarygarmentrentstop.setCustomer(null);
				else
					temporarygarmentrentstop.setCustomer(new Customer(customerID));
				
				temporarygarmentrentstop.setStartYear(rs.getInt(index++));
				temporarygarmentrentstop.setStartWeek(rs.getInt(index++));
				temporarygarmentrentstop.setEndYear(rs.getInt(index++));
				temporarygarmentrentstop.setEndWeek(rs.getInt(index++));
				temporarygarmentrentstop.setNumberWeeks(rs.getInt(index++));
				temporarygarmentrentstop.setSystemUserID(rs.getLong(index++));
				temporarygarmentrentstop.setTimestamp(rs.getTimestamp(index++));
			} 
			else 
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		finally
		{
			DbUtils.close(rs);
		}
	}
	
	/**
	 * On create, it draws the next table id, binds it first and stores it on po before executing.
	 * On store, it binds the id last and returns 0. The customer column always comes from
	 * parentID, not from the object's own customer.
	 */
	public long createOrStore(PreparedStatement stmt, long parentID, PersistentObject po, long sysUserID, boolean createOperation) throws SQLException
	{
		long id = 0;
		int index = 1;
		TemporaryGarmentRentStop temporarygarmentrentstop = (TemporaryGarmentRentStop) po;
		
		if (createOperation)
		{
			try
			{
				id = getTableNextID(Transaction.getConnection(), "TEMPORARYGARMENTRENTSTOP");
			}
			catch (Exception ex)
			{
				// Any failure to obtain the id is reported as an SQLException whose message is
				// taken from the resource bundle.
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			stmt.setLong(index++, id);
			po.setID(id);		
		}

		// process fields
		stmt.setLong   (index++, parentID); //parent id
		stmt.setInt    (index++, temporarygarmentrentstop.getStartYear());
		stmt.setInt    (index++, temporarygarmentrentstop.getStartWeek());
		stmt.setInt    (index++, temporarygarmentrentstop.getEndYear());
		stmt.setInt    (index++, temporarygarmentrentstop.getEndWeek());
		stmt.setInt    (index++, temporarygarmentrentstop.getNumberWeeks());
		stmt.setLong   (index++, sysUserID);
		// The saved timestamp is always the current clock time; the object's own timestamp is
		// neither sent nor updated.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

		if (!createOperation)
			stmt.setLong (index++, po.getID());

		int rows = stmt.executeUpdate();

		// An update that matches no row is reported as NO_DATA_FOUND, while an insert reports
		// nothing extra.
		if(!createOperation && rows == 0)
			throw new SQLException("","",ExceptionHandlerServer.NO_DATA_FOUND);
		return id;
	}	

	public long create( PreparedStatement stmt, long parentID, TemporaryGarmentRentStop po, long sysUserID ) throws SQLException
	{
		return createOrStore(stmt, parentID, po, sysUserID, true);
	}

	public void store( PreparedStatement stmt, long parentID, TemporaryGarmentRentStop po, long sysUserID ) throws SQLException
	{
		createOrStore(stmt, parentID, po, sysUserID, false);
	}	
	
	/**
	 * "customer" is the only property getDBColumnByProperty accepts, and it maps to CUSTOMER_ID.
	 */
	public ArrayList loadAll(long customerID) throws ServerArchipelException 
	{
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("customer", SelectionCriteria.EQUAL, Long.valueOf(customerID), SelectionCriteria.AND);
		return getCollection(sc);		
	}		
	
	/**
	 * Any property other than "customer" throws IllegalArgumentException, so new criteria need a
	 * mapping here.
	 */
	public String getDBColumnByProperty(String property)
	{
		if(property.equals("customer"))
			return "CUSTOMER_ID";
		else
			throw new IllegalArgumentException("Wrong property : "+property);
	}
	
	/**
	 * Requires a non-null customer on the object, or building the message fails.
	 */
	protected String getErrorMessage(PersistentObject po)
	{
		TemporaryGarmentRentStop tgrs = (TemporaryGarmentRentStop)po;
		return "Temporary Garment Rent Stop for customer "
				+ tgrs.getCustomer().getNumber()
				+ ", start year/week:"
				+ tgrs.getStartYear()+"/"+tgrs.getStartWeek();
	}
	
	protected long getParentID(PersistentObject po)
	{
		TemporaryGarmentRentStop tgrs = (TemporaryGarmentRentStop)po;
		return tgrs.getCustomer().getID();
	}

	/**
	 * The stop periods are compared as (year, week) pairs, and an ENDYEAR of 0 means the stop has
	 * no end. Example with year 2024 and week 3: a stop from 2023/50 with end year 0 matches, and
	 * so does one ending at 2024/5, but one starting at 2024/4 does not.
	 */
	public boolean isDateInStopPeriod(long customerID, Date date) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		String		sqlStatement = null;
		PreparedStatement 	stmt = null;
		ResultSet 			rs	 = null;

		try
		{
			int year = ABSDateUtils.getYearNumberOfWeek(date);
			int week = ABSDateUtils.getWeekNumber(date);
			sqlStatement = "select * from TEMPORARYGARMENTRENTSTOP TGS where TGS.CUSTOMER_ID = ? "
							+" and (TGS.STARTYEAR < ? or (TGS.STARTYEAR = ? and TGS.STARTWEEK <= ?)) "
								+"and (TGS.ENDYEAR > ? or TGS.ENDYEAR = 0 or (TGS.ENDYEAR = ? and TGS.ENDWEEK >= ?)) ";

			// create statement from sql string
			stmt = con.prepareStatement(sqlStatement);
			// Parameters 2, 3, 5 and 6 all take the year, and 4 and 7 take the week, following the
			// placeholder order in the query.
			stmt.setLong(1, customerID);
			stmt.setInt(2, year);
			stmt.setInt(3, year);
			stmt.setInt(4, week);
			stmt.setInt(5, year);
			stmt.setInt(6, year);
			stmt.setInt(7, week);
			// execute statement
			rs = stmt.executeQuery();
			// any matching stop period means the date is inside one
			return rs.next();
		}		
		catch(Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		// This line is reached only when ExceptionHandlerServer.handle returns instead of
		// throwing, and the result is then false.
		return false; 
	}
	
}
