/*
 * Maps general repair prices to rows of the GENERALREPAIRPRICE table, each tying a repair type to
 * a general price list with a price, a per-minute price, a start date and ratification data. The
 * constructor hands fixed insert, update and delete statements to PDPOChild and builds a
 * single-row load query. The create and store methods only bind values onto a statement they are
 * given and execute it. Reads join REPAIRTYPE and a description sub-select, so every query binds
 * the session's current language ID before any other parameter, and loadAll flags, per repair
 * type, the row currently in force.
 */
package obvatia.dal.customer;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralRepairPrice;
import obvatia.bl.scan.RepairType;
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

/**
 * Repository for GeneralRepairPrice rows as children of a GeneralPriceList; the parent ID comes
 * either from the object's price list or from an explicit argument.
 */
@Repository
public final class PDGeneralRepairPrice extends PDPOChild<GeneralRepairPrice>
        implements IPDGeneralRepairPrice {

    /**
     * The column order in each statement set here fixes the bind order used by the create and
     * store methods below.
     */
    @SuppressWarnings("unchecked")
	public PDGeneralRepairPrice() {
        // The insert lists 11 columns and getParams(11) supplies 11 placeholders, matching the 11
        // values bound by both create methods; the update has 10 set columns plus the ID in the
        // where clause, so store binds the ID last as the 11th value.
        super(
                    "insert into GENERALREPAIRPRICE (generalrepairprice_id, generalpricelist_id, repairtype_id, price, startdate, priceperminute, systemuser_id, timestamp, ratificationstartdate, ratificationuser_id, ratificationtimestamp) values (" + getParams(11) + ")",
                    "update GENERALREPAIRPRICE set generalpricelist_id = ?, repairtype_id = ?, price = ?, startdate = ?, priceperminute = ?, systemuser_id = ?, timestamp = ?, ratificationstartdate = ?, ratificationuser_id = ?, ratificationtimestamp = ? where generalrepairprice_id = ?",
                    "delete from GENERALREPAIRPRICE where generalrepairprice_id = ?");
        // LOAD has two placeholders: the first sits inside the description sub-select in the
        // select list and takes the language ID, the second is the price row ID; the sub-select
        // comes earlier in the text, so it is bound first.
        LOAD = "select generalrepairprice_id, generalpricelist_id, rt.repairtype_id, price, startdate, priceperminute, grp.systemuser_id, grp.timestamp, "+
               "rt.code, rt.category, rt.selectablefor, " +
               PDPOChild.getCFsDescriptionSubSelect("rt.repairtype_id", "repairtype") + ", " +
               "ratificationstartdate, ratificationuser_id, ratificationtimestamp, creationuser_id, creationtimestamp " +
                " from GENERALREPAIRPRICE grp, REPAIRTYPE rt where rt.repairtype_id = grp.repairtype_id and grp.generalrepairprice_id = ? ";
    }


    /**
     * Fills an object that already carries its ID from the one row LOAD returns; the price list
     * and repair type are created holding only their IDs, and the repair type also gets code,
     * category, selectable-for and one description in the current language.
     */
    @Override
    public void load(GeneralRepairPrice grp) throws
            ServerArchipelException {
        Connection conn = null;
        PreparedStatement stmt = null;

        long sysUserID = 0;
        ResultSet rs = null;

        try {
            int idx;
            conn = Transaction.getConnection();
            stmt = conn.prepareStatement(LOAD);

            stmt.setLong(1, getSession().getCurrentLanguage().getID());
            stmt.setLong(2, grp.getID());

            rs = stmt.executeQuery();

            // A missing row becomes an SQLException with the NO_DATA_FOUND code, which the catch
            // below passes to the exception handler like any other failure.
            if (! rs.next())
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

            // Column 1 is the ID the object already has, so reading starts at column 2; reads
            // follow LOAD's select order, so a column added to LOAD must be read at the same
            // position here.
            idx = 2;

            grp.setGeneralPriceList(new GeneralPriceList(rs.getLong(idx++)));
            grp.setRepairType(new RepairType(rs.getLong(idx++)));
            grp.setPrice(rs.getDouble(idx++));
            grp.setStartDate(rs.getDate(idx++));
            grp.setPricePerMinute(rs.getDouble(idx++));
            grp.setSystemUserID(rs.getLong(idx++));
            grp.setTimestamp(rs.getTimestamp(idx++));
            grp.getRepairType().setCode(rs.getString(idx++));
            grp.getRepairType().setCategory(rs.getInt(idx++));
            grp.getRepairType().setSelectableFor(rs.getInt(idx++));
            grp.getRepairType().addDescription(new DescriptionObject('U',
                    getSession().getCurrentLanguage(), rs.getString(idx++)));
            grp.setRatificationStartDate(rs.getDate(idx++));
            grp.setRatificationUserID(rs.getLong(idx++));
            grp.setRatificationTimestamp(rs.getTimestamp(idx++));
            grp.setCreationUserID(rs.getLong(idx++));
            grp.setCreationTimestamp(rs.getTimestamp(idx++));

        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
            return;
        }finally{
            DbUtils.close(rs, stmt);
        }
    }


    /**
     * Binds the 11 insert values in column order onto stmt, taking the parent from the object's
     * price list, executes it and returns the new ID.
     */
    @Override
    public long create(PreparedStatement stmt, GeneralRepairPrice grp,
            long sysUserID) throws Exception {
        int idx;
        long id = 0;
        // The ID comes from getTableNextID for this table and is set on the object before the
        // insert runs, so the object keeps it even if execute then fails.
        id = getTableNextID(Transaction.getConnection(), "GENERALREPAIRPRICE");
        idx = 1;
        stmt.setLong(idx++, id);
        grp.setID(id);
        stmt.setLong(idx++, grp.getGeneralPriceList().getID());
        stmt.setLong(idx++, grp.getRepairType().getID());
        stmt.setDouble(idx++, grp.getPrice());
        stmt.setDate(idx++, grp.getStartDate());
        stmt.setDouble(idx++, grp.getPricePerMinute());
        stmt.setLong(idx++, sysUserID);
        // The row timestamp is always the current server time, not a value from the object, and
        // the user is the caller's sysUserID.
        stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
        stmt.setDate(idx++, grp.getRatificationStartDate());
        // A ratification user ID of 0 is stored as SQL NULL rather than 0, while the ratification
        // dates are bound exactly as the object holds them.
        if (grp.getRatificationUserID() != 0)
            stmt.setLong(idx++, grp.getRatificationUserID());
        else
            stmt.setNull(idx++, java.sql.Types.NUMERIC);

        stmt.setTimestamp(idx++, grp.getRatificationTimestamp());

        stmt.execute();
        return id;
    }


    /**
     * Same insert as the other create, except the parent is the parentID argument, and a failure
     * to get the next ID becomes an SQLException whose message comes from the bundle key
     * msgFail_to_get_nextID, without the original exception.
     */
    @Override
    public long create(PreparedStatement stmt, long parentID,
                        GeneralRepairPrice grp, long sysUserID) throws SQLException {
        int idx;
        long id = 0;
        try{
            id = getTableNextID(Transaction.getConnection(), "GENERALREPAIRPRICE");
        }catch(Exception ex){
            throw new SQLException (getResourceBundle().getString("msgFail_to_get_nextID"));
        }
        idx = 1;
        stmt.setLong(idx++, id);
        grp.setID(id);
        stmt.setLong(idx++, parentID);
        stmt.setLong(idx++, grp.getRepairType().getID());
        stmt.setDouble(idx++, grp.getPrice());
        stmt.setDate(idx++, grp.getStartDate());
        stmt.setDouble(idx++, grp.getPricePerMinute());
        stmt.setLong(idx++, sysUserID);
        stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
        stmt.setDate(idx++, grp.getRatificationStartDate());
        if (grp.getRatificationUserID() != 0)
            stmt.setLong(idx++, grp.getRatificationUserID());
        else
            stmt.setNull(idx++, java.sql.Types.NUMERIC);

        stmt.setTimestamp(idx++, grp.getRatificationTimestamp());
        stmt.execute();
        return id;
    }


    @Override
    public ArrayList getCollection(SelectionCriteria obj) throws
            ServerArchipelException {
        return null;
    }


    /**
     * Uses the object's own price list ID as the parent and delegates to the four-argument store.
     */
    @Override
    public void store(PreparedStatement stmt, GeneralRepairPrice obj,
            long sysUserID) throws Exception {
        store(stmt, obj.getGeneralPriceList().getID(), obj, sysUserID);
    }


    /**
     * Binds the 10 set values in the update's column order and the row ID last for the where
     * clause; the timestamp is reset to the current time on every update. If no row has that ID,
     * executeUpdate returns 0 and an SQLException with the NO_DATA_FOUND code is thrown.
     */
    @Override
    public void store(PreparedStatement stmt, long parentID, GeneralRepairPrice grp,
            long sysUserID) throws SQLException {
        int idx = 1;

        stmt.setLong(idx++, parentID);
        stmt.setLong(idx++, grp.getRepairType().getID());
        stmt.setDouble(idx++, grp.getPrice());
        stmt.setDate(idx++, grp.getStartDate());
        stmt.setDouble(idx++, grp.getPricePerMinute());
        stmt.setLong(idx++, sysUserID);
        stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
        stmt.setDate(idx++, grp.getRatificationStartDate());
        if (grp.getRatificationUserID() != 0)
            stmt.setLong(idx++, grp.getRatificationUserID());
        else
            stmt.setNull(idx++, java.sql.Types.NUMERIC);
        stmt.setTimestamp(idx++, grp.getRatificationTimestamp());
        stmt.setLong(idx++, grp.getID());

        int rows = stmt.executeUpdate();
        if (rows == 0)
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
    }


    /**
     * The cast requires a GeneralRepairPrice, and the parent is the ID of its general price list.
     */
    @Override
    protected long getParentID(PersistentObject po) {
        GeneralRepairPrice grp = (GeneralRepairPrice) po;
        return grp.getGeneralPriceList().getID();
    }


    /**
     * Joins the bundle text msgGeneralRepairPrice directly, without separator, to list code,
     * repair type code, start date, price and per-minute price split by slashes; codes L1 and R7
     * with price 12.5 and per-minute 0.4 give the prefix, L1/R7/, the start date, then /12.5/0.4.
     */
    @Override
    protected String getErrorMessage(PersistentObject po) {
        GeneralRepairPrice grp = (GeneralRepairPrice) po;
        return getResourceBundle().getString("msgGeneralRepairPrice") +
                grp.getGeneralPriceList().getCode() + "/" +
                grp.getRepairType().getCode() + "/" +
                grp.getStartDate() + "/" +
                grp.getPrice() + "/" +
                grp.getPricePerMinute();
    }

    /**
     * Passes null criteria, so every price of the list is loaded.
     */
    @Override
    public ArrayList loadAll(long generalPriceListID) throws
            ServerArchipelException {
        return loadAll(generalPriceListID, null);
    }


    /**
     * Returns the list's prices joined with their repair types, ordered by repair type code and,
     * within a code, newest start date first.
     */
    @Override
    public ArrayList loadAll(long generalPriceListID, SelectionCriteria sc) throws
            ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        int idx = 0;
        getSession().getCurrentLanguage().getID();
        // The CASE compares each start date with the latest start date not after SYSDATE for the
        // same repair type and list. With rows starting last month, last week and next month, only
        // last week's row gets 1; if all start in the future, MAX is NULL, which equals nothing,
        // so all get 0; two rows sharing the latest date both get 1.
        try {
            // the last column is 1 when the row holds the newest start date already in effect for its repair type
            String sqlStatement = 
                "SELECT A.GENERALREPAIRPRICE_ID, A.GENERALPRICELIST_ID,  A.REPAIRTYPE_ID,REPAIRTYPE.CODE, "
                + PDPOChild.getCFsDescriptionSubSelect("REPAIRTYPE.REPAIRTYPE_ID", "REPAIRTYPE") +
                ", A.STARTDATE, A.PRICE, A.PRICEPERMINUTE, A.SYSTEMUSER_ID,A.TIMESTAMP, REPAIRTYPE.CATEGORY, "+
                "REPAIRTYPE.SELECTABLEFOR, A.RATIFICATIONSTARTDATE, A.RATIFICATIONUSER_ID, A.RATIFICATIONTIMESTAMP, "+
                "A.CREATIONUSER_ID, A.CREATIONTIMESTAMP, CASE "+
                " A.STARTDATE \n "+ 
               " WHEN  (SELECT MAX(GPS.STARTDATE)\n " +
               "       FROM GENERALREPAIRPRICE GPS\n "+
               "        WHERE GPS.STARTDATE <= SYSDATE\n "+
               "      AND GPS.REPAIRTYPE_ID = REPAIRTYPE.REPAIRTYPE_ID " +
               "       AND GPS.GENERALPRICELIST_ID =A.GENERALPRICELIST_ID\n "+
               "       ) \n "+
               "  THEN 1\n "+
               "   ELSE 0\n "+ 
               "  END FROM GENERALREPAIRPRICE A ,REPAIRTYPE "+
               "WHERE A.REPAIRTYPE_ID = REPAIRTYPE.REPAIRTYPE_ID AND " +
               " A.GENERALPRICELIST_ID = ? ";
            
            // Criteria text is added as an extra AND condition after the fixed ones and before
            // ORDER BY, only when it is not null.
            String sqlWhere = getSQLWhere(sc);

            if (sqlWhere != null)
                sqlStatement += " AND " + sqlWhere;
            sqlStatement += " ORDER BY REPAIRTYPE.CODE,A.STARTDATE DESC";
            stmt = con.prepareStatement(sqlStatement);
            // Binds follow placeholder position: language ID in the description sub-select, then
            // the price list ID, then the criteria's own variables from index 3.
            idx = 1;
            stmt.setLong(idx++, getSession().getCurrentLanguage().getID());
            stmt.setLong(idx++, generalPriceListID);
            if (sqlWhere != null) {
                doBindVariables(idx, stmt, sc);
            }

            rs = stmt.executeQuery();
            al = new ArrayList(rs.getFetchSize());

            while (rs.next()) {
                idx = 1;
                GeneralRepairPrice grp = new GeneralRepairPrice(rs.getLong(idx++));
                grp.setGeneralPriceList(new GeneralPriceList(rs.getLong(idx++)));

                RepairType repair = new RepairType(rs.getLong(idx++));
                repair.setCode(rs.getString(idx++));
                // Each row's repair type gets a fresh description list holding only the
                // current-language description.
                DescriptionObject dob = new DescriptionObject('U',getSession().getCurrentLanguage(), rs.getString(idx++));
                ArrayList descr = new ArrayList();
                descr.add(dob);
                repair.setAllDescriptions(descr);
                
                grp.setRepairType(repair);
                grp.setStartDate(rs.getDate(idx++));
                grp.setPrice(rs.getDouble(idx++));
                grp.setPricePerMinute(rs.getDouble(idx++));
                grp.setSystemUserID(rs.getLong(idx++));
                grp.setTimestamp(rs.getTimestamp(idx++));
                repair.setCategory(rs.getInt(idx++));
                repair.setSelectableFor(rs.getInt(idx++));
                grp.setRatificationStartDate(rs.getDate(idx++));
                grp.setRatificationUserID(rs.getLong(idx++));
                grp.setRatificationTimestamp(rs.getTimestamp(idx++));
                grp.setCreationUserID(rs.getLong(idx++));
                grp.setCreationTimestamp(rs.getTimestamp(idx++));
                // The final CASE column, 1 or 0, tells whether this row is the price currently in
                // force for its repair type.
                grp.setLastActiveDefinedPrice(rs.getInt(idx++)==1?true:false);
                al.add(grp);
            }
        } catch (Exception e) {
            // If the handler returns, the method returns whatever al holds: null when the failure
            // came before the query ran, otherwise the rows read so far.
            ExceptionHandlerServer.handle(e);
            return al;
        } finally {
            DbUtils.close(rs, stmt);
        }

        return al;
    }


    /**
     * Maps a criteria property name to a column of loadAll's query using its A and REPAIRTYPE
     * aliases, so the result only fits that statement; matching is case-sensitive, and the names
     * mix styles, such as Start_Date beside ratificationstartdate.
     */
    @Override
    public String getDBColumnByProperty(String property) {
        if ("Code".equals(property))
            return "REPAIRTYPE.CODE";
        else if ("PriceMinute".equals(property))
            return "A.PRICEPERMINUTE";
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

        // Any name not listed above is rejected with an IllegalArgumentException carrying that
        // name.
        throw new IllegalArgumentException("Wrong property : " + property);
    }

}
