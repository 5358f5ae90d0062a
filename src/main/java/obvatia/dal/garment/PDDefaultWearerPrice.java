/*
 * Maps DEFAULTWEARERPRICE rows to DefaultWearerPrice objects over JDBC; each price row belongs to
 * a wearer function by its id and takes effect from a start date. The constructor gives PDPOChild
 * the insert, update and delete SQL, and create and store receive those statements and bind
 * parameters in the same column order. Reads go through getCollection, load and getActualPrice,
 * each taking its connection from Transaction and closing its result set and statement afterwards.
 * loadAll narrows getCollection to one wearer function, and getActualPrice picks the row in force
 * on a given date.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.DefaultWearerPrice;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.garment.WearerFunction;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final
class PDDefaultWearerPrice extends PDPOChild<DefaultWearerPrice> implements IPDDefaultWearerPrice {

  public  PDDefaultWearerPrice() {
   // The placeholder order here must match the setter indices in create and store: the insert
   // binds the id first, while the update binds it last, in its where clause.
   super(
     "insert into DEFAULTWEARERPRICE (defaultwearerprice_id, wearerfunction_id, startdate, price, systemuser_id, timestamp) values (?, ?, ?, ?, ?, ?)",
          "update DEFAULTWEARERPRICE set wearerfunction_id = ?, startdate = ?, price = ?, systemuser_id = ?, " +
          " \ttimestamp = ? where defaultwearerprice_id = ? ",
          "delete from DEFAULTWEARERPRICE where defaultwearerprice_id = ? ");
      // LOAD reads one row by id; load reads columns 2 to 6 in this order and never reads the id
      // back.
      LOAD =
        "select defaultwearerprice_id, wearerfunction_id, startdate, price, systemuser_id, timestamp from DEFAULTWEARERPRICE where defaultwearerprice_id = ? ";
  }

  public
  ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {

    Connection con  = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet         rs = null;
    ArrayList al = null;
    try {
    	String sqlStatement = "SELECT DEFAULTWEARERPRICE_ID, WEARERFUNCTION_ID, STARTDATE, PRICE, SYSTEMUSER_ID, TIMESTAMP FROM DEFAULTWEARERPRICE"; 
    	// A null where clause means no filter, so every row is read; binding on the later line is
    	// skipped in exactly that case, because there are then no placeholders to fill.
    	String sqlWhere = getSQLWhere(sc); 
        if (sqlWhere != null) sqlStatement = sqlStatement.concat(" WHERE " + sqlWhere); 
        stmt = con.prepareStatement(sqlStatement); 
        if (sqlWhere != null) this.doBindVariables(stmt, sc); 
        rs = stmt.executeQuery();
        // The fetch size only sets the starting capacity; the list still grows as rows are added.
        al = new ArrayList(rs.getFetchSize());
        while (rs.next()) {
        	long id = rs.getLong(1); 
        	DefaultWearerPrice defaultwearerprice = new DefaultWearerPrice(id); 
        	long wearerFunctionId = rs.getLong(2);
        	// Only the id is set on the WearerFunction; its other fields are not loaded here.
        	defaultwearerprice.setWearerFunction(new WearerFunction(wearerFunctionId)); 
        	defaultwearerprice.setStartDate(rs.getDate(3)); 
        	defaultwearerprice.setPrice(rs.getDouble(4)); 
        	defaultwearerprice.setSystemUserID(rs.getLong(5)); 
        	defaultwearerprice.setTimestamp(rs.getTimestamp(6)); 
        	al.add(defaultwearerprice);
        }
      }
     catch (Exception e) {
      ExceptionHandlerServer.handle(e); 
    }
    finally {
      DbUtils.close(rs, stmt);
      
    }
    return al;
  }

  public
  void load(DefaultWearerPrice obj) throws ServerArchipelException {
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet         rs = null;

    try {
      conn = Transaction.getConnection();
      stmt = conn.prepareStatement(LOAD); 
      DefaultWearerPrice defaultwearerprice = (obj); 
      stmt.setLong(1, defaultwearerprice.getID()); 
    	 rs = stmt.executeQuery();
    	 // The object already carries its id, so a missing row is reported as an SQLException
    	 // carrying NO_DATA_FOUND and passed to the handler.
    	 if (rs.next()) {
    		 long wearerFunctionId = rs.getLong(2);
    		 defaultwearerprice.setWearerFunction(new WearerFunction(wearerFunctionId)); 
    		 defaultwearerprice.setStartDate(rs.getDate(3)); 
    		 defaultwearerprice.setPrice(rs.getDouble(4)); 
    		 defaultwearerprice.setSystemUserID(rs.getLong(5)); 
    		 defaultwearerprice.setTimestamp(rs.getTimestamp(6)); 
    	 }
    	 else {
    		 throw new SQLException("","",ExceptionHandlerServer.NO_DATA_FOUND); 
    	 }

    } catch (Exception ex) {
      ExceptionHandlerServer.handle(ex);
    } finally {
    try{
      DbUtils.close(rs, stmt);
    } catch(Exception ex){ ExceptionHandlerServer.handle(ex); }
    }
  }

  public
  long create(PreparedStatement stmt, DefaultWearerPrice defaultwearerprice, long sysUserID) throws Exception {
    long id = 0; 
    // The new id is written into the object before the insert runs, so the caller sees it even
    // through the returned value.
    id = getTableNextID(Transaction.getConnection(), "DEFAULTWEARERPRICE"); 
    stmt.setLong(1, id); 
    defaultwearerprice.setID(id); 
    stmt.setLong(2, defaultwearerprice.getWearerFunction().getID()); 
    stmt.setDate(3, defaultwearerprice.getStartDate()); 
    stmt.setDouble(4, defaultwearerprice.getPrice()); 
    stmt.setLong(5, sysUserID); 
    // The stored timestamp is the server clock at the moment of the call, not the object's own
    // timestamp.
    stmt.setTimestamp(6, new Timestamp(System.currentTimeMillis())); 
    stmt.execute();
    return id; 
  }

  public
  long create(PreparedStatement stmt, long parentID, DefaultWearerPrice defaultwearerprice, long sysUserID) 
    throws SQLException {
    long id = 0; 
    try {
      // Unlike the other create, this one takes the wearer function id from parentID and wraps a
      // failure to get the next id in an SQLException with a localized message.
      id = getTableNextID(Transaction.getConnection(), "DEFAULTWEARERPRICE"); 
    } catch (Exception ex) {
      throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID")); 
    }    
    stmt.setLong(1, id); 
    defaultwearerprice.setID(id); 
    stmt.setLong(2, parentID); 
    stmt.setDate(3, defaultwearerprice.getStartDate()); 
    stmt.setDouble(4, defaultwearerprice.getPrice()); 
    stmt.setLong(5, sysUserID); 
    stmt.setTimestamp(6, new Timestamp(System.currentTimeMillis())); 
    stmt.execute(); 
    return id; 
  }

  public
  void store(PreparedStatement stmt, DefaultWearerPrice obj, long sysUserID) throws Exception {
    // Uses the object's own wearer function id as the parent.
    this.store(stmt, obj.getWearerFunction().getID(), obj, sysUserID);  	
  }

  public
  void store(PreparedStatement stmt, long parentID, DefaultWearerPrice defaultwearerprice, long sysUserID) 
    throws SQLException {

    int rows = -1;
    int index = 1; 
    stmt.setLong(index++, parentID); 
    stmt.setDate(index++, defaultwearerprice.getStartDate()); 
    stmt.setDouble(index++, defaultwearerprice.getPrice()); 
    stmt.setLong(index++, sysUserID); 
    stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis())); 
    // The id goes last, into the where clause, so index runs from 1 to 6 to match the update SQL.
    stmt.setLong(index++, defaultwearerprice.getID());   
      rows = stmt.executeUpdate();

      // Zero updated rows means no row has this id, reported as NO_DATA_FOUND.
      if (rows == 0)
         throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
  }

  public
  ArrayList loadAll(long wearerFunctionID) throws ServerArchipelException {
    SelectionCriteria sc = new SelectionCriteria();
    // A single equality condition on wearerfunction_id, the one property getDBColumnByProperty
    // accepts.
    sc.addCondition("wearerfunction_id", SelectionCriteria.EQUAL, Long.valueOf(wearerFunctionID), SelectionCriteria.AND);

    return this.getCollection(sc);
  }

  /**
   *  Returns the error message of the entity
   * For example: if the entity is a client, <P>
   *   it will return the client name;
   */
  protected String getErrorMessage(PersistentObject po) {
    DefaultWearerPrice obj =  (DefaultWearerPrice)po;
    // The message is the resource text followed by the start date, a slash and the price.
    return getResourceBundle().getString("DefaultWearerPrice") + obj.getStartDate() + "/" + obj.getPrice();
  }

  /**
   * Returns the parent's ID of the entity
   * For example: if the entity is an order,
   *   it will return the client ID;
   */
  protected long getParentID(PersistentObject po) {
    DefaultWearerPrice obj =  (DefaultWearerPrice)po;
    return obj.getWearerFunction().getID();

  }

  public
  IPOPrice getActualPrice(long parentID) throws ServerArchipelException {
  long now = System.currentTimeMillis();
  // Today's date is derived from the current milliseconds.
  return(this.getActualPrice(parentID, new java.sql.Date(now)));
  }

  public
  IPOPrice getActualPrice(long parentID, java.sql.Date date) throws ServerArchipelException {
    Connection con  = null;
    java.sql.PreparedStatement stmt = null;
    java.sql.ResultSet         rs = null;
    try {
      con  = Transaction.getConnection();
      stmt = null;
      rs   = null;
      // Only rows starting on or before the date qualify, newest first, and only the first is
      // used. For example, with prices starting on day 10 and day 40, asking for day 25 returns
      // the day-10 row.
      String sql = "SELECT DEFAULTWEARERPRICE_ID, STARTDATE, PRICE, SYSTEMUSER_ID, TIMESTAMP FROM  DEFAULTWEARERPRICE " +
                   " where WEARERFUNCTION_ID = ? and " +
                   " STARTDATE <= ? " +
                   "ORDER BY STARTDATE DESC ";

      stmt = con.prepareStatement(sql);
      stmt.setLong(1, parentID);
      stmt.setDate(2, date);
      rs  = stmt.executeQuery();
      if(rs.next()){
          long id = rs.getLong(1); 
          DefaultWearerPrice defaultWearerPrice = new DefaultWearerPrice(id); 
          defaultWearerPrice.setWearerFunction(new WearerFunction(parentID)); 
          defaultWearerPrice.setStartDate(rs.getDate(2)); 
          defaultWearerPrice.setPrice(rs.getDouble(3)); 
          defaultWearerPrice.setSystemUserID(rs.getLong(4)); 
          defaultWearerPrice.setTimestamp(rs.getTimestamp(5)); 
          return(defaultWearerPrice);
      }
     else{
       // Null means no price has started yet for this wearer function on that date.
       return null;
     }
    }catch(Exception e){
       ExceptionHandlerServer.handle(e);
     // Null is also returned when the handler does not rethrow, so callers cannot tell a failure
     // from a missing price.
     return null;
     }
     finally {
       DbUtils.close(rs, stmt);
     }
  }

  public String getDBColumnByProperty(String property) {
    // Any other property name is rejected with an IllegalArgumentException.
    if ("wearerfunction_id".equals(property)) {
      return "WEARERFUNCTION_ID";
    } else {
      throw new IllegalArgumentException("Wrong property : " + property);
    }
  }



  public void updatePriceForWearerFunctionandStartDate(double newPrice, double oldPrice, Date startDate, long wfID) throws ServerArchipelException {
    Connection con  = Transaction.getConnection();
    java.sql.PreparedStatement stmt = null;
    
    try {

    	// A row changes only when the old price, the start date and the wearer function all match
    	// exactly, so a stale oldPrice changes nothing.
    	String sqlString = 
    		"update DEFAULTWEARERPRICE WP\r\n" +
    		"set WP.PRICE = ? \n" +    		
    		"where WP.PRICE = ? \n" +
    		" and WP.STARTDATE = ? \n" +
    		" and WP.WEARERFUNCTION_ID = ?";
    	
    	stmt = con.prepareStatement(sqlString);
    	
    	stmt.setDouble(1, newPrice);
    	stmt.setDouble(2, oldPrice);
    	stmt.setDate(3, startDate);
    	stmt.setLong(4, wfID);
    	
      // The affected row count is not checked, so zero matches raises no error.
      stmt.executeUpdate();

    }catch(java.sql.SQLException sqe){
      ExceptionHandlerServer.handle(sqe);
    } finally {
      DbUtils.close(stmt);
    }


    
  }


}
