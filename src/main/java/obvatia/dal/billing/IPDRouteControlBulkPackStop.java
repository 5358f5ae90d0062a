/*
 * Declares the RouteControlBulkPackStop interface, extending
 * IPersistenceDelegate<RouteControlBulkPackStop>. Its methods are keyed by route control, stop,
 * packing note line, customer mat and bulk pack stop ids, and each declares
 * ServerArchipelException.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.RouteControlBulkPackStop;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.bpa.response.BPARouteControlBulkPacking;
import obvatia.exceptions.ServerArchipelException;

import java.util.List;

public interface IPDRouteControlBulkPackStop extends IPersistenceDelegate<RouteControlBulkPackStop> {

    void insertDataForRouteControlBulkPackStop(long routeControlID)
        throws ServerArchipelException;

    /**
     * It returns the same BPARouteControlBulkPacking element type as getBulkPackingProducts in
     * IPDRouteControlBulkPacking, and both are keyed by a route control id.
     */
    List<BPARouteControlBulkPacking> getBulkPackingProductsForBPA2(long routeControlID)
        throws ServerArchipelException;

    boolean existsRecordsForSelectedRoute(long routeControlId)
        throws ServerArchipelException;

    RouteControlBulkPackStop getRouteControlBulkPackingStopByID(long routeControlBulkPackStopID)
        throws ServerArchipelException;

    boolean canUndoMatScan(long idCustomerMat, long routeControlID)
        throws ServerArchipelException;

    /**
     * Both ids are long, with the packing note line first and the stop second; a swapped call
     * still compiles.
     */
    boolean isPackingNoteLineLinkedToRouteControlBulkPackStop(long packingNoteLineID, long stopID)
        throws ServerArchipelException;

}
