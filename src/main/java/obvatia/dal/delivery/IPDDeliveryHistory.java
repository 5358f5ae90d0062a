/*
 * Declares the persistence contract for DeliveryHistory. It extends the generic
 * IPersistenceDelegate with unique-record lookup, allocation queries, reallocation and bulk
 * updates, delivered-quantity and average queries, and recalculation entry points driven by a
 * PlantProcess. Every method except processDeliveredQuantitiesPlannedData declares
 * ServerArchipelException, and the three process methods also declare java.sql.SQLException, so
 * callers must handle both.
 */
package obvatia.dal.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.delivery.DeliveryHistory;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.delivery.DTODeliveredAmountPerStatusCode;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;

public interface IPDDeliveryHistory extends IPersistenceDelegate<DeliveryHistory>
{
	PersistentObject getUnique(long plantID, long customerID, long productID, long routeID,
							   long deliveryVariationID, long departmentID, Date plannedDate,
							   long quantityWithRouteIt, long quantityWithoutRouteIt, short calendarWeek
							   ) throws ServerArchipelException;

	/**
	 * Has the same parameters as the overload above, preceded by one boolean; both return
	 * PersistentObject, so callers cast to DeliveryHistory to read its fields.
	 */
	PersistentObject getUnique(boolean overwriteTimeStamp, long plantID, long customerID, long productID, long routeID,
							   long deliveryVariationID, long departmentID, Date plannedDate,
							   long quantityWithRouteIt, long quantityWithoutRouteIt, short calendarWeek
							   ) throws ServerArchipelException;

	/**
	 * Three overloads share this name. The first two differ only by an extra long
	 * deliveryVariationIDFM in third position, so a call with one long too few or too many binds
	 * to the other overload. The third takes the date earlier and adds a second product ID and a
	 * boolean.
	 */
	ArrayList getDeliveriesToAllocate( long plantID, long customerID, long productIDBulk, long routeIDFM, Date date ) throws ServerArchipelException;
	ArrayList getDeliveriesToAllocate( long plantID, long customerID, long deliveryVariationIDFM, long productIDBulk, long routeIDFM, Date date ) throws ServerArchipelException;
	ArrayList getDeliveriesToAllocate( long plantID, long customerID, Date date, long productID_Packing_Assist, long productIDBulk, long routeID, boolean isRouteControl ) throws ServerArchipelException;

	void updateRellocatedDelivery( DeliveryHistory dh ) throws ServerArchipelException;
	/**
	 * Shares its name with the one-argument form; the isCleaningAssistCleanroom flag is the only
	 * difference between the two signatures.
	 */
	void updateRellocatedDelivery( DeliveryHistory dh, boolean isCleaningAssistCleanroom ) throws ServerArchipelException;

	void updateRellocatedDeliveryForWeb( DeliveryHistory dh, long systemUserID ) throws ServerArchipelException;

	/**
	 * Returns a long, unlike the void reallocation updates above.
	 */
	long updateBulkDeliveries( long plantID, Date plannedDate, long customerID, long routeID, long productID_Bulk, long systemUserID ) throws ServerArchipelException;
	void updateRellocatedDeliveryDepartment(DeliveryHistory dh, boolean isPacking) throws ServerArchipelException;

	DeliveryHistory findDH(long plantID, long customerID, long productID, long routeID,
						   long productIDBulk, long routeIDFM, Date plannedDate) throws ServerArchipelException;

	/**
	 * Returns the IDs as boxed Long values in an ArrayList.
	 */
	ArrayList<Long> updateDeliveryHistoryForRouteStop(long routeStopID, Date DHPlannedDate) throws ServerArchipelException;
	/**
	 * Takes a fromDate and toDate pair, while findLastDelivery below takes the same six long IDs
	 * with no dates.
	 */
	int findQtyDelivered( long plantID, long customerID, long productID, long routeRam, long delVar, long container, Date fromDate, Date toDate ) throws ServerArchipelException;

	DeliveryHistory findLastDelivery( long plantID, long customerID, long productID, long routeRam, long delVar, long container) throws ServerArchipelException;

	int getAverageAmount( long customerID, long productID, long deliveryVariationID, long routeID ) throws  ServerArchipelException ;

	void updateForClientDeliveryNotesClientResident(long plantID, long customerID, long productID, Date deliveryDate, Date deliveryDate1) throws ServerArchipelException;

	void updateForClientDeliveryNotesClientPrivatePerson(long plantID, long customerID, long productID, Date deliverDate, Date deliverDate1) throws ServerArchipelException;

	boolean existsDHForFinMethod(long financialMethodID) throws ServerArchipelException ;

	public void processDeliveredQuantitiesPlannedData(long plantID, long customerID, long productID) throws SQLException;

	public void processRecalculateNormStockLevels(PlantProcess plantProcess) throws SQLException, ServerArchipelException;

	public void processRecalculateStandardDeliveries(PlantProcess plantProcess) throws SQLException, ServerArchipelException;

	DTODeliveredAmountPerStatusCode getSumDeliveryHistoryForProcessingNote( long processingNoteID, long productID ) throws ServerArchipelException;
}
