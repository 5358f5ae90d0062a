/*
 * Declares the persistence contract for CleanCountDelivery records. It extends the generic
 * IPersistenceDelegate typed on that class and adds queries and updates keyed by combinations of
 * customer, date, department, product, route, plant and stop order IDs. Every method declares the
 * checked ServerArchipelException, and dates are passed as java.sql.Date rather than
 * java.util.Date.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.CleanCountDelivery;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.ors.DTOCleanCountsForPackingNote;
import obvatia.dto.ors.DTOCleanroomBatchDetails;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public interface IPDCleanCountDelivery extends IPersistenceDelegate<CleanCountDelivery>
{
    /**
     * Returns a raw ArrayList, as does the next method, so callers must cast each element; this
     * signature does not fix the element type.
     */
    ArrayList getAllDeliveryVariationsAndCleanCounts(long customerID, Date date, long departmentID, long productID,
            long routeID, long defaultPlantID) throws ServerArchipelException;

    ArrayList getAllRecordsForCleanCountTable(long customerID, Date date, long departmentID, long productID,
            long routeID, long defaultPlantID) throws ServerArchipelException;

    /**
     * Takes ten parameters in a fixed order, with the two boolean flags placed between long IDs,
     * so swapping two adjacent long arguments still compiles.
     */
    List<CleanCountDelivery> getAmountForCleanCount(long productID, Date date, boolean hygieneCleanroom,
            boolean hygienePacked, long departmentID, long cleanroomID, long routeID, long customerID,
            long defaultPlantID, long stopOrderID) throws ServerArchipelException;

    void updateCleanCounts(List<CleanCountDelivery> cleanCountDeliveries) throws ServerArchipelException;

    int getAllCleanCountSumForMakeDeliveryNote(Date date, long routeID) throws ServerArchipelException;

    boolean existsCleanCountAndDeliveryNoteForDeliveryVar(Date date, long routeID) throws ServerArchipelException;

    void restoreCleanCounts(long deliveryVariationID) throws ServerArchipelException;

    int getSumForDP(long productID, long stopOrderID, long customerID, long departmentID, Date date,
            boolean hygieneCleanroom, boolean hygienePacked) throws ServerArchipelException;

    List<CleanCountDelivery> getCleanCountDeliveriesForWorkstation(long workstationID, long defaultPlantID,
            Date plannedDate) throws ServerArchipelException;

    void updateCleanCountWithPNForCleanroomBatch(long id, long ticketID, CleanCountDelivery ccd)
            throws ServerArchipelException;

    List<CleanCountDelivery> getCleanCountDeliveriesForCleanroomBatch(long departmentID, long productID, Date date)
            throws ServerArchipelException;

    /**
     * Returns DTOs from the ors package, whereas the List-returning queries above it hold
     * CleanCountDelivery entities.
     */
    List<DTOCleanCountsForPackingNote> getCleanCountsForPackingNotes(long productID, long customerID, Date date)
            throws ServerArchipelException;

    void updateCleanCountWithPN(long cleanCountDeliveryID, long ticketID) throws ServerArchipelException;

    List<String> getCharges(DTOCleanroomBatchDetails batchDetails, long plantID) throws ServerArchipelException;


}
