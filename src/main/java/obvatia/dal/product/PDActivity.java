/*
 * Reads and writes ACTIVITY rows through JDBC on the current Transaction connection, keeping each
 * activity's descriptions in step through a DescriptionObjectPDHelper bound to ACTIVITY_DESC. The
 * constructor fills the inherited CREATE, LOAD, STORE and REMOVE strings; create, store and
 * loadInfo bind parameters by position, so their order must match those strings. The active flag
 * is kept as 'Y' or 'N' text. The query methods build their own SQL, map each row to an Activity,
 * load its descriptions with one extra query per row and route errors to ExceptionHandlerServer.
 */
package obvatia.dal.product;

import obvatia.bl.product.Activity;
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
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class PDActivity extends PersistenceDelegate<Activity> implements
		IPDActivity {
	/**
	 * Description helper: configured in initialize, then used after each create and store and for
	 * each loaded row.
	 */
	private final DescriptionObjectPDHelper pdDescr;
	
	/**
	 * The placeholder positions here fix the bind order in create and store; for example STORE
	 * binds activity_id last because it sits in the where clause.
	 */
	@Autowired
	public PDActivity(DescriptionObjectPDHelper pdDescriptionObject) {
		pdDescr = pdDescriptionObject;

		CREATE = "insert into ACTIVITY (activity_id, code, active, systemuser_id, legacyactivitycode, timestamp " +
        		") values (?, ?, ?, ?, ?, ?)";
		LOAD = "select activity_id, code, active, systemuser_id, legacyactivitycode, timestamp " +
				" from ACTIVITY where activity_id = ? ";
		STORE = "update ACTIVITY set code = ?, active = ?, systemuser_id = ?, legacyactivitycode = ?, " +
				" timestamp = ? " +
                " where activity_id = ?";	
		REMOVE = "delete from ACTIVITY where activity_id = ?";
	}
	
	/**
	 * Runs after injection, so the helper knows its ACTIVITY_DESC table before any create, store
	 * or load reaches it.
	 */
	@PostConstruct
	public void initialize() {
		pdDescr.initialize("ACTIVITY_DESC");
	}

	@Override
	public long create(PreparedStatement stmt, Activity act, long sysUserID) throws Exception {
		// The boolean is persisted as 'Y' or 'N'; loadInfo reads it back as true only for 'Y'.
		String s = "N";
    	if(act.isActive()) {
    		s = "Y";
    	}
    	
    	long id = 0;
    	//get the next id for activity
    	id = getTableNextID(Transaction.getConnection(), "ACTIVITY");
    	
    	stmt.setLong(1, id);
    	act.setID(id);
    	stmt.setString(2, act.getCode());
    	stmt.setString(3, s);
    	stmt.setLong(4, sysUserID);
    	stmt.setString(5, act.getLegacyActivityCode());
    	// Each insert and update stamps the row with the current time, not a value taken from act.
    	stmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
    	stmt.execute();
		    	
    	// Descriptions are written after the activity row exists, keyed by its new ID.
    	pdDescr.storeDescriptions(act.getID(), sysUserID, act.getAllDescriptions());
    	return id;
	}

	@Override
	public void store(PreparedStatement stmt, Activity act, long sysUserID) throws Exception {
		int rows = 0;
		String s = "N";
    	if(act.isActive())
    		s = "Y";

    	int index = 1;
    	stmt.setString(index++, act.getCode());
    	stmt.setString(index++, s);
    	stmt.setLong(index++, sysUserID);
    	stmt.setString(index++, act.getLegacyActivityCode());
    	stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
    	stmt.setLong(index++, act.getID());
    	
    	// Zero updated rows means no row has this activity_id; the NO_DATA_FOUND SQLException is
    	// thrown before any description is written.
    	rows = stmt.executeUpdate();
        if (rows == 0) {
            throw new SQLException("", "", 
                    ExceptionHandlerServer.NO_DATA_FOUND);
        }
        pdDescr.storeDescriptions(act.getID(), sysUserID, act.getAllDescriptions());
    } 

	@Override
	public void loadInfo(PreparedStatement stmt, Activity act)
			throws Exception {
		ResultSet rs = null;
		try {
			// Only the ID is bound; column 1 is not read back because act already holds the ID.
			stmt.setLong(1, act.getID());
			rs = stmt.executeQuery();
			if(rs.next()) {
				act.setCode(rs.getString(2));
				if("Y".equals(rs.getString(3))) {
					act.setActive(true);
				} else {
					act.setActive(false);
				}
				act.setSystemUserID(rs.getLong(4));
				act.setLegacyActivityCode(rs.getString(5));
				act.setTimestamp(rs.getTimestamp(6));
				
				// Descriptions come from a separate helper query after the main row is mapped.
				ArrayList allDescriptions = (ArrayList) pdDescr.loadCodesAndDescriptions(act.getID());
				act.setAllDescriptions(allDescriptions);
            } else {
            	// No row for the ID raises NO_DATA_FOUND and leaves act unchanged.
            	throw new SQLException("", "", 
                        ExceptionHandlerServer.NO_DATA_FOUND);
            }
		}finally {
			// Only the result set is closed here; the statement passed in is not closed by this
			// method.
			DbUtils.close(rs);
        }
	}
	
	@Override
	public ArrayList<Activity> getCollection(SelectionCriteria sc)
		 throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Activity> al = null;
		Activity act = new Activity();
		
		try{
			String sqlStatement = "SELECT ACTIVITY.ACTIVITY_ID, CODE, ACTIVE, ACTIVITY.SYSTEMUSER_ID, LEGACYACTIVITYCODE, ACTIVITY.TIMESTAMP "
											+ " FROM ACTIVITY ";
			// If the criteria text mentions BUSINESSUNITACTIVITIES in any letter case, that table
			// is joined on ACTIVITY_ID and the criteria follow with AND; otherwise they follow a
			// plain WHERE, e.g. a filter on BUSINESSUNITACTIVITIES.BUSINESSUNIT_ID yields FROM
			// ACTIVITY, BUSINESSUNITACTIVITIES WHERE BUSINESSUNITACTIVITIES.ACTIVITY_ID =
			// ACTIVITY.ACTIVITY_ID AND the filter.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				if(sqlWhere.toUpperCase().indexOf("BUSINESSUNITACTIVITIES") != -1) {
					sqlStatement = sqlStatement.concat(", BUSINESSUNITACTIVITIES ");
					sqlStatement = sqlStatement.concat(" WHERE BUSINESSUNITACTIVITIES.ACTIVITY_ID = ACTIVITY.ACTIVITY_ID ");
				
					sqlStatement = sqlStatement.concat("AND " + sqlWhere);
				} else {
					sqlStatement = sqlStatement.concat("WHERE " + sqlWhere);
				}
				
			}
			sqlStatement = sqlStatement.concat(" ORDER BY ACTIVITY.CODE");
			stmt = con.prepareStatement(sqlStatement);
			
			// Values are bound only when a where clause was added, so the placeholder count
			// matches.
			if(sqlWhere != null){
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			
			// The fetch size is only an initial capacity; the list grows as rows are added.
			al = new ArrayList<Activity>(rs.getFetchSize());
			while(rs.next()){
				act = new Activity();
				long id = rs.getLong(1);
				act.setID(id);
				act.setCode(rs.getString(2));
				if("Y".equals(rs.getString(3)))
					act.setActive(true);
				else
					act.setActive(false);
				act.setSystemUserID(rs.getLong(4));
				act.setLegacyActivityCode(rs.getString(5));
				act.setTimestamp(rs.getTimestamp(6));
				// One description query runs per returned activity.
				act.setAllDescriptions(pdDescr
						.loadCodesAndDescriptions(act.getID()));
				al.add(act);
			}
		} catch (Exception e){
			ExceptionHandlerServer.handle(e);
		} finally{
			DbUtils.close(rs, stmt);
		}
		return al;
	}
	
	/**
	 * Maps a sort property name to its qualified column; any other name throws
	 * IllegalArgumentException. 'businessUnitId' gives a BUSINESSUNITACTIVITIES column, which
	 * getCollection's query contains only when the criteria mention that table.
	 */
	public static String getDBColumnByPropertyName(String sortBy) {
    	if("code".equals(sortBy))
			return "ACTIVITY.CODE";
		else if("active".equals(sortBy))
			return "ACTIVITY.ACTIVE";
		else if("legacyActivityCode".equals(sortBy))
			return "ACTIVITY.LEGACYACTIVITYCODE";
		else if("businessUnitId".equals(sortBy))
			return "BUSINESSUNITACTIVITIES.BUSINESSUNIT_ID";
    	else
    		throw new IllegalArgumentException("Wrong property : " + sortBy);
    }
	
	@Override
	public String getDBColumnByProperty(String sortBy) {
		return getDBColumnByPropertyName(sortBy);
	}
	
	@Override
	public long getActivityDefined(long productID, long weighingCategoryID) 
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// Stays -1 when no row matches.
		long activity_id = -1;
		
		try {  
			// A positive productID decides: the activity comes from the product's product group
			// and weighingCategoryID is ignored; otherwise the weighing category's own activity is
			// read. For example, productID 0 with weighingCategoryID 7 queries weighingcategory
			// row 7.
			if(productID > 0) {
				stmt = con.prepareStatement(" select pg.activity_id from productgroup pg, product p\n" +
						" where pg.productgroup_id = p.productgroup_id and p.product_id = ? ");
				stmt.setLong(1, productID);
			} else {
				stmt = con.prepareStatement(" select wc.activity_id from weighingcategory wc\n" +
						" where wc.weighingcategory_id = ? ");
				stmt.setLong(1, weighingCategoryID);
			}
			rs = stmt.executeQuery();
			if(rs.next()) {
				activity_id = rs.getLong(1);
			}
		} catch (Exception e){
			ExceptionHandlerServer.handle(e);
		}
		finally{
			DbUtils.close(rs, stmt);     
		}
		return activity_id;
	}
	
	@Override
	public List<Activity> getAllActivitiesForInternalProcessingBU(long businessUnitID, long customerNrFrom, long customerNrTo) 
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<Activity> activities = null;
		
		try {  
			// distinct collapses repeats, since an activity linked to several customers of the
			// unit would appear once per customer; only active activities are returned.
			String sqlStatement = "select distinct A.ACTIVITY_ID, CODE, A.ACTIVE, A.SYSTEMUSER_ID, LEGACYACTIVITYCODE, A.TIMESTAMP " +
									"from ACTIVITY A, CUSTOMERACTIVITIES CA, CUSTOMER C " +
									"where A.ACTIVE = 'Y' and C.CUSTOMER_ID = CA.CUSTOMER_ID and A.ACTIVITY_ID = CA.ACTIVITY_ID " +
									"and CA.INTERNALPROCESSINGBU_ID = ? ";
			// The customer-number range applies only when both bounds are positive; from 100 with
			// to 0 returns activities for all customers of the unit.
			if(customerNrFrom > 0 && customerNrTo > 0) {
				sqlStatement += "and C.CUSTOMERNUMBER between ? and ? ";
			}
			sqlStatement += "order by A.CODE";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, businessUnitID);
			if(customerNrFrom > 0 && customerNrTo > 0) {
				stmt.setLong(2, customerNrFrom);
				stmt.setLong(3, customerNrTo);
			}
			rs = stmt.executeQuery();
			
			activities = new ArrayList<Activity>();
			while(rs.next()){
				Activity activity = new Activity(rs.getLong(1));
				activity.setCode(rs.getString(2));
				activity.setActive("Y".equals(rs.getString(3)));
				activity.setSystemUserID(rs.getLong(4));
				activity.setLegacyActivityCode(rs.getString(5));
				activity.setTimestamp(rs.getTimestamp(6));
				activity.setAllDescriptions(pdDescr.loadCodesAndDescriptions(activity.getID()));
				activities.add(activity);
			}
		} catch (Exception e){
			ExceptionHandlerServer.handle(e);
			// If handle returns rather than throws, callers get an empty list instead of null on
			// this path.
			return new ArrayList<Activity>();
		}
		finally{
			DbUtils.close(rs, stmt);     
		}
		return activities;
	}

}
