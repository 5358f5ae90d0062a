/*
 * Maps rows of the UNIQUECURTAIN table to UniqueCurtain objects and back. It reads lists and
 * single rows, inserts and updates whole rows, and runs narrow updates, keyed by PRIMARYID, that
 * move a curtain to another stay and change its wash, rewash or repair counters. The constructor
 * gives the inherited statement fields their SQL. loadInfo, getCollection and createOrStore then
 * read or bind columns by position in the exact order those SQL strings list them, so each string
 * and its index sequence must change together. Foreign keys that may be NULL are read with getLong
 * followed by wasNull and are written with setNull.
 */
package obvatia.dal.delivery;

import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.UniqueCurtain;
import obvatia.bl.garment.Stay;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Color;
import obvatia.bl.product.Fabric;
import obvatia.bl.product.WashingProcess;
import obvatia.bl.product.WeighingCategory;
import obvatia.bl.pwb.DepartmentRoom;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.garment.IPDStay;
import obvatia.dal.product.IPDWeighingCategory;
import obvatia.dal.pwb.IPDDepartmentRoom;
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

import org.springframework.stereotype.Repository;

@Repository
public final class PDUniqueCurtain extends PersistenceDelegate<UniqueCurtain> implements IPDUniqueCurtain {
	private static final String SQL_DELETE = " delete from UNIQUECURTAIN where UNIQUECURTAIN_ID = ? ";
	/**
	 * Selects the row with for update, which locks it and returns the user and timestamp of its
	 * last change.
	 */
	private static final String SQL_LOCK = " select SYSTEMUSER_ID, TIMESTAMP from UNIQUECURTAIN where UNIQUECURTAIN_ID = ? for update ";
	/**
	 * These six delegates are used only by loadDetails, to fill in the objects linked to a
	 * curtain.
	 */
	private IPDDepartment pdDepartment;
	private IPDCustomer pdCustomer;
	private IPDStay pdStay;

	private IPDDistributionPoint pdDistributionPoint;
	
	private IPDDepartmentRoom pdDepartmentRoom;
	
	private IPDWeighingCategory pdWeighingCategory;
	
    /**
     * Fills the inherited statement fields once per instance; the getters used here are static and
     * only build strings.
     */
    public PDUniqueCurtain() {
        CREATE       = getSQLInsert();
        STORE        = getSQLUpdate();
        REMOVE       = getSQLDelete();
        LOAD         = getSQLSelectOneRecord();
        LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
                            
    }
    
	@Override
	public ArrayList<UniqueCurtain> getCollection( SelectionCriteria sc ) throws ServerArchipelException {
		Connection con         = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet         rs   = null;
		ArrayList<UniqueCurtain> al = null;
		try {
			// The base query ends in "where 0 = 0", so the criteria can always be appended after "
			// AND " without checking whether a where clause already exists.
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere(sc);
			if(sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}
			stmt = con.prepareStatement( sqlStatement );
			// Variables are bound only when criteria produced a where clause; with no clause the
			// statement has no placeholders to fill.
			if( sqlWhere != null ) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			// The fetch size only sets the initial capacity; a value of 0 still gives a valid list
			// that grows as rows are added.
			al = new ArrayList<UniqueCurtain>( rs.getFetchSize() );
			while( rs.next() ) {
				// Columns are read by position starting at 1, in the order getSQLSelectAll lists
				// them: the ID first and the row timestamp last, 23 in all.
				int index = 1;
				UniqueCurtain uniquecurtain = new UniqueCurtain( rs.getLong( index++ ) );
				uniquecurtain.setBusinessUnit( new BusinessUnit( rs.getLong( index++ ) ) );
				uniquecurtain.setPrimaryID( rs.getString( index++ ) );
				uniquecurtain.setDistributionPoint( new DistributionPoint( rs.getLong( index++ ) ) );
				long id = rs.getLong( index++ );
				// getLong returns 0 for a SQL NULL, so wasNull is what tells an absent department
				// room apart from an ID of 0.
				if( rs.wasNull() ) {
					uniquecurtain.setDepartmentRoom( null );
				} else {
					uniquecurtain.setDepartmentRoom( new DepartmentRoom( id ) );
				}
				uniquecurtain.setWeighingCategory( new WeighingCategory( rs.getLong( index++ ) ) );
				id = rs.getLong( index++ );
				if( rs.wasNull() ) {
					uniquecurtain.setColor( null );
				} else {
					uniquecurtain.setColor( new Color( id ) );
				}
				id = rs.getLong( index++ );
				if( rs.wasNull() ) {
					uniquecurtain.setFabric( null );
				} else {
					uniquecurtain.setFabric( new Fabric( id ) );
				}
				id = rs.getLong( index++ );
				if( rs.wasNull() ) {
					uniquecurtain.setWashingProcess( null );
				} else {
					uniquecurtain.setWashingProcess( new WashingProcess( id ) );
				}
				// Stay, distribution point, business unit and weighing category are always
				// wrapped, even when the column is NULL, in which case they get ID 0.
				uniquecurtain.setStay( new Stay( rs.getLong( index++ ) ) );
				uniquecurtain.setLength( rs.getInt( index++ ) );
				uniquecurtain.setWidth( rs.getInt( index++ ) );
				uniquecurtain.setWeight( rs.getDouble( index++ ) );
				uniquecurtain.setCreationTimestamp( rs.getTimestamp( index++ ) );
				uniquecurtain.setNumberOfWashes( rs.getInt( index++ ) );
				uniquecurtain.setLastInscan( rs.getTimestamp( index++ ) );
				uniquecurtain.setRemark( rs.getString( index++ ) );
				uniquecurtain.setNumberOfRewashes( rs.getInt( index++ ) );
				uniquecurtain.setLastRewashTimestamp( rs.getTimestamp( index++ ) );
				uniquecurtain.setNumberOfRepairs( rs.getInt( index++ ) );
				uniquecurtain.setLastRepairTimestamp( rs.getTimestamp( index++ ) );
				uniquecurtain.setSystemUserID( rs.getLong( index++ ) );
				uniquecurtain.setTimestamp( rs.getTimestamp( index++ ) );
	
				al.add( uniquecurtain );
			}
		} catch( Exception e ){
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close( rs, stmt );
		}
		return al;
	}

	@Override
	public void loadInfo( PreparedStatement stmt, UniqueCurtain uniquecurtain ) throws SQLException {		
		// Fills an existing curtain from the single-row statement passed in; the caller owns that
		// statement, and only the result set is closed here.
		ResultSet rs = null;
		try {
			stmt.setLong( 1, uniquecurtain.getID() );
			rs = stmt.executeQuery();
			// A missing row is reported as a SQLException carrying the NO_DATA_FOUND vendor code
			// rather than leaving the object half filled.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND );
			}
			// Reading starts at column 2 because column 1 is UNIQUECURTAIN_ID, which the object
			// already holds.
			int index = 2;
			uniquecurtain.setBusinessUnit( new BusinessUnit( rs.getLong( index++ ) ) );
			uniquecurtain.setPrimaryID( rs.getString( index++ ) );
			uniquecurtain.setDistributionPoint( new DistributionPoint( rs.getLong( index++ ) ) );
			long id = rs.getLong( index++ );
			if( rs.wasNull() ) {
				uniquecurtain.setDepartmentRoom( null );
			} else {
				uniquecurtain.setDepartmentRoom( new DepartmentRoom( id ) );
			}
			uniquecurtain.setWeighingCategory( new WeighingCategory( rs.getLong( index++ ) ) );
			id = rs.getLong( index++ );
			if( rs.wasNull() ) {
				uniquecurtain.setColor( null );
			} else {
				uniquecurtain.setColor( new Color( id ) );
			}
			id = rs.getLong( index++ );
			if( rs.wasNull() ) {
				uniquecurtain.setFabric( null );
			} else {
				uniquecurtain.setFabric( new Fabric( id ) );
			}
			id = rs.getLong( index++ );
			if( rs.wasNull() ) {
				uniquecurtain.setWashingProcess( null );
			} else {
				uniquecurtain.setWashingProcess( new WashingProcess( id ) );
			}
			uniquecurtain.setStay( new Stay( rs.getLong( index++ ) ) );
			uniquecurtain.setLength( rs.getInt( index++ ) );
			uniquecurtain.setWidth( rs.getInt( index++ ) );
			uniquecurtain.setWeight( rs.getDouble( index++ ) );
			uniquecurtain.setCreationTimestamp( rs.getTimestamp( index++ ) );
			uniquecurtain.setNumberOfWashes( rs.getInt( index++ ) );
			uniquecurtain.setLastInscan( rs.getTimestamp( index++ ) );
			uniquecurtain.setRemark( rs.getString( index++ ) );
			uniquecurtain.setNumberOfRewashes( rs.getInt( index++ ) );
			uniquecurtain.setLastRewashTimestamp( rs.getTimestamp( index++ ) );
			uniquecurtain.setNumberOfRepairs( rs.getInt( index++ ) );
			uniquecurtain.setLastRepairTimestamp( rs.getTimestamp( index++ ) );
			uniquecurtain.setSystemUserID( rs.getLong( index++ ) );
			uniquecurtain.setTimestamp( rs.getTimestamp( index++ ) );
		} finally {
			DbUtils.close(rs);
		}
	}
	
    @Override
    public void loadDetails(UniqueCurtain uniqueCurtain) throws ServerArchipelException {
    	// The distribution point is loaded first because the department lookup below uses its ID.
    	pdDistributionPoint.loadInfo(uniqueCurtain.getDistributionPoint());
    	// The department room is optional and is loaded only when the row had one.
    	if(uniqueCurtain.getDepartmentRoom() != null) {
    		pdDepartmentRoom.loadInfo(uniqueCurtain.getDepartmentRoom());
    	}
    	// The department must be set on the distribution point before the next line reads its
    	// customer.
    	uniqueCurtain.getDistributionPoint().setDepartment(pdDepartment.getDepartmentForDistributionPointId(uniqueCurtain.getDistributionPoint().getID() ));
		pdCustomer.loadCustomerNumberAndName(uniqueCurtain.getDistributionPoint().getDepartment().getCustomer());
		pdStay.loadInfo( uniqueCurtain.getStay() );
		pdWeighingCategory.loadInfo(uniqueCurtain.getWeighingCategory());
    }

	/**
	 * Binds every column for an insert (createOperation true) or an update (false) and executes
	 * the statement. An insert takes the ID at position 1 and the 22 data columns at 2 to 23. An
	 * update takes the data columns at 1 to 22 and the ID at 23 for the where clause. It returns
	 * the new ID for an insert and 0 for an update.
	 */
	public long createOrStore( PreparedStatement stmt,
	        				   UniqueCurtain uniquecurtain,
						       long     sysUserID,
						       boolean  createOperation )
							   throws SQLException {
		long id = 0L;
		int index = 1;
		if( createOperation ) {
			try {
				// On insert the ID comes from getTableNextID and is written back to the object, so
				// the caller sees the stored key.
				id = getTableNextID( "UNIQUECURTAIN" );
			} catch( Exception ex ){
				// A failure to get the ID is turned into a SQLException with a localized message
				// so that create keeps its declared exception type.
				throw new SQLException( getResourceBundle().getString( "msgFail_to_get_nextID" ) );
			}
			uniquecurtain.setID( id );
			stmt.setLong( index++, uniquecurtain.getID() );
		}
		stmt.setLong( index++, uniquecurtain.getBusinessUnit().getID() );
		stmt.setString( index++, uniquecurtain.getPrimaryID() );
		stmt.setLong( index++, uniquecurtain.getDistributionPoint().getID() );
		// A NULL is bound with type NUMERIC for each optional foreign key: department room, color,
		// fabric and washing process.
		if( uniquecurtain.getDepartmentRoom() == null) {
		    stmt.setNull( index++, Types.NUMERIC );
		} else {
			stmt.setLong( index++, uniquecurtain.getDepartmentRoom().getID() );
		}
		stmt.setLong( index++, uniquecurtain.getWeighingCategory().getID() );
		if( uniquecurtain.getColor() == null) {
		    stmt.setNull( index++, Types.NUMERIC );
		} else {
			stmt.setLong( index++, uniquecurtain.getColor().getID() );
		}
		if( uniquecurtain.getFabric() == null) {
		    stmt.setNull( index++, Types.NUMERIC );
		} else {
			stmt.setLong( index++, uniquecurtain.getFabric().getID() );
		}
		if( uniquecurtain.getWashingProcess() == null) {
		    stmt.setNull( index++, Types.NUMERIC );
		} else {
			stmt.setLong( index++, uniquecurtain.getWashingProcess().getID() );
		}
		stmt.setLong( index++, uniquecurtain.getStay().getID() );
		stmt.setInt( index++, uniquecurtain.getLength() );
		stmt.setInt( index++, uniquecurtain.getWidth() );
		stmt.setDouble( index++, uniquecurtain.getWeight() );
		// A creation time or last inscan time that was never set is stored as the current time.
		// The last rewash and last repair times are passed through as they are, so they may stay
		// NULL.
		stmt.setTimestamp( index++, (uniquecurtain.getCreationTimestamp() != null)? uniquecurtain.getCreationTimestamp() : new Timestamp(System.currentTimeMillis()) );
		stmt.setInt( index++, uniquecurtain.getNumberOfWashes() );
		stmt.setTimestamp( index++, (uniquecurtain.getLastInscan() != null)? uniquecurtain.getLastInscan() : new Timestamp(System.currentTimeMillis()) );
		stmt.setString( index++, uniquecurtain.getRemark() );
		stmt.setInt( index++, uniquecurtain.getNumberOfRewashes() );
		stmt.setTimestamp( index++, uniquecurtain.getLastRewashTimestamp() );
		stmt.setInt( index++, uniquecurtain.getNumberOfRepairs() );
		stmt.setTimestamp( index++, uniquecurtain.getLastRepairTimestamp() );
		// The row is stamped with the given user and a fresh timestamp; any timestamp already on
		// the object is not used.
		stmt.setLong( index++, sysUserID);
		stmt.setTimestamp( index++, new Timestamp( System.currentTimeMillis() ) );
		// On update, index has reached 23 after the 22 data binds, which is the where-clause
		// placeholder for the ID.
		if( !createOperation ) {
			stmt.setLong( index, uniquecurtain.getID() );
		}
		int rows = stmt.executeUpdate();
		// An update that matched no row is reported as NO_DATA_FOUND; an insert does not check the
		// row count.
		if( !createOperation && (rows == 0) ){
			throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND );
		}
		return id;
	}

	@Override
	public long create( PreparedStatement stmt,
        				UniqueCurtain uniquecurtain,
                        long     sysUserID )
                                throws SQLException {
		return createOrStore( stmt, uniquecurtain, sysUserID, true );
	}

	@Override
	public void store( PreparedStatement stmt,
	                   UniqueCurtain uniquecurtain,
                   	   long sysUserID ) throws SQLException {
		createOrStore( stmt, uniquecurtain, sysUserID, false );
	}

	private static String getSQLSelectAll() {
		// BUSINESSUNIT_ID, REMARK, SYSTEMUSER_ID and TIMESTAMP are qualified with UNIQUECURTAIN so
		// that they are always read from the curtain row even though other tables are joined. The
		// left outer joins to distribution point, department and customer keep curtains that have
		// no match and expose the DP, D and C aliases to the appended criteria.
		return ( " select UNIQUECURTAIN_ID, UNIQUECURTAIN.BUSINESSUNIT_ID, PRIMARYID, DISTRIBUTIONPOINT_LINK_ID, " +
				 "DEPARTMENTROOM_ID, WEIGHINGCATEGORY_ID, COLOR_ID, FABRIC_ID, " + 
				 "WASHINGPROCESS_ID, STAY_ID, LENGTH, WIDTH, " +
				 "WEIGHT, CREATIONTIMESTAMP, NUMBEROFWASHES, LASTINSCAN, " + 
				 "UNIQUECURTAIN.REMARK, NUMBEROFREWASHES, LASTREWASHTIMESTAMP, NUMBEROFREPAIRS, " +  
				 "LASTREPAIRTIMESTAMP, UNIQUECURTAIN.SYSTEMUSER_ID, UNIQUECURTAIN.TIMESTAMP " +
				 " from UNIQUECURTAIN " +
				 "left outer join DISTRIBUTIONPOINT DP on " + 
				 "DP.DISTRIBUTIONPOINT_ID = UNIQUECURTAIN.DISTRIBUTIONPOINT_LINK_ID " +
				 "left outer join DEPARTMENT D on " + 
				 "D.DEPARTMENT_ID = DP.DEPARTMENT_ID " +
				 "\t\t\t\t\t\t\t\t\tleft outer join CUSTOMER C on " + 
				 "C.CUSTOMER_ID = D.CUSTOMER_ID " + 
				 "where 0 = 0 " );
	}
	
	private static String getSQLSelectOneRecord() {
		// Column order here must match the reads in loadInfo; the single placeholder is the
		// curtain ID that loadInfo binds.
		return ( " select UNIQUECURTAIN_ID, BUSINESSUNIT_ID, PRIMARYID, DISTRIBUTIONPOINT_LINK_ID, " +
				 "DEPARTMENTROOM_ID, WEIGHINGCATEGORY_ID, COLOR_ID, FABRIC_ID, " + 
				 "WASHINGPROCESS_ID, STAY_ID, LENGTH, WIDTH, " +
				 "WEIGHT, CREATIONTIMESTAMP, NUMBEROFWASHES, LASTINSCAN, " + 
				 "REMARK, NUMBEROFREWASHES, LASTREWASHTIMESTAMP, NUMBEROFREPAIRS, " +  
				 "LASTREPAIRTIMESTAMP, SYSTEMUSER_ID, TIMESTAMP " +
				 " from UNIQUECURTAIN where UNIQUECURTAIN_ID = ? " );
	}
	
	private static String getSQLInsert() {
		// The 23 placeholders match the 23 listed columns and the 23 binds done by createOrStore
		// on insert.
		return ( " insert into UNIQUECURTAIN " +
				 " (UNIQUECURTAIN_ID, BUSINESSUNIT_ID, PRIMARYID, DISTRIBUTIONPOINT_LINK_ID, " +
				 "DEPARTMENTROOM_ID, WEIGHINGCATEGORY_ID, COLOR_ID, FABRIC_ID, " + 
				 "WASHINGPROCESS_ID, STAY_ID, LENGTH, WIDTH, " +
				 "WEIGHT, CREATIONTIMESTAMP, NUMBEROFWASHES, LASTINSCAN, " + 
				 "REMARK, NUMBEROFREWASHES, LASTREWASHTIMESTAMP, NUMBEROFREPAIRS, " +  
				 "LASTREPAIRTIMESTAMP, SYSTEMUSER_ID, TIMESTAMP ) " +
				 " values ( " + getParams( 23 ) + " )" );
	}
	
	private static String getSQLUpdate() {
		// The set list holds the 22 data columns in the same order as the insert, followed by the
		// ID as the 23rd placeholder.
		return ( " update UNIQUECURTAIN " +
				 " set  BUSINESSUNIT_ID = ?, PRIMARYID = ?, DISTRIBUTIONPOINT_LINK_ID = ?, " +
				 "DEPARTMENTROOM_ID = ?, WEIGHINGCATEGORY_ID = ?, COLOR_ID = ?, " + 
				 "FABRIC_ID = ?, WASHINGPROCESS_ID = ?, STAY_ID = ?, LENGTH = ?, " + 
				 "WIDTH = ?, WEIGHT = ?, CREATIONTIMESTAMP = ?, " +
				 "NUMBEROFWASHES = ?, LASTINSCAN = ?, REMARK = ?, NUMBEROFREWASHES = ?, " +
				 "LASTREWASHTIMESTAMP = ?, NUMBEROFREPAIRS = ?, LASTREPAIRTIMESTAMP = ?, " +
				 "SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
				 " where UNIQUECURTAIN_ID = ? " );
	}

	private static String getSQLDelete() {
		return SQL_DELETE;
	}

    private static String getLockAndGetUpdateInfo() {
		return SQL_LOCK;
	}

	/**
	 * Find the UniqueCurtain ID by its unique PrimaryID number
	 * @param  idCode - Unique PrimaryID number
	 * @return unique curtain ID or -1 if not found
	 * @throws ServerArchipelException 
	 */
	@Override
	public long getCurtainIDByPrimaryID(String idCode) throws ServerArchipelException {
		// If more than one row shares the PRIMARYID, the first row the database returns is used.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "select UC.UNIQUECURTAIN_ID from UNIQUECURTAIN UC where UC.PRIMARYID = ?\n";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setString(1, idCode);
			rs = stmt.executeQuery();
			if (!rs.next()) {
				return -1L;
			}
			return rs.getLong(1);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return -1;
	}

	/**
	 * Gets a UniqueCurtain by the primary ID and loads its data.
	 * @param  idCode - Unique Primary ID number
	 * @return loaded UniqueCurtain object or null if not found
	 * @throws ServerArchipelException
	 */
	@Override
	public UniqueCurtain getCurtain(String idCode) throws ServerArchipelException {
		// Looks up the ID by PRIMARYID, then passes a new curtain holding only that ID to the
		// inherited load. The lookup statement stays open until load returns.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "select C.UNIQUECURTAIN_ID from UNIQUECURTAIN C where C.PRIMARYID = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setString(1, idCode);
			rs = stmt.executeQuery();
			if (!rs.next()) {
				return null;
			}
			UniqueCurtain uniqueCurtain = new UniqueCurtain(rs.getLong(1));
			load(uniqueCurtain);
			return uniqueCurtain;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}
	
	/**
	 * Registers an inscan of an outscanned unique curtain: sets its inscan stay,
	 * last inscan time and the current system user.
	 * @param idCode
	 * @throws ServerArchipelException
	 */
	@Override
	public void registerUniqueCurtainScan(String idCode) throws ServerArchipelException {
		// Moves a curtain found by PRIMARYID to the stay looked up with (7, 10), but only when its
		// current stay is the one looked up with (7, 20).
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		int index = 1;
		// Both stay IDs are fetched before the try block, so a failure here is not routed through
		// ExceptionHandlerServer.
		long stayInscanID = AppServer.getInstance().getStayID(7, 10, this.getSession().getLocale());
		long stayOutscannedID = AppServer.getInstance().getStayID(7, 20, this.getSession().getLocale() );		
		try {
			// The STAY_ID condition makes the update do nothing for a curtain in any other stay.
			// The affected row count is ignored, so no error is raised in that case either.
			String sqlStatement = "update UNIQUECURTAIN UC\r\n"
					+ "   set UC.STAY_ID = ?, UC.LASTINSCAN = ?, UC.SYSTEMUSER_ID = ?, UC.TIMESTAMP = ?\r\n"
					+ " where UC.PRIMARYID = ?\r\n" + "   and UC.STAY_ID = ?" ;
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(index++, stayInscanID);
			// LASTINSCAN and TIMESTAMP each get their own Timestamp, so the two values can differ
			// by a few milliseconds.
			stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()) );
			stmt.setLong(index++, AppServer.getCurrentSysUserID() );
			stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()) );
			stmt.setString(index++, idCode);
			stmt.setLong(index, stayOutscannedID);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
	
	/**
	 * Change the state of the unique curtain to In_Rewash (when rewash = true) or In_Repair (when rewash = false)
	 * @param idCode
	 * @param rewash
	 * @throws ServerArchipelException
	 */
	@Override
	public void processRewashRepair(String idCode, boolean rewash) throws ServerArchipelException {
		// Sets the stay and increments either the rewash counter or the repair counter, depending
		// on the flag.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		// The flag picks the stay code: 40 when rewash is true and 30 when it is false, both in
		// group 7.
		long stay = AppServer.getInstance().getStayID(7, rewash ? 40 : 30, this.getSession().getLocale());
		try {
			// The counter is incremented inside the SQL, so no value has to be read first. There
			// is no stay condition, so the curtain is updated whatever stay it is in.
			String sqlStatement = "update UNIQUECURTAIN UC\r\n"
					+ "   set UC.STAY_ID             = ?,\r\n"
					+ (rewash ? "       UC.NUMBEROFREWASHES    = UC.NUMBEROFREWASHES + 1,\r\n" +
								"       UC.LASTREWASHTIMESTAMP = ?,\r\n" :
								"       UC.NUMBEROFREPAIRS     = UC.NUMBEROFREPAIRS + 1,\r\n" +
								"\t\t\t\tUC.LASTREPAIRTIMESTAMP = ?,\r\n" )+
					"       UC.TIMESTAMP           = ?\r\n" + 
					" where UC.PRIMARYID = ?";
			// Both branches of the SQL have exactly one timestamp placeholder before TIMESTAMP, so
			// the four binds below line up the same way for rewash and repair. Both placeholders
			// get this same instant.
			Timestamp currentTimestamp = new Timestamp(System.currentTimeMillis());
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, stay);
			stmt.setTimestamp(index++, currentTimestamp);
			stmt.setTimestamp(index++, currentTimestamp);
			stmt.setString(index++, idCode);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
	
	/**
	 * Outscans the unique curtain and increases its number of washes (when prevStay = -1),
	 * or restores it to prevStay and decreases its number of washes
	 * @param idCode
	 * @param prevStay
	 * @throws ServerArchipelException
	 */
	@Override
	public void processOutscan(String idCode, long prevStay) throws ServerArchipelException {
		// A prevStay of -1 means outscan: the stay becomes the (7, 20) stay and NUMBEROFWASHES
		// goes up by 1. Any other value is an undo: for example, prevStay 55 sets STAY_ID to 55
		// and takes 1 off NUMBEROFWASHES.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		long stay = prevStay != -1 ? prevStay : AppServer.getInstance().getStayID(7, 20, this.getSession().getLocale());
		try {
			// The sign is spliced into the SQL text because it cannot be a bind variable.
			// TIMESTAMP comes from the database's sysdate here, not from the application clock as
			// in the other updates.
			String sqlStatement = "update UNIQUECURTAIN UC\r\n"
					+ "   set UC.STAY_ID        = ?,\r\n"
					+ "       UC.NUMBEROFWASHES = UC.NUMBEROFWASHES " + (prevStay != -1 ? "-" : "+") + " 1,\r\n" 
					+ "       UC.TIMESTAMP      = sysdate\r\n"
					+ " where UC.PRIMARYID = ?";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, stay);
			stmt.setString(index++, idCode);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public int getNumberOfScannedCurtainsPerCustomer(long customerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "select count(1)\r\n" + 
							"  from UNIQUECURTAIN        UC,\r\n" + 
							"       PACKINGNOTECONTAINER PNC,\r\n" + 
							"       PACKINGNOTE          PN,\r\n" + 
							"       DISTRIBUTIONPOINT    DP,\r\n" + 
							"       DEPARTMENT           DEP\r\n" + 
							" where UC.UNIQUECURTAIN_ID = PNC.UNIQUECURTAIN_ID\r\n" + 
							"   and UC.DISTRIBUTIONPOINT_LINK_ID = DP.DISTRIBUTIONPOINT_ID\r\n" + 
							"   and DP.DEPARTMENT_ID = DEP.DEPARTMENT_ID\r\n" + 
							"   and UC.STAY_ID = ?\r\n" + 
							"   and PNC.PACKINGNOTE_ID = PN.PACKINGNOTE_ID\r\n" + 
							"    and PN.STATUS_ID = ?\r\n" + 
							"   and TRUNC(PNC.CURTAINSCANTIMESTAMP) = TRUNC(sysdate)\r\n" + 
							"   and DEP.CUSTOMER_ID = ?";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, AppServer.getInstance().getStayID(7, 20, this.getSession().getLocale()) );
			stmt.setLong(index++, AppServer.getInstance().getStatusID( "PN", "20", this.getSession().getLocale()) );
			stmt.setLong(index, customerID);
			rs = stmt.executeQuery();
			// count(1) with no group by always returns one row, so this branch and the final
			// return 0 are only fallbacks.
			if (!rs.next()) {
				return 0;
			}
			return rs.getInt(1);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return 0;

	}
}
