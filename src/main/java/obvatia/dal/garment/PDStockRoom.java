package obvatia.dal.garment;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.garment.DTOStockRoom;
import obvatia.bl.garment.LocationTypePerStockroom;
import obvatia.bl.garment.OOSRestriction;
import obvatia.bl.garment.ProductPerStock;
import obvatia.bl.garment.StockLabels;
import obvatia.bl.garment.StockQuantity;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomSupplier;
import obvatia.bl.garment.StockValueDTO;
import obvatia.bl.garment.StockroomOOSActions;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.dal.PersistenceDelegate;
import obvatia.dto.msl.MSLStockRoomDTO;
import obvatia.dto.plant.DTOBusinessUnit;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * Persists StockRoom rows in STOCKROOM.
 */
@Repository
@Scope("prototype")
public class PDStockRoom extends PersistenceDelegate<StockRoom> implements IPDStockRoom {

	static final String TABLE = "STOCKROOM";
	static final String TABLE_COLUMNS = "STOCKROOM_ID, CODE, NAME, MANAGEDBYBU_ID, FIXEDSTOCKROOM, VOLUMECHECK, SYSTEMUSER_ID, TIMESTAMP";

	public PDStockRoom() {
		ID_TABLE = TABLE;
		TABLE_FIELDS = TABLE_COLUMNS;
		CREATE = "insert into STOCKROOM (" + TABLE_COLUMNS + ") values (" + getParams(8) + ")";
		LOAD = "select " + TABLE_COLUMNS + " from STOCKROOM where STOCKROOM_ID = ?";
		STORE = "update STOCKROOM set CODE = ?, NAME = ?, MANAGEDBYBU_ID = ?, FIXEDSTOCKROOM = ?, VOLUMECHECK = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where STOCKROOM_ID = ?";
		REMOVE = "delete from STOCKROOM where STOCKROOM_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from STOCKROOM where STOCKROOM_ID = ? for update";
	}


	@Override
	protected int bindFields(PreparedStatement stmt, StockRoom po, long sysUserID, int col) throws SQLException {
		stmt.setObject(col++, po.getCode());
		stmt.setObject(col++, po.getName());
		setRef(stmt, col++, po.getManagedByBU());
		stmt.setString(col++, po.isFixedStockroom() ? "Y" : "N");
		stmt.setString(col++, po.isVolumeCheck() ? "Y" : "N");
		stmt.setLong(col++, sysUserID);
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, StockRoom po, int startIndex) throws SQLException {
		return read(rs, po, startIndex);
	}

	static int read(ResultSet rs, StockRoom po, int col) throws SQLException {
		po.setID(rs.getLong(col++));
		po.setCode(rs.getString(col++));
		po.setName(rs.getString(col++));
		{ long id = rs.getLong(col++); po.setManagedByBU(id > 0 ? new BusinessUnit(id) : null); }
		po.setFixedStockroom("Y".equals(rs.getString(col++)));
		po.setVolumeCheck("Y".equals(rs.getString(col++)));
		po.setSystemUserID(rs.getLong(col++));
		po.setTimestamp(rs.getTimestamp(col++));
		return col;
	}

	@Override
	public ArrayList<StockRoom> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		return rows("select " + TABLE_COLUMNS + " from " + TABLE + (where != null ? " where " + where : "") + " order by STOCKROOM_ID", sc, PDStockRoom::row);
	}

	/** Property names map to the columns of the same name in upper case (ids and objects to NAME_ID). */
	@Override
	public String getDBColumnByProperty(String property) {
		switch (property) {
		case "code":
			return "CODE";
		case "name":
			return "NAME";
		case "managedByBU":
			return "MANAGEDBYBU_ID";
		case "fixedStockroom":
			return "FIXEDSTOCKROOM";
		case "volumeCheck":
			return "VOLUMECHECK";
		default:
			return property.toUpperCase();
		}
	}

	/** The row that rs stands on, read into a new StockRoom. */
	static StockRoom row(ResultSet rs) throws SQLException {
		StockRoom po = new StockRoom();
		read(rs, po, 1);
		return po;
	}

	@Override
	public ArrayList getAllProductsPerStockRoom(long plantId, boolean newUsed, long locationTypeId, SelectionCriteria selectionCriteria, boolean useLocations) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllProductsPerStockRoom is not written yet");
	}

	@Override
	public PersistentObject getProductPerStockRoom(long plantId, boolean newUsed, long locationTypeId, long productId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getProductPerStockRoom is not written yet");
	}

	@Override
	public ArrayList getAllSizesPerStockRoom(ArrayList locationTypeIds, boolean newUsed) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllSizesPerStockRoom is not written yet");
	}

	@Override
	public long getActualStock(long plantId, long productId, long sizeId, long locationTypeId, boolean newUsed, boolean newUsedDefaultSupplier) throws ServerArchipelException {
		throw new UnsupportedOperationException("getActualStock is not written yet");
	}

	@Override
	public long getActualStockPerStandardLocation(long productId, long sizeId, boolean newUsed, long locationId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getActualStockPerStandardLocation is not written yet");
	}

	@Override
	public ArrayList getAllStockRoomsServiceOneBUForCombo(BusinessUnit businessUnit) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllStockRoomsServiceOneBUForCombo is not written yet");
	}

	@Override
	public ArrayList getAllStockRoomsServicedByUserGroupAndStockroomForCombo(long userGroupId, long stockroomId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllStockRoomsServicedByUserGroupAndStockroomForCombo is not written yet");
	}

	@Override
	public ArrayList<StockRoom> getAllStockRoomsServicedByBUForCombo(BusinessUnit businessUnit, boolean returnAll, boolean withAlias) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllStockRoomsServicedByBUForCombo is not written yet");
	}

	@Override
	public String getStockType(long locationTypeId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getStockType is not written yet");
	}

	@Override
	public void removeSupplier(long stockroomId, long supplierId) throws ServerArchipelException {
		throw new UnsupportedOperationException("removeSupplier is not written yet");
	}

	@Override
	public int canDeleteStockRoomSupplier(long stockroomId, long supplierId) throws ServerArchipelException {
		throw new UnsupportedOperationException("canDeleteStockRoomSupplier is not written yet");
	}

	@Override
	public ArrayList getStockRoomSuppliersPerProduct(long locationTypeId, long productId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getStockRoomSuppliersPerProduct is not written yet");
	}

	@Override
	public long getAvailableStock(long plantId, boolean newUsed, long productId, long sizeId, int reqStatusId, boolean includeNewUsedDefaultSupplier, boolean defaultLocation, boolean allowNotDefaultForDefaultLocation, long stockroomId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAvailableStock is not written yet");
	}

	@Override
	public long getAvailableStock(long plantId, boolean newUsed, long productId, long sizeId, int reqStatusId, boolean includeNewUsedDefaultSupplier, boolean defaultLocation, boolean allowNotDefaultForDefaultLocation, long stockroomId, int includeMovedIn, boolean includeMovedOut) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAvailableStock is not written yet");
	}

	@Override
	public ArrayList getPhysicalAndReservedStock(long plantId, boolean newUsed, long productId, long sizeId, int reqStatusId, boolean includeNewUsedDefaultSupplier, long stockroomId, long locationId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getPhysicalAndReservedStock is not written yet");
	}

	@Override
	public StockRoom getDefaultStockroomForReturnEmblem(long plantId, long sizeId, long productId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getDefaultStockroomForReturnEmblem is not written yet");
	}

	@Override
	public Long getTotalAvailableStock(long baseProductID, long sizeId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getTotalAvailableStock is not written yet");
	}

	@Override
	public StockRoom getStockRoomWithHighestPriorityForBusinessUnit(long businessUnitId) throws ServerArchipelException {
		// Priority 1 is the highest.
		return firstRow("select " + TABLE_COLUMNS + " from STOCKROOM where MANAGEDBYBU_ID = ? order by PRIORITY, STOCKROOM_ID", PDStockRoom::row, businessUnitId);
	}

	@Override
	public StockRoom getStockRoomWithHigherPriorityForWOL(long productId, long workstationId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getStockRoomWithHigherPriorityForWOL is not written yet");
	}

	@Override
	public ArrayList getAllStockRoomsServicedByUserGroupForCombo(long userGroupId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllStockRoomsServicedByUserGroupForCombo is not written yet");
	}

	@Override
	public ArrayList getAllStockRoomsServicedByUserGroupForCombo(long userGroupsId, BusinessUnit businessUnit) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllStockRoomsServicedByUserGroupForCombo is not written yet");
	}

	@Override
	public boolean getReservationForStock(long plantId, String newUsed, String productStyleCode, String productColorCode, String productSizeCode, int typeOfOrder, boolean filterAvailableStock, boolean newUsedDefaultSupplier, long suppliersId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getReservationForStock is not written yet");
	}

	@Override
	public StockQuantity decreaseUniqueStock(long stockQuantityId) throws ServerArchipelException {
		throw new UnsupportedOperationException("decreaseUniqueStock is not written yet");
	}

	@Override
	public StockQuantity decreaseUniqueStock(long stockQuantityId, boolean checkStockForRequests) throws ServerArchipelException {
		throw new UnsupportedOperationException("decreaseUniqueStock is not written yet");
	}

	@Override
	public ArrayList getProductsForProcessNonUniqueStock(long plantId, long uniqueItemsStockroomId, long afterProcessingSuppliersID, long suppliersId, String newUsed, String productStyleCode, String productColorCode, String productSizeCode, int typeOfOrder, boolean filterAvailableStock, boolean newUsedDefaultSupplier, long customerPurchaseOrderId, boolean forDemand, boolean filterExistingRequisitions, boolean filterExistingOrders, long plantLocationId, boolean referenceUniqueItems) throws ServerArchipelException {
		throw new UnsupportedOperationException("getProductsForProcessNonUniqueStock is not written yet");
	}

	@Override
	public ArrayList getAllStockRoomsServicedByOrManagedByBU(long plantId, BusinessUnit businessUnit) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllStockRoomsServicedByOrManagedByBU is not written yet");
	}

	@Override
	public boolean isValidLocation(long plantId, long locationId, long stockroomId, boolean newUsed, long customerPurchaseOrderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("isValidLocation is not written yet");
	}

	@Override
	public boolean isStoredInMultipleLocation(long productId, long stockRoomId) throws ServerArchipelException {
		throw new UnsupportedOperationException("isStoredInMultipleLocation is not written yet");
	}

	@Override
	public ArrayList getStockResForProcessNonUniqueStock(long plantId, long uniqueItemsStockroomId, long afterProcessingSuppliersID, long suppliersId, String newUsed, String productStyleCode, String productColorCode, String productSizeCode, int typeOfOrder, boolean filterAvailableStock, boolean newUsedDefaultSupplier, long customerPurchaseOrderId, boolean forDemand, boolean filterExistingRequisitions, boolean filterExistingOrders, long plantLocationId, boolean referenceUniqueItems) throws ServerArchipelException {
		throw new UnsupportedOperationException("getStockResForProcessNonUniqueStock is not written yet");
	}

	@Override
	public void removeLocationTypeStockroom(long assemblyProductId, long componentProductId) throws ServerArchipelException {
		throw new UnsupportedOperationException("removeLocationTypeStockroom is not written yet");
	}

	@Override
	public LocationTypePerStockroom getLocationTypeStockroom(long sizeId, long locationTypeFromScreen) throws ServerArchipelException {
		throw new UnsupportedOperationException("getLocationTypeStockroom is not written yet");
	}

	@Override
	public ArrayList getAvailableLocationTypesStockroom(long stockroomId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAvailableLocationTypesStockroom is not written yet");
	}

	@Override
	public ArrayList getAllLocationTypesPerStockroom(long sizeId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllLocationTypesPerStockroom is not written yet");
	}

	@Override
	public ArrayList getAllLocationTypesPerStockroom(long sizeId, boolean onlyShowLocations) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllLocationTypesPerStockroom is not written yet");
	}

	@Override
	public boolean isBUServicingStockroom(long stockroomId, long businessUnitId) throws ServerArchipelException {
		throw new UnsupportedOperationException("isBUServicingStockroom is not written yet");
	}

	@Override
	public long insertUpdateLocationType(PersistentObject msg, long selectedTransmitterId, boolean returnStatusFinal, boolean submitToCIG) throws ServerArchipelException {
		throw new UnsupportedOperationException("insertUpdateLocationType is not written yet");
	}

	@Override
	public ArrayList getAllLocationTypesStockroom(long stockroomId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllLocationTypesStockroom is not written yet");
	}

	@Override
	public boolean existDefectItemsInStock(long stockRoomId) throws ServerArchipelException {
		throw new UnsupportedOperationException("existDefectItemsInStock is not written yet");
	}

	@Override
	public boolean canDeleteStockRoomLocationType(long sizeId, long stockroomId) throws ServerArchipelException {
		throw new UnsupportedOperationException("canDeleteStockRoomLocationType is not written yet");
	}

	@Override
	public ArrayList getAllStockRoomsByPriorities(SelectionCriteria selectionCriteria, BusinessUnit businessUnit, boolean setIconForManagedBy) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllStockRoomsByPriorities is not written yet");
	}

	@Override
	public ArrayList getAllStockRoomsLinkedToPlantAndUserForCombo(String plantCode, String allowMixedProduct, long plantLocationId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllStockRoomsLinkedToPlantAndUserForCombo is not written yet");
	}

	@Override
	public StockValueDTO getProductValue(ArrayList sizes, long sizeId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getProductValue is not written yet");
	}

	@Override
	public StockValueDTO getProductValue(ArrayList sizes, long sizeId, boolean onlyOnStock) throws ServerArchipelException {
		throw new UnsupportedOperationException("getProductValue is not written yet");
	}

	@Override
	public long getTransitInOut(long productId, long sizeId, long stockroomId, long plantId, long typeOfOrdersId, boolean newUsed, boolean newUsedDefaultSupplier, int reqStatusRegistered, boolean includeNewUsed) throws ServerArchipelException {
		throw new UnsupportedOperationException("getTransitInOut is not written yet");
	}

	@Override
	public long getPicked(long productId, long sizeId, long stockroomId, long plantId, long filterAssemblingProductIdNotForPick, boolean newUsed, int reqStatusRegistered, boolean includeNewUsedDefaultSupplier) throws ServerArchipelException {
		throw new UnsupportedOperationException("getPicked is not written yet");
	}

	@Override
	public long getAllocations(long productId, long sizeId, long stockroomId, long plantId, long filterAssemblingProductIdNotForPick, boolean newUsed, boolean useForPOBoxId, boolean allPlants) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllocations is not written yet");
	}

	@Override
	public List<StockRoomSupplier> getAllSuppliers(long stockRoomId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllSuppliers is not written yet");
	}

	@Override
	public boolean isBUManagedByStockroom(long businessUnitId, long stockroomId) throws ServerArchipelException {
		return id("select STOCKROOM_ID from STOCKROOM where STOCKROOM_ID = ? and MANAGEDBYBU_ID = ?", stockroomId, businessUnitId) > 0;
	}

	@Override
	public String getStockroomPassword(long stockroomId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getStockroomPassword is not written yet");
	}

	@Override
	public ArrayList getAllStockRoomsLinkedToPlant(Plant plant, int value) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllStockRoomsLinkedToPlant is not written yet");
	}

	@Override
	public ArrayList getAllStockRoomsTOM(int typeOfMovements, long plantId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllStockRoomsTOM is not written yet");
	}

	@Override
	public StockRoom getDefaultStockroomForPLPC(long plantId, long customerPurchaseOrderId, long sizeId, long productId, long locationId, boolean newUsed) throws ServerArchipelException {
		throw new UnsupportedOperationException("getDefaultStockroomForPLPC is not written yet");
	}

	@Override
	public StockRoom getDefaultStockroomForPLPC(long plantId, long customerPurchaseOrderId, long sizeId, long productId, long locationId, boolean newUsed, long qualityGradeId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getDefaultStockroomForPLPC is not written yet");
	}

	@Override
	public ArrayList getAllStockRoomsServicedByBUForCustomerProduct(long plantId, long customerPurchaseOrderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllStockRoomsServicedByBUForCustomerProduct is not written yet");
	}

	@Override
	public StockRoom getCodeAndName(long userId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getCodeAndName is not written yet");
	}

	@Override
	public ArrayList getAllStockLabels(boolean newUsed, long stockroomId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllStockLabels is not written yet");
	}

	@Override
	public ArrayList<Long> getStockRoomPrintingStickers(boolean sizeId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getStockRoomPrintingStickers is not written yet");
	}

	@Override
	public void fillTable(long stockRoomId, long productId) throws ServerArchipelException {
		throw new UnsupportedOperationException("fillTable is not written yet");
	}

	@Override
	public void updateStockLabels(ArrayList deltaVector) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateStockLabels is not written yet");
	}

	@Override
	public ArrayList getEmptyStockLabels(boolean employeeId, long sizeId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getEmptyStockLabels is not written yet");
	}

	@Override
	public boolean isAutoPrintStockReceptionSticker(long poNumberId, String productCode, int qtyReceived, boolean printReception) throws ServerArchipelException {
		throw new UnsupportedOperationException("isAutoPrintStockReceptionSticker is not written yet");
	}

	@Override
	public long getPlantForStockroom(long stockRoomId) throws ServerArchipelException {
		return id("select PLANT_ID from STOCKROOM where STOCKROOM_ID = ?", stockRoomId);
	}

	@Override
	public long getMinCustomerLinkID() throws ServerArchipelException {
		throw new UnsupportedOperationException("getMinCustomerLinkID is not written yet");
	}

	@Override
	public ArrayList getAllStockRoomsManagedByBU(BusinessUnit businessUnit) throws ServerArchipelException {
		return rows("select " + TABLE_COLUMNS + " from STOCKROOM where MANAGEDBYBU_ID = ? order by CODE", PDStockRoom::row, businessUnit.getID());
	}

	@Override
	public boolean supplierProductDefined(long reservationsStockroomID, long customerOrderLineID) throws ServerArchipelException {
		throw new UnsupportedOperationException("supplierProductDefined is not written yet");
	}

	@Override
	public ArrayList<StockLabels> getAutoPrintPerStockroom(long stockroomId, String productCode) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAutoPrintPerStockroom is not written yet");
	}

	@Override
	public ArrayList getStockRoomAreaCodes(long locationTypeId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getStockRoomAreaCodes is not written yet");
	}

	@Override
	public long getDefaultStockRoomIDForPickListForPlant(long plantIDFromScreen,long plantID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getDefaultStockRoomIDForPickListForPlant is not written yet");
	}

	@Override
	public ArrayList getStockRoomsForPickListForPlant(long activePlantId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getStockRoomsForPickListForPlant is not written yet");
	}

	@Override
	public Workstation getPRGenLockingWorkstation(long stockroomId, long currentThreadId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getPRGenLockingWorkstation is not written yet");
	}

	@Override
	public void releaseStockRoomForPRGeneration(long stockroomId) throws ServerArchipelException {
		throw new UnsupportedOperationException("releaseStockRoomForPRGeneration is not written yet");
	}

	@Override
	public boolean isStockRegisterPicking(long stockroomId) throws ServerArchipelException {
		throw new UnsupportedOperationException("isStockRegisterPicking is not written yet");
	}

	@Override
	public ArrayList getProdPerStockRoomDefineSupp(long plantId, boolean newUsed, long locationTypeId, SelectionCriteria selectionCriteria, long defaultSupplierId, boolean useLocations) throws ServerArchipelException {
		throw new UnsupportedOperationException("getProdPerStockRoomDefineSupp is not written yet");
	}

	@Override
	public ArrayList getAllSizesPerStockPerNewUsedDefSupp(ArrayList locationTypeIds) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllSizesPerStockPerNewUsedDefSupp is not written yet");
	}

	@Override
	public boolean existsLowerGradeRequest(long plantId, boolean newUsed, long productId, long sizeId, int reqStatusId, boolean includeNewUsedDefaultSupplier, long stockroomId, long gradeId, ArrayList requirementStatus) throws ServerArchipelException {
		throw new UnsupportedOperationException("existsLowerGradeRequest is not written yet");
	}

	@Override
	public ArrayList<StockroomOOSActions> getAllStockroomOOSActions(long locationTypeId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllStockroomOOSActions is not written yet");
	}

	@Override
	public ArrayList getEmptyStockroomOOSActions(long locationTypeId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getEmptyStockroomOOSActions is not written yet");
	}

	@Override
	public ArrayList<OOSRestriction> getAllRestrictions(long sizeId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllRestrictions is not written yet");
	}

	@Override
	public void updateStockroomOOSActions(List stockroomOOSActions, boolean delete) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateStockroomOOSActions is not written yet");
	}

	@Override
	public void resetPOBoxQuantityCorrections(long stkRoomId) throws SQLException {
		throw new UnsupportedOperationException("resetPOBoxQuantityCorrections is not written yet");
	}

	@Override
	public void recalculatePrWoLinks() throws SQLException {
		throw new UnsupportedOperationException("recalculatePrWoLinks is not written yet");
	}

	@Override
	public double determineCurrentAveragePurchasePrice(long sizeId) throws SQLException {
		throw new UnsupportedOperationException("determineCurrentAveragePurchasePrice is not written yet");
	}

	@Override
	public long getStockroomOOSRestrictionForOOSAction(long stockRoomId, long stockRoomOOSActionsId) throws ServerArchipelException {
		// The restriction the stockroom sets for the out-of-stock action (2: restricted), -1 when it sets none.
		return id("select RESTRICTION from STOCKROOMOOSRESTRICTION where STOCKROOM_ID = ? and STOCKROOMOOSACTIONS_ID = ?",
				stockRoomId, stockRoomOOSActionsId);
	}

	@Override
	public long getStockroomLegalEntity(long orderingStockRoomId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getStockroomLegalEntity is not written yet");
	}

	@Override
	public DTOStockRoom getStockroomInfoForWOReplenishment(long stockRoomID) throws ServerArchipelException {
		// The business unit that manages the stockroom (ID and code) and whether back orders count as available.
		DTOStockRoom dto = firstRow("select SR.MANAGEDBYBU_ID, BU.CODE, NVL(SR.BACKORDERSINAVAILABLECALC, 0) from STOCKROOM SR "
				+ "left join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = SR.MANAGEDBYBU_ID where SR.STOCKROOM_ID = ?", rs -> {
					DTOStockRoom d = new DTOStockRoom();
					d.setManagedByBUID(rs.getLong(1));
					d.setBusinessUnitCode(rs.getString(2));
					d.setBackOrdersInAvailableCalc(rs.getInt(3));
					return d;
				}, stockRoomID);
		if (dto == null) {
			throw new ServerArchipelException("", "Stockroom " + stockRoomID + " not found");
		}
		return dto;
	}

	@Override
	public ArrayList<StockroomOOSActions> getAllStockroomOOSActionsWithoutAdvancedPurchasing(long sizeId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllStockroomOOSActionsWithoutAdvancedPurchasing is not written yet");
	}

	@Override
	public boolean hasCheckInLocation(long plantId, int extensionPath) throws ServerArchipelException {
		throw new UnsupportedOperationException("hasCheckInLocation is not written yet");
	}

	@Override
	public ArrayList loadStockRoomForScreen(StockRoom stkRm) throws ServerArchipelException {
		throw new UnsupportedOperationException("loadStockRoomForScreen is not written yet");
	}

	@Override
	public int getSupplyChainPerGradeCategory(long plantID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getSupplyChainPerGradeCategory is not written yet");
	}

	@Override
	public StockRoom getOrderingStockRoomForCustomer(long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getOrderingStockRoomForCustomer is not written yet");
	}

	@Override
	public DTOBusinessUnit getManagedByBUForStockRoom(long activeStockRoomId) throws ServerArchipelException {
		// The business unit that manages the stock room (ID -1 when none, so no user has rights on it).
		DTOBusinessUnit dto = firstRow("select BU.BUSINESSUNIT_ID, BU.CODE, BU.DESCRIPTION from STOCKROOM S, BUSINESSUNIT BU "
				+ "where S.STOCKROOM_ID = ? and BU.BUSINESSUNIT_ID = S.MANAGEDBYBU_ID", rs -> {
					DTOBusinessUnit d = new DTOBusinessUnit();
					d.setID(rs.getLong(1));
					d.setCode(rs.getString(2));
					d.setDescription(rs.getString(3));
					return d;
				}, activeStockRoomId);
		if (dto == null) {
			dto = new DTOBusinessUnit();
			dto.setID(-1);
		}
		return dto;
	}

	@Override
	public List<ProductPerStock> getAllSizesNotInStockPerNewUsedDefSuppForExistingProduct(long productId,long stockroomId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllSizesNotInStockPerNewUsedDefSuppForExistingProduct is not written yet");
	}

	@Override
	public long getStockRoomByCode(String stockroomCode) throws ServerArchipelException {
		return id("select STOCKROOM_ID from STOCKROOM where CODE = ?", stockroomCode);
	}

	@Override
	public List<Long> getAllStockRoomsManagedByBUPerPlant(long plantId) throws ServerArchipelException {
		return ids("select STOCKROOM_ID from STOCKROOM where PLANT_ID = ? and MANAGEDBYBU_ID is not null order by STOCKROOM_ID", plantId);
	}

	@Override
	public List<MSLStockRoomDTO> getAllStockroomsForMSL() throws ServerArchipelException {
		// Active stockrooms by code, for the mat shipment list app to choose from and to ship to.
		List<MSLStockRoomDTO> result = new ArrayList<>();
		for (StockRoom sr : rows("select " + TABLE_COLUMNS + " from STOCKROOM where ACTIVE is null or ACTIVE = 'Y' order by CODE", PDStockRoom::row)) {
			MSLStockRoomDTO dto = new MSLStockRoomDTO(sr.getID());
			dto.setName(sr.getName());
			result.add(dto);
		}
		return result;
	}

}
