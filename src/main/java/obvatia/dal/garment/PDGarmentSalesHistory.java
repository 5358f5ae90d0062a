/*
 * Persists sold garment lines in GARMENTSALESHISTORY and drives their invoicing and their linking
 * to delivery lines. Invoicing selects open lines with getLinesToInvoice and then stamps them
 * through setInvoiced, whose update only touches lines whose INVOICEHEADER_ID is still null.
 * Delivery linking fills PACKINGNOTELINE_ID, after which the packing-note queries can find the
 * lines. Optional links are stored as NULL: plain ID fields read back as -1 and object references
 * as null, and bindFields turns any ID of 0 or less back into NULL, so values survive a round
 * trip.
 */
package obvatia.dal.garment;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.garment.DTOGarmentSalesHistory;
import obvatia.bl.garment.GarmentSalesHistory;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Garments sold on sales orders (GARMENTSALESHISTORY), selected for invoicing and stamped with
 * the invoice header that billed them.
 */
@Repository
@Scope("prototype")
public class PDGarmentSalesHistory extends PersistenceDelegate<GarmentSalesHistory> implements IPDGarmentSalesHistory {

	/**
	 * CREATE, LOAD and read share this order; STORE lists the same columns without the ID, which
	 * it puts last.
	 */
	static final String TABLE_COLUMNS = "GARMENTSALESHISTORY_ID, CUSTOMER_LINK_ID, BUSINESSUNIT_ID, WORKORDER_ID, WORKORDERLINE_ID, PACKINGNOTELINE_ID, "
			+ "PRODUCT_ID, SIZEDEFINITION_ID, QUANTITY, AMOUNT, SALESDATE, INVOICEHEADER_ID, SYSTEMUSER_ID, TIMESTAMP";

	public PDGarmentSalesHistory() {
		ID_TABLE = "GARMENTSALESHISTORY";
		TABLE_FIELDS = TABLE_COLUMNS;
		CREATE = "insert into GARMENTSALESHISTORY (" + TABLE_COLUMNS + ") values (" + getParams(14) + ")";
		LOAD = "select " + TABLE_COLUMNS + " from GARMENTSALESHISTORY where GARMENTSALESHISTORY_ID = ?";
		STORE = "update GARMENTSALESHISTORY set CUSTOMER_LINK_ID = ?, BUSINESSUNIT_ID = ?, WORKORDER_ID = ?, WORKORDERLINE_ID = ?, PACKINGNOTELINE_ID = ?, "
				+ "PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, QUANTITY = ?, AMOUNT = ?, SALESDATE = ?, INVOICEHEADER_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
				+ "where GARMENTSALESHISTORY_ID = ?";
		REMOVE = "delete from GARMENTSALESHISTORY where GARMENTSALESHISTORY_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from GARMENTSALESHISTORY where GARMENTSALESHISTORY_ID = ? for update";
	}

	@Override
	protected int bindFields(PreparedStatement stmt, GarmentSalesHistory po, long sysUserID, int col) throws SQLException {
		bindValue(stmt, col++, po.getCustomer());
		bindValue(stmt, col++, po.getBusinessUnit());
		stmt.setObject(col++, po.getWorkOrderID() > 0 ? po.getWorkOrderID() : null);
		stmt.setObject(col++, po.getWorkOrderLineID() > 0 ? po.getWorkOrderLineID() : null);
		stmt.setObject(col++, po.getPackingNoteLineID() > 0 ? po.getPackingNoteLineID() : null);
		bindValue(stmt, col++, po.getProduct());
		bindValue(stmt, col++, po.getSizeDefinition());
		stmt.setInt(col++, po.getQuantity());
		stmt.setDouble(col++, po.getAmount());
		stmt.setDate(col++, po.getSalesDate());
		stmt.setObject(col++, po.getInvoiceHeaderID() > 0 ? po.getInvoiceHeaderID() : null);
		stmt.setLong(col++, sysUserID);
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, GarmentSalesHistory po) throws Exception {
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

	private static GarmentSalesHistory read(ResultSet rs, GarmentSalesHistory po) throws SQLException {
		int col = 1;
		po.setID(rs.getLong(col++));
		// getLong returns 0 for NULL, so a missing customer, business unit, product or size
		// becomes a null reference.
		long id = rs.getLong(col++);
		po.setCustomer(id > 0 ? new Customer(id) : null);
		id = rs.getLong(col++);
		po.setBusinessUnit(id > 0 ? new BusinessUnit(id) : null);
		po.setWorkOrderID(rs.getLong(col++));
		// wasNull must be checked right after each getLong, since NULL and 0 both read as 0 and
		// only NULL should become -1: a NULL WORKORDER_ID reads as -1, while a stored 0 stays 0.
		if (rs.wasNull()) {
			po.setWorkOrderID(-1);
		}
		po.setWorkOrderLineID(rs.getLong(col++));
		if (rs.wasNull()) {
			po.setWorkOrderLineID(-1);
		}
		po.setPackingNoteLineID(rs.getLong(col++));
		if (rs.wasNull()) {
			po.setPackingNoteLineID(-1);
		}
		id = rs.getLong(col++);
		po.setProduct(id > 0 ? new Product(id) : null);
		id = rs.getLong(col++);
		po.setSizeDefinition(id > 0 ? new SizeDefinition(id) : null);
		po.setQuantity(rs.getInt(col++));
		po.setAmount(rs.getDouble(col++));
		po.setSalesDate(rs.getDate(col++));
		po.setInvoiceHeaderID(rs.getLong(col++));
		if (rs.wasNull()) {
			po.setInvoiceHeaderID(-1);
		}
		po.setSystemUserID(rs.getLong(col++));
		po.setTimestamp(rs.getTimestamp(col++));
		return po;
	}

	/**
	 * where may carry its own order by, as the callers append one.
	 */
	private static ArrayList<GarmentSalesHistory> lines(String where, Object... params) throws ServerArchipelException {
		return rows("select " + TABLE_COLUMNS + " from GARMENTSALESHISTORY where " + where, rs -> read(rs, new GarmentSalesHistory()), params);
	}

	@Override
	public ArrayList<GarmentSalesHistory> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		return rows("select " + TABLE_COLUMNS + " from GARMENTSALESHISTORY"
				+ (where != null ? " where " + where : "") + " order by GARMENTSALESHISTORY_ID", sc, rs -> read(rs, new GarmentSalesHistory()));
	}

	@Override
	public String getDBColumnByProperty(String property) {
		switch (property) {
		case "customer":
			return "CUSTOMER_LINK_ID";
		case "businessUnit":
			return "BUSINESSUNIT_ID";
		case "workOrderID":
			return "WORKORDER_ID";
		case "salesDate":
			return "SALESDATE";
		case "invoiceHeaderID":
			return "INVOICEHEADER_ID";
		default:
			throw new IllegalArgumentException("Wrong property : " + property);
		}
	}

	@Override
	public ArrayList getLinesToInvoice(BusinessUnit bu, Customer customer, Date fromInvoiceDate, Date toInvoiceDate, boolean includeOnlyNotInvoiced)
			throws ServerArchipelException {
		// Same selection with no banned lines.
		return getLinesToInvoice(bu, customer, fromInvoiceDate, toInvoiceDate, includeOnlyNotInvoiced, null);
	}

	@Override
	public ArrayList getLinesToInvoice(BusinessUnit bu, Customer cust, Date iDate) throws ServerArchipelException {
		// No lower date bound, only lines not yet invoiced, and sales up to iDate inclusive.
		return getLinesToInvoice(bu, cust, null, iDate, true, null);
	}

	/** The lines of the customer (and business unit) sold in the period, without the banned ones. */
	@Override
	public ArrayList getLinesToInvoice(BusinessUnit bu, Customer customer, Date fromInvoiceDate, Date toInvoiceDate, boolean includeOnlyNotInvoiced,
			ArrayList bannedTrnIds) throws ServerArchipelException {
		// customer must not be null, since its ID is read unconditionally. Both date bounds are
		// inclusive.
		StringBuilder where = new StringBuilder("CUSTOMER_LINK_ID = ?");
		List<Object> params = new ArrayList<>();
		params.add(customer.getID());
		if (bu != null) {
			where.append(" and BUSINESSUNIT_ID = ?");
			params.add(bu.getID());
		}
		if (fromInvoiceDate != null) {
			where.append(" and SALESDATE >= ?");
			params.add(fromInvoiceDate);
		}
		if (toInvoiceDate != null) {
			where.append(" and SALESDATE <= ?");
			params.add(toInvoiceDate);
		}
		if (includeOnlyNotInvoiced) {
			where.append(" and INVOICEHEADER_ID is null");
		}
		// Example: with bu and fromInvoiceDate null, toInvoiceDate set, only open lines and banned
		// [5, 7], the text gets the SALESDATE <= and INVOICEHEADER_ID is null conditions plus not
		// in with two placeholders, and params become [customer ID, toInvoiceDate, 5, 7]. The
		// empty check keeps the not in list from being empty.
		if (bannedTrnIds != null && !bannedTrnIds.isEmpty()) {
			where.append(" and GARMENTSALESHISTORY_ID not in (").append(getParams(bannedTrnIds.size())).append(")");
			for (Object o : bannedTrnIds) {
				// Each banned entry must be a PersistentObject, which gives its ID, or a Number;
				// anything else fails with ClassCastException.
				params.add(o instanceof PersistentObject ? ((PersistentObject) o).getID() : ((Number) o).longValue());
			}
		}
		where.append(" order by SALESDATE, GARMENTSALESHISTORY_ID");
		return lines(where.toString(), params.toArray());
	}

	/** Stamps the lines (GarmentSalesHistory or DTOGarmentSalesHistory, by ID) not yet invoiced with the invoice header. */
	private void setInvoiced(List<?> gshCollection, InvoiceHeader ih) throws ServerArchipelException {
		// No statement runs, which also keeps the in list from being empty.
		if (gshCollection == null || gshCollection.isEmpty()) {
			return;
		}
		// Parameters must follow the placeholders: header ID, user, time, then one per line ID.
		List<Object> params = new ArrayList<>();
		params.add(ih.getID());
		params.add(getSysUserID());
		params.add(new Timestamp(System.currentTimeMillis()));
		for (Object o : gshCollection) {
			params.add(o instanceof PersistentObject ? ((PersistentObject) o).getID() : ((Number) o).longValue());
		}
		// The INVOICEHEADER_ID is null guard leaves lines already billed unchanged, so stamping
		// the same list twice keeps the first header.
		execute("update GARMENTSALESHISTORY set INVOICEHEADER_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where INVOICEHEADER_ID is null"
				+ " and GARMENTSALESHISTORY_ID in (" + getParams(gshCollection.size()) + ")", params.toArray());
	}

	/**
	 * The three setters share setInvoiced and differ only in the element type they accept.
	 */
	@Override
	public void setLinesToInvoiced(List gshCollection, InvoiceHeader ih) throws ServerArchipelException {
		setInvoiced(gshCollection, ih);
	}

	@Override
	public void setLinesToInvoicedForWO(List gshCollection, InvoiceHeader ih) throws ServerArchipelException {
		setInvoiced(gshCollection, ih);
	}

	@Override
	public void setLinesToInvoicedForSalesOrder(List<DTOGarmentSalesHistory> gshCollection, InvoiceHeader ih) throws ServerArchipelException {
		setInvoiced(gshCollection, ih);
	}

	/** The lines that went out on the delivery note, for the business unit (the language is for the export's texts). */
	@Override
	public ArrayList getLinesStralforsExport_Sales(long deliveryNoteId, long businessUnitKey, Language lang) throws ServerArchipelException {
		// Only lines already linked to a packing note line show up;
		// updateGarmentSalesHistoryForPackingNote sets that link.
		return lines("PACKINGNOTELINE_ID in (select PACKINGNOTELINE_ID from PACKINGNOTELINE where PACKINGNOTE_ID = ?) and BUSINESSUNIT_ID = ?"
				+ " order by GARMENTSALESHISTORY_ID", deliveryNoteId, businessUnitKey);
	}

	@Override
	public boolean areIssuedItemsforSalesOrder(long purchaseOrderKey) throws ServerArchipelException {
		// The purchase order key is matched against WORKORDER_ID.
		return existsGarmentSalesHistory(purchaseOrderKey);
	}

	@Override
	public List<GarmentSalesHistory> getLinesForPackingNote(long packingNoteID) throws ServerArchipelException {
		return lines("PACKINGNOTELINE_ID in (select PACKINGNOTELINE_ID from PACKINGNOTELINE where PACKINGNOTE_ID = ?) order by GARMENTSALESHISTORY_ID",
				packingNoteID);
	}

	/**
	 * Links the sold garments of the delivery note's sales order that have no delivery line yet to
	 * the line of their product and size.
	 */
	@Override
	public void updateGarmentSalesHistoryForPackingNote(List<PackingNoteLine> pnlRecords) throws ServerArchipelException {
		if (pnlRecords == null) {
			return;
		}
		for (PackingNoteLine pnl : pnlRecords) {
			// Lines without a packing note or a product are skipped.
			if (pnl.getPackingNote() == null || pnl.getProduct() == null) {
				continue;
			}
			// Runs one update per packing note line. coalesce lets a NULL size match a line
			// without a size, both as 0. Only unlinked history lines are taken, so when two
			// packing note lines share product and size, the first in the list takes every
			// matching row.
			execute("update GARMENTSALESHISTORY set PACKINGNOTELINE_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PACKINGNOTELINE_ID is null"
					+ " and WORKORDER_ID = (select SALESNOTE_ID from PACKINGNOTE where PACKINGNOTE_ID = ?) and PRODUCT_ID = ?"
					+ " and coalesce(SIZEDEFINITION_ID, 0) = ?", pnl.getID(), getSysUserID(), new Timestamp(System.currentTimeMillis()), pnl.getPackingNote().getID(),
					pnl.getProduct().getID(), pnl.getSizeDefinition() != null ? pnl.getSizeDefinition().getID() : 0L);
		}
	}

	@Override
	public boolean existsGarmentSalesHistory(long salesOrderID) throws ServerArchipelException {
		// True as soon as one sold line exists for the order.
		return id("select count(*) from GARMENTSALESHISTORY where WORKORDER_ID = ?", salesOrderID) > 0;
	}

	@Override
	public boolean existsAtLeastOneInvoice(long orderNr) throws ServerArchipelException {
		// orderNr is matched against WORKORDER_ID; the result is true when any of the order's
		// lines carries an invoice header.
		return id("select count(*) from GARMENTSALESHISTORY where WORKORDER_ID = ? and INVOICEHEADER_ID is not null", orderNr) > 0;
	}
}
