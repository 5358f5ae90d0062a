package obvatia.dal.erp;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.erp.Erp_I_CostCenter;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Data Access Layer für ERP-Kostenstellen
 * 
 */
@Repository
public final class PDErp_I_CostCenter extends PDErp_I_General<Erp_I_CostCenter> implements IPDErp_I_CostCenter {

    public PDErp_I_CostCenter() {

        // This column order must match readDataIntoObject, and the LOAD and collection selects
        // read columns by position. CREATE lists the first eleven of these columns and binds eleven parameters.
        TABLE_FIELDS = "TRANSFER_ID, TRANSFER_STATUS, CUSTOMERNUMBER, COSTCENTERCODE, COSTCENTERCODE_OLD, DESCRIPTION, " + "EXPORTEDI, INVOICEADDRESS, INVOICEADDRESS2, INVOICEZIPCODE, INVOICECITY, PONUMBER";

        // For creating a new object
        CREATE = " insert into ERP_I_COSTCENTER (" + "TRANSFER_ID, TRANSFER_STATUS, CUSTOMERNUMBER, COSTCENTERCODE, COSTCENTERCODE_OLD, DESCRIPTION, " + "EXPORTEDI, INVOICEADDRESS, INVOICEADDRESS2, INVOICEZIPCODE, INVOICECITY" + ") values ( " + getParams(11) + " )";

        // Store the object (update)
        STORE = " update ERP_I_COSTCENTER  set  TRANSFER_STATUS = ?, CUSTOMERNUMBER = ?, COSTCENTERCODE = ?, COSTCENTERCODE_OLD = ?, DESCRIPTION = ?, EXPORTEDI = ? " + "     , INVOICEADDRESS = ?, INVOICEADDRESS2 = ?, INVOICEZIPCODE = ?, INVOICECITY = ? " + " where TRANSFER_ID = ? ";

        // For removing object from database
        REMOVE = " delete from ERP_I_COSTCENTER where TRANSFER_ID = ? ";

        // For loading an object and fill its properties with values from the database
        LOAD = " select " + TABLE_FIELDS + " from ERP_I_COSTCENTER where TRANSFER_ID = ? ";
    }

    /**
     * @return String
     * @param property String
     */
    @Override
    public String getDBColumnByProperty(String property) {
        if (property.equals("TRANSFER_ID"))
            return "ICC.TRANSFER_ID";
        if (property.equals("TRANSFER_STATUS"))
            return "ICC.TRANSFER_STATUS";
        if (property.equals("CUSTOMERNUMBER"))
            return "ICC.CUSTOMERNUMBER";
        if (property.equals("COSTCENTERCODE"))
            return "ICC.COSTCENTERCODE";
        if (property.equals("COSTCENTERCODE_OLD"))
            return "ICC.COSTCENTERCODE_OLD";
        if (property.equals("DESCRIPTION"))
            return "ICC.DESCRIPTION";
        if (property.equals("EXPORTEDI"))
            return "ICC.EXPORTEDI";
        if (property.equals("INVOICEADDRESS"))
            return "ICC.INVOICEADDRESS";
        if (property.equals("INVOICEADDRESS2"))
            return "ICC.INVOICEADDRESS2";
        if (property.equals("INVOICEZIPCODE"))
            return "ICC.INVOICEZIPCODE";
        if (property.equals("INVOICECITY"))
            return "ICC.INVOICECITY";

        // Any name not listed here throws, PONUMBER included, so criteria on that field cannot be
        // translated.
        throw new IllegalArgumentException("Wrong property : " + property);
    }

    /**
     * @return collection containing all entries that fit the search criteria
     * @param sc the search criteria for the database query
     */
    @Override
    public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
        // The connection belongs to the current Transaction and is not closed here. Only the
        // result set and statement are closed.
        Connection con = Transaction.getConnection();
        // statement object and variables used:
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement;
        ArrayList al = null;
        Erp_I_CostCenter erp_i_costcenter = null;
        long prevCustNr = -1; // previous customer.number
        String prevCcCode = ""; // previous costcenter.code

        try {
            // nur Cost-Center, die es noch nicht gibt, werden geprüft.
            SelectionCriteria.ConditionObject co = null;
            // A null criteria object skips the condition lookup. notExistsClause then stays false
            // and the query returns every row.
            if (sc != null)
                co = sc.getConditionForField("KEYDOESNOTEXISTSINABSSOLUTE");
            boolean notExistsClause = false;
            if (co != null) {
                notExistsClause = true; // select only records WITHOUT records in table costcenter.
                // The pseudo-condition must be removed before getSQLWhere, since it is not a real
                // column and getDBColumnByProperty would throw IllegalArgumentException for it.
                sc.removeCondition(co); // sc may not know the table lines field KEYDOESNOTEXIST...
            }

            // Create the statement String
            sqlStatement = " select " + getTableFields("ICC") + "         , (SELECT 1 FROM customer c WHERE c.customernumber = ICC.Customernumber)  from ERP_I_COSTCENTER ICC " + " where 0 = 0 ";
            if (notExistsClause) {
                // With this clause, only rows whose customer number and code pair has no matching
                // costcenter row are kept. A row whose customer number is unknown also passes,
                // because the subquery then finds nothing.
                sqlStatement += " AND NOT EXISTS (SELECT 1 FROM customer c, costcenter d " + "                 WHERE d.customer_id = c.customer_id                       " + " AND c.customernumber = ICC.customernumber                       " + " AND d.code = ICC.costcentercode) ";
            }
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null)
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            // This ordering is required by the duplicate skip in the loop. Removing or reordering
            // it lets repeated customer/cost center pairs appear in the result.
            sqlStatement += " ORDER BY ICC.customernumber ASC, ICC.costcentercode ASC, ICC.TRANSFER_ID ASC "; // The sorting is important: duplicate customer/costcenter combinations are skipped below.

            stmt = con.prepareStatement(sqlStatement);

            // Bind variables
            if (sqlWhere != null)
                doBindVariables(stmt, sc);

            rs = stmt.executeQuery();
            // getFetchSize is a driver hint used only as the initial capacity; it does not limit
            // the number of rows.
            al = new ArrayList(rs.getFetchSize());
            while (rs.next())
            {
                int index = 1;
                erp_i_costcenter = new Erp_I_CostCenter(rs.getLong(index++));
                index = readDataIntoObject(rs, erp_i_costcenter, index);

                // Rows arrive sorted by customer number, cost center code, then TRANSFER_ID, so
                // duplicates are adjacent and the first kept row of each pair is the one with the
                // lowest TRANSFER_ID. Changing the ORDER BY makes this check drop only some
                // duplicates.
                if (prevCustNr == erp_i_costcenter.getCustomerNumber() && prevCcCode.equals(erp_i_costcenter.getCostCenterCode()))
                    continue; // only display for each customernumber & costcentercode combination 1 line.
                prevCustNr = erp_i_costcenter.getCustomerNumber();
                prevCcCode = erp_i_costcenter.getCostCenterCode();

                // The extra scalar subquery column follows the twelve table fields. It is read
                // only for rows that survive the duplicate check, and its null value means no
                // customer carries this customer number.
                rs.getInt(index++);
                erp_i_costcenter.setCustomerExists(!rs.wasNull()); // is true, if customer was found for this customernumber.

                // The object is added to the collection object
                al.add(erp_i_costcenter);
            }

        } catch (Exception e) {
            // When an error is handled here, the method returns whatever was collected so far, or
            // null if the failure happened before the list was created.
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }

        return al;
    }

    /**
     * load all object information in the prepared statement stmt
     * 
     * @param erp_i_costcenter PersistentObject
     */
    @Override
    public void loadInfo(PreparedStatement stmt, Erp_I_CostCenter erp_i_costcenter) throws Exception {
        int index = 1;
        ResultSet rs = null;
        try {
            stmt.setLong(1, erp_i_costcenter.getID());
            rs = stmt.executeQuery();
            // A missing TRANSFER_ID is reported as an SQLException carrying the NO_DATA_FOUND
            // code, not as an empty object.
            if (!rs.next()) {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
            // Column 1 is TRANSFER_ID, already known from the object's ID, so reading starts at
            // column 2.
            index = 2;
            // read the data into the object
            index = readDataIntoObject(rs, erp_i_costcenter, index);
        } finally {
            DbUtils.close(rs);
        }
    }

    /**
     * @return the index that follows the position of the last read object field
     * @param rs ResultSet
     * @param erp_i_costcenter PersistentObject
     * @param index int
     * @throws SQLException
     */
    @Override
    public int readDataIntoObject(ResultSet rs, Erp_I_CostCenter erp_i_costcenter, int index) throws SQLException {

        /*
        * The properties order is taken according to the columns order as for the select statement
        * in getCollection! Do not change!!
        */
        erp_i_costcenter.setTransfer_status(rs.getInt(index++));
        erp_i_costcenter.setCustomerNumber(rs.getLong(index++));
        erp_i_costcenter.setCostCenterCode(rs.getString(index++));
        erp_i_costcenter.setCostCenterCode_old(rs.getString(index++));
        erp_i_costcenter.setDescription(rs.getString(index++));
        // getInt returns 0 for SQL NULL, so wasNull is needed to keep a missing EXPORTEDI distinct
        // from 0.
        int exportEdi = rs.getInt(index++);
        if (rs.wasNull())
            erp_i_costcenter.setExportEdi(null);
        else
            erp_i_costcenter.setExportEdi(exportEdi);

        erp_i_costcenter.setInvoiceAddress(rs.getString(index++));
        erp_i_costcenter.setInvoiceAddress2(rs.getString(index++));
        erp_i_costcenter.setInvoiceZipCode(rs.getString(index++));
        erp_i_costcenter.setInvoiceCity(rs.getString(index++));
        // PONUMBER is read here, but createOrStore never binds it, so inserts and updates do not
        // write this value.
        erp_i_costcenter.setPoNumber(rs.getString(index++));
        return index;
    }

    /**
     * add informations for each erp cost center (not called in collection view). Do nothing here.
     * 
     * @param po PersistentObject
     * @throws ServerArchipelException
     */
    @Override
    public void loadDetails(Erp_I_CostCenter po) throws ServerArchipelException {
    }

    /**
     * Insert or update an object into the database using the prepared statement stmt
     * 
     * @param stmt PreparedStatement
     * @param po PersistentObject
     * @param createOperation boolean
     * @return the new object ID for createOperation = true
     * @throws Exception
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, boolean createOperation) throws Exception {
        long id = 0;
        int index = 1;
        Erp_I_CostCenter erp_i_costcenter = (Erp_I_CostCenter)po;

        // If we insert a new object then generate a new and unique ID
        // for the Erp_I_CostCenter instance.
        if (createOperation)
        {
            try {
                // The ID is taken from the table sequence on the transaction's connection. Any
                // failure is rethrown as an SQLException with the localized message, and the
                // original cause is dropped.
                id = getTableNextID(Transaction.getConnection(), "ERP_I_COSTCENTER");
            } catch (Exception ex) {
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            erp_i_costcenter.setID(id);
            stmt.setLong(1, erp_i_costcenter.getID());
            // On insert, parameter 1 holds the new ID and the data fields shift by one. On update,
            // the ID is bound last for the WHERE clause.
            index++;
        }
        /*
        * Create the statement Please note that the order of the columns 
        * in the statement should be exactly the same as that in method loadInfo.
        * This would help us debug in case something goes wrong.
        */
        stmt.setInt(index++, erp_i_costcenter.getTransfer_status());
        stmt.setLong(index++, erp_i_costcenter.getCustomerNumber());
        stmt.setString(index++, erp_i_costcenter.getCostCenterCode());
        stmt.setString(index++, erp_i_costcenter.getCostCenterCode_old());
        stmt.setString(index++, erp_i_costcenter.getDescription());
        if (erp_i_costcenter.getExportEdi() == null)
            stmt.setNull(index++, Types.NUMERIC);
        else
            stmt.setInt(index++, erp_i_costcenter.getExportEdi());

        stmt.setString(index++, erp_i_costcenter.getInvoiceAddress());
        stmt.setString(index++, erp_i_costcenter.getInvoiceAddress2());
        stmt.setString(index++, erp_i_costcenter.getInvoiceZipCode());
        stmt.setString(index++, erp_i_costcenter.getInvoiceCity());
        // set the ID for the WHERE clause
        if (!createOperation)
            stmt.setLong(index++, po.getID());

        int rows = stmt.executeUpdate();
        // An update that matches no row is treated like a missing record. An insert returns the
        // generated ID, and an update returns 0.
        if (!createOperation && rows == 0)
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

        return id;
    }

    /**
     * @param po PersistentObject
     * @throws Exception
     * @return long
     */
    @Override
    public long create(PreparedStatement stmt, Erp_I_CostCenter po, long sysUserID) throws Exception {
        return createOrStore(stmt, po, true);
    }

    /**
     * @param po PersistentObject
     * @throws Exception
     */
    @Override
    public void store(PreparedStatement stmt, Erp_I_CostCenter po, long sysUserID) throws Exception {
        createOrStore(stmt, po, false);
    }

    /**
     * Wandelt ein ERP-Objekt zu einem Archipel-Objekt um
     * 
     * @param erpObjectId Unique ERP-Identifier des ERP-Objekts
     * @return Das Archipel-Objekt
     */
    @Override
    public PersistentObject getAbsObjectForErpObject(long erpObjectId) throws ServerArchipelException {
        CostCenter costCenter = null;

        // declare required variables for statement and result set.
        String sqlStatement = null;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            // The inner join with customer means an ERP row whose customer number has no customer
            // yields no row, and the method then returns null.
            sqlStatement = "SELECT c.customer_id, c.customernumber, c.name, c.invoiceaddress_id \n" + "       , cc.costcentercode, cc.description, cc.exportedi, cc.invoiceaddress, cc.invoiceaddress2, cc.invoicezipcode, cc.invoicecity, cc.PONUMBER\n" + "FROM erp_i_costcenter cc, customer c \n" + "WHERE cc.customernumber = c.customernumber \n" + "      AND cc.transfer_id = ? ";
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, erpObjectId);
            rs = stmt.executeQuery();
            if (rs.next())
            {
                idx = 1;
                // A CostCenter with ID -1 is built in memory only and is not loaded from or stored
                // to the database here.
                costCenter = new CostCenter(-1);
                costCenter.setCustomer(new Customer(rs.getLong(idx++)));
                costCenter.getCustomer().setNumber(rs.getLong(idx++));
                costCenter.getCustomer().setName(rs.getString(idx++));
                long id = rs.getLong(idx++); // invoiceaddress_id
                if (rs.wasNull())
                    costCenter.getCustomer().setInvoiceAddress(null);
                else {
                    costCenter.getCustomer().setInvoiceAddress(new Address(id));
                    genericLoadInfo(costCenter.getCustomer().getInvoiceAddress());
                }
                costCenter.setCode(rs.getString(idx++)); // costcentercode
                costCenter.setDescription(rs.getString(idx++)); // description
                // getInt turns a NULL exportedi into 0, unlike readDataIntoObject, which keeps the
                // null.
                costCenter.setExportEdi(rs.getInt(idx++)); // exportedi
                String adr = rs.getString(idx++); // address
                // A blank invoice address means the cost center reuses the customer's invoice
                // address. The next three columns are then skipped so that idx still lands on
                // PONUMBER.
                if (adr == null || "".equalsIgnoreCase(adr.trim())) {
                    costCenter.setInvoiceAddress(costCenter.getCustomer().getInvoiceAddress());
                    // skip address2, zipcode and city
                    idx += 3;
                }
                else {
                    costCenter.setInvoiceAddress(new Address());
                    costCenter.getInvoiceAddress().setStreet(adr);
                    costCenter.getInvoiceAddress().setStreet2(rs.getString(idx++)); // address2
                    costCenter.getInvoiceAddress().setZipCodeNotNull(rs.getString(idx++)); // zipcode
                    costCenter.getInvoiceAddress().setCity(rs.getString(idx++)); // city
                }
                costCenter.setBudgetRelevant(false);
                costCenter.setBenchmarkCategory(null);
                costCenter.setPONumber(rs.getString(idx++)); // ponumber
                costCenter.setTransferId(erpObjectId);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return costCenter;
    }

    /**
     * @return String
     */
    @Override
    protected String getSqlStatement() {
        // Only cost centers whose code does not yet exist for the customer are imported.
        return " select e.transfer_id\n" + "  from erp_i_costcenter e " + " where e.transfer_status = 0    and e.customernumber = ? " + " AND NOT EXISTS (SELECT 1 FROM customer c, costcenter cc                  WHERE cc.customer_id = c.customer_id                        AND c.customernumber = e.customernumber                        AND cc.code = e.COSTCENTERCODE)   " + " order by e.transfer_id asc ";
    }

    /**
     * @return String
     * @param d U
     */
    @Override
    public <U extends PersistentObject> String getInfo(U d) {
        if (!(d instanceof CostCenter)) {
            // A non-CostCenter argument yields null. The result has the form "customer number"
            // plus a space plus the code, for example "1234 A10".
            return null; // Wrapper wird nicht benötigt, aber auf alle Fälle mit prüfen.
        }
        return String.valueOf(((CostCenter)d).getCustomer().getNumber()) + " " + ((CostCenter)d).getCode();
    }

}
