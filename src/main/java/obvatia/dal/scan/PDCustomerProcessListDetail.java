/*
 * Reads and writes CUSTOMERPROCESSLISTDETAIL rows, each linking a customer process list to a batch
 * job content, and builds enriched detail objects for listing. The instance initializer hands the
 * base delegate its insert, update, delete, single-row load and lock statements; createOrStore
 * binds values for both insert and update, and loadInfo fills the key links of one row.
 * getCollection runs a wide join ordered by process list, keeps one detail per process list, and
 * for each row calls the user-instruction, batch-content and route-stop delegates plus
 * getOtherWSToDepartment to add flags, counts and related data.
 */
package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.product.SortingColor;
import obvatia.bl.scan.BatchJob;
import obvatia.bl.scan.BatchJobContent;
import obvatia.bl.scan.CustomerProcessList;
import obvatia.bl.scan.CustomerProcessListDetail;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDUserInstructionPerScreen;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.dto.DTOCode;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSStringUtils;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

import org.springframework.stereotype.Repository;

/**
 * Delegate for CustomerProcessListDetail whose inherited statement fields are set from the private
 * SQL builders below.
 */
@Repository
public final class PDCustomerProcessListDetail extends PersistenceDelegate<CustomerProcessListDetail> implements IPDCustomerProcessListDetail {

    /**
     * Collaborating delegates that getCollection calls once per fetched row, for user
     * instructions, new-batch counts and route stops.
     */
    private IPDUserInstructionPerScreen pdUserInstructionPerScreen;
    private IPDBatchJobContent pdBatchJobContent;
    private IPDRouteStop pdRouteStop;

    {
        // Runs for each instance before any constructor body, so the base delegate has all five
        // statements ready before create, store, remove, load or lock is used.
        CREATE = getSQLInsert();
        STORE = getSQLUpdate();
        REMOVE = getSQLDelete();
        LOAD = getSQLSelectOneRecord();
        LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
    }

    @Override
    public ArrayList<CustomerProcessListDetail> getCollection(SelectionCriteria sc) throws ServerArchipelException {
        // A filter of 0 never matches a batch job ID, so only the first row of each process list
        // is kept.
        return getCollection(sc, 0);
    }

    @Override
    public ArrayList<CustomerProcessListDetail> getCollection(SelectionCriteria sc, long filterForBJ) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<CustomerProcessListDetail> al = null;
        try {
            String sqlStatement;
            sqlStatement = getSQLSelectAll();
            // The select-all text already ends in its join conditions, so extra criteria are
            // appended with AND instead of a new WHERE.
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }
            // Grouping by process list is needed by the duplicate check near the end of the loop,
            // which compares each row only with the one before it.
            sqlStatement += " order by A.CUSTOMERPROCESSLIST_ID";
            stmt = con.prepareStatement(sqlStatement);
            // Binding only happens when criteria produced a WHERE fragment; with no fragment the
            // statement has no placeholders.
            if (sqlWhere != null) {
                doBindVariables(stmt, sc);
            }
            rs = stmt.executeQuery();
            // The fetch size is only a sizing hint for the list; the list grows as rows are added.
            al = new ArrayList<CustomerProcessListDetail>(rs.getFetchSize());
            long prevCplID = 0;
            long id;
            CustomerProcessListDetail customerprocesslistdetail;
            while (rs.next()) {
                id = rs.getLong(1);
                int index = 1;
                customerprocesslistdetail = new CustomerProcessListDetail(id);
                // Column 1 was already read as the ID, so reading continues at column 2, matching
                // the column order of getSQLSelectAll.
                index++;

                long id1 = rs.getLong(index++);
                if (rs.wasNull()) {
                    customerprocesslistdetail.setCustomerProcessList(null);
                } else {
                    customerprocesslistdetail.setCustomerProcessList(new CustomerProcessList(id1));
                }

                long id2 = rs.getLong(index++);
                if (rs.wasNull()) {
                    customerprocesslistdetail.setBatchJobContent(null);
                } else {
                    customerprocesslistdetail.setBatchJobContent(new BatchJobContent(id2));
                }

                customerprocesslistdetail.setSystemUserID(rs.getLong(index++));
                customerprocesslistdetail.setTimestamp(rs.getTimestamp(index++));
                // The inner join on BATCHJOBCONTENT_ID means a fetched row carries a non-null
                // content link here, so the content object set just above exists.
                customerprocesslistdetail.getBatchJobContent().setPlannedDeliveryDate(rs.getDate(index++));
                long id3 = rs.getLong(index++);
                // Sorting color comes through a left outer join and may be null; the four color
                // columns are 7 to 10.
                if (!rs.wasNull()) {
                    customerprocesslistdetail.getCustomerProcessList().setSortingcolor(new SortingColor(id3));
                    customerprocesslistdetail.getCustomerProcessList().getSortingcolor().setColor(rs.getString(index++));
                    customerprocesslistdetail.getCustomerProcessList().getSortingcolor().setDescription(rs.getString(index++));
                    customerprocesslistdetail.getCustomerProcessList().getSortingcolor().setColorNumber(rs.getInt(index++));
                } else {
                    // With no color, the three color detail columns are skipped so the index stays
                    // aligned with the department columns that start at 11.
                    index++;
                    index++;
                    index++;
                }
                customerprocesslistdetail.getBatchJobContent().setDepartment(new Department(rs.getLong(index++)));
                customerprocesslistdetail.getBatchJobContent().getDepartment().setNumber(rs.getLong(index++));
                customerprocesslistdetail.getBatchJobContent().getDepartment().setDescription(rs.getString(index++));
                customerprocesslistdetail.getBatchJobContent().getDepartment().setCustomer(new Customer(rs.getLong(index++)));
                customerprocesslistdetail.getBatchJobContent().getDepartment().getCustomer().setNumber(rs.getLong(index++));
                customerprocesslistdetail.getBatchJobContent().getDepartment().getCustomer().setName(rs.getString(index++));

                // Service team is also left-joined; its ID and description are columns 17 and 18,
                // and the description is skipped when the ID is null so the batch job ID is still
                // read from column 19.
                long serviceId = rs.getLong(index++);
                if (!rs.wasNull()) {
                    customerprocesslistdetail.getBatchJobContent().getDepartment().getCustomer()
                            .setDTOServiceTeam(new DTOCode(serviceId, "", rs.getString(index++)));
                } else {
                    ++index;
                }

                long BJId = rs.getLong(index++);
                customerprocesslistdetail.getBatchJobContent().setBatchJob(new BatchJob(BJId));
                customerprocesslistdetail.getBatchJobContent().setStatus(rs.getInt(index++));
                // Each row triggers this extra query, giving the codes of other workstations
                // already working on the same department.
                customerprocesslistdetail.setOtherWS(getOtherWSToDepartment(customerprocesslistdetail.getBatchJobContent().getDepartment().getID()));
                // check user instructions
                HashMap hm = pdUserInstructionPerScreen.getInstructionsPerScreen(customerprocesslistdetail.getBatchJobContent().getDepartment().getCustomer(),
                        "OutScanSortBatch");
                // The returned map is looked up by customer ID; a missing or empty list means no
                // instructions for the OutScanSortBatch screen.
                ArrayList userInstructions = (ArrayList) hm.get(customerprocesslistdetail.getBatchJobContent().getDepartment().getCustomer().getID());
                if (userInstructions != null && !userInstructions.isEmpty()) {
                    customerprocesslistdetail.setUserInstruction(true);
                } else {
                    customerprocesslistdetail.setUserInstruction(false);
                }

                // number of new batches for the planned delivery date and department
                int newBatches = 0;
                if (customerprocesslistdetail.getBatchJobContent() != null && customerprocesslistdetail.getBatchJobContent().getDepartment() != null) {
                    newBatches = pdBatchJobContent.getNumberOfNewBatches(customerprocesslistdetail.getBatchJobContent().getPlannedDeliveryDate(),
                            customerprocesslistdetail.getBatchJobContent().getDepartment().getID());
                }
                customerprocesslistdetail.setNewBatches(newBatches);

                // need to get info about route stops where corresponding customer is being visited
                customerprocesslistdetail.setRouteStops(pdRouteStop.getRouteStopForCustomer(customerprocesslistdetail.getBatchJobContent().getDepartment().getCustomer().getID()));

                // One detail per process list: the first row of a new list is added, and later
                // rows of the same list replace it only when their batch job matches filterForBJ.
                // For rows (list 7, job 10), (7, 11), (7, 12) with filter 11, the list ends with
                // the job 11 row; with filter 0 it keeps the job 10 row.
                if (prevCplID != id1) {
                    al.add(customerprocesslistdetail);
                } else if (filterForBJ > 0 && filterForBJ == BJId) {
                    // keep only the record of the requested batch job for this process list
                    al.set(al.size() - 1, customerprocesslistdetail);
                }
                prevCplID = id1;
            }
        } catch (SQLException e) {
            // If the handler returns, the method returns what was built so far, which is null if
            // the failure came before the list was created.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return al;
    }

    @Override
    public void loadInfo(PreparedStatement stmt, CustomerProcessListDetail customerprocesslistdetail) throws Exception {
        // Fills an existing detail from the LOAD statement, which the caller has already prepared.
        int index = 1;
        ResultSet rs = null;
        try {
            stmt.setLong(1, customerprocesslistdetail.getID());
            rs = stmt.executeQuery();
            if (rs.next()) {
                // Column 1 is the ID the object already has, so reading starts at column 2.
                index = 2;
                long id3 = rs.getLong(index++);
                if (rs.wasNull()) {
                    customerprocesslistdetail.setCustomerProcessList(null);
                } else {
                    customerprocesslistdetail.setCustomerProcessList(new CustomerProcessList(id3));
                }

                long id4 = rs.getLong(index++);
                if (rs.wasNull()) {
                    customerprocesslistdetail.setBatchJobContent(null);
                } else {
                    customerprocesslistdetail.setBatchJobContent(new BatchJobContent(id4));
                }

                customerprocesslistdetail.setSystemUserID(rs.getLong(index++));
                customerprocesslistdetail.setTimestamp(rs.getTimestamp(index++));
            } else {
                // No matching row is reported as an SQLException carrying
                // ExceptionHandlerServer.NO_DATA_FOUND as its vendor code.
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        } finally {
            DbUtils.close(rs);
        }
    }

    /**
     * Nothing beyond loadInfo is loaded for this type.
     */
    @Override
    public void loadDetails(CustomerProcessListDetail customerprocesslistdetail) throws ServerArchipelException {
    }

    /**
     * Binds one parameter order for two statements: on create the new ID goes in position 1 and
     * the fields fill 2 to 5, matching the insert column list; on store the fields fill 1 to 4 and
     * the ID goes in position 5 for the update's WHERE clause. Returns the new ID on create and 0
     * on store.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
        long id = 0;
        int index = 1;
        CustomerProcessListDetail customerprocesslistdetail = (CustomerProcessListDetail) po;
        if (createOperation) {
            try {
                // Any failure to get the next key becomes an SQLException with a message from the
                // resource bundle, so the insert is not run without an ID.
                id = getTableNextID(Transaction.getConnection(), "CUSTOMERPROCESSLISTDETAIL");
            } catch (Exception ex) {
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            // The ID is written back into the object before binding, so the caller's object
            // matches the inserted row.
            customerprocesslistdetail.setID(id);
            stmt.setLong(1, customerprocesslistdetail.getID());
            ++index;
        }
        if (customerprocesslistdetail.getCustomerProcessList() == null) {
            // A missing process list or batch content is stored as a NUMERIC null instead of
            // failing on getID.
            stmt.setNull(index, Types.NUMERIC);
        } else {
            stmt.setLong(index, customerprocesslistdetail.getCustomerProcessList().getID());
        }
        ++index;
        if (customerprocesslistdetail.getBatchJobContent() == null) {
            stmt.setNull(index, Types.NUMERIC);
        } else {
            stmt.setLong(index, customerprocesslistdetail.getBatchJobContent().getID());
        }
        ++index;
        stmt.setLong(index++, sysUserID);
        // The stored timestamp is always the current server time, not the object's own timestamp.
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        if (!createOperation) {

            stmt.setLong(index++, po.getID());
        }

        int rows = stmt.executeUpdate();

        // An update that touched no rows means the record no longer exists, reported with the same
        // NO_DATA_FOUND code as loadInfo; an insert is not checked this way.
        if (!createOperation && rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }

        return id;
    }

    @Override
    public long create(PreparedStatement stmt, CustomerProcessListDetail po, long sysUserID) throws Exception {
        return createOrStore(stmt, po, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, CustomerProcessListDetail po, long sysUserID) throws Exception {
        createOrStore(stmt, po, sysUserID, false);
    }

    /**
     * The column order here sets the indexes read in getCollection, and getDBColumnByProperty
     * returns columns through these aliases, so changes must be kept in step. The comma joins are
     * filtered by the WHERE conditions at the end, while each left outer join applies only to the
     * table just before it.
     */
    private static String getSQLSelectAll() {
        return "select "
                + "A.CUSTOMERPROCESSLISTDETAIL_ID, "
                + "A.CUSTOMERPROCESSLIST_ID,"
                + "A.BATCHJOBCONTENT_ID, "
                + "A.SYSTEMUSER_ID, "
                + "A.TIMESTAMP, "
                + "BJC.PLANNEDDELIVERYDATE,"
                + "B.SORTINGCOLOR_ID, "
                + "SC.COLOR, "
                + "SC.DESCRIPTION, "
                + "SC.COLORNUMBER, "
                + "D.DEPARTMENT_ID,"
                + "D.DEPARTMENTNUMBER, "
                + "D.DESCRIPTION, "
                + "C.CUSTOMER_ID, "
                + "C.CUSTOMERNUMBER, "
                + "C.NAME,"
                + "C.SERVICETEAM_ID,"
                + "S.DESCRIPTION,"
                + "BJ.BATCHJOB_ID, "
                + "BJC.STATUS "
                + "from CUSTOMERPROCESSLISTDETAIL A, "
                + "CUSTOMERPROCESSLIST B "
                + "left outer join  " + "SORTINGCOLOR SC on B.SORTINGCOLOR_ID = SC.SORTINGCOLOR_ID, "
                + "BATCHJOBCONTENT BJC, "
                + "DEPARTMENT D, "
                + "CUSTOMER C "
                + "left outer join SERVICETEAM S on C.SERVICETEAM_ID = S.SERVICETEAM_ID,"
                + "BATCHJOB BJ "
                + "where A.CUSTOMERPROCESSLIST_ID = B.CUSTOMERPROCESSLIST_ID "
                + "AND A.BATCHJOBCONTENT_ID = BJC.BATCHJOBCONTENT_ID "
                + "AND BJC.DEPARTMENT_LINK_ID = D.DEPARTMENT_ID "
                + "AND D.CUSTOMER_ID = C.CUSTOMER_ID "
                + "AND BJC.BATCHJOB_ID = BJ.BATCHJOB_ID ";
    }

    /**
     * Selects the ID first, so loadInfo reads the remaining columns from index 2.
     */
    private static String getSQLSelectOneRecord() {
        return "select "
                + "CUSTOMERPROCESSLISTDETAIL_ID, "
                + "CUSTOMERPROCESSLIST_ID, "
                + "BATCHJOBCONTENT_ID, "
                + "SYSTEMUSER_ID, "
                + "TIMESTAMP "
                + "from CUSTOMERPROCESSLISTDETAIL "
                + "where CUSTOMERPROCESSLISTDETAIL_ID = ?";
    }

    /**
     * getParams(5) supplies the value list for the five columns, bound in this order by
     * createOrStore.
     */
    private static String getSQLInsert() {
        return "insert into "
                + "CUSTOMERPROCESSLISTDETAIL ("
                + "CUSTOMERPROCESSLISTDETAIL_ID, "
                + "CUSTOMERPROCESSLIST_ID, "
                + "BATCHJOBCONTENT_ID, "
                + "SYSTEMUSER_ID, "
                + "TIMESTAMP "
                + ") values ( "
                + getParams(5)
                + " )";
    }

    /**
     * The key comes last as the fifth parameter, which is why createOrStore binds the ID after the
     * other fields when storing.
     */
    private static String getSQLUpdate() {
        return "update CUSTOMERPROCESSLISTDETAIL set "
                + "CUSTOMERPROCESSLIST_ID = ?, "
                + "BATCHJOBCONTENT_ID = ?, "
                + "SYSTEMUSER_ID = ?, "
                + "TIMESTAMP = ? "
                + " where CUSTOMERPROCESSLISTDETAIL_ID = ? ";
    }

    private static String getSQLDelete() {
        return "delete from CUSTOMERPROCESSLISTDETAIL where CUSTOMERPROCESSLISTDETAIL_ID = ? ";
    }

    /**
     * FOR UPDATE locks the row until the transaction ends and returns the last user and timestamp
     * written by createOrStore.
     */
    private static String getLockAndGetUpdateInfo() {
        return "select SYSTEMUSER_ID, TIMESTAMP from CUSTOMERPROCESSLISTDETAIL where CUSTOMERPROCESSLISTDETAIL_ID = ? for update ";
    }

    /**
     * Builds a comma-separated list of distinct workstation codes, other than the current
     * session's workstation, linked through process lists to this department's batch job contents
     * with status 2. Codes WS1 and WS3 give "WS1,WS3"; no match gives an empty string.
     */
    public String getOtherWSToDepartment(long departmentID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        StringBuilder result = new StringBuilder("");
        try {
            String sqlStatement;
            sqlStatement = "SELECT distinct W2.CODE FROM BATCHJOBCONTENT B2, CUSTOMERPROCESSLIST C2, CUSTOMERPROCESSLISTDETAIL D2, WORKSTATION W2 WHERE B2.DEPARTMENT_LINK_ID = ? AND B2.STATUS = 2 AND B2.BATCHJOBCONTENT_ID = D2.BATCHJOBCONTENT_ID AND D2.CUSTOMERPROCESSLIST_ID = C2.CUSTOMERPROCESSLIST_ID AND C2.WORKSTATION_ID = W2.WORKSTATION_ID AND W2.WORKSTATION_ID <> ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, departmentID);
            stmt.setLong(2, getSession().getWorkstation().getID());
            rs = stmt.executeQuery();
            while (rs.next()) {
                // A comma goes in only after the first code, so the list has no leading or
                // trailing separator.
                if (!"".equals(result.toString())) {
                    ABSStringUtils.concatenateStringsToStringBuilder(result, new String[] { "," });
                }
                // String.valueOf turns a null code into the text "null" instead of failing.
                ABSStringUtils.concatenateStringsToStringBuilder(result, new String[] { String.valueOf(rs.getString(1)) });
            }
        } catch (Exception e) {
            // If the handler returns, the codes gathered so far are still returned.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return result.toString();
    }

    @Override
    public String getDBColumnByProperty(String property) {
        // Maps selection-criteria property names to the aliased columns of getSQLSelectAll; any
        // other name throws IllegalArgumentException.
        if (property.equals("workstation")) {
            return "B.WORKSTATION_ID";
        } else if (property.equals("status")) {
            return "BJC.STATUS";
        } else if (property.equals("department")) {
            return "BJC.DEPARTMENT_LINK_ID";
        } else if (property.equals("customerProcessList")) {
            return "B.CUSTOMERPROCESSLIST_ID";
        } else if (property.equals("plantDepartment")) {
            return "BJ.PLANTDEPARTMENT_ID";
        } else {
            throw new IllegalArgumentException("Wrong property : " + property);
        }
    }

    @Override
    public CustomerProcessListDetail getCustomerProcessListDetail(long cplID, long bjcID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement;
            // Looks up a detail by its two links, returning an object that holds only the ID of
            // the first matching row.
            sqlStatement = "select a.customerprocesslistdetail_id from customerprocesslistdetail a where a.customerprocesslist_id = ? and a.batchjobcontent_id = ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, cplID);
            stmt.setLong(2, bjcID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                CustomerProcessListDetail cpld = new CustomerProcessListDetail(rs.getLong(1));
                return cpld;
            }
            // No match gives null, and so does a handled exception, so callers cannot tell the two
            // apart from the result.
            return null;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return null;
    }
}
