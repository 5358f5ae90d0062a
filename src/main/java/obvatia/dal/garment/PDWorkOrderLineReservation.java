/*
 * Maps work order line reservations, the quantity a work order line holds on a grade reservation,
 * to the WORKORDERLINERESERVATION table, and answers queries about them by line, by work order and
 * by grade reservation. The constructor fills the statements that the base delegate runs for
 * create, load, store, remove and lock. bindFields and read fix the column order that those
 * statements and every select here share. After a create, actionsAfterCreatePO gives the row the
 * next SEQUENCENUMBER of its line, which the lock, delete and sequence queries then rely on.
 * SEQUENCENUMBER is not among the read columns, so the loaded objects never carry it.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLineReservation;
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

/**
 * Stock reserved for work order lines: a quantity of a grade reservation per line, numbered in sequence per line.
 */
@Repository
@Scope("prototype")
public class PDWorkOrderLineReservation extends PersistenceDelegate<WorkOrderLineReservation> implements IPDWorkOrderLineReservation {

	/**
	 * Column order shared by CREATE, LOAD and each select here; read takes the columns in this
	 * order, so a change here must be matched there. SEQUENCENUMBER is kept out and is set only by
	 * SQL.
	 */
	static final String TABLE_FIELDS_WORKORDERLINERESERVATION = "WORKORDERLINERESERVATION_ID, WORKORDERLINE_ID, STOCKRESERVATIONPERGRADE_ID, QUANTITY, SYSTEMUSER_ID, TIMESTAMP";

	public PDWorkOrderLineReservation() {
		ID_TABLE = "WORKORDERLINERESERVATION";
		TABLE_FIELDS = TABLE_FIELDS_WORKORDERLINERESERVATION;
		CREATE = "insert into WORKORDERLINERESERVATION (" + TABLE_FIELDS_WORKORDERLINERESERVATION + ") values (" + getParams(6) + ")";
		LOAD = "select " + TABLE_FIELDS_WORKORDERLINERESERVATION + " from WORKORDERLINERESERVATION where WORKORDERLINERESERVATION_ID = ?";
		// The id comes last in STORE, after the five columns that bindFields binds.
		STORE = "update WORKORDERLINERESERVATION set WORKORDERLINE_ID = ?, STOCKRESERVATIONPERGRADE_ID = ?, QUANTITY = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WORKORDERLINERESERVATION_ID = ?";
		REMOVE = "delete from WORKORDERLINERESERVATION where WORKORDERLINERESERVATION_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from WORKORDERLINERESERVATION where WORKORDERLINERESERVATION_ID = ? for update";
	}

	@Override
	protected int bindFields(PreparedStatement stmt, WorkOrderLineReservation po, long sysUserID, int col) throws SQLException {
		// Binds the five columns after the id in the order of CREATE and STORE, and returns the
		// next free index to the caller.
		bindValue(stmt, col++, po.getWorkOrderLine());
		bindValue(stmt, col++, po.getStockReservationPerGrade());
		stmt.setInt(col++, po.getQuantity());
		stmt.setLong(col++, sysUserID);
		// Stamps the current time rather than the object's timestamp, and sysUserID as the row's
		// user.
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, WorkOrderLineReservation po, int startIndex) throws SQLException {
		return read(rs, po, startIndex);
	}

	/**
	 * Reads the six columns from col on into po and returns the index after them, so a caller can
	 * go on reading further columns of a wider row.
	 */
	static int read(ResultSet rs, WorkOrderLineReservation po, int col) throws SQLException {
		po.setID(rs.getLong(col++));
		long workOrderLineID = rs.getLong(col++);
		// getLong gives 0 for a SQL NULL, so a missing line or grade reservation becomes a null
		// reference; otherwise the reference holds only the id.
		po.setWorkOrderLine(workOrderLineID > 0 ? new WorkOrderLine(workOrderLineID) : null);
		long stockReservationPerGradeID = rs.getLong(col++);
		po.setStockReservationPerGrade(stockReservationPerGradeID > 0 ? new StockReservationPerGrade(stockReservationPerGradeID) : null);
		po.setQuantity(rs.getInt(col++));
		po.setSystemUserID(rs.getLong(col++));
		po.setTimestamp(rs.getTimestamp(col++));
		return col;
	}

	/**
	 * Row mapper for selects that start with the columns of TABLE_FIELDS_WORKORDERLINERESERVATION
	 * at column 1.
	 */
	static WorkOrderLineReservation row(ResultSet rs) throws SQLException {
		WorkOrderLineReservation po = new WorkOrderLineReservation();
		read(rs, po, 1);
		return po;
	}

	@Override
	public ArrayList<WorkOrderLineReservation> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// A null where from the criteria adds no condition, so every reservation is returned,
		// ordered by id.
		String where = getSQLWhere(sc);
		return rows("select " + TABLE_FIELDS_WORKORDERLINERESERVATION + " from WORKORDERLINERESERVATION" + (where != null ? " where " + where : "") + " order by WORKORDERLINERESERVATION_ID", sc, PDWorkOrderLineReservation::row);
	}

	/** Property names map to the columns of the same name in upper case (object properties to NAME_ID). */
	@Override
	public String getDBColumnByProperty(String property) {
		switch (property) {
		case "ID":
			return "WORKORDERLINERESERVATION_ID";
		case "workOrderLine":
			return "WORKORDERLINE_ID";
		case "stockReservationPerGrade":
			return "STOCKRESERVATIONPERGRADE_ID";
		case "quantity":
			return "QUANTITY";
		// Properties not listed, such as the user or the timestamp, throw, so selection criteria
		// can filter only on these four.
		default:
			throw new IllegalArgumentException("Wrong property : " + property);
		}
	}

	/**
	 * Takes one bind value, the work order id, and picks the reservations of all lines of that
	 * order; with an alias in front, as in the join below, it qualifies the column.
	 */
	private static final String OF_ORDER = "WORKORDERLINE_ID in (select WORKORDERLINE_ID from WORKORDERLINE where WORKORDER_ID = ?)";

	/** Numbers a new reservation after the line's last one. */
	@Override
	protected void actionsAfterCreatePO(WorkOrderLineReservation po) throws ServerArchipelException {
		// A reservation without a line stays without a sequence number.
		if (po.getWorkOrderLine() != null) {
			// The new row has no number yet and max ignores nulls, so it gets the line's highest
			// number plus one: numbers 1 and 2 give 3, and the line's first reservation gets
			// NVL(null, 0) + 1 = 1.
			execute("update WORKORDERLINERESERVATION set SEQUENCENUMBER = (select NVL(max(SEQUENCENUMBER), 0) + 1 from WORKORDERLINERESERVATION "
					+ "where WORKORDERLINE_ID = ?) where WORKORDERLINERESERVATION_ID = ?", po.getWorkOrderLine().getID(), po.getID());
		}
	}

	/** Removes the line's reservation with the sequence number on the grade reservation. */
	@Override
	public void removeWorkOrderLineReservation(long workOrderLineId, int sequence, long transactionNumberorSizeId) throws ServerArchipelException {
		// When no row matches all three values, no row is deleted.
		execute("delete from WORKORDERLINERESERVATION where WORKORDERLINE_ID = ? and SEQUENCENUMBER = ? and STOCKRESERVATIONPERGRADE_ID = ?",
				workOrderLineId, sequence, transactionNumberorSizeId);
	}

	/** As above, only while the grade reservation is of the product (item). */
	@Override
	public void removeWorkOrderLineReservation(long workOrderLineId, int sequence, long transactionNumberorSizeId, long itemId) throws ServerArchipelException {
		// The grade reservation id is bound twice, once for the row and once for the exists check
		// that ties it to the product through its stock definition.
		execute("delete from WORKORDERLINERESERVATION where WORKORDERLINE_ID = ? and SEQUENCENUMBER = ? and STOCKRESERVATIONPERGRADE_ID = ? "
				+ "and exists (select 1 from STOCKRESERVATIONPERGRADE SRG, STOCKDEFINITIONPERITEM SDI where SRG.STOCKRESERVATIONPERGRADE_ID = ? "
				+ "and SDI.STOCKDEFINITIONPERITEM_ID = SRG.STOCKDEFINITIONPERITEM_ID and SDI.PRODUCT_ID = ?)", workOrderLineId, sequence,
				transactionNumberorSizeId, transactionNumberorSizeId, itemId);
	}

	/** Loads the reservation; SQLException (no data found) when it is gone. */
	@Override
	public void loadInfoWithCheck(WorkOrderLineReservation workOrderLineReservation) throws SQLException {
		try {
			// The row is read straight into the passed object, so its fields are overwritten when
			// found; a null result is taken as no row.
			WorkOrderLineReservation found = firstRow("select " + TABLE_FIELDS_WORKORDERLINERESERVATION
					+ " from WORKORDERLINERESERVATION where WORKORDERLINERESERVATION_ID = ?", rs -> {
						read(rs, workOrderLineReservation, 1);
						return workOrderLineReservation;
					}, workOrderLineReservation.getID());
			if (found == null) {
				// A missing row is signalled with vendor code NO_DATA_FOUND.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		} catch (ServerArchipelException e) {
			// Other failures also come back as SQLException, with the original as cause, since the
			// method declares only SQLException.
			throw new SQLException(e.getMessage(), e);
		}
	}

	/** The line's reservations, locked for update (by sequence). */
	@Override
	public ArrayList lockAllWorkOrderlineReservation(long workOrderLineId, boolean executeCheckForDuplicateFreeSequence) throws ServerArchipelException {
		// for update locks every reservation of the line, in sequence order, until the transaction
		// ends.
		ArrayList<WorkOrderLineReservation> l = rows("select " + TABLE_FIELDS_WORKORDERLINERESERVATION + " from WORKORDERLINERESERVATION "
				+ "where WORKORDERLINE_ID = ? order by SEQUENCENUMBER for update", PDWorkOrderLineReservation::row, workOrderLineId);
		// The rows do not carry SEQUENCENUMBER, so each one's number is queried again by id. NVL
		// counts unnumbered rows as 0, so two of them on one line also count as duplicates;
		// numbers 1, 2, 2 fail on the second 2.
		if (executeCheckForDuplicateFreeSequence) {
			java.util.Set<Long> seen = new java.util.HashSet<>();
			for (WorkOrderLineReservation r : l) {
				long seq = id("select NVL(SEQUENCENUMBER, 0) from WORKORDERLINERESERVATION where WORKORDERLINERESERVATION_ID = ?", r.getID());
				if (!seen.add(seq)) {
					throw new ServerArchipelException("Duplicate reservation sequence " + seq + " on work order line " + workOrderLineId);
				}
			}
		}
		return l;
	}

	@Override
	public boolean existsWorkOrderlineReservation(long workOrderHeaderId) throws ServerArchipelException {
		// Counts over every line of the order; true with at least one row, whatever its quantity.
		return id("select count(*) from WORKORDERLINERESERVATION where " + OF_ORDER, workOrderHeaderId) > 0;
	}

	/** Whether the order has reservations of the product in the size (the colour is not kept per reservation). */
	@Override
	public boolean existsWorkOrderlineReservationForAlternativeSize(long workOrderHeaderId, long itemId, int alternativeSizeId, long colorId)
			throws ServerArchipelException {
		// Binds the order id, the product and the size in that order, joining each reservation to
		// its grade reservation and stock definition.
		return id("select count(*) from WORKORDERLINERESERVATION R, STOCKRESERVATIONPERGRADE SRG, STOCKDEFINITIONPERITEM SDI "
				+ "where R." + OF_ORDER + " and SRG.STOCKRESERVATIONPERGRADE_ID = R.STOCKRESERVATIONPERGRADE_ID "
				+ "and SDI.STOCKDEFINITIONPERITEM_ID = SRG.STOCKDEFINITIONPERITEM_ID and SDI.PRODUCT_ID = ? and SDI.SIZEDEFINITION_ID = ?",
				workOrderHeaderId, itemId, alternativeSizeId) > 0;
	}

	@Override
	public boolean existsWorkOrderlineReservation(SelectionCriteria criteria) throws ServerArchipelException {
		// Loads every matching row only to test whether there is any.
		return !getCollection(criteria).isEmpty();
	}

	/** The next free sequence number on the work order line. */
	@Override
	public long getLastFreeSequence(long workOrderHeaderId) throws ServerArchipelException {
		// NVL gives 1 when no row matches; otherwise the result is the highest number plus one.
		return id("select NVL(max(SEQUENCENUMBER), 0) + 1 from WORKORDERLINERESERVATION where WORKORDERLINE_ID = ?", workOrderHeaderId);
	}

	/** The quantity reserved for the order on the grade reservations that the criteria select (all when none). */
	@Override
	public long getQtyReservedForSRPG(long workOrderHeaderId, SelectionCriteria sc) throws ServerArchipelException {
		long total = 0;
		// Each reservation with a line costs one extra query for the line's order, and
		// reservations of other orders or without a line add nothing: quantities 5 and 3, with
		// only the first on the order, give 5.
		for (WorkOrderLineReservation r : getCollection(sc)) {
			if (r.getWorkOrderLine() != null && id("select WORKORDER_ID from WORKORDERLINE where WORKORDERLINE_ID = ?",
					r.getWorkOrderLine().getID()) == workOrderHeaderId) {
				total += r.getQuantity();
			}
		}
		return total;
	}

	@Override
	public ArrayList getWorkOrderlineReservationsGrade(long workOrderLineId) throws ServerArchipelException {
		// Same rows and order as the lock above, but without locking.
		return rows("select " + TABLE_FIELDS_WORKORDERLINERESERVATION + " from WORKORDERLINERESERVATION where WORKORDERLINE_ID = ? "
				+ "order by SEQUENCENUMBER", PDWorkOrderLineReservation::row, workOrderLineId);
	}

	@Override
	public int getQuantityReservedPerWOL(long workOrderLineId) throws ServerArchipelException {
		// NVL makes a line without reservations give 0; the sum is cast to int.
		return (int) id("select NVL(sum(QUANTITY), 0) from WORKORDERLINERESERVATION where WORKORDERLINE_ID = ?", workOrderLineId);
	}

	/** Whether the work order (the callers pass the order) still has stock reserved. */
	@Override
	public boolean existWorkOrderlineReservationWithQty(long workOrderLineId) throws ServerArchipelException {
		// Only rows with a positive quantity count, on any line of the order that OF_ORDER
		// selects.
		return id("select count(*) from WORKORDERLINERESERVATION where QUANTITY > 0 and " + OF_ORDER, workOrderLineId) > 0;
	}

	@Override
	public boolean existsWorkOrderlineReservationForWorkOrder(long processingWorkOrderId) throws ServerArchipelException {
		// Same count as the order-level check above.
		return existsWorkOrderlineReservation(processingWorkOrderId);
	}
}
