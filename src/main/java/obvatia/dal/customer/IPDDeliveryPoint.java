/*
 * Declares persistence operations for DeliveryPoint objects by extending the generic IPDPOChild
 * contract, typed on DeliveryPoint. An implementation must provide both the inherited operations
 * and the lookups, loaders and updates declared here. Every method declares
 * ServerArchipelException as its checked failure, so callers handle one exception type across the
 * whole contract. Two loaders take a DeliveryPoint and return void, so their results reach the
 * caller through that same object rather than through a return value.
 */
package obvatia.dal.customer;

import obvatia.bl.billing.RouteTransaction;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.dal.IPDPOChild;
import obvatia.dto.ra.DeliveryPointDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.List;

public interface IPDDeliveryPoint extends IPDPOChild<DeliveryPoint>
{
    /**
     * The two getInfoCollection overloads have different return types. This one returns a raw
     * ArrayList with no element type, so callers must cast each element. The three-argument form
     * is declared as ArrayList<DeliveryPoint>.
     */
    ArrayList getInfoCollection(long customerId, String name) throws ServerArchipelException;
    ArrayList<DeliveryPoint> getInfoCollection(long customerId, String name, boolean hasRights) throws ServerArchipelException;

    /**
     * Returns void and takes the DeliveryPoint itself, so the caller must already hold the object
     * and reads the loaded data from it afterwards.
     */
    void loadMainCustomerInfo(DeliveryPoint deliveryPoint) throws ServerArchipelException;

    ArrayList<DeliveryPoint> getCollectionForMainCustomerDeliveryPoints(long customerId, SelectionCriteria criteria) throws ServerArchipelException;

    ArrayList getDeliveryPointsForContainerStickerInAdvance(long customerId, long departmentId, long distributionPointId, long deliveryPointId, long loadingPosition, boolean taken) throws ServerArchipelException;

    ArrayList getDeliveryPointOverview(long customerId, int year) throws ServerArchipelException;

    boolean existsDeliveryPointOverview(long customerId, int year) throws ServerArchipelException;

    /**
     * This is named like a check but declared to return a long, unlike existsDeliveryPointOverview
     * just above, which returns a boolean. Callers therefore receive a numeric value rather than a
     * true or false answer.
     */
    long existsDeliveryPoint(long customerId, String idNumber) throws ServerArchipelException;

    DeliveryPoint getDeliveryPointForRoutePlanningInfoExport(long deliveryPointId) throws ServerArchipelException;

    DeliveryPoint getFirstDEliveryPoint(long customerId) throws ServerArchipelException;

    ArrayList getMainCustDelPointForDelPoint(long customerId, String isActive) throws ServerArchipelException;

    ArrayList getDeliveryPointForWebCustomer(long customerId, long webuserId) throws ServerArchipelException;

    DeliveryPoint getDeliveryPointForDistribPoint(long distributionPointId) throws ServerArchipelException;

    void updateDeliveryPointForReplacedPerson(long oldPersonId, long newPersonId) throws ServerArchipelException;

    /**
     * Besides two separate address identifiers, it takes a RouteTransaction from the billing
     * layer, so callers must have one available before invoking it.
     */
    void updateGPSCoordinates(long addressID, long idAddress, RouteTransaction routeTransaction) throws ServerArchipelException;

    /**
     * This is the only method here that takes several customers at once, as a List<Long>. It
     * returns DTOs from the ra package instead of DeliveryPoint objects.
     */
    List<DeliveryPointDTO> getAllDeliveryPointsForRA(List<Long> customerIds) throws ServerArchipelException;

    void inactivateAllContainerUsageReportsByEmail(long addressID) throws ServerArchipelException;

    DeliveryPoint getDeliveryPointWithDeliveryAddressDetails(long deliveryPointId) throws ServerArchipelException;

    DeliveryPoint getOnlyUniqueDeliveryPoint(long deliveryPointId) throws ServerArchipelException;

    Address getDeliveryPointAddressCoordinates(long deliveryPointId) throws ServerArchipelException;

    boolean existsDeliveryPointForDistributionPoints(long customerId, long departmentId, long routeId, long distribPntDelScan, long deliveryDate, long deliveryPointId) throws ServerArchipelException;

    void updateLockerFeedScanDeliveryPoint(long deliveryPointId, boolean alreadyScanned) throws ServerArchipelException;
    /**
     * Takes a single customer, two long bounds and two further ids, and returns only ids as a
     * List<Long>. Since all five parameters are long, swapped arguments still compile.
     */
    List<Long> getDeliveryPointsInRange(long customerId, long startingDeliveryPoint, long endingDeliveryPoint, long catId, long ICId) throws ServerArchipelException;
    DeliveryPoint getDeliveryPointForWearerEmployment(long employmentId) throws ServerArchipelException;
    List<DeliveryPoint> getActiveDeliveryPointForDepartment(long departmentId) throws ServerArchipelException;
    /**
     * Like loadMainCustomerInfo, this returns void and receives the DeliveryPoint to work on, so
     * any GPS data it loads must be placed on the passed object.
     */
    void loadGPSInfo(DeliveryPoint newDeliveryPoint) throws ServerArchipelException;

}
