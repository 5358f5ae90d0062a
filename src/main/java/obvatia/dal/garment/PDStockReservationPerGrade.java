/*
 * Maps rows of STOCKRESERVATIONPERGRADE to StockReservationPerGrade objects and answers the stock
 * queries built on them. The constructor sets the insert, load, update, delete and lock statements
 * that the PersistenceDelegate base runs, while bindFields and read fix the order in which the
 * thirteen columns are written and read. The static read and row are shared: this class's joined
 * queries and PDStockQuantity's emblem query reuse them, continuing at the column index that read
 * returns. Other methods join stock quantities, stock definitions, quality grades, work orders and
 * purchase orders to list reservations or sum quantities, and most fold optional filters into the
 * SQL with "(? <= 0 or ...)" pairs.
 */
package obvatia.dal.garment;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.DTOStockReservationPerGradeForReplenishment;
import obvatia.bl.garment.OOSRestriction;
import obvatia.bl.garment.PurchaseRequisition;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.SrpgApparelCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockQuantity;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.POUpdateInfo;
import obvatia.exceptions.RecordChangedException;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * Persists StockReservationPerGrade rows in STOCKRESERVATIONPERGRADE.
 */
@Repository
@Scope("prototype")
public class PDStockReservationPerGrade extends PersistenceDelegate<StockReservationPerGrade> implements IPDStockReservationPerGrade {

	/**
	 * Serves as ID_TABLE for the base class and as the from clause of the plain collection
	 * queries.
	 */
	static final String TABLE = "STOCKRESERVATIONPERGRADE";
	/**
	 * The order must match bindFields and read. The separator must stay ", " because the joined
	 * queries build prefixed lists with replace(", ", ", SRG."); for example "A, B" becomes
	 * "SRG.A, SRG.B" once "SRG." is put in front.
	 */
	static final String TABLE_COLUMNS = "STOCKRESERVATIONPERGRADE_ID, QTYNONUNIQUE, QTYNONUNIQUEORDERED, QTYNONUNIQUEORDEREDDIRECTISSUE, QTYUNIQUEORDERED, QTYUNIQUEORDEREDDIRECTISSUE, QTYUNIQUEWITHMODIFRESERVED, QUALITYGRADE_ID, STOCKDEFINITIONPERITEM_ID, FIRSTLOCATION_ID, QTYONSTOCK, SYSTEMUSER_ID, TIMESTAMP";

	/**
	 * The grade reservation SRG's stock (non-unique and on its locations) less what is ordered of
	 * it lies below the minimum of its stock definition: the new minimum for new grades, else the
	 * used one.
	 */
	private static final String POSSIBLE_ORDER = "(NVL(SRG.QTYNONUNIQUE, 0)"
			+ " + NVL((select sum(" + PDStockQuantity.ON_STOCK + ") from STOCKQUANTITY SQ"
			+ " where SQ.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID), 0)"
			+ " - NVL(SRG.QTYNONUNIQUEORDERED, 0) - NVL(SRG.QTYUNIQUEORDERED, 0)"
			+ " < (select case when QG.NEWGARMENT = 'Y' then NVL(SDI.MINQTYNEW, 0) else NVL(SDI.MINQTYUSED, 0) end"
			+ " from STOCKDEFINITIONPERITEM SDI, QUALITYGRADE QG where SDI.STOCKDEFINITIONPERITEM_ID = SRG.STOCKDEFINITIONPERITEM_ID"
			+ " and QG.QUALITYGRADE_ID = SRG.QUALITYGRADE_ID))";

	/**
	 * Each statement string is set per instance, which matters because the class is prototype
	 * scoped. bindFields sets twelve values, which line up with the columns after the id in CREATE
	 * and with the set list in STORE, so its order must follow both.
	 */
	public PDStockReservationPerGrade() {
		ID_TABLE = TABLE;
		TABLE_FIELDS = TABLE_COLUMNS;
		CREATE = "insert into STOCKRESERVATIONPERGRADE (" + TABLE_COLUMNS + ") values (" + getParams(13) + ")";
		LOAD = "select " + TABLE_COLUMNS + " from STOCKRESERVATIONPERGRADE where STOCKRESERVATIONPERGRADE_ID = ?";
		STORE = "update STOCKRESERVATIONPERGRADE set QTYNONUNIQUE = ?, QTYNONUNIQUEORDERED = ?, QTYNONUNIQUEORDEREDDIRECTISSUE = ?, QTYUNIQUEORDERED = ?, QTYUNIQUEORDEREDDIRECTISSUE = ?, QTYUNIQUEWITHMODIFRESERVED = ?, QUALITYGRADE_ID = ?, STOCKDEFINITIONPERITEM_ID = ?, FIRSTLOCATION_ID = ?, QTYONSTOCK = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where STOCKRESERVATIONPERGRADE_ID = ?";
		REMOVE = "delete from STOCKRESERVATIONPERGRADE where STOCKRESERVATIONPERGRADE_ID = ?";
		// The "for update" holds the row lock until the transaction ends, while returning the user
		// and time of the last change; checkTimestampNoLocking reads the same info without taking
		// that lock.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from STOCKRESERVATIONPERGRADE where STOCKRESERVATIONPERGRADE_ID = ? for update";
	}


	/**
	 * Returns the index after the last bound value. Every insert or update writes the current time
	 * and the caller's sysUserID, so the stored timestamp changes on each write.
	 */
	@Override
	protected int bindFields(PreparedStatement stmt, StockReservationPerGrade po, long sysUserID, int col) throws SQLException {
		stmt.setLong(col++, po.getQtyNonUnique());
		stmt.setLong(col++, po.getQtyNonUniqueOrdered());
		stmt.setLong(col++, po.getQtyNonUniqueOrderedDirectIssue());
		stmt.setLong(col++, po.getQtyUniqueOrdered());
		stmt.setLong(col++, po.getQtyUniqueOrderedDirectIssue());
		stmt.setInt(col++, po.getQtyUniqueWithModifReserved());
		setRef(stmt, col++, po.getQualityGrade());
		setRef(stmt, col++, po.getStockDefinitionPerItem());
		setRef(stmt, col++, po.getFirstLocation());
		stmt.setInt(col++, po.getQtyOnStock());
		stmt.setLong(col++, sysUserID);
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	/**
	 * Delegates to the static read so joined queries can read a reservation from any start column.
	 */
	@Override
	public int readDataIntoObject(ResultSet rs, StockReservationPerGrade po, int startIndex) throws SQLException {
		return read(rs, po, startIndex);
	}

	/**
	 * Reads thirteen columns starting at col and returns col + 13. For example, starting at 11
	 * after the ten stock quantity columns, it returns 24, where the caller's extra columns begin.
	 * JDBC getLong gives 0 for SQL NULL, so a missing grade, definition or location becomes a null
	 * reference, not an object with id 0.
	 */
	static int read(ResultSet rs, StockReservationPerGrade po, int col) throws SQLException {
		po.setID(rs.getLong(col++));
		po.setQtyNonUnique(rs.getLong(col++));
		po.setQtyNonUniqueOrdered(rs.getLong(col++));
		po.setQtyNonUniqueOrderedDirectIssue(rs.getLong(col++));
		po.setQtyUniqueOrdered(rs.getLong(col++));
		po.setQtyUniqueOrderedDirectIssue(rs.getLong(col++));
		po.setQtyUniqueWithModifReserved(rs.getInt(col++));
		{ long id = rs.getLong(col++); po.setQualityGrade(id > 0 ? new QualityGrade(id) : null); }
		{ long id = rs.getLong(col++); po.setStockDefinitionPerItem(id > 0 ? new StockDefinitionPerItem(id) : null); }
		{ long id = rs.getLong(col++); po.setFirstLocation(id > 0 ? new StockRoomLocation(id) : null); }
		po.setQtyOnStock(rs.getInt(col++));
		po.setSystemUserID(rs.getLong(col++));
		po.setTimestamp(rs.getTimestamp(col++));
		return col;
	}

	@Override
	public ArrayList<StockReservationPerGrade> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// A null where from getSQLWhere means no condition at all, so every row is listed in id
		// order.
		String where = getSQLWhere(sc);
		return rows("select " + TABLE_COLUMNS + " from " + TABLE + (where != null ? " where " + where : "") + " order by STOCKRESERVATIONPERGRADE_ID", sc, PDStockReservationPerGrade::row);
	}

	/** Property names map to the columns of the same name in upper case (ids and objects to NAME_ID). */
	@Override
	public String getDBColumnByProperty(String property) {
		// The default is only an upper-casing of the name; for example "timestamp" becomes
		// "TIMESTAMP".
		switch (property) {
		case "qtyNonUnique":
			return "QTYNONUNIQUE";
		case "qtyNonUniqueOrdered":
			return "QTYNONUNIQUEORDERED";
		case "qtyNonUniqueOrderedDirectIssue":
			return "QTYNONUNIQUEORDEREDDIRECTISSUE";
		case "qtyUniqueOrdered":
			return "QTYUNIQUEORDERED";
		case "qtyUniqueOrderedDirectIssue":
			return "QTYUNIQUEORDEREDDIRECTISSUE";
		case "qtyUniqueWithModifReserved":
			return "QTYUNIQUEWITHMODIFRESERVED";
		case "qualityGrade":
			return "QUALITYGRADE_ID";
		case "stockDefinitionPerItem":
			return "STOCKDEFINITIONPERITEM_ID";
		case "firstLocation":
			return "FIRSTLOCATION_ID";
		case "qtyOnStock":
			return "QTYONSTOCK";
		default:
			return property.toUpperCase();
		}
	}

	/** The row that rs stands on, read into a new StockReservationPerGrade. */
	static StockReservationPerGrade row(ResultSet rs) throws SQLException {
		// Reads from column 1. It is the row mapper passed to rows and firstRow wherever the
		// select list begins with TABLE_COLUMNS.
		StockReservationPerGrade po = new StockReservationPerGrade();
		read(rs, po, 1);
		return po;
	}

	@Override
	public int getAvailableNUQuantityForWO(long baseProductID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAvailableNUQuantityForWO is not written yet");
	}

	@Override
	public ArrayList getSizesReserved(long plantID, long productID, boolean newUsed, long locationTypeID, boolean includeQuality, boolean forProducts) throws ServerArchipelException {
		throw new UnsupportedOperationException("getSizesReserved is not written yet");
	}

	@Override
	public ArrayList getSizesReserved(long plantID, long productID, boolean newUsed, long locationTypeID, boolean includeQuality, long qualityGradeID, long sizeID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getSizesReserved is not written yet");
	}

	@Override
	public ArrayList getSizesReserved(long plantID, long productID, boolean newUsed, long locationTypeID, boolean includeQuality, long qualityGradeID, long sizeID, boolean includeStockOnOrder) throws ServerArchipelException {
		throw new UnsupportedOperationException("getSizesReserved is not written yet");
	}

	@Override
	public ArrayList getSizesReserved(SelectionCriteria normalSelectionCriteria, long plantID, long productID, boolean newUsed, long locationTypeID, boolean newUsedDefaultSupplier, boolean forOrders) throws ServerArchipelException {
		throw new UnsupportedOperationException("getSizesReserved is not written yet");
	}

	@Override
	public ArrayList getSizesReserved(SelectionCriteria selectionCriteria, long plantID, long productID, boolean newUsed, long locationTypeID, boolean newUsedDefaultSupplier, long customerPurchaseOrderId, long sizeID, boolean forOrders) throws ServerArchipelException {
		throw new UnsupportedOperationException("getSizesReserved is not written yet");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria selectionCrieria, boolean returnArrayList) throws ServerArchipelException {
		// Delegates to the one-argument getCollection, so the returned list is the same as for
		// that call.
		return getCollection(selectionCrieria);
	}

	@Override
	public ArrayList getCollection(SelectionCriteria selectionCrieria, boolean returnArrayList, boolean returnPossibleOrder) throws ServerArchipelException {
		// Runs the four-argument getCollection with forPurchasing false.
		return getCollection(selectionCrieria, returnArrayList, returnPossibleOrder, false);
	}

	@Override
	public ArrayList getAllProductsForMoveStockWithinStockroom(long plantId, String newUsed, String productStyleCode, String productColorCode, String productSizeCode, int typeOfOrder, boolean filterAvailableStock, boolean newUsedDefaultSupplier, long stockroomId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllProductsForMoveStockWithinStockroom is not written yet");
	}

	@Override
	public ArrayList getCollectionForMoveStockWithinStockroomProcess(long plantId, long suppliersStockroomId, String newUsed, String productStyleCode, String productColorCode, String productSizeCode, int typeOfOrder, boolean filterAvailableStock, boolean newUsedDefaultSupplier, long suppliersId, boolean processOnlyProductsWithReservation, ArrayList products) throws ServerArchipelException {
		// MoveStockProcess (moving a location's stock within its stockroom) passes: the stockroom, the
		// location, the product and size code ranges (null: open), the grade type (1 new, 2 used, 4
		// defect, else all), stock related to / owned by the customer, whether non-unique quantities
		// are kept per location, and the reservations chosen (null: all). Answered: the location's
		// stock quantities with non-unique stock, each with its reservation and stock definition
		// (product with code and volume, size with code, customer).
		StringBuilder sql = new StringBuilder("select SQ." + PDStockQuantity.TABLE_COLUMNS.replace(", ", ", SQ.") + ", SRG."
				+ TABLE_COLUMNS.replace(", ", ", SRG.") + ", SDI.PRODUCT_ID, P.CODE, P.VOLUMEUNITS, SDI.SIZEDEFINITION_ID, SD.CODE, SDI.CUSTOMER_ID, "
				+ "SDI.CUSTOMEROWNED from STOCKQUANTITY SQ, STOCKRESERVATIONPERGRADE SRG, STOCKDEFINITIONPERITEM SDI, PRODUCT P, SIZEDEFINITION SD, "
				+ "QUALITYGRADE QG where SRG.STOCKRESERVATIONPERGRADE_ID = SQ.STOCKRESERVATIONPERGRADE_ID "
				+ "and SDI.STOCKDEFINITIONPERITEM_ID = SRG.STOCKDEFINITIONPERITEM_ID and P.PRODUCT_ID = SDI.PRODUCT_ID "
				+ "and SD.SIZEDEFINITION_ID = SDI.SIZEDEFINITION_ID and QG.QUALITYGRADE_ID = SRG.QUALITYGRADE_ID "
				+ "and SDI.STOCKROOM_ID = ? and SQ.STOCKROOMLOCATION_ID = ?");
		// Values are added in the order their placeholders are appended to sql. The first two bind
		// SDI.STOCKROOM_ID and SQ.STOCKROOMLOCATION_ID.
		List<Object> params = new ArrayList<>();
		params.add(plantId);
		params.add(suppliersStockroomId);
		// Chooses which non-unique figure must be positive: the stock quantity's own count on the
		// location, or the reservation's count.
		sql.append(processOnlyProductsWithReservation ? " and NVL(SQ.QTYNONUNIQUE, 0) > 0" : " and NVL(SRG.QTYNONUNIQUE, 0) > 0");
		// Each pair holds a condition and the argument it binds, taken from newUsed,
		// productStyleCode, productColorCode and productSizeCode in that order. A null or blank
		// argument adds neither; for example, with only productColorCode set to "M", only "SD.CODE
		// >= ?" with "M" is added.
		String[][] ranges = { { "P.CODE >= ?", newUsed }, { "P.CODE <= ?", productStyleCode }, { "SD.CODE >= ?", productColorCode },
				{ "SD.CODE <= ?", productSizeCode } };
		for (String[] range : ranges) {
			if (range[1] != null && !range[1].trim().isEmpty()) {
				sql.append(" and ").append(range[0]);
				params.add(range[1]);
			}
		}
		// Grade filter: 1 keeps new grades, 2 keeps grades that are neither new nor defect (null
		// flags count as 'N'), and 4 keeps defect grades. Any other value, such as 0 or 3, leaves
		// the grade unfiltered.
		if (typeOfOrder == 1) {
			sql.append(" and QG.NEWGARMENT = 'Y'");
		} else if (typeOfOrder == 2) {
			sql.append(" and NVL(QG.NEWGARMENT, 'N') = 'N' and NVL(QG.DEFECTITEM, 'N') = 'N'");
		} else if (typeOfOrder == 4) {
			sql.append(" and QG.DEFECTITEM = 'Y'");
		}
		// Either flag adds the customer condition. CUSTOMEROWNED must be 'Y' only with
		// newUsedDefaultSupplier; with filterAvailableStock alone it must be 'N' or null.
		if (filterAvailableStock || newUsedDefaultSupplier) {
			sql.append(" and SDI.CUSTOMER_ID = ? and NVL(SDI.CUSTOMEROWNED, 'N') = ?");
			params.add(suppliersId);
			params.add(newUsedDefaultSupplier ? "Y" : "N");
		}
		sql.append(" order by P.CODE, SD.CODE, SRG.STOCKRESERVATIONPERGRADE_ID");
		// Column positions follow the select list: the stock quantity occupies 1 to 10, the
		// reservation 11 to 23, and product id, product code, volume, size id, size code, customer
		// and customer owned occupy 24 to 30. Any change to the select must move these reads with
		// it.
		ArrayList<StockQuantity> result = rows(sql.toString(), rs -> {
			StockQuantity sq = new StockQuantity();
			int col = PDStockQuantity.read(rs, sq, 1);
			StockReservationPerGrade srg = new StockReservationPerGrade();
			col = read(rs, srg, col);
			// The inner join on the stock definition gives each row's reservation a definition id.
			// It is replaced by a fuller object carrying product, size and customer.
			StockDefinitionPerItem sdi = new StockDefinitionPerItem(srg.getStockDefinitionPerItem().getID());
			Product product = new Product(rs.getLong(col++));
			product.setCode(rs.getString(col++));
			product.setVolumeUnits(rs.getFloat(col++));
			sdi.setProduct(product);
			SizeDefinition size = new SizeDefinition(rs.getLong(col++));
			size.setCode(rs.getString(col++));
			sdi.setSizeDefinition(size);
			long customerID = rs.getLong(col++);
			sdi.setCustomer(customerID > 0 ? new Customer(customerID) : null);
			// Null or any value other than "Y" reads as not customer owned.
			sdi.setCustomerOwned("Y".equals(rs.getString(col++)));
			srg.setStockDefinitionPerItem(sdi);
			sq.setStockReservationPerGrade(srg);
			return sq;
		}, params.toArray());
		// A null products list keeps every row. An empty list keeps none, because the loop below
		// finds no match.
		if (products == null) {
			return result;
		}
		// only the reservations chosen
		ArrayList<StockQuantity> chosen = new ArrayList<>();
		for (StockQuantity sq : result) {
			for (Object srg : products) {
				// Each element must be a StockReservationPerGrade, otherwise the cast throws
				// ClassCastException. The break adds a stock quantity once even when its
				// reservation appears twice in products, and the outer loop keeps the SQL order.
				if (((StockReservationPerGrade) srg).getID() == sq.getStockReservationPerGrade().getID()) {
					chosen.add(sq);
					break;
				}
			}
		}
		return chosen;
	}

	@Override
	public ArrayList getProductsInStockForGrid(SelectionCriteria criteria) throws ServerArchipelException {
		throw new UnsupportedOperationException("getProductsInStockForGrid is not written yet");
	}

	@Override
	public ArrayList getStockReservationPerGradeForApparelCenter(ArrayList stockroomsPermittedForPlant, int typeOfDemandAndSupply) throws ServerArchipelException {
		throw new UnsupportedOperationException("getStockReservationPerGradeForApparelCenter is not written yet");
	}

	@Override
	public int getProductPercentageForSRPG(long stockReservationPerGradeId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getProductPercentageForSRPG is not written yet");
	}

	@Override
	public void updateQtyOrderedDirectIssue(long stockReservationID, int ordersInProcess, boolean added) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateQtyOrderedDirectIssue is not written yet");
	}

	@Override
	public void updateQtyOrderedDirectIssue(long stockReservationID, int ordersInProcess, int ordersProcessed, boolean added) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateQtyOrderedDirectIssue is not written yet");
	}

	@Override
	public PersistentObject getStockReservationPerGrade(long stockRoomID, long productID, long sizeDefinitionID, boolean customerOwned, long customerID, long qualityGradeId) throws ServerArchipelException {
		// Callers pass (stock room, product, size, customer owned, customer or -1, quality grade):
		// the grade reservation of the stock definition that matches them, or null.
		StringBuilder sql = new StringBuilder("select ");
		// "select " is seven characters long, so the first column gets "S." with no comma and
		// every later one gets ", S."; for example, "select S.STOCKRESERVATIONPERGRADE_ID,
		// S.QTYNONUNIQUE, ...".
		for (String c : TABLE_COLUMNS.split(",\\s*")) {
			sql.append(sql.length() > 7 ? ", S." : "S.").append(c);
		}
		sql.append(" from STOCKRESERVATIONPERGRADE S, STOCKDEFINITIONPERITEM D where D.STOCKDEFINITIONPERITEM_ID = S.STOCKDEFINITIONPERITEM_ID"
				+ " and D.STOCKROOM_ID = ? and D.PRODUCT_ID = ? and D.SIZEDEFINITION_ID = ? and coalesce(D.CUSTOMEROWNED, 'N') = ?");
		List<Object> params = new ArrayList<>(List.of(stockRoomID, productID, sizeDefinitionID, customerOwned ? "Y" : "N"));
		// A customerID of 0 or below adds no customer condition, so definitions of any customer,
		// or of none, match.
		if (customerID > 0) {
			sql.append(" and D.CUSTOMER_ID = ?");
			params.add(customerID);
		}
		// A qualityGradeId of 0 or below matches any grade, and ordering by id then makes the
		// reservation with the lowest id the answer.
		if (qualityGradeId > 0) {
			sql.append(" and S.QUALITYGRADE_ID = ?");
			params.add(qualityGradeId);
		}
		sql.append(" order by S.STOCKRESERVATIONPERGRADE_ID");
		return firstRow(sql.toString(), PDStockReservationPerGrade::row, params.toArray());
	}

	@Override
	public void updateQtyNONUniqueReserved(long stockReservationPerGradeId, long qtyIndicatedToBeReserved, long physicalOnStock) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateQtyNONUniqueReserved is not written yet");
	}

	/**
	 * A decrease binds the negated amount, and greatest clamps the result. For example, 3 ordered
	 * with a decrease of 5 gives greatest(0, -2) = 0. Only TIMESTAMP changes, not SYSTEMUSER_ID,
	 * so a reservation object read before this update then fails checkTimestampNoLocking.
	 */
	@Override
	public void updateQtyOrdered(long stockReservationId, int qtyToRegister, boolean decrease) throws ServerArchipelException {
		// The quantity ordered (non-unique) on the reservation rises by the quantity, or falls by it
		// when decreasing (not below zero).
		execute("update STOCKRESERVATIONPERGRADE set QTYNONUNIQUEORDERED = greatest(0, NVL(QTYNONUNIQUEORDERED, 0) + ?), TIMESTAMP = ? "
				+ "where STOCKRESERVATIONPERGRADE_ID = ?", decrease ? -qtyToRegister : qtyToRegister, new Timestamp(System.currentTimeMillis()), stockReservationId);
	}

	@Override
	public void checkTimestampNoLocking(PersistentObject object) throws ServerArchipelException {
		// Like checkTimestamp, but reads the row's update info without locking it.
		POUpdateInfo info = getPOUpdateInfo(object.getID());
		// With no stored info, or an object that carries no timestamp, there is nothing to compare
		// and the check passes.
		if (info == null || object.getTimestamp() == null) {
			return;
		}
		// Times are compared by getTime in milliseconds. A stored null timestamp against an
		// object's timestamp counts as a change, as does a different user even at the same time;
		// for example, the same millisecond but user 5 against 7 throws RecordChangedException.
		if (info.getTimestamp() == null || info.getTimestamp().getTime() != object.getTimestamp().getTime()
				|| info.getSystemUserID() != object.getSystemUserID()) {
			throw new RecordChangedException(info);
		}
	}

	@Override
	public void updateQtyNONUnique(long stockReservationPerGradeId, int quantity) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateQtyNONUnique is not written yet");
	}

	@Override
	public ArrayList getMixedStockReservationsPerGrade(long productId, long baseProductID, long sizeId, boolean newUsed, boolean includeNewUsedDefaultSupplier, long activePlantID, int quantity, long qualityGradeId, boolean allowMultipleProductsInStock, long mainProductId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getMixedStockReservationsPerGrade is not written yet");
	}

	@Override
	public ArrayList getMixedStockReservationsPerGradePerLocation(long productId, long baseProductID, long sizeId, boolean newUsed, boolean includeNewUsedDefaultSupplier, long activePlantID, int quantity, long qualityGradeId, boolean allowMultipleProductsInStock, long mainProductId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getMixedStockReservationsPerGradePerLocation is not written yet");
	}

	@Override
	public long getNUQuantityOnStock(long typeOfOrdersId, long productId, long qualityGradeId, int quantityToCheck, long sizeId, boolean newUsed, long plantID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getNUQuantityOnStock is not written yet");
	}

	@Override
	public StockReservationPerGrade getStockReservationPerGradeFirstLocation(long plantID, long productId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getStockReservationPerGradeFirstLocation is not written yet");
	}

	@Override
	public ArrayList<SrpgApparelCenter> getStockReservationPerGradeForPickedOrdersAC( ArrayList<Long> reservationPerGradeIds) throws ServerArchipelException {
		throw new UnsupportedOperationException("getStockReservationPerGradeForPickedOrdersAC is not written yet");
	}

	@Override
	public QualityGrade getSRGQuality(long stockReservationPerGradeId) throws ServerArchipelException {
		// A result of 0 or less gives null. Otherwise the QualityGrade carries only its id.
		long id = id("select QUALITYGRADE_ID from STOCKRESERVATIONPERGRADE where STOCKRESERVATIONPERGRADE_ID = ?", stockReservationPerGradeId);
		return id > 0 ? new QualityGrade(id) : null;
	}

	@Override
	public SizeDefinition getSRGSize(long stockReservationPerGradeId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getSRGSize is not written yet");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria selectionCriteria, boolean returnArrayList, boolean returnPossibleOrder, boolean forPurchasing) throws ServerArchipelException {
		// The grade reservations that the selection names; with returnPossibleOrder only those whose
		// stock less what is ordered of it lies below the minimum of their stock definition (new or
		// used by their grade), which can be ordered; forPurchasing only those whose stock
		// definition has a default supplier to order from.
		String where = getSQLWhere(selectionCriteria);
		// The alias SRG is needed because POSSIBLE_ORDER refers to it, and "1 = 1" lets each
		// optional filter start with " and ". For example, POSSIBLE_ORDER with 2 non-unique, 5 on
		// locations, 1 ordered non-unique and 0 ordered unique gives 6, which lies below a new
		// minimum of 10, so the row is kept.
		return rows("select " + TABLE_COLUMNS + " from " + TABLE + " SRG where 1 = 1" + (where != null ? " and " + where : "")
				+ (returnPossibleOrder ? " and " + POSSIBLE_ORDER : "")
				+ (forPurchasing ? " and exists (select 1 from STOCKDEFINITIONPERITEM SDI where SDI.STOCKDEFINITIONPERITEM_ID = SRG.STOCKDEFINITIONPERITEM_ID"
						+ " and SDI.DEFAULTSUPPLIER_ID is not null)" : "")
				+ " order by STOCKRESERVATIONPERGRADE_ID", selectionCriteria, PDStockReservationPerGrade::row);
	}

	@Override
	public ArrayList getSDIListForPurchasingExternal(int typeOfDemandAndSupply, long plantId, int typeOfRegisterSDI, int registryTypeUnique, boolean displayAll, SelectionCriteria selectionCriteria, boolean includeStockroomWithNoLocations) throws ServerArchipelException {
		throw new UnsupportedOperationException("getSDIListForPurchasingExternal is not written yet");
	}

	@Override
	public ArrayList getSDIListForPurchasingInternal(int typeOfDemandAndSupply, long plantId, int typeOfRegisterSDI, int registryTypeUnique, SelectionCriteria selectionCriteria) throws ServerArchipelException {
		throw new UnsupportedOperationException("getSDIListForPurchasingInternal is not written yet");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria selectionCriteria, boolean singleStyle, boolean selectedStyles, boolean newUsedDefaultSuppliers, ArrayList addedIds) throws ServerArchipelException {
		// The grade reservations that the selection names, of one product (singleStyle) or of the
		// products that the selection names (selectedStyles) alike, leaving out those already added
		// (addedIds: their ids); with newUsedDefaultSuppliers those of the new grades only.
		String where = getSQLWhere(selectionCriteria);
		// Accepts persistent objects (their ids) or numbers; for example, an object with id 7 and
		// 12L give [7, 12]. Any other element type throws ClassCastException.
		List<Long> added = new ArrayList<Long>();
		if (addedIds != null) {
			for (Object o : addedIds) {
				added.add(o instanceof PersistentObject ? ((PersistentObject) o).getID() : ((Number) o).longValue());
			}
		}
		// An empty added list adds no condition, so no empty IN list is built. Otherwise the
		// condition comes from prepareConditionsForSqlInSplitted over added.size() placeholders,
		// and the ids go to rows as bind values.
		return rows("select " + TABLE_COLUMNS + " from " + TABLE + " SRG where 1 = 1" + (where != null ? " and " + where : "")
				+ (added.isEmpty() ? "" : " and not " + prepareConditionsForSqlInSplitted("STOCKRESERVATIONPERGRADE_ID", added.size()))
				+ (newUsedDefaultSuppliers ? " and exists (select 1 from QUALITYGRADE QG where QG.QUALITYGRADE_ID = SRG.QUALITYGRADE_ID and QG.NEWGARMENT = 'Y')" : "")
				+ " order by STOCKRESERVATIONPERGRADE_ID", selectionCriteria, PDStockReservationPerGrade::row, added.toArray());
	}

	@Override
	public boolean checkOutOfService(long productId, long sizeId, long stockRoomId, long locationTypeId, Boolean newUsed, long qualityGradeId) throws ServerArchipelException {
		throw new UnsupportedOperationException("checkOutOfService is not written yet");
	}

	@Override
	public OOSRestriction getRestrictionForOOSAction(long productId, long sizeId, long stockRoomId, long locationTypeId, Boolean newUsed, long qualityGradeId, long oosActionFilter) throws ServerArchipelException {
		throw new UnsupportedOperationException("getRestrictionForOOSAction is not written yet");
	}

	@Override
	public PersistentObject getStockReservationPerGrade(long stockDefinitionPerItemID, long qualityGradeID) throws ServerArchipelException {
		// Callers pass (stock definition per item, quality grade): its grade reservation, or null.
		return firstRow("select " + TABLE_COLUMNS + " from STOCKRESERVATIONPERGRADE where STOCKDEFINITIONPERITEM_ID = ? and QUALITYGRADE_ID = ?"
				+ " order by STOCKRESERVATIONPERGRADE_ID", PDStockReservationPerGrade::row, stockDefinitionPerItemID, qualityGradeID);
	}

	@Override
	public long getQtyReserved(StockReservationPerGrade stockReservationPerGrade, int quantity, boolean newReceived, int typeOfDemandAndSupply) throws ServerArchipelException {
		// The quantity of the grade reservation reserved for work order lines (of work orders of
		// the origin typeOfDemandAndSupply when it is > 0), at most quantity when that is > 0; with
		// newReceived only of lines not filled yet.
		long reserved = ((Number) column("select NVL(sum(NVL(R.QUANTITY, 0)), 0) from WORKORDERLINERESERVATION R, WORKORDERLINE WOL, WORKORDER WO"
				+ " where R.STOCKRESERVATIONPERGRADE_ID = ? and WOL.WORKORDERLINE_ID = R.WORKORDERLINE_ID and WO.WORKORDER_ID = WOL.WORKORDER_ID"
				+ " and (? <= 0 or WO.ORIGIN = ?) and (? = 'N' or NVL(WOL.QUANTITYFILLED, 0) < NVL(WOL.QUANTITYORDERED, 0) - NVL(WOL.QUANTITYCANCELLED, 0))",
				stockReservationPerGrade.getID(), typeOfDemandAndSupply, typeOfDemandAndSupply, newReceived).get(0)).longValue();
		// Caps the sum at quantity when it is positive; for example, 12 reserved with quantity 5
		// gives 5, and with quantity 0 it gives 12. The origin value is bound twice for its "(? <=
		// 0 or ...)" pair. With newReceived, a line ordering 10 with 2 cancelled and 8 filled is
		// no longer open and is left out.
		return quantity > 0 ? Math.min(reserved, quantity) : reserved;
	}

	@Override
	public long getQtyReservedAlreadyOrdered(StockReservationPerGrade stockReservationPerGrade, int typeOfDemandAndSupplyPurchaseOrder, boolean all, int typeOfDemandAndSupply) throws ServerArchipelException {
		throw new UnsupportedOperationException("getQtyReservedAlreadyOrdered is not written yet");
	}

	@Override
	public long getPhysicalOnStock(StockReservationPerGrade stockReservationPerGrade, int typeOfDemandAndSupply, boolean all, int typeOfDemandAndSupplyPurchaseOrder) throws ServerArchipelException {
		throw new UnsupportedOperationException("getPhysicalOnStock is not written yet");
	}

	@Override
	public long getQuantityOrdered(StockDefinitionPerItem stockDefinitionPerItem, StockReservationPerGrade stockReservationPerGrade, long confirmed, long productId, long sizeId, long color, long activePlantID) throws SQLException {
		// The quantity still to come on purchase orders (ordered, less received and cancelled) for
		// the stockroom of the stock definition, of the product and size (of the stock definition,
		// else the ones given) and the grade of the reservation (any when none), of purchase orders
		// confirmed when confirmed > 0, and of the plant's business units when activePlantID > 0.
		long stockRoomID = stockDefinitionPerItem != null ? stockDefinitionPerItem.getStockRoom() != null ? stockDefinitionPerItem.getStockRoom().getID() : -1 : -1;
		// Falls back to the productId argument when there is no definition or it has no product;
		// sizeID below falls back to sizeId the same way.
		long productID = stockDefinitionPerItem != null && stockDefinitionPerItem.getProduct() != null ? stockDefinitionPerItem.getProduct().getID() : productId;
		long sizeID = stockDefinitionPerItem != null && stockDefinitionPerItem.getSizeDefinition() != null ? stockDefinitionPerItem.getSizeDefinition().getID() : sizeId;
		// A gradeID of -1, like the stockRoomID of -1 above, makes its "(? <= 0 or ...)" condition
		// true, so that filter drops out.
		long gradeID = stockReservationPerGrade != null && stockReservationPerGrade.getQualityGrade() != null ? stockReservationPerGrade.getQualityGrade().getID() : -1;
		// column throws ServerArchipelException, but this method declares SQLException, so the
		// failure is rethrown with its message and cause kept.
		try {
			// Each line adds ordered less received less cancelled; for example, 10 - 4 - 1 = 5
			// still to come. With confirmed 0, unconfirmed orders count too, and with
			// activePlantID 3 only the business units of plant 3 count.
			return ((Number) column("select NVL(sum(NVL(POL.QUANTITYORDERED, 0) - NVL(POL.QUANTITYRECEIVED, 0) - NVL(POL.QUANTITYCANCELLED, 0)), 0)"
					+ " from PURCHASEORDERLINE POL, PURCHASEORDERHEADER POH where POH.PURCHASEORDERHEADER_ID = POL.PURCHASEORDERHEADER_ID"
					+ " and (? <= 0 or POH.STOCKROOM_ID = ?) and POL.PRODUCT_ID = ? and POL.SIZEDEFINITION_ID = ? and (? <= 0 or POL.QUALITYGRADE_ID = ?)"
					+ " and (? <= 0 or POH.CONFIRMDATE is not null)"
					+ " and (? <= 0 or POH.BUSINESSUNIT_ID in (select BU.BUSINESSUNIT_ID from BUSINESSUNIT BU where BU.PLANT_ID = ?))",
					stockRoomID, stockRoomID, productID, sizeID, gradeID, gradeID, confirmed, activePlantID, activePlantID).get(0)).longValue();
		} catch (ServerArchipelException e) {
			throw new SQLException(e.getMessage(), e);
		}
	}

	@Override
	public long getQuantityToOrder(StockDefinitionPerItem stockDefinitionPerItem, StockReservationPerGrade stockReservationPerGrade) throws SQLException {
		throw new UnsupportedOperationException("getQuantityToOrder is not written yet");
	}

	@Override
	public ArrayList<DTOStockReservationPerGradeForReplenishment> getSRGListForWOReplenishment(long stockRoomID, int backOrdersInAvailableCalc,
			boolean oosRestricted) throws ServerArchipelException {
		// The new-grade reservations of the stockroom's items with a minimum for new stock that the
		// stock on hand, less what is reserved for work orders (plus, when back orders count, what is
		// on open replenishment orders), no longer reaches; out-of-stock restricted stockrooms leave
		// inactive products out.
		ArrayList<DTOStockReservationPerGradeForReplenishment> result = rows(
				"select SRG.STOCKRESERVATIONPERGRADE_ID, SDI.STOCKDEFINITIONPERITEM_ID, SDI.PRODUCT_ID, SDI.SIZEDEFINITION_ID, NVL(SDI.CUSTOMER_ID, -1), "
						+ "SDI.CUSTOMEROWNED, NVL(SDI.MINQTYNEW, 0), NVL(SRG.QTYNONUNIQUE, 0), "
						+ "(select NVL(sum(R.QUANTITY), 0) from WORKORDERLINERESERVATION R where R.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID), "
						+ "(select NVL(sum(NVL(WOL.QUANTITYORDERED, 0) - NVL(WOL.QUANTITYCANCELLED, 0) - NVL(WOL.QUANTITYFILLED, 0)), 0) from WORKORDER WO, WORKORDERLINE WOL "
						+ "where WO.PROCESSINGSTOCKROOM_ID = SDI.STOCKROOM_ID and WO.ORIGIN = ? and WOL.WORKORDER_ID = WO.WORKORDER_ID "
						+ "and WOL.PRODUCT_ID = SDI.PRODUCT_ID and WOL.SIZEDEFINITION_ID = SDI.SIZEDEFINITION_ID) "
						+ "from STOCKDEFINITIONPERITEM SDI, STOCKRESERVATIONPERGRADE SRG, QUALITYGRADE QG "
						+ "where SDI.STOCKROOM_ID = ? and NVL(SDI.MINQTYNEW, 0) > 0 and SRG.STOCKDEFINITIONPERITEM_ID = SDI.STOCKDEFINITIONPERITEM_ID "
						+ "and QG.QUALITYGRADE_ID = SRG.QUALITYGRADE_ID and QG.NEWGARMENT = 'Y'"
						+ (oosRestricted ? " and exists (select 1 from PRODUCT P where P.PRODUCT_ID = SDI.PRODUCT_ID and NVL(P.ACTIVE, 'Y') = 'Y')" : "")
						+ " order by SDI.PRODUCT_ID, SDI.SIZEDEFINITION_ID",
				rs -> {
					// Column 10, the open quantity on replenishment work orders, is always
					// selected, but it is only used when backOrdersInAvailableCalc is 1.
					DTOStockReservationPerGradeForReplenishment d = new DTOStockReservationPerGradeForReplenishment();
					d.setStockReservationPerGradeID(rs.getLong(1));
					d.setStockDefinitionPerItemID(rs.getLong(2));
					d.setProductID(rs.getLong(3));
					d.setSizeDefinitionID(rs.getLong(4));
					// NVL in the select turns a missing customer into -1, not 0.
					d.setCustomerID(rs.getLong(5));
					d.setCustomerOwned("Y".equals(rs.getString(6)));
					d.setMinQtyNew(rs.getLong(7));
					// Stock on hand here is the reservation's non-unique count only; quantities
					// held on locations in STOCKQUANTITY are not added.
					d.setQtyOnStock(rs.getInt(8));
					d.setQtyReserved(rs.getInt(9));
					d.setQtyBackOrderReplenishment(backOrdersInAvailableCalc == 1 ? rs.getInt(10) : 0);
					return d;
				}, PDWorkOrder.ORIGIN_STOCK_REPLENISHMENT, stockRoomID);
		// Keeps only reservations whose available stock is below the new minimum. For example, 10
		// on stock less 4 reserved gives 6, below a minimum of 8, so the reservation is kept;
		// adding 3 on back order gives 9, and it is dropped.
		result.removeIf(d -> d.getQtyOnStock() - d.getQtyReserved() + d.getQtyBackOrderReplenishment() >= d.getMinQtyNew());
		return result;
	}

	@Override
	public StockReservationPerGrade createSRGForPurchaseRequisition(StockDefinitionPerItem sdi, PurchaseRequisition purchaseRequisition) throws ServerArchipelException {
		throw new UnsupportedOperationException("createSRGForPurchaseRequisition is not written yet");
	}

}
