/*
 * Persists GENERALWEIGHTPRICE rows, where each row holds a price for a weighing category and soil
 * flag under a general price list, with start, ratification and creation data. The constructor
 * hands the INSERT, UPDATE and DELETE text to the parent class and sets LOAD. Each of the store
 * and create overloads binds parameters in exact column order, and the shorter forms take the
 * parent ID from the object's price list. getInfoCollection lists one price list, can narrow it by
 * SelectionCriteria through getSQLWhere and doBindVariables, and marks which row per category and
 * soil is the latest price already in effect. getDBColumnByProperty maps property names to the
 * column expressions used in that query.
 */
package obvatia.dal.customer;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralWeightPrice;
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
public final class PDGeneralWeightPrice extends PDPOChild<GeneralWeightPrice>
implements IPDGeneralWeightPrice
{

    /**
     * The INSERT and the UPDATE each take 11 parameters, with the ID last in the UPDATE. LOAD also
     * returns the creation user and timestamp.
     */
    public PDGeneralWeightPrice() {
        super("insert into GENERALWEIGHTPRICE (generalweightprice_id, "+
                "generalpricelist_id, weighingcategory_id, soil, price, "+
                "startdate \t, systemuser_id, timestamp, ratificationstartdate, ratificationuser_id, ratificationtimestamp) "+
                "values ("+getParams(11)+")",
                "update GENERALWEIGHTPRICE set generalpricelist_id = ?, "+
                "weighingcategory_id = ?, soil = ?, price = ?, "+
                "startdate = ?, systemuser_id = ?, timestamp = ?, ratificationstartdate = ?, ratificationuser_id = ?, ratificationtimestamp = ? "+
                "where generalweightprice_id = ? ",
                "delete from GENERALWEIGHTPRICE where generalweightprice_id = ? ");
        LOAD = "select generalweightprice_id, "+
        "generalpricelist_id, weighingcategory_id, soil, price, "+
        "startdate , systemuser_id, timestamp, ratificationstartdate, ratificationuser_id, ratificationtimestamp, creationuser_id, creationtimestamp from GENERALWEIGHTPRICE "+
        "where generalweightprice_id = ? ";
    }

    /**
     * Uses the ID of the object's own price list as the parent and delegates to the four-argument
     * store.
     */
    @Override
    public void store(PreparedStatement stmt, GeneralWeightPrice obj,
            long sysUserID) throws Exception {
        store(stmt,obj.getGeneralPriceList().getID(),obj,sysUserID);
    }

    /**
     * Binds the 10 SET columns in order and then the ID as parameter 11. The timestamp written is
     * the current time.
     */
    @Override
    public void store(PreparedStatement stmt, long parentID,
            GeneralWeightPrice gwp, long sysUserID)
    throws SQLException {
        int idx = 1;
        stmt.setLong(idx++, parentID);
        stmt.setLong(idx++, gwp.getWeighingCategory().getID());
        stmt.setString(idx++, gwp.isSoil()?"Y":"N");
        stmt.setDouble(idx++, gwp.getPrice());
        stmt.setDate(idx++, gwp.getStartDate());
        stmt.setLong(idx++, sysUserID);
        stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
        stmt.setDate(idx++, gwp.getRatificationStartDate());
        // A ratification user ID of 0 is stored as SQL NULL.
        if (gwp.getRatificationUserID() != 0)
            stmt.setLong(idx++, gwp.getRatificationUserID());
        else
            stmt.setNull(idx++, java.sql.Types.NUMERIC);
        stmt.setTimestamp(idx++, gwp.getRatificationTimestamp());
        stmt.setLong(idx++, gwp.getID());
        // If no row was updated, the ID does not exist, and that is signalled as NO_DATA_FOUND.
        int rows = stmt.executeUpdate();
        if (rows ==0)
            throw new SQLException("","",
                    ExceptionHandlerServer.NO_DATA_FOUND);
    }

    /**
     * Refills the object in place from the row with its ID. Errors, including a missing row, are
     * passed to ExceptionHandlerServer.handle.
     */
    @Override
    public void load(GeneralWeightPrice gwp)
    throws ServerArchipelException {
        Connection conn = null;
        PreparedStatement stmt = null;
        long sysUserID = 0;
        ResultSet rs = null;
        try{
            conn = Transaction.getConnection();
            stmt = conn.prepareStatement(LOAD);
            // Binding the ID moves idx to 2, so the reads below start after the ID column.
            int idx = 1;
            stmt.setLong(idx++,gwp.getID());
            rs = stmt.executeQuery();
            if (!rs.next())
                throw new SQLException("","",
                        ExceptionHandlerServer.NO_DATA_FOUND);

            gwp.setGeneralPriceList(new GeneralPriceList(rs.getLong(idx++)));
            gwp.setWeighingCategory(new WeighingCategory(rs.getLong(idx++)));
            gwp.setSoil("Y".equals(rs.getString(idx++))?true:false);
            gwp.setPrice(rs.getDouble(idx++));
            gwp.setStartDate(rs.getDate(idx++));
            gwp.setSystemUserID(rs.getLong(idx++));
            gwp.setTimestamp(rs.getTimestamp(idx++));
            gwp.setRatificationStartDate(rs.getDate(idx++));
            gwp.setRatificationUserID(rs.getLong(idx++));
            gwp.setRatificationTimestamp(rs.getTimestamp(idx++));
            gwp.setCreationUserID(rs.getLong(idx++));
            gwp.setCreationTimestamp(rs.getTimestamp(idx++));
            // Runs only after every column has been read, on the category built from its ID.
            genericLoadInfo(gwp.getWeighingCategory());
        }
        catch (Exception ex){
            ExceptionHandlerServer.handle(ex);
        }
        finally{
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Does the same work as the four-argument create, but the parent ID comes from the object's
     * price list. An error from getTableNextID propagates unchanged, because this overload
     * declares Exception.
     */
    @Override
    public long create(PreparedStatement stmt, GeneralWeightPrice gwp,
            long sysUserID) throws Exception {
        long id = 0;
        id = getTableNextID(Transaction.getConnection(),
                "GENERALWEIGHTPRICE");
        int idx=1;
        stmt.setLong(idx++, id);
        // The new ID is stored on the object before the insert executes, so the object carries it
        // even though the insert has not yet run.
        gwp.setID(id);
        stmt.setLong(idx++, gwp.getGeneralPriceList().getID());
        stmt.setLong(idx++, gwp.getWeighingCategory().getID());
        stmt.setString(idx++, gwp.isSoil()?"Y":"N");
        stmt.setDouble(idx++, gwp.getPrice());
        stmt.setDate(idx++, gwp.getStartDate());
        stmt.setLong(idx++, sysUserID);
        stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
        stmt.setDate(idx++, gwp.getRatificationStartDate());
        if (gwp.getRatificationUserID() != 0)
            stmt.setLong(idx++, gwp.getRatificationUserID());
        else
            stmt.setNull(idx++, java.sql.Types.NUMERIC);
        stmt.setTimestamp(idx++, gwp.getRatificationTimestamp());
        stmt.execute();
        return id;
    }

    /**
     * The parent ID is given by the caller. A failure to get the next ID becomes an SQLException
     * with a localized message.
     */
    @Override
    public long create(PreparedStatement stmt, long parentID,
            GeneralWeightPrice gwp, long sysUserID)
    throws SQLException {
        long id = 0;
        try {
            id = getTableNextID(Transaction.getConnection(),
                    "GENERALWEIGHTPRICE");
        }
        catch (Exception ex){
            throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
        }
        int idx=1;
        stmt.setLong(idx++, id);
        gwp.setID(id);
        stmt.setLong(idx++, parentID);
        stmt.setLong(idx++, gwp.getWeighingCategory().getID());
        stmt.setString(idx++, gwp.isSoil()?"Y":"N");
        stmt.setDouble(idx++, gwp.getPrice());
        stmt.setDate(idx++, gwp.getStartDate());
        stmt.setLong(idx++, sysUserID);
        stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
        stmt.setDate(idx++, gwp.getRatificationStartDate());
        if (gwp.getRatificationUserID() != 0)
            stmt.setLong(idx++, gwp.getRatificationUserID());
        else
            stmt.setNull(idx++, java.sql.Types.NUMERIC);
        stmt.setTimestamp(idx++, gwp.getRatificationTimestamp());
        stmt.execute();
        return id;
    }

    @Override
    public ArrayList getCollection(SelectionCriteria obj) throws ServerArchipelException {
        return null;
    }

    /**
     * Returns the whole price list with no extra filter.
     */
    public ArrayList getInfoCollection(long generalPriceListID)
    throws ServerArchipelException{
        return getInfoCollection(generalPriceListID,null);
    }

    /**
     * Every row is built with its weighing category code and a description in the current
     * language. A lastActiveDefinedPrice flag is set on each row. The list is empty when nothing
     * matches.
     */
    public ArrayList getInfoCollection(long generalPriceListID, SelectionCriteria sc)
    throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        getSession().getCurrentLanguage().getID();
        try {
            // the trailing CASE column is 1 for the latest price already in effect
            String sqlStatement = "SELECT A.GENERALWEIGHTPRICE_ID, A.GENERALPRICELIST_ID, "+
            "A.WEIGHINGCATEGORY_ID, WEIGHINGCATEGORY.CODE, "+PDPOChild.getCFsDescriptionSubSelect("WEIGHINGCATEGORY.WEIGHINGCATEGORY_ID","WEIGHINGCATEGORY")+", A.SOIL, "+
            "A.STARTDATE, A.PRICE,A.SYSTEMUSER_ID,A.TIMESTAMP, A.RATIFICATIONSTARTDATE, A.RATIFICATIONUSER_ID, A.RATIFICATIONTIMESTAMP, A.CREATIONUSER_ID, A.CREATIONTIMESTAMP, CASE  A.STARTDATE \n" +
            "                          WHEN  (SELECT MAX(GPS.STARTDATE)\n" +
            "                                FROM GENERALWEIGHTPRICE GPS\n" +
            "                                WHERE GPS.STARTDATE <= SYSDATE\n" +
            "                                AND GPS.GENERALPRICELIST_ID = A.GENERALPRICELIST_ID\n" +
            "                                AND GPS.WEIGHINGCATEGORY_ID = A.WEIGHINGCATEGORY_ID\n" +
            "                                AND GPS.SOIL = A.SOIL \n" +
            "                                ) \n" +
            "                           THEN 1\n" +
            "                           ELSE 0\n" +
            "                           END "+
            "FROM GENERALWEIGHTPRICE A, WEIGHINGCATEGORY "+
            "WHERE A.GENERALPRICELIST_ID = ? AND "+
            " A.WEIGHINGCATEGORY_ID = WEIGHINGCATEGORY.WEIGHINGCATEGORY_ID ";
            // A null result means the criteria add no condition, so only the price list filter
            // applies.
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null)
                sqlStatement = sqlStatement.concat(" AND "+sqlWhere);
            // Rows are ordered by category code, and within each code the newest start date comes
            // first.
            sqlStatement = sqlStatement + " ORDER BY WEIGHINGCATEGORY.CODE ASC, A.STARTDATE DESC";

            stmt = con.prepareStatement(sqlStatement);
            // Parameter 1 is the language ID used by the description subselect and parameter 2 is
            // the price list ID. Any criteria values therefore start at index 3.
            stmt.setLong(1, getSession().getCurrentLanguage().getID());
            stmt.setLong(2, generalPriceListID);
            if (sqlWhere != null)
                doBindVariables(3,stmt,sc);
            rs = stmt.executeQuery();
            al = new ArrayList(rs.getFetchSize());
            while(rs.next()){
                int idx = 1;
                GeneralWeightPrice gwp = new GeneralWeightPrice(rs.getLong(idx++));
                gwp.setGeneralPriceList(new GeneralPriceList(rs.getLong(idx++)));
                WeighingCategory wc = new WeighingCategory(rs.getLong(idx++));
                wc.setCode(rs.getString(idx++));
                // The single description read from the query is wrapped as the category's only
                // description object.
                DescriptionObject dob = new DescriptionObject('U', getSession().getCurrentLanguage(),rs.getString(idx++));
                ArrayList descr = new ArrayList();
                descr.add(dob);
                wc.setAllDescriptions(descr);
                gwp.setWeighingCategory(wc);
                gwp.setSoil("Y".equals(rs.getString(idx++))?true:false);
                gwp.setStartDate(rs.getDate(idx++));
                gwp.setPrice(rs.getDouble(idx++));
                gwp.setSystemUserID(rs.getLong(idx++));
                gwp.setTimestamp(rs.getTimestamp(idx++));
                gwp.setRatificationStartDate(rs.getDate(idx++));
                gwp.setRatificationUserID(rs.getLong(idx++));
                gwp.setRatificationTimestamp(rs.getTimestamp(idx++));
                gwp.setCreationUserID(rs.getLong(idx++));
                gwp.setCreationTimestamp(rs.getTimestamp(idx++));
                // The flag is true when the row's start date equals the greatest start date not
                // after today for the same list, category and soil. For example, with two past
                // start dates D1 < D2 and one future D3, only D2 is flagged. Two rows that share
                // that same date would both be flagged.
                gwp.setLastActiveDefinedPrice((rs.getInt(idx++) == 1) ? true : false);
                // Runs once for each row, on that row's category, after its code and description
                // have been set.
                genericLoadInfo(gwp.getWeighingCategory());
                al.add(gwp);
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
        // The argument is passed straight through as the general price list ID.
        return getInfoCollection(customerID,null);
    }

    /**
     * The criteria are added to the query by the overload with two arguments.
     */
    @Override
    public ArrayList loadAll(long customerID,SelectionCriteria sc)
    throws ServerArchipelException {
        return getInfoCollection(customerID,sc);
    }


    /**
     * Builds a message from a localized prefix followed by code/soil/start date/price. For
     * example, code B2, soil false and price 12.5 give B2/false/<start date>/12.5.
     */
    @Override
    protected String getErrorMessage(PersistentObject po) {
        GeneralWeightPrice gwp = (GeneralWeightPrice) po;
        return getResourceBundle().getString("msgGeneralWeightPrice")+
        gwp.getWeighingCategory().getCode()+"/"+gwp.isSoil()+"/"+gwp.getStartDate()+"/"+gwp.getPrice();
    }

    /**
     * The parent is the price list, whose ID fills generalpricelist_id.
     */
    @Override
    protected long getParentID(PersistentObject po) {
        GeneralWeightPrice gwp = (GeneralWeightPrice) po;
        return gwp.getGeneralPriceList().getID();
    }

    /**
     * Matching is exact and case-sensitive. "Code", "Price" and "Start_Date" use mixed case, while
     * the ratification and creation names are in lower case. The returned expressions use the
     * alias A and the table name WEIGHINGCATEGORY, which match the FROM clause of
     * getInfoCollection.
     */
    @Override
    public String getDBColumnByProperty(String property) {
        if ("Code".equals(property))
            return "WEIGHINGCATEGORY.CODE";
        else if ("Price".equals(property))
            return "A.PRICE";
        else if ("Start_Date".equals(property))
            return "A.STARTDATE";
        else if (property.equals("ratificationstartdate"))
            return "A.RATIFICATIONSTARTDATE";
        else if (property.equals("ratificationuser_id"))
            return "A.RATIFICATIONUSER_ID";
        else if (property.equals("ratificationtimestamp"))
            return "A.RATIFICATIONTIMESTAMP";
        else if (property.equals("creationuser_id"))
            return "A.CREATIONUSER_ID";
        else if (property.equals("creationtimestamp"))
            return "A.CREATIONTIMESTAMP";
        // Any name not matched above throws IllegalArgumentException, and the message includes the
        // rejected name.
        throw new IllegalArgumentException("Wrong property : "+property);
    }

}
