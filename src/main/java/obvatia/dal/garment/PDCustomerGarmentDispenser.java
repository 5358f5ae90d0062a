/*
 * Maps per-customer garment-dispenser settings between the CUSTOMERGARMENTDISPENSER table and
 * CustomerGarmentDispenser objects, and answers list and yes/no queries about dispenser use for
 * customers, wearers, pools and exports. The constructor sets the LOAD, CREATE, STORE and REMOVE
 * SQL used by the PersistenceDelegate base. The statement-taking hooks loadInfo, create and store
 * bind and read parameters in exactly the column order of those strings. Single-character flag
 * columns are written as "Y"/"N" and read back as true only for "Y". Every query runs on the
 * connection returned by Transaction.getConnection() and closes its own result set and statement
 * in a finally block.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.CustomerGarmentDispenser;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.scan.RagReason;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

/**
 * Spring repository bean; its two collaborator fields are the only state it keeps besides the SQL
 * strings inherited from PersistenceDelegate.
 */
@Repository
final public class PDCustomerGarmentDispenser extends PersistenceDelegate<CustomerGarmentDispenser> implements IPDCustomerGarmentDispenser
{
    /**
     * Customer lookup used by loadDetails to replace the bare Customer holding only the ID with
     * minimal customer data and its visit address.
     */
    private IPDCustomer pdCustomer;
    /**
     * Product-list-per-customer access used by actionsAfterStorePO to mark the lists relevant for
     * dispenser import.
     */
    private IPDProductListPerCustomer pdProductListPerCustomer;

    /**
     * The table is keyed by customer_id, so the dispenser's ID is the customer's ID. CREATE binds
     * customer_id first and 28 setting columns after it, 29 placeholders in all. STORE binds the
     * same 28 columns and then customer_id for the where clause. LOAD returns customer_id as
     * column 1, which is why the readers start at column 2.
     */
    public PDCustomerGarmentDispenser()
    {
        CREATE = "insert into CUSTOMERGARMENTDISPENSER (customer_id, usedispenserobligated, interface, startinterface, numbertransexported, numbertransimported \t, numbererrors, lastimport, lastexport, systemuser_id, timestamp, processtrans2asoutscan  , processasinscan, IMPORTWEARERTRANS, IMPORTGARMENTTRANS, IMPORTIDCODELENGTH, IMPORTREASONCODE_ID  , IMPORTRAGREASON_ID, REMARK, CUSTOMERRELATEDPOOL, GENERALPOOL, GENERALPOOLORDERING, ENHANCED, EXPORTTOGD, USEWEARERIDFIELD  , NOREGULAROUTSCAN, NOREGULAROUTSCANGENPOOL, NOREGULAROUTSCANCUSTPOOL, TEMPASSIGNMENTTOWEARER) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        STORE = "update CUSTOMERGARMENTDISPENSER set usedispenserobligated = ?, interface = ?, startinterface = ?, numbertransexported = ?,  \tnumbertransimported = ?, numbererrors = ?, lastimport = ?, lastexport = ?, systemuser_id = ?, timestamp = ?,  processtrans2asoutscan = ?, processasinscan = ?, IMPORTWEARERTRANS = ?, IMPORTGARMENTTRANS = ?,  IMPORTIDCODELENGTH = ?, IMPORTREASONCODE_ID = ?, IMPORTRAGREASON_ID = ? , REMARK = ?, CUSTOMERRELATEDPOOL = ?,  GENERALPOOL = ?, GENERALPOOLORDERING = ?, ENHANCED = ?, EXPORTTOGD = ?, USEWEARERIDFIELD = ?, NOREGULAROUTSCAN = ?, NOREGULAROUTSCANGENPOOL = ?, NOREGULAROUTSCANCUSTPOOL = ?,  TEMPASSIGNMENTTOWEARER = ? where customer_id = ? ";
        LOAD = "select customer_id, usedispenserobligated, interface, startinterface, numbertransexported, numbertransimported \t, numbererrors, lastimport, lastexport, systemuser_id, timestamp, processtrans2asoutscan, processasinscan  , IMPORTWEARERTRANS, IMPORTGARMENTTRANS, IMPORTIDCODELENGTH, IMPORTREASONCODE_ID, IMPORTRAGREASON_ID, REMARK,   CUSTOMERRELATEDPOOL, GENERALPOOL, GENERALPOOLORDERING, ENHANCED, EXPORTTOGD, USEWEARERIDFIELD, NOREGULAROUTSCAN, NOREGULAROUTSCANGENPOOL, NOREGULAROUTSCANCUSTPOOL, TEMPASSIGNMENTTOWEARER  from CUSTOMERGARMENTDISPENSER where customer_id = ? ";
        REMOVE = "delete from CUSTOMERGARMENTDISPENSER where customer_id = ? ";
    }

    /**
     * Lists dispenser settings for every customer in the current business unit that uses a garment
     * dispenser, including customers that have no CUSTOMERGARMENTDISPENSER row yet.
     */
    @Override
    public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException
    {
        // Returns one object per customer with usesgarmentdispenser = 'Y' whose default business
        // unit is the session's current one or that has a CUSTOMERACTIVITIES entry for it. The
        // first union branch reads stored rows. The second branch fills customers without a row
        // with constants: flags 'N', interface 1, counters 0, system user -1 and null dates and
        // reason codes. Both branches yield the same 29 columns in the order the loop reads them.
        // The pool flags, pool ordering, enhanced, export and wearer-ID settings are not selected,
        // so list objects keep whatever a new CustomerGarmentDispenser holds for them.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        try
        {
            String sqlStatement = "SELECT A.CUSTOMER_ID,A.USEDISPENSEROBLIGATED,A.INTERFACE,A.STARTINTERFACE,A.NUMBERTRANSEXPORTED,A.NUMBERTRANSIMPORTED,A.NUMBERERRORS,A.LASTIMPORT,A.LASTEXPORT,A.SYSTEMUSER_ID,A.TIMESTAMP, b.customernumber,b.name,c.address_id,c.street,c.zipcode,c.city, A.processtrans2asoutscan, A.processasinscan , A.IMPORTWEARERTRANS, A.IMPORTGARMENTTRANS, A.IMPORTIDCODELENGTH, A.IMPORTREASONCODE_ID, A.IMPORTRAGREASON_ID , A.REMARK, A.NOREGULAROUTSCAN, NOREGULAROUTSCANGENPOOL, NOREGULAROUTSCANCUSTPOOL, TEMPASSIGNMENTTOWEARER FROM CUSTOMERGARMENTDISPENSER A ,CUSTOMER B, ADDRESS C WHERE A.CUSTOMER_ID = B.CUSTOMER_ID and c.address_id = b.visitaddress_id AND B.usesgarmentdispenser = 'Y' and (B.defaultbusinessunit_id =  " + getSession().getCurrentBusinessUnit().getID() + "or exists (select customer_id from CUSTOMERACTIVITIES where CUSTOMER_ID = b.customer_id and PROCESSBUSINESSUNIT_ID = " + getSession().getCurrentBusinessUnit().getID() + "))" + "union select b.customer_id,'N',1,null,0,0,0,null,null,-1,null, b.customernumber,b.name,c.address_id,c.street,c.zipcode,c.city,'N','N' , 'N', 'N', 0, null, null, null, 0, 0, 0, 'N' from customer b, address c WHERE c.address_id = b.visitaddress_id and b.usesgarmentdispenser = 'Y' and not exists (select customer_id from customergarmentdispenser where customer_id = b.customer_id) and (b.defaultbusinessunit_id = " + getSession().getCurrentBusinessUnit().getID() + "or exists (select customer_id from CUSTOMERACTIVITIES where CUSTOMER_ID = b.customer_id and PROCESSBUSINESSUNIT_ID = " + getSession().getCurrentBusinessUnit().getID() + "))";
            String sqlWhere = getSQLWhere(sc);
            // Extra criteria from the selection are applied to the whole union, wrapped as a
            // subquery. Their placeholders are bound only when a where clause was produced, so
            // the bind count matches the appended text.
            if (sqlWhere != null)
            {
                // Wrapping in "SELECT * FROM (...) A" lets the criteria refer to the union's
                // output column names, whichever branch a row came from.
                sqlStatement = "SELECT * FROM (" + sqlStatement + ") A WHERE " + sqlWhere;
            }
            stmt = con.prepareStatement(sqlStatement);
            if (sqlWhere != null)
            {
                doBindVariables(stmt, sc);
            }
            rs = stmt.executeQuery();
            al = new ArrayList(rs.getFetchSize());
            while (rs.next())
            {
                // Column 1 is both the dispenser ID and the customer ID, so index is moved past it
                // before the remaining columns are read in sequence.
                long id = rs.getLong(1);
                int index = 1;
                CustomerGarmentDispenser po = new CustomerGarmentDispenser(id);
                index++;
                po.setCustomer(new Customer(id));
                // "Y".equals is false for null as well as for any other value, so a null flag
                // column reads as false.
                po.setUseDispenserObligated("Y".equals(rs.getString(index++)));
                po.setInterfaceI(rs.getInt(index++));
                po.setStartInterface(rs.getDate(index++));
                po.setNumberTransExported(rs.getInt(index++));
                po.setNumberTransImported(rs.getInt(index++));
                po.setNumberErrors(rs.getInt(index++));
                po.setLastImport(rs.getDate(index++));
                po.setLastExport(rs.getDate(index++));
                po.setSystemUserID(rs.getLong(index++));
                po.setTimestamp(rs.getTimestamp(index++));
                // Columns 12 to 17 come from the joined CUSTOMER and ADDRESS rows, so each list
                // entry carries the customer number, name and visit address without further
                // queries.
                po.getCustomer().setNumber(rs.getLong(index++));
                po.getCustomer().setName(rs.getString(index++));
                po.getCustomer().setVisitAddress(new Address(rs.getLong(index++)));
                po.getCustomer().getVisitAddress().setStreet(rs.getString(index++));
                po.getCustomer().getVisitAddress().setZipCodeNotNull(rs.getString(index++));
                po.getCustomer().getVisitAddress().setCity(rs.getString(index++));
                po.setProcessOutscan("Y".equals(rs.getString(index++)));
                po.setProcessInscan("Y".equals(rs.getString(index++)));
                po.setImportWearerTrans("Y".equals(rs.getString(index++)));
                po.setImportGarmTrans("Y".equals(rs.getString(index++)));
                po.setImportIDCodeLength(rs.getInt(index++));
                // The id variable is reused for the reason-code key. wasNull is needed because
                // getLong returns 0 for SQL NULL, and a null key means no reason code rather than
                // code 0.
                id = rs.getLong(index++);
                if (rs.wasNull())
                    po.setImportReasonCode(null);
                else
                {
                    po.setImportReasonCode(new ReasonCode(id));
                    // Description data for the reason code is loaded per row, which costs one
                    // extra lookup for every row that has a code.
                    genericLoadInfo(po.getImportReasonCode());
                }
                id = rs.getLong(index++);
                if (rs.wasNull())
                    po.setImportRagReason(null);
                else
                {
                    po.setImportRagReason(new RagReason(id));
                    // Same null handling as the reason code above, applied to the rag reason key
                    // in the next column.
                    genericLoadInfo(po.getImportRagReason());
                }
                po.setRemark(rs.getString(index++));
                po.setNoRegularOutscan(rs.getInt(index++));
                po.setNoRegularOutscanGenPool(rs.getInt(index++));
                po.setNoRegularOutscanCustPool(rs.getInt(index++));
                // The last column is read with index and not index++, since nothing follows it.
                po.setTempAssignmentToWearer("Y".equals(rs.getString(index)));
                al.add(po);
            }
        }
        catch (SQLException e)
        {
            // If handle returns instead of throwing, the caller gets the rows collected so far, or
            // null when the failure came before the list was created.
            ExceptionHandlerServer.handle(e);
            return al;
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
        return (al);
    }

    /**
     * Loads the settings of one customer, creating a default row first when the customer has none.
     */
    @Override
    public void loadWithInsert(PersistentObject po) throws ServerArchipelException
    {
        int index = 1;
        long id;
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs1 = null;
        CustomerGarmentDispenser customerGarmentDispenser = (CustomerGarmentDispenser) po;
        try
        {
            conn = Transaction.getConnection();
            stmt = conn.prepareStatement(LOAD);
            // The dispenser's ID is the customer ID bound to the single placeholder of LOAD.
            stmt.setLong(1, customerGarmentDispenser.getID());
            index++;
            rs1 = stmt.executeQuery();
            if (rs1.next())
            {
                // Reading restarts at column 2 because column 1 is the customer_id already held as
                // the object's ID.
                index = 2;
                customerGarmentDispenser.setCustomer(new Customer(customerGarmentDispenser.getID()));
                customerGarmentDispenser.setUseDispenserObligated("Y".equals(rs1.getString(index++)));
                customerGarmentDispenser.setInterfaceI(rs1.getInt(index++));
                customerGarmentDispenser.setStartInterface(rs1.getDate(index++));
                customerGarmentDispenser.setNumberTransExported(rs1.getInt(index++));
                customerGarmentDispenser.setNumberTransImported(rs1.getInt(index++));
                customerGarmentDispenser.setNumberErrors(rs1.getInt(index++));
                customerGarmentDispenser.setLastImport(rs1.getDate(index++));
                customerGarmentDispenser.setLastExport(rs1.getDate(index++));
                customerGarmentDispenser.setSystemUserID(rs1.getLong(index++));
                customerGarmentDispenser.setTimestamp(rs1.getTimestamp(index++));
                customerGarmentDispenser.setProcessOutscan("Y".equals(rs1.getString(index++)));
                customerGarmentDispenser.setProcessInscan("Y".equals(rs1.getString(index++)));
                customerGarmentDispenser.setImportWearerTrans("Y".equals(rs1.getString(index++)));
                customerGarmentDispenser.setImportGarmTrans("Y".equals(rs1.getString(index++)));
                customerGarmentDispenser.setImportIDCodeLength(rs1.getInt(index++));
                // A null key column gives a null reference. Only the ID is set here; the
                // reason-code and rag-reason details are filled in by loadDetails.
                id = rs1.getLong(index++);
                if (rs1.wasNull())
                    customerGarmentDispenser.setImportReasonCode(null);
                else
                    customerGarmentDispenser.setImportReasonCode(new ReasonCode(id));
                id = rs1.getLong(index++);
                if (rs1.wasNull())
                    customerGarmentDispenser.setImportRagReason(null);
                else
                    customerGarmentDispenser.setImportRagReason(new RagReason(id));
                customerGarmentDispenser.setRemark(rs1.getString(index++));
                customerGarmentDispenser.setCustomerRelatedPool("Y".equals(rs1.getString(index++)));
                customerGarmentDispenser.setGeneralPool("Y".equals(rs1.getString(index++)));
                customerGarmentDispenser.setGeneralPoolOrdering(rs1.getInt(index++));
                customerGarmentDispenser.setEnhanced("Y".equals(rs1.getString(index++)));
                customerGarmentDispenser.setExportToGD("Y".equals(rs1.getString(index++)));
                customerGarmentDispenser.setUseWearerIDField(rs1.getInt(index++));
                customerGarmentDispenser.setNoRegularOutscan(rs1.getInt(index++));
                customerGarmentDispenser.setNoRegularOutscanGenPool(rs1.getInt(index++));
                customerGarmentDispenser.setNoRegularOutscanCustPool(rs1.getInt(index++));
                customerGarmentDispenser.setTempAssignmentToWearer("Y".equals(rs1.getString(index)));
                // Replaces the ID-only customer with full minimal data and visit address, and
                // loads reason details, only on this path where a row was found.
                loadDetails(customerGarmentDispenser);
            }
            else
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        catch (SQLException e)
        {
            // No row yet for this customer: insert a default one and load it
            if (e.getErrorCode() == ExceptionHandlerServer.NO_DATA_FOUND)
            {
                customerGarmentDispenser.setCustomer(new Customer(customerGarmentDispenser.getID()));
                create(customerGarmentDispenser);
                load(customerGarmentDispenser);
                return;
            }
            // Any other SQL error goes to the server exception handler, and the object is left as
            // far as it was filled.
            ExceptionHandlerServer.handle(e);
            return;
        }
        finally
        {
            DbUtils.close(rs1, stmt);
        }
    }

    /**
     * Hook that runs an already prepared LOAD statement for one dispenser and copies the row into
     * it, in the same column order as loadWithInsert.
     */
    @Override
    public void loadInfo(PreparedStatement stmt, CustomerGarmentDispenser customerGarmentDispenser) throws Exception
    {
        int index = 1;
        ResultSet rs = null;
        long id;
        // The caller supplies the statement; only parameter 1 (customer_id) is bound here.
        stmt.setLong(1, customerGarmentDispenser.getID());
        index++;
        try
        {
            rs = stmt.executeQuery();
            if (rs.next())
            {
                // Column 1 is customer_id, already known, so reading starts at column 2.
                index = 2;
                customerGarmentDispenser.setCustomer(new Customer(customerGarmentDispenser.getID()));
                customerGarmentDispenser.setUseDispenserObligated("Y".equals(rs.getString(index++)));
                customerGarmentDispenser.setInterfaceI(rs.getInt(index++));
                customerGarmentDispenser.setStartInterface(rs.getDate(index++));
                customerGarmentDispenser.setNumberTransExported(rs.getInt(index++));
                customerGarmentDispenser.setNumberTransImported(rs.getInt(index++));
                customerGarmentDispenser.setNumberErrors(rs.getInt(index++));
                customerGarmentDispenser.setLastImport(rs.getDate(index++));
                customerGarmentDispenser.setLastExport(rs.getDate(index++));
                customerGarmentDispenser.setSystemUserID(rs.getLong(index++));
                customerGarmentDispenser.setTimestamp(rs.getTimestamp(index++));
                customerGarmentDispenser.setProcessOutscan("Y".equals(rs.getString(index++)));
                customerGarmentDispenser.setProcessInscan("Y".equals(rs.getString(index++)));
                customerGarmentDispenser.setImportWearerTrans("Y".equals(rs.getString(index++)));
                customerGarmentDispenser.setImportGarmTrans("Y".equals(rs.getString(index++)));
                customerGarmentDispenser.setImportIDCodeLength(rs.getInt(index++));
                id = rs.getLong(index++);
                if (rs.wasNull())
                    customerGarmentDispenser.setImportReasonCode(null);
                else
                    customerGarmentDispenser.setImportReasonCode(new ReasonCode(id));
                id = rs.getLong(index++);
                if (rs.wasNull())
                    customerGarmentDispenser.setImportRagReason(null);
                else
                    customerGarmentDispenser.setImportRagReason(new RagReason(id));
                customerGarmentDispenser.setRemark(rs.getString(index++));
                customerGarmentDispenser.setCustomerRelatedPool("Y".equals(rs.getString(index++)));
                customerGarmentDispenser.setGeneralPool("Y".equals(rs.getString(index++)));
                customerGarmentDispenser.setGeneralPoolOrdering(rs.getInt(index++));
                customerGarmentDispenser.setEnhanced("Y".equals(rs.getString(index++)));
                customerGarmentDispenser.setExportToGD("Y".equals(rs.getString(index++)));
                customerGarmentDispenser.setUseWearerIDField(rs.getInt(index++));
                customerGarmentDispenser.setNoRegularOutscan(rs.getInt(index++));
                customerGarmentDispenser.setNoRegularOutscanGenPool(rs.getInt(index++));
                customerGarmentDispenser.setNoRegularOutscanCustPool(rs.getInt(index++));
                customerGarmentDispenser.setTempAssignmentToWearer("Y".equals(rs.getString(index)));
            }
            else
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        finally
        {
            // Only the result set is closed; the statement belongs to the caller and may be
            // reused.
            DbUtils.close(rs);
        }
    }

    /**
     * Fills in data held in other tables after the settings row has been read. The customer is
     * replaced with the minimal data from pdCustomer. The visit address is then attached to that
     * new object, so the order of these two calls matters. Reason code and rag reason details are
     * loaded only when a key was present.
     */
    @Override
    public void loadDetails(CustomerGarmentDispenser customerGarmentDispenser) throws ServerArchipelException
    {
        customerGarmentDispenser.setCustomer(pdCustomer.getCustomerMinimalInfo(customerGarmentDispenser.getID()));
        customerGarmentDispenser.getCustomer().setVisitAddress(pdCustomer.getVisitAddress(customerGarmentDispenser.getID()));
        if (customerGarmentDispenser.getImportReasonCode() != null)
            genericLoadInfo(customerGarmentDispenser.getImportReasonCode());
        if (customerGarmentDispenser.getImportRagReason() != null)
            genericLoadInfo(customerGarmentDispenser.getImportRagReason());
    }

    /**
     * Binds one CustomerGarmentDispenser into CREATE (createOperation true) or STORE (false) and
     * runs it. For an insert, customer_id takes parameter 1 and the 28 settings take 2 to 29. For
     * an update, the settings take 1 to 28 and customer_id takes 29 for the where clause. The
     * order of the set calls below must match the column lists in the constructor.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception
    {
        int index = 1;
        CustomerGarmentDispenser customerGarmentDispenser = (CustomerGarmentDispenser) po;
        if (createOperation)
            stmt.setLong(index++, customerGarmentDispenser.getID());
        stmt.setString(index++, customerGarmentDispenser.isUseDispenserObligated() ? "Y" : "N");
        stmt.setInt(index++, customerGarmentDispenser.getInterfaceI());
        stmt.setDate(index++, customerGarmentDispenser.getStartInterface());
        stmt.setInt(index++, customerGarmentDispenser.getNumberTransExported());
        stmt.setInt(index++, customerGarmentDispenser.getNumberTransImported());
        stmt.setInt(index++, customerGarmentDispenser.getNumberErrors());
        stmt.setDate(index++, customerGarmentDispenser.getLastImport());
        stmt.setDate(index++, customerGarmentDispenser.getLastExport());
        // The writing user comes from the argument rather than from the object, so the stored
        // system user is always the one doing this write.
        stmt.setLong(index++, sysUserID);
        // The row timestamp is always the current server time at write; the timestamp held in the
        // object is not written.
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        stmt.setString(index++, customerGarmentDispenser.isProcessOutscan() ? "Y" : "N");
        stmt.setString(index++, customerGarmentDispenser.isProcessInscan() ? "Y" : "N");
        stmt.setString(index++, customerGarmentDispenser.isImportWearerTrans() ? "Y" : "N");
        stmt.setString(index++, customerGarmentDispenser.isImportGarmTrans() ? "Y" : "N");
        stmt.setInt(index++, customerGarmentDispenser.getImportIDCodeLength());
        // A missing reason code or rag reason is stored as NULL, which the readers map back to a
        // null reference through wasNull.
        if (customerGarmentDispenser.getImportReasonCode() == null)
            stmt.setNull(index++, Types.NUMERIC);
        else
            stmt.setLong(index++, customerGarmentDispenser.getImportReasonCode().getID());
        if (customerGarmentDispenser.getImportRagReason() == null)
            stmt.setNull(index++, Types.NUMERIC);
        else
            stmt.setLong(index++, customerGarmentDispenser.getImportRagReason().getID());
        stmt.setString(index++, customerGarmentDispenser.getRemark());
        stmt.setString(index++, customerGarmentDispenser.isCustomerRelatedPool() ? "Y" : "N");
        stmt.setString(index++, customerGarmentDispenser.isGeneralPool() ? "Y" : "N");
        stmt.setInt(index++, customerGarmentDispenser.getGeneralPoolOrdering());
        stmt.setString(index++, customerGarmentDispenser.isEnhanced() ? "Y" : "N");
        stmt.setString(index++, customerGarmentDispenser.isExportToGD() ? "Y" : "N");
        stmt.setInt(index++, customerGarmentDispenser.getUseWearerIDField());
        stmt.setInt(index++, customerGarmentDispenser.getNoRegularOutscan());
        stmt.setInt(index++, customerGarmentDispenser.getNoRegularOutscanGenPool());
        stmt.setInt(index++, customerGarmentDispenser.getNoRegularOutscanCustPool());
        stmt.setString(index++, customerGarmentDispenser.isTempAssignmentToWearer() ? "Y" : "N");
        // Placeholder 29 of STORE is the where-clause customer_id; index is already 29 here after
        // the 28 setting binds.
        if (!createOperation)
            stmt.setLong(index, po.getID());
        int rows = stmt.executeUpdate();
        // An update that matches no row is reported as NO_DATA_FOUND, the same code the load path
        // uses for a missing row. Insert row counts are not checked.
        if (!createOperation && rows == 0)
        {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        // No generated key is involved: the returned ID is the customer ID the object already had.
        return customerGarmentDispenser.getID();
    }

    @Override
    public long create(PreparedStatement stmt, CustomerGarmentDispenser po, long sysUserID) throws Exception
    {
        return createOrStore(stmt, po, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, CustomerGarmentDispenser po, long sysUserID) throws Exception
    {
        createOrStore(stmt, po, sysUserID, false);
    }

    /**
     * After a save, only enhanced dispensers affect product lists; for others nothing else
     * happens.
     */
    @Override
    protected void actionsAfterStorePO(CustomerGarmentDispenser cgd) throws ServerArchipelException
    {
        if (!cgd.isEnhanced())
            return;

        // Starts from the customer's active product-list entries that are flagged as relevant to
        // dispenser import. Each entry that isPLPCTheOnlyRowActive rejects is dropped, and the
        // rest are marked. Removal goes through the iterator so the list can be shrunk while it is
        // traversed without a ConcurrentModificationException. An empty list is still passed to
        // markPLPCsGDImportRelevant.
        ArrayList<ProductListPerCustomer> listPLPC = pdProductListPerCustomer.getActivePLPCGarmentsForGDImportRelevant(cgd.getCustomer().getID());
        for (Iterator<ProductListPerCustomer> it = listPLPC.iterator(); it.hasNext(); )
            if (!pdProductListPerCustomer.isPLPCTheOnlyRowActive(Transaction.getConnection(), it.next(), false))
                it.remove();

        pdProductListPerCustomer.markPLPCsGDImportRelevant(listPLPC);
    }

    /**
     * Lists the customers of a plant whose dispenser interface lies in the inclusive range
     * gdInterfaceMin to gdInterfaceMax, ordered by customer number.
     */
    @Override
    public ArrayList getCustomersToExport(long plantID, int gdInterfaceMin, int gdInterfaceMax) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        try
        {
            ArrayList result = new ArrayList();
            // A customer belongs to the plant through its default business unit or any
            // CUSTOMERACTIVITIES business unit of that plant. distinct keeps one row when several
            // business units of the plant match the same customer.
            sqlStatement = "select distinct a.customer_id, a.customernumber, a.searchname, b.interface, b.startinterface" + "  from customer a,customergarmentdispenser b,businessunit c where a.customer_id = b.customer_id and (a.defaultbusinessunit_id = c.businessunit_id or exists (select customer_id from CUSTOMERACTIVITIES where CUSTOMER_ID = a.customer_id and PROCESSBUSINESSUNIT_ID = c.businessunit_id))" + "and c.plant_id = ? " + "and a.usesgarmentdispenser = 'Y' " + "and b.interface >= ? and b.interface <= ? " + " order by 2 ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, plantID);
            stmt.setInt(2, gdInterfaceMin);
            stmt.setInt(3, gdInterfaceMax);
            rs = stmt.executeQuery();
            while (rs.next())
            {
                Customer c = new Customer(rs.getLong(1));
                c.setNumber(rs.getLong(2));
                c.setSearchName(rs.getString(3));
                // The interface number is returned in associationType and the interface start date
                // in dateActive, so callers must read those two fields for the dispenser values.
                c.setAssociationType(rs.getInt(4));
                c.setDateActive(rs.getDate(5));
                result.add(c);
            }
            return result;
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
            // When handle returns, the caller gets null rather than an empty list.
            return null;
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Lists customers of the session's current plant whose dispenser uses the given interface and
     * has already started.
     */
    @Override
    public ArrayList<Customer> getCustomersForImportingGarmentDispenser(int interfaceType) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        try
        {
            ArrayList result = new ArrayList();
            // Unlike the export query, only the customer's default business unit links it to the
            // plant; CUSTOMERACTIVITIES is not used. The comparison startinterface <= sysdate
            // excludes dispensers that start in the future and, being false for NULL, also those
            // with no start date.
            sqlStatement = "select c.customer_id, c.customernumber\r\n" + "  from customer c, businessunit bu\r\n" + " where c.usesgarmentdispenser = 'Y'\r\n" + "   AND c.DEFAULTBUSINESSUNIT_ID = bu.businessunit_id\r\n" + "   AND bu.plant_id = ?\r\n" + "   and exists (select 1\r\n" + "          from customergarmentdispenser cgd\r\n" + "         where cgd.customer_id = c.customer_id\r\n" + "           and cgd.interface = ? and cgd.startinterface <= sysdate)\r\n" + " order by c.customernumber";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, getSession().getCurrentBusinessUnit().getPlant().getID());
            stmt.setInt(2, interfaceType);
            rs = stmt.executeQuery();
            while (rs.next())
            {
                Customer c = new Customer(rs.getLong(1));
                c.setNumber(rs.getLong(2));
                result.add(c);
            }
            return result;
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
            return null;
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Tells whether any employment of the given wearer has a garment dispenser assigned. The
     * parameter is used as a wearer ID in WEAREREMPLOYMENT, not as a customer ID.
     */
    @Override
    public boolean existsGarmentDispenserForCustomer(long wearerID) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        try
        {
            // nvl maps a NULL dispenser to -1, so both NULL and -1 count as no dispenser, and one
            // matching employment row is enough for true.
            sqlStatement = "select 1 from weareremployment wemp where wemp.wearer_id=? and nvl(wemp.garmentdispenser_id, -1)!=-1";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, wearerID);
            rs = stmt.executeQuery();
            if (!rs.next())
                return false;
            return true;
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
            return false;
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * True only when the customer has a dispenser row and its CUSTOMERRELATEDPOOL column is "Y". A
     * missing row, NULL or "N" all give false, as does any error once handled.
     */
    @Override
    public boolean isRelatedPoolCustomerGarmentDispenser(long customerID) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        try
        {
            sqlStatement = "select cgd.customerrelatedpool from customergarmentdispenser cgd where cgd.customer_id = ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            rs = stmt.executeQuery();
            if (!rs.next() || !"Y".equals(rs.getString(1)))
                return false;
            return true;
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
            return false;
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Same rule as isRelatedPoolCustomerGarmentDispenser, applied to the GENERALPOOL column.
     */
    @Override
    public boolean isGeneralPoolCustomerGarmentDispenser(long customerID) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        try
        {
            sqlStatement = "select cgd.GENERALPOOL from customergarmentdispenser cgd where cgd.customer_id = ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            rs = stmt.executeQuery();
            if (!rs.next() || !"Y".equals(rs.getString(1)))
                return false;
            return true;
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
            return false;
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * A positive gdInterface limits the check to that interface; zero or a negative value accepts
     * a row with any interface. Example: (42, 3) is true only if customer 42's row has interface
     * 3, while (42, 0) is true for any row of customer 42.
     */
    @Override
    public boolean existsCGDForCustomer(long customerID, int gdInterface) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        try
        {
            if (gdInterface > 0)
                sqlStatement = "select 1 from customergarmentdispenser cgd where cgd.customer_id = ? and cgd.interface = ?\n";
            else
                sqlStatement = "select 1 from customergarmentdispenser cgd where cgd.customer_id = ?\n";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            // The second placeholder exists only in the filtered query, so it is bound under the
            // same condition that chose the text.
            if (gdInterface > 0)
                stmt.setInt(2, gdInterface);
            rs = stmt.executeQuery();
            if (!rs.next())
                return false;
            return true;
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
            return false;
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Returns the customer's dispenser interface number, or -1 when there is no row or an error
     * was handled. A NULL interface column reads as 0, because getInt returns 0 for SQL NULL.
     */
    @Override
    public int getCGDInterfaceType(long customerID) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        try
        {
            sqlStatement = "select cgd.interface\n" + "  from customergarmentdispenser cgd\n" + " where cgd.customer_id = ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            rs = stmt.executeQuery();
            if (!rs.next())
                return -1;
            return rs.getInt(1);
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
            return -1;
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Runs the same query as getCGDInterfaceType and returns the same value: the interface number,
     * or -1 for no row or a handled error.
     */
    public int getCGD(long customerID) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        try
        {
            sqlStatement = "select cgd.interface\n" + "  from customergarmentdispenser cgd\n" + " where cgd.customer_id = ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            rs = stmt.executeQuery();
            if (!rs.next())
                return -1;
            return rs.getInt(1);
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
            return -1;
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Returns the customer's departments changed since the last dispenser export, or all of them
     * when nothing has been exported yet.
     */
    @Override
    public ArrayList<Department> getDepartmentsNotExported(long customerID) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<Department> result = new ArrayList<Department>();
        try
        {
            // The second branch adds department_link rows that have no department_id for this
            // customer, always reported as inactive ('N'). Both placeholders take the same
            // customer ID. UNION removes duplicate rows across the two branches.
            String sqlStatement = "select d.departmentnumber, d.description, d.active " + "  from department d, " + "\t\t\t  customergarmentdispenser cgd" + " where d.customer_id = cgd.customer_id " + " and (cgd.lastexport is null or d.timestamp > cgd.lastexport) " + " and cgd.customer_id = ? " + "union " + "select d_link.departmentnumber, d_link.description, 'N' " + "  from department_link d_link," + "        customergarmentdispenser cgd" + " where d_link.customer_link_id = cgd.customer_id " + " and (cgd.lastexport is null or d_link.timestamp > cgd.lastexport) " + " and d_link.department_id is null " + " and cgd.customer_id = ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            stmt.setLong(2, customerID);
            rs = stmt.executeQuery();
            while (rs.next())
            {
                int idx = 1;
                // Only number, description and active flag are filled; the Department objects
                // carry no database ID.
                Department dep = new Department();
                dep.setNumber(rs.getLong(idx++));
                dep.setDescription(rs.getString(idx++));
                dep.setActive("Y".equals(rs.getString(idx++)));
                result.add(dep);
            }
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
            return result;
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
        return result;
    }

    /**
     * Returns the customer's distribution points changed since the last export, or all of them
     * before the first export, with their department number, cost center and delivery point.
     */
    @Override
    public ArrayList<DistributionPoint> getDistributionPointsNotExported(long customerID) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<DistributionPoint> result = new ArrayList<DistributionPoint>();
        try
        {
            // In the first branch the inner joins require a cost center and a delivery point, so
            // distribution points without either are not returned. The link branch supplies empty
            // cost-center and delivery-point text and an inactive flag for link rows not yet tied
            // to a distribution point.
            String sqlStatement = "select d.departmentnumber, dp.distributionpointnumber, dp.description, cc.code, cc.description, delp.code, delp.description, dp.active " + "  from distributionpoint dp, " + "\t\t\t\tdepartment d, " + "\t\t\t\tcostcenter cc, " + "\t\t\t\tdeliverypoint delp, " + "\t\t\t\tcustomergarmentdispenser cgd" + " where dp.department_id = d.department_id " + "\t and dp.costcenter_id = cc.costcenter_id " + "\t and dp.deliverypoint_id = delp.deliverypoint_id " + "\t and d.customer_id = cgd.customer_id " + "\t and (cgd.lastexport is null or dp.timestamp > cgd.lastexport) " + "\t and cgd.customer_id = ? " + "union " + "select d_link.departmentnumber, dp_link.distributionpointnumber, dp_link.description, '', '', '', '', 'N' " + "  from distributionpoint_link dp_link, " + "\t\t\t\tdepartment_link d_link, " + "\t\t\t\tcustomergarmentdispenser cgd" + " where dp_link.department_link_id = d_link.department_link_id " + "  and d_link.customer_link_id = cgd.customer_id " + "\t and (cgd.lastexport is null or dp_link.timestamp > cgd.lastexport) " + "  and dp_link.distributionpoint_id is null " + "  and cgd.customer_id = ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            stmt.setLong(2, customerID);
            rs = stmt.executeQuery();
            while (rs.next())
            {
                int idx = 1;
                DistributionPoint dp = new DistributionPoint();
                Department dep = new Department();
                dep.setNumber(rs.getLong(idx++));
                dp.setDepartment(dep);
                dp.setDistributionPointNumber(rs.getLong(idx++));
                dp.setDescription(rs.getString(idx++));
                CostCenter cc = new CostCenter();
                // nvl ensures the code and description strings are never null, including for the
                // placeholder columns of the link branch.
                cc.setCode(nvl(rs.getString(idx++)));
                cc.setDescription(nvl(rs.getString(idx++)));
                dp.setCostCenter(cc);
                DeliveryPoint delp = new DeliveryPoint();
                delp.setCode(nvl(rs.getString(idx++)));
                delp.setDescription(nvl(rs.getString(idx++)));
                dp.setDeliveryPoint(delp);
                dp.setActive("Y".equals(rs.getString(idx++)));
                result.add(dp);
            }
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
            return result;
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
        return result;
    }

    /**
     * Returns the empty string for null and the argument unchanged otherwise.
     */
    private static String nvl(String aStr)
    {
        return (aStr == null ? "" : aStr);
    }


    /**
     * True only when the employment's dispenser belongs to a customer whose settings have
     * PROCESSTRANS2ASOUTSCAN = 'Y' and NOREGULAROUTSCAN = 1, and the employment's wearer is marked
     * DUMMYFORPOOL = 'Y'. Any other NOREGULAROUTSCAN value, or a wearer without that mark, gives
     * false.
     */
    @Override
    public boolean isNoRegularOutscan(long weareremploymentID) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        try
        {
            sqlStatement = "SELECT 1 FROM CUSTOMERGARMENTDISPENSER CGD, WEAREREMPLOYMENT WE, GARMENTDISPENSER GD, WEARER W " + "WHERE WE.WEAREREMPLOYMENT_ID = ? " + "AND WE.GARMENTDISPENSER_ID = GD.GARMENTDISPENSER_ID " + "AND GD.CUSTOMER_ID = CGD.CUSTOMER_ID " + "AND WE.WEARER_ID = W.WEARER_ID " + "AND W.DUMMYFORPOOL = 'Y' " + "AND CGD.PROCESSTRANS2ASOUTSCAN = 'Y' " + "AND CGD.NOREGULAROUTSCAN = 1";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, weareremploymentID);
            rs = stmt.executeQuery();
            if (!rs.next())
                return false;
            return true;
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
            return false;
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Checks whether the customer has a pool dispenser at the given delivery point whose settings
     * suppress regular outscans for a pool type the customer uses.
     */
    @Override
    public boolean isNoRegularOutscanPool(long customerID, long deliveryPointID) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        try
        {
            // Either pool branch is enough. Example: CUSTOMERRELATEDPOOL 'Y' with
            // NOREGULAROUTSCANCUSTPOOL 0 fails the first branch, but GENERALPOOL 'Y' with
            // NOREGULAROUTSCANGENPOOL 1 still gives true.
            sqlStatement = "select 1 \n" + "  from GARMENTDISPENSER GD, CUSTOMERGARMENTDISPENSER CGD \n" + " where GD.CUSTOMER_ID = ? \n" + "   and GD.DELIVERYPOINT_ID = ? \n" + "   and GD.USEDFORPOOL = ? \n" + "    and CGD.CUSTOMER_ID = GD.CUSTOMER_ID \n" + "   and CGD.PROCESSTRANS2ASOUTSCAN = ? \n" + "   and ((CGD.CUSTOMERRELATEDPOOL = ? and CGD.NOREGULAROUTSCANCUSTPOOL = ?) or \n" + "       (CGD.GENERALPOOL = ? and CGD.NOREGULAROUTSCANGENPOOL = ?)) ";
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setLong(index++, customerID);
            stmt.setLong(index++, deliveryPointID);
            // The constants are bound in placeholder order: USEDFORPOOL, PROCESSTRANS2ASOUTSCAN,
            // CUSTOMERRELATEDPOOL, then 1 for the customer-pool setting, GENERALPOOL, then 1 for
            // the general-pool setting.
            stmt.setString(index++, "Y");
            stmt.setString(index++, "Y");
            stmt.setString(index++, "Y");
            stmt.setInt(index++, 1);
            stmt.setString(index++, "Y");
            stmt.setInt(index++, 1);
            rs = stmt.executeQuery();
            if (!rs.next())
                return false;
            return true;
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
            return false;
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * True when the customer's dispenser settings enable a customer-related pool, a general pool
     * or both. A missing row or a handled error gives false.
     */
    @Override
    public boolean isGarmentDispenserForPoolDefined(long customerID) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
            String sqlStatement = "select 1\r\n" + "  from CUSTOMERGARMENTDISPENSER CGD\r\n" + " where CGD.CUSTOMER_ID = ?\r\n" + "   and (CGD.CUSTOMERRELATEDPOOL = 'Y' or CGD.GENERALPOOL = 'Y')\r\n";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            rs = stmt.executeQuery();
            if (!rs.next())
                return false;
            return true;
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
            return false;
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
    }
}
