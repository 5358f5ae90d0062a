/*
 * Declares the persistence contract for StockReservationPerGrade on top of IPersistenceDelegate.
 * It covers overloaded reads of reserved sizes and collections, updates of ordered, reserved and
 * non-unique quantities, and quantity figures for purchasing and replenishment. Most reads return
 * a raw ArrayList or PersistentObject, leaving element types to the caller's casts. Most methods
 * throw ServerArchipelException, but getQuantityOrdered and getQuantityToOrder throw SQLException,
 * so their callers handle a different checked exception.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.DTOStockReservationPerGradeForReplenishment;
import obvatia.bl.garment.OOSRestriction;
import obvatia.bl.garment.PurchaseRequisition;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.SrpgApparelCenter;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.SQLException;
import java.util.ArrayList;

public interface IPDStockReservationPerGrade extends
		IPersistenceDelegate<StockReservationPerGrade> {

	public int getAvailableNUQuantityForWO(long baseProductID) throws ServerArchipelException;

	/**
	 * The five getSizesReserved overloads are told apart only by argument count and type. This one
	 * and the next two differ by a trailing forProducts flag, then by quality grade and size ids,
	 * then by an added includeStockOnOrder flag.
	 */
	public ArrayList getSizesReserved(long plantID, long productID,
			boolean newUsed, long locationTypeID, boolean includeQuality, boolean forProducts) throws ServerArchipelException;

	public ArrayList getSizesReserved(long plantID, long productID,
			boolean newUsed, long locationTypeID, boolean includeQuality, long qualityGradeID, long sizeID) throws ServerArchipelException;

	public ArrayList getSizesReserved(long plantID, long productID,
			boolean newUsed, long locationTypeID, boolean includeQuality, long qualityGradeID, long sizeID, boolean includeStockOnOrder) throws ServerArchipelException;

	/**
	 * These two overloads put a SelectionCriteria first. The second also narrows by customer
	 * purchase order and size, and both end with forOrders.
	 */
	public ArrayList getSizesReserved(SelectionCriteria normalSelectionCriteria, long plantID, long productID, boolean newUsed, 
			long locationTypeID, boolean newUsedDefaultSupplier, boolean forOrders) throws ServerArchipelException;

	public ArrayList getSizesReserved(SelectionCriteria selectionCriteria, long plantID, long productID, boolean newUsed, 
			long locationTypeID, boolean newUsedDefaultSupplier, long customerPurchaseOrderId, long sizeID, boolean forOrders) throws ServerArchipelException;

	/**
	 * Three getCollection overloads grow by one trailing boolean each: returnArrayList, then
	 * returnPossibleOrder, then forPurchasing. A fourth further down takes a different set of
	 * booleans plus an ArrayList of ids, so positional booleans must be checked against the exact
	 * overload called.
	 */
	public ArrayList getCollection(SelectionCriteria selectionCrieria, boolean returnArrayList) throws ServerArchipelException;

	public ArrayList getCollection(SelectionCriteria selectionCrieria, boolean returnArrayList, boolean returnPossibleOrder) throws ServerArchipelException;

	/**
	 * Product, colour and size filters arrive as String codes and newUsed arrives as a String, not
	 * as ids and a boolean as in the methods above.
	 */
	public ArrayList getAllProductsForMoveStockWithinStockroom(long plantId, String newUsed,
			String productStyleCode, String productColorCode, String productSizeCode, int typeOfOrder, boolean filterAvailableStock,
			boolean newUsedDefaultSupplier, long stockroomId) throws ServerArchipelException;

	/**
	 * Unlike getAllProductsForMoveStockWithinStockroom, this also takes a supplier's stockroom id,
	 * a supplier id, a flag to process only products with a reservation, and a raw ArrayList of
	 * products.
	 */
	public ArrayList getCollectionForMoveStockWithinStockroomProcess(long plantId, long suppliersStockroomId,
			String newUsed, String productStyleCode, String productColorCode,
			String productSizeCode, int typeOfOrder, boolean filterAvailableStock,
			boolean newUsedDefaultSupplier, long suppliersId, boolean processOnlyProductsWithReservation, ArrayList products) throws ServerArchipelException;

	public ArrayList getProductsInStockForGrid(SelectionCriteria criteria) throws ServerArchipelException;

	public ArrayList getStockReservationPerGradeForApparelCenter(ArrayList stockroomsPermittedForPlant, int typeOfDemandAndSupply) throws ServerArchipelException;

	public int getProductPercentageForSRPG(long stockReservationPerGradeId) throws ServerArchipelException;

	/**
	 * The second overload adds an ordersProcessed count alongside ordersInProcess; both overloads
	 * take the added flag.
	 */
	public void updateQtyOrderedDirectIssue(long stockReservationID,
			int ordersInProcess, boolean added) throws ServerArchipelException;

	public void updateQtyOrderedDirectIssue(long stockReservationID,
			int ordersInProcess, int ordersProcessed, boolean added) throws ServerArchipelException;

	/**
	 * Returns a PersistentObject that callers cast. The two-argument overload further down looks
	 * up by product and plant only.
	 */
	public PersistentObject getStockReservationPerGrade(long sizeID,	long productID, long plantID, boolean allowMultipleProductForProcessingMultipleItems, long typeOfOrdersId, long qualityGradeId) throws ServerArchipelException;

	public void updateQtyNONUniqueReserved(long stockReservationPerGradeId,	long qtyIndicatedToBeReserved, long physicalOnStock) throws ServerArchipelException;

	public void updateQtyOrdered(long stockReservationId, int qtyToRegister, boolean decrease) throws ServerArchipelException;


	public void checkTimestampNoLocking(PersistentObject object)
			throws ServerArchipelException;

	public void updateQtyNONUnique(long stockReservationPerGradeId, int quantity) throws ServerArchipelException;

	/**
	 * Takes exactly the same parameter list as getMixedStockReservationsPerGradePerLocation below,
	 * so a call compiles against either name.
	 */
	public ArrayList getMixedStockReservationsPerGrade(long productId,
			long baseProductID, long sizeId, boolean newUsed,
			boolean includeNewUsedDefaultSupplier, long activePlantID, int quantity,
			long qualityGradeId, boolean allowMultipleProductsInStock, long mainProductId) throws ServerArchipelException;

	public ArrayList getMixedStockReservationsPerGradePerLocation(long productId,
			long baseProductID, long sizeId, boolean newUsed,
			boolean includeNewUsedDefaultSupplier, long activePlantID, int quantity,
			long qualityGradeId, boolean allowMultipleProductsInStock, long mainProductId) throws ServerArchipelException;

	/**
	 * Returns a long, while getAvailableNUQuantityForWO above returns an int.
	 */
	public long getNUQuantityOnStock(long typeOfOrdersId, long productId, long qualityGradeId, int quantityToCheck,
			long sizeId, boolean newUsed, long plantID) throws ServerArchipelException;

	StockReservationPerGrade getStockReservationPerGradeFirstLocation(long plantID,	long productId) throws ServerArchipelException;

	ArrayList<SrpgApparelCenter> getStockReservationPerGradeForPickedOrdersAC( ArrayList<Long> reservationPerGradeIds) throws ServerArchipelException;

	/**
	 * Both lookups take only the reservation id and return a QualityGrade and a SizeDefinition
	 * respectively.
	 */
	public QualityGrade getSRGQuality(long stockReservationPerGradeId) throws ServerArchipelException;
	public SizeDefinition getSRGSize(long stockReservationPerGradeId) throws ServerArchipelException;
	
	public ArrayList getCollection(SelectionCriteria selectionCriteria, boolean returnArrayList, boolean returnPossibleOrder, boolean forPurchasing) throws ServerArchipelException;

	/**
	 * The external variant takes displayAll and includeStockroomWithNoLocations flags that the
	 * internal variant below does not.
	 */
	public ArrayList getSDIListForPurchasingExternal(int typeOfDemandAndSupply, long plantId, 
		int typeOfRegisterSDI, int registryTypeUnique, boolean displayAll,	SelectionCriteria selectionCriteria, boolean	includeStockroomWithNoLocations) throws ServerArchipelException ;

	public ArrayList getSDIListForPurchasingInternal(int typeOfDemandAndSupply, long plantId, 
			int typeOfRegisterSDI, int registryTypeUnique,	SelectionCriteria selectionCriteria) throws ServerArchipelException;

	public ArrayList getCollection(SelectionCriteria selectionCriteria, boolean singleStyle, boolean selectedStyles, boolean newUsedDefaultSuppliers, ArrayList addedIds) throws ServerArchipelException;

	/**
	 * newUsed is a boxed Boolean, so null can be passed. If an implementation unboxes it, a null
	 * value throws NullPointerException.
	 */
	boolean checkOutOfService(long productId, long sizeId, long stockRoomId, 	long locationTypeId, Boolean newUsed, long qualityGradeId) throws ServerArchipelException;

	/**
	 * Takes the same arguments as checkOutOfService plus oosActionFilter, and returns the
	 * OOSRestriction itself instead of a boolean.
	 */
	OOSRestriction getRestrictionForOOSAction(long productId, 
			long sizeId, long stockRoomId, long locationTypeId,	Boolean newUsed, long qualityGradeId, long oosActionFilter) throws ServerArchipelException;

	public PersistentObject getStockReservationPerGrade(long productId, long activePlantID)
			throws ServerArchipelException;

	/**
	 * These three methods share int and boolean parameters in differing orders.
	 * getQtyReservedAlreadyOrdered puts the purchase-order type first and the demand-and-supply
	 * type last, and getPhysicalOnStock does the reverse, so arguments must be matched by position
	 * for each method.
	 */
	public long getQtyReserved(StockReservationPerGrade stockReservationPerGrade, int quantity, boolean newReceived, int typeOfDemandAndSupply) throws ServerArchipelException;
	public long getQtyReservedAlreadyOrdered(StockReservationPerGrade stockReservationPerGrade, int typeOfDemandAndSupplyPurchaseOrder, boolean all, int typeOfDemandAndSupply) throws ServerArchipelException;
	public long getPhysicalOnStock(StockReservationPerGrade stockReservationPerGrade, int typeOfDemandAndSupply, boolean all, int typeOfDemandAndSupplyPurchaseOrder) throws ServerArchipelException;


	/**
	 * Throws SQLException rather than ServerArchipelException. It takes the StockDefinitionPerItem
	 * and the StockReservationPerGrade together with separate product, size, color and plant ids.
	 */
	public long getQuantityOrdered(StockDefinitionPerItem stockDefinitionPerItem, StockReservationPerGrade stockReservationPerGrade,
			long confirmed, long productId, long sizeId, long color,
			long activePlantID) throws SQLException;

	public long getQuantityToOrder(StockDefinitionPerItem stockDefinitionPerItem, StockReservationPerGrade stockReservationPerGrade) throws SQLException;

	/**
	 * Returns a typed list of DTOStockReservationPerGradeForReplenishment, so no casts are needed.
	 */
	public ArrayList<DTOStockReservationPerGradeForReplenishment> getSRGListForWOReplenishment(long supplierBusinessUnitId, int quantity, boolean single) throws ServerArchipelException;

	public StockReservationPerGrade createSRGForPurchaseRequisition(StockDefinitionPerItem sdi, PurchaseRequisition purchaseRequisition) throws ServerArchipelException;
}
