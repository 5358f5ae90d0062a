package obvatia.dal.garment;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.StockQuantity;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.dal.PersistenceDelegate;
import obvatia.dto.garment.DTOCheckinMonitor;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * Persists StockQuantity rows in STOCKQUANTITY.
 */
@Repository
@Scope("prototype")
public class PDStockQuantity extends PersistenceDelegate<StockQuantity> implements IPDStockQuantity {

	static final String TABLE = "STOCKQUANTITY";
	/**
	 * Column order is shared by CREATE, LOAD, read() and bindFields: the ID first, then the nine
	 * fields in bindFields order, with SYSTEMUSER_ID and TIMESTAMP last.
	 * PDStockReservationPerGrade prefixes every name with "SQ." by replacing each ", ", so the
	 * separator must stay exactly a comma and one space.
	 */
	static final String TABLE_COLUMNS = "STOCKQUANTITY_ID, DATECOUNTED, QTYCOUNTED, QTYNONUNIQUE, QTYUNIQUE, QTYUNIQUEWITHMODIFICATIONS, STOCKRESERVATIONPERGRADE_ID, STOCKROOMLOCATION_ID, SYSTEMUSER_ID, TIMESTAMP";

	/** The items on stock of the stock quantity SQ: unique, unique with modifications and non-unique. */
	static final String ON_STOCK = "NVL(SQ.QTYUNIQUE, 0) + NVL(SQ.QTYUNIQUEWITHMODIFICATIONS, 0) + NVL(SQ.QTYNONUNIQUE, 0)";

	public PDStockQuantity() {
		ID_TABLE = TABLE;
		TABLE_FIELDS = TABLE_COLUMNS;
		// getParams(10) must match the ten columns. The ID leads here but trails in STORE, and
		// bindFields covers only the nine columns between, in the same order in both.
		CREATE = "insert into STOCKQUANTITY (" + TABLE_COLUMNS + ") values (" + getParams(10) + ")";
		LOAD = "select " + TABLE_COLUMNS + " from STOCKQUANTITY where STOCKQUANTITY_ID = ?";
		STORE = "update STOCKQUANTITY set DATECOUNTED = ?, QTYCOUNTED = ?, QTYNONUNIQUE = ?, QTYUNIQUE = ?, QTYUNIQUEWITHMODIFICATIONS = ?, STOCKRESERVATIONPERGRADE_ID = ?, STOCKROOMLOCATION_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where STOCKQUANTITY_ID = ?";
		REMOVE = "delete from STOCKQUANTITY where STOCKQUANTITY_ID = ?";
		// Locks the row until the transaction ends and reads the two columns that every write in
		// this class stamps anew.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from STOCKQUANTITY where STOCKQUANTITY_ID = ? for update";
	}


	@Override
	protected int bindFields(PreparedStatement stmt, StockQuantity po, long sysUserID, int col) throws SQLException {
		stmt.setDate(col++, po.getDateCounted());
		// setObject keeps a null qtyCounted as NULL; read() takes it back with getObject, so null
		// survives a round trip.
		stmt.setObject(col++, po.getQtyCounted());
		// QTYNONUNIQUE travels as a long and the two unique quantities as ints, both here and in
		// read().
		stmt.setLong(col++, po.getQtyNonUnique());
		stmt.setInt(col++, po.getQtyUnique());
		stmt.setInt(col++, po.getQtyUniqueWithModifications());
		setRef(stmt, col++, po.getStockReservationPerGrade());
		setRef(stmt, col++, po.getStockRoomLocation());
		stmt.setLong(col++, sysUserID);
		// The stamp is the current time, not po's timestamp, so po still holds the loaded stamp
		// after a write.
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	/**
	 * A stock quantity with its reservation and location is the one of them (as MoveStockProcess and
	 * ReceiveItemsInStockProcessing load it), whatever ID it holds; NO_DATA_FOUND when there is none.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, StockQuantity po) throws Exception {
		// With either reference null, po's own ID drives the load; with both set, the ID found for
		// the pair replaces it.
		if (po.getStockReservationPerGrade() != null && po.getStockRoomLocation() != null) {
			po.setID(id("select STOCKQUANTITY_ID from STOCKQUANTITY where STOCKRESERVATIONPERGRADE_ID = ? and STOCKROOMLOCATION_ID = ?",
					po.getStockReservationPerGrade().getID(), po.getStockRoomLocation().getID()));
		}
		super.loadInfo(stmt, po);
	}

	@Override
	public int readDataIntoObject(ResultSet rs, StockQuantity po, int startIndex) throws SQLException {
		return read(rs, po, startIndex);
	}

	/**
	 * Reads the ten TABLE_COLUMNS from col on and returns the index after the last, so a joined
	 * select can read further columns behind them.
	 */
	static int read(ResultSet rs, StockQuantity po, int col) throws SQLException {
		po.setID(rs.getLong(col++));
		po.setDateCounted(rs.getDate(col++));
		// getObject keeps NULL as null, whereas getLong and getInt below turn NULL into 0.
		po.setQtyCounted(rs.getObject(col++, Integer.class));
		po.setQtyNonUnique(rs.getLong(col++));
		po.setQtyUnique(rs.getInt(col++));
		po.setQtyUniqueWithModifications(rs.getInt(col++));
		{ long id = rs.getLong(col++); po.setStockReservationPerGrade(id > 0 ? new StockReservationPerGrade(id) : null); }
		{ long id = rs.getLong(col++); po.setStockRoomLocation(id > 0 ? new StockRoomLocation(id) : null); }
		po.setSystemUserID(rs.getLong(col++));
		po.setTimestamp(rs.getTimestamp(col++));
		return col;
	}

	@Override
	public ArrayList<StockQuantity> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		// The order by ID gives callers a fixed row order.
		return rows("select " + TABLE_COLUMNS + " from " + TABLE + (where != null ? " where " + where : "") + " order by STOCKQUANTITY_ID", sc, PDStockQuantity::row);
	}

	/** Property names map to the columns of the same name in upper case (ids and objects to NAME_ID). */
	@Override
	public String getDBColumnByProperty(String property) {
		switch (property) {
		case "dateCounted":
			return "DATECOUNTED";
		case "qtyCounted":
			return "QTYCOUNTED";
		case "qtyNonUnique":
			return "QTYNONUNIQUE";
		case "qtyUnique":
			return "QTYUNIQUE";
		case "qtyUniqueWithModifications":
			return "QTYUNIQUEWITHMODIFICATIONS";
		case "stockReservationPerGrade":
			return "STOCKRESERVATIONPERGRADE_ID";
		case "stockRoomLocation":
			return "STOCKROOMLOCATION_ID";
		default:
			// Any other property is simply upper-cased, e.g. "timestamp" becomes "TIMESTAMP".
			return property.toUpperCase();
		}
	}

	/**
	 * The non-unique stock of the grade reservation SRG (in it and on its locations) less what is
	 * ordered of it and reserved of it for emblem lines.
	 */
	private static final String EMBLEM_AVAILABLE = "(NVL(SRG.QTYNONUNIQUE, 0)"
			+ " + NVL((select sum(NVL(SQ.QTYNONUNIQUE, 0)) from STOCKQUANTITY SQ where SQ.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID), 0)"
			+ " - NVL(SRG.QTYNONUNIQUEORDERED, 0)"
			+ " - NVL((select sum(NVL(R.QUANTITY, 0)) from WORKORDERLINEEMBLEMRESERVATION R where R.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID), 0))";

	/** The row that rs stands on, read into a new StockQuantity. */
	static StockQuantity row(ResultSet rs) throws SQLException {
		StockQuantity po = new StockQuantity();
		read(rs, po, 1);
		return po;
	}

	@Override
	public int getAvailableStockQuantity(long plantID, long locationTypeId, long sizeId, long stockroomId, boolean allowMulti, long qualityGradeId, boolean forReservation, boolean returnEmblem) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAvailableStockQuantity is not written yet");
	}

	@Override
	public int getAvailableStockQuantityIfExists(long productId, long locationTypeId, long sizeId, long stockroomId, boolean allowMulti, long qualityGradeId, boolean newUsedDefSupplier, boolean forReservation) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAvailableStockQuantityIfExists is not written yet");
	}

	/**
	 * The stockroom ID is bound twice and the customer ID three times, once per placeholder. For
	 * example, stockroomId 0 passes every stockroom, and customerId -1 keeps only rows whose
	 * SDI.CUSTOMER_ID is null. A sum over no rows is NULL, so the outer NVL makes it 0 before
	 * intValue.
	 */
	@Override
	public int getStockQuantityPerLocation(long plantID, long productId, long sizeId, long stockroomId, boolean newUsedDefaultSupplier, long customerId) throws ServerArchipelException {
		// The stock on the locations of the stockrooms managed by the business units of the plant
		// of a product and size (in one stockroom when given, > 0), of the customer's stock when a
		// customer is given, else of the general stock; with newUsedDefaultSupplier of the new
		// grades only.
		return ((Number) column("select NVL(sum(" + ON_STOCK + "), 0)"
				+ " from STOCKQUANTITY SQ, STOCKRESERVATIONPERGRADE SRG, STOCKDEFINITIONPERITEM SDI, QUALITYGRADE QG, STOCKROOM S, BUSINESSUNIT BU"
				+ " where SRG.STOCKRESERVATIONPERGRADE_ID = SQ.STOCKRESERVATIONPERGRADE_ID and SDI.STOCKDEFINITIONPERITEM_ID = SRG.STOCKDEFINITIONPERITEM_ID"
				+ " and QG.QUALITYGRADE_ID = SRG.QUALITYGRADE_ID and S.STOCKROOM_ID = SDI.STOCKROOM_ID and BU.BUSINESSUNIT_ID = S.MANAGEDBYBU_ID and BU.PLANT_ID = ?"
				+ " and SDI.PRODUCT_ID = ? and SDI.SIZEDEFINITION_ID = ? and (? <= 0 or SDI.STOCKROOM_ID = ?) and (? = 'N' or QG.NEWGARMENT = 'Y')"
				+ " and (? > 0 and SDI.CUSTOMER_ID = ? or ? <= 0 and SDI.CUSTOMER_ID is null)",
				plantID, productId, sizeId, stockroomId, stockroomId, newUsedDefaultSupplier, customerId, customerId, customerId).get(0)).intValue();
	}

	@Override
	public ArrayList getCollectionForCorrection(SelectionCriteria stockSelectionCriteria) throws ServerArchipelException {
		throw new UnsupportedOperationException("getCollectionForCorrection is not written yet");
	}

	@Override
	public void correctStockQty(StockQuantity stockQty) throws ServerArchipelException {
		throw new UnsupportedOperationException("correctStockQty is not written yet");
	}

	@Override
	public void decreaseQtyNonUniqueForMoveStock(long stockQuantityId, long qtyToReduce) throws ServerArchipelException {
		// There is no coalesce here, so a NULL QTYNONUNIQUE stays NULL. The result may go below
		// zero: 3 less 5 gives -2.
		execute("update STOCKQUANTITY set QTYNONUNIQUE = QTYNONUNIQUE - ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where STOCKQUANTITY_ID = ?",
				qtyToReduce, getSysUserID(), new Timestamp(System.currentTimeMillis()), stockQuantityId);
	}

	@Override
	public void updateStockDifference(StockQuantity stockQuantity, long quantity) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateStockDifference is not written yet");
	}

	@Override
	public int getAllStockQuantityPerLocation(long productId, long sizeId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllStockQuantityPerLocation is not written yet");
	}

	@Override
	public StockQuantity getStockQuantityPerFields(long productId, long locTypeId, long sizeId, long stockroomId, boolean defaultSupplier, long locationId, long qualityGradeId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getStockQuantityPerFields is not written yet");
	}

	@Override
	public void processWorkOrderToMove(long sourceProductId, int qtyToMove, long plantId, long stockroomId, boolean newUsedDefaultSupplier, Date now) throws ServerArchipelException {
		throw new UnsupportedOperationException("processWorkOrderToMove is not written yet");
	}

	@Override
	public void decreaseQtyUniqueOrNotUnique(long stockReservationPerGradeID, long stockRoomLocationID, long quantity, boolean unique) throws ServerArchipelException {
		// Callers pass (grade reservation, location, quantity taken, unique items or not): the
		// unique or non-unique quantity of the reservation on the location goes down by it.
		String column = unique ? "QTYUNIQUE" : "QTYNONUNIQUE";
		// column is one of two fixed names, since a column name cannot be a bind parameter.
		// coalesce counts NULL as 0, so NULL less 2 gives -2. Every row of the pair is updated;
		// with no row nothing changes and no error is raised.
		execute("update STOCKQUANTITY set " + column + " = coalesce(" + column + ", 0) - ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
				+ " where STOCKRESERVATIONPERGRADE_ID = ? and STOCKROOMLOCATION_ID = ?",
				quantity, getSysUserID(), new Timestamp(System.currentTimeMillis()), stockReservationPerGradeID, stockRoomLocationID);
	}

	@Override
	public void getSumQtyUniqueAndNonUnique(SelectionCriteria selectionCriteria, StockReservationPerGrade stockReservationPerGrade) throws ServerArchipelException {
		throw new UnsupportedOperationException("getSumQtyUniqueAndNonUnique is not written yet");
	}

	@Override
	public StockQuantity getStockQuantityInfoForPickingAssistant(long suggestedStockQtyID, long longOfCustomerTimeStamp) throws ServerArchipelException {
		throw new UnsupportedOperationException("getStockQuantityInfoForPickingAssistant is not written yet");
	}

	/**
	 * Example for one reservation: non-unique 4, plus 6 on its locations, less 2 ordered, less 3
	 * reserved for emblems, leaves 5. A line quantity of 5 qualifies and 6 does not. Ties on stock
	 * fall to the lowest ID. The SRG. prefix relies on the ", " separator in TABLE_COLUMNS.
	 */
	@Override
	public StockReservationPerGrade getAvailableStockQuantityForEmblemReservations(long workOrderLineEmblemID) throws ServerArchipelException {
		// The grade reservation of the emblem line's emblem (and size when it has one) in the
		// processing stockroom of its work order whose non-unique stock, less what is ordered of it
		// and reserved for emblem lines, still holds the line's quantity; the one with most stock
		// first; null when there is none.
		return firstRow("select " + "SRG." + PDStockReservationPerGrade.TABLE_COLUMNS.replace(", ", ", SRG.")
				+ " from WORKORDERLINEEMBLEM WOLE, WORKORDERLINE WOL, WORKORDER WO, STOCKDEFINITIONPERITEM SDI, STOCKRESERVATIONPERGRADE SRG"
				+ " where WOLE.WORKORDERLINEEMBLEM_ID = ? and WOL.WORKORDERLINE_ID = WOLE.WORKORDERLINE_ID and WO.WORKORDER_ID = WOL.WORKORDER_ID"
				+ " and SDI.STOCKROOM_ID = WO.PROCESSINGSTOCKROOM_ID and SDI.PRODUCT_ID = WOLE.PRODUCT_ID"
				+ " and (WOLE.SIZEDEFINITION_ID is null or SDI.SIZEDEFINITION_ID = WOLE.SIZEDEFINITION_ID)"
				+ " and SRG.STOCKDEFINITIONPERITEM_ID = SDI.STOCKDEFINITIONPERITEM_ID"
				+ " and " + EMBLEM_AVAILABLE + " >= NVL(WOLE.QUANTITY, 0)"
				+ " order by " + EMBLEM_AVAILABLE + " desc, SRG.STOCKRESERVATIONPERGRADE_ID",
				PDStockReservationPerGrade::row, workOrderLineEmblemID);
	}

	@Override
	public boolean existAnotherStockQuantityForReservation(StockQuantity stockQuantity) throws ServerArchipelException {
		// Without a reservation the answer is false and no query runs.
		if (stockQuantity.getStockReservationPerGrade() == null) {
			return false;
		}
		// True when any other row shares the reservation, whatever its location.
		return id("select STOCKQUANTITY_ID from STOCKQUANTITY where STOCKRESERVATIONPERGRADE_ID = ? and STOCKQUANTITY_ID <> ?",
				stockQuantity.getStockReservationPerGrade().getID(), stockQuantity.getID()) > 0;
	}

	@Override
	public ArrayList<DTOCheckinMonitor> getCheckinMonitorLines(long receiptMovementClassId, boolean allPlants, long plantId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getCheckinMonitorLines is not written yet");
	}

	@Override
	public StockQuantity getStockQuantityPerLocation(long locationId, long stockReservationPerGradeID) throws ServerArchipelException {
		// The caller (the stock room API) passes the grade reservation: its stock on the location, or null.
		return firstRow("select " + TABLE_COLUMNS + " from STOCKQUANTITY where STOCKROOMLOCATION_ID = ? and STOCKRESERVATIONPERGRADE_ID = ?", PDStockQuantity::row,
				locationId, stockReservationPerGradeID);
	}

	@Override
	public int getAvailableStockQuantityForMounting(long sizeID, long productID, int quantity, boolean newUsed, long qualityGradeID, boolean allowMixedProduct, long plantID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAvailableStockQuantityForMounting is not written yet");
	}

	@Override
	public void removeStockQuantity(long stockQuantityId, long stockRoomId) throws ServerArchipelException {
		// The row goes only if its location belongs to stockRoomId; otherwise nothing is deleted
		// and no error is raised.
		execute("delete from STOCKQUANTITY where STOCKQUANTITY_ID = ? and STOCKROOMLOCATION_ID in"
				+ " (select STOCKROOMLOCATION_ID from STOCKROOMLOCATION where STOCKROOM_ID = ?)", stockQuantityId, stockRoomId);
	}

	@Override
	public void updateQtyNONUniqueSQ(long stockQuantityId, int qtyToReduce) throws ServerArchipelException {
		// The int is widened to long, and the row is stamped as in
		// decreaseQtyNonUniqueForMoveStock.
		decreaseQtyNonUniqueForMoveStock(stockQuantityId, qtyToReduce);
	}

	/**
	 * The quantity is bound first either way. With add, NULL counts as 0 and 10 plus 4 gives 14;
	 * without add it becomes 4.
	 */
	@Override
	public void updateQtyNONUniqueSQ(long stockReservationPerGradeID, int quantity, long locationId, boolean add) throws ServerArchipelException {
		// Callers pass the grade reservation and the location: with add the non-unique quantity
		// there goes up by quantity (down when negative), otherwise it becomes quantity.
		execute("update STOCKQUANTITY set QTYNONUNIQUE = " + (add ? "coalesce(QTYNONUNIQUE, 0) + ?" : "?") + ", SYSTEMUSER_ID = ?, TIMESTAMP = ?"
				+ " where STOCKRESERVATIONPERGRADE_ID = ? and STOCKROOMLOCATION_ID = ?",
				quantity, getSysUserID(), new Timestamp(System.currentTimeMillis()), stockReservationPerGradeID, locationId);
	}

	@Override
	public void getOrCreateStockQuantityPerLocation(long workOrderId, long productId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getOrCreateStockQuantityPerLocation is not written yet");
	}

	@Override
	public void loadInfoIfExists(StockQuantity stockQuantity) throws Exception {
		// Existence is checked first, so a missing ID leaves the object untouched.
		if (id("select STOCKQUANTITY_ID from STOCKQUANTITY where STOCKQUANTITY_ID = ?", stockQuantity.getID()) > 0) {
			loadInfo(stockQuantity);
		}
	}

	@Override
	public void decreaseQtyNONUniqueSQ(long newUsedDefaultSupplier, long baseProductId, long sourceProductId) throws ServerArchipelException {
		throw new UnsupportedOperationException("decreaseQtyNONUniqueSQ is not written yet");
	}

	@Override
	public PersistentObject getAvailableStockQuantity(long stockQuantityId, boolean newUsed) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAvailableStockQuantity is not written yet");
	}

	/**
	 * Rows holding unique items (either kind) are never deleted, and NVL reads NULL as 0. With
	 * isStoreNonUniqueQtyPerLocation off, non-unique stock on the row does not keep it.
	 */
	@Override
	public void deleteOldLocationFromStock(long locationID, long stockReservationPerGradeID, boolean isStoreNonUniqueQtyPerLocation) throws ServerArchipelException {
		// MoveStockProcess passes the location the non-unique stock of a grade reservation leaves
		// and the reservation: its stock
		// quantity on that location goes when no unique items are left on it (nor, per location,
		// non-unique ones).
		execute("delete from STOCKQUANTITY where STOCKROOMLOCATION_ID = ? and STOCKRESERVATIONPERGRADE_ID = ?"
				+ " and NVL(QTYUNIQUE, 0) = 0 and NVL(QTYUNIQUEWITHMODIFICATIONS, 0) = 0 and (? = 'N' or NVL(QTYNONUNIQUE, 0) = 0)",
				locationID, stockReservationPerGradeID, isStoreNonUniqueQtyPerLocation);
	}

	@Override
	public String checkStockroomForSQ(long stockReservationPerGradeID) throws ServerArchipelException {
		// A line per stock quantity of the grade reservation on a location of another stockroom than
		// that of its stock definition (location, its stockroom, the reservation's stockroom), or
		// null when there is none.
		StringBuilder sb = new StringBuilder();
		// The inner joins drop rows whose location, reservation or stock definition has no match.
		// The order by ID keeps the lines in a fixed order.
		forEachRow("select SQ.STOCKQUANTITY_ID, SQ.STOCKROOMLOCATION_ID, SRL.STOCKROOM_ID, SDI.STOCKROOM_ID"
				+ " from STOCKQUANTITY SQ, STOCKROOMLOCATION SRL, STOCKRESERVATIONPERGRADE SRG, STOCKDEFINITIONPERITEM SDI"
				+ " where SQ.STOCKRESERVATIONPERGRADE_ID = ? and SRL.STOCKROOMLOCATION_ID = SQ.STOCKROOMLOCATION_ID"
				+ " and SRG.STOCKRESERVATIONPERGRADE_ID = SQ.STOCKRESERVATIONPERGRADE_ID and SDI.STOCKDEFINITIONPERITEM_ID = SRG.STOCKDEFINITIONPERITEM_ID"
				+ " and SRL.STOCKROOM_ID <> SDI.STOCKROOM_ID order by SQ.STOCKQUANTITY_ID",
				rs -> sb.append("StockQuantity ").append(rs.getLong(1)).append(": location ").append(rs.getLong(2)).append(" of stockroom ")
						.append(rs.getLong(3)).append(", reservation of stockroom ").append(rs.getLong(4)).append('\n'),
				stockReservationPerGradeID);
		// An empty result yields null rather than an empty string.
		return sb.length() == 0 ? null : sb.toString();
	}

}
