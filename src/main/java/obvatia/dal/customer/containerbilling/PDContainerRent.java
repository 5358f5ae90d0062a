package obvatia.dal.customer.containerbilling;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.containerbilling.ContainerBillPerCustomer;
import obvatia.bl.customer.containerbilling.ContainerRent;
import obvatia.bl.customer.containerbilling.ContainerRentDetails;
import obvatia.bl.delivery.Container;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.springframework.stereotype.Repository;

@Repository
public final class PDContainerRent extends PersistenceDelegate<ContainerRent> implements IPDContainerRent {

    public PDContainerRent() {
        CREATE = getSQLInsert();
        STORE = getSQLUpdate();
        // The row lock taken with LOCK_AND_GET_UPD_INFO reads the user and timestamp that the base
        // class can compare before an update.
        REMOVE = "delete from CONTAINERRENT where CONTAINERRENT_ID = ?";
        LOAD = getSQLSelectOneRecord();
        LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CONTAINERRENT where CONTAINERRENT_ID = ? for update";
    }
    
    /**
     * Gets collection.
     *
     * @param sc the selection criteria.
     * @return the collection.
     * @throws ServerArchipelException if an error occurred.
     */
    @Override
    public ArrayList<ContainerRent> getCollection(
            SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<ContainerRent> al = null;

        try {
            String sqlStatement = getSQLSelectAll();
            String sqlWhere = getSQLWhere(sc);

            // The base select ends in "where 0 = 0", so the extra criteria can always be appended
            // with AND.
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }

            stmt = con.prepareStatement(sqlStatement);

            // Variables are bound only when criteria produced a where clause.
            if (sqlWhere != null) {
                doBindVariables(stmt, sc);
            }

            rs = stmt.executeQuery();
            al = new ArrayList<>();
            ContainerRent containerRent;
            // Column order must match getSQLSelectAll.
            while (rs.next()) {
                int index = 1;
                containerRent = new ContainerRent(rs.getLong(index++));
                containerRent.setContainer(new Container(rs.getLong(index++)));
                containerRent.setDeliveryDate(rs.getDate(index++));
                containerRent.setReturnDate(rs.getDate(index++));
                containerRent.setContainerBillPerCustomer(new ContainerBillPerCustomer(rs.getLong(index++)));
                containerRent.setDistributionPointID(rs.getLong(index++));
                containerRent.setSystemUserID(rs.getLong(index++));
                containerRent.setTimestamp(rs.getTimestamp(index));
                al.add(containerRent);
            } // end of while (rs.next())
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        // Null is returned if the handler does not throw after an error before the list is
        // created.
        return al;
    }
 
    /**
     * Loads the object info onto container.
     *
     * @param stmt         the prepared statement.
     * @param containerRent the object.
     * @throws SQLException if an error occurred.
     */
    @Override
    public void loadInfo(PreparedStatement stmt, ContainerRent containerRent) throws SQLException {

        int index = 1;
        ResultSet rs = null;

        try {
            // The one parameter is the id. The same counter is then reused for columns from 2 on,
            // because column 1 repeats the id.
            stmt.setLong(index++, containerRent.getID());
            rs = stmt.executeQuery();
            // A missing row raises no data found instead of leaving the object empty.
            if (!rs.next()) {
                throw new SQLException(
                        "", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }

            containerRent.setContainer(new Container(rs.getLong(index++)));
            containerRent.setDeliveryDate(rs.getDate(index++));
            containerRent.setReturnDate(rs.getDate(index++));
            containerRent.setContainerBillPerCustomer(new ContainerBillPerCustomer(rs.getLong(index++)));
            containerRent.setDistributionPointID(rs.getLong(index++));
            containerRent.setSystemUserID(rs.getLong(index++));
            containerRent.setTimestamp(rs.getTimestamp(index));

        } finally {
            DbUtils.close(rs);
        }
    }

    /**
     * No details are loaded for a rent.
     */
    @Override
    public void loadDetails(ContainerRent containerRent) throws ServerArchipelException {
    }
    
    /**
     * Create or store operations.
     *
     * @param stmt                 the PreparedStatement.
     * @param containerRent         the <code>ContainerRent</code> to create or
     * store.
     * @param sysUserID            the system user id.
     * @param createOperation      true if the opertion is create, false for
     * store.
     * @return                     the id.
     * @throws SQLException        if an error occurred.
     */
    public long createOrStore(PreparedStatement stmt, ContainerRent containerRent, long sysUserID,
            boolean createOperation) throws SQLException {
        
        long id = containerRent.getID();
        int index = 1;

        if (createOperation) {
            try {
                // A new id is drawn only on create and is written back into the object before
                // binding. Any failure to get it is turned into an SQLException.
                id = getTableNextID("CONTAINERRENT");
            } catch (Exception ex) {
                throw new SQLException(
                        getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            containerRent.setID(id);
            //CONTAINERRENT_ID
            stmt.setLong(
                    index++, containerRent.getID());
        }
        //CONTAINER_ID
        stmt.setLong(
                index++, containerRent.getContainer().getID());
        //DELIVERYDATE
        stmt.setDate(
                index++, containerRent.getDeliveryDate());
        //RETURNDATE
        stmt.setDate(
                index++, containerRent.getReturnDate());
        //CONTAINERBILLPERCUSTOMER_ID
        stmt.setLong(
                index++, containerRent.getContainerBillPerCustomer().getID());
        //DISTRIBUTIONPOINT_LINK_ID
        stmt.setLong(
                index++, containerRent.getDistributionPointID());
        //SYSTEMUSER_ID
        stmt.setLong(
                index++, sysUserID);
        //TIMESTAMP
        stmt.setTimestamp(
                index,
                Timestamp.valueOf(LocalDateTime.now()));

        // The pre-increment moves past the timestamp parameter to the where-clause position, 8 in
        // the update.
        if (!createOperation) {
            // where CONTAINERRENT_ID
            stmt.setLong(
                    ++index, containerRent.getID());
        }
        
        int rows = stmt.executeUpdate();
        
        // An update that changes no row is reported as no data found. A create that inserts no row
        // passes without an error.
        if (!createOperation && rows == 0) {
            throw new SQLException(
                    "", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }

        return id;
    }

    /**
     * Creates a new record for <code>ContainerRent</code> in the database.
     *
     * @param stmt         PreparedStatement.
     * @param containerRent the <code>ContainerRent</code> to create in the
     * database.
     * @param sysUserID    the system user id.
     * @throws SQLException if an error occurs during database access.
     * @return the id of the created record.
     */
    @Override
    public long create(PreparedStatement stmt, ContainerRent containerRent,
            long sysUserID) throws SQLException {

        return createOrStore(stmt, containerRent, sysUserID, true);
    }

    /**
     * Stores the fields of the <code>ContainerRent</code> object in the
     * database.
     *
     * @param stmt          the <code>PreparedStatement</code>.
     * @param containerRent the <code>ContainerRent</code> to store in the
     * database.
     * @param sysUserID     the system user ID.
     * @throws SQLException if an error occurs during database access.
     */
    @Override
    public void store(PreparedStatement stmt, ContainerRent containerRent,
            long sysUserID) throws SQLException {
                
        createOrStore(stmt, containerRent, sysUserID, false);
    }
    
    /**
     * Updates the open container rent of the container or inserts a new one.
     *
     * @param containerRent the container rent.
     * @throws ServerArchipelException if an error occurred.
     */
    @Override
    public void createOrUpdateContainerRent(ContainerRent containerRent) throws ServerArchipelException {
        
        // A null rent is ignored with no error.
        if (containerRent == null) {
            return;
        }
        
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = null;
                
        try {          
            // The merge matches only the container's open rent, meaning the row whose return date
            // equals the max date. A matched row is updated only if its delivery date is today or
            // later. An open rent delivered before today is left as it is and no row is inserted.
            // The inserted row takes its id from SEQ_CONTAINERRENT and lists its values in the
            // table's column order.
            sqlStatement = "merge into CONTAINERRENT CR\n" 
                + "using (select ? as CONT_ID,\n"
                + "              ? as DELIVERY_DATE,\n" 
                + "              ? as RETURN_DATE,\n" 
                + "              ? as CONT_BILL_PER_CUSTOMER_ID,\n" 
                + "              ? as DISTR_POINT_ID\n" 
                + "         from DUAL) P\n" 
                + "on (P.CONT_ID = CR.CONTAINER_ID and CR.RETURNDATE = P.RETURN_DATE)\n" 
                + "when matched then\n" 
                + "  update\n" 
                + "     set CR.DELIVERYDATE                = P.DELIVERY_DATE,\n" 
                + "         CR.CONTAINERBILLPERCUSTOMER_ID = P.CONT_BILL_PER_CUSTOMER_ID,\n" 
                + "         CR.DISTRIBUTIONPOINT_LINK_ID   = P.DISTR_POINT_ID,\n" 
                + "         CR.SYSTEMUSER_ID               = ?,\n" 
                + "         CR.TIMESTAMP                   = ?\n" 
                + "   where CR.DELIVERYDATE >= ?\n" 
                + "when not matched then\n" 
                + "  insert\n" 
                + "  values\n" 
                + "    (SEQ_CONTAINERRENT.NEXTVAL,\n" 
                + "     P.CONT_ID,\n" 
                + "     P.DELIVERY_DATE,\n" 
                + "     P.RETURN_DATE,\n" 
                + "     P.CONT_BILL_PER_CUSTOMER_ID,\n" 
                + "     P.DISTR_POINT_ID,\n" 
                + "     ?,\n" 
                + "     ?)";

            stmt = con.prepareStatement(sqlStatement);
            int index = 1;

            // P.CONT_ID
            stmt.setLong(index++, containerRent.getContainer().getID());
            // P.DELIVERY_DATE
            stmt.setDate(index++, containerRent.getDeliveryDate());
            // P.RETURN_DATE
            stmt.setDate(index++, ABSDateUtils.getABSMaxDate());
            // P.CONT_BILL_PER_CUSTOMER_ID
            stmt.setLong(index++, containerRent.getContainerBillPerCustomer().getID());
            // P.DISTR_POINT_ID
            stmt.setLong(index++, containerRent.getDistributionPointID());
            // CR.SYSTEMUSER_ID
            stmt.setLong(index++, getSysUserID());
            // CR.TIMESTAMP
            stmt.setTimestamp(
                    index++,
                    Timestamp.valueOf(LocalDateTime.now()));
            // where CR.DELIVERYDATE
            stmt.setDate(index++, Date.valueOf(LocalDate.now()));
            // CR.SYSTEMUSER_ID
            stmt.setLong(index++, getSysUserID());
            // CR.TIMESTAMP
            stmt.setTimestamp(
                    index,
                    Timestamp.valueOf(LocalDateTime.now()));
            stmt.executeUpdate();
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }
    
    /**
     * Gets the open container rent of the container delivered before today.
     *
     * @param containerID the container id.
     * @return the container rent, or null if none is found.
     * @throws ServerArchipelException if an error occurred.
     */
    @Override
    public ContainerRent getPreviousContainerRentWithNoReturnDate(long containerID) throws ServerArchipelException {
        
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        try {
            // This finds the open rent, one whose return date is the max date, that was delivered
            // strictly before today. Only the first row is read if more than one matches.
            String sqlStatement = "select CR.CONTAINERRENT_ID,\n"
                + "       CR.DELIVERYDATE,\n"
                + "       CR.CONTAINERBILLPERCUSTOMER_ID,\n"
                + "       CBPC.CUSTOMER_ID\n"
                + "  from CONTAINERRENT CR\n"
                + "  join CONTAINERBILLPERCUSTOMER CBPC\n"
                + "    on CR.CONTAINERBILLPERCUSTOMER_ID = CBPC.CONTAINERBILLPERCUSTOMER_ID\n"
                + " where CR.CONTAINER_ID = ?\n"
                + "   and CR.DELIVERYDATE < ?\n"
                + "   and CR.RETURNDATE = ?\n";
            
                stmt = con.prepareStatement(sqlStatement);
            int index = 1;

            // CR.CONTAINER_ID
            stmt.setLong(index++, containerID);
            // CR.DELIVERYDATE
            stmt.setDate(index++, Date.valueOf(LocalDate.now()));
            // CR.RETURNDATE
            stmt.setDate(index, ABSDateUtils.getABSMaxDate());

            rs = stmt.executeQuery();
            if (!rs.next()) {
                return null;
            }
            index = 1;
            ContainerRent containerRent = new ContainerRent(rs.getLong(index++));
            containerRent.setDeliveryDate(rs.getDate(index++)); 
            containerRent.setContainerBillPerCustomer(new ContainerBillPerCustomer(rs.getLong(index++)));
            // The customer comes from the joined bill row. The container, return date and
            // distribution point are not loaded.
            containerRent.getContainerBillPerCustomer().setCustomer(new Customer(rs.getLong(index)));
            return containerRent;
            
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }
    
    /**
     * Updates the return date of a container rent.
     *
     * @param containerRentID the container rent id.
     * @param returnDate the return date.
     * @throws ServerArchipelException if an error occurred.
     */
    @Override
    public void updateContainerRentReturnDate(long containerRentID, Date returnDate) throws ServerArchipelException {
        
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = null;
                
        try {          
            sqlStatement = "update CONTAINERRENT CR\n" +
                "   set CR.RETURNDATE = ?, CR.SYSTEMUSER_ID = ?, CR.TIMESTAMP = ?\n" +
                " where CR.CONTAINERRENT_ID = ?";

            stmt = con.prepareStatement(sqlStatement);
            int index = 1;

            // CR.RETURNDATE
            stmt.setDate(
                    index++, returnDate);
            // CR.SYSTEMUSER_ID
            stmt.setLong(index++, getSysUserID());
            // CR.TIMESTAMP
            stmt.setTimestamp(
                    index++,
                    Timestamp.valueOf(LocalDateTime.now()));
            // where CR.CONTAINERRENT_ID
            stmt.setLong(index, containerRentID);
            
            stmt.executeUpdate();
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }
    
    /**
     * Deletes the container rent of a container for the delivery date and
     * distribution point of a packing note.
     *
     * @param containerID the container id.
     * @param packingNoteID the packing note id.
     * @throws ServerArchipelException if an error occurred.
     */
    @Override
    public void deleteContainerRentForPackingNoteContainer(long containerID, long packingNoteID) throws ServerArchipelException {
        
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = null;

        try {          
            // Rows are deleted only when both the delivery date and the distribution point match
            // those of the packing note. If no such note exists, the subqueries give null and
            // nothing is deleted.
            sqlStatement = "delete from CONTAINERRENT CR\n" +
                " where CR.CONTAINER_ID = ?\n" +
                "   and CR.DELIVERYDATE = (select PN.DELIVERYDATE\n" +
                "                            from PACKINGNOTE PN\n" +
                "                           where PN.PACKINGNOTE_ID = ?)\n" +
                "   and CR.DISTRIBUTIONPOINT_LINK_ID = (select PN.DISTRIBUTIONPOINT_ID\n" +
                "                                         from PACKINGNOTE PN\n" +
                "                                        where PN.PACKINGNOTE_ID = ?)\n";
            
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            // CR.CONTAINER_ID
            stmt.setLong(index++, containerID);
            // PN.PACKINGNOTE_ID
            stmt.setLong(index++, packingNoteID);
            // PN.PACKINGNOTE_ID
            stmt.setLong(index, packingNoteID);
            stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }
    
    /**
     * Moves the delivery date of the container rents of the given containers.
     *
     * @param containerRentIDList the container ids.
     * @param newDeliveryDate the new delivery date.
     * @param oldDeliveryDate the old delivery date.
     * @param distributionPointID the distribution point id.
     * @throws ServerArchipelException if an error occurred.
     */
    @Override
    public void updateContainerRentDeliveryDate(List<Long> containerRentIDList, Date newDeliveryDate, 
            Date oldDeliveryDate, long distributionPointID) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = null;

        try {
            // Only rows still on the old delivery date and at the given distribution point are
            // moved. The list holds container ids, which are matched against CONTAINER_ID.
            sqlStatement = "update CONTAINERRENT CR\n" 
                + "   set CR.DELIVERYDATE = ?, CR.SYSTEMUSER_ID = ?, CR.TIMESTAMP = ?\n" 
                + " where CR.DELIVERYDATE = ?\n" 
                + "   and CR.DISTRIBUTIONPOINT_LINK_ID = ?\n"
                + "    and CR.CONTAINER_ID in (" + getParams(containerRentIDList.size()) + ")\n";

            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            // CR.DELIVERYDATE
            stmt.setDate(index++, newDeliveryDate);
            // CR.SYSTEMUSER_ID
            stmt.setLong(index++, getSysUserID());
            // CR.TIMESTAMP
            stmt.setTimestamp(
                    index++,
                    Timestamp.valueOf(LocalDateTime.now()));
            // CR.DELIVERYDATE
            stmt.setDate(index++, oldDeliveryDate);
            // CR.DISTRIBUTIONPOINT_LINK_ID
            stmt.setLong(index++, distributionPointID);
            for (int i = 0; i < containerRentIDList.size(); i++) {
                // IN CONTAINER LIST
                stmt.setLong(index++, containerRentIDList.get(i));
            }

            stmt.executeUpdate();
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }
    
    /**
     * Returns the sql statement.
     *
     * @return the sql statement.
     */
    private static String getSQLSelectAll() {
        return " select CONTAINERRENT_ID, CONTAINER_ID, DELIVERYDATE, RETURNDATE, CONTAINERBILLPERCUSTOMER_ID, "
                + "DISTRIBUTIONPOINT_LINK_ID, SYSTEMUSER_ID, TIMESTAMP "
                + " from CONTAINERRENT "
                + " where 0 = 0 ";
    }

    /**
     * Returns the select sql statement.
     *
     * @return the sql statement.
     */
    private static String getSQLSelectOneRecord() {
        return " select CONTAINERRENT_ID, CONTAINER_ID, DELIVERYDATE, RETURNDATE, CONTAINERBILLPERCUSTOMER_ID, "
                + "DISTRIBUTIONPOINT_LINK_ID, SYSTEMUSER_ID, TIMESTAMP "
                + " from CONTAINERRENT "
                + " where CONTAINERRENT_ID = ? ";
    }

    /**
     * Returns the insert sql statement.
     *
     * @return the sql statement.
     */
    private static String getSQLInsert() {
        return " insert into CONTAINERRENT "
                + " (CONTAINERRENT_ID, CONTAINER_ID, DELIVERYDATE, RETURNDATE, CONTAINERBILLPERCUSTOMER_ID, "
                + "DISTRIBUTIONPOINT_LINK_ID, SYSTEMUSER_ID, TIMESTAMP ) "
                + " values ( "
                + getParams(8)
                + " )";
    }

    /**
     * Returns the update sql statement.
     *
     * @return the sql statement.
     */
    private static String getSQLUpdate() {
        return " update CONTAINERRENT "
                + " set "
                + " CONTAINER_ID = ?, "
                + "DELIVERYDATE = ?, "
                + "RETURNDATE = ?, "
                + "CONTAINERBILLPERCUSTOMER_ID = ?, "
                + "DISTRIBUTIONPOINT_LINK_ID = ?, "
                + "SYSTEMUSER_ID = ?, "
                + "TIMESTAMP = ? "
                + " where CONTAINERRENT_ID = ? ";
    }
    
    /**
     * Gets the container rents of a container bill per customer with the
     * numbers of the weeks to invoice in the given date range.
     *
     * @param containerBillPerCustomerID the container bill per customer id.
     * @param startInvoiceDate the invoice start date.
     * @param endInvoiceDate the invoice end date.
     * @return the container rents mapped to their week numbers.
     * @throws ServerArchipelException if an error occurred.
     */
    @Override
    public Map<ContainerRent, List<Integer>> getContainerRentPerWeekForInvoice(long containerBillPerCustomerID, 
            Date startInvoiceDate, Date endInvoiceDate) throws ServerArchipelException {
         
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = null;
        ResultSet rs = null;
        HashMap<ContainerRent, List<Integer>> containerRentMap = new HashMap<>();
        
        try {
            // The company short name decides whether the weekday-shifted range is used. The same
            // flag picks both the extra clause and the table joined in the main select.
            boolean isBDE = CustomerCode.BDE.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName());
            // Get SQL statement to determine invoice date range for a container rent
            sqlStatement = getSQLForContainerRentDateRange();
            if (isBDE) {
                // Get SQL statement to determine invoice date range with specific day for a container rent
                sqlStatement = sqlStatement + ", " + getSQLForContainerRentDateRangeSpecificDay();
            }
            // Main statement, get list of container rent ids and the weeks between delivery and return dates
            sqlStatement = sqlStatement +
                "select CR.CONTAINERRENT_ID, CR.CONTAINER_ID, " 
                + "CR.DELIVERYDATE, CR.RETURNDATE, CR.DISTRIBUTIONPOINT_LINK_ID,\n "
                + "(TRUNC(DATERANGE.INVOICING_END_DATE, 'IW') - TRUNC(DATERANGE.INVOICING_START_DATE, 'IW')) / 7\n "
                + "from CONTAINERRENT CR join " + (isBDE ? " DATE_RANGE_DAY_SPECIFIC " : " DATE_RANGE ") + " DATERANGE on CR.CONTAINERRENT_ID = DATERANGE.CONTAINERRENT_ID\n "
                + "where TRUNC(DATERANGE.INVOICING_END_DATE, 'IW') - TRUNC(DATERANGE.INVOICING_START_DATE, 'IW') > 0";
            
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            // P.START_INVOICE_DATE
            stmt.setDate(
                    index++, startInvoiceDate);
            // P.END_INVOICE_DATE
            stmt.setDate(
                    index++, endInvoiceDate);
            // CR.RETURNDATE
            stmt.setDate(
                    index++, startInvoiceDate);
            // CR.CONTAINERBILLPERCUSTOMER_ID
            stmt.setLong(index++, containerBillPerCustomerID);
            if (isBDE) {
                // Day of week limit for the invoicing start date
                stmt.setInt(index++, 4);
                // Day of week limit for the invoicing end date
                stmt.setInt(index, 4);
            }
            rs = stmt.executeQuery();
            while (rs.next()) {
                index = 1;
                // CR.CONTAINERRENT_ID
                ContainerRent containerRent = new ContainerRent(rs.getLong(index++));
                // CR.CONTAINER_ID
                containerRent.setContainer(new Container(rs.getLong(index++)));
                // CR.DELIVERYDATE
                containerRent.setDeliveryDate(rs.getDate(index++));
                // CR.RETURNDATE
                containerRent.setReturnDate(rs.getDate(index++));
                // DISTRIBUTIONPOINT_LINK_ID
                containerRent.setDistributionPointID(rs.getLong(index++));
                // Between start and end date
                containerRentMap.put(containerRent, IntStream.rangeClosed(1, rs.getInt(index)).boxed().collect(Collectors.toList()));
            }
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        
        return containerRentMap;
    }
    
    /**
     * Returns the DATE_RANGE clause with the invoicing dates of each container
     * rent.
     *
     * @return the sql statement.
     */
    private String getSQLForContainerRentDateRange() {
        
        // Container rent start rule
        int containerRentStartRule = 0;
        try {
            // If reading the setting fails the error is only logged and rule 0 applies, so the
            // delivery date is used as it is.
            containerRentStartRule = AppServer.getIntSettingValue("CONTAINERRENTSTARTRULE");
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }

        // Each rent is billed from the later of its delivery date and the invoice start date up to
        // the earlier of its return date and the invoice end date. With setting
        // CONTAINERRENTSTARTRULE equal to 1 the delivery date is pushed back by 7 days first, so
        // the first week after delivery is not charged. Rents returned on or before the invoice
        // start date are left out.
        return "with DATE_RANGE as\n" 
            + " (select greatest(CR.DELIVERYDATE " + (containerRentStartRule == 1 ? " + 7 " : "") + ", ?) INVOICING_START_DATE,\n" 
            + "        least (CR.RETURNDATE, ? ) INVOICING_END_DATE,\n"
            + "        CR.CONTAINERRENT_ID\n"
            + "    from CONTAINERRENT CR\n"
            + "   where CR.RETURNDATE > ?\n"
            + "     and CR.CONTAINERBILLPERCUSTOMER_ID = ?)";
    }
    
    /**
     * Returns the DATE_RANGE_DAY_SPECIFIC clause, which moves the invoicing
     * dates a week on depending on their day of the week.
     *
     * @return the sql statement.
     */
    private String getSQLForContainerRentDateRangeSpecificDay() {

        // Dates are moved one week on by their ISO weekday, where Monday is day 1. The start date
        // moves when its weekday is greater than the bound value, and the end date moves when its
        // weekday is equal or greater. With a bound of 4, a start on Friday moves a week on, but a
        // start on Thursday does not. An end on Thursday does move a week on.
        return " DATE_RANGE_DAY_SPECIFIC as\n" 
            + "  (select case\n" 
            + "          when TRUNC(DR.INVOICING_START_DATE) - TRUNC(DR.INVOICING_START_DATE, 'IW') + 1 > ? then\n"
                + "           DR.INVOICING_START_DATE + 7\n" 
                + "          else\n" 
                + "           DR.INVOICING_START_DATE\n" 
                + "        end INVOICING_START_DATE,\n" 
                + "        case\n"
            + "          when TRUNC(DR.INVOICING_END_DATE) - TRUNC(DR.INVOICING_END_DATE, 'IW') + 1 >= ? then\n" 
                + "           DR.INVOICING_END_DATE + 7\n" 
                + "          else\n" 
                + "           DR.INVOICING_END_DATE\n" 
                + "        end INVOICING_END_DATE,\n" 
                + "        DR.CONTAINERRENT_ID\n" + "   from DATE_RANGE DR)";
    }
    
    /**
     * Inserts the container rent details of an invoice.
     *
     * @param containerRentDetailsList the container rent details.
     * @param invoiceHeaderID the invoice header id.
     * @throws ServerArchipelException if an error occurred.
     */
    @Override
    public void createContainerRentDetails(List<ContainerRentDetails> containerRentDetailsList, long invoiceHeaderID) throws ServerArchipelException {
        
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = " insert into CONTAINERRENTDETAILS "
            + " (CONTAINERRENT_ID, CHARGEDATE, WEEKSINUSE, FREEOFCHARGEWEEK, INVOICEHEADER_ID, SYSTEMUSER_ID, TIMESTAMP) "
            + " values ( "
            + getParams(7)
            + " )";
        
        try {
            stmt = con.prepareStatement(sqlStatement);
            // One insert is run per detail on the same statement. A failure stops the loop and
            // leaves the rows already inserted to the transaction. An empty list inserts nothing.
            for (ContainerRentDetails crd: containerRentDetailsList) {
                int index = 1;
                stmt.setLong(index++, crd.getContainerRentID()); // CONTAINERRENT_ID
                stmt.setDate(index++, crd.getChargeDate()); // CHARGEDATE
                stmt.setInt(index++, crd.getWeeksInUse()); // WEEKSINUSE
                // The flag is stored as "Y" or "N".
                stmt.setString(index++, crd.isFreeOfChargeWeek() ? "Y" : "N"); // FREEOFCHARGEWEEK
                stmt.setLong(index++, invoiceHeaderID); // INVOICEHEADER_ID 
                stmt.setLong(index++, getSysUserID()); // SYSUSER_ID
                stmt.setTimestamp(index, Timestamp.valueOf(LocalDateTime.now())); // TIMESTAMP
                stmt.executeUpdate();
            }
        } catch (SQLException e) { 
            // Server Exceptions
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }
    
    /**
     * Checks whether a container rent exists for a container bill per customer.
     *
     * @param containerBillPerCustomerID the container bill per customer id.
     * @return true if a container rent exists.
     * @throws ServerArchipelException if an error occurred.
     */
    @Override
    public boolean existContainerRentForContainerBillPerCustomer(long containerBillPerCustomerID) throws ServerArchipelException {
        
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // Fetching only the first row is enough to know whether a rent exists.
        String sqlStatement = " select 1 from CONTAINERRENT CR where CR.CONTAINERBILLPERCUSTOMER_ID = ? fetch first row only";
        
        try {
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, containerBillPerCustomerID);
            rs = stmt.executeQuery();
            return rs.next();
        } catch (SQLException e) { 
            // Server Exceptions
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        
        // This is reached only when the handler does not throw.
        return false;
    }
}
