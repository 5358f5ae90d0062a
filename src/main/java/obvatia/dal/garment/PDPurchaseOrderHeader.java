/*
 * Persists purchase order headers in PURCHASEORDERHEADER and answers the purchasing queries built
 * around them. bindFields and read map the 32 columns in TABLE_FIELDS order for the base class's
 * CREATE, LOAD and STORE, and turn each foreign key into a stub object holding only its ID. Most
 * finders go through select, which loads whole headers ordered by ID, and one, which keeps the
 * first of them. The rest run single-value SQL through id and firstRow, often joining
 * PURCHASEORDERLINE and WORKORDERLINE to reach work orders. Status updates resolve codes to IDs
 * through poStatusID, and POSEXPORTED and EXPORTBATCHNUMBER serve as export markers that several
 * methods set and test.
 */
package obvatia.dal.garment;

import java.sql.Date;
import java.util.List;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.OrderPriority;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.garment.PurchaseRequisition;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Supplier;
import obvatia.bl.session.AppServer;
import obvatia.dal.PersistenceDelegate;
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
 * Purchase orders to suppliers: the header with its supplier, stockroom, priority and status.
 */
@Repository
@Scope("prototype")
public class PDPurchaseOrderHeader extends PersistenceDelegate<PurchaseOrderHeader> implements IPDPurchaseOrderHeader {

	/**
	 * This order fixes the column positions for CREATE, LOAD, bindFields and read; adding a column
	 * means updating all four and the getParams count.
	 */
	static final String TABLE_FIELDS_PURCHASEORDERHEADER = "PURCHASEORDERHEADER_ID, APPROVALDATE, ERPEXPORT, LASTRECEIVINGDATE, ORDERAMOUNT, ORDERDATE, ORDERPRIORITY_ID, ORDERTYPE, ORIGIN, STATUS_ID, SUPPLIER_ID, BUSINESSUNIT_ID, CONFIRMDATE, CURRENCY_ID, CUSTOMER_ID, EXPORTBATCHNUMBER, FIRSTRECEIVINGDATE, PURCHASEORDERNUMBER, PURCHASEORDERTYPE, REMARK, REQUESTEDDATE, STOCKROOM_ID, SHIPTO, DELIVERYPOINTLINKID_ID, ORDERUSER_ID, SHIPTOSTOCKROOM, BILLTOCOMPANY, LEGALENTITY, SUPPLYINGSTOCKROOM, SHIPMENTTYPE, SYSTEMUSER_ID, TIMESTAMP";

	public PDPurchaseOrderHeader() {
		ID_TABLE = "PURCHASEORDERHEADER";
		TABLE_FIELDS = TABLE_FIELDS_PURCHASEORDERHEADER;
		// Thirty-two placeholders: the ID plus the 31 columns that bindFields binds.
		CREATE = "insert into PURCHASEORDERHEADER (" + TABLE_FIELDS_PURCHASEORDERHEADER + ") values (" + getParams(32) + ")";
		LOAD = "select " + TABLE_FIELDS_PURCHASEORDERHEADER + " from PURCHASEORDERHEADER where PURCHASEORDERHEADER_ID = ?";
		STORE = "update PURCHASEORDERHEADER set APPROVALDATE = ?, ERPEXPORT = ?, LASTRECEIVINGDATE = ?, ORDERAMOUNT = ?, ORDERDATE = ?, ORDERPRIORITY_ID = ?, ORDERTYPE = ?, ORIGIN = ?, STATUS_ID = ?, SUPPLIER_ID = ?, BUSINESSUNIT_ID = ?, CONFIRMDATE = ?, CURRENCY_ID = ?, CUSTOMER_ID = ?, EXPORTBATCHNUMBER = ?, FIRSTRECEIVINGDATE = ?, PURCHASEORDERNUMBER = ?, PURCHASEORDERTYPE = ?, REMARK = ?, REQUESTEDDATE = ?, STOCKROOM_ID = ?, SHIPTO = ?, DELIVERYPOINTLINKID_ID = ?, ORDERUSER_ID = ?, SHIPTOSTOCKROOM = ?, BILLTOCOMPANY = ?, LEGALENTITY = ?, SUPPLYINGSTOCKROOM = ?, SHIPMENTTYPE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PURCHASEORDERHEADER_ID = ?";
		REMOVE = "delete from PURCHASEORDERHEADER where PURCHASEORDERHEADER_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PURCHASEORDERHEADER where PURCHASEORDERHEADER_ID = ? for update";
	}

	/**
	 * Binds the 31 non-ID columns in STORE's set order, starting at col, and returns the index
	 * after the timestamp.
	 */
	@Override
	protected int bindFields(PreparedStatement stmt, PurchaseOrderHeader po, long sysUserID, int col) throws SQLException {
		stmt.setDate(col++, po.getApprovalDate());
		stmt.setString(col++, po.isErpExport() ? "Y" : "N");
		stmt.setDate(col++, po.getLastReceivingDate());
		stmt.setDouble(col++, po.getOrderAmount());
		stmt.setDate(col++, po.getOrderDate());
		bindValue(stmt, col++, po.getOrderPriority());
		stmt.setInt(col++, po.getOrdertype());
		stmt.setInt(col++, po.getOrigin());
		bindValue(stmt, col++, po.getStatus());
		bindValue(stmt, col++, po.getSupplier());
		bindValue(stmt, col++, po.getBusinessUnit());
		stmt.setDate(col++, po.getConfirmDate());
		bindValue(stmt, col++, po.getCurrency());
		bindValue(stmt, col++, po.getCustomer());
		stmt.setInt(col++, po.getExportBatchnumber());
		stmt.setDate(col++, po.getFirstReceivingDate());
		stmt.setLong(col++, po.getPurchaseOrderNumber());
		stmt.setInt(col++, po.getPurchaseorderType());
		stmt.setString(col++, po.getRemark());
		stmt.setDate(col++, po.getRequestedDate());
		bindValue(stmt, col++, po.getStockRoom());
		stmt.setString(col++, po.getShipTo());
		bindValue(stmt, col++, po.getDeliveryPointLinkId());
		stmt.setLong(col++, po.getOrderUser_id());
		stmt.setString(col++, po.getShipToStockroom());
		stmt.setString(col++, po.getBillToCompany());
		stmt.setString(col++, po.getLegalEntity());
		stmt.setString(col++, po.getSupplyingStockroom());
		stmt.setInt(col++, po.getShipmentType());
		// Every write stamps the acting user and the current time, which LOCK_AND_GET_UPD_INFO
		// reads back under a row lock.
		stmt.setLong(col++, sysUserID);
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, PurchaseOrderHeader po, int startIndex) throws SQLException {
		return read(rs, po, startIndex);
	}

	/**
	 * Reads from col in TABLE_FIELDS order. A NULL reference column reads as 0 through getLong,
	 * and any ID of 0 or below becomes null rather than a stub.
	 */
	static int read(ResultSet rs, PurchaseOrderHeader po, int col) throws SQLException {
		po.setID(rs.getLong(col++));
		po.setApprovalDate(rs.getDate(col++));
		po.setErpExport("Y".equals(rs.getString(col++)));
		po.setLastReceivingDate(rs.getDate(col++));
		po.setOrderAmount(rs.getDouble(col++));
		po.setOrderDate(rs.getDate(col++));
		long orderPriorityID = rs.getLong(col++);
		// For example, ORDERPRIORITY_ID 12 gives new OrderPriority(12) with nothing else loaded,
		// and NULL gives null.
		po.setOrderPriority(orderPriorityID > 0 ? new OrderPriority(orderPriorityID) : null);
		po.setOrdertype(rs.getInt(col++));
		po.setOrigin(rs.getInt(col++));
		long statusID = rs.getLong(col++);
		po.setStatus(statusID > 0 ? new Status(statusID) : null);
		long supplierID = rs.getLong(col++);
		po.setSupplier(supplierID > 0 ? new Supplier(supplierID) : null);
		long businessUnitID = rs.getLong(col++);
		po.setBusinessUnit(businessUnitID > 0 ? new BusinessUnit(businessUnitID) : null);
		po.setConfirmDate(rs.getDate(col++));
		long currencyID = rs.getLong(col++);
		po.setCurrency(currencyID > 0 ? new Currency(currencyID) : null);
		long customerID = rs.getLong(col++);
		po.setCustomer(customerID > 0 ? new Customer(customerID) : null);
		po.setExportBatchnumber(rs.getInt(col++));
		po.setFirstReceivingDate(rs.getDate(col++));
		po.setPurchaseOrderNumber(rs.getLong(col++));
		po.setPurchaseorderType(rs.getInt(col++));
		po.setRemark(rs.getString(col++));
		po.setRequestedDate(rs.getDate(col++));
		long stockRoomID = rs.getLong(col++);
		po.setStockRoom(stockRoomID > 0 ? new StockRoom(stockRoomID) : null);
		po.setShipTo(rs.getString(col++));
		long deliveryPointLinkIdID = rs.getLong(col++);
		po.setDeliveryPointLinkId(deliveryPointLinkIdID > 0 ? new DeliveryPoint(deliveryPointLinkIdID) : null);
		po.setOrderUser_id(rs.getLong(col++));
		po.setShipToStockroom(rs.getString(col++));
		po.setBillToCompany(rs.getString(col++));
		po.setLegalEntity(rs.getString(col++));
		po.setSupplyingStockroom(rs.getString(col++));
		po.setShipmentType(rs.getInt(col++));
		po.setSystemUserID(rs.getLong(col++));
		po.setTimestamp(rs.getTimestamp(col++));
		return col;
	}

	static PurchaseOrderHeader row(ResultSet rs) throws SQLException {
		PurchaseOrderHeader po = new PurchaseOrderHeader();
		read(rs, po, 1);
		return po;
	}

	@Override
	public ArrayList<PurchaseOrderHeader> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		return rows("select " + TABLE_FIELDS_PURCHASEORDERHEADER + " from PURCHASEORDERHEADER" + (where != null ? " where " + where : "") + " order by PURCHASEORDERHEADER_ID", sc, PDPurchaseOrderHeader::row);
	}

	/** Property names map to the columns of the same name in upper case (object properties to NAME_ID). */
	@Override
	public String getDBColumnByProperty(String property) {
		switch (property) {
		case "ID":
			return "PURCHASEORDERHEADER_ID";
		case "approvalDate":
			return "APPROVALDATE";
		case "erpExport":
			return "ERPEXPORT";
		case "lastReceivingDate":
			return "LASTRECEIVINGDATE";
		case "orderAmount":
			return "ORDERAMOUNT";
		case "orderDate":
			return "ORDERDATE";
		case "orderPriority":
			return "ORDERPRIORITY_ID";
		case "ordertype":
			return "ORDERTYPE";
		case "origin":
			return "ORIGIN";
		case "status":
			return "STATUS_ID";
		case "supplier":
			return "SUPPLIER_ID";
		case "businessUnit":
			return "BUSINESSUNIT_ID";
		case "confirmDate":
			return "CONFIRMDATE";
		case "currency":
			return "CURRENCY_ID";
		case "customer":
			return "CUSTOMER_ID";
		case "exportBatchnumber":
			return "EXPORTBATCHNUMBER";
		case "firstReceivingDate":
			return "FIRSTRECEIVINGDATE";
		case "purchaseOrderNumber":
			return "PURCHASEORDERNUMBER";
		case "purchaseorderType":
			return "PURCHASEORDERTYPE";
		case "remark":
			return "REMARK";
		case "requestedDate":
			return "REQUESTEDDATE";
		case "stockRoom":
			return "STOCKROOM_ID";
		case "shipTo":
			return "SHIPTO";
		case "deliveryPointLinkId":
			return "DELIVERYPOINTLINKID_ID";
		case "orderUser_id":
			return "ORDERUSER_ID";
		case "shipToStockroom":
			return "SHIPTOSTOCKROOM";
		case "billToCompany":
			return "BILLTOCOMPANY";
		case "legalEntity":
			return "LEGALENTITY";
		case "supplyingStockroom":
			return "SUPPLYINGSTOCKROOM";
		case "shipmentType":
			return "SHIPMENTTYPE";
		default:
			throw new IllegalArgumentException("Wrong property : " + property);
		}
	}

	/**
	 * Subquery for the purchase order lines that a work order's lines point to; its single
	 * placeholder takes the work order ID.
	 */
	private static final String LINES_OF_WO = "select distinct PURCHASEORDERLINE_ID from WORKORDERLINE where WORKORDER_ID = ?";

	/**
	 * Appends the condition to a select of the full header under alias POH; ordering by ID makes
	 * one() return the lowest matching ID.
	 */
	private ArrayList<PurchaseOrderHeader> select(String where, Object... params) throws ServerArchipelException {
		return rows("select " + getTableFields("POH") + " from PURCHASEORDERHEADER POH where " + where + " order by POH.PURCHASEORDERHEADER_ID",
				PDPurchaseOrderHeader::row, params);
	}

	private PurchaseOrderHeader one(String where, Object... params) throws ServerArchipelException {
		ArrayList<PurchaseOrderHeader> l = select(where, params);
		return l.isEmpty() ? null : l.get(0);
	}

	/**
	 * Looks up the ID of a PO status code for the session's locale through AppServer.
	 */
	private long poStatusID(String code) throws ServerArchipelException {
		return AppServer.getInstance().getStatusID("PO", code, getSession().getLocale());
	}

	/** The next export batch number of the day (1 for the day's first batch). */
	@Override
	public int getNextBatchNr(Date importDate) throws ServerArchipelException {
		// Numbers batches per ORDERDATE: with batches 1 and 2 on the date the result is 3, and NVL
		// makes a date with no rows give 1.
		return (int) id("select NVL(max(EXPORTBATCHNUMBER), 0) + 1 from PURCHASEORDERHEADER where ORDERDATE = ?", importDate);
	}

	/** How many wearers the work orders behind the purchase order's lines are for. */
	@Override
	public int getNoWearers(long poKey) throws ServerArchipelException {
		// Counts each wearer employment link once, even when several lines or work orders lead to
		// it.
		return (int) id("select count(distinct WO.WEAREREMPLOYMENT_LINK_ID) from PURCHASEORDERLINE POL, WORKORDERLINE WOL, WORKORDER WO "
				+ "where POL.PURCHASEORDERHEADER_ID = ? and WOL.PURCHASEORDERLINE_ID = POL.PURCHASEORDERLINE_ID and WO.WORKORDER_ID = WOL.WORKORDER_ID", poKey);
	}

	/** As getNoWearers, for the purchase order with the number. */
	@Override
	public int getNoWearersForPurchaseOrder(long receiptKey) throws ServerArchipelException {
		// min picks the lowest header ID when several headers share the number; only a positive ID
		// is passed on, otherwise the result is 0 wearers.
		long id = id("select min(PURCHASEORDERHEADER_ID) from PURCHASEORDERHEADER where PURCHASEORDERNUMBER = ?", receiptKey);
		return id > 0 ? getNoWearers(id) : 0;
	}

	/** The user name of the buyer who ordered. */
	@Override
	public String getBuyerCodeForPurchaseOrder(long purchaseOrderKey) throws ServerArchipelException {
		return firstRow("select SU.USERNAME from PURCHASEORDERHEADER POH, SYSTEMUSER SU where POH.PURCHASEORDERHEADER_ID = ? "
				+ "and SU.SYSTEMUSER_ID = POH.ORDERUSER_ID", rs -> rs.getString(1), purchaseOrderKey);
	}

	/** Whether garments of the order are embroidered directly: a work order line behind it carries an emblem template. */
	@Override
	public boolean hasGarmentsDirectEmbroidery(long purchaseOrderKey) throws ServerArchipelException {
		return id("select count(*) from PURCHASEORDERLINE POL, WORKORDERLINE WOL where POL.PURCHASEORDERHEADER_ID = ? "
				+ "and WOL.PURCHASEORDERLINE_ID = POL.PURCHASEORDERLINE_ID and WOL.EMBLEMTEMPLATE_ID is not null", purchaseOrderKey) > 0;
	}

	/** The orders of the order type exported to the ERP (a batch number given) and changed since the date. */
	@Override
	public ArrayList getExportedPurchaseOrders(int exportType, Date modifiedAtDate) throws ServerArchipelException {
		// A batch number above 0 marks an order as exported; the date is turned into a Timestamp
		// so that it compares with the TIMESTAMP column.
		return select("POH.ERPEXPORT = 'Y' and POH.EXPORTBATCHNUMBER > 0 and POH.ORDERTYPE = ? and POH.TIMESTAMP >= ?", exportType,
				new java.sql.Timestamp(modifiedAtDate.getTime()));
	}

	/** The stockrooms of the order's business unit (active ones unless blocked ones are shown); the sales order's stockroom first. */
	@Override
	public ArrayList getStockRoomCollection(long poKey, long salesOrderKey, boolean displayBlocked) throws ServerArchipelException {
		// The first placeholder takes poKey and the one in the ORDER BY subquery takes
		// salesOrderKey, in that bind order; the optional ACTIVE filter adds no placeholder. NVL
		// counts a NULL ACTIVE as active. The 0/1 case sorts the stockroom equal to the work
		// order's DELIVERFROM first and the rest by code, and each StockRoom carries only ID, code
		// and name.
		return rows("select SR.STOCKROOM_ID, SR.CODE, SR.NAME from STOCKROOM SR, PURCHASEORDERHEADER POH where POH.PURCHASEORDERHEADER_ID = ? "
				+ "and SR.MANAGEDBYBU_ID = POH.BUSINESSUNIT_ID" + (displayBlocked ? "" : " and NVL(SR.ACTIVE, 'Y') = 'Y'")
				+ " order by case when SR.STOCKROOM_ID = (select DELIVERFROM from WORKORDER where WORKORDER_ID = ?) then 0 else 1 end, SR.CODE", rs -> {
					StockRoom sr = new StockRoom(rs.getLong(1));
					sr.setCode(rs.getString(2));
					sr.setName(rs.getString(3));
					return sr;
				}, poKey, salesOrderKey);
	}

	/** The work orders whose lines are ordered on the purchase order. */
	@Override
	public ArrayList getWorkOrderCollection(long purchaseOrderKey) throws ServerArchipelException {
		// distinct yields one WorkOrder per work order, holding only its ID, however many lines
		// lead to it.
		return rows("select distinct WOL.WORKORDER_ID from PURCHASEORDERLINE POL, WORKORDERLINE WOL where POL.PURCHASEORDERHEADER_ID = ? "
				+ "and WOL.PURCHASEORDERLINE_ID = POL.PURCHASEORDERLINE_ID order by 1", rs -> new WorkOrder(rs.getLong(1)), purchaseOrderKey);
	}

	/** Whether the business unit of the order belongs to a plant with a company. */
	@Override
	public boolean hasPlantCompanyConnected(long invoiceKey) throws ServerArchipelException {
		// The key is matched against PURCHASEORDERHEADER_ID; the result is true as soon as one
		// joined plant has a COMPANY_ID.
		return id("select count(*) from PURCHASEORDERHEADER POH, BUSINESSUNIT BU, PLANT P where POH.PURCHASEORDERHEADER_ID = ? "
				+ "and BU.BUSINESSUNIT_ID = POH.BUSINESSUNIT_ID and P.PLANT_ID = BU.PLANT_ID and P.COMPANY_ID is not null", invoiceKey) > 0;
	}

	/** The purchase order lines of the list (or of the orders of the list) that have no tax code. */
	@Override
	public ArrayList checkIfExistsPOLWithoutTaxCodes(ArrayList lastSave) throws ServerArchipelException {
		ArrayList<Long> result = new ArrayList<>();
		// A null list gives an empty result instead of an exception.
		if (lastSave == null) {
			return result;
		}
		for (Object o : lastSave) {
			// Elements may be persistent objects or numeric IDs, and any other element type fails
			// with a ClassCastException. One query runs per element, so a header listed twice adds
			// its line IDs twice.
			long id = o instanceof PersistentObject ? ((PersistentObject) o).getID() : ((Number) o).longValue();
			result.addAll(rows("select PURCHASEORDERLINE_ID from PURCHASEORDERLINE where PURCHASEORDERHEADER_ID = ? and TAXCODE is null",
					rs -> rs.getLong(1), id));
		}
		return result;
	}

	/** The approved orders not exported to the point of sale yet. */
	@Override
	public ArrayList getPOHForPosExport() throws ServerArchipelException {
		// NVL treats a NULL POSEXPORTED as not exported. callCreatePOS sets 'N' to queue an order
		// here, and updatePOHForPosExport sets 'Y' to drop it.
		return select("POH.APPROVALDATE is not null and NVL(POH.POSEXPORTED, 'N') = 'N'");
	}

	@Override
	public long findUniqueByNumberAndBusinessUnit(long workOrderSearch, long businessUnitKey) throws ServerArchipelException {
		// The key is used as PURCHASEORDERNUMBER, combined with the business unit.
		return id("select PURCHASEORDERHEADER_ID from PURCHASEORDERHEADER where PURCHASEORDERNUMBER = ? and BUSINESSUNIT_ID = ?",
				workOrderSearch, businessUnitKey);
	}

	@Override
	public void updatePOHForPosExport(long bodyReceiptKey) throws ServerArchipelException {
		execute("update PURCHASEORDERHEADER set POSEXPORTED = 'Y', TIMESTAMP = ? where PURCHASEORDERHEADER_ID = ?", new Timestamp(System.currentTimeMillis()), bodyReceiptKey);
	}

	/**
	 * Stock delivery: every approved order whose lines are all received or cancelled gets
	 * its last receiving date and status completed (PO 40), or cancelled (PO 50) when all its
	 * lines are cancelled, as CancelSDOLineProcessing closes an order.
	 */
	@Override
	public void processStockDelivery(PlantProcess pp) throws ServerArchipelException {
		// Orders already completed or cancelled are excluded, and NVL to -1 keeps orders with no
		// status in the selection.
		long closed = poStatusID("40");
		// An order qualifies when it has at least one line and no line with received plus
		// cancelled below ordered, NULLs counting as 0. For example, ordered 10, received 6 and
		// cancelled 4 qualifies, while received 5 and cancelled 4 does not.
		for (PurchaseOrderHeader poh : select("POH.APPROVALDATE is not null and NVL(POH.STATUS_ID, -1) not in (?, ?) and exists (select 1 from PURCHASEORDERLINE L "
				+ "where L.PURCHASEORDERHEADER_ID = POH.PURCHASEORDERHEADER_ID) and not exists (select 1 from PURCHASEORDERLINE L "
				+ "where L.PURCHASEORDERHEADER_ID = POH.PURCHASEORDERHEADER_ID and NVL(L.QUANTITYRECEIVED, 0) + NVL(L.QUANTITYCANCELLED, 0) < NVL(L.QUANTITYORDERED, 0))",
				closed, poStatusID("50"))) {
			// hasAllPOLinesCancelled chooses between cancelled and completed; in the example
			// above, 4 of 10 cancelled is not all, so the order is completed. An existing last
			// receiving date is kept; otherwise the current date is set.
			execute("update PURCHASEORDERHEADER set STATUS_ID = ?, LASTRECEIVINGDATE = NVL(LASTRECEIVINGDATE, CURRENT_DATE), TIMESTAMP = ? "
					+ "where PURCHASEORDERHEADER_ID = ?", hasAllPOLinesCancelled(poh.getID()) ? poStatusID("50") : closed, new Timestamp(System.currentTimeMillis()), poh.getID());
		}
	}

	/** The purchase order that a line of the work order is ordered on. */
	@Override
	public PurchaseOrderHeader getPOHForStockTransHeader(WorkOrder wo) throws ServerArchipelException {
		// Takes the lowest header ID when the work order's lines sit on several orders, and null
		// when none does.
		return one("POH.PURCHASEORDERHEADER_ID in (select POL.PURCHASEORDERHEADER_ID from PURCHASEORDERLINE POL, WORKORDERLINE WOL "
				+ "where WOL.WORKORDER_ID = ? and POL.PURCHASEORDERLINE_ID = WOL.PURCHASEORDERLINE_ID)", wo.getID());
	}

	/** The purchase order type of the order with the number, -1 when none. */
	@Override
	public int getPOHType(long purchaseRequestKey) throws ServerArchipelException {
		// The stored type is narrowed from long to int.
		return (int) id("select PURCHASEORDERTYPE from PURCHASEORDERHEADER where PURCHASEORDERNUMBER = ?", purchaseRequestKey);
	}

	/** Whether the supplier has orders dated in the period. */
	@Override
	public boolean checkPurchaseOrderForSupplier(long supplierKey, Date inputDate1, Date inputDate2) throws ServerArchipelException {
		// between includes both dates.
		return id("select count(*) from PURCHASEORDERHEADER where SUPPLIER_ID = ? and ORDERDATE between ? and ?", supplierKey,
				inputDate1, inputDate2) > 0;
	}

	/** The order of the purchase order line: ID, number, supplier, business unit and stockroom. */
	@Override
	public PurchaseOrderHeader getPOHMinimalInfoForPOLine(long pool) throws ServerArchipelException {
		// Loads the full header row of the line's order, or null when no header matches.
		return one("POH.PURCHASEORDERHEADER_ID = (select PURCHASEORDERHEADER_ID from PURCHASEORDERLINE where PURCHASEORDERLINE_ID = ?)", pool);
	}

	@Override
	public PurchaseOrderHeader getPOHMinimalStockroomInfoForPOLine(long purchaseOrderLineKey) throws ServerArchipelException {
		// Delegates, so both methods return the same header for a line.
		return getPOHMinimalInfoForPOLine(purchaseOrderLineKey);
	}

	@Override
	public PurchaseOrderHeader getMinPurchaseOrderInfo(long colKey) throws ServerArchipelException {
		return one("POH.PURCHASEORDERHEADER_ID = ?", colKey);
	}

	@Override
	public boolean isSupplierInactive(long supplierKey) throws ServerArchipelException {
		// Only an explicit 'N' counts as inactive; a NULL ACTIVE or an unknown supplier gives
		// false.
		return "N".equals(firstRow("select ACTIVE from SUPPLIER where SUPPLIER_ID = ?", rs -> rs.getString(1), supplierKey));
	}

	/** The stock delivery order (sales order) behind the purchase order. */
	@Override
	public WorkOrder getSDOForPurchaseOrder(long purchaseOrderKey) throws ServerArchipelException {
		long id = id("select min(WOL.WORKORDER_ID) from PURCHASEORDERLINE POL, WORKORDERLINE WOL where POL.PURCHASEORDERHEADER_ID = ? "
				+ "and WOL.PURCHASEORDERLINE_ID = POL.PURCHASEORDERLINE_ID", purchaseOrderKey);
		// The lowest work order ID among the order's lines is wrapped only when it is positive;
		// otherwise the result is null.
		return id > 0 ? new WorkOrder(id) : null;
	}

	/**
	 * The amount of the orders the employee (buyer) had approved in the month of the year's
	 * date; with quantity > 0 the number of months back from that month is covered.
	 */
	@Override
	public double getApprovedPOAmountPerPeriodEmployee(long employeeKey, int month, Date year, int quantity) throws ServerArchipelException {
		// The period ends at the first day of the month after month, in the year of the given
		// date, and starts quantity months earlier, at least one. Month 3 with quantity 2 covers
		// months 2 and 3; quantity 0 covers month 3 only. A month outside 1 to 12 makes withMonth
		// throw.
		java.time.LocalDate end = year.toLocalDate().withMonth(month).withDayOfMonth(1).plusMonths(1);
		java.time.LocalDate start = end.minusMonths(Math.max(1, quantity));
		// APPROVALDATE is compared half-open, from start inclusive to end exclusive; getDouble
		// turns a NULL sum into 0.
		Object sum = firstRow("select sum(POH.ORDERAMOUNT) from PURCHASEORDERHEADER POH, SYSTEMUSER SU where SU.EMPLOYEE_ID = ? "
				+ "and POH.ORDERUSER_ID = SU.SYSTEMUSER_ID and POH.APPROVALDATE >= ? and POH.APPROVALDATE < ?", rs -> rs.getDouble(1), employeeKey,
				Date.valueOf(start), Date.valueOf(end));
		return sum == null ? 0d : (Double) sum;
	}

	/**
	 * Orders to contract suppliers (purchase order type 1) are confirmed by the contract: those
	 * not approved yet get approval and confirm date today.
	 */
	@Override
	public void processImportContractPurchaseOrder() throws SQLException {
		try {
			// Keeps any confirm date already present; this one statement approves every unapproved
			// type-1 order in the table.
			execute("update PURCHASEORDERHEADER set APPROVALDATE = CURRENT_DATE, CONFIRMDATE = NVL(CONFIRMDATE, CURRENT_DATE), TIMESTAMP = ? "
					+ "where PURCHASEORDERTYPE = 1 and APPROVALDATE is null", new Timestamp(System.currentTimeMillis()));
		} catch (ServerArchipelException e) {
			// Rethrows as SQLException to match the declared signature, keeping the original
			// exception as the cause.
			throw new SQLException(e.getMessage(), e);
		}
	}

	/** The number of the purchase order whose line the invoice line bills, -1 when none. */
	@Override
	public int getPurchaseOrder(InvoiceLine invoiceLine) throws ServerArchipelException {
		// The order number is narrowed from long to int.
		return (int) id("select POH.PURCHASEORDERNUMBER from PURCHASEORDERHEADER POH, PURCHASEORDERLINE POL where POL.INVOICELINE_ID = ? "
				+ "and POH.PURCHASEORDERHEADER_ID = POL.PURCHASEORDERHEADER_ID", invoiceLine.getID());
	}

	/** Marks the order for the point-of-sale export. */
	@Override
	public void callCreatePOS(long purchaseOrderKey) throws ServerArchipelException {
		// Setting 'N' puts the order back into getPOHForPosExport's list, even when it was
		// exported before.
		execute("update PURCHASEORDERHEADER set POSEXPORTED = 'N', TIMESTAMP = ? where PURCHASEORDERHEADER_ID = ?", new Timestamp(System.currentTimeMillis()), purchaseOrderKey);
	}

	@Override
	public Date getConfirmDateForPurchaseOrder(long purchaseOrderKey) throws ServerArchipelException {
		return firstRow("select CONFIRMDATE from PURCHASEORDERHEADER where PURCHASEORDERHEADER_ID = ?", rs -> rs.getDate(1), purchaseOrderKey);
	}

	/**
	 * An open order, not exported yet, to add the requisition to: same supplier, stockroom,
	 * priority and status, and the same customer, ship-to and delivery point; null when none.
	 * The order comes with its lines.
	 */
	@Override
	public PurchaseOrderHeader getPOHForPurchaseRequisition(PurchaseRequisition pr, OrderPriority orderPriority, long statusID) throws ServerArchipelException {
		// NVL on priority, customer and delivery point lets a missing reference, bound as -1,
		// match a NULL column; ship-to is compared with NULL mapped to a blank on both sides. An
		// unset batch number counts as 0, and only unapproved orders match; among several matches
		// the lowest ID is taken.
		PurchaseOrderHeader poh = one("POH.SUPPLIER_ID = ? and POH.STOCKROOM_ID = ? and NVL(POH.ORDERPRIORITY_ID, -1) = ? and POH.STATUS_ID = ? "
				+ "and NVL(POH.CUSTOMER_ID, -1) = ? and NVL(POH.DELIVERYPOINTLINKID_ID, -1) = ? and NVL(POH.SHIPTO, ' ') = NVL(?, ' ') "
				+ "and NVL(POH.EXPORTBATCHNUMBER, 0) = 0 and POH.APPROVALDATE is null",
				pr.getSupplier() != null ? pr.getSupplier().getID() : -1L, pr.getStockRoom() != null ? pr.getStockRoom().getID() : -1L,
				orderPriority != null ? orderPriority.getID() : -1L, statusID, pr.getCustomer() != null ? pr.getCustomer().getID() : -1L,
				pr.getDeliveryPoint() != null ? pr.getDeliveryPoint().getID() : -1L, pr.getShipTo());
		if (poh != null) {
			// Loads the header's lines through the purchase order line delegate, filtered on its
			// purchaseOrderHeader property.
			IPDPurchaseOrderLine pdLine = Main.getBean(IPDPurchaseOrderLine.class);
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("purchaseOrderHeader", SelectionCriteria.EQUAL, poh.getID(), SelectionCriteria.AND);
			poh.setAllPurchaseOrderLines(pdLine.getCollection(sc));
		}
		return poh;
	}

	/** Marks the order's lines of the requisition's EDI order as sent again. */
	@Override
	public void updateEDIPurchasingOrderHeaderAndLines(long purchaseRequisitionKey) throws ServerArchipelException {
		// Resetting EXPORTBATCHNUMBER to 0 makes the order read as unexported in
		// getExportedPurchaseOrders and eligible again in getPOHForPurchaseRequisition. The key is
		// matched against PURCHASEORDERHEADER_ID.
		execute("update PURCHASEORDERHEADER set EXPORTBATCHNUMBER = 0, TIMESTAMP = ? where PURCHASEORDERHEADER_ID = ?", new Timestamp(System.currentTimeMillis()),
				purchaseRequisitionKey);
	}

	@Override
	public boolean hasAllPOLinesCancelled(long purchaseOrderKey) throws ServerArchipelException {
		// Counts lines whose cancelled quantity is below the ordered quantity; zero means every
		// line is fully cancelled, and an order with no lines also gives true.
		return id("select count(*) from PURCHASEORDERLINE where PURCHASEORDERHEADER_ID = ? and NVL(QUANTITYCANCELLED, 0) < NVL(QUANTITYORDERED, 0)", purchaseOrderKey) == 0;
	}

	/** Status cancelled (PO 50; 40 is completed). */
	@Override
	public void updateStatusToCancelled(long purchaseOrderKey) throws ServerArchipelException {
		// Only the status and the timestamp change; the order's lines are not touched.
		execute("update PURCHASEORDERHEADER set STATUS_ID = ?, TIMESTAMP = ? where PURCHASEORDERHEADER_ID = ?", poStatusID("50"), new Timestamp(System.currentTimeMillis()),
				purchaseOrderKey);
	}

	/** The orders (ID and number) that lines of the work order are ordered on. */
	@Override
	public List<PurchaseOrderHeader> getPurchaseOrderNumbersForWorkOrder(long workOrderKey) throws ServerArchipelException {
		// The nested subqueries go from the work order's lines to their purchase order lines and
		// then to the headers; full headers are returned, ordered by ID.
		return select("POH.PURCHASEORDERHEADER_ID in (select POL.PURCHASEORDERHEADER_ID from PURCHASEORDERLINE POL where POL.PURCHASEORDERLINE_ID in ("
				+ LINES_OF_WO + "))", workOrderKey);
	}
}
