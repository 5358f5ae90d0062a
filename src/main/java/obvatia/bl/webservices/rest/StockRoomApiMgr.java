/*
 * Answers the stock-room REST steps by handing each one to one of two beans, fetched from
 * Main.getBean on every call. StockRoomApiQuantityValidator handles the lookups and checks.
 * StockRoomApiQuantityProcessor handles the reservation, quantity and value reads and the two
 * writes. The class-level @AbsTransactional covers every call, and only
 * updateNonUniqueStockQuantity and processStockDefinitionPerItem add doCommit = true. The server
 * check and the request log are inherited from RestApiMgr.
 */
package obvatia.bl.webservices.rest;

import obvatia.bl.Main;
import obvatia.bl.garment.StockQuantity;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockValueDTO;
import obvatia.dal.AbsTransactional;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * The start of the stock-room REST API's calls: each runs the validator or the processor in a transaction of the call.
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class StockRoomApiMgr extends RestApiMgr implements IStockRoomApiMgr {

	/**
	 * Turns a code into an ID as the first step of a request; that ID feeds the rights check and
	 * the location lookup.
	 */
	@Override
	public long getStockRoomID(String stockRoomCode) throws ServerArchipelException {
		return Main.getBean(StockRoomApiQuantityValidator.class).getStockRoomID(stockRoomCode);
	}

	/**
	 * Returns nothing, so the request either passes or is rejected with ServerArchipelException.
	 */
	@Override
	public void checkStockRoomUserRights(long stockRoomID) throws ServerArchipelException {
		Main.getBean(StockRoomApiQuantityValidator.class).checkStockRoomUserRights(stockRoomID);
	}

	@Override
	public long getStockRoomLocation(long stockRoomID, String stockroomRow, String stockroomLocation, String stockroomArea) throws ServerArchipelException {
		return Main.getBean(StockRoomApiQuantityValidator.class).getStockRoomLocation(stockRoomID, stockroomRow, stockroomLocation, stockroomArea);
	}

	@Override
	public long getProductID(String productCode) throws ServerArchipelException {
		return Main.getBean(StockRoomApiQuantityValidator.class).getProductID(productCode);
	}

	/**
	 * Works on the product ID from getProductID.
	 */
	@Override
	public void checkProductRecordPassiveStock(long productID) throws ServerArchipelException {
		Main.getBean(StockRoomApiQuantityValidator.class).checkProductRecordPassiveStock(productID);
	}

	@Override
	public long getSizeDefinitionID(String sizeCode) throws ServerArchipelException {
		return Main.getBean(StockRoomApiQuantityValidator.class).getSizeDefinitionID(sizeCode);
	}

	/**
	 * Checks the pair of IDs found by getProductID and getSizeDefinitionID.
	 */
	@Override
	public void checkExistsProductSize(long productID, long sizeDefinitionID) throws ServerArchipelException {
		Main.getBean(StockRoomApiQuantityValidator.class).checkExistsProductSize(productID, sizeDefinitionID);
	}

	@Override
	public long getQualityGradeID(String qualityGradeCode) throws ServerArchipelException {
		return Main.getBean(StockRoomApiQuantityValidator.class).getQualityGradeID(qualityGradeCode);
	}

	/**
	 * Takes no argument, so the same lookup serves every request.
	 */
	@Override
	public long getReasonCodeIDForStockInventory() throws ServerArchipelException {
		return Main.getBean(StockRoomApiQuantityValidator.class).getReasonCodeIDForStockInventory();
	}

	/**
	 * Together with the next method, these are two separate checks on the same new quantity, and
	 * the caller chooses which to run.
	 */
	@Override
	public void checkStockQuantity(long stockQuantityNew) throws ServerArchipelException {
		Main.getBean(StockRoomApiQuantityValidator.class).checkStockQuantity(stockQuantityNew);
	}

	@Override
	public void checkNegativeStockQuantity(long stockQuantityNew) throws ServerArchipelException {
		Main.getBean(StockRoomApiQuantityValidator.class).checkNegativeStockQuantity(stockQuantityNew);
	}

	/**
	 * From here on the processor bean is used; the caller passes the reservation it returns back
	 * in to the next calls.
	 */
	@Override
	public StockReservationPerGrade getStockReservationPerGrade(long stockRoomID, long productID, long sizeDefinitionID, long qualityGradeID) throws ServerArchipelException {
		return Main.getBean(StockRoomApiQuantityProcessor.class).getStockReservationPerGrade(stockRoomID, productID, sizeDefinitionID, qualityGradeID);
	}

	@Override
	public StockQuantity getStockQuantity(long stockRoomLocationID, StockReservationPerGrade srg) throws ServerArchipelException {
		return Main.getBean(StockRoomApiQuantityProcessor.class).getStockQuantity(stockRoomLocationID, srg);
	}

	/**
	 * A write, so it sets doCommit = true on top of the class-level annotation.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public RestApiStatusCode updateNonUniqueStockQuantity(long quantity, long stockRoomLocationID, StockReservationPerGrade srg, boolean updateExistingStockQuantity) throws ServerArchipelException {
		return Main.getBean(StockRoomApiQuantityProcessor.class).updateNonUniqueStockQuantity(quantity, stockRoomLocationID, srg, updateExistingStockQuantity);
	}

	/**
	 * Keyed by the reservation's ID, not by the reservation object the other processor calls take.
	 */
	@Override
	public StockValueDTO getStockValue(long stockReservationPerGradeID) throws ServerArchipelException {
		return Main.getBean(StockRoomApiQuantityProcessor.class).getStockValue(stockReservationPerGradeID);
	}

	/**
	 * The second committed write: the new minimum stock for a product and size in a room, with no
	 * quality grade involved.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public RestApiStatusCode processStockDefinitionPerItem(long stockRoomID, long productID, long sizeDefinitionID, long minimumStockQuantityNew) throws ServerArchipelException {
		return Main.getBean(StockRoomApiQuantityProcessor.class).processStockDefinitionPerItem(stockRoomID, productID, sizeDefinitionID, minimumStockQuantityNew);
	}
}
