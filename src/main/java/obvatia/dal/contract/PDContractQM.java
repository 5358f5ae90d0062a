package obvatia.dal.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.ContractCustomerQM;
import obvatia.bl.contract.ContractProductQMGLimit;
import obvatia.bl.contract.ContractQM;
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
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Repository;

@Repository
@SuppressWarnings("unchecked")
public final class PDContractQM extends PDPOChild<ContractQM> implements IPDContractQM
{
	private IPDContractProductQMGLimit pdContractProductQMGLimit;
	
	public PDContractQM()
	{
		super(getSQLInsert(), getSQLUpdate(), getSQLDelete());

		LOAD = getSQLSelectOneRecord();
	}
	
	@Override
	public ArrayList<ContractQM> getCollection(SelectionCriteria sc) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContractQM> al = null;
        
        try
        {
            String sqlStatement = this.getSQLForSelectAll();
            
            String sqlWhere = this.getSQLWhere(sc);
            // The base select ends in "where 0 = 0", so any criteria can always be appended with
            // AND. Variables are bound only when a where clause was produced.
            if (sqlWhere != null)
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);

            stmt = con.prepareStatement(sqlStatement);
            
            if (sqlWhere != null)
                this.doBindVariables(stmt, sc);

            rs = stmt.executeQuery();

            // The fetch size is only a capacity hint for the list and does not limit how many rows
            // are read.
            al = new ArrayList<>(rs.getFetchSize());
            while (rs.next())
            {
                int index = 1;

                ContractQM contractQM = new ContractQM(rs.getLong(index++));
                contractQM.setContractID(rs.getLong(index++));
                contractQM.setCode(rs.getString(index++));
                contractQM.setDescription(rs.getString(index++));
                contractQM.setSystemUserID(rs.getLong(index++));
                contractQM.setTimestamp(rs.getTimestamp(index++));

                al.add(contractQM);
            }
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
        	DbUtils.close(rs, stmt);
        }

		// If the handler returns instead of throwing, this may be null when the failure came
		// before the list was created.
		return al;
	}
	
	@Override
	public ArrayList<ContractQM> loadAll(long parentID) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmtLoadAll = null;
		ResultSet rs = null;
		ArrayList<ContractQM> al = null;
        
        try
        {
            // This select filters by CONTRACT_ID, so parentID must be the contract id.
            String loadAll = this.getSQLSelectAll();
            stmtLoadAll = con.prepareStatement(loadAll);
            stmtLoadAll.setLong(1, parentID);

            rs = stmtLoadAll.executeQuery();
            
            al = new ArrayList<>();
            while (rs.next())
            {
                int index = 1;

                ContractQM contractQM = new ContractQM(rs.getLong(index++));
                contractQM.setContractID(rs.getLong(index++));
                contractQM.setCode(rs.getString(index++));
                contractQM.setDescription(rs.getString(index++));
                contractQM.setSystemUserID(rs.getLong(index++));
                contractQM.setTimestamp(rs.getTimestamp(index++));

                al.add(contractQM);
            }
        }
        catch (Exception e)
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
	public void load(ContractQM contractQM) throws ServerArchipelException
	{
		int index = 1;
		
		Connection con = Transaction.getConnection();		 
		PreparedStatement stmt = null;        
		ResultSet rs = null;
        
        try
        {
            String sqlStatement = this.getSQLSelectOneRecord();
            stmt = con.prepareStatement(sqlStatement);

            // Only the id parameter is bound. The index counter is reset to 1 before the columns
            // are read.
            stmt.setLong(1, contractQM.getID());
            index++;
            
            rs = stmt.executeQuery();
            if(rs.next())
            {
            	index = 1;
            		
            	// The single-record select has no id column, so reading starts at CONTRACT_ID.
            	// This differs from the list queries, which read CONTRACTQMGROUP_ID first.
            	contractQM.setContractID(rs.getLong(index++));
            	contractQM.setCode(rs.getString(index++));
            	contractQM.setDescription(rs.getString(index++));
            	contractQM.setSystemUserID(rs.getLong(index++));
                contractQM.setTimestamp(rs.getTimestamp(index++));
                
                // Child product limits and customers are loaded only in this single-record load.
                // getCollection and loadAll return group rows without children.
                contractQM.setContractProducts(pdContractProductQMGLimit.loadAll(contractQM.getID(), contractQM.getContractID()));
                contractQM.setContractCustomers(genericLoadAll(contractQM.getID(), ContractCustomerQM.class));
            }
            else
            {
            	// No matching row is turned into a no-data-found SQLException, which is then
            	// passed to the shared handler below.
            	throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
        	DbUtils.close(rs, stmt);
        }
	}
	
	/**
	 * Creates, or stores, a {@link ContractQM} persistent object in the database.
	 * 
	 * <p>According to the passed createOperation parameter it may create new record in the database
	 * or update the existing record that corresponds to the passed BO.</p>
	 * 
	 * <p>You cannot consider the returned value as granted to hold the id of the processed-object:<br>
	 * in case of creation-operation you should use the returned value to get access to the created-object id, when in case of store-operation
	 * you can safely consider that the object-id does not change (it is used to locate the record in the DB) while the returned value will equal to zero.</p>  
	 *
	 * @param	stmt				a valid, established, prepared-statement instance for executing the requested create-operation.
	 * @param	contractQM			the {@link ContractQM} object that holds the required-values for the create-operation.
	 * @param	sysUserID			the system-user id that initiated the operation.
	 * @param	createOperation		indicates whether create-operation should be executed or store-operation.
	 * 
	 * @return	the next ID that was assigned to the created-object according to the next ID defined for the {@code CONTRACTQMGROUP} table,<br>
	 * 			or zero (0) if in store-operation mode.
	 * 
	 * @throws	SQLException if the next ID cannot be obtained, the statement fails, or no record was updated in store-operation mode.
	 */
	public long createOrStore(PreparedStatement stmt, ContractQM contractQM, long sysUserID, boolean createOperation) throws SQLException
	{
		long id = 0;
		int index = 1;
        
        // For create, the id comes from the table sequence and is written back into the object
        // before binding, so the caller and the after-create actions see the new id.
        if (createOperation)
        {
        	try
        	{
        		id = this.getTableNextID("CONTRACTQMGROUP");
        	}
        	catch(Exception ex)
        	{
        		// Any failure obtaining the next id is rethrown as an SQLException carrying only
        		// the localized message, so the original cause is not passed on.
        		throw new java.sql.SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
        	}
        	contractQM.setID(id);
        	
        	stmt.setLong(index++, contractQM.getID());
        }
        
        stmt.setLong(index++, contractQM.getContractID());
        stmt.setString(index++, contractQM.getCode());
        stmt.setString(index++, contractQM.getDescription());
		stmt.setLong(index++, sysUserID);
        // The timestamp is always the server's current time, never the value held in the object.
        stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));

        // The update statement binds CONTRACTQMGROUP_ID last (parameter 6), after the five
        // set-columns. The insert binds it first, so the id is placed at a different position for
        // each mode.
        if (!createOperation)
        {
        	stmt.setLong(index++, contractQM.getID());
        }
        
    	int rows = stmt.executeUpdate();
		// Only store checks the row count. Zero rows means no record had this id, and that is
		// reported as no data found. Create does not check the count.
		if (!createOperation && rows == 0)
		{
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
            
    	return id;
	}
	
	@Override
	public long create(PreparedStatement stmt, long parentID, ContractQM contractQM, long sysUserID) throws SQLException
	{
		return this.createOrStore(stmt, contractQM, sysUserID, true);
	}
	
	@Override
	public void store(PreparedStatement stmt, long parentID, ContractQM contractQM, long sysUserID) throws SQLException
	{
		this.createOrStore(stmt, contractQM, sysUserID, false);
	}	

	@Override
	public long getParentID(PersistentObject po)
	{
		ContractQM contractQM = (ContractQM) po;
		if (contractQM != null)
		{
			return contractQM.getContractID();
		}
		else
		{
			// -1 is returned as the parent id for a null object.
			return -1L;
		}
	}
	
	@Override
	public String getErrorMessage(PersistentObject po)
	{
		ContractQM contractQM = (ContractQM) po;
		// A null object fails here, unlike in getParentID.
		return contractQM.toString();
	}
	
	private static String getSQLSelectAll()
	{
		return " select CONTRACTQMGROUP_ID, CONTRACT_ID, CODE, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP " + 
			   " from CONTRACTQMGROUP " +
			   " where CONTRACT_ID = ? ";		  
	}
	
	private static String getSQLForSelectAll()
	{
		return " select CONTRACTQMGROUP_ID, CONTRACT_ID, CODE, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP " + 
			   " from CONTRACTQMGROUP " +
			   " where 0 = 0 ";				  
	}	
	
	private static String getSQLSelectOneRecord()
	{
		return " select CONTRACT_ID, CODE, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP " + 
			   " from CONTRACTQMGROUP " +
			   " where CONTRACTQMGROUP_ID = ? ";		  
	}	
	
	@Override
	public String getDBColumnByProperty(String property)
	{
		// Only contractID and code can be used as criteria columns. Any other property maps to
		// null.
		if (property.equals("contractID"))
			return "CONTRACT_ID";
		if (property.equals("code"))
			return "CODE";
		return null;
	}

    private static String getSQLInsert()
    {
        return " insert into CONTRACTQMGROUP " + 
               " (CONTRACTQMGROUP_ID, CONTRACT_ID, CODE, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP) " +
               " values ( " + getParams(6) + " )";
    }

    private static String getSQLUpdate()
    {
        return " update CONTRACTQMGROUP " + 
               " set  CONTRACT_ID = ?, CODE = ?, DESCRIPTION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " + 
               " where CONTRACTQMGROUP_ID = ? ";
    }

    private static String getSQLDelete()
    {
        return " delete from CONTRACTQMGROUP where CONTRACTQMGROUP_ID = ? ";
    }
    
	@Override
	protected void actionsAfterCreate(ContractQM po) throws ServerArchipelException
	{
		// Create and store persist the children the same way.
		this.actionsAfterStore(po);
	}
	
	@Override
	protected void actionsAfterStore(ContractQM po) throws ServerArchipelException
	{
		// Persist the related product limits and customers after create/store
        genericStoreAll(po.getID(), filterContractProducts(po.getContractProducts()), ContractProductQMGLimit.class);
        
        // Customers are stored as given, without filtering.
        genericStoreAll(po.getID(), po.getContractCustomers(), ContractCustomerQM.class);
	}
	
    // Keeps only the products that have at least one positive limit configured.
	private List filterContractProducts(List<ContractProductQMGLimit> contractProducts)
	{
		// Only products with a limit above zero on billing, circulating inventory or delivery are
		// kept; a product whose three limits are all zero or negative is left out of the stored
		// set. An empty input yields an empty list. A null input list fails here.
		return contractProducts.stream().filter(p -> p.getMaxBillingQuantity() > 0 || p.getMaxCirculatingInventory() > 0 || p.getMaxDeliveryQuantity() > 0).collect(Collectors.toCollection(ArrayList::new));
		
	}
}
