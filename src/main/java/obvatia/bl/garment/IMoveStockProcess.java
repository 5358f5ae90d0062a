/*
 * Declares three stock-move operations whose parameter lists match IGarmentMgr's moveStock,
 * moveCWSStock and moveStockQuickScan one for one. Each takes a CallbackObject for progress and
 * reports failure as ServerArchipelException.
 */
package obvatia.bl.garment;

import obvatia.callback.CallbackObject;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Remote contract of MoveStockProcess: moves stock between stockrooms and locations.
 */
public interface IMoveStockProcess {

	/**
	 * The selection comes as min/max pairs for stockroom, location, product code and size code,
	 * then stock type, grade and customer filters; the bChange* flags and changeCustomerNo travel
	 * with them as given.
	 */
	public void moveStock(CallbackObject progress, long minStockroomID,long maxStockroomID,long minLocationID,long maxLocationID, String minProductCode,String maxProductCode,String minSizeCode,String maxSizeCode, int stockType, int stockGrade, boolean bStockCustRelated,boolean bStockCustOwned,long stockCustomerNo, boolean bOverflowLocation,boolean bChangeStockCustRelated,boolean bChangeStockCustOwned,boolean bGeneralStock,long changeCustomerNo,long reasonCodeID, boolean testRun) throws ServerArchipelException;

	/**
	 * Unlike moveStock, source and target are single location IDs, and explicit items may be
	 * passed in two untyped lists, unique item IDs and non-unique items.
	 */
	public void moveCWSStock(CallbackObject progress, long fromStockRoomLocationID,boolean moveCompletely, String minProductCode,String maxProductCode, String minSizeCode,String maxSizeCode, int stockGradeType, int stockType, boolean stockCustomerRelated,boolean stockCustomerOwned,boolean bGeneralStock,long stockRelatedCustomerID, long toStockRoomLocationID,boolean overflowLocation, boolean changeGrade,QualityGrade newQualityGrade, long reasonCodeID, boolean testRun, ArrayList uniqueItemsIDs, ArrayList nonUniqueItems, boolean isFromLocTypeService, boolean isToLocTypeService, boolean calledFromCheckInMonitor) throws ServerArchipelException;

	/**
	 * The result is a raw ArrayList, so its element type is fixed by the implementation, not by
	 * this signature.
	 */
	public ArrayList moveStockQuickScan(CallbackObject progress, long fromStockRoomLocationID, long reasonCodeID, ArrayList uniqueItemsIDs, boolean isFromLocTypeService) throws ServerArchipelException;
}
