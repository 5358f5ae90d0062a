/*
 * Maps route transaction types to and from the ROUTETRANSACTIONTYPE table through JDBC, using the
 * connection of the current Transaction. Reads build each object from one row, then attach its
 * descriptions through the description helper and its reason codes through genericLoadAll. Writes
 * go through createOrStore, which fills a given statement whose placeholders follow the insert or
 * update text and then saves descriptions. Reason codes are saved afterward in the actionsAfter
 * hooks. The helper must be set up by the post-construct method before any of these calls.
 */
package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteTransTypeReasonCode;
import obvatia.bl.billing.RouteTransactionCategory;
import obvatia.bl.billing.RouteTransactionType;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public final class PDRouteTransactionType extends PDPOChild<RouteTransactionType> implements IPDRouteTransactionType {

	private final DescriptionObjectPDHelper pdDescriptionObject;
	/**
	 * Built once when the class loads, so every load call reuses the same SQL text.
	 */
	private static final String LOAD = getSQLSelectOneRecord();
		
	@Autowired
	public PDRouteTransactionType(DescriptionObjectPDHelper pdDescriptionObject) {
		// The column order in these insert, update and delete strings must stay in step with the
		// bindings in createOrStore.
		super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
		this.pdDescriptionObject = pdDescriptionObject;
	}
	
	/**
	 * Runs after Spring injects the helper, so the helper is set up with
	 * "ROUTETRANSACTIONTYPE_DESC" before any method reads or writes descriptions.
	 */
	@PostConstruct
	public void initialize(){
		pdDescriptionObject.initialize("ROUTETRANSACTIONTYPE_DESC");
	}

	@Override
	public ArrayList<RouteTransactionType> loadAll(long parentID) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement stmtLoadAll = null;			
		ResultSet rs = null;
		ArrayList<RouteTransactionType> al = null;
				
		try{	
			stmtLoadAll = con.prepareStatement(getSQLSelectAll());
			stmtLoadAll.setLong(1, parentID);
			rs = stmtLoadAll.executeQuery();	
				
			al = new ArrayList<>();
			while (rs.next()){
				// Columns are read in the order of the select list, from 1 again for each row.
				int index = 1;
				RouteTransactionType routetransactiontype = new RouteTransactionType(rs.getLong(index++));	
				routetransactiontype.setFactoryDescription(rs.getString(index++));
				// Only the exact text "Y" gives true; "N", any other value or SQL NULL gives
				// false.
				routetransactiontype.setAllowManualApproval_YN(("Y".equals(rs.getString(index++))? true: false));
				routetransactiontype.setApproveManually_YN(("Y".equals(rs.getString(index++))? true: false));
				// getLong returns 0 for SQL NULL, so wasNull is what tells a missing category from
				// ID 0.
				long id = rs.getLong(index++);
				if(rs.wasNull())
					routetransactiontype.setRouteTransactionCategory(null);
				else
					routetransactiontype.setRouteTransactionCategory(new RouteTransactionCategory(id));
				routetransactiontype.setSystemUserID(rs.getLong(index++));
				routetransactiontype.setTimestamp(rs.getTimestamp(index++));						
				// Uses the ID read in the constructor call above, so it must come after it.
				routetransactiontype.setAllDescriptions(pdDescriptionObject.loadDescriptions(routetransactiontype.getID()));
				
				routetransactiontype.setRouteTransTypeReasonCodes(this.<RouteTransTypeReasonCode,RouteTransTypeReasonCode>genericLoadAll(routetransactiontype.getID(), RouteTransTypeReasonCode.class));
				al.add(routetransactiontype);
			}
		}catch(Exception e){
			ExceptionHandlerServer.handle(e);;
		}finally {
			DbUtils.close(rs, stmtLoadAll);
		}
		return al;
	}
	
	@Override
	public void load(RouteTransactionType routetransactiontype) throws ServerArchipelException{
		int index = 1;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
				
		try{	
			stmt = con.prepareStatement(LOAD);
			stmt.setLong(1, routetransactiontype.getID());
			index++;
				
			rs = stmt.executeQuery();	
			if(!rs.next())
				throw new SQLException("","",ExceptionHandlerServer.NO_DATA_FOUND);
			// column 1 (the ID) is already known
			index = 2;
			// Same column mapping as loadAll, starting at the description.
			routetransactiontype.setFactoryDescription(rs.getString(index++));
			routetransactiontype.setAllowManualApproval_YN(("Y".equals(rs.getString(index++))? true: false));
			routetransactiontype.setApproveManually_YN(("Y".equals(rs.getString(index++))? true: false));
			long categoryID = rs.getLong(index++);
			if(rs.wasNull())
				routetransactiontype.setRouteTransactionCategory(null);
			else
				routetransactiontype.setRouteTransactionCategory(new RouteTransactionCategory(categoryID));
			routetransactiontype.setSystemUserID(rs.getLong(index++));
			routetransactiontype.setTimestamp(rs.getTimestamp(index++));						
			routetransactiontype.setAllDescriptions(pdDescriptionObject.loadDescriptions(routetransactiontype.getID()));
			
			routetransactiontype.setRouteTransTypeReasonCodes(this.<RouteTransTypeReasonCode,RouteTransTypeReasonCode>genericLoadAll(routetransactiontype.getID(), RouteTransTypeReasonCode.class));
		}catch(Exception e){
			ExceptionHandlerServer.handle(e);;
		}finally {
			DbUtils.close(rs, stmt);
		}
	}	

	/**
	 * Binds by a running index so one method serves both statements. On create, a new ID is set on
	 * the object and bound first: ID 1, description 2, flags 3 and 4, category 5, user 6,
	 * timestamp 7, matching the seven insert columns. On store, each of these moves down by one
	 * and the ID goes last as 7, for the update's where clause. Returns the new ID on create and 0
	 * on store.
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po,long sysUserID, boolean createOperation) throws SQLException{		
		long id = 0L;
		RouteTransactionType routetransactiontype = (RouteTransactionType)po;
		int index = 1;
		
		if(createOperation){
			try{
				// Any failure to get the next ID becomes a SQLException with a message from the
				// resource bundle.
				id = getTableNextID(Transaction.getConnection(), "ROUTETRANSACTIONTYPE");
			}catch(Exception ex){
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			routetransactiontype.setID(id);
			stmt.setLong (1, routetransactiontype.getID());
			index++;
		}
		stmt.setString (index++, routetransactiontype.getFactoryDescription());
		stmt.setString (index++, (routetransactiontype.isAllowManualApproval_YN()? "Y": "N"));
		stmt.setString (index++, (routetransactiontype.isApproveManually_YN()? "Y": "N"));
		// A missing category is written as SQL NULL, which the load methods read back as null.
		if(routetransactiontype.getRouteTransactionCategory()== null)
			stmt.setNull(index, Types.NUMERIC);
		else
			stmt.setLong (index, routetransactiontype.getRouteTransactionCategory().getID());
		// Advanced outside the branch so both cases move on to the next column.
		index++;
		stmt.setLong(index++, sysUserID);
		// The timestamp is always the current server time, not the value held on the object.
		stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
		
		if(!createOperation)
			stmt.setLong(index++, po.getID());
		
		// On store, zero affected rows means the ID no longer exists and is reported as
		// NO_DATA_FOUND. On create the count is not checked.
		int rows = stmt.executeUpdate();
		if(!createOperation){
			if(rows == 0)
				throw new SQLException("","",ExceptionHandlerServer.NO_DATA_FOUND);
		}
		
		// On create the new ID is used and on store the object's own ID. Both equal the object's
		// ID, since create sets it above.
		if(createOperation)
			pdDescriptionObject.storeDescriptions(id, sysUserID, routetransactiontype.getAllDescriptions());
		else
			pdDescriptionObject.storeDescriptions(routetransactiontype.getID(), sysUserID, routetransactiontype.getAllDescriptions());
		
		return id;
	}
	
	@Override
	public long create(PreparedStatement stmt,long parentID, RouteTransactionType po,long sysUserID) throws SQLException{
		return createOrStore(stmt, po, sysUserID, true);
	}	
		
	@Override
	public void actionsAfterCreate(RouteTransactionType routetransactiontype) throws ServerArchipelException{
		// Reason codes are stored only after the row exists, under the ID createOrStore assigned.
		this.<RouteTransTypeReasonCode>genericStoreAll(routetransactiontype.getID(), routetransactiontype.getRouteTransTypeReasonCodes());
	}
	 
	@Override
	public void store(PreparedStatement stmt,long parentID, RouteTransactionType po,long sysUserID) throws SQLException{
		// The ID returned by createOrStore is 0 here and is dropped.
		createOrStore(stmt, po,sysUserID, false);
	}
	 
	@Override
	public void actionsAfterStore(RouteTransactionType routetransactiontype) throws ServerArchipelException{
		this.<RouteTransTypeReasonCode>genericStoreAll(routetransactiontype.getID(), routetransactiontype.getRouteTransTypeReasonCodes());
	}
	
	@Override
	public long getParentID(PersistentObject po) {
		RouteTransactionType routetransactiontype = (RouteTransactionType)po;
		// Returns the category ID, or -1 when no category is set.
		return (routetransactiontype.getRouteTransactionCategory()!= null?routetransactiontype.getRouteTransactionCategory().getID():-1);
	}

	@Override
	public String getErrorMessage(PersistentObject po) {
		RouteTransactionType routetransactiontype = (RouteTransactionType)po;
		return routetransactiontype.toString();
	}
		
	/**
	 * Its single parameter is the category ID that loadAll binds.
	 */
	private static String getSQLSelectAll(){
		return
			" select ROUTETRANSACTIONTYPE_ID, FACTORYDESCRIPTION, ALLOWMANUALAPPROVAL_YN, APPROVEMANUALLY_YN, ROUTETRANSACTIONCATEGORY_ID, SYSTEMUSER_ID, TIMESTAMP "+
			" from ROUTETRANSACTIONTYPE "+
			" where ROUTETRANSACTIONCATEGORY_ID = ? ";
	}
	
	private static String getSQLSelectOneRecord(){
		return
			" select ROUTETRANSACTIONTYPE_ID, FACTORYDESCRIPTION, ALLOWMANUALAPPROVAL_YN, APPROVEMANUALLY_YN, ROUTETRANSACTIONCATEGORY_ID, SYSTEMUSER_ID, TIMESTAMP "+
			" from ROUTETRANSACTIONTYPE "+
			" where ROUTETRANSACTIONTYPE_ID = ? ";
	}
	
	private static String getSQLInsert(){
		return
			" insert into ROUTETRANSACTIONTYPE  (ROUTETRANSACTIONTYPE_ID, FACTORYDESCRIPTION, ALLOWMANUALAPPROVAL_YN, APPROVEMANUALLY_YN, ROUTETRANSACTIONCATEGORY_ID, SYSTEMUSER_ID, TIMESTAMP ) "+
			" values ( "+getParams(7)+" )";
	}
	
	private static String getSQLUpdate(){
		return 
			" update ROUTETRANSACTIONTYPE "+
			" set  FACTORYDESCRIPTION = ?, ALLOWMANUALAPPROVAL_YN = ?, APPROVEMANUALLY_YN = ?, ROUTETRANSACTIONCATEGORY_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "+
			" where ROUTETRANSACTIONTYPE_ID = ? ";
	}
	
	private static String getSQLDelete(){		
		return " delete from ROUTETRANSACTIONTYPE where ROUTETRANSACTIONTYPE_ID = ? ";
	}
	
	private static String getLockAndGetUpdateInfo(){
		return " select SYSTEMUSER_ID, TIMESTAMP from ROUTETRANSACTIONTYPE where ROUTETRANSACTIONTYPE_ID = ? for update ";
	}
	
}
