/*
 * Persists EXCHANGECARTDELIVERYSTOP rows, the dated stops of an exchange cart, as a child type
 * handled by PDPOChild. The constructor passes the insert, update and delete SQL to that base
 * class. create and store then bind values by position into the statement they are given, so each
 * binding order must match those strings. loadAll and load turn rows into ExchangeCartDeliveryStop
 * objects, and existDeliveryStopsForExchangeCart tells whether a cart has a stop covering a given
 * date. getParentID takes the owning cart ID from the object itself.
 */
package obvatia.dal.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.ExchangeCart;
import obvatia.bl.delivery.ExchangeCartDeliveryStop;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDExchangeCartDeliveryStop extends PDPOChild<ExchangeCartDeliveryStop> implements IPDExchangeCartDeliveryStop
{

	public PDExchangeCartDeliveryStop()
	{
		super(getSQLInsert(),
			  getSQLUpdate(),
			  getSQLDelete());
	}
			
	//load all the delivery stops of one exchange cart
	public ArrayList<ExchangeCartDeliveryStop> loadAll(long parentID) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmtLoadAll = null;
		ResultSet rs = null;
		ArrayList<ExchangeCartDeliveryStop> al = null;
		try
		{
			String loadAll = getSQLSelectAll();
			stmtLoadAll = con.prepareStatement(loadAll);
			// The only placeholder is the parent cart ID, so every stop of that cart is returned.
			stmtLoadAll.setLong(1, parentID);
			rs = stmtLoadAll.executeQuery();
			al = new ArrayList<ExchangeCartDeliveryStop>();
			while (rs.next())
			{
                long id = rs.getLong(1);
                // Column 1 is the ID; the fields are read from column 2: cart, start, end,
                // description, user, timestamp.
                int index = 1;
                index++;

                ExchangeCartDeliveryStop exchangecartdeliverystop = new ExchangeCartDeliveryStop(id);
                exchangecartdeliverystop.setExchangeCart(new ExchangeCart(rs.getLong(index++)));
                exchangecartdeliverystop.setStartDate(rs.getDate(index++));
                exchangecartdeliverystop.setEndDate(rs.getDate(index++));
                exchangecartdeliverystop.setDescription(rs.getString(index++));
                exchangecartdeliverystop.setSystemUserID(rs.getLong(index++));
                exchangecartdeliverystop.setTimestamp(rs.getTimestamp(index++));

				al.add(exchangecartdeliverystop);
			}
		}
		catch (Exception e)
		{
			// If the handler returns, the list built so far, or null, is returned.
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmtLoadAll);
		}
		return al;		
	}
	
	public boolean existDeliveryStopsForExchangeCart(long exchangeCartID, Date date) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			// A stop covers the date when STARTDATE <= date <= ENDDATE, both ends inclusive, so a
			// stop from day 3 to day 6 matches days 3 and 6. Only the existence of a row is used.
			String sqlStatement =
" select EXCHANGECARTDELIVERYSTOP_ID, EXCHANGECART_ID, STARTDATE, ENDDATE, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP " +
" from EXCHANGECARTDELIVERYSTOP " +
" where EXCHANGECART_ID = ? " +
"    and STARTDATE <= ? " +
"    and ENDDATE >= ?"
				;
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, exchangeCartID);
			stmt.setDate(2, date);
			stmt.setDate(3, date);
			rs = stmt.executeQuery();
			if (!rs.next())
			{
				return false;
			}
			return true;
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		// Reached only after an exception was handled and the handler returned.
		return false;
	}	
	
	public void load(ExchangeCartDeliveryStop exchangecartdeliverystop) throws ServerArchipelException
	{		
		int index = 1;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement;
		try
		{
			sqlStatement = getSQLSelectOneRecord();
			stmt = con.prepareStatement(sqlStatement);
			// index moves from 1, the ID placeholder, to 2, the first data column, so the same
			// counter is reused for reading.
			stmt.setLong(index++, exchangecartdeliverystop.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
			{
				//no data found
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
            exchangecartdeliverystop.setExchangeCart(new ExchangeCart(rs.getLong(index++)));
            exchangecartdeliverystop.setStartDate(rs.getDate(index++));
            exchangecartdeliverystop.setEndDate(rs.getDate(index++));
            exchangecartdeliverystop.setDescription(rs.getString(index++));
            exchangecartdeliverystop.setSystemUserID(rs.getLong(index++));
            exchangecartdeliverystop.setTimestamp(rs.getTimestamp(index++));
		}
		catch (Exception e)
		{
			// A missing row is raised above and then handed to this handler rather than
			// propagating to the caller.
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
	}
	
	public long createOrStore(PreparedStatement stmt, ExchangeCartDeliveryStop exchangecartdeliverystop, long sysUserID, boolean createOperation) throws SQLException
	{
		// Returns the new ID on create and 0 on store.
		long id = 0;
		int index = 1;
		int rows;
		if (createOperation)
		{
			try
			{
				// The next ID is taken over the statement's own connection; a failure becomes an
				// SQLException with a localised message.
				id = getTableNextID(stmt.getConnection(), "EXCHANGECARTDELIVERYSTOP");
			}
			catch (Exception ex)
			{
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}		
			exchangecartdeliverystop.setID(id);
			stmt.setLong(index++, id);
			// Only the insert binds the cart ID; the update has no EXCHANGECART_ID column, so a
			// stop stays with the cart it was created under.
			stmt.setLong(index++, exchangecartdeliverystop.getExchangeCart().getID());
		}
		stmt.setDate(index++, exchangecartdeliverystop.getStartDate());
		stmt.setDate(index++, exchangecartdeliverystop.getEndDate());
		stmt.setString(index++, exchangecartdeliverystop.getDescription());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if (!createOperation)
		{
			// The update's ID goes last, at placeholder 6, after the five shared values.
			stmt.setLong(index++, exchangecartdeliverystop.getID());
		}
		rows = stmt.executeUpdate();
		// Zero updated rows on store means the stop no longer exists and is reported as
		// NO_DATA_FOUND.
		if (!createOperation && rows == 0)
		{
			//no data updated
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return id;
	}
			
	/**
	 * parentID is not used; the cart ID comes from the stop's own cart, which must therefore be
	 * set before create.
	 */
	public long create(PreparedStatement stmt, long parentID, ExchangeCartDeliveryStop exchangecartdeliverystop, long sysUserID) throws SQLException
	{
		return createOrStore(stmt, exchangecartdeliverystop, sysUserID, true);
	}
	public void store(PreparedStatement stmt, long parentID, ExchangeCartDeliveryStop exchangecartdeliverystop, long sysUserID) throws SQLException
	{
		createOrStore(stmt, exchangecartdeliverystop, sysUserID, false);
	}
			
	// END OF CRUD METHODS	

	// get parentID
	public long getParentID(PersistentObject po)
	{
		// po must be an ExchangeCartDeliveryStop with its cart set, otherwise the cast or getID
		// fails.
		ExchangeCartDeliveryStop exchangecartdeliverystop = (ExchangeCartDeliveryStop)po;
		return exchangecartdeliverystop.getExchangeCart().getID();
	}

	// get error message
	public String getErrorMessage(PersistentObject po)
	{
		ExchangeCartDeliveryStop exchangecartdeliverystop = (ExchangeCartDeliveryStop) po;
		return exchangecartdeliverystop.toString();
	}
	
	// QUERY STATEMENTS
	private static String getSQLSelectAll()
	{
		return 
" select EXCHANGECARTDELIVERYSTOP_ID, EXCHANGECART_ID, STARTDATE, ENDDATE, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP " +
" from EXCHANGECARTDELIVERYSTOP " +
" where EXCHANGECART_ID = ?"
		;
	}
	private static String getSQLSelectOneRecord()
	{
		return 
" select EXCHANGECARTDELIVERYSTOP_ID, EXCHANGECART_ID, STARTDATE, ENDDATE, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP " +
" from EXCHANGECARTDELIVERYSTOP " +
" where EXCHANGECARTDELIVERYSTOP_ID = ?"
		;
	}
	private static String getSQLInsert()
	{
		return
" insert into EXCHANGECARTDELIVERYSTOP  (EXCHANGECARTDELIVERYSTOP_ID, EXCHANGECART_ID, STARTDATE, ENDDATE, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP ) " +
" values ( " + getParams(7) + " )"
		;
	}
	private static String getSQLUpdate()
	{
		return
" update EXCHANGECARTDELIVERYSTOP  set " +
" STARTDATE = ?, ENDDATE = ?, DESCRIPTION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
" where EXCHANGECARTDELIVERYSTOP_ID = ?"
		;
	}
	private static String getSQLDelete()
	{
		return
" delete from EXCHANGECARTDELIVERYSTOP where EXCHANGECARTDELIVERYSTOP_ID = ? "
		;
	}
	
}
