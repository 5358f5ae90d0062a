/*
 * Turns the codes and quantities of a stock-room REST request into IDs and checks them. A failed
 * check stops the request with a RestValidationException that carries a status code and a message
 * in the session's language. Each lookup treats a negative ID or a null record from the data layer
 * as not found and answers BAD_REQUEST; only the user-rights check answers FORBIDDEN. Some checks
 * need IDs returned by others: a stock room ID comes before its location or rights check, and
 * product and size IDs come before the product-size check.
 */
package obvatia.bl.webservices.rest;

import obvatia.bl.MethodObject;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.product.ProductSize;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.applicationaccess.IPDBusinessUnitPerUserGroup;
import obvatia.dal.garment.IPDQualityGrade;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.garment.IPDStockRoom;
import obvatia.dal.garment.IPDStockRoomLocation;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDProductSize;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dto.plant.DTOBusinessUnit;
import obvatia.exceptions.RestValidationException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(value="prototype")
public class StockRoomApiQuantityValidator implements MethodObject{
	
	private IPDStockRoom pdStockRoom;
	private IPDStockRoomLocation pdStockRoomLocation;
	private IPDProduct pdProduct;
	private IPDSizeDefinition pdSizeDefinition;
	private IPDProductSize pdProductSize;
	private IPDQualityGrade pdQualityGrade;
	private IPDReasonCode pdReasonCode;
	private IPDBusinessUnitPerUserGroup pdBusinessUnitPerUserGroup;
	
	/**
	 * A negative result from the code lookup means no stock room has that code.
	 */
	public long getStockRoomID(String stockRoomCode) throws ServerArchipelException {		
		long stockRoomID = pdStockRoom.getStockRoomByCode(stockRoomCode);
		if (stockRoomID < 0) {
			throw new RestValidationException(RestApiStatusCode.BAD_REQUEST, getMessageFromResourceBundle("msgStockRoomDoesNotExist"));
		}
		return stockRoomID;
	}
	
	/**
	 * The user may act on a stock room only if the business unit that manages it is defined for
	 * the current user's profile.
	 */
	public void checkStockRoomUserRights(long stockRoomID) throws ServerArchipelException {	
		DTOBusinessUnit stockRoomBU = pdStockRoom.getManagedByBUForStockRoom(stockRoomID);
		boolean isBusinessUnitDefined = pdBusinessUnitPerUserGroup.isBusinessUnitDefinedForUser(getCurrentSession().getSysUserProfile().getID(), stockRoomBU.getID());
		if (!isBusinessUnitDefined){
			throw new RestValidationException(RestApiStatusCode.FORBIDDEN, getMessageFromResourceBundle("msgUserNotAllowedToPerformStockRoomTransactions"));
		}
	}
		
	/**
	 * A location is identified by row, location and area within the stock room. A null record
	 * means no such combination exists there; otherwise its ID is returned.
	 */
	public long getStockRoomLocation(long stockRoomID, String stockroomRow, String stockroomLocation, String stockroomArea) throws ServerArchipelException {		
		StockRoomLocation stockRoomLocation = pdStockRoomLocation.getStockRoomLocation(stockRoomID, stockroomRow, stockroomLocation, stockroomArea);
		if (stockRoomLocation == null) {
			throw new RestValidationException(RestApiStatusCode.BAD_REQUEST, getMessageFromResourceBundle("msgStockRoomLocationDoesNotExist"));
		}
		return stockRoomLocation.getID();
	}
		
	public long getProductID(String productCode) throws ServerArchipelException {		
		long productID = pdProduct.getProductByCode(productCode);
		if (productID < 0) {
			throw new RestValidationException(RestApiStatusCode.BAD_REQUEST, getMessageFromResourceBundle("msgProductDoesNotExist"));
		}
		return productID;
	}
		
	/**
	 * Rejects products for which passive stock is not recorded, even though the product exists.
	 */
	public void checkProductRecordPassiveStock(long productID) throws ServerArchipelException {		
		boolean recordPassiveStock = pdProduct.isRecordPassiveStock(productID);
		if (!recordPassiveStock) {
			throw new RestValidationException(RestApiStatusCode.BAD_REQUEST, getMessageFromResourceBundle("msgProductNotRecordPassiveStock"));
		}
	}
	
	public long getSizeDefinitionID(String sizeCode) throws ServerArchipelException {		
		long sizeDefinitionID = pdSizeDefinition.getSizeDefinitionByCode(sizeCode);
		if (sizeDefinitionID < 0) {
			throw new RestValidationException(RestApiStatusCode.BAD_REQUEST, getMessageFromResourceBundle("msgSizeDoesNotExist"));
		}
		return sizeDefinitionID;
	}
		
	/**
	 * The product must exist in the given size; both IDs come from the lookups above.
	 */
	public void checkExistsProductSize(long productID, long sizeDefinitionID) throws ServerArchipelException {		
		ProductSize productSize = pdProductSize.getProductSize(productID, sizeDefinitionID);
		if (productSize == null) {
			throw new RestValidationException(RestApiStatusCode.BAD_REQUEST, getMessageFromResourceBundle("msgProductSizeDoesNotExist"));
		}
	}
	
	public long getQualityGradeID(String qualityGradeCode) throws ServerArchipelException{
		long qualityGradeID = pdQualityGrade.getQualityGradeByCode(qualityGradeCode);
		if (qualityGradeID < 0) {
			throw new RestValidationException(RestApiStatusCode.BAD_REQUEST, getMessageFromResourceBundle("msgQualityGradeDoesNotExist"));
		}
		return qualityGradeID;
	}
	
	/**
	 * Takes no input: the data layer supplies the reason code for stock inventory transactions,
	 * and a negative ID means none was found.
	 */
	public long getReasonCodeIDForStockInventory() throws ServerArchipelException{
		long reasonCodeID = pdReasonCode.getReasonCodeIDForStockInventoryTransaction();
		if (reasonCodeID < 0) {
			throw new RestValidationException(RestApiStatusCode.BAD_REQUEST, getMessageFromResourceBundle("msgReasonCodeDoesNotExist"));
		}
		return reasonCodeID;
	}
	
	/**
	 * Upper bound only: 99999 passes and 100000 is rejected. Negative values are left to
	 * checkNegativeStockQuantity, so callers need both checks for the range 0 to 99999.
	 */
	public void checkStockQuantity(long stockQuantityNew) throws ServerArchipelException {		
		if (stockQuantityNew > 99999L){
			throw new RestValidationException(RestApiStatusCode.BAD_REQUEST, getMessageFromResourceBundle("msgOutOfRangeStockQuantity"));
		}
	}
	
	/**
	 * Zero is accepted; only values below zero are rejected.
	 */
	public void checkNegativeStockQuantity(long stockQuantityNew) throws ServerArchipelException {	
		if (stockQuantityNew < 0){
			throw new RestValidationException(RestApiStatusCode.BAD_REQUEST, getMessageFromResourceBundle("msgNegativeStockQuantity"));
		}
	}
	
	/**
	 * Loads the StockRoomApi_Res bundle for the locale derived from the current session's language
	 * code, so an active session is required.
	 */
	public String getMessageFromResourceBundle(String key){
		return ABSResourceBundle.getBundle("StockRoomApi_Res", ABSStringUtils.getLocale(AppServer.getCurrentSession().getCurrentLanguage().getCode())).getString(key);
	}
	
	/**
	 * Same session source as the message lookup above; the rights check uses it for the current
	 * user's profile.
	 */
	public Session getCurrentSession(){
		return AppServer.getCurrentSession();
	}

}
