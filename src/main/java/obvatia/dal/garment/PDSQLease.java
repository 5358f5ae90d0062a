/*
 * Maps SQLease objects to rows of the SQLEASE table over JDBC, using the connection held by
 * Transaction. The constructor hands the inherited base class the SQL for insert, update, delete,
 * single-row load and row locking; loadInfo and createOrStore then fill those statements for one
 * object. getCollection reads many rows through a caller-built where clause. The three
 * getLinesToInvoiceForCustomer variants select lease lines with no invoice header, and
 * getLinesFromResultSet maps their shared 12-column layout. setLinesToInvoiced stamps chosen lines
 * with an invoice header, and getUnique looks a line up by its natural key. Errors in the query
 * methods are passed to ExceptionHandlerServer.handle.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.SQLease;
import obvatia.bl.garment.StatusQuoHeader;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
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
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Persistence Delegate for 
      - SQLease.
 */
@Repository
public final class PDSQLease extends PersistenceDelegate<SQLease> implements IPDSQLease {

    /**
     * Fills the inherited statement fields once per instance; the column order in these strings
     * must match the order used by loadInfo, getCollection and createOrStore.
     */
    public PDSQLease() {
        CREATE = getSQLInsert();
        STORE = getSQLUpdate();
        REMOVE = getSQLDelete();
        LOAD = getSQLSelectOneRecord();
        LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
    }

    /**
     * Method to get all the SQLease records matching the selection criteria
     *
     * @param sc - "Where" criteria
     * @return list of SQLease
     * @throws ServerArchipelException
     */
    @Override
    public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        try {
            // The select ends in "where 0=0", so any criteria can be appended with a plain " AND "
            // without checking whether a where clause already exists.
            String sqlStatement = getSQLSelectAll();
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }
            stmt = con.prepareStatement(sqlStatement);
            // Placeholders exist only when getSQLWhere returned text, so the criteria values are
            // bound only in that case.
            if (sqlWhere != null) {
                doBindVariables(stmt, sc);
            }
            rs = stmt.executeQuery();
            //I dont know how many i will find
            al = new ArrayList(rs.getFetchSize());

            while (rs.next()) {
                long id = rs.getLong(1);
                // Column 1 has already been read as the ID, so field reading starts at column 2;
                // the increment moves index from 1 to 2.
                int index = 1;
                index++;
                SQLease sqlease = new SQLease(id);

                long statusQuoHeaderID = rs.getLong(index);
                index++;
                // getLong returns 0 for a SQL NULL, so wasNull is what tells an absent link from a
                // real ID of 0; an absent link becomes a null reference rather than an object with
                // ID 0.
                if (rs.wasNull()) {
                    sqlease.setStatusQuoHeader(null);
                } else {
                    sqlease.setStatusQuoHeader(new StatusQuoHeader(statusQuoHeaderID));
                }

                long wearerEmploymentID = rs.getLong(index);
                index++;
                if (rs.wasNull()) {
                    sqlease.setWearerEmployment(null);
                } else {
                    sqlease.setWearerEmployment(new WearerEmployment(wearerEmploymentID));
                }

                long distributionPointID = rs.getLong(index);
                index++;
                if (rs.wasNull()) {
                    sqlease.setDistributionPoint(null);
                } else {
                    sqlease.setDistributionPoint(new DistributionPoint(distributionPointID));
                }

                long customerID = rs.getLong(index);
                index++;
                if (rs.wasNull()) {
                    sqlease.setCustomer(null);
                } else {
                    sqlease.setCustomer(new Customer(customerID));
                }

                long productID = rs.getLong(index);
                index++;
                if (rs.wasNull()) {
                    sqlease.setProduct(null);
                } else {
                    sqlease.setProduct(new Product(productID));
                }

                long sizeDefinitionID = rs.getLong(index);
                index++;
                if (rs.wasNull()) {
                    sqlease.setSizeDefinition(null);
                } else {
                    sqlease.setSizeDefinition(new SizeDefinition(sizeDefinitionID));
                }

                // Price and quantity have no null check, so a NULL in either column is read as 0.
                sqlease.setPrice(rs.getDouble(index));
                index++;

                sqlease.setQuantity(rs.getLong(index));
                index++;

                long invoiceHeaderID = rs.getLong(index);
                index++;
                // A NULL invoice header is stored on the object as -999; createOrStore turns -999
                // back into NULL, so the two must keep using the same value.
                if (rs.wasNull()) {
                    sqlease.setInvoiceHeaderID(-999);
                } else {
                    sqlease.setInvoiceHeaderID(invoiceHeaderID);
                }

                sqlease.setSystemUserID(rs.getLong(index));
                index++;

                sqlease.setTimestamp(rs.getTimestamp(index));
                index++;

                al.add(sqlease);
            }
        } catch (Exception e) {
            // The list is returned only after the handler returns; a failure before the list is
            // created leaves al null.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    @Override
    public void loadInfo(PreparedStatement stmt, SQLease sqlease) throws Exception {
        // The statement is the inherited LOAD query, whose only placeholder is SQLEASE_ID; the
        // object's own ID is bound there.
        int index = 1;
        stmt.setLong(index, sqlease.getID());
        index++;
        ResultSet rs = null;
        try {
            rs = stmt.executeQuery();
            // A missing row is reported as an SQLException carrying the NO_DATA_FOUND code, not as
            // an empty object.
            if (!rs.next()) {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
            // Column 1 is the ID that is already known, so mapping starts at column 2 in the same
            // order as getCollection.
            index = 2;

            long statusQuoHeaderID = rs.getLong(index);
            index++;
            if (rs.wasNull()) {
                sqlease.setStatusQuoHeader(null);
            } else {
                sqlease.setStatusQuoHeader(new StatusQuoHeader(statusQuoHeaderID));
            }

            long wearerEmploymentID = rs.getLong(index);
            index++;
            if (rs.wasNull()) {
                sqlease.setWearerEmployment(null);
            } else {
                sqlease.setWearerEmployment(new WearerEmployment(wearerEmploymentID));
            }

            long distributionPointID = rs.getLong(index);
            index++;
            if (rs.wasNull()) {
                sqlease.setDistributionPoint(null);
            } else {
                sqlease.setDistributionPoint(new DistributionPoint(distributionPointID));
            }

            long customerID = rs.getLong(index);
            index++;
            if (rs.wasNull()) {
                sqlease.setCustomer(null);
            } else {
                sqlease.setCustomer(new Customer(customerID));
            }

            long productID = rs.getLong(index);
            index++;
            if (rs.wasNull()) {
                sqlease.setProduct(null);
            } else {
                sqlease.setProduct(new Product(productID));
            }

            long sizeDefinitionID = rs.getLong(index);
            index++;
            if (rs.wasNull()) {
                sqlease.setSizeDefinition(null);
            } else {
                sqlease.setSizeDefinition(new SizeDefinition(sizeDefinitionID));
            }

            sqlease.setPrice(rs.getDouble(index));
            index++;

            sqlease.setQuantity(rs.getLong(index));
            index++;

            long invoiceHeaderID = rs.getLong(index);
            index++;
            if (rs.wasNull()) {
                sqlease.setInvoiceHeaderID(-999);
            } else {
                sqlease.setInvoiceHeaderID(invoiceHeaderID);
            }

            sqlease.setSystemUserID(rs.getLong(index));
            index++;

            sqlease.setTimestamp(rs.getTimestamp(index));
            index++;
        } finally {
            // Only the result set is closed here; the statement is passed in and left for the
            // caller to close.
            DbUtils.close(rs);
        }
    }

    /**
     * One binder serves both insert and update because both statements list the same eleven data
     * columns in the same order; only the position of the ID differs. On create the ID is bound
     * first, as placeholder 1 of 12; on update it is bound last, as placeholder 12, for the where
     * clause.
     */
    public long createOrStore(PreparedStatement stmt,
            PersistentObject po, long sysUserID,
            boolean createOperation) throws Exception {
        long id = 0;
        int index = 1;

        SQLease sqlease = (SQLease) po;

        if (createOperation) {
            try {
                // A new ID is drawn from the table's sequence source and written back into the
                // object before binding, so the caller's object carries its database ID after
                // create.
                id = getTableNextID(Transaction.getConnection(), "SQLEASE");
            } catch (Exception ex) {
                // Any failure to get the next ID is replaced by an SQLException with a localized
                // message, so the original cause is not passed on.
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            sqlease.setID(id);
            stmt.setLong(index, sqlease.getID());
            index++;
        }

        // Each absent link is bound as a NUMERIC NULL, which mirrors the null references that
        // loadInfo builds when it reads.
        if (sqlease.getStatusQuoHeader() == null) {
            stmt.setNull(index, Types.NUMERIC);
        } else {
            stmt.setLong(index, sqlease.getStatusQuoHeader().getID());
        }
        index++;

        if (sqlease.getWearerEmployment() == null) {
            stmt.setNull(index, Types.NUMERIC);
        } else {
            stmt.setLong(index, sqlease.getWearerEmployment().getID());
        }
        index++;

        if (sqlease.getDistributionPoint() == null) {
            stmt.setNull(index, Types.NUMERIC);
        } else {
            stmt.setLong(index, sqlease.getDistributionPoint().getID());
        }
        index++;

        if (sqlease.getCustomer() == null) {
            stmt.setNull(index, Types.NUMERIC);
        } else {
            stmt.setLong(index, sqlease.getCustomer().getID());
        }
        index++;

        if (sqlease.getProduct() == null) {
            stmt.setNull(index, Types.NUMERIC);
        } else {
            stmt.setLong(index, sqlease.getProduct().getID());
        }
        index++;

        if (sqlease.getSizeDefinition() == null) {
            stmt.setNull(index, Types.NUMERIC);
        } else {
            stmt.setLong(index, sqlease.getSizeDefinition().getID());
        }
        index++;

        stmt.setDouble(index, sqlease.getPrice());
        index++;

        stmt.setLong(index, sqlease.getQuantity());
        index++;

        // The -999 value set by the readers is written back as NULL; any other value, including 0,
        // is written as a real ID.
        if (sqlease.getInvoiceHeaderID() == -999) {
            stmt.setNull(index, Types.NUMERIC);
        } else {
            stmt.setLong(index, sqlease.getInvoiceHeaderID());
        }
        index++;

        // The audit user comes from the argument, not from the object's stored systemUserID.
        stmt.setLong(index, sysUserID);
        index++;

        // The stored timestamp is always the current time, whatever timestamp the object held.
        stmt.setTimestamp(index, new Timestamp(System.currentTimeMillis()));
        index++;

        // Updates bind the object's ID last to fill the where clause; inserts already bound it
        // first.
        if (!createOperation) {
            stmt.setLong(index, po.getID());
            index++;
        }

        int rows = stmt.executeUpdate();
        // An update that matched no row raises NO_DATA_FOUND; an insert is not checked this way.
        if (!createOperation && rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        // Returns the new ID on create; on update id stays 0.
        return id;
    }

    @Override
    public long create(PreparedStatement stmt, SQLease po, long sysUserID) throws Exception {
        // Inserts the object through the shared binder and returns the ID that it generated.
        return createOrStore(stmt, po, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, SQLease po, long sysUserID) throws Exception {
        // Updates the object through the shared binder; the returned 0 is dropped.
        createOrStore(stmt, po, sysUserID, false);
    }

    @Override
    protected void actionsAfterCreatePO(SQLease sq) throws ServerArchipelException {
        // After the lease row is written, its detail lines are saved against the lease ID through
        // the inherited genericStoreAll.
        genericStoreAll(sq.getID(),
                sq.getAllSQLeaseDetails());
    }

    @Override
    protected void actionsAfterStorePO(SQLease obj) throws ServerArchipelException {
        // Saving after an update follows the same detail-saving path as after create.
        actionsAfterCreatePO(obj);
    }

    private static String getSQLSelectAll() {
        return "select SQLEASE_ID, STATUSQUOHEADER_ID, WEAREREMPLOYMENT_LINK_ID, "
                + "DISTRIBUTIONPOINT_LINK_ID, CUSTOMER_LINK_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, "
                + "PRICE, QUANTITY, INVOICEHEADER_ID, SYSTEMUSER_ID, TIMESTAMP "
                + "from SQLEASE where 0=0";
    }

    /**
     * Same twelve columns and order as the full select, which loadInfo relies on when it reads
     * from column 2.
     */
    private static String getSQLSelectOneRecord() {
        return "select SQLEASE_ID, STATUSQUOHEADER_ID, WEAREREMPLOYMENT_LINK_ID, "
                + "DISTRIBUTIONPOINT_LINK_ID, CUSTOMER_LINK_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, "
                + "PRICE, QUANTITY, INVOICEHEADER_ID, SYSTEMUSER_ID, TIMESTAMP "
                + "from SQLEASE where SQLEASE_ID = ?";
    }

    /**
     * Twelve placeholders, one per column listed, in the order that createOrStore binds on create.
     */
    private static String getSQLInsert() {
        return "insert into SQLEASE (SQLEASE_ID, STATUSQUOHEADER_ID, WEAREREMPLOYMENT_LINK_ID, "
                + "DISTRIBUTIONPOINT_LINK_ID, CUSTOMER_LINK_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, "
                + "PRICE, QUANTITY, INVOICEHEADER_ID, SYSTEMUSER_ID, TIMESTAMP ) values ( "
                + getParams(12) + " )";
    }

    /**
     * Eleven set placeholders followed by the ID, in the order that createOrStore binds on update.
     */
    private static String getSQLUpdate() {
        return "update SQLEASE set STATUSQUOHEADER_ID = ?, "
                + "WEAREREMPLOYMENT_LINK_ID = ?, "
                + "DISTRIBUTIONPOINT_LINK_ID = ?, "
                + "CUSTOMER_LINK_ID = ?, "
                + "PRODUCT_LINK_ID = ?, "
                + "SIZEDEFINITION_LINK_ID = ?, "
                + "PRICE = ?, QUANTITY = ?, "
                + "INVOICEHEADER_ID = ?, "
                + "SYSTEMUSER_ID = ?, "
                + "TIMESTAMP = ?  where SQLEASE_ID = ? ";
    }

    private static String getSQLDelete() {
        return "delete from SQLEASE where SQLEASE_ID = ? ";
    }

    private static String getLockAndGetUpdateInfo() {
        // Reads the audit columns with FOR UPDATE, which locks the row until the transaction ends.
        return "select SYSTEMUSER_ID, TIMESTAMP from SQLEASE where SQLEASE_ID = ? for update ";
    }

    /**
     * Method to get all the not yet invoiced SQLease lines of a customer
     *
     * @param customerID - "Where" criteria
     * @param invoiceBusinessUnitID - "Where" criteria
     * @return list of SQLease
     * @throws ServerArchipelException
     */
    @Override
    public ArrayList getLinesToInvoiceForCustomer(long customerID, long invoiceBusinessUnitID)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // nvl(INVOICEHEADER_ID, 0) = 0 treats both NULL and 0 as not yet invoiced. The
            // constant -1 fills column 12 so the row layout matches the dated query, and each
            // line's cost center is then created with ID -1.
            String sqlStatement = "select SQLEASE.SQLEASE_ID, "
                    + "SQLEASE.WEAREREMPLOYMENT_LINK_ID, "
                    + " SQLEASE.PRODUCT_LINK_ID, "
                    + "SQLEASE.SIZEDEFINITION_LINK_ID, "
                    + "SQLEASE.PRICE, SQLEASE.QUANTITY, "
                    + " SQH.STATUSQUOHEADER_ID, "
                    + "SQH.YEAR, SQH.WEEK, SQH.STATUSQUODATE, "
                    + "  SQLEASE.DISTRIBUTIONPOINT_LINK_ID, -1 "
                    + " from SQLEASE, STATUSQUOHEADER SQH "
                    + " where nvl(SQLEASE.INVOICEHEADER_ID, 0) = 0 "
                    + "and SQLEASE.STATUSQUOHEADER_ID = SQH.STATUSQUOHEADER_ID "
                    + "and SQLEASE.CUSTOMER_LINK_ID = ? "
                    + "and SQH.INVOICEBUSINESSUNIT_ID = ?  ";
            stmt = con.prepareStatement(sqlStatement);
            // Placeholder 1 is the customer and placeholder 2 is the invoice business unit, in the
            // order they appear in the where clause.
            stmt.setLong(1, customerID);
            stmt.setLong(2, invoiceBusinessUnitID);

            rs = stmt.executeQuery();

            return getLinesFromResultSet(rs);

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            // null is returned only if the handler returns instead of throwing.
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Method to get all the valid STATUS for to invoice
     *
     * @param customerID - "Where" criteria
     * @param invoiceBusinessUnitID - "Where" criteria
     * @param fromDate - "Transaction Date From" criteria
     * @param toDate - "Transaction Date To" criteria
     * @return list of SQLease
     * @throws ServerArchipelException
     */
    @Override
    public ArrayList getLinesToInvoiceForCustomer(long customerID, long invoiceBusinessUnitID, Date fromDate, Date toDate)
            throws ServerArchipelException {
        // Passing null activities turns off the per-activity product-group filter.
        return getLinesToInvoiceForCustomer(customerID, invoiceBusinessUnitID, fromDate, toDate, null);
    }

    /**
     * Method to get all the valid STATUS for to invoice
     *
     * @param customerID - "Where" criteria
     * @param invoiceBusinessUnitID - "Where" criteria
     * @param fromDate - "Transaction Date From" criteria
     * @param toDate - "Transaction Date To" criteria
     * @param customerActivities - "Activities" invoiced per criteria
     * @return list of SQLease
     * @throws ServerArchipelException
     */
    @Override
    public ArrayList getLinesToInvoiceForCustomer(long customerID, long invoiceBusinessUnitID, Date fromDate, Date toDate, ArrayList customerActivities)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // Both null and an empty list mean no per-activity filter, so the PRODUCT and PRODUCTGROUP
        // joins are added only when at least one activity is given.
        boolean isInvoicedPerActivity = (customerActivities != null)
                && !customerActivities.isEmpty();
        try {
            // The first branch takes lines that carry their own distribution point. The second
            // takes lines without one, either NULL or 0, and takes the distribution point from the
            // wearer employment. Both branches return the cost center of that distribution point.
            // Dates are inclusive at both ends, a business unit of 0 or less drops that filter,
            // and order by 3, 4, 5 sorts by product, size and price.
            String sqlStatement = "select SQLEASE.SQLEASE_ID, "
                    + "SQLEASE.WEAREREMPLOYMENT_LINK_ID, "
                    + " SQLEASE.PRODUCT_LINK_ID, "
                    + "SQLEASE.SIZEDEFINITION_LINK_ID, "
                    + " SQLEASE.PRICE, SQLEASE.QUANTITY, "
                    + " SQH.STATUSQUOHEADER_ID, "
                    + "SQH.YEAR, SQH.WEEK, SQH.STATUSQUODATE, "
                    + " SQLEASE.DISTRIBUTIONPOINT_LINK_ID, DIP.COSTCENTER_ID "
                    + " from SQLEASE, STATUSQUOHEADER SQH, DISTRIBUTIONPOINT DIP "
                    + ((isInvoicedPerActivity) ? ", PRODUCT PR, PRODUCTGROUP PRG " : "")
                    + " where nvl(SQLEASE.INVOICEHEADER_ID, 0) = 0 "
                    + "and SQLEASE.STATUSQUOHEADER_ID = SQH.STATUSQUOHEADER_ID "
                    + "and SQH.STATUSQUODATE >= ? and SQH.STATUSQUODATE <= ? "
                    + "and SQLEASE.CUSTOMER_LINK_ID = ? "
                    + "and SQLEASE.DISTRIBUTIONPOINT_LINK_ID = DIP.DISTRIBUTIONPOINT_ID and "
                    + ((invoiceBusinessUnitID > 0) ? "SQH.INVOICEBUSINESSUNIT_ID = ? and " : "")
                    + "SQLEASE.DISTRIBUTIONPOINT_LINK_ID is not null "
                    + ((isInvoicedPerActivity)
                    ? " and SQLEASE.PRODUCT_LINK_ID = PR.PRODUCT_ID "
                    + "and PR.PRODUCTGROUP_ID = PRG.PRODUCTGROUP_ID and "
                    + " PRG.ACTIVITY_ID in " + addMarksInSQLStatement(customerActivities.size())
                    : " ")
                    + "union all "
                    + "select SQLEASE.SQLEASE_ID, "
                    + "SQLEASE.WEAREREMPLOYMENT_LINK_ID, "
                    + " SQLEASE.PRODUCT_LINK_ID, "
                    + "SQLEASE.SIZEDEFINITION_LINK_ID, "
                    + " SQLEASE.PRICE, SQLEASE.QUANTITY, "
                    + " SQH.STATUSQUOHEADER_ID, "
                    + "SQH.YEAR, SQH.WEEK, SQH.STATUSQUODATE, "
                    + " WEMP.DISTRIBUTIONPOINT_ID, DIP.COSTCENTER_ID "
                    + " from SQLEASE, STATUSQUOHEADER SQH, WEAREREMPLOYMENT WEMP, DISTRIBUTIONPOINT DIP "
                    + ((isInvoicedPerActivity) ? ", PRODUCT PR, PRODUCTGROUP PRG " : "")
                    + " where nvl(SQLEASE.INVOICEHEADER_ID, 0) = 0 "
                    + "and SQLEASE.STATUSQUOHEADER_ID = SQH.STATUSQUOHEADER_ID "
                    + "and SQH.STATUSQUODATE >= ? and SQH.STATUSQUODATE <= ? "
                    + "and SQLEASE.CUSTOMER_LINK_ID = ? "
                    + "and SQLEASE.WEAREREMPLOYMENT_LINK_ID = WEMP.WEAREREMPLOYMENT_ID and "
                    + "WEMP.DISTRIBUTIONPOINT_ID =  DIP.DISTRIBUTIONPOINT_ID and "
                    + ((invoiceBusinessUnitID > 0) ? "SQH.INVOICEBUSINESSUNIT_ID = ? and " : "")
                    + "nvl(SQLEASE.DISTRIBUTIONPOINT_LINK_ID, 0) = 0 "
                    + ((isInvoicedPerActivity)
                    ? " and SQLEASE.PRODUCT_LINK_ID = PR.PRODUCT_ID "
                    + "and PR.PRODUCTGROUP_ID = PRG.PRODUCTGROUP_ID and "
                    + " PRG.ACTIVITY_ID in " + addMarksInSQLStatement(customerActivities.size())
                    : " ")
                    + " order by 3, 4, 5 ";
            stmt = con.prepareStatement(sqlStatement);

            // Placeholders are bound in text order, one branch at a time: from date, to date,
            // customer, the optional business unit, then one ID per activity. With a business unit
            // of 5 and two activities, each branch takes 6 values, 12 in total. The marker count
            // from addMarksInSQLStatement must equal the list size for this to line up.
            int index = 1;
            stmt.setDate(index++, fromDate);
            stmt.setDate(index++, toDate);
            stmt.setLong(index++, customerID);
            if (invoiceBusinessUnitID > 0) {
                stmt.setLong(index++, invoiceBusinessUnitID);
            }
            if (isInvoicedPerActivity) {
                Iterator cua = customerActivities.iterator();
                while (cua.hasNext()) {
                    stmt.setLong(index++, ((CustomerActivities) cua.next()).getActivity().getID());
                }
            }
            // The second branch repeats exactly the same sequence of values.
            stmt.setDate(index++, fromDate);
            stmt.setDate(index++, toDate);
            stmt.setLong(index++, customerID);
            if (invoiceBusinessUnitID > 0) {
                stmt.setLong(index++, invoiceBusinessUnitID);
            }
            if (isInvoicedPerActivity) {
                Iterator cua = customerActivities.iterator();
                while (cua.hasNext()) {
                    stmt.setLong(index++, ((CustomerActivities) cua.next()).getActivity().getID());
                }
            }

            rs = stmt.executeQuery();

            return getLinesFromResultSet(rs);

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Method to popuate the selected fields from the result set
     *
     * @param rs - resultSet
     * @return list of SQLease
     * @throws SQLException
     */
    protected ArrayList<SQLease> getLinesFromResultSet(ResultSet rs) throws SQLException {
        // Expects the 12-column layout of both invoicing queries: the ID, wearer employment,
        // product, size, price, quantity, header ID, year, week and date, then the distribution
        // point and its cost center.
        ArrayList<SQLease> result = new ArrayList();
        while (rs.next()) {
            SQLease sqLease = new SQLease(rs.getLong(1));
            long idWE = rs.getLong(2);
            // Only the wearer employment column is checked for NULL; product, size and header are
            // built from whatever getLong returns, which is 0 for NULL.
            if (!rs.wasNull()) {
                sqLease.setWearerEmployment(new WearerEmployment(idWE));
            } else {
                sqLease.setWearerEmployment(null);
            }
            sqLease.setProduct(new Product(rs.getLong(3)));
            sqLease.setSizeDefinition(new SizeDefinition(rs.getLong(4)));
            sqLease.setPrice(rs.getDouble(5));
            sqLease.setQuantity(rs.getLong(6));
            sqLease.setStatusQuoHeader(new StatusQuoHeader(rs.getLong(7)));
            sqLease.getStatusQuoHeader().setYear(rs.getInt(8));
            sqLease.getStatusQuoHeader().setWeek(rs.getInt(9));
            sqLease.getStatusQuoHeader().setStatusQuoDate(rs.getDate(10));
            DistributionPoint dip = new DistributionPoint(rs.getLong(11));
            // The cost center comes from column 12, which the undated query fills with -1.
            CostCenter cc = new CostCenter(rs.getLong(12));
            dip.setCostCenter(cc);
            // The distribution point is hung on the wearer employment when there is one, and on
            // the lease itself otherwise, so callers must look in both places.
            if (sqLease.getWearerEmployment() != null) {
                sqLease.getWearerEmployment().setDistributionPoint(dip);
            } else {
                sqLease.setDistributionPoint(dip);
            }
            result.add(sqLease);
        }
        return result;
    }

    /**
     * Method to popuate the SQLeases to be marked as invoiced
     *
     * @param sqLeaseLines - list of SQLease
     * @param invoiceHeader - the InvoiceHeader
     * @throws ServerArchipelException
     */
    @Override
    public void setLinesToInvoiced(List sqLeaseLines, InvoiceHeader invoiceHeader) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        // One timestamp is taken before the loop, so all lines marked in one call get the same
        // value.
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());
        try {
            // A null or empty list returns before any statement is prepared, so nothing is
            // written.
            if ((sqLeaseLines == null) || sqLeaseLines.isEmpty()) {
                return;
            }
            
            String sqlStatement = "update SQLEASE set INVOICEHEADER_ID = ?, "
                    + "SYSTEMUSER_ID = ?, TIMESTAMP = ? where SQLEASE_ID = ? ";
            stmt = con.prepareStatement(sqlStatement);
            Iterator it = sqLeaseLines.iterator();
            // Each line gets its own executeUpdate on the same prepared statement; only the line's
            // ID changes between runs.
            while(it.hasNext()){
                SQLease sqLease = (SQLease)it.next();
                stmt.setLong(1, invoiceHeader.getID());
                stmt.setLong(2, getSysUserID());
                stmt.setTimestamp(3, timestamp);
                stmt.setLong(4, sqLease.getID());
                stmt.executeUpdate();
           }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    @Override
    public long getUnique(SQLease sqLease) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = "select SQLEASE_ID from SQLEASE "
                    + " where STATUSQUOHEADER_ID = ? "
                    + " and "+((sqLease.getWearerEmployment() != null) 
                    ? " WEAREREMPLOYMENT_LINK_ID = ? " 
                    : " nvl(WEAREREMPLOYMENT_LINK_ID, 0) = 0 ")
                    + " and "+((sqLease.getDistributionPoint() != null) 
                    ? " DISTRIBUTIONPOINT_LINK_ID = ? " 
                    : " nvl(DISTRIBUTIONPOINT_LINK_ID, 0) = 0 ")
                    + " and PRODUCT_LINK_ID = ? "
                    + " and SIZEDEFINITION_LINK_ID = ? ";
            stmt = con.prepareStatement(sqlStatement);
            ArrayList listOfResult = new ArrayList();
            // The bind sequence follows the optional placeholders. With a wearer employment and no
            // distribution point, it binds the header, wearer employment, product and size, which
            // is 4 values.
            int index = 1;
            stmt.setLong(index++, sqLease.getStatusQuoHeader().getID());
            if(sqLease.getWearerEmployment() != null){
                stmt.setLong(index++, sqLease.getWearerEmployment().getID());
            }
            if(sqLease.getDistributionPoint() != null){
                stmt.setLong(index++, sqLease.getDistributionPoint().getID());
            }
            stmt.setLong(index++, sqLease.getProduct().getID());
            stmt.setLong(index++, sqLease.getSizeDefinition().getID());

            rs = stmt.executeQuery();

            if(!rs.next()){
                // Only the first matching row is used; if several rows share the key, which one is
                // returned depends on the database's row order.
                return -1;
            }
            return rs.getLong(1);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        // Reached only when the handler returns after an exception; -1 then means the same as not
        // found.
        return -1;
    }

}
