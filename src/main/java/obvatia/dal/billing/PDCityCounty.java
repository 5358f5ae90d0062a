/*
 * Reads and writes city and county tax-authority rows in CITYCOUNTY as CityCounty objects, each of
 * which carries its own list of CityCountyTaxRate entries. The constructor gives the base class
 * the insert, update and delete texts, and create and store bind those statements' placeholders in
 * their column order. Tax rates follow the parent row: actionsAfterCreate and actionsAfterStore
 * write them after the row, and load and getCollection read them back through genericLoadAll.
 * Queries filter on the states parent ID and on type, where 1 selects cities and 2 selects
 * counties. A no-row result becomes an SQLException with NO_DATA_FOUND, and every caught exception
 * goes to ExceptionHandlerServer.
 */
package obvatia.dal.billing;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.CityCounty;
import obvatia.bl.billing.CityCountyTaxRate;
import obvatia.bl.billing.States;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDCityCounty extends PDPOChild<CityCounty> implements IPDCityCounty
{

  public PDCityCounty()
  {
    // The placeholder order here is the binding order used by create (ID first) and store (record
    // ID last, at position 8).
    super("insert into CITYCOUNTY "
            + "(citycounty_id, taxauthoritycode, name, type, states_id"
            + ", turnovergroup_id, systemuser_id \t, timestamp) "
            + "values (?, ?, ?, ?, ?, ?, ?, ?)",
        "update CITYCOUNTY "
            + "set taxauthoritycode = ?, name = ?, type = ?, states_id = ?"
            + ",  turnovergroup_id = ?, systemuser_id = ?, timestamp = ?  "
            + "where citycounty_id = ?",
        "delete from CITYCOUNTY "
            + "where citycounty_id = ?");

    // Reads the eight columns in the order that load expects by position, 2 to 8.
    LOAD = "select citycounty_id, taxauthoritycode, name, type, states_id"
           + ", turnovergroup_id, systemuser_id \t, timestamp "
           + "from CITYCOUNTY "
           + "where citycounty_id = ? ";
  }// COnstructor

  //*********************************************************************************
  @Override
  protected void actionsAfterCreate(CityCounty citycounty) throws ServerArchipelException
  {
    // Writes the rate list only after the row exists, because the rates are stored under the new
    // ID that create set on the object.
    genericStoreAll(citycounty.getID(), citycounty.getAllTaxRates());
  }

  @Override
  protected void actionsAfterStore(CityCounty po) throws ServerArchipelException {
      // An update reuses the create path, so storing a city or county writes its whole tax-rate
      // list again.
      actionsAfterCreate(po);
  }

  @Override
  public ArrayList loadAll(long parentID) throws ServerArchipelException
  {   
    return null;  
  }// loadAll
  
  //********************************************************************
  @Override
  public ArrayList loadAllCities(long parentID) throws ServerArchipelException {
    // Filters on the "states" and "type" properties, which getDBColumnByProperty maps to STATES_ID
    // and TYPE.
    SelectionCriteria sc = new SelectionCriteria();
    sc.addCondition("states", SelectionCriteria.EQUAL, Long.valueOf(parentID), SelectionCriteria.AND);
    // Type 1 marks a city; loadAllCounties uses 2 for counties.
    sc.addCondition("type", SelectionCriteria.EQUAL, Integer.valueOf(1), SelectionCriteria.AND);
    return getCollection(sc);
  }// loadAllCities
  
  //********************************************************************
  @Override
  public ArrayList loadAllCounties(long parentID) throws ServerArchipelException {
    SelectionCriteria sc = new SelectionCriteria();
    sc.addCondition("states", SelectionCriteria.EQUAL, Long.valueOf(parentID), SelectionCriteria.AND);
    sc.addCondition("type", SelectionCriteria.EQUAL, Integer.valueOf(2), SelectionCriteria.AND);
    return getCollection(sc);
  }// loadAllCounties
  
  //********************************************************************
  @Override
  public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList al = null;
    
    try
    {
      // Rates are loaded by default. A true Boolean under the pseudo-field
      // "doNotLoadRelatedTaxRateInfo" skips the extra per-row load of the rates.
      boolean loadRelatedTaxRateInfo = true;
      if (sc != null) {
          SelectionCriteria.ConditionObject co = sc.getConditionForField("doNotLoadRelatedTaxRateInfo");
          if (co != null && co.value instanceof Boolean && ((Boolean)co.value).booleanValue()) {
            loadRelatedTaxRateInfo = false; // Which means DO not load AllTaxRates
          }
          // The pseudo-condition is dropped before getSQLWhere builds the WHERE text, because no
          // CITYCOUNTY column matches it.
          sc.removeCondition(co);
      }            
      
      // Columns 1 to 8 are the table fields. The description sub-select adds column 9, in the
      // current session language. The outer join keeps rows that have no turnover group.
      String sqlStatement = "SELECT CC.CITYCOUNTY_ID, CC.TAXAUTHORITYCODE, "
                          + "       CC.NAME, CC.TYPE, CC.STATES_ID, CC.TURNOVERGROUP_ID, CC.SYSTEMUSER_ID, CC.TIMESTAMP "
                          + " , " + getCFsDescriptionSubSelect("TG.TURNOVERGROUP_ID", "TURNOVERGROUP", String.valueOf(getSession().getCurrentLanguage().getID()))
                          + " FROM CITYCOUNTY CC "
                          + "      left outer join TURNOVERGROUP TG on CC.TURNOVERGROUP_ID = TG.TURNOVERGROUP_ID ";
                          
      String sqlWhere = getSQLWhere(sc);
      if (sqlWhere != null)
      {
        sqlStatement = sqlStatement.concat(" WHERE " + sqlWhere);
      }// if
      
      stmt = con.prepareStatement(sqlStatement);
      // Values are bound only when there is a WHERE clause, because without one the statement has
      // no placeholders.
      if (sqlWhere != null)
      {
        doBindVariables(stmt, sc);
      }// if
      
      rs = stmt.executeQuery();
      al = new ArrayList(rs.getFetchSize());
      
      while (rs.next())
      {
        long id = rs.getLong(1);
        CityCounty citycounty = new CityCounty(id);

        citycounty.setTaxAuthorityCode(rs.getString(2));
        citycounty.setName(rs.getString(3));
        citycounty.setType(rs.getInt(4));
        long statesID = rs.getLong(5);
        // getLong gives 0 for SQL NULL, so wasNull is what tells a missing state apart from a real
        // ID.
        if (rs.wasNull()) {
          citycounty.setStates(null);
        } else { 
          citycounty.setStates(new States(statesID)); 
        }// else-if-else
        long turnoverGroupID = rs.getLong(6);
        if (rs.wasNull()) {
          citycounty.setTurnoverGroup(null);
        } else {
          citycounty.setTurnoverGroup(new TurnoverGroup(turnoverGroupID));
          // Column 9 holds the turnover group description in the current language
          ArrayList allDescriptions = new ArrayList();
          allDescriptions.add(new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(9)));
          citycounty.getTurnoverGroup().setAllDescriptions(allDescriptions);
        }// else-if-else
        citycounty.setSystemUserID(rs.getLong(7));
        citycounty.setTimestamp(rs.getTimestamp(8));
        // When this is on, each row costs a separate genericLoadAll query for its rates.
        if (loadRelatedTaxRateInfo) {
            citycounty.setAllTaxRates(genericLoadAll(citycounty.getID(), CityCountyTaxRate.class));
        }// if
        
        al.add(citycounty);
      }// while
    }// try
    catch (Exception e)
    {
      // The handler receives any SQL or mapping failure. The resource close in finally still runs.
      ExceptionHandlerServer.handle(e);
    }// catch
    finally
    {
      DbUtils.close(rs, stmt);
    }// finally
    
    return al;
  }// getCollection
  
  //********************************************************************************
  @Override
  public void load(CityCounty citycounty) throws ServerArchipelException
  {
    Connection conn = null;
    PreparedStatement stmt = null;
    long sysUserID = 0L;
    ResultSet rs = null;
    try
    {
      conn = Transaction.getConnection();
      stmt = conn.prepareStatement(LOAD);
      

      stmt.setLong(1, citycounty.getID());

      rs = stmt.executeQuery();
      // A missing ID becomes NO_DATA_FOUND, which the catch below passes to the handler.
      if (!rs.next())
        throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

      citycounty.setTaxAuthorityCode(rs.getString(2));
      citycounty.setName(rs.getString(3));
      citycounty.setType(rs.getInt(4));
      // This follows the same NULL mapping as getCollection, but no turnover-group description is
      // loaded here.
      long statesID = rs.getLong(5);
      if (rs.wasNull()) {
        citycounty.setStates(null);
      } else { citycounty.setStates(new States(statesID)); }// else-if-else
      long turnoverGroupID = rs.getLong(6);
      if (rs.wasNull()) {
        citycounty.setTurnoverGroup(null);
      } else { citycounty.setTurnoverGroup(new TurnoverGroup(turnoverGroupID)); }// else-if-else
      citycounty.setSystemUserID(rs.getLong(7));
      citycounty.setTimestamp(rs.getTimestamp(8));
      citycounty.setAllTaxRates(genericLoadAll(citycounty.getID(), CityCountyTaxRate.class));
    }// try
    catch (Exception ex)
    {
      ExceptionHandlerServer.handle(ex);
    }// catch
    finally
    {
      try
      {
        DbUtils.close(rs, stmt);
      }// try
      catch (Exception ex)
      {
        ExceptionHandlerServer.handle(ex);
      }// catch
    }// finally
  }// load (CityCounty)
  //**************************************************************************************
  @Override
  public void loadDetails(CityCounty citycounty) throws ServerArchipelException {
  }// loadDetails

  //********************************************************************
  @Override
  public long create(PreparedStatement stmt , long parentID, CityCounty citycounty, long sysUserID) throws SQLException
  {
    long id = 0l;
    try
    {
      // A failure to get the next ID is reported as an SQLException with a resource-bundle
      // message, and the row is not inserted.
      id = getTableNextID(Transaction.getConnection(), "CITYCOUNTY");
    }// try
    catch (Exception ex)
    {
      throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
    }// catch

    stmt.setLong(1, id);
    
    // The ID is set on the object before the insert runs, so actionsAfterCreate can store the tax
    // rates under it.
    citycounty.setID(id);

    stmt.setString(2, citycounty.getTaxAuthorityCode());
    stmt.setString(3, citycounty.getName());
    stmt.setInt(4, citycounty.getType());
    // A non-null state binds the parentID argument, not the ID held by the States object.
    if (citycounty.getStates() == null) {
      stmt.setNull(5, java.sql.Types.NUMERIC);
    } else { stmt.setLong(5, parentID); }// else-if-else
    if (citycounty.getTurnoverGroup() == null) {
      stmt.setNull(6, java.sql.Types.NUMERIC);
    } else { stmt.setLong(6, citycounty.getTurnoverGroup().getID()); }// else-if-else
    stmt.setLong(7, sysUserID);
    // The timestamp is the current server time, not the value held in the object.
    stmt.setTimestamp(8, new Timestamp(System.currentTimeMillis()));

    stmt.execute();

    return id;
  }// create
  
  //**********************************************************************************
  @Override
  public void store(PreparedStatement stmt , long parentID, CityCounty citycounty, long sysUserID) throws SQLException
  {
    // Bind order for the update: 1 tax authority code, 2 name, 3 type, 4 state, 5 turnover group,
    // 6 user, 7 time, 8 record ID for the WHERE clause.
    int index = 1;

    stmt.setString(index++, citycounty.getTaxAuthorityCode());
    stmt.setString(index++, citycounty.getName());
    stmt.setInt(index++, citycounty.getType());
    // The state is always taken from parentID, whatever the object's own States value is.
    stmt.setLong(index++, parentID);
    if (citycounty.getTurnoverGroup() == null) {
      stmt.setNull(index++, java.sql.Types.NUMERIC);
    } else { stmt.setLong(index++, citycounty.getTurnoverGroup().getID()); }// else-if-else
    stmt.setLong(index++, sysUserID);
    stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
    stmt.setLong(index++, citycounty.getID());// Id of the record to be updated

    int rows = stmt.executeUpdate();
    // Zero updated rows means the record ID no longer exists; this is reported as NO_DATA_FOUND.
    if (rows == 0) {
      throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
    }// if
  }// store

  //********************************************************************************
  @Override
  public String getDBColumnByProperty(String property)
  {
    // Only "type", "states" and "name" can be used in selection criteria; any other property
    // throws IllegalArgumentException.
    if (property.equals("type")) {
      return "TYPE";
    } 
    else if(property.equals("states")) {
        return "STATES_ID";
    }
    else if (property.equals("name")) {
      return "NAME";
    }
    else
    {
      throw new IllegalArgumentException("Wrong property : " + property);
    }// else
  }// getDBColumnByProperty

  //*************************************************************************  
  @Override
  public long getParentID(PersistentObject po)
  {
    // The parent is the state, so the object must have its States set before this is called.
    CityCounty c = (CityCounty)po;
    return c.getStates().getID();
  }// getParentID
  
  //********************************************************************
  @Override
  public String getErrorMessage(PersistentObject po)
  {	   
    CityCounty c = (CityCounty)po;
    // Builds a message such as the localized "CityCounty_name_" text, a space, and then the
    // record's name.
    return getResourceBundle().getString("CityCounty_name_") + " " + c.getName();
  }// getErrorMessage
  //********************************************************************
  @Override
  public CityCounty getCityCountyByTaxAuthority (String taxAuthorityCode) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;    
    // When no row matches the code, the caller gets this empty CityCounty rather than null.
    CityCounty county = new CityCounty();
    try {      
       String sqlStatement = "select CC.CITYCOUNTY_ID, "
                           + "       CC.TAXAUTHORITYCODE, "
                           + "       CC.NAME, "
                           + "       CC.TYPE, "
                           + "       CC.STATES_ID, "
                           + "       CC.TURNOVERGROUP_ID, "
                           + "       CC.SYSTEMUSER_ID, "
                           + "       CC.TIMESTAMP   "
                           + "from CITYCOUNTY CC  "
                           + "where CC.TAXAUTHORITYCODE = ? ";
      stmt = con.prepareStatement(sqlStatement);      
      stmt.setString(1, taxAuthorityCode);      
      rs = stmt.executeQuery();      
      // Only the first matching row is used, even if several rows share the same tax authority
      // code.
      if (!rs.next()) return county;
      int index = 1;
      county.setID(rs.getLong(index++));
      county.setTaxAuthorityCode(rs.getString(index++));
      county.setName(rs.getString(index++));
      county.setType(rs.getInt(index++));
      // Unlike load, NULL state or turnover-group columns are not checked here, so they become
      // objects with ID 0.
      county.setStates(new States(rs.getLong(index++)));
      county.setTurnoverGroup(new TurnoverGroup(rs.getLong(index++)));
      county.setSystemUserID(rs.getLong(index++));
      county.setTimestamp(rs.getTimestamp(index));      
    }// try
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }// catch
    finally {
      DbUtils.close(rs, stmt);
    }// finally
    return county;
 }//getCityCountyByTaxAuthority
}// PDCityCounty
