/*
 * Stores and maintains the route-control bulk-packing rows of the ROUTECONTROLBULKPACKING table,
 * both one entity at a time and with set-based SQL over a whole route control. The constructor
 * fills the inherited statement texts, and getCollection, loadInfo and createOrStore read or bind
 * their columns by position in the same order as those texts, so a column change must be made in
 * every one of them. prepareRouteForBulkPacking rebuilds a route's rows from its packing-note
 * lines in a fixed order: it marks them inactive, re-activates or inserts them through MERGE
 * statements, deletes unpacked leftovers, assigns stock locations per type and updates the route's
 * bulk-packing status. The remaining public methods return display DTOs in a configured sort
 * order, record packed quantities and test scanned item codes against one row. Methods that
 * prepare their own statements take the connection from Transaction.getConnection and pass any
 * exception to ExceptionHandlerServer.handle.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.RouteControlBulkPacking;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.scan.ActiveStockLocation;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.bpa.request.BPAFullyPackProductRequestDTO;
import obvatia.dto.bpa.request.BPAShortageRequestDTO;
import obvatia.dto.bpa.response.BPARouteControlBulkPacking;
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
import java.util.List;
import java.util.Locale;

import org.springframework.stereotype.Repository;

/**
 * Spring repository bean serving as the persistence delegate for RouteControlBulkPacking entities;
 * it also implements the bulk-packing queries declared by IPDRouteControlBulkPacking.
 */
@Repository
public final class PDRouteControlBulkPacking extends PersistenceDelegate<RouteControlBulkPacking> implements IPDRouteControlBulkPacking {

	/**
	 * Fills the inherited statement fields with this table's SQL; create and store receive
	 * statements prepared from CREATE and STORE, so the placeholder order of getSQLInsert and
	 * getSQLUpdate must match the bind order in createOrStore.
	 */
	public PDRouteControlBulkPacking() {
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		// The lock statement uses select ... for update, so the row stays locked by the current
		// transaction until it commits or rolls back.
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}
	
	/**
	 * Builds entities for every row matching the selection criteria by appending its WHERE text to
	 * the full select and reading the 19 columns in the order of getSQLSelectAll.
	 */
	@Override
	public ArrayList<RouteControlBulkPacking> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<RouteControlBulkPacking> al = null;		
		RouteControlBulkPacking uls;
		int index;
		try {
			// getSQLSelectAll ends with "where 0 = 0", so any further condition can always be
			// joined with " AND " without checking whether a WHERE clause already exists.
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);

			stmt = con.prepareStatement(sqlStatement);

			// Binding runs only when a WHERE fragment was added; with null criteria text the
			// statement has no placeholders and needs no binding.
			if (sqlWhere != null)
				doBindVariables(stmt, sc);

			rs = stmt.executeQuery();
			
			al = new ArrayList<RouteControlBulkPacking>(rs.getFetchSize());				
				
			while (rs.next()) {
				// The column index restarts at 1 for every row because all values are read by
				// position, starting with the primary key.
				index = 1;	
				uls = new RouteControlBulkPacking(rs.getLong(index++));	
				
				uls.setRouteControl(new RouteControl(rs.getLong(index++)));	
				// getLong returns 0 for a database NULL, so wasNull is checked right after the
				// read to tell a missing customer from ID 0 and leave the link null.
				long customerID = rs.getLong(index++);
	       		if (rs.wasNull()) 
	       			uls.setCustomer(null);
	       		else
	       			uls.setCustomer(new CustomerLink(customerID));	       		
				uls.setProduct(new ProductLink(rs.getLong(index++)));
				uls.setSizeDefinition(new SizeDefinitionLink(rs.getLong(index++)));
				uls.setFinishingMethod(new FinishingMethod(rs.getLong(index++)));
				uls.setSequenceNr(rs.getInt(index++));
				uls.setCustomerProductCode(rs.getString(index++));
				uls.setCustomerProductDesc(rs.getString(index++));
				uls.setBundleSize(rs.getInt(index++));
				uls.setType(rs.getInt(index++));		
				uls.setQuantityToBePacked(rs.getInt(index++));
				uls.setQuantityPacked(rs.getInt(index++));
				// The active and passive stock location columns are nullable in the same way as
				// the customer, and each is read before its wasNull check for that reason.
				long activeStockLocationId = rs.getLong(index++);
	       		if (rs.wasNull()) 
	       			uls.setActiveStockLocation(null);
	       		else
	       			uls.setActiveStockLocation(new ActiveStockLocation(activeStockLocationId));
	       		long passiveStockLocationId = rs.getLong(index++);
	       		if (rs.wasNull()) 
	       			uls.setPassiveStockLocation(null);
	       		else
	       			uls.setPassiveStockLocation(new StockRoomLocation(passiveStockLocationId));			
				// Only the exact string "Y" gives an active entity; "N", NULL or any other value
				// reads as inactive.
				uls.setActive("Y".equals(rs.getString(index++)));
				// The stored SYSTEMUSER_ID and TIMESTAMP describe the last writer; createOrStore
				// overwrites them on every save.
				uls.setSystemUserID(rs.getLong(index++));			
				uls.setTimestamp(rs.getTimestamp(index++));
				// Column 19 is the last one, so the index is read without a further increment.
				uls.setQuantityPrePacked(rs.getInt(index));
				al.add(uls);			
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);		
		} finally {
			// Only the result set and statement are closed; the connection from
			// Transaction.getConnection is left open.
			DbUtils.close(rs, stmt);
		}
		return al;
	}	
	
	/**
	 * Reloads one entity from the LOAD statement prepared by the caller; the statement must be the
	 * single-record select with the ID as its only placeholder.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, RouteControlBulkPacking uls) throws SQLException
	{
		int index = 1;
		ResultSet rs = null;
		try {
			// After this bind the index is 2, and the reads below continue from there, which skips
			// result column 1 (the ID the entity already holds).
			stmt.setLong(index++, uls.getID());
							
			rs = stmt.executeQuery();
			
			// A missing row raises an SQLException carrying ExceptionHandlerServer.NO_DATA_FOUND
			// as vendor code instead of leaving the entity half-filled.
			if(!rs.next()) 
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);		
	
			// Reads columns 2 to 19 in the order of getSQLSelectOneRecord, with the same null
			// handling for customer and stock locations as getCollection.
			uls.setRouteControl(new RouteControl(rs.getLong(index++)));	
			long customerID = rs.getLong(index++);
      		if (rs.wasNull()) 
      			uls.setCustomer(null);
      		else
      			uls.setCustomer(new CustomerLink(customerID));	       		
			uls.setProduct(new ProductLink(rs.getLong(index++)));
			uls.setSizeDefinition(new SizeDefinitionLink(rs.getLong(index++)));
			uls.setFinishingMethod(new FinishingMethod(rs.getLong(index++)));
			uls.setSequenceNr(rs.getInt(index++));
			uls.setCustomerProductCode(rs.getString(index++));
			uls.setCustomerProductDesc(rs.getString(index++));
			uls.setBundleSize(rs.getInt(index++));
			uls.setType(rs.getInt(index++));		
			uls.setQuantityToBePacked(rs.getInt(index++));
			uls.setQuantityPacked(rs.getInt(index++));
			long activeStockLocationId = rs.getLong(index++);
      		if (rs.wasNull()) 
      			uls.setActiveStockLocation(null);
      		else
      			uls.setActiveStockLocation(new ActiveStockLocation(activeStockLocationId));
      		long passiveStockLocationId = rs.getLong(index++);
      		if (rs.wasNull()) 
      			uls.setPassiveStockLocation(null);
      		else
      			uls.setPassiveStockLocation(new StockRoomLocation(passiveStockLocationId));		
			uls.setActive("Y".equals(rs.getString(index++)));
			uls.setSystemUserID(rs.getLong(index++));			
			uls.setTimestamp(rs.getTimestamp(index++));	
			uls.setQuantityPrePacked(rs.getInt(index));			
		} finally {
			// Only the result set is closed here; the prepared statement belongs to the caller.
			DbUtils.close(rs);
		}			
	}	

	/**
	 * Leaves the entity as loadInfo filled it; no dependent data is read for this table.
	 */
	@Override
	public void loadDetails(RouteControlBulkPacking p) throws ServerArchipelException {
	}
	
	/**
	 * Shared binder for insert and update: on create it fetches and assigns a new ID and binds it
	 * first, then binds the 18 data columns, and on update it binds the ID last for the WHERE
	 * clause. The statement must come from CREATE or STORE respectively.
	 */
	public long createOrStore(PreparedStatement stmt, RouteControlBulkPacking p, long sysUserID, boolean createOperation) throws SQLException	{				
		long id = 0L;

		int index = 1 ;
		if (createOperation) {
			try {
				// The new ID comes from getTableNextID keyed by table name; this is separate from
				// SEQ_ROUTECONTROLBULKPACKING, which the merge inserts below use.
				id = getTableNextID("ROUTECONTROLBULKPACKING");
			} catch (Exception ex) {	
				// The original exception is replaced by an SQLException whose message is looked up
				// under msgFail_to_get_nextID in the resource bundle.
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID")); 
			}
			// The ID is set on the entity before the insert runs, so the caller's object carries
			// it even if executeUpdate then fails.
			p.setID(id);
			stmt.setLong(index++,p.getID());	
		}

		// Route control, product, size definition and finishing method have no null check and must
		// be set; customer and both stock locations may be null.
		stmt.setLong(index++,p.getRouteControl().getID());
		// setNull with NUMERIC keeps the placeholder count unchanged, so each nullable column
		// still advances the index by exactly one.
		if (p.getCustomer() == null) 
			stmt.setNull(index++, Types.NUMERIC); 
		else
			stmt.setLong(index++,p.getCustomer().getID());
		stmt.setLong(index++,p.getProduct().getID());
		stmt.setLong(index++,p.getSizeDefinition().getID());
		stmt.setLong(index++,p.getFinishingMethod().getID());
		stmt.setInt(index++,p.getSequenceNr());
		stmt.setString(index++,p.getCustomerProductCode());
		stmt.setString(index++,p.getCustomerProductDesc());			
		stmt.setInt(index++,p.getBundleSize());
		stmt.setInt(index++,p.getType());
		stmt.setInt(index++,p.getQuantityToBePacked());	
		stmt.setInt(index++,p.getQuantityPacked());		
		if (p.getActiveStockLocation() == null) 
			stmt.setNull(index++, Types.NUMERIC); 
		else
			stmt.setLong(index++,p.getActiveStockLocation().getID());
		if (p.getPassiveStockLocation() == null) 
			stmt.setNull(index++, Types.NUMERIC); 
		else
			stmt.setLong(index++,p.getPassiveStockLocation().getID());	
		// The boolean is written as "Y" or "N", matching the "Y" test used when reading.
		stmt.setString(index++,p.isActive() ? "Y":"N");
		// The writer is the sysUserID argument, not the value already held in the entity.
		stmt.setLong(index++, sysUserID);
		// The timestamp is always the current server time at save, so any timestamp set on the
		// entity is ignored.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		stmt.setInt(index++,p.getQuantityPrePacked());
		
		// On update the index is now 19, the position of the WHERE placeholder in getSQLUpdate; on
		// insert the ID was already bound as parameter 1.
		if (!createOperation)		
			stmt.setLong(index, p.getID());
		
		int rows = stmt.executeUpdate();
			
		// An update touching no rows means the ID no longer exists and is reported with the
		// NO_DATA_FOUND vendor code; an insert needs no such check.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		
		// Returns the newly assigned ID on create and 0 on store.
		return id;
	}	

	/**
	 * Inserts the entity with a fresh ID and returns that ID.
	 */
	@Override
	public long create(PreparedStatement stmt, RouteControlBulkPacking p, long sysUserID) throws SQLException {
		return createOrStore(stmt, p, sysUserID, true);
	}
	
	/**
	 * Updates the row with the entity's ID and throws NO_DATA_FOUND when no row has it.
	 */
	@Override
	public void store(PreparedStatement stmt, RouteControlBulkPacking p, long sysUserID) throws SQLException {
		createOrStore(stmt, p, sysUserID, false);
	}

	/**
	 * Select for getCollection; its column order is the read order in getCollection and must stay
	 * identical to getSQLSelectOneRecord.
	 */
	private static String getSQLSelectAll() {	 
		StringBuffer sql = new StringBuffer(1500);	
		sql.append("select ROUTECONTROLBULKPACKING_ID,\r\n");
		sql.append("       ROUTECONTROL_ID,\r\n");
		sql.append("       CUSTOMER_LINK_ID,\r\n");
		sql.append("       PRODUCT_LINK_ID,\r\n");
		sql.append("       SIZEDEFINITION_LINK_ID,\r\n");	
		sql.append("       FINISHINGMETHOD_ID,\r\n");	
		sql.append("       SEQUENCENUMBER,\r\n");
		sql.append("       CUSTOMPRODUCTCODE,\r\n");
		sql.append("       CUSTOMPRODUCTDESCRIPTION,\r\n");
		sql.append("       BUNDLESIZE,\r\n");
		sql.append("       TYPE,\r\n");
		sql.append("       QUANTITYTOBEPACKED,\r\n");		
		sql.append("       QUANTITYPACKED,\r\n");		
		sql.append("       ACTIVESTOCKLOCATION_ID,\r\n");	
		sql.append("       PASSIVESTOCKLOCATION_ID,\r\n");	
		sql.append("       ACTIVE,\r\n");	
		sql.append("       SYSTEMUSER_ID,\r\n");		
		sql.append("       TIMESTAMP,\r\n");
		sql.append("       QUANTITYPREPACKED\r\n");
		sql.append("  from ROUTECONTROLBULKPACKING\r\n");		
		sql.append(" where 0 = 0");
		return sql.toString();
	}
	
	/**
	 * Select by primary key used as LOAD; loadInfo reads its columns from position 2 on, so the ID
	 * must remain the first column.
	 */
	private static String getSQLSelectOneRecord() {	 
		StringBuffer sql = new StringBuffer(1500);	
		sql.append("select ROUTECONTROLBULKPACKING_ID,\r\n");
		sql.append("       ROUTECONTROL_ID,\r\n");
		sql.append("       CUSTOMER_LINK_ID,\r\n");
		sql.append("       PRODUCT_LINK_ID,\r\n");
		sql.append("       SIZEDEFINITION_LINK_ID,\r\n");	
		sql.append("       FINISHINGMETHOD_ID,\r\n");	
		sql.append("       SEQUENCENUMBER,\r\n");
		sql.append("       CUSTOMPRODUCTCODE,\r\n");
		sql.append("       CUSTOMPRODUCTDESCRIPTION,\r\n");
		sql.append("       BUNDLESIZE,\r\n");
		sql.append("       TYPE,\r\n");
		sql.append("       QUANTITYTOBEPACKED,\r\n");		
		sql.append("       QUANTITYPACKED,\r\n");		
		sql.append("       ACTIVESTOCKLOCATION_ID,\r\n");
		sql.append("       PASSIVESTOCKLOCATION_ID,\r\n");	
		sql.append("       ACTIVE,\r\n");	
		sql.append("       SYSTEMUSER_ID,\r\n");		
		sql.append("       TIMESTAMP,\r\n");
		sql.append("       QUANTITYPREPACKED\r\n");
		sql.append("  from ROUTECONTROLBULKPACKING\r\n");				
		sql.append(" where ROUTECONTROLBULKPACKING_ID = ?");
		return sql.toString();
	}
	
	/**
	 * Insert used as CREATE; the 19 listed columns are bound in this order by createOrStore with
	 * createOperation true.
	 */
	private static String getSQLInsert() {	
		StringBuffer sql = new StringBuffer(1500);	
		sql.append("insert into ROUTECONTROLBULKPACKING\r\n");
		sql.append("  (ROUTECONTROLBULKPACKING_ID,\r\n");
		sql.append("   ROUTECONTROL_ID,\r\n");
		sql.append("   CUSTOMER_LINK_ID,\r\n");
		sql.append("   PRODUCT_LINK_ID,\r\n");
		sql.append("   SIZEDEFINITION_LINK_ID,\r\n");	
		sql.append("   FINISHINGMETHOD_ID,\r\n");
		sql.append("   SEQUENCENUMBER,\r\n");
		sql.append("   CUSTOMPRODUCTCODE,\r\n");
		sql.append("   CUSTOMPRODUCTDESCRIPTION,\r\n");			
		sql.append("   BUNDLESIZE,\r\n");
		sql.append("   TYPE,\r\n");
		sql.append("   QUANTITYTOBEPACKED,\r\n");	
		sql.append("   QUANTITYPACKED,\r\n");		
		sql.append("   ACTIVESTOCKLOCATION_ID,\r\n");	
		sql.append("   PASSIVESTOCKLOCATION_ID,\r\n");			
		sql.append("   ACTIVE,\r\n");	
		sql.append("   SYSTEMUSER_ID,\r\n");
		sql.append("   TIMESTAMP,\r\n");
		sql.append("   QUANTITYPREPACKED)\r\n");
		sql.append("values(\r\n");
		// The 19 here must equal the number of columns listed above.
		sql.append(getParams(19));
		sql.append(" )");
		return sql.toString();
	}
	
	/**
	 * Update used as STORE; its 18 SET placeholders come in the same order as the insert columns
	 * after the ID, followed by the ID, so createOrStore can share one bind sequence.
	 */
	private static String getSQLUpdate() {	
		StringBuffer sql = new StringBuffer(1500);	
		sql.append("update ROUTECONTROLBULKPACKING\r\n");
		sql.append("   set ROUTECONTROL_ID          = ?,\r\n");
		sql.append("       CUSTOMER_LINK_ID         = ?,\r\n");
		sql.append("       PRODUCT_LINK_ID          = ?,\r\n");
		sql.append("       SIZEDEFINITION_LINK_ID   = ?,\r\n");	
		sql.append("       FINISHINGMETHOD_ID       = ?,\r\n");
		sql.append("       SEQUENCENUMBER           = ?,\r\n");
		sql.append("       CUSTOMPRODUCTCODE        = ?,\r\n");
		sql.append("       CUSTOMPRODUCTDESCRIPTION = ?,\r\n");		
		sql.append("       BUNDLESIZE               = ?,\r\n");
		sql.append("       TYPE                     = ?,\r\n");
		sql.append("       QUANTITYTOBEPACKED       = ?,\r\n");
		sql.append("       QUANTITYPACKED           = ?,\r\n");			
		sql.append("       ACTIVESTOCKLOCATION_ID   = ?,\r\n");
		sql.append("       PASSIVESTOCKLOCATION_ID  = ?,\r\n");	
		sql.append("       ACTIVE                   = ?,\r\n");
		sql.append("       SYSTEMUSER_ID            = ?,\r\n");		
		sql.append("       TIMESTAMP                = ?,\r\n"); 
		sql.append("       QUANTITYPREPACKED        = ?\r\n");			
		sql.append(" where ROUTECONTROLBULKPACKING_ID = ?");		
		return sql.toString();
	}
	
	/**
	 * Delete by primary key used as REMOVE.
	 */
	private static String getSQLDelete() {
		return " delete from ROUTECONTROLBULKPACKING where ROUTECONTROLBULKPACKING_ID = ? ";
	}
	
	/**
	 * Locks the row and returns its last writer and timestamp.
	 */
	private static String getLockAndGetUpdateInfo() {
		return " select SYSTEMUSER_ID, TIMESTAMP from ROUTECONTROLBULKPACKING where ROUTECONTROLBULKPACKING_ID = ? for update ";
	}	
	
	/**
	 * Returns one display DTO per bulk-packing row of the route control, with texts in the session
	 * language and rows sorted by the plant's BPAGROUPSEQ setting.
	 */
	@Override
	public List<BPARouteControlBulkPacking> getBulkPackingProducts(long routeControlID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<BPARouteControlBulkPacking> rcBulkPackingList = new ArrayList<>();
		// The session language ID is bound three times, once for each description subquery.
		long languageID = getSession().getCurrentLanguage().getID();
		try {
			// Custom code and description win over the product's own through NVL; LOCATION is the
			// active location's section-location when one is set, otherwise the passive
			// row-location, otherwise null. The inner join to SYSTEMSETTING drops every row when
			// the route's plant has no BPAGROUPSEQ entry. INSTR sorts by the position of the type
			// digit in the setting text: with "4213", type 4 sorts first and type 3 last, and a
			// type absent from the text gets 0 and sorts before all others. Nulls last applies to
			// P.CODE only.
			String sqlStatement = "select RCBP.ROUTECONTROLBULKPACKING_ID,\r\n" + 
					"       RCBP.TYPE,\r\n" + 
					"       NVL(RCBP.CUSTOMPRODUCTCODE, P.CODE) PRODUCTCODE,\r\n" + 
					"       NVL(RCBP.CUSTOMPRODUCTDESCRIPTION,\r\n" + 
					"           (select PD.DESCRIPTION\r\n" + 
					"              from PRODUCT_DESC PD\r\n" + 
					"             where PD.PRODUCT_ID = RCBP.PRODUCT_LINK_ID\r\n" + 
					"               and PD.LANGUAGE_ID = ?)) PRODUCTDESC,\r\n" + 
					"       (select SD.DESCRIPTION\r\n" + 
					"          from SIZEDEFINITION_DESC SD\r\n" + 
					"         where SD.SIZEDEFINITION_ID = RCBP.SIZEDEFINITION_LINK_ID\r\n" + 
					"           and SD.LANGUAGE_ID = ?) SIZEDESC,\r\n" + 
					"       (select CD.DESCRIPTION\r\n" + 
					"          from COLOR_DESC CD\r\n" + 
					"         where CD.COLOR_ID = P.COLOR_ID\r\n" + 
					"           and CD.LANGUAGE_ID = ?) COLOR,\r\n" + 
					"       C.NAME CUSTOMERNAME,\r\n" + 
					"       case\r\n" + 
					"         when RCBP.ACTIVESTOCKLOCATION_ID is not null then\r\n" + 
					"          trim(ASL.SECTION) || '-' || trim(ASL.LOCATION)\r\n" + 
					"         else\r\n" + 
					"          case\r\n" + 
					"            when RCBP.PASSIVESTOCKLOCATION_ID is not null then\r\n" + 
					"             trim(SRL.ROWCODE) || '-' || trim(SRL.LOCATIONCODE)\r\n" + 
					"            else\r\n" + 
					"             null\r\n" + 
					"          end\r\n" + 
					"       end LOCATION,\r\n" + 
					"       RCBP.BUNDLESIZE,\r\n" + 
					"       RCBP.QUANTITYTOBEPACKED,\r\n" + 
					"       RCBP.QUANTITYPACKED\r\n" + 
					"  from ROUTECONTROLBULKPACKING RCBP\r\n" + 
					"  join PRODUCT P\r\n" + 
					"    on P.PRODUCT_ID = RCBP.PRODUCT_LINK_ID\r\n" + 
					"  join ROUTECONTROL RC\r\n" + 
					"    on RC.ROUTECONTROL_ID = RCBP.ROUTECONTROL_ID\r\n" + 
					"  join SYSTEMSETTING SS\r\n" + 
					"    on (SS.PLANT_ID = RC.PLANT_ID and SS.NAME = ?)\r\n" + 
					"  left outer join CUSTOMER C\r\n" + 
					"    on C.CUSTOMER_ID = RCBP.CUSTOMER_LINK_ID\r\n" + 
					"  left outer join ACTIVESTOCKLOCATION ASL\r\n" + 
					"    on ASL.ACTIVESTOCKLOCATION_ID = RCBP.ACTIVESTOCKLOCATION_ID\r\n" + 
					"  left outer join STOCKROOMLOCATION SRL\r\n" + 
					"    on SRL.STOCKROOMLOCATION_ID = RCBP.PASSIVESTOCKLOCATION_ID\r\n" + 
					" where RCBP.ROUTECONTROL_ID = ?\r\n" + 
					" order by INSTR(SS.VALUE, RCBP.TYPE),\r\n" + 
					"          NVL(ASL.PRIORITY, SRL.PICKINGSEQUENCE),\r\n" + 
					"          LOCATION,\r\n" + 
					"          RCBP.CUSTOMER_LINK_ID,\r\n" + 
					"          P.CODE nulls last\r\n";
			stmt = con.prepareStatement(sqlStatement);
			
			int index = 1;
			// Binds in SQL order: three language IDs, the setting name, then the route control.
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, languageID);
			stmt.setString(index++, "BPAGROUPSEQ");
			stmt.setLong(index++, routeControlID);
			
			rs = stmt.executeQuery();
			
			while (rs.next()) {
				index = 1;
				BPARouteControlBulkPacking rcBulkPacking = new BPARouteControlBulkPacking();				
				rcBulkPacking.setId(rs.getLong(index++));
				rcBulkPacking.setType(rs.getInt(index++));
				rcBulkPacking.setProductCode(rs.getString(index++));
				rcBulkPacking.setProductDesc(rs.getString(index++));
				rcBulkPacking.setSizeDesc(rs.getString(index++));
				rcBulkPacking.setColor(rs.getString(index++));
				rcBulkPacking.setCustomerName(rs.getString(index++));
				rcBulkPacking.setLocation(rs.getString(index++));
				rcBulkPacking.setBundleSize(rs.getInt(index++));
				rcBulkPacking.setQuantityToBePacked(rs.getInt(index++));
				// Quantity packed is null until something is packed, and then the DTO setter is
				// skipped so the DTO keeps its own default.
				int quantityPacked = rs.getInt(index);
				if (!rs.wasNull()) {
					rcBulkPacking.setQuantityPacked(quantityPacked);
				}
				rcBulkPackingList.add(rcBulkPacking);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return rcBulkPackingList;
	}
	
	/**
	 * Like getBulkPackingProducts but limited to type 1 rows and sorted by delivery stop first,
	 * with the stop number put in front of the customer name.
	 */
	@Override
	public List<BPARouteControlBulkPacking> getBulkPackingLogoMats(long routeControlID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<BPARouteControlBulkPacking> rcBulkPackingList = new ArrayList<>();
		long languageID = getSession().getCurrentLanguage().getID();
		// Read before the query is built because it decides the direction of the stop-number sort.
		int ssBPAEXSORTING = AppServer.getIntSettingValue("BPAEXSORTING");
		try {
			// The STOP join takes only stops of the row's customer on the same route control with
			// status 0 or 3; a row without such a stop keeps a null stop number.
			String sqlStatement = "select RCBP.ROUTECONTROLBULKPACKING_ID,\r\n" + 
					"       RCBP.TYPE,\r\n" + 
					"       NVL(RCBP.CUSTOMPRODUCTCODE, P.CODE) PRODUCTCODE,\r\n" + 
					"       NVL(RCBP.CUSTOMPRODUCTDESCRIPTION,\r\n" + 
					"           (select PD.DESCRIPTION\r\n" + 
					"              from PRODUCT_DESC PD\r\n" + 
					"             where PD.PRODUCT_ID = RCBP.PRODUCT_LINK_ID\r\n" + 
					"               and PD.LANGUAGE_ID = ?)) PRODUCTDESC,\r\n" + 
					"       (select SD.DESCRIPTION\r\n" + 
					"          from SIZEDEFINITION_DESC SD\r\n" + 
					"         where SD.SIZEDEFINITION_ID = RCBP.SIZEDEFINITION_LINK_ID\r\n" + 
					"           and SD.LANGUAGE_ID = ?) SIZEDESC,\r\n" + 
					"       (select CD.DESCRIPTION\r\n" + 
					"          from COLOR_DESC CD\r\n" + 
					"         where CD.COLOR_ID = P.COLOR_ID\r\n" + 
					"           and CD.LANGUAGE_ID = ?) COLOR,\r\n" + 
					"       C.NAME CUSTOMERNAME,\r\n" + 
					"       S.STOPNUMBER,\r\n" +
					"       case\r\n" + 
					"         when RCBP.ACTIVESTOCKLOCATION_ID is not null then\r\n" + 
					"          trim(ASL.SECTION) || '-' || trim(ASL.LOCATION)\r\n" + 
					"         else\r\n" + 
					"          case\r\n" + 
					"            when RCBP.PASSIVESTOCKLOCATION_ID is not null then\r\n" + 
					"             trim(SRL.ROWCODE) || '-' || trim(SRL.LOCATIONCODE)\r\n" + 
					"            else\r\n" + 
					"             null\r\n" + 
					"          end\r\n" + 
					"       end LOCATION,\r\n" + 
					"       RCBP.BUNDLESIZE,\r\n" + 
					"       RCBP.QUANTITYTOBEPACKED,\r\n" + 
					"       RCBP.QUANTITYPACKED\r\n" + 
					"  from ROUTECONTROLBULKPACKING RCBP\r\n" + 
					"  join PRODUCT P\r\n" + 
					"    on P.PRODUCT_ID = RCBP.PRODUCT_LINK_ID\r\n" + 
					"  join ROUTECONTROL RC\r\n" + 
					"    on RC.ROUTECONTROL_ID = RCBP.ROUTECONTROL_ID\r\n" + 
					"  join SYSTEMSETTING SS\r\n" + 
					"    on (SS.PLANT_ID = RC.PLANT_ID and SS.NAME = ?)\r\n" + 
					"  left outer join CUSTOMER C\r\n" + 
					"    on C.CUSTOMER_ID = RCBP.CUSTOMER_LINK_ID\r\n" + 
					"  left outer join STOP S\r\n" + 
					"    on S.CUSTOMER_LINK_ID = C.CUSTOMER_ID\r\n" + 
					"   and S.ROUTECONTROL_ID = RCBP.ROUTECONTROL_ID\r\n" + 
					"   and S.STATUS in (?, ?)\r\n" + 
					"  left outer join ACTIVESTOCKLOCATION ASL\r\n" + 
					"    on ASL.ACTIVESTOCKLOCATION_ID = RCBP.ACTIVESTOCKLOCATION_ID\r\n" + 
					"  left outer join STOCKROOMLOCATION SRL\r\n" + 
					"    on SRL.STOCKROOMLOCATION_ID = RCBP.PASSIVESTOCKLOCATION_ID\r\n" + 
					" where RCBP.ROUTECONTROL_ID = ?\r\n" +
					" and RCBP.TYPE = ?\r\n";
			// Setting values 0 and 2 sort stops ascending; every other value sorts them
			// descending.
			if (ssBPAEXSORTING == 0 || ssBPAEXSORTING == 2) {
				sqlStatement = sqlStatement + "order by S.STOPNUMBER,\r\n "; 
			} else {
				sqlStatement = sqlStatement + " order by S.STOPNUMBER desc,\r\n";
			}
			// After the stop number the order is the same as in getBulkPackingProducts: type
			// position in BPAGROUPSEQ, location priority or picking sequence, location, customer
			// and product code.
			sqlStatement = sqlStatement + " \t\t\t\t INSTR(SS.VALUE, RCBP.TYPE),\r\n" + 
					"          NVL(ASL.PRIORITY, SRL.PICKINGSEQUENCE),\r\n" + 
					"          LOCATION,\r\n" + 
					"          RCBP.CUSTOMER_LINK_ID,\r\n" + 
					"          P.CODE nulls last\r\n";
			stmt = con.prepareStatement(sqlStatement);

			int index = 1;
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, languageID);
			// Binds: the setting name, the two allowed stop statuses 0 and 3, the route control,
			// then type 1.
			stmt.setString(index++, "BPAGROUPSEQ");
			stmt.setInt(index++, 0);
			stmt.setInt(index++, 3);
			stmt.setLong(index++, routeControlID);
			stmt.setInt(index, 1);

			rs = stmt.executeQuery();

			while (rs.next()) {
				index = 1;
				BPARouteControlBulkPacking rcBulkPacking = new BPARouteControlBulkPacking();
				rcBulkPacking.setId(rs.getLong(index++));
				rcBulkPacking.setType(rs.getInt(index++));
				rcBulkPacking.setProductCode(rs.getString(index++));
				rcBulkPacking.setProductDesc(rs.getString(index++));
				rcBulkPacking.setSizeDesc(rs.getString(index++));
				rcBulkPacking.setColor(rs.getString(index++));
				// The customer name is read first because the stop number is the next column; both
				// are then combined as the "titleStop" text from RouteStatusControl_Res, the stop
				// number and the name, for example "Stop 12 Acme".
				String customerName = rs.getString(index++);
				rcBulkPacking.setCustomerName(getResourceBundle("RouteStatusControl_Res").getString("titleStop") + " "+ rs.getString(index++) + " "+customerName);
				rcBulkPacking.setLocation(rs.getString(index++));
				rcBulkPacking.setBundleSize(rs.getInt(index++));
				rcBulkPacking.setQuantityToBePacked(rs.getInt(index++));
				int quantityPacked = rs.getInt(index);
				if (!rs.wasNull()) {
					rcBulkPacking.setQuantityPacked(quantityPacked);
				}
				rcBulkPackingList.add(rcBulkPacking);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return rcBulkPackingList;
	}
	
	/**
	 * Rebuilds the bulk-packing rows of one route control from its current packing notes and
	 * refreshes derived data; the steps must run in this order because each one depends on the
	 * ACTIVE flags and rows left by the step before.
	 */
	@Override
	public void prepareRouteForBulkPacking(long routeControlID) throws ServerArchipelException {	
		// rows not refreshed by the merges stay inactive and are deleted unless already packed
		setInactiveAllRows(routeControlID);
		// Re-activates or inserts type 1 rows, one row per piece.
		inserOrUpdateRouteControlBulkPackingForTypeCustomerLogoMat(routeControlID);
		// With BPASHOW2STEPPACK true the aggregated merge is skipped, so non-type-1 rows stay
		// inactive and the next step deletes those not yet packed.
		if (AppServer.getBooleanSettingValue("BPASHOW2STEPPACK") == false)
			inserOrUpdateRouteControlBulkPackingForTypeDifferentThan1(routeControlID);
		// Deletes only inactive rows without a packed quantity, so rows that already have packing
		// progress survive even when their packing note disappeared.
		deleteInactiveRows(routeControlID);
		// Runs after the delete so locations are only looked up for rows that remain.
		populateStockLocation(routeControlID);
		// Runs last so the shortage total covers the final set of rows.
		updateBulkPackingStatusInRouteControlExtraInfo(routeControlID);
	}

	/**
	 * Marks every row of the route control inactive and stamps the current user and time; the
	 * merges then set ACTIVE back to "Y" on each row they still match.
	 */
	public void setInactiveAllRows(long routeControlID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int index = 1;
		try {
			String sqlStatement = " update ROUTECONTROLBULKPACKING RCBP\r\n" + 
					"     set RCBP.ACTIVE = ?,\r\n" + 
					"         RCBP.SYSTEMUSER_ID = ?,\r\n" + 
					"         RCBP.TIMESTAMP = ?\r\n" + 
					"   where RCBP.ROUTECONTROL_ID = ?";

			stmt = con.prepareStatement(sqlStatement);
			// Binds: "N", the session user, the current time, then the route control.
			stmt.setString(index ++, "N");
			stmt.setLong(index ++, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(index ++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(index, routeControlID);
			
			stmt.executeUpdate();			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
	
	/**
	 * Merges type 1 rows: one row per single piece to be delivered, with quantity 1 and bundle
	 * size 1, keyed by route, customer, product, size, finishing method and sequence number.
	 */
	public void inserOrUpdateRouteControlBulkPackingForTypeCustomerLogoMat(long routeControlID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The DUAL connect-by view yields the numbers 1 to 100, and the condition D.SEQNR <=
			// PNL.TOBEDELIVEREDAMOUNT expands a line with amount 3 into sequence numbers 1, 2 and
			// 3, each with TOBEDELIV 1; a line has at most 100 such numbers. Distinct then merges
			// equal combinations, so lines of 3 and 2 for the same key give sequence numbers 1 to
			// 3. Custom code and description come from the customer's product list entry valid on
			// the driving date, falling back to any entry. A product qualifies when its stock type
			// is 1 and it has no specific type other than 0, or when its specific type is 1.
			String sqlStatement = "merge into ROUTECONTROLBULKPACKING RCBP\r\n" + 
					" using (select distinct(RC.ROUTECONTROL_ID),\r\n" + 
					"               C.CUSTOMER_ID,\r\n" + 
					"               PNL.PRODUCT_ID,\r\n" + 
					"               PNL.SIZEDEFINITION_ID,\r\n" + 
					"               PNL.FINISHINGMETHOD_ID,\r\n" + 
					"               NVL((select max(PLPC.CUSTOMCODE)\r\n" + 
					"                     from PRODUCTLISTPERCUSTOMER PLPC\r\n" + 
					"                    where PLPC.CUSTOMER_ID = C.CUSTOMER_ID\r\n" + 
					"                      and PLPC.PRODUCT_ID = PNL.PRODUCT_ID\r\n" + 
					"                      and PLPC.SIZEDEFINITION_ID = PNL.SIZEDEFINITION_ID\r\n" + 
					"                      and PLPC.FINISHINGMETHOD_ID = PNL.FINISHINGMETHOD_ID\r\n" + 
					"                      and PLPC.DATEACTIVE <= RC.DRIVINGDATE\r\n" + 
					"                      and PLPC.DATEINACTIVE >= RC.DRIVINGDATE),\r\n" + 
					"                   (select max(PLPC.CUSTOMCODE)\r\n" + 
					"                      from PRODUCTLISTPERCUSTOMER PLPC\r\n" + 
					"                     where PLPC.CUSTOMER_ID = C.CUSTOMER_ID\r\n" + 
					"                       and PLPC.PRODUCT_ID = PNL.PRODUCT_ID\r\n" + 
					"                       and PLPC.SIZEDEFINITION_ID = PNL.SIZEDEFINITION_ID\r\n" + 
					"                       and PLPC.FINISHINGMETHOD_ID = PNL.FINISHINGMETHOD_ID)) PRODUCTCODE,\r\n" + 
					"               NVL((select max(PLPC.CUSTOMDESCRIPTION)\r\n" + 
					"                     from PRODUCTLISTPERCUSTOMER PLPC\r\n" + 
					"                    where PLPC.CUSTOMER_ID = C.CUSTOMER_ID\r\n" + 
					"                      and PLPC.PRODUCT_ID = PNL.PRODUCT_ID\r\n" + 
					"                      and PLPC.SIZEDEFINITION_ID = PNL.SIZEDEFINITION_ID\r\n" + 
					"                      and PLPC.FINISHINGMETHOD_ID = PNL.FINISHINGMETHOD_ID\r\n" + 
					"                      and PLPC.DATEACTIVE <= RC.DRIVINGDATE\r\n" + 
					"                      and PLPC.DATEINACTIVE >= RC.DRIVINGDATE),\r\n" + 
					"                   (select max(PLPC.CUSTOMDESCRIPTION)\r\n" + 
					"                      from PRODUCTLISTPERCUSTOMER PLPC\r\n" + 
					"                     where PLPC.CUSTOMER_ID = C.CUSTOMER_ID\r\n" + 
					"                       and PLPC.PRODUCT_ID = PNL.PRODUCT_ID\r\n" + 
					"                       and PLPC.SIZEDEFINITION_ID = PNL.SIZEDEFINITION_ID\r\n" + 
					"                       and PLPC.FINISHINGMETHOD_ID = PNL.FINISHINGMETHOD_ID)) PRODUCTDESCRIPTION,\r\n" + 
					"               D.SEQNR,\r\n" + 
					"               1 TOBEDELIV\r\n" + 
					"          from ROUTECONTROL RC\r\n" + 
					"          join PACKINGNOTE PN\r\n" + 
					"            on PN.ROUTECONTROL_ID = RC.ROUTECONTROL_ID\r\n" + 
					"          join PACKINGNOTELINE PNL\r\n" + 
					"            on PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID\r\n" + 
					"          join PRODUCT P\r\n" + 
					"            on P.PRODUCT_ID = PNL.PRODUCT_ID\r\n" + 
					"          join DISTRIBUTIONPOINT DP\r\n" + 
					"            on DP.DISTRIBUTIONPOINT_ID = PN.DISTRIBUTIONPOINT_ID\r\n" + 
					"          join DEPARTMENT D\r\n" + 
					"            on D.DEPARTMENT_ID = DP.DEPARTMENT_ID\r\n" + 
					"          join CUSTOMER C\r\n" + 
					"            on C.CUSTOMER_ID = D.CUSTOMER_ID\r\n" + 
					"          join STATUS ST\r\n" + 
					"            on ST.STATUS_ID = PN.STATUS_ID\r\n" + 
					"          left outer join PRODUCTLISTPERCUSTOMER PLPC2\r\n" + 
					"    \t\t\t\t on PLPC2.PRODUCT_ID = P.PRODUCT_ID\r\n" + 
					"   \t\t\t\tand PLPC2.CUSTOMER_ID = C.CUSTOMER_ID\r\n" + 
					"   \t\t\t\tand PLPC2.SIZEDEFINITION_ID = PNL.SIZEDEFINITION_ID\r\n" + 
					"           and PLPC2.FINISHINGMETHOD_ID = PNL.FINISHINGMETHOD_ID\r\n" + 
					"  \t\t\t\t left outer join PLPCEXTRAINFO PEI\r\n" + 
					"    \t\t\t\t on PEI.PRODUCTLISTPERCUSTOMER_ID = PLPC2.PRODUCTLISTPERCUSTOMER_ID,\r\n" + 
					"         (select ROWNUM as SEQNR from DUAL connect by ROWNUM <= 100) D\r\n" + 
					"         where RC.ROUTECONTROL_ID = ?\r\n" +
					"           and PNL.PUTUPTYPE in (?, ?)\r\n" + 
					"           and ((P.BULKPACKINGACTIVESTOCKTYPE = ? and\r\n       \t\t\t\t\t\t(exists (select PEI.PRODUCTLISTPERCUSTOMER_ID\r\n                    \t\t\t\t\t from PLPCEXTRAINFO PEI\r\n                   \t\t\t\t\twhere PEI.PRODUCTLISTPERCUSTOMER_ID = PLPC2.PRODUCTLISTPERCUSTOMER_ID\r\n                     \t\t\t\t\tand PEI.SPECIFICBULKPACKINGTYPE = ?) or\r\n        \t\t\t\t\t\t\tPEI.SPECIFICBULKPACKINGTYPE is null))\t\t\t\t\t\t\t\t or exists (select PEI.PRODUCTLISTPERCUSTOMER_ID\r\n           \t\t\t\t\t\t\t\t\tfrom PLPCEXTRAINFO PEI\r\n          \t\t\t\t\t\t\t\t\t where PEI.PRODUCTLISTPERCUSTOMER_ID = PLPC2.PRODUCTLISTPERCUSTOMER_ID\r\n            \t\t\t\t\t\t\t\t\t and PEI.SPECIFICBULKPACKINGTYPE = ?))" +
					"           and ST.CODE <> ? -- exclude cancelled packingnotes\r\n" + 
					"           and D.SEQNR <= PNL.TOBEDELIVEREDAMOUNT) MERGE_QUERY\r\n" + 
					" on (RCBP.ROUTECONTROL_ID = MERGE_QUERY.ROUTECONTROL_ID and " + 
					"     RCBP.CUSTOMER_LINK_ID = MERGE_QUERY.CUSTOMER_ID and " + 
					"     RCBP.PRODUCT_LINK_ID = MERGE_QUERY.PRODUCT_ID and " + 
					"     RCBP.SIZEDEFINITION_LINK_ID = MERGE_QUERY.SIZEDEFINITION_ID and " + 
					"     RCBP.FINISHINGMETHOD_ID = MERGE_QUERY.FINISHINGMETHOD_ID and " + 
					"     RCBP.SEQUENCENUMBER = MERGE_QUERY.SEQNR)\r\n" + 
					" when not matched then\r\n" + 
					"   insert\r\n" + 
					"     (ROUTECONTROLBULKPACKING_ID,\r\n" + 
					"      ROUTECONTROL_ID,\r\n" + 
					"      CUSTOMER_LINK_ID,\r\n" + 
					"      PRODUCT_LINK_ID,\r\n" + 
					"      SIZEDEFINITION_LINK_ID,\r\n" + 
					"      FINISHINGMETHOD_ID,\r\n" + 
					"      CUSTOMPRODUCTCODE,\r\n" + 
					"      CUSTOMPRODUCTDESCRIPTION,\r\n" + 
					"      BUNDLESIZE,\r\n" + 
					"      TYPE,\r\n" + 
					"      QUANTITYTOBEPACKED,\r\n" + 
					"      QUANTITYPACKED,\r\n" +
					"      SYSTEMUSER_ID,\r\n" + 
					"      TIMESTAMP,\r\n" + 
					"      SEQUENCENUMBER,\r\n" + 
					"      ACTIVE)\r\n" + 
					"   values\r\n" + 
					"     (SEQ_ROUTECONTROLBULKPACKING.NEXTVAL,\r\n" +
					"      MERGE_QUERY.ROUTECONTROL_ID,\r\n" + 
					"      MERGE_QUERY.CUSTOMER_ID,\r\n" + 
					"      MERGE_QUERY.PRODUCT_ID,\r\n" + 
					"      MERGE_QUERY.SIZEDEFINITION_ID,\r\n" + 
					"      MERGE_QUERY.FINISHINGMETHOD_ID,\r\n" + 
					"      MERGE_QUERY.PRODUCTCODE,\r\n" + 
					"      MERGE_QUERY.PRODUCTDESCRIPTION,\r\n" + 
					"      1, -- bundlesize\r\n" + 
					"      ?, -- type\r\n" + 
					"      MERGE_QUERY.TOBEDELIV,\r\n" + 
					"      null, -- quantitypacked null initially\r\n" +
					"      ?,\r\n" + 
					"      ?,\r\n" + 
					"      MERGE_QUERY.SEQNR,\r\n" + 
					"      ?)\r\n" + 
					" when matched then\r\n" + 
					"   update\r\n" + 
					"      set RCBP.QUANTITYTOBEPACKED       = MERGE_QUERY.TOBEDELIV,\r\n" + 
					"          RCBP.CUSTOMPRODUCTCODE        = MERGE_QUERY.PRODUCTCODE,\r\n" + 
					"          RCBP.CUSTOMPRODUCTDESCRIPTION = MERGE_QUERY.PRODUCTDESCRIPTION,\r\n" + 
					"          RCBP.ACTIVE                   = ?,\r\n" + 
					"          RCBP.TYPE                   \t = ?,\r\n" + 
					"          RCBP.TIMESTAMP                = ?,\r\n" + 
					"          RCBP.SYSTEMUSER_ID            = ?\r\n";
			stmt = con.prepareStatement(sqlStatement);

			int index = 1;
			// Bind order: route control, put-up types 2 and 4, product stock type 1, specific
			// types 0 and 1, the excluded status code "40", insert values type 1, user, time and
			// "Y", then update values "Y", type 1, time and user.
			stmt.setLong(index ++, routeControlID);
			stmt.setInt(index ++, 2);
			stmt.setInt(index ++, 4);
			stmt.setInt(index ++, 1);
			stmt.setInt(index ++, 0);
			stmt.setInt(index ++, 1);
			stmt.setString(index ++, "40");
			stmt.setInt(index ++, 1);
			stmt.setLong(index ++, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(index ++, new Timestamp(System.currentTimeMillis()));
			stmt.setString(index ++, "Y");
			stmt.setString(index ++, "Y");
			stmt.setInt(index ++, 1);
			stmt.setTimestamp(index ++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(index, getSession().getSysUserProfile().getID());
			
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}		
	}
	
	/**
	 * Merges all rows of types other than 1, summing the packing-note quantities per route,
	 * customer, product, size and finishing method into a single row with sequence number 1.
	 */
	public void inserOrUpdateRouteControlBulkPackingForTypeDifferentThan1(long routeControlID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The stored customer depends on the product's stock type: the customer itself for
			// type 1, a related account chosen by CUSTOMERRELATED for type 2 (0 or 1 own, 2
			// bill-to, 3 master, 4 common, 5 other), and null otherwise, so pooled products of
			// several customers collapse into one row. Example: customers ordering 5 and 7 of the
			// same type 3 product give one row with null customer and quantity 12. TYPE comes from
			// the specific type when it is 1 or 2, otherwise from the product stock type with 0
			// mapped to 4. The match uses NVL(-1) because a plain equality never matches null
			// customers.
			String sqlStatement = "merge into ROUTECONTROLBULKPACKING RCBP\r\n" + 
					" using (select RC.ROUTECONTROL_ID,\r\n" + 
					"               RC.DRIVINGDATE,\r\n" + 
					"               case\r\n" + 
					"                 when P.BULKPACKINGACTIVESTOCKTYPE = 1 then\r\n" + 
					"                  C.CUSTOMER_ID\r\n" + 
					"                 when P.BULKPACKINGACTIVESTOCKTYPE = 2 then\r\n" + 
					"                  DECODE(C.CUSTOMERRELATED,\r\n" + 
					"                         1,\r\n" + 
					"                         C.CUSTOMER_ID,\r\n" + 
					"                         2,\r\n" + 
					"                         C.BILLTOCUSTOMER,\r\n" + 
					"                         3,\r\n" + 
					"                         C.MASTERACCOUNT_ID,\r\n" + 
					"                         4,\r\n" + 
					"                         C.COMMONCUSTOMER_ID,\r\n" + 
					"                         5,\r\n" + 
					"                         C.OTHERCUSTOMER_ID,\r\n" + 
					"                         0,\r\n" + 
					"                         C.CUSTOMER_ID,\r\n" + 
					"                         null)\r\n" + 
					"                 else\r\n" + 
					"                  null\r\n" + 
					"               end CUSTOMER_ID,\r\n" + 
					"               PNL.PRODUCT_ID,\r\n" + 
					"               PNL.SIZEDEFINITION_ID,\r\n" + 
					"               PNL.FINISHINGMETHOD_ID,\r\n" + 
					"               max(NVL((select max(PLPC.CUSTOMCODE)\r\n" + 
					"                     from PRODUCTLISTPERCUSTOMER PLPC\r\n" + 
					"                    where PLPC.CUSTOMER_ID = C.CUSTOMER_ID\r\n" + 
					"                      and PLPC.PRODUCT_ID = PNL.PRODUCT_ID\r\n" + 
					"                      and PLPC.SIZEDEFINITION_ID = PNL.SIZEDEFINITION_ID\r\n" + 
					"                      and PLPC.FINISHINGMETHOD_ID = PNL.FINISHINGMETHOD_ID\r\n" + 
					"                      and PLPC.DATEACTIVE <= RC.DRIVINGDATE\r\n" + 
					"                      and PLPC.DATEINACTIVE >= RC.DRIVINGDATE),\r\n" + 
					"                   (select max(PLPC.CUSTOMCODE)\r\n" + 
					"                      from PRODUCTLISTPERCUSTOMER PLPC\r\n" + 
					"                     where PLPC.CUSTOMER_ID = C.CUSTOMER_ID\r\n" + 
					"                       and PLPC.PRODUCT_ID = PNL.PRODUCT_ID\r\n" + 
					"                       and PLPC.SIZEDEFINITION_ID = PNL.SIZEDEFINITION_ID\r\n" + 
					"                       and PLPC.FINISHINGMETHOD_ID = PNL.FINISHINGMETHOD_ID))) PRODUCTCODE,\r\n" + 
					"               max(NVL((select max(PLPC.CUSTOMDESCRIPTION)\r\n" + 
					"                     from PRODUCTLISTPERCUSTOMER PLPC\r\n" + 
					"                    where PLPC.CUSTOMER_ID = C.CUSTOMER_ID\r\n" + 
					"                      and PLPC.PRODUCT_ID = PNL.PRODUCT_ID\r\n" + 
					"                      and PLPC.SIZEDEFINITION_ID = PNL.SIZEDEFINITION_ID\r\n" + 
					"                      and PLPC.FINISHINGMETHOD_ID = PNL.FINISHINGMETHOD_ID\r\n" + 
					"                      and PLPC.DATEACTIVE <= RC.DRIVINGDATE\r\n" + 
					"                      and PLPC.DATEINACTIVE >= RC.DRIVINGDATE),\r\n" + 
					"                   (select max(PLPC.CUSTOMDESCRIPTION)\r\n" + 
					"                      from PRODUCTLISTPERCUSTOMER PLPC\r\n" + 
					"                     where PLPC.CUSTOMER_ID = C.CUSTOMER_ID\r\n" + 
					"                       and PLPC.PRODUCT_ID = PNL.PRODUCT_ID\r\n" + 
					"                       and PLPC.SIZEDEFINITION_ID = PNL.SIZEDEFINITION_ID\r\n" + 
					"                       and PLPC.FINISHINGMETHOD_ID = PNL.FINISHINGMETHOD_ID))) PRODUCTDESCRIPTION,\r\n" + 
					"               case\r\n" + 
					"                 when PEI.SPECIFICBULKPACKINGTYPE = 1 then\r\n" + 
					"              \t\t 1\r\n" + 
					"                 when PEI.SPECIFICBULKPACKINGTYPE = 2 then\r\n" + 
					"                  2\r\n" + 
					"                 when PEI.SPECIFICBULKPACKINGTYPE = 0 or PEI.SPECIFICBULKPACKINGTYPE is null then\r\n" + 
					"                  case\r\n" + 
					"                    when P.BULKPACKINGACTIVESTOCKTYPE = 0 then\r\n" + 
					"                     4\r\n" + 
					"                    else\r\n" + 
					"                     P.BULKPACKINGACTIVESTOCKTYPE\r\n" + 
					"                  end\r\n" + 
					"               end BULKPACKINGACTIVESTOCKTYPE,\r\n" + 
					"               PS.PACKINGAMOUNT,\r\n" + 
					"               1 SEQNR, -- sequencenumber always 1 for activestocktypes <> 1\r\n" + 
					"               sum(PNL.TOBEDELIVEREDAMOUNT) TOBEDELIV\r\n" + 
					"          from ROUTECONTROL RC\r\n" + 
					"          join PACKINGNOTE PN\r\n" + 
					"            on PN.ROUTECONTROL_ID = RC.ROUTECONTROL_ID\r\n" + 
					"          join PACKINGNOTELINE PNL\r\n" + 
					"            on PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID\r\n" + 
					"          join PRODUCT P\r\n" + 
					"            on P.PRODUCT_ID = PNL.PRODUCT_ID\r\n" + 
					"          join DISTRIBUTIONPOINT DP\r\n" + 
					"            on DP.DISTRIBUTIONPOINT_ID = PN.DISTRIBUTIONPOINT_ID\r\n" + 
					"          join DEPARTMENT D\r\n" + 
					"            on D.DEPARTMENT_ID = DP.DEPARTMENT_ID\r\n" + 
					"          join CUSTOMER C\r\n" + 
					"            on C.CUSTOMER_ID = D.CUSTOMER_ID\r\n" + 
					"          join PRODUCTSIZE PS\r\n" + 
					"            on PS.PRODUCT_ID = PNL.PRODUCT_ID\r\n" + 
					"           and PS.SIZEDEFINITION_ID = PNL.SIZEDEFINITION_ID\r\n" + 
					"          join STATUS ST\r\n" + 
					"            on ST.STATUS_ID = PN.STATUS_ID\r\n" + 
					"          left outer join PRODUCTLISTPERCUSTOMER PLPC2  \r\n" + 
					"\t\t\t\t\t   on (PLPC2.CUSTOMER_ID = C.CUSTOMER_ID\r\n" + 
					"       \t and PLPC2.PRODUCT_ID = P.PRODUCT_ID\r\n" + 
					"        \t and PLPC2.SIZEDEFINITION_ID = PNL.SIZEDEFINITION_ID\r\n" + 
					"        \t and PLPC2.FINISHINGMETHOD_ID = PNL.FINISHINGMETHOD_ID) \r\n" + 
					"\t\t\t\t\t left outer join PLPCEXTRAINFO PEI  \r\n" + 
					"\t\t\t\t\t   on PLPC2.PRODUCTLISTPERCUSTOMER_ID = PEI.PRODUCTLISTPERCUSTOMER_ID" +
					"          where RC.ROUTECONTROL_ID = ?\r\n" +
					"           and PNL.PUTUPTYPE in (?, ?)\r\n" + 
					"            and ((P.BULKPACKINGACTIVESTOCKTYPE <> ? and\r\n       \t\t\t\t\t (PEI.SPECIFICBULKPACKINGTYPE = ? \t\t\t\t\t\t\t\t\t\tor PEI.SPECIFICBULKPACKINGTYPE is null)) or\r\n              PEI.SPECIFICBULKPACKINGTYPE = ?)\r\n" +
					"           and ST.CODE <> ?\r\n" +
					"           and PNL.TOBEDELIVEREDAMOUNT > 0\r\n" + 
					"         group by RC.ROUTECONTROL_ID,\r\n" + 
					"                  RC.DRIVINGDATE,\r\n" + 
					"                  case\r\n" + 
					"                    when P.BULKPACKINGACTIVESTOCKTYPE = 1 then\r\n" + 
					"                     C.CUSTOMER_ID\r\n" + 
					"                    when P.BULKPACKINGACTIVESTOCKTYPE = 2 then\r\n" + 
					"                     DECODE(C.CUSTOMERRELATED,\r\n" + 
					"                            1,\r\n" + 
					"                            C.CUSTOMER_ID,\r\n" + 
					"                            2,\r\n" + 
					"                            C.BILLTOCUSTOMER,\r\n" + 
					"                            3,\r\n" + 
					"                            C.MASTERACCOUNT_ID,\r\n" + 
					"                            4,\r\n" + 
					"                            C.COMMONCUSTOMER_ID,\r\n" + 
					"                            5,\r\n" + 
					"                            C.OTHERCUSTOMER_ID,\r\n" + 
					"                            0,\r\n" + 
					"                            C.CUSTOMER_ID,\r\n" + 
					"                            null)\r\n" + 
					"                    else\r\n" + 
					"                     null\r\n" + 
					"                  end,\r\n" + 
					"                  PNL.PRODUCT_ID,\r\n" + 
					"                  PNL.SIZEDEFINITION_ID,\r\n" + 
					"                  PNL.FINISHINGMETHOD_ID,\r\n" + 
					"                  P.CODE,\r\n" + 
					"                  case\r\n" + 
					"                    when PEI.SPECIFICBULKPACKINGTYPE = 1 then\r\n" + 
					"              \t\t    1\r\n" + 
					"                    when PEI.SPECIFICBULKPACKINGTYPE = 2 then\r\n" + 
					"                     2\r\n" + 
					"                    when PEI.SPECIFICBULKPACKINGTYPE = 0 or PEI.SPECIFICBULKPACKINGTYPE is null then\r\n" + 
					"                     case\r\n" + 
					"                       when P.BULKPACKINGACTIVESTOCKTYPE = 0 then\r\n" + 
					"                        4\r\n" + 
					"                       else\r\n" + 
					"                        P.BULKPACKINGACTIVESTOCKTYPE\r\n" + 
					"                     end\r\n" + 
					"                  end,\r\n" + 
					"                  PS.PACKINGAMOUNT) MERGE_QUERY\r\n" + 
					" on (RCBP.ROUTECONTROL_ID = MERGE_QUERY.ROUTECONTROL_ID and" + 
					" NVL(RCBP.CUSTOMER_LINK_ID, -1) = NVL(MERGE_QUERY.CUSTOMER_ID, -1) and" + 
					" RCBP.PRODUCT_LINK_ID = MERGE_QUERY.PRODUCT_ID and" + 
					" RCBP.SIZEDEFINITION_LINK_ID = MERGE_QUERY.SIZEDEFINITION_ID and" + 
					" RCBP.FINISHINGMETHOD_ID = MERGE_QUERY.FINISHINGMETHOD_ID and" + 
					" RCBP.SEQUENCENUMBER = MERGE_QUERY.SEQNR)\r\n" + 
					" when not matched then\r\n" + 
					"   insert\r\n" + 
					"     (ROUTECONTROLBULKPACKING_ID,\r\n" + 
					"      ROUTECONTROL_ID,\r\n" + 
					"      CUSTOMER_LINK_ID,\r\n" + 
					"      PRODUCT_LINK_ID,\r\n" + 
					"      SIZEDEFINITION_LINK_ID,\r\n" + 
					"      FINISHINGMETHOD_ID,\r\n" + 
					"      CUSTOMPRODUCTCODE,\r\n" + 
					"      CUSTOMPRODUCTDESCRIPTION,\r\n" + 
					"      BUNDLESIZE,\r\n" + 
					"      type,\r\n" + 
					"      QUANTITYTOBEPACKED,\r\n" + 
					"      QUANTITYPACKED,\r\n" + 
					"      SYSTEMUSER_ID,\r\n" + 
					"      timestamp,\r\n" + 
					"      SEQUENCENUMBER,\r\n" + 
					"      ACTIVE)\r\n" + 
					"   values\r\n" + 
					"     (SEQ_ROUTECONTROLBULKPACKING.NEXTVAL,\r\n" +
					"      MERGE_QUERY.ROUTECONTROL_ID,\r\n" + 
					"      MERGE_QUERY.CUSTOMER_ID,\r\n" + 
					"      MERGE_QUERY.PRODUCT_ID,\r\n" + 
					"      MERGE_QUERY.SIZEDEFINITION_ID,\r\n" + 
					"      MERGE_QUERY.FINISHINGMETHOD_ID,\r\n" + 
					"      MERGE_QUERY.PRODUCTCODE,\r\n" + 
					"      MERGE_QUERY.PRODUCTDESCRIPTION,\r\n" + 
					"      MERGE_QUERY.PACKINGAMOUNT, -- bundlesize\r\n" + 
					"      MERGE_QUERY.BULKPACKINGACTIVESTOCKTYPE,\r\n" + 
					"      MERGE_QUERY.TOBEDELIV,\r\n" + 
					"      null, -- quantitypacked null initially            \r\n" +
					"      ?,\r\n" + 
					"      sysdate,\r\n" + 
					"      MERGE_QUERY.SEQNR,\r\n" + 
					"      'Y')\r\n" + 
					" when matched then\r\n" + 
					"   update\r\n" + 
					"      set RCBP.QUANTITYTOBEPACKED\t\t\t = MERGE_QUERY.TOBEDELIV,\r\n" + 
					"          RCBP.BUNDLESIZE\t\t\t\t\t\t\t = MERGE_QUERY.PACKINGAMOUNT,\r\n" + 
					"          RCBP.CUSTOMPRODUCTCODE        = MERGE_QUERY.PRODUCTCODE,\r\n" + 
					"          RCBP.CUSTOMPRODUCTDESCRIPTION = MERGE_QUERY.PRODUCTDESCRIPTION,\r\n" + 
					"          RCBP.ACTIVE            \t\t\t = 'Y',\r\n" + 
					"          RCBP.TYPE              \t\t\t = MERGE_QUERY.BULKPACKINGACTIVESTOCKTYPE,\r\n" + 
					"          RCBP.TIMESTAMP         \t\t\t = SYSDATE,\r\n" + 
					"          RCBP.SYSTEMUSER_ID \t\t\t\t\t = ?\r\n";
			stmt = con.prepareStatement(sqlStatement);

			int index = 1;
			// Bind order: route control, put-up types 2 and 4, stock type 1 to exclude, specific
			// types 0 and 2, the excluded status code "40", then the user for insert and for
			// update; time and ACTIVE are written as SYSDATE and 'Y' in the SQL.
			stmt.setLong(index ++, routeControlID);
			stmt.setInt(index ++, 2);
			stmt.setInt(index ++, 4);
			stmt.setInt(index ++, 1);
			stmt.setInt(index ++, 0);
			stmt.setInt(index ++, 2);
			stmt.setString(index ++, "40");
			stmt.setLong(index ++, getSession().getSysUserProfile().getID());		
			stmt.setLong(index, getSession().getSysUserProfile().getID());
			
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Removes the rows that neither merge re-activated, keeping any with a non-null packed
	 * quantity so recorded packing is not lost.
	 */
	public void deleteInactiveRows(long routeControlID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int index = 1;
		try {
			String sqlStatement = "delete from ROUTECONTROLBULKPACKING RCBP\r\n" + 
					" where RCBP.ROUTECONTROL_ID = ?\r\n" + 
					"   and RCBP.ACTIVE = ?\r\n" +
					"   and RCBP.QUANTITYPACKED is null";
			stmt = con.prepareStatement(sqlStatement);			
			stmt.setLong(index ++, routeControlID);
			stmt.setString(index, "N");
			stmt.executeUpdate();			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
	
	/**
	 * Each step updates only rows of its own type (1, 2, 3 and 4), so the steps touch disjoint
	 * rows.
	 */
	public void populateStockLocation(long routeControlID) throws ServerArchipelException {
		// first, customer logo mats from unique items in active stock
		populateStockLocationForCustomerLogoMat(routeControlID);
		
		// second, bulk logo mats from active stock location content
		populateStockLocationForBulkLogoMat(routeControlID);

		// third, pool locations
		populateStockLocationForPool(routeControlID);
		
		// fourth, one-way products from passive stock
		populateStockLocationForOneWay(routeControlID);		
	}
	
	/**
	 * Gives each unpacked type 1 row its own unique item's active stock location, so pieces of the
	 * same key point at different items.
	 */
	public void populateStockLocationForCustomerLogoMat(long routeControlID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Candidate items match the row's customer, product, size and finishing method and
			// have an active location; they are ranked per row by route match (1 same original
			// date and route, 2 same date, 3 other), then stay change date and item ID. A row
			// takes the item whose rank plus the count of fully packed sibling rows equals its
			// sequence number. Example: rows 1 to 3 with row 1 already packed give count 1, so row
			// 2 takes rank 1 and row 3 takes rank 2. Rows without a candidate are not merged and
			// keep their location.
			String sqlStatement = " merge into ROUTECONTROLBULKPACKING RCBUPA\r\n" + 
					" using (select X.ROUTECONTROLBULKPACKING_ID, X.ACTIVESTOCKLOCATION_ID\r\n" + 
					"          from (select ROW_NUMBER() OVER(partition by Y.ROUTECONTROLBULKPACKING_ID order by Y.MATCHSCORE, Y.STAYCHANGEDATE, Y.UNIQUEITEM_ID nulls last) as MATNR,\r\n" + 
					"                       Y.ROUTECONTROLBULKPACKING_ID,\r\n" + 
					"                       Y.ACTIVESTOCKLOCATION_ID\r\n" + 
					"                  from (select /*+index (u XIF11UNIQUEITEM)*/ -- hint to search via index on relatedcustomer_id\r\n" + 
					"                         RCBP.ROUTECONTROLBULKPACKING_ID,\r\n" + 
					"                         U.ACTIVESTOCKLOCATION_ID,\r\n" + 
					"                         case\r\n" + 
					"                           when (UR.PLANNEDOUTDATE = RC.ORIGINALDRIVINGDATE and\r\n" + 
					"                                UR.PLANNEDOUTROUTE_ID = RC.ROUTE_ID) then\r\n" + 
					"                            1\r\n" + 
					"                           else\r\n" + 
					"                            case\r\n" + 
					"                              when (UR.PLANNEDOUTDATE = RC.ORIGINALDRIVINGDATE) then\r\n" + 
					"                               2\r\n" + 
					"                              else\r\n" + 
					"                               3\r\n" + 
					"                            end\r\n" + 
					"                         end MATCHSCORE,\r\n" + 
					"                         U.STAYCHANGEDATE,\r\n" + 
					"                         U.UNIQUEITEM_ID \r\n" + 
					"                          from UNIQUEITEM U\r\n" + 
					"                          left outer join UNIQUEITEMROUTE UR\r\n" + 
					"                            on (UR.UNIQUEITEM_ID = U.UNIQUEITEM_ID),\r\n" + 
					"                         ROUTECONTROL RC, ROUTECONTROLBULKPACKING RCBP\r\n" + 
					"                         where U.RELATEDCUSTOMER_ID = RCBP.CUSTOMER_LINK_ID\r\n" + 
					"                           and U.PRODUCT_ID = RCBP.PRODUCT_LINK_ID\r\n" + 
					"                           and U.SIZEDEFINITION_ID = RCBP.SIZEDEFINITION_LINK_ID\r\n" + 
					"                    \t\t\t\tand U.FINISHINGMETHOD_ID = RCBP.FINISHINGMETHOD_ID\r\n" + 
					"                           and U.ACTIVESTOCKLOCATION_ID is not null\r\n" + 
					"                           and RCBP.ROUTECONTROL_ID = ?\r\n" +
					"                           and RCBP.TYPE = ?\r\n" + 
					"                           and NVL(RCBP.QUANTITYPACKED, -1) <>\r\n" + 
					"                               RCBP.QUANTITYTOBEPACKED -- only determine when not yet packed\r\n" + 
					"                           and RC.ROUTECONTROL_ID = RCBP.ROUTECONTROL_ID) Y) X,\r\n" + 
					"               ROUTECONTROLBULKPACKING RCB\r\n" + 
					"         where RCB.ROUTECONTROLBULKPACKING_ID = X.ROUTECONTROLBULKPACKING_ID\r\n" + 
					"           and RCB.SEQUENCENUMBER = X.MATNR +\r\n" + 
					"       NVL((select count(1)\r\n" + 
					"             from ROUTECONTROLBULKPACKING Q\r\n" + 
					"            where Q.ROUTECONTROL_ID = RCB.ROUTECONTROL_ID\r\n" + 
					"              and Q.CUSTOMER_LINK_ID = RCB.CUSTOMER_LINK_ID\r\n" + 
					"              and Q.PRODUCT_LINK_ID = RCB.PRODUCT_LINK_ID\r\n" + 
					"              and Q.SIZEDEFINITION_LINK_ID = RCB.SIZEDEFINITION_LINK_ID\r\n" + 
					"              and Q.FINISHINGMETHOD_ID = RCB.FINISHINGMETHOD_ID\r\n" + 
					"              and Q.TYPE = ?\r\n" + 
					"              and Q.QUANTITYPACKED = Q.QUANTITYTOBEPACKED),\r\n" + 
					"           0)) MERGEQUERY\r\n" + 
					" on (RCBUPA.ROUTECONTROLBULKPACKING_ID = MERGEQUERY.ROUTECONTROLBULKPACKING_ID)\r\n" + 
					" when matched then\r\n" + 
					"   update\r\n" + 
					"      set RCBUPA.ACTIVESTOCKLOCATION_ID = MERGEQUERY.ACTIVESTOCKLOCATION_ID,\r\n" + 
					"          RCBUPA.SYSTEMUSER_ID = ?,\r\n" + 
					"          RCBUPA.TIMESTAMP = ?";
			
			stmt = con.prepareStatement(sqlStatement);

			int index = 1;
			// Binds: route control, type 1 for the rows, type 1 for the packed-sibling count, then
			// user and time.
			stmt.setLong(index ++, routeControlID);
			stmt.setInt(index ++, 1);
			stmt.setInt(index ++, 1);
			stmt.setLong(index ++, getSession().getSysUserProfile().getID());		
			stmt.setTimestamp(index, new Timestamp(System.currentTimeMillis()));
			
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
	
	/**
	 * Points each type 2 row that is not fully packed at the first matching active stock location
	 * holding that content, or null when none exists.
	 */
	public void populateStockLocationForBulkLogoMat(long routeControlID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// NVL(packed, -1) < to-be-packed makes a null packed quantity count as not packed. The
			// first lookup requires the exact finishing method, the fallback accepts content
			// stored without one; both need a multiple-storage, active location in a business unit
			// of the route's plant and compare customers null-safely. Locations are ranked by
			// priority, section and location, and ROWNUM = 1 is applied after the inner sort so
			// the top-ranked one is taken.
			String sqlStatement = "  update ROUTECONTROLBULKPACKING RCBP\r\n" + 
					"    set RCBP.ACTIVESTOCKLOCATION_ID = NVL((select X.ACTIVESTOCKLOCATION_ID\r\n" + 
					"                                            from (select AC.ACTIVESTOCKLOCATION_ID\r\n" + 
					"                                                    from ACTIVESTOCKLOCATIONCONTENT AC\r\n" + 
					"                                                    join ACTIVESTOCKLOCATION AL\r\n" + 
					"                                                      on AL.ACTIVESTOCKLOCATION_ID =\r\n" + 
					"                                                         AC.ACTIVESTOCKLOCATION_ID\r\n" + 
					"                                                    join BUSINESSUNIT B\r\n" + 
					"                                                      on B.BUSINESSUNIT_ID =\r\n" + 
					"                                                         AL.BUSINESSUNIT_ID,\r\n" + 
					"                                                   ROUTECONTROL RC\r\n" + 
					"                                                   where AL.MULTIPLESTORAGEALLOWED = ?\r\n" + 
					"                                                     and AL.ACTIVE = ?\r\n" + 
					"                                                     and RC.ROUTECONTROL_ID =\r\n" + 
					"                                                         RCBP.ROUTECONTROL_ID\r\n" + 
					"                                                     and B.PLANT_ID =\r\n" + 
					"                                                         RC.PLANT_ID\r\n" + 
					"                                                     and NVL(AC.CUSTOMER_ID,\r\n" + 
					"                                                             -1) =\r\n" + 
					"                                                         NVL(RCBP.CUSTOMER_LINK_ID,\r\n" + 
					"                                                             -1)\r\n" + 
					"                                                     and AC.PRODUCT_ID =\r\n" + 
					"                                                         RCBP.PRODUCT_LINK_ID\r\n" + 
					"                                                     and AC.SIZEDEFINITION_ID =\r\n" + 
					"                                                         RCBP.SIZEDEFINITION_LINK_ID\r\n" + 
					"                                                     and AC.FINISHINGMETHOD_ID =\r\n" + 
					"                                                         RCBP.FINISHINGMETHOD_ID -- exact match on finishingmethod\r\n" + 
					"                                                   order by AL.PRIORITY,\r\n" + 
					"                                                            AL.SECTION,\r\n" + 
					"                                                            AL.LOCATION) X\r\n" + 
					"                                           where ROWNUM = 1),\r\n" + 
					"                                          (select X.ACTIVESTOCKLOCATION_ID\r\n" + 
					"                                             from (select AC.ACTIVESTOCKLOCATION_ID\r\n" + 
					"                                                     from ACTIVESTOCKLOCATIONCONTENT AC\r\n" + 
					"                                                     join ACTIVESTOCKLOCATION AL\r\n" + 
					"                                                       on AL.ACTIVESTOCKLOCATION_ID =\r\n" + 
					"                                                          AC.ACTIVESTOCKLOCATION_ID\r\n" + 
					"                                                     join BUSINESSUNIT B\r\n" + 
					"                                                       on B.BUSINESSUNIT_ID =\r\n" + 
					"                                                          AL.BUSINESSUNIT_ID,\r\n" + 
					"                                                    ROUTECONTROL RC\r\n" + 
					"                                                    where AL.MULTIPLESTORAGEALLOWED = ?\r\n" + 
					"                                                      and AL.ACTIVE = ?\r\n" + 
					"                                                      and RC.ROUTECONTROL_ID =\r\n" + 
					"                                                          RCBP.ROUTECONTROL_ID\r\n" + 
					"                                                      and B.PLANT_ID =\r\n" + 
					"                                                          RC.PLANT_ID\r\n" + 
					"                                                      and NVL(AC.CUSTOMER_ID,\r\n" + 
					"                                                              -1) =\r\n" + 
					"                                                          NVL(RCBP.CUSTOMER_LINK_ID,\r\n" + 
					"                                                              -1)\r\n" + 
					"                                                      and AC.PRODUCT_ID =\r\n" + 
					"                                                          RCBP.PRODUCT_LINK_ID\r\n" + 
					"                                                      and AC.SIZEDEFINITION_ID =\r\n" + 
					"                                                          RCBP.SIZEDEFINITION_LINK_ID\r\n" + 
					"                                                      and AC.FINISHINGMETHOD_ID is null -- finishingmethod null\r\n" + 
					"                                                    order by AL.PRIORITY,\r\n" + 
					"                                                             AL.SECTION,\r\n" + 
					"                                                             AL.LOCATION) X\r\n" + 
					"                                            where ROWNUM = 1)),\r\n" + 
					"        RCBP.SYSTEMUSER_ID = ?,\r\n" + 
					"        RCBP.TIMESTAMP = ?\r\n" + 
					"  where RCBP.ROUTECONTROL_ID = ?\r\n" + 
					"    and RCBP.TYPE = ?\r\n" + 
					"    and NVL(RCBP.QUANTITYPACKED, -1) < RCBP.QUANTITYTOBEPACKED";
			
			stmt = con.prepareStatement(sqlStatement);

			int index = 1;
			// The four "Y" values are the multiple-storage and active flags of the two lookups;
			// then user, time, route control and type 2.
			stmt.setString(index ++, "Y");
			stmt.setString(index ++, "Y");
			stmt.setString(index ++, "Y");
			stmt.setString(index ++, "Y");
			stmt.setLong(index ++, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(index ++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(index ++, routeControlID);
			stmt.setInt(index, 2);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
	
	/**
	 * Same location lookup as for bulk logo mats, applied to type 3 rows and limited to content
	 * without a customer.
	 */
	public void populateStockLocationForPool(long routeControlID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = getQueryForPopulateStockLocationForPool();				
			stmt = con.prepareStatement(sqlStatement);

			int index = 1;
			// Binds match getQueryForPopulateStockLocationForPool: four "Y" flags, user, time,
			// route control and type 3.
			stmt.setString(index ++, "Y");
			stmt.setString(index ++, "Y");
			stmt.setString(index ++, "Y");
			stmt.setString(index ++, "Y");
			stmt.setLong(index ++, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(index ++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(index ++, routeControlID);
			stmt.setInt(index, 3);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
	
	private String getQueryForPopulateStockLocationForPool() {
		StringBuffer sqlStatement = new StringBuffer();
		// Differs from the bulk logo mat update only in requiring AC.CUSTOMER_ID to be null in
		// both lookups; a row's own customer plays no part.
		sqlStatement.append(" update ROUTECONTROLBULKPACKING RCBP\r\n" + 
			"    set RCBP.ACTIVESTOCKLOCATION_ID = NVL((select X.ACTIVESTOCKLOCATION_ID\r\n" + 
			"                                            from (select AC.ACTIVESTOCKLOCATION_ID\r\n" + 
			"                                                    from ACTIVESTOCKLOCATIONCONTENT AC\r\n" + 
			"                                                    join ACTIVESTOCKLOCATION AL\r\n" + 
			"                                                      on AL.ACTIVESTOCKLOCATION_ID =\r\n" + 
			"                                                         AC.ACTIVESTOCKLOCATION_ID\r\n" + 
			"                                                    join BUSINESSUNIT B\r\n" + 
			"                                                      on B.BUSINESSUNIT_ID =\r\n" + 
			"                                                         AL.BUSINESSUNIT_ID,\r\n" + 
			"                                                   ROUTECONTROL RC\r\n" + 
			"                                                   where AL.MULTIPLESTORAGEALLOWED = ?\r\n" + 
			"                                                     and AL.ACTIVE = ?\r\n" + 
			"                                                     and RC.ROUTECONTROL_ID =\r\n" + 
			"                                                         RCBP.ROUTECONTROL_ID\r\n" + 
			"                                                     and B.PLANT_ID =\r\n" + 
			"                                                         RC.PLANT_ID\r\n" + 
			"                                                     and AC.CUSTOMER_ID is null\r\n" + 
			"                                                     and AC.PRODUCT_ID =\r\n" + 
			"                                                         RCBP.PRODUCT_LINK_ID\r\n" + 
			"                                                     and AC.SIZEDEFINITION_ID =\r\n" + 
			"                                                         RCBP.SIZEDEFINITION_LINK_ID\r\n" + 
			"                                                     and AC.FINISHINGMETHOD_ID =\r\n" + 
			"                                                         RCBP.FINISHINGMETHOD_ID -- exact match on finishingmethod\r\n" + 
			"                                                   order by AL.PRIORITY,\r\n" + 
			"                                                            AL.SECTION,\r\n" + 
			"                                                            AL.LOCATION) X\r\n" + 
			"                                           where ROWNUM = 1),\r\n" + 
			"                                          (select X.ACTIVESTOCKLOCATION_ID\r\n" + 
			"                                             from (select AC.ACTIVESTOCKLOCATION_ID\r\n" + 
			"                                                     from ACTIVESTOCKLOCATIONCONTENT AC\r\n" + 
			"                                                     join ACTIVESTOCKLOCATION AL\r\n" + 
			"                                                       on AL.ACTIVESTOCKLOCATION_ID =\r\n" + 
			"                                                          AC.ACTIVESTOCKLOCATION_ID\r\n" + 
			"                                                     join BUSINESSUNIT B\r\n" + 
			"                                                       on B.BUSINESSUNIT_ID =\r\n" + 
			"                                                          AL.BUSINESSUNIT_ID,\r\n" + 
			"                                                    ROUTECONTROL RC\r\n" + 
			"                                                    where AL.MULTIPLESTORAGEALLOWED = ?\r\n" + 
			"                                                      and AL.ACTIVE = ?\r\n" + 
			"                                                      and RC.ROUTECONTROL_ID =\r\n" + 
			"                                                          RCBP.ROUTECONTROL_ID\r\n" + 
			"                                                      and B.PLANT_ID =\r\n" + 
			"                                                          RC.PLANT_ID\r\n" + 
			"                                                      and AC.CUSTOMER_ID is null\r\n" + 
			"                                                      and AC.PRODUCT_ID =\r\n" + 
			"                                                          RCBP.PRODUCT_LINK_ID\r\n" + 
			"                                                      and AC.SIZEDEFINITION_ID =\r\n" + 
			"                                                          RCBP.SIZEDEFINITION_LINK_ID\r\n" + 
			"                                                      and AC.FINISHINGMETHOD_ID is null -- finishingmethod null\r\n" + 
			"                                                    order by AL.PRIORITY,\r\n" + 
			"                                                             AL.SECTION,\r\n" + 
			"                                                             AL.LOCATION) X\r\n" + 
			"                                            where ROWNUM = 1)),\r\n" + 
			"        RCBP.SYSTEMUSER_ID = ?,\r\n" + 
			"        RCBP.TIMESTAMP = ?\r\n" + 
			"  where RCBP.ROUTECONTROL_ID = ?\r\n" + 
			"    and RCBP.TYPE = ?\r\n" + 
			"    and NVL(RCBP.QUANTITYPACKED, -1) < RCBP.QUANTITYTOBEPACKED");
		return sqlStatement.toString();
	}
	
	/**
	 * Sets the passive stock location of each type 4 row not fully packed to a picking location in
	 * a stockroom serving the route's plant that holds new-grade stock of the product and size, or
	 * null when there is none.
	 */
	public void populateStockLocationForOneWay(long routeControlID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Candidates are ordered by the serving priority of the stockroom, then by the largest
			// non-unique quantity, and the first is taken; finishing method and customer are not
			// used in the match.
			String sqlStatement = " update ROUTECONTROLBULKPACKING RCBP\r\n" + 
					"    set RCBP.PASSIVESTOCKLOCATION_ID =\r\n" + 
					"        (select Y.STOCKROOMLOCATION_ID\r\n" + 
					"           from (select SL.STOCKROOMLOCATION_ID\r\n" + 
					"                   from STOCKROOMLOCATION SL\r\n" + 
					"                   join LOCATIONTYPE LT\r\n" + 
					"                     on LT.LOCATIONTYPE_ID = SL.LOCATIONTYPE_ID\r\n" + 
					"                   join STOCKQUANTITY SQ\r\n" + 
					"                     on SQ.STOCKROOMLOCATION_ID = SL.STOCKROOMLOCATION_ID\r\n" + 
					"                   join STOCKRESERVATIONPERGRADE SRG\r\n" + 
					"                     on SRG.STOCKRESERVATIONPERGRADE_ID =\r\n" + 
					"                        SQ.STOCKRESERVATIONPERGRADE_ID\r\n" + 
					"                   join STOCKDEFINITIONPERITEM SDI\r\n" + 
					"                     on SDI.STOCKDEFINITIONPERITEM_ID =\r\n" + 
					"                        SRG.STOCKDEFINITIONPERITEM_ID\r\n" + 
					"                   join STOCKROOM SR\r\n" + 
					"                     on SR.STOCKROOM_ID = SDI.STOCKROOM_ID\r\n" + 
					"                   join STOCKROOMSSERVICINGBU SRSB\r\n" + 
					"                     on SRSB.STOCKROOM_ID = SR.STOCKROOM_ID\r\n" + 
					"                   join BUSINESSUNIT BU\r\n" + 
					"                     on BU.BUSINESSUNIT_ID = SRSB.BUSINESSUNIT_ID\r\n" + 
					"                   join QUALITYGRADE Q\r\n" + 
					"                     on Q.QUALITYGRADE_ID = SRG.QUALITYGRADE_ID, ROUTECONTROL RC\r\n" + 
					"                  where LT.PICKINGLOCATION = ?\r\n" + 
					"                    and Q.NEWGARMENT = ?\r\n" + 
					"                    and SL.STOCKROOM_ID = SDI.STOCKROOM_ID\r\n" + 
					"                    and RC.ROUTECONTROL_ID = RCBP.ROUTECONTROL_ID\r\n" + 
					"                    and BU.PLANT_ID = RC.PLANT_ID\r\n" + 
					"                    and SDI.PRODUCT_ID = RCBP.PRODUCT_LINK_ID\r\n" + 
					"                    and SDI.SIZEDEFINITION_ID = RCBP.SIZEDEFINITION_LINK_ID\r\n" + 
					"                  order by SRSB.PRIORITY asc, SQ.QTYNONUNIQUE desc) Y\r\n" + 
					"          where ROWNUM = 1), RCBP.SYSTEMUSER_ID = ?, RCBP.TIMESTAMP = ? \r\n" + 
					"  where RCBP.ROUTECONTROL_ID = ?\r\n" +
					"    and RCBP.TYPE = ?\r\n" + 					
					"    and NVL(RCBP.QUANTITYPACKED, -1) < RCBP.QUANTITYTOBEPACKED";
			
			stmt = con.prepareStatement(sqlStatement);

			int index = 1;
			stmt.setString(index ++, "Y"); // pickinglocation = true
			stmt.setString(index ++, "Y"); // newgarment = true
			stmt.setLong(index ++, getSession().getSysUserProfile().getID()); // systemuser_id
			stmt.setTimestamp(index ++, new Timestamp(System.currentTimeMillis()));
			// Restricts the update to the route control and type 4.
			stmt.setLong(index ++, routeControlID);
			stmt.setInt(index, 4);			
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
	
	/**
	 * Creates the route's extra-info row with status 1 or, for an existing row, moves status 3
	 * back to 2 while any quantity is still short; writer and time are updated in both cases.
	 */
	public void updateBulkPackingStatusInRouteControlExtraInfo(long routeControlID) throws ServerArchipelException {	
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The shortage per row is the unpacked part, capped so overpacking does not offset
			// other rows: rows of 5 with 3 packed and 2 with 4 packed give 2 + 0 = 2. When the
			// route has no bulk-packing rows the using query is empty and nothing is inserted or
			// updated.
			String sqlStatement = "    merge into ROUTECONTROLEXTRAINFO RCI\r\n" + 
					"    using (select RCBP.ROUTECONTROL_ID,\r\n" + 
					"                  sum(RCBP.QUANTITYTOBEPACKED -\r\n" + 
					"                      LEAST(NVL(RCBP.QUANTITYPACKED, 0),\r\n" + 
					"                            RCBP.QUANTITYTOBEPACKED)) TOTALSHORT\r\n" + 
					"             from ROUTECONTROLBULKPACKING RCBP\r\n" + 
					"            where RCBP.ROUTECONTROL_ID = ?\r\n" + 
					"            group by RCBP.ROUTECONTROL_ID) MERGEQUERY\r\n" + 
					"    on (RCI.ROUTECONTROL_ID = MERGEQUERY.ROUTECONTROL_ID)\r\n" + 
					"    when not matched then\r\n" + 
					"      insert\r\n" + 
					"        (ROUTECONTROL_ID, BULKPACKINGSTATUS, SYSTEMUSER_ID, TIMESTAMP)\r\n" + 
					"      values\r\n" + 
					"        (MERGEQUERY.ROUTECONTROL_ID,\r\n" + 
					"         ?, -- not started\r\n" + 
					"         ?,\r\n" + 
					"         ?)\r\n" + 
					"    when matched then\r\n" + 
					"      update\r\n" + 
					"         set RCI.BULKPACKINGSTATUS = case\r\n" + 
					"                                       when RCI.BULKPACKINGSTATUS = ? and MERGEQUERY.TOTALSHORT > 0 then\r\n" + 
					"                                        ? -- in progress  when originally completed\r\n" + 
					"                                       else\r\n" + 
					"                                        RCI.BULKPACKINGSTATUS -- leave untouched\r\n" + 
					"                                     end,\r\n" + 
					"             RCI.SYSTEMUSER_ID     = ?,\r\n" + 
					"             RCI.TIMESTAMP         = ?";
			stmt = con.prepareStatement(sqlStatement);

			int index = 1;
			// Binds: route control, insert status 1 with user and time, the compared status 3, the
			// new status 2, then user and time for the update.
			stmt.setLong(index ++, routeControlID);
			stmt.setInt(index ++, 1);
			stmt.setLong(index ++, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(index ++, new Timestamp(System.currentTimeMillis()));
			stmt.setInt(index ++, 3);
			stmt.setInt(index ++, 2);
			stmt.setLong(index++, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(index, new Timestamp(System.currentTimeMillis()));
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		} 
	}
	
	/**
	 * Records the packed quantity sent by the client for one row as is; a value below the quantity
	 * to be packed counts as short in updateBulkPackingStatusInRouteControlExtraInfo, and any
	 * non-null value keeps the row from deleteInactiveRows.
	 */
	@Override
	public void shortProduct(BPAShortageRequestDTO shortageRequestDTO) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int index = 1;
		try {
			String sqlStatement = "update ROUTECONTROLBULKPACKING RCBP\r\n" + 
					"   set RCBP.QUANTITYPACKED = ?, RCBP.SYSTEMUSER_ID = ?, RCBP.TIMESTAMP = ? \r\n" + 
					" where RCBP.ROUTECONTROLBULKPACKING_ID = ?\r\n";
			
			stmt = con.prepareStatement(sqlStatement);			
			stmt.setInt(index ++, shortageRequestDTO.getQuantityPacked());
			stmt.setLong(index ++, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(index ++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(index, shortageRequestDTO.getRouteControlBulkPackingID());
			stmt.executeUpdate();			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		} 
	}
	
	/**
	 * Tells whether the scanned primary ID belongs to a unique item lying in the active stock
	 * location assigned to this row; a row without an active location never matches.
	 */
	@Override
	public boolean isCorrectScannedIDCodeForRouteControlBulkPacking(String idCode, long routeControlBulkPackingID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "select 1\r\n" + 
					"  from ROUTECONTROLBULKPACKING T, UNIQUEITEM UI\r\n" + 
					" where T.ACTIVESTOCKLOCATION_ID = UI.ACTIVESTOCKLOCATION_ID\r\n" + 
					"   and T.ROUTECONTROLBULKPACKING_ID = ? \r\n" +
					"   and UI.PRIMARYID = ? \r\n";  
			
			stmt = con.prepareStatement(sqlStatement);			
			int index = 1;
			stmt.setLong(index ++, routeControlBulkPackingID);
			stmt.setString(index, idCode);
			rs = stmt.executeQuery();
			// One matching row is enough; the selected value itself is not read.
			if (rs.next())
				return true;
			return false;
		} catch (Exception e) {
			// If the handler returns instead of throwing, a failed check reports false.
			ExceptionHandlerServer.handle(e);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
	
	/**
	 * Tells whether the scanned item is an equivalent one for the row: same product, size,
	 * finishing method and related customer, in the stay returned by getStayID, regardless of
	 * where it is stored. A row with a null customer never matches.
	 */
	@Override
	public boolean isDifferentScannedIDCodeForRouteControlBulkPacking(String idCode, long routeControlBulkPackingID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "select 1\r\n" + 
					"  from ROUTECONTROLBULKPACKING T, UNIQUEITEM UI\r\n" + 
					" where T.ROUTECONTROLBULKPACKING_ID = ? \r\n" +					
					"   and UI.PRIMARYID = ? \r\n" +
					"   and UI.PRODUCT_ID = T.PRODUCT_LINK_ID\r\n" + 
					"   and UI.SIZEDEFINITION_ID = T.SIZEDEFINITION_LINK_ID\r\n" + 
					"   and UI.FINISHINGMETHOD_ID = T.FINISHINGMETHOD_ID\r\n" + 
					"   and UI.STAY_ID = ?\r\n" + 
					"   and T.CUSTOMER_LINK_ID = UI.RELATEDCUSTOMER_ID\r\n";
			
			stmt = con.prepareStatement(sqlStatement);			
			int index = 1;
			stmt.setLong(index ++, routeControlBulkPackingID);
			stmt.setString(index ++, idCode);
			// The stay ID is looked up on each call through AppServer with the default locale.
			stmt.setLong(index, AppServer.getInstance().getStayID(1, 34, Locale.getDefault()));

			rs = stmt.executeQuery();
			if (rs.next())
				return true;
			return false;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
	
	/**
	 * Marks one row as fully packed, rounding up to whole bundles: to-be-packed 7 with bundle size
	 * 3 gives CEIL(7 / 3) * 3 = 9, while bundle size 1 or less stores 7 unchanged.
	 */
	@Override
	public void fullyPackProduct(BPAFullyPackProductRequestDTO bpaFullyPackProductRequestDTO) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			// The division is evaluated in the database, so 7 / 3 is fractional before CEIL and
			// the result is a whole bundle count.
			String sqlStatement = "update ROUTECONTROLBULKPACKING RCBP\r\n" + 
					"   set RCBP.QUANTITYPACKED = case\r\n" + 
					"                               when RCBP.BUNDLESIZE > 1 then\r\n" + 
					"                                CEIL(RCBP.QUANTITYTOBEPACKED / RCBP.BUNDLESIZE) * RCBP.BUNDLESIZE\r\n" + 
					"                               else\r\n" + 
					"                                RCBP.QUANTITYTOBEPACKED\r\n" + 
					"                             end, RCBP.SYSTEMUSER_ID = ?, RCBP.TIMESTAMP = ?\r\n" + 
					" where RCBP.ROUTECONTROLBULKPACKING_ID = ?\r\n";				
			
			stmt = con.prepareStatement(sqlStatement);			
			int index = 1;
			stmt.setLong(index ++, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(index ++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(index, bpaFullyPackProductRequestDTO.getRouteControlBulkPackingID());
			stmt.executeUpdate();			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			// No result set is opened here, so only the statement is closed.
			DbUtils.close(stmt);
		} 
	}
	
	/**
	 * Reports whether every type 1 row of the route control has a packed quantity; a row shorted
	 * to any value, including 0, counts as done.
	 */
	@Override
	public boolean isPack1Finished(long routeControlId) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;				
		try {
			// Any type 1 row with null QUANTITYPACKED still waits for packing; a route without
			// type 1 rows returns true.
			String sqlStatement = "select 1\r\n" + 
					"  from ROUTECONTROLBULKPACKING RCBP\r\n" + 
					" where RCBP.ROUTECONTROL_ID = ?\r\n" + 
					"   and RCBP.TYPE = ?\r\n" + 
					"   and RCBP.QUANTITYPACKED is null";				
			
			stmt = con.prepareStatement(sqlStatement);			
			stmt.setLong(1, routeControlId);
			stmt.setInt(2, 1);
			rs = stmt.executeQuery();
			return !rs.next(); // if there is no result then pack 1 is finished
		} catch (Exception e) {
			// If the handler returns instead of throwing, a failed query reports the pack as not
			// finished.
			ExceptionHandlerServer.handle(e);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		} 
	}
	
}
