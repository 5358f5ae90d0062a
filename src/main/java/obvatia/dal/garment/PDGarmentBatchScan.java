/*
 * Reads and writes garment batch scan rows in the GARMENTBATCHSCAN table over JDBC, along with
 * lookups that join those rows to sorts, batches, customers, products and wearers. A scan row is
 * addressed by batch, sort and scan type, while delete and lock address every row of one sort.
 * create and store both go through createOrStore, so its bind order must match the insert and
 * update texts. Each query takes its connection from Transaction.getConnection and closes its
 * result set and statement in finally. Exceptions go to ExceptionHandlerServer.handle, and if that
 * returns, the method falls back to null, -1 or 0.
 */
package obvatia.dal.garment;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.garment.GarmentBatch;
import obvatia.bl.garment.GarmentBatchScan;
import obvatia.bl.garment.GarmentBatchSort;
import obvatia.bl.garment.WearerEmploymentLink;
import obvatia.bl.product.Product;
import obvatia.bl.scan.UniqueItemNonPool;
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
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDGarmentBatchScan extends PersistenceDelegate<GarmentBatchScan> implements IPDGarmentBatchScan {

	/**
	 * Fills the inherited statement-text fields once per instance; every text comes from the
	 * static builders further down.
	 */
	public PDGarmentBatchScan() {
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection ();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList list = null;

		try {
			String sqlStatement = getSQLSelectAll ();
			String sqlWhere = getSQLWhere (sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat (" AND " + sqlWhere);
			stmt = con.prepareStatement (sqlStatement);

			// Binding runs only when a clause was appended, so the placeholder count matches the
			// statement in both cases.
			if (sqlWhere != null) doBindVariables (stmt, sc);
			rs = stmt.executeQuery ();

		    // The fetch size is only a driver hint used here as initial capacity; a value of 0
		    // still gives a valid empty list.
		    list = new ArrayList (rs.getFetchSize());
		    while (rs.next()) {
		    	// Columns are read in the order of getSQLSelectAll: batch, item, scan type, sort,
		    	// delivery date, route control, user, timestamp.
		    	int index = 1;
		    	GarmentBatchScan garmentBatchScan = new GarmentBatchScan ();
		    	garmentBatchScan.setGarmentBatch (new GarmentBatch (rs.getLong (index++)));
		    	garmentBatchScan.setUniqueItem (new UniqueItemNonPool (rs.getLong (index++)));
		    	garmentBatchScan.setScanType (rs.getInt (index++));
		    	long sortID = rs.getLong (index++);
		    	// getLong returns 0 for SQL NULL, so wasNull is what separates a missing sort from
		    	// a sort with id 0; route control uses the same check.
		    	if (rs.wasNull ()) garmentBatchScan.setGarmentBatchSort (null);
		    	else garmentBatchScan.setGarmentBatchSort (new GarmentBatchSort (sortID));
		    	garmentBatchScan.setDeliveryDate (rs.getDate (index++));
		    	long routeControlID = rs.getLong (index++);
		    	if (rs.wasNull ()) garmentBatchScan.setRouteControl (null);
		    	else garmentBatchScan.setRouteControl (new RouteControl (routeControlID));
		    	garmentBatchScan.setSystemUserID (rs.getLong (index++));
		    	garmentBatchScan.setTimestamp (rs.getTimestamp (index++));
		    	list.add (garmentBatchScan);
		    }
		}
		catch (Exception e) { ExceptionHandlerServer.handle (e); }
		finally { DbUtils.close (rs, stmt); }
		// Stays null when the exception path is taken before the list was created and handle
		// returns.
		return list;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, GarmentBatchScan garmentBatchScan) throws Exception {
		int index = 1;

		ResultSet rs = null;

		try {
			stmt.setLong(index++, garmentBatchScan.getGarmentBatch ().getID());
	    	if (garmentBatchScan.getGarmentBatchSort () == null) stmt.setNull(index++, Types.NUMERIC);
	    	else stmt.setLong (index++,garmentBatchScan.getGarmentBatchSort ().getID ());
	    	
			stmt.setLong (index++, garmentBatchScan.getScanType ());

			rs = stmt.executeQuery();
			// An empty result is reported as an SQLException carrying NO_DATA_FOUND as its vendor
			// code, so callers see a missing row as an error rather than an untouched object.
			if (! rs.next()) throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			else {
				// Reset because index was advanced by the three binds; reading starts again at
				// column 1 of the select list.
				index = 1;
		    	garmentBatchScan.setGarmentBatch (new GarmentBatch (rs.getLong (index++)));
		    	garmentBatchScan.setUniqueItem (new UniqueItemNonPool (rs.getLong (index++)));
		    	garmentBatchScan.setScanType (rs.getInt (index++));
		    	long sortID = rs.getLong (index++);
		    	if (rs.wasNull ()) garmentBatchScan.setGarmentBatchSort (null);
		    	else garmentBatchScan.setGarmentBatchSort (new GarmentBatchSort (sortID));
		    	garmentBatchScan.setDeliveryDate (rs.getDate (index++));
		    	long routeControlID = rs.getLong (index++);
		    	if (rs.wasNull ()) garmentBatchScan.setRouteControl (null);
		    	else garmentBatchScan.setRouteControl (new RouteControl (routeControlID));
		    	garmentBatchScan.setSystemUserID (rs.getLong (index++));
		    	garmentBatchScan.setTimestamp (rs.getTimestamp(index++));
		    }
		} finally {
			DbUtils.close (rs);
		}
	}
	
	/**
	 * Nothing dependent is loaded for a scan, so this hook does no work.
	 */
	@Override
	public void loadDetails (GarmentBatchScan po) throws ServerArchipelException {}

	/**
	 * On create the key (batch, sort, scan type) is bound first, matching the insert column order;
	 * on store the same key is bound last to fill the WHERE clause. Create: 1-3 key, 4 item, 5
	 * delivery date, 6 route, 7 user, 8 timestamp, eight in all. Store: 1-5 the set values, 6-8
	 * the key.
	 */
	public long createOrStore (PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
		// No generated key exists for this table, so the returned id is always 0.
		long id = 0;
		int index = 1;
		GarmentBatchScan garmentBatchScan = (GarmentBatchScan) po;

		if (createOperation) {
			stmt.setLong (index++, garmentBatchScan.getGarmentBatch ().getID ());
	    	if (garmentBatchScan.getGarmentBatchSort () == null) stmt.setNull (index++, Types.NUMERIC);
	    	else stmt.setLong (index++, garmentBatchScan.getGarmentBatchSort ().getID ());
	    	
	    	stmt.setInt (index++, garmentBatchScan.getScanType ());
	    	
		}
		stmt.setLong (index++, garmentBatchScan.getUniqueItem ().getID ());
		stmt.setDate (index++, garmentBatchScan.getDeliveryDate ());
    	// A missing route control is written as NULL with the NUMERIC type.
    	if (garmentBatchScan.getRouteControl () == null) stmt.setNull (index++, Types.NUMERIC);
    	else stmt.setLong (index++, garmentBatchScan.getRouteControl ().getID ());

    	stmt.setLong(index++, sysUserID);
    	// The change timestamp is taken from the application server clock at bind time, not from
    	// the object.
    	stmt.setTimestamp(index++, new Timestamp (System.currentTimeMillis()));

    	if (!createOperation) {
			stmt.setLong (index++, garmentBatchScan.getGarmentBatch ().getID ());
	    	if (garmentBatchScan.getGarmentBatchSort () == null) stmt.setNull (index++, Types.NUMERIC);
	    	else stmt.setLong (index++, garmentBatchScan.getGarmentBatchSort ().getID ());
	    	
	    	stmt.setLong (index++, garmentBatchScan.getScanType ());
	    }
	    	    	
		int rows = stmt.executeUpdate();
		// An update that matches no row raises NO_DATA_FOUND; insert row counts are not checked.
		if (!createOperation && rows == 0) throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		return id;
	}

	@Override
	public long create (PreparedStatement stmt, GarmentBatchScan po, long sysUserID) throws Exception {
		return createOrStore (stmt, po, sysUserID, true);
	}

	@Override
	public void store (PreparedStatement stmt, GarmentBatchScan po, long sysUserID) throws Exception {
		createOrStore (stmt, po, sysUserID, false);
	}

	private String getSQLSelectAll() {
		return " select GARMENTBATCH_ID, UNIQUEITEM_ID, SCANTYPE, GARMENTBATCHSORT_ID, DELIVERYDATE, ROUTECONTROL_ID," +
			   " SYSTEMUSER_ID, TIMESTAMP " +
		       " from GARMENTBATCHSCAN" +
		       " where 0 = 0 ";
	}

	/**
	 * Key lookup used as LOAD; its placeholders are filled by loadInfo in the same order.
	 */
	private static String getSQLSelectOneRecord() {
		return " select GARMENTBATCH_ID, UNIQUEITEM_ID, SCANTYPE, GARMENTBATCHSORT_ID, DELIVERYDATE, ROUTECONTROL_ID," +
			   " SYSTEMUSER_ID, TIMESTAMP " +
		       " from GARMENTBATCHSCAN" +
		       " where GARMENTBATCH_ID = ? AND GARMENTBATCHSORT_ID = ? AND SCANTYPE = ? ";
	}

	/**
	 * The eight listed columns must stay aligned with getParams (8) and the create branch of
	 * createOrStore.
	 */
	private static String getSQLInsert() {
		return " insert into GARMENTBATCHSCAN ( GARMENTBATCH_ID, GARMENTBATCHSORT_ID, SCANTYPE, UNIQUEITEM_ID, " +
			   " DELIVERYDATE, ROUTECONTROL_ID, " +
			   " SYSTEMUSER_ID, TIMESTAMP ) " +
			   " values ( " + getParams (8) + " ) ";
	}

	/**
	 * Five set values followed by three key values, matching the store branch of createOrStore.
	 */
	private static String getSQLUpdate() {
		return " update GARMENTBATCHSCAN " +
		       "    set UNIQUEITEM_ID = ?, DELIVERYDATE = ?, ROUTECONTROL_ID = ?, " +
		   			"SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
		       "  where GARMENTBATCH_ID = ? AND GARMENTBATCHSORT_ID = ? AND SCANTYPE = ? ";
	}

	/**
	 * Keyed by sort alone, so one delete removes every scan row of that sort.
	 */
	private static String getSQLDelete() {
		return " delete from GARMENTBATCHSCAN where GARMENTBATCHSORT_ID = ? ";
	}

	/**
	 * "for update" locks the matched rows of the sort until the current transaction ends.
	 */
	private static String getLockAndGetUpdateInfo() {
		return " select SYSTEMUSER_ID, TIMESTAMP from GARMENTBATCHSCAN " +
		" where GARMENTBATCHSORT_ID = ? for update ";
	}
	
	@Override
	public int isUniqueItemScannedIn(long batchID, long itemID, int scanType) throws ServerArchipelException {
		Connection con = Transaction.getConnection (); 
		PreparedStatement stmt = null;
		ResultSet rs = null;

		// The scan type is concatenated into the text as an int literal rather than bound as a
		// parameter.
		String sqlStatement =  "select (select gbso.boxnumber from garmentbatchsort gbso where gbso.garmentbatchsort_id = gbs.garmentbatchsort_id) from garmentbatchscan gbs where gbs.garmentbatch_id = ?\n" +
							   "and gbs.uniqueitem_id = ? and gbs.scantype = " + scanType; 
							   
		try {
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong (1, batchID);
			stmt.setLong (2, itemID);
			
			rs = stmt.executeQuery();
			if (rs.next()) return rs.getInt (1);
			else return -1;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return -1;
		} finally { DbUtils.close (rs, stmt); }
	}
	
	@Override
	public int isUniqueItemScannedInAnotherBatch(long batchID, long itemID) throws ServerArchipelException {
		Connection con = Transaction.getConnection (); 
		PreparedStatement stmt = null;
		ResultSet rs = null;

		String sqlStatement =  "select gb.garmentbatchnumber from garmentbatchscan gbs, garmentbatch gb where gbs.garmentbatch_id <> ?\n" +
							   "and gbs.uniqueitem_id = ? and gbs.scantype = 0\n" + 
							   "and gbs.garmentbatch_id = gb.garmentbatch_id\n" +
							   "and gb.batchstatus < 4\n" +
							   "and gb.businessunit_id = ?"; 
							   
		try {
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong (1, batchID);
			stmt.setLong (2, itemID);
			// The business unit comes from the current session, so results depend on the caller's
			// session.
			stmt.setLong (3, getSession ().getCurrentBusinessUnit ().getID ());
			
			rs = stmt.executeQuery();
			if (rs.next()) return rs.getInt (1);
			else return -1;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return -1;
		} finally { DbUtils.close (rs, stmt); }
	}

	@Override
	public ArrayList <GarmentBatchScan> getScansInGarmentBatch (long garmentBatchID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList <GarmentBatchScan> list = null;
		
		// The read loop consumes sixteen columns in this order; the product description sub-select
		// is column 12, between product code and timestamp. The wearer is matched through the
		// non-pool link when poolitem is 2, or through the last wearer link when poolitem is 0 and
		// the previous stay and status match one of the two listed combinations.
		String sqlStatement =  
			"SELECT gbs.garmentbatch_id,\n" + 
			"  ui.uniqueitem_id,\n" + 
			"  ui.primaryid,\n" + 
			"  gbs.scantype,\n" + 
			"  gbs.garmentbatchsort_id,\n" + 
			"  gbsrt.boxnumber,\n" + 
			"  gbsrt.customer_link_id,\n" + 
			"  c.customernumber,\n" + 
			"  c.name,\n" + 
			"  ui.product_id,\n" + 
			"  p.code,\n" + 
			getCFsDescriptionSubSelect ("ui.product_id", "product", getSession ().getCurrentLanguage ().getID () + "") + "," +   
			"  gbs.timestamp,\n" + 
			"  gbs.systemuser_id,\n" + 
			"  we.wearername,\n" + 
			"  we.wearernumber\n" + 
			"FROM garmentbatchscan gbs,\n" + 
			"  garmentbatchsort gbsrt,\n" + 
			"  garmentbatch gb,\n" + 
			"  customer_link c,\n" + 
			"  uniqueitem ui\n" + 
			"LEFT OUTER JOIN uniqueitemnonpool uinp\n" + 
			"ON uinp.uniqueitem_id = ui.uniqueitem_id,\n" + 
			"  product p,\n" + 
			"  weareremployment_link we\n" + 
			"\n" + 
			"WHERE gbs.garmentbatch_id           = gb.garmentbatch_id\n" + 
			"AND gbs.garmentbatchsort_id         = gbsrt.garmentbatchsort_id\n" + 
			"AND gbsrt.customer_link_id          = c.customer_link_id\n" + 
			"AND gbs.uniqueitem_id               = ui.uniqueitem_id\n" + 
			"AND ui.product_id                   = p.product_id\n" + 
			"AND ((ui.poolitem                   = 2\n" + 
			"AND uinp.weareremployment_id        = we.weareremployment_id)\n" + 
			"OR ((ui.poolitem                    = 0\n" + 
			"AND ui.lastWearerEmployment_link_id = we.weareremployment_id)\n" +
			"AND ((ui.prevstay_id                =\n" +
            "  (SELECT s.stay_id FROM stay s WHERE s.staytype = 1 AND s.staynr = 30\n" +
			"  )\n" +
			"AND ui.prevstatus_id =\n" +
            "  (SELECT s.status_id\n" +
            "  FROM status s\n" +
            "  WHERE s.statustype = 'UI'\n" +
            "  AND s.code         = '20'\n" +
			"  ))\n" +
			"OR (ui.prevstay_id =\n" +
            "  (SELECT s.stay_id FROM stay s WHERE s.staytype = 1 AND s.staynr = 20\n" +
            "  )\n" +
            "AND ui.prevstatus_id IN\n" +
            "  (SELECT s.status_id\n" +
            "  FROM status s\n" +
            "  WHERE s.statustype = 'UI'\n" +
            "  AND s.code        IN ('20','30')\n" +
            "  )))))\n" + 
			"AND gb.garmentbatch_id = ?";

		try {
			stmt = con.prepareStatement (sqlStatement);
			stmt.setLong (1, garmentBatchID);
			
			rs = stmt.executeQuery();
			while (rs.next ()) {
				int index = 1;
				// Created lazily on the first row, which is why no rows yields null instead of an
				// empty list.
				if (list == null) list = new ArrayList <GarmentBatchScan> ();

				// Constructed with -1L because rows of this query carry no scan id of their own.
				GarmentBatchScan garmentBatchScan = new GarmentBatchScan (-1L);
				long batchID = rs.getLong (index++);
				garmentBatchScan.setGarmentBatch (new GarmentBatch (batchID)); 
				
				long uniqueItemID = rs.getLong (index++);
				garmentBatchScan.setUniqueItem (new UniqueItemNonPool (uniqueItemID));
				garmentBatchScan.getUniqueItem ().setPrimaryID (rs.getString (index++));
				
				garmentBatchScan.setScanType (rs.getInt (index++));
				long sortID = rs.getLong (index++);
				if (rs.wasNull ()) {
					// skip box number, customer link, customer number and name
					garmentBatchScan.setGarmentBatchSort (null);
					index ++;
					index ++;
					index ++;
					index ++;
				}
				else {
					garmentBatchScan.setGarmentBatchSort (new GarmentBatchSort (sortID));
					garmentBatchScan.getGarmentBatchSort ().setBoxNumber (rs.getLong (index++));
					long customerLinkID = rs.getLong (index++);
					// A NULL customer link skips the customer number and name columns so the later
					// reads stay aligned.
					if (rs.wasNull ()) {
						garmentBatchScan.getGarmentBatchSort ().setCustomerLink (null);
						index ++;
						index ++;
					}
					else {
						garmentBatchScan.getGarmentBatchSort ().setCustomerLink (new CustomerLink (customerLinkID));
						garmentBatchScan.getGarmentBatchSort ().getCustomerLink ().setCustomerNumber (rs.getLong (index++));
						garmentBatchScan.getGarmentBatchSort ().getCustomerLink ().setName (rs.getString (index++));
					}
					
				}

				long productID = rs.getLong (index++);
				// A NULL product skips the code and description columns, keeping timestamp at the
				// next read.
				if (rs.wasNull ()) {
					garmentBatchScan.getUniqueItem ().setProduct (null);
					index ++;
					index ++;
				}
				else {
					garmentBatchScan.getUniqueItem ().setProduct (new Product (productID));
					garmentBatchScan.getUniqueItem ().getProduct ().setCode (rs.getString (index++));
					// The description is tagged with the session language, the same language id
					// passed to the sub-select.
					garmentBatchScan.getUniqueItem ().getProduct ().addDescription (new DescriptionObject ('X', getSession ().getCurrentLanguage (), rs.getString (index++)));
				}
				// Timestamp comes before user id in this query, the reverse of the other selects.
				garmentBatchScan.setTimestamp (rs.getTimestamp (index++));
				garmentBatchScan.setSystemUserID (rs.getLong (index++));
				
				// A wearer link is always attached, even when the name and number columns are
				// NULL.
				garmentBatchScan.getUniqueItem ().setLastWearerEmploymentLink (new WearerEmploymentLink ());
				garmentBatchScan.getUniqueItem ().getLastWearerEmploymentLink ().setWearerName (rs.getString (index++));
				garmentBatchScan.getUniqueItem ().getLastWearerEmploymentLink ().setWearerNumber (rs.getLong (index++));
				
				list.add (garmentBatchScan);
			}
		} 
		catch (Exception e) { ExceptionHandlerServer.handle (e); }
		finally { DbUtils.close(rs, stmt); }
		return list;
	}
	
	@Override
	public int getNumberOfScans (long batchID, int scanType) throws ServerArchipelException {
		Connection con = Transaction.getConnection (); 
		PreparedStatement stmt = null;
		ResultSet rs = null;

		String sqlStatement =  "select count(gbsc.uniqueitem_id)\n" +
							   "  from garmentbatchscan gbsc\n" + 
							   " where gbsc.garmentbatch_id = ?\n" +
							   "   and gbsc.scantype = ?"; 
							   
		try {
			stmt = con.prepareStatement (sqlStatement);
			stmt.setLong (1, batchID);
			stmt.setInt (2, scanType);
			
			rs = stmt.executeQuery ();
			if (rs.next()) return rs.getInt (1);
			else return 0;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally { DbUtils.close (rs, stmt); }
		return 0;
	}
	
	@Override
	public void removeGBSForCancelledOutscan(long uniqueItemID, long garmentBatchID) throws ServerArchipelException {
		Connection con = Transaction.getConnection ();
		PreparedStatement stmt = null;
		
		String sqlStatement = " delete from GARMENTBATCHSCAN GBS\n where GBS.UNIQUEITEM_ID = ?\n\tand GBS.GARMENTBATCH_ID = ?\n and GBS.SCANTYPE = 1";

		try {
			stmt = con.prepareStatement (sqlStatement);
			stmt.setLong (1, uniqueItemID);
			stmt.setLong (2, garmentBatchID);
			stmt.executeUpdate ();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally { DbUtils.close (stmt); }
	}
}
