/*
 * Declares persistence operations for active stock locations: finding an available location from
 * business unit, section, type and size IDs, listing sections and the locations in one, and
 * looking a location up by unique ID, coordinates or pool mat. Route-related methods reserve
 * locations for a route, fetch the location reserved for a return route, remove a route as
 * occupant and return mat counts by route.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.ActiveStockLocation;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.List;

/**
 * Every method reports failure as ServerArchipelException, which callers must catch or declare.
 */
public interface IPDActiveStockLocation extends IPersistenceDelegate<ActiveStockLocation> {
	public abstract ActiveStockLocation getAvailableActiveStockLocation(long buID, long sectionID, long typeID, long sizeID, 
			int rowCount, int columnCount, String sectionString, String typeString) throws ServerArchipelException;
	
	public abstract List<String> getActiveStockSections() throws ServerArchipelException;
	
	public abstract List<ActiveStockLocation> getActiveStockLocationsBySection(String section) throws ServerArchipelException;
	
	public abstract ActiveStockLocation getReservedLocationForRetourRoute(long currentRouteID) throws ServerArchipelException;
	
	public abstract int determineTheExpectedMatsToBePutAway(long plannedRouteControlID)  throws ServerArchipelException;
	
	public abstract int determineTheMatsAlreadyInHive(long currentRouteID)  throws ServerArchipelException;
	
	public abstract void reserveStockLocations(long routeID, int i) throws ServerArchipelException;

	public abstract ActiveStockLocation getSectionAndLocation(long activeStockLocationID)  throws ServerArchipelException;

	public abstract void removeOccupiyingRoute(long routeID) throws ServerArchipelException;
	
	public abstract ActiveStockLocation getActiveStockLocationByUniqueID(String uniqueID) throws ServerArchipelException;
	
	public abstract void fillActiveStockLocationDistance() throws ServerArchipelException;
	
	public abstract ActiveStockLocation checkForIdenticalCoordinates(int x, int y) throws ServerArchipelException;
	
	public abstract ActiveStockLocation getActiveStockLocationsForPoolMat(long poolMatID) throws ServerArchipelException;
	
	public abstract ActiveStockLocation getActiveStockLocationByUniqueIDForCurrentBU(String uniqueID, long currentBU) throws ServerArchipelException;

	public abstract boolean existsStockLocationsDist(long currentDistributionID) throws ServerArchipelException;
	
}
