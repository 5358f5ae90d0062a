/*
 * Declares the RouteControlBulkPacking interface, extending
 * IPersistenceDelegate<RouteControlBulkPacking>. Most methods take a route control id; shortage
 * and full-pack requests arrive as request DTOs, and scanned codes arrive as strings checked
 * against a route control.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.RouteControlBulkPacking;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.bpa.request.BPAFullyPackProductRequestDTO;
import obvatia.dto.bpa.request.BPAShortageRequestDTO;
import obvatia.dto.bpa.response.BPARouteControlBulkPacking;
import obvatia.exceptions.ServerArchipelException;

import java.util.List;

public interface IPDRouteControlBulkPacking extends IPersistenceDelegate<RouteControlBulkPacking> {

    List<BPARouteControlBulkPacking> getBulkPackingProducts(long routeControlID)
        throws ServerArchipelException;

    void prepareRouteForBulkPacking(long routeControlID)
        throws ServerArchipelException;

    /**
     * The whole request travels in BPAShortageRequestDTO, so its fields, not separate arguments,
     * carry the ids involved.
     */
    void shortProduct(BPAShortageRequestDTO shortRequestDTO)
        throws ServerArchipelException;

    /**
     * This method and isDifferentScannedIDCodeForRouteControlBulkPacking, below, are separate
     * queries with the same argument types. The interface does not define one as the negation of
     * the other, so both may need calling.
     */
    boolean isCorrectScannedIDCodeForRouteControlBulkPacking(String scannedIDCode, long routeControlID)
        throws ServerArchipelException;

    boolean isDifferentScannedIDCodeForRouteControlBulkPacking(String scannedIDCode, long routeControlID)
        throws ServerArchipelException;

    void fullyPackProduct(BPAFullyPackProductRequestDTO fullyPackProductRequestDTO)
        throws ServerArchipelException;

    /**
     * It returns the same DTO type as getBulkPackingProducts, for the same route control id.
     */
    List<BPARouteControlBulkPacking> getBulkPackingLogoMats(long routeControlID)
        throws ServerArchipelException;

    boolean isPack1Finished(long routeControlID)
        throws ServerArchipelException;
}
