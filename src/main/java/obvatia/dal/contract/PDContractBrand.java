/*
 * Persists contract brands in the CONTRACTBRAND table as children of a contract, together with
 * four dependent collections of product, customer, emblem template and wearer function links. The
 * constructor passes the insert, update and delete SQL to the PDPOChild base, and create and store
 * bind parameters in that SQL's column order. Loading a single brand reads its row and then fills
 * each dependent collection through genericLoadAll. After every create or store, the same
 * collections are written back through genericStoreAll, keyed by the brand ID.
 */
package obvatia.dal.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.ContractBrand;
import obvatia.bl.contract.ContractCustomerBrand;
import obvatia.bl.contract.ContractEmbTempBrand;
import obvatia.bl.contract.ContractProductBrand;
import obvatia.bl.contract.ContractWearerFuncBrand;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDContractBrand extends PDPOChild<ContractBrand> implements IPDContractBrand {

    public PDContractBrand() {
        // The three write statements go to the base class constructor; only the single-row load
        // text is set afterwards.
        super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
        LOAD = getSQLSelectOneRecord();
    }

    @Override
    public ArrayList<ContractBrand> loadAll(long parentID) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmtLoadAll=null;
        ResultSet rs=null;
        ArrayList<ContractBrand> al = null;
        ContractBrand contractbrand=null;

        try {
            // Selects every brand whose CONTRACT_ID equals parentID. An empty result gives an
            // empty list, while a failure the handler does not rethrow gives null.
            String loadAll = getSQLSelectAll();

            stmtLoadAll  = con.prepareStatement(loadAll);
            stmtLoadAll.setLong(1, parentID);
            rs = stmtLoadAll.executeQuery();

            al = new ArrayList<ContractBrand>();
            int index = 0;
            while(rs.next()) 
            {
                // Positional reads follow getSQLSelectAll: brand ID, contract ID, code,
                // description, user ID, timestamp.
                index = 1;
                contractbrand = new ContractBrand(rs.getLong(index++));
                contractbrand.setContractID(rs.getLong(index++));
                contractbrand.setCode(rs.getString(index++));
                contractbrand.setDescription(rs.getString(index++));
                contractbrand.setSystemUserID(rs.getLong(index++));
                contractbrand.setTimestamp(rs.getTimestamp(index++));
                al.add(contractbrand);
            }
        } 
        catch(Exception e) 
        {
            ExceptionHandlerServer.handle(e);
        }
        finally 
        {
            DbUtils.close(rs, stmtLoadAll);
        }
        return al;
    }


    @Override
    public void load(ContractBrand contractbrand) throws ServerArchipelException {

        int index = 1;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try
        {
            String sqlStatement = getSQLSelectOneRecord();
            stmt  = con.prepareStatement(sqlStatement);
            stmt.setLong(1, contractbrand.getID());
            ++index;
            rs = stmt.executeQuery();
            if (!rs.next()) {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
            // The single-row query does not return the brand ID, so reading restarts at column 1
            // with CONTRACT_ID.
            index = 1;
            contractbrand.setContractID(rs.getLong(index++));
            contractbrand.setCode(rs.getString(index++));
            contractbrand.setDescription(rs.getString(index++));
            contractbrand.setSystemUserID(rs.getLong(index++));
            contractbrand.setTimestamp(rs.getTimestamp(index++));

            // Each dependent collection is loaded with the brand ID as its parent key, one call
            // per child type, after the brand's own columns are set.
            contractbrand.setContractProducts(genericLoadAll(contractbrand.getID(),ContractProductBrand.class));
            contractbrand.setContractCustomers(genericLoadAll(contractbrand.getID(),ContractCustomerBrand.class));
            contractbrand.setContractEmblemTemplates(genericLoadAll(contractbrand.getID(),ContractEmbTempBrand.class));
            contractbrand.setContractWearerFunctions(genericLoadAll(contractbrand.getID(),ContractWearerFuncBrand.class));
        }
        catch(Exception e)
        {
            // Any failure, including the NO_DATA_FOUND raised above for an unknown ID, goes to the
            // handler. The brand keeps whatever fields were set before the failure.
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * On create, the next ID for CONTRACTBRAND is bound first, as the insert's first column. On
     * store, the ID is bound last, as the sixth parameter for the update's WHERE clause, after the
     * five shared values.
     */
    public long createOrStore(PreparedStatement stmt, ContractBrand contractbrand, long sysUserID, boolean createOperation) throws SQLException {

        long id = 0;
        int index = 1;

        if (createOperation) {
            try {
                id = getTableNextID("CONTRACTBRAND");
            } catch (Exception ex){
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            contractbrand.setID(id);
            stmt.setLong(index++, contractbrand.getID());
        }
        stmt.setLong(index++, contractbrand.getContractID());
        stmt.setString(index++, contractbrand.getCode());
        stmt.setString(index++, contractbrand.getDescription());
        // User ID and timestamp come from the argument and the current clock, not from the brand
        // object.
        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));

        if (!createOperation) {
            stmt.setLong(index++, contractbrand.getID());
        }

        int rows = stmt.executeUpdate();
        // Only updates check the row count: zero matched rows raises NO_DATA_FOUND. A store
        // returns 0 as the ID.
        if (!createOperation && rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        return id;
    }

    @Override
    public long create(PreparedStatement stmt, long parentID, ContractBrand contractbrand, long sysUserID) throws SQLException {
        // parentID is not read; the contract ID that is bound comes from the brand itself, so it
        // must be set before this call.
        return createOrStore(stmt, contractbrand, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, long parentID, ContractBrand contractbrand, long sysUserID) throws SQLException {
        createOrStore(stmt, contractbrand, sysUserID, false);
    }

    @Override
    public long getParentID(PersistentObject po) {
        ContractBrand contractbrand = (ContractBrand) po;
        // A null object yields -1 in place of a contract ID.
        if (contractbrand != null){
            return contractbrand.getContractID();
        }else{
            return -1;
        }
    }

    @Override
    public String getErrorMessage(PersistentObject po) {
        ContractBrand contractbrand = (ContractBrand) po ;
        // The message is the brand's toString, so a null argument fails on this call.
        return contractbrand.toString();
    }

    // *************************** Start of Static Section ********************** //

    private static String getSQLSelectAll() {
        String select   = " select CONTRACTBRAND_ID, CONTRACT_ID, CODE, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP ";
        String from     = " from CONTRACTBRAND ";
        String where    = " where CONTRACT_ID = ? ";
        return select+from+where ;
    }

    private static String getSQLSelectOneRecord() {
        String select   = " select CONTRACT_ID, CODE, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP ";
        String from     = " from CONTRACTBRAND ";
        String where    = " where CONTRACTBRAND_ID = ? ";
        return select+from+where ;
    }

    private static String getSQLInsert() {
        // Six placeholders, in the same order createOrStore binds them on create.
        String insert = " insert into CONTRACTBRAND  " +
                "(CONTRACTBRAND_ID, CONTRACT_ID, CODE, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP)  " +
                "values ( "+getParams(6)+" )";
        return insert ;
    }

    private static String getSQLUpdate() {
        // CONTRACT_ID is rewritten along with the other columns, so store can move a brand to
        // another contract.
        String update = " update CONTRACTBRAND  " +
                "set  CONTRACT_ID = ?, CODE = ?, DESCRIPTION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?  " +
                "where CONTRACTBRAND_ID = ? ";
        return update ;
    }

    private static String getSQLDelete() {
        String delete = " delete from CONTRACTBRAND where CONTRACTBRAND_ID = ? ";
        return delete ;
    }

    // *************************** End of Static Section ********************** //

    @Override
    protected void actionsAfterCreate(ContractBrand po) throws ServerArchipelException {
        // Creation reuses the store follow-up, so a new brand's dependent collections are saved
        // the same way as on update.
        actionsAfterStore(po);
    }

    @Override
    protected void actionsAfterStore(ContractBrand po) throws ServerArchipelException {
        // Each dependent collection is saved with the brand ID as its parent. This runs after the
        // brand row is written, so a new brand already has its ID.
        genericStoreAll(po.getID(), po.getContractProducts(), ContractProductBrand.class);
        genericStoreAll(po.getID(), po.getContractCustomers(), ContractCustomerBrand.class);
        genericStoreAll(po.getID(), po.getContractEmblemTemplates(), ContractEmbTempBrand.class);
        genericStoreAll(po.getID(), po.getContractWearerFunctions(), ContractWearerFuncBrand.class);
    }
}
