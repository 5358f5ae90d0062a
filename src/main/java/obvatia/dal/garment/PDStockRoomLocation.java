/*
 * Maps StockRoomLocation objects to rows of STOCKROOMLOCATION and answers lookups about locations.
 * The constructor fills the inherited insert, load, update, delete and lock statements. bindFields
 * writes an object's fields into statement parameters, and read pulls them back in the same column
 * order, so TABLE_COLUMNS, bindFields, read and the STORE statement must change together. Finder
 * methods select TABLE_COLUMNS first and map each row through row, or return a single id or number
 * through the inherited id, firstRow, rows and column helpers.
 */
package obvatia.dal.garment;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import obvatia.bl.garment.LocationType;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.dal.PersistenceDelegate;
import obvatia.dto.DTONumber;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * Persists StockRoomLocation rows in STOCKROOMLOCATION.
 */
@Repository
@Scope("prototype")
public class PDStockRoomLocation extends PersistenceDelegate<StockRoomLocation> implements IPDStockRoomLocation {

	/**
	 * Also used as the id table name, and appended to the from clause in getCollection.
	 */
	static final String TABLE = "STOCKROOMLOCATION";
	/**
	 * Eleven columns, starting with the id, in the order read consumes them. bindFields fills the
	 * ten after the id in the same order, and STORE names those ten before its where clause, so a
	 * column added here has to be added in all three places and counted in getParams in the
	 * constructor.
	 */
	static final String TABLE_COLUMNS = "STOCKROOMLOCATION_ID, AREACODE, LOCATIONCODE, NOOFITEMSSTOCKED, ROWCODE, LOCATIONTYPE_ID, STOCKROOM_ID, VOLUME, MAKEEMPTY, SYSTEMUSER_ID, TIMESTAMP";

	public PDStockRoomLocation() {
		ID_TABLE = TABLE;
		TABLE_FIELDS = TABLE_COLUMNS;
		// getParams(11) supplies one value placeholder per column of TABLE_COLUMNS, so the count
		// has to track that list.
		CREATE = "insert into STOCKROOMLOCATION (" + TABLE_COLUMNS + ") values (" + getParams(11) + ")";
		LOAD = "select " + TABLE_COLUMNS + " from STOCKROOMLOCATION where STOCKROOMLOCATION_ID = ?";
		STORE = "update STOCKROOMLOCATION set AREACODE = ?, LOCATIONCODE = ?, NOOFITEMSSTOCKED = ?, ROWCODE = ?, LOCATIONTYPE_ID = ?, STOCKROOM_ID = ?, VOLUME = ?, MAKEEMPTY = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where STOCKROOMLOCATION_ID = ?";
		REMOVE = "delete from STOCKROOMLOCATION where STOCKROOMLOCATION_ID = ?";
		// The for update clause locks the row for the surrounding transaction while it reads the
		// user and time written by the last bindFields.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from STOCKROOMLOCATION where STOCKROOMLOCATION_ID = ? for update";
	}


	/**
	 * Binds the ten columns after the id, starting at col, and returns the next free index: with
	 * col = 1 it returns 11. TIMESTAMP gets the current time, not the object's timestamp, and
	 * MAKEEMPTY is stored as Y or N. The count and the volume are written with setLong, so they
	 * are never NULL.
	 */
	@Override
	protected int bindFields(PreparedStatement stmt, StockRoomLocation po, long sysUserID, int col) throws SQLException {
		stmt.setObject(col++, po.getAreaCode());
		stmt.setObject(col++, po.getLocationCode());
		stmt.setLong(col++, po.getNoOfItemsStocked());
		stmt.setObject(col++, po.getRowCode());
		setRef(stmt, col++, po.getLocationType());
		setRef(stmt, col++, po.getStockRoom());
		stmt.setLong(col++, po.getVolume());
		stmt.setString(col++, po.isMakeEmpty() ? "Y" : "N");
		stmt.setLong(col++, sysUserID);
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	/**
	 * Delegates to read so that a select which puts these columns after others can start at
	 * startIndex.
	 */
	@Override
	public int readDataIntoObject(ResultSet rs, StockRoomLocation po, int startIndex) throws SQLException {
		return read(rs, po, startIndex);
	}

	/**
	 * Reads the eleven columns from col onward and returns the index after the last one: from col
	 * = 1 it returns 12. getLong yields 0 for SQL NULL, so a missing LOCATIONTYPE_ID or
	 * STOCKROOM_ID reads as 0 and leaves the reference null. A positive id gives a new object that
	 * carries only that id. MAKEEMPTY is true only for exactly Y; N, NULL and any other text give
	 * false.
	 */
	static int read(ResultSet rs, StockRoomLocation po, int col) throws SQLException {
		po.setID(rs.getLong(col++));
		po.setAreaCode(rs.getString(col++));
		po.setLocationCode(rs.getString(col++));
		po.setNoOfItemsStocked(rs.getLong(col++));
		po.setRowCode(rs.getString(col++));
		{ long id = rs.getLong(col++); po.setLocationType(id > 0 ? new LocationType(id) : null); }
		{ long id = rs.getLong(col++); po.setStockRoom(id > 0 ? new StockRoom(id) : null); }
		po.setVolume(rs.getLong(col++));
		po.setMakeEmpty("Y".equals(rs.getString(col++)));
		po.setSystemUserID(rs.getLong(col++));
		po.setTimestamp(rs.getTimestamp(col++));
		return col;
	}

	@Override
	public ArrayList<StockRoomLocation> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// When getSQLWhere gives null, the select has no where clause and returns every row,
		// ordered by id.
		String where = getSQLWhere(sc);
		return rows("select " + TABLE_COLUMNS + " from " + TABLE + (where != null ? " where " + where : "") + " order by STOCKROOMLOCATION_ID", sc, PDStockRoomLocation::row);
	}

	/** Property names map to the columns of the same name in upper case (ids and objects to NAME_ID). */
	@Override
	public String getDBColumnByProperty(String property) {
		// Properties not listed fall to the default; for example, timestamp becomes TIMESTAMP.
		switch (property) {
		case "areaCode":
			return "AREACODE";
		case "locationCode":
			return "LOCATIONCODE";
		case "noOfItemsStocked":
			return "NOOFITEMSSTOCKED";
		case "rowCode":
			return "ROWCODE";
		case "locationType":
			return "LOCATIONTYPE_ID";
		case "stockRoom":
			return "STOCKROOM_ID";
		case "volume":
			return "VOLUME";
		case "makeEmpty":
			return "MAKEEMPTY";
		default:
			return property.toUpperCase();
		}
	}

	/** The row that rs stands on, read into a new StockRoomLocation. */
	static StockRoomLocation row(ResultSet rs) throws SQLException {
		// Starting at index 1 relies on the select listing TABLE_COLUMNS first and in order, as
		// every query in this class that maps through here does.
		StockRoomLocation po = new StockRoomLocation();
		read(rs, po, 1);
		return po;
	}

	/**
	 * A correlated subquery sums the on-stock expression of PDStockQuantity over the location's
	 * STOCKQUANTITY rows. NVL turns the null sum of a location with no such rows into 0. The
	 * DTONumber gets the id, that total and LOCATIONCODE, in that order.
	 */
	@Override
	public DTONumber getUsedVolume(long stockRoomLocationID) throws obvatia.exceptions.ServerArchipelException {
		// The location (id) with the items stocked on it (number: unique, with modifications and
		// non-unique) and its location code (name).
		return firstRow("select SRL.STOCKROOMLOCATION_ID, NVL((select sum(" + PDStockQuantity.ON_STOCK + ")"
				+ " from STOCKQUANTITY SQ where SQ.STOCKROOMLOCATION_ID = SRL.STOCKROOMLOCATION_ID), 0), SRL.LOCATIONCODE from STOCKROOMLOCATION SRL"
				+ " where SRL.STOCKROOMLOCATION_ID = ?", rs -> new DTONumber(rs.getLong(1), rs.getLong(2), rs.getString(3)), stockRoomLocationID);
	}

	/**
	 * Each quantity is coalesced before adding because NULL plus a number is NULL in SQL, and NVL
	 * gives 0 when the location has no rows at all. Example: rows (QTYNONUNIQUE 3, QTYUNIQUE null)
	 * and (2, 1) give 5 when unique items are excluded, and 3 + 2 + 1 = 6 when they are included.
	 */
	@Override
	public long getUsedVolume(long stockRoomLocationID, boolean excludeUniqueItems) throws obvatia.exceptions.ServerArchipelException {
		// The number of items stocked on the location: its non-unique quantities, plus the unique
		// items unless excluded.
		return id("select NVL(sum(coalesce(QTYNONUNIQUE, 0)" + (excludeUniqueItems ? "" : " + coalesce(QTYUNIQUE, 0)")
				+ "), 0) from STOCKQUANTITY where STOCKROOMLOCATION_ID = ?", stockRoomLocationID);
	}

	@Override
	public ArrayList getAllStockRoomLocationRows(obvatia.util.SelectionCriteria identifiers) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException("getAllStockRoomLocationRows is not written yet");
	}

	@Override
	public boolean areLocationsStillValid(obvatia.util.SelectionCriteria identifiers, ArrayList wantedLocationIDs) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException("areLocationsStillValid is not written yet");
	}

	@Override
	public ArrayList<StockRoomLocation> getAvailableLocations(obvatia.util.SelectionCriteria identifiers, boolean uniqueOnly) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException("getAvailableLocations is not written yet");
	}

	@Override
	public ArrayList getAvailableStandardLocations(long stockRoomID, boolean uniqueOnly, long productID, boolean rental) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException("getAvailableStandardLocations is not written yet");
	}

	@Override
	public ArrayList getAllStockRoomLocationLocations(obvatia.util.SelectionCriteria identifiers) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException("getAllStockRoomLocationLocations is not written yet");
	}

	/**
	 * All three codes must match exactly. A null areaID or locationCode matches no row, since =
	 * with NULL is never true in SQL.
	 */
	@Override
	public long getStockRoomLocationID(long stockRoomID, String areaID, String locationCode) throws obvatia.exceptions.ServerArchipelException {
		return id("select STOCKROOMLOCATION_ID from STOCKROOMLOCATION where STOCKROOM_ID = ? and AREACODE = ? and LOCATIONCODE = ?", stockRoomID, areaID, locationCode);
	}

	@Override
	public StockDefinitionPerItem getSDIFromStockRoomLocation(long stockRoomLocationID) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException("getSDIFromStockRoomLocation is not written yet");
	}

	@Override
	public ArrayList getAllStockRoomLocationWithSPL(obvatia.util.SelectionCriteria identifiers) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException("getAllStockRoomLocationWithSPL is not written yet");
	}

	@Override
	public ArrayList getAllStockRoomLocationsForMoveStockWithinStockRoom(long stockRoomID, long productTypeID, String areaCode, boolean uniqueItems, long customerID, ArrayList stdLocations, boolean fromSTD, boolean onlyStdLocFlag, long exceptLoc, long selectedLoc) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException("getAllStockRoomLocationsForMoveStockWithinStockRoom is not written yet");
	}

	@Override
	public int canDeleteStockRoomLocation(long stockRoomLocationID) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException("canDeleteStockRoomLocation is not written yet");
	}

	@Override
	public long getUsedVolumNonUniqueSQ(long stockRoomLocationID) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException("getUsedVolumNonUniqueSQ is not written yet");
	}

	@Override
	public ArrayList getStockRoomLocationTruck(long customerID, long stockRoomID) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException("getStockRoomLocationTruck is not written yet");
	}

	@Override
	public ArrayList getStockRoomLocationsWithQty(long customerID, long productTypeID) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException("getStockRoomLocationsWithQty is not written yet");
	}

	/**
	 * Reads the same full row as getStockRoomLocationForUI.
	 */
	@Override
	public StockRoomLocation getStockRoomLocationForRouteControl(long stockRoomLocationID) throws obvatia.exceptions.ServerArchipelException {
		return getStockRoomLocationForUI(stockRoomLocationID);
	}

	@Override
	public StockRoomLocation getStockRoomLocationsUI(long customerID, long stockRoomID, long productTypeID, long sizeDefinitionID, boolean unique, String finishingMethodCode) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException("getStockRoomLocationsUI is not written yet");
	}

	@Override
	public long getLocationTypeFromStockRoomLocation(long stockRoomLocationID) throws obvatia.exceptions.ServerArchipelException {
		return id("select LOCATIONTYPE_ID from STOCKROOMLOCATION where STOCKROOMLOCATION_ID = ?", stockRoomLocationID);
	}

	@Override
	public void disconnectProductsFromLocation(long stockRoomLocationID) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException("disconnectProductsFromLocation is not written yet");
	}

	@Override
	public ArrayList getAvailableLocations(obvatia.util.SelectionCriteria identifiers, boolean uniqueOnly, ArrayList productIDs, boolean rental) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException("getAvailableLocations is not written yet");
	}

	/**
	 * Joins the location to its stock room and returns the business unit that manages that room.
	 */
	@Override
	public long getBUFromStockRoomLocation(long stockRoomLocationID) throws obvatia.exceptions.ServerArchipelException {
		return id("select SR.MANAGEDBYBU_ID from STOCKROOM SR, STOCKROOMLOCATION SRL where SRL.STOCKROOM_ID = SR.STOCKROOM_ID and SRL.STOCKROOMLOCATION_ID = ?", stockRoomLocationID);
	}

	/**
	 * Coalescing both sides to a blank lets a null areaCode match rows whose AREACODE is NULL,
	 * which a plain = would never do; it also makes NULL and a single blank equal. rackCode is
	 * compared with LOCATIONCODE. Ordering by id makes the lowest id come first when several rows
	 * match.
	 */
	@Override
	public StockRoomLocation getStockRoomLocation(long stockRoomID, String areaCode, String rackCode) throws obvatia.exceptions.ServerArchipelException {
		// The location (rack) code within the area of the stock room, or null.
		return firstRow("select " + TABLE_COLUMNS + " from STOCKROOMLOCATION where STOCKROOM_ID = ? and coalesce(AREACODE, ' ') = coalesce(?, ' ')"
				+ " and LOCATIONCODE = ? order by STOCKROOMLOCATION_ID", PDStockRoomLocation::row, stockRoomID, areaCode, rackCode);
	}

	/**
	 * The bind values follow the placeholders in order: stock room, row code, location code, area
	 * code. Example: rowCode null and areaCode A1 match a row with ROWCODE NULL and AREACODE A1,
	 * but not one with ROWCODE R2.
	 */
	@Override
	public StockRoomLocation getStockRoomLocation(long stockRoomID, String rowCode, String locationCode, String areaCode) throws obvatia.exceptions.ServerArchipelException {
		// Callers (the stock room API) pass row, location and area codes: the location of the stock
		// room with those codes (a missing row or area matches an empty one), or null.
		return firstRow("select " + TABLE_COLUMNS + " from STOCKROOMLOCATION where STOCKROOM_ID = ? and coalesce(ROWCODE, ' ') = coalesce(?, ' ')"
				+ " and LOCATIONCODE = ? and coalesce(AREACODE, ' ') = coalesce(?, ' ') order by STOCKROOMLOCATION_ID", PDStockRoomLocation::row,
				stockRoomID, rowCode, locationCode, areaCode);
	}

	@Override
	public StockRoomLocation getStockRoomLocationFromUniqueID(long stockRoomID, String uniqueItemID) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException("getStockRoomLocationFromUniqueID is not written yet");
	}

	@Override
	public boolean checkLocationTypeForStockRoomLocation(long stockRoomID, String location) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException("checkLocationTypeForStockRoomLocation is not written yet");
	}

	@Override
	public ArrayList getAllAreasForStockRoomLocation(obvatia.util.SelectionCriteria identifiers) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException("getAllAreasForStockRoomLocation is not written yet");
	}

	@Override
	public String getMinAreaCodeForStock(long stockroomID) throws obvatia.exceptions.ServerArchipelException {
		// min returns a single row even for a stock room with no locations, with NULL in it, so
		// null comes back then, and also when every area code is NULL. The isEmpty check guards
		// against an empty list.
		List<Object> l = column("select min(AREACODE) from STOCKROOMLOCATION where STOCKROOM_ID = ?", stockroomID);
		return l.isEmpty() ? null : (String) l.get(0);
	}

	@Override
	public boolean isAreaCodeForStockRoomID(long stockroomID, String areaCode) throws obvatia.exceptions.ServerArchipelException {
		// True when a matching location id is positive. A null areaCode matches no row, because =
		// with NULL is never true in SQL.
		return id("select STOCKROOMLOCATION_ID from STOCKROOMLOCATION where STOCKROOM_ID = ? and AREACODE = ?", stockroomID, areaCode) > 0;
	}

	@Override
	public StockRoomLocation getStockRoomLocationForUI(long stockRoomLocationID) throws obvatia.exceptions.ServerArchipelException {
		// Loads the single location with that id through row.
		return firstRow("select " + TABLE_COLUMNS + " from STOCKROOMLOCATION where STOCKROOMLOCATION_ID = ?", PDStockRoomLocation::row, stockRoomLocationID);
	}

	/**
	 * read overwrites every field of object, the id and timestamp included, with the row found by
	 * the object's own id.
	 */
	@Override
	public void loadStockRoomLocation(StockRoomLocation object, obvatia.util.SelectionCriteria identifiers) throws obvatia.exceptions.ServerArchipelException {
		// The receipt reads the row, location and area codes of the location (by the object's id)
		// for its history; the criteria name the location and the product received.
		firstRow("select " + TABLE_COLUMNS + " from STOCKROOMLOCATION where STOCKROOMLOCATION_ID = ?", rs -> read(rs, object, 1), object.getID());
	}

	@Override
	public StockRoomLocation getStandardStockRoomLocation(long stockRoomID, String areaCode) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException("getStandardStockRoomLocation is not written yet");
	}

	@Override
	public ArrayList<StockRoomLocation> getStandardStockLocationsForCheckInPanel(long stockRoomID) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException("getStandardStockLocationsForCheckInPanel is not written yet");
	}

	/**
	 * Joins each location to its type and keeps those whose type has CHECKINLOCATION = Y. Ordering
	 * by id puts the lowest matching id first when a stock room has several.
	 */
	@Override
	public long getCheckInStockRoomLocation(long stockRoomID) throws obvatia.exceptions.ServerArchipelException {
		// The check-in location of the stockroom (of a location type that is a check-in location),
		// where back orders are received; -1 when none.
		return id("select SRL.STOCKROOMLOCATION_ID from STOCKROOMLOCATION SRL, LOCATIONTYPE LT where SRL.STOCKROOM_ID = ?"
				+ " and LT.LOCATIONTYPE_ID = SRL.LOCATIONTYPE_ID and LT.CHECKINLOCATION = 'Y' order by SRL.STOCKROOMLOCATION_ID", stockRoomID);
	}

	@Override
	public StockRoomLocation getStandardStockRoomLocationForProduct(long customerID, long productID, long fmID, long sizeID, boolean rental) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException("getStandardStockRoomLocationForProduct is not written yet");
	}

	/**
	 * The replace prefixes every column with the alias, so STOCKROOMLOCATION_ID, AREACODE becomes
	 * SRL.STOCKROOMLOCATION_ID, SRL.AREACODE and so on. This keeps the TABLE_COLUMNS order that
	 * row expects. The joins walk from location to stock room, to managing business unit, to
	 * plant, matched on the plant's CODE.
	 */
	@Override
	public List<StockRoomLocation> checkStockRoomLocationUniqueID(String uniqueID, String plantCode) throws ServerArchipelException {
		// The locations with that unique ID in the stockrooms managed by the plant's business units.
		return rows("select " + "SRL." + TABLE_COLUMNS.replace(", ", ", SRL.") + " from STOCKROOMLOCATION SRL, STOCKROOM S, BUSINESSUNIT BU, PLANT P"
				+ " where SRL.UNIQUEID = ? and S.STOCKROOM_ID = SRL.STOCKROOM_ID and BU.BUSINESSUNIT_ID = S.MANAGEDBYBU_ID and P.PLANT_ID = BU.PLANT_ID"
				+ " and P.CODE = ? order by SRL.STOCKROOMLOCATION_ID", PDStockRoomLocation::row, uniqueID, plantCode);
	}

	@Override
	public ArrayList getProductsForAddingStandardStockroomLocation( obvatia.util.SelectionCriteria identifiers) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException("getProductsForAddingStandardStockroomLocation is not written yet");
	}

	/**
	 * Only a positive id from the join counts. An inactive standard location, or a product of
	 * another merchandise type, does not make it true.
	 */
	@Override
	public boolean existsStandardEmblemLocation(long stockRoomID) throws obvatia.exceptions.ServerArchipelException {
		// A location of the stock room that is the active standard location of an emblem product
		// (type of merchandise 4).
		return id("select SRL.STOCKROOMLOCATION_ID from STOCKROOMLOCATION SRL, STANDARDLOCATIONPERPRODUCT SLPP, PRODUCT P"
				+ " where SRL.STOCKROOM_ID = ? and SLPP.STOCKROOMLOCATION_ID = SRL.STOCKROOMLOCATION_ID and SLPP.ACTIVE = 'Y'"
				+ " and P.PRODUCT_ID = SLPP.PRODUCT_ID and P.TYPEOFMERCHANDISE = 4", stockRoomID) > 0;
	}

	@Override
	public StockRoomLocation getStandardEmblemLocation(long stockRoomID) throws obvatia.exceptions.ServerArchipelException {
		throw new UnsupportedOperationException("getStandardEmblemLocation is not written yet");
	}

}
