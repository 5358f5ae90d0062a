/*
 * Maps PickListLineAS objects to and from rows of the PICKLISTLINEAS table through JDBC, on top of
 * PDPOChild, which receives the insert, update and delete SQL in the constructor. create and store
 * both go through createOrStore, which binds parameters in the column order of those statements:
 * the create path first draws a new ID and binds it as parameter 1, while the update path binds
 * the ID last for its where clause. Every read goes through fromRSToPickListLineAS, which relies
 * on the fixed 13-column order shared by LOAD and getCollection's select. loadAll fetches the line
 * IDs of one pick list and then calls load once for each ID.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.PickList;
import obvatia.bl.garment.PickListLineAS;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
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
public final class PDPickListLineAS extends PDPOChild<PickListLineAS> implements IPDPickListLineAS {

    /**
     * Filters on PICKLIST_ID, so loadAll(parentID) returns the IDs of every AS line of that pick
     * list.
     */
    private static final String LOAD_ALL = "select PICKLISTLINEAS_ID from PICKLISTLINEAS where PICKLIST_ID = ? ";

    public PDPickListLineAS(){

        // The insert names 13 columns and asks getParams for 13 placeholders. The update sets 12
        // columns and takes the ID as its 13th parameter. createOrStore has to bind in exactly
        // these orders.
        super(" insert into PICKLISTLINEAS ( PICKLISTLINEAS_ID, PICKLIST_ID, PRODUCT_LINK_ID, " +
                " SIZEDEFINITION_LINK_ID, STOCKTYPE, QTYREQUIRED, " +
                " QTYTOPICK, QTYTRUCKDIFFERENCE, QTYPICKED, " +
                " CONFIRMEDCOMPLETELY, LINENUMBER, SYSTEMUSER_ID, TIMESTAMP )" +
                " values ( " + getParams( 13 ) + " ) "
                ,
                " update PICKLISTLINEAS " +
                        " set " +
                        " PICKLIST_ID = ?, PRODUCT_LINK_ID = ?, " +
                        " SIZEDEFINITION_LINK_ID = ?, STOCKTYPE = ?, QTYREQUIRED = ?, " +
                        " QTYTOPICK = ?, QTYTRUCKDIFFERENCE = ?, QTYPICKED = ?, " +
                        " CONFIRMEDCOMPLETELY = ?, LINENUMBER = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
                        " where PICKLISTLINEAS_ID = ? "
                ,
                " delete from PICKLISTLINEAS where PICKLISTLINEAS_ID = ? "
        );

        // LOAD is assigned here after the super call. Its column order is the one
        // fromRSToPickListLineAS reads by index, 1 through 13.
        LOAD = " select PICKLISTLINEAS_ID, PICKLIST_ID, PRODUCT_LINK_ID, " +
                " SIZEDEFINITION_LINK_ID, STOCKTYPE, QTYREQUIRED, " +
                " QTYTOPICK, QTYTRUCKDIFFERENCE, QTYPICKED, " +
                " CONFIRMEDCOMPLETELY, " +
                " LINENUMBER, SYSTEMUSER_ID, TIMESTAMP " +
                " from PICKLISTLINEAS " +
                " where PICKLISTLINEAS_ID = ? ";

    }

    /**
     * Binds the line's ID and expects exactly one row. The statement belongs to the caller, so
     * only the result set is closed here.
     */
    @Override
    public void loadInfo(PreparedStatement stmt,
                                          PickListLineAS po)
        throws Exception {

        // 1. set up stmt loadInfo params
        stmt.setLong( 1, po.getID() );

        // 2. execute stmt
        ResultSet rs = null;
        try {
            rs = stmt.executeQuery();

            // 3. set up po from resultset
            if( !rs.next() )
                throw new SQLException("", "",
                        ExceptionHandlerServer.NO_DATA_FOUND);
            // A missing row is reported as an SQLException whose vendor code is NO_DATA_FOUND, so
            // callers can tell "not found" apart from other SQL errors.
            fromRSToPickListLineAS(rs, po);
        } finally {
            DbUtils.close( rs );
        }
    }

    /**
     * Loading runs in two steps: the row's own columns are read through the persistence delegate,
     * then loadDetails runs on the same object.
     */
    @Override
    public void load(PickListLineAS po)
            throws ServerArchipelException {

        // 1. load info
        loadInfoFromPersistenceDelegate(po);

        // 2. load details
        loadDetails(po);
    }

    /**
     * Returns the rows that match the criteria; they are appended to the "where 0 = 0" clause with
     * " and ", and every row is returned when there are none.
     */
    @Override
    public ArrayList getCollection( SelectionCriteria sc ) throws ServerArchipelException {
        // 1. connect
        Connection con = Transaction.getConnection();

        // 2. build stmt
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        try {
            String sqlStatement = " select PICKLISTLINEAS_ID, PICKLIST_ID, PRODUCT_LINK_ID, " +
                                                 " SIZEDEFINITION_LINK_ID, STOCKTYPE, QTYREQUIRED, " +
                                                 " QTYTOPICK, QTYTRUCKDIFFERENCE, QTYPICKED, " +
                                                 " CONFIRMEDCOMPLETELY, LINENUMBER, SYSTEMUSER_ID, TIMESTAMP " +
                                                 " from PICKLISTLINEAS " +
                                                 " where 0 = 0 ";
            // getSQLWhere yields null when the criteria add no condition. In that case nothing is
            // appended and nothing is bound, so the placeholder count always matches the bound
            // values.
            String sqlWhere = getSQLWhere( sc );
            if ( sqlWhere != null )
                sqlStatement = sqlStatement.concat( " and " + sqlWhere );
            stmt = con.prepareStatement( sqlStatement );
            if ( sqlWhere != null )
                doBindVariables( stmt, sc );

            // 3. execute stmt
            rs = stmt.executeQuery();

            // 4. process rs
            al = new ArrayList();
            while( rs.next() ) {
                // The ID in column 1 is used here to construct the object, and
                // fromRSToPickListLineAS reads it again and sets it a second time.
                PickListLineAS pl = new PickListLineAS( rs.getLong (1 ) );
                fromRSToPickListLineAS( rs, pl );
                al.add( pl );
            }

        } catch (Exception e) {
            // Any failure is passed to ExceptionHandlerServer.handle. If that call returns, al is
            // returned as it stood: null when the failure came before the list was created, or
            // partly filled otherwise.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close( rs, stmt );
        }

        return al;
    }

    @Override
    protected long create(PreparedStatement stmt,
                                        long parentID,
                                        PickListLineAS po,
                                        long sysUserID ) throws SQLException {
        return createOrStore(stmt, parentID, po, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt,
                         long parentID,
                         PickListLineAS po,
                         long sysUserID) throws SQLException {
        createOrStore(stmt, parentID, po, sysUserID, false);
    }

    /**
     * parentID is written as PICKLIST_ID. For example, on create the ID goes to parameter 1,
     * parentID to 2 and the timestamp to 13. On store parentID goes to 1, the timestamp to 12 and
     * the ID to 13, which matches the update's where clause.
     */
    public long createOrStore(PreparedStatement stmt,
                            long parentID, // = pickListID
                            PersistentObject po,
                            long sysUserID,
                            boolean createOperation ) throws SQLException {

        PickListLineAS pllAS = (PickListLineAS) po;
        long id = pllAS.getID();

        // parameter index
        int idx = 1;
        // create operation -> new next id
        if ( createOperation ) {
            // new id
            try {
                // The next ID is fetched on the statement's own connection, so it runs inside the
                // same transaction as the insert. Any failure becomes an SQLException with a
                // message from the resource bundle.
                id = getTableNextID( stmt.getConnection(), "PICKLISTLINEAS");
            } catch( Exception ex ) {
                throw new SQLException( getResourceBundle().
                        getString("msgFail_to_get_nextID") );
            }

            // The new ID is written back to po, so the caller sees the persisted ID even though
            // the method also returns it.
            stmt.setLong( idx++, id );
            // set new id to persistent object
            po.setID( id );
        }

        // stmt params bind
        stmt.setLong( idx++, parentID );
        // Product and size definition must be set on the line, because their IDs are read
        // directly.
        stmt.setLong( idx++, pllAS.getProduct().getID());
        stmt.setLong( idx++, pllAS.getSizeDefinition().getID());
        stmt.setInt(  idx++, pllAS.getStockType());
        stmt.setInt(  idx++, pllAS.getQtyRequired());
        stmt.setLong( idx++, pllAS.getQtyToPick());
        stmt.setLong( idx++, pllAS.getQtyTruckDifference());
        stmt.setLong( idx++, pllAS.getQtyPicked());
        // The flag is stored as "Y" or "N". fromRSToPickListLineAS treats only "Y" as true.
        stmt.setString(idx++, (pllAS.isConfirmedCompletely() ? "Y" : "N"));
        stmt.setLong(idx++, pllAS.getLineNumber());
        stmt.setLong( idx++, sysUserID );
        // The TIMESTAMP column always gets the current server time at write, not the timestamp
        // held by the object.
        stmt.setTimestamp( idx++, new Timestamp(System.currentTimeMillis()));
        // update operation -> id as a where condition
        if ( !createOperation )
            stmt.setLong( idx++, po.getID() );

        // execute
        int rows = stmt.executeUpdate();
        // Only updates are checked: an update that matches no row raises NO_DATA_FOUND. On update
        // the returned id is the one read from the object at the start.
        if ( !createOperation && ( rows == 0 ))
            throw new SQLException("", "",
                    ExceptionHandlerServer.NO_DATA_FOUND);

        // return id
        return id;
    }

    /**
     * Reads columns by fixed position 1–13, so any select passed in must list the columns in
     * LOAD's order.
     */
    public PickListLineAS fromRSToPickListLineAS( ResultSet rs,
                                                                       PersistentObject po )
            throws SQLException {

        // 1. load pickListLineAS values from the result set
        long id = rs.getLong( 1 );
        PickListLineAS pllAS = (PickListLineAS) po;
        pllAS.setID(id);
        // Pick list, product and size definition are rebuilt from their IDs alone; no further rows
        // are loaded for them here.
        pllAS.setPickList( new PickList( rs.getLong( 2 ) ) );
        pllAS.setProduct(  new Product( rs.getLong( 3 ) ) );
        pllAS.setSizeDefinition( new SizeDefinition( rs.getLong( 4 ) ));
        pllAS.setStockType( rs.getInt( 5 ) );
        pllAS.setQtyRequired( rs.getInt( 6 ) );
        pllAS.setQtyToPick( rs.getInt( 7 ) );
        pllAS.setQtyTruckDifference( rs.getInt( 8 ) );
        pllAS.setQtyPicked( rs.getInt( 9 ) );
        // A null or any value other than "Y" becomes false.
        pllAS.setConfirmedCompletely("Y".equals(rs.getString(10)));
        pllAS.setLineNumber(rs.getLong(11));
        pllAS.setSystemUserID( rs.getLong( 12 ));
        pllAS.setTimestamp( rs.getTimestamp( 13 ));

        return pllAS;
    }

    /**
     * LOAD_ALL returns only the IDs. Each line is then filled by a separate load call, so a pick
     * list with N lines costs one ID query plus N loads.
     */
    @Override
    public ArrayList loadAll( long parentID ) throws ServerArchipelException {
        // 1. db connection
        Connection con = Transaction.getConnection();
        PreparedStatement stmtLoadAll = null;
        ResultSet rs = null;
        ArrayList plLines = new ArrayList();

        try {
            // 2. build up stmt loadAll
            stmtLoadAll = con.prepareStatement(LOAD_ALL);

            // 3. set stmt params
            stmtLoadAll.setLong(1, parentID);

            // 4. execute stmt loadAll
            rs = stmtLoadAll.executeQuery();

            // 5. build up entities and collection
            while(rs.next()) {
                PickListLineAS pll = new PickListLineAS( rs.getLong ( 1 ) );
                // load runs its queries while this result set is still open, on the connection
                // that Transaction provides.
                load(pll);
                plLines.add(pll);
            }

        } catch(Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                if( stmtLoadAll != null)
                    stmtLoadAll.close();
                if( rs != null )
                    rs.close();
            } catch(Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }

        // 6. return loaded po
        return plLines;

    }

    /**
     * A missing line or a line without a pick list yields -1 instead of a parent ID.
     */
    @Override
    protected long getParentID( PersistentObject po ) {
        PickListLineAS pllAS = ( PickListLineAS ) po;
        if( pllAS != null && pllAS.getPickList() != null )
            return pllAS.getPickList().getID();
        return -1;
    }

    /**
     * Builds the error text from the class label and the line's own toString.
     */
    @Override
    protected String getErrorMessage( PersistentObject po ) {
        PickListLineAS pll = ( PickListLineAS ) po;
        return "PickListLineAS " + pll.toString();
    }

}
