/*
 * Declares persistence for PickListLine records as children, through IPDPOChild. It reads allowed
 * locations, resolves one requested line per unique item, reads quantities for mounting orders and
 * stock deliveries, and gets the highest line number of a header.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.PickListLine;
import obvatia.bl.garment.PickListLineLocation;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

public interface IPDPickListLine extends IPDPOChild<PickListLine> {

    ArrayList<PickListLineLocation> getCollectionForAllowedLocations(long pickListId, int garmState) throws ServerArchipelException;

    /**
     * The calcOutstanding switch decides whether outstanding quantities are calculated for the
     * returned line.
     */
    PickListLine getRequestedPickListLineForUniqueItem(long purchaseOrderlineKey, long negativeKey, int cleaningCounter, boolean calcOutstanding) throws ServerArchipelException;
    
    PickListLine getUnique(long wearerForeignKey, long itemKey, int cleaningCounterPool, boolean calcOutstand) throws ServerArchipelException;

    ArrayList<PickListLine> getQuantitiesForMountingOrder(long pickListLineKey) throws ServerArchipelException;

    /**
     * Returns picked quantities as a list of Integer for one pick list line and stock delivery.
     */
    ArrayList<Integer> getPickedQuantitiesForStockDelivery(long pickListLineKey, long stockDeliveryKey) throws ServerArchipelException;

    /**
     * Returns the highest line number under the given pick list header, as a long.
     */
    long getMaxLineNumber(long pickListHeaderKey) throws ServerArchipelException;

}
