/*
 * Maps DELIVERYSCAN rows, one per scan of a garment on its way to a customer, to DeliveryScan
 * objects through the inherited persistence delegate. COLUMNS fixes a single column order that
 * CREATE, STORE, bindFields and readDataIntoObject all follow, so a column added to one of them
 * must go into all four at the same position. Besides plain persistence, the class runs counting
 * and lookup queries over the scans of a garment, a delivery note or a route control. Rows read
 * back hold their references as objects that carry only an ID.
 */
package obvatia.dal.scan;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DeliveryPointLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.Route;
import obvatia.bl.garment.Locker;
import obvatia.bl.garment.Stay;
import obvatia.bl.garment.WearerEmploymentLink;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.scan.DeliveryScan;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemLink;
import obvatia.dal.PersistenceDelegate;
import obvatia.dto.customer.DTORouteDeliveryDateInfo;
import obvatia.dto.delivery.DTODeliveryScan;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Persists the scans of garments delivered to a customer (DELIVERYSCAN): the garment (UNIQUEITEM_ID), the delivery
 * note, the customer, wearer and product links, the route control and the dispatch-card count of the scan.
 */
@Repository
@Scope("prototype")
public class PDDeliveryScan extends PersistenceDelegate<DeliveryScan> implements IPDDeliveryScan {

	/**
	 * The 24 columns after the ID, in the order shared by CREATE, STORE, bindFields and
	 * readDataIntoObject. Commas appear here only as separators, which the string replace that
	 * builds STORE relies on.
	 */
	private static final String COLUMNS = "UNIQUEITEM_ID, PACKINGNOTE_ID, BUSINESSUNIT_ID, SCANTIMESTAMP, CUSTOMERLINK_ID, PRODUCTLINK_ID,"
			+ " SIZEDEFINITIONLINK_ID, FINISHINGMETHOD_ID, WEAREREMPLOYMENTLINK_ID, DISTRIBUTIONPOINTLINK_ID, DELIVERYPOINTLINK_ID, ROUTECONTROL_ID,"
			+ " NUMBEROFDISPATCHCARDS, TOTALNUMBEROFPIECES, CHARGEWASHING, FROMSTOCK, OUTSCANNODELIVERY, PREVSTAY_ID, BATCHNUMBER, SCANSTATION,"
			+ " PLANTDEPARTMENT_ID, LOCKER_ID, SYSTEMUSER_ID, TIMESTAMP";

	public PDDeliveryScan() {
		// TABLE_FIELDS puts the ID before COLUMNS, so a row read from column 1 starts with the ID.
		TABLE_FIELDS = "DELIVERYSCAN_ID, " + COLUMNS;
		ID_TABLE = "DELIVERYSCAN";
		// 25 placeholders: the ID plus the 24 COLUMNS.
		CREATE = "insert into DELIVERYSCAN (" + TABLE_FIELDS + ") values (" + getParams(25) + ")";
		// Each comma becomes ' = ?,' and a final ' = ?' closes the last column; for example,
		// 'UNIQUEITEM_ID, PACKINGNOTE_ID' turns into 'UNIQUEITEM_ID = ?, PACKINGNOTE_ID = ?'. The
		// where-clause ID then takes the 25th placeholder.
		STORE = "update DELIVERYSCAN set " + COLUMNS.replace(",", " = ?,") + " = ? where DELIVERYSCAN_ID = ?";
		LOAD = "select " + TABLE_FIELDS + " from DELIVERYSCAN where DELIVERYSCAN_ID = ?";
		REMOVE = "delete from DELIVERYSCAN where DELIVERYSCAN_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from DELIVERYSCAN where DELIVERYSCAN_ID = ? for update";
	}

	/**
	 * Binds the 24 COLUMNS in order and returns the index after them. Starting from 1, that is 25,
	 * the place of the where-clause ID in STORE.
	 */
	@Override
	protected int bindFields(PreparedStatement stmt, DeliveryScan po, long sysUserID, int i) throws SQLException {
		// The UNIQUEITEM_ID column takes the scan's unique item link, which readDataIntoObject
		// restores as a UniqueItemLink.
		setRef(stmt, i++, po.getUniqueItemLink());
		setRef(stmt, i++, po.getPackingNote());
		setRef(stmt, i++, po.getBusinessUnit());
		// The scan time is bound from the object, while the TIMESTAMP column bound last gets the
		// moment of binding.
		stmt.setTimestamp(i++, po.getScanTimeStamp());
		setRef(stmt, i++, po.getCustomerLink());
		setRef(stmt, i++, po.getProductLink());
		setRef(stmt, i++, po.getSizeDefinitionLink());
		setRef(stmt, i++, po.getFinishingMethod());
		setRef(stmt, i++, po.getWearerEmploymentLink());
		setRef(stmt, i++, po.getDistributionPointLink());
		setRef(stmt, i++, po.getDeliveryPointLink());
		setRef(stmt, i++, po.getRouteControl());
		// Counts are bound as plain ints, so a count of 0 is written as 0, not NULL.
		stmt.setInt(i++, po.getNumberOfDispatchCards());
		stmt.setInt(i++, po.getTotalNumberOfPieces());
		// The two flags are stored as 'Y' or 'N'.
		stmt.setString(i++, po.isChargeWashing() ? "Y" : "N");
		stmt.setString(i++, po.isFromStock() ? "Y" : "N");
		// getRealDeliveredQty treats a NULL or 0 in OUTSCANNODELIVERY as a garment that was
		// delivered.
		stmt.setInt(i++, po.getOutScanNoDelivery());
		setRef(stmt, i++, (PersistentObject) po.getPreviousStay());
		stmt.setString(i++, po.getBatchNumber());
		stmt.setString(i++, po.getScanStation());
		setRef(stmt, i++, po.getPlantDepartment());
		setRef(stmt, i++, po.getLocker());
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	/**
	 * Reads the 25 columns from startIndex in TABLE_FIELDS order and returns the index after them.
	 * Each reference becomes a new object holding only its ID, and only when that ID is positive.
	 * Because getLong yields 0 for NULL, both NULL and 0 leave the reference null.
	 */
	@Override
	public int readDataIntoObject(ResultSet rs, DeliveryScan po, int startIndex) throws SQLException {
		int i = startIndex;
		po.setID(rs.getLong(i++));
		long id = rs.getLong(i++);
		po.setUniqueItemLink(id > 0 ? new UniqueItemLink(id) : null);
		id = rs.getLong(i++);
		po.setPackingNote(id > 0 ? new PackingNote(id) : null);
		id = rs.getLong(i++);
		po.setBusinessUnit(id > 0 ? new BusinessUnit(id) : null);
		po.setScanTimeStamp(rs.getTimestamp(i++));
		id = rs.getLong(i++);
		po.setCustomerLink(id > 0 ? new CustomerLink(id) : null);
		id = rs.getLong(i++);
		po.setProductLink(id > 0 ? new ProductLink(id) : null);
		id = rs.getLong(i++);
		po.setSizeDefinitionLink(id > 0 ? new SizeDefinitionLink(id) : null);
		id = rs.getLong(i++);
		po.setFinishingMethod(id > 0 ? new FinishingMethod(id) : null);
		id = rs.getLong(i++);
		po.setWearerEmploymentLink(id > 0 ? new WearerEmploymentLink(id) : null);
		id = rs.getLong(i++);
		po.setDistributionPointLink(id > 0 ? new DistributionPointLink(id) : null);
		id = rs.getLong(i++);
		po.setDeliveryPointLink(id > 0 ? new DeliveryPointLink(id) : null);
		id = rs.getLong(i++);
		po.setRouteControl(id > 0 ? new RouteControl(id) : null);
		po.setNumberOfDispatchCards(rs.getInt(i++));
		po.setTotalNumberOfPieces(rs.getInt(i++));
		// Only 'Y' reads as true; 'N', any other text and NULL all read as false.
		po.setChargeWashing("Y".equals(rs.getString(i++)));
		po.setFromStock("Y".equals(rs.getString(i++)));
		po.setOutScanNoDelivery(rs.getInt(i++));
		id = rs.getLong(i++);
		po.setPreviousStay(id > 0 ? new Stay(id) : null);
		po.setBatchNumber(rs.getString(i++));
		po.setScanStation(rs.getString(i++));
		id = rs.getLong(i++);
		po.setPlantDepartment(id > 0 ? new PlantDepartment(id) : null);
		id = rs.getLong(i++);
		po.setLocker(id > 0 ? new Locker(id) : null);
		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i++));
		return i;
	}

	/**
	 * The route (number, code and description) of the route control that the dispatch cards are printed for
	 * (PrintDispatchCardsToTextFile passes the route control and the language of the session); null when none.
	 */
	@Override
	public PersistentObject getDeliveryScanInfoForDispatchCards(long routeControlID, long languageID) throws ServerArchipelException {
		// The first placeholder binds the language, in the join to DAY_DESC, and the second binds
		// the route control, matching the argument order below. The left join keeps the route when
		// its driving day has no description in that language; the day code then reads as null.
		return firstRow("select R.ROUTE_ID, R.ROUTENUMBER, R.ROUTECODE, R.DESCRIPTION, R.DRIVINGDAY_ID, D.CODE from ROUTECONTROL RC join ROUTE R on RC.ROUTE_ID = R.ROUTE_ID"
				+ " left join DAY_DESC D on D.DAY_ID = R.DRIVINGDAY_ID and D.LANGUAGE_ID = ? where RC.ROUTECONTROL_ID = ?", rs -> {
			// Columns are read by position in select order: route ID, number, code, description,
			// driving day and day code.
			Route route = new Route(rs.getLong(1));
			route.setRouteNumber(rs.getInt(2));
			route.setRouteCode(rs.getString(3));
			route.setDescription(rs.getString(4));
			// the driving day with its code in the language, as the card prints it
			Day day = new Day(rs.getLong(5));
			day.addCode(new DescriptionObject('X', new Language(languageID), rs.getString(6)));
			route.setDrivingDay(day);
			return route;
		}, languageID, routeControlID);
	}

	@Override
	public void setDeliveryScansToProcess(long businessUnitID,long plantID, long customerID, long productID, long size, long batchID) throws ServerArchipelException {
		throw new UnsupportedOperationException("setDeliveryScansToProcess is not written yet");
	}

	@Override
	public List<DeliveryScan> getDeliveryScansForDeliveryNote(long businessUnitID, long plantID, long customerID, long deliveryNoteID, long productID, long size, boolean isForReport, boolean isByBatch, boolean showCancelled, long batchID, boolean hideStopedPackingNotes, Date formatedDeliveryDate, long locationID, long lockerID, int offset, int limit, ArrayList<Long> uniqueItemIdsFromStock, boolean isFromStock, long wearerImmendorfInvId, SelectionCriteria criteria, boolean showOnlyNotReturned, long userId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getDeliveryScansForDeliveryNote is not written yet");
	}

	@Override
	public void deleteAllDeliveryScansConectedToUniqueItem(long uniqueItemID)throws ServerArchipelException {
		throw new UnsupportedOperationException("deleteAllDeliveryScansConectedToUniqueItem is not written yet");
	}

	@Override
	public void deleteAllDeliveryScansConectedToUniqueItem(long uniqueItemID, long packingNoteID)throws ServerArchipelException {
		throw new UnsupportedOperationException("deleteAllDeliveryScansConectedToUniqueItem is not written yet");
	}

	@Override
	public ArrayList getDeliveryScansStatusNotAssigned(long businessUnitID,long plantID, long customerID, long productID, long batchID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getDeliveryScansStatusNotAssigned is not written yet");
	}

	@Override
	public int getNoOfGarmentsInLocker(long deliveryNoteID) throws ServerArchipelException {
		// the garments of the delivery note delivered in a locker
		return (int) id("select count(*) from DELIVERYSCAN where PACKINGNOTE_ID = ? and LOCKER_ID is not null", deliveryNoteID);
	}

	/**
	 * count(distinct LOCKER_ID) counts each locker once, however many of the note's garments it
	 * holds; for example, five garments in two lockers give 2.
	 */
	@Override
	public int getNoOfLockers(long deliveryNoteID) throws ServerArchipelException {
		// the lockers the garments of the delivery note were delivered in
		return (int) id("select count(distinct LOCKER_ID) from DELIVERYSCAN where PACKINGNOTE_ID = ? and LOCKER_ID is not null", deliveryNoteID);
	}

	@Override
	public int restoreAllForCancelPackingNote(long userID, long packingNoteID) throws ServerArchipelException {
		throw new UnsupportedOperationException("restoreAllForCancelPackingNote is not written yet");
	}

	@Override
	public void removeAllForPackingNote(long packingNoteID) throws ServerArchipelException {
		throw new UnsupportedOperationException("removeAllForPackingNote is not written yet");
	}

	@Override
	public int getRealDeliveredQty(long businessUnitId, long plantId, long batchId, long productId, long customerId , boolean includeAvailableForReuse, List uniqueItemIds) throws ServerArchipelException {
		// as the wash-lease invoicing passes them: the garments delivered to the wearer employment businessUnitId of
		// product batchId in size productId and finishing method customerId (each left out when -1) on the delivery notes
		// uniqueItemIds (delivery notes or their ids); garments out-scanned without delivery count only with
		// includeAvailableForReuse. plantId (a master product line) is not kept with a delivery scan.
		if (uniqueItemIds == null || uniqueItemIds.isEmpty())
			return 0;
		// The statement opens with the delivery-note condition, so each later filter can be added
		// with ' and '. The empty-list return above means this condition is never built for zero
		// notes.
		StringBuilder sql = new StringBuilder("select count(*) from DELIVERYSCAN where ");
		List<Object> params = new ArrayList<>();
		sql.append(prepareConditionsForSqlInSplitted("PACKINGNOTE_ID", uniqueItemIds.size()));
		// Adds one parameter per list entry, in list order, to fill the placeholders of that
		// condition. A PersistentObject gives its ID; any other entry is passed as it is.
		for (Object note : uniqueItemIds)
			params.add(note instanceof PersistentObject ? ((PersistentObject) note).getID() : note);
		// filters and columns pair up by position, and only -1 drops a filter, so 0 still filters
		// for a column value of 0. For example, businessUnitId 5, batchId -1, productId 7 and
		// customerId -1 add ' and WEAREREMPLOYMENTLINK_ID = ? and SIZEDEFINITIONLINK_ID = ?', with
		// 5 and 7 placed after the note IDs.
		long[] filters = { businessUnitId, batchId, productId, customerId };
		String[] columns = { "WEAREREMPLOYMENTLINK_ID", "PRODUCTLINK_ID", "SIZEDEFINITIONLINK_ID", "FINISHINGMETHOD_ID" };
		for (int i = 0; i < filters.length; i++) {
			if (filters[i] != -1) {
				sql.append(" and ").append(columns[i]).append(" = ?");
				params.add(filters[i]);
			}
		}
		// coalesce counts a NULL OUTSCANNODELIVERY as 0, so such scans stay in the count; any
		// non-zero value leaves the scan out.
		if (!includeAvailableForReuse)
			sql.append(" and coalesce(OUTSCANNODELIVERY, 0) = 0");
		return (int) id(sql.toString(), params.toArray());
	}

	/**
	 * Each row becomes a list of department number, product code and scan count. The left joins
	 * keep items without a department or product; their NULL department number reads as 0 through
	 * getLong, and their product code reads as null.
	 */
	@Override
	public ArrayList getOutstandingRecords(long customerId, long businessUnitId) throws ServerArchipelException {
		// per department and product of the customer's items: the delivery scans in the BU not on a packing note yet
		return rows("select D.DEPARTMENTNUMBER, P.CODE, count(*) from DELIVERYSCAN DS join UNIQUEITEM UI on UI.UNIQUEITEM_ID = DS.UNIQUEITEM_ID "
				+ "left join DEPARTMENT D on D.DEPARTMENT_ID = UI.DEPARTMENT_ID left join PRODUCT P on P.PRODUCT_ID = UI.PRODUCT_ID "
				+ "where UI.CUSTOMER_ID = ? and DS.BUSINESSUNIT_ID = ? and DS.PACKINGNOTE_ID is null "
				+ "group by D.DEPARTMENTNUMBER, P.CODE order by D.DEPARTMENTNUMBER, P.CODE",
				rs -> new ArrayList<Object>(java.util.Arrays.asList(rs.getLong(1), rs.getString(2), rs.getLong(3))), customerId, businessUnitId);
	}

	@Override
	public void deleteOrUpdateDeliveryScansFromOutscanSortBatch(long multiReadBatchId, Timestamp scanTime, int scanType) throws ServerArchipelException {
		throw new UnsupportedOperationException("deleteOrUpdateDeliveryScansFromOutscanSortBatch is not written yet");
	}

	@Override
	public ArrayList getDeliveryScansPerWearerToInvoice(ArrayList wearerInvIDs, long plantID, Customer customer) throws ServerArchipelException {
		throw new UnsupportedOperationException("getDeliveryScansPerWearerToInvoice is not written yet");
	}

	@Override
	public List<DeliveryScan> getDeliveryScansForWorkOrder(long workOrderOffenceID, long customerID, boolean includeCancelled) throws ServerArchipelException {
		throw new UnsupportedOperationException("getDeliveryScansForWorkOrder is not written yet");
	}

	@Override
	public void setDeliveryScansToProcess(long businessUnitId, long plantId, long packingNoteId) throws ServerArchipelException {
		throw new UnsupportedOperationException("setDeliveryScansToProcess is not written yet");
	}

	@Override
	public ArrayList getOutstandingRecordsForRouteControl(long businessUnitId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getOutstandingRecordsForRouteControl is not written yet");
	}

	@Override
	public void updateRouteControlOnly(DeliveryScan deliveryScan) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateRouteControlOnly is not written yet");
	}

	@Override
	public void cleanUpDeliveryScans(PlantProcess plantProcess, int scanTypeMark) throws ServerArchipelException {
		throw new UnsupportedOperationException("cleanUpDeliveryScans is not written yet");
	}

	@Override
	public List<DeliveryScan> getAllDeliveryScansForRestoreORPacks(long plantId, int scanType) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllDeliveryScansForRestoreORPacks is not written yet");
	}

	@Override
	public void createOrUpdateDeliveryScansFromOutscanSortBatch(UniqueItem uniqueItem) throws ServerArchipelException {
		throw new UnsupportedOperationException("createOrUpdateDeliveryScansFromOutscanSortBatch is not written yet");
	}

	@Override
	public long getDeliveryScanCountForNoDeliveryReason(long noDeliveryReasonId, long packingNoteId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getDeliveryScanCountForNoDeliveryReason is not written yet");
	}

	@Override
	public void updateDeliveryScansForCancelOrMoveStop(long returnOrderId, long returnOrderIdResult) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateDeliveryScansForCancelOrMoveStop is not written yet");
	}

	@Override
	public void updateDeliveryScansForCancelOrMoveStop(ArrayList deliveryScans, long returnOrderIdResult) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateDeliveryScansForCancelOrMoveStop is not written yet");
	}

	@Override
	public int updateDeliveryScansForRejectedOutscanSortBatch(UniqueItem uniqueItem, DeliveryScan deliveryScan) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateDeliveryScansForRejectedOutscanSortBatch is not written yet");
	}

	@Override
	public void setDeliveryScansToProcess(long businessUnitId, long plantId, long packingNoteId, long deliveryNoteId, long productId, long size, Date formatedDeliveryDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("setDeliveryScansToProcess is not written yet");
	}

	@Override
	public void deleteOrUpdateDeliveryScansFromRepairOrTreatmentScan(long multiReadBatchId, int serviceId, long plantId) throws ServerArchipelException {
		throw new UnsupportedOperationException("deleteOrUpdateDeliveryScansFromRepairOrTreatmentScan is not written yet");
	}

	@Override
	public void updatePNDeliveryScans(ArrayList loggedInEmployeeCustomers, long userId, boolean showCancelled) throws ServerArchipelException {
		throw new UnsupportedOperationException("updatePNDeliveryScans is not written yet");
	}

	@Override
	public DeliveryScan makeDeliveryScan(UniqueItem uniqueItem) throws ServerArchipelException {
		throw new UnsupportedOperationException("makeDeliveryScan is not written yet");
	}

	@Override
	public Date getDeliveryDateForDeliveryNoteOnDeliveryScans(long deliveryNoteId, long plantId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getDeliveryDateForDeliveryNoteOnDeliveryScans is not written yet");
	}

	@Override
	public void removeDeliveryScanNoPackingNote(long uniqueItemId) throws ServerArchipelException {
		throw new UnsupportedOperationException("removeDeliveryScanNoPackingNote is not written yet");
	}

	@Override
	public void deleteDeliveryscanDuplicates(long deliveryDate, long plantId) throws ServerArchipelException {
		throw new UnsupportedOperationException("deleteDeliveryscanDuplicates is not written yet");
	}

	@Override
	public boolean existsDeliveryScanforProduct(long businessUnitId, long warehouseId, long customerId, long productId) throws ServerArchipelException {
		throw new UnsupportedOperationException("existsDeliveryScanforProduct is not written yet");
	}

	@Override
	public ArrayList getCollectionForGDTransSendToGD(SelectionCriteria criteria) throws ServerArchipelException {
		throw new UnsupportedOperationException("getCollectionForGDTransSendToGD is not written yet");
	}

	@Override
	public boolean isUniqueItemDelivered(long nonUniqueItemId, long plantId) throws ServerArchipelException {
		throw new UnsupportedOperationException("isUniqueItemDelivered is not written yet");
	}

	@Override
	public DeliveryScan getOldestDSnotOnDN(String barcode, long customerId, Date deliveryDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("getOldestDSnotOnDN is not written yet");
	}

	@Override
	public void updateDS_Outscannodelivery(long customerId, long productId, Timestamp deliveryDate, int deliveryDate2) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateDS_Outscannodelivery is not written yet");
	}

	@Override
	public boolean existsDeliveryScanForPackingNoteAndUniqueItem(long deliveryNoteId, String barcode) throws ServerArchipelException {
		throw new UnsupportedOperationException("existsDeliveryScanForPackingNoteAndUniqueItem is not written yet");
	}

	@Override
	public boolean existsDeliveryScanForFreeCleanChange(long deliveryNoteId, Timestamp barcode) throws ServerArchipelException {
		throw new UnsupportedOperationException("existsDeliveryScanForFreeCleanChange is not written yet");
	}

	@Override
	public void deleteAllDeliveryScansConectedToUniqueItem(long uniqueItemId, long packingNoteId, boolean hideStopedPackingNotes) throws ServerArchipelException {
		throw new UnsupportedOperationException("deleteAllDeliveryScansConectedToUniqueItem is not written yet");
	}

	/**
	 * Fetches every FROMSTOCK value of the item newest first and uses only the first one. Scans
	 * with the same timestamp are ordered by ID, the highest winning. An item with no scans gives
	 * false.
	 */
	@Override
	public boolean isFromStock(long uniqueItemId) throws ServerArchipelException {
		// the latest delivery scan of the item was a delivery from stock
		List<Object> l = column("select FROMSTOCK from DELIVERYSCAN where UNIQUEITEM_ID = ? order by SCANTIMESTAMP desc, DELIVERYSCAN_ID desc", uniqueItemId);
		return !l.isEmpty() && "Y".equals(l.get(0));
	}

	@Override
	public void batchInsertDeliveryScans(ArrayList<DeliveryScan> deliveryScans) throws ServerArchipelException {
		throw new UnsupportedOperationException("batchInsertDeliveryScans is not written yet");
	}

	@Override
	public boolean existsWearerEmploymentForDeliveryScan(long wearerId, long ringNo) throws ServerArchipelException {
		throw new UnsupportedOperationException("existsWearerEmploymentForDeliveryScan is not written yet");
	}

	@Override
	public ArrayList<DeliveryScan> getAllDeliveryScansForBatchAndDistributionPoint(long plantId, long multiReadBatchId, long stopId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllDeliveryScansForBatchAndDistributionPoint is not written yet");
	}

	@Override
	public ArrayList<DeliveryScan> getAllDeliveryScansForBatchAndDistributionPoint(long plantId, long multiReadBatchId, long stopId, boolean showCancelledPackingnotes) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllDeliveryScansForBatchAndDistributionPoint is not written yet");
	}

	@Override
	public DeliveryScan getDeliveryScanForPackingNoteAndUniqueItem(long multiReadBatchId, long uniqueItemId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getDeliveryScanForPackingNoteAndUniqueItem is not written yet");
	}

	@Override
	public boolean existsDeliveryScanForChildCustomerPackingNotes(long linkedCustomerId, int scanTypeId) throws ServerArchipelException {
		throw new UnsupportedOperationException("existsDeliveryScanForChildCustomerPackingNotes is not written yet");
	}

	@Override
	public boolean existsDeliveryScanForLinkedCustomerPackingNoteAndUniqueItem(long multiReadBatchId, String barcode) throws ServerArchipelException {
		throw new UnsupportedOperationException("existsDeliveryScanForLinkedCustomerPackingNoteAndUniqueItem is not written yet");
	}

	@Override
	public ArrayList<DTODeliveryScan> getAllNotProcessedDeliveryScans(int multiReadScanTypeNormalOutscan, SelectionCriteria criteria) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllNotProcessedDeliveryScans is not written yet");
	}

	@Override
	public ArrayList<DTODeliveryScan> getAllNotProcessedProducts(int multiReadScanTypeNormalOutscanSlaByDue, SelectionCriteria criteria) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllNotProcessedProducts is not written yet");
	}

	@Override
	public void deleteDeliveryScanForBatch(long multiReadScanBatchId, String barcode) throws ServerArchipelException {
		throw new UnsupportedOperationException("deleteDeliveryScanForBatch is not written yet");
	}

	@Override
	public List<DeliveryScan> getDeliveryScansForGarmentDN(long businessUnitID, long plantID, long customerID, long deliveryNoteID, long productID, Date formatedDeliveryDate, long locationID, long lockerID, int offset, int limit, List<Long> uniqueItemIdsFromStock) throws ServerArchipelException {
		throw new UnsupportedOperationException("getDeliveryScansForGarmentDN is not written yet");
	}

	@Override
	public void deleteDuplicateNotProcessedDeliveryScans(long uniqueItemId) throws ServerArchipelException {
		throw new UnsupportedOperationException("deleteDuplicateNotProcessedDeliveryScans is not written yet");
	}

	@Override
	public boolean existsDeliveryScanOrScanForPackingNoteAndUniqueItem(long deliveryNoteId, String barcode) throws ServerArchipelException {
		throw new UnsupportedOperationException("existsDeliveryScanOrScanForPackingNoteAndUniqueItem is not written yet");
	}

	@Override
	public DTORouteDeliveryDateInfo getDeliveryScanForUniqueItem(String barcode) throws ServerArchipelException {
		throw new UnsupportedOperationException("getDeliveryScanForUniqueItem is not written yet");
	}

	@Override
	public void deleteDeliveryScansForCancelPackingNote(long orderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("deleteDeliveryScansForCancelPackingNote is not written yet");
	}

	@Override
	public ArrayList<DeliveryScan> getDeliveryScansForUniqueItemDeliveryLoad(long uniqueItemId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getDeliveryScansForUniqueItemDeliveryLoad is not written yet");
	}

	@Override
	public boolean existsScanRecordProduct(long businessUnitId, long warehouseId, long productId) throws ServerArchipelException {
		throw new UnsupportedOperationException("existsScanRecordProduct is not written yet");
	}

	/**
	 * Scans with equal timestamps are ordered by ID, so the highest ID wins. The outer select
	 * starts with TABLE_FIELDS, so readDataIntoObject reads from column 1.
	 */
	@Override
	public DeliveryScan getDeliveryScanWithNoExtraInfo(long plantId, long uniqueItemId) throws ServerArchipelException {
		// as the route assistant passes them: the latest delivery scan of the garment plantId on the route control
		// uniqueItemId that has no extra info yet (DELIVERYSCANEXTRAINFO of the garment and scan moment), or null
		return firstRow("select " + TABLE_FIELDS + " from DELIVERYSCAN DS where DS.UNIQUEITEM_ID = ? and DS.ROUTECONTROL_ID = ?"
				+ " and not exists (select 1 from DELIVERYSCANEXTRAINFO X where X.UNIQUEITEM_ID = DS.UNIQUEITEM_ID and X.SCANTIMESTAMP = DS.SCANTIMESTAMP)"
				+ " order by DS.SCANTIMESTAMP desc, DS.DELIVERYSCAN_ID desc", rs -> {
			DeliveryScan ds = new DeliveryScan();
			readDataIntoObject(rs, ds, 1);
			return ds;
		}, plantId, uniqueItemId);
	}

	@Override
	public ArrayList<Long> getUniqueItemIdForDeliveryScanPackingNote(long fromContainer) throws ServerArchipelException {
		throw new UnsupportedOperationException("getUniqueItemIdForDeliveryScanPackingNote is not written yet");
	}

}
