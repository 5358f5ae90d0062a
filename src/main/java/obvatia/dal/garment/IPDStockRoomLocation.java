/*
 * Declares the persistence contract for StockRoomLocation by extending IPersistenceDelegate typed
 * on that class. It adds lookups by stock room, area and rack or location codes, by unique item ID
 * and by product, plus volume counts, validity checks, deletion checks and standard-location
 * queries. Many queries take a SelectionCriteria as their filter. Several return untyped
 * ArrayLists, so the element type is not fixed by the signature. Every method here declares
 * ServerArchipelException, so each call must handle or propagate it. As an interface it holds no
 * instance state, and no call order is imposed by the signatures.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.DTONumber;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.List;

public interface IPDStockRoomLocation extends IPersistenceDelegate<StockRoomLocation>
{
	/**
	 * Two overloads share the name getUsedVolume: this one wraps its result in a DTONumber, while
	 * the next returns a plain long and takes an extra boolean, excludeUniqueItems.
	 */
	public DTONumber getUsedVolume(long stockRoomLocationID) throws obvatia.exceptions.ServerArchipelException;
	public long getUsedVolume(long stockRoomLocationID, boolean excludeUniqueItems) throws obvatia.exceptions.ServerArchipelException;
	/**
	 * Returns a raw ArrayList, so the compiler does not know the element type and callers must
	 * cast each element.
	 */
	public ArrayList getAllStockRoomLocationRows(obvatia.util.SelectionCriteria identifiers) throws obvatia.exceptions.ServerArchipelException;
	/**
	 * wantedLocationIDs is also a raw ArrayList, and the single boolean result covers the whole
	 * list, so it cannot tell the caller which entry failed.
	 */
	public boolean areLocationsStillValid(obvatia.util.SelectionCriteria identifiers, ArrayList wantedLocationIDs) throws obvatia.exceptions.ServerArchipelException;
	/**
	 * This overload returns a typed list of StockRoomLocation; the overload taking productIDs and
	 * rental returns a raw ArrayList instead.
	 */
	public ArrayList<StockRoomLocation> getAvailableLocations(obvatia.util.SelectionCriteria identifiers, boolean uniqueOnly) throws obvatia.exceptions.ServerArchipelException;
	public ArrayList getAvailableStandardLocations(long stockRoomID, boolean uniqueOnly, long productID, boolean rental) throws obvatia.exceptions.ServerArchipelException;
	public ArrayList getAllStockRoomLocationLocations(obvatia.util.SelectionCriteria identifiers) throws obvatia.exceptions.ServerArchipelException;
	/**
	 * Returns a long key rather than a StockRoomLocation; the signature does not say how a missing
	 * combination of stock room, area and location code is signalled.
	 */
	public long getStockRoomLocationID(long stockRoomID, String areaID, String locationCode) throws obvatia.exceptions.ServerArchipelException;
	public StockDefinitionPerItem getSDIFromStockRoomLocation(long stockRoomLocationID) throws obvatia.exceptions.ServerArchipelException;
	public ArrayList getAllStockRoomLocationWithSPL(obvatia.util.SelectionCriteria identifiers) throws obvatia.exceptions.ServerArchipelException;
	/**
	 * Ten positional parameters mix IDs, an area code, a raw list and three flags. exceptLoc and
	 * selectedLoc are adjacent longs, so swapping them still compiles; check argument order at
	 * each call site.
	 */
	public ArrayList getAllStockRoomLocationsForMoveStockWithinStockRoom(long stockRoomID, long productTypeID, String areaCode, boolean uniqueItems, long customerID, ArrayList stdLocations, boolean fromSTD, boolean onlyStdLocFlag, long exceptLoc, long selectedLoc) throws obvatia.exceptions.ServerArchipelException;
	/**
	 * Returns an int rather than a boolean, so the result can carry more than two outcomes and
	 * callers must interpret its value instead of testing for true.
	 */
	public int canDeleteStockRoomLocation(long stockRoomLocationID)  throws obvatia.exceptions.ServerArchipelException ;
	public long getUsedVolumNonUniqueSQ(long stockRoomLocationID)  throws obvatia.exceptions.ServerArchipelException ;
	public ArrayList getStockRoomLocationTruck(long customerID, long stockRoomID) throws obvatia.exceptions.ServerArchipelException;
	public ArrayList getStockRoomLocationsWithQty(long customerID, long productTypeID) throws obvatia.exceptions.ServerArchipelException;
	public StockRoomLocation getStockRoomLocationForRouteControl(long stockRoomLocationID) throws obvatia.exceptions.ServerArchipelException;
	public StockRoomLocation getStockRoomLocationsUI(long customerID, long stockRoomID, long productTypeID, long sizeDefinitionID, boolean unique, String finishingMethodCode) throws obvatia.exceptions.ServerArchipelException;
	public long getLocationTypeFromStockRoomLocation(long stockRoomLocationID) throws obvatia.exceptions.ServerArchipelException;
	public void  disconnectProductsFromLocation(long stockRoomLocationID) throws obvatia.exceptions.ServerArchipelException;
	/**
	 * Overloads getAvailableLocations with a raw list of product IDs and a rental flag; unlike the
	 * overload at 19, its result is an untyped ArrayList.
	 */
	public ArrayList getAvailableLocations(obvatia.util.SelectionCriteria identifiers, boolean uniqueOnly, ArrayList productIDs, boolean rental) throws obvatia.exceptions.ServerArchipelException;
	public long getBUFromStockRoomLocation(long stockRoomLocationID) throws obvatia.exceptions.ServerArchipelException;
	/**
	 * The overload below adds a uniqueItemID, and getStockRoomLocationFromUniqueID drops the area
	 * and rack codes, so three signatures locate a StockRoomLocation from different key sets.
	 */
	public StockRoomLocation getStockRoomLocation(long stockRoomID, String areaCode, String rackCode) throws obvatia.exceptions.ServerArchipelException;
	public StockRoomLocation getStockRoomLocation(long stockRoomID, String areaCode, String rackCode, String uniqueItemID) throws obvatia.exceptions.ServerArchipelException;
	public StockRoomLocation getStockRoomLocationFromUniqueID(long stockRoomID, String uniqueItemID) throws obvatia.exceptions.ServerArchipelException;
	public boolean checkLocationTypeForStockRoomLocation(long stockRoomID,  String location) throws obvatia.exceptions.ServerArchipelException;
	public ArrayList getAllAreasForStockRoomLocation(obvatia.util.SelectionCriteria identifiers) throws obvatia.exceptions.ServerArchipelException;
	public String getMinAreaCodeForStock(long stockroomID) throws obvatia.exceptions.ServerArchipelException;
	public boolean isAreaCodeForStockRoomID(long stockroomID, String areaCode) throws obvatia.exceptions.ServerArchipelException;
	public StockRoomLocation getStockRoomLocationForUI(long stockRoomLocationID) throws obvatia.exceptions.ServerArchipelException;
	/**
	 * Unlike the getters, this returns nothing and takes the target StockRoomLocation as an
	 * argument, so its results reach the caller only through that object.
	 */
	public void loadStockRoomLocation(StockRoomLocation object, obvatia.util.SelectionCriteria identifiers) throws obvatia.exceptions.ServerArchipelException;
	public StockRoomLocation getStandardStockRoomLocation(long stockRoomID, String areaCode) throws obvatia.exceptions.ServerArchipelException;
	public ArrayList<StockRoomLocation> getStandardStockLocationsForCheckInPanel(long stockRoomID) throws obvatia.exceptions.ServerArchipelException;
	public long getCheckInStockRoomLocation(long stockRoomID) throws obvatia.exceptions.ServerArchipelException;
	/**
	 * productID, fmID and sizeID are adjacent long parameters, so the compiler cannot catch them
	 * being passed out of order.
	 */
	public StockRoomLocation getStandardStockRoomLocationForProduct(long customerID, long productID, long fmID, long sizeID, boolean rental) throws obvatia.exceptions.ServerArchipelException;
	/**
	 * Returns a list because a unique ID paired with a plant code may match more than one
	 * location.
	 */
	public List<StockRoomLocation> checkStockRoomLocationUniqueID(String uniqueID, String plantCode) throws ServerArchipelException;
	public ArrayList getProductsForAddingStandardStockroomLocation( obvatia.util.SelectionCriteria identifiers)throws obvatia.exceptions.ServerArchipelException;
	/**
	 * Takes the same stockRoomID as getStandardEmblemLocation, so a caller can test with this
	 * boolean before fetching the location itself.
	 */
	public boolean existsStandardEmblemLocation(long stockRoomID) throws obvatia.exceptions.ServerArchipelException;
	public StockRoomLocation getStandardEmblemLocation(long stockRoomID) throws obvatia.exceptions.ServerArchipelException;
}
