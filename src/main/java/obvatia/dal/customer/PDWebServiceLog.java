/*
 * Stores web-service log entries in the WEBSERVICELOG table and reads them back. The constructor
 * fills the inherited CREATE, STORE, LOAD and REMOVE statements. create, store and loadInfo
 * receive a prepared statement and bind or read columns in the order those statements list them.
 * getCollection builds its own query, with criteria turned into columns through
 * getDBColumnByProperty. getWebSrvLog finds the newest successful entry for a message, and
 * removeFromDate purges entries older than a number of days. The query methods take their
 * connection from Transaction.getConnection().
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.WebServiceLog;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCalendar;
import obvatia.util.SelectionCriteria;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;

import org.springframework.stereotype.Repository;

@Repository
public class PDWebServiceLog extends PersistenceDelegate<WebServiceLog> implements IPDWebServiceLog
{

	/**
	 * Column order in these four statements is the contract for createOrStore and loadInfo. CREATE
	 * puts the id first among its 12 placeholders, while STORE binds it last in its where clause.
	 * A column moved here needs the same move in the binding and reading code.
	 */
	public PDWebServiceLog()
	{
		CREATE = "insert into WEBSERVICELOG (webservicelog_id, requesttimestamp, messageid, transactiontype,"
		+ " function, application  , customer, webuser, data, returncode, code, message"
		+ ") values (" + getParams(12) + ")";
		STORE = "update WEBSERVICELOG set requesttimestamp = ?, messageid = ?, transactiontype = ?, "
		+ "function = ?,   application = ?, customer = ?, webuser = ?, data = ?, returncode = ?,   "
		+ "code = ?, message = ?    where webservicelog_id = ?";
		LOAD = "select webservicelog_id, requesttimestamp, messageid, transactiontype, "
		+ "function, application  , customer, webuser, data, returncode, code  , "
		+ "message from WEBSERVICELOG where webservicelog_id = ? ";
		REMOVE = "delete from WEBSERVICELOG where webservicelog_id = ? ";
	}

	/**
	 * Returns the entries matching the criteria, or every entry when the criteria give no where
	 * clause. al is only created after the query runs, so if an exception is handled and the
	 * handler returns before that, null is returned.
	 */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try
		{
			// This base query has no filter of its own, so any criteria are added with WHERE.
			String sqlStatement = "select webservicelog_id, requesttimestamp, messageid, transactiontype, "
			+ "function, application  , customer, webuser, data, returncode, code  , "
			+ "message from WEBSERVICELOG A ";

			// Get the SQL where
			String sqlWhere = getSQLWhere(sc);

			// Prepare the statement : select; where, if there is a where....
			sqlStatement = (sqlWhere == null) ? sqlStatement : sqlStatement.concat(" WHERE " + sqlWhere);

			// The statement's parameters come only from the criteria, and doBindVariables is
			// only called when a where clause was added.
			stmt = con.prepareStatement(sqlStatement);

			// Assign the variables to the select; Only if there is a where...
			if (sqlWhere != null)
				doBindVariables(stmt, sc);

			rs = stmt.executeQuery();

			Reader reader = null;

			// The fetch size only sizes the list up front; it is not the row count.
			al = new ArrayList(rs.getFetchSize());
			while (rs.next())
			{
				// Column 1 is the id, which goes to the constructor, so index starts at 1 and is
				// bumped once to begin reading fields at column 2.
				long id = rs.getLong(1);
				int index = 1;
				index++;
				WebServiceLog websrvLog = new WebServiceLog(id);
				websrvLog.setRequestTimestamp(rs.getTimestamp(index++));
				websrvLog.setMessageID(rs.getString(index++));
				websrvLog.setTransactionType(rs.getString(index++));
				websrvLog.setFunction(rs.getString(index++));
				websrvLog.setApplication(rs.getString(index++));
				websrvLog.setCustomer(rs.getString(index++));
				websrvLog.setWebUser(rs.getString(index++));
				// The data column comes back as a character stream, and saveReader turns it into
				// the value given to setData before the reader is closed.
				reader = rs.getCharacterStream(index++);
				websrvLog.setData(saveReader(reader));
				if (reader != null)
					reader.close();
				websrvLog.setReturnCode(rs.getString(index++));
				websrvLog.setCode(rs.getString(index++));
				websrvLog.setMessage(rs.getString(index++));

				al.add(websrvLog);
			}
		}
		catch (SQLException | IOException e)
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
	 * Binds the id to the LOAD statement and fills the given object from the first row; no row
	 * raises an SQLException carrying NO_DATA_FOUND. One index serves both steps: after binding
	 * parameter 1 it is 2, which skips the id column and lines up with LOAD's second column,
	 * requesttimestamp.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, WebServiceLog websrvLog) throws Exception
	{
		ResultSet rs = null;
		try
		{
			int index = 1;
			stmt.setLong(index++, websrvLog.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

			websrvLog.setRequestTimestamp(rs.getTimestamp(index++));
			websrvLog.setMessageID(rs.getString(index++));
			websrvLog.setTransactionType(rs.getString(index++));
			websrvLog.setFunction(rs.getString(index++));
			websrvLog.setApplication(rs.getString(index++));
			websrvLog.setCustomer(rs.getString(index++));
			websrvLog.setWebUser(rs.getString(index++));
			Reader reader = rs.getCharacterStream(index++);
			websrvLog.setData(saveReader(reader));
			if (reader != null)
				reader.close();
			websrvLog.setReturnCode(rs.getString(index++));
			websrvLog.setCode(rs.getString(index++));
			websrvLog.setMessage(rs.getString(index++));
		}
		finally
		{
			DbUtils.close(rs);
		}
	}

	/**
	 * Finds the newest entry with return code OK for the message id and application, and then
	 * fills it through load. Both arguments are trimmed, as createOrStore trims them on write.
	 * Returns null when no such entry exists, and also after an exception if the handler returns.
	 * Example: OK rows stamped 10:00 and 11:00 for the same message give the 11:00 row because of
	 * the descending order.
	 */
	@Override
	public WebServiceLog getWebSrvLog(String messageID, String application) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			String sqlStatement = "SELECT WEBSERVICELOG_ID FROM WEBSERVICELOG WHERE MESSAGEID = ? " + " and APPLICATION = ? "
					+ "AND RETURNCODE ='OK' ORDER BY\tREQUESTTIMESTAMP DESC";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setString(1, messageID.trim());
			stmt.setString(2, application.trim());
			rs = stmt.executeQuery();
			if (!rs.next())
				return null;
			WebServiceLog webSrvLog = new WebServiceLog(rs.getLong(1));
			this.load(webSrvLog);
			return webSrvLog;

		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return null;

	}

	/**
	 * Binding shared by create and store. On create, a new id comes from getTableNextID, is bound
	 * first and is set on the object before the insert runs. On store, the existing id is bound
	 * last for the where clause. Returns the new id, or 0 for a store.
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, boolean createOperation) throws Exception
	{
		long id = 0;
		int index = 1;
		WebServiceLog websrvLog = (WebServiceLog) po;
		if (createOperation)
		{
			id = getTableNextID(Transaction.getConnection(), "WEBSERVICELOG");
			stmt.setLong(index++, id);
			po.setID(id);
		}
		stmt.setTimestamp(index++, websrvLog.getRequestTimestamp());
		// Message id and application are trimmed so getWebSrvLog's trimmed lookups match; a null
		// in either throws NullPointerException here.
		stmt.setString(index++, websrvLog.getMessageID().trim());
		stmt.setString(index++, websrvLog.getTransactionType());
		stmt.setString(index++, websrvLog.getFunction());
		stmt.setString(index++, websrvLog.getApplication().trim());
		stmt.setString(index++, websrvLog.getCustomer());
		stmt.setString(index++, websrvLog.getWebUser());
		// A null data value is written as a single space, and the length passed with the stream is
		// the string's character count.
		String str = (websrvLog.getData() != null) ? websrvLog.getData().substring(0) : " ";
		StringReader stringReader = new StringReader(str);
		int length = str.length();
		stmt.setCharacterStream(index++, stringReader, length);
		// The return code is cut to its first 10 characters, and a null becomes an empty string;
		// "TIMEOUT_ERROR" (13 characters) is stored as "TIMEOUT_ER".
		stmt.setString(index++, trimToSize(websrvLog.getReturnCode(), 10));
		stmt.setString(index++, websrvLog.getCode());
		stmt.setString(index++, websrvLog.getMessage());
		if (!createOperation)
			stmt.setLong(index++, po.getID());
		int rows = stmt.executeUpdate();
		if (stringReader != null)
			stringReader.close();
		// An update that matched no row is reported as NO_DATA_FOUND; an insert is not checked
		// this way.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		return id;
	}

	private static String trimToSize(String str, int size)
	{
		if (str == null)
			str = "";
		if (str.length() > size)
			return str.substring(0, size);
		return str;
	}

	@Override
	public long create(PreparedStatement stmt, WebServiceLog po, long sysUserID) throws Exception
	{
		return createOrStore(stmt, po, true);
	}

	@Override
	public void store(PreparedStatement stmt, WebServiceLog po, long sysUserID) throws Exception
	{
		createOrStore(stmt, po, false);
	}

	/**
	 * Maps lower-case property names to columns qualified with alias A of getCollection's query.
	 * The match is case-sensitive and has no entry for the id, so "MessageID" or
	 * "webservicelog_id" throws IllegalArgumentException.
	 */
	@Override
	public String getDBColumnByProperty(String property)
	{

		if (property.equals("requesttimestamp"))
			return "A.REQUESTTIMESTAMP";
		if (property.equals("messageid"))
			return "A.MESSAGEID";
		if (property.equals("transactiontype"))
			return "A.TRANSACTIONTYPE";
		if (property.equals("function"))
			return "A.FUNCTION";
		if (property.equals("application"))
			return "A.APPLICATION";
		if (property.equals("customer"))
			return "A.CUSTOMER";
		if (property.equals("webuser"))
			return "A.WEBUSER";
		if (property.equals("data"))
			return "A.DATA";
		if (property.equals("returncode"))
			return "A.RETURNCODE";
		if (property.equals("code"))
			return "A.CODE";
		if (property.equals("message"))
			return "A.MESSAGE";
		throw new IllegalArgumentException("Wrong property : " + property);
	}

	/**
	 * Deletes entries whose request timestamp is earlier than now minus the given number of days.
	 * Returns the deleted row count, or -1 if an exception is handled and the handler returns.
	 * Example: days = 7 at noon keeps entries from noon seven days earlier onward; days = 0
	 * deletes everything stamped before now.
	 */
	@Override
	public long removeFromDate(int days) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;

		try
		{
			String sqlStatement = "delete     FROM WEBSERVICELOG WHERE REQUESTTIMESTAMP < ?";

			Calendar cd = ABSCalendar.getInstance();
			cd.setTime(new Timestamp(System.currentTimeMillis()));
			// Calendar.add carries across month and year boundaries, so 40 days back from a
			// January date lands in the previous year.
			cd.add(Calendar.DAY_OF_YEAR, -1 * days);
			Timestamp startTimestamp = new Timestamp(cd.getTime().getTime());
			stmt = con.prepareStatement(sqlStatement);
			stmt.setTimestamp(1, startTimestamp);
			return stmt.executeUpdate();

		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			try
			{
				DbUtils.close(stmt);
			}
			catch (Exception e)
			{
				ExceptionHandlerServer.handle(e);
			}
		}
		return -1;

	}

}
