/*
 * Stores and loads RECEIVEINSTOCKHISTORY rows, each a receipt of garments into a stock room
 * location, and serves the Kardex Shuttle export, garment age and move-stock bookkeeping.
 * bindFields and read move the 27 non-ID columns in TABLE_FIELDS order. References to other
 * objects are kept as IDs and read back as objects built from the ID alone. For the export,
 * getCollectionForExportKardexShuttle picks a purchase order's unexported receipts and loads their
 * related objects once each through loadOnce. updateForExportKardexShuttle then marks that order's
 * receipts as exported.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.ReceiveInStockHistory;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

@Repository
@Scope("prototype")
public class PDReceiveInStockHistory extends PersistenceDelegate<ReceiveInStockHistory> implements IPDReceiveInStockHistory {

	/**
	 * 28 columns. read consumes them by position and bindFields writes the 27 after the ID, so
	 * this list, getParams(28), STORE and both methods change together. It is package-visible, as
	 * are read and list, for use within obvatia.dal.garment.
	 */
	static final String TABLE_FIELDS = "RECEIVEINSTOCKHISTORY_ID, LOTNUMBER, SUPPLIERDELNOTENUMBER, PRODUCT_ID, PURCHASEORDERHEADER_ID, PURCHASEORDERNUMBER, QUALITYGRADE_ID, SIZEDEFINITION_ID, WORKSTATIONCODE, ROWCODE, LOCATIONCODE, AREACODE, BUSINESSUNIT_ID, STOCKROOM_ID, REASONCODE_ID, CUSTOMER_ID, CUSTOMEROWNED, AGEINWEEKS, NOOFWASHES, QUANTITY, STOCKROOMLOCATION_ID, STOCKRESERVATIONPERGRADE_ID, UNIQUEITEM_ID, RECEIVEDATE, EXPORTEDKARDEXSHUTTLE, CHECKEDOUTCOMPLETELY, SYSTEMUSER_ID, TIMESTAMP";

	public PDReceiveInStockHistory() {
		ID_TABLE = "RECEIVEINSTOCKHISTORY";
		CREATE = "insert into RECEIVEINSTOCKHISTORY (" + TABLE_FIELDS + ") values (" + getParams(28) + ")";
		LOAD = "select " + TABLE_FIELDS + " from RECEIVEINSTOCKHISTORY where RECEIVEINSTOCKHISTORY_ID = ?";
		// 27 SET placeholders in bindFields' order, then the ID as the 28th.
		STORE = "update RECEIVEINSTOCKHISTORY set LOTNUMBER = ?, SUPPLIERDELNOTENUMBER = ?, PRODUCT_ID = ?, PURCHASEORDERHEADER_ID = ?, PURCHASEORDERNUMBER = ?, QUALITYGRADE_ID = ?, SIZEDEFINITION_ID = ?, WORKSTATIONCODE = ?, ROWCODE = ?, LOCATIONCODE = ?, AREACODE = ?, BUSINESSUNIT_ID = ?, STOCKROOM_ID = ?, REASONCODE_ID = ?, CUSTOMER_ID = ?, CUSTOMEROWNED = ?, AGEINWEEKS = ?, NOOFWASHES = ?, QUANTITY = ?, STOCKROOMLOCATION_ID = ?, STOCKRESERVATIONPERGRADE_ID = ?, UNIQUEITEM_ID = ?, RECEIVEDATE = ?, EXPORTEDKARDEXSHUTTLE = ?, CHECKEDOUTCOMPLETELY = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where RECEIVEINSTOCKHISTORY_ID = ?";
		REMOVE = "delete from RECEIVEINSTOCKHISTORY where RECEIVEINSTOCKHISTORY_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from RECEIVEINSTOCKHISTORY where RECEIVEINSTOCKHISTORY_ID = ? for update";
	}


	/**
	 * Object references go through setRef. The plain numeric IDs (stock room location,
	 * reservation, unique item) are written with setLong, so an unset one is stored as 0. Flags
	 * become 'Y'/'N' and the timestamp is the clock at bind time. Returns the next index, 28 when
	 * col starts at 1.
	 */
	@Override
	protected int bindFields(PreparedStatement stmt, ReceiveInStockHistory po, long sysUserID, int col) throws SQLException {
		stmt.setString(col++, po.getLotNumber());
		stmt.setString(col++, po.getSupplierDelNoteNumber());
		setRef(stmt, col++, po.getProduct());
		setRef(stmt, col++, po.getPurchaseOrderHeader());
		stmt.setLong(col++, po.getPurchaseOrderNumber());
		setRef(stmt, col++, po.getQualityGrade());
		setRef(stmt, col++, po.getSizeDefinition());
		stmt.setString(col++, po.getWorkstationCode());
		stmt.setString(col++, po.getRowCode());
		stmt.setString(col++, po.getLocationCode());
		stmt.setString(col++, po.getAreaCode());
		setRef(stmt, col++, po.getBusinessUnit());
		setRef(stmt, col++, po.getStockRoom());
		setRef(stmt, col++, po.getReasonCode());
		setRef(stmt, col++, po.getCustomer());
		stmt.setString(col++, po.isCustomerOwned() ? "Y" : "N");
		stmt.setInt(col++, po.getAgeInWeeks());
		stmt.setInt(col++, po.getNoOfWashes());
		stmt.setInt(col++, po.getQuantity());
		stmt.setLong(col++, po.getStockRoomLocationID());
		stmt.setLong(col++, po.getStockReservationPerGradeID());
		stmt.setLong(col++, po.getUniqueItemID());
		stmt.setTimestamp(col++, po.getReceiveDate());
		stmt.setString(col++, po.isExportedKardexShuttle() ? "Y" : "N");
		stmt.setString(col++, po.isCheckedOutCompletely() ? "Y" : "N");
		stmt.setLong(col++, sysUserID);
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	/**
	 * Fills po from LOAD's row; no row raises an SQLException with vendor code NO_DATA_FOUND. Only
	 * the result set is closed here.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, ReceiveInStockHistory po) throws Exception {
		stmt.setLong(1, po.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * JDBC getLong returns 0 for SQL null, so an ID of 0 or less becomes a null reference. A
	 * positive ID becomes an object built from that ID alone, without its other fields, which
	 * callers load when needed, as loadOnce does.
	 */
	static void read(ResultSet rs, ReceiveInStockHistory po) throws SQLException {
		int col = 1;
		po.setID(rs.getLong(col++));
		po.setLotNumber(rs.getString(col++));
		po.setSupplierDelNoteNumber(rs.getString(col++));
		long productID = rs.getLong(col++);
		po.setProduct(productID > 0 ? new Product(productID) : null);
		long purchaseOrderHeaderID = rs.getLong(col++);
		po.setPurchaseOrderHeader(purchaseOrderHeaderID > 0 ? new PurchaseOrderHeader(purchaseOrderHeaderID) : null);
		po.setPurchaseOrderNumber(rs.getLong(col++));
		long qualityGradeID = rs.getLong(col++);
		po.setQualityGrade(qualityGradeID > 0 ? new QualityGrade(qualityGradeID) : null);
		long sizeDefinitionID = rs.getLong(col++);
		po.setSizeDefinition(sizeDefinitionID > 0 ? new SizeDefinition(sizeDefinitionID) : null);
		po.setWorkstationCode(rs.getString(col++));
		po.setRowCode(rs.getString(col++));
		po.setLocationCode(rs.getString(col++));
		po.setAreaCode(rs.getString(col++));
		long businessUnitID = rs.getLong(col++);
		po.setBusinessUnit(businessUnitID > 0 ? new obvatia.bl.plant.BusinessUnit(businessUnitID) : null);
		long stockRoomID = rs.getLong(col++);
		po.setStockRoom(stockRoomID > 0 ? new StockRoom(stockRoomID) : null);
		long reasonCodeID = rs.getLong(col++);
		po.setReasonCode(reasonCodeID > 0 ? new ReasonCode(reasonCodeID) : null);
		long customerID = rs.getLong(col++);
		po.setCustomer(customerID > 0 ? new obvatia.bl.customer.Customer(customerID) : null);
		po.setCustomerOwned("Y".equals(rs.getString(col++)));
		po.setAgeInWeeks(rs.getInt(col++));
		po.setNoOfWashes(rs.getInt(col++));
		po.setQuantity(rs.getInt(col++));
		// These three stay plain numbers, so a null in the database reads as 0.
		po.setStockRoomLocationID(rs.getLong(col++));
		po.setStockReservationPerGradeID(rs.getLong(col++));
		po.setUniqueItemID(rs.getLong(col++));
		po.setReceiveDate(rs.getTimestamp(col++));
		po.setExportedKardexShuttle("Y".equals(rs.getString(col++)));
		po.setCheckedOutCompletely("Y".equals(rs.getString(col++)));
		po.setSystemUserID(rs.getLong(col++));
		po.setTimestamp(rs.getTimestamp(col++));
	}

	/**
	 * Sorted by RECEIVEINSTOCKHISTORY_ID; without criteria the whole table is returned.
	 */
	@Override
	public ArrayList<ReceiveInStockHistory> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		return list("select " + TABLE_FIELDS + " from RECEIVEINSTOCKHISTORY" + (where != null ? " where " + where : "") + " order by RECEIVEINSTOCKHISTORY_ID", sc);
	}

	/** Property names map to the columns of the same name in upper case (object properties to NAME_ID). */
	@Override
	public String getDBColumnByProperty(String property) {
		// ID, system user and timestamp have no case here, so criteria on them throw
		// IllegalArgumentException.
		switch (property) {
		case "lotNumber":
			return "LOTNUMBER";
		case "supplierDelNoteNumber":
			return "SUPPLIERDELNOTENUMBER";
		case "product":
			return "PRODUCT_ID";
		case "purchaseOrderHeader":
			return "PURCHASEORDERHEADER_ID";
		case "purchaseOrderNumber":
			return "PURCHASEORDERNUMBER";
		case "qualityGrade":
			return "QUALITYGRADE_ID";
		case "sizeDefinition":
			return "SIZEDEFINITION_ID";
		case "workstationCode":
			return "WORKSTATIONCODE";
		case "rowCode":
			return "ROWCODE";
		case "locationCode":
			return "LOCATIONCODE";
		case "areaCode":
			return "AREACODE";
		case "businessUnit":
			return "BUSINESSUNIT_ID";
		case "stockRoom":
			return "STOCKROOM_ID";
		case "reasonCode":
			return "REASONCODE_ID";
		case "customer":
			return "CUSTOMER_ID";
		case "customerOwned":
			return "CUSTOMEROWNED";
		case "ageInWeeks":
			return "AGEINWEEKS";
		case "noOfWashes":
			return "NOOFWASHES";
		case "quantity":
			return "QUANTITY";
		case "stockRoomLocationID":
			return "STOCKROOMLOCATION_ID";
		case "stockReservationPerGradeID":
			return "STOCKRESERVATIONPERGRADE_ID";
		case "uniqueItemID":
			return "UNIQUEITEM_ID";
		case "receiveDate":
			return "RECEIVEDATE";
		case "exportedKardexShuttle":
			return "EXPORTEDKARDEXSHUTTLE";
		case "checkedOutCompletely":
			return "CHECKEDOUTCOMPLETELY";
		default:
			throw new IllegalArgumentException("Wrong property : " + property);
		}
	}

	/**
	 * Maps each row via read. params are passed on to rows together with sql and sc.
	 */
	ArrayList<ReceiveInStockHistory> list(String sql, SelectionCriteria sc, Object... params) throws ServerArchipelException {
		return rows(sql, sc, rs -> {
			ReceiveInStockHistory po = new ReceiveInStockHistory();
			read(rs, po);
			return po;
		}, params);
	}

	/** The receipts of the purchase order not sent to the Kardex Shuttle yet. */
	@Override
	public ArrayList<ReceiveInStockHistory> getCollectionForExportKardexShuttle(long purchaseOrderNo) throws ServerArchipelException {
		// NVL counts a null EXPORTEDKARDEXSHUTTLE as not exported.
		ArrayList<ReceiveInStockHistory> result = list("select " + TABLE_FIELDS + " from RECEIVEINSTOCKHISTORY where PURCHASEORDERNUMBER = ? "
				+ "and NVL(EXPORTEDKARDEXSHUTTLE, 'N') = 'N' order by RECEIVEINSTOCKHISTORY_ID", null, purchaseOrderNo);
		// The export writes the order's supplier, batch number and remark, the product code and
		// description, the size and the grade code of each receipt: load them (once per id).
		java.util.Map<String, PersistentObject> loaded = new java.util.HashMap<>();
		// The header is resolved before its supplier, because the supplier reference is read from
		// the header that loadOnce returned. Each result is set back on the receipt so receipts
		// sharing an ID share one loaded object.
		for (ReceiveInStockHistory rsh : result) {
			PurchaseOrderHeader poh = loadOnce(loaded, rsh.getPurchaseOrderHeader(), false);
			rsh.setPurchaseOrderHeader(poh);
			if (poh != null) {
				poh.setSupplier(loadOnce(loaded, poh.getSupplier(), false));
			}
			// Only the product is loaded with genericLoad (full); the others use genericLoadInfo.
			rsh.setProduct(loadOnce(loaded, rsh.getProduct(), true));
			rsh.setSizeDefinition(loadOnce(loaded, rsh.getSizeDefinition(), false));
			rsh.setQualityGrade(loadOnce(loaded, rsh.getQualityGrade(), false));
		}
		return result;
	}

	/** po loaded through its PD (with its details, e.g. descriptions, when full), the same object for the same class and id. */
	@SuppressWarnings("unchecked")
	private <P extends PersistentObject> P loadOnce(java.util.Map<String, PersistentObject> loaded, P po, boolean full) throws ServerArchipelException {
		// Null references and IDs of 0 or below come back unchanged and unloaded.
		if (po == null || po.getID() <= 0) {
			return po;
		}
		// The key joins class name and ID, so a product and a grade with the same ID do not
		// collide. Example: three receipts of product 42 cause one load, and all three get the
		// same Product; on a hit the po passed in is dropped.
		String key = po.getClass().getName() + ":" + po.getID();
		P done = (P) loaded.get(key);
		if (done == null) {
			if (full) {
				genericLoad(po);
			} else {
				genericLoadInfo(po);
			}
			loaded.put(key, po);
			done = po;
		}
		return done;
	}

	@Override
	public void updateForExportKardexShuttle(long purchaseOrderNo) throws ServerArchipelException {
		// Marks every receipt of the purchase order, including ones already marked, so a later
		// getCollectionForExportKardexShuttle for that order returns nothing.
		execute("update RECEIVEINSTOCKHISTORY set EXPORTEDKARDEXSHUTTLE = 'Y', TIMESTAMP = ? where PURCHASEORDERNUMBER = ?",
				new Timestamp(System.currentTimeMillis()), purchaseOrderNo);
	}

	/**
	 * Age in weeks of the garment now: its age when last received into stock plus the whole weeks
	 * since; 0 when it was never received.
	 */
	@Override
	public long getAgeInWeeksForRecentRSH(long uniqueItemID) throws ServerArchipelException {
		// The latest receipt by RECEIVEDATE, with the higher ID breaking ties, supplies the age.
		ArrayList<ReceiveInStockHistory> l = list("select " + TABLE_FIELDS + " from RECEIVEINSTOCKHISTORY where UNIQUEITEM_ID = ? "
				+ "order by RECEIVEDATE desc, RECEIVEINSTOCKHISTORY_ID desc", null, uniqueItemID);
		if (l.isEmpty()) {
			return 0;
		}
		ReceiveInStockHistory rsh = l.get(0);
		// Whole weeks come from integer division of milliseconds by 604,800,000 (7 days). Example:
		// age 10 at receipt and received 20 days ago gives 10 + 2 = 12; received 6 days ago gives
		// 10. A null receive date adds nothing.
		long weeks = rsh.getReceiveDate() == null ? 0 : (System.currentTimeMillis() - rsh.getReceiveDate().getTime()) / (7L * 86_400_000L);
		return rsh.getAgeInWeeks() + weeks;
	}

	/** Marks the receipts of the grade reservation on the location as having left it (checkedOut 1) or not. */
	@Override
	public void updateCheckedOutCompletelyForMoveStock(long fromStockRoomLocationID, long stockReservationPerGradeID, int checkedOut)
			throws ServerArchipelException {
		// checkedOut 1 writes 'Y' and any other value writes 'N' (0 and 2 both give 'N'). Every
		// receipt of that reservation on that location changes, whatever its current flag.
		execute("update RECEIVEINSTOCKHISTORY set CHECKEDOUTCOMPLETELY = ?, TIMESTAMP = ? where STOCKROOMLOCATION_ID = ? "
				+ "and STOCKRESERVATIONPERGRADE_ID = ?", checkedOut == 1 ? "Y" : "N", new Timestamp(System.currentTimeMillis()),
				fromStockRoomLocationID, stockReservationPerGradeID);
	}
}
