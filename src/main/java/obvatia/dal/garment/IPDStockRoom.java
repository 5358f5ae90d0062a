/*
 * Declares the persistence contract for StockRoom on top of IPersistenceDelegate. It covers stock
 * figures per stockroom and location, and stockroom lists for combos and screens filtered by
 * business unit, user group or plant. It also covers location types, suppliers, stock labels,
 * out-of-service actions and restrictions, and the lock held for PR generation. Most reads return
 * a raw ArrayList or PersistentObject, so callers cast the elements. Most methods throw
 * ServerArchipelException; resetPOBoxQuantityCorrections, recalculatePrWoLinks and
 * determineCurrentAveragePurchasePrice throw SQLException instead.
 */
package obvatia.dal.garment;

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
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.msl.MSLStockRoomDTO;
import obvatia.dto.plant.DTOBusinessUnit;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public interface IPDStockRoom extends IPersistenceDelegate<StockRoom> 
{

	/**
	 * getProdPerStockRoomDefineSupp further down takes the same arguments, with a
	 * defaultSupplierId added before useLocations.
	 */
	public ArrayList getAllProductsPerStockRoom(long plantId, boolean newUsed, long locationTypeId, SelectionCriteria selectionCriteria, boolean useLocations) throws ServerArchipelException;
	/**
	 * Returns a single PersistentObject for one product, where the method above returns a list.
	 */
	public PersistentObject getProductPerStockRoom(long plantId, boolean newUsed, long locationTypeId, long productId) throws ServerArchipelException;
	public ArrayList getAllSizesPerStockRoom(ArrayList locationTypeIds, boolean newUsed) throws ServerArchipelException;
	/**
	 * Returns a primitive long, whereas getTotalAvailableStock returns a boxed Long.
	 */
	public long getActualStock(long plantId, long productId, long sizeId, long locationTypeId, boolean newUsed, boolean newUsedDefaultSupplier) throws ServerArchipelException;
	public long getActualStockPerStandardLocation(long locationID, long productID, boolean newUsed, long sizeID) throws ServerArchipelException;
	public ArrayList getAllStockRoomsServiceOneBUForCombo(BusinessUnit businessUnit) throws ServerArchipelException;
	public ArrayList getAllStockRoomsServicedByUserGroupAndStockroomForCombo(long userGroupId, long stockroomId) throws ServerArchipelException;
	/**
	 * Returns a typed ArrayList<StockRoom>, unlike the raw lists of the other combo methods. The
	 * returnAll and withAlias flags come straight from the caller.
	 */
	public ArrayList<StockRoom> getAllStockRoomsServicedByBUForCombo(BusinessUnit businessUnit, boolean returnAll, boolean withAlias) throws ServerArchipelException;
	public String getStockType(long locationTypeId) throws ServerArchipelException;
	
	public void removeSupplier(long stockroomId, long supplierId) throws ServerArchipelException;
	
	/**
	 * Returns an int rather than a boolean, unlike canDeleteStockRoomLocationType, so callers
	 * compare the number instead of testing a flag.
	 */
	public int canDeleteStockRoomSupplier(long stockroomId, long supplierId) throws ServerArchipelException;
	
	public ArrayList getStockRoomSuppliersPerProduct(long locationTypeId, long productId) throws ServerArchipelException;
	
	/**
	 * The second overload keeps these nine parameters and adds includeMovedIn as an int and
	 * includeMovedOut as a boolean.
	 */
	public long getAvailableStock(long plantId, boolean newUsed, long productId, long sizeId, int reqStatusId, boolean includeNewUsedDefaultSupplier, boolean defaultLocation, boolean allowNotDefaultForDefaultLocation, long stockroomId) throws ServerArchipelException;
	
	public long getAvailableStock(long plantId, boolean newUsed, long productId, long sizeId, int reqStatusId, boolean includeNewUsedDefaultSupplier, boolean defaultLocation, boolean allowNotDefaultForDefaultLocation, long stockroomId, int includeMovedIn, boolean includeMovedOut) throws ServerArchipelException;

	/**
	 * Takes the same leading filters as getAvailableStock, adds a location id, and returns a raw
	 * ArrayList instead of a single long.
	 */
	public ArrayList getPhysicalAndReservedStock(long plantId, boolean newUsed, long productId, long sizeId, int reqStatusId, boolean includeNewUsedDefaultSupplier, 
			long stockroomId, long locationId) throws ServerArchipelException;
	
	public StockRoom getDefaultStockroomForReturnEmblem(long plantId, long sizeId, long productId) throws ServerArchipelException;
	
	/**
	 * Returns a boxed Long, so unboxing a null result into a long would throw
	 * NullPointerException.
	 */
	public Long getTotalAvailableStock(long baseProductID, long sizeId) throws ServerArchipelException;
	public StockRoom getStockRoomWithHighestPriorityForBusinessUnit(long businessUnitId) throws ServerArchipelException;
	public StockRoom getStockRoomWithHigherPriorityForWOL(long productId, long workstationId) throws ServerArchipelException;
	public ArrayList getAllStockRoomsServicedByUserGroupForCombo(long userGroupId) throws ServerArchipelException;
	public ArrayList getAllStockRoomsServicedByUserGroupForCombo(long userGroupsId, BusinessUnit businessUnit) throws ServerArchipelException;
	/**
	 * Returns only a boolean, while taking the same String code filters as the move-stock queries
	 * of IPDStockReservationPerGrade.
	 */
	public boolean getReservationForStock(long plantId, String newUsed, String productStyleCode, String productColorCode, String productSizeCode, int typeOfOrder, boolean filterAvailableStock, boolean newUsedDefaultSupplier, long suppliersId) throws ServerArchipelException;
	
	/**
	 * The one-argument form leaves out checkStockForRequests; both forms return a StockQuantity.
	 */
	public StockQuantity decreaseUniqueStock(long uniqueItemID) throws ServerArchipelException;

	public StockQuantity decreaseUniqueStock(long uniqueItemID, boolean checkStockForRequests) throws ServerArchipelException;

	/**
	 * Takes seventeen arguments in this order: from and to stockroom ids, from and to location
	 * ids, and min and max product and size codes. These are followed by stockGrade, the customer
	 * flags and number, an overflow flag, the change-to customer flags and number, and
	 * nonUniquePerLocation.
	 */
	public ArrayList getProductsForProcessNonUniqueStock(long fromStockRoomID, 	long toStockRoomID, long fromLocationID, long toLocationID, String minProductCode, String maxProductCode, 	String minSizeCode, String maxSizeCode, int stockGrade, 	boolean customerRelated, boolean customerOwned, long customerNumber, boolean overflowLocation, boolean changeCustomerRelated, boolean changeCustomerOwned, long changeCustomerNumber, boolean nonUniquePerLocation) throws ServerArchipelException;

	ArrayList getAllStockRoomsServicedByOrManagedByBU(long plantId,
			BusinessUnit businessUnit) throws ServerArchipelException;

	boolean isValidLocation(long productID, long sizeID, long locationID, boolean customerRelated, long customerNumber) throws ServerArchipelException;

	boolean isStoredInMultipleLocation(long productId, long sizeId) throws ServerArchipelException;

	/**
	 * Has the same seventeen parameters as getProductsForProcessNonUniqueStock, so only the method
	 * name tells the two calls apart.
	 */
	public ArrayList getStockResForProcessNonUniqueStock(long fromStockRoomID, 	long toStockRoomID, long fromLocationID, long toLocationID, String minProductCode, String maxProductCode, 	String minSizeCode, String maxSizeCode, int stockGrade, 	boolean customerRelated, boolean customerOwned, long customerNumber, boolean overflowLocation, boolean changeCustomerRelated, boolean changeCustomerOwned, long changeCustomerNumber, boolean nonUniquePerLocation) throws ServerArchipelException;

	public void removeLocationTypeStockroom(long assemblyProductId, long componentProductId) throws ServerArchipelException;

	public LocationTypePerStockroom getLocationTypeStockroom(long sizeId, long locationTypeFromScreen) throws ServerArchipelException;

	public ArrayList getAvailableLocationTypesStockroom(long stockroomId) throws ServerArchipelException;

	public ArrayList getAllLocationTypesPerStockroom(long sizeId) throws ServerArchipelException;

	/**
	 * The one-argument overload above has no onlyShowLocations flag.
	 */
	public ArrayList getAllLocationTypesPerStockroom(long sizeId, boolean onlyShowLocations) throws ServerArchipelException;

	public boolean isBUServicingStockroom(long stockroomId, long businessUnitId) throws ServerArchipelException;

	/**
	 * Takes the record as a base PersistentObject and returns a long. The returnStatusFinal and
	 * submitToCIG flags are passed in by the caller.
	 */
	public long insertUpdateLocationType(PersistentObject msg, long selectedTransmitterId, boolean returnStatusFinal, boolean submitToCIG) throws ServerArchipelException;

	public ArrayList getAllLocationTypesStockroom(long stockroomId) throws ServerArchipelException;

	public boolean existDefectItemsInStock(long stockRoomId) throws ServerArchipelException;

	public boolean canDeleteStockRoomLocationType(long sizeId, long stockroomId) throws ServerArchipelException;

	public ArrayList getAllStockRoomsByPriorities(SelectionCriteria selectionCriteria, BusinessUnit businessUnit, boolean setIconForManagedBy) throws ServerArchipelException;

	public ArrayList getAllStockRoomsLinkedToPlantAndUserForCombo(String plantCode, String allowMixedProduct, long plantLocationId) throws ServerArchipelException;

	public StockValueDTO getProductValue(ArrayList sizes, long sizeId) throws ServerArchipelException;

	public StockValueDTO getProductValue(ArrayList sizes, long sizeId, boolean onlyOnStock) throws ServerArchipelException;

	/**
	 * Takes nine arguments, including uniquelyCoded as an int and both the newUsedDefaultSupplier
	 * and includeNewUsed flags.
	 */
	public long getTransitInOut(long stockRoomID, long customerID, long productID, long sizeID, long gradeID, boolean newUsed, boolean newUsedDefaultSupplier, int uniquelyCoded, boolean includeNewUsed) throws ServerArchipelException;

	/**
	 * getPicked and getAllocations differ in their later flags, so the two argument lists cannot be
	 * shared.
	 */
	public long getPicked(long stockRoomID, long customerID, long productID, long sizeID, long gradeID, boolean newUsed, int uniquelyCoded, boolean includeNewUsedDefaultSupplier) throws ServerArchipelException;
	
	/**
	 * Unlike getPicked, the argument list starts with product, size, stockroom and plant ids and
	 * ends with the useForPOBoxId and allPlants flags.
	 */
	public long getAllocations(long productId, long sizeId, long stockroomId, long plantId, long filterAssemblingProductIdNotForPick, boolean newUsed, 
			boolean useForPOBoxId, boolean allPlants) throws ServerArchipelException;

	/**
	 * Returns a typed List<StockRoomSupplier>, so no casts are needed.
	 */
	public List<StockRoomSupplier> getAllSuppliers(long stockRoomId) throws ServerArchipelException;

	public boolean isBUManagedByStockroom(long businessUnitId, long stockroomId) throws ServerArchipelException;

	public String getStockroomPassword(long stockroomId) throws ServerArchipelException;

	public ArrayList getAllStockRoomsLinkedToPlant(Plant plant, int value) throws ServerArchipelException;
	
	public ArrayList getAllStockRoomsTOM(int typeOfMovements, long plantId) throws ServerArchipelException;
	
	public StockRoom getDefaultStockroomForPLPC(long customerID, long productID, long sizeID, long finishingMethodID, long reasonCodeID, boolean newUsed) throws ServerArchipelException;
	
	/**
	 * Takes the same six arguments as the overload above and adds a businessUnitID.
	 */
	public StockRoom getDefaultStockroomForPLPC(long customerID, long productID, long sizeID, long finishingMethodID, long reasonCodeID, boolean newUsed, long businessUnitID) throws ServerArchipelException;
	
	public ArrayList getAllStockRoomsServicedByBUForCustomerProduct(long plantId, long customerPurchaseOrderId) throws ServerArchipelException;

	public StockRoom getCodeAndName(long userId) throws ServerArchipelException;

	public ArrayList getAllStockLabels(boolean newUsed, long stockroomId) throws ServerArchipelException;

	public ArrayList<Long> getStockRoomPrintingStickers(boolean sizeId)	throws ServerArchipelException;

	public void fillTable(long productID, long stockRoomID) throws ServerArchipelException;

	public void updateStockLabels(ArrayList deltaVector) throws ServerArchipelException;

	public ArrayList getEmptyStockLabels(boolean employeeId, long sizeId) throws ServerArchipelException;

	public boolean isAutoPrintStockReceptionSticker(long poNumberId, String productCode, int qtyReceived, boolean printReception) throws ServerArchipelException;

	public long getPlantForStockroom(long stockRoomId) throws ServerArchipelException;

	public long getMinCustomerLinkID() throws ServerArchipelException;

	public ArrayList getAllStockRoomsManagedByBU(BusinessUnit businessUnit) throws ServerArchipelException;

	public boolean supplierProductDefined(long reservationsStockroomID, long customerOrderLineID) throws ServerArchipelException;

	public ArrayList<StockLabels> getAutoPrintPerStockroom(long stockroomId, String productCode) throws ServerArchipelException;

	public ArrayList getStockRoomAreaCodes(long locationTypeId)throws ServerArchipelException;

	/**
	 * Takes two plant ids, one from the screen and one passed as plantID, and returns a stockroom
	 * id as a primitive long.
	 */
	public long getDefaultStockRoomIDForPickListForPlant(long plantIDFromScreen,long plantID) throws ServerArchipelException;

	public ArrayList getStockRoomsForPickListForPlant(long activePlantId) throws ServerArchipelException;

	/**
	 * The caller passes its own workstation id. The returned Workstation identifies the holder of
	 * the PR generation lock.
	 */
	public Workstation getPRGenLockingWorkstation(long stockroomId, long workstationId) throws ServerArchipelException;

	/**
	 * Takes only the stockroom id, unlike getPRGenLockingWorkstation, which also takes the
	 * caller's workstation id.
	 */
	public void releaseStockRoomForPRGeneration(long stockroomId)throws ServerArchipelException;

	public boolean isStockRegisterPicking(long stockroomId) throws ServerArchipelException;
	
	public ArrayList getProdPerStockRoomDefineSupp(long plantId, boolean newUsed, long locationTypeId, SelectionCriteria selectionCriteria, long defaultSupplierId, boolean useLocations) throws ServerArchipelException;

	public ArrayList getAllSizesPerStockPerNewUsedDefSupp(ArrayList locationTypeIds) throws ServerArchipelException;

	/**
	 * Adds a grade id and a raw ArrayList of requirement statuses to the getAvailableStock
	 * filters, and returns only a boolean.
	 */
	public boolean existsLowerGradeRequest(long plantId, boolean newUsed, long productId, long sizeId, int reqStatusId, boolean includeNewUsedDefaultSupplier, long stockroomId, 
			long gradeId, ArrayList requirementStatus) throws ServerArchipelException;
	
	/**
	 * Returns a typed list, whereas getEmptyStockroomOOSActions below returns a raw ArrayList for
	 * the same location type id.
	 */
	public ArrayList<StockroomOOSActions> getAllStockroomOOSActions(long locationTypeId) throws ServerArchipelException;

	public ArrayList getEmptyStockroomOOSActions(long locationTypeId) throws ServerArchipelException;

	public ArrayList<OOSRestriction> getAllRestrictions(long sizeId) throws ServerArchipelException;
	
	/**
	 * Takes a raw List together with a delete flag in a single call.
	 */
	public void updateStockroomOOSActions(List stockroomOOSActions, boolean delete) throws ServerArchipelException;

	/**
	 * Throws SQLException, as do the next two methods, so callers need handling separate from
	 * ServerArchipelException.
	 */
	public void resetPOBoxQuantityCorrections(long stkRoomId) throws SQLException;

	public void recalculatePrWoLinks() throws SQLException;

	/**
	 * Returns a double for one stockroom reservation id.
	 */
	public double determineCurrentAveragePurchasePrice(long srgID) throws SQLException;

	public long getStockroomOOSRestrictionForOOSAction(long productId, long stockRoomOOSActionsId) throws ServerArchipelException;

	public long getStockroomLegalEntity(long orderingStockRoomId) throws ServerArchipelException;

	public DTOStockRoom getStockroomInfoForWOReplenishment(long activePlantID) throws ServerArchipelException;
	
	public ArrayList<StockroomOOSActions> getAllStockroomOOSActionsWithoutAdvancedPurchasing(long sizeId) throws ServerArchipelException;

	public boolean hasCheckInLocation(long plantId, int extensionPath) throws ServerArchipelException;

	public ArrayList loadStockRoomForScreen(StockRoom stkRm) throws ServerArchipelException;

	public int getSupplyChainPerGradeCategory(long plantID) throws ServerArchipelException;

	public StockRoom getOrderingStockRoomForCustomer(long customerId) throws ServerArchipelException;
	
	public DTOBusinessUnit getManagedByBUForStockRoom(long activeStockRoomId) throws ServerArchipelException;
	
	/**
	 * Returns a typed List<ProductPerStock> for one product in one stockroom.
	 */
	public List<ProductPerStock> getAllSizesNotInStockPerNewUsedDefSuppForExistingProduct(long productId,long stockroomId) throws ServerArchipelException; 

	/**
	 * Looks up by String code and returns the id as a primitive long.
	 */
	public long getStockRoomByCode(String stockroomCode)throws ServerArchipelException;

	public List<Long> getAllStockRoomsManagedByBUPerPlant(long plantId)throws ServerArchipelException;

	/**
	 * Takes no arguments and returns typed MSLStockRoomDTO objects.
	 */
	public List<MSLStockRoomDTO> getAllStockroomsForMSL()throws ServerArchipelException;
}
