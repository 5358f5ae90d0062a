/*
 * Splits a stock-room request into small remote steps. The caller first turns codes into IDs, runs
 * the checks, then looks up the reservation per grade and its quantity, and writes the change
 * last. The IDs found by the early steps are the inputs of the later ones, so the calls have to
 * come in that order. The void checks return nothing, so a ServerArchipelException is their only
 * way to reject a request.
 */
package obvatia.bl.webservices.rest;

import obvatia.bl.garment.StockQuantity;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockValueDTO;
import obvatia.exceptions.ServerArchipelException;

/**
 * The stock-room REST API as the web tier calls it through RemoteBridge: the checks of a request (StockRoomApiQuantityValidator) and the stock updates (StockRoomApiQuantityProcessor).
 */
public interface IStockRoomApiMgr extends IRestApiMgr {

	long getStockRoomID(String stockRoomCode) throws ServerArchipelException;

	void checkStockRoomUserRights(long stockRoomID) throws ServerArchipelException;

	/**
	 * Needs the stockRoomID from getStockRoomID; row, location and area name the spot within that
	 * room.
	 */
	long getStockRoomLocation(long stockRoomID, String stockroomRow, String stockroomLocation, String stockroomArea) throws ServerArchipelException;

	long getProductID(String productCode) throws ServerArchipelException;

	void checkProductRecordPassiveStock(long productID) throws ServerArchipelException;

	long getSizeDefinitionID(String sizeCode) throws ServerArchipelException;

	void checkExistsProductSize(long productID, long sizeDefinitionID) throws ServerArchipelException;

	long getQualityGradeID(String qualityGradeCode) throws ServerArchipelException;

	long getReasonCodeIDForStockInventory() throws ServerArchipelException;

	void checkStockQuantity(long stockQuantityNew) throws ServerArchipelException;

	void checkNegativeStockQuantity(long stockQuantityNew) throws ServerArchipelException;

	/**
	 * Takes the four IDs resolved above; its result is the srg key for the quantity read and
	 * update below.
	 */
	StockReservationPerGrade getStockReservationPerGrade(long stockRoomID, long productID, long sizeDefinitionID, long qualityGradeID) throws ServerArchipelException;

	StockQuantity getStockQuantity(long stockRoomLocationID, StockReservationPerGrade srg) throws ServerArchipelException;

	RestApiStatusCode updateNonUniqueStockQuantity(long quantity, long stockRoomLocationID, StockReservationPerGrade srg, boolean updateExistingStockQuantity) throws ServerArchipelException;

	StockValueDTO getStockValue(long stockReservationPerGradeID) throws ServerArchipelException;

	RestApiStatusCode processStockDefinitionPerItem(long stockRoomID, long productID, long sizeDefinitionID, long minimumStockQuantityNew) throws ServerArchipelException;
}
