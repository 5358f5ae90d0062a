/*
 * Maps purchase order line details to and from the PURCHASEORDERLINEDETAIL table, using the
 * generic persistence delegate whose SQL fields the constructor sets. The static read fills a
 * detail from the 12 TABLE_FIELDS columns starting at column 1. list wraps read as the row reader
 * for every query here, whether filtered by selection criteria or by a bound line ID. bindFields
 * writes the same columns minus the ID in STORE order and stamps the audit columns.
 */
package obvatia.dal.garment;

import obvatia.bl.customer.CustomerLink;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.PurchaseOrderLineDetail;
import java.util.List;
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
public class PDPurchaseOrderLineDetail extends PersistenceDelegate<PurchaseOrderLineDetail> implements IPDPurchaseOrderLineDetail {

	/**
	 * This is package-visible, and any query whose rows go through read must select these 12
	 * columns first and in this order.
	 */
	static final String TABLE_FIELDS = "PURCHASEORDERLINEDETAIL_ID, ORIGIN, PURCHASEORDERLINE_ID, CUSTOMER_LINK_ID, PREWASH, QUANTITYCANCELLED, CUSTOMEROWNED, QUANTITYORDERED, QUANTITY, QUANTITYRECEIVED, SYSTEMUSER_ID, TIMESTAMP";

	public PDPurchaseOrderLineDetail() {
		ID_TABLE = "PURCHASEORDERLINEDETAIL";
		// The 12 placeholders match the 12 columns of TABLE_FIELDS.
		CREATE = "insert into PURCHASEORDERLINEDETAIL (" + TABLE_FIELDS + ") values (" + getParams(12) + ")";
		LOAD = "select " + TABLE_FIELDS + " from PURCHASEORDERLINEDETAIL where PURCHASEORDERLINEDETAIL_ID = ?";
		// The set list follows TABLE_FIELDS without the ID, the order bindFields writes in, with
		// the ID bound last for the where clause.
		STORE = "update PURCHASEORDERLINEDETAIL set ORIGIN = ?, PURCHASEORDERLINE_ID = ?, CUSTOMER_LINK_ID = ?, PREWASH = ?, QUANTITYCANCELLED = ?, CUSTOMEROWNED = ?, QUANTITYORDERED = ?, QUANTITY = ?, QUANTITYRECEIVED = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PURCHASEORDERLINEDETAIL_ID = ?";
		REMOVE = "delete from PURCHASEORDERLINEDETAIL where PURCHASEORDERLINEDETAIL_ID = ?";
		// Locks the row until the transaction ends while reading the last user and timestamp.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PURCHASEORDERLINEDETAIL where PURCHASEORDERLINEDETAIL_ID = ? for update";
	}


	@Override
	protected int bindFields(PreparedStatement stmt, PurchaseOrderLineDetail po, long sysUserID, int col) throws SQLException {
		stmt.setInt(col++, po.getOrigin());
		setRef(stmt, col++, po.getPurchaseOrderLine());
		setRef(stmt, col++, po.getCustomerLink());
		stmt.setString(col++, po.getPrewash());
		stmt.setInt(col++, po.getQuantityCancelled());
		// The boolean is stored as "Y" or "N". read treats only "Y" as true, so NULL or any other
		// value loads as false.
		stmt.setString(col++, po.isCustomerOwned() ? "Y" : "N");
		stmt.setInt(col++, po.getQuantityOrdered());
		stmt.setInt(col++, po.getQuantity());
		stmt.setInt(col++, po.getQuantityReceived());
		// Audit columns take the sysUserID passed in and the current time, not the values on the
		// detail.
		stmt.setLong(col++, sysUserID);
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		// Returns the index after the 11 values bound, for example 12 when col starts at 1.
		return col;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PurchaseOrderLineDetail po) throws Exception {
		stmt.setLong(1, po.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (!rs.next()) {
				// A missing row raises SQLException with the NO_DATA_FOUND code. Only the result
				// set is closed here, since the statement belongs to the caller.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Always reads from column 1, so the detail columns cannot follow other selected columns.
	 */
	static void read(ResultSet rs, PurchaseOrderLineDetail po) throws SQLException {
		int col = 1;
		po.setID(rs.getLong(col++));
		po.setOrigin(rs.getInt(col++));
		long purchaseOrderLineID = rs.getLong(col++);
		// Reference IDs above 0 become ID-only stubs, while 0 (which getLong also returns for
		// NULL) leaves the reference null.
		po.setPurchaseOrderLine(purchaseOrderLineID > 0 ? new PurchaseOrderLine(purchaseOrderLineID) : null);
		long customerLinkID = rs.getLong(col++);
		po.setCustomerLink(customerLinkID > 0 ? new CustomerLink(customerLinkID) : null);
		po.setPrewash(rs.getString(col++));
		po.setQuantityCancelled(rs.getInt(col++));
		po.setCustomerOwned("Y".equals(rs.getString(col++)));
		po.setQuantityOrdered(rs.getInt(col++));
		po.setQuantity(rs.getInt(col++));
		po.setQuantityReceived(rs.getInt(col++));
		po.setSystemUserID(rs.getLong(col++));
		po.setTimestamp(rs.getTimestamp(col++));
	}

	@Override
	public ArrayList<PurchaseOrderLineDetail> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		// Without conditions the where clause is dropped and every detail comes back, ordered by
		// ID.
		return list("select " + TABLE_FIELDS + " from PURCHASEORDERLINEDETAIL" + (where != null ? " where " + where : "") + " order by PURCHASEORDERLINEDETAIL_ID", sc);
	}

	/** Property names map to the columns of the same name in upper case (object properties to NAME_ID). */
	@Override
	public String getDBColumnByProperty(String property) {
		switch (property) {
		case "origin":
			return "ORIGIN";
		case "purchaseOrderLine":
			return "PURCHASEORDERLINE_ID";
		case "customerLink":
			return "CUSTOMER_LINK_ID";
		case "prewash":
			return "PREWASH";
		case "quantityCancelled":
			return "QUANTITYCANCELLED";
		case "customerOwned":
			return "CUSTOMEROWNED";
		case "quantityOrdered":
			return "QUANTITYORDERED";
		case "quantity":
			return "QUANTITY";
		case "quantityReceived":
			return "QUANTITYRECEIVED";
		// A lower-case spelling that maps to the same column as purchaseOrderLine.
		case "purchaseorderline":
			return "PURCHASEORDERLINE_ID";
		default:
			throw new IllegalArgumentException("Wrong property : " + property);
		}
	}

	ArrayList<PurchaseOrderLineDetail> list(String sql, SelectionCriteria sc, Object... params) throws ServerArchipelException {
		// Passes sc and params through to rows, and read builds each detail from its row.
		return rows(sql, sc, rs -> {
			PurchaseOrderLineDetail po = new PurchaseOrderLineDetail();
			read(rs, po);
			return po;
		}, params);
	}

	/** The details of the purchase order line. */
	@Override
	public List<PurchaseOrderLineDetail> loadAll(long purchaseOrderLineID) throws ServerArchipelException {
		// Null criteria means only the line ID is bound as the single parameter.
		return list("select " + TABLE_FIELDS + " from PURCHASEORDERLINEDETAIL where PURCHASEORDERLINE_ID = ? order by PURCHASEORDERLINEDETAIL_ID",
				null, purchaseOrderLineID);
	}
}
