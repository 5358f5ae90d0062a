/*
 * Maps SelectionCondition objects to the SELECTIONCONDITION table with fixed SQL for insert, load
 * by ID, update and delete. Insert and update share createOrStore, which binds values in the
 * column order each statement lists, and loadInfo reads one row back into the object. Collection
 * queries are not supported.
 */
package obvatia.dal;

import obvatia.bl.PersistentObject;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCondition;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * This Class provides The functions to manage the LOAD,STORE,CREATE,REMOVE of SELECTIONCONDITION VO's.
 */

@Repository
public class PDSelectionCondition extends PersistenceDelegate<SelectionCondition>
    implements IPDSelectionCondition{

	public  PDSelectionCondition() {

		// The five placeholders match the order createOrStore binds them, with the ID first.
		CREATE = "insert into SELECTIONCONDITION" +
		" (SELECTIONCONDITION_ID, SELECTIONCRITERIA_ID, FIELD, OPERATOR, VALUE ) values ( "+this.getParams(5)+" )";

	    LOAD = "select SELECTIONCONDITION_ID, "+
			"SELECTIONCRITERIA_ID, "+
			"FIELD, "+
			"OPERATOR, "+
			"VALUE "+
			"from SELECTIONCONDITION " +
			"where SELECTIONCONDITION_ID=? ";

		STORE = "update SELECTIONCONDITION set "+
			"SELECTIONCRITERIA_ID = ?, "+
			"FIELD=?, "+
			"OPERATOR = ?, "+
			"VALUE = ? "+
			"where SELECTIONCONDITION_ID = ? ";

		REMOVE = "delete from SELECTIONCONDITION where SELECTIONCONDITION_ID=? ";
	}
    
    @Override
	public ArrayList getCollection( SelectionCriteria obj )  throws  ServerArchipelException{
		throw new UnsupportedOperationException("Method PDSelectionCondition().getCollection() not yet implemented.");
	}


	/**
	 * For an insert, a new ID from getTableNextID is set on the object and bound first; for an
	 * update, the same four data columns are bound and the ID goes last to match the WHERE clause.
	 * Returns the new ID on insert and 0 on update.
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, boolean createOperation) throws Exception  {
		long id=0;
		int index=1;
		SelectionCondition selectioncondition= (SelectionCondition) po;
		if(createOperation) {
			try{
				id = getTableNextID(Transaction.getConnection(), "SELECTIONCONDITION") ;
			}catch(Exception ex) {
				// The original failure is replaced by a localized message, so its cause is not
				// carried along.
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}

			selectioncondition.setID( id ) ;
			stmt.setLong(index++,   selectioncondition.getID());
		}
		stmt.setLong(index++,   selectioncondition.getSelectionCriteria());
		stmt.setString(index++, selectioncondition.getField());
		stmt.setInt(index++,    selectioncondition.getOperator());
		stmt.setString(index++, selectioncondition.getValue());

		if(!createOperation){
			stmt.setLong(index++,   po.getID());
		}
		int rows = stmt.executeUpdate();
		// Only an update that matches no row raises NO_DATA_FOUND; the insert row count is not
		// checked.
		if ( !createOperation && rows == 0 ) {
			throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND );
		}
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, SelectionCondition po, long sysUserID)
			throws Exception {
		return createOrStore(stmt,po,true);
	}


	@Override
	public void store(PreparedStatement stmt, SelectionCondition po, long sysUserID)
			throws Exception {
		createOrStore(stmt,po,false);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SelectionCondition selectioncondition) throws Exception {
		int index=1;
		ResultSet rs = null;
		try{
		    stmt.setLong(1, selectioncondition.getID());
	        rs= stmt.executeQuery();
	        if(rs.next()) {
	            // Column 1 is the ID the object already holds, so reading starts at column 2.
	            index=2;
	            selectioncondition.setSelectionCriteria(rs.getLong(index++));
	            selectioncondition.setField(rs.getString(index++));
	            selectioncondition.setOperator(rs.getInt(index++));
	            selectioncondition.setValue(rs.getString(index++));
	        }
	        else {
	        	// A missing row raises NO_DATA_FOUND instead of leaving the object silently
	        	// unchanged.
	        	throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND );
	        }
		}finally{
			DbUtils.close(rs);
		}
	}
}
