/*
 * Declares the persistence contract for StockCountScheduleDist as a child delegate through
 * IPDPOChild. It adds distribution-point and department queries about counting days, delivery days
 * and packing, plus two methods that return a computed delivery java.sql.Date. Each method signals
 * failure with ServerArchipelException.
 */
package obvatia.dal.delivery;

import obvatia.bl.customer.Day;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.StockCountScheduleDist;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

public interface IPDStockCountScheduleDist extends IPDPOChild<StockCountScheduleDist> {
	/**
	 * The inactive filter is passed as a String, not a boolean.
	 */
	public ArrayList<DistributionPoint> getAllConsumptionPointsForStockCountSchedule(long customerId, long scheduleId, 
			String inactiveStockCOuntSchedule) throws ServerArchipelException;
	/**
	 * Returns ArrayList<Object>, so callers must cast each element to its expected type.
	 */
	public ArrayList<Object> getDeliveryDay(long customerId, long schedDeptDelSchemeId, long distribPointId) throws ServerArchipelException;
	public boolean isPackOnCountDay(long customerId, long packOnDayLookupCode, long distribPointId) throws ServerArchipelException;
	public int getDeliveryDayDetermination(long deliveryDayDetermination, long distribPointId, long countId) throws ServerArchipelException;
	public ArrayList<Day> getCountingDaysForDistribuionPoint(long distribPointId) throws ServerArchipelException;
	public boolean isDistribuionPointCounted(long distribPointId) throws ServerArchipelException;
	/**
	 * Return array of 2 booleans: isDeptPacked, isCountFound.
	 */
	public ArrayList<Boolean> isDepartmentPackedOnDay_IsStockCountFound(long departmentId, long deliveryDay, Date scheduledDate) throws ServerArchipelException;
	/**
	 * Takes deliveryDay as a long, while isDepartmentPackedOnDay_IsStockCountFound above also
	 * takes a Date scheduledDate.
	 */
	public boolean isDistribuionPointPackedOnDay(long distribPointId, long deliveryDay) throws ServerArchipelException;
	public ArrayList<Day> getCountingDaysForDepartment(long departmentId) throws ServerArchipelException;
	/**
	 * Here scheduledDate is typed long, not Date, despite its name.
	 */
	public boolean isDepartmentPackedOnDay(long departmentId, long scheduledDate) throws ServerArchipelException;
	public ArrayList<DistributionPoint> getConsumptionPointsForSpecificStockCountSchedule(long stockCountScheduleId) throws ServerArchipelException;
	public Date getDeliveryDateVarManualDetermination(DistributionPoint distPoint, Date customStartTime) throws ServerArchipelException;
	/**
	 * schedDeptDelSchemeId is an int in this method but a long in getDeliveryDay.
	 */
	public Date getDeliveryVarAutomaticalDetermination(long deliverySchemeId, int schedDeptDelSchemeId, Date deliveryDate, long distribPointId, long nbDay) throws ServerArchipelException;
}
