/*
 * Reads Oracle's shared SQL area to attach execution statistics and plans to the application's SQL
 * statistics. retreiveSqlInfo collects the top 25 statements by a caller-chosen sort into
 * allTopSql, while extractSQLInfo resolves each displayed statistic's text to a v$sql entry
 * through getSqlInformation, caching text-to-id and id-to-information in the passed maps. Both use
 * getExplainPlan for the cursor's plan and take their connection from Transaction.getConnection.
 */
package obvatia.dal.transactiondebug;

import obvatia.bl.MethodObject;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsServerTransactional;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(value = "prototype")
@AbsServerTransactional(doCommit=false)
public class SQLHelper implements MethodObject
{

	public SQLHelper() 
	{
	}
	
	
	/**
	 * sortArg is appended as the ORDER BY text, so for example "7 desc" orders by total
	 * executions, highest first.
	 */
	public void retreiveSqlInfo( String sortArg, HashMap<String, SQLInformation> allSqlInformation, HashMap<String, SQLStatistics> allTopSql)
	{
		PreparedStatement stmt = null;
	    ResultSet rs = null;
		
		try
		{
			Connection con = Transaction.getConnection();
			
			String _id				= "";
			String _text 				= "";
			Double _bufferGetsPerExec   = 0.0;
			Double _diskReadsPerExec    = 0.0;
			Double _cpuTimePerExec      = 0.0;
			Double _elapsedTimePerExec  = 0.0;
			Long   _executions          = 0L;
			int count = 0;
		
			String sqlStatement;

			// Per-execution averages are computed over all cursors sharing a sql_id; v$sql reports
			// cpu_time and elapsed_time in microseconds, so dividing by 1000000 gives seconds,
			// e.g. 4500000 microseconds over 3 executions gives 1.5.
			sqlStatement =
    		 "SELECT sql_id, max(sql_text),  round((SUM(buffer_gets)/SUM(executions)), 0), " +
    		 "round((SUM(disk_reads)/SUM(executions)), 0), round((SUM(cpu_time)/1000000/SUM(executions)), 3) , " +
    		 "round((SUM(elapsed_time)/1000000/SUM(executions)), 3), SUM(executions) " +
    		 "FROM v$sql WHERE executions > 0 GROUP BY sql_id ORDER BY " + sortArg;
	
			stmt = con.prepareStatement(sqlStatement);
       	    rs = stmt.executeQuery();

    		// rs.next() is evaluated before the count test, so a 26th row is fetched but not used.
    		while (rs.next() && count < 25)
    		{
    			++count;

    			_id	=	rs.getString(1);
       			_text = rs.getString(2);
                _bufferGetsPerExec = rs.getDouble(3);
                _diskReadsPerExec = rs.getDouble(4);
                _cpuTimePerExec = rs.getDouble(5);
                _elapsedTimePerExec = rs.getDouble(6);
                _executions = rs.getLong(7);

                SQLInformation sqlInformation = allSqlInformation.get(_id);
    			
    			// An id already in allSqlInformation reuses that object and skips the plan query;
    			// a new one is built here but stored only through the allTopSql entry below.
    			if (sqlInformation == null)
    			{
    				String explainPlan = getExplainPlan(con, _id);
    				sqlInformation = new SQLInformation(_id, _text, _bufferGetsPerExec, _diskReadsPerExec, _cpuTimePerExec, _elapsedTimePerExec , _executions, explainPlan);
    			}
                
                SQLStatistics topSql = allTopSql.get(_id);
                
                // Existing allTopSql entries are left unchanged, so only new ids receive these
                // statistics.
                if (topSql == null)
                {
                	topSql = SQLStatistics.create(2, _id, _text, _text, "", 0L, AppServer.getCurrentTransaction().toString());
                	topSql.setSqlInformation(sqlInformation);
                	allTopSql.put(_id, topSql);
                }
                	
    		}		
			
    		// Closed and nulled here so the finally block receives null for both on the normal
    		// path.
    		rs.close();
    		rs = null;
			stmt.close();
			stmt = null;
			
			
		}
		catch (Exception e)
		{
			// Errors are printed and swallowed; entries added before the failure stay in
			// allTopSql.
			System.out.println(e.toString());
			return;
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		
		return;
	}
	
	
	public SQLInformation getSqlInformation(String sqlQuery, java.sql.Connection con)
	{
		// This placeholder, with "?" texts, -1 figures and fetched false, is returned when nothing
		// matches or a SQLException occurs.
		SQLInformation sqlInformation = new SQLInformation("?", "?", -1.0, -1.0, -1.0, -1.0, -1L, "?");
		sqlInformation.setFetched(false);
		
		PreparedStatement stmt = null;
	    ResultSet rs = null;
		
		try
		{
	
			// The trailing '%' makes the LIKE a prefix match on the trimmed text, so every cursor
			// whose text starts with it is included.
			sqlQuery = sqlQuery.trim() + "%";
			boolean sqlIds					= false;		
			String _id			=	"";
			String _fullText 			        = "";
	        Double _bufferGetsPerExec   = 0.0;
	        Double _diskReadsPerExec    = 0.0;
	        Double _cpuTimePerExec      = 0.0;
	        Double _elapsedTimePerExec  = 0.0;
	        Long   _executions          = 0L;
			
			
			String sqlStatement =
					"select sql_id, sql_fulltext, buffer_gets, "
					+ "disk_reads, cpu_time/1000000 , "
					+ "elapsed_time/1000000, executions from v$sql where executions > 0 and sql_fulltext like ?";
			stmt = con.prepareStatement(sqlStatement);
			
			stmt.setString(1, sqlQuery);
				
	        rs = stmt.executeQuery();
	        
	        // Figures are summed over every matching cursor, while the id and text keep the last
	        // row's values.
	        while (rs.next())
	        {
	        	sqlIds = true;

           	    _id		=	rs.getString(1);
           		_fullText = rs.getString(2);
                _bufferGetsPerExec += rs.getDouble(3);
                _diskReadsPerExec += rs.getDouble(4);
                _cpuTimePerExec += rs.getDouble(5);
                _elapsedTimePerExec += rs.getDouble(6);
                _executions += rs.getLong(7);
	        }
			
			// Sums are divided by total executions, which is above zero whenever a row matched
			// because the query keeps only executions > 0. Example: 1.0 s of cpu over 3 executions
			// gives round(333.3) / 1000 = 0.333; buffer gets of 300 and 100 over 4 executions give
			// 100.
			if (sqlIds)
			{ 
				_bufferGetsPerExec = (double) Math.round(_bufferGetsPerExec / _executions);
				_diskReadsPerExec = (double) Math.round(_diskReadsPerExec / _executions);
				_cpuTimePerExec = Math.round(_cpuTimePerExec * 1000 / _executions) / 1000.0;
				_elapsedTimePerExec = Math.round(_elapsedTimePerExec * 1000 / _executions) / 1000.0;
				String explainPlan = getExplainPlan(con, _id);
				sqlInformation = new SQLInformation(_id, _fullText, _bufferGetsPerExec, _diskReadsPerExec, _cpuTimePerExec, _elapsedTimePerExec , _executions, explainPlan);
				sqlInformation.setFetched(true);
			}	
			
			rs.close();
			rs = null;
		    stmt.close();
			stmt = null;
		}
		catch (SQLException e)	
		{
			return sqlInformation;
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		
		return sqlInformation;
	}
	
	
	
	public void extractSQLInfo(HashMap<String, String> allSqlIds, HashMap<?, ? extends SQLStatistics> allSql, HashMap<String, SQLInformation> allSqlInformation)
	{
		// allSqlIds maps statement text to sql id and allSqlInformation maps sql id to
		// information, so a text is queried in v$sql only once across calls that share these maps.
		Connection con = Transaction.getConnection();
		Iterator<SQLStatistics> it = (Iterator<SQLStatistics>)allSql.values().iterator();
		String sqlId;
		SQLStatistics stat = null;
		SQLInformation sqlInformation;
		
		while (it.hasNext())
		{
			stat = it.next();
			
			if (stat.shouldBeDisplayed())
			{
				sqlInformation = null;
				String sqlText = stat.getSqlWithBindings();
				
				// A cached text reads its information from allSqlInformation by id, which gives
				// null if that id was never stored.
				if (allSqlIds.containsKey(sqlText) == false)
				{
					sqlInformation = this.getSqlInformation(sqlText, con);
				
					if (sqlInformation != null)
						allSqlIds.put(sqlText, sqlInformation.getSqlId());
				}
				else
				{
					sqlId = allSqlIds.get(sqlText);
					sqlInformation = allSqlInformation.get(sqlId);
				}
						
				if (sqlInformation != null)
				{
					stat.setSqlInformation(sqlInformation);
	
					// Only the first information object seen for a sql id is kept in the map.
					if (allSqlInformation.containsKey(sqlInformation.getSqlId()) == false)
							allSqlInformation.put(sqlInformation.getSqlId(), sqlInformation);
				}
			}
		}
	}
	
	
	
	/**
	 * Returns the plan lines of the cursor with this sql_id from dbms_xplan.display_cursor, joined
	 * with CRLF; on any error it returns the lines read so far, possibly an empty string.
	 */
	public String getExplainPlan(Connection con, String sqlId)
	{
		PreparedStatement stmt = null;
	    ResultSet rs = null;
	    
		StringBuffer explainPlan = new StringBuffer();


		try
		{	
			String sqlStatement = "select PLAN_TABLE_OUTPUT from TABLE(dbms_xplan.display_cursor(?))";
			stmt = con.prepareStatement(sqlStatement);
			
			stmt.setString(1, sqlId);
			
            rs = stmt.executeQuery();

			while (rs.next())
			{
				explainPlan.append(rs.getString(1));
				explainPlan.append("\r\n");
			}
			
			rs.close();
			rs = null;
			stmt.close();
			stmt = null;
		}
		catch (Exception e)
		{
			System.out.println(e.toString());
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		
		return explainPlan.toString();
	}
}
