/*
 * Declares persistence operations for Department objects over the generic IPersistenceDelegate
 * contract, typed on Department. The methods fall into several groups: lookups of single
 * departments or ids by customer, number or distribution point; collection queries filtered by
 * customer, plant, cost center, web user, role or date; upkeep of delivery days and occupancy;
 * export helpers; and bulk updates that replace one person id with another. Many collection
 * methods return a raw ArrayList, so the element type is fixed only where ArrayList<Department>,
 * ArrayList<Day> or ArrayList<DepartmentStockForWeb> is declared. Every method declares
 * ServerArchipelException.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.Day;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DepartmentStockForWeb;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.ra.DepartmentDTO;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public interface IPDDepartment extends IPersistenceDelegate<Department> 
{
    /**
     * In this overload pair, the one-argument form exposes no active filter, while the second
     * exposes one as an onlyActive flag. Both return a long id rather than a Department.
     */
    long getFirstDepartmentOfCustomer(long customerId) throws ServerArchipelException;
    long getFirstDepartmentOfCustomer(long customerId, boolean onlyActive) throws ServerArchipelException;
    long getBulkDepartmentOfCustomer(long customerId) throws ServerArchipelException;

    ArrayList getCollectionPerPlantDep(long plantId, boolean isActive, long plantSupervisorId) throws ServerArchipelException;
    /**
     * Both getInfoCollection forms return ArrayList<Department>. The second one adds a chainID to
     * customerId and tillDate.
     */
    ArrayList<Department> getInfoCollection(long customerId, boolean tillDate) throws ServerArchipelException;
    ArrayList<Department> getInfoCollection(long customerId, boolean tillDate, long chainID) throws ServerArchipelException;
    ArrayList getAllActiveDepartmentsForCustomer(long customerId, Date deliveryDate, boolean tillDate) throws ServerArchipelException;

    ArrayList getAllDepartmentLinksForCustomer(long customerId) throws ServerArchipelException;
    /**
     * storeDeliveryDays takes a raw ArrayList, while loadDeliveryDays returns ArrayList<Day>. The
     * compiler therefore does not check what is written here against what is read back.
     */
    void storeDeliveryDays(long departmentId, ArrayList deliveryDays) throws ServerArchipelException;
    /**
     * Occupancy is a short, so a value outside -32768 to 32767 cannot be passed without a
     * narrowing cast at the call site.
     */
    void updateOccupancy(long departmentId, short occupancy) throws ServerArchipelException;
    ArrayList<Day> loadDeliveryDays(long departmentId) throws ServerArchipelException;
    ArrayList loadDeliveryDaysWithMerchandise(long departmentId, int postGoodsReceipt) throws ServerArchipelException;

    ArrayList getAllDepartmentsForASCIIOrderForm(long customerId, long webUserId) throws ServerArchipelException;
    long getFirstDepartmentIdForCustomer(long customerId) throws ServerArchipelException;
    long getFirstDistribPointIdForDepartment(long departmentId) throws ServerArchipelException;
    /**
     * Takes the depId along with the customer and barcode, so the uniqueness check can be made for
     * a specific department.
     */
    boolean isBarcodeUniquePerCustomer(long customerId, String barcodeForDep, long depId) throws ServerArchipelException;
    ArrayList getDepartmentOverview(long customerId, int year) throws ServerArchipelException;
    boolean existsDepartmentOverview(long customerId, int year) throws ServerArchipelException;
    
	/**
	 * Returns a String, as do existsDepartmentsForWebUsers and findNotDeliveredDepartmentsOnDay,
	 * so these results are text rather than boolean or numeric values.
	 */
	String getLastVisitInformation(long customerId) throws ServerArchipelException;
	Department getDepartmentByNumber(long customerId, String departmentNo) throws ServerArchipelException;
	
	/**
	 * The export result is a raw ArrayList. Its companion updateDeptForProteusExport takes one
	 * department id per call.
	 */
	ArrayList exportDepartmentsToProteus(long customerId, long responsibleUserId, int noOfTimesInvEndingInNineForCst) throws ServerArchipelException;
	void updateDeptForProteusExport(long departmentId) throws ServerArchipelException;
	
	ArrayList getDepartmentsForExportToIndaut(long customerId) throws ServerArchipelException;
	
	boolean existsDeliveryDayForDepartment(int dayId, long departmentId) throws ServerArchipelException;
	
	ArrayList<DepartmentStockForWeb> getDepartmentsForWebStockCount(long customerId, long userId, long roleId, Date allocationDate) throws ServerArchipelException;
	/**
	 * getInfoCollectionConsiderAllocationMethod comes in four overloads. Each adds one boolean to
	 * the previous parameter list, in this order: forTheDay, isPLPCUsage, then areaIconsCall. All
	 * four return a raw ArrayList.
	 */
	ArrayList getInfoCollectionConsiderAllocationMethod(long customerId, boolean tillDate, long departmentId, boolean canConfirmAssortment, int allocationMethodId) throws ServerArchipelException;
	String existsDepartmentsForWebUsers(long customerId, long webUserId) throws ServerArchipelException;
	ArrayList getDepartmentsWithRooms(long customerId) throws ServerArchipelException;
	
	ArrayList<Department> getDepartmentsWithActiveRooms(long customerId, boolean isActive) throws ServerArchipelException;
	
	ArrayList<Department> getAllDepartmentsForPwbWeb(long customerId, long roleId) throws ServerArchipelException;
	
	ArrayList<Department> getDepartmentsByCostCenter(long customerId, long costCenterId, long deliveryPointId) throws ServerArchipelException;
	ArrayList<Department> getDepartmentsByCostCenterForWeb(long customerId, long costCenterId, long webUserId) throws ServerArchipelException;
	
	ArrayList<DepartmentStockForWeb> getDepartmentsForWebOrderByDate(long customerId, long customerForWebId, long userId, int selectedIndex) throws ServerArchipelException;
	ArrayList getInfoCollectionConsiderAllocationMethod(long customerId, boolean tillDate, long departmentId, boolean canConfirmAssortment, int allocationMethodId, boolean forTheDay) throws ServerArchipelException;
	ArrayList getInfoCollectionConsiderAllocationMethod(long customerId, boolean tillDate, long departmentId, boolean canConfirmAssortment, int allocationMethodId, boolean forTheDay, boolean isPLPCUsage) throws ServerArchipelException;
	/**
	 * Interface methods are implicitly public, so the public modifier here does not change access.
	 */
	public ArrayList getInfoCollectionConsiderAllocationMethod(long customerId, boolean tillDate, long departmentId, boolean canConfirmAssortment, int allocationMethodId, boolean forTheDay, boolean isPLPCUsage, boolean areaIconsCall) throws ServerArchipelException;
	
	
	Department getDepartmentByNumberForGD(long customerId, String departmentNo) throws ServerArchipelException;
	boolean isDeliveryNoteEmail(long departmentId) throws ServerArchipelException;
	
	String findNotDeliveredDepartmentsOnDay(long webCustomerId, long departmentId, long operationDaTaID) throws ServerArchipelException;
	/**
	 * This is named like a check but declared to return a DepartmentLink object rather than a
	 * boolean.
	 */
	DepartmentLink existsDepartmentForCustomer(long departmentId, long customerId) throws ServerArchipelException;
	
	/**
	 * Returns an int count for a person and a source customer id.
	 */
	int countDepartmentsForWebMoveEmployment(long personId, long customerIdFrom) throws ServerArchipelException;
	Department getDepartmentForCustomerDistributionPoint(long customerId, long userid, boolean isLabelJob) throws ServerArchipelException;
	List<DepartmentDTO> getAllDepartmentsForRA(List<Long> customerIds, Date date) throws ServerArchipelException;
	/**
	 * Takes the old person id first and the new one second, the same order as
	 * updateDeliveryPointForReplacedPerson on the delivery point delegate.
	 */
	void updateDepartmentsForReplacedPerson(long oldPersonId, long newPersonId) throws ServerArchipelException;
	
	ArrayList<Department> getAllDepartmentsForWEBBudgetRelevant(long customerId)throws ServerArchipelException;
	
	/**
	 * Returns the department number as a long. Elsewhere, getDepartmentByNumber and
	 * getDepartmentByNumberForGD take the number as a String, while getDepartmentIdByNumber takes
	 * a long.
	 */
	long getDepartmentNumberById(long departmentId) throws ServerArchipelException;
	
	long getDepartmentIDForWearerEmployment(long employmentID) throws ServerArchipelException;
	boolean isDepartmentDeliveredOnDate(long departmentId, Date date) throws ServerArchipelException;
	
	long getDepartmentIdByNumber(long customerId, long departmentNoID) throws ServerArchipelException;
	
	void updatePlantDepartmensForCustomerDepartments(long customerID, long chainID) throws ServerArchipelException;
	/**
	 * Returns a long count, where countDepartmentsForWebMoveEmployment returns an int.
	 */
	long getNumberOfActiveDepartmentsForCustomerID(long customerID) throws ServerArchipelException;
	Department getDepartmentForDistributionPointId(long distributionPointId) throws ServerArchipelException;
	
	/**
	 * Returns a List rather than an ArrayList and is keyed only by a user id.
	 */
	List<Department> getDepartmentsForInternalCalcAndBatchJob(long userId) throws ServerArchipelException;
 
}
