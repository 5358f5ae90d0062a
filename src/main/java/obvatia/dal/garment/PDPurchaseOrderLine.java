/*
 * Maps purchase order lines to and from the PURCHASEORDERLINE table, using the generic persistence
 * delegate whose SQL fields the constructor fills in. All reads go through read, which expects the
 * TABLE_FIELDS columns first and in their listed order. That covers reads by ID, by selection
 * criteria or by the custom queries, so any new query must keep that prefix. Writes bind through
 * bindFields, and updateQuantity adds to one quantity column in place. The export queries keep
 * only lines with quantity still to handle, and the shuttle export also fills in each line's
 * product and size.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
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
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * Prototype scope makes the container hand out a new instance for each request of this bean.
 */
@Repository
@Scope("prototype")
public class PDPurchaseOrderLine extends PersistenceDelegate<PurchaseOrderLine> implements IPDPurchaseOrderLine {

	/**
	 * These 14 columns, in this order, are shared by CREATE, LOAD, getCollection, the export
	 * queries and read, so adding a column means changing the placeholder count, STORE, bindFields
	 * and read together.
	 */
	private static final String TABLE_FIELDS = "PURCHASEORDERLINE_ID, PURCHASEORDERHEADER_ID, QUANTITYORDERED, QUANTITYRECEIVED, "
			+ "QUANTITYCANCELLED, PURCHASEPRICE, SUPPLIERPRODUCTCODE, SUPPLIERSIZECODE, TAXCODE, PRODUCT_ID, SIZEDEFINITION_ID, QUALITYGRADE_ID, "
			+ "SYSTEMUSER_ID, TIMESTAMP";

	public PDPurchaseOrderLine() {
		ID_TABLE = "PURCHASEORDERLINE";
		// The placeholder count must equal the 14 columns listed in TABLE_FIELDS.
		CREATE = "insert into PURCHASEORDERLINE (" + TABLE_FIELDS + ") values (" + getParams(14) + ")";
		LOAD = "select " + TABLE_FIELDS + " from PURCHASEORDERLINE where PURCHASEORDERLINE_ID = ?";
		// The set list follows TABLE_FIELDS without the ID, which is the order bindFields writes
		// in, and the ID is bound last for the where clause.
		STORE = "update PURCHASEORDERLINE set PURCHASEORDERHEADER_ID = ?, QUANTITYORDERED = ?, QUANTITYRECEIVED = ?, "
				+ "QUANTITYCANCELLED = ?, PURCHASEPRICE = ?, SUPPLIERPRODUCTCODE = ?, SUPPLIERSIZECODE = ?, TAXCODE = ?, "
				+ "PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, QUALITYGRADE_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PURCHASEORDERLINE_ID = ?";
		REMOVE = "delete from PURCHASEORDERLINE where PURCHASEORDERLINE_ID = ?";
		// The for update clause locks the row until the transaction ends while the last user and
		// timestamp are read.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PURCHASEORDERLINE where PURCHASEORDERLINE_ID = ? for update";
	}

	@Override
	protected int bindFields(PreparedStatement stmt, PurchaseOrderLine pol, long sysUserID, int col) throws SQLException {
		// A line without a header is stored with header ID -1 rather than NULL.
		stmt.setLong(col++, pol.getPurchaseOrderHeader() != null ? pol.getPurchaseOrderHeader().getID() : -1);
		stmt.setInt(col++, pol.getQuantityOrdered());
		stmt.setInt(col++, pol.getQuantityReceived());
		stmt.setInt(col++, pol.getQuantityCancelled());
		stmt.setDouble(col++, pol.getPurchasePrice());
		stmt.setString(col++, pol.getSupplierProductCode());
		stmt.setString(col++, pol.getSupplierSizeCode());
		stmt.setString(col++, pol.getTaxCode());
		// Product, size and grade go through setRef, unlike the header above.
		setRef(stmt, col++, pol.getProduct());
		setRef(stmt, col++, pol.getSizeDefinition());
		setRef(stmt, col++, pol.getQualityGrade());
		// The audit columns get the sysUserID passed in and the current time, not the values held
		// on the line.
		stmt.setLong(col++, sysUserID);
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		// Returns the index after the 13 values bound here; starting at 1 it returns 14.
		return col;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PurchaseOrderLine po) throws Exception {
		// Only the ID parameter is bound here, and only the result set is closed, since the
		// statement belongs to the caller.
		stmt.setLong(1, po.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (!rs.next()) {
				// A missing row raises an SQLException carrying the NO_DATA_FOUND code instead of
				// leaving the line unfilled.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** Reads the TABLE_FIELDS columns from col on; returns the next column. */
	private int read(ResultSet rs, PurchaseOrderLine pol, int col) throws SQLException {
		pol.setID(rs.getLong(col++));
		// The header is always wrapped in a stub, even when the column holds -1 or NULL (which
		// getLong reads as 0). Product, size and grade below become null unless their ID is above
		// 0.
		pol.setPurchaseOrderHeader(new PurchaseOrderHeader(rs.getLong(col++)));
		pol.setQuantityOrdered(rs.getInt(col++));
		pol.setQuantityReceived(rs.getInt(col++));
		pol.setQuantityCancelled(rs.getInt(col++));
		pol.setPurchasePrice(rs.getDouble(col++));
		pol.setSupplierProductCode(rs.getString(col++));
		pol.setSupplierSizeCode(rs.getString(col++));
		pol.setTaxCode(rs.getString(col++));
		{ long id = rs.getLong(col++); pol.setProduct(id > 0 ? new Product(id) : null); }
		{ long id = rs.getLong(col++); pol.setSizeDefinition(id > 0 ? new SizeDefinition(id) : null); }
		{ long id = rs.getLong(col++); pol.setQualityGrade(id > 0 ? new QualityGrade(id) : null); }
		pol.setSystemUserID(rs.getLong(col++));
		pol.setTimestamp(rs.getTimestamp(col++));
		// With col starting at 1 this returns 15, the first column after TABLE_FIELDS, where query
		// reads the order number.
		return col;
	}

	@Override
	public ArrayList<PurchaseOrderLine> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// With no conditions the where clause is left out and all lines come back, ordered by ID.
		String where = getSQLWhere(sc);
		return query("select " + TABLE_FIELDS + " from PURCHASEORDERLINE" + (where != null ? " where " + where : "")
				+ " order by PURCHASEORDERLINE_ID", sc, -1, false);
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Only the header and the three quantity properties are mapped, and the header accepts two
		// spellings. Any other name throws IllegalArgumentException.
		switch (property) {
		case "purchaseOrderHeader":
		case "purchaseorderheader":
			return "PURCHASEORDERHEADER_ID";
		case "quantityOrdered":
			return "QUANTITYORDERED";
		case "quantityReceived":
			return "QUANTITYRECEIVED";
		case "quantityCancelled":
			return "QUANTITYCANCELLED";
		default:
			throw new IllegalArgumentException("Wrong property : " + property);
		}
	}

	@Override
	public ArrayList<PurchaseOrderLine> getLinesForRedKapVFastExport(long purchaseOrderHeaderID, byte fileLayout) throws ServerArchipelException {
		// fields("POL") qualifies each column for the join, and the order number follows them so
		// query can read it when withNumber is true. Lines where cancelled reaches ordered are
		// left out: ordered 5 and cancelled 5 gives 0 and is skipped. A NULL cancel counts as 0.
		return query("select " + fields("POL") + ", POH.PURCHASEORDERNUMBER from PURCHASEORDERLINE POL, PURCHASEORDERHEADER POH "
				+ "where POH.PURCHASEORDERHEADER_ID = POL.PURCHASEORDERHEADER_ID and POL.PURCHASEORDERHEADER_ID = ? "
				+ "and POL.QUANTITYORDERED - NVL(POL.QUANTITYCANCELLED, 0) > 0 order by POL.PURCHASEORDERLINE_ID", null,
				purchaseOrderHeaderID, true);
	}

	@Override
	public boolean existsLinesNotCompleted(long purchaseOrderHeaderID) throws ServerArchipelException {
		// A line is not completed while received plus cancelled, with NULL counted as 0, is below
		// ordered. For example, ordered 10, received 6 and cancelled NULL gives 6 < 10, so this
		// returns true.
		return !query("select " + TABLE_FIELDS + " from PURCHASEORDERLINE where PURCHASEORDERHEADER_ID = ? "
				+ "and NVL(QUANTITYRECEIVED, 0) + NVL(QUANTITYCANCELLED, 0) < QUANTITYORDERED", null, purchaseOrderHeaderID, false).isEmpty();
	}

	@Override
	public ArrayList getPurchaseOrderLinesForExportKardexShuttle(long purchaseOrderHeaderID) throws ServerArchipelException {
		// the open lines, each with its product (code, descriptions) and size (code) for the shuttle record
		ArrayList<PurchaseOrderLine> lines = query("select " + TABLE_FIELDS + " from PURCHASEORDERLINE where PURCHASEORDERHEADER_ID = ? "
				+ "and NVL(QUANTITYRECEIVED, 0) + NVL(QUANTITYCANCELLED, 0) < QUANTITYORDERED order by PURCHASEORDERLINE_ID", null,
				purchaseOrderHeaderID, false);
		// read leaves product and size as ID-only stubs, so each present one is filled in here;
		// lines without them are skipped.
		for (PurchaseOrderLine pol : lines) {
			if (pol.getProduct() != null) {
				genericLoadInfo(pol.getProduct(), true);
			}
			if (pol.getSizeDefinition() != null) {
				genericLoadInfo(pol.getSizeDefinition());
			}
		}
		return lines;
	}

	@Override
	public void updateQuantity(long purchaseOrderLineID, String quantityProperty, int quantity) throws ServerArchipelException {
		// An unmapped property throws IllegalArgumentException here, before any statement is
		// prepared, so the column concatenated below is always one of the mapped names.
		String column = getDBColumnByProperty(quantityProperty);
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			// The quantity is added to the current value, not assigned, with NULL treated as 0.
			// Received NULL plus 4 stores 4, and a negative quantity lowers the total.
			stmt = con.prepareStatement("update PURCHASEORDERLINE set " + column + " = NVL(" + column + ", 0) + ?, SYSTEMUSER_ID = ?, "
					+ "TIMESTAMP = ? where PURCHASEORDERLINE_ID = ?");
			stmt.setInt(1, quantity);
			stmt.setLong(2, getSysUserID());
			stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(4, purchaseOrderLineID);
			stmt.executeUpdate();
		} catch (Exception e) {
			// Failures from preparing or running the update go to ExceptionHandlerServer.handle,
			// and the statement is closed either way.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	private static String fields(String alias) {
		// For "POL", the string "PURCHASEORDERLINE_ID, PURCHASEORDERHEADER_ID, ..." becomes
		// "POL.PURCHASEORDERLINE_ID, POL.PURCHASEORDERHEADER_ID, ...". This relies on every column
		// being separated by exactly a comma and one space.
		return alias + "." + TABLE_FIELDS.replace(", ", ", " + alias + ".");
	}

	/** Runs sql with either the conditions of sc or one id bound; withNumber reads the header number after the fields. */
	private ArrayList<PurchaseOrderLine> query(String sql, SelectionCriteria sc, long id, boolean withNumber) throws ServerArchipelException {
		// Every row is read from column 1, so sql must start with the TABLE_FIELDS columns in
		// order.
		RowReader<PurchaseOrderLine> reader = rs -> {
			PurchaseOrderLine pol = new PurchaseOrderLine();
			int col = read(rs, pol, 1);
			if (withNumber) {
				pol.getPurchaseOrderHeader().setPurchaseOrderNumber(rs.getLong(col));
			}
			return pol;
		};
		// Criteria take precedence and the id is then ignored, which is why getCollection passes
		// -1.
		return sc != null ? rows(sql, sc, reader) : rows(sql, reader, id);
	}
}
