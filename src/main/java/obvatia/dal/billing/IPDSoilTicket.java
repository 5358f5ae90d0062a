/*
 * Declares the SoilTicket interface, extending IPersistenceDelegate<SoilTicket>. Its methods are
 * keyed by route control, stop, route and soil ticket ids or by RouteControl and Stop objects, and
 * each declares ServerArchipelException. The list results are raw ArrayList.
 */
package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.SoilTicket;
import obvatia.bl.billing.Stop;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.List;

public interface IPDSoilTicket extends IPersistenceDelegate<SoilTicket> {
    /**
     * The argument is a typed List<RouteControl>, but the result is a raw ArrayList, so callers
     * cast its elements.
     */
    ArrayList getSoilTicketNumbersForRouteControls(List<RouteControl> rcs, boolean routeEdit)
        throws ServerArchipelException;

    void updateRouteControl(long soilTicketId, RouteControl routeControl, Stop stop)
        throws ServerArchipelException;

    /**
     * It accepts any PersistentObject, not only a SoilTicket; IPDSoilTicketLine declares the same
     * signature.
     */
    void updateSoilReasonability(PersistentObject persistentObject)
        throws ServerArchipelException;

    void deleteSoilTickets(long idRouteControl)
        throws ServerArchipelException;

    void lockSoilTicketsAndLines(long idRouteControl)
        throws ServerArchipelException;

    ArrayList getOutstandingTickets(long fromRouteID, long plantID)
        throws ServerArchipelException;

    int getNoOfCopiesToPrint(long soilTicketId)
        throws ServerArchipelException;

    /**
     * The new route control id comes before the soil ticket id, and both are long.
     */
    void disconnectSoilTicketFromRouteControl(long newRouteControlID, long soilTicketId)
        throws ServerArchipelException;

    /**
     * Five long ids are passed in the order old route control, new route control, route, old stop,
     * new stop. The compiler cannot catch a swap between them.
     */
    void moveSoilTicketToNewRoute(long oldRCID, long newRCID, long routeId, long oldStopId, long newStopId)
        throws ServerArchipelException;

    ArrayList getSoilTicketsForStop(long stopId)
    	throws ServerArchipelException;
}
