/*
 * Reads and writes the per-state tax setup kept in TAXDEFINITION (one row per tax group, state and
 * taxable invoice line type) and STATETAXGROUP (a Y/N suppress flag per tax group and state).
 * loadAllTaxDefinitions builds one TaxDefinition per tax group for a state, with its taxable line
 * types and suppress flag. storeAllTaxDefinitions writes such objects back by inserting or
 * deleting one row per line type 1 to 36 and inserting or updating the flag. The other methods
 * load the line types of one definition, list the groups flagged for suppression, and check
 * whether a customer's state taxes a line type for a product, all on the connection from
 * Transaction.getConnection().
 */
package obvatia.dal.billing;

import obvatia.bl.billing.States;
import obvatia.bl.billing.TaxDefinition;
import obvatia.bl.billing.TaxGroup;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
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
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * A Persistence Delegate for persiting <code>TaxDefinition</code> objects. This delegate uses the same PO TaxDefinition to store
 * <br><code>TAXDEFINITION</code> records in DB.
 */
@Repository
public final class PDTaxDefinition extends PersistenceDelegate<TaxDefinition> 
	implements IPDTaxDefinition
{
	
	/**
	 * Creates a new <code>PDTaxDefinition</code> object.
	 */
	public PDTaxDefinition(){
		 // These inherited statement strings use the same column lists as the statements prepared
		 // in storeAllTaxDefinitions.
		 CREATE =  "insert into TAXDEFINITION (taxgroup_id, states_id, invoicelinetype_id, systemuser_id, timestamp) values (?, ?, ?, ?, ?)";
		 REMOVE =  "delete from TAXDEFINITION where taxgroup_id = ? and states_id = ? and invoicelinetype_id = ?";
	}
	/**
	 * Returns a list of TaxDefinitions for the given states_id
	 * @param parentID the states_id whose tax definitions are loaded
	 * @throws ServerArchipelException if loading fails
	 */
	
	public ArrayList<TaxDefinition> loadAllTaxDefinitions( long parentID ) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        PreparedStatement stmt2 = null;
        ResultSet rs = null;
        ResultSet rs2 = null;
        ArrayList <obvatia.bl.billing.TaxDefinition> al = null;        
        try
        {
        	// Prepared once and re-executed for each new tax group met in the main loop.
        	stmt2 = con.prepareStatement("select SUPPRESSSTATETAX from STATETAXGROUP WHERE STATES_ID = ? AND TAXGROUP_ID = ?");
            // The first branch gives one row per taxable line type stored for the state. The
            // second adds every tax group of the state's country that has no row for this state,
            // with a null line type, so it still yields a definition with nothing taxable.
            // Ordering by TAXGROUP_ID keeps each group's rows together, which the loop below
            // relies on.
            String sqlStatement =  "select TAXGROUP_ID, INVOICELINETYPE_ID from TAXDEFINITION where STATES_ID = ? union all " +
			"select TAXGROUP_ID, null from TAXGROUP where not exists (select a.TAXGROUP_ID from TAXDEFINITION a where a.STATES_ID = ? and a.TAXGROUP_ID = TAXGROUP.TAXGROUP_ID) " +
			"and exists (select * from STATES where STATES.STATES_ID = ? and STATES.COUNTRY_ID = TAXGROUP.COUNTRY_ID) order by 1 ";
            stmt = con.prepareStatement( sqlStatement );
            // The same state ID fills all three placeholders of the union.
            stmt.setLong(1, parentID);
            stmt.setLong(2, parentID);
            stmt.setLong(3, parentID);
            
            rs = stmt.executeQuery();
            al = new ArrayList<obvatia.bl.billing.TaxDefinition>();
            obvatia.bl.billing.TaxDefinition  taxdefinition = null;
            // Starts at -1 so the first row always opens a new definition.
            long lastTaxGroupID = -1;
            // One States object is shared by every definition built here.
            States states = new States(parentID);
            while (rs.next()) 
            {
            	long taxGroupID = rs.getLong(1);
            	// Rows arrive sorted by group, so a changed ID starts a new definition; rows
            	// (5,2), (5,7), (8,null) give group 5 with types 2 and 7 taxable and group 8 with
            	// none.
            	if (taxGroupID != lastTaxGroupID )
            	{
            		lastTaxGroupID  = taxGroupID;
            		taxdefinition = new obvatia.bl.billing.TaxDefinition();
            		taxdefinition.setStates(states);
            		taxdefinition.setTaxGroup( new TaxGroup(taxGroupID));
            		genericLoadInfo( taxdefinition.getTaxGroup() );
            		stmt2.setLong(1, parentID);
            		stmt2.setLong(2, taxGroupID);
            		rs2 = stmt2.executeQuery();
            		// With no STATETAXGROUP row the flag keeps the TaxDefinition default; a
            		// non-blank value sets it true only when it is exactly "Y".
            		if (rs2.next()) {
            			String suppressStateTax = rs2.getString(1); 
            			if (!rs.wasNull() && suppressStateTax != null && !"".equals(suppressStateTax.trim())) {
            			    taxdefinition.setSuppressStateTax("Y".equals(suppressStateTax));
            			}
            		}
	            	al.add( taxdefinition );
            	}
            	// The null line type from the second union branch reads as 0 with wasNull true, so
            	// nothing is marked for that row.
            	long iltID = rs.getLong(2);
            	// Types above 36 are skipped, matching the 1 to 36 range that
            	// storeAllTaxDefinitions writes.
            	if (!rs.wasNull() && iltID <= 36) {
            		taxdefinition.setInvoiceLineTaxable( iltID, true );
            	}
            }
        }
        catch ( Exception e )
        {
        	ExceptionHandlerServer.handle( e );
        }
        finally 
        {
        	try
            {
                DbUtils.close( rs, stmt );
                if (rs2 != null) rs2.close();
                if (stmt2 != null) stmt2.close();
            }
            catch ( Exception e )
            {
            	ExceptionHandlerServer.handle( e );
            }
        }
        
        return al;    
	}
	
	/**
	 * Writes back only the definitions whose db flag is 'U' and skips the rest; a null or empty
	 * list does nothing. For each one, every line type from 1 to 36 is inserted if taxable and
	 * deleted otherwise, so the stored rows mirror the object, then the suppress flag is inserted
	 * or updated.
	 */
	public void storeAllTaxDefinitions( List objectList ) throws ServerArchipelException
	{
		if (objectList == null || objectList.isEmpty()) {
			return;
		}
		Connection con = Transaction.getConnection();
		long sysUserID = getSysUserID();
		// A single timestamp and user ID stamp every row written in this call.
		Timestamp timestamp = new Timestamp( System.currentTimeMillis() );
		PreparedStatement stmtCreate = null;
		PreparedStatement stmtRemove = null;
		PreparedStatement stmtCreate2 = null;
		PreparedStatement stmtUpdate2 = null;
		try 
        {
            stmtCreate = con.prepareStatement( "insert into TAXDEFINITION(TAXGROUP_ID, STATES_ID, INVOICELINETYPE_ID, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?) ");
            stmtRemove = con.prepareStatement( "delete from TAXDEFINITION where TAXGROUP_ID = ? and STATES_ID = ? and INVOICELINETYPE_ID = ?");
            stmtCreate2 = con.prepareStatement( "insert into STATETAXGROUP(TAXGROUP_ID, STATES_ID, SUPPRESSSTATETAX, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?) ");
            stmtUpdate2 = con.prepareStatement( "update STATETAXGROUP set SUPPRESSSTATETAX = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?  where TAXGROUP_ID = ? and STATES_ID = ? ");
            for (Iterator it = objectList.iterator(); it.hasNext();) {
            	obvatia.bl.billing.TaxDefinition  td =  (obvatia.bl.billing.TaxDefinition)it.next();
            	if (td.getDbFlag() == 'U') {
	            	// i runs 0 to 35, so line types 1 to 36 are written.
	            	for (int i = 0; i < 36; i++) {
	            		if (td.isInvoiceLineTaxable(i+1)) {
	            			try {
				            	stmtCreate.setLong(1, td.getTaxGroup().getID());
				            	stmtCreate.setLong(2, td.getStates().getID());
				            	stmtCreate.setLong(3, i+1);
				            	stmtCreate.setLong(4, sysUserID);
					            stmtCreate.setTimestamp(5, timestamp);
					            stmtCreate.execute();
	            			} catch (SQLException sqle) {
								// A duplicate key means the taxable row already exists, so it is
								// ignored; any other error closes the statements and is rethrown
								// to the outer catch.
								if (sqle.getErrorCode() != ExceptionHandlerServer.DUP_VAL_ON_INDEX && 
									sqle.getErrorCode() != ExceptionHandlerServer.PRIMARY_KEY_VIOLATED) {
					        		if (stmtCreate != null) stmtCreate.close();
					        		if (stmtRemove != null) stmtRemove.close();
					        		if (stmtCreate2 != null) stmtCreate2.close();
					        		if (stmtUpdate2 != null) stmtUpdate2.close();
									throw sqle;
								}
	            			}
	            		} else {
			            	// The delete is unconditional: removing a row that does not exist
			            	// simply affects nothing.
			            	stmtRemove.setLong(1, td.getTaxGroup().getID());
			            	stmtRemove.setLong(2, td.getStates().getID());
			            	stmtRemove.setLong(3, i+1);
			            	stmtRemove.execute();
	            		}
	            	}
	            	// The insert is tried first; a duplicate key falls through to the update
	            	// below.
	            	try {
		            	stmtCreate2.setLong(1, td.getTaxGroup().getID());
		            	stmtCreate2.setLong(2, td.getStates().getID());
		            	// Stored as "Y" or "N", the values loadAllTaxDefinitions and
		            	// getTaxGroupsToSuppress read back.
		            	stmtCreate2.setString(3, td.isSuppressStateTax() ? "Y" : "N");
		            	stmtCreate2.setLong(4, sysUserID);
			            stmtCreate2.setTimestamp(5, timestamp);
			            stmtCreate2.execute();
            		} catch (SQLException sqle) {
                        // an existing STATETAXGROUP row is updated instead
                        if (sqle.getErrorCode() == ExceptionHandlerServer.DUP_VAL_ON_INDEX || 
                            sqle.getErrorCode() == ExceptionHandlerServer.PRIMARY_KEY_VIOLATED) {
			            	try {
				            	stmtUpdate2.setString(1, td.isSuppressStateTax() ? "Y" : "N");
				            	stmtUpdate2.setLong(2, sysUserID);
				            	stmtUpdate2.setTimestamp(3, timestamp);
				            	stmtUpdate2.setLong(4, td.getTaxGroup().getID());
				            	stmtUpdate2.setLong(5, td.getStates().getID());
				            	stmtUpdate2.execute();
				            } catch (SQLException sqle2) {
				        		if (stmtCreate != null) stmtCreate.close();
				        		if (stmtRemove != null) stmtRemove.close();
				        		if (stmtCreate2 != null) stmtCreate2.close();
				        		if (stmtUpdate2 != null) stmtUpdate2.close();
								throw sqle2;
				            }
                        } else {
			        		if (stmtCreate != null) stmtCreate.close();
			        		if (stmtRemove != null) stmtRemove.close();
			        		if (stmtCreate2 != null) stmtCreate2.close();
			        		if (stmtUpdate2 != null) stmtUpdate2.close();
                            throw sqle;
                        }
            		}
            	}
            }
        }
        catch ( Exception sqle )
        {
            // Errors rethrown from the inner handlers end up here as well.
            ExceptionHandlerServer.handle( sqle );
        }
        finally
        {
        	try
        	{
        		// Runs on every exit, so the statements are closed after a successful run too.
        		if (stmtCreate != null) stmtCreate.close();
        		if (stmtRemove != null) stmtRemove.close();
        		if (stmtCreate2 != null) stmtCreate2.close();
        		if (stmtUpdate2 != null) stmtUpdate2.close();
        	}
        	catch (Exception ex)
        	{
        		// Failures while closing are only logged.
        		ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage() );
        	}
        }
	}
	
	/**
	 * Empty body; loading goes through load and loadAllTaxDefinitions.
	 */
	@Deprecated
	public void loadInfo(PreparedStatement stmt, TaxDefinition obj)
			throws Exception {
	}

	/**
	 * Marks each line type stored for the definition's state and tax group as taxable. Existing
	 * marks are not cleared, so this only adds, and unlike loadAllTaxDefinitions no upper bound on
	 * the type is applied.
	 */
	@Override
	public void load(TaxDefinition taxdefinition) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;        
        try
        {
            String sqlStatement =  "select INVOICELINETYPE_ID FROM TAXDEFINITION WHERE STATES_ID = ? AND TAXGROUP_ID = ? ";
            stmt = con.prepareStatement( sqlStatement );
            stmt.setLong(1, taxdefinition.getStates().getID());
            stmt.setLong(2, taxdefinition.getTaxGroup().getID());
            rs = stmt.executeQuery();
            while (rs.next()) {
        		taxdefinition.setInvoiceLineTaxable( rs.getLong(1), true );
            }
        }
        catch ( Exception e )
        {
        	ExceptionHandlerServer.handle( e );
        }
        finally 
        {
        	DbUtils.close( rs, stmt );
        }
	}

	
	/**
	 * Always throws; lists are built by loadAllTaxDefinitions instead.
	 */
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException
	{
		throw new UnsupportedOperationException("method getCollection not implemented");
	}
	
	/**
	 * Returns the tax groups whose flag for the given state is "Y", each built from its ID alone;
	 * an empty list means none are suppressed. Null is returned only when handle returns after an
	 * error.
	 */
	public ArrayList<TaxGroup> getTaxGroupsToSuppress( States states ) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList <TaxGroup> taxGroupsToSuppressPerState = new ArrayList<TaxGroup>();       
        try
        {
            String sqlStatement =  "select TAXGROUP_ID FROM STATETAXGROUP WHERE STATES_ID = ? AND SUPPRESSSTATETAX = ? ";
            stmt = con.prepareStatement( sqlStatement );
            stmt.setLong(1, states.getID());
            stmt.setString(2, "Y");
            rs = stmt.executeQuery();
            while (rs.next()) {
            	taxGroupsToSuppressPerState.add( new TaxGroup(rs.getLong(1))) ;
            }
            return taxGroupsToSuppressPerState;
        }
        catch ( Exception e )
        {
        	ExceptionHandlerServer.handle( e );
        }
        finally 
        {
        	DbUtils.close( rs, stmt );
        }
		return null;
	}
	
	
	/**
	 * Returns -1 without creating anything; rows are written by storeAllTaxDefinitions.
	 */
	@Deprecated
	public long create(PreparedStatement stmt, TaxDefinition obj, long sysUserID)
			throws Exception {
		return -1;
	}
	/**
	 * Empty body; updates are written by storeAllTaxDefinitions.
	 */
	@Deprecated
	public void store(PreparedStatement stmt, TaxDefinition obj, long sysUserID)
			throws Exception {
	}
	/**
	 * Returns true if taxes should be applied on a type of invoice line and a product
	 * @param customerID
	 * @param productID
	 * @param invoiceLineType
	 * @return true if taxes should be applied
	 * @throws ServerArchipelException
	 */
	public boolean isTaxCharged(long customerID, long productID, int invoiceLineType) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
		// Counts TAXDEFINITION rows for the customer's state and line type whose tax group is
		// linked to the product in PRODUCTTAX. For a customer in state 12, line type 3 and a
		// product in groups 4 and 9, a row (4,12,3) gives a count of 1 and so true. A customer
		// with no state makes the subquery null, nothing matches, and the result is false.
		String sqlStatement = "select count(1)\r\n" + 
        "  from TAXDEFINITION TD, PRODUCTTAX PT\r\n" + 
        " where TD.STATES_ID =\r\n" + 
        "       (select C.STATES_ID from CUSTOMER C where C.CUSTOMER_ID = ?)\r\n" + 
        "   and TD.INVOICELINETYPE_ID = ?\r\n" + 
        "   and PT.TAXGROUP_ID = TD.TAXGROUP_ID\r\n" + 
        "   and PT.PRODUCT_ID = ?\r\n";
        
		stmt = con.prepareStatement( sqlStatement );
		// The index follows the placeholder order: customer, line type, product.
		int index = 1;
		stmt.setLong(index++, customerID);
		stmt.setInt(index++, invoiceLineType);
		stmt.setLong(index++, productID);
            rs = stmt.executeQuery();
            // A count query returns one row, so the result rests on whether the count is above
            // zero.
            if (!rs.next()) return false;
            return rs.getInt(1) != 0;
        }
        catch ( Exception e )
        {
        	ExceptionHandlerServer.handle( e );
        	// On error the answer is false once handle returns.
        	return false;
        }
        finally 
        {
        	DbUtils.close( rs, stmt );
        }
	}
        
}
