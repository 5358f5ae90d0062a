/*
 * Maps LedgerAccount objects to rows of the LEDGERACCOUNTS table through JDBC, using the
 * connection held by Transaction. The constructor fills the inherited CREATE, STORE, LOAD and
 * REMOVE statements. create and store both go through createOrStore, which binds parameters in the
 * column order of those statements. getCollection runs a filtered query joined to TAXGROUP,
 * loadInfo reads one row by key, and loadDetails loads the linked tax group. A missing tax group
 * is written as a NULL taxgroup_id and read back as a null TaxGroup, and the active flag is stored
 * as "Y" or "N".
 */
package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.LedgerAccount;
import obvatia.bl.billing.TaxGroup;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDLedgerAccount extends PersistenceDelegate<LedgerAccount>
  implements IPDLedgerAccount
{
	
  /**
   * CREATE puts ledgeraccounts_id first, while STORE puts it last, in its where clause;
   * createOrStore relies on exactly this placeholder order.
   */
  public PDLedgerAccount()
  {
    // Create SQL
    CREATE =
      "insert into LEDGERACCOUNTS " +
	  "(ledgeraccounts_id, accountnumber, description, taxgroup_id, active, exportcode " +
	  "\t, systemuser_id, timestamp) values (?, ?, ?, ?, ?, ?, ?, ?)";

    // Store SQL
    STORE =
      "update LEDGERACCOUNTS set accountnumber = ?, description = ?, " +
      "taxgroup_id = ?, active = ?,  \texportcode = ?, systemuser_id = ?, timestamp = ? where " +
      "ledgeraccounts_id = ?";

    // Load SQL
    LOAD =
		"select ledgeraccounts_id, accountnumber, description, taxgroup_id, active, exportcode " +
		"\t, systemuser_id, timestamp " +
      "from LEDGERACCOUNTS where ledgeraccounts_id = ? ";
	  
    // Remove SQL
    REMOVE =
    "delete from LEDGERACCOUNTS where ledgeraccounts_id = ?";	  
	
  }  // PDLedgerAccount()

  // Get a collection of persistent objects by a SelectionCriteria object
  public ArrayList getCollection(SelectionCriteria sc)
    throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList al = null;

    try
    {
      // Get the filter. If null all rows will return
      String sqlStatement =
		  "SELECT LEDGERACCOUNTS.LEDGERACCOUNTS_ID, LEDGERACCOUNTS.ACCOUNTNUMBER, LEDGERACCOUNTS.DESCRIPTION, LEDGERACCOUNTS.TAXGROUP_ID, LEDGERACCOUNTS.ACTIVE, "+
		  " LEDGERACCOUNTS.EXPORTCODE, LEDGERACCOUNTS.SYSTEMUSER_ID, LEDGERACCOUNTS.TIMESTAMP , " +
				  "TAXGROUP.CODE, TAXGROUP.DESCRIPTION " +
		  "FROM LEDGERACCOUNTS left outer join TAXGROUP on LEDGERACCOUNTS.TAXGROUP_ID = TAXGROUP.TAXGROUP_ID ";
      // A null filter means no where clause and no binds, so every row is returned; when a filter
      // is present, doBindVariables must fill the placeholders that getSQLWhere wrote, in the same
      // order.
      String sqlWhere = getSQLWhere(sc);

      // Append the filter if valid. If not valid means to return all rows
      if( sqlWhere != null )
      {
        sqlStatement = sqlStatement.concat( " where " + sqlWhere  );
      }

      // Prepare
      stmt = con.prepareStatement( sqlStatement );

      // Do bind variables if valid. If not valid the order the way binds were added
      // won't be valid.
      if( sqlWhere != null )
      {
        doBindVariables( stmt, sc );
      }

      // The query itself
      rs = stmt.executeQuery();

      // Build the collection
      al = new ArrayList( rs.getFetchSize() );
      LedgerAccount ledgeraccount;
	  long id;
      while( rs.next() )
      {
        id = rs.getLong( 1 );

        // Create the PO for this row
        ledgeraccount = new LedgerAccount(id);

        ledgeraccount.setAccountNumber( rs.getLong( 2 ) );
        ledgeraccount.setDescription( rs.getString( 3 ) );
		
		// TaxGroup
		long taxGroupID = rs.getLong( 4 );
        // getLong returns 0 for SQL NULL, so wasNull is what tells an account with no tax group
        // apart from one whose tax group id is 0.
        if (rs.wasNull() == true)
            ledgeraccount.setTaxGroup( null );
        else
          ledgeraccount.setTaxGroup( new TaxGroup(taxGroupID) );
		
        // Any value other than "Y", including NULL, makes the account inactive.
        ledgeraccount.setActive( "Y".equals( rs.getString( 5 )) ? true:false );
        ledgeraccount.setExportCode( rs.getString( 6 ) );
		

        ledgeraccount.setSystemUserID( rs.getLong( 7 ) );
        ledgeraccount.setTimestamp( rs.getTimestamp( 8 ) );
		
		// TaxGroup 2
		if(ledgeraccount.getTaxGroup() != null){
			// Columns 9 and 10 come from the outer join and are NULL when no tax group matched, so
			// they are copied only onto an existing TaxGroup.
			ledgeraccount.getTaxGroup().setCode( rs.getString( 9 ) );
			ledgeraccount.getTaxGroup().setDescription( rs.getString( 10 ) );
		}

        // Add the PO to the collection
        al.add( ledgeraccount );
      }
    }
    catch( Exception e )
    {
      // If the handler returns instead of throwing, the method returns al, which is null when the
      // failure came before the list was built.
      ExceptionHandlerServer.handle( e );
    }
    finally
    {
      // Only the result set and statement are closed; the connection stays open because it belongs
      // to Transaction.
      DbUtils.close( rs, stmt );
    }

    return( al );
  }  // Collection getCollection(SelectionCriteria)


  // Load the ledger account info
  public void loadInfo(LedgerAccount po)
    throws ServerArchipelException
  {
    PreparedStatement stmt = null;

    try
    {
      stmt = Transaction.getConnection().prepareStatement( LOAD );

      // Load the info
      loadInfo( stmt, po );
    }
    catch( java.sql.SQLException e )
    {
      // The NO_DATA_FOUND code raised by the two-argument loadInfo, when the key has no row,
      // becomes a NoDataFoundException; every other SQL error goes to the generic handler.
      if( e.getErrorCode() == ExceptionHandlerServer.NO_DATA_FOUND )
      {
        throw new NoDataFoundException( e.getErrorCode() + ".", e.getMessage() );
      }
      else
      {
        ExceptionHandlerServer.handle( e );
      }
    }
    catch( Exception e )
    {
      ExceptionHandlerServer.handle( e );
    }
    finally
    {
      try
      {
        DbUtils.close( stmt );
      }
      catch( Exception e )
      {
        ExceptionHandlerServer.handleWithLogOnly( e, e.getMessage() );
      }
    }
  } 
  
  
  /**
   * Binds the object's ID to the single placeholder of LOAD and copies columns 2 to 8 onto the
   * object. Column 1 is skipped because the object already holds that ID. An empty result is
   * reported as an SQLException carrying NO_DATA_FOUND.
   */
  public void loadInfo(PreparedStatement stmt, LedgerAccount ledgeraccount)
    throws Exception
  {
    ResultSet rs = null;

    try
    {

      // Set key
      stmt.setLong( 1, ledgeraccount.getID() );

      // Load the info
      rs = stmt.executeQuery();

      // Handle end of resultset
      if( rs.next() == false )
        throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND );

	  ledgeraccount.setAccountNumber( rs.getLong( 2 ) );
      ledgeraccount.setDescription( rs.getString( 3 ) );
	  
	  // TaxGroup
	  long taxGroupID = rs.getLong(4);
      if (rs.wasNull() == true)
        ledgeraccount.setTaxGroup( null );
      else
        ledgeraccount.setTaxGroup( new TaxGroup(taxGroupID) );

      ledgeraccount.setActive( "Y".equals( rs.getString( 5 )) ? true:false );
      ledgeraccount.setExportCode( rs.getString( 6 ) );
	  

      ledgeraccount.setSystemUserID( rs.getLong( 7 ) );
      ledgeraccount.setTimestamp( rs.getTimestamp( 8 ) );

    }
    finally
    {
      try
      {
        DbUtils.close( rs );
      }
      catch( Exception e )
      {
        ExceptionHandlerServer.handle( e );
      }
    }
  }

	 
  // Load the ledgeraccounts dependencies
  public void loadDetails(LedgerAccount ledgeraccount)
    throws ServerArchipelException
  {

    // Load taxgroup
    if( ledgeraccount.getTaxGroup() != null )
      genericLoadInfo( ledgeraccount.getTaxGroup() );

  }

  /**
   * On create, a new id comes from getTableNextID, is set on the object and is bound first, so the
   * eight placeholders run from id to timestamp. On store, the seven data columns take indexes 1
   * to 7 and the id is bound last at 8. The method returns the new id on create and 0 on store.
   */
  public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation)
    throws Exception
  {
	  long id = 0;
      int index = 1;
      LedgerAccount ledgeraccount = (LedgerAccount) po;
	  
	  
	  if (createOperation){
		  id = getTableNextID(Transaction.getConnection(), "LEDGERACCOUNTS");
		  stmt.setLong(index++, id);
		  po.setID(id);
	  }
	  
	  stmt.setLong(index++, ledgeraccount.getAccountNumber());
      stmt.setString(index++, ledgeraccount.getDescription());
      if (ledgeraccount.getTaxGroup() == null)
        stmt.setNull(index++, Types.NUMERIC);
      else
        stmt.setLong(index++, ledgeraccount.getTaxGroup().getID());
      stmt.setString(index++, ledgeraccount.isActive()?"Y":"N");
      stmt.setString(index++, ledgeraccount.getExportCode());

      stmt.setLong(index++, sysUserID);
      // The timestamp comes from the clock at write time, not from the object, so any timestamp
      // already on the object is ignored.
      stmt.setTimestamp(
    		  index++, new Timestamp(System.currentTimeMillis()));

      // On a store we need to know this info
      if( createOperation == false )
      {
         stmt.setLong(index++, po.getID() );
      }

      // For Store we need to check the number of outdated rows
      int rows = stmt.executeUpdate();
      // Zero updated rows means no row has that id, which is reported with the same NO_DATA_FOUND
      // code that loadInfo uses.
      if( createOperation == false && rows == 0 )
      {
        throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND );
      }

      return( id );
  }  // long createOrStore(PreparedStatement, PersistentObject, long, boolean)
  
  public long create(PreparedStatement stmt, LedgerAccount po, long sysUserID)
    throws Exception
  {
    return( createOrStore( stmt, po, sysUserID, true ) );
  }
  
  public void store(PreparedStatement stmt, LedgerAccount po, long sysUserID)
    throws Exception
  {
	  this.createOrStore( stmt, po, sysUserID, false );
  }
  
  // get the db column by the property that is in use
  public String getDBColumnByProperty(String property)
  {
    // Maps lowercase property names to qualified columns; the match is case-sensitive, so "Active"
    // throws IllegalArgumentException, and a null property fails at equals.
    if (property.equals("accountnumber"))
      return ("LedgerAccounts.ACCOUNTNUMBER");
    else if (property.equals("active"))
      return ("LedgerAccounts.ACTIVE");
    else if (property.equals("description"))
      return ("LedgerAccounts.DESCRIPTION");
		else if(property.equals("exportcode"))
      return("LedgerAccounts.EXPORTCODE");
	else if(property.equals("taxgroup_id"))
	  return("LedgerAccounts.TAXGROUP_ID");
    else
      throw new IllegalArgumentException( "Wrong property : " + property);
  }    
  
}  // class PDLedgerAccount
