/*
 * Maps work orders to and from the WORKORDER table and answers status, quantity, price and lookup
 * queries over the order, its lines and a few related tables. The constructor builds the insert,
 * load, update, delete and lock statements from one column list. bindFields writes those columns
 * and read reads them in that same order, so the list and both methods must change together. Every
 * select that returns whole orders uses that list and maps rows through row, so each loaded order
 * holds related objects that carry only their IDs. Ad hoc writes go through update on the current
 * Transaction's connection, and single-value reads go through amount.
 */
package obvatia.dal.garment;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.session.AppServer;
import obvatia.bl.wof.WorkOrderValidationInfoDTO;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.DTONumber;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * Work orders (WORKORDER): orders of garments for a wearer employment, a customer or a stockroom
 * (replenishment), with their lines in WORKORDERLINE. A line is open while ordered minus
 * cancelled minus filled is above zero; it is approved when APPROVED is 'Y'.
 */
@Repository
@Scope("prototype")
public class PDWorkOrder extends PersistenceDelegate<WorkOrder> implements IPDWorkOrder {

	/** Origin of the work orders that replenish a stockroom. */
	static final int ORIGIN_STOCK_REPLENISHMENT = 11;

	/**
	 * The one column order shared by CREATE, LOAD, STORE and every whole-order select. read
	 * consumes all 34 columns from WORKORDER_ID to TIMESTAMP. bindFields writes the 33 columns
	 * after WORKORDER_ID.
	 */
	private static final String TABLE_FIELDS = "WORKORDER_ID, WORKORDERNUMBER, CUSTOMER_ID, DEPARTMENT_ID, WEAREREMPLOYMENT_LINK_ID, "
			+ "BUSINESSUNIT_ID, PROCESSINGSTOCKROOM_ID, STATUS_ID, REASONCODE_ID, ORIGIN, DELIVERFROM, ENTRYDATE, REQUESTDATE, NEEDEDDATE, "
			+ "EXPECTEDCOMPLETEDATE, INTERNALSHIPPINGDATE, STARTRENTFROM, STARTRENTDATE, APPROVEDBYCUSTOMER, CUSTOMEROWNED, REMARK, "
			+ "WEBUSERNAME, DISCOUNTPERCENTAGE, TRANSPORTCOSTS, THEORETICALWEIGHT, DRIVERSALES, REPLACEMENT, WORKORDERPRINTED, "
			+ "WORKORDERPICKED, DELIVERYTERMS, ROUTE_ID, ROUTECONTROL_ID, SYSTEMUSER_ID, TIMESTAMP";
	/**
	 * Must equal the number of columns in TABLE_FIELDS, because CREATE passes it to getParams to
	 * build the value list of the insert.
	 */
	private static final int FIELD_COUNT = 34;

	public PDWorkOrder() {
		ID_TABLE = "WORKORDER";
		CREATE = "insert into WORKORDER (" + TABLE_FIELDS + ") values (" + getParams(FIELD_COUNT) + ")";
		LOAD = "select " + TABLE_FIELDS + " from WORKORDER where WORKORDER_ID = ?";
		// Drops WORKORDER_ID and its separator, then turns each ", " into " = ?, ". That gives
		// "WORKORDERNUMBER = ?, CUSTOMER_ID = ?, ... TIMESTAMP = ? where WORKORDER_ID = ?", which
		// is 33 set parameters followed by the ID.
		STORE = "update WORKORDER set " + TABLE_FIELDS.substring(TABLE_FIELDS.indexOf(',') + 2).replace(", ", " = ?, ") + " = ? "
				+ "where WORKORDER_ID = ?";
		REMOVE = "delete from WORKORDER where WORKORDER_ID = ?";
		// Locks the row and reads the two columns that bindFields always writes last: the user and
		// the write time.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from WORKORDER where WORKORDER_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, WorkOrder po, long sysUserID) throws Exception {
		// A number of zero or below means none was given, so the next value of SEQ_WORKORDERNUMBER
		// is used. A number that is already set is kept as it is.
		if (po.getWorkOrderNumber() <= 0) {
			po.setWorkOrderNumber(getSequenceNextVal(Transaction.getConnection(), "SEQ_WORKORDERNUMBER"));
		}
		// An order without an entry date gets today's date before the insert.
		if (po.getEntryDate() == null) {
			po.setEntryDate(new Date(System.currentTimeMillis()));
		}
		return super.create(stmt, po, sysUserID);
	}

	private static void setId(PreparedStatement stmt, int col, long id) throws SQLException {
		// Any ID of zero or below is stored as SQL NULL. read turns the 0 that getLong returns for
		// NULL back into a null reference, so a missing link survives a round trip.
		if (id > 0) {
			stmt.setLong(col, id);
		} else {
			stmt.setNull(col, Types.NUMERIC);
		}
	}

	/**
	 * Flags are stored as 'Y' or 'N'. read treats anything other than 'Y', NULL included, as
	 * false.
	 */
	private static String yn(boolean b) {
		return b ? "Y" : "N";
	}

	@Override
	protected int bindFields(PreparedStatement stmt, WorkOrder wo, long sysUserID, int col) throws SQLException {
		stmt.setLong(col++, wo.getWorkOrderNumber());
		setId(stmt, col++, wo.getCustomer() != null ? wo.getCustomer().getID() : -1);
		setId(stmt, col++, wo.getDepartment() != null ? wo.getDepartment().getID() : -1);
		setId(stmt, col++, wo.getWearerEmployment() != null ? wo.getWearerEmployment().getID() : -1);
		setId(stmt, col++, wo.getBusinessUnit() != null ? wo.getBusinessUnit().getID() : -1);
		setId(stmt, col++, wo.getProcessingStockRoom() != null ? wo.getProcessingStockRoom().getID() : -1);
		setId(stmt, col++, wo.getStatus() != null ? wo.getStatus().getID() : -1);
		setId(stmt, col++, wo.getReasonCode() != null ? wo.getReasonCode().getID() : -1);
		stmt.setInt(col++, wo.getOrigin());
		stmt.setLong(col++, wo.getDeliverFrom());
		stmt.setDate(col++, wo.getEntryDate());
		stmt.setDate(col++, wo.getRequestDate());
		stmt.setDate(col++, wo.getNeededDate());
		stmt.setDate(col++, wo.getExpectedCompleteDate());
		stmt.setDate(col++, wo.getInternalShippingDate());
		stmt.setInt(col++, wo.getStartRentFrom());
		stmt.setDate(col++, wo.getStartRentDate());
		stmt.setString(col++, yn(wo.isApprovedByCustomer()));
		stmt.setString(col++, yn(wo.isCustomerOwned()));
		stmt.setString(col++, wo.getRemark());
		stmt.setString(col++, wo.getWebUserName());
		stmt.setDouble(col++, wo.getDiscountPercentage());
		stmt.setDouble(col++, wo.getTransportCosts());
		stmt.setDouble(col++, wo.getTheoreticalWeight());
		stmt.setString(col++, yn(wo.isDriverSales()));
		stmt.setString(col++, yn(wo.isReplacement()));
		stmt.setString(col++, yn(wo.isWorkOrderPrinted()));
		stmt.setString(col++, yn(wo.isWorkOrderPicked()));
		// The delivery term column gets its ID, or null when there is no term or its ID is not
		// positive.
		stmt.setObject(col++, wo.getDeliveryTerms() != null && wo.getDeliveryTerms().getID() > 0 ? wo.getDeliveryTerms().getID() : null);
		setRef(stmt, col++, wo.getRoute());
		setRef(stmt, col++, wo.getRouteControl());
		// SYSTEMUSER_ID and TIMESTAMP are written on every create and store from the caller's user
		// and the current time. Any values held by the order are ignored.
		stmt.setLong(col++, sysUserID);
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, WorkOrder po) throws Exception {
		// LOAD has a single parameter, the order ID.
		stmt.setLong(1, po.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			// A missing row is reported as an SQLException that carries the NO_DATA_FOUND code, so
			// the caller can tell "not found" apart from other errors.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads the columns starting at col in TABLE_FIELDS order and returns the index after the last
	 * one read. Starting from 1 that is 35. A positive ID becomes an object with only that ID set.
	 * NULL or 0 becomes null.
	 */
	private static int read(ResultSet rs, WorkOrder wo, int col) throws SQLException {
		wo.setID(rs.getLong(col++));
		wo.setWorkOrderNumber(rs.getLong(col++));
		long id = rs.getLong(col++);
		wo.setCustomer(id > 0 ? new Customer(id) : null);
		id = rs.getLong(col++);
		wo.setDepartment(id > 0 ? new Department(id) : null);
		id = rs.getLong(col++);
		wo.setWearerEmployment(id > 0 ? new WearerEmployment(id) : null);
		id = rs.getLong(col++);
		wo.setBusinessUnit(id > 0 ? new BusinessUnit(id) : null);
		id = rs.getLong(col++);
		wo.setProcessingStockRoom(id > 0 ? new StockRoom(id) : null);
		id = rs.getLong(col++);
		wo.setStatus(id > 0 ? new Status(id) : null);
		id = rs.getLong(col++);
		wo.setReasonCode(id > 0 ? new ReasonCode(id) : null);
		wo.setOrigin(rs.getInt(col++));
		wo.setDeliverFrom(rs.getLong(col++));
		wo.setEntryDate(rs.getDate(col++));
		wo.setRequestDate(rs.getDate(col++));
		wo.setNeededDate(rs.getDate(col++));
		wo.setExpectedCompleteDate(rs.getDate(col++));
		wo.setInternalShippingDate(rs.getDate(col++));
		wo.setStartRentFrom(rs.getInt(col++));
		wo.setStartRentDate(rs.getDate(col++));
		wo.setApprovedByCustomer("Y".equals(rs.getString(col++)));
		wo.setCustomerOwned("Y".equals(rs.getString(col++)));
		wo.setRemark(rs.getString(col++));
		wo.setWebUserName(rs.getString(col++));
		wo.setDiscountPercentage(rs.getDouble(col++));
		wo.setTransportCosts(rs.getDouble(col++));
		wo.setTheoreticalWeight(rs.getDouble(col++));
		wo.setDriverSales("Y".equals(rs.getString(col++)));
		wo.setReplacement("Y".equals(rs.getString(col++)));
		wo.setWorkOrderPrinted("Y".equals(rs.getString(col++)));
		wo.setWorkOrderPicked("Y".equals(rs.getString(col++)));
		{ long dtID = rs.getLong(col++); wo.setDeliveryTerms(dtID > 0 ? new obvatia.bl.delivery.DeliveryTerm(dtID) : null); }
		{ long routeID = rs.getLong(col++); wo.setRoute(routeID > 0 ? new obvatia.bl.delivery.Route(routeID) : null); }
		{ long rcID = rs.getLong(col++); wo.setRouteControl(rcID > 0 ? new obvatia.bl.billing.RouteControl(rcID) : null); }
		wo.setSystemUserID(rs.getLong(col++));
		wo.setTimestamp(rs.getTimestamp(col++));
		return col;
	}

	private static WorkOrder row(ResultSet rs) throws SQLException {
		WorkOrder wo = new WorkOrder();
		read(rs, wo, 1);
		return wo;
	}

	@Override
	public ArrayList<WorkOrder> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// A null where clause from the criteria means no filter at all. The result is always
		// ordered by order number.
		String where = getSQLWhere(sc);
		return rows("select " + TABLE_FIELDS + " from WORKORDER" + (where != null ? " where " + where : "") + " order by WORKORDERNUMBER", sc,
				PDWorkOrder::row);
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Only these six properties can be used in selection criteria. Any other name throws
		// IllegalArgumentException.
		switch (property) {
		case "workOrderNumber":
			return "WORKORDERNUMBER";
		case "customer":
			return "CUSTOMER_ID";
		case "wearerEmployment":
			return "WEAREREMPLOYMENT_LINK_ID";
		case "status":
			return "STATUS_ID";
		case "origin":
			return "ORIGIN";
		case "processingStockRoom":
			return "PROCESSINGSTOCKROOM_ID";
		default:
			throw new IllegalArgumentException("Wrong property : " + property);
		}
	}

	private long statusID(String code) throws ServerArchipelException {
		// Turns a status code of the "WO" group into its ID for the session locale. The methods
		// below use "00" for new, "10" for approved, "20" for in progress and "50" for completed.
		return AppServer.getInstance().getStatusID("WO", code, getSession().getLocale());
	}

	/** Stores a new stock replenishment order: replenishment origin and reason, status new (00). */
	@Override
	public WorkOrder createWOReplenishment(WorkOrder wo) throws ServerArchipelException {
		wo.setOrigin(ORIGIN_STOCK_REPLENISHMENT);
		// The reason code is set only when a stock replenishment reason is configured, meaning its
		// ID is positive. Otherwise the order keeps the reason it came with.
		long reasonID = obvatia.bl.Main.getBean(IPDReasonCode.class).getReasonCodeIDForStockReplenishment();
		if (reasonID > 0) {
			wo.setReasonCode(new ReasonCode(reasonID));
		}
		wo.setStatus(new Status(statusID("00")));
		// The entry date is always overwritten with today, unlike create, which only fills a
		// missing one.
		wo.setEntryDate(new Date(System.currentTimeMillis()));
		// The ID returned by the inherited create is put back on the order, so the caller receives
		// the stored order.
		wo.setID(create(wo));
		return wo;
	}

	/** The orders of the work order numbers, with customer, department and wearer employment, for the LeanLift file. */
	@Override
	public ArrayList getCollectionForLeanliftExport(long[] workOrderNumbers) throws ServerArchipelException {
		// Null or empty input returns an empty list without a query, because "in ()" would not be
		// valid SQL.
		if (workOrderNumbers == null || workOrderNumbers.length == 0) {
			return new ArrayList<WorkOrder>();
		}
		StringBuilder in = new StringBuilder();
		Object[] params = new Object[workOrderNumbers.length];
		// One placeholder per number. For example {5, 7, 9} gives "in (?, ?, ?)" with the
		// parameters 5, 7 and 9.
		for (int i = 0; i < workOrderNumbers.length; i++) {
			in.append(i == 0 ? "?" : ", ?");
			params[i] = workOrderNumbers[i];
		}
		return rows("select " + TABLE_FIELDS + " from WORKORDER where WORKORDERNUMBER in (" + in + ") order by WORKORDERNUMBER", PDWorkOrder::row,
				params);
	}

	/**
	 * The replenishment order of the stockroom (and customer for customer-owned stock) that is
	 * still new; with createIfMissing the caller creates one when none is found.
	 */
	@Override
	public WorkOrder getReplenishmentWorkOrderNew(long stockRoomID, long customerID, boolean customerOwned, boolean createIfMissing)
			throws ServerArchipelException {
		// A customer ID of zero or below is sent as -1, and NVL turns a NULL CUSTOMER_ID into -1,
		// so "no customer" matches orders that have no customer. Descending WORKORDER_ID puts the
		// newest match first.
		return firstRow("select " + TABLE_FIELDS + " from WORKORDER where ORIGIN = ? and PROCESSINGSTOCKROOM_ID = ? and NVL(CUSTOMER_ID, -1) = ? "
				+ "and CUSTOMEROWNED = ? and STATUS_ID = ? order by WORKORDER_ID desc", PDWorkOrder::row,
				ORIGIN_STOCK_REPLENISHMENT, stockRoomID, customerID > 0 ? customerID : -1L, yn(customerOwned), statusID("00"));
	}

	@Override
	public WorkOrderValidationInfoDTO getWorkOrderValidationInfo(long workOrderNumber) throws ServerArchipelException {
		// The left outer join keeps orders that have no processing stockroom. Their stockroom
		// columns read as 0 and the flags read as false.
		WorkOrderValidationInfoDTO found = firstRow("select WO.WORKORDER_ID, WO.DELIVERFROM, WO.ORIGIN, WO.STATUS_ID, WO.PROCESSINGSTOCKROOM_ID, SR.MANAGEDBYBU_ID, "
				+ "SR.REGISTERPICKINGFORSTOCKDELIVER, SR.REGISTERPICKINGFORWO, WO.INPROCESSATWORKSTATION_ID "
				+ "from WORKORDER WO left outer join STOCKROOM SR on SR.STOCKROOM_ID = WO.PROCESSINGSTOCKROOM_ID where WO.WORKORDERNUMBER = ?",
				rs -> {
					WorkOrderValidationInfoDTO dto = new WorkOrderValidationInfoDTO();
					dto.setWorkOrderID(rs.getLong(1));
					dto.setDeliverFrom(rs.getInt(2));
					dto.setOrigin(rs.getInt(3));
					dto.setStatusID(rs.getLong(4));
					dto.setProcessingStockroomID(rs.getLong(5));
					dto.setProcessingStockroomManagedByBUID(rs.getLong(6));
					dto.setProcessingStockroomRegisterPickingFromStock("Y".equals(rs.getString(7)));
					dto.setProcessingStockroomRegisterPickingForWO("Y".equals(rs.getString(8)));
					dto.setProcessingWorkstationID(rs.getLong(9));
					return dto;
				}, workOrderNumber);
		// an unknown number gives an empty info (work order id 0), which the validator reports as not found
		return found == null ? new WorkOrderValidationInfoDTO() : found;
	}

	/**
	 * A line is open while ordered minus cancelled minus filled is above zero, with NULL taken as
	 * 0. For example 10 ordered, 2 cancelled and nothing filled leaves 8 open. 5 ordered, 1
	 * cancelled and 4 filled leaves 0 open.
	 */
	private static final String OPEN_QTY = "(WOL.QUANTITYORDERED - NVL(WOL.QUANTITYCANCELLED, 0) - NVL(WOL.QUANTITYFILLED, 0)) > 0";

	@Override
	public boolean hasApprovedWOL(long workOrderID) throws ServerArchipelException {
		return count("select count(*) from WORKORDERLINE WOL where WOL.WORKORDER_ID = ? and WOL.APPROVED = 'Y' and " + OPEN_QTY,
				workOrderID) > 0;
	}

	@Override
	public boolean hasOpenWOL(long workOrderID) throws ServerArchipelException {
		// A NULL APPROVED counts as 'N', so lines never marked either way are treated as not
		// approved.
		return count("select count(*) from WORKORDERLINE WOL where WOL.WORKORDER_ID = ? and NVL(WOL.APPROVED, 'N') = 'N' and " + OPEN_QTY,
				workOrderID) > 0;
	}

	/** Reloads the order after a web approval (the language decides nothing stored here). */
	@Override
	public void loadWODataAfterApproval(WorkOrder wo, long languageID) throws ServerArchipelException {
		loadInfo(wo);
	}

	@Override
	public void updateWorkOrderDeliverFromToStock(long workOrderID, long deliverFrom) throws ServerArchipelException {
		// Only DELIVERFROM and TIMESTAMP change. SYSTEMUSER_ID keeps the last user that stored the
		// order.
		update("update WORKORDER set DELIVERFROM = ?, TIMESTAMP = ? where WORKORDER_ID = ?", deliverFrom, now(), workOrderID);
	}

	@Override
	public void updateWorkOrderStatus(WorkOrder wo) throws ServerArchipelException {
		// An order without a status clears STATUS_ID, because update binds a null parameter as SQL
		// NULL.
		update("update WORKORDER set STATUS_ID = ?, TIMESTAMP = ? where WORKORDER_ID = ?",
				wo.getStatus() != null ? wo.getStatus().getID() : null, now(), wo.getID());
	}

	/**
	 * After an issue: completed (50) when every line is filled or cancelled, else in progress
	 * (20) once anything was filled; otherwise the status stays. Returns the status ID.
	 */
	@Override
	public long updateWorkOrderStatus(long workOrderID) throws ServerArchipelException {
		// Counts the lines not yet settled, where filled plus cancelled is below ordered. An order
		// with no lines at all has a count of 0 and therefore becomes completed.
		long open = count("select count(*) from WORKORDERLINE where WORKORDER_ID = ? "
				+ "and NVL(QUANTITYFILLED, 0) + NVL(QUANTITYCANCELLED, 0) < NVL(QUANTITYORDERED, 0)", workOrderID);
		long filled = count("select count(*) from WORKORDERLINE where WORKORDER_ID = ? and NVL(QUANTITYFILLED, 0) > 0", workOrderID);
		WorkOrder wo = new WorkOrder(workOrderID);
		loadInfo(wo);
		long statusID = wo.getStatus() != null ? wo.getStatus().getID() : -1L;
		// Example: lines of (10 ordered, 6 filled, 4 cancelled) and (3 ordered, 3 filled) leave 0
		// open, so the status becomes 50. A single line of (10 ordered, 2 filled) is open and has
		// a fill, so the status becomes 20.
		if (open == 0) {
			statusID = statusID("50");
		} else if (filled > 0) {
			statusID = statusID("20");
		} else {
			// With open lines and nothing filled, no row is written. The current status ID is
			// returned, or -1 when the order has none.
			return statusID;
		}
		update("update WORKORDER set STATUS_ID = ?, TIMESTAMP = ? where WORKORDER_ID = ?", statusID, now(), workOrderID);
		return statusID;
	}

	/** Approved: approved by the customer, status 10, and its lines approved. */
	@Override
	public void updateWorkOrderStatusToApproved(long workOrderID) throws ServerArchipelException {
		update("update WORKORDER set APPROVEDBYCUSTOMER = 'Y', STATUS_ID = ?, TIMESTAMP = ? where WORKORDER_ID = ?", statusID("10"), now(),
				workOrderID);
		// Every line of the order is approved, whatever its quantities. This second statement does
		// not touch TIMESTAMP.
		update("update WORKORDERLINE set APPROVED = 'Y' where WORKORDER_ID = ?", workOrderID);
	}

	@Override
	public double getSalesOrderLinesWeight(long workOrderID) throws ServerArchipelException {
		// Uses the ordered quantity without subtracting cancellations, and a missing unit weight
		// counts as 0. For example 4 × 0.5 + 2 × 1.2 gives 4.4. An order with no lines gives 0.
		return amount("select sum(WOL.QUANTITYORDERED * NVL(WOL.UNITWEIGHT, 0)) from WORKORDERLINE WOL where WOL.WORKORDER_ID = ?", workOrderID);
	}

	/**
	 * Price per weight unit of the delivery term (the order's own when -1) at the date, for the heaviest
	 * band the weight reaches.
	 */
	@Override
	public double getDeliveryTermUnitPrice(long workOrderID, long deliveryTermID, double weight, Date date) throws ServerArchipelException {
		// Passing -1 for the term uses the order's own DELIVERYTERMS. Only the first row is used,
		// so the newest start date on or before the date wins, and within it the highest MINWEIGHT
		// not above the weight. For example, bands 0, 10 and 50 with a weight of 25 pick band 10.
		// When no price matches the result is 0.
		return amount("select DTP.UNITPRICE from DELIVERYTERMPRICE DTP, WORKORDER WO where WO.WORKORDER_ID = ? "
				+ "and DTP.DELIVERYTERMS = (case when ? = -1 then WO.DELIVERYTERMS else ? end) and DTP.STARTDATE <= ? and DTP.MINWEIGHT <= ? "
				+ "order by DTP.STARTDATE desc, DTP.MINWEIGHT desc", workOrderID, deliveryTermID, deliveryTermID, date, weight);
	}

	@Override
	public double getSalesOrderLinesTotal(long workOrderID, long workOrderLineID, boolean discounts, boolean emblems) throws ServerArchipelException {
		// A line ID of -1 sums over all lines of the order. Any other value restricts the sum to
		// that one line.
		if (emblems) {
			return amount("select sum(" + (discounts ? "NVL(WOLE.DISCOUNTAMOUNT, 0)" : "WOLE.QUANTITY * NVL(WOLE.PRICE, 0)")
					+ ") from WORKORDERLINEEMBLEM WOLE, WORKORDERLINE WOL where WOLE.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID "
					+ "and WOL.WORKORDER_ID = ? and (? = -1 or WOL.WORKORDERLINE_ID = ?)", workOrderID, workOrderLineID, workOrderLineID);
		}
		// Without discounts each line adds (ordered minus cancelled) × price. For example 5
		// ordered, 1 cancelled and a price of 12.5 give 50. With discounts the stored discount
		// amounts are summed instead.
		return amount("select sum(" + (discounts ? "NVL(WOL.DISCOUNTAMOUNT, 0)" : "(WOL.QUANTITYORDERED - NVL(WOL.QUANTITYCANCELLED, 0)) * NVL(WOL.PRICE, 0)")
				+ ") from WORKORDERLINE WOL where WOL.WORKORDER_ID = ? and (? = -1 or WOL.WORKORDERLINE_ID = ?)", workOrderID, workOrderLineID, workOrderLineID);
	}

	/** The orders of the customer processed by the business unit that still have open lines. */
	@Override
	public ArrayList getOutstandingWorkOrders(long customerID, long businessUnitID) throws ServerArchipelException {
		// An order qualifies as soon as one of its lines is still open according to OPEN_QTY.
		return rows("select " + TABLE_FIELDS + " from WORKORDER WO where WO.CUSTOMER_ID = ? and WO.BUSINESSUNIT_ID = ? and exists "
				+ "(select 1 from WORKORDERLINE WOL where WOL.WORKORDER_ID = WO.WORKORDER_ID and " + OPEN_QTY + ") order by WO.WORKORDERNUMBER",
				PDWorkOrder::row, customerID, businessUnitID);
	}

	@Override
	public void updateOpportunity(List<WorkOrder> workOrders, String opportunity) throws ServerArchipelException {
		// A null list does nothing. Each order is written by its own statement, and TIMESTAMP is
		// left unchanged.
		if (workOrders == null) {
			return;
		}
		for (WorkOrder wo : workOrders) {
			update("update WORKORDER set OPPORTUNITY = ? where WORKORDER_ID = ?", opportunity, wo.getID());
		}
	}

	/** The plant department of the work station, as web orders are processed there. */
	@Override
	public PlantDepartment getPlantDepartmentIDForWebWorkOrder(long businessUnitID, long workstationID) throws ServerArchipelException {
		// Only the workstation's row decides the result. A missing row or NULL department reads as
		// 0, which gives null.
		long id = (long) amount("select PLANTDEPARTMENT_ID from WORKSTATION where WORKSTATION_ID = ?", workstationID);
		return id > 0 ? new PlantDepartment(id) : null;
	}

	@Override
	public void updateWOApprovedByWEBSupervisor(WorkOrder wo, String loginName) throws ServerArchipelException {
		update("update WORKORDER set APPROVEDBYCUSTOMER = 'Y', APPROVEDBYWEBUSER = ?, TIMESTAMP = ? where WORKORDER_ID = ?", loginName,
				now(), wo.getID());
		// Keeps the order object in step with the row that was just written.
		wo.setApprovedByCustomer(true);
	}

	/** The stockroom flag (REGISTERPICKINGFORSTOCKDELIVER, ...) of the order's processing stockroom. */
	@Override
	public boolean isStockroomRegisterPickingFlag(long workOrderID, String flagColumn) throws ServerArchipelException {
		// The column name is concatenated into the SQL, so only upper-case letters are accepted.
		// "REGISTERPICKINGFORWO" passes, while "SR.X" or "A_B" throws.
		if (!flagColumn.matches("[A-Z]+")) {
			throw new IllegalArgumentException("Wrong flag : " + flagColumn);
		}
		// An order without a processing stockroom finds no joined row and gives false.
		return count("select count(*) from WORKORDER WO, STOCKROOM SR where WO.WORKORDER_ID = ? "
				+ "and SR.STOCKROOM_ID = WO.PROCESSINGSTOCKROOM_ID and SR." + flagColumn + " = 'Y'", workOrderID) > 0;
	}

	/** The stockroom locations picked for the order (picking registered per location), for its issue. */
	@Override
	public ArrayList<Long> getPickedLocationsForWorkOrder(long workOrderID, int origin) throws ServerArchipelException {
		// Collects the distinct locations across the picking rows of all lines of the order.
		return rows("select distinct WOLP.STOCKROOMLOCATION_ID from WORKORDERLINEPICKING WOLP, WORKORDERLINE WOL "
				+ "where WOLP.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID and WOL.WORKORDER_ID = ?", rs -> rs.getLong(1), workOrderID);
	}

	/** Orders of the plant's business units created before the moment and not printed yet. */
	@Override
	public ArrayList<DTONumber> getWorkOrdersForPrintPickOrdersProcess(long plantID, Timestamp maxCreationTimestamp) throws ServerArchipelException {
		// WO.TIMESTAMP holds the last write made by this class, since bindFields and the update
		// helpers set it. Orders are selected when that write is at or before the given moment and
		// the printed flag is not 'Y'.
		return rows("select WO.WORKORDER_ID, WO.WORKORDERNUMBER from WORKORDER WO, BUSINESSUNIT BU where BU.BUSINESSUNIT_ID = WO.BUSINESSUNIT_ID "
				+ "and BU.PLANT_ID = ? and NVL(WO.WORKORDERPRINTED, 'N') = 'N' and WO.TIMESTAMP <= ? order by WO.WORKORDERNUMBER", rs -> {
					DTONumber dto = new DTONumber(rs.getLong(1));
					dto.setNumber(rs.getLong(2));
					return dto;
				}, plantID, maxCreationTimestamp);
	}

	/** The wearer's orders that are still new (status 00). */
	@Override
	public List<WorkOrder> getNewWorkOrdersForWearer(long wearerID) throws ServerArchipelException {
		// Matches orders through every employment of the wearer. The result has no defined order.
		return rows("select " + TABLE_FIELDS + " from WORKORDER WO where WO.STATUS_ID = ? and WO.WEAREREMPLOYMENT_LINK_ID in "
				+ "(select WEAREREMPLOYMENT_ID from WEAREREMPLOYMENT where WEARER_ID = ?)", PDWorkOrder::row, statusID("00"), wearerID);
	}

	/** Whether an order of the wearer is approved and still has open lines. */
	@Override
	public boolean existsInProgressWorkOrdersForWearer(long wearerID) throws ServerArchipelException {
		// True when at least one line of an approved order of the wearer is still open.
		return count("select count(*) from WORKORDER WO, WORKORDERLINE WOL where WOL.WORKORDER_ID = WO.WORKORDER_ID "
				+ "and WO.APPROVEDBYCUSTOMER = 'Y' and " + OPEN_QTY + " and WO.WEAREREMPLOYMENT_LINK_ID in "
				+ "(select WEAREREMPLOYMENT_ID from WEAREREMPLOYMENT where WEARER_ID = ?)", wearerID) > 0;
	}

	/** Sales orders of the customer (and delivery point) to deliver on the route at the driving date, not linked yet. */
	@Override
	public ArrayList<WorkOrder> getAllOrdersToLinkToRouteStatusControl(long customerID, long deliveryPointID, long routeID, Date drivingDate)
			throws ServerArchipelException {
		// Pass -1 as the delivery point to match orders that have none. REQUESTDATE must equal the
		// driving date exactly, and a NULL ROUTECONTROL_ID marks an order not yet linked.
		return rows("select " + TABLE_FIELDS + " from WORKORDER WO where WO.CUSTOMER_ID = ? and NVL(WO.DELIVERYPOINT_ID, -1) = ? "
				+ "and WO.ROUTE_ID = ? and WO.REQUESTDATE = ? and WO.ROUTECONTROL_ID is null order by WO.WORKORDERNUMBER",
				PDWorkOrder::row, customerID, deliveryPointID, routeID, drivingDate);
	}

	@Override
	public void setLinesToInvoiced(ArrayList<WorkOrder> workOrders, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		if (workOrders == null) {
			return;
		}
		for (WorkOrder wo : workOrders) {
			// The invoice header is written on each order row, not on WORKORDERLINE, and TIMESTAMP
			// is refreshed.
			update("update WORKORDER set INVOICEHEADER_ID = ?, TIMESTAMP = ? where WORKORDER_ID = ?", invoiceHeader.getID(), now(), wo.getID());
		}
	}

	/** A sales note of a truck load: its lines were issued from a truck stockroom location. */
	@Override
	public boolean isSalesNoteFromTruckLoad(long workOrderID) throws ServerArchipelException {
		// Decided only by the order's DRIVERSALES flag.
		return count("select count(*) from WORKORDER WO where WO.WORKORDER_ID = ? and WO.DRIVERSALES = 'Y'", workOrderID) > 0;
	}

	/** A new or stored work order stores its lines (by their db flags) with it. */
	@Override
	protected void actionsAfterCreatePO(WorkOrder po) throws ServerArchipelException {
		// Runs after both create and store, passing the order's ID and all its lines to the line
		// delegate's storeAll.
		obvatia.bl.Main.getBean(IPDWorkOrderLine.class).storeAll(po.getID(), po.getAllWorkOrderLines());
	}

	@Override
	protected void actionsAfterStorePO(WorkOrder po) throws ServerArchipelException {
		actionsAfterCreatePO(po);
	}

	private static Timestamp now() {
		return new Timestamp(System.currentTimeMillis());
	}

	private long count(String sql, Object... params) throws ServerArchipelException {
		// Truncates the double that amount returns. A count query always returns a whole number.
		return (long) amount(sql, params);
	}

	private double amount(String sql, Object... params) throws ServerArchipelException {
		Double value = firstRow(sql, rs -> rs.getDouble(1), params);
		// No row gives 0, so sums over no lines and lookups that find nothing all read as 0.
		return value == null ? 0 : value;
	}

	private void update(String sql, Object... params) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			stmt = con.prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				// Null parameters are bound as SQL NULL typed VARCHAR. All others go through
				// setObject at their position, 1 to n.
				if (params[i] == null) {
					stmt.setNull(i + 1, Types.VARCHAR);
				} else {
					stmt.setObject(i + 1, params[i]);
				}
			}
			stmt.executeUpdate();
		} catch (Exception e) {
			// Any failure is passed to the server exception handler. The statement is closed in
			// the finally block, while the transaction's connection is left open.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
