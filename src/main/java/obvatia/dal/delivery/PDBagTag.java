/*
 * Reads and writes BAGTAG rows over the connection from Transaction.getConnection. Rows become
 * BagTag entities, DTOBagTag rows for lists and prints, or BagTagScanInfo for scanning. The SQL
 * texts set in the constructor feed the inherited create, store, remove and load flow, which calls
 * back into createOrStore and loadInfo with prepared statements whose placeholder order must match
 * those texts. The other methods build their own statements, bind values by position, close them
 * through DbUtils and pass failures to ExceptionHandlerServer.handle. Query methods read some
 * pseudo conditions out of a SelectionCriteria and remove them, then hand what remains to
 * getSQLWhere and doBindVariables.
 */
package obvatia.dal.delivery;

import obvatia.bl.DescriptionObject;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.BagTag;
import obvatia.bl.delivery.Container;
import obvatia.bl.delivery.DTOBagTag;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.Route;
import obvatia.bl.garment.Stay;
import obvatia.bl.scan.BagTagScanInfo;
import obvatia.bl.scan.ScanProcedures;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.garment.IPDStay;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Spring repository for the BAGTAG table. The three delegate fields below are used only by the
 * scan and delivery-note methods; all other work is plain JDBC on the current transaction's
 * connection. getAllForBagTagStatusControl and getCollectionForPrint remove conditions from the
 * SelectionCriteria they receive, so a caller's criteria object is changed by those calls.
 */
@SuppressWarnings("unchecked")
@Repository
public final class PDBagTag extends PersistenceDelegate<BagTag> implements IPDBagTag{

    /**
     * Supplies the stay id that updateBagTagOnDeliveryNoteProcessing writes to every tag of a
     * packing note.
     */
    private IPDStay pdStay;
    /**
     * Gives processScanBagTag the list of stops from which the return stop is taken.
     */
    private IPDRoute pdRoute;
    /**
     * Used by processScanBagTag to find the customer's stop on a route and date, and by
     * processReceiveScanBagTag to set the unloading status of the tag's stop.
     */
    private IPDStop pdStop;
    
    /**
     * Assigns the statement texts to the inherited CREATE, STORE, REMOVE, LOAD and
     * LOCK_AND_GET_UPD_INFO fields. Their column order is a contract: createOrStore binds the
     * insert and update in exactly this order, and loadInfo reads the load select by position.
     * Adding or moving a column means changing the SQL, createOrStore and loadInfo together.
     */
    public PDBagTag(){
        CREATE = getSQLInsert();
        STORE = getSQLUpdate();
        REMOVE = getSQLDelete();
        LOAD = getSQLSelectOneRecord();
        LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
    }
    
    /**
     * Same 25 columns in the same order as the single-row load. It ends in 1 = 1 so that
     * getCollection can always append its criteria with AND, without checking whether a WHERE
     * clause exists yet.
     */
    private static String getSQLSelectAll(){
        return "select BAGTAG_ID, PRIMARYID, DISTRIBUTIONPOINT_ID, " +
                       "PACKINGNOTE_ID, STAY_ID, STATUS, " +
                       "UNEXPECTED, DELIVERYDATE, UNLOADEDDATE, " +
                       "UNLOADSYSTEMUSER_ID, SORTEDDATE, SORTSYSTEMUSER_ID, " +
                       "PICKUPDATE, PICKUPROUTE_ID, PICKUPSTOP_ID, " +
                       "PLANNEDDELIVERYDATE, ROUTE_ID, STOP_ID, " +
                       "CONTAINER_ID, PRIORITY, LASTSCANTIMESTAMP, WORKSTATION_ID, " +
                       "SYSTEMUSER_ID, TIMESTAMP, EXTRABAG " +
                " from BAGTAG where 1 = 1 ";
    }

    /**
     * Column 1 is BAGTAG_ID, which loadInfo already has, so loadInfo starts reading at column 2.
     * The id is the only placeholder.
     */
    private static String getSQLSelectOneRecord(){
        return "select BAGTAG_ID, PRIMARYID, DISTRIBUTIONPOINT_ID, " +
                       "PACKINGNOTE_ID, STAY_ID, STATUS, " +
                       "UNEXPECTED, DELIVERYDATE, UNLOADEDDATE, " +
                       "UNLOADSYSTEMUSER_ID, SORTEDDATE, SORTSYSTEMUSER_ID, " +
                       "PICKUPDATE, PICKUPROUTE_ID, PICKUPSTOP_ID, " +
                       "PLANNEDDELIVERYDATE, ROUTE_ID, STOP_ID, " +
                       "CONTAINER_ID, PRIORITY, LASTSCANTIMESTAMP, WORKSTATION_ID, " +
                       "SYSTEMUSER_ID, TIMESTAMP, EXTRABAG" +
                " from BAGTAG where BAGTAG_ID = ?";
    }

    /**
     * Inserts all 25 columns with BAGTAG_ID first. getParams(25) supplies the placeholders, so
     * that count must equal the number of listed columns. createOrStore binds the new id first and
     * then the 24 other values.
     */
    private static String getSQLInsert(){
        return "insert into BAGTAG (BAGTAG_ID, PRIMARYID, " +
                                  "DISTRIBUTIONPOINT_ID, PACKINGNOTE_ID, " +
                                  "STAY_ID, STATUS, UNEXPECTED, " +
                                  "DELIVERYDATE, UNLOADEDDATE, UNLOADSYSTEMUSER_ID, " +
                                  "SORTEDDATE, SORTSYSTEMUSER_ID, PICKUPDATE, " +
                                  "PICKUPROUTE_ID, PICKUPSTOP_ID, PLANNEDDELIVERYDATE, " +
                                  "ROUTE_ID, STOP_ID, CONTAINER_ID, " +
                                  "PRIORITY, LASTSCANTIMESTAMP, WORKSTATION_ID, " +
                                  "SYSTEMUSER_ID, TIMESTAMP, EXTRABAG) "+
                 "values ( " + getParams(25) + " )";
    }
    
    /**
     * Sets the 24 non-key columns and takes the id as the 25th placeholder in the WHERE clause.
     * createOrStore binds the 24 values in the same order as the insert and, only when storing,
     * binds the id last.
     */
    private static String getSQLUpdate(){
        return "update BAGTAG set PRIMARYID = ?, " +
                                "DISTRIBUTIONPOINT_ID = ?, " +
                                "PACKINGNOTE_ID = ?, " +
                                "STAY_ID = ?, " +
                                "STATUS = ?, " +
                                "UNEXPECTED = ?, " +
                                "DELIVERYDATE = ?, " +
                                "UNLOADEDDATE = ?, " +
                                "UNLOADSYSTEMUSER_ID = ?, " +
                                "SORTEDDATE = ?, " +
                                "SORTSYSTEMUSER_ID = ?, " +
                                "PICKUPDATE = ?, " +
                                "PICKUPROUTE_ID = ?, " +
                                "PICKUPSTOP_ID = ?, " +
                                "PLANNEDDELIVERYDATE = ?, " +
                                "ROUTE_ID = ?, " +
                                "STOP_ID = ?, " +
                                "CONTAINER_ID = ?, " +
                                "PRIORITY = ?, " +
                                "LASTSCANTIMESTAMP = ?, " +
                                "WORKSTATION_ID = ?, " +
                                "SYSTEMUSER_ID = ?, " +
                                "TIMESTAMP = ?, " +
                                "EXTRABAG = ? " +
               " where BAGTAG_ID = ? ";
    }
    
    /**
     * Removes one tag by id; the id is the only placeholder.
     */
    private static String getSQLDelete(){
        return "delete from BAGTAG where BAGTAG_ID = ? ";
    }

    /**
     * Row-locking select of the last writer and change time, assigned to the inherited
     * LOCK_AND_GET_UPD_INFO field. createOrStore writes both columns on every insert and update,
     * so they are always filled for rows written through it.
     */
    private static String getLockAndGetUpdateInfo(){
        return "select SYSTEMUSER_ID, TIMESTAMP from BAGTAG where BAGTAG_ID = ? for update ";
    }

    /**
     * Maps a criteria property key to the qualified column it stands for; an unknown key throws
     * IllegalArgumentException. Keys naming PACKINGNOTE, ROUTECONTROL or CUSTOMER columns only
     * work in a query that joins those tables, such as getAllForBagTagStatusControl.
     * PICK_UP_STOP_DRIVING_DATE and STOP_DRIVING_DATE both give ROUTECONTROL.DRIVINGDATE. Which
     * stop that driving date belongs to depends on the join that getAllForBagTagStatusControl adds
     * for the ROUTE_FOR value.
     */
    public String getDBColumnByProperty(String property) {
        if (property.equals("PACKINGNOTE")){
            return "BAGTAG.PACKINGNOTE_ID";
        }
        if (property.equals("STAY")){
            return "BAGTAG.STAY_ID";
        }        
        if (property.equals("PRIMARYID")){
            return "BAGTAG.PRIMARYID";
        }
        // These two keys read the packing note's own route and delivery date. They differ from
        // ROUTE_ID and DELIVERY_DATE below, which map to the tag's own columns.
        if (property.equals("PACKING_NOTE_ROUTE_ID")){
            return "PACKINGNOTE.ROUTE_ID";
        }
        if (property.equals("PACKING_NOTE_DELIVERY_DATE")){
            return "PACKINGNOTE.DELIVERYDATE";
        }
        if (property.equals("PICK_UP_ROUTE_ID")){
            return "BAGTAG.PICKUPROUTE_ID";
        }       
        if (property.equals("PICK_UP_STOP_DRIVING_DATE")){
            return "ROUTECONTROL.DRIVINGDATE";
        }   
        if (property.equals("ROUTE_ID")){
            return "BAGTAG.ROUTE_ID";
        } 
        if (property.equals("STOP_DRIVING_DATE")){
            return "ROUTECONTROL.DRIVINGDATE";
        }
        if (property.equals("DELIVERY_DATE")){
            return "BAGTAG.DELIVERYDATE";
        }
        if (property.equals("CUSTOMER_ID")){
            return "CUSTOMER.CUSTOMER_ID";
        }
        if (property.equals("PICK_UP_DATE")){
            return "BAGTAG.PICKUPDATE";
        }
        if (property.equals("LAST_SCAN_TIMESTAMP")){
            return "BAGTAG.LASTSCANTIMESTAMP";
        }
        if (property.equals("STATUS")){
            return "BAGTAG.STATUS";
        }
        if (property.equals("UNLOADED_DATE")){
            return "BAGTAG.UNLOADEDDATE";
        }
        if (property.equals("SORTED_DATE")){
            return "BAGTAG.SORTEDDATE";
        }
        if (property.equals("DISTRIBUTIONPOINT_ID")){
            return "BAGTAG.DISTRIBUTIONPOINT_ID";
        }        
        if (property.equals("EXTRABAG")){
            return "BAGTAG.EXTRABAG";
        }        
        if (property.equals("STOP")){
            return "BAGTAG.STOP_ID";
        }                
        throw new IllegalArgumentException("Wrong property : " + property);
    }

    /**
     * Returns every BagTag matching the criteria, built only from BAGTAG columns. Referenced
     * objects carry just their id and are not loaded; loadDetails does that. Criteria placeholders
     * start at position 1 because the base select has none. On any exception the handler is called
     * and whatever list exists at that point is returned. That list is null if the failure came
     * before the query ran, and partial if it came while rows were read.
     */
    public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        try {
            String sqlStatement = getSQLSelectAll();
            // getSQLWhere returns null when there is nothing to filter; then no AND is appended
            // and nothing is bound.
            String sqlWhere = getSQLWhere(sc);
            
            if(sqlWhere != null){
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }
        
            stmt = con.prepareStatement(sqlStatement);
        
            if(sqlWhere != null)
                doBindVariables(1, stmt, sc);
            
            rs = stmt.executeQuery();
            // The driver's fetch size is only the starting capacity; the list grows as rows are
            // added.
            al = new ArrayList(rs.getFetchSize());
            
            while(rs.next()){
                // bagtag_id, primaryid, distributionpoint_id, packingnote_id, 
                // stay_id, status, unexpected, deliverydate, unloadeddate,
                // unloadsystemuser_id, sorteddate, sortsystemuser_id, pickupdate, 
                // pickuproute_id, pickupstop_id, planneddeliverydate,
                // route_id, stop_id, container_id, priority, lastscantimestamp, 
                // workstation_id, systemuser_id, timestamp, extrabag

                int idx = 1;
                
                BagTag bagTag = new BagTag(rs.getLong(idx++));
                bagTag.setPrimaryID(rs.getString(idx++));
                bagTag.setDistributionPoint(new DistributionPoint(rs.getLong(idx++)));
                // getLong returns 0 for SQL NULL, so wasNull right after each read tells an absent
                // reference from id 0. Only nullable references get this check;
                // DISTRIBUTIONPOINT_ID and STAY_ID always become objects.
                long idPN = rs.getLong(idx++);
                if(rs.wasNull())
                    bagTag.setPackingNote(null);
                else
                    bagTag.setPackingNote(new PackingNote(idPN));
                bagTag.setStay(new Stay(rs.getLong(idx++)));
                bagTag.setStatus(rs.getInt(idx++));
                // Flag columns hold 'Y' or 'N'. Any other value, NULL included, reads as false.
                bagTag.setUnexpected("Y".equals(rs.getString(idx++)));
                bagTag.setDeliveryDate(rs.getDate(idx++));
                bagTag.setUnloadedDate(rs.getTimestamp(idx++));
                long idSysU = rs.getLong(idx++);
                if(rs.wasNull())
                    bagTag.setUnloadSystemUser(null);
                else
                    bagTag.setUnloadSystemUser(new SysUserProfile(idSysU));
                bagTag.setSortedDate(rs.getTimestamp(idx++));
                long idSysS = rs.getLong(idx++);
                if(rs.wasNull())
                    bagTag.setSortSystemUser(null);
                else
                    bagTag.setSortSystemUser(new SysUserProfile(idSysS));
                bagTag.setPickUpDate(rs.getDate(idx++));
                long idPickupRoute = rs.getLong(idx++);
                if(rs.wasNull())
                    bagTag.setPickUpRoute(null);
                else
                    bagTag.setPickUpRoute(new Route(idPickupRoute));
                long idPickupStop = rs.getLong(idx++);
                if(rs.wasNull())
                    bagTag.setPickUpStop(null);
                else
                    bagTag.setPickUpStop(new Stop(idPickupStop));
                bagTag.setPlannedDeliveryDate(rs.getDate(idx++));
                long idRoute = rs.getLong(idx++);
                if(rs.wasNull())
                    bagTag.setRoute(null);
                else
                    bagTag.setRoute(new Route(idRoute));
                long idStop = rs.getLong(idx++);
                if(rs.wasNull())
                    bagTag.setStop(null);
                else
                    bagTag.setStop(new Stop(idStop));
                long idContainer = rs.getLong(idx++);
                if(rs.wasNull())
                    bagTag.setContainer(null);
                else
                    bagTag.setContainer(new Container(idContainer));
                bagTag.setPriority(rs.getInt(idx++));
                bagTag.setLastScanTimestamp(rs.getTimestamp(idx++));
                long idWS = rs.getLong(idx++);
                if(rs.wasNull())
                    bagTag.setWorkstation(null);
                else
                    bagTag.setWorkstation(new Workstation(idWS));
                bagTag.setSystemUserID(rs.getLong(idx++));
                bagTag.setTimestamp(rs.getTimestamp(idx++));
                bagTag.setExtraBag("Y".equals(rs.getString(idx++)));
                
                al.add(bagTag);
            }

        }catch (Exception e){
            ExceptionHandlerServer.handle(e);
            return al;
        }finally{
            DbUtils.close(rs, stmt);
        }
        return al;
    }
    
    /**
     * Fills an already constructed BagTag from the LOAD statement, which the caller prepares and
     * passes in. The id is bound at position 1, and reading starts at column 2 because column 1 is
     * the id itself. No row throws NoDataFoundException. The result set is closed here, but the
     * statement stays with the caller. The field mapping is the same as in getCollection, so both
     * must change together with the select list.
     */
    public void loadInfo(PreparedStatement stmt, BagTag bagTag) throws Exception {
        int index = 1;
        ResultSet rs = null;
        try{
            stmt.setLong(index, bagTag.getID());
            rs = stmt.executeQuery();
            if (!rs.next()) {
              throw new NoDataFoundException("No data found while searching in table BAGTAG for id " + bagTag.getID(), "");
            }
            index = 2;
            bagTag.setPrimaryID(rs.getString(index++));
            long id = rs.getLong(index++); bagTag.setDistributionPoint(new DistributionPoint(id));
            id = rs.getLong(index++);
            if(rs.wasNull())
                bagTag.setPackingNote(null);
            else
                bagTag.setPackingNote(new PackingNote(id));
            id = rs.getLong(index++); bagTag.setStay(new Stay(id));
            bagTag.setStatus(rs.getInt(index++));
            bagTag.setUnexpected("Y".equals(rs.getString(index++)));
            bagTag.setDeliveryDate(rs.getDate(index++));
            bagTag.setUnloadedDate(rs.getTimestamp(index++));
            id = rs.getLong(index++);
            if(rs.wasNull())
                bagTag.setUnloadSystemUser(null);
            else
                bagTag.setUnloadSystemUser(new SysUserProfile(id));
            bagTag.setSortedDate(rs.getTimestamp(index++));
            id = rs.getLong(index++);
            if(rs.wasNull())
                bagTag.setSortSystemUser(null);
            else
                bagTag.setSortSystemUser(new SysUserProfile(id));
            bagTag.setPickUpDate(rs.getDate(index++));
            id = rs.getLong(index++);
            if(rs.wasNull())
                bagTag.setPickUpRoute(null);
            else
                bagTag.setPickUpRoute(new Route(id));
            id = rs.getLong(index++);
            if(rs.wasNull())
                bagTag.setPickUpStop(null);
            else
                bagTag.setPickUpStop(new Stop(id));
            bagTag.setPlannedDeliveryDate(rs.getDate(index++));
            id = rs.getLong(index++);
            if(rs.wasNull())
                bagTag.setRoute(null);
            else
                bagTag.setRoute(new Route(id));
            id = rs.getLong(index++);
            if(rs.wasNull())
                bagTag.setStop(null);
            else
                bagTag.setStop(new Stop(id));
            id = rs.getLong(index++);
            if(rs.wasNull())
                bagTag.setContainer(null);
            else
                bagTag.setContainer(new Container(id));
            bagTag.setPriority(rs.getInt(index++));
            bagTag.setLastScanTimestamp(rs.getTimestamp(index++));
            id = rs.getLong(index++);
            if(rs.wasNull())
                bagTag.setWorkstation(null);
            else
                bagTag.setWorkstation(new Workstation(id));
            bagTag.setSystemUserID(rs.getLong(index++));
            bagTag.setTimestamp(rs.getTimestamp(index++));
            bagTag.setExtraBag("Y".equals(rs.getString(index++)));
        } finally {
            if (rs != null)
                rs.close();            
        }
    }

    /**
     * Loads the full data of the distribution point and stay, which every loaded tag references.
     * The packing note and stop are loaded only when present. Routes, container, workstation and
     * users are left holding only their id.
     */
    public void loadDetails(BagTag bagTag) throws ServerArchipelException {
        genericLoadInfo(bagTag.getDistributionPoint());
        genericLoadInfo(bagTag.getStay());
        if (bagTag.getPackingNote() != null)
            genericLoadInfo(bagTag.getPackingNote());
        if (bagTag.getStop() != null)
            genericLoadInfo(bagTag.getStop());
    }
    
    /**
     * Shared body of create and store, binding the insert or update statement by position. On
     * create it takes the next BAGTAG id, sets it on the object and binds it first, giving 25
     * values. On store the same 24 values are followed by the id for the WHERE clause.
     * SYSTEMUSER_ID is the sysUserID argument and TIMESTAMP is the current time, whatever the
     * object holds. Returns the new id, or 0 when storing.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, 
        long sysUserID, boolean createOperation) throws Exception {
        long id = 0;
        int index = 1;
        BagTag bagTag = (BagTag)po;
        if (createOperation){
            try{
                // Any failure to get the next id becomes an SQLException with a localized message;
                // the original exception is not attached.
                id = getTableNextID(Transaction.getConnection(), "BAGTAG");
            }catch (Exception ex){
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            bagTag.setID(id);
            stmt.setLong(index++, bagTag.getID());
        }
        
        // A missing, empty or pattern-like primary id is replaced before binding. The null test
        // comes first so the later calls cannot fail on null. indexOf(...) > 0 only catches a '%'
        // after the first character; for example '5520%' has '%' at index 4, so getNextPrimaryId
        // picks the next free id of that series, while a value starting with '%' is bound
        // unchanged.
        if(bagTag.getPrimaryID() == null || bagTag.getPrimaryID().indexOf("%") > 0 || "".equals(bagTag.getPrimaryID()))
            bagTag.setPrimaryID(getNextPrimaryId(Transaction.getConnection(), bagTag.getPrimaryID()));
        
        stmt.setString(index++, bagTag.getPrimaryID());
        stmt.setLong(index++, bagTag.getDistributionPoint().getID());
        // Each nullable reference is written as SQL NULL when absent, mirroring the wasNull checks
        // in loadInfo. The distribution point and stay are dereferenced without a check, so both
        // must be set.
        if(bagTag.getPackingNote() == null)
            stmt.setNull(index++, Types.NUMERIC);
        else
            stmt.setLong(index++, bagTag.getPackingNote().getID());
        stmt.setLong(index++, bagTag.getStay().getID());
        stmt.setInt(index++, bagTag.getStatus());
        stmt.setString(index++, bagTag.isUnexpected() ? "Y" : "N");
        stmt.setDate(index++, bagTag.getDeliveryDate());
        stmt.setTimestamp(index++, bagTag.getUnloadedDate());
        if(bagTag.getUnloadSystemUser() == null)
            stmt.setNull(index++, Types.NUMERIC);
        else
            stmt.setLong(index++, bagTag.getUnloadSystemUser().getID());
        stmt.setTimestamp(index++, bagTag.getSortedDate());
        if(bagTag.getSortSystemUser() == null)
            stmt.setNull(index++, Types.NUMERIC);
        else
            stmt.setLong(index++, bagTag.getSortSystemUser().getID());
        stmt.setDate(index++, bagTag.getPickUpDate());
        if(bagTag.getPickUpRoute() == null)
            stmt.setNull(index++, Types.NUMERIC);
        else
            stmt.setLong(index++, bagTag.getPickUpRoute().getID());
        if(bagTag.getPickUpStop() == null)
            stmt.setNull(index++, Types.NUMERIC);
        else
            stmt.setLong(index++, bagTag.getPickUpStop().getID());
        stmt.setDate(index++, bagTag.getPlannedDeliveryDate());
        if(bagTag.getRoute() == null)
            stmt.setNull(index++, Types.NUMERIC);
        else
            stmt.setLong(index++, bagTag.getRoute().getID());
        if(bagTag.getStop() == null)
            stmt.setNull(index++, Types.NUMERIC);
        else
            stmt.setLong(index++, bagTag.getStop().getID());
        if(bagTag.getContainer() == null)
            stmt.setNull(index++, Types.NUMERIC);
        else
            stmt.setLong(index++, bagTag.getContainer().getID());
        stmt.setInt(index++, bagTag.getPriority());
        stmt.setTimestamp(index++, bagTag.getLastScanTimestamp());
        if(bagTag.getWorkstation() == null)
            stmt.setNull(index++, Types.NUMERIC);
        else
            stmt.setLong(index++, bagTag.getWorkstation().getID());
        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
        stmt.setString(index++, bagTag.isExtraBag() ? "Y" : "N");
        
        // Only the update has the trailing WHERE placeholder; on create all 25 insert placeholders
        // are already bound at this point.
        if (!createOperation)
            stmt.setLong(index++, po.getID());
        stmt.execute();
        return id;
    }

    /**
     * Delegates with createOperation true; the returned value is the id just assigned to po.
     */
    public long create(PreparedStatement stmt, BagTag po, long sysUserID) 
        throws Exception {
        
        return createOrStore(stmt, po, sysUserID, true);
    }
    
    /**
     * Delegates with createOperation false. po must already carry its id, which becomes the WHERE
     * value.
     */
    public void store(PreparedStatement stmt, BagTag po, long sysUserID) throws Exception{
        createOrStore(stmt, po, sysUserID, false);
    }    
    
    /**
     * Finds a tag by its primary id, together with the numbers and descriptions of its
     * distribution point and department and the customer's number and name. Inner joins mean a tag
     * whose distribution point, department or customer row is missing is not found. No row gives
     * null, and if several rows share the primary id only the first is used. Errors go to the
     * handler and yield null.
     */
    public BagTag getBagTag(String primaryId) throws ServerArchipelException{
        Connection con = Transaction.getConnection();        
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        try{
            
            String sqlStatement =  
                            "SELECT B.BAGTAG_ID, B.STAY_ID, B.DELIVERYDATE, B.PACKINGNOTE_ID, " +
                            "(SELECT PN.NOTENUMBER FROM PACKINGNOTE PN WHERE PN.PACKINGNOTE_ID = B.PACKINGNOTE_ID), " +
                            "B.DISTRIBUTIONPOINT_ID, DP.DISTRIBUTIONPOINTNUMBER, DP.DESCRIPTION DIPDESC, " +
                            "DP.DEPARTMENT_ID, DEP.DEPARTMENTNUMBER, DEP.DESCRIPTION DEPDESC, " +
                            "DEP.CUSTOMER_ID, C.CUSTOMERNUMBER, C.NAME " +
                            "FROM BAGTAG B, DISTRIBUTIONPOINT DP, DEPARTMENT DEP, CUSTOMER C " +
                            "WHERE B.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID " +
                            "AND DP.DEPARTMENT_ID = DEP.DEPARTMENT_ID " +
                            "AND DEP.CUSTOMER_ID = C.CUSTOMER_ID " +
                            "AND B.PRIMARYID = ? ";
        
            stmt = con.prepareStatement(sqlStatement);
            
            stmt.setString(1,primaryId);
            rs = stmt.executeQuery();
        
            if( ! rs.next() ){
                return null;
            }
            int i = 1;
            BagTag bagTag = new BagTag(rs.getLong(i++));
            bagTag.setStay(new Stay(rs.getLong(i++)));
            bagTag.setDeliveryDate(rs.getDate(i++));
            // wasNull here refers to the note-number sub-select read just after the id. The
            // packing note object is therefore built only when that number is not NULL; a tag
            // whose packing note row has no note number gets no packing note.
            long pnId = rs.getLong(i++);
            long noteNr = rs.getLong(i++);
            if(! rs.wasNull()){
                bagTag.setPackingNote(new PackingNote(pnId));
                bagTag.getPackingNote().setNoteNumber(noteNr);
            }
            bagTag.setDistributionPoint(new DistributionPoint(rs.getLong(i++)));
            bagTag.getDistributionPoint().setDistributionPointNumber(rs.getLong(i++));
            bagTag.getDistributionPoint().setDescription(rs.getString(i++));
            bagTag.getDistributionPoint().setDepartment(new Department(rs.getLong(i++)));
            bagTag.getDistributionPoint().getDepartment().setNumber(rs.getLong(i++));
            bagTag.getDistributionPoint().getDepartment().setDescription(rs.getString(i++));
            bagTag.getDistributionPoint().getDepartment().setCustomer(new Customer(rs.getLong(i++)));
            bagTag.getDistributionPoint().getDepartment().getCustomer().setNumber(rs.getLong(i++));
            bagTag.getDistributionPoint().getDepartment().getCustomer().setName(rs.getString(i++));            
            return bagTag;
            
        }catch (Exception e){
            ExceptionHandlerServer.handle(e);
            return null;
        }finally{
            DbUtils.close(rs, stmt);
        }
    }
    
    /**
     * Updates every tag of the given packing note at once. The stay becomes the one pdStay returns
     * for the pair 6 and 40, and the delivery date becomes the packing note's. The session user
     * and current time are stamped. Tags of other packing notes are untouched, and a note without
     * tags changes nothing. Errors go to ExceptionHandlerServer.handle.
     */
    public void updateBagTagOnDeliveryNoteProcessing(PersistentObject packingNote) 
        throws ServerArchipelException{
        
        Connection conn = Transaction.getConnection();
        PreparedStatement stmt = null;
        
        try{
            PackingNote pn = (PackingNote)packingNote;
            stmt = conn.prepareStatement("UPDATE BAGTAG SET " +
                                         " STAY_ID = ?, " +
                                         " DELIVERYDATE = ?, " +
                                         " SYSTEMUSER_ID = ?, " +
                                         " TIMESTAMP = ? " +
                                         " WHERE PACKINGNOTE_ID = ?"
                                        );
            
            int index = 1;
            stmt.setLong(index++, pdStay.getStayID(6, 40));          
            stmt.setDate(index++, pn.getDeliveryDate());

            stmt.setLong(index++, getSession().getSysUserProfile().getID());
            stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(index, pn.getID());
            
            stmt.executeUpdate();
            
        }catch (Exception e){
            ExceptionHandlerServer.handle(e);
        }finally{
            DbUtils.close(stmt);
        }
    } 

	/**
	 * Reassigns to one distribution point every status-0 tag on any distribution point of the
	 * given customer's departments, stamping the session user and current time. Tags with other
	 * statuses stay where they are. Returns the number of rows changed. After an SQLException it
	 * returns 0 once the handler has run, which is also what a customer without matching tags
	 * gives.
	 */
	public int moveBagTags(long fromCustomerId, long toDistributionPointId) throws ServerArchipelException {
        Connection con = Transaction.getConnection();        
        String sqlStatement = null;
        PreparedStatement stmt = null;
        
        try{
            sqlStatement = "UPDATE BAGTAG BT\n" +
                "SET BT.DISTRIBUTIONPOINT_ID = ?, \n" +
                "  BT.SYSTEMUSER_ID = ?, \n" +
                "  BT.TIMESTAMP = ? \n" +  
                "WHERE BT.DISTRIBUTIONPOINT_ID IN\n" +
                "(SELECT DP.DISTRIBUTIONPOINT_ID\n" +
                "  FROM DISTRIBUTIONPOINT DP, DEPARTMENT D\n" +
                " WHERE DP.DEPARTMENT_ID = D.DEPARTMENT_ID\n" +
                "  AND D.CUSTOMER_ID = ?)\n" +
                "AND BT.STATUS = ?"; 
                            
            stmt = con.prepareStatement(sqlStatement);
            
	        int idx = 1;
	        
            stmt.setLong(idx++, toDistributionPointId);
            stmt.setLong(idx++, getSession().getSysUserProfile().getID());
            stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(idx++, fromCustomerId);
            stmt.setInt(idx++, 0);
        
            return stmt.executeUpdate();
        } catch(SQLException sqle){
            ExceptionHandlerServer.handle(sqle);
            return 0;
        } finally{
            DbUtils.close(stmt);
        }
	}
    
    /**
     * Builds the bag tag status list as DTOBagTag rows with resolved descriptions, route numbers,
     * stop numbers and workstation code. The pseudo conditions SELECTION, ROUTE_FOR, FROM_DATE,
     * TO_DATE, NOT_SCANNED and REPRINTED are read and, when used, removed from sc; they become
     * hand-written SQL. Whatever remains in sc goes through getSQLWhere. Null or empty criteria
     * return null rather than an empty list, and so does an SQLException after handling.
     */
    public ArrayList getAllForBagTagStatusControl(SelectionCriteria sc) 
        throws ServerArchipelException {        
        
        Connection con = Transaction.getConnection();
        String sqlStatement = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        try{
            if(sc == null || sc.getConditions() == null || sc.getConditions().isEmpty())
                return null;
                
            int selection = -1;
            int routeFor = -1;
            SelectionCriteria.ConditionObject co = sc.getConditionForField("SELECTION");
            if(co != null && co.value != null){
                selection = ((Integer)co.value).intValue();
                sc.removeCondition(co);
            }
            
            // ROUTE_FOR is read only when SELECTION is 1. With any other selection it stays in sc
            // and reaches getSQLWhere.
            if(selection == 1){
                co = sc.getConditionForField("ROUTE_FOR");
                if(co != null && co.value != null){
                    routeFor = ((Integer)co.value).intValue();
                    sc.removeCondition(co);
                }
            }
            
            // The packing note is outer-joined with the (+) syntax, so tags without a packing note
            // still appear with NULL packing note columns. Stop s and routecontrol are joined only
            // for SELECTION 1 with ROUTE_FOR 0 or 1, which lets a ROUTECONTROL.DRIVINGDATE
            // condition in sc resolve. With SELECTION 1 and any other ROUTE_FOR value neither
            // table is added.
            sqlStatement = "SELECT bagtag.bagtag_id, bagtag.primaryid, dp.distributionpoint_id, dp.distributionpointnumber, " +
                "dp.description distr_point_desc, d.department_id, d.departmentnumber, d.description department_desc, " +
                "customer.customer_id, customer.customernumber, customer.name, bagtag.status, bagtag.stay_id, " + 
                getCFsDescriptionSubSelect("bagtag.stay_id", "stay") + " stay_desc, bagtag.deliverydate, bagtag.pickupdate, " +
                "bagtag.workstation_id, (select w.code from workstation w where bagtag.workstation_id = w.workstation_id) workstation, " +
                "packingnote.packingnote_id, packingnote.notenumber, packingnote.stopnumber, " +  
                "packingnote.route_id, (select routenumber from route where route.route_id = packingnote.route_id) ret_route_nr, " +
                "(select description from route where route.route_id = packingnote.route_id) ret_route_desc, " +
                "bagtag.unexpected, bagtag.unloadeddate, bagtag.sorteddate, " +
                "bagtag.pickuproute_id, (select routenumber from route where route.route_id = bagtag.pickuproute_id) pick_up_route_nr, " +
                "(select description from route where route.route_id = bagtag.pickuproute_id) pick_up_route_desc, " +
                "bagtag.pickupstop_id, (select stopnumber from stop where stop.stop_id = bagtag.pickupstop_id) pick_up_stop, " +
                "bagtag.route_id, (select routenumber from route where route.route_id = bagtag.route_id) del_route_nr, " +
                "(select description from route where route.route_id = bagtag.route_id) del_route_desc, " +
                "bagtag.stop_id, (select stopnumber from stop where stop.stop_id = bagtag.stop_id) del_stop, " +
                "bagtag.priority, bagtag.lastscantimestamp, bagtag.systemuser_id, bagtag.timestamp, bagtag.extrabag " + 
                
                "FROM bagtag, distributionpoint dp, department d, customer, packingnote " +
                (selection == 1 && (routeFor == 0 || routeFor == 1) ? ", stop s, routecontrol " : "") +
                "WHERE bagtag.distributionpoint_id = dp.distributionpoint_id " +
                "and dp.department_id = d.department_id " +
                "and d.customer_id = customer.customer_id " +
                "and bagtag.packingnote_id = packingnote.packingnote_id (+) " +
                (selection == 1 && (routeFor == 0 || routeFor == 1) ?
                    " and s.routecontrol_id = routecontrol.routecontrol_id " : ""
                );
                
            // ROUTE_FOR 1 ties s to the pickup stop and 0 ties it to the delivery stop, so the
            // same routecontrol columns describe either the pickup or the delivery run. For
            // example, ROUTE_FOR 1 with a PICK_UP_STOP_DRIVING_DATE condition filters on the
            // driving date of the pickup stop's route control.
            if(selection == 1){
                // for route
                if(routeFor == 1){
                    // pickup route
                    sqlStatement = sqlStatement + " and bagtag.pickupstop_id = s.stop_id ";
                }else if (routeFor == 0){
                    // delivery route
                    sqlStatement = sqlStatement + " and bagtag.stop_id = s.stop_id ";
                }
            }
                        
            // FROM_DATE and TO_DATE are each removed when present, but the range is added only
            // when both are set, so a single date is dropped. The range compares
            // trunc(LASTSCANTIMESTAMP), so both ends are whole days and both are included.
            Date lastScanDate1 = null, lastScanDate2 = null;
            co = sc.getConditionForField("FROM_DATE");
            if(co != null && co.value != null){
                lastScanDate1 = (Date)co.value;
                sc.removeCondition(co);
            }
            
            co = sc.getConditionForField("TO_DATE");
            if(co != null && co.value != null){
                lastScanDate2 = (Date)co.value;
                sc.removeCondition(co);
            }
            
            if(lastScanDate1 != null && lastScanDate2 != null){
                sqlStatement = sqlStatement + " and (trunc(BAGTAG.LASTSCANTIMESTAMP) >= ? ";
                sqlStatement = sqlStatement + " and trunc(BAGTAG.LASTSCANTIMESTAMP) <= ? ";
                
                // NOT_SCANNED is checked only inside the date range, where it widens the bracketed
                // range with OR so that tags never scanned also qualify. Without both dates it
                // stays in sc.
                co = sc.getConditionForField("NOT_SCANNED");
                if(co != null && co.value != null){
                    sc.removeCondition(co);
                    sqlStatement = sqlStatement + " or BAGTAG.LASTSCANTIMESTAMP is null ";
                }
                
                sqlStatement = sqlStatement + ") ";
            }
            
            // REPRINTED 'Y' keeps tags that are not extra bags and whose primary id does not end
            // in 00. Any other non-null value keeps exactly the opposite set. The values are
            // written into the text, so nothing is bound for this condition.
            co = sc.getConditionForField("REPRINTED");
            if(co != null && co.value != null){
                if("Y".equals(co.value))
                    sqlStatement = sqlStatement + " AND BAGTAG.EXTRABAG = 'N' AND BAGTAG.PRIMARYID NOT LIKE '%00' ";
                else
                    sqlStatement = sqlStatement + " AND (BAGTAG.EXTRABAG = 'Y' OR BAGTAG.PRIMARYID LIKE '%00') ";
                
                sc.removeCondition(co);
            }
            
            // Everything still in sc after the removals above becomes SQL through getSQLWhere. Its
            // placeholders come after the language id and the two dates.
            String sqlWhereFromSC = getSQLWhere(sc);
            if(sqlWhereFromSC != null){
                sqlStatement = sqlStatement + " and " + sqlWhereFromSC;
            }
        
            stmt = con.prepareStatement(sqlStatement);
            
            // Placeholder 1 takes the current language id. The stay description sub-select from
            // getCFsDescriptionSubSelect is the only part of the text that can hold a placeholder
            // before the date range.
            int idx = 1;
            long language_id = getSession().getCurrentLanguage().getID();
            stmt.setLong(idx++, language_id);
        
            // the date placeholders exist only when both dates are given
            if(lastScanDate1 != null && lastScanDate2 != null){
                stmt.setDate(idx++, lastScanDate1);
                stmt.setDate(idx++, lastScanDate2);
            }
                
            // Example: with both dates and one remaining condition, position 1 is the language, 2
            // is FROM_DATE and 3 is TO_DATE, so doBindVariables starts at 4. Without dates it
            // starts at 2.
            if(sqlWhereFromSC != null)
                doBindVariables(idx++, stmt, sc);
                
            rs = stmt.executeQuery();
            ArrayList al = new ArrayList();
            
            while(rs.next()){
            
                // bagtag_id, primaryid, distributionpoint_id, distributionpointnumber, distr_point_desc,
                // department_id, departmentnumber, department_desc,
                // customer_id, customernumber, name,
                // status, stay_id, stay_desc, deliverydate, pickupdate,
                // workstation_id, workstation, 
                // packingnote_id, notenumber, stopnumber, route_id, ret_route_nr, ret_route_desc,
                // unexpected, unloadeddate, sorteddate,
                // pickuproute_id, pick_up_route_nr, pick_up_route_desc, pickupstop_id, pick_up_stop,
                // route_id, del_route_nr, del_route_desc, stop_id, del_stop, priority, lastscantimestamp,
                // systemuser_id, timestamp, extrabag

                idx = 1;
                // Columns that follow a nullable id are read only when that id is present.
                // Otherwise idx skips them, so every later column is still read at the right
                // position.
                long id = -1;
                DTOBagTag bagTag = new DTOBagTag(rs.getLong(idx++));
                bagTag.setPrimaryID(rs.getString(idx++));
                bagTag.setDistributionPointID(rs.getLong(idx++));
                bagTag.setDistributionPointNr(rs.getLong(idx++));
                bagTag.setDistributionPointDesc(rs.getString(idx++));
                bagTag.setDepartmentID(rs.getLong(idx++));
                bagTag.setDepartmentNumber(rs.getLong(idx++));
                bagTag.setDepartmentDescription(rs.getString(idx++));
                bagTag.setCustomerID(rs.getLong(idx++));
                bagTag.setCustomerNumber(rs.getLong(idx++));
                bagTag.setCustomerName(rs.getString(idx++));
                bagTag.setStatus(rs.getInt(idx++));
                bagTag.setStayID(rs.getLong(idx++));
                bagTag.setStayDescription(rs.getString(idx++));
                bagTag.setDeliveryDate(rs.getDate(idx++));
                bagTag.setPickUpDate(rs.getDate(idx++));

                // No workstation: its code column is skipped.
                id = rs.getLong(idx++);
                if(! rs.wasNull()){
                    bagTag.setWorkstationID(id);
                    bagTag.setWorkstationCode(rs.getString(idx++));
                }else
                    idx++;
                
                // No packing note: its five following columns are skipped (note number, stop
                // number, route id, route number, route description). A note without a route skips
                // only the route number and description, with idx += 2.
                id = rs.getLong(idx++);
                if(! rs.wasNull()){
                    bagTag.setPackingNoteID(id);
                    bagTag.setPackingNoteNR(rs.getLong(idx++));
                    bagTag.setPnStopNr(rs.getInt(idx++));
                    id = rs.getLong(idx++);
                    if(! rs.wasNull()){
                        bagTag.setPnRouteId(id);
                        bagTag.setPnRouteNumber(rs.getInt(idx++));
                        bagTag.setPnRouteDesc(rs.getString(idx++));
                    }else
                        idx+=2;
                }else
                    idx+=5;
                
                bagTag.setUnexpected("Y".equals(rs.getString(idx++)));
                bagTag.setUnloadedDate(rs.getTimestamp(idx++));
                bagTag.setSortedDate(rs.getTimestamp(idx++));

                // Pickup route, pickup stop, delivery route and delivery stop follow the same
                // pattern: an id followed by two or one looked-up columns, skipped when the id is
                // NULL.
                id = rs.getLong(idx++);
                if(! rs.wasNull()){
                    bagTag.setPickUpRouteID(id);
                    bagTag.setPickUpRouteNumber(rs.getInt(idx++));
                    bagTag.setPickUpRouteDesc(rs.getString(idx++));
                }else
                    idx+=2;
                
                id = rs.getLong(idx++);
                if(! rs.wasNull()){
                    bagTag.setPickUpStopID(id);
                    bagTag.setPickUpStopNr(rs.getInt(idx++));
                }else
                    idx++;

                id = rs.getLong(idx++);
                if(! rs.wasNull()){
                    bagTag.setRouteId(id);
                    bagTag.setRouteNumber(rs.getInt(idx++));
                    bagTag.setRouteDesc(rs.getString(idx++));
                }else
                    idx+=2;

                id = rs.getLong(idx++);
                if(! rs.wasNull()){
                    bagTag.setStopID(id);
                    bagTag.setStopNr(rs.getInt(idx++));
                }else
                    idx++;

                bagTag.setPriority(rs.getInt(idx++));
                bagTag.setLastScanTimestamp(rs.getTimestamp(idx++));

                bagTag.setSystemUserID(rs.getLong(idx++));
                bagTag.setTimestamp(rs.getTimestamp(idx++));
                bagTag.setExtraBag("Y".equals(rs.getString(idx++)));

                al.add(bagTag);
            }
            
            return al;
        } catch(SQLException sqle){
            ExceptionHandlerServer.handle(sqle);
            return null;
        } finally{
            // Under JDBC, closing the statement also closes its result set, so only the statement
            // is passed to DbUtils here.
            DbUtils.close(stmt);
        }
    }
    
    /**
     * Moves every status-0 tag of fromStop onto toStop. Route id and delivery date come from the
     * route control that toStop belongs to. toStop's id is bound three times because each of the
     * two sub-selects and the STOP_ID assignment has its own placeholder. Tags of fromStop with
     * any other status keep their stop. This update does not write SYSTEMUSER_ID or TIMESTAMP.
     */
    public void updateBagTagsForMoveStop(Stop fromStop, Stop toStop) 
        throws ServerArchipelException {
        
        Connection con = Transaction.getConnection();        
        String sqlStatement = 
            "UPDATE BAGTAG BT\n" +
            "   SET BT.ROUTE_ID    =\n" +
            "       (SELECT RC.ROUTE_ID\n" +
            "          FROM ROUTECONTROL RC, STOP S\n" +
            "         WHERE RC.ROUTECONTROL_ID = S.ROUTECONTROL_ID\n" +
            "           AND S.STOP_ID = ?),\n" +
            "       BT.DELIVERYDATE =\n" +
            "       (SELECT RC.DRIVINGDATE\n" +
            "          FROM ROUTECONTROL RC, STOP S\n" +
            "         WHERE RC.ROUTECONTROL_ID = S.ROUTECONTROL_ID\n" +
            "           AND S.STOP_ID = ?),\n" +
            "       BT.STOP_ID      = ?\n" +
            " WHERE BT.STOP_ID = ?\n" +
            "   AND BT.STATUS = ?";
            
        PreparedStatement stmt = null;
        
        try{
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, toStop.getID());
            stmt.setLong(2, toStop.getID());
            stmt.setLong(3, toStop.getID());
            stmt.setLong(4, fromStop.getID());
            stmt.setInt(5, 0);
            
            stmt.executeUpdate();
        } catch(SQLException sqle){
            ExceptionHandlerServer.handle(sqle);
        } finally{
            DbUtils.close(stmt);
        }
    }
    
    /**
     * Sets DELIVERYDATE to the route control's driving date for status-0 tags whose stop belongs
     * to that route control. The id is bound twice: once for the driving-date sub-select and once
     * for the stop list. Tags on other route controls or with another status are untouched.
     */
    public void updateDrivingDate(long routeControlID) 
        throws ServerArchipelException {

        Connection con = Transaction.getConnection();        
        String sqlStatement = 
                        "UPDATE BAGTAG BT\n" +
                        "   SET BT.DELIVERYDATE =\n" +
                        "       (SELECT RC.DRIVINGDATE FROM ROUTECONTROL RC WHERE RC.ROUTECONTROL_ID = ?)\n" +
                        " WHERE BT.STATUS = ?\n" + 
                        "   AND BT.STOP_ID IN\n" +
                        "       (SELECT S.STOP_ID FROM STOP S WHERE S.ROUTECONTROL_ID = ?)";
        
            
        PreparedStatement stmt = null;
        
        try{
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, routeControlID);
            stmt.setInt(2, 0);
            stmt.setLong(3, routeControlID);
            
            stmt.executeUpdate();
        } catch(SQLException sqle){
            ExceptionHandlerServer.handle(sqle);
        } finally{
            DbUtils.close(stmt);
        }
    }
    
    /**
     * methods for scanning tag info
     */

    public BagTagScanInfo getBagTagScanInfo(String IDCode) throws ServerArchipelException {

		
        // Collects, for one primary id, the tag with its distribution point, department, customer,
        // route display data, stay and stop into a BagTagScanInfo. Route and stop are
        // outer-joined, so tags without them are still found; their numeric fields then read as 0
        // and their strings as null. The distribution point, department, customer and stay joins
        // are inner, so a tag missing any of them counts as not found.
        Connection con = Transaction.getConnection();
        String sqlStatement = "";
        sqlStatement = "select bt.bagtag_id, bt.distributionpoint_id, dip.distributionpointnumber,\n" +
        "       dip.description,\n" +
        "       dep.department_id,\n" +
        "       dep.departmentnumber,\n" +
        "       dep.description,\n" +
        "       c.customer_id,\n" +
        "       c.customernumber,\n" +
        "       c.name,\n" +
        "       r.routenumber,\n" +
        "       r.description,\n" +
        "       r.color,\n" +
        "       r.textcolor,\n" +
        "       (select d.daynumber from day d where d.day_id = r.drivingday_id),\n" +
        "       r.packingdeadline,\n" +
        "       bt.planneddeliverydate,\n" +
        "       (select count(*)\n" +
        "          from bagtag\n" +
        "         where workstation_id = ?\n" +
        "           and trunc(lastscantimestamp) = ?" +
        "           and bagtag.bagtag_id != bt.bagtag_id),\n" + //exclude current bagtag
        "       s.staynr,\n" +
        "       s.staytype,\n" +
        "       (select sd.description from stay_desc sd where sd.stay_id = s.stay_id and sd.language_id = ?),\n" +
        "       st.stop_id,\n" +
        "       st.routecontrol_id,\n" +
        "       bt.stay_id, \n" +
        "       bt.deliverydate, \n" +
        "       bt.route_id, \n" +
        "       bt.workstation_id, \n" +
        "       bt.lastscantimestamp, \n" +
        "       bt.status, \n" +
        "       bt.packingnote_id \n" +
        "  from bagtag bt\n" +
        "  left outer join route r\n" +
        "    on bt.route_id = r.route_id\n" +
        "  left outer join stop st on bt.stop_id = st.stop_id, distributionpoint dip, department dep,\n" +
        " customer c, stay s\n" +
        " where bt.primaryid = ?\n" +
        "   and \n" +
        "   bt.distributionpoint_id = dip.distributionpoint_id\n" +
        "   and dip.department_id = dep.department_id\n" +
        "   and dep.customer_id = c.customer_id\n" +
        "   and bt.stay_id = s.stay_id\n";		
        
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        try{
            stmt = con.prepareStatement(sqlStatement);
            // Placeholders follow their order in the text. 1 and 2 feed the count of other tags
            // scanned today at the session's workstation, 3 is the language for the stay
            // description and 4 is the primary id. The count leaves out the scanned tag itself, so
            // rescanning a tag does not count it twice.
            stmt.setLong(1, getSession().getWorkstationID());
            
            stmt.setDate(2, new Date(System.currentTimeMillis()));
            stmt.setLong(3, getSession().getCurrentLanguage().getID());
            stmt.setString(4, IDCode);
            rs = stmt.executeQuery();
	    
         // A missing tag raises NoDataFoundException with the key IDCodeNotFound instead of
         // returning null.
         if(! rs.next()){
                throw new NoDataFoundException("IDCodeNotFound", "IDCodeNotFound");
            }else{

                 int idx = 1;
                 
                 BagTagScanInfo bagTagScanInfo = new BagTagScanInfo();
                 bagTagScanInfo.setBagTagIDCode(IDCode);
                 
                 bagTagScanInfo.setId(rs.getLong(idx++));
                 bagTagScanInfo.setDipID(rs.getLong(idx++));
                 bagTagScanInfo.setDipNr(rs.getLong(idx++));
                 bagTagScanInfo.setDipDescription(rs.getString(idx++));
                 bagTagScanInfo.setDepartmentID(rs.getLong(idx++));
                 bagTagScanInfo.setDepartmentNumber(rs.getLong(idx++));
                 bagTagScanInfo.setDepartmentDescription(rs.getString(idx++));
                 bagTagScanInfo.setCustomerID(rs.getLong(idx++));
                 bagTagScanInfo.setCustomerNumber(rs.getLong(idx++));
                 bagTagScanInfo.setCustomerName(rs.getString(idx++));
                 bagTagScanInfo.setRouteNumber(rs.getInt(idx++));
                 bagTagScanInfo.setRouteDesc(rs.getString(idx++));
                 bagTagScanInfo.setRouteColor(rs.getString(idx++));
                 bagTagScanInfo.setRouteTextColor(rs.getInt(idx++));
                 // The driving day's day number is turned into a day of the week by
                 // ABSDateUtils.getDayOfTheWeek. A route without a driving day reads as 0 here.
                 bagTagScanInfo.setDay(ABSDateUtils.getDayOfTheWeek(rs.getInt(idx++)));
                 
                 bagTagScanInfo.setRoutePackingDeadLine(rs.getTime(idx++));
                 bagTagScanInfo.setBagTagPlannedDeliveryDate(rs.getDate(idx++));
                 bagTagScanInfo.setTotalBags(rs.getInt(idx++));
                 bagTagScanInfo.setStayNr(rs.getInt(idx++));
                 bagTagScanInfo.setStayType(rs.getInt(idx++));                 
                 bagTagScanInfo.setStayDescription(rs.getString(idx++));
                 bagTagScanInfo.setBagTagStopID(rs.getLong(idx++));
                 bagTagScanInfo.setBagTagRouteControlID(rs.getLong(idx++));
                 bagTagScanInfo.setStayID(rs.getLong(idx++));
                 bagTagScanInfo.setDeliveryDate(rs.getDate(idx++));
                 bagTagScanInfo.setRouteId(rs.getLong(idx++));
                 bagTagScanInfo.setWorkstationID(rs.getLong(idx++));//workstation_id
                 bagTagScanInfo.setLastScanTimestamp(rs.getTimestamp(idx++));//lastscantimestamp
                 bagTagScanInfo.setBagTagStatus(rs.getInt(idx++));//status
                 // A NULL packing note becomes -1, unlike the stop and route control ids above,
                 // which read as 0 when absent.
                 long pnId = rs.getLong(idx++);//packingnote_id
                 bagTagScanInfo.setPackingNoteID(rs.wasNull() ? -1 : pnId);
                 
                 return bagTagScanInfo;
             }
            
        }catch(SQLException sqle){
            ExceptionHandlerServer.handle(sqle);
            return null;
        }finally{
            DbUtils.close(stmt);
        }
    }
    
    /**
     * the main processing is done here; the function has to update bagtag info according to 
     * the scanned state, the current stay and the current information on the bagtag.
     * @param bagTagScanInfo
     * @throws ServerArchipelException
     */
    public void processScanBagTag(BagTagScanInfo bagTagScanInfo) throws ServerArchipelException{
        Connection con = Transaction.getConnection();
        String sqlStatement = "";	
        PreparedStatement stmt = null;
        
        int idx = 1;

        try{
            // Stay number 70 with stay type 6 takes the first branch, which flips STATUS and fills
            // a missing planned delivery date. Every other stay takes the second branch. There,
            // stay type 6 with a stay number other than 60 also plans route, stop and date, and
            // every case clears the container and stamps the scan.
            if(bagTagScanInfo.getStayNr() == 70 && 
                bagTagScanInfo.getStayType() == 6){ 

                sqlStatement = "update bagtag bt\n" +
                "   set bt.status            = ?,\n" +
                "       bt.lastscantimestamp = ?,\n" +
                "       bt.workstation_id    = ?,\n" +
                "       bt.systemuser_id     = ?,\n" +
                "       bt.timestamp         = ?\n" +                
                "   where bt.bagtag_id = ?";
                
                // The new status depends only on whether the current one is 1: 1 becomes 0, and
                // any other value, not only 0, becomes 1.
                stmt = con.prepareStatement(sqlStatement);
                // toggle the status between 1 and 0
                if(bagTagScanInfo.getBagTagStatus() == 1)
                    stmt.setInt(idx++, 0);
                else
                    stmt.setInt(idx++, 1);
                stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));//last scaned
                // Without a workstation in the session (id 0 or less), WORKSTATION_ID is written
                // as NULL rather than a non-positive id.
                if(getSession().getWorkstationID() > 0)
                    stmt.setLong(idx++, getSession().getWorkstationID());
                else
                    stmt.setNull(idx++, Types.NUMERIC);
                stmt.setLong(idx++, getSession().getSysUserProfile().getID());
                stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
                stmt.setLong(idx++, bagTagScanInfo.getId());
              
                stmt.executeUpdate();
                // set the planned delivery date if we don't have one yet
                if(bagTagScanInfo.getBagTagPlannedDeliveryDate() == null){
                    DeliverySchemeProcedures deliverySchemeProcedures = Main.getBean(DeliverySchemeProcedures.class);
                    // search from two days after today
                    java.sql.Date date = new java.sql.Date(System.currentTimeMillis());                    
                    date = ABSDateUtils.getDatePlusDays(date,2);
                    java.sql.Date nextDeliveryDate = deliverySchemeProcedures.getNextDeliveryDate(date,bagTagScanInfo.getCustomerID(),bagTagScanInfo.getDepartmentID(), 0, false, false);

                    sqlStatement = "update bagtag bt\n" +
                    "   set bt.planneddeliverydate = ? \n" +
                    " where bt.bagtag_id = ?";
                    
                    // The first statement is closed before the variable is reused, because the
                    // finally block closes only the statement held last.
                    DbUtils.close(stmt);
                    stmt = con.prepareStatement(sqlStatement);
                    stmt.setDate(1, nextDeliveryDate);
                    stmt.setLong(2, bagTagScanInfo.getId());
                    stmt.executeUpdate();
                }
                
            }
            else{
                // stay nr other than 60: plan the return route and delivery date
                if(bagTagScanInfo.getStayNr() != 60 && bagTagScanInfo.getStayType() == 6){
	                DeliverySchemeProcedures deliverySchemeProcedures = Main.getBean(DeliverySchemeProcedures.class);
	                java.sql.Date date = new java.sql.Date(System.currentTimeMillis());
	                // The stops come from pdRoute.getRoutesInfoForBagTag for the customer and the
	                // scan info's delivery point. With fewer than two entries there is no return
	                // stop; route and stop are then written as NULL, and the date comes from the
	                // delivery scheme.
	                ArrayList stops = pdRoute.getRoutesInfoForBagTag(bagTagScanInfo.getCustomerID(), null, null, bagTagScanInfo.getDeliveryPointID());
		            Stop returnStop = null;
		            // stops should have the return route at position 1
		            if(stops != null && stops.size() > 1)
		            	returnStop = (Stop)stops.get(1);
	                long routeControlID = -1;
	                long routeID = -1;
	                long stopID = -1;
	                java.sql.Date nextDeliveryDate = null;
		            // A return stop supplies route control id, route id, stop id and driving date
		            // as they come. Ids of 0 or less trigger the lookups below.
		            if(returnStop != null){
		                routeControlID = returnStop.getRouteControl().getID();
		                routeID = returnStop.getRouteControl().getRoute().getID();
		                stopID = returnStop.getID();
		                nextDeliveryDate = returnStop.getRouteControl().getDrivingDate();
		                // determine this route's route-control as well, but only if the return stop exists
		                if(routeControlID <= 0 && routeID > 0){
		                    Route bagTagRoute = new Route(routeID);
		                    ScanProcedures scanProc = Main.getBean(ScanProcedures.class);
		                    scanProc.initialize(null);
		                    RouteControl routeControl = scanProc.createRouteControl(bagTagRoute, nextDeliveryDate);                            
		                    if(routeControl != null){
		                        routeControlID = routeControl.getID();
		                    }
		                }
		                // With a usable route control but no stop, the customer's existing stop
		                // for the route and date is reused. Only when none exists is a new stop
		                // with status 0 created under that route control, and the id genericCreate
		                // returns is used.
		                if(routeControlID > 0 && stopID <= 0){
		                	Stop stop = pdStop.getStopForCustomerForRoute(bagTagScanInfo.getCustomerID(), routeID, nextDeliveryDate);
		                	if(stop != null)
		                		stopID = stop.getID();
		                	else{
		                		stop = new Stop();
		                		stop.setRouteControl(new RouteControl(routeControlID));
		                		stop.setCustomer(new Customer(bagTagScanInfo.getCustomerID()));
		                		stop.setStatus(0);
		                		// stop number is irrelevant, there should be only one stop for the return route
		                		stop.setStopNumber(0);
		                		stopID = genericCreate(stop);
		                	}
		                }	            	
		            }
		            // set bagtag info according to date, route and stop
	                sqlStatement = "update bagtag bt\n" +
	                "   set bt.planneddeliverydate = ?, bt.route_id = ?, bt.stop_id = ?\n" +
	                " where bt.bagtag_id = ?";
	                
	                DbUtils.close(stmt);
	                stmt = con.prepareStatement(sqlStatement);
	                idx = 1;
		            // When there was no return stop, or it gave no driving date, the date falls
		            // back to the delivery scheme searched from today plus two days, as in the
		            // first branch.
		            if(nextDeliveryDate == null){
	                    date = ABSDateUtils.getDatePlusDays(date,2);
	                    nextDeliveryDate = deliverySchemeProcedures.getNextDeliveryDate(date,bagTagScanInfo.getCustomerID(),bagTagScanInfo.getDepartmentID(), 0, false, false);		            	
		            }
                    stmt.setDate(idx++, nextDeliveryDate);
                    // Non-positive route and stop ids are stored as NULL, so an unsuccessful
                    // lookup clears ROUTE_ID and STOP_ID instead of keeping the previous values.
                    if(routeID > 0)
                    	stmt.setLong(idx++, routeID);
                    else
                        stmt.setNull(idx++, Types.NUMERIC);
                    if(stopID > 0)
                    	stmt.setLong(idx++, stopID);
                    else
                         stmt.setNull(idx++, Types.NUMERIC);                    	
                    stmt.setLong(idx++, bagTagScanInfo.getId());
                    stmt.executeUpdate();
                }
            	
              // Runs for every stay outside the first branch: the tag leaves any container, and
              // the scan time, workstation, user and change time are recorded. It sits outside the
              // planning condition, so it also runs for stay number 60 or a stay type other than
              // 6.
              sqlStatement = "update bagtag bt\n" +
                  "   set        bt.container_id      = null,\n" +
                  "       bt.lastscantimestamp = ?,\n" + //current timestamp
                  "       bt.workstation_id    = ?,\n" + //write workstationID
                  "       bt.systemuser_id     = ?,\n" + //logged in system user
                  "       bt.timestamp         = ?\n" +  //current timestamp
                  " where bt.bagtag_id = ?";
              
              // stmt may still hold the planning statement, which is closed before reuse.
              DbUtils.close(stmt);
              stmt = con.prepareStatement(sqlStatement);
              idx = 1;
                  
	          stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
	          if(getSession().getWorkstationID() > 0)
	              stmt.setLong(idx++, getSession().getWorkstationID());
	          else
                   stmt.setNull(idx++, Types.NUMERIC);                    	
	          stmt.setLong(idx++, getSession().getSysUserProfile().getID());
	          stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
              stmt.setLong(idx++, bagTagScanInfo.getId());

              stmt.executeUpdate();                
            }                
        }catch(SQLException sqle){
            // Only SQLException is caught. Exceptions of other types from the delivery scheme,
            // scan procedures or stop creation reach the caller.
            ExceptionHandlerServer.handle(sqle);
            return;
        }finally{
            DbUtils.close(stmt);            
        }
    }
    
    /**
     * Loads one tag with its distribution point, department, customer, stay, workstation, packing
     * note, sort and unload users and routes resolved into a BagTag. The packing note is left
     * outer-joined so tags without one are found; the other joins are inner. Returns null for a
     * negative id, for an unknown id, or after an SQLException.
     */
    public PersistentObject getBagTagDetail(long bagTagId) throws ServerArchipelException {

        
        Connection con = Transaction.getConnection();        
        String sqlStatement = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        try{
            
            // Only a negative id returns early; id 0 is still queried.
            if(bagTagId < 0)
                return null;

            
            sqlStatement = 
                        "SELECT bagtag.bagtag_id, bagtag.primaryid, dp.distributionpoint_id, dp.distributionpointnumber, " + 
                        "dp.description distr_point_desc, d.department_id, d.departmentnumber, d.description department_desc, " + 
                        "customer.customer_id, customer.customernumber, customer.name, bagtag.status, " +
                        "bagtag.stay_id, " + getCFsDescriptionSubSelect("bagtag.stay_id", "stay") + 
                        " stay_desc, bagtag.deliverydate, bagtag.pickupdate, bagtag.planneddeliverydate, " +
                        "bagtag.workstation_id, (select w.code from workstation w where bagtag.workstation_id = w.workstation_id) workstation, " + 
                        "(select w.description from workstation w where bagtag.workstation_id = w.workstation_id) workstation_desc, " + 
                        "packingnote.packingnote_id, packingnote.deliverydate, " +  
                        "packingnote.route_id, (select routenumber from route where route.route_id = packingnote.route_id) ret_route_nr, " +
                        "(select description from route where route.route_id = packingnote.route_id) ret_route_desc, " +
                        "bagtag.sortsystemuser_id, (select username from systemuser where systemuser.systemuser_id = bagtag.sortsystemuser_id) sortuser, " +
                        "bagtag.sorteddate, bagtag.unloadsystemuser_id, (select username from systemuser where systemuser.systemuser_id = bagtag.unloadsystemuser_id) unloaduser, " +
                        "bagtag.unloadeddate, bagtag.pickuproute_id, (select routenumber from route where route.route_id = bagtag.pickuproute_id) pick_up_route_nr, " +
                        "(select description from route where route.route_id = bagtag.pickuproute_id) pick_up_route_desc, " +
                        "bagtag.route_id, (select routenumber from route where route.route_id = bagtag.route_id) del_route_nr, " +
                        "(select description from route where route.route_id = bagtag.route_id) del_route_desc, " +
                        "bagtag.lastscantimestamp, bagtag.systemuser_id, bagtag.timestamp, bagtag.extrabag, packingnote.notenumber " + 
                        "FROM bagtag left outer join packingnote on packingnote.packingnote_id = bagtag.packingnote_id, " + 
                        "distributionpoint dp, department d, customer " +
                        "WHERE bagtag.distributionpoint_id = dp.distributionpoint_id " +
                        "and dp.department_id = d.department_id " +   
                        "and d.customer_id = customer.customer_id " +
                        "and bagtag.bagtag_id = ?";                
                
            // The text has two placeholders. The first belongs to the stay description sub-select,
            // the only place a placeholder can come from besides the id condition, and takes the
            // current language. The second is the tag id.
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, getSession().getCurrentLanguage().getID());
            stmt.setLong(2, bagTagId);
            
            int idx = 1;
            long language_id = getSession().getCurrentLanguage().getID();
            stmt.setLong(idx++, language_id);
            
            rs = stmt.executeQuery();
            
            if(! rs.next())
                return null;
            
            //bagtag.bagtag_id, bagtag.primaryid, dp.distributionpoint_id, dp.distributionpointnumber, 
            //dp.description distr_point_desc, d.department_id, d.departmentnumber, d.description department_desc, 
            //customer.customer_id, customer.customernumber, customer.name, bagtag.status, 
            //bagtag.stay_id, stay_desc, bagtag.deliverydate, bagtag.pickupdate, bagtag.planneddeliverydate, 
            //bagtag.workstation_id, workstation, workstation_desc, packingnote.packingnote_id, packingnote.deliverydate, 
            //packingnote.route_id, ret_route_nr, ret_route_desc, bagtag.sortsystemuser_id, sortuser, 
            //bagtag.sorteddate, bagtag.unloadsystemuser_id, unloaduser, bagtag.unloadeddate, 
            //bagtag.pickuproute_id, pick_up_route_nr, pick_up_route_desc, bagtag.route_id, 
            //del_route_nr, del_route_desc, bagtag.lastscantimestamp, bagtag.systemuser_id, 
            //bagtag.timestamp, bagtag.extrabag, packingnote.notenumber
            
            idx = 1;
            long id = -1;
            BagTag bagTag = new BagTag(rs.getLong(idx++));
            bagTag.setPrimaryID(rs.getString(idx++));
            DistributionPoint dp = new DistributionPoint(rs.getLong(idx++));
            dp.setDistributionPointNumber(rs.getLong(idx++));
            dp.setDescription(rs.getString(idx++));
            Department d = new Department(rs.getLong(idx++));
            d.setNumber(rs.getLong(idx++));
            d.setDescription(rs.getString(idx++));
            Customer c = new Customer(rs.getLong(idx++));
            c.setNumber(rs.getLong(idx++));
            c.setName(rs.getString(idx++));
            d.setCustomer(c);
            dp.setDepartment(d);
            bagTag.setDistributionPoint(dp);
            bagTag.setStatus(rs.getInt(idx++));
            // The stay is loaded in full with genericLoad. The description in the current language
            // from the query is then added and copied into the factory description.
            Stay st = new Stay(rs.getLong(idx++));
            genericLoad(st);
            bagTag.setStay(st);
            bagTag.getStay().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(idx++)));
            bagTag.getStay().setFactoryDescription(
                bagTag.getStay().getDescription(getSession().getCurrentLanguage()).getDescription());
            
            bagTag.setDeliveryDate(rs.getDate(idx++));
            bagTag.setPickUpDate(rs.getDate(idx++));
            bagTag.setPlannedDeliveryDate(rs.getDate(idx++));
            
            // No workstation: its code and description are skipped with idx += 2.
            id = rs.getLong(idx++);
            if(! rs.wasNull()){
                bagTag.setWorkstation(new Workstation(id));
                bagTag.getWorkstation().setCode(rs.getString(idx++));
                bagTag.getWorkstation().setDescription(rs.getString(idx++));
            }else
                idx+=2;
                
            // No packing note: its delivery date, route id, route number and route description are
            // skipped, four columns. A note without a route skips only the number and description.
            id = rs.getLong(idx++);
            if(! rs.wasNull()){
                PackingNote pn = new PackingNote(id);
                pn.setDeliveryDate(rs.getDate(idx++));
                id = rs.getLong(idx++);
                if(! rs.wasNull()){
                    pn.setRoute(new Route(id));
                    pn.getRoute().setRouteNumber(rs.getInt(idx++));
                    pn.getRoute().setDescription(rs.getString(idx++));
                }
                else
                    idx+=2;
                bagTag.setPackingNote(pn);
            }else
                idx+=4;
            
            // Sort and unload users carry id and user name. When the id is NULL, only the name
            // column is skipped.
            id = rs.getLong(idx++);
            if(! rs.wasNull()){
                bagTag.setSortSystemUser(new SysUserProfile(id));
                bagTag.getSortSystemUser().setName(rs.getString(idx++));
            }else
                idx++;
                
            bagTag.setSortedDate(rs.getTimestamp(idx++));

            id = rs.getLong(idx++);
            if(! rs.wasNull()){
                bagTag.setUnloadSystemUser(new SysUserProfile(id));
                bagTag.getUnloadSystemUser().setName(rs.getString(idx++));
            }else
                idx++;

            bagTag.setUnloadedDate(rs.getTimestamp(idx++));

            id = rs.getLong(idx++);
            if(! rs.wasNull()){
                bagTag.setPickUpRoute(new Route(id));
                bagTag.getPickUpRoute().setRouteNumber(rs.getInt(idx++));
                bagTag.getPickUpRoute().setDescription(rs.getString(idx++));
            }else
                idx+=2;

            id = rs.getLong(idx++);
            if(! rs.wasNull()){
                bagTag.setRoute(new Route(id));
                bagTag.getRoute().setRouteNumber(rs.getInt(idx++));
                bagTag.getRoute().setDescription(rs.getString(idx++));
            }else
                idx+=2;

            bagTag.setLastScanTimestamp(rs.getTimestamp(idx++));

            bagTag.setSystemUserID(rs.getLong(idx++));
            bagTag.setTimestamp(rs.getTimestamp(idx++));

            bagTag.setExtraBag("Y".equals(rs.getString(idx++)));
            
            // The note number is the last column and is read only when a packing note was built,
            // so no later column needs to stay aligned.
            if(bagTag.getPackingNote() != null)
                bagTag.getPackingNote().setNoteNumber(rs.getLong(idx++));
            
                
            return bagTag;
        }catch(SQLException sqle){
            ExceptionHandlerServer.handle(sqle);
            return null;
        }finally{
            DbUtils.close(stmt);
        }
    }
    
    /**
     * Records a receive scan in one update. The stay becomes the one with type 6 and number 60,
     * and pickup date, route and stop come from the scan info. The planned delivery date, route,
     * stop and priority are written as the scan info carries them. Unload time and last scan time
     * are both now, and the session user is both the unload user and the last writer.
     */
    public void processReceiveScanBagTag(BagTagScanInfo bagTagScanInfo) throws ServerArchipelException{
        Connection con = Transaction.getConnection();
        String sqlStatement = "";	
        
        PreparedStatement stmt = null;
        
        int idx = 1;

        try{
            // in receive mode assign pickup-stop and pickup-route if they are set,
            // then update the bagtag stay and logging information
              sqlStatement = 
          "UPDATE BAGTAG BT" +
          "    SET BT.STAY_ID            = " +
          "       (SELECT STAY_ID\n" +
          "          FROM STAY\n" +
          "         WHERE STAYTYPE = ?\n" +
          "           AND STAYNR = ?),\n" +
          "       BT.PICKUPDATE          = ?, " +
          "       BT.PICKUPROUTE_ID      = ?, " +
          "       BT.PICKUPSTOP_ID       = ?, " +
          "       BT.UNEXPECTED          = ?, " +
          "       BT.PLANNEDDELIVERYDATE = ?, " +
          "       BT.ROUTE_ID            = ?, " +
          "       BT.STOP_ID             = ?, " +
          "       BT.PRIORITY            = ?, " +
          "       BT.WORKSTATION_ID      = ?, " +
          "       BT.LASTSCANTIMESTAMP   = ?, " +
          "       BT.UNLOADEDDATE        = ?, " +
          "       BT.UNLOADSYSTEMUSER_ID = ?, " +
          "       BT.SYSTEMUSER_ID       = ?, " +
          "       BT.TIMESTAMP           = ? " +
          " WHERE BT.BAGTAG_ID = ?" +
          " ";
          stmt = con.prepareStatement(sqlStatement);
          idx = 1;
          
          // The stay is resolved by a sub-select when the update runs. If no stay has type 6 and
          // number 60, STAY_ID becomes NULL.
          stmt.setInt(idx++, 6);
          stmt.setInt(idx++, 60);  
          stmt.setDate(idx++, bagTagScanInfo.getPickUpDate());
          // Pickup route and stop ids of 0 or less are written as NULL.
          if(bagTagScanInfo.getPickUpRouteID() > 0)
        	  stmt.setLong(idx++, bagTagScanInfo.getPickUpRouteID());
          else
        	  stmt.setNull(idx++, Types.NUMERIC);          
          if(bagTagScanInfo.getPickUpStopID() > 0)
        	  stmt.setLong(idx++, bagTagScanInfo.getPickUpStopID());
          else
              stmt.setNull(idx++, Types.NUMERIC);
          // UNEXPECTED is derived: 'N' when a pickup route is known, 'Y' otherwise. For example,
          // pickup route id 0 stores a NULL pickup route and 'Y'.
          stmt.setString(idx++, bagTagScanInfo.getPickUpRouteID() > 0 ? "N" : "Y");//UNEXPECTED

          stmt.setDate(idx++, bagTagScanInfo.getBagTagPlannedDeliveryDate());
          if(bagTagScanInfo.getRouteId() > 0)
        	  stmt.setLong(idx++, bagTagScanInfo.getRouteId());                    	
          else
              stmt.setNull(idx++, Types.NUMERIC);
          if(bagTagScanInfo.getBagTagStopID() > 0)
              stmt.setLong(idx++, bagTagScanInfo.getBagTagStopID());                    	
          else
              stmt.setNull(idx++, Types.NUMERIC);
          stmt.setInt(idx++, bagTagScanInfo.getPriority()); // PRIORITY
          if(getSession().getWorkstationID() > 0)
              stmt.setLong(idx++, getSession().getWorkstationID());
          else
              stmt.setNull(idx++, Types.NUMERIC);
          stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
          stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
          stmt.setLong(idx++, getSession().getSysUserProfile().getID());//systemuser logged in
          stmt.setLong(idx++, getSession().getSysUserProfile().getID()); //systemuser logged in
          stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
          stmt.setLong(idx++, bagTagScanInfo.getId());//bagtag-id
          
          // The stop's UNLOADINGSTATUS is set to 2 through pdStop only after this update succeeds,
          // and only when the tag has a stop. An SQLException here skips the stop update.
          stmt.executeUpdate();
          
          // update the unloading status of the bagtag's stop
          if(bagTagScanInfo.getBagTagStopID() > 0)
              pdStop.updateColumn("STOP", "UNLOADINGSTATUS", 
                  Long.valueOf(bagTagScanInfo.getBagTagStopID()).longValue(), 
                  Long.valueOf(2L));

        }catch(SQLException sqle){
            ExceptionHandlerServer.handle(sqle);
            return;
        }finally{
            DbUtils.close(stmt);            
        }        
    }
    
    /**
     * extra methods for printing of bags
     */
    public ArrayList getCollectionForPrint(SelectionCriteria sc) throws ServerArchipelException {
        // Lists tags that belong to a packing note, newest delivery date first, as DTOBagTag rows
        // with primary id, packing note id and number, delivery date and distribution point. STAY
        // conditions in sc fill stayDeliveredID and stayScannedID and are removed; the rest of sc
        // goes through getSQLWhere. Returns null if an exception occurs before the list is
        // created.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<DTOBagTag> al = null;
        
        long stayDeliveredID = -1, stayScannedID = -1;
        
        try {
            String sqlStatement = 
                    "SELECT BAGTAG_ID, PRIMARYID, PACKINGNOTE_ID, DELIVERYDATE, DISTRIBUTIONPOINT_ID, " +
                    "(SELECT PN.NOTENUMBER FROM PACKINGNOTE PN WHERE PN.PACKINGNOTE_ID = BAGTAG.PACKINGNOTE_ID) PNNUM " +
                    " FROM BAGTAG " +
                    "WHERE PACKINGNOTE_ID is not null " ;              
            
            SelectionCriteria.ConditionObject co = null;
            if(sc != null){
                // Each lookup removes the STAY condition it finds, so the second lookup can only
                // find a further STAY condition. A single STAY condition fills only
                // stayDeliveredID, and then no stay filter is added at all.
                co = sc.getConditionForField("STAY");
                if(co != null)
                    stayDeliveredID = ((Long)co.value).longValue();
                sc.removeCondition(co);
            }
            if(sc != null){
                co = sc.getConditionForField("STAY");
                if(co != null)
                    stayScannedID = ((Long)co.value).longValue();
                sc.removeCondition(co);
            }
            String sqlWhere = getSQLWhere(sc);
            if(sqlWhere != null)
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);            

            // The stay filter needs both ids above 0, and then it accepts either stay.
            if(stayDeliveredID > 0 && stayScannedID > 0){
                if(sqlWhere != null)
                    sqlStatement = sqlStatement.concat("AND ");
                sqlStatement = sqlStatement.concat(" ( STAY_ID = ? or STAY_ID = ? ) ");                                
            }            
                        
            // Excludes every tag of a packing note whose highest two-digit primary id suffix is
            // 99. For example, a note with tags ending in 00, 01 and 99 is dropped entirely, while
            // one ending in 00 and 05 (maximum 5) stays.
            sqlStatement = sqlStatement.concat(
                    "  AND (SELECT MAX(TO_NUMBER(SUBSTR(TO_CHAR(BT.PRIMARYID), -2)))\n" +
                    "            FROM BAGTAG BT\n" +
                    "           WHERE BT.PACKINGNOTE_ID = BAGTAG.PACKINGNOTE_ID\n" + 
                    "           GROUP BY BT.PACKINGNOTE_ID) < 99");
            sqlStatement = sqlStatement.concat(" ORDER BY DELIVERYDATE DESC ");
        
            stmt = con.prepareStatement(sqlStatement);            
            
            // Bind positions continue after the criteria's own placeholders. The two stay ids are
            // bound only when both are positive, matching the placeholders added above. sc is
            // dereferenced here even when it was null above.
            int idx = 1 + sc.getNoConditions();
            
            if(sqlWhere != null)
                doBindVariables(1, stmt, sc);
            
            if(stayDeliveredID > 0 && stayScannedID > 0){
                stmt.setLong(idx++, stayDeliveredID);
                stmt.setLong(idx++, stayScannedID);
            }

            rs = stmt.executeQuery();
            al = new ArrayList<DTOBagTag>(rs.getFetchSize());
            
            while(rs.next()){

                // bagtag_id, primaryid, packingnote_id, deliverydate, distributionpoint_id, pnnum
                
                idx = 1;
                
                DTOBagTag dto = new DTOBagTag(rs.getLong(idx++));
                dto.setPrimaryID(rs.getString(idx++));
                long idPN = rs.getLong(idx++);
                if(rs.wasNull())
                    dto.setPackingNoteID(-1);
                else
                    dto.setPackingNoteID(idPN);
                dto.setDeliveryDate(rs.getDate(idx++));
                dto.setDistributionPointID(rs.getLong(idx++));
                // The query keeps only tags with a packing note, so the note number is always read
                // here; the else branch only keeps idx aligned.
                if(dto.getPackingNoteID() > 0)
                    dto.setPackingNoteNR(rs.getLong(idx++));
                else
                    idx++;

                al.add(dto);                
            }
            
        }catch (Exception e){
            ExceptionHandlerServer.handle(e);
        }finally{
            DbUtils.close(rs, stmt);
        }
        
        return al;
    }
    
    /**
     * Counts the stop's tags whose STATUS is not 1. Under SQL comparison rules, a NULL status is
     * not counted either. Errors give 0, the same as a stop without tags.
     */
    public int getNumberOfBagsAttachedToStop(long stopID) throws ServerArchipelException{
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try{
            String sqlStatement = "select count(*) from BAGTAG BT where BT.STOP_ID = ? and BT.STATUS <> 1 ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, stopID);
            rs = stmt.executeQuery();
            if(rs.next()){
                return rs.getInt(1);
            }
            else
                return 0;    
        }catch (Exception e){
            ExceptionHandlerServer.handle(e);
            return 0;
        }finally{
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Counts tags last scanned at the workstation on the given day. trunc drops the time, so any
     * scan during that day matches. Errors give 0.
     */
    public int getNumberOfScannedBags(long workstationID, Date lastScanDate) throws ServerArchipelException{
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try{
            String sqlStatement = "select count(*) from BAGTAG BT where BT.WORKSTATION_ID = ? and trunc(BT.LASTSCANTIMESTAMP) = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, workstationID);
            stmt.setDate(2, lastScanDate);
            rs = stmt.executeQuery();
            if(rs.next()){
                return rs.getInt(1);
            }
            else
                return 0;    
        }catch (Exception e){
            ExceptionHandlerServer.handle(e);
            return 0;
        }finally{
            DbUtils.close(rs, stmt);
        }
    }
    
    /**
     * Finds the first free primary id in a series given as a LIKE pattern. Among matching ids it
     * keeps those whose numeric successor no tag uses, takes the lowest and adds 1. Example with
     * pattern 5520%: 552000, 552001 and 552003 exist. 552001 and 552003 have no successor, the
     * lowest is 552001, so 552002 is returned. The successor check runs over all tags, not only
     * the series.
     */
    private String getNextPrimaryId(Connection conn, String PNPrimaryId) throws ServerArchipelException{
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement =  
            "select to_char(to_number(min(bt.primaryid)) + 1) " +
            "  from bagtag bt " +
            " where bt.primaryid like ? " +
            "   and not exists " +
            " (select 1 from bagtag bt1 " +
            "         where to_number(bt1.primaryid) = to_number(bt.primaryid) + 1) ";
        try{
            // get first available number that is not taken by another bagtag
            stmt = conn.prepareStatement(sqlStatement);
            stmt.setString(1, PNPrimaryId);
            rs = stmt.executeQuery();
            if(rs.next()){
                // When no id matches the pattern, the aggregate still returns one row holding
                // NULL, so the code falls through to the fallback, which turns 5520% into 552000.
                String nextId = rs.getString(1);
                if(nextId != null)
                    return nextId;
            }
        }catch (Exception e){
            ExceptionHandlerServer.handle(e);
        }finally{
            DbUtils.close(rs, stmt);
        }
        // Reached when the query yields no id or fails. The pattern is then turned into the
        // first id of its series.
        return PNPrimaryId == null ? null : PNPrimaryId.replace("%", "00");
    }
    
    /**
     * Returns the tag matching sc that has the highest PRIMARYID, because the rows are sorted
     * descending and only the first is read. Returns null when nothing matches or an exception
     * occurs.
     */
    public DTOBagTag getLastBagTagForPrint(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        DTOBagTag bagTag = null;
        
        try {
            String sqlStatement = 
                    "SELECT BAGTAG_ID, PRIMARYID, PACKINGNOTE_ID, DELIVERYDATE, DISTRIBUTIONPOINT_ID, " +
                    "(SELECT PN.NOTENUMBER FROM PACKINGNOTE PN WHERE PN.PACKINGNOTE_ID = BAGTAG.PACKINGNOTE_ID) PNNUM " +
                    " FROM BAGTAG " +
                    "WHERE 1 = 1 " ;              
            
            String sqlWhere = getSQLWhere(sc);
            if(sqlWhere != null)
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);            
                                    
            sqlStatement = sqlStatement.concat(" ORDER BY PRIMARYID DESC ");
        
            stmt = con.prepareStatement(sqlStatement);            
            
            if(sqlWhere != null)
                doBindVariables(1, stmt, sc);
            
            rs = stmt.executeQuery();
            
            if(rs.next()){
                int idx = 1;
                bagTag = new DTOBagTag(rs.getLong(idx++));
                bagTag.setPrimaryID(rs.getString(idx++));
                long idPN = rs.getLong(idx++);
                if(rs.wasNull())
                    bagTag.setPackingNoteID(-1);
                else
                    bagTag.setPackingNoteID(idPN);
                bagTag.setDeliveryDate(rs.getDate(idx++));
                bagTag.setDistributionPointID(rs.getLong(idx++));
                // The packing note number is read only for a tag with a packing note. Tags without
                // one keep packing note id -1 and no number.
                if(bagTag.getPackingNoteID() > 0)
                    bagTag.setPackingNoteNR(rs.getLong(idx++));
            }
        }catch (Exception e){
            ExceptionHandlerServer.handle(e);
        }finally{
            DbUtils.close(rs, stmt);
        }
        
        return bagTag;
    }    

    /**
     * Moves the tag to the stay with type 6 and number 20 and records the scan time, the session
     * user, the change time and the workstation, which is NULL when the session has none. If no
     * stay has that type and number, the sub-select yields NULL and so does STAY_ID.
     */
    public void processScanConfirmBagTag(BagTagScanInfo bagTagScanInfo) throws ServerArchipelException{
        Connection con = Transaction.getConnection();
        String sqlStatement = "";	
        
        PreparedStatement stmt = null;
        
        int idx = 1;

        try{
            sqlStatement = 
                        "UPDATE BAGTAG BT " +
                        "   SET BT.STAY_ID              = " +
                        "(SELECT S.STAY_ID FROM STAY S WHERE S.STAYTYPE = ? AND S.STAYNR = ?), " +
                        "       BT.LASTSCANTIMESTAMP = ?, " +
                        "       BT.WORKSTATION_ID    = ?, " +
                        "       BT.SYSTEMUSER_ID     = ?, " +
                        "       BT.TIMESTAMP         = ? " + 
                        "    WHERE BT.BAGTAG_ID = ?";
                        
          stmt = con.prepareStatement(sqlStatement);
        
          stmt.setInt(idx++, 6);
          stmt.setInt(idx++, 20);
        
          stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
          if(getSession().getWorkstationID() > 0)
              stmt.setLong(idx++, getSession().getWorkstationID());
          else
              stmt.setNull(idx++, Types.NUMERIC);
          stmt.setLong(idx++, getSession().getSysUserProfile().getID());//systemuser logged in
          stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
          stmt.setLong(idx++, bagTagScanInfo.getId());//bagtag-id
        
          stmt.executeUpdate();
        }catch(SQLException sqle){
            ExceptionHandlerServer.handle(sqle);
            return;
        }finally{
            DbUtils.close(stmt);           
        }
    }
    
    /**
     * Copies the packing note's delivery date onto all its tags and stamps the session user and
     * time. Unlike updateBagTagOnDeliveryNoteProcessing, it leaves STAY_ID alone.
     */
    public void updateBagTagsDeliveryDate(PersistentObject packingNote) 
        throws ServerArchipelException{
        
        Connection conn = Transaction.getConnection();
        PreparedStatement stmt = null;
        
        try{
            PackingNote pn = (PackingNote)packingNote;
            stmt = conn.prepareStatement("UPDATE BAGTAG SET " +
                                         " DELIVERYDATE = ?, " +
                                         " SYSTEMUSER_ID = ?, " +
                                         " TIMESTAMP = ? " +
                                         " WHERE PACKINGNOTE_ID = ?"
                                        );
            
            int index = 1;
            stmt.setDate(index++, pn.getDeliveryDate());

            stmt.setLong(index++, getSession().getSysUserProfile().getID());
            stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(index, pn.getID());
            
            stmt.executeUpdate();
            
        }catch (Exception e){
            ExceptionHandlerServer.handle(e);
        }finally{
            DbUtils.close(stmt);
        }
    }

    /**
     * Returns the route control of the tag's packing note as an object carrying only the id. It is
     * null when the tag does not exist, has no packing note, or an exception occurred. A packing
     * note without a route control yields a RouteControl with id 0, because getLong reads NULL as
     * 0.
     */
    public RouteControl getBagTagRouteControl(long bagTagID) throws ServerArchipelException{
        RouteControl rc = null;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try{
            String sqlStatement = 
                        "SELECT PN.ROUTECONTROL_ID " + 
                                 " FROM BAGTAG BT, PACKINGNOTE PN " + 
                                 " WHERE BT.PACKINGNOTE_ID = PN.PACKINGNOTE_ID " +  
                                 " AND BT.BAGTAG_ID = ? ";                
                
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, bagTagID);
            rs = stmt.executeQuery();
            if(rs.next()){
                rc = new RouteControl(rs.getLong(1));
            }    
        }catch (Exception e){
            ExceptionHandlerServer.handle(e);
        }finally{
            DbUtils.close(rs, stmt);
        }
        return rc;
    }
    
    /**
     * Marks a tag as sorted in two statements. The first sets stay type 6 number 70, today's date
     * as SORTEDDATE, and the session user as sort user and last writer. The second sets today as
     * PICKUPDATE only where it is still NULL, so an existing pickup date is kept. An SQLException
     * in the first statement skips the second.
     */
    public void updateSortedBagTag(long bagTagID) throws ServerArchipelException{
        Connection con = Transaction.getConnection();
        String sqlStatement = "";	
        
        PreparedStatement stmt = null;
        
        int idx = 1;

        try{
            sqlStatement = 
                "UPDATE BAGTAG BT " +
                "   SET BT.STAY_ID = (SELECT STAY_ID " + 
                "                         FROM STAY " +
                "                        WHERE STAYTYPE = ? " +
                "                          AND STAYNR = ?), " +
                "       BT.SORTEDDATE        = ?, " +
                "       BT.SORTSYSTEMUSER_ID = ?, " +
                "       BT.SYSTEMUSER_ID = ?, " +
                "       BT.TIMESTAMP     = ? " +                
                " WHERE BT.BAGTAG_ID = ?";
                        
            DbUtils.close(stmt);
            stmt = con.prepareStatement(sqlStatement);
        
            idx = 1;
            stmt.setInt(idx++, 6);
            stmt.setInt(idx++, 70);
            stmt.setDate(idx++, new java.sql.Date(System.currentTimeMillis()));
            stmt.setLong(idx++, getSession().getSysUserProfile().getID());
            stmt.setLong(idx++, getSession().getSysUserProfile().getID());
            stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(idx++, bagTagID);//bagtag-id        
            stmt.executeUpdate();
            
            sqlStatement = 
            "UPDATE BAGTAG BT " +
            "  SET BT.PICKUPDATE = ? " +
            "   WHERE BT.BAGTAG_ID = ? and BT.PICKUPDATE is null";
   
           // The first statement is closed before stmt is reassigned, because the finally block
           // closes only the statement held last.
           DbUtils.close(stmt);
           stmt = con.prepareStatement(sqlStatement);
        
           stmt.setDate(1, new java.sql.Date(System.currentTimeMillis()));
           stmt.setLong(2, bagTagID);//bagtag-id        
           stmt.executeUpdate();
            
        }catch(SQLException sqle){
            ExceptionHandlerServer.handle(sqle);
            return;
        }finally{
            DbUtils.close(stmt);            
        }
        
    }
    
}
