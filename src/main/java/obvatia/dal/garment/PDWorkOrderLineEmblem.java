/*
 * Maps work order line emblem rows to objects and back over JDBC, as a child delegate whose parent
 * is the emblem's work order line. The column order in FIELDS is shared by the insert, the load
 * query and read. bind writes every column after the ID in that same order, so create binds from
 * position 2 after the new ID, and store binds from 1 and adds the ID for its where clause. Every
 * list query goes through select, which orders rows by ID. The other queries return counts, sums
 * or a partly filled work order for one line or order.
 */
package obvatia.dal.garment;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLineEmblem;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.PDPOChild;
import obvatia.dto.wof.response.WorkOrderFulfillmentEmblemDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Emblems ordered on work order lines (children of the line): the emblem template line, product
 * and size, quantities requested and issued, price and the embroidery lettering.
 */
@Repository
@Scope("prototype")
public class PDWorkOrderLineEmblem extends PDPOChild<WorkOrderLineEmblem> implements IPDWorkOrderLineEmblem {

	/**
	 * Seventeen columns in a fixed order; read takes positions 1 to 17 in this order, so any
	 * column added here must also be added to read, bind and both statements.
	 */
	static final String FIELDS = "WORKORDERLINEEMBLEM_ID, WORKORDERLINE_ID, EMBLEMTEMPLATELINE_ID, PRODUCT_ID, SIZEDEFINITION_ID, QTYISSUED, QTYREQUESTED, "
			+ "QUANTITY, PRICE, ATTACHMENTBY, PLACEMENT, EMBROIDERYLETTERING, EMBROIDERYLETTERINGLINE1, EMBROIDERYLETTERINGLINE2, EMBROIDERYLETTERINGLINE3, "
			+ "SYSTEMUSER_ID, TIMESTAMP";

	public PDWorkOrderLineEmblem() {
		// The insert has one placeholder per column; the update sets the sixteen non-ID columns in
		// bind's order and takes the ID last.
		super("insert into WORKORDERLINEEMBLEM (" + FIELDS + ") values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				"update WORKORDERLINEEMBLEM set WORKORDERLINE_ID = ?, EMBLEMTEMPLATELINE_ID = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, QTYISSUED = ?, "
						+ "QTYREQUESTED = ?, QUANTITY = ?, PRICE = ?, ATTACHMENTBY = ?, PLACEMENT = ?, EMBROIDERYLETTERING = ?, EMBROIDERYLETTERINGLINE1 = ?, "
						+ "EMBROIDERYLETTERINGLINE2 = ?, EMBROIDERYLETTERINGLINE3 = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WORKORDERLINEEMBLEM_ID = ?",
				"delete from WORKORDERLINEEMBLEM where WORKORDERLINEEMBLEM_ID = ?");
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from WORKORDERLINEEMBLEM where WORKORDERLINEEMBLEM_ID = ?";
	}

	/**
	 * A missing or unsaved reference (ID 0 or less) is written as SQL NULL, so a product with ID 0
	 * is stored as NULL, not 0.
	 */
	private static Long ref(PersistentObject po) {
		return po != null && po.getID() > 0 ? po.getID() : null;
	}

	/**
	 * Writes sixteen values from col on and returns the next free position: from 2 it returns 18,
	 * from 1 it returns 17, where store puts the ID. A parent ID of 0 or less is written as NULL.
	 */
	private static int bind(PreparedStatement stmt, int col, long parentID, WorkOrderLineEmblem po, long sysUserID) throws SQLException {
		stmt.setObject(col++, parentID > 0 ? parentID : null);
		stmt.setObject(col++, ref(po.getEmblemTemplateLine()));
		stmt.setObject(col++, ref(po.getProduct()));
		stmt.setObject(col++, ref(po.getSizeDefinition()));
		stmt.setInt(col++, po.getQtyIssued());
		stmt.setInt(col++, po.getQtyRequested());
		stmt.setInt(col++, po.getQuantity());
		stmt.setDouble(col++, po.getSalesPrice());
		stmt.setString(col++, po.getAttachmentBy());
		stmt.setString(col++, po.getPlacement());
		// The flag is stored as 'Y' or 'N'; read turns only "Y" back into true.
		stmt.setString(col++, po.isEmbroideryLettering() ? "Y" : "N");
		stmt.setString(col++, po.getEmbroideryLetteringLine1());
		stmt.setString(col++, po.getEmbroideryLetteringLine2());
		stmt.setString(col++, po.getEmbroideryLetteringLine3());
		stmt.setLong(col++, sysUserID);
		// The stored timestamp is always the current time, not the one held by the object.
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	static WorkOrderLineEmblem row(ResultSet rs) throws SQLException {
		WorkOrderLineEmblem po = new WorkOrderLineEmblem();
		read(rs, po);
		return po;
	}

	/**
	 * JDBC getLong and getInt return 0 for SQL NULL, so NULL references come back as null objects
	 * and NULL quantities as 0. Referenced objects are created holding only their ID.
	 */
	private static void read(ResultSet rs, WorkOrderLineEmblem po) throws SQLException {
		int col = 1;
		po.setID(rs.getLong(col++));
		long id = rs.getLong(col++);
		po.setWorkOrderLine(id > 0 ? new WorkOrderLine(id) : null);
		id = rs.getLong(col++);
		po.setEmblemTemplateLine(id > 0 ? new EmblemTemplateLine(id) : null);
		id = rs.getLong(col++);
		po.setProduct(id > 0 ? new Product(id) : null);
		id = rs.getLong(col++);
		po.setSizeDefinition(id > 0 ? new SizeDefinition(id) : null);
		po.setQtyIssued(rs.getInt(col++));
		po.setQtyRequested(rs.getInt(col++));
		po.setQuantity(rs.getInt(col++));
		po.setSalesPrice(rs.getDouble(col++));
		po.setAttachmentBy(rs.getString(col++));
		po.setPlacement(rs.getString(col++));
		po.setEmbroideryLettering("Y".equals(rs.getString(col++)));
		po.setEmbroideryLetteringLine1(rs.getString(col++));
		po.setEmbroideryLetteringLine2(rs.getString(col++));
		po.setEmbroideryLetteringLine3(rs.getString(col++));
		po.setSystemUserID(rs.getLong(col++));
		po.setTimestamp(rs.getTimestamp(col++));
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, WorkOrderLineEmblem po, long sysUserID) throws Exception {
		// The object gets its new ID only after execute succeeds, so a failed insert leaves its ID
		// unchanged.
		long id = getTableNextID("WORKORDERLINEEMBLEM");
		stmt.setLong(1, id);
		bind(stmt, 2, parentID, po, sysUserID);
		stmt.execute();
		po.setID(id);
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, WorkOrderLineEmblem po, long sysUserID) throws Exception {
		int col = bind(stmt, 1, parentID, po, sysUserID);
		stmt.setLong(col, po.getID());
		// Zero updated rows means the row no longer exists, reported as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	protected long getParentID(PersistentObject po) {
		WorkOrderLine wol = ((WorkOrderLineEmblem) po).getWorkOrderLine();
		// -1 when the emblem has no line; bind then writes a NULL parent.
		return wol != null ? wol.getID() : -1L;
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		WorkOrderLineEmblem e = (WorkOrderLineEmblem) po;
		return "Work order line emblem " + e.getID() + (e.getProduct() != null ? " / product " + e.getProduct().getID() : "");
	}

	/** Loads the emblem; NO_DATA_FOUND when it is gone. */
	@Override
	public void load(WorkOrderLineEmblem po) throws ServerArchipelException {
		// Fills the given object in place rather than creating a new one; a null result means no
		// row matched the ID.
		WorkOrderLineEmblem found = firstRow(LOAD, rs -> {
			read(rs, po);
			return po;
		}, po.getID());
		if (found == null) {
			ExceptionHandlerServer.handle(new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND));
		}
	}

	/**
	 * The where text is inserted into the SQL as is, and params fill its placeholders in order.
	 */
	private ArrayList<WorkOrderLineEmblem> select(String where, Object... params) throws ServerArchipelException {
		return rows("select " + getTableFields("WOLE") + " from WORKORDERLINEEMBLEM WOLE where " + where + " order by WOLE.WORKORDERLINEEMBLEM_ID",
				PDWorkOrderLineEmblem::row, params);
	}

	@Override
	public ArrayList<WorkOrderLineEmblem> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// A null where means there are no usable conditions, so every row is returned through "1 =
		// 1".
		String where = getSQLWhere(sc);
		if (where == null) {
			return select("1 = 1");
		}
		ArrayList<Object> params = new ArrayList<>();
		// Values are collected in condition order. Conditions without a mapped column, and IS_NULL
		// or IS_NOT_NULL conditions, add no value. A collection adds each of its elements, and a
		// persistent object adds its ID.
		for (Object o : sc.getConditions()) {
			SelectionCriteria.ConditionObject co = (SelectionCriteria.ConditionObject) o;
			if (getDBColumnByProperty(co.field) != null && co.relOperator != SelectionCriteria.IS_NULL && co.relOperator != SelectionCriteria.IS_NOT_NULL) {
				if (co.value instanceof java.util.Collection) {
					params.addAll((java.util.Collection<?>) co.value);
				} else {
					params.add(co.value instanceof PersistentObject ? ((PersistentObject) co.value).getID() : co.value);
				}
			}
		}
		return select(where, params.toArray());
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Unknown properties give null, which makes getCollection skip their values.
		switch (property) {
		case "workOrderLine":
		case "workorderline_id":
			return "WOLE.WORKORDERLINE_ID";
		case "product":
			return "WOLE.PRODUCT_ID";
		case "emblemTemplateLine":
			return "WOLE.EMBLEMTEMPLATELINE_ID";
		default:
			return null;
		}
	}

	/** The emblems of the work order line. */
	@Override
	public ArrayList<WorkOrderLineEmblem> loadAll(long workOrderLineID) throws ServerArchipelException {
		return select("WOLE.WORKORDERLINE_ID = ?", workOrderLineID);
	}

	/** Whether an emblem of the line is embroidered directly (lettering on the garment). */
	@Override
	public boolean existsEmblemsDirectEmbroidery(long workOrderLineId) throws ServerArchipelException {
		return id("select count(*) from WORKORDERLINEEMBLEM where WORKORDERLINE_ID = ? and EMBROIDERYLETTERING = 'Y'", workOrderLineId) > 0;
	}

	/** The emblems of all lines of the work order. */
	@Override
	public List<WorkOrderLineEmblem> loadAllWO(long workOrderId) throws ServerArchipelException {
		return select("WOLE.WORKORDERLINE_ID in (select WORKORDERLINE_ID from WORKORDERLINE where WORKORDER_ID = ?)", workOrderId);
	}

	/** What is requested but not issued yet on the line's emblems. */
	@Override
	public long getBackOrderQtyForWOLE(long workOrderLineId) throws ServerArchipelException {
		// Each emblem gives requested minus issued, with NULLs as 0 and floored at 0; the results
		// are summed. Requested 5 and issued 7 gives 0, requested 4 and issued 1 gives 3, so the
		// total is 3; a line without emblems gives 0.
		return id("select NVL(sum(greatest(NVL(QTYREQUESTED, 0) - NVL(QTYISSUED, 0), 0)), 0) from WORKORDERLINEEMBLEM where WORKORDERLINE_ID = ?", workOrderLineId);
	}

	/** The work order's origin and processing stockroom. */
	@Override
	public WorkOrder getWorkOrderOriginAndStockRoom(long workOrderId) throws ServerArchipelException {
		// The returned work order holds only its ID, origin and processing stockroom, which is
		// null when the column is NULL or 0.
		return firstRow("select ORIGIN, PROCESSINGSTOCKROOM_ID from WORKORDER where WORKORDER_ID = ?", rs -> {
			WorkOrder wo = new WorkOrder(workOrderId);
			wo.setOrigin(rs.getInt(1));
			long sr = rs.getLong(2);
			wo.setProcessingStockRoom(sr > 0 ? new StockRoom(sr) : null);
			return wo;
		}, workOrderId);
	}

	@Override
	public int getOrderedQuantity(long workOrderLineId) throws ServerArchipelException {
		// Sum of QUANTITY over the line's emblems, 0 when there are none, cast to int.
		return (int) id("select NVL(sum(QUANTITY), 0) from WORKORDERLINEEMBLEM where WORKORDERLINE_ID = ?", workOrderLineId);
	}

	@Override
	public boolean existEmblemsForWorkOrderLine(long workOrderLineId) throws ServerArchipelException {
		return id("select count(*) from WORKORDERLINEEMBLEM where WORKORDERLINE_ID = ?", workOrderLineId) > 0;
	}

	/** Per work order line of the list, one entry per emblem ordered on it (lines without emblems are left out). */
	@Override
	public Map<Long, List<WorkOrderFulfillmentEmblemDTO>> getWorkOrderLineEmblems(List<Long> workOrderLineIDs) throws ServerArchipelException {
		// LinkedHashMap keeps keys in the order of the given IDs; a null list gives an empty map.
		Map<Long, List<WorkOrderFulfillmentEmblemDTO>> result = new LinkedHashMap<>();
		if (workOrderLineIDs == null) {
			return result;
		}
		for (Long wolID : workOrderLineIDs) {
			for (WorkOrderLineEmblem e : loadAll(wolID)) {
				// The list is created at the first emblem, so lines without emblems get no key; an
				// ID given twice adds its entries twice under one key.
				result.computeIfAbsent(wolID, k -> new ArrayList<>()).add(new WorkOrderFulfillmentEmblemDTO());
			}
		}
		return result;
	}
}
