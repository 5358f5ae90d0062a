/*
 * Declares the persistence operations for GarmentDispenser records through the generic delegate.
 * Most lookups are scoped by a customer id, and others start from a plant, wearer, delivery point
 * or secondary id. Several return a single dispenser or code instead of a list.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.GarmentDispenser;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.List;

public interface IPDGarmentDispenser extends IPersistenceDelegate<GarmentDispenser> {

	/**
	 * Returns only a dispenser code string; showInactiveItems controls whether inactive dispensers
	 * take part.
	 */
	String getFirstGarmentDispenserCode(long plantID, boolean showInactiveItems) throws ServerArchipelException;

	boolean hasCustomerNotConnectedWearers(long customerKey) throws ServerArchipelException;

	/**
	 * Both filters are free strings passed next to the customer id.
	 */
	List<GarmentDispenser> getGarmentDispensersForInitialUpload(long customerId, String selectFilter, String dispenserFilter) throws ServerArchipelException;

	List<GarmentDispenser> getAllRecordsLinkedWithActivePLPC(long customerId) throws ServerArchipelException;

    /**
     * Returns an int, the highest dispenser number for the given customer.
     */
    int getMaxDispenserNumberForCustomer(long customerID) throws ServerArchipelException;

    String getFirstGarmentDispenserCodeFromWearer(long wearerID) throws ServerArchipelException;

    int getInterfaceTypeGarmentDispenser(long garmentDispenserID) throws ServerArchipelException;
    
    GarmentDispenser getGarmentDispenserForCode(long customerID, String dispenserCode) throws ServerArchipelException;

    /**
     * Takes the delivery point id together with the customer id.
     */
    GarmentDispenser getGarmentDispenserForDeliveryPoint(long deliveryPointID, long customerId) throws ServerArchipelException;
    
    GarmentDispenser getGarmentDispenserForCustomerPool(long customerId) throws ServerArchipelException;

    boolean hasGarmentDispenserForSecondaryID(long secondaryID) throws ServerArchipelException;

    GarmentDispenser getGarmentDispenserForCustomer(long customerId) throws ServerArchipelException;

    /**
     * Customer-scoped overload; the no-argument version below carries no customer filter.
     */
    List<GarmentDispenser> getSpecificWnCGarmentDispensers(long customerId) throws ServerArchipelException;
    
    List<GarmentDispenser> getSpecificWnCGarmentDispensers() throws ServerArchipelException;
}
