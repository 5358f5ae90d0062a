/*
 * Maps Supplier objects to SUPPLIER rows. The constructor sets the base class's statements.
 * bindFields writes the eleven non-id values in STORE's set order and readDataIntoObject reads the
 * twelve TABLE_FIELDS columns by position, so the column lists and both methods must change
 * together. Lookups by number or id use the base class's id helper and load. The combo list
 * filters getCollection's result in memory down to the active suppliers.
 */
package obvatia.dal.product;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;


import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.dal.PersistenceDelegate;
import obvatia.util.SelectionCriteria;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.SupplierDelDays;
import obvatia.bl.garment.StockRoomSupplier;
import obvatia.bl.product.Supplier;
import obvatia.exceptions.ServerArchipelException;
import java.util.List;

/**
 * Persistence delegate of Supplier (table SUPPLIER). All statements keep the column order of TABLE_FIELDS.
 */
@Repository
@Scope("prototype")
public class PDSupplier extends PersistenceDelegate<Supplier> implements IPDSupplier {

	/**
	 * Twelve columns with the id first, and CREATE inserts all of them.
	 */
	private static final String TABLE_FIELDS = "SUPPLIER_ID, SUPPLIERNUMBER, NAME, ORDERFORMREMARK, CURRENCY_ID, FILELAYOUT, SHIPMENTTYPE, SUPPLIERTYPE, SUPPLYINGSTOCKROOM, ACTIVE, SYSTEMUSER_ID, TIMESTAMP";

	@Autowired
	public PDSupplier() {
		ID_TABLE = "SUPPLIER";
		CREATE = "insert into SUPPLIER (" + TABLE_FIELDS + ") values (" + getParams(12) + ")";
		// Eleven set values, then the id as the twelfth parameter.
		STORE = "update SUPPLIER set SUPPLIERNUMBER = ?, NAME = ?, ORDERFORMREMARK = ?, CURRENCY_ID = ?, FILELAYOUT = ?, SHIPMENTTYPE = ?, SUPPLIERTYPE = ?, SUPPLYINGSTOCKROOM = ?, ACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where SUPPLIER_ID = ?";
		REMOVE = "delete from SUPPLIER where SUPPLIER_ID = ?";
		LOAD = "select " + TABLE_FIELDS + " from SUPPLIER where SUPPLIER_ID = ?";
		// Locks the row (for update) and returns who changed it last and when.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from SUPPLIER where SUPPLIER_ID = ? for update";
	}

	/**
	 * Binds eleven values from col on and returns the next index. Started at 1 it returns 12,
	 * STORE's where id; started at 2 after an id it returns 13, one past CREATE's twelve
	 * parameters.
	 */
	@Override
	protected int bindFields(PreparedStatement stmt, Supplier o, long sysUserID, int col) throws SQLException {
		stmt.setInt(col++, o.getSupplierNumber());
		stmt.setString(col++, o.getName());
		stmt.setString(col++, o.getOrderFormRemark());
		// A supplier without a currency stores SQL NULL typed NUMERIC.
		if (o.getCurrency() == null) { stmt.setNull(col++, Types.NUMERIC); } else { stmt.setLong(col++, o.getCurrency().getID()); }
		stmt.setInt(col++, o.getFileLayout());
		stmt.setInt(col++, o.getShipmentType());
		stmt.setInt(col++, o.getSupplierType());
		stmt.setString(col++, o.getSupplyingStockroom());
		// Active is stored as Y or N, and the timestamp is the server clock at bind time.
		stmt.setString(col++, o.isActive() ? "Y" : "N");
		stmt.setLong(col++, sysUserID);
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	/**
	 * Reads the twelve columns from col on, so 1 in gives 13 out.
	 */
	@Override
	public int readDataIntoObject(ResultSet rs, Supplier o, int col) throws SQLException {
		o.setID(rs.getLong(col++));
		o.setSupplierNumber(rs.getInt(col++));
		o.setName(rs.getString(col++));
		o.setOrderFormRemark(rs.getString(col++));
		{ long id = rs.getLong(col++); o.setCurrency(id > 0 ? new Currency(id) : null); }
		o.setFileLayout(rs.getInt(col++));
		o.setShipmentType(rs.getInt(col++));
		o.setSupplierType(rs.getInt(col++));
		o.setSupplyingStockroom(rs.getString(col++));
		o.setActive("Y".equals(rs.getString(col++)));
		o.setSystemUserID(rs.getLong(col++));
		o.setTimestamp(rs.getTimestamp(col++));
		return col;
	}

	@Override
	public String getTableFields() {
		return TABLE_FIELDS;
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Columns carry the bare table name because getCollection selects from SUPPLIER without an
		// alias. An unknown property throws IllegalArgumentException.
		switch (property) {
		case "supplierNumber":
			return "SUPPLIER.SUPPLIERNUMBER";
		case "name":
			return "SUPPLIER.NAME";
		case "orderFormRemark":
			return "SUPPLIER.ORDERFORMREMARK";
		case "currency":
			return "SUPPLIER.CURRENCY_ID";
		case "fileLayout":
			return "SUPPLIER.FILELAYOUT";
		case "shipmentType":
			return "SUPPLIER.SHIPMENTTYPE";
		case "supplierType":
			return "SUPPLIER.SUPPLIERTYPE";
		case "supplyingStockroom":
			return "SUPPLIER.SUPPLYINGSTOCKROOM";
		case "active":
			return "SUPPLIER.ACTIVE";
		default:
			throw new IllegalArgumentException("Wrong column property " + property);
		}
	}

	@Override
	public ArrayList<Supplier> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		// When the criteria give no clause, the query runs unfiltered. Results are ordered by
		// supplier number.
		return rows("select " + TABLE_FIELDS + " from SUPPLIER " + (where != null ? "where " + where : "") + " order by SUPPLIER.SUPPLIERNUMBER", sc, rs -> {
			Supplier o = new Supplier();
			readDataIntoObject(rs, o, 1);
			return o;
		});
	}

	@Override
	public long getSupplierType(long supplierID) throws ServerArchipelException {
		// The id helper reads the numeric SUPPLIERTYPE column here, and a negative result is
		// returned as 0.
		return Math.max(0, id("select SUPPLIERTYPE from SUPPLIER where SUPPLIER_ID = ?", supplierID));
	}

	/** The supplier with that number, loaded; null when none. */
	@Override
	public Supplier getSupplierByNumber(int supplierNumber) throws ServerArchipelException {
		long id = Math.max(0, id("select SUPPLIER_ID from SUPPLIER where SUPPLIERNUMBER = ?", supplierNumber));
		// A number with no match gives null rather than an empty Supplier. Otherwise the full row
		// is loaded into a new object.
		if (id <= 0) {
			return null;
		}
		Supplier supplier = new Supplier(id);
		load(supplier);
		return supplier;
	}

	/** Id, active flag, number and name of the supplier. */
	@Override
	public Supplier getSupplierMinimalInfo(long supplierID) throws ServerArchipelException {
		Supplier supplier = new Supplier(supplierID);
		// The whole row is read, and the returned object is a new Supplier built from four of the
		// loaded values, not the loaded instance.
		load(supplier);
		return new Supplier(supplierID, supplier.isActive(), supplier.getSupplierNumber(), supplier.getName());
	}

	/** The active suppliers, as for getCollection. */
	@Override
	public ArrayList<Supplier> getCollectionForCombo(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<Supplier> all = getCollection(sc);
		// The criteria apply in SQL. Inactive suppliers are then dropped in memory, and the
		// supplier-number order is kept.
		all.removeIf(s -> !s.isActive());
		return all;
	}

	@Override
	public StockRoomSupplier getSupplierForApparelCenter() throws ServerArchipelException {
		throw new UnsupportedOperationException("PDSupplier.getSupplierForApparelCenter not written yet");
	}

	@Override
	public Supplier getSupplierForWorkOrderLine(long productStylesID, long productSupplierID, boolean isBulkOrder, long sizeDBID, long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDSupplier.getSupplierForWorkOrderLine not written yet");
	}

	@Override
	public boolean existsStockRoomSupplier(long supplierID, long stockRoomID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDSupplier.existsStockRoomSupplier not written yet");
	}

	@Override
	public ArrayList<Supplier> getSupplierForCombo(long stockItemID, boolean useOnlyProducts) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDSupplier.getSupplierForCombo not written yet");
	}

	@Override
	public ArrayList<Supplier> getAllInternalSuppliersForSupplyChains(long supplierID, long customerID, int internalSuppliertype) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDSupplier.getAllInternalSuppliersForSupplyChains not written yet");
	}

	@Override
	public ArrayList getSupplierAndCustomerForStockRoom(long stockRoomID, int supplierType) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDSupplier.getSupplierAndCustomerForStockRoom not written yet");
	}

	@Override
	public long getSupplyingStockroomForSupplier(long custID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDSupplier.getSupplyingStockroomForSupplier not written yet");
	}

	@Override
	public Supplier getInternalSupplierForStockroomCode(String stockRoomCode) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDSupplier.getInternalSupplierForStockroomCode not written yet");
	}

	@Override
	public List<Supplier> getExternalSuppliersWithLinkedSupplierProducts(long internalSupplierID, long productID, long businessUnitID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDSupplier.getExternalSuppliersWithLinkedSupplierProducts not written yet");
	}

	@Override
	public Supplier getInternalSupplierForStockroom(long stockRoomID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDSupplier.getInternalSupplierForStockroom not written yet");
	}

	@Override
	public boolean existsSupplierForDelDay(SupplierDelDays sDelDay) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDSupplier.existsSupplierForDelDay not written yet");
	}

	@Override
	public Language getSupplierLanguage(int supplierNumber) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDSupplier.getSupplierLanguage not written yet");
	}

	@Override
	public Supplier getSupplierForPurchaseOrderLine(long purchaseOrderLineID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDSupplier.getSupplierForPurchaseOrderLine not written yet");
	}
}
