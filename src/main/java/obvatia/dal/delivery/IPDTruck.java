/*
 * Declares the persistence contract for Truck through IPersistenceDelegate. It adds lookups by
 * truck id, String idCode or route control id, mileage and barcode updates, and queries for stock
 * locations and capacity.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.Truck;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

public interface IPDTruck extends IPersistenceDelegate<Truck> {
	public long getStockRoomLocationFromTruck(long truckId) throws ServerArchipelException;
	/**
	 * Identifies the truck by its String idCode and records the mileage as a double together with
	 * a routeId.
	 */
	public void updateTruckMileage(String idCode, long routeId, double mileage) throws ServerArchipelException;
	public ArrayList<Truck> getTruckStockLocations(long currentTruckCurrentStockRoom) throws ServerArchipelException;
	public long getTruckCapacityForRouteControl(long routeControlId) throws ServerArchipelException;
	public String getTruckIdentificationBarcode(long routeControlId) throws ServerArchipelException;
	/**
	 * Pairs with setBarcodeForTruckOnRouteControl, which writes a barcode for the same route
	 * control id that this method compares.
	 */
	public boolean checkBarcodeForTruckOnRouteControl(long routeControlId, String barcode) throws ServerArchipelException;
	public Truck getTruckByIdCode(String idCode, boolean onlyActive) throws ServerArchipelException;
	public void setBarcodeForTruckOnRouteControl(long routeControlId, String barcode) throws ServerArchipelException;
}
