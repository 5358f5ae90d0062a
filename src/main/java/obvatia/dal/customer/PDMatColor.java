/*
 * Maps MatColor objects to rows of the MATCOLOR table and back, for the repository layer. Every
 * read query returns the same seven columns in the same order (id, product list per customer id,
 * type, sequence number, color id, system user id, timestamp), and each reader rebuilds a MatColor
 * by column position. A non-null color is wrapped in a Color, which genericLoadInfo then fills in
 * most readers. Writes go through createOrStore, which binds values in the order the insert and
 * update SQL expect. All work uses the connection from Transaction.getConnection(), and read
 * errors go to ExceptionHandlerServer.handle.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.MatColor;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.Color;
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
final public class PDMatColor extends PDPOChild<MatColor> implements IPDMatColor {

    public PDMatColor() {
        // The insert, update and delete SQL come from static helpers because they must be ready
        // before the super constructor runs. They are handed to the base class.
        super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
    }

    @Override
    public ArrayList loadAll(long parentID) throws ServerArchipelException {

        // Returns the rows of one product list per customer. The extra filter is joined with "and"
        // onto the "where 0=0" select. Columns are read by position, so the order must match
        // getSQLSelectAll.
        Connection con = Transaction.getConnection();
        PreparedStatement stmtLoadAll = null;
        ResultSet rs = null;
        ArrayList<MatColor> al = null;

        try {
            stmtLoadAll = con.prepareStatement(getSQLSelectAll() + 
                    " and PRODUCTLISTPERCUSTOMER_ID = ? ");
            stmtLoadAll.setLong(1, parentID);
            rs = stmtLoadAll.executeQuery();

            al = new ArrayList<MatColor>();
            MatColor matcolor;

            while (rs.next()) {
                int index = 1;
                long id = rs.getLong(index++);
                matcolor = new MatColor(id);
                id = rs.getLong(index++);
                // The parent id is wrapped here without a wasNull check.
                matcolor.setProductListPerCustomer(new ProductListPerCustomer(id));

                int matcolortype = rs.getInt(index++);
                matcolor.setMatColorType(matcolortype);

                int sequencenumber = rs.getInt(index++);
                matcolor.setSequenceNumber(sequencenumber);

                id = rs.getLong(index++);
                // getLong returns 0 for SQL NULL, so wasNull is what tells a missing color apart
                // from id 0.
                if (rs.wasNull()) {
                    matcolor.setColor( null);
                } else {
                    matcolor.setColor( new Color(id));
                    // Each row that has a color costs one more lookup to fill that Color from its
                    // id.
                    genericLoadInfo (matcolor.getColor());

                }

                id = rs.getLong(index++);
                matcolor.setSystemUserID(id);

                Timestamp timestamp = rs.getTimestamp(index++);
                matcolor.setTimestamp(timestamp);
                al.add(matcolor);
            }

        } catch (Exception e) {
            // If the handler returns instead of throwing, the caller gets the rows read so far.
            // That is null if the failure came before the list was created.
            ExceptionHandlerServer.handle(e);
            return al;
        } finally {
            try {
                DbUtils.close(rs);
                // The result set is closed first, then the statement.
                if (stmtLoadAll != null) {
                    stmtLoadAll.close();
                }
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        return al;
    }

    /**
     * The sql to use in order to select one record
     */
    private static final String LOAD = getSQLSelectOneRecord();

    /** implements load() from specialization */
    @Override
    public void load(MatColor po) throws ServerArchipelException {
        // Fills the given object in place from the row that matches its ID. A missing row becomes
        // an SQLException carrying NO_DATA_FOUND, and that exception is passed to the handler.
        MatColor matcolor;
        int matcolortype;

        int sequencenumber;

        Timestamp timestamp;
        matcolor = po;
        Connection con = Transaction.getConnection();

        // This starting value is replaced by the SYSTEMUSER_ID column further down.
        long sysu = getSysUserID();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = con.prepareStatement(LOAD);
            int pos = 1;


            stmt.setLong(pos, matcolor.getID());
            pos++;

            rs = stmt.executeQuery();
            if (rs.next() == false) {
                // Message and SQL state are empty. The vendor code NO_DATA_FOUND is what marks the
                // row as missing.
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }

            // Reading starts at column 2, skipping MATCOLOR_ID, because the object already holds
            // its id.
            int index = 2;

            long productlistpercustomerID = rs.getLong(index++);
            if (rs.wasNull()) {
                matcolor.setProductListPerCustomer( null);
            } else {
                matcolor.setProductListPerCustomer( new ProductListPerCustomer(productlistpercustomerID));
            }

            matcolortype = rs.getInt(index++);
            matcolor.setMatColorType(matcolortype);

            sequencenumber = rs.getInt(index++);
            matcolor.setSequenceNumber(sequencenumber);

            long colorID = rs.getLong(index++);
            if (rs.wasNull()) {
                matcolor.setColor ( null);
            } else {
                Color c = new Color(colorID);
                genericLoadInfo(c);
                matcolor.setColor( c);
            }

            sysu = rs.getLong(index++);
            matcolor.setSystemUserID(sysu);
            timestamp = rs.getTimestamp(index++);
            matcolor.setTimestamp(timestamp);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return;
    }

    /**
     * It manages both create order and store order 
     * @return id of record created
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation)
            throws SQLException {

        // On an update, id stays 0, so the return value only means something for a create.
        long id = 0;
        MatColor matcolor = (MatColor) po;

        int index = 1;
        // The insert lists MATCOLOR_ID as its first placeholder and the update does not. That
        // shifts every later index by one. On create, the product list is parameter 2 and the
        // timestamp is 7. On update, they are 1 and 6, and the WHERE id is 7.
        if (createOperation) {
            // we need to set id
            // get next id from table
            try {
                // Any failure to get the next id is turned into an SQLException with a localized
                // message.
                id = getTableNextID(Transaction.getConnection(), "MATCOLOR");
            } catch (Exception ex) {
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            // The new id is stored on the object as well as returned, so the caller's object
            // carries it.
            matcolor.setID(id);
            stmt.setLong(index, matcolor.getID());
            index++;
        }

        if (matcolor.getProductListPerCustomer() == null) {
            // Null foreign keys are bound as NUMERIC so the driver knows the column type.
            stmt.setNull(index, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index, matcolor.getProductListPerCustomer().getID());
        }
        index++;

        stmt.setInt(index, matcolor.getMatColorType());
        index++;

        stmt.setInt(index, matcolor.getSequenceNumber());
        index++;

        if (matcolor.getColor() == null) {
            stmt.setNull(index, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index, matcolor.getColor().getID());
        }
        index++;
        stmt.setLong(index, sysUserID);
        index++;


        // The stored timestamp is the current server time, not the one held by the object.
        stmt.setTimestamp(index, new java.sql.Timestamp(System.currentTimeMillis()));
        index++;

        // WHERE MATCOLOR_ID = ?
        if (!createOperation) {
            stmt.setLong(index, po.getID());
            index++;
        }
        int rows = stmt.executeUpdate();
        // Only updates check the row count. Zero rows means no MATCOLOR_ID matched, and this is
        // reported the same way load reports a missing row.
        if (!createOperation) {
            if (rows == 0) {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        }
        return id;
    }

    /*
     * It returns all MatColor records matching the given selection criteria
     */
    @Override
    public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {

        // Returns every MATCOLOR row that matches the selection criteria, or every row when the
        // criteria produce no condition.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;

        try {
            String sqlStatement = getSQLSelectAll();
            String sqlWhere = getSQLWhere(sc);
            // sqlWhere could be null
            if (sqlWhere != null) {
                // Because the base select ends in "where 0=0", prefixing the condition with AND
                // always gives valid SQL.
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }

            stmt = con.prepareStatement(sqlStatement);

            if (sqlWhere != null) {
                // Values are bound only when a condition was appended, since otherwise the
                // statement has no placeholders.
                doBindVariables(stmt, sc);
            }

            rs = stmt.executeQuery();
            // The fetch size only sets the list's starting capacity. The list still grows as rows
            // are added.
            al = new ArrayList(rs.getFetchSize());
            MatColor matcolor;

            while (rs.next()) {
                long id = rs.getLong(1);

                // Reading restarts at column 1, so the value read just above is read again.
                int index = 1;
                id = rs.getLong(index++);
                matcolor = new MatColor(id);


                id = rs.getLong(index++);
                if (rs.wasNull()) {
                    matcolor.setProductListPerCustomer( null);
                } else {
                    matcolor.setProductListPerCustomer( new ProductListPerCustomer(id));
                }

                int matcolortype = rs.getInt(index++);
                matcolor.setMatColorType(matcolortype);

                int sequencenumber = rs.getInt(index++);
                matcolor.setSequenceNumber(sequencenumber);

                id = rs.getLong(index++);
                if (rs.wasNull()) {
                    matcolor.setColor(null);
                } else {
                    Color c = new Color(id);
                    genericLoadInfo(c);
                    matcolor.setColor(c);
                }

                id = rs.getLong(index++);
                matcolor.setSystemUserID(id);

                Timestamp timestamp = rs.getTimestamp(index++);
                matcolor.setTimestamp(timestamp);
                al.add(matcolor);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return al;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;


    }

    @Override
    public MatColor getUnique(long productListPerCustomerID, int matColorType, int sequenceNumber) throws ServerArchipelException {
        // Looks up a row by product list, type and sequence number, and returns null when none
        // matches. Only the first matching row is used. The Color gets just its id here, with no
        // genericLoadInfo call.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        MatColor matColor = null;

        try {
            String sqlStatement = "select mc.matcolor_id, mc.productlistpercustomer_id, mc.matcolortype, mc.sequencenumber, \n"
                    + "       mc.color_id, mc.systemuser_id, mc.timestamp \n"
                    + "from matcolor mc \n"
                    + "where mc.productlistpercustomer_id = ? \n"
                    + "      and mc.matcolortype = ? \n"
                    + "      and mc.sequencenumber = ? ";

            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, productListPerCustomerID);
            stmt.setInt(idx++, matColorType);
            stmt.setInt(idx++, sequenceNumber);

            rs = stmt.executeQuery ();
            if (rs.next()) {
                idx = 1;
                // MATCOLOR_ID, PRODUCTLISTPERCUSTOMER_ID, MATCOLORTYPE, SEQUENCENUMBER, COLOR_ID, SYSTEMUSER_ID, TIMESTAMP
                matColor = new MatColor(rs.getLong(idx++));
                // The parent id is wrapped without a wasNull check.
                matColor.setProductListPerCustomer(new ProductListPerCustomer(rs.getLong(idx++)));
                matColor.setMatColorType(rs.getInt(idx++));
                matColor.setSequenceNumber(rs.getInt(idx++));
                long colorID = rs.getLong(idx++);
                if (rs.wasNull()) {
                    matColor.setColor(null);
                } else {
                    matColor.setColor(new Color(colorID));
                }
                matColor.setSystemUserID(rs.getLong(idx++));
                matColor.setTimestamp(rs.getTimestamp(idx++));
            }

     } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return matColor;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return matColor;
    }
    
    
    @Override
    public long create(PreparedStatement stmt, long parentID, MatColor po, long sysUserID) throws SQLException {
        // parentID is not used. The parent is written from the object's own
        // ProductListPerCustomer.
        return createOrStore(stmt, po, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, long parentID, MatColor po, long sysUserID) throws SQLException {
        // As in create, parentID is not used. The update's WHERE clause uses po's own id.
        createOrStore(stmt, po, sysUserID, false);

    }

    @Override
    public long getParentID(PersistentObject po) {
        // Returns -1 for every object.
        return -1;
    }

    @Override
    public String getErrorMessage(PersistentObject po) {
        // Returns this fixed text whatever the object is.
        return "formatted message here";

    }

    private static String getSQLSelectAll() {
        // "where 0=0" is always true, so callers can append "and ..." conditions without checking
        // whether a WHERE clause already exists.
        return "select MATCOLOR_ID, PRODUCTLISTPERCUSTOMER_ID, MATCOLORTYPE, SEQUENCENUMBER, COLOR_ID, SYSTEMUSER_ID, TIMESTAMP from MATCOLOR where 0=0 ";
    }

    private static String getSQLSelectOneRecord() {
        return "select MATCOLOR_ID, PRODUCTLISTPERCUSTOMER_ID, MATCOLORTYPE, SEQUENCENUMBER, COLOR_ID, SYSTEMUSER_ID, TIMESTAMP from MATCOLOR where MATCOLOR_ID = ?";
    }

    private static String getSQLInsert() {
        // getParams is asked for seven parameters, one per listed column. That count must change
        // whenever a column is added or removed.
        return "insert into MATCOLOR (MATCOLOR_ID, PRODUCTLISTPERCUSTOMER_ID, MATCOLORTYPE, SEQUENCENUMBER, COLOR_ID, SYSTEMUSER_ID, TIMESTAMP ) values ( " + getParams(7) + " )";
    }

    private static String getSQLUpdate() {
        // MATCOLOR_ID comes last, so createOrStore binds the id after the timestamp on updates.
        return "update MATCOLOR set PRODUCTLISTPERCUSTOMER_ID = ?, MATCOLORTYPE = ?, SEQUENCENUMBER = ?, COLOR_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?  where MATCOLOR_ID = ? ";
    }

    private static String getSQLDelete() {
        return "delete from MATCOLOR where MATCOLOR_ID = ? ";
    }

    @Override
    public String getDBColumnByProperty(String property) {
        // Translates a property name from selection criteria into a column name for getSQLWhere.
        // For example, "productlistpercustomer" becomes productlistpercustomer_id. Matching is
        // case-sensitive, so "matcolortype" would reach the exception.
        if ("productlistpercustomer".equals(property)) {
            return "productlistpercustomer_id";
        }
         if ("matColorType".equals (property)) {
            return "matColorType";
        }
         
        // Any property that is not mapped above stops query building with this exception.
        throw new IllegalArgumentException("Wrong property : " + property);
    }
    
}
