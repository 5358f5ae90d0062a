/*
 * Maps ActiveStockLocationContent objects to the ACTIVESTOCKLOCATIONCONTENT table through JDBC
 * statements on the connection from Transaction. The constructor gives the PDPOChild base its
 * insert, update and delete SQL, and create and store both bind parameters through createOrStore
 * onto a statement the caller prepared, so binding order must match those SQL strings. loadAll
 * reads all rows of one parent location, joining codes, descriptions in the session language, and
 * customer data. load fills only IDs, the user and the timestamp. existsActiveStockLocationContent
 * looks for a row with the same key columns and treats a null customer or finishing method as SQL
 * NULL.
 */
package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.ActiveStockLocation;
import obvatia.bl.scan.ActiveStockLocationContent;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDActiveStockLocationContent extends PDPOChild<ActiveStockLocationContent>
 implements IPDActiveStockLocationContent {

  public PDActiveStockLocationContent() {
    // The SQL getters are static because an argument to super cannot call instance methods before
    // the base constructor runs.
    super( getSQLInsert(), getSQLUpdate(), getSQLDelete() );
    LOAD = getSQLSelectOneRecord();
  }

  @Override
  public ArrayList<ActiveStockLocationContent> loadAll( long parentID ) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmtLoadAll = null;
    ResultSet rs = null;
    ArrayList<ActiveStockLocationContent> al = null;
    try {
      String loadAll = getSQLSelectAll();
      stmtLoadAll = con.prepareStatement( loadAll );
      int index = 1;
      // The first two placeholders are the language filters on SDD and PD; the third is the parent
      // location, in the order they appear in getSQLSelectAll.
      stmtLoadAll.setLong( index++, getSession().getCurrentLanguage().getID() );
      stmtLoadAll.setLong( index++, getSession().getCurrentLanguage().getID() );
      stmtLoadAll.setLong( index++, parentID );
      rs = stmtLoadAll.executeQuery();

      // A parent with no rows yields an empty list; the list is created only after the query has
      // run.
      al = new ArrayList<>();
      while ( rs.next() ) {
        // The column index i walks the select list of getSQLSelectAll in order, so each read here
        // must stay in step with that column list.
        int i = 1;
        ActiveStockLocationContent activestocklocationcontent = new ActiveStockLocationContent( rs.getLong( i++ ) );
        activestocklocationcontent.setActiveStockLocation( new ActiveStockLocation( rs.getLong( i++ ) ) );
        // getLong returns 0 for SQL NULL, so wasNull is what tells a missing finishing method
        // apart from a real ID.
        long id = rs.getLong( i++ );
        if ( rs.wasNull() ) {
          activestocklocationcontent.setFinishingMethod( null );
        } else {
          activestocklocationcontent.setFinishingMethod( new FinishingMethod( id ) );
        }
        activestocklocationcontent.setSizeDefinition( new SizeDefinition( rs.getLong( i++ ) ) );
        activestocklocationcontent.getSizeDefinition().setCode( rs.getString( i++ ) );
        activestocklocationcontent.getSizeDefinition().setDescription( rs.getString( i++ ) );
        activestocklocationcontent.setProduct( new Product( rs.getLong( i++ ) ) );
        activestocklocationcontent.getProduct().setCode( rs.getString( i++ ) );
        activestocklocationcontent.getProduct().setDescription( rs.getString( i++ ) );
        id = rs.getLong( i++ );
        // Customer ID is column 10, so after reading it i is 11; skipping two columns moves i to
        // 13, which is SYSTEMUSER_ID, whether or not a customer is present.
        if ( rs.wasNull() ) {
          activestocklocationcontent.setCustomer( null );
          // skip the customer number and name columns
          i = i + 2;
        } else {
          activestocklocationcontent.setCustomer( new Customer( id ) );
          activestocklocationcontent.getCustomer().setNumber( rs.getLong( i++ ) );
          activestocklocationcontent.getCustomer().setName( rs.getString( i++ ) );
        }
        activestocklocationcontent.setSystemUserID( rs.getLong( i++ ) );
        activestocklocationcontent.setTimestamp( rs.getTimestamp( i++ ) );
        al.add( activestocklocationcontent );
      }
    }

    catch ( Exception e ) {
      // Any exception, including mapping errors, goes to handle; if handle returns, whatever al
      // holds at that point is returned.
      ExceptionHandlerServer.handle( e );
    }

    finally {
      DbUtils.close( rs, stmtLoadAll );
    }
    return al;
  }

  @Override
  public void load( ActiveStockLocationContent activestocklocationcontent ) throws ServerArchipelException {
    // index binds the single parameter at 1 and, after the increment, starts reading at result
    // column 2, so the ID column is skipped because the object already has it.
    int index = 1;
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      String sqlStatement = getSQLSelectOneRecord();

      stmt = con.prepareStatement( sqlStatement );

      stmt.setLong( index++, activestocklocationcontent.getID() );

      rs = stmt.executeQuery();

      if ( !rs.next() ) {
        // A missing row becomes an SQLException carrying NO_DATA_FOUND, which the catch below
        // passes to handle.
        throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND );
      }

      // Columns follow getSQLSelectOneRecord: location, customer, product, size definition,
      // finishing method, user, timestamp. This order differs from loadAll.
      activestocklocationcontent.setActiveStockLocation( new ActiveStockLocation( rs.getLong( index++ ) ) );

      long customerID = rs.getLong( index++ );
      if ( rs.wasNull() ) {
        activestocklocationcontent.setCustomer( null );
      } else {
        activestocklocationcontent.setCustomer( new Customer( customerID ) );
      }
      activestocklocationcontent.setProduct( new Product( rs.getLong( index++ ) ) );
      activestocklocationcontent.setSizeDefinition( new SizeDefinition( rs.getLong( index++ ) ) );

      long finishingMethodID = rs.getLong( index++ );
      if ( rs.wasNull() ) {
        activestocklocationcontent.setFinishingMethod( null );
      } else {
        activestocklocationcontent.setFinishingMethod( new FinishingMethod( finishingMethodID ) );
      }

      activestocklocationcontent.setSystemUserID( rs.getLong( index++ ) );
      activestocklocationcontent.setTimestamp( rs.getTimestamp( index++ ) );
    } catch ( Exception e ) {
      ExceptionHandlerServer.handle( e );
    }

    finally {
      DbUtils.close( rs, stmt );
    }
  }

  /**
   * For a create, the new ID is bound first, then seven values, matching the eight insert columns.
   * For a store, the same seven values come first and the ID is bound last for the where clause.
   */
  public long createOrStore( PreparedStatement stmt, ActiveStockLocationContent activestocklocationcontent, long sysUserID,
   boolean createOperation ) throws SQLException {
    long id = 0;
    int index = 1;
    if ( createOperation ) {
      try {
        id = getTableNextID( "ACTIVESTOCKLOCATIONCONTENT" );
      } catch ( Exception ex ) {
        // A failure to get the next ID is rethrown as an SQLException with a resource bundle
        // message, so callers only deal with SQLException.
        throw new SQLException( getResourceBundle().getString( "msgFail_to_get_nextID" ) );
      }
      // The ID is set on the object before the insert runs, so the object keeps it even if
      // executeUpdate then fails.
      activestocklocationcontent.setID( id );
      stmt.setLong( index++, activestocklocationcontent.getID() );
    }

    stmt.setLong( index++, activestocklocationcontent.getActiveStockLocation().getID() );
    if ( activestocklocationcontent.getCustomer() == null ) {
      // A missing customer is written as SQL NULL so the nullable foreign key stays empty instead
      // of holding 0.
      stmt.setNull( index++, java.sql.Types.NUMERIC );
    } else {
      stmt.setLong( index++, activestocklocationcontent.getCustomer().getID() );
    }
    stmt.setLong( index++, activestocklocationcontent.getProduct().getID() );
    stmt.setLong( index++, activestocklocationcontent.getSizeDefinition().getID() );
    if ( activestocklocationcontent.getFinishingMethod() == null ) {
      stmt.setNull( index++, java.sql.Types.NUMERIC );
    } else {
      stmt.setLong( index++, activestocklocationcontent.getFinishingMethod().getID() );
    }
    stmt.setLong( index++, sysUserID );
    // The timestamp comes from the server clock at bind time; any timestamp on the object is not
    // written.
    stmt.setTimestamp( index++, new Timestamp( System.currentTimeMillis() ) );
    if ( !createOperation ) {
      stmt.setLong( index++, activestocklocationcontent.getID() );
    }

    int rows = stmt.executeUpdate();
    // An update that matches no row means the ID no longer exists, and this is reported like a
    // failed load. An insert is not checked this way.
    if ( !createOperation && rows == 0 ) {
      throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND );
    }

    // For a store, id is still 0 because it is only assigned in the create branch.
    return id;
  }

  @Override
  public long create( PreparedStatement stmt, long parentID, ActiveStockLocationContent activestocklocationcontent,
   long sysUserID ) throws SQLException {
    // parentID is not used; the parent key is taken from the object's ActiveStockLocation.
    return createOrStore( stmt, activestocklocationcontent, sysUserID, true );
  }

  @Override
  public void store( PreparedStatement stmt, long parentID, ActiveStockLocationContent activestocklocationcontent, long sysUserID )
   throws SQLException {
    createOrStore( stmt, activestocklocationcontent, sysUserID, false );
  }

  @Override
  public long getParentID( PersistentObject po ) {
    ActiveStockLocationContent activestocklocationcontent = ( ActiveStockLocationContent ) po;
    // The parent is the owning location, read from the object itself.
    return activestocklocationcontent.getActiveStockLocation().getID();
  }

  @Override
  public String getErrorMessage( PersistentObject po ) {
    ActiveStockLocationContent activestocklocationcontent = ( ActiveStockLocationContent ) po;
    /** @todo might return something more informative */
    return activestocklocationcontent.toString();
  }

  /**
   * Left joins keep content rows that have no customer, or no description in the current language;
   * those columns then come back null.
   */
  private static String getSQLSelectAll() {
    return "select	ASLC.ACTIVESTOCKLOCATIONCONTENT_ID,\n" +
     "       ASLC.ACTIVESTOCKLOCATION_ID,\n" +
     "       ASLC.FINISHINGMETHOD_ID,\n" +
     "       ASLC.SIZEDEFINITION_ID,\n" +
     "       SD.CODE,\n" +
     "       SDD.DESCRIPTION,\n" +
     "       ASLC.PRODUCT_ID,\n" +
     "       P.CODE,\n" +
     "       PD.DESCRIPTION,\n" +
     "       ASLC.CUSTOMER_ID,\n" +
     "       C.CUSTOMERNUMBER,\n" +
     "       C.NAME,\n" +
     "       ASLC.SYSTEMUSER_ID,\n" +
     "       ASLC.TIMESTAMP\n" +
     "  from ACTIVESTOCKLOCATIONCONTENT ASLC\n" +
     "  left join CUSTOMER C\n" +
     "    on (ASLC.CUSTOMER_ID = C.CUSTOMER_ID)\n" +
     "  left join SIZEDEFINITION SD\n" +
     "    on ASLC.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID\n" +
     "  left join SIZEDEFINITION_DESC SDD\n" +
     "    on SD.SIZEDEFINITION_ID = SDD.SIZEDEFINITION_ID\n" +
     "   and SDD.LANGUAGE_ID = ?\n" +
     "  left join PRODUCT P\n" +
     "    on ASLC.PRODUCT_ID = P.PRODUCT_ID\n" +
     "  left join PRODUCT_DESC PD\n" +
     "    on P.PRODUCT_ID = PD.PRODUCT_ID\n" +
     "   and PD.LANGUAGE_ID = ?\n" +
     " where ASLC.ACTIVESTOCKLOCATION_ID = ?\n";
  }

  private static String getSQLSelectOneRecord() {
    return " select ACTIVESTOCKLOCATIONCONTENT_ID, " +
     "ACTIVESTOCKLOCATION_ID, CUSTOMER_ID, PRODUCT_ID, " +
     "SIZEDEFINITION_ID, FINISHINGMETHOD_ID, SYSTEMUSER_ID, " +
     "TIMESTAMP " +
     " from ACTIVESTOCKLOCATIONCONTENT " +
     " where " +
     "ACTIVESTOCKLOCATIONCONTENT_ID = ? ";
  }

  /**
   * The column order here is the binding order createOrStore follows when createOperation is true.
   */
  private static String getSQLInsert() {
    return " insert into ACTIVESTOCKLOCATIONCONTENT " +
     " (ACTIVESTOCKLOCATIONCONTENT_ID, ACTIVESTOCKLOCATION_ID, CUSTOMER_ID, PRODUCT_ID, " +
     "SIZEDEFINITION_ID, FINISHINGMETHOD_ID, SYSTEMUSER_ID, " +
     "TIMESTAMP ) " +
     " values ( " + getParams( 8 ) + " )";
  }

  /**
   * The ID placeholder is last, which is why createOrStore binds the ID after the timestamp on a
   * store.
   */
  private static String getSQLUpdate() {
    return " update ACTIVESTOCKLOCATIONCONTENT " +
     " set  " +
     "ACTIVESTOCKLOCATION_ID = ?, CUSTOMER_ID = ?, PRODUCT_ID = ?, " +
     "SIZEDEFINITION_ID = ?, FINISHINGMETHOD_ID = ?, SYSTEMUSER_ID = ?, " +
     "TIMESTAMP = ? " +
     " where " +
     "ACTIVESTOCKLOCATIONCONTENT_ID = ? ";
  }

  private static String getSQLDelete() {
    return " delete from ACTIVESTOCKLOCATIONCONTENT where ACTIVESTOCKLOCATIONCONTENT_ID = ?";
  }

  @Override
  public boolean existsActiveStockLocationContent( ActiveStockLocationContent activeStockLocationContent )
   throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    // The query does not exclude the object's own ID, so a content that is already saved matches
    // its own row.
    String sqlStatement = " select ACTIVESTOCKLOCATIONCONTENT_ID, " +
     "ACTIVESTOCKLOCATION_ID, CUSTOMER_ID, PRODUCT_ID, " +
     "SIZEDEFINITION_ID, FINISHINGMETHOD_ID, SYSTEMUSER_ID, " +
     "TIMESTAMP " +
     "   from ACTIVESTOCKLOCATIONCONTENT " +
     "  where ACTIVESTOCKLOCATION_ID = ? " +
     " 	 and PRODUCT_ID = ? " +
     " 	 and SIZEDEFINITION_ID = ? ";

    // "= ?" never matches NULL in SQL, so a missing customer needs "is NULL". A placeholder is
    // added only when a value will be bound for it further down.
    if ( activeStockLocationContent.getCustomer() != null ) {
      sqlStatement += " and CUSTOMER_ID = ?";
    } else {
      sqlStatement += " and CUSTOMER_ID is NULL";
    }

    if ( activeStockLocationContent.getFinishingMethod() != null ) {
      sqlStatement += " and FINISHINGMETHOD_ID = ?";
    } else {
      sqlStatement += " and FINISHINGMETHOD_ID is NULL";
    }

    try {
      int index = 1;

      stmt = con.prepareStatement( sqlStatement );

      stmt.setLong( index++, activeStockLocationContent.getActiveStockLocation().getID() );
      stmt.setLong( index++, activeStockLocationContent.getProduct().getID() );
      stmt.setLong( index++, activeStockLocationContent.getSizeDefinition().getID() );

      // These conditional binds must follow the same order as the clauses added above: customer
      // first, then finishing method.
      if ( activeStockLocationContent.getCustomer() != null ) {
        stmt.setLong( index++, activeStockLocationContent.getCustomer().getID() );
      }

      if ( activeStockLocationContent.getFinishingMethod() != null ) {
        stmt.setLong( index++, activeStockLocationContent.getFinishingMethod().getID() );
      }
      rs = stmt.executeQuery();

      // Any matching row is enough; the selected columns are not read.
      if ( !rs.next() ) {
        return false;
      } else {
        return true;
      }
    } catch ( Exception e ) {
      ExceptionHandlerServer.handle( e );
      // If handle returns instead of throwing, the content is reported as not existing.
      return false;
    }

    finally {
      DbUtils.close( rs, stmt );
    }
  }
}
