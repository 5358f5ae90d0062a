/*
 * Maps StockRoom objects to rows of STOCKROOM and answers stock queries over the stock definition,
 * grade reservation and stock quantity tables for the garment stock processes. The constructor
 * sets the insert, load, update, delete and row-lock statements that the PersistenceDelegate base
 * runs, and bindFields and read move the fields in the column order of TABLE_COLUMNS. The query
 * methods build SQL with ? markers and pass it, with the values in marker order, to the base
 * helpers rows, firstRow, column, id, ids and execute. stockSelection and nonUniqueOnLocation
 * build one where clause shared by the move stock queries and add its values to the caller's list.
 * SAME_BU_STOCKROOMS widens the transit and pick counts to every stockroom of one business unit.
 */
package obvatia.dal.garment;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.garment.DTOStockRoom;
import obvatia.bl.garment.LocationTypePerStockroom;
import obvatia.bl.garment.OOSRestriction;
import obvatia.bl.garment.ProductPerStock;
import obvatia.bl.garment.ProductSizeQuality;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockLabels;
import obvatia.bl.garment.StockQuantity;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomSupplier;
import obvatia.bl.garment.StockValueDTO;
import obvatia.bl.garment.StockroomOOSActions;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Supplier;
import obvatia.dal.PersistenceDelegate;
import obvatia.dto.msl.MSLStockRoomDTO;
import obvatia.dto.plant.DTOBusinessUnit;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * Persists StockRoom rows in STOCKROOM.
 */
@Repository
@Scope("prototype")
public class PDStockRoom extends PersistenceDelegate<StockRoom> implements IPDStockRoom {

	/**
	 * The table of the stockrooms; the constructor passes it to the base as ID_TABLE.
	 */
	static final String TABLE = "STOCKROOM";
	/**
	 * The column order shared by CREATE, LOAD, the list queries and read: read takes the columns
	 * in exactly this order, and bindFields must bind the seven after STOCKROOM_ID in this same
	 * order.
	 */
	static final String TABLE_COLUMNS = "STOCKROOM_ID, CODE, NAME, MANAGEDBYBU_ID, FIXEDSTOCKROOM, VOLUMECHECK, SYSTEMUSER_ID, TIMESTAMP";

	/**
	 * Sets the SQL the base class runs for a single stockroom. CREATE has eight markers, one per
	 * column of TABLE_COLUMNS. STORE lists the same seven fields as bindFields, in the same order,
	 * and ends with the ID marker, so one bindFields serves both statements. LOCK_AND_GET_UPD_INFO
	 * locks the row with for update while reading its last writer and time.
	 */
	public PDStockRoom() {
		ID_TABLE = TABLE;
		TABLE_FIELDS = TABLE_COLUMNS;
		CREATE = "insert into STOCKROOM (" + TABLE_COLUMNS + ") values (" + getParams(8) + ")";
		LOAD = "select " + TABLE_COLUMNS + " from STOCKROOM where STOCKROOM_ID = ?";
		STORE = "update STOCKROOM set CODE = ?, NAME = ?, MANAGEDBYBU_ID = ?, FIXEDSTOCKROOM = ?, VOLUMECHECK = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where STOCKROOM_ID = ?";
		REMOVE = "delete from STOCKROOM where STOCKROOM_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from STOCKROOM where STOCKROOM_ID = ? for update";
	}


	/**
	 * Binds the seven non-ID columns from col on and returns the next free index: starting at col
	 * 2 it binds 2 to 8 and returns 9, where STORE's ID marker follows. Booleans are written as
	 * 'Y' or 'N'. The user is the sysUserID argument, not the object's, and the timestamp is the
	 * current time, so every save restamps the row.
	 */
	@Override
	protected int bindFields(PreparedStatement stmt, StockRoom po, long sysUserID, int col) throws SQLException {
		stmt.setObject(col++, po.getCode());
		stmt.setObject(col++, po.getName());
		setRef(stmt, col++, po.getManagedByBU());
		stmt.setString(col++, po.isFixedStockroom() ? "Y" : "N");
		stmt.setString(col++, po.isVolumeCheck() ? "Y" : "N");
		stmt.setLong(col++, sysUserID);
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	/**
	 * Delegates to the static read so that row can read a stockroom without an instance of this
	 * class.
	 */
	@Override
	public int readDataIntoObject(ResultSet rs, StockRoom po, int startIndex) throws SQLException {
		return read(rs, po, startIndex);
	}

	/**
	 * Reads the eight columns of TABLE_COLUMNS from col on, in that order, and returns the index
	 * after the last one, so a caller can read further columns of a wider select after the
	 * stockroom's.
	 */
	static int read(ResultSet rs, StockRoom po, int col) throws SQLException {
		po.setID(rs.getLong(col++));
		po.setCode(rs.getString(col++));
		po.setName(rs.getString(col++));
		{ long id = rs.getLong(col++); po.setManagedByBU(id > 0 ? new BusinessUnit(id) : null); }
		// Only an exact "Y" reads as true; null, "N" or any other value reads as false, matching
		// the 'Y' and 'N' that bindFields writes.
		po.setFixedStockroom("Y".equals(rs.getString(col++)));
		po.setVolumeCheck("Y".equals(rs.getString(col++)));
		// The stored user and time are read back as they are, so the object shows the last save,
		// not the current reader.
		po.setSystemUserID(rs.getLong(col++));
		po.setTimestamp(rs.getTimestamp(col++));
		return col;
	}

	/**
	 * A null where clause from getSQLWhere means no filter, so every stockroom comes back;
	 * ordering by STOCKROOM_ID keeps the list in the same order between calls.
	 */
	@Override
	public ArrayList<StockRoom> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		return rows("select " + TABLE_COLUMNS + " from " + TABLE + (where != null ? " where " + where : "") + " order by STOCKROOM_ID", sc, PDStockRoom::row);
	}

	/** Property names map to the columns of the same name in upper case (ids and objects to NAME_ID). */
	@Override
	public String getDBColumnByProperty(String property) {
		// managedByBU is the only property whose column carries the _ID suffix; any other property
		// not listed falls to its upper-case form, so a property priority maps to PRIORITY.
		switch (property) {
		case "code":
			return "CODE";
		case "name":
			return "NAME";
		case "managedByBU":
			return "MANAGEDBYBU_ID";
		case "fixedStockroom":
			return "FIXEDSTOCKROOM";
		case "volumeCheck":
			return "VOLUMECHECK";
		default:
			return property.toUpperCase();
		}
	}

	/** The stockrooms managed by the business unit that manages the stockroom bound to the marker. */
	private static final String SAME_BU_STOCKROOMS = "(select S2.STOCKROOM_ID from STOCKROOM S2 where S2.MANAGEDBYBU_ID = (select S1.MANAGEDBYBU_ID from STOCKROOM S1 where S1.STOCKROOM_ID = ?))";

	/** The grade reservations with their stock definition, product, size and grade. */
	private static final String STOCK_FROM = " from STOCKRESERVATIONPERGRADE SRG, STOCKDEFINITIONPERITEM SDI, PRODUCT P, SIZEDEFINITION SD, QUALITYGRADE QG";

	/**
	 * The where clause over STOCK_FROM of the stock of a stockroom that the move stock selection
	 * names: product and size code ranges (from and to, each when given), the grade (1 new, 2 used,
	 * 4 defect, else all) and the owner (customer related or owned: the customer of the customer
	 * number; otherwise the general stock). Its values go into params.
	 */
	private static String stockSelection(long stockRoomID, String minProductCode, String maxProductCode, String minSizeCode, String maxSizeCode, int stockGrade,
			boolean customerRelated, boolean customerOwned, long customerNumber, List<Object> params) {
		// The joins tie each grade reservation to its stock definition, product, size and grade.
		// The stockroom marker always comes first, so stockRoomID is always the first value added
		// to params.
		StringBuilder sb = new StringBuilder(" where SDI.STOCKDEFINITIONPERITEM_ID = SRG.STOCKDEFINITIONPERITEM_ID and P.PRODUCT_ID = SDI.PRODUCT_ID"
				+ " and SD.SIZEDEFINITION_ID = SDI.SIZEDEFINITION_ID and QG.QUALITYGRADE_ID = SRG.QUALITYGRADE_ID and SDI.STOCKROOM_ID = ?");
		params.add(stockRoomID);
		// Each pair holds a condition and its value, and a null or empty code leaves that end of
		// the range open. For example, minProductCode "A", maxProductCode null, minSizeCode "" and
		// maxSizeCode "M" add only P.CODE >= ? and SD.CODE <= ?, and params gets "A" and then "M"
		// after the stockroom ID.
		String[][] ranges = { { "P.CODE >= ?", minProductCode }, { "P.CODE <= ?", maxProductCode }, { "SD.CODE >= ?", minSizeCode }, { "SD.CODE <= ?", maxSizeCode } };
		for (String[] range : ranges) {
			if (range[1] != null && !range[1].isEmpty()) {
				sb.append(" and ").append(range[0]);
				params.add(range[1]);
			}
		}
		// NVL counts a missing NEWGARMENT or DEFECTITEM flag as 'N'. Grade 1 needs NEWGARMENT 'Y'
		// and no defect, grade 2 needs neither flag, and grade 4 needs only the defect flag; any
		// other value, such as 0, adds no grade condition.
		if (stockGrade == 1) {
			sb.append(" and QG.NEWGARMENT = 'Y' and NVL(QG.DEFECTITEM, 'N') = 'N'");
		} else if (stockGrade == 2) {
			sb.append(" and NVL(QG.NEWGARMENT, 'N') = 'N' and NVL(QG.DEFECTITEM, 'N') = 'N'");
		} else if (stockGrade == 4) {
			sb.append(" and QG.DEFECTITEM = 'Y'");
		}
		// Either customer flag selects the stock definitions of the customer with that customer
		// number, with the ownership compared against customerOwned and a missing flag counted as
		// 'N'. A customer number that matches no customer makes the subquery null, so nothing
		// matches. When neither flag is set, only stock definitions without a customer qualify.
		if (customerRelated || customerOwned) {
			sb.append(" and SDI.CUSTOMER_ID = (select C.CUSTOMER_ID from CUSTOMER C where C.CUSTOMERNUMBER = ?) and NVL(SDI.CUSTOMEROWNED, 'N') = ?");
			params.add(customerNumber);
			params.add(customerOwned);
		} else {
			sb.append(" and SDI.CUSTOMER_ID is null");
		}
		return sb.toString();
	}

	/**
	 * The selection of stockSelection joined to the stock quantities on a location that hold
	 * non-unique stock: per location (perLocation) or in the grade reservation.
	 */
	private static String nonUniqueOnLocation(long stockRoomID, long locationID, String minProductCode, String maxProductCode, String minSizeCode, String maxSizeCode,
			int stockGrade, boolean customerRelated, boolean customerOwned, long customerNumber, boolean perLocation, List<Object> params) {
		// STOCKQUANTITY SQ is appended to the from list just ahead of the where clause, so a
		// caller must put STOCK_FROM directly in front of this result.
		String where = ", STOCKQUANTITY SQ" + stockSelection(stockRoomID, minProductCode, maxProductCode, minSizeCode, maxSizeCode, stockGrade,
				customerRelated, customerOwned, customerNumber, params);
		// The location marker follows all of stockSelection's markers, so its value is added after
		// theirs to keep params in marker order.
		params.add(locationID);
		// With perLocation, the non-unique quantity on this location's quantity row must be
		// positive; without it, the one on the grade reservation must be positive. In both cases
		// the reservation still needs a quantity row on the location.
		return where + " and SQ.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID and SQ.STOCKROOMLOCATION_ID = ?"
				+ (perLocation ? " and NVL(SQ.QTYNONUNIQUE, 0) > 0" : " and NVL(SRG.QTYNONUNIQUE, 0) > 0");
	}

	/** The row that rs stands on, read into a new StockRoom. */
	static StockRoom row(ResultSet rs) throws SQLException {
		// Reads from column 1, so the select must start with TABLE_COLUMNS.
		StockRoom po = new StockRoom();
		read(rs, po, 1);
		return po;
	}

	@Override
	public ArrayList getAllProductsPerStockRoom(long plantId, boolean newUsed, long locationTypeId, SelectionCriteria selectionCriteria, boolean useLocations) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllProductsPerStockRoom is not written yet");
	}

	@Override
	public PersistentObject getProductPerStockRoom(long plantId, boolean newUsed, long locationTypeId, long productId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getProductPerStockRoom is not written yet");
	}

	@Override
	public ArrayList getAllSizesPerStockRoom(ArrayList locationTypeIds, boolean newUsed) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllSizesPerStockRoom is not written yet");
	}

	@Override
	public long getActualStock(long plantId, long productId, long sizeId, long locationTypeId, boolean newUsed, boolean newUsedDefaultSupplier) throws ServerArchipelException {
		throw new UnsupportedOperationException("getActualStock is not written yet");
	}

	/**
	 * The sum runs over the quantity rows of the location joined to their reservation, definition
	 * and grade. NVL turns the null of an empty sum into 0, and an aggregate always returns one
	 * row, so get(0) exists. productID and sizeID are each bound twice, and a value of 0 or less
	 * makes its test true and drops that filter: productID 12 with sizeID 0 sums every size of
	 * product 12. newUsed is compared with 'N', so without it every grade counts.
	 */
	@Override
	public long getActualStockPerStandardLocation(long locationID, long productID, boolean newUsed, long sizeID) throws ServerArchipelException {
		// The items on stock at the location (unique, with modifications and non-unique), of one
		// product and size when given (> 0) and of the new grades only with newUsed.
		return ((Number) column("select NVL(sum(" + PDStockQuantity.ON_STOCK + "), 0)"
				+ " from STOCKQUANTITY SQ, STOCKRESERVATIONPERGRADE SRG, STOCKDEFINITIONPERITEM SDI, QUALITYGRADE QG"
				+ " where SQ.STOCKROOMLOCATION_ID = ? and SRG.STOCKRESERVATIONPERGRADE_ID = SQ.STOCKRESERVATIONPERGRADE_ID"
				+ " and SDI.STOCKDEFINITIONPERITEM_ID = SRG.STOCKDEFINITIONPERITEM_ID and QG.QUALITYGRADE_ID = SRG.QUALITYGRADE_ID"
				+ " and (? <= 0 or SDI.PRODUCT_ID = ?) and (? <= 0 or SDI.SIZEDEFINITION_ID = ?) and (? = 'N' or QG.NEWGARMENT = 'Y')",
				locationID, productID, productID, sizeID, sizeID, newUsed).get(0)).longValue();
	}

	@Override
	public ArrayList getAllStockRoomsServiceOneBUForCombo(BusinessUnit businessUnit) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllStockRoomsServiceOneBUForCombo is not written yet");
	}

	@Override
	public ArrayList getAllStockRoomsServicedByUserGroupAndStockroomForCombo(long userGroupId, long stockroomId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllStockRoomsServicedByUserGroupAndStockroomForCombo is not written yet");
	}

	/**
	 * businessUnit must not be null, because its ID is read for the query. returnAll is compared
	 * with 'Y' and, when set, turns off the ACTIVE test; a missing ACTIVE counts as active.
	 */
	@Override
	public ArrayList<StockRoom> getAllStockRoomsServicedByBUForCombo(BusinessUnit businessUnit, boolean returnAll, boolean withAlias) throws ServerArchipelException {
		// The stockrooms that the business unit services (manages), by code; without returnAll the
		// active ones only; withAlias shows each as "code - name".
		ArrayList<StockRoom> result = rows("select " + TABLE_COLUMNS + " from STOCKROOM where MANAGEDBYBU_ID = ? and (? = 'Y' or NVL(ACTIVE, 'Y') = 'Y') order by CODE",
				PDStockRoom::row, businessUnit.getID(), returnAll);
		// The alias changes only the names of the returned objects: code S01 with name Main
		// becomes "S01 - Main".
		if (withAlias) {
			for (StockRoom sr : result) {
				sr.setName(sr.getCode() + " - " + sr.getName());
			}
		}
		return result;
	}

	/**
	 * Returns null when no stock type has that ID, else the code from the first row.
	 */
	@Override
	public String getStockType(long locationTypeId) throws ServerArchipelException {
		// The code of the stock type.
		List<Object> codes = column("select CODE from STOCKTYPE where STOCKTYPE_ID = ?", locationTypeId);
		return codes.isEmpty() ? null : (String) codes.get(0);
	}

	@Override
	public void removeSupplier(long stockroomId, long supplierId) throws ServerArchipelException {
		throw new UnsupportedOperationException("removeSupplier is not written yet");
	}

	@Override
	public int canDeleteStockRoomSupplier(long stockroomId, long supplierId) throws ServerArchipelException {
		throw new UnsupportedOperationException("canDeleteStockRoomSupplier is not written yet");
	}

	@Override
	public ArrayList getStockRoomSuppliersPerProduct(long locationTypeId, long productId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getStockRoomSuppliersPerProduct is not written yet");
	}

	@Override
	public long getAvailableStock(long plantId, boolean newUsed, long productId, long sizeId, int reqStatusId, boolean includeNewUsedDefaultSupplier, boolean defaultLocation, boolean allowNotDefaultForDefaultLocation, long stockroomId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAvailableStock is not written yet");
	}

	@Override
	public long getAvailableStock(long plantId, boolean newUsed, long productId, long sizeId, int reqStatusId, boolean includeNewUsedDefaultSupplier, boolean defaultLocation, boolean allowNotDefaultForDefaultLocation, long stockroomId, int includeMovedIn, boolean includeMovedOut) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAvailableStock is not written yet");
	}

	@Override
	public ArrayList getPhysicalAndReservedStock(long plantId, boolean newUsed, long productId, long sizeId, int reqStatusId, boolean includeNewUsedDefaultSupplier, long stockroomId, long locationId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getPhysicalAndReservedStock is not written yet");
	}

	@Override
	public StockRoom getDefaultStockroomForReturnEmblem(long plantId, long sizeId, long productId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getDefaultStockroomForReturnEmblem is not written yet");
	}

	@Override
	public Long getTotalAvailableStock(long baseProductID, long sizeId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getTotalAvailableStock is not written yet");
	}

	/**
	 * Sorting by PRIORITY and then by ID makes equal priorities fall to the lowest STOCKROOM_ID,
	 * and firstRow keeps only that row.
	 */
	@Override
	public StockRoom getStockRoomWithHighestPriorityForBusinessUnit(long businessUnitId) throws ServerArchipelException {
		// Priority 1 is the highest.
		return firstRow("select " + TABLE_COLUMNS + " from STOCKROOM where MANAGEDBYBU_ID = ? order by PRIORITY, STOCKROOM_ID", PDStockRoom::row, businessUnitId);
	}

	@Override
	public StockRoom getStockRoomWithHigherPriorityForWOL(long productId, long workstationId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getStockRoomWithHigherPriorityForWOL is not written yet");
	}

	@Override
	public ArrayList getAllStockRoomsServicedByUserGroupForCombo(long userGroupId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllStockRoomsServicedByUserGroupForCombo is not written yet");
	}

	@Override
	public ArrayList getAllStockRoomsServicedByUserGroupForCombo(long userGroupsId, BusinessUnit businessUnit) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllStockRoomsServicedByUserGroupForCombo is not written yet");
	}

	/**
	 * The arguments reach stockSelection by position. plantId is the stockroom, newUsed and
	 * productStyleCode form the product code range, and productColorCode and productSizeCode the
	 * size code range. typeOfOrder is the grade, filterAvailableStock and newUsedDefaultSupplier
	 * are the customer relation and ownership, and suppliersId is the customer number.
	 */
	@Override
	public boolean getReservationForStock(long plantId, String newUsed, String productStyleCode, String productColorCode, String productSizeCode, int typeOfOrder, boolean filterAvailableStock, boolean newUsedDefaultSupplier, long suppliersId) throws ServerArchipelException {
		// MoveStockProcess passes the stockroom, the product and size code ranges, the grade (1 new,
		// 2 used, 4 defect, else all) and the customer relation of the stock: whether any of that
		// stock is reserved (ordered) for work orders.
		List<Object> params = new ArrayList<Object>();
		String where = stockSelection(plantId, newUsed, productStyleCode, productColorCode, productSizeCode, typeOfOrder,
				filterAvailableStock, newUsedDefaultSupplier, suppliersId, params);
		// Any reservation in the selection with a positive ordered quantity, unique or not, makes
		// the answer true; id yields the first such ID, and the test only checks that it is
		// positive.
		return id("select SRG.STOCKRESERVATIONPERGRADE_ID" + STOCK_FROM + where
				+ " and (NVL(SRG.QTYNONUNIQUEORDERED, 0) > 0 or NVL(SRG.QTYUNIQUEORDERED, 0) > 0)", params.toArray()) > 0;
	}

	/**
	 * Same as the two-argument form without the stock check.
	 */
	@Override
	public StockQuantity decreaseUniqueStock(long uniqueItemID) throws ServerArchipelException {
		return decreaseUniqueStock(uniqueItemID, false);
	}

	/**
	 * The row is read into an array holding the quantity row ID, whether the item has any
	 * modification (the subquery count is above 0), and the unique counters without and with
	 * modifications, with a missing counter read as 0. If several quantity rows match, firstRow
	 * uses only the first.
	 */
	@Override
	public StockQuantity decreaseUniqueStock(long uniqueItemID, boolean checkStockForRequests) throws ServerArchipelException {
		// The stock quantity of the unique item's reservation (stockroom of the location, product,
		// size, customer, ownership and grade of the item) on that location goes down by one unique
		// item (with modifications when the item has any). Returns that stock quantity, or null when
		// there is none (with checkStockForRequests: none that still holds a unique item).
		Object[] found = firstRow("select SQ.STOCKQUANTITY_ID, (select count(*) from UNIQUEITEMMODIFICATION M where M.UNIQUEITEM_ID = UI.UNIQUEITEM_ID),"
				+ " NVL(SQ.QTYUNIQUE, 0), NVL(SQ.QTYUNIQUEWITHMODIFICATIONS, 0)"
				+ " from UNIQUEITEM UI, UNIQUEITEMFIXEDINFO UIF, STOCKROOMLOCATION SRL, STOCKDEFINITIONPERITEM SDI, STOCKRESERVATIONPERGRADE SRG, STOCKQUANTITY SQ"
				+ " where UI.UNIQUEITEM_ID = ? and UIF.UNIQUEITEM_ID = UI.UNIQUEITEM_ID and SRL.STOCKROOMLOCATION_ID = UIF.STOCKROOMLOCATION_ID"
				+ " and SDI.STOCKROOM_ID = SRL.STOCKROOM_ID and SDI.PRODUCT_ID = UI.PRODUCT_ID and SDI.SIZEDEFINITION_ID = UI.SIZEDEFINITION_ID"
				+ " and NVL(SDI.CUSTOMER_ID, 0) = NVL(UI.RELATEDCUSTOMER_ID, 0) and NVL(SDI.CUSTOMEROWNED, 'N') = NVL(UI.CUSTOMEROWNED, 'N')"
				+ " and SRG.STOCKDEFINITIONPERITEM_ID = SDI.STOCKDEFINITIONPERITEM_ID and SRG.QUALITYGRADE_ID = UIF.QUALITYGRADE_ID"
				+ " and SQ.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID and SQ.STOCKROOMLOCATION_ID = SRL.STOCKROOMLOCATION_ID",
				rs -> new Object[] { rs.getLong(1), rs.getLong(2) > 0, rs.getLong(3), rs.getLong(4) }, uniqueItemID);
		if (found == null) {
			return null;
		}
		// found[1] picks the counter. An item with two modifications counts as modified, so
		// found[3], the QTYUNIQUEWITHMODIFICATIONS value, is checked and that column is decreased.
		// An item with none uses found[2] and QTYUNIQUE.
		boolean modified = (Boolean) found[1];
		// With the check, a counter at 0 or below returns null before anything is written.
		if (checkStockForRequests && (Long) found[modified ? 3 : 2] <= 0) {
			return null;
		}
		// The column name is one of two fixed names, which is why it can go into the SQL text
		// instead of a marker.
		String column = modified ? "QTYUNIQUEWITHMODIFICATIONS" : "QTYUNIQUE";
		// NVL treats a missing counter as 0 before subtracting one, and the row is restamped with
		// the current user and time.
		execute("update STOCKQUANTITY set " + column + " = NVL(" + column + ", 0) - 1, SYSTEMUSER_ID = ?, TIMESTAMP = ? where STOCKQUANTITY_ID = ?",
				getSysUserID(), new Timestamp(System.currentTimeMillis()), found[0]);
		// The row is read back after the update, so the returned object holds the decreased
		// counter and the new stamp.
		return firstRow("select " + PDStockQuantity.TABLE_COLUMNS + " from STOCKQUANTITY where STOCKQUANTITY_ID = ?", PDStockQuantity::row, found[0]);
	}

	@Override
	public ArrayList getProductsForProcessNonUniqueStock(long fromStockRoomID, long toStockRoomID, long fromLocationID, long toLocationID, String minProductCode, String maxProductCode, String minSizeCode, String maxSizeCode, int stockGrade, boolean customerRelated, boolean customerOwned, long customerNumber, boolean overflowLocation, boolean changeCustomerRelated, boolean changeCustomerOwned, long changeCustomerNumber, boolean nonUniquePerLocation) throws ServerArchipelException {
		// Per stock definition with non-unique stock on the from location its product and size (with
		// their codes), the quantity to move (as maximum new) and the quantity reserved of it for
		// work orders (as maximum used).
		List<Object> params = new ArrayList<Object>();
		// The select list has no markers before STOCK_FROM, so the values nonUniqueOnLocation adds
		// to params line up with the markers. The quantity to move sums the column that
		// nonUniqueOnLocation tests, per location or per grade reservation, across all grade
		// reservations of a stock definition. The grouping gives one row per stock definition,
		// sorted by product code and then size code.
		String sql = "select SDI.STOCKDEFINITIONPERITEM_ID, SDI.PRODUCT_ID, P.CODE, SDI.SIZEDEFINITION_ID, SD.CODE, "
				+ (nonUniquePerLocation ? "sum(NVL(SQ.QTYNONUNIQUE, 0))" : "sum(NVL(SRG.QTYNONUNIQUE, 0))") + ", sum(NVL(SRG.QTYNONUNIQUEORDERED, 0))"
				+ STOCK_FROM + nonUniqueOnLocation(fromStockRoomID, fromLocationID, minProductCode, maxProductCode, minSizeCode, maxSizeCode,
						stockGrade, customerRelated, customerOwned, customerNumber, nonUniquePerLocation, params)
				+ " group by SDI.STOCKDEFINITIONPERITEM_ID, SDI.PRODUCT_ID, P.CODE, SDI.SIZEDEFINITION_ID, SD.CODE order by P.CODE, SD.CODE";
		return rows(sql, rs -> {
			// Only IDs and codes are set on the stock definition, product and size; nothing else
			// of them is read.
			StockDefinitionPerItem sdi = new StockDefinitionPerItem(rs.getLong(1));
			Product product = new Product(rs.getLong(2));
			product.setCode(rs.getString(3));
			sdi.setProduct(product);
			SizeDefinition size = new SizeDefinition(rs.getLong(4));
			size.setCode(rs.getString(5));
			sdi.setSizeDefinition(size);
			sdi.setMaxQtyNew(rs.getLong(6));
			sdi.setMaxQtyUsed(rs.getLong(7));
			return sdi;
		}, params.toArray());
	}

	@Override
	public ArrayList getAllStockRoomsServicedByOrManagedByBU(long plantId, BusinessUnit businessUnit) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllStockRoomsServicedByOrManagedByBU is not written yet");
	}

	/**
	 * customerRelated is bound twice and customerNumber once. Because and binds tighter than or,
	 * the customer test means either the flag is set and the location belongs to the customer with
	 * that number, or the flag is not set and the location has no customer. With customerRelated
	 * false, a location assigned to any customer fails. A product defined per size also needs a
	 * STANDARDLOCATIONPERSIZE row for sizeID.
	 */
	@Override
	public boolean isValidLocation(long productID, long sizeID, long locationID, boolean customerRelated, long customerNumber) throws ServerArchipelException {
		// The location must be an active standard location of the product (for the size when it is
		// defined per size), of that customer or of none.
		return id("select SLP.STANDARDLOCATIONPERPRODUCT_ID from STANDARDLOCATIONPERPRODUCT SLP where SLP.STOCKROOMLOCATION_ID = ? and SLP.PRODUCT_ID = ?"
				+ " and NVL(SLP.ACTIVE, 'Y') = 'Y'"
				+ " and (? = 'Y' and SLP.CUSTOMER_ID = (select C.CUSTOMER_ID from CUSTOMER C where C.CUSTOMERNUMBER = ?) or ? = 'N' and NVL(SLP.CUSTOMER_ID, 0) = 0)"
				+ " and (NVL(SLP.DEFINEPERSIZE, 'N') = 'N' or exists (select 1 from STANDARDLOCATIONPERSIZE SLPZ"
				+ " where SLPZ.STANDARDLOCATIONPERPRODUCT_ID = SLP.STANDARDLOCATIONPERPRODUCT_ID and SLPZ.SIZEDEFINITION_ID = ?))",
				locationID, productID, customerRelated, customerNumber, customerRelated, sizeID) > 0;
	}

	/**
	 * Quantity rows where the on-stock expression plus the reservation's non-unique quantity is 0
	 * or less are left out. Two or more distinct locations give true, and one or none give false.
	 * The count covers every stockroom, since none is given.
	 */
	@Override
	public boolean isStoredInMultipleLocation(long productId, long sizeId) throws ServerArchipelException {
		// Whether the stock of the product and size lies on more than one location.
		return ((Number) column("select count(distinct SQ.STOCKROOMLOCATION_ID) from STOCKQUANTITY SQ, STOCKRESERVATIONPERGRADE SRG, STOCKDEFINITIONPERITEM SDI"
				+ " where SRG.STOCKRESERVATIONPERGRADE_ID = SQ.STOCKRESERVATIONPERGRADE_ID and SDI.STOCKDEFINITIONPERITEM_ID = SRG.STOCKDEFINITIONPERITEM_ID"
				+ " and SDI.PRODUCT_ID = ? and SDI.SIZEDEFINITION_ID = ?"
				+ " and " + PDStockQuantity.ON_STOCK + " + NVL(SRG.QTYNONUNIQUE, 0) > 0",
				productId, sizeId).get(0)).longValue() > 1;
	}

	/**
	 * distinct keeps each grade reservation once even when several of its quantity rows on the
	 * location match. The values go into params in marker order, as in
	 * getProductsForProcessNonUniqueStock, and the result is sorted by reservation ID.
	 */
	@Override
	public ArrayList getStockResForProcessNonUniqueStock(long fromStockRoomID, long toStockRoomID, long fromLocationID, long toLocationID, String minProductCode, String maxProductCode, String minSizeCode, String maxSizeCode, int stockGrade, boolean customerRelated, boolean customerOwned, long customerNumber, boolean overflowLocation, boolean changeCustomerRelated, boolean changeCustomerOwned, long changeCustomerNumber, boolean nonUniquePerLocation) throws ServerArchipelException {
		// The same selection as getProductsForProcessNonUniqueStock: the grade reservations with
		// non-unique stock on the from location (each with its stock definition).
		List<Object> params = new ArrayList<Object>();
		return rows("select distinct SRG.STOCKRESERVATIONPERGRADE_ID, SRG.STOCKDEFINITIONPERITEM_ID" + STOCK_FROM
				+ nonUniqueOnLocation(fromStockRoomID, fromLocationID, minProductCode, maxProductCode, minSizeCode, maxSizeCode,
						stockGrade, customerRelated, customerOwned, customerNumber, nonUniquePerLocation, params)
				+ " order by SRG.STOCKRESERVATIONPERGRADE_ID", rs -> {
					// Each reservation holds only its own ID and a stock definition with nothing
					// but its ID.
					StockReservationPerGrade srg = new StockReservationPerGrade(rs.getLong(1));
					srg.setStockDefinitionPerItem(new StockDefinitionPerItem(rs.getLong(2)));
					return srg;
				}, params.toArray());
	}

	@Override
	public void removeLocationTypeStockroom(long assemblyProductId, long componentProductId) throws ServerArchipelException {
		throw new UnsupportedOperationException("removeLocationTypeStockroom is not written yet");
	}

	@Override
	public LocationTypePerStockroom getLocationTypeStockroom(long sizeId, long locationTypeFromScreen) throws ServerArchipelException {
		throw new UnsupportedOperationException("getLocationTypeStockroom is not written yet");
	}

	@Override
	public ArrayList getAvailableLocationTypesStockroom(long stockroomId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAvailableLocationTypesStockroom is not written yet");
	}

	@Override
	public ArrayList getAllLocationTypesPerStockroom(long sizeId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllLocationTypesPerStockroom is not written yet");
	}

	@Override
	public ArrayList getAllLocationTypesPerStockroom(long sizeId, boolean onlyShowLocations) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllLocationTypesPerStockroom is not written yet");
	}

	/**
	 * count(*) always returns one row, 0 when the stockroom is not managed by that unit, so the
	 * test is > 0.
	 */
	@Override
	public boolean isBUServicingStockroom(long stockroomId, long businessUnitId) throws ServerArchipelException {
		// the business unit that manages the stockroom services it
		return id("select count(*) from STOCKROOM where STOCKROOM_ID = ? and MANAGEDBYBU_ID = ?", stockroomId, businessUnitId) > 0;
	}

	@Override
	public long insertUpdateLocationType(PersistentObject msg, long selectedTransmitterId, boolean returnStatusFinal, boolean submitToCIG) throws ServerArchipelException {
		throw new UnsupportedOperationException("insertUpdateLocationType is not written yet");
	}

	@Override
	public ArrayList getAllLocationTypesStockroom(long stockroomId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllLocationTypesStockroom is not written yet");
	}

	@Override
	public boolean existDefectItemsInStock(long stockRoomId) throws ServerArchipelException {
		throw new UnsupportedOperationException("existDefectItemsInStock is not written yet");
	}

	@Override
	public boolean canDeleteStockRoomLocationType(long sizeId, long stockroomId) throws ServerArchipelException {
		throw new UnsupportedOperationException("canDeleteStockRoomLocationType is not written yet");
	}

	@Override
	public ArrayList getAllStockRoomsByPriorities(SelectionCriteria selectionCriteria, BusinessUnit businessUnit, boolean setIconForManagedBy) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllStockRoomsByPriorities is not written yet");
	}

	@Override
	public ArrayList getAllStockRoomsLinkedToPlantAndUserForCombo(String plantCode, String allowMixedProduct, long plantLocationId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllStockRoomsLinkedToPlantAndUserForCombo is not written yet");
	}

	/**
	 * Values every lot, not only those still on stock.
	 */
	@Override
	public StockValueDTO getProductValue(ArrayList sizes, long sizeId) throws ServerArchipelException {
		return getProductValue(sizes, sizeId, false);
	}

	/**
	 * A null or empty list returns the bare DTO without any query, keeping its default method and
	 * price.
	 */
	@Override
	public StockValueDTO getProductValue(ArrayList sizes, long sizeId, boolean onlyOnStock) throws ServerArchipelException {
		// The stock room API passes the grade reservations (ProductSizeQuality) to value: the
		// valuation method of the grade of the first one, and its price: the oldest FIFO piece value
		// (with onlyOnStock of a lot still on stock) for FIFO (1), otherwise the current average
		// purchase price.
		StockValueDTO dto = new StockValueDTO();
		if (sizes == null || sizes.isEmpty()) {
			return dto;
		}
		// Only the first element is used, and it must be a ProductSizeQuality or the cast fails.
		long srgID = ((ProductSizeQuality) sizes.get(0)).getStockReservationPerGrade_ID();
		// A grade without a valuation method counts as 2, and through the isEmpty check so does an
		// unknown reservation; both lead to the average price.
		List<Object> method = column("select NVL(QG.STOCKVALUATIONMETHOD, 2) from STOCKRESERVATIONPERGRADE SRG, QUALITYGRADE QG"
				+ " where SRG.STOCKRESERVATIONPERGRADE_ID = ? and QG.QUALITYGRADE_ID = SRG.QUALITYGRADE_ID", srgID);
		dto.setStockValuationMethod(method.isEmpty() ? 2 : ((Number) method.get(0)).intValue());
		if (dto.getStockValuationMethod() == 1) {
			// onlyOnStock is compared with 'N', so without it every lot counts, and with it lots
			// whose actual stock is 0 or missing are skipped. Lots with the same date resolve to
			// the lowest ID. No lot, or a null piece value, gives 0.
			List<Object> value = column("select PIECEVALUE from STOCKVALUEFIFO where STOCKRESERVATIONPERGRADE_ID = ? and (? = 'N' or NVL(QTYACTUALSTOCK, 0) > 0)"
					+ " order by TRANSACTIONDATE, STOCKVALUEFIFO_ID", srgID, onlyOnStock);
			dto.setCalculationPrice(value.isEmpty() || value.get(0) == null ? 0 : ((Number) value.get(0)).doubleValue());
		} else {
			// determineCurrentAveragePurchasePrice reports failures as SQLException, which goes to
			// the handler; if the handler returns, the DTO keeps its default price.
			try {
				dto.setCalculationPrice(determineCurrentAveragePurchasePrice(srgID));
			} catch (SQLException e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return dto;
	}

	/**
	 * The markers take, in order, the stockroom inside SAME_BU_STOCKROOMS, then product, size,
	 * grade, uniquely coded, and customerID twice. With customerID -1 the first branch selects
	 * lines not owned by a customer. Any other value fails that branch and selects only lines
	 * owned by that customer, so 42 counts the owned lines of customer 42. Shipped minus received
	 * is summed, and the result is 0 when nothing matches, including when the stockroom has no
	 * managing unit and SAME_BU_STOCKROOMS matches nothing.
	 */
	@Override
	public long getTransitInOut(long stockRoomID, long customerID, long productID, long sizeID, long gradeID, boolean newUsed, boolean newUsedDefaultSupplier, int uniquelyCoded, boolean includeNewUsed) throws ServerArchipelException {
		// ReceiveItemsInStockProcessing passes (stockroom, customer or -1, product, size, grade,
		// new garment, -, uniquely coded 2 or not 0, -): the quantity shipped on stock transfers not
		// yet accepted out of the stockrooms managed by the business unit of the stockroom, of that
		// product, size, grade and owner, not received yet.
		return ((Number) column("select NVL(sum(NVL(L.QTYSHIPPED, 0) - NVL(L.QUANTITYRECEIVED, 0)), 0)"
				+ " from STOCKTRANSFERLINE L, STOCKTRANSFERHEADER H, WORKORDER W"
				+ " where H.STOCKTRANSFERHEADER_ID = L.STOCKTRANSFERHEADER_ID and NVL(H.ACCEPTED, 'N') = 'N'"
				+ " and W.WORKORDER_ID = H.STOCKDELIVERYWORKORDER_ID and W.PROCESSINGSTOCKROOM_ID in " + SAME_BU_STOCKROOMS
				+ " and L.PRODUCT_LINK_ID = ? and L.SIZEDEFINITION_LINK_ID = ? and L.QUALITYGRADE_ID = ? and NVL(L.UNIQUELYCODED, 0) = ?"
				+ " and (? = -1 and NVL(L.CUSTOMEROWNED, 'N') = 'N' or L.CUSTOMEROWNED = 'Y' and L.CUSTOMER_LINK_ID = ?)",
				stockRoomID, productID, sizeID, gradeID, uniquelyCoded, customerID, customerID).get(0)).longValue();
	}

	/**
	 * Only uniquelyCoded 2 counts unique items; any other value takes the non-unique path. Both
	 * paths follow getTransitInOut's customer rule, where -1 means stock not owned by a customer,
	 * and both reach the unit's stockrooms through SAME_BU_STOCKROOMS, whose marker takes
	 * stockRoomID first.
	 */
	@Override
	public long getPicked(long stockRoomID, long customerID, long productID, long sizeID, long gradeID, boolean newUsed, int uniquelyCoded, boolean includeNewUsedDefaultSupplier) throws ServerArchipelException {
		// ReceiveItemsInStockProcessing passes (stockroom, customer or -1, product, size, grade, new
		// garment, unique 2 or not 0, -): what is picked for work orders from the stockrooms managed
		// by the business unit of the stockroom and not issued yet, of that product, size, grade and
		// owner: the picked unique items (status 25 of the unique items) or the non-unique quantity
		// picked for the work order lines.
		if (uniquelyCoded == 2) {
			// A unique item counts when it lies on a location of one of those stockrooms and
			// carries the status with type UI and code 25.
			return ((Number) column("select count(*) from UNIQUEITEM UI, UNIQUEITEMFIXEDINFO UIF, STOCKROOMLOCATION SRL, STATUS S"
					+ " where UIF.UNIQUEITEM_ID = UI.UNIQUEITEM_ID and SRL.STOCKROOMLOCATION_ID = UIF.STOCKROOMLOCATION_ID and SRL.STOCKROOM_ID in " + SAME_BU_STOCKROOMS
					+ " and S.STATUS_ID = UI.STATUS_ID and S.STATUSTYPE = 'UI' and S.CODE = '25'"
					+ " and UI.PRODUCT_ID = ? and UI.SIZEDEFINITION_ID = ? and UIF.QUALITYGRADE_ID = ?"
					+ " and (? = -1 and NVL(UI.CUSTOMEROWNED, 'N') = 'N' or UI.CUSTOMEROWNED = 'Y' and UI.RELATEDCUSTOMER_ID = ?)",
					stockRoomID, productID, sizeID, gradeID, customerID, customerID).get(0)).longValue();
		}
		// For each pick list origin, the quantity not yet issued is summed over work order lines
		// whose work order is processed in one of those stockrooms; an empty sum gives 0.
		return ((Number) column("select NVL(sum(NVL(PLO.QUANTITY, 0) - NVL(PLO.QUANTITYISSUED, 0)), 0) from PICKLISTLINEORIGIN PLO, WORKORDERLINE WOL, WORKORDER W"
				+ " where WOL.WORKORDERLINE_ID = PLO.WORKORDERLINE_ID and W.WORKORDER_ID = WOL.WORKORDER_ID and W.PROCESSINGSTOCKROOM_ID in " + SAME_BU_STOCKROOMS
				+ " and WOL.PRODUCT_ID = ? and WOL.SIZEDEFINITION_ID = ? and WOL.QUALITYGRADE_ID = ?"
				+ " and (? = -1 and NVL(W.CUSTOMEROWNED, 'N') = 'N' or W.CUSTOMEROWNED = 'Y' and W.CUSTOMER_ID = ?)",
				stockRoomID, productID, sizeID, gradeID, customerID, customerID).get(0)).longValue();
	}

	@Override
	public long getAllocations(long productId, long sizeId, long stockroomId, long plantId, long filterAssemblingProductIdNotForPick, boolean newUsed, boolean useForPOBoxId, boolean allPlants) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllocations is not written yet");
	}

	/**
	 * Each StockRoomSupplier holds only a Supplier with its ID, and equal priorities are ordered
	 * by supplier ID.
	 */
	@Override
	public List<StockRoomSupplier> getAllSuppliers(long stockRoomId) throws ServerArchipelException {
		// the suppliers of the stockroom (STOCKROOMSUPPLIER), in their order of priority
		return rows("select SUPPLIER_ID from STOCKROOMSUPPLIER where STOCKROOM_ID = ? order by PRIORITY, SUPPLIER_ID", rs -> {
			StockRoomSupplier srs = new StockRoomSupplier();
			srs.setSupplier(new Supplier(rs.getLong(1)));
			return srs;
		}, stockRoomId);
	}

	/**
	 * Checks the same condition as isBUServicingStockroom. The arguments come business unit first,
	 * but the SQL wants the stockroom first, so they are bound in swapped order.
	 */
	@Override
	public boolean isBUManagedByStockroom(long businessUnitId, long stockroomId) throws ServerArchipelException {
		return id("select STOCKROOM_ID from STOCKROOM where STOCKROOM_ID = ? and MANAGEDBYBU_ID = ?", stockroomId, businessUnitId) > 0;
	}

	@Override
	public String getStockroomPassword(long stockroomId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getStockroomPassword is not written yet");
	}

	@Override
	public ArrayList getAllStockRoomsLinkedToPlant(Plant plant, int value) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllStockRoomsLinkedToPlant is not written yet");
	}

	@Override
	public ArrayList getAllStockRoomsTOM(int typeOfMovements, long plantId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllStockRoomsTOM is not written yet");
	}

	/**
	 * Calls the full form with business unit -1, which the <= 0 test turns into every business
	 * unit.
	 */
	@Override
	public StockRoom getDefaultStockroomForPLPC(long customerID, long productID, long sizeID, long finishingMethodID, long reasonCodeID, boolean newUsed) throws ServerArchipelException {
		return getDefaultStockroomForPLPC(customerID, productID, sizeID, finishingMethodID, reasonCodeID, newUsed, -1);
	}

	/**
	 * RANKING is, per stockroom, the lowest of 1 for a matching definition of the customer and 2
	 * for a general one; it is null when neither exists, and NVL turns that into 3. If stockroom A
	 * has only a general definition (2), B has the customer's (1) and C has none (3), B comes
	 * first whatever the priorities; equal ranks are decided by PRIORITY and then ID. Inactive
	 * stockrooms never take part. The outer select takes TABLE_COLUMNS from the S.* subquery, so
	 * row can read the result.
	 */
	@Override
	public StockRoom getDefaultStockroomForPLPC(long customerID, long productID, long sizeID, long finishingMethodID, long reasonCodeID, boolean newUsed, long businessUnitID) throws ServerArchipelException {
		// of the stockrooms managed by the business unit (all when none is given),
		// the one that holds a stock definition of the product and size for the customer, else one
		// of the general stock, else the one of the highest priority; null when there is none.
		return firstRow("select " + TABLE_COLUMNS + " from (select S.*, (select min(case when SDI.CUSTOMER_ID = ? then 1 else 2 end) from STOCKDEFINITIONPERITEM SDI"
				+ " where SDI.STOCKROOM_ID = S.STOCKROOM_ID and SDI.PRODUCT_ID = ? and SDI.SIZEDEFINITION_ID = ? and (SDI.CUSTOMER_ID = ? or SDI.CUSTOMER_ID is null)) RANKING"
				+ " from STOCKROOM S where (? <= 0 or S.MANAGEDBYBU_ID = ?) and NVL(S.ACTIVE, 'Y') = 'Y')"
				+ " order by NVL(RANKING, 3), PRIORITY, STOCKROOM_ID", PDStockRoom::row,
				customerID, productID, sizeID, customerID, businessUnitID, businessUnitID);
	}

	@Override
	public ArrayList getAllStockRoomsServicedByBUForCustomerProduct(long plantId, long customerPurchaseOrderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllStockRoomsServicedByBUForCustomerProduct is not written yet");
	}

	@Override
	public StockRoom getCodeAndName(long userId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getCodeAndName is not written yet");
	}

	@Override
	public ArrayList getAllStockLabels(boolean newUsed, long stockroomId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllStockLabels is not written yet");
	}

	/**
	 * The flag is bound twice. 'Y' keeps grades with NEWGARMENT 'Y', and 'N' keeps those without
	 * it, with a missing flag counted as 'N'. No stockroom is given, so products stocked in any
	 * stockroom qualify, each once and ordered by ID; a missing ACTIVE on the product counts as
	 * active.
	 */
	@Override
	public ArrayList<Long> getStockRoomPrintingStickers(boolean sizeId) throws ServerArchipelException {
		// The products whose receipt in a stockroom prints a reception sticker, as StockRoomProcessor
		// fills a stockroom's stock labels with them: the active products stocked with a new grade
		// (sizeId, the new stock) or with another grade (the used stock).
		return ids("select distinct SDI.PRODUCT_ID from STOCKDEFINITIONPERITEM SDI, STOCKRESERVATIONPERGRADE SRG, QUALITYGRADE QG, PRODUCT P"
				+ " where SRG.STOCKDEFINITIONPERITEM_ID = SDI.STOCKDEFINITIONPERITEM_ID and QG.QUALITYGRADE_ID = SRG.QUALITYGRADE_ID"
				+ " and (? = 'Y' and QG.NEWGARMENT = 'Y' or ? = 'N' and NVL(QG.NEWGARMENT, 'N') = 'N')"
				+ " and P.PRODUCT_ID = SDI.PRODUCT_ID and NVL(P.ACTIVE, 'Y') = 'Y' order by SDI.PRODUCT_ID", sizeId, sizeId);
	}

	/**
	 * Returns without a change when a label already exists, or when the stock definition lookup
	 * yields a negative value, which is how the code reads "no definition of the product in this
	 * stockroom".
	 */
	@Override
	public void fillTable(long productID, long stockRoomID) throws ServerArchipelException {
		// The stockroom's stock label of the product, without automatic printing, when the stockroom
		// stocks the product and has no label of it yet.
		if (id("select STOCKLABELS_ID from STOCKLABELS where STOCKROOM_ID = ? and PRODUCT_ID = ?", stockRoomID, productID) > 0
				|| id("select STOCKDEFINITIONPERITEM_ID from STOCKDEFINITIONPERITEM where STOCKROOM_ID = ? and PRODUCT_ID = ?", stockRoomID, productID) < 0) {
			return;
		}
		// The new ID comes from getTableNextID for STOCKLABELS; AUTOPRINT is fixed at 'N' and the
		// row is stamped with the current user and time.
		execute("insert into STOCKLABELS (STOCKLABELS_ID, STOCKROOM_ID, PRODUCT_ID, AUTOPRINT, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, 'N', ?, ?)",
				getTableNextID("STOCKLABELS"), stockRoomID, productID, getSysUserID(), new Timestamp(System.currentTimeMillis()));
	}

	@Override
	public void updateStockLabels(ArrayList deltaVector) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateStockLabels is not written yet");
	}

	@Override
	public ArrayList getEmptyStockLabels(boolean employeeId, long sizeId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getEmptyStockLabels is not written yet");
	}

	@Override
	public boolean isAutoPrintStockReceptionSticker(long poNumberId, String productCode, int qtyReceived, boolean printReception) throws ServerArchipelException {
		throw new UnsupportedOperationException("isAutoPrintStockReceptionSticker is not written yet");
	}

	/**
	 * Returns what id yields for the stockroom's PLANT_ID column.
	 */
	@Override
	public long getPlantForStockroom(long stockRoomId) throws ServerArchipelException {
		return id("select PLANT_ID from STOCKROOM where STOCKROOM_ID = ?", stockRoomId);
	}

	@Override
	public long getMinCustomerLinkID() throws ServerArchipelException {
		throw new UnsupportedOperationException("getMinCustomerLinkID is not written yet");
	}

	/**
	 * Unlike the combo variant, this returns active and inactive stockrooms alike, by code;
	 * businessUnit must not be null.
	 */
	@Override
	public ArrayList getAllStockRoomsManagedByBU(BusinessUnit businessUnit) throws ServerArchipelException {
		return rows("select " + TABLE_COLUMNS + " from STOCKROOM where MANAGEDBYBU_ID = ? order by CODE", PDStockRoom::row, businessUnit.getID());
	}

	@Override
	public boolean supplierProductDefined(long reservationsStockroomID, long customerOrderLineID) throws ServerArchipelException {
		throw new UnsupportedOperationException("supplierProductDefined is not written yet");
	}

	@Override
	public ArrayList<StockLabels> getAutoPrintPerStockroom(long stockroomId, String productCode) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAutoPrintPerStockroom is not written yet");
	}

	@Override
	public ArrayList getStockRoomAreaCodes(long locationTypeId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getStockRoomAreaCodes is not written yet");
	}

	@Override
	public long getDefaultStockRoomIDForPickListForPlant(long plantIDFromScreen,long plantID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getDefaultStockRoomIDForPickListForPlant is not written yet");
	}

	@Override
	public ArrayList getStockRoomsForPickListForPlant(long activePlantId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getStockRoomsForPickListForPlant is not written yet");
	}

	/**
	 * The update changes only an unlocked row, so a lock held by another workstation stays in
	 * place and that workstation is returned. A caller learns whether it got the lock by comparing
	 * the returned ID with its own. The update must run before the select so the select sees the
	 * new lock. The inner join also gives null when the stored ID names no workstation.
	 */
	@Override
	public Workstation getPRGenLockingWorkstation(long stockroomId, long workstationId) throws ServerArchipelException {
		// A stockroom not locked for the purchase requisition generation gets locked by the
		// workstation; the workstation that holds the lock (the caller's when it got it) is the
		// answer, null when the stockroom does not exist.
		execute("update STOCKROOM set PRGENLOCKINGWORKSTATION_ID = ? where STOCKROOM_ID = ? and PRGENLOCKINGWORKSTATION_ID is null", workstationId, stockroomId);
		// Only ID, code and description are filled in.
		return firstRow("select W.WORKSTATION_ID, W.CODE, W.DESCRIPTION from STOCKROOM S, WORKSTATION W"
				+ " where S.STOCKROOM_ID = ? and W.WORKSTATION_ID = S.PRGENLOCKINGWORKSTATION_ID", rs -> {
					Workstation ws = new Workstation(rs.getLong(1));
					ws.setCode(rs.getString(2));
					ws.setDescription(rs.getString(3));
					return ws;
				}, stockroomId);
	}

	@Override
	public void releaseStockRoomForPRGeneration(long stockroomId) throws ServerArchipelException {
		throw new UnsupportedOperationException("releaseStockRoomForPRGeneration is not written yet");
	}

	@Override
	public boolean isStockRegisterPicking(long stockroomId) throws ServerArchipelException {
		throw new UnsupportedOperationException("isStockRegisterPicking is not written yet");
	}

	@Override
	public ArrayList getProdPerStockRoomDefineSupp(long plantId, boolean newUsed, long locationTypeId, SelectionCriteria selectionCriteria, long defaultSupplierId, boolean useLocations) throws ServerArchipelException {
		throw new UnsupportedOperationException("getProdPerStockRoomDefineSupp is not written yet");
	}

	@Override
	public ArrayList getAllSizesPerStockPerNewUsedDefSupp(ArrayList locationTypeIds) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllSizesPerStockPerNewUsedDefSupp is not written yet");
	}

	@Override
	public boolean existsLowerGradeRequest(long plantId, boolean newUsed, long productId, long sizeId, int reqStatusId, boolean includeNewUsedDefaultSupplier, long stockroomId, long gradeId, ArrayList requirementStatus) throws ServerArchipelException {
		throw new UnsupportedOperationException("existsLowerGradeRequest is not written yet");
	}

	@Override
	public ArrayList<StockroomOOSActions> getAllStockroomOOSActions(long locationTypeId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllStockroomOOSActions is not written yet");
	}

	@Override
	public ArrayList getEmptyStockroomOOSActions(long locationTypeId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getEmptyStockroomOOSActions is not written yet");
	}

	@Override
	public ArrayList<OOSRestriction> getAllRestrictions(long sizeId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllRestrictions is not written yet");
	}

	@Override
	public void updateStockroomOOSActions(List stockroomOOSActions, boolean delete) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateStockroomOOSActions is not written yet");
	}

	@Override
	public void resetPOBoxQuantityCorrections(long stkRoomId) throws SQLException {
		throw new UnsupportedOperationException("resetPOBoxQuantityCorrections is not written yet");
	}

	@Override
	public void recalculatePrWoLinks() throws SQLException {
		throw new UnsupportedOperationException("recalculatePrWoLinks is not written yet");
	}

	/**
	 * The newest row wins, sorted by transaction date and then ID, both descending. A row without
	 * a customer matches a definition without one, since both sides fall back to 0. The base
	 * helpers raise ServerArchipelException, which is wrapped in an SQLException with the same
	 * message to fit the declared exception.
	 */
	@Override
	public double determineCurrentAveragePurchasePrice(long srgID) throws SQLException {
		// The average purchase price of the last valuation of the grade reservation's stockroom,
		// product, size, grade and owner; 0 when there is none.
		try {
			List<Object> price = column("select AV.AVGPURCHASEPRICE from STOCKVALUEAVGPP AV, STOCKRESERVATIONPERGRADE SRG, STOCKDEFINITIONPERITEM SDI"
					+ " where SRG.STOCKRESERVATIONPERGRADE_ID = ? and SDI.STOCKDEFINITIONPERITEM_ID = SRG.STOCKDEFINITIONPERITEM_ID"
					+ " and AV.STOCKROOM_ID = SDI.STOCKROOM_ID and AV.PRODUCT_LINK_ID = SDI.PRODUCT_ID and AV.SIZEDEFINITION_LINK_ID = SDI.SIZEDEFINITION_ID"
					+ " and AV.QUALITYGRADE_ID = SRG.QUALITYGRADE_ID and NVL(AV.CUSTOMER_LINK_ID, 0) = NVL(SDI.CUSTOMER_ID, 0)"
					+ " order by AV.TRANSACTIONDATE desc, AV.STOCKVALUEAVGPP_ID desc", srgID);
			return price.isEmpty() || price.get(0) == null ? 0 : ((Number) price.get(0)).doubleValue();
		} catch (ServerArchipelException e) {
			throw new SQLException(e.getMessage(), e);
		}
	}

	/**
	 * id yields the RESTRICTION value of the first matching row.
	 */
	@Override
	public long getStockroomOOSRestrictionForOOSAction(long stockRoomId, long stockRoomOOSActionsId) throws ServerArchipelException {
		// The restriction the stockroom sets for the out-of-stock action (2: restricted), -1 when it sets none.
		return id("select RESTRICTION from STOCKROOMOOSRESTRICTION where STOCKROOM_ID = ? and STOCKROOMOOSACTIONS_ID = ?",
				stockRoomId, stockRoomOOSActionsId);
	}

	@Override
	public long getStockroomLegalEntity(long orderingStockRoomId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getStockroomLegalEntity is not written yet");
	}

	/**
	 * The left join keeps a stockroom that has no managing business unit; getLong then yields 0
	 * for its ID and the code is null. A missing back-order setting reads as 0. An unknown
	 * stockroom raises ServerArchipelException instead of returning null.
	 */
	@Override
	public DTOStockRoom getStockroomInfoForWOReplenishment(long stockRoomID) throws ServerArchipelException {
		// The business unit that manages the stockroom (ID and code) and whether back orders count as available.
		DTOStockRoom dto = firstRow("select SR.MANAGEDBYBU_ID, BU.CODE, NVL(SR.BACKORDERSINAVAILABLECALC, 0) from STOCKROOM SR "
				+ "left join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = SR.MANAGEDBYBU_ID where SR.STOCKROOM_ID = ?", rs -> {
					DTOStockRoom d = new DTOStockRoom();
					d.setManagedByBUID(rs.getLong(1));
					d.setBusinessUnitCode(rs.getString(2));
					d.setBackOrdersInAvailableCalc(rs.getInt(3));
					return d;
				}, stockRoomID);
		if (dto == null) {
			throw new ServerArchipelException("Stockroom " + stockRoomID + " not found");
		}
		return dto;
	}

	@Override
	public ArrayList<StockroomOOSActions> getAllStockroomOOSActionsWithoutAdvancedPurchasing(long sizeId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllStockroomOOSActionsWithoutAdvancedPurchasing is not written yet");
	}

	@Override
	public boolean hasCheckInLocation(long plantId, int extensionPath) throws ServerArchipelException {
		throw new UnsupportedOperationException("hasCheckInLocation is not written yet");
	}

	@Override
	public ArrayList loadStockRoomForScreen(StockRoom stkRm) throws ServerArchipelException {
		throw new UnsupportedOperationException("loadStockRoomForScreen is not written yet");
	}

	@Override
	public int getSupplyChainPerGradeCategory(long plantID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getSupplyChainPerGradeCategory is not written yet");
	}

	@Override
	public StockRoom getOrderingStockRoomForCustomer(long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getOrderingStockRoomForCustomer is not written yet");
	}

	/**
	 * The inner join drops both a stockroom without a managing unit and an unknown stockroom. Both
	 * lead to the fallback DTO, whose only set field is ID -1.
	 */
	@Override
	public DTOBusinessUnit getManagedByBUForStockRoom(long activeStockRoomId) throws ServerArchipelException {
		// The business unit that manages the stock room (ID -1 when none, so no user has rights on it).
		DTOBusinessUnit dto = firstRow("select BU.BUSINESSUNIT_ID, BU.CODE, BU.DESCRIPTION from STOCKROOM S, BUSINESSUNIT BU "
				+ "where S.STOCKROOM_ID = ? and BU.BUSINESSUNIT_ID = S.MANAGEDBYBU_ID", rs -> {
					DTOBusinessUnit d = new DTOBusinessUnit();
					d.setID(rs.getLong(1));
					d.setCode(rs.getString(2));
					d.setDescription(rs.getString(3));
					return d;
				}, activeStockRoomId);
		if (dto == null) {
			dto = new DTOBusinessUnit();
			dto.setID(-1);
		}
		return dto;
	}

	@Override
	public List<ProductPerStock> getAllSizesNotInStockPerNewUsedDefSuppForExistingProduct(long productId,long stockroomId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllSizesNotInStockPerNewUsedDefSuppForExistingProduct is not written yet");
	}

	/**
	 * Returns what id yields for the first stockroom with that code.
	 */
	@Override
	public long getStockRoomByCode(String stockroomCode) throws ServerArchipelException {
		return id("select STOCKROOM_ID from STOCKROOM where CODE = ?", stockroomCode);
	}

	/**
	 * Lists only the plant's stockrooms that have a managing business unit, as IDs in ascending
	 * order.
	 */
	@Override
	public List<Long> getAllStockRoomsManagedByBUPerPlant(long plantId) throws ServerArchipelException {
		return ids("select STOCKROOM_ID from STOCKROOM where PLANT_ID = ? and MANAGEDBYBU_ID is not null order by STOCKROOM_ID", plantId);
	}

	/**
	 * A null ACTIVE counts as active. Each DTO takes only the stockroom's ID and name; the code is
	 * used only for ordering.
	 */
	@Override
	public List<MSLStockRoomDTO> getAllStockroomsForMSL() throws ServerArchipelException {
		// Active stockrooms by code, for the mat shipment list app to choose from and to ship to.
		List<MSLStockRoomDTO> result = new ArrayList<>();
		for (StockRoom sr : rows("select " + TABLE_COLUMNS + " from STOCKROOM where ACTIVE is null or ACTIVE = 'Y' order by CODE", PDStockRoom::row)) {
			MSLStockRoomDTO dto = new MSLStockRoomDTO(sr.getID());
			dto.setName(sr.getName());
			result.add(dto);
		}
		return result;
	}

}
