/*
 * Declares the persistence contract for size definitions: on top of the generic delegate
 * operations inherited from IPersistenceDelegate typed to SizeDefinition, it lists lookups of size
 * IDs, codes and descriptions, size lists for conversion, supplier matching, process buffers and
 * dispensing, and loaders that take an existing SizeDefinition. Every method except
 * getSpecialSizeID declares ServerArchipelException, so callers must handle that checked
 * exception.
 */
package obvatia.dal.product;

import obvatia.bl.customer.ProductConvWrInventory;
import obvatia.bl.product.SizeBillingGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.DTOCode;
import obvatia.dto.id.ItemDispenseSizeDefinitionDTO;
import obvatia.dto.ra.SizeDTO;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public interface IPDSizeDefinition extends IPersistenceDelegate<SizeDefinition> {
    String getDescription(long sizeDefinitionID, long languageID)
            throws ServerArchipelException;
    /**
     * Overloaded at the next getUnfinishedSizeID, which takes only productID; this form also takes
     * a stockRoomID.
     */
    long getUnfinishedSizeID(long productID, long stockRoomID) throws ServerArchipelException;
    long getSpecialSizeID();
    long getSizeStarID() throws ServerArchipelException;
    /**
     * Note the parameter order is stockRoomID then productID, the reverse of getUnfinishedSizeID;
     * the raw ArrayList declares no element type, so callers cast each element.
     */
    ArrayList getAllStockRoomSize(long stockRoomID, long productID)
            throws ServerArchipelException;
    long getUnfinishedSizeID(long productID)
            throws ServerArchipelException;
    /**
     * Returns nothing, so the SizeDefinition passed in is the only object it receives to carry
     * loaded data back.
     */
    void loadProductSizeDefined(SizeDefinition sd, long productID, long languageID)
            throws ServerArchipelException;
    /**
     * The filter arrives as a caller-built String rather than bound values, alongside a
     * languageID.
     */
    ArrayList getAllSizesForConversion(long productID, String sqlWhere,
                                       long languageID)
            throws ServerArchipelException;
    ArrayList<ProductConvWrInventory> getAllProductConvWrInventories(long customerID, String sqlWhere, long businessUnitID, Date balanceDate)
            throws ServerArchipelException;
    /**
     * Takes two separate ID lists, one of size definitions and one of sizes, and returns SizeDTO
     * entries.
     */
    List<SizeDTO> getAllSizesForRA(List<Long> sizeDefinitionIDs, List<Long> sizeIDs) throws ServerArchipelException;
    SizeDefinition getMatchingSizeDefinitionForSupplierProductSize(long supplierProductID, long sizeID)
    		throws ServerArchipelException;
    List<SizeDefinition> getAllSizesForProdSizeAggSupplProdSize(long supplierID, long productID)
    		throws ServerArchipelException;
    List<SizeDefinition> getAllSizesForProdSizeAggSupplProduct(long supplierID, long supplierProductID)
    		throws ServerArchipelException;
    List<SizeDefinition> getAllSizesForProdSizeAggSupplModel(long supplierID, long supplierProductID)
    		throws ServerArchipelException;
    List<DTOCode> findAllSizeDefinitionsForProcessBuffer(long processBufferID, long businessUnitID) throws ServerArchipelException;
    /**
     * Unlike getAllSizesForRA, this takes only size definition IDs, scoped by a businessUnitID.
     */
    List<ItemDispenseSizeDefinitionDTO> getAllSizeDefinition(List<Long> sizeDefinitionIDs, long businessUnitID) throws ServerArchipelException;
    
    SizeBillingGroup loadSizeBillingGroupForSpecificSize(long systemCompanyID) throws ServerArchipelException;
    /**
     * Resolves a text code to a numeric ID returned as a long.
     */
    long getSizeDefinitionByCode(String code) throws ServerArchipelException;
    
	Collection getAllDescriptions(long systemCompanyID) throws ServerArchipelException;
	String getSizeDefinitionCode(long systemCompanyID) throws ServerArchipelException;
	/**
	 * Takes the size definition IDs as a raw ArrayList and returns nothing.
	 */
	void loadProductAllSizeDefined(ArrayList sizeDefinitionsIDs, long productID,
			long languageID) throws ServerArchipelException;
	void loadSizeDefinitionCodeAndDescription(SizeDefinition sd) throws ServerArchipelException;
}
