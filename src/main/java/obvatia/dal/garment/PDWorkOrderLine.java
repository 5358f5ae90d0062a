/*
 * Maps WorkOrderLine objects to and from WORKORDERLINE rows for the PersistenceDelegate base class
 * and answers the line queries of work order, purchasing, stock and invoicing code. The
 * constructor fills the base SQL templates. bindFields writes the 29 non-key columns in STORE
 * order, and the static read and row rebuild a line from the 30 TABLE_COLUMNS starting at any
 * column, so joined selects can read their extra columns after it. storeAll applies the children
 * of a work order by their db flags and then re-links each created or stored line to the parent.
 * actionsAfterCreatePO and actionsAfterStorePO then store the line's emblems. The invoicing
 * finders all pass through linesToInvoice, which loads each work order once and attaches it to its
 * lines.
 */
package obvatia.dal.garment;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.garment.DTOWorkOrderLineApproval;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.PurchaseRequisition;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLineModification;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Modification;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Supplier;
import obvatia.dal.PersistenceDelegate;
import obvatia.dto.webx.WorkOrderLineRouteCheckInDTO;
import obvatia.dto.wof.response.WorkOrderFulfillmentDTO;
import obvatia.dto.wof.response.WorkOrderFulfillmentModificationDTO;
import obvatia.dto.wof.response.WorkOrderLineDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * Persists WorkOrderLine rows in WORKORDERLINE.
 */
@Repository
@Scope("prototype")
public class PDWorkOrderLine extends PersistenceDelegate<WorkOrderLine> implements IPDWorkOrderLine {

	static final String TABLE = "WORKORDERLINE";
	/**
	 * These 30 columns fix the positions used by read and the count passed to getParams on create.
	 * linesToInvoice counts the commas in this string to find the first column after the line's.
	 */
	static final String TABLE_COLUMNS = "WORKORDERLINE_ID, COMPLETIONDATE, EXPECTEDDATE, QUANTITYORDERED, REASONCODE_ID, REQUESTEDGRADE_ID, WORKORDER_ID, BUDGETREQUIRED, DISCOUNT, FINISHINGMETHOD_ID, INTERNALSHIPPINGDATE, PREWASH, PRODUCT_ID, PURCHASEORDERLINE_ID, QUANTITYCANCELLED, QUANTITYFILLED, QUANTITYRETURNED, QUANTITYTODO, SALESPRICE, SIZEDEFINITION_ID, WEARERGARMENTBUDGETVALUE, CODEUNIQUELY, INSTRUCTIONS, STARTRENTDATE, EMBLEMTEMPLATE_ID, REPLENISHMENTSEQUENCENUMBER, MAXINVENTORYINCREASE, DEFAULTSUPPLIER_ID, SYSTEMUSER_ID, TIMESTAMP";

	public PDWorkOrderLine() {
		ID_TABLE = TABLE;
		// The column list is also handed to the base class through its TABLE_FIELDS field.
		TABLE_FIELDS = TABLE_COLUMNS;
		CREATE = "insert into WORKORDERLINE (" + TABLE_COLUMNS + ") values (" + getParams(30) + ")";
		LOAD = "select " + TABLE_COLUMNS + " from WORKORDERLINE where WORKORDERLINE_ID = ?";
		// The 29 non-key columns are listed in bindFields order, with the key as the 30th and last
		// marker.
		STORE = "update WORKORDERLINE set COMPLETIONDATE = ?, EXPECTEDDATE = ?, QUANTITYORDERED = ?, REASONCODE_ID = ?, REQUESTEDGRADE_ID = ?, WORKORDER_ID = ?, BUDGETREQUIRED = ?, DISCOUNT = ?, FINISHINGMETHOD_ID = ?, INTERNALSHIPPINGDATE = ?, PREWASH = ?, PRODUCT_ID = ?, PURCHASEORDERLINE_ID = ?, QUANTITYCANCELLED = ?, QUANTITYFILLED = ?, QUANTITYRETURNED = ?, QUANTITYTODO = ?, SALESPRICE = ?, SIZEDEFINITION_ID = ?, WEARERGARMENTBUDGETVALUE = ?, CODEUNIQUELY = ?, INSTRUCTIONS = ?, STARTRENTDATE = ?, EMBLEMTEMPLATE_ID = ?, REPLENISHMENTSEQUENCENUMBER = ?, MAXINVENTORYINCREASE = ?, DEFAULTSUPPLIER_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WORKORDERLINE_ID = ?";
		REMOVE = "delete from WORKORDERLINE where WORKORDERLINE_ID = ?";
		// The for update clause locks the line's row for the rest of the transaction while its
		// audit columns are read.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from WORKORDERLINE where WORKORDERLINE_ID = ? for update";
	}


	/**
	 * Binds columns in STORE order starting at col and returns the next marker. On store that is
	 * 30, the key's marker. References go through setRef.
	 */
	@Override
	protected int bindFields(PreparedStatement stmt, WorkOrderLine po, long sysUserID, int col) throws SQLException {
		stmt.setDate(col++, po.getCompletionDate());
		stmt.setDate(col++, po.getExpectedDate());
		stmt.setInt(col++, po.getQuantityOrdered());
		setRef(stmt, col++, po.getReasonCode());
		setRef(stmt, col++, po.getRequestedGrade());
		setRef(stmt, col++, po.getWorkOrder());
		stmt.setInt(col++, po.getBudgetRequired());
		stmt.setInt(col++, po.getDiscount());
		setRef(stmt, col++, po.getFinishingMethod());
		stmt.setDate(col++, po.getInternalShippingDate());
		stmt.setInt(col++, po.getPrewash());
		setRef(stmt, col++, po.getProduct());
		setRef(stmt, col++, po.getPurchaseOrderLine());
		stmt.setInt(col++, po.getQuantityCancelled());
		stmt.setInt(col++, po.getQuantityFilled());
		stmt.setInt(col++, po.getQuantityReturned());
		stmt.setInt(col++, po.getQuantityTODO());
		stmt.setDouble(col++, po.getSalesPrice());
		setRef(stmt, col++, po.getSizeDefinition());
		stmt.setInt(col++, po.getWearerGarmentBudgetValue());
		// The flag is stored as 'Y' or 'N'. read maps only "Y" back to true, so NULL or any other
		// value reads as false.
		stmt.setString(col++, po.isCodeUniquely() ? "Y" : "N");
		stmt.setObject(col++, po.getInstructions());
		stmt.setDate(col++, po.getStartRentDate());
		setRef(stmt, col++, po.getEmblemTemplate());
		stmt.setInt(col++, po.getReplenishmentSequenceNumber());
		stmt.setInt(col++, po.getMaxInventoryIncrease());
		setRef(stmt, col++, po.getDefaultSupplier());
		stmt.setLong(col++, sysUserID);
		// Each create or store stamps the row with the current time, along with the user id above.
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	/**
	 * Returns the column after the line's 30 values, so a caller with a longer select can keep
	 * reading from there.
	 */
	@Override
	public int readDataIntoObject(ResultSet rs, WorkOrderLine po, int startIndex) throws SQLException {
		return read(rs, po, startIndex);
	}

	/**
	 * Reads 30 columns from col on and returns col + 30, so starting at 1 returns 31. Each
	 * reference id of 0 or below, including NULL (read as 0 by getLong), becomes null. Any other
	 * id becomes an object holding only that id.
	 */
	static int read(ResultSet rs, WorkOrderLine po, int col) throws SQLException {
		po.setID(rs.getLong(col++));
		po.setCompletionDate(rs.getDate(col++));
		po.setExpectedDate(rs.getDate(col++));
		po.setQuantityOrdered(rs.getInt(col++));
		{ long id = rs.getLong(col++); po.setReasonCode(id > 0 ? new ReasonCode(id) : null); }
		{ long id = rs.getLong(col++); po.setRequestedGrade(id > 0 ? new QualityGrade(id) : null); }
		{ long id = rs.getLong(col++); po.setWorkOrder(id > 0 ? new WorkOrder(id) : null); }
		po.setBudgetRequired(rs.getInt(col++));
		po.setDiscount(rs.getInt(col++));
		{ long id = rs.getLong(col++); po.setFinishingMethod(id > 0 ? new FinishingMethod(id) : null); }
		po.setInternalShippingDate(rs.getDate(col++));
		po.setPrewash(rs.getInt(col++));
		{ long id = rs.getLong(col++); po.setProduct(id > 0 ? new Product(id) : null); }
		{ long id = rs.getLong(col++); po.setPurchaseOrderLine(id > 0 ? new PurchaseOrderLine(id) : null); }
		po.setQuantityCancelled(rs.getInt(col++));
		po.setQuantityFilled(rs.getInt(col++));
		po.setQuantityReturned(rs.getInt(col++));
		po.setQuantityTODO(rs.getInt(col++));
		// getDouble also gives 0 for NULL, so a line without a price reads as 0.0.
		po.setSalesPrice(rs.getDouble(col++));
		{ long id = rs.getLong(col++); po.setSizeDefinition(id > 0 ? new SizeDefinition(id) : null); }
		po.setWearerGarmentBudgetValue(rs.getInt(col++));
		po.setCodeUniquely("Y".equals(rs.getString(col++)));
		po.setInstructions(rs.getString(col++));
		po.setStartRentDate(rs.getDate(col++));
		{ long id = rs.getLong(col++); po.setEmblemTemplate(id > 0 ? new EmblemTemplate(id) : null); }
		po.setReplenishmentSequenceNumber(rs.getInt(col++));
		po.setMaxInventoryIncrease(rs.getInt(col++));
		{ long id = rs.getLong(col++); po.setDefaultSupplier(id > 0 ? new Supplier(id) : null); }
		po.setSystemUserID(rs.getLong(col++));
		po.setTimestamp(rs.getTimestamp(col++));
		return col;
	}

	@Override
	public ArrayList<WorkOrderLine> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// A null where clause from getSQLWhere means no filter at all, so every line of the table
		// is returned.
		String where = getSQLWhere(sc);
		return rows("select " + TABLE_COLUMNS + " from " + TABLE + (where != null ? " where " + where : "") + " order by WORKORDERLINE_ID", sc, PDWorkOrderLine::row);
	}

	/** Property names map to the columns of the same name in upper case (ids and objects to NAME_ID). */
	@Override
	public String getDBColumnByProperty(String property) {
		// Only the reference cases change the result: "product" gives PRODUCT_ID, while "prewash"
		// would give PREWASH through the default as well. A name not listed is just uppercased and
		// used as a column name.
		switch (property) {
		case "completionDate":
			return "COMPLETIONDATE";
		case "expectedDate":
			return "EXPECTEDDATE";
		case "quantityOrdered":
			return "QUANTITYORDERED";
		case "reasonCode":
			return "REASONCODE_ID";
		case "requestedGrade":
			return "REQUESTEDGRADE_ID";
		case "workOrder":
			return "WORKORDER_ID";
		case "budgetRequired":
			return "BUDGETREQUIRED";
		case "discount":
			return "DISCOUNT";
		case "finishingMethod":
			return "FINISHINGMETHOD_ID";
		case "internalShippingDate":
			return "INTERNALSHIPPINGDATE";
		case "prewash":
			return "PREWASH";
		case "product":
			return "PRODUCT_ID";
		case "purchaseOrderLine":
			return "PURCHASEORDERLINE_ID";
		case "quantityCancelled":
			return "QUANTITYCANCELLED";
		case "quantityFilled":
			return "QUANTITYFILLED";
		case "quantityReturned":
			return "QUANTITYRETURNED";
		case "quantityTODO":
			return "QUANTITYTODO";
		case "salesPrice":
			return "SALESPRICE";
		case "sizeDefinition":
			return "SIZEDEFINITION_ID";
		case "wearerGarmentBudgetValue":
			return "WEARERGARMENTBUDGETVALUE";
		case "codeUniquely":
			return "CODEUNIQUELY";
		case "instructions":
			return "INSTRUCTIONS";
		case "startRentDate":
			return "STARTRENTDATE";
		case "emblemTemplate":
			return "EMBLEMTEMPLATE_ID";
		case "replenishmentSequenceNumber":
			return "REPLENISHMENTSEQUENCENUMBER";
		case "maxInventoryIncrease":
			return "MAXINVENTORYINCREASE";
		case "defaultSupplier":
			return "DEFAULTSUPPLIER_ID";
		default:
			return property.toUpperCase();
		}
	}

	/** The row that rs stands on, read into a new WorkOrderLine. */
	static WorkOrderLine row(ResultSet rs) throws SQLException {
		WorkOrderLine po = new WorkOrderLine();
		// Starts at column 1, so every select mapped through row must begin with TABLE_COLUMNS.
		read(rs, po, 1);
		return po;
	}

	/** Stores the children of the parent by their db flag: 'D' removed, 'I' created under the parent, 'U' stored. */
	@Override
	public void storeAll(long parentID, List<WorkOrderLine> objectList) throws ServerArchipelException {
		storeAll(parentID, objectList, false);
	}

	@Override
	public void storeAll(long parentID, List<WorkOrderLine> objectList, boolean onlyInfo) throws ServerArchipelException {
		// A null list stores nothing and raises no error.
		if (objectList == null) {
			return;
		}
		for (WorkOrderLine po : objectList) {
			// Flags other than 'D', 'I' and 'U' are skipped. This includes the 'X' that loadAll
			// sets on cancelled or finished lines.
			switch (po.getDbFlag()) {
			case 'D':
				remove(po.getID(), false, false);
				break;
			case 'I':
				if (onlyInfo) {
					createInfo(po);
				} else {
					create(po);
				}
				// The separate update sets WORKORDER_ID to parentID, using the id the line holds
				// after create. This holds whatever work order the object carried before.
				execute("update WORKORDERLINE set WORKORDER_ID = ? where WORKORDERLINE_ID = ?", parentID, po.getID());
				break;
			case 'U':
				if (onlyInfo) {
					storeInfo(po);
				} else {
					store(po);
				}
				// A stored line is re-linked to parentID the same way, so storing it under another
				// parent moves it.
				execute("update WORKORDERLINE set WORKORDER_ID = ? where WORKORDERLINE_ID = ?", parentID, po.getID());
				break;
			default:
				break;
			}
		}
	}

	/** A new or stored line stores its emblems (by their db flags) with it. */
	@Override
	protected void actionsAfterCreatePO(WorkOrderLine po) throws ServerArchipelException {
		// The emblems are stored under the line's id with their own db flags. The emblem delegate
		// is looked up again on every call.
		obvatia.bl.Main.getBean(IPDWorkOrderLineEmblem.class).storeAll(po.getID(), po.getAllEmblems());
	}

	@Override
	protected void actionsAfterStorePO(WorkOrderLine po) throws ServerArchipelException {
		// Storing a line handles its emblems exactly as creating one does.
		actionsAfterCreatePO(po);
	}

	/** The children of the parent. */
	@Override
	public ArrayList<WorkOrderLine> loadAll(long parentID) throws ServerArchipelException {
		// Ordering by id returns the lines in creation order, as far as ids grow with each insert.
		return rows("select " + TABLE_COLUMNS + " from WORKORDERLINE where WORKORDER_ID = ? order by WORKORDERLINE_ID", PDWorkOrderLine::row, parentID);
	}

	@Override
	public void removeAll(long parentID) throws ServerArchipelException {
		// This overload always treats a work order without lines as NO_DATA_FOUND.
		removeAll(parentID, true);
	}

	@Override
	public void removeAll(long parentID, boolean throwNoDataFound) throws ServerArchipelException {
		// The number of deleted rows decides the outcome: 0 together with throwNoDataFound goes to
		// the exception handler as NO_DATA_FOUND. With the flag false, deleting nothing is silent.
		if (execute("delete from WORKORDERLINE where WORKORDER_ID = ?", parentID) == 0 && throwNoDataFound) {
			ExceptionHandlerServer.handle(new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND));
		}
	}

	@Override
	public long createOrStore(PreparedStatement pc, long workOrderLineId, PersistentObject po, long parentId, boolean newRecord) throws SQLException {
		// The caller prepared CREATE (newRecord) or STORE: the line of work order parentId (when
		// given) with the id workOrderLineId (its own or, when none, the table's next one on create)
		// is bound and written; the id is the answer.
		WorkOrderLine line = (WorkOrderLine) po;
		// A parentId or workOrderLineId of 0 or below leaves the line's own work order or id
		// unchanged.
		if (parentId > 0) {
			line.setWorkOrder(new WorkOrder(parentId));
		}
		if (workOrderLineId > 0) {
			line.setID(workOrderLineId);
		}
		try {
			return createOrStore(pc, line, getSysUserID(), newRecord);
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new SQLException(e.getMessage(), e);
		}
	}

	/**
	 * Inserts one WORKORDERLINEMODIFICATION row keyed by the line and sequence number, stamped
	 * with the current user and time.
	 */
	@Override
	public void createWorkOrderLineModification(long workOrderLineid, short lineNumber, long itemId) throws ServerArchipelException {
		// itemId: the modification at sequence number lineNumber of the line
		execute("insert into WORKORDERLINEMODIFICATION (WORKORDERLINE_ID, SEQUENCENUMBER, MODIFICATION_ID, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?)",
				workOrderLineid, lineNumber, itemId, getSysUserID(), new Timestamp(System.currentTimeMillis()));
	}

	/**
	 * Rewrites the row with the given line and sequence number and refreshes its audit columns. No
	 * matching row means no change and no error.
	 */
	@Override
	public void updateWorkOrderLineModification(long workOrderLineid, short lineNumber, long quantity) throws ServerArchipelException {
		// quantity: the modification now at sequence number lineNumber of the line
		execute("update WORKORDERLINEMODIFICATION set MODIFICATION_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WORKORDERLINE_ID = ? and SEQUENCENUMBER = ?",
				quantity, getSysUserID(), new Timestamp(System.currentTimeMillis()), workOrderLineid, lineNumber);
	}

	/**
	 * The markers are bound in statement order: the line id inside MODIFICATIONS_SELECT first,
	 * then the sequence number.
	 */
	@Override
	public WorkOrderLineModification getUniqueWorkOrderLineModification(long workOrderLineId, short lineNumber) throws ServerArchipelException {
		// the modification at this sequence number of the line, null when none
		return firstRow(MODIFICATIONS_SELECT + " and WOLM.SEQUENCENUMBER = ?", PDWorkOrderLine::modification, workOrderLineId, lineNumber);
	}

	@Override
	public void storeAllModifications(long workOrderLineId, ArrayList updateRequests) throws ServerArchipelException {
		throw new UnsupportedOperationException("storeAllModifications is not written yet");
	}

	/**
	 * Sets an absolute quantity. updateQuantityOrdered, by contrast, adds to the stored one.
	 */
	@Override
	public void updateQuantity(long workOrderLineId, int quantity) throws ServerArchipelException, ServerArchipelException {
		// The quantity ordered of the line.
		execute("update WORKORDERLINE set QUANTITYORDERED = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WORKORDERLINE_ID = ?",
				quantity, getSysUserID(), new Timestamp(System.currentTimeMillis()), workOrderLineId);
	}

	@Override
	public ArrayList loadAllForIssue(long workOrderId, long stockRoomId, long itemId, boolean naOnly, int productStatus) throws ServerArchipelException {
		throw new UnsupportedOperationException("loadAllForIssue is not written yet");
	}

	@Override
	public ArrayList<WorkOrderLineModification> loadAllModifications(long workOrderLineId) throws ServerArchipelException {
		// the modifications of the line by sequence number
		return rows(MODIFICATIONS_SELECT + " order by WOLM.SEQUENCENUMBER", PDWorkOrderLine::modification, workOrderLineId);
	}

	/** The modifications (WORKORDERLINEMODIFICATION) of a line, with the settings of the modification. */
	private static final String MODIFICATIONS_SELECT = "select WOLM.SEQUENCENUMBER, M.MODIFICATION_ID, M.STOCKWITHSTANDARDSIZE "
			+ "from WORKORDERLINEMODIFICATION WOLM, MODIFICATION M where M.MODIFICATION_ID = WOLM.MODIFICATION_ID and WOLM.WORKORDERLINE_ID = ?";

	/**
	 * Columns are read by position from MODIFICATIONS_SELECT. The modification object holds only
	 * its id, and only "Y" marks stock with standard size.
	 */
	private static WorkOrderLineModification modification(ResultSet rs) throws SQLException {
		WorkOrderLineModification wolm = new WorkOrderLineModification();
		wolm.setSequenceNumber(rs.getInt(1));
		wolm.setModification(new Modification(rs.getLong(2)));
		wolm.setStockWithStandardSize("Y".equals(rs.getString(3)));
		return wolm;
	}

	@Override
	public ArrayList getReservationsPerWorkOrderLine(long workOrderLineId, boolean uniqueStockRoom, long notificationIssueStockRoomId, boolean completeOnly, long replenishmentId, long itemId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getReservationsPerWorkOrderLine is not written yet");
	}

	@Override
	public boolean isPriorityFound(long workOrderLineid, int priority) throws ServerArchipelException {
		throw new UnsupportedOperationException("isPriorityFound is not written yet");
	}

	@Override
	public void updateWorkOrders(long originalWorkOrderId, long mergedWorkOrderId, long manualSupplyId, long salesOrderId, long customerId, int mergeAction) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateWorkOrders is not written yet");
	}

	@Override
	public void clearPurchaseRequestInfo(long purchaseRequestId) throws ServerArchipelException {
		throw new UnsupportedOperationException("clearPurchaseRequestInfo is not written yet");
	}

	/**
	 * Unlinks every line that points to the purchase order line, which may be several lines, and
	 * stamps each with the user and time.
	 */
	@Override
	public void clearPurchaseOrderLineInfo(long purchaseOrderLineId) throws ServerArchipelException {
		execute("update WORKORDERLINE set PURCHASEORDERLINE_ID = null, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PURCHASEORDERLINE_ID = ?",
				getSysUserID(), new Timestamp(System.currentTimeMillis()), purchaseOrderLineId);
	}

	@Override
	public ArrayList<WorkOrderLine> getPurchaseWorkOrderLines(long workOrderId, boolean purchaseRequestLinked, boolean purchaseOrderLineLinked, int notificationSize, SelectionCriteria criteria) throws ServerArchipelException {
		throw new UnsupportedOperationException("getPurchaseWorkOrderLines is not written yet");
	}

	@Override
	public ArrayList getPurchaseWorkOrderLines(long workOrderId, long purchaseOrderHeaderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getPurchaseWorkOrderLines is not written yet");
	}

	@Override
	public void updateExpectedDate(long workOrderLineId, Date newExpectedDate, int quantity) throws ServerArchipelException, ServerArchipelException {
		throw new UnsupportedOperationException("updateExpectedDate is not written yet");
	}

	/**
	 * All lines of the work order get the same expected date, whatever each line held before.
	 */
	@Override
	public void updateExpectedDateForWorkOrder(long workOrderId, Date expectedDate) throws ServerArchipelException {
		execute("update WORKORDERLINE set EXPECTEDDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WORKORDER_ID = ?",
				expectedDate, getSysUserID(), new Timestamp(System.currentTimeMillis()), workOrderId);
	}

	/**
	 * All lines of the work order get the same internal shipping date.
	 */
	@Override
	public void updateInternalShippingDateForWorkOrder(long workOrderId, Date internalShippingDate) throws ServerArchipelException {
		execute("update WORKORDERLINE set INTERNALSHIPPINGDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WORKORDER_ID = ?",
				internalShippingDate, getSysUserID(), new Timestamp(System.currentTimeMillis()), workOrderId);
	}

	@Override
	public int updatePurchaseRequest(long workOrderLineId, long purchaseRequestHeaderId, int workOrderLineQty) throws ServerArchipelException {
		throw new UnsupportedOperationException("updatePurchaseRequest is not written yet");
	}

	/**
	 * Links one line to the purchase order line and refreshes its audit columns.
	 * updateWOLPurchaseOrderLine forwards here with its arguments swapped into place.
	 */
	@Override
	public void updatePurchaseOrderLine(long workOrderLineId, long purchaseOrderLineId) throws ServerArchipelException {
		execute("update WORKORDERLINE set PURCHASEORDERLINE_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WORKORDERLINE_ID = ?",
				purchaseOrderLineId, getSysUserID(), new Timestamp(System.currentTimeMillis()), workOrderLineId);
	}

	@Override
	public ArrayList getWOLForPRGeneration(SelectionCriteria criteria, boolean callFromPurchaseOrder) throws ServerArchipelException {
		throw new UnsupportedOperationException("getWOLForPRGeneration is not written yet");
	}

	@Override
	public ArrayList<WorkOrderLine> getCollectionWithWOInfo(SelectionCriteria criteria) throws ServerArchipelException {
		throw new UnsupportedOperationException("getCollectionWithWOInfo is not written yet");
	}

	/**
	 * Markers are bound in statement order. languageID comes before workOrderId because the
	 * description sub-select stands in the column list, before the where clause.
	 */
	@Override
	public ArrayList<WorkOrderLine> getCollectionForWEB(long workOrderId, long languageID) throws ServerArchipelException {
		// The lines of the work order with the code and the description (in the language) of their
		// product and the code of their size.
		return rows("select " + getTableFields("WOL") + ", P.CODE, " + getCFsDescriptionSubSelect("WOL.PRODUCT_ID", "PRODUCT") + ", SD.CODE"
				+ " from WORKORDERLINE WOL join PRODUCT P on P.PRODUCT_ID = WOL.PRODUCT_ID left join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = WOL.SIZEDEFINITION_ID"
				+ " where WOL.WORKORDER_ID = ? order by WOL.WORKORDERLINE_ID", rs -> {
					WorkOrderLine line = new WorkOrderLine();
					// read returns 31, the position of P.CODE, followed by the description and
					// then SD.CODE. This relies on getTableFields("WOL") listing the 30 columns in
					// TABLE_COLUMNS order.
					int col = read(rs, line, 1);
					line.getProduct().setCode(rs.getString(col++));
					line.getProduct().setStrDescription(rs.getString(col++));
					// The size comes through a left join, so a line without a size has none to
					// fill. The product's inner join keeps only lines that have a product.
					if (line.getSizeDefinition() != null) {
						line.getSizeDefinition().setCode(rs.getString(col));
					}
					return line;
				}, languageID, workOrderId);
	}

	@Override
	public ArrayList changeFinishingMethod(long workOrderLineId, long itemId, long additionalItemId, long pickListId, long genericWorkOrderLineId, long genericWOLReservationId, long internalMovementId) throws ServerArchipelException {
		throw new UnsupportedOperationException("changeFinishingMethod is not written yet");
	}

	@Override
	public void updateSubstituteQuantity(long workOrderLineId, int substituteQuantity) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateSubstituteQuantity is not written yet");
	}

	@Override
	public WorkOrderLine getWorkOrderLineForReplacement(long workOrderId, long itemId, long sizeId, long colorId, long stockRoomId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getWorkOrderLineForReplacement is not written yet");
	}

	/**
	 * routeId is bound twice for "? <= 0 or WO.ROUTE_ID = ?": a routeId of 0 or below matches
	 * every route, while 5 matches only route 5.
	 */
	@Override
	public List getLinesToInvoiceForSalesCreditNotes(BusinessUnit businessUnit, Customer customer, long routeId, boolean printHeader, boolean withEmblems) throws ServerArchipelException {
		// The sold (6) and credited (7) quantities of the customer's notes not invoiced yet, on the route when one is given.
		return linesToInvoice(businessUnit, customer, "WO.ORIGIN in (6, 7) and WO.INVOICEHEADER_ID is null and (? <= 0 or WO.ROUTE_ID = ?)", withEmblems, routeId,
				routeId);
	}

	/** The line is finished: filled or cancelled completely. */
	private static final String FINISHED = "NVL(QUANTITYFILLED, 0) + NVL(QUANTITYCANCELLED, 0) >= NVL(QUANTITYORDERED, 0)";

	/** Origins of the work orders that are no sales orders: sales note, credit note, stock replenishment. */
	private static final String NO_SALES_ORDER = "NVL(WO.ORIGIN, 0) not in (6, 7, " + PDWorkOrder.ORIGIN_STOCK_REPLENISHMENT + ") and WO.WEAREREMPLOYMENT_LINK_ID is null";

	/**
	 * The lines with a filled or returned quantity of the customer's work orders that meet condition
	 * (WO, WOL), of the business unit when one is given; each with its work order loaded, whose
	 * invoice business unit is the customer's default invoice unit, else the order's unit.
	 */
	private ArrayList<WorkOrderLine> linesToInvoice(BusinessUnit businessUnit, Customer customer, String condition, boolean withEmblems, Object... params)
			throws ServerArchipelException {
		// Parameters follow the statement's markers: customer id, then the business unit id only
		// when one is given, then the condition's own markers in the order the caller passes them.
		ArrayList<Object> all = new ArrayList<>();
		all.add(customer.getID());
		if (businessUnit != null) {
			all.add(businessUnit.getID());
		}
		all.addAll(java.util.Arrays.asList(params));
		// This cache keeps each work order loaded once and shared by all its lines in the result.
		Map<Long, WorkOrder> workOrders = new java.util.HashMap<>();
		IPDWorkOrder pdWorkOrder = obvatia.bl.Main.getBean(IPDWorkOrder.class);
		IPDWorkOrderLineEmblem pdEmblem = obvatia.bl.Main.getBean(IPDWorkOrderLineEmblem.class);
		// The invoice business unit is read from column 31, since 30 columns plus one. Only lines
		// with a filled or returned quantity other than 0 are selected.
		ArrayList<Object[]> found = rows("select " + getTableFields("WOL") + ", NVL(C.DEFAULTINVOICEBUSINESSUNIT_ID, WO.BUSINESSUNIT_ID) from WORKORDERLINE WOL, WORKORDER WO, CUSTOMER C "
				+ "where WOL.WORKORDER_ID = WO.WORKORDER_ID and C.CUSTOMER_ID = WO.CUSTOMER_ID and WO.CUSTOMER_ID = ?" + (businessUnit != null ? " and WO.BUSINESSUNIT_ID = ?" : "")
				+ " and (NVL(WOL.QUANTITYFILLED, 0) <> 0 or NVL(WOL.QUANTITYRETURNED, 0) <> 0) and " + condition + " order by WO.WORKORDERNUMBER, WOL.WORKORDERLINE_ID",
				rs -> new Object[] { row(rs), rs.getLong(TABLE_COLUMNS.split(",").length + 1) }, all.toArray());
		ArrayList<WorkOrderLine> result = new ArrayList<>();
		for (Object[] r : found) {
			WorkOrderLine wol = (WorkOrderLine) r[0];
			WorkOrder wo = workOrders.get(wol.getWorkOrder().getID());
			if (wo == null) {
				wo = wol.getWorkOrder();
				// The first line of a work order loads it in place and sets its invoice unit.
				// Every later line of that order reuses the cached object.
				pdWorkOrder.loadInfo(wo);
				wo.setInvoiceBusinessUnit(new BusinessUnit((Long) r[1]));
				workOrders.put(wo.getID(), wo);
			}
			wol.setWorkOrder(wo);
			if (withEmblems) {
				// Emblems are loaded with one query per line, only when withEmblems is set.
				wol.setAllEmblems(pdEmblem.loadAll(wol.getID()));
			}
			result.add(wol);
		}
		return result;
	}

	@Override
	public List getLinesToInvoiceForSalesCreditNotes(BusinessUnit businessUnit, Customer customer, List selectedSalesIds, boolean warningCosts) throws ServerArchipelException {
		// The lines of the selected sales and credit notes (work orders) of the customer and
		// business unit that are not invoiced yet, each linked to its note.
		ArrayList<WorkOrderLine> result = new ArrayList<>();
		// A null selection gives an empty list. An empty one does too, since the loop never runs.
		if (selectedSalesIds == null) {
			return result;
		}
		for (Object selected : selectedSalesIds) {
			// Each element is either a WorkOrder, used as given, or a Number, treated as a work
			// order id. Any other type fails the cast.
			WorkOrder wo = selected instanceof WorkOrder ? (WorkOrder) selected : new WorkOrder(((Number) selected).longValue());
			// Runs one query per selected note. A null business unit binds NULL, so NVL compares
			// the column with itself and any non-null unit matches.
			for (WorkOrderLine wol : rows("select " + TABLE_COLUMNS + " from WORKORDERLINE WOL where WOL.WORKORDER_ID = ? and exists (select 1 from WORKORDER WO "
					+ "where WO.WORKORDER_ID = WOL.WORKORDER_ID and WO.CUSTOMER_ID = ? and WO.BUSINESSUNIT_ID = NVL(?, WO.BUSINESSUNIT_ID) and WO.INVOICEHEADER_ID is null) "
					+ "order by WOL.WORKORDERLINE_ID", PDWorkOrderLine::row, wo.getID(), customer.getID(), businessUnit != null ? businessUnit.getID() : null)) {
				// The lines point to the caller's WorkOrder object, or to a bare one holding only
				// the id. The work order is not loaded from the database here.
				wol.setWorkOrder(wo);
				result.add(wol);
			}
		}
		return result;
	}

	/**
	 * Between includes both dates. No route filter and no emblems apply, and the other arguments
	 * do not change the query.
	 */
	@Override
	public List getLinesToInvoiceForSalesCreditNotes(BusinessUnit businessUnitId, Customer customerId, Date dateFrom, Date dateTo, boolean warningCosts, List rows, boolean asBatch) throws ServerArchipelException {
		// The sold (6) and credited (7) quantities of the customer's notes entered in the period
		// and not invoiced yet.
		return linesToInvoice(businessUnitId, customerId, "WO.ORIGIN in (6, 7) and WO.INVOICEHEADER_ID is null and WO.ENTRYDATE between ? and ?", false,
				dateFrom, dateTo);
	}

	@Override
	public int getHighestPriorityReserved(long workOrderLineId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getHighestPriorityReserved is not written yet");
	}

	@Override
	public int updateWorkOrderLineFromAxapta(long workOrderHeaderId, String uofm, String sizeName, String colorName, String stockRoomName, Date eta1, Date eta2) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateWorkOrderLineFromAxapta is not written yet");
	}

	@Override
	public boolean isSales(long workOrderLineId, long typeOfSalesId) throws ServerArchipelException {
		throw new UnsupportedOperationException("isSales is not written yet");
	}

	@Override
	public WorkOrderLine getWorkOrderLineForRentalQuantityAdjustment(long itemId, long rentalId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getWorkOrderLineForRentalQuantityAdjustment is not written yet");
	}

	@Override
	public void updatePriceAndDiscount(WorkOrderLine workOrderLine) throws ServerArchipelException {
		throw new UnsupportedOperationException("updatePriceAndDiscount is not written yet");
	}

	@Override
	public int getParentOrigin(long workOrderLineId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getParentOrigin is not written yet");
	}

	@Override
	public ArrayList getWorkOrderLinesForMountingOrder(long mountingOrderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getWorkOrderLinesForMountingOrder is not written yet");
	}

	@Override
	public boolean existsWOsForPurchaseOrderHeaders(List<Long> purchaseOrderHeadersIds) throws ServerArchipelException {
		throw new UnsupportedOperationException("existsWOsForPurchaseOrderHeaders is not written yet");
	}

	/**
	 * The lines of the work order; with markCancelledItems a line whose whole ordered quantity is
	 * cancelled comes flagged 'X'.
	 */
	@Override
	public ArrayList loadAll(long workOrderHeaderId, boolean markCancelledItems) throws ServerArchipelException {
		// A line is marked only when something was cancelled and the cancelled amount covers the
		// order: ordered 5 and cancelled 5 gives 'X', ordered 5 and cancelled 3 does not, and
		// ordered 0 with cancelled 0 does not either.
		ArrayList<WorkOrderLine> lines = loadAll(workOrderHeaderId);
		if (markCancelledItems) {
			for (WorkOrderLine line : lines) {
				if (line.getQuantityCancelled() > 0 && line.getQuantityCancelled() >= line.getQuantityOrdered()) {
					line.setDbFlag('X');
				}
			}
		}
		return lines;
	}

	@Override
	public ArrayList getWOLsForRegisterStockMovements(long workOrderHeaderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getWOLsForRegisterStockMovements is not written yet");
	}

	@Override
	public ArrayList loadAll(long workOrderHeaderId, boolean naOnly, boolean checkException) throws ServerArchipelException {
		// This overload and the shorter ones below fill every flag they do not take with false.
		return loadAll(workOrderHeaderId, naOnly, checkException, false, false, false);
	}

	@Override
	public int updateIssuedQuantitiesForActiveStockPicking(long stockRoomId) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateIssuedQuantitiesForActiveStockPicking is not written yet");
	}

	@Override
	public ArrayList getPurchaseWorkOrderLinesWebSrv(long workOrderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getPurchaseWorkOrderLinesWebSrv is not written yet");
	}

	/**
	 * Each element is a two-item list summed per reservation: two rows of 2 and 3 on one
	 * reservation give [id, 5].
	 */
	@Override
	public ArrayList getSRGForPickedSN(long workOrderLineId) throws ServerArchipelException {
		// Per stock reservation (grade) the line reserved at picking: [reservation id (Long), quantity (Integer)].
		return rows("select STOCKRESERVATIONPERGRADE_ID, sum(QUANTITY) from WORKORDERLINERESERVATION where WORKORDERLINE_ID = ? "
				+ "group by STOCKRESERVATIONPERGRADE_ID order by STOCKRESERVATIONPERGRADE_ID",
				rs -> new ArrayList<Object>(java.util.List.of(rs.getLong(1), rs.getInt(2))), workOrderLineId);
	}

	/**
	 * An empty status list answers false without a query. The status codes are bound as strings,
	 * after the line id, one per marker.
	 */
	@Override
	public boolean isWorkOrderLineLinkedToPickList(long workOrderLineId, ArrayList processingStockRooms) throws ServerArchipelException {
		// IssueStockDeliveryProcessing passes the line and pick list status codes: whether a pick
		// list in one of those statuses holds the line.
		if (processingStockRooms == null || processingStockRooms.isEmpty()) {
			return false;
		}
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(workOrderLineId);
		for (Object code : processingStockRooms) {
			params.add(String.valueOf(code));
		}
		// The id result counts as found only when it is positive.
		return id("select PLO.PICKLISTLINEORIGIN_ID from PICKLISTLINEORIGIN PLO, PICKLIST PL, STATUS S where PLO.WORKORDERLINE_ID = ? and PL.PICKLIST_ID = PLO.PICKLIST_ID"
				+ " and S.STATUS_ID = PL.STATUS_ID and S.STATUSTYPE = 'PL' and S.CODE in " + addMarksInSQLStatement(processingStockRooms.size()), params.toArray()) > 0;
	}

	/**
	 * Markers are bound in the order the arguments are passed. The lowest line id wins when
	 * several lines match.
	 */
	@Override
	public WorkOrderLine getStockDeliveryLine(long workOrderId, long sizeId, long itemId, long colorId) throws ServerArchipelException {
		// ReceiveItemsInStockProcessing passes the stock delivery order, product, size and quality grade:
		// the order's first line of that product and size requesting that grade (or any grade); null when none
		return firstRow("select " + TABLE_COLUMNS + " from WORKORDERLINE where WORKORDER_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? "
				+ "and (REQUESTEDGRADE_ID = ? or REQUESTEDGRADE_ID is null) order by WORKORDERLINE_ID", PDWorkOrderLine::row, workOrderId, sizeId,
				itemId, colorId);
	}

	@Override
	public int updateQtyFilledForActiveStock(ArrayList processingStockRooms) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateQtyFilledForActiveStock is not written yet");
	}

	@Override
	public void removeWorkOrderlineReservationsForWOL(long workOrderLineId) throws ServerArchipelException {
		throw new UnsupportedOperationException("removeWorkOrderlineReservationsForWOL is not written yet");
	}

	@Override
	public long getParentWONumber(long stockRoomId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getParentWONumber is not written yet");
	}

	@Override
	public Employee findSalesEmployee(long salesOrderId, long itemId, long sizeId, long colorId, long workOrderLineId, int itemCustomizationId) throws ServerArchipelException {
		throw new UnsupportedOperationException("findSalesEmployee is not written yet");
	}

	@Override
	public Employee findSalesEmployeeForCredit(long salesOrderId, long itemId, long sizeId, long colorId, long workOrderLineId, int itemCustomizationId) throws ServerArchipelException {
		throw new UnsupportedOperationException("findSalesEmployeeForCredit is not written yet");
	}

	@Override
	public long getOutstandingQuantitiesForCancelWOL(long workOrderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getOutstandingQuantitiesForCancelWOL is not written yet");
	}

	@Override
	public List<Long> getWorkOrderIDsPerPurchaseOrderIDs(long workOrderHeaderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getWorkOrderIDsPerPurchaseOrderIDs is not written yet");
	}

	@Override
	public ArrayList getWorkOrderIDsForReport(long workOrderHeaderId, String reportId, ArrayList stockRooms) throws ServerArchipelException {
		throw new UnsupportedOperationException("getWorkOrderIDsForReport is not written yet");
	}

	@Override
	public long getParentWOID(long workOrderLineId) throws ServerArchipelException {
		// The line's work order id, as returned by id for that single column.
		return id("select WORKORDER_ID from WORKORDERLINE where WORKORDERLINE_ID = ?", workOrderLineId);
	}

	/**
	 * A line counts as open while filled plus cancelled stays under ordered, with NULL read as 0:
	 * ordered 10, filled 4 and cancelled 2 gives 6 < 10, so the line is open.
	 */
	@Override
	public ArrayList<Long> getOtstandingWorkOrderLineIDs(long workOrderHeaderId, long stockRoomId, long pushOrderQuantityHeaderId) throws ServerArchipelException {
		// InterfaceBOSWearerInventoryModificationChange passes the wearer employment, product and size: the lines
		// of that product and size on the employment's work orders that are still to be filled
		return ids("select WOL.WORKORDERLINE_ID from WORKORDERLINE WOL, WORKORDER WO where WO.WORKORDER_ID = WOL.WORKORDER_ID "
				+ "and WO.WEAREREMPLOYMENT_LINK_ID = ? and WOL.PRODUCT_ID = ? and WOL.SIZEDEFINITION_ID = ? "
				+ "and NVL(WOL.QUANTITYFILLED, 0) + NVL(WOL.QUANTITYCANCELLED, 0) < NVL(WOL.QUANTITYORDERED, 0) order by WOL.WORKORDERLINE_ID",
				workOrderHeaderId, stockRoomId, pushOrderQuantityHeaderId);
	}

	@Override
	public WorkOrderLine createOrUpdateWOLForPushOrder(WorkOrder workOrder, int pushQuantity, long itemId, long sizeId, long colorId, long replenishmentNumber, boolean showWarning, long stockRoomId) throws ServerArchipelException {
		throw new UnsupportedOperationException("createOrUpdateWOLForPushOrder is not written yet");
	}

	@Override
	public ArrayList<WorkOrderLine> getLinesForPushNU(long workOrderheaderId, long itemId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getLinesForPushNU is not written yet");
	}

	@Override
	public ArrayList loadAll(long workOrderHeaderId, boolean naOnly, boolean checkException, boolean markAsFinished) throws ServerArchipelException {
		return loadAll(workOrderHeaderId, naOnly, checkException, markAsFinished, false, false);
	}

	@Override
	public ArrayList loadAll(long workOrderHeaderId, boolean naOnly, boolean checkException, boolean markAsFinished, boolean excludeDeleted) throws ServerArchipelException {
		return loadAll(workOrderHeaderId, naOnly, checkException, markAsFinished, excludeDeleted, false);
	}

	/**
	 * The filters combine with and. With excludeDeleted and isFinished together, only lines
	 * finished by filling remain: ordered 10, filled 10 and cancelled 0 stays, while ordered 10
	 * and cancelled 10 is dropped.
	 */
	@Override
	public ArrayList loadAll(long workOrderHeaderId, boolean naOnly, boolean checkException, boolean markAsFinished, boolean excludeDeleted, boolean isFinished) throws ServerArchipelException {
		// The lines of the work order: with naOnly only those not approved yet, with excludeDeleted
		// without those cancelled completely, with isFinished only those finished (filled or
		// cancelled completely); markAsFinished marks the finished ones (as the cancelled ones are
		// marked). With checkException a work order without such lines is NO_DATA_FOUND.
		ArrayList<WorkOrderLine> lines = rows("select " + TABLE_COLUMNS + " from WORKORDERLINE where WORKORDER_ID = ?"
				+ (naOnly ? " and NVL(APPROVED, 'N') = 'N'" : "")
				+ (excludeDeleted ? " and not (NVL(QUANTITYCANCELLED, 0) > 0 and NVL(QUANTITYCANCELLED, 0) >= NVL(QUANTITYORDERED, 0))" : "")
				+ (isFinished ? " and " + FINISHED : "") + " order by WORKORDERLINE_ID", PDWorkOrderLine::row, workOrderHeaderId);
		// The check runs after filtering, so a work order whose lines are all filtered out is also
		// NO_DATA_FOUND.
		if (checkException && lines.isEmpty()) {
			ExceptionHandlerServer.handle(new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND));
		}
		// Marking uses the Java values, and read maps a NULL quantity to 0: ordered 10, filled 7
		// and cancelled 3 gives 10 >= 10, so the line gets 'X' and storeAll skips it.
		if (markAsFinished) {
			for (WorkOrderLine line : lines) {
				if (line.getQuantityFilled() + line.getQuantityCancelled() >= line.getQuantityOrdered()) {
					line.setDbFlag('X');
				}
			}
		}
		return lines;
	}

	@Override
	public ArrayList getLinesToInvoiceForSalesOrder(BusinessUnit businessUnit, Customer customer, long routeId, boolean withEmblems, ArrayList<CustomerActivities> branchPlants, Date dateFrom, Date dateTo) throws ServerArchipelException {
		// The shipped lines of the customer's sales orders not invoiced yet: on the route when one is given, requested within the dates given.
		if (branchPlants != null) {
			throw new UnsupportedOperationException("getLinesToInvoiceForSalesOrder per branch plant is not written yet");
		}
		// routeId fills the two route markers first, and the dates are appended in the order their
		// markers are added to the condition.
		ArrayList<Object> params = new ArrayList<>(List.of(routeId, routeId));
		String dates = "";
		// A null date leaves that side of the period open, so both null means every request date.
		if (dateFrom != null) {
			dates += " and WO.REQUESTDATE >= ?";
			params.add(dateFrom);
		}
		if (dateTo != null) {
			dates += " and WO.REQUESTDATE <= ?";
			params.add(dateTo);
		}
		return linesToInvoice(businessUnit, customer, NO_SALES_ORDER + " and WO.INVOICEHEADER_ID is null and (? <= 0 or WO.ROUTE_ID = ?)" + dates, withEmblems,
				params.toArray());
	}

	@Override
	public ArrayList getLinesWithEmblemsAttachedToInvoiceForSalesOrder(BusinessUnit businessUnit, Customer customer, ArrayList branchPlants, long salesOrderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getLinesWithEmblemsAttachedToInvoiceForSalesOrder is not written yet");
	}

	/**
	 * An empty or null list returns an empty result without a query.
	 */
	@Override
	public ArrayList getLinesToInvoiceForSalesOrder(BusinessUnit businessUnit, Customer customer, ArrayList deliveryNoteIds, boolean withEmblems, Date actualShipDate) throws ServerArchipelException {
		// The shipped lines of the customer's sales orders that the delivery notes (their SALESNOTE_ID) deliver, of notes not invoiced yet.
		if (deliveryNoteIds == null || deliveryNoteIds.isEmpty()) {
			return new ArrayList<WorkOrderLine>();
		}
		// Delivery note ids fill the markers built by prepareConditionsForSqlInSplitted, and the
		// ship date, when given, is appended as the last parameter to match its marker.
		return linesToInvoice(businessUnit, customer, NO_SALES_ORDER + " and WO.WORKORDER_ID in (select PN.SALESNOTE_ID from PACKINGNOTE PN where nvl(PN.INVOICESTATUS, 0) = 0 and "
				+ prepareConditionsForSqlInSplitted("PN.PACKINGNOTE_ID", deliveryNoteIds.size())
				+ (actualShipDate != null ? " and PN.DELIVERYDATE = ?" : "") + ")", withEmblems,
				actualShipDate != null ? java.util.stream.Stream.concat(deliveryNoteIds.stream(), java.util.stream.Stream.of(actualShipDate)).toArray() : deliveryNoteIds.toArray());
	}

	@Override
	public boolean existsWorkOrderLineModification(long workOrderLineId) throws ServerArchipelException {
		throw new UnsupportedOperationException("existsWorkOrderLineModification is not written yet");
	}

	@Override
	public int updateWOLPurchaseRequest(long purchaseRequestHeaderId, long workOrderLineId) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateWOLPurchaseRequest is not written yet");
	}

	/**
	 * Same update as updatePurchaseOrderLine, which takes the line id first.
	 */
	@Override
	public void updateWOLPurchaseOrderLine(long purchaseOrderLineId, long workOrderLineId) throws ServerArchipelException {
		updatePurchaseOrderLine(workOrderLineId, purchaseOrderLineId);
	}

	@Override
	public boolean existsUniqueWorkOrderLineForPR(long purchaseRequestId) throws ServerArchipelException {
		throw new UnsupportedOperationException("existsUniqueWorkOrderLineForPR is not written yet");
	}

	@Override
	public int getDifferenceToPickForWorkOrderLine(long workOrderHeaderId, int workOrderLineId, long stockSizeId, long stockRoomId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getDifferenceToPickForWorkOrderLine is not written yet");
	}

	@Override
	public ArrayList<Long> getWorkOrderLineIDs(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<Long> result = new ArrayList<>();
		// Full lines are loaded only to collect their ids, in the id order that getCollection
		// sorts by.
		for (WorkOrderLine wol : getCollection(sc)) {
			result.add(wol.getID());
		}
		return result;
	}

	@Override
	public boolean linkedToPurchReqOrPurchOrder(long purchaseId, long workOrderLineId, boolean purchaseRequisition, boolean purchaseOrder, boolean includeCancelled) throws ServerArchipelException {
		throw new UnsupportedOperationException("linkedToPurchReqOrPurchOrder is not written yet");
	}

	@Override
	public WorkOrderLine getWOLForCancelPO(long purchaseOrderHeaderId, long purchaseOrderLineId, long workOrderLineId, boolean replenishment, long stockRoomId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getWOLForCancelPO is not written yet");
	}

	@Override
	public ArrayList loadAllForIssue(long workOrderHeaderId, long stockRoomId, long pickList) throws ServerArchipelException {
		throw new UnsupportedOperationException("loadAllForIssue is not written yet");
	}

	/**
	 * Limited to the one work order. No emblems are loaded, and the print flags do not change the
	 * query.
	 */
	@Override
	public List getLinesToInvoiceForSalesCreditNotes(BusinessUnit businessUnit, Customer customer, long creditNoteId, boolean printHeader, boolean activeStock, boolean printActivesTogether) throws ServerArchipelException {
		// The lines of the one credit (or sales) note of the customer.
		return linesToInvoice(businessUnit, customer, "WO.WORKORDER_ID = ?", false, creditNoteId);
	}

	@Override
	public long getProcessingBusinessUnitForWOL(long workOrderLineId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getProcessingBusinessUnitForWOL is not written yet");
	}

	/**
	 * Math.max turns any negative answer from id into 0.
	 */
	@Override
	public int calculateWOLPrewash(long woOrigin, Date expectedDate, long customerId, long productId, long sizeDefinitionId, long finishingMethodId) throws ServerArchipelException {
		// The prewash days of the customer's default business unit (0 without customer or setting).
		return (int) Math.max(0, id("select NVL(BU.PREWASHDAYS, 0) from CUSTOMER C, BUSINESSUNIT BU where C.CUSTOMER_ID = ? and BU.BUSINESSUNIT_ID = C.DEFAULTBUSINESSUNIT_ID",
				customerId));
	}

	@Override
	public long getBackOrderQtyForWOL(long workOrderLineId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getBackOrderQtyForWOL is not written yet");
	}

	@Override
	public boolean isWOLLinkedToPurchaseRequisition(long purchaseOrderLineId) throws ServerArchipelException {
		throw new UnsupportedOperationException("isWOLLinkedToPurchaseRequisition is not written yet");
	}

	@Override
	public WorkOrderLine createWOLReplenishmentForPurchaseRequisition(PurchaseRequisition pr, WorkOrder wo, int quantity, long itemId) throws ServerArchipelException {
		throw new UnsupportedOperationException("createWOLReplenishmentForPurchaseRequisition is not written yet");
	}

	@Override
	public WorkOrderLine createWOLForReplenishment(WorkOrderLine line) throws ServerArchipelException {
		// create fills the given object, which is then returned itself rather than a copy.
		create(line);
		return line;
	}

	/**
	 * Descending id order makes the newest matching line win.
	 */
	@Override
	public WorkOrderLine loadWOLForReplenishment(long workOrderId, long itemId, long replenishmentNumber) throws ServerArchipelException {
		// Callers pass the product and the size definition of the replenishment line.
		return firstRow("select " + TABLE_COLUMNS + " from WORKORDERLINE where WORKORDER_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ?"
				+ " order by WORKORDERLINE_ID desc", PDWorkOrderLine::row, workOrderId, itemId, replenishmentNumber);
	}

	/**
	 * Adds to the stored value: a stored 10 with 3 passed becomes 13. Passing the new total would
	 * count the old quantity twice.
	 */
	@Override
	public void updateQuantityOrdered(long workOrderLineId, int maxQtyArchived) throws ServerArchipelException {
		// Callers pass the increment (the in-memory line already carries the new total).
		execute("update WORKORDERLINE set QUANTITYORDERED = QUANTITYORDERED + ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WORKORDERLINE_ID = ?",
				maxQtyArchived, getSysUserID(), new Timestamp(System.currentTimeMillis()), workOrderLineId);
	}

	/**
	 * A line without a reason code binds null, which clears REASONCODE_ID.
	 */
	@Override
	public void updateReasonCode(WorkOrderLine workOrderLine) throws ServerArchipelException {
		execute("update WORKORDERLINE set REASONCODE_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WORKORDERLINE_ID = ?",
				workOrderLine.getReasonCode() != null ? workOrderLine.getReasonCode().getID() : null, getSysUserID(),
				new Timestamp(System.currentTimeMillis()), workOrderLine.getID());
	}

	@Override
	public boolean createWorkOrderLineModifications(long workOrderLineId, long workOrderHeaderId, long itemId, long mainSizeId, long alternativeSizeId) throws ServerArchipelException {
		throw new UnsupportedOperationException("createWorkOrderLineModifications is not written yet");
	}

	@Override
	public WorkOrderLine createWOLForInternalPO(long workOrderHeaderId, long itemId, long colorId, long sizeId, long stockRoomId, long deliveryStockRoomId, String replenishmentNumber, int quantity, String colorName, int workOrderLineGroup) throws ServerArchipelException {
		throw new UnsupportedOperationException("createWOLForInternalPO is not written yet");
	}

	@Override
	public WorkOrderLine getWorkOrderLineForPOL(long purchaseOrderHeaderId, long purchaseOrderLineId, long activeStockRoomId, PurchaseOrderLine purchaseOrderLine) throws ServerArchipelException {
		throw new UnsupportedOperationException("getWorkOrderLineForPOL is not written yet");
	}

	/**
	 * The quantity replaces the stored one. The completion date comes from the database clock
	 * through CURRENT_DATE, while the audit timestamp comes from the Java clock.
	 */
	@Override
	public void updateQuantityFilledAndCompletionDate(long workOrderLineId, int quantityFilled) throws ServerArchipelException {
		execute("update WORKORDERLINE set QUANTITYFILLED = ?, COMPLETIONDATE = CURRENT_DATE, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WORKORDERLINE_ID = ?",
				quantityFilled, getSysUserID(), new Timestamp(System.currentTimeMillis()), workOrderLineId);
	}

	@Override
	public List<WorkOrderLine> getWOLInfoForPOConfirmationForAdvancedPurchasing(long salesOrderId, int confirmationLevelId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getWOLInfoForPOConfirmationForAdvancedPurchasing is not written yet");
	}

	@Override
	public void updateExpectedDateForAdvancedPurchasing(long purchaseOrderHeaderId, Date expectedDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateExpectedDateForAdvancedPurchasing is not written yet");
	}

	@Override
	public List<WorkOrderLine> getWOLInfoForExpectedDateForCustomerService(long purchaseOrderHeaderId, long purchaseOrderLineId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getWOLInfoForExpectedDateForCustomerService is not written yet");
	}

	@Override
	public void updateInternalShippingDateAndExpectedDeliveryDate(long workOrderLineId, Date internalShippingDate, Date expectedDeliveryDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateInternalShippingDateAndExpectedDeliveryDate is not written yet");
	}

	/**
	 * coalesce starts a NULL total at 0: a NULL plus 2 gives 2, and a stored 3 plus 2 gives 5.
	 */
	@Override
	public void updateCancelledQuantity(long workOrderLineId, int cancelledQuantity) throws ServerArchipelException {
		// The amount is added to what the line already has cancelled.
		execute("update WORKORDERLINE set QUANTITYCANCELLED = coalesce(QUANTITYCANCELLED, 0) + ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WORKORDERLINE_ID = ?",
				cancelledQuantity, getSysUserID(), new Timestamp(System.currentTimeMillis()), workOrderLineId);
	}

	@Override
	public int getOrderedQuantity(long workOrderLineId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getOrderedQuantity is not written yet");
	}

	@Override
	public int getMaxReplenishmentSeq(long workOrderId) throws ServerArchipelException {
		// max gives the highest sequence number, so lines with 3 and 5 give 5. A negative answer
		// from id becomes 0.
		long max = id("select max(REPLENISHMENTSEQUENCENUMBER) from WORKORDERLINE where WORKORDER_ID = ?", workOrderId);
		return (int) (max < 0 ? 0 : max);
	}

	@Override
	public List<WorkOrderLine> getReplenishmentForPOHOrderingStockroom(long workOrderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getReplenishmentForPOHOrderingStockroom is not written yet");
	}

	@Override
	public void updateStartRentDateForWorkOrder(long workOrderId, Date newStartDate, boolean rental) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateStartRentDateForWorkOrder is not written yet");
	}

	@Override
	public WorkOrderLine getWorkOrderLineForStockroomShippingScan(long sid, long workOrderId, long itemId, long colorId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getWorkOrderLineForStockroomShippingScan is not written yet");
	}

	@Override
	public void updateExpectedDate(long workOrderLineId, Date newETADate) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateExpectedDate is not written yet");
	}

	@Override
	public void updateInternalShippingDate(long workOrderLineId, Date newInternalShippingDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateInternalShippingDate is not written yet");
	}

	@Override
	public List<DTOWorkOrderLineApproval> getCollectionForApproval(SelectionCriteria criteria, boolean onlyPermitted) throws ServerArchipelException {
		throw new UnsupportedOperationException("getCollectionForApproval is not written yet");
	}

	@Override
	public boolean areAllWorkOrderLinesApproved(long workOrderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("areAllWorkOrderLinesApproved is not written yet");
	}

	@Override
	public long getCorrectedQty(long workOrderLineId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getCorrectedQty is not written yet");
	}

	@Override
	public String getLinkedWOLForPurchaseRequest(long purchaseRequestId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getLinkedWOLForPurchaseRequest is not written yet");
	}

	@Override
	public ArrayList<Object> getWorkOrderIDsForGarmentPickListReport(long workOrderHeaderId, ArrayList<WorkOrder> stockRooms) throws ServerArchipelException {
		throw new UnsupportedOperationException("getWorkOrderIDsForGarmentPickListReport is not written yet");
	}

	@Override
	public List<WorkOrderLineRouteCheckInDTO> getWorkOrderLinesForWebOrdersTab(long workOrderId, SelectionCriteria sc, String lineText, long storeId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getWorkOrderLinesForWebOrdersTab is not written yet");
	}

	@Override
	public long getPlpcIdFromWorkOrderLineId(long workOrderLineId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getPlpcIdFromWorkOrderLineId is not written yet");
	}

	@Override
	public void updateReasonCodeForWebX(WorkOrderLineRouteCheckInDTO workOrderLine) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateReasonCodeForWebX is not written yet");
	}

	@Override
	public List dynamicGetCollectionForWOSC(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("dynamicGetCollectionForWOSC is not written yet");
	}

	@Override
	public long getPlpcIdFromWorkOrderLineId(long workOrderLineId, boolean selectAll) throws ServerArchipelException {
		throw new UnsupportedOperationException("getPlpcIdFromWorkOrderLineId is not written yet");
	}

	@Override
	public boolean shouldPrintNameLabel(long workOrderLineId) throws ServerArchipelException {
		throw new UnsupportedOperationException("shouldPrintNameLabel is not written yet");
	}

	@Override
	public int getIssueAsForWorkOrderLineList(long itemId, Date serialCanceledDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("getIssueAsForWorkOrderLineList is not written yet");
	}

	@Override
	public List<WorkOrderFulfillmentDTO> getWOLReservationListOnPickListForWorkOrder(long workOrderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getWOLReservationListOnPickListForWorkOrder is not written yet");
	}

	@Override
	public List<WorkOrderFulfillmentDTO> getWOLPreparationListForWorkOrder(long workOrderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getWOLPreparationListForWorkOrder is not written yet");
	}

	/**
	 * Counts reservations with a positive quantity on lines still open: ordered 10, cancelled 2
	 * and filled 8 leaves 0, so that line is not counted. A NULL ordered quantity makes the
	 * difference NULL, so that line never counts.
	 */
	@Override
	public boolean existsWorkOrderLineReservationToIssueForWorkOrder(long workOrderId) throws ServerArchipelException {
		// stock reserved for an open line of the work order
		return id("select count(*) from WORKORDERLINERESERVATION R join WORKORDERLINE WOL on WOL.WORKORDERLINE_ID = R.WORKORDERLINE_ID "
				+ "where WOL.WORKORDER_ID = ? and NVL(R.QUANTITY, 0) > 0 and (WOL.QUANTITYORDERED - NVL(WOL.QUANTITYCANCELLED, 0) - NVL(WOL.QUANTITYFILLED, 0)) > 0", workOrderId) > 0;
	}

	@Override
	public List<WorkOrderLineDTO> getWorkOrderLineList(long workOrderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getWorkOrderLineList is not written yet");
	}

	@Override
	public Map<Long, List<WorkOrderFulfillmentModificationDTO>> getRequestedWorkOrderLineModifications(List<Long> workOrderLineIds) throws ServerArchipelException {
		throw new UnsupportedOperationException("getRequestedWorkOrderLineModifications is not written yet");
	}

}
