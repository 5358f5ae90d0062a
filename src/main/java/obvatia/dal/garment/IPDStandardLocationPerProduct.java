/*
 * Declares the queries that a persistence delegate for StandardLocationPerProduct must answer, on
 * top of what IPDPOChild supplies. Some are boolean checks of whether a location is the standard
 * one for a product, size, quality grade and plant; others are raw ArrayList lookups by plant,
 * product and selection criteria. Every method can fail with ServerArchipelException.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StandardLocationPerProduct;
import obvatia.bl.garment.StockQuantity;
import obvatia.bl.scan.UniqueItem;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

public interface IPDStandardLocationPerProduct extends IPDPOChild<StandardLocationPerProduct> {

	public boolean isLocationDefinedAsStandard(StockQuantity forStockQuantity) throws ServerArchipelException;

	/**
	 * Takes several product ids in one array and returns an untyped ArrayList, so callers cast
	 * each element themselves.
	 */
	public ArrayList getAllForPlantAndProduct(long plantID, long[] products) throws ServerArchipelException;

	public ArrayList getCollection(SelectionCriteria selectionCriteria, boolean includeQuality, long plantID, boolean newUsedDefaultSupplier) throws ServerArchipelException;

	/**
	 * The two isLocationDefinedAsStandardAndActive overloads take long and boolean arguments in
	 * different orders, so transposed arguments still compile. This one works from explicit
	 * product, PO number and location type ids; the next one works from a UniqueItem.
	 */
	public boolean isLocationDefinedAsStandardAndActive(long sizeId, boolean newUsed, long productId, boolean allowMulti, boolean removeStandardLocation, long locationTypeId, long plantID, QualityGrade qualityGrade, long poNumberId, boolean allowOnlyStockroomLocations) throws ServerArchipelException;

	public boolean isLocationDefinedAsStandardAndActive(long plantID, boolean allowMulti, long sizeId, boolean newUsed, boolean removeStandardLocation, UniqueItem uItem, QualityGrade qualityGrade) throws ServerArchipelException;

	public boolean isProductFromCustomerOwnedLocation(long productId, long locationId, long stockroomId) throws ServerArchipelException;

	/**
	 * Works from a location code and a customer PO code, while isProductFromCustomerOwnedLocation
	 * above takes numeric ids.
	 */
	public boolean isCustomerRelatedOrCustomerOwned(String locationCode, String customerPOCode)	throws ServerArchipelException;

}
