/*
 * Stores season types in the SEASONTYPE table, keeps their translated descriptions through a
 * helper bound to SEASONTYPE_DESC, and writes their seasons as child records. The constructor
 * fills the inherited CREATE, STORE, LOAD and REMOVE statements. The create, store and loadInfo
 * methods bind parameters in the column order those statements list. Seasons are written after
 * every create or store, but only loadDetails reads them back; loadInfo does not.
 */
package obvatia.dal.customer;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Season;
import obvatia.bl.customer.SeasonType;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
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

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public final class PDSeasonType extends PersistenceDelegate<SeasonType> implements IPDSeasonType {

	/**
	 * Reads and writes rows of SEASONTYPE_DESC once initialize has named that table; loadInfo and
	 * createOrStore both use it.
	 */
	private final DescriptionObjectPDHelper pdDescriptionObject;
	
	@Autowired
	public PDSeasonType (DescriptionObjectPDHelper pdDescriptionObject ) {
		this.pdDescriptionObject = pdDescriptionObject;
		// The insert binds id, code, active, user and timestamp in that order, while the update
		// moves the id to the end to fill its WHERE clause; createOrStore follows both orders.
		CREATE = "insert into SEASONTYPE (seasontype_id, code, active, systemuser_id, timestamp) values (" + getParams(5) +")";
		STORE = "update SEASONTYPE set code = ?, active = ?, systemuser_id = ?, timestamp = ? "+           
	           "  where seasontype_id = ?";
		LOAD = "select seasontype_id, code, active, systemuser_id, timestamp from SEASONTYPE where seasontype_id = ? "; 
		REMOVE = "delete from SEASONTYPE where seasontype_id = ?";
	}
	
	@PostConstruct
	public void initialize() {
		// Runs after constructor injection, so the helper knows its table before any load or store
		// reaches it.
		pdDescriptionObject.initialize("SEASONTYPE_DESC");
	}
	
	protected void actionsAfterStorePO(SeasonType obj) throws ServerArchipelException {
		// An update writes the child seasons exactly as a create does, so both paths end in
		// genericStoreAll.
		actionsAfterCreatePO(obj);
	}
	
	protected void actionsAfterCreatePO(SeasonType seasontype) throws ServerArchipelException {  
		genericStoreAll(seasontype.getID(), seasontype.getAllSeasons());
	}
	
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException{
		Connection con = Transaction.getConnection(); 
		PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
		try{
			// The subquery adds the description in the session's current language as a sixth
			// column, null when none exists, and WHERE 0=0 lets criteria be appended with AND.
			String sqlStatement = "SELECT ST.SEASONTYPE_ID, ST.CODE, ST.ACTIVE, ST.SYSTEMUSER_ID, ST.TIMESTAMP, "+
									"\t\t\t\t(select sd.description from seasontype_desc sd where sd.seasontype_id = ST.SEASONTYPE_ID and sd.language_id = ?) "+
									"FROM SEASONTYPE ST "+
									"WHERE 0=0 ";
			String sqlWhere = getSQLWhere(sc); 		
	        if (sqlWhere!=null){
	            sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
	        }	
	        stmt = con.prepareStatement(sqlStatement);
	        // The language takes placeholder 1, so criteria bindings start at 2.
	        stmt.setLong(1, getSession().getCurrentLanguage().getID()); 
	        if (sqlWhere!=null){
	        	doBindVariables(2, stmt, sc);
	        }        
	        rs = stmt.executeQuery();	        
	        // The fetch size only seeds the list capacity, and zero is accepted.
	        al = new ArrayList(rs.getFetchSize());         
	        while (rs.next()){
	        	long id = rs.getLong(1);
	            SeasonType seasontype = new SeasonType(id);
	            seasontype.setCode(rs.getString(2));
	            // Any value other than Y, null included, reads as inactive.
	            seasontype.setActive("Y".equals(rs.getString(3)));
	            seasontype.setSystemUserID(rs.getLong(4));
	            seasontype.setTimestamp(rs.getTimestamp(5));
	            // Only the current-language description is attached here, unlike loadInfo, which
	            // reads the full set.
	            seasontype.addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(6)));
	            al.add(seasontype);
	        }
		}catch (Exception e){
			ExceptionHandlerServer.handle(e);
		}finally{
			DbUtils.close(rs, stmt);
		}		
		return al;
	}
	
	public void loadInfo(PreparedStatement stmt, SeasonType seasontype) throws Exception {
		ResultSet rs = null;
		try{
			// Columns are read from 2 because column 1 is the id the object already holds.
			stmt.setLong(1, seasontype.getID());
	        rs = stmt.executeQuery();	            
	        // A missing row is reported as an SQLException carrying NO_DATA_FOUND.
	        if (!rs.next())
	        	throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			seasontype.setCode(rs.getString(2));
			seasontype.setActive("Y".equals(rs.getString(3)));
			seasontype.setSystemUserID(rs.getLong(4));
			seasontype.setTimestamp(rs.getTimestamp(5));
			seasontype.setAllDescriptions(pdDescriptionObject.loadDescriptions(seasontype.getID()));
		}finally{
			// Only the result set is closed here; the statement stays with the caller.
			DbUtils.close(rs);
		}
	}
	
	public void loadDetails(SeasonType seasontype) throws ServerArchipelException {
		// Seasons are not part of loadInfo, so callers that need them must call this too.
		seasontype.setAllSeasons(genericLoadAll(seasontype.getID(), Season.class));
	}
	
	/**
	 * Storing an active type with id 7 binds code, Y, user, now, 7, while creating one binds the
	 * new id first. The new id is set on the object before the descriptions are written under it,
	 * and a store returns 0.
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		SeasonType seasontype = (SeasonType)po;
		if(createOperation){
			id = getTableNextID(Transaction.getConnection(), "SEASONTYPE");
			stmt.setLong(index++, id);
			po.setID(id);
		}
		stmt.setString(index++, seasontype.getCode());
		stmt.setString(index++, (seasontype.isActive()) ? "Y" : "N");
		stmt.setLong(index++, sysUserID);
		// The row timestamp is always the current server time, not the object's own.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if(!createOperation)
			stmt.setLong(index++, po.getID());
		int rows = stmt.executeUpdate();
		// An update that matches no row is reported as NO_DATA_FOUND.
		if(!createOperation && rows == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		if(createOperation)
			pdDescriptionObject.storeDescriptions(id, sysUserID, seasontype.getAllDescriptions());
		else
			pdDescriptionObject.storeDescriptions(seasontype.getID(), sysUserID, seasontype.getAllDescriptions());
		return id;
	}

	public long create(PreparedStatement stmt, SeasonType po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	public void store(PreparedStatement stmt, SeasonType po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}
	
	public boolean existsPLPCForSeasonType(long seasonTypeID) throws ServerArchipelException{
		Connection con = Transaction.getConnection(); 
		PreparedStatement stmt = null;
        ResultSet rs = null;
		try{
			// Counts customer product lists that point at this season type, and any count above
			// zero means it is in use.
			String sqlStatement = "SELECT COUNT(*) FROM PRODUCTLISTPERCUSTOMER WHERE SEASONTYPE_ID = ? ";
	        stmt = con.prepareStatement(sqlStatement);
	        stmt.setLong(1, seasonTypeID);	        
	        rs = stmt.executeQuery();	        
	        	        
	        // COUNT yields one row, so this branch is only a guard.
	        if(!rs.next()) return false;
	        return (rs.getLong(1)>0);
		}catch(SQLException sqle){
			ExceptionHandlerServer.handle(sqle);
		}finally{
			DbUtils.close(rs, stmt);
		}
		// Reached only if the handler returns after an SQL error without throwing.
		return false;
	}

	public String getDBColumnByProperty(String property) {
		// Only the active property can be filtered on, and any other name throws.
		if(property.equals("active")) return "ST.ACTIVE";		
		throw new IllegalArgumentException("Wrong property : " + property);
	}
}
