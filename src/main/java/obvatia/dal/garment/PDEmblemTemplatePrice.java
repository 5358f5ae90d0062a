/*
 * Reads and writes emblem template prices in EMBLEMTEMPLATEPRICE over JDBC, on the Transaction
 * connection. The constructor fills SQL strings inherited from PersistenceDelegate using the
 * private builders at the end, and loadInfo and createOrStore follow those strings' column and
 * placeholder order. getCollection joins each price to its template to add code, description and
 * customer id, whereas loadInfo leaves the template as an id-only stub that loadDetails does not
 * expand. createOrStore handles both insert and update by shifting parameter positions.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.EmblemTemplatePrice;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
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

@Repository
public final class PDEmblemTemplatePrice
        extends PersistenceDelegate<EmblemTemplatePrice>
        implements IPDEmblemTemplatePrice {

    public PDEmblemTemplatePrice() {
        CREATE = getSQLInsert();
        STORE = getSQLUpdate();
        REMOVE = getSQLDelete();
        LOAD = getSQLSelectOneRecord();
        // The lock query holds a row lock through FOR UPDATE until the transaction ends and
        // returns the row's stored user id and timestamp.
        LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
    }

    /**
     * Fetch a collection with all the prices of a EmblemTemplate Price
     *
     * @return A list of emblem template prices
     * @throws ServerArchipelException
     */

    public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {

        // Columns read below: 1 price id, 2 template id, 3 start date, 4 price, 5 user id, 6
        // timestamp, 7 code, 8 description, 9 customer id. The template and customer objects hold
        // only what these columns give.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;

        // retrieve and return all records as a collection
        try {
            String sqlStatement = getSQLSelectAll();
            String sqlWhere = getSQLWhere(sc);
            // The base query already has a where clause for the join, so the criteria are appended
            // with AND; a null from getSQLWhere means no filter and nothing to bind.
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }

            stmt = con.prepareStatement(sqlStatement);
            if (sqlWhere != null) doBindVariables(stmt, sc);

            rs = stmt.executeQuery();
            al = new ArrayList(rs.getFetchSize());

            while (rs.next()) {
                long id = rs.getLong(1);
                // Column 1 has already been read into id, so index moves to 2. Each getter then
                // advances it, and the customer id is read from column 9.
                int index = 1;
                ++index;
                EmblemTemplatePrice emblemtemplateprice = new EmblemTemplatePrice(id);

                long id1 = rs.getLong(index++);
                EmblemTemplate et = new EmblemTemplate(id1);

                emblemtemplateprice.setEmblemTemplate(et);

                emblemtemplateprice.setStartDate(rs.getDate(index++));
                emblemtemplateprice.setPrice(rs.getDouble(index++));

                emblemtemplateprice.setSystemUserID(rs.getLong(index++));
                emblemtemplateprice.setTimestamp(rs.getTimestamp(index++));

                et.setCode(rs.getString(index++));// Get code
                et.setDescription(rs.getString(index++));// Get description

                long id2 = rs.getLong(index++); // Get the customer id
                Customer c = new Customer(id2);
                et.setCustomer(c);

                al.add(emblemtemplateprice); // Add to collection
            }
        } catch (Exception e) {
            // If handle returns instead of throwing, the method returns the partial list, or null
            // when the failure came before it was created.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * Expects the LOAD statement, with the id as its only placeholder; in this table start date
     * comes before price.
     */
    public void loadInfo(PreparedStatement stmt, EmblemTemplatePrice emblemtemplateprice)
            throws Exception {
        int index = 1;

        // Set statement parameters
        stmt.setLong(1, emblemtemplateprice.getID());

        ResultSet rs = null;

        try {
            rs = stmt.executeQuery();
            if (!rs.next())
                throw new SQLException(
                        "",
                        "",
                        ExceptionHandlerServer.NO_DATA_FOUND);

            // set primitive properties
            ++index;
            long id2 = rs.getLong(index++);
            // getLong returns 0 for SQL NULL, so wasNull is needed to tell a missing template from
            // template id 0.
            if (rs.wasNull()) emblemtemplateprice.setEmblemTemplate(null);
            else emblemtemplateprice.setEmblemTemplate(new EmblemTemplate(id2));

            emblemtemplateprice.setStartDate(rs.getDate(index++));
            emblemtemplateprice.setPrice(rs.getDouble(index++));

            emblemtemplateprice.setSystemUserID(rs.getLong(index++));
            emblemtemplateprice.setTimestamp(rs.getTimestamp(index++));
        } finally {
            DbUtils.close(rs);
        }
    }

    /**
     * Does nothing, so after a load the template stays an id-only stub with no code, description
     * or customer.
     */
    public void loadDetails(EmblemTemplatePrice po) throws ServerArchipelException {

    }


    /**
     * On create the id is bound at 1, and template, start date, price, user and timestamp at 2 to
     * 6. On store the template starts at 1 and the id goes to 6 for the where clause. Returns the
     * new id on create and 0 on store.
     */
    public long createOrStore(
            final PreparedStatement stmt, // PreparedStatement
            final PersistentObject po, // Object To Persist
            final long sysUserID, // System User Id
            final boolean createOperation) // TRUE for Create, FALSE for Store
            throws Exception {

        long id = 0;
        int index = 1;
        EmblemTemplatePrice emblemtemplateprice = (EmblemTemplatePrice) po;

        if (createOperation) {
            // perform the key generation through the persistence delegate
            // Get NextID
            try {
                id = getTableNextID(Transaction.getConnection(), "EMBLEMTEMPLATEPRICE"); // key table column name;
            } catch (Exception ex) {
                // Any key-generation failure becomes an SQLException carrying the bundle message
                // msgFail_to_get_nextID.
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            emblemtemplateprice.setID(id);
            stmt.setLong(1, emblemtemplateprice.getID());
            ++index;
        }

        // Set statement parameters
        if (emblemtemplateprice.getEmblemTemplate() == null) stmt.setNull(index, Types.NUMERIC);
        else stmt.setLong(index, emblemtemplateprice.getEmblemTemplate().getID()); // emblemtemplate_id
        ++index;

        stmt.setDate(index++, emblemtemplateprice.getStartDate());
        stmt.setDouble(index++, emblemtemplateprice.getPrice());

        // The user id comes from the caller and the timestamp from the clock, so the object's own
        // timestamp is never written.
        stmt.setLong(index++, sysUserID); // systemuser_id

        // timestamp
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

        if (!createOperation)
        stmt.setLong(index++, po.getID()); // Id for where clause
        // On store, zero affected rows means no row has this id and raises NO_DATA_FOUND; insert
        // counts are not checked.
        int rows = stmt.executeUpdate();

        // For store operations, must check that the row was really updated
        if (!createOperation && rows == 0)
            throw new SQLException(
                    "",
                    "",
                    ExceptionHandlerServer.NO_DATA_FOUND);
        return id;
    }

    public long create(final PreparedStatement stmt, // PreparedStatement
                       final EmblemTemplatePrice po, // Object to persist
                       final long sysUserID) // System User Id
            throws Exception {
        return createOrStore(stmt, po, sysUserID, true); // TRUE for Create Operation
    }

    public void store(final PreparedStatement stmt, final EmblemTemplatePrice po, final long sysUserID) throws Exception {
        createOrStore(stmt, po, sysUserID, false); // FALSE for Store (Modify) Operation
    }

    // Private methods to create the SQL Statements.
    private static String getSQLSelectAll() {
        return "select EMBLEMTEMPLATEPRICE.EMBLEMTEMPLATEPRICE_ID, EMBLEMTEMPLATEPRICE.EMBLEMTEMPLATE_ID, EMBLEMTEMPLATEPRICE.STARTDATE, " +
                "        EMBLEMTEMPLATEPRICE.PRICE, EMBLEMTEMPLATEPRICE.SYSTEMUSER_ID, EMBLEMTEMPLATEPRICE.TIMESTAMP, " +
                "       EMBLEMTEMPLATE.CODE, EMBLEMTEMPLATE.DESCRIPTION, EMBLEMTEMPLATE.CUSTOMER_ID " +
                "from EMBLEMTEMPLATEPRICE, EMBLEMTEMPLATE " +
                "where EMBLEMTEMPLATEPRICE.EMBLEMTEMPLATE_ID = EMBLEMTEMPLATE.EMBLEMTEMPLATE_ID ";
    }

    private static String getSQLSelectOneRecord() {
        return "select EMBLEMTEMPLATEPRICE_ID, EMBLEMTEMPLATE_ID, STARTDATE, PRICE, SYSTEMUSER_ID, TIMESTAMP from EMBLEMTEMPLATEPRICE where EMBLEMTEMPLATEPRICE_ID = ?";
    }

    private static String getSQLInsert() {
        // The column order must match createOrStore's create binding: id, template, start date,
        // price, user, timestamp.
        return "insert into EMBLEMTEMPLATEPRICE (EMBLEMTEMPLATEPRICE_ID, EMBLEMTEMPLATE_ID, STARTDATE, PRICE, SYSTEMUSER_ID, TIMESTAMP ) values ( "
                + getParams(6) + " )";
    }

    private static String getSQLUpdate() {
        // Placeholders 1 to 5 take the values and 6 takes the id, the order createOrStore uses on
        // store.
        return "update EMBLEMTEMPLATEPRICE set EMBLEMTEMPLATE_ID = ?, STARTDATE = ?, PRICE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?  where EMBLEMTEMPLATEPRICE_ID = ? ";
    }

    private static String getSQLDelete() {
        return "delete from EMBLEMTEMPLATEPRICE where EMBLEMTEMPLATEPRICE_ID = ? ";
    }

    private static String getLockAndGetUpdateInfo() {
        return "select SYSTEMUSER_ID, TIMESTAMP from EMBLEMTEMPLATEPRICE where EMBLEMTEMPLATEPRICE_ID = ? for update ";
    }

    public String getDBColumnByProperty(String property) {
        // Only "customer" is mapped, to the EMBLEMTEMPLATE column that getCollection joins; other
        // names raise IllegalArgumentException, and a null property raises NullPointerException
        // from equals.
        if (property.equals("customer"))
            return "EMBLEMTEMPLATE.CUSTOMER_ID";
        throw new IllegalArgumentException("Wrong property : " + property);
    }


    /**
     * Rewrites the price on every row that matches the template, the start date and the exact old
     * double value. The update count is ignored, so matching no rows is silent.
     */
    @Override
    public void updatePriceForEmblemTemplateandStartDate(double newPrice, double oldPrice, Date startDate, long emblemTemplateID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;

        try {
            String sqlString = "update EMBLEMTEMPLATEPRICE etp\r\n" +
            "set ETP.PRICE = ? \n" +
            "where ETP.PRICE = ? \n" +
            " and ETP.STARTDATE = ? \n" +
            " and ETP.EMBLEMTEMPLATE_ID = ?";
            stmt = con.prepareStatement(sqlString);

            stmt.setDouble(1, newPrice);
            stmt.setDouble(2, oldPrice);
            stmt.setDate(3, startDate);
            stmt.setLong(4, emblemTemplateID);
            stmt.executeUpdate();
        }
        catch (SQLException sqe) {
            ExceptionHandlerServer.handle(sqe);
        } finally {
            DbUtils.close(stmt);
        }
    }


}
