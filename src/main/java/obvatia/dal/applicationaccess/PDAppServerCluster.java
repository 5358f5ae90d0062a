/*
 * Persists application server clusters in APPSERVERCLUSTER with plain JDBC, filling the SQL
 * templates of the base PersistenceDelegate in the constructor and binding their parameters in
 * createOrStore, loadInfo and getCollection. After each create or store, a cluster's server list
 * is written through the generic helpers. A store then runs updateClustersShutDown, which saves
 * the shutdown time and switches the status of cluster content rows between 6 and 0 across type 1
 * clusters. Shared shutdown messages are kept as descriptions under id -1 through the description
 * helper. Two read-only queries return a server's cluster shutdown time and whether a cluster's
 * failover master entry is recent.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.AppServerCluster;
import obvatia.bl.applicationaccess.AppServerClusterContent;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.applicationaccess.DummyAppServerCluster;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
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
import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public final class PDAppServerCluster extends PersistenceDelegate<AppServerCluster> implements IPDAppServerCluster {
    /**
     * Looks up the cluster content rows of an application server while updateClustersShutDown
     * changes their status.
     */
    private IPDAppServerClusterContent pdAppServerClusterContent;
    private final DescriptionObjectPDHelper pdDescriptionObject;

    @Autowired
    public PDAppServerCluster(DescriptionObjectPDHelper pdDescriptionObject) {
        this.pdDescriptionObject = pdDescriptionObject;
        // Column order here fixes the bind order in createOrStore: the id comes first only on
        // insert, while STORE takes the five data columns and then the id as its sixth parameter.
        // CLUSTERTYPE and TIMETOSHUTDOWN are read by LOAD but written by neither template; the
        // shutdown time is written only through updateColumn.
        CREATE = 
        " insert into APPSERVERCLUSTER \n" +
        " (APPSERVERCLUSTER_ID, CODE, DESCRIPTION, MASTERAPPSERVER_ID, SYSTEMUSER_ID, TIMESTAMP) \n" +
        " values ( " + getParams(6) + " )";

        STORE =
        " update APPSERVERCLUSTER \n" +
        " set CODE = ?, DESCRIPTION = ?, MASTERAPPSERVER_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? \n" +
        " where APPSERVERCLUSTER_ID = ? ";

        REMOVE = 
        " delete from APPSERVERCLUSTER where APPSERVERCLUSTER_ID = ? ";

        LOAD = 
        " select APPSERVERCLUSTER_ID, CODE, DESCRIPTION, MASTERAPPSERVER_ID, CLUSTERTYPE, SYSTEMUSER_ID, TIMESTAMP, TIMETOSHUTDOWN \n" +
        " from APPSERVERCLUSTER \n" +
        " where APPSERVERCLUSTER_ID = ? ";
       
        // Row lock query that reads the last writer and timestamp of one cluster; FOR UPDATE holds
        // the row until the transaction ends.
        LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
    }

    @PostConstruct
    public void initialize() {
        // Runs after injection, so the helper is bound to its description names before any
        // shutdown message is loaded or stored.
        pdDescriptionObject.initialize("SHUTDOWNAPPSERVERCLMSG", "SHUTDOWNMESSAGE");
    }

    @Override
    public ArrayList<AppServerCluster> getCollection(SelectionCriteria sc) throws ServerArchipelException {
        // Uses the connection of the current transaction; only the statement and result set are
        // closed here, never the connection.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        ArrayList<AppServerCluster> al = null;
        try {
            // The always-true 0 = 0 lets an optional condition be appended with a plain AND.
            String sqlStatement =
                " select APPSERVERCLUSTER_ID, CODE, DESCRIPTION, MASTERAPPSERVER_ID, CLUSTERTYPE, SYSTEMUSER_ID, TIMESTAMP, TIMETOSHUTDOWN \n" +
                " from APPSERVERCLUSTER \n" +
                " where 0 = 0 \n";
            
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }

            stmt = con.prepareStatement(sqlStatement);
            if (sqlWhere != null) {
                // Binding happens only when a WHERE part exists, so the bind values come from the
                // same criteria that built the text.
                doBindVariables(stmt, sc);
            }
            rs = stmt.executeQuery();

            // The fetch size only sizes the list up front; the list still grows as rows arrive.
            al = new ArrayList<AppServerCluster>(rs.getFetchSize());
            AppServerCluster appServerCluster = null;

            while (rs.next()) {
                int index = 1;
                // Columns are read by position in the order of the select list, so the list and
                // these reads must change together.
                appServerCluster = new AppServerCluster(rs.getLong(index++));
                appServerCluster.setCode(rs.getString(index++));
                appServerCluster.setDescription(rs.getString(index++));
                long masterAppServerId = rs.getLong(index++);
                // getLong returns 0 for SQL NULL, so wasNull is what tells a missing master apart
                // from a master with id 0.
                if (rs.wasNull()) {
                    appServerCluster.setMasterApplicationServer(null);
                } else {
                    appServerCluster.setMasterApplicationServer(new ApplicationServer(masterAppServerId));
                }
                appServerCluster.setType(rs.getInt(index++));
                appServerCluster.setSystemUserID(rs.getLong(index++));
                appServerCluster.setTimestamp(rs.getTimestamp(index++));
                appServerCluster.setTimeToShutDown(rs.getTimestamp(index++));
                
                al.add(appServerCluster);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        return al;
    }

    @Override
    public DummyAppServerCluster loadAllShutDownClusterMessages() throws ServerArchipelException {
        DummyAppServerCluster dummyCluster = new DummyAppServerCluster();
        try {
            // the shutdown messages are kept under the id -1
            dummyCluster.setAllDescriptions(pdDescriptionObject.loadDescriptions(-1L));
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        }

        return dummyCluster;
    }

    @Override
    public void storeAllShutDownClusterMessages(DummyAppServerCluster dummyCluster) throws ServerArchipelException {
        try {
            pdDescriptionObject.storeDescriptions(-1L, dummyCluster.getAllDescriptions());
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        }
    }

    @Override
    public void loadInfo(PreparedStatement stmt, AppServerCluster appServerCluster) throws Exception {
        int index = 1;
        ResultSet rs = null;
        try {
            stmt.setLong(1, appServerCluster.getID());
            rs = stmt.executeQuery();

            if (rs.next() != true) {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }

            index = 2;
            appServerCluster.setCode(rs.getString(index++));
            appServerCluster.setDescription(rs.getString(index++));
            
            long masterAppServerId = rs.getLong(index++);
            if (rs.wasNull()) {
                appServerCluster.setMasterApplicationServer(null);
            } else {
                appServerCluster.setMasterApplicationServer(new ApplicationServer(masterAppServerId));
            }
            appServerCluster.setType(rs.getInt(index++));
            appServerCluster.setSystemUserID(rs.getLong(index++));
            appServerCluster.setTimestamp(rs.getTimestamp(index++));
            appServerCluster.setTimeToShutDown(rs.getTimestamp(index++));
        } finally {
            DbUtils.close(rs);
        }
    }

    @Override
    public void loadDetails(AppServerCluster appServerCluster) throws ServerArchipelException {

        // Reads the content rows by the cluster id and replaces its server list; loadInfo does not
        // do this, so callers that need the servers call this afterwards.
        appServerCluster.setAllApplicationServers(genericLoadAll(appServerCluster.getID(), AppServerClusterContent.class));
    }
    
    /**
     * Shared body of create and store. Example, an update of cluster 5 with no master: code at 1,
     * description at 2, NULL at 3, sysUserID at 4, current time at 5 and id 5 at 6. On insert,
     * every position shifts by one after the new id at 1.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID,
        boolean createOperation) throws Exception {
        long id = 0;
        int index = 1;
        AppServerCluster appServerCluster = (AppServerCluster) po;
        if (createOperation) {
            try {
                // The new id is fetched before binding and written back into the cluster, so
                // actionsAfterCreatePO can use it.
                id = getTableNextID(Transaction.getConnection(), "APPSERVERCLUSTER");
            } catch (Exception ex) {
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            appServerCluster.setID(id);
            stmt.setLong(1, appServerCluster.getID());
            index++;
        }
        
        stmt.setString(index++, appServerCluster.getCode());
        stmt.setString(index++, appServerCluster.getDescription());
        if (appServerCluster.getMasterApplicationServer() == null) {
            // The index is advanced once after the branch so both cases bind the same position.
            stmt.setNull(index, Types.NUMERIC);
        } else {
            stmt.setLong(index, appServerCluster.getMasterApplicationServer().getID());
        }
        index++;
        stmt.setLong(index++, sysUserID);
        // The stored timestamp is always the current server time, not the one held by the object.
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        if (createOperation != true) {
            stmt.setLong(index++, po.getID());
        }
        int rows = stmt.executeUpdate();
        // An update that touches no row means no row has that id, reported as NO_DATA_FOUND; on
        // update the returned id is 0.
        if (createOperation != true && rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        return id;
    }

    @Override
    public long create(PreparedStatement stmt, AppServerCluster po, long sysUserID) throws Exception {
        return createOrStore(stmt, po, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, AppServerCluster po, long sysUserID) throws Exception {
        createOrStore(stmt, po, sysUserID, false);
    }

    @Override
    protected void actionsAfterCreatePO(AppServerCluster appServerCluster)
        throws ServerArchipelException {

        // Runs after the insert, when the cluster already has its new id, so the content rows can
        // refer to it.
        genericStoreAll(appServerCluster.getID(), appServerCluster.getAllApplicationServers());
    }

    @Override
    protected void actionsAfterStorePO(AppServerCluster appServerCluster)
        throws ServerArchipelException {

        // The server list is written before the shutdown handling, so the status changes made
        // there come after it.
        genericStoreAll(appServerCluster.getID(), appServerCluster.getAllApplicationServers());

        updateClustersShutDown(appServerCluster);
    }

    private static String getLockAndGetUpdateInfo() {
        String ret =
        " select SYSTEMUSER_ID, TIMESTAMP from APPSERVERCLUSTER where APPSERVERCLUSTER_ID = ? for update ";
        return ret;
    }
    
    @Override
    public String getDBColumnByProperty(String property) {
        // Only these two properties are mapped, which are the ones the criteria in
        // updateClustersShutDown use; any other raises IllegalArgumentException.
        if (property.equals("TYPE")) {
            return "CLUSTERTYPE";
        } else if (property.equals("APPSERVERCLUSTER_ID")) {
            return "APPSERVERCLUSTER_ID";
        } else {
            throw new IllegalArgumentException("Wrong property : " + property);
        }
    }
    
    /**
     * With a shutdown time set, this cluster's time is saved and its servers' content rows get
     * status 6. Then every other type 1 cluster loses its shutdown time, and its servers go back
     * to 0. With no time set, only this cluster is selected, and only when its CLUSTERTYPE is 1.
     */
    public void updateClustersShutDown(AppServerCluster appServerCluster) throws ServerArchipelException {
        try {
            // first set the shutdown time on this cluster
            if (appServerCluster.getTimeToShutDown() != null) {
                updateColumn("APPSERVERCLUSTER", "TIMETOSHUTDOWN", appServerCluster.getID(), appServerCluster.getTimeToShutDown());
                // and then mark all the cluster contents of its servers with actual status 6
                List<AppServerClusterContent> appServerClusterContentList = appServerCluster.getAllApplicationServers();
                if (appServerClusterContentList != null) {
                    for (AppServerClusterContent appServerClusterContent : appServerClusterContentList) {
                        ArrayList<AppServerClusterContent> appServerClusterContentListToBeUpdated = pdAppServerClusterContent.getAllAppServerClusterContentByAppServerID(appServerClusterContent.getID());
                        for (AppServerClusterContent appServerClusterContentToBeUpdated : appServerClusterContentListToBeUpdated) {
                            appServerClusterContentToBeUpdated.setActualStatus(6);
                            genericStore(appServerClusterContentToBeUpdated);
                        }
                    }
                }
            }
            
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("TYPE", SelectionCriteria.EQUAL, 1, SelectionCriteria.AND);
            // Example: saving cluster 7 with a shutdown time selects type 1 clusters such as 3 and
            // 9 but not 7. Saving 7 without one selects 7 itself, whose stored TIMETOSHUTDOWN may
            // still be set because STORE never writes that column, so its servers are reset and
            // the column is cleared.
            sc.addCondition("APPSERVERCLUSTER_ID", appServerCluster.getTimeToShutDown() != null ? SelectionCriteria.NOT_EQUAL : SelectionCriteria.EQUAL, appServerCluster.getID(), SelectionCriteria.AND);
            ArrayList<AppServerCluster> appserverClusterList = getCollection(sc);
            for (AppServerCluster cluster : appserverClusterList) {
                // The time checked here is the stored value read by getCollection, not the one on
                // the cluster being saved.
                if (cluster.getTimeToShutDown() != null) {
                    loadDetails(cluster);
                    // the servers of the selected clusters are set back to the normal status 0
                    List<AppServerClusterContent> appServerClusterContentList1 = cluster.getAllApplicationServers();
                    if (appServerClusterContentList1 != null) {
                        for (AppServerClusterContent appServerClusterContent : appServerClusterContentList1) {
                            ArrayList<AppServerClusterContent> appServerClusterContentListToBeUpdated = pdAppServerClusterContent.getAllAppServerClusterContentByAppServerID(appServerClusterContent.getID());
                            for (AppServerClusterContent appServerClusterContentToBeUpdated : appServerClusterContentListToBeUpdated) {
                                appServerClusterContentToBeUpdated.setActualStatus(0);
                                genericStore(appServerClusterContentToBeUpdated);
                            }
                        }
                    }
                }
                
                // and last clear the shutdown time of the selected clusters
                updateColumn("APPSERVERCLUSTER", "TIMETOSHUTDOWN", cluster.getID(), null, Types.TIMESTAMP);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
    }

    @Override
    public Timestamp getClusterShutDownTimeForServer(long applicationServerId) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        try {
            String sqlStatement = "select apsc.timetoshutdown from appservercluster apsc, appserverclustercontent apscc " +
                "where apsc.appservercluster_id = apscc.appservercluster_id and apsc.clustertype = ? and apscc.applicationserver_id = ? ";
            
            stmt = con.prepareStatement(sqlStatement);
            // Parameter 1 is the cluster type, fixed to 1.
            stmt.setInt(1, 1);
            stmt.setLong(2, applicationServerId);
            rs = stmt.executeQuery();
            
            if (rs.next()) {
                return rs.getTimestamp(1);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
        
        return null;
    }

    @Override
    public boolean isClusterUp(long appServerClusterID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        try {
            String sqlStatement = "select fm.TIMESTAMP " +
                " from FAILOVERMASTER fm " +
                "   where fm.APPSERVERCLUSTER_ID = ? ";
            
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, appServerClusterID);
            rs = stmt.executeQuery();
            
            if (!rs.next())
                return false;
            
            Timestamp lastUpdated = rs.getTimestamp(1);
            
            long diff = System.currentTimeMillis() - lastUpdated.getTime();
            
            // Integer division truncates: a row 89.9 seconds old gives 89 and counts as up, while
            // one 90.0 seconds old gives 90 and does not.
            long diffSeconds = diff / 1000;
            
            // the cluster counts as up while its failover master entry is younger than 90 seconds
            return diffSeconds < 90;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return false;
        } finally {
            DbUtils.close(rs, stmt);
        }
        
    }

}
