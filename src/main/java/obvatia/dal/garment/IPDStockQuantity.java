/*
 * Declares the persistence contract for StockQuantity on top of IPersistenceDelegate. Read methods
 * return int counts or StockQuantity rows, and void methods change quantities for moves,
 * corrections, work orders and removals. Methods written without the public keyword are still
 * public, as is every interface method. Most methods signal failure with ServerArchipelException;
 * loadInfoIfExists declares plain Exception instead.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.StockQuantity;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.garment.DTOCheckinMonitor;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;

public interface IPDStockQuantity extends IPersistenceDelegate<StockQuantity> {

	/**
	 * Returns a primitive int count. The overload further down that takes (stockQuantityId,
	 * newUsed) returns a PersistentObject, so the two differ in both arguments and result type.
	 */
	public int getAvailableStockQuantity(long plantID, long locationTypeId, long sizeId, long stockroomId, boolean allowMulti, 
			long qualityGradeId, boolean forReservation, boolean returnEmblem) throws ServerArchipelException;

	public int getAvailableStockQuantityIfExists(long productId, long locationTypeId, long sizeId, long stockroomId, boolean allowMulti, 
			long qualityGradeId, boolean newUsedDefSupplier, boolean forReservation) throws ServerArchipelException;

	/**
	 * Shares its name with the two-argument overload below, which returns a StockQuantity rather
	 * than an int count.
	 */
	int getStockQuantityPerLocation(long plantID, long productId, long sizeId, long stockroomId, boolean newUsedDefaultSupplier, long customerId)
			throws ServerArchipelException;

	ArrayList getCollectionForCorrection(SelectionCriteria stockSelectionCriteria) throws ServerArchipelException;

	public void correctStockQty(StockQuantity stockQty) throws ServerArchipelException;

	/**
	 * Takes the quantity to reduce as a long, whereas the updateQtyNONUniqueSQ overloads take an
	 * int.
	 */
	void decreaseQtyNonUniqueForMoveStock(long stockQuantityId, long qtyToReduce) throws ServerArchipelException;
	
	void updateStockDifference(StockQuantity stockQuantity, long quantity) throws ServerArchipelException;

	int getAllStockQuantityPerLocation(long productId, long sizeId) throws ServerArchipelException;

	StockQuantity getStockQuantityPerFields(long productId, long locTypeId, long sizeId, long stockroomId, boolean defaultSupplier, long locationId, long qualityGradeId)
	throws ServerArchipelException;

	/**
	 * The caller supplies the timestamp as a java.sql.Date.
	 */
	public void processWorkOrderToMove(long sourceProductId, int qtyToMove, long plantId, long stockroomId, boolean newUsedDefaultSupplier, Date now)
			throws ServerArchipelException;

	void decreaseQtyUniqueOrNotUnique(long stockQuantityId, long productId, long stockroomId, boolean newUsedDefaultSupplier) throws ServerArchipelException;

	/**
	 * Returns void, so any result can reach the caller only through the passed
	 * StockReservationPerGrade or through stored data.
	 */
	void getSumQtyUniqueAndNonUnique(SelectionCriteria selectionCriteria, StockReservationPerGrade stockReservationPerGrade) throws ServerArchipelException;

	StockQuantity getStockQuantityInfoForPickingAssistant(long suggestedStockQtyID, long longOfCustomerTimeStamp) throws ServerArchipelException;

	StockReservationPerGrade getAvailableStockQuantityForEmblemReservations(long workOrderLineEmblemID) throws ServerArchipelException;

	boolean existAnotherStockQuantityForReservation(StockQuantity stockQuantity) throws ServerArchipelException;

	/**
	 * Returns a typed ArrayList<DTOCheckinMonitor>, so no casts are needed; the allPlants flag is
	 * passed alongside a single plantId.
	 */
	ArrayList<DTOCheckinMonitor> getCheckinMonitorLines(long receiptMovementClassId, boolean allPlants, long plantId) throws ServerArchipelException;

	StockQuantity getStockQuantityPerLocation(long locationId,long stockQuantityId) throws ServerArchipelException;

	public int getAvailableStockQuantityForMounting(long sizeID, long productID, int quantity, boolean newUsed, long qualityGradeID, boolean allowMixedProduct, 
			long plantID) throws ServerArchipelException;

	void removeStockQuantity(long stockQuantityId, long stockRoomId) throws ServerArchipelException;

	/**
	 * Of the two updateQtyNONUniqueSQ overloads, this one takes only the row id and an amount. The
	 * next one also takes a location id and the default-supplier flag.
	 */
	public void updateQtyNONUniqueSQ(long stockQuantityId, int qtyToReduce) throws ServerArchipelException;
	
	public void updateQtyNONUniqueSQ(long stockQuantityId, int stockQuantityQuantity, long locationId, boolean newUsedDefaultSupplier) throws ServerArchipelException;

	public void getOrCreateStockQuantityPerLocation(long workOrderId, long productId) throws ServerArchipelException;

	/**
	 * Declares plain Exception, so callers must catch or rethrow the broadest checked type. It
	 * returns void, so loaded values can only come back through the passed StockQuantity.
	 */
	public void loadInfoIfExists(StockQuantity stockQuantity) throws Exception;

	public void decreaseQtyNONUniqueSQ(long newUsedDefaultSupplier, long baseProductId, long sourceProductId) throws ServerArchipelException;

	/**
	 * Returns the base PersistentObject type, so callers cast it to the concrete class they
	 * expect.
	 */
	public PersistentObject getAvailableStockQuantity(long stockQuantityId, boolean newUsed) throws ServerArchipelException;

	public void deleteOldLocationFromStock(long locationID, long stockReservationPerGradeID, boolean isStoreNonUniqueQtyPerLocation)
			throws ServerArchipelException;

	public String checkStockroomForSQ(long stockReservationPerGradeID)  throws ServerArchipelException;

}
