/*
 * Wraps one SQL statement for debug logging: setupStatement counts the bind placeholders that sit
 * outside quoted literals, saveObject records each bound value, and start and end time the
 * execution and write log entries through ExceptionHandlerServer as the TransactionDebugLogger
 * switches direct. toString1 renders the statement with its values substituted and must run before
 * toString2, which reads the unmasked SQL and stack trace that toString1 stores and feeds the
 * SQLTracker totals. processResultSet can capture rows and a row count for toString2. Each
 * instance gets a bracketed sequence identifier that prefixes its log lines.
 */
package obvatia.dal.transactiondebug;

import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.ABSStringUtils;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.StringTokenizer;

public class DebuggableStatement
{
	private Transaction trans;
	private String identifier;
	
	private String sqlJava;
	private String filteredSql;
	private DebugObject[] variables;
	private SqlFormatter sqlFormatter;
	
	private long startTime;
	private long executeTime;
	private long rowCount;
	/**
	 * Captured by toString1 and reused by toString2 for the SQLTracker totals, so both report the
	 * same call site.
	 */
	private String stackTrace = "";
	
	private StringBuilder resultSet = new StringBuilder();
	/**
	 * Statement text with values substituted and masked '?' restored; only toString1 sets it and
	 * toString2 reads it.
	 */
	private char[] unfilterSql;
	
	/**
	 * Shared by all instances to number them; see increaseCounter for the wrap-around.
	 */
	private static long counter = 0;
	
	public DebuggableStatement()
	{
		this.setIdentifier();
	}
	
	private void setIdentifier()
	{
		// Prefixes every log line of this statement so the lines of interleaved statements can be
		// told apart.
		identifier = "[" + ABSStringUtils.LeftPad(Long.toString(this.increaseCounter()), 6, '0') + "] ";
	}
	
	private String getIdentifier()
	{
		return this.identifier;
	}
	
	
	public Transaction getTrans()
	{
		return this.trans;
	}

	
	public void setTrans(Transaction trans)
	{
		this.trans = trans;
	}

	
	public String getSqlJava()
	{
		return sqlJava;
	}

	
	public String getSqlWithBindVariablesPlaceHolders()
	{
		// Every '?' becomes '%', including any inside literals, so "x = ? and y = ?" gives "x = %
		// and y = %"; this form is the key for the exclusion check and the SQLTracker totals in
		// toString2.
		return sqlJava.replaceAll("\\?", "%");
	}
	
	
	public void setSqlJava(String sql)
	{
		this.sqlJava = sql;
	}
	
	
	public String getFilteredSql()
	{
		return filteredSql;
	}
	
	
	public void setFilteredSql(String filteredSql)
	{
		this.filteredSql = filteredSql;
	}
	
	
	public SqlFormatter getSqlFormatter()
	{
		return sqlFormatter;
	}
	
	
	public void setSqlFormatter(SqlFormatter formatter)
	{
		this.sqlFormatter = formatter;
	}
	
	
	public long getStartTime()
	{
		return startTime;
	}
	
	
	public void setStartTime(long startTime)
	{
		this.startTime = startTime;
	}
	
	
	public long getExecuteTime()
	{
		return executeTime;
	}
	
	
	public void setExecuteTime(long executeTime)
	{
		this.executeTime = executeTime;
	}
	
	
	public DebugObject[] getVariables()
	{
		return variables;
	}
	
	
	public void setVariables(DebugObject[] variables)
	{
		this.variables = variables;
	}
	
	
	
	/**
	 * Must run before saveObject, which indexes the array sized here.
	 */
	protected void setupStatement(String sqlStatement, SqlFormatter formatter)
	{
		sqlJava = sqlStatement;
		sqlFormatter = formatter;
		
		boolean isString = false;
		char[] sqlString = sqlStatement.toCharArray();
		
		// Each single quote toggles the in-literal flag, and a '?' seen inside a literal is
		// replaced by the code-7 marker so it is not counted as a placeholder. Example: "where a =
		// 'x?' and b = ?" keeps only the last '?', giving one variable.
		for (int i = 0; i < sqlString.length; i++)
		{
			if (sqlString[i] == '\'')
				isString = !isString;
			
			if (sqlString[i] == '?' && isString)
				sqlString[i] = 7;
		}
		
		filteredSql = new String(sqlString);
		
		int count = 0;
		int index = -1;
		
		// Each remaining '?' is one bind placeholder; with none the array has length zero.
		while ((index = filteredSql.indexOf('?', index + 1)) != -1)
			++count;
		
		variables = new DebugObject[count];
	}
	
	
	/**
	 * parameterIndex is one-based like the JDBC setters, so index n fills slot n-1; an index above
	 * the placeholder count throws with a verbose message that is also written to the log.
	 */
	protected void saveObject(int parameterIndex, Object o) throws ParameterIndexOutOfBoundsException
	{
		if (parameterIndex > variables.length)
			throw new ParameterIndexOutOfBoundsException(this.toVerboseErrorString("\r\nParameter index of " + 
																										 parameterIndex + 
																										 " exceeds actual parameter count of " + 
																										 variables.length));
		
		variables[parameterIndex - 1] = new DebugObject(o);
	}
	
	
	public String toString()
	{
		return this.getSqlJava();
	}
	
	
	public String toString1()
	{
		return this.toString1(true);
	}
	
	
	public String toString1(boolean shouldExclude)
	{
		// Exclusion uses the raw SQL text, the user and the last execution time; an excluded
		// statement returns before the stack trace and unmasked SQL are stored.
		if (shouldExclude && TransactionDebugLogger.getInstance().shouldBeExcluded(this.getSqlJava(), this.getTrans().getSysUserID(), this.executeTime))
			return "";
		
		this.stackTrace = ABSStringUtils.getPrintStackTrace(5, -1);

		StringBuilder statement = this.buildCompleteStatement();
		
// Restore the '?' characters that were masked inside string literals.
		char[] unfilterSql = statement.toString().toCharArray();

		for (int i = 0; i < unfilterSql.length; i++)
			if (unfilterSql[i] == 7)
				unfilterSql[i] = '?';
		
		// Saved even when details are off, because end still calls toString1 and then toString2 so
		// the SQLTracker totals are kept.
		this.unfilterSql = unfilterSql;
		
		if (TransactionDebugLogger.getInstance().getShowDetails() == false)
			return "";
		
		String caller = null;
		
		// Any failure resolving the user name is ignored and the caller falls back to "[SERVER]".
		try
		{
			caller = AppServer.getInstance().getSysUserName(this.getTrans().getSysUserID());
		}
		catch (Exception e)
		{
		}
		
		if (caller == null)
			caller = "[SERVER]";
		
		String toString = "";
		
		// The multi-line form puts each fact on its own identifier-prefixed line; the row form
		// joins them with ';' in the column order of getHeader, with line breaks and tabs passed
		// through replaceLineBreaksTabs, and toString2 adds the final Total time column.
		if (!TransactionDebugLogger.getInstance().getShowDetailsAsRow()) 
			toString = this.getIdentifier() + new String(unfilterSql) + System.getProperty("line.separator") + 
					       this.getIdentifier() + "passed values " + this.buildPassedVariables() + System.getProperty("line.separator") + 
								 this.getIdentifier() + "query executed at " + this.stackTrace + System.getProperty("line.separator") +
								 this.getIdentifier() + "transaction created at " + trans.toString() + System.getProperty("line.separator") +
								 this.getIdentifier() + "query called by " + caller + " " + Thread.currentThread().getName() + System.getProperty("line.separator") +
								 this.getIdentifier() + "query executed on " + getDateTime();
		else						
			toString = this.getIdentifier() + ";" + this.buildPassedVariables() + ";" + 
								 ABSStringUtils.replaceLineBreaksTabs(new String(unfilterSql), "") + ";" + 
								 ABSStringUtils.replaceLineBreaksTabs(this.stackTrace, "") + ";" + 
								 ABSStringUtils.replaceLineBreaksTabs(trans.toString(), "") + ";" + 
								 caller + " " + Thread.currentThread().getName() + ";" +
								 getDateTime();
		
		return toString;
	}
	
	
	/**
	 * The eight columns match the row built by toString1 followed by the ';' and time from
	 * toString2; empty when rows are off.
	 */
	public static String getHeader()
	{
		if (TransactionDebugLogger.getInstance().getShowDetailsAsRow())
			return "Id;Variables;SQL;Called from;Transaction;Caller;Date;Total time";
		else
			return "";
	}
	
	
	public String toString2()
	{
		// Reads unfilterSql and stackTrace set by toString1, so toString1 must have run on this
		// instance first. Totals are updated before the show-details check, so they accumulate
		// even when nothing is printed.
		if (TransactionDebugLogger.getInstance().shouldBeExcluded(this.getSqlWithBindVariablesPlaceHolders(), this.getTrans().getSysUserID(), this.executeTime))
			return "";
		
		SQLTracker.getInstance().updatesTotals(this.getSqlWithBindVariablesPlaceHolders(), new String(unfilterSql), stackTrace, executeTime, trans.toString());
		
		String toString = "";
		
		if (!TransactionDebugLogger.getInstance().getShowDetails()) 
			return "";

		if (!TransactionDebugLogger.getInstance().getShowDetailsAsRow()) 
		{
			toString = toString + this.getIdentifier() + "query executed in " + this.executeTime + " milliseconds" + System.getProperty("line.separator");
			
			if (TransactionDebugLogger.getInstance().getShowRowCount())
			{
				toString = toString + this.getIdentifier() + "query row count " + this.rowCount;
				toString = toString + System.getProperty("line.separator");
			}
			
			if (TransactionDebugLogger.getInstance().getShowResultSet())
				toString = toString + this.getIdentifier() + "query result set " + System.getProperty("line.separator") + this.resultSet.toString();
		}
		else
		{
			// In row form only the Total time column is appended to the line started by toString1.
			toString = ";" + this.executeTime;
		}
		
		return toString;
	}
	
	
	
	/**
	 * Splits the masked SQL on '?' and appends the formatted value after each piece while slots
	 * remain. Example: "a = ? and b = ?" with values 1 and 2 yields "a = 1 and b = 2"; for "a = ?
	 * order by x" the trailing piece " order by x" has count 2, above the length 1, so nothing
	 * follows it. Unset slots print a missing-variable marker, and a formatter SQLException prints
	 * "SQLException" in place of the value.
	 */
	protected StringBuilder buildCompleteStatement()
	{
		StringTokenizer st = new StringTokenizer(filteredSql, "?");
		int count = 1;
		StringBuilder statement = new StringBuilder();
		
		while (st.hasMoreTokens())
		{
			statement.append(st.nextToken());
			
			if (count <= variables.length)
			{
				if ((variables[count - 1] != null) && variables[count -1].isValueAssigned()) 
				{
					try
					{
						statement.append(sqlFormatter.format(variables[count - 1].getDebugObject()));
					}
					catch (SQLException e)
					{
						statement.append("SQLException");
					}
				}
				else
				{
					statement.append("? (missing variable # " + count + " ) ");
				}
			}
			
			++count;
		}
		
		return statement;
	}
	
	
	/**
	 * Lists each slot's formatted value in brackets in placeholder order, with the same missing
	 * and SQLException markers as buildCompleteStatement.
	 */
	protected StringBuilder buildPassedVariables()
	{
		StringBuilder statement = new StringBuilder();
		
		for (int count = 1; count <= variables.length; ++count)
		{
			if ((variables[count - 1] != null) && variables[count -1].isValueAssigned()) 
			{
				try
				{
					statement.append(" [");
					statement.append(sqlFormatter.format(variables[count - 1].getDebugObject()));
					statement.append("] ");
				}
				catch (SQLException e)
				{
					statement.append("SQLException");
				}
			}
			else
			{
				statement.append("? (missing variable # " + count + " ) ");
			}
		}
		
		return statement;
	}
	
	
	/**
	 * Builds an error report with the raw SQL, each numbered value, the substituted statement and
	 * a stack trace, writes it to the executed transactions log and returns it; any exception
	 * while doing so yields an empty string.
	 */
	protected String toVerboseErrorString(String oracleMessage)
	{
		try
		{
			StringBuilder errorString = new StringBuilder();
			errorString.append(this.getIdentifier() + oracleMessage);
			errorString.append(this.getIdentifier() + "SQL Statement: " + System.getProperty("line.separator"));
			errorString.append(this.getSqlJava() + System.getProperty("line.separator"));
			errorString.append(this.getIdentifier() + "Passed variables: " + System.getProperty("line.separator"));
			
			for (int count = 1; count <= variables.length; ++count)
			{
				if (this.variables[count - 1] != null && this.variables[count - 1].isValueAssigned())
				{
					try
					{
						errorString.append(this.getIdentifier() + count + " " + sqlFormatter.format(this.variables[count - 1].getDebugObject()) + System.getProperty("line.separator"));
					}
					catch (SQLException e)
					{
						errorString.append(this.getIdentifier() + "SQLException");
					}
				}
				else
				{
					errorString.append("? (missing variable # " + count + " ) ");
				}
			}
			
			errorString.append(this.getIdentifier() + "Complete SQL Statement: " + System.getProperty("line.separator"));
			errorString.append(this.buildCompleteStatement() + System.getProperty("line.separator"));
			errorString.append(this.getIdentifier() + "Stack trace: " + System.getProperty("line.separator"));
			
			errorString.append(ABSStringUtils.getPrintStackTrace(5, -1) + System.getProperty("line.separator"));
			
			ExceptionHandlerServer.writeInExecutedTransactionsLog(errorString.toString());
			
			return errorString.toString();
		}
		catch (Exception e)
		{
			return "";
		}
	}
	
	
	
	protected void start()
	{
		// The start time feeds both executeTime in end and the date printed by getDateTime.
		startTime = System.currentTimeMillis();
		
		// In before-execution mode the statement is logged now, and end logs only the timing part.
		if (TransactionDebugLogger.getInstance().getShowDetails() && TransactionDebugLogger.getInstance().getShowDetailsBeforeExecution())
			ExceptionHandlerServer.writeInExecutedTransactionsLog(this.toString1(true));
	}
	
	
	protected void end()
	{
		// Elapsed wall-clock milliseconds; if start was not called, startTime is still zero.
		executeTime = System.currentTimeMillis() - startTime;
		
		// The branches mirror start: before-execution mode has already logged toString1, row mode
		// writes both parts as one line, and the default writes them as two entries.
		if (TransactionDebugLogger.getInstance().getShowDetails() && TransactionDebugLogger.getInstance().getShowDetailsBeforeExecution())
			ExceptionHandlerServer.writeInExecutedTransactionsLog(this.toString2());
		else if (TransactionDebugLogger.getInstance().getShowDetails() && TransactionDebugLogger.getInstance().getShowDetailsAsRow())
			ExceptionHandlerServer.writeInExecutedTransactionsLog(this.toString1() + this.toString2());
		else if (TransactionDebugLogger.getInstance().getShowDetails())
		{
			ExceptionHandlerServer.writeInExecutedTransactionsLog(this.toString1());
			ExceptionHandlerServer.writeInExecutedTransactionsLog(this.toString2());
		}
		else
		{
			// no details: only the grouped totals are kept, for the summary written at termination
			this.toString1();
			this.toString2();
		}
	}
	
	private String getDateTime()
	{
	  // Formats the execution start, not the current time, in the system default zone as date and
	  // then time with milliseconds.
	  Date date = new Date(startTime);
  
	  String dateString = DateTimeFormatter.ofPattern("yyyy/MM/dd").format(date.toInstant().atZone(ZoneId.systemDefault()));
	  String timeString = DateTimeFormatter.ofPattern("HH:mm:ss.SSS").format(date.toInstant().atZone(ZoneId.systemDefault()));
	  
	  return dateString + " " + timeString;
	}
	
	public void processResultSet(ResultSet results) throws SQLException
	{
		if (results == null)
			return;
		// Nothing is captured unless the row count or the result set is shown; a cursor that
		// cannot be rewound, such as a forward-only result set, is skipped silently.
		if (TransactionDebugLogger.getInstance().getShowRowCount() == false && TransactionDebugLogger.getInstance().getShowResultSet() == false)
			return;
		
		try
		{
			results.beforeFirst();
		}
		catch (Exception e)
		{
			return;
		}
		
		ResultSetMetaData meta = results.getMetaData();
		
		int colCount = meta.getColumnCount();
		
		// The first line lists the column names in brackets, each followed by ';'.
		resultSet = new StringBuilder();
		
		for (int h = 1; h <= colCount; h++)
			resultSet.append("[" + meta.getColumnName(h) + "];");
		
		this.resultSet.append(System.getProperty("line.separator"));
		
		// Rows are written while rowCount is below the limit, and when rowCount equals the limit a
		// single stopped-logging note is added. Example with limit 2: rows one and two are
		// written, the note comes on the third, and later rows are only counted. A limit of -1
		// writes no rows, but rowCount still counts them all.
		while (results.next())
		{
			if (rowCount < TransactionDebugLogger.getInstance().getShowResultSetMaxLimit() && TransactionDebugLogger.getInstance().getShowResultSetMaxLimit() != -1)
			{
				for (int i = 0; i < colCount; i++)
					resultSet.append(results.getString(i + 1) + ";");
				
				resultSet.append(System.getProperty("line.separator"));
			}
			
			if (rowCount == TransactionDebugLogger.getInstance().getShowResultSetMaxLimit() && TransactionDebugLogger.getInstance().getShowResultSetMaxLimit() != -1)
			{
				resultSet.append("stopped logging after " + TransactionDebugLogger.getInstance().getShowResultSetMaxLimit() + " rows;");
				resultSet.append("\r\n");
			}
			
			++rowCount;
		}
		
		// Rewinds again so the caller reads the result set from its first row.
		results.beforeFirst();
	}
	
	/**
	 * Accepts a Boolean result and records nothing.
	 */
	public void processResultSet(Boolean results) throws SQLException
	{
		return;
	}
	
	
	/**
	 * Holds one bound value; the only constructor sets valueAssigned to true, so an unbound slot
	 * shows up as a null array entry.
	 */
	protected class DebugObject
	{
		private Object debugObject;
		private boolean valueAssigned;
		
		public DebugObject(Object debugObject)
		{
			this.debugObject = debugObject;
			this.valueAssigned = true;
		}
		
		
		public Object getDebugObject()
		{
			return this.debugObject;
		}
		
		
		public boolean isValueAssigned()
		{
			return valueAssigned;
		}
	}
	
	/**
	 * The counter runs up from 1; on reaching 999999 it is reset and 0 is returned, so identifiers
	 * cycle through 0 to 999998.
	 */
	private static long increaseCounter()
	{
		counter++;
		
		if (counter == 999999)
			counter = 0;
		
		return counter;
	}
	
	
	protected void handleOutOfMemory()
	{
		// toString1(false) bypasses the exclusion rules so they cannot hide the statement that ran
		// out of memory.
		ExceptionHandlerServer.writeInExecutedTransactionsLog(this.getIdentifier() + " Out of memory during the execution of");
		ExceptionHandlerServer.writeInExecutedTransactionsLog(this.toString1(false));
		ExceptionHandlerServer.writeInExecutedTransactionsLog(this.getIdentifier() + "original SQL " + this.getSqlJava() + "\r\n");
	}	
}
