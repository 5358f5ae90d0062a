/*
 * Reads and writes garment buy-out lines in UNIQUEITEMMBYO through the PersistenceDelegate base,
 * which drives CREATE, STORE, LOAD, REMOVE and the locking select with bindFields and
 * readDataIntoObject. Every select here uses the COLUMNS list with the table alias T, so
 * readDataIntoObject can map any such row from column 1 and return the index where extra joined
 * columns begin. Invoicing first fetches the unbilled lines grouped by wearer inventory, then
 * writes the billing invoice line back with updateMBYOInvoiceLine. The date updates and deletes
 * filter on INVOICELINE_ID is null and so leave billed lines as they are.
 */
package obvatia.dal.scan;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.UniqueItemMBYO;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate for UNIQUEITEMMBYO rows: the buy-out lines of garments (merchandise buy-out), one per garment of a
 * wearer inventory that its customer keeps, charged from ENDDATE on; INVOICELINE_ID is the line that billed it (empty:
 * not billed yet). Only lines not billed yet are changed or removed.
 */
@Repository
@Scope("prototype")
public class PDUniqueItemMBYO extends PersistenceDelegate<UniqueItemMBYO> implements IPDUniqueItemMBYO {

	/**
	 * This column order is the order readDataIntoObject reads in, and any query built with it must
	 * alias UNIQUEITEMMBYO as T, as LOAD does.
	 */
	private static final String COLUMNS = "T.UNIQUEITEMMBYO_ID, T.UNIQUEITEM_ID, T.WEARERINVENTORY_ID, T.STARTDATE, T.ENDDATE, T.INVOICELINE_ID, T.SYSTEMUSER_ID, T.TIMESTAMP";

	public PDUniqueItemMBYO() {
		ID_TABLE = "UNIQUEITEMMBYO";
		CREATE = "insert into UNIQUEITEMMBYO (UNIQUEITEMMBYO_ID, UNIQUEITEM_ID, WEARERINVENTORY_ID, STARTDATE, ENDDATE, INVOICELINE_ID, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(8) + ")";
		STORE = "update UNIQUEITEMMBYO set UNIQUEITEM_ID = ?, WEARERINVENTORY_ID = ?, STARTDATE = ?, ENDDATE = ?, INVOICELINE_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUEITEMMBYO_ID = ?";
		REMOVE = "delete from UNIQUEITEMMBYO where UNIQUEITEMMBYO_ID = ?";
		LOAD = "select " + COLUMNS + " from UNIQUEITEMMBYO T where T.UNIQUEITEMMBYO_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from UNIQUEITEMMBYO where UNIQUEITEMMBYO_ID = ? for update";
	}

	/** Reads the COLUMNS of the current row into po. */
	@Override
	public int readDataIntoObject(ResultSet rs, UniqueItemMBYO po, int i) throws SQLException {
		po.setID(rs.getLong(i++));
		po.setUniqueItemID(rs.getLong(i++));
		// The wearer inventory is always set as a reference holding only its id; its other fields
		// stay unset unless getLinesToInvoice fills them.
		po.setWearerInventory(new WearerInventory(rs.getLong(i++)));
		po.setStartDate(rs.getDate(i++));
		po.setEndDate(rs.getDate(i++));
		// getLong gives 0 for SQL NULL, so wasNull, checked right after this read, decides between
		// no invoice line (not billed yet) and a reference to the billing line.
		long invoiceLineID = rs.getLong(i++);
		po.setInvoiceLine(rs.wasNull() ? null : new InvoiceLineProduct(invoiceLineID));
		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i++));
		return i;
	}

	/**
	 * Binds the seven non-key values in STORE's order, UNIQUEITEM_ID through TIMESTAMP, starting
	 * at i and returning the next free index; the user comes from the caller's sysUserID and the
	 * time from the clock, not from po.
	 */
	@Override
	protected int bindFields(PreparedStatement stmt, UniqueItemMBYO po, long sysUserID, int i) throws SQLException {
		stmt.setLong(i++, po.getUniqueItemID());
		setRef(stmt, i++, po.getWearerInventory());
		stmt.setDate(i++, po.getStartDate());
		stmt.setDate(i++, po.getEndDate());
		setRef(stmt, i++, po.getInvoiceLine());
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	@Override
	public ArrayList<UniqueItemMBYO> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// A null criteria, or one giving no clause, leaves the where as just 0=0 and so returns
		// every line; the 0=0 lets an optional clause always be appended with and.
		String where = sc == null ? null : getSQLWhere(sc);
		return rows("select " + COLUMNS + " from UNIQUEITEMMBYO T where 0=0" + (where != null ? " and " + where : "") + " order by T.UNIQUEITEMMBYO_ID", sc, rs -> {
			UniqueItemMBYO po = new UniqueItemMBYO();
			readDataIntoObject(rs, po, 1);
			return po;
		});
	}

	/**
	 * The lines not billed yet of the plant's garments (by their business unit) charged by toDate, per wearer inventory;
	 * each wearer inventory with its product, size, finishing method and employment (with the wearer's customer), which
	 * the invoice matches with the customer's product lines.
	 */
	@Override
	public Map<WearerInventory, ArrayList<UniqueItemMBYO>> getLinesToInvoice(long plantID, Date toDate) throws ServerArchipelException {
		// A LinkedHashMap keeps the wearer inventories in the order the sorted query meets them;
		// rows share one list only when their freshly built WearerInventory keys compare equal,
		// which rests on WearerInventory's equals and hashCode.
		Map<WearerInventory, ArrayList<UniqueItemMBYO>> lines = new LinkedHashMap<>();
		forEachRow("select " + COLUMNS + ", WI.PRODUCT_ID, WI.SIZEDEFINITION_ID, WI.FINISHINGMETHOD_ID, WE.WEAREREMPLOYMENT_ID, W.WEARER_ID, W.CUSTOMER_ID"
				+ " from UNIQUEITEMMBYO T join WEARERINVENTORY WI on WI.WEARERINVENTORY_ID = T.WEARERINVENTORY_ID"
				+ " join WEAREREMPLOYMENT WE on WE.WEAREREMPLOYMENT_ID = WI.WEAREREMPLOYMENT_ID join WEARER W on W.WEARER_ID = WE.WEARER_ID"
				+ " join UNIQUEITEM UI on UI.UNIQUEITEM_ID = T.UNIQUEITEM_ID join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = UI.BUSINESSUNIT_ID"
				+ " where BU.PLANT_ID = ? and T.ENDDATE <= ? and T.INVOICELINE_ID is null order by T.WEARERINVENTORY_ID, T.UNIQUEITEMMBYO_ID", rs -> {
					UniqueItemMBYO line = new UniqueItemMBYO();
					// The joined columns follow the eight COLUMNS, so i starts at 9 for PRODUCT_ID
					// and ends at 14 for CUSTOMER_ID.
					int i = readDataIntoObject(rs, line, 1);
					WearerInventory wi = line.getWearerInventory();
					wi.setProduct(new Product(rs.getLong(i++)));
					wi.setSizeDefinition(new SizeDefinition(rs.getLong(i++)));
					wi.setFinishingMethod(new FinishingMethod(rs.getLong(i++)));
					// The employment must be set before its wearer, and the wearer before its
					// customer, since each next step reaches its object through the one set
					// before.
					wi.setWearerEmployment(new WearerEmployment(rs.getLong(i++)));
					wi.getWearerEmployment().setWearer(new Wearer(rs.getLong(i++)));
					wi.getWearerEmployment().getWearer().setCustomer(new Customer(rs.getLong(i++)));
					lines.computeIfAbsent(wi, k -> new ArrayList<>()).add(line);
				}, plantID, toDate);
		return lines;
	}

	/** Stores the invoice line that billed each line. */
	@Override
	public void updateMBYOInvoiceLine(ArrayList<UniqueItemMBYO> items) throws ServerArchipelException {
		for (UniqueItemMBYO item : items) {
			// Each item must already carry its invoice line, or getInvoiceLine().getID() throws;
			// one update runs per item, each stamped with its own current time.
			execute("update UNIQUEITEMMBYO set INVOICELINE_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUEITEMMBYO_ID = ?",
					item.getInvoiceLine().getID(), getSysUserID(), new Timestamp(System.currentTimeMillis()), item.getID());
		}
	}

	/** Removes the wearer inventory's lines not billed yet (with a start date: those starting on or after it). */
	@Override
	public void deleteAllMBYOforWinv(long wearerInventoryID, Date defaultStartDate) throws ServerArchipelException {
		// The argument array must match the placeholders: only the id without a start date, the id
		// and the date with one, so lines starting before that date are kept.
		execute("delete from UNIQUEITEMMBYO where WEARERINVENTORY_ID = ? and INVOICELINE_ID is null" + (defaultStartDate == null ? "" : " and STARTDATE >= ?"),
				defaultStartDate == null ? new Object[] { wearerInventoryID } : new Object[] { wearerInventoryID, defaultStartDate });
	}

	@Override
	public void updateAllMBYOforWinv(long wearerInventoryID, Date endDate, Date defaultStartDate, boolean deleteAllActiveLines) throws ServerArchipelException {
		// With deleteAllActiveLines the unbilled lines are removed; otherwise only their end date
		// is moved to endDate and the start date is left as it is.
		if (deleteAllActiveLines) {
			deleteAllMBYOforWinv(wearerInventoryID, defaultStartDate);
		} else {
			updateMBYO(wearerInventoryID, endDate, defaultStartDate, false, true);
		}
	}

	/** Sets the start date (updateStartDate) and the end date (updateEndDate) of the wearer inventory's lines not billed yet. */
	@Override
	public void updateMBYO(long wearerInventoryID, Date endDate, Date defaultStartDate, boolean updateStartDate, boolean updateEndDate) throws ServerArchipelException {
		// The SET clause and the parameter list are built in step so placeholders and values stay
		// in the same order.
		ArrayList<Object> params = new ArrayList<>();
		String set = "";
		// Example: updateStartDate true and updateEndDate false give STARTDATE = ?, SYSTEMUSER_ID
		// = ?, TIMESTAMP = ? with defaultStartDate, user, time and wearerInventoryID; with both
		// false only the user and timestamp are rewritten.
		if (updateStartDate) {
			set += "STARTDATE = ?, ";
			params.add(defaultStartDate);
		}
		if (updateEndDate) {
			set += "ENDDATE = ?, ";
			params.add(endDate);
		}
		params.add(getSysUserID());
		params.add(new Timestamp(System.currentTimeMillis()));
		params.add(wearerInventoryID);
		execute("update UNIQUEITEMMBYO set " + set + "SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEARERINVENTORY_ID = ? and INVOICELINE_ID is null", params.toArray());
	}

	@Override
	public void deleteAllMBYOforReplacementWorkOrder(long replacementWorkOrderID) throws ServerArchipelException {
		// Only the replacement work order's lines not billed yet are removed; billed ones stay.
		execute("delete from UNIQUEITEMMBYO where REPLACEMENTWORKORDER_ID = ? and INVOICELINE_ID is null", replacementWorkOrderID);
	}

	@Override
	public void updateReasonCode(long resasonCodeID, long uniqueItemID) throws ServerArchipelException {
		// Sets the reason code on every line of the unique item, billed or not, unlike the other
		// updates here, which touch only unbilled lines.
		execute("update UNIQUEITEMMBYO set REASONCODE_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUEITEM_ID = ?",
				resasonCodeID, getSysUserID(), new Timestamp(System.currentTimeMillis()), uniqueItemID);
	}
}
