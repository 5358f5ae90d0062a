package obvatia.dal.database;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.database.DatabaseScript;
import obvatia.bl.database.DatabaseScriptExecution;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.io.Reader;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for DATABASESCRIPTEXECUTION rows; the SQL built here fixes the column order
 * that every index in this class relies on.
 */
@Repository
public final class PDDatabaseScriptExecution extends PersistenceDelegate<DatabaseScriptExecution> implements IPDDatabaseScriptExecution
{
    /**
     * Statement templates are built once per instance. Their placeholder order must match the bind
     * order in createOrStore and loadInfo.
     */
    public PDDatabaseScriptExecution()
    {
		CREATE 			= getSQLInsert() ;
		STORE 			= getSQLUpdate() ;
		REMOVE 			= getSQLDelete() ;
		LOAD 			= getSQLSelectOneRecord() ;
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
    }


    /**
     * Create an ArrayList of DatabaseScriptExecution objects  based on some selection criteria
     *
     * @param sc the <code>SelectionCriteria</code> used for the filtering
     * @return <code>ArrayList</code> of <code>DatabaseScriptExecution</code>
     * @throws obvatia.exceptions.ServerArchipelException &nbsp;
     * @see obvatia.util.SelectionCriteria
     */
    @Override
    public ArrayList getCollection(SelectionCriteria sc)  throws ServerArchipelException
    {
        Connection                con  = Transaction.getConnection();
		PreparedStatement 		  stmt = null;
		ResultSet 				  rs   = null ;
		ArrayList 				  al   = null ;
		try
		{
			// The select-all text ends in "where 0=0", so any filter can always be appended with "
			// AND " and no special first-clause case.
			String sqlStatement = getSQLSelectAll();
			String sqlWhere 	= getSQLWhere(sc);
			if( sqlWhere != null )
				sqlStatement = sqlStatement.concat( " AND " + sqlWhere );
			stmt = con.prepareStatement( sqlStatement );
			// Variables are bound only when a where clause was produced; a null clause means the
			// statement has no placeholders.
			if( sqlWhere != null )
				doBindVariables( stmt, sc );
			rs = stmt.executeQuery();

	        // The fetch size is only a capacity hint. A hint of zero still gives an empty,
	        // growable list.
	        al = new ArrayList(rs.getFetchSize());
	        long					  id;
	        int						  index;
	        DatabaseScriptExecution   databasescriptexecution;
	        long					  customerID;
	        Customer				  customer;
	        long					  invoiceID;
	        InvoiceHeader			  invoiceHeader;
	        Reader					  reader;

		    while( rs.next() )
		    {
                // Column 1 is the key; the remaining columns are read in select order starting at
                // index 2.
                id                     = rs.getLong(1);
                index                  = 2;
                databasescriptexecution= new DatabaseScriptExecution(id);
                databasescriptexecution.setDatabaseScript( new DatabaseScript(rs.getLong(index++)) );
                databasescriptexecution.setTimestamp( rs.getTimestamp(index++) );
                databasescriptexecution.setSystemUserID( rs.getLong(index++) );
                databasescriptexecution.setResult( rs.getInt(index++) );
                databasescriptexecution.setReference( rs.getString(index++) );
                databasescriptexecution.setComment( rs.getString(index++) );
		// The script column comes back as a character stream. It is copied out before the reader
		// is closed, and it may be null for a SQL NULL.
		databasescriptexecution.setScript( saveReader(reader=rs.getCharacterStream(index++)) );
		if( reader != null )
			reader.close();
                // wasNull is checked because getLong returns 0 for NULL. Only a null customer key
                // means there is no customer.
                customerID= rs.getLong(index++);
                if (!rs.wasNull())
                {
                   databasescriptexecution.setCustomer( customer=new Customer(customerID) );
                    customer.setNumber( rs.getLong(index++) );
                    customer.setName( rs.getString(index++) );
                }
                else
                {
                    databasescriptexecution.setCustomer(null);
                    // Two columns are skipped (customer number and name), so the invoice columns
                    // that follow stay at their fixed positions.
                    index++;index++;
                }
                invoiceID= rs.getLong(index++);
                if (!rs.wasNull())
                {
                   databasescriptexecution.setInvoiceHeader( invoiceHeader=new InvoiceHeader(invoiceID) );
                    invoiceHeader.setInvoiceNumber( rs.getLong(index++) );
                }
				else
				{
					databasescriptexecution.setInvoiceHeader(null);
					// The invoice number column is skipped so the index lands on STATUSMESSAGE.
					index++;
				}
				databasescriptexecution.setStatusMessage(rs.getString(index++));
		        al.add(databasescriptexecution);
		    }
		}
		catch(Exception e)
		{
			// Errors are passed to the handler instead of propagated. If the failure happens
			// before the list is created, null is returned.
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			// The connection belongs to the transaction and is not closed here; only the result
			// set and statement are.
			try{ DbUtils.close(rs,stmt); }
			catch(Exception e)
			{
				ExceptionHandlerServer.handle(e);
			}
		}
		return al;
    }


    /**
     * Load all fields of a DatabaseScriptExecution
     *
     * @param stmt The <code>PreparedStatement</code> to be used to interrogate the database.
     * @param databasescriptexecution The reference to a <code>DatabaseScriptExecution</code> to receive the read data.
     * @exception java.sql.SQLException
     * @see obvatia.bl.database.DatabaseScriptExecution
     */
    @Override
    public void loadInfo(final PreparedStatement stmt, final DatabaseScriptExecution databasescriptexecution) throws Exception
    {
    	// loadInfo uses the single-record select, which has no customer, invoice or status
    	// columns. Those fields are left as they were on the object.
    	int 				index = 1;
		ResultSet 			rs    = null;
		try
		{
			stmt.setLong( 1, databasescriptexecution.getID());
			rs = stmt.executeQuery();
			// A missing row is reported as an SQLException carrying the NO_DATA_FOUND code, not as
			// an empty object.
			if (!rs.next())
            	throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND );

			index=2;
			databasescriptexecution.setDatabaseScript( new DatabaseScript(rs.getLong(index++))) ;
			databasescriptexecution.setTimestamp( rs.getTimestamp(index++)) ;
			databasescriptexecution.setSystemUserID( rs.getLong(index++)) ;
			databasescriptexecution.setResult( rs.getInt(index++)) ;
			databasescriptexecution.setReference( rs.getString(index++)) ;
			databasescriptexecution.setComment( rs.getString(index++)) ;
			Reader reader;
			databasescriptexecution.setScript(saveReader(reader=rs.getCharacterStream(index++)));
			if( reader != null )
				reader.close();
		}
		finally
		{
			DbUtils.close(rs);
		}
    }


    /**
     * The method is doing the creation and update of DatabaseScriptExecution
     *
     * @param stmt  The <code>PreparedStatement</code> to be used to interrogate the database.
     * @param po The <code>DatabaseScriptExecution</code> object to be loaded.
     * @param sysUserID  The user/customer software identifier of the user in the system
     * @param createOperation true to insert a new record, false to update an existing one
     * @return the new identifier when creating, 0 when storing
     * @exception java.sql.SQLException
     * @see obvatia.bl.database.DatabaseScriptExecution
     */
    public long createOrStore(final PreparedStatement stmt, final PersistentObject po, long sysUserID, boolean createOperation)
    				  throws Exception
    {
        // On insert, slot 1 is the newly generated key, so the shared fields start at 2. On update
        // they start at 1 and the key goes last, in the where clause.
        long 					id;
        final DatabaseScriptExecution 	databasescriptexecution = (DatabaseScriptExecution)po;
        id = 0;
        int index;
		if( createOperation )
		{
			try
			{
				// Any failure while getting the next ID is replaced by a localized message, and
				// the original cause is dropped.
				id = getTableNextID(Transaction.getConnection(),"DATABASESCRIPTEXECUTION");
			}
			catch( Exception ex )
			{
				throw new SQLException( getResourceBundle().getString("msgFail_to_get_nextID") );
			}
			// The ID is set on the object before the insert runs. If the insert later fails, the
			// object still carries that ID.
			databasescriptexecution.setID( id );
			stmt.setLong( 1, databasescriptexecution.getID() );
			index = 2;
		}
		else
		{
			index = 1;
		}
       	stmt.setLong( index++, databasescriptexecution.getDatabaseScript().getID() );
		// The timestamp is always the current server time; the object's own timestamp value is
		// never written.
		stmt.setTimestamp( index++, new Timestamp( System.currentTimeMillis() ) );
		stmt.setLong( index++,   sysUserID                                    );
		stmt.setInt( 	        index++, databasescriptexecution.getResult()			);
		stmt.setString( 		index++, databasescriptexecution.getReference()			);
		stmt.setString( 		index++, databasescriptexecution.getComment()			);
		// When the execution has no script of its own, the script of its DatabaseScript is stored
		// instead. In that case getDatabaseScript() must not be null.
		String str = databasescriptexecution.getScript() != null ? databasescriptexecution.getScript().substring( 0 ) : databasescriptexecution.getDatabaseScript().getScript().substring( 0 );
		StringReader stringReader = new StringReader( str );
		int length = str.length();
		// The stream length is the character count of the string, for example 120 for a
		// 120-character script.
		stmt.setCharacterStream( index++, stringReader, length );
		// Invoice comes before customer here because the insert and update column lists put
		// INVOICEHEADER_ID before CUSTOMER_ID, which is the reverse of the select order.
		if( databasescriptexecution.getInvoiceHeader() != null )
			stmt.setLong( index++, databasescriptexecution.getInvoiceHeader().getID() );
		else
			stmt.setNull( index++, Types.NUMERIC );

		if( databasescriptexecution.getCustomer() != null )
			stmt.setLong( index++, databasescriptexecution.getCustomer().getID() );
		else
			stmt.setNull( index++, Types.NUMERIC );
		stmt.setString( index++, databasescriptexecution.getStatusMessage() );
		if( !createOperation )
			stmt.setLong( index++, po.getID() );
		int rows = stmt.executeUpdate();
		// An update that touches no rows means the record is gone, and this is reported as
		// NO_DATA_FOUND. An insert always returns the new ID, and a store returns 0.
		if( !createOperation && (rows == 0) )
			throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND );
        return id;
    }


    /**
     * The method is used to create DatabaseScriptExecution
     *
     * @param stmt  The <code>PreparedStatement</code> to be used to interrogate the database.
     * @param po The <code>DatabaseScriptExecution</code> object to be loaded.
     * @param sysUserID  The user/customer software identifier of the user in the system
     * @return the new identifier of this DatabaseScriptExecution
     * @exception java.sql.SQLException
     * @see obvatia.bl.database.DatabaseScriptExecution
     */
    @Override
    public long create(final PreparedStatement stmt, final DatabaseScriptExecution po, long sysUserID)
    				  throws Exception
    {
		return createOrStore( stmt, (PersistentObject)po, sysUserID, true );
    }


    /**
     * The method is used to save all fields of DatabaseScriptExecution
     *
     * @param stmt  The <code>PreparedStatement</code> to be used to interrogate the database.
     * @param po The <code>DatabaseScriptExecution</code> object to be loaded.
     * @param sysUserID  The user/customer software identifier of the user in the system
     * @exception java.sql.SQLException
     * @see obvatia.bl.database.DatabaseScriptExecution
     */
    @Override
    public void store(final PreparedStatement stmt, final DatabaseScriptExecution po, long sysUserID) throws Exception
    {
		createOrStore( stmt, (PersistentObject)po, sysUserID, false );
    }

    //----------------------------------------------------------
    /**
     * Get the database column associated with a given property name
     *
     * @param property name of the property
     * @return the database column
     */
    @Override
    public String getDBColumnByProperty(String property)
    {
        // Only these two properties can be filtered or sorted on; any other name throws
        // IllegalArgumentException.
        if (property.equals("databasescript_id"))
            return "DSE.DATABASESCRIPT_ID";
		else  if (property.equals("timestamp"))
            return "DSE.TIMESTAMP";
        else
            throw new IllegalArgumentException("Wrong property : " + property);
    }

	// ***********  Create SQL Statements  ****************
	private static String getSQLSelectAll()
	{
		// Outer joins keep executions that have no customer or invoice; in that case the joined
		// columns come back NULL.
		return " select DSE.DATABASESCRIPTEXECUTION_ID, DSE.DATABASESCRIPT_ID, DSE.TIMESTAMP, DSE.SYSTEMUSER_ID, DSE.RESULT, DSE.REFERENCE, DSE.COMMENTS, DSE.SCRIPT, " +
               " \t\t\t\tDSE.CUSTOMER_ID, C.CUSTOMERNUMBER, C.NAME, DSE.INVOICEHEADER_ID, IH.INVOICENUMBER, DSE.STATUSMESSAGE " +
               " from DATABASESCRIPTEXECUTION DSE left outer join CUSTOMER C on C.CUSTOMER_ID = DSE.CUSTOMER_ID " +
               " \t\t\t\tleft outer join INVOICEHEADER IH on IH.INVOICEHEADER_ID = DSE.INVOICEHEADER_ID " +
               " where 0=0";
	}

	private static String getSQLSelectOneRecord()
	{
		return " select DATABASESCRIPTEXECUTION_ID, DATABASESCRIPT_ID, TIMESTAMP, SYSTEMUSER_ID, RESULT, REFERENCE, COMMENTS, SCRIPT " +
			   " from DATABASESCRIPTEXECUTION " +
			   " where DATABASESCRIPTEXECUTION_ID = ? ";
	}

	private static String getSQLInsert()
	{
		return " insert into DATABASESCRIPTEXECUTION " +
               " (DATABASESCRIPTEXECUTION_ID, DATABASESCRIPT_ID, TIMESTAMP, SYSTEMUSER_ID, RESULT, REFERENCE, COMMENTS, SCRIPT, INVOICEHEADER_ID, CUSTOMER_ID, STATUSMESSAGE ) " +
               " values ( "+getParams(11)+" )";
	}

	private static String getSQLUpdate()
	{
		return " update DATABASESCRIPTEXECUTION " +
			   " set DATABASESCRIPT_ID = ?, TIMESTAMP = ?, SYSTEMUSER_ID = ?, RESULT = ?, REFERENCE = ?, COMMENTS = ?, SCRIPT = ?, INVOICEHEADER_ID = ?, CUSTOMER_ID = ?, STATUSMESSAGE = ? " +
			   " where DATABASESCRIPTEXECUTION_ID = ? ";
	}

	private static String getSQLDelete()
	{
		return " delete from DATABASESCRIPTEXECUTION where DATABASESCRIPTEXECUTION_ID = ? ";
	}

	private static String getLockAndGetUpdateInfo()
	{
		// "for update" locks the row until the surrounding transaction ends.
		return " select DATABASESCRIPT_ID, SYSTEMUSER_ID, TIMESTAMP from DATABASESCRIPTEXECUTION where DATABASESCRIPTEXECUTION_ID = ? for update ";
	}

}
