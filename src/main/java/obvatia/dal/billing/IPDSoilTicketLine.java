/*
 * Declares the SoilTicketLine interface, extending IPDPOChild<SoilTicketLine>. It adds
 * reasonability lookups and updates, a finishing method change, an RA list per Stop, and soil
 * count reads, writes and status per route control. Every method declares ServerArchipelException.
 */
package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.SoilReasonability;
import obvatia.bl.billing.SoilTicketLine;
import obvatia.bl.billing.Stop;
import obvatia.dal.IPDPOChild;
import obvatia.dto.billing.DTOSoilCount;
import obvatia.dto.ra.SoilTicketLineDTO;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.List;

public interface IPDSoilTicketLine extends IPDPOChild<SoilTicketLine> {
    void updateSoilReasonability(PersistentObject persistentObject)
        throws ServerArchipelException;

    /**
     * Five long ids (container, customer, job type, article, garment colour) come before an int
     * pack number, so argument order is not compiler-checked.
     */
    SoilReasonability getSoilReasonability(long containerID, long customerID, long jobTypeID, long articleID, long garmentColorID, int packNo)
        throws ServerArchipelException;

    /**
     * Six long ids end with the user id, and the result is a raw ArrayList.
     */
    ArrayList changeFinishingMethod(long routeControlID, long soilTicketID, long soilTicketLineID, long finishingInfoID, long parentFinishingInfoID, long userID)
        throws ServerArchipelException;

    List<SoilTicketLineDTO> getSoilTicketListForRA(Stop stop)
        throws ServerArchipelException;

    /**
     * Two booleans follow the two ids: one toggles VStockRoomPerRoute loading and one limits the
     * result to counted soil types.
     */
    List<DTOSoilCount> getSoilCountsForRouteControl(long routeControlID, long softwareCompanyID, boolean loadVStockRoomPerRoute, boolean loadOnlyCountedSoilTypes)
        throws ServerArchipelException;

    void updateSoilCountsValues(List<DTOSoilCount> soilCountList)
        throws ServerArchipelException;

    /**
     * The status comes back as an int for the whole RouteControl passed in.
     */
    int retrieveCurentSoilCountStatus(RouteControl routeControl)
        throws ServerArchipelException;

}
