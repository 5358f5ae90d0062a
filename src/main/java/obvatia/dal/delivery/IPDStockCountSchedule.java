/*
 * Declares the persistence contract for StockCountSchedule. It extends IPersistenceDelegate
 * directly, not the child variant used by IPDRouteStop and IPDStockCountScheduleDist. It adds
 * customer-scoped schedule, department and day queries, StockCountOrder list queries that pair a
 * SelectionCriteria with a date filter, DTO-returning replenishment lookups, and several void
 * update operations. All of them fail with ServerArchipelException.
 */
package obvatia.dal.delivery;

import obvatia.bl.customer.Day;
import obvatia.bl.customer.Department;
import obvatia.bl.delivery.StockCountOrder;
import obvatia.bl.delivery.StockCountSchedule;
import obvatia.bl.delivery.StockCountScheduleWeb;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.la.LAReplenishmentScheduleDTO;
import obvatia.dto.la.LAReplenishmentScheduleDeptDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public interface IPDStockCountSchedule extends IPersistenceDelegate<StockCountSchedule> {
	public ArrayList<Department> getAllDeptForCustomer(long customerId) throws ServerArchipelException;
	
	/**
	 * Takes two String parameters, nullTime0 and nullTime00, alongside the ids, and returns a raw
	 * ArrayList whose elements need casting.
	 */
	public ArrayList getAllDeptScheduledForCustomer(long customerId, String nullTime0, String nullTime00, long scheduleId) throws ServerArchipelException;

	public ArrayList getScheduledDays(long customerId, long routeId) throws ServerArchipelException ;
	
	public boolean isDistribuionPointAlreadyScheduled(long customerId, long deliveryPointId, long departmentId, long oldScheduleId) throws ServerArchipelException;

	/**
	 * The activeOnly switch is an int here, not a boolean; the overload below omits it entirely.
	 */
	public ArrayList getAllSchedulesForCustomerForDay(long customerId, long dayId, int activeOnly) throws ServerArchipelException;

	public ArrayList getAllSchedulesForCustomerForDay(long customerId, long dayId) throws ServerArchipelException;
	
	public ArrayList<Day> getAllCountDaysForCustomer(long customerId) throws ServerArchipelException;
	/**
	 * Both actionsAfter methods take the schedule itself and return nothing, so any effect is
	 * visible only through persisted state or a thrown exception.
	 */
	public void actionsAfterCreatePO(StockCountSchedule parent) throws ServerArchipelException;
	public void actionsAfterStorePO(StockCountSchedule parent) throws ServerArchipelException;
	/**
	 * First of several queries sharing the SelectionCriteria plus java.sql.Date shape and
	 * returning List<StockCountOrder>; the received-and-not-expected variant adds an
	 * includeProcessed flag.
	 */
	public List<StockCountOrder> getExpectedStockCountOrders(SelectionCriteria criteria, Date dateFilter) throws ServerArchipelException;
	
	/**
	 * Get details: Name, bucket, bouquet and hangers description for internet order.
	 */
	public StockCountOrder getCustomerOrdersPerCountDateDetails(long internetOrderId, Date orderDate) throws ServerArchipelException;
	public List<StockCountOrder> getReceivedAndNotExpectedStockCountOrders(SelectionCriteria criteria, Date dateFilter, boolean includeProcessed) throws ServerArchipelException;
	/**
	 * Both activeOnly and order are typed long, unlike the int activeOnly of
	 * getAllSchedulesForCustomerForDay.
	 */
	public ArrayList<StockCountScheduleWeb> getAllSchedulesForCustomer(long customerId,
			long activeOnly, long order) throws ServerArchipelException;
	public ArrayList<StockCountSchedule> getAllStockCountSchedulePerCustomerForWeb(
			long customerId) throws ServerArchipelException;	
	
	/**
	 * Checks if the customer has a stock count schedule.
	 */
	public boolean existsStockCountScheduleForCustomer(long customerId) throws ServerArchipelException;
	/**
	 * Shares its parameter list, a long cycle week and an int weekDay, with
	 * getMostRecentCountDateForCustomer. Both return a java.sql.Date.
	 */
	public Date getNextCountDateForCustomer(long countDateCycleWeek, int weekDay) throws ServerArchipelException;	
	public ArrayList<LAReplenishmentScheduleDTO> getReplenishmentScheduleForCustomerLA(long customerId, boolean lapRental) throws ServerArchipelException;
	public ArrayList<LAReplenishmentScheduleDeptDTO> getReplenishmentScheduleDeptForCustomerLA(long customerId) throws ServerArchipelException;
	/**
	 * The Update and Insert variants take identical parameters, so only the method name selects
	 * between them.
	 */
	public void updateOrdersPendingRequestUpdateInternetOrders(long customerId, String pendingRequestType, Date pendingRequestSendDate) throws ServerArchipelException;
	public void updateOrdersPendingRequestInsertInternetOrders(long customerId, String pendingRequestType, Date pendingRequestSendDate) throws ServerArchipelException;
	
	public List<StockCountOrder> getPDAPERLStockCountOrders(SelectionCriteria criteria, Date dateFilter) throws ServerArchipelException;

	/**
	 * Takes no arguments and returns nothing.
	 */
	public void cancelPendingRequest() throws ServerArchipelException;
	public boolean existsDeliveryVariationProcessedForIO(long internetOrderId) throws ServerArchipelException;
	public List<StockCountOrder> getReceivedWrongDay(SelectionCriteria criteria, Date dateFilter) throws ServerArchipelException;
	public Date getMostRecentCountDateForCustomer(long countDateCycleWeek, int weekDay) throws ServerArchipelException;
	
	public List<StockCountOrder> getSoiledCounts(SelectionCriteria criteria, Date dateFilter) throws ServerArchipelException;
	public List<Day> getAllStockCountDaysForCustomer(long customerId) throws ServerArchipelException;
	public List<StockCountOrder> getAllProcessedInternetOrders(SelectionCriteria criteria, Date datefilter) throws ServerArchipelException;
}
