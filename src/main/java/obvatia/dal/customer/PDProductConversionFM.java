/*
 * Persists the links between a product conversion and pairs of source and destination finishing
 * methods, as a child delegate whose parent is the product conversion. The inherited child
 * machinery receives the insert, update and delete SQL, while loadAll, load and createOrStore here
 * read and bind columns in the order those statements use. loadAll also brings back each finishing
 * method's code, which load does not. updateFinishingMethodID rewrites finishing method IDs on the
 * links of one conversion in a single statement.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ProductConversion;
import obvatia.bl.customer.ProductConversionFM;
import obvatia.bl.product.FinishingMethod;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDProductConversionFM extends PDPOChild<ProductConversionFM> implements IPDProductConversionFM {

    public PDProductConversionFM(){
        super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
    }

    /**
     * Single-record select used by load; it returns IDs only, no finishing method codes.
     */
    private static final String LOAD =  getSQLSelectOneRecord();


    @Override
    public ArrayList loadAll(long parentID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmtLoadAll = null;
        ResultSet rs = null;
        ArrayList al = null;
        try {
            stmtLoadAll = con.prepareStatement(getSQLSelectAll());
            stmtLoadAll.setLong(1, parentID);
            rs = stmtLoadAll.executeQuery();
            al = new ArrayList();
            long id;
            while (rs.next()) {
                id = rs.getLong(1);
                // The index is moved past column 1, which was already read into id.
                int index = 1;
                index++;
                ProductConversionFM productconversionfm = new ProductConversionFM(id);
                productconversionfm.setProductConversion(new ProductConversion(rs.getLong(index++)));
                productconversionfm.setSourceFM(new FinishingMethod(rs.getLong(index++)));
                productconversionfm.getSourceFM().setCode(rs.getString(index++));
                productconversionfm.setDestinationFM(new FinishingMethod(rs.getLong(index++)));
                productconversionfm.getDestinationFM().setCode(rs.getString(index++));
                productconversionfm.setSystemUserID(rs.getLong(index++));
                productconversionfm.setTimestamp(rs.getTimestamp(index++));
                al.add(productconversionfm);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            // Closing failures go to the same handler, so they do not escape the finally block
            // unless the handler throws.
            try {
                DbUtils.close(rs);
                if (stmtLoadAll != null) {
                    stmtLoadAll.close();
                }
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        return al;
    }

    @Override
    public void load(ProductConversionFM productconversionfm) throws ServerArchipelException {
        int index = 1;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = con.prepareStatement(LOAD);
            stmt.setLong(index, productconversionfm.getID());
            index++;
            rs = stmt.executeQuery();
            if (rs.next()) {
                index = 2;
                productconversionfm.setProductConversion(new ProductConversion(rs.getLong(index++)));
                productconversionfm.setSourceFM(new FinishingMethod(rs.getLong(index++)));
                productconversionfm.setDestinationFM(new FinishingMethod(rs.getLong(index++)));
                productconversionfm.setSystemUserID(rs.getLong(index++));
                productconversionfm.setTimestamp(rs.getTimestamp(index++));
            } else {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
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
    }

    /**
     * Binds and runs the insert or update for one link. On create the next PRODUCTCONVERSIONFM ID
     * is fetched, set on the object and bound first, so a link with conversion 7, source 3 and
     * destination 4 binds new ID, 7, 3, 4, user, now at positions 1 to 6; on update those last
     * five go to 1 to 5 and the link ID to 6. The conversion and both finishing methods must be
     * set, since their IDs are read without null checks. Returns the new ID on create, 0 on
     * update.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws SQLException {
        long id = 0;
        ProductConversionFM productconversionfm = (ProductConversionFM) po;
        int index = 1;
        if (createOperation) {
            try {
                id = getTableNextID(Transaction.getConnection(), "PRODUCTCONVERSIONFM");
            } catch (Exception ex) {
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            productconversionfm.setID(id);
            stmt.setLong(index++, productconversionfm.getID());
        }
        stmt.setLong(index++, productconversionfm.getProductConversion().getID());
        stmt.setLong(index++, productconversionfm.getSourceFM().getID() );
        stmt.setLong(index++, productconversionfm.getDestinationFM().getID() );
        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        if (!createOperation) {
            stmt.setLong(index++, po.getID());
        }
        int rows = stmt.executeUpdate();
        // An update matching no row means no link has this ID and is raised with the NO_DATA_FOUND
        // code.
        if (!createOperation && rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        return id;
    }


    @Override
    public long create(PreparedStatement stmt, long parentID, ProductConversionFM po, long sysUserID) throws SQLException {        
        return createOrStore(stmt, po, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, long parentID, ProductConversionFM po, long sysUserID) throws SQLException {
        createOrStore(stmt, po, sysUserID, false);
    }

    @Override
    public long getParentID(PersistentObject po) {
        ProductConversionFM productconversionfm = (ProductConversionFM)po;
        if (productconversionfm.getProductConversion() == null) {
            return -1;
        }
        return productconversionfm.getProductConversion().getID();
    }

    @Override
    public String getErrorMessage(PersistentObject po) {
        ProductConversionFM productconversionfm = (ProductConversionFM)po;
        return productconversionfm.toString();
    }

    /**
     * The single parameter is the parent conversion ID; the columns are in the order loadAll reads
     * them.
     */
    private static String getSQLSelectAll() {
        return " select PRODUCTCONVERSIONFM_ID, " +
               "        PRODUCTCONVERSION_ID, " +
               "        SOURCEFINMETHOD_ID, " +
               "        SOURCEFM.CODE, " +
               "        DESTINATIONFINMETHOD_ID, " +
               "        DESTINATIONFM.CODE, " +
               "        PCFM.SYSTEMUSER_ID, " +
               "        PCFM.TIMESTAMP " +
               " from PRODUCTCONVERSIONFM PCFM, " +
               "      FINISHINGMETHOD SOURCEFM, " +
               "      FINISHINGMETHOD DESTINATIONFM " +
               " where PRODUCTCONVERSION_ID = ? " +
               "   and SOURCEFM.FINISHINGMETHOD_ID = SOURCEFINMETHOD_ID " +
               "   and DESTINATIONFM.FINISHINGMETHOD_ID = DESTINATIONFINMETHOD_ID";
    }
    private static String getSQLSelectOneRecord() {
        return  " select PRODUCTCONVERSIONFM_ID, " +
                "        PRODUCTCONVERSION_ID, " +
                "        SOURCEFINMETHOD_ID, " +
                "        DESTINATIONFINMETHOD_ID, " +
                "        SYSTEMUSER_ID, " +
                "        TIMESTAMP " +
                " from PRODUCTCONVERSIONFM " +
                " where PRODUCTCONVERSIONFM_ID = ? ";
    }

    private static String getSQLInsert() {
        return  " insert into PRODUCTCONVERSIONFM " +
                " (PRODUCTCONVERSIONFM_ID, PRODUCTCONVERSION_ID, SOURCEFINMETHOD_ID, DESTINATIONFINMETHOD_ID, SYSTEMUSER_ID, TIMESTAMP ) " +
                " values ( " + getParams(6) + " )";
    }

    /**
     * The link ID is last, matching the update bindings in createOrStore.
     */
    private static String getSQLUpdate() {
        return  " update PRODUCTCONVERSIONFM " +
                " set  PRODUCTCONVERSION_ID = ?, SOURCEFINMETHOD_ID = ?, DESTINATIONFINMETHOD_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
                " where PRODUCTCONVERSIONFM_ID = ? ";
    }

    private static String getSQLDelete() {
        return  " delete from PRODUCTCONVERSIONFM where PRODUCTCONVERSIONFM_ID = ? ";
    }

    private static String getLockAndGetUpdateInfo() {
        return  " select SYSTEMUSER_ID, TIMESTAMP from PRODUCTCONVERSIONFM " +
                " where PRODUCTCONVERSIONFM_ID = ? for update ";
    }


    @Override
    public int updateFinishingMethodID(long productConversionId, long oldSourceFinMethodId, long oldDestinationFinMethodId, long newFinMethodId) throws ServerArchipelException {
        PreparedStatement stmt = null;
        try {
            String sqlStatement = "update PRODUCTCONVERSIONFM pcfm" +
                (oldSourceFinMethodId > 0 ? " set pcfm.SOURCEFINMETHOD_ID = ?" : "") +
                (oldDestinationFinMethodId > 0 ? " set pcfm.DESTINATIONFINMETHOD_ID = ?" : "") +
                ", pcfm.SYSTEMUSER_ID = ?, pcfm.TIMESTAMP = ? " +
                "where pcfm.PRODUCTCONVERSION_ID = ?" + 
                (oldSourceFinMethodId > 0 ? " and pcfm.SOURCEFINMETHOD_ID = ?" : "") +
                (oldDestinationFinMethodId > 0 ? " and pcfm.DESTINATIONFINMETHOD_ID = ?" : "");
            stmt = Transaction.getConnection().prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, newFinMethodId);
            // The user comes from the session profile, not from a parameter as in createOrStore.
            stmt.setLong(idx++, getSession().getSysUserProfile().getID());
            stmt.setDate(idx++, new Date(System.currentTimeMillis()));
            stmt.setLong(idx++, productConversionId);
            // The old ID bound for the WHERE is the source one when positive, otherwise the
            // destination one when positive, otherwise -1.
            stmt.setLong(idx++, (oldSourceFinMethodId > 0 ? oldSourceFinMethodId : (oldDestinationFinMethodId > 0 ? oldDestinationFinMethodId : -1)));
            return stmt.executeUpdate();
        } catch(Exception e) {
            ExceptionHandlerServer.handle(e);
            return 0;
        } finally {
            DbUtils.close(stmt);
        }
    }

}
