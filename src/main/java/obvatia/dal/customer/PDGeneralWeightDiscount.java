/*
 * Persists GENERALWEIGHTDISCOUNT rows, which tie a discount, a soil flag and start and
 * ratification data to a weighing category under a general discount list. The parent class
 * receives the INSERT, UPDATE and DELETE text from the constructor, and the LOAD query is set
 * there as well. create and store fill those statements parameter by parameter. load refills one
 * object by its ID, and getInfoCollection builds every row of one list together with its category
 * code and description. In every bind and read, the running idx counter must follow the column
 * order of the SQL exactly.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.GeneralDiscountList;
import obvatia.bl.customer.GeneralWeightDiscount;
import obvatia.bl.product.WeighingCategory;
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
public final class PDGeneralWeightDiscount extends PDPOChild<GeneralWeightDiscount>
    implements IPDGeneralWeightDiscount {

    /**
     * The INSERT and the UPDATE each take 11 parameters. In the UPDATE the row ID comes last, for
     * the WHERE clause. LOAD also reads the two creation columns, which neither statement writes.
     */
    public PDGeneralWeightDiscount() {
        super("insert into GENERALWEIGHTDISCOUNT (generalweightdiscount_id, "+
                "generaldiscountlist_id, weighingcategory_id, soil, discount, "+
                "startdate, systemuser_id, timestamp, ratificationstartdate, ratificationuser_id, ratificationtimestamp) "+
                "values ("+getParams(11)+")",
                "update GENERALWEIGHTDISCOUNT set generaldiscountlist_id = ?, "+
                "weighingcategory_id = ?, soil = ?, discount = ?, "+
                "startdate = ?, systemuser_id = ?, timestamp = ?, ratificationstartdate = ?, ratificationuser_id = ?, ratificationtimestamp = ? "+
                "where generalweightdiscount_id = ? ",
                "delete from GENERALWEIGHTDISCOUNT where generalweightdiscount_id = ? ");
        LOAD= "select generalweightdiscount_id, "+
        "generaldiscountlist_id, weighingcategory_id, soil, discount, "+
        "startdate, systemuser_id, timestamp, ratificationstartdate, ratificationuser_id, ratificationtimestamp, creationuser_id, creationtimestamp from GENERALWEIGHTDISCOUNT "+
        "where generalweightdiscount_id = ? ";
    }

    /**
     * Fills the UPDATE prepared by the parent. Parameters 1 to 10 are the SET columns in order,
     * and parameter 11 is the row ID.
     */
    @Override
    public void store(PreparedStatement stmt, long parentID,
            GeneralWeightDiscount gwd, long sysUserID)
    throws SQLException {
        int idx = 1;
        stmt.setLong(idx++, parentID);
        stmt.setLong(idx++, gwd.getWeighingCategory().getID());
        stmt.setString(idx++, gwd.isSoil()?"Y":"N");
        stmt.setDouble(idx++, gwd.getDiscount());
        stmt.setDate(idx++, gwd.getStartDate());
        stmt.setLong(idx++, sysUserID);
        // The stored timestamp is the current time, not the object's own timestamp.
        stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
        stmt.setDate(idx++, gwd.getRatificationStartDate());
        // A ratification user ID of 0 means none, so the column is written as SQL NULL instead.
        if (gwd.getRatificationUserID() != 0)
            stmt.setLong(idx++, gwd.getRatificationUserID());
        else
            stmt.setNull(idx++, java.sql.Types.NUMERIC);
        stmt.setTimestamp(idx++, gwd.getRatificationTimestamp());
        stmt.setLong(idx++, gwd.getID());
        // A count of zero means no row has this ID, and that is reported as NO_DATA_FOUND.
        int rows = stmt.executeUpdate();
        if (rows ==0)
            throw new SQLException("","",ExceptionHandlerServer.NO_DATA_FOUND);
    }

    /**
     * Fills the given object in place from the row that matches its ID. Any failure, including a
     * missing row, is passed to ExceptionHandlerServer.handle.
     */
    @Override
    public void load(GeneralWeightDiscount gwd) throws ServerArchipelException {
        Connection conn = null;
        PreparedStatement stmt = null;
        long sysUserID = 0;
        ResultSet rs = null;
        try{
            conn = Transaction.getConnection();
            stmt = conn.prepareStatement(LOAD);
            // After idx++ binds the ID, idx is 2, so reading starts at column 2 and skips the ID
            // column that was already known.
            int idx = 1;
            stmt.setLong(idx++,gwd.getID());
            rs = stmt.executeQuery();
            if (!rs.next())
                throw new SQLException("","",ExceptionHandlerServer.NO_DATA_FOUND);

            gwd.setGeneralDiscountList(new GeneralDiscountList(rs.getLong(idx++)));
            gwd.setWeighingCategory(new WeighingCategory(rs.getLong(idx++)));
            gwd.setSoil("Y".equals(rs.getString(idx++))?true:false);
            gwd.setDiscount(rs.getDouble(idx++));
            gwd.setStartDate(rs.getDate(idx++));
            gwd.setSystemUserID(rs.getLong(idx++));
            gwd.setTimestamp(rs.getTimestamp(idx++));
            gwd.setRatificationStartDate(rs.getDate(idx++));
            gwd.setRatificationUserID(rs.getLong(idx++));
            gwd.setRatificationTimestamp(rs.getTimestamp(idx++));
            gwd.setCreationUserID(rs.getLong(idx++));
            gwd.setCreationTimestamp(rs.getTimestamp(idx++));
            // Runs after all columns are read, on the category that was built from its ID alone.
            genericLoadInfo(gwd.getWeighingCategory());
        }
        catch (Exception ex){
            ExceptionHandlerServer.handle(ex);
        }
        finally{
            // Only the result set and the statement are closed here. The connection comes from
            // Transaction.
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Takes the next ID for the table, writes it into the object, and binds all 11 INSERT
     * parameters in column order. parentID fills generaldiscountlist_id.
     */
    @Override
    public long create(PreparedStatement stmt, long parentID,
            GeneralWeightDiscount gwd, long sysUserID)
    throws SQLException {
        long id = 0;
        try {
            id = getTableNextID(Transaction.getConnection(),
                    "GENERALWEIGHTDISCOUNT");
        }
        catch (Exception ex){
            // Any failure to get the ID is turned into an SQLException that carries the localized
            // message, which keeps the declared throws clause.
            throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
        }
        int idx=1;
        stmt.setLong(idx++, id);
        // The ID is set on the object before the insert runs. The caller can read it from the
        // object as well as from the return value.
        gwd.setID(id);
        stmt.setLong(idx++, parentID);
        stmt.setLong(idx++, gwd.getWeighingCategory().getID());
        stmt.setString(idx++, gwd.isSoil()?"Y":"N");
        stmt.setDouble(idx++, gwd.getDiscount());
        stmt.setDate(idx++, gwd.getStartDate());
        stmt.setLong(idx++, sysUserID);
        stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
        stmt.setDate(idx++, gwd.getRatificationStartDate());
        if (gwd.getRatificationUserID() != 0)
            stmt.setLong(idx++, gwd.getRatificationUserID());
        else
            stmt.setNull(idx++, java.sql.Types.NUMERIC);
        stmt.setTimestamp(idx++, gwd.getRatificationTimestamp());
        stmt.execute();
        return id;
    }

    @Override
    public ArrayList getCollection(SelectionCriteria obj) throws ServerArchipelException {
        return null;
    }

    /**
     * Returns every discount of one list, joined to its weighing category for the code and a
     * description. A list with no rows gives an empty list. If the query fails, the result depends
     * on ExceptionHandlerServer.handle.
     */
    public ArrayList getInfoCollection(long generalDiscountListID)
    throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        getSession().getCurrentLanguage().getID();
        WeighingCategory wc = null;
        try {
            String sqlStatement = "SELECT A.GENERALWEIGHTDISCOUNT_ID, "+
                "A.GENERALDISCOUNTLIST_ID, A.WEIGHINGCATEGORY_ID, A.SOIL,"+
                " A.STARTDATE, A.DISCOUNT,"+
                " A.SYSTEMUSER_ID, A.TIMESTAMP, WEIGHINGCATEGORY.CODE,"+
                " "+PDPOChild.getCFsDescriptionSubSelect("WEIGHINGCATEGORY.WEIGHINGCATEGORY_ID", "WEIGHINGCATEGORY")+", A.RATIFICATIONSTARTDATE,"+
                " A.RATIFICATIONUSER_ID, A.RATIFICATIONTIMESTAMP, A.CREATIONUSER_ID, A.CREATIONTIMESTAMP"+
                " FROM GENERALWEIGHTDISCOUNT A, WEIGHINGCATEGORY"+
                " WHERE A.GENERALDISCOUNTLIST_ID = ? and "+
                " A.WEIGHINGCATEGORY_ID = WEIGHINGCATEGORY.WEIGHINGCATEGORY_ID ";
            stmt = con.prepareStatement(sqlStatement);
            // Parameter 1 is the current language ID, which the description subselect placed
            // before the WHERE clause uses. The list ID is therefore parameter 2.
            stmt.setLong(1, getSession().getCurrentLanguage().getID());
            stmt.setLong(2, generalDiscountListID);
            rs = stmt.executeQuery();
            // The initial capacity is taken from the driver's fetch size, and the list grows as
            // rows are added.
            al = new ArrayList(rs.getFetchSize());
            while(rs.next()){
                int idx = 1;
                GeneralWeightDiscount gwd = new GeneralWeightDiscount(rs.getLong(idx++));
                gwd.setGeneralDiscountList(new GeneralDiscountList(rs.getLong(idx++)));
                wc = new WeighingCategory(rs.getLong(idx++));
                gwd.setSoil("Y".equals(rs.getString(idx++))?true:false);
                gwd.setStartDate(rs.getDate(idx++));
                gwd.setDiscount(rs.getDouble(idx++));
                gwd.setSystemUserID(rs.getLong(idx++));
                gwd.setTimestamp(rs.getTimestamp(idx++));
                wc.setCode(rs.getString(idx++));
                // The description column is read in the session's current language only.
                wc.setAllDescriptions(getSession().getCurrentLanguage(), rs.getString(idx++));
                gwd.setWeighingCategory(wc);
                gwd.setRatificationStartDate(rs.getDate(idx++));
                gwd.setRatificationUserID(rs.getLong(idx++));
                gwd.setRatificationTimestamp(rs.getTimestamp(idx++));
                gwd.setCreationUserID(rs.getLong(idx++));
                gwd.setCreationTimestamp(rs.getTimestamp(idx++));
                al.add(gwd);
            }
        }
        catch(Exception e){
            ExceptionHandlerServer.handle(e);
        }
        finally{
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    @Override
    public ArrayList loadAll(long customerID)
    throws ServerArchipelException {
        // The argument is passed straight through as the general discount list ID.
        return getInfoCollection(customerID);
    }

    /**
     * Builds a message from a localized prefix followed by code/soil/start date/discount. For
     * example, code A1, soil true and discount 5.0 give A1/true/<start date>/5.0 after the prefix.
     */
    @Override
    protected String getErrorMessage(PersistentObject po) {
        GeneralWeightDiscount gwd = (GeneralWeightDiscount) po;
        return getResourceBundle().getString("msgGeneralWeightDiscount")+
        gwd.getWeighingCategory().getCode()+"/"+gwd.isSoil()+"/"+gwd.getStartDate()+"/"+gwd.getDiscount();
    }

    /**
     * The parent is the discount list, whose ID fills generaldiscountlist_id.
     */
    @Override
    protected long getParentID(PersistentObject po) {
        GeneralWeightDiscount gwd = (GeneralWeightDiscount) po;
        return gwd.getGeneralDiscountList().getID();
    }



}
