/*
 * Maps PickListPickingSequence objects to and from rows of the PICKLISTPICKINGSEQUENCE table, with
 * all SQL text built by private static helpers. The insert, update and delete strings go to the
 * PDPOChild constructor, and the selects back LOAD, the loadAll field and getCollection. create
 * and store both use createOrStore, which ignores the parentID it is given and takes PICKLIST_ID
 * from the object's own pick list. Reads follow the 11-column order of the select helpers: loadAll
 * and load fill objects inline, while getCollection maps rows through
 * fromRSToPickListPickingSequence and returns them sorted by PICKINGLINENUMBER.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.PickList;
import obvatia.bl.garment.PickListLine;
import obvatia.bl.garment.PickListLineLocation;
import obvatia.bl.garment.PickListLineOrigin;
import obvatia.bl.garment.PickListPickingSequence;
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
public final class PDPickListPickingSequence
       extends PDPOChild<PickListPickingSequence> implements IPDPickListPickingSequence {

    /**
     * The select-all statement filtered by the parent pick list, which loadAll binds as parameter 1.
     */
    private final String loadAll = getSQLSelectAll() + " AND PICKLIST_ID = ? ";
    /**
     * This private static LOAD hides any inherited field of the same name inside this class. load
     * prepares it to fetch one row by PICKLISTPICKINGSEQUENCE_ID.
     */
    private static final String LOAD = getSQLSelectOneRecord();

    /**
     * The helpers are static because the arguments of a super(...) call cannot invoke instance
     * methods of the object being built.
     */
    public PDPickListPickingSequence() {
        super(
                getSQLInsert(),
                getSQLUpdate(),
                getSQLDelete()
        );
    }

    @Override
    public ArrayList loadAll( long parentID ) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmtLoadAll = null;
        ResultSet rs = null;
        // al stays null if preparing or running the query fails. In that case, if
        // ExceptionHandlerServer.handle returns, null is returned.
        ArrayList al = null;
        try {
            stmtLoadAll = con.prepareStatement(loadAll);
            stmtLoadAll.setLong(1, parentID);
            rs = stmtLoadAll.executeQuery();
            al = new ArrayList();
            while(rs.next()) {
                // ID index
                long id = rs.getLong( 1 );
                // Column 1 has already been read as the ID, so the index is moved to 2 before
                // reading the remaining ten columns in select order.
                int index = 1;
                index++;
                PickListPickingSequence picklistpickingsequence = new PickListPickingSequence(id);
                picklistpickingsequence.setPickList(new PickList (rs.getLong(index++)));
                picklistpickingsequence.setPickingLineNumber(rs.getLong (index++));
                picklistpickingsequence.setPickListLine(new PickListLine (rs.getLong(index++)));
                picklistpickingsequence.setPickListLineOrigin(new PickListLineOrigin(rs.getLong(index++)));
                picklistpickingsequence.setPickListLineLocation(new PickListLineLocation (rs.getLong(index++)));
                picklistpickingsequence.setQtyToPick(rs.getInt (index++));
                picklistpickingsequence.setQtyPicked(rs.getInt (index++));
                // The CONFIRMED column is mapped case-sensitively here: only "Y" gives true.
                picklistpickingsequence.setConfirmed("Y".equals(rs.getString(index++)));
                picklistpickingsequence.setSystemUserID(rs.getLong (index++));
                // System user and timestamp are the last two columns, 10 and 11.
                picklistpickingsequence.setTimestamp(rs.getTimestamp (index++));
                al.add( picklistpickingsequence );
            }

        } catch( Exception e ) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close( rs );
                if (stmtLoadAll != null) stmtLoadAll.close();

            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }

        return al;
    }

    /**
     * Fills an existing object from its single row. Unlike the other file's loadInfo, this method
     * prepares, closes and error-handles its own statement.
     */
    @Override
    public void load(PickListPickingSequence picklistpickingsequence) throws ServerArchipelException {
        int index = 1;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = con.prepareStatement( LOAD );
            stmt.setLong( 1,  picklistpickingsequence.getID() );
            index++;
            rs = stmt.executeQuery();
            // This SQLException is thrown inside the try block, so it is caught by the method's
            // own catch and reaches ExceptionHandlerServer.handle like any other failure.
            if (!rs.next())
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            // values start after the ID column
            index = 2;
            picklistpickingsequence.setPickList(new PickList (rs.getLong(index++)));
            picklistpickingsequence.setPickingLineNumber(rs.getLong (index++));
            picklistpickingsequence.setPickListLine(new PickListLine (rs.getLong(index++)));
            picklistpickingsequence.setPickListLineOrigin(new PickListLineOrigin(rs.getLong(index++)));
            picklistpickingsequence.setPickListLineLocation(new PickListLineLocation (rs.getLong(index++)));
            picklistpickingsequence.setQtyToPick(rs.getInt (index++));
            picklistpickingsequence.setQtyPicked(rs.getInt (index++));
            picklistpickingsequence.setConfirmed("Y".equals(rs.getString(index++)));
            picklistpickingsequence.setSystemUserID(rs.getLong (index++));
            picklistpickingsequence.setTimestamp(rs.getTimestamp (index++));
        } catch( Exception e ) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close( rs, stmt );
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }

    }

    /**
     * For example, on create the ID goes to parameter 1, PICKLIST_ID to 2 and the timestamp to 11,
     * matching getParams(11). On update PICKLIST_ID goes to 1, the timestamp to 10 and the ID to
     * 11, matching the where clause.
     */
    public long createOrStore( PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation ) throws SQLException {
        // id is assigned only on the create path, so an update returns 0; store discards the
        // result anyway.
        long id = 0;
        PickListPickingSequence picklistpickingsequence = (PickListPickingSequence)po;
        // parameter index
        int index = 1;
        if ( createOperation ) {
            // get next id
            try {
                // The next ID is requested on the Transaction connection rather than through
                // stmt.getConnection(). A failure becomes an SQLException with the bundle message.
                id = getTableNextID(Transaction.getConnection(),
                        "PICKLISTPICKINGSEQUENCE");
            } catch( Exception ex ) {
                throw new SQLException( getResourceBundle().
                        getString( "msgFail_to_get_nextID" ) );
            }
            picklistpickingsequence.setID(id);
            // The ID is set on the object before binding, so the caller sees the new ID after
            // create.
            stmt.setLong(1, picklistpickingsequence.getID() );
            index++;
        }

        // Pick list, pick list line, origin and location must all be non-null, because their IDs
        // are read directly.
        stmt.setLong(  index++ , picklistpickingsequence.getPickList().getID() );
        stmt.setLong  (index++ , picklistpickingsequence.getPickingLineNumber() );
        stmt.setLong  (index++ , picklistpickingsequence.getPickListLine().getID() );
        stmt.setLong  (index++ , picklistpickingsequence.getPickListLineOrigin().getID() );
        stmt.setLong  (index++ , picklistpickingsequence.getPickListLineLocation().getID() );
        stmt.setInt  (index++ , picklistpickingsequence.getQtyToPick() );
        stmt.setInt  (index++ , picklistpickingsequence.getQtyPicked() );
        stmt.setString(index++, ( picklistpickingsequence.isConfirmed() ? "Y" : "N" ) );
        stmt.setLong  ( index++  , sysUserID );
        stmt.setTimestamp( index++, new Timestamp(System.currentTimeMillis()));

        if ( !createOperation )
            stmt.setLong( index++ , po.getID() );

        int rows = stmt.executeUpdate();
        // Only an update that matches no row is treated as NO_DATA_FOUND; the insert's row count
        // is not checked.
        if ( !createOperation && ( rows == 0 ))
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

        return id;
    }

    /**
     * parentID is not passed on: the parent pick list written to the row is the one held by po.
     */
    @Override
    public long create( PreparedStatement stmt, long parentID,
                        PickListPickingSequence po, long sysUserID )
        throws SQLException {

        return createOrStore( stmt, po, sysUserID, true );
    }

    @Override
    public void store( PreparedStatement stmt, long parentID,
                       PickListPickingSequence po, long sysUserID )
       throws SQLException {

        createOrStore( stmt, po, sysUserID, false );
    }

    @Override
    public long getParentID( PersistentObject po ) {
        // no parent id -> -1
        return -1L;
    }

    @Override
    public String getErrorMessage( PersistentObject po ) {
        PickListPickingSequence picklistpickingsequence = ( PickListPickingSequence ) po;
        return picklistpickingsequence.toString();
    }

    /**
     * The "where 0=0" ending lets callers append conditions beginning with " AND " without
     * checking whether a where clause exists. Both the loadAll field and getCollection depend on
     * this.
     */
    private static String getSQLSelectAll() {
        return " select PICKLISTPICKINGSEQUENCE_ID, PICKLIST_ID, PICKINGLINENUMBER," +
                                        " PICKLISTLINE_ID," +
                                        " PICKLISTLINEORIGIN_ID, PICKLISTLOCATION_ID," +
                                        " QTYTOPICK, QTYPICKED," +
                                        " CONFIRMED, SYSTEMUSER_ID, TIMESTAMP " +
                " from PICKLISTPICKINGSEQUENCE " +
                " where 0=0";
    }

    /**
     * Uses the same column order as getSQLSelectAll, so load and loadAll read by identical
     * indexes.
     */
    private static String getSQLSelectOneRecord() {
        return " select PICKLISTPICKINGSEQUENCE_ID, PICKLIST_ID, PICKINGLINENUMBER," +
                                        " PICKLISTLINE_ID," +
                                        " PICKLISTLINEORIGIN_ID, PICKLISTLOCATION_ID," +
                                        " QTYTOPICK, QTYPICKED," +
                                        " CONFIRMED, SYSTEMUSER_ID, TIMESTAMP " +
                " from PICKLISTPICKINGSEQUENCE " +
                " where PICKLISTPICKINGSEQUENCE_ID = ? ";
    }

    /**
     * Eleven columns with eleven placeholders. The ID comes first, which is why createOrStore
     * binds it at index 1 only when creating.
     */
    private static String getSQLInsert() {
        return " insert into PICKLISTPICKINGSEQUENCE " +
                " (PICKLISTPICKINGSEQUENCE_ID, PICKLIST_ID, PICKINGLINENUMBER," +
                " PICKLISTLINE_ID," +
                " PICKLISTLINEORIGIN_ID, PICKLISTLOCATION_ID," +
                " QTYTOPICK, QTYPICKED," +
                " CONFIRMED, SYSTEMUSER_ID, TIMESTAMP ) " +
                " values ( " + getParams( 11 ) + " )";
    }

    /**
     * Ten set columns followed by the ID in the where clause, so on update the ID is bound last.
     */
    private static String getSQLUpdate() {
        return " update PICKLISTPICKINGSEQUENCE " +
                " set " +
                " PICKLIST_ID = ?, PICKINGLINENUMBER = ?," +
                " PICKLISTLINE_ID = ?," +
                " PICKLISTLINEORIGIN_ID = ?, PICKLISTLOCATION_ID = ?," +
                " QTYTOPICK = ?, QTYPICKED = ?," +
                " CONFIRMED = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
                " where PICKLISTPICKINGSEQUENCE_ID = ? ";
    }

    private static String getSQLDelete() {
        return " delete from PICKLISTPICKINGSEQUENCE where PICKLISTPICKINGSEQUENCE_ID = ? ";
    }

    /**
     * Reads columns 1 to 9 by position, from the ID through CONFIRMED. CONFIRMED is compared
     * ignoring case, so both "y" and "Y" give true.
     */
    public PickListPickingSequence fromRSToPickListPickingSequence( ResultSet rs,
                                                                       PersistentObject po ) throws SQLException {
        int idx = 1;
        long id = rs.getLong( idx++ );
        PickListPickingSequence plps = (PickListPickingSequence) po;
        plps.setID(id);
        plps.setPickList( new PickList( rs.getLong(idx++) ) );
        plps.setPickingLineNumber( rs.getLong( idx++) );
        plps.setPickListLine( new PickListLine( rs.getLong(idx++) ) );
        plps.setPickListLineOrigin( new PickListLineOrigin( rs.getLong(idx++) ) );
        plps.setPickListLineLocation( new PickListLineLocation( rs.getLong( idx++) ) );
        plps.setQtyToPick( rs.getInt( idx++ ) );
        plps.setQtyPicked( rs.getInt( idx++ ) );
        plps.setConfirmed( "Y".equalsIgnoreCase( rs.getString( idx++ ) ) );
        return plps;
    }

    /**
     * Accepts only three property names and returns each qualified with the table name. Any other
     * name, including null, raises IllegalArgumentException.
     */
    @Override
    public String getDBColumnByProperty( String property ) {
        if( "PICKLIST_ID".equals( property ) )
            return "PICKLISTPICKINGSEQUENCE.PICKLIST_ID";
        if( "PICKLISTLINE_ID".equals( property ) )
            return "PICKLISTPICKINGSEQUENCE.PICKLISTLINE_ID";
        if( "PICKLISTLOCATION_ID".equals( property ) )
            return "PICKLISTPICKINGSEQUENCE.PICKLISTLOCATION_ID";

        throw new IllegalArgumentException( "Wrong property : " + property );
    }

    @Override
    public ArrayList<PickListPickingSequence> getCollection( SelectionCriteria sc ) throws ServerArchipelException {
        // 1. db connect
        Connection con = Transaction.getConnection();
        // 2. build up stmt
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<PickListPickingSequence> al = null;
        try {
            String sqlStatement = getSQLSelectAll();
            String sqlWhere = getSQLWhere( sc );
            if( sqlWhere != null )
                sqlStatement = sqlStatement.concat( " AND " + sqlWhere );
            // ORDER BY is appended after the optional AND condition because SQL requires it to
            // come after the where clause. Rows therefore arrive in picking line order.
            sqlStatement = sqlStatement.concat( " ORDER BY PICKINGLINENUMBER" );
            stmt = con.prepareStatement(sqlStatement);
            if( sqlWhere != null )
                doBindVariables( stmt, sc );
            // 3. execute stmt
            rs = stmt.executeQuery();
            // 4. process rs
            al = new ArrayList<PickListPickingSequence>( rs.getFetchSize() );
            while( rs.next() ) {
                PickListPickingSequence plps = new PickListPickingSequence( rs.getLong( 1 ) );
                fromRSToPickListPickingSequence( rs, plps );
                al.add( plps );
            }
        } catch( Exception e ) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close( rs, stmt );
        }
        // 5. return al
        return al;
    }
}
