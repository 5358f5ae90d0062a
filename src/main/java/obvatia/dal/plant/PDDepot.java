/*
 * Reads and writes DEPOT rows for the data layer and turns them into Depot objects, each of which
 * belongs to a plant. The constructor hands insert, update and delete SQL to PDPOChild, and the
 * create and store overrides bind those statements' placeholders. Before an insert or update, the
 * depot's address is written first, so the depot row can point at it by address_id. The read
 * methods each take a connection from Transaction and always close their result set and statement.
 * Database errors go to ExceptionHandlerServer, and the method then returns a fallback value:
 * null, an empty list, -1 or an empty string.
 */
package obvatia.dal.plant;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Address;
import obvatia.bl.plant.Depot;
import obvatia.bl.plant.Plant;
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
import java.util.HashMap;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public final class PDDepot extends PDPOChild<Depot> implements IPDDepot {
    
   /**
    * Loads every depot of one plant. plant_id is left out of the selected columns because the
    * caller already supplies it; as a result, loadAll never sets the plant on the depots it
    * builds.
    */
   private static final String loadAll =
 "select depot_id, code, description, address_id, phoneno, faxno, systemuser_id, timestamp " +
 " from depot where plant_id = ?" ;

    /**
     * Column positions here (depot_id 1 to timestamp 9) are the indexes that load reads; plant_id
     * is position 2.
     */
    private static final String LOAD = "select depot_id, plant_id, code, description, address_id, phoneno " +
        "\t, faxno, systemuser_id, timestamp from DEPOT where depot_id = ? ";
    
    /**
     * The placeholder order of the three statements is a contract with create and store. The
     * insert takes depot_id first, while the update takes plant_id first and depot_id last, for
     * its where clause.
     */
    public PDDepot(){
    super ("insert into DEPOT (depot_id, plant_id, code, description, address_id, phoneno " +
            "\t, faxno, systemuser_id, timestamp) values (?, ?, ?, ?, ?, ?" +
            ", ?, ?, ?)",

         "update DEPOT set plant_id = ?, code = ?, description = ?, address_id = ?, " +
            " \tphoneno = ?, faxno = ?, systemuser_id = ?, timestamp = ?  " +
            " where depot_id = ?",

         "delete from DEPOT where depot_id = ?");
    
    }
    
    /**
     * parentID - Plant
     */
     @Override
     public ArrayList<Depot> loadAll(long parentID) throws ServerArchipelException {
        // Depots are first built with ID-only Address objects while the rows are read, and then
        // all their addresses are filled in by one batched query in loadAddresses. This avoids one
        // address query per depot.
        Connection con = Transaction.getConnection();
        PreparedStatement stmtLoadAll =  null;
        ResultSet rs = null;
        try {
            stmtLoadAll = con.prepareStatement(loadAll);
            stmtLoadAll.setLong(1, parentID);
            rs = stmtLoadAll.executeQuery();
            Address address;
            ArrayList<Long> addressIDs = new ArrayList<>();
            ArrayList<Depot> depots = new ArrayList<>();
            while (rs.next()) {
                Depot depot = new Depot(rs.getLong(1));
                depot.setCode(rs.getString(2));
                depot.setDescription(rs.getString(3));
                address = new Address(rs.getLong(4));
                // The address IDs are collected in row order, so duplicates are possible when
                // depots share an address; the IN condition in loadAddresses still matches each
                // address once.
                addressIDs.add(address.getID());
                depot.setAddress(address);
                depot.setPhoneNo(rs.getString(5));
                depot.setFaxNo(rs.getString(6));
                depot.setSystemUserID(rs.getLong(7));
                depot.setTimestamp(rs.getTimestamp(8));
                depots.add(depot);
            }
            
            // Skipped for a plant with no depots, so loadAddresses is never given an empty ID list
            // for its IN condition.
            if (!depots.isEmpty()) {
                loadAddresses(addressIDs, depots);
            }
            return (depots);
        } catch(Exception sqle) {
            // If the handler returns instead of throwing, the caller gets null rather than an
            // empty list.
            ExceptionHandlerServer.handle(sqle);
            return null;
        } finally {
            try {
                DbUtils.close(rs);
                // The statement is closed separately here, because DbUtils.close is given only the
                // result set in this method.
                if (stmtLoadAll != null) {
                    stmtLoadAll.close();
                }
            } catch (Exception sqle) {
                ExceptionHandlerServer.handle(sqle);
            }
        }
    }
     
    @Override
    public void load(Depot depot) throws ServerArchipelException {
       Connection con = Transaction.getConnection();
       PreparedStatement stmt = null;
       ResultSet rs = null;
       try {
           stmt = con.prepareStatement(LOAD);
           // Only the depot's ID has to be set beforehand; every other field is overwritten from
           // the row.
           stmt.setLong(1, depot.getID());
           rs = stmt.executeQuery();
           if (rs.next()) {
               // The plant is an ID-only Plant object; none of its other fields are loaded here.
               depot.setPlant(new Plant(rs.getLong(2)));
               depot.setCode(rs.getString(3));
               depot.setDescription(rs.getString(4));
               Address address = new Address(rs.getLong(5));
               // genericLoadInfo fills the address from its own table, so load returns a depot
               // with a complete address, unlike the list queries below.
               this.genericLoadInfo(address);
               depot.setAddress(address);
               depot.setPhoneNo(rs.getString(6));
               depot.setFaxNo(rs.getString(7));
               depot.setSystemUserID(rs.getLong(8));
               depot.setTimestamp(rs.getTimestamp(9));
           } else {
               // A missing depot becomes an SQLException carrying NO_DATA_FOUND, which reaches the
               // same handler as real SQL errors.
               throw (new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND));
           }
       }catch (Exception e){
            ExceptionHandlerServer.handle(e);
            return;            
       } finally {
           DbUtils.close(rs, stmt);
       }
    }

    
    @Override
    protected void actionsBeforeCreate(Depot po)
        throws ServerArchipelException {
        // The address is written through genericCreate before the depot insert, because create
        // binds depot.getAddress().getID() into the address_id column.
        Address address = po.getAddress();
        genericCreate(address);
    }
    
    @Override
    protected void actionsBeforeStore(Depot po)
        throws ServerArchipelException {
        // The address is updated together with the depot, so a store call persists changes to
        // both.
        Address address = po.getAddress();
        genericStore(address);
    }
    
    @Override
    protected long create(PreparedStatement stmt, long parentID, Depot depot, long sysUserID) 
          throws SQLException {
      // The timestamp written is the current server time, not depot.getTimestamp(); the same holds
      // in store.
      Timestamp sysDate = new Timestamp(System.currentTimeMillis());
      long id = 0;
      try {
      	// The new depot ID comes from getTableNextID for the DEPOT table. Any failure is rethrown
      	// as an SQLException with the localized msgFail_to_get_nextID text, so callers only see
      	// SQLException.
      	id = getTableNextID(Transaction.getConnection (), "DEPOT");
      } catch (Exception ex) {
      	throw (new SQLException(getResourceBundle().getString("msgFail_to_get_nextID")));
      }
      // Indexes 1 to 9 follow the insert column list in the constructor: depot_id, plant_id, code,
      // description, address_id, phoneno, faxno, systemuser_id, timestamp.
      stmt.setLong(1, id);
      stmt.setLong(2, parentID);
      stmt.setString(3, depot.getCode());
      stmt.setString(4, depot.getDescription());
      // This requires a non-null address that already carries its ID, which actionsBeforeCreate
      // provides.
      stmt.setLong(5, depot.getAddress().getID());
      stmt.setString(6, depot.getPhoneNo());
      stmt.setString(7, depot.getFaxNo());
      stmt.setLong(8, sysUserID);
      stmt.setTimestamp(9, sysDate);
      stmt.execute();
      return (id);
    }

    
    @Override
    protected void store(PreparedStatement stmt, long parentID, Depot depot, long sysUserID) 
            throws SQLException {
      Timestamp sysDate = new Timestamp(System.currentTimeMillis());
      // The running index follows the update statement: plant_id gets index 1 and so on, through
      // timestamp at 8, and depot_id for the where clause at 9.
      int index = 1;
      stmt.setLong(index++, parentID);
      stmt.setString(index++, depot.getCode());
      stmt.setString(index++, depot.getDescription());
      stmt.setLong(index++, depot.getAddress().getID());
      stmt.setString(index++, depot.getPhoneNo());
      stmt.setString(index++, depot.getFaxNo());
      stmt.setLong(index++, sysUserID);
      stmt.setTimestamp(index++, sysDate);
      stmt.setLong(index++, depot.getID());
      int rows = stmt.executeUpdate();
      // Zero updated rows means no DEPOT row has this ID, and that case is reported as
      // NO_DATA_FOUND, as in load.
      if (rows == 0) {
          throw (new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND));
      }
    }
    
    @Override
    protected String getErrorMessage(PersistentObject po) {
      Depot pd = (Depot) po;
      // The text is built from the localized "Depot" label, then the depot code, a space, and the
      // localized "cannot_be_saved_1" text. There is no separator between the label and the code.
      return (getResourceBundle().getString("Depot")+ pd.getCode() + " " +
          getResourceBundle().getString("cannot_be_saved_1"));
    }
    
    @Override
    protected long getParentID(PersistentObject po) {
      Depot pd = (Depot) po;
      // The parent of a depot is its plant, matching the plant_id column that create and store
      // fill from parentID; getPlant() must not be null.
      return (pd.getPlant().getID());
    }
    
    
    @Override
    public ArrayList getAllDepotsPerSystemUser() throws ServerArchipelException 
    {
        // Only code, description and ID are filled in on each Depot, and the list is a raw
        // ArrayList of Depot objects.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {     
             // Goes from the current system user to the user's group, then to the business units
             // granted to that group, then to their plants, and finally to the depots of those
             // plants. DISTINCT removes the repeats that occur when several business units share a
             // plant.
             String sqlStmt="select DISTINCT D.CODE, D.DESCRIPTION, D.DEPOT_ID from DEPOT D, BUSINESSUNIT B, "
                            +"BUSINESSUNITSPERUSERGROUP BB, SYSTEMUSER S where S.SYSTEMUSER_ID = ? "
                            +"and S.USERGROUP_ID = BB.USERGROUP_ID and BB.BUSINESSUNIT_ID = B.BUSINESSUNIT_ID"
                            +" and B.PLANT_ID = D.PLANT_ID order by D.CODE ";
            
             stmt = con.prepareStatement(sqlStmt);
             // The user is taken from getSysUserID on this object, not from a parameter.
             stmt.setLong(1, this.getSysUserID());             
             rs = stmt.executeQuery();
             ArrayList objectList = new ArrayList();
             while (rs.next())
             {
                 Depot depot = new Depot(rs.getLong(3));
                 depot.setCode(rs.getString(1));
                 depot.setDescription(rs.getString(2));
                 objectList.add(depot);
             }            
             return objectList;
        }
        catch(Exception sqle)
        {
            ExceptionHandlerServer.handle(sqle);
            return null;
        }
        finally
        {   
            DbUtils.close(rs, stmt);            
        }
    }
    
    
    @Override
    public ArrayList getAllDepotsPerBU(long selectedBusinessUnit_ID) throws ServerArchipelException 
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {     
             // Every depot of the plant that the business unit belongs to; depots are not linked
             // to business units directly.
             String sqlStmt="select DISTINCT D.CODE, D.DESCRIPTION, D.DEPOT_ID from DEPOT D, BUSINESSUNIT B"
                            +" where  B.BUSINESSUNIT_ID = ? "
                            +"and B.PLANT_ID = D.PLANT_ID order by D.CODE ";
            
             stmt = con.prepareStatement(sqlStmt);
             stmt.setLong(1, selectedBusinessUnit_ID);             
             rs = stmt.executeQuery();
             ArrayList objectList = new ArrayList();
             while (rs.next())
             {
                 Depot depot = new Depot(rs.getLong(3));
                 depot.setCode(rs.getString(1));
                 depot.setDescription(rs.getString(2));
                 objectList.add(depot);
             }            
             return objectList;
        }
        catch(Exception sqle)
        {
            ExceptionHandlerServer.handle(sqle);
            return null;
        }
        finally
        {   
            DbUtils.close(rs, stmt);            
        }
    }
    
    
    
    @Override
    //if has no depot returns false
    public boolean existDepotsForPlant(long plantId) throws ServerArchipelException {
      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;
      // Starts as false, so a handled error also reports that no depot exists.
      boolean result = false;
      try {
        // rownum < 2 is an Oracle condition that stops after the first matching row, because only
        // existence matters.
        String sqlStmt="select 1 " +
          "  from DEPOT D  where D.PLANT_ID = ? " +
          "\t and rownum < 2";

        stmt = con.prepareStatement(sqlStmt);
        stmt.setLong(1, plantId);
        rs = stmt.executeQuery();
        if (rs.next()) {
          result = true;
        }
      } 
      catch(Exception sqle) {
        ExceptionHandlerServer.handle(sqle);
        return (result);
      } 
      finally {
        DbUtils.close(rs, stmt);
      }
      return (result);
    }
    
    // Depots of the plant that have a route on the given driving day (or packing day); dayID -1 means any day
    @Override
    public ArrayList getAllDepotsForDay(long dayID, long plantID, boolean isPackingDay) throws ServerArchipelException 
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {  
            // Joining ROUTE keeps only depots that have at least one route, and distinct collapses
            // a depot that has several matching routes.
            String sqlStatement = "select distinct d.CODE, d.DESCRIPTION, d.DEPOT_ID \n"
                                + "  from DEPOT d, ROUTE r\n"
                                + " where d.DEPOT_ID = r.DEPOT_ID\n"
                                + "   and d.PLANT_ID = ?";
            
            // With dayID -1 the day condition is never added and only one placeholder exists. For
            // example, dayID 3 with isPackingDay true appends "r.PACKINGDAY_ID= ?" and binds 3 at
            // index 2.
            if(dayID != -1) {
                if(!isPackingDay)
                    sqlStatement += "  and r.DRIVINGDAY_ID = ? \n ";
                else
                    sqlStatement += "  and r.PACKINGDAY_ID= ? \n ";
            }
            
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, plantID);             
            // Must use the same dayID test as the SQL building above, or the number of bound
            // parameters would not match the placeholders.
            if(dayID != -1)
                stmt.setLong(2, dayID);             
            rs = stmt.executeQuery();            
            ArrayList objectList = new ArrayList();
            while (rs.next())
            {
                Depot depot = new Depot(rs.getLong(3));
                depot.setCode(rs.getString(1));
                depot.setDescription(rs.getString(2));
                objectList.add(depot);
            }            
            return objectList;
        }
        catch(Exception sqle)
        {
            ExceptionHandlerServer.handle(sqle);
            return null;
        }
        finally
        {   
            DbUtils.close(rs, stmt);            
        }
    }
    
    @Override
    public ArrayList<Depot> getAllDepotsForManagedStockPlant(long plantID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // Created before the try, so a handled error returns an empty list rather than null.
        ArrayList<Depot> dataArray = new ArrayList<>();
        try {
            // Starts from the business units of the given plant, then the stockrooms they manage,
            // then the business units those stockrooms serve. The result is the depots of the
            // plants of those served business units, which need not be the given plant.
            String sqlStatement = "select distinct D.DEPOT_ID, D.CODE, D.DESCRIPTION\n" +
            "  from BUSINESSUNIT          BUMANAGE,\n" +
            "       STOCKROOM             S,\n" +
            "       DEPOT                 D,\n" +
            "       STOCKROOMSSERVICINGBU SRBU,\n" +
            "       PLANT                 P,\n" +
            "       BUSINESSUNIT          BUSERVICE\n" +
            " where SRBU.STOCKROOM_ID = S.STOCKROOM_ID\n" +
            "   and SRBU.BUSINESSUNIT_ID = BUSERVICE.BUSINESSUNIT_ID\n" +
            "   and BUSERVICE.PLANT_ID = D.PLANT_ID\n" +
            "   and S.MANAGEDBYBU_ID = BUMANAGE.BUSINESSUNIT_ID\n" +
            "   and BUMANAGE.PLANT_ID = ?";
            
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, plantID);
            
            rs = stmt.executeQuery();
            
            while (rs.next()) {
                Depot depot = new Depot(rs.getLong(1));
                depot.setCode(rs.getString(2) );
                depot.setDescription( rs.getString(3) );
                dataArray.add(depot);
            }
            
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return dataArray;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return dataArray;
    }
    
    private void loadAddresses(ArrayList<Long> ids, ArrayList<Depot> depots)
    throws ServerArchipelException {
        SelectionCriteria sc = new SelectionCriteria();
        // One IN query loads all the addresses at once, and the map then matches them back to
        // depots by ID.
        sc.addCondition("ADDRESS_ID", SelectionCriteria.IN, ids, SelectionCriteria.AND);
        ArrayList<Address> addresses = genericGetAll(sc, Address.class);
        HashMap<Long, Address> hmAddresses = new HashMap<>();
        for (Address a : addresses) {
            hmAddresses.put(a.getID(), a);
        }
        for (Depot d : depots) {
            // A depot whose address ID is not among the loaded addresses gets a null address after
            // this step.
            Address a = hmAddresses.get(d.getAddress().getID());
            d.setAddress(a);
        }
    }
    
    @Override
    public Depot getDescAndAddressIDByRoute(long routeID) throws ServerArchipelException {
      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;
      // Stays null when the route does not exist, or when the handler returns after an error.
      Depot depot = null;
      try {
          String sqlStatement = "select D.DEPOT_ID, D.DESCRIPTION, D.ADDRESS_ID, D.CODE " + 
          "  from ROUTE R " + 
          "  join DEPOT D " +
          "    on D.DEPOT_ID = R.DEPOT_ID " +
          " where R.ROUTE_ID = ? ";
          
        stmt = con.prepareStatement(sqlStatement);
        stmt.setLong(1, routeID);
        rs = stmt.executeQuery();
        if (rs.next()) {
          depot = new Depot(rs.getLong(1));
          depot.setDescription(rs.getString(2));
          // As the method name says, the address holds only its ID.
          depot.setAddress(new Address(rs.getLong(3)));
          depot.setCode(rs.getString(4));
        }
      } catch (Exception e) {
          ExceptionHandlerServer.handle(e);
          return (depot);
      } finally {
        DbUtils.close(rs, stmt);
      }
      return (depot);
    }
    @Override
    public List<Depot> getAllDepotsMinimumInfoForSelectedPlant(long plantID) throws ServerArchipelException{
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // Selects code and description only, with no address; an error yields an empty list.
        List<Depot> dataArray = new ArrayList<>();
        try {
            String sqlStatement = "select D.DEPOT_ID, D.CODE, D.DESCRIPTION\n" +
                                  "  from DEPOT D " +
                                  "  where D.PLANT_ID = ?";
            
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, plantID);
            
            rs = stmt.executeQuery();
            
            while (rs.next()) {
                Depot depot = new Depot(rs.getLong(1));
                depot.setCode(rs.getString(2) );
                depot.setDescription( rs.getString(3) );
                dataArray.add(depot);
            }
            
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return dataArray;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return dataArray;
    }

    @Override
    public long getDepotIDForRouteID(long routeID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
           String sqlStatement = "select R.DEPOT_ID\n" +
              "from ROUTE R\n" +
              "where R.ROUTE_ID = ?";
           stmt = con.prepareStatement(sqlStatement);
           stmt.setLong(1, routeID);
           rs = stmt.executeQuery();
           if (!rs.next()) {
            // -1 marks an unknown route. A route row whose DEPOT_ID is SQL NULL instead yields 0,
            // since JDBC getLong returns 0 for NULL.
            return (-1);
          }
          return (rs.getLong(1));
        } catch(Exception ex) {
          ExceptionHandlerServer.handle(ex);
          return (-1L);
        } finally {
          DbUtils.close(rs, stmt);
        }
    }
    
    @Override
    public String getDepotCodeForRouteID(long routeID) throws ServerArchipelException {
      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;
      try {
        String sqlStatement = "select D.CODE\n" +
        "  from DEPOT D\n  join ROUTE R\n" +
        "    on R.DEPOT_ID = D.DEPOT_ID\n" +
        "   and R.ROUTE_ID = ?";
        stmt = con.prepareStatement(sqlStatement);
        stmt.setLong(1, routeID);
        rs = stmt.executeQuery();
        if (!rs.next()) {
          // An empty string is returned both for an unknown route and after a handled error.
          return ("");
        }
        return (rs.getString(1));
      } catch(Exception ex) {
        ExceptionHandlerServer.handle(ex);
        return ("");
      } finally {
        DbUtils.close(rs, stmt);
      }
    }
}
