/*
 * Declares the RouteControlExtraInfo interface, extending
 * IPersistenceDelegate<RouteControlExtraInfo>. Each method is keyed by a route control id except
 * getRouteControlID, which maps a packing note id and job type back to one. It covers packing and
 * truck loading status, review marks and tax status.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.RouteControlExtraInfo;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDRouteControlExtraInfo extends IPersistenceDelegate<RouteControlExtraInfo> {

    void updatePackingStatusInProgress(long routeControlID)
        throws ServerArchipelException;

    void completePacking(long routeControlID, boolean cannotBeSortedByJob)
        throws ServerArchipelException;

    int getRouteBulkPackingStatus(long routeControlID)
        throws ServerArchipelException;

    void updateTruckLoadingStatusInProgress(long routeControlID)
        throws ServerArchipelException;

    /**
     * The existence check sits beside createWithTruckLoadingStatusInProgress, which takes the same
     * id and returns nothing.
     */
    boolean existsRouteControlExtraInfo(long routeControlID)
        throws ServerArchipelException;

    void createWithTruckLoadingStatusInProgress(long routeControlID)
        throws ServerArchipelException;

    void finishTruckLoading(long routeControlID)
        throws ServerArchipelException;

    /**
     * The field is passed as a free String, so the compiler accepts any value. The two methods
     * below name their fields in the method name instead.
     */
    void markRouteControlExtraInfoFieldReviewed(String field, long routeControlID, boolean mark)
        throws ServerArchipelException;

    void markInvoiceAdjustmentReviewed(long routeControlID, boolean value)
        throws ServerArchipelException;

    void markAccountsReceivableReviewed(long routeControlID, boolean value)
        throws ServerArchipelException;

    void updateRouteControlExtraInfoTaxStatus(long routeControlID, int newTaxStatus)
        throws ServerArchipelException;

    /**
     * It returns a primitive long, so the signature offers no null result.
     */
    long getRouteControlID(long packingNoteID, int jobType)
        throws ServerArchipelException;

}
