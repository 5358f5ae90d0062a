package obvatia.dal.billing;

import obvatia.bl.billing.NotChargedInvoiceLine;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for NOTCHARGEDINVOICELINE. The SQL builders below list the 15 columns in
 * one fixed order, and getCollection, loadInfo and createOrStore depend on that same order.
 */
@Repository
public final class PDNotChargedInvoiceLine extends PersistenceDelegate<NotChargedInvoiceLine>
                                           implements IPDNotChargedInvoiceLine
{
  public PDNotChargedInvoiceLine()
  {
    CREATE = getSQLInsert();
    STORE = getSQLUpdate();
    REMOVE = getSQLDelete();
    LOAD = getSQLSelectOneRecord();
    LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
  }  // PDNotChargedInvoiceLine()

  // Get a collection of persistent objects by a SelectionCriteria object
  public ArrayList<NotChargedInvoiceLine> getCollection(SelectionCriteria sc)
      throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList<NotChargedInvoiceLine> al = null;

    try
    {
      // Get the filter. If null all rows will return
      String sqlStatement = getSQLSelectAll();
      String sqlWhere = getSQLWhere(sc);

      // Append the filter if valid. If not valid means to return all rows
      if( sqlWhere != null )
      {
        // The select-all query already ends in "where 0 = 0", so any filter can always be joined
        // with " AND ".
        sqlStatement = sqlStatement.concat( " AND " + sqlWhere  );
      }

      // Prepare
      stmt = con.prepareStatement( sqlStatement );

      // Do bind variables if valid. If not valid the order the way binds were added
      // won't be valid.
      if( sqlWhere != null )
      {
        doBindVariables( stmt, sc );
      }

      rs = stmt.executeQuery();

      // Build the collection
      al = new ArrayList<NotChargedInvoiceLine>( rs.getFetchSize() );
      int index;
      while( rs.next() )
      {
        index = 1;
        // Create the PO for this row
        NotChargedInvoiceLine notChargedInvoiceLine = new NotChargedInvoiceLine( rs.getLong( index++ ) );
        notChargedInvoiceLine.setInvoiceHeaderID( rs.getLong( index++ ));
        notChargedInvoiceLine.setInvoiceLineTypeID( rs.getLong( index++ ));
        notChargedInvoiceLine.setInvoiceLineSubType( rs.getLong( index++ ));
        // The reads below use getLong, getInt and getDouble, which return 0 for NULL, so link ids
        // written as NULL by createOrStore read back as 0.
        notChargedInvoiceLine.setNoChargeReasonType( rs.getInt( index++ ));
        notChargedInvoiceLine.setProductLinkID( rs.getLong( index++ ));
        notChargedInvoiceLine.setSizeDefinitionLinkID( rs.getLong( index++ ));
        notChargedInvoiceLine.setFinishingMethodID( rs.getLong( index++ ));
        notChargedInvoiceLine.setWearerEmploymentLinkID( rs.getLong( index++ ));
        notChargedInvoiceLine.setBilledQty( rs.getDouble( index++ ));
        notChargedInvoiceLine.setPrice( rs.getDouble( index++ ));
        notChargedInvoiceLine.setAmount( rs.getDouble( index++ ));
        notChargedInvoiceLine.setProductListPerCustomerID( rs.getLong( index++ ));
        notChargedInvoiceLine.setSystemUserID( rs.getLong( index++ ));
        notChargedInvoiceLine.setTimestamp( rs.getTimestamp( index ));
        al.add( notChargedInvoiceLine );
      }  // End while rs.next().
    }
    catch( Exception e )
    {
      ExceptionHandlerServer.handle( e );
    }
    finally
    {
      DbUtils.close( rs, stmt );
    }

    return( al );
  }  // Collection getCollection( SelectionCriteria )

  // The main loadInfo method
  @Override
  public void loadInfo(PreparedStatement stmt, NotChargedInvoiceLine notChargedInvoiceLine)
      throws SQLException
  {
    int index=1;  // Index of the key parameter
    ResultSet rs = null;

    try
    {
      // Set key
      stmt.setLong(index, notChargedInvoiceLine.getID() );

      // The query itself
      rs = stmt.executeQuery();

      // Handle end of resultset
      if( rs.next() == false )
      {
        throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND );
      }

      // The other columns
      index = 2; // First column after the ID
      notChargedInvoiceLine.setInvoiceHeaderID( rs.getLong( index++ ));
      notChargedInvoiceLine.setInvoiceLineTypeID( rs.getLong( index++ ));
      notChargedInvoiceLine.setInvoiceLineSubType( rs.getLong( index++ ));
      notChargedInvoiceLine.setNoChargeReasonType( rs.getInt( index++ ));
      notChargedInvoiceLine.setProductLinkID( rs.getLong( index++ ));
      notChargedInvoiceLine.setSizeDefinitionLinkID( rs.getLong( index++ ));
      notChargedInvoiceLine.setFinishingMethodID( rs.getLong( index++ ));
      notChargedInvoiceLine.setWearerEmploymentLinkID( rs.getLong( index++ ));
      notChargedInvoiceLine.setBilledQty( rs.getDouble( index++ ));
      notChargedInvoiceLine.setPrice( rs.getDouble( index++ ));
      notChargedInvoiceLine.setAmount( rs.getDouble( index++ ));
      notChargedInvoiceLine.setProductListPerCustomerID( rs.getLong( index++ ));
      notChargedInvoiceLine.setSystemUserID( rs.getLong( index++ ));
      notChargedInvoiceLine.setTimestamp( rs.getTimestamp( index ));
    }
    finally
    {
      DbUtils.close( rs );
    }
  }  // void loadInfo(PreparedStatement, NotChargedInvoiceLine)

  // This po has not children nor parent
  public void loadDetails(NotChargedInvoiceLine notChargedInvoiceLine)
      throws ServerArchipelException
  {
  }  // void loadDetails(NotChargedInvoiceLine)

  // The createOrStore method
  public long createOrStore(PreparedStatement stmt, NotChargedInvoiceLine notChargedInvoiceLine,
      long sysUserID, boolean createOperation)
      throws SQLException
  {
    int index;
    long id = 0;
    index = 1;
    if( createOperation )
    {
      try
      {
        // Any failure while getting the next id is rethrown as an SQLException with a message from
        // the resource bundle, which keeps this method's throws clause limited to SQLException.
        id = getTableNextID("NOTCHARGEDINVOICELINE" );
      }
      catch( Exception ex )
      {
        // Who knows why it failed so throw SQLException
        throw new SQLException( getResourceBundle().getString( "msgFail_to_get_nextID" ) );
      }

      notChargedInvoiceLine.setID( id );
      stmt.setLong( index++, notChargedInvoiceLine.getID() );
    }
    stmt.setLong( index++, notChargedInvoiceLine.getInvoiceHeaderID() );
    stmt.setLong( index++, notChargedInvoiceLine.getInvoiceLineTypeID() );
    stmt.setLong( index++, notChargedInvoiceLine.getInvoiceLineSubType() );
    stmt.setInt( index++, notChargedInvoiceLine.getNoChargeReasonType() );

    // An optional link id of 0 or less is written as NULL; it reads back as 0, so a negative id
    // does not survive a save and load.
    if( notChargedInvoiceLine.getProductLinkID() > 0 )
    {
      stmt.setLong( index++, notChargedInvoiceLine.getProductLinkID() );
    }
    else
    {
      stmt.setNull( index++, Types.NUMERIC );
    }

    if( notChargedInvoiceLine.getSizeDefinitionLinkID() > 0 )
    {
      stmt.setLong( index++, notChargedInvoiceLine.getSizeDefinitionLinkID() );
    }
    else
    {
      stmt.setNull( index++, Types.NUMERIC );
    }

    if( notChargedInvoiceLine.getFinishingMethodID() > 0 )
    {
      stmt.setLong( index++, notChargedInvoiceLine.getFinishingMethodID() );
    }
    else
    {
      stmt.setNull( index++, Types.NUMERIC );
    }

    if( notChargedInvoiceLine.getWearerEmploymentLinkID() > 0 )
    {
      stmt.setLong( index++, notChargedInvoiceLine.getWearerEmploymentLinkID() );
    }
    else
    {
      stmt.setNull( index++, Types.NUMERIC );
    }

    stmt.setDouble( index++, notChargedInvoiceLine.getBilledQty() );
    stmt.setDouble( index++, notChargedInvoiceLine.getPrice() );
    stmt.setDouble( index++, notChargedInvoiceLine.getAmount() );

    if( notChargedInvoiceLine.getProductListPerCustomerID() > 0 )
    {
      stmt.setLong( index++, notChargedInvoiceLine.getProductListPerCustomerID() );
    }
    else
    {
      stmt.setNull( index++, Types.NUMERIC );
    }

    stmt.setLong( index++, sysUserID );
    // The timestamp is taken from the local clock of the JVM at the time of the call.
    stmt.setTimestamp( index++, Timestamp.valueOf( LocalDateTime.now() ) );

    // On a store we need to know this info
    if( !createOperation )
    {
      // The id is bound last because it fills the where placeholder of the update. On store, index
      // was already advanced to 15 by the 14 set columns.
      stmt.setLong( index, notChargedInvoiceLine.getID() );
    }

    // For Store we need to check the number of outdated rows
    int rows = stmt.executeUpdate();
    // When an update touches no rows the record no longer exists, and this is reported with the
    // NO_DATA_FOUND code that a failed load uses.
    if( !createOperation && rows == 0 )
    {
      throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND );
    }

    return ( id );
  }  // long createOrStore(PreparedStatement, NotChargedInvoiceLine, long, boolean)

  public long create(PreparedStatement stmt, NotChargedInvoiceLine notChargedInvoiceLine, long sysUserID)
      throws SQLException
  {
    return( createOrStore( stmt, notChargedInvoiceLine, sysUserID, true ) );
  }  // long create(PreparedStatement, NotChargedInvoiceLine, long)

  public void store(PreparedStatement stmt, NotChargedInvoiceLine notChargedInvoiceLine, long sysUserID)
      throws SQLException
  {
    createOrStore( stmt, notChargedInvoiceLine, sysUserID, false );
  }  // void store(PreparedStatement, NotChargedInvoiceLine, long)

  // SQL select statement. Return all fields in the table. Remove the constraint on the
  // primary key
  private static String getSQLSelectAll()
  {
    // The trailing "0 = 0" makes the where clause always present, so a filter can be appended
    // after " AND " without checking whether a where already exists.
    return(
        " select NOTCHARGEDINVOICELINE_ID, " +
        "INVOICEHEADER_ID, " +
        "INVOICELINETYPE_ID, " +
        "INVOICELINESUBTYPE, " +
        "NOCHARGEREASONTYPE, " +
        "PRODUCT_LINK_ID, " +
        "SIZEDEFINITION_LINK_ID, " +
        "FINISHINGMETHOD_ID, " +
        "WEAREREMPLOYMENT_LINK_ID, " +
        "BILLEDQTY, " +
        "PRICE, " +
        "AMOUNT, " +
        "PRODUCTLISTPERCUSTOMER_ID, " +
        "SYSTEMUSER_ID, " +
        "TIMESTAMP " +
        " from NOTCHARGEDINVOICELINE " +
        " where 0 = 0 "  // This is used when appending a where clause.
    );
  }  // String getSQLSelectAll()

  // SQL select statement. Return all fields in the table. Add the constraint on the
  // primary key
  private static String getSQLSelectOneRecord()
  {
    return(
        " select NOTCHARGEDINVOICELINE_ID, " +
        "INVOICEHEADER_ID, " +
        "INVOICELINETYPE_ID, " +
        "INVOICELINESUBTYPE, " +
        "NOCHARGEREASONTYPE, " +
        "PRODUCT_LINK_ID, " +
        "SIZEDEFINITION_LINK_ID, " +
        "FINISHINGMETHOD_ID, " +
        "WEAREREMPLOYMENT_LINK_ID, " +
        "BILLEDQTY, " +
        "PRICE, " +
        "AMOUNT, " +
        "PRODUCTLISTPERCUSTOMER_ID, " +
        "SYSTEMUSER_ID, " +
        "TIMESTAMP " +
        " from NOTCHARGEDINVOICELINE " +
        " where NOTCHARGEDINVOICELINE_ID = ? "
    );
  }  // String getSQLSelectOneRecord()

  // Inserts all fields in the table
  private static String getSQLInsert()
  {
    // getParams(15) must equal the number of columns listed here; the count changes whenever a
    // column is added or removed.
    return(
        " insert into NOTCHARGEDINVOICELINE " +
        " (NOTCHARGEDINVOICELINE_ID, " +
        "INVOICEHEADER_ID, " +
        "INVOICELINETYPE_ID, " +
        "INVOICELINESUBTYPE, " +
        "NOCHARGEREASONTYPE, " +
        "PRODUCT_LINK_ID, " +
        "SIZEDEFINITION_LINK_ID, " +
        "FINISHINGMETHOD_ID, " +
        "WEAREREMPLOYMENT_LINK_ID, " +
        "BILLEDQTY, " +
        "PRICE, " +
        "AMOUNT, " +
        "PRODUCTLISTPERCUSTOMER_ID, " +
        "SYSTEMUSER_ID, " +
        "TIMESTAMP ) " +
        " values ( " + getParams(15) + " )"
    );
  }  // String getSQLInsert()

  // Updates all fields in the table
  private static String getSQLUpdate()
  {
    return(
        " update NOTCHARGEDINVOICELINE " +
        " set " +
        " INVOICEHEADER_ID = ?, " +
        "INVOICELINETYPE_ID = ?, " +
        "INVOICELINESUBTYPE = ?, " +
        "NOCHARGEREASONTYPE = ?, " +
        "PRODUCT_LINK_ID = ?, " +
        "SIZEDEFINITION_LINK_ID = ?, " +
        "FINISHINGMETHOD_ID = ?, " +
        "WEAREREMPLOYMENT_LINK_ID = ?, " +
        "BILLEDQTY = ?, " +
        "PRICE = ?, " +
        "AMOUNT = ?, " +
        "PRODUCTLISTPERCUSTOMER_ID = ?, " +
        "SYSTEMUSER_ID = ?, " +
        "TIMESTAMP = ? " +
        " where NOTCHARGEDINVOICELINE_ID = ? "
    );
  }  // String getSQLUpdate()

  // Deletes one record by its primary key
  private static String getSQLDelete()
  {
    return(
        " delete from NOTCHARGEDINVOICELINE where NOTCHARGEDINVOICELINE_ID = ? "
    );
  }  // String getSQLDelete()

  // Get the Locker and the timestamp
  private static String getLockAndGetUpdateInfo()
  {
    // Selects the locker and timestamp while holding a row lock, through "for update", until the
    // current transaction ends.
    return(
        " select SYSTEMUSER_ID, TIMESTAMP " +
            " from NOTCHARGEDINVOICELINE" +
            " where NOTCHARGEDINVOICELINE_ID = ? for update "
    );
  }  // String getLockAndGetUpdateInfo()
}  // class PDNotChargedInvoiceLine
