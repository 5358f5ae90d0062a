/*
 * Declares persistence operations for DistributionPoint objects by extending IPDPOChild typed on
 * DistributionPoint, as the delivery point delegate does. Many methods belong to overload families
 * that add one flag or id at a time, such as loadAll, getAllActiveDistrPointsInSCS,
 * getAllActiveDistrPointsForCust, getFirstDistributionPointOfCustomer and
 * getAllDistributionPointsForCustomer, so callers pick a form by how many filters they need. Other
 * methods return counts, single ids, descriptive strings, or DTOs from the ra, la, id and
 * multiread packages. Three load methods take a DistributionPoint or DistributionPointLink and
 * return void. Every method declares ServerArchipelException.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.DepartmentStockForWeb;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.dal.IPDPOChild;
import obvatia.dto.id.ItemDispenseWebUserDTO;
import obvatia.dto.la.LAConsumptionPointDTO;
import obvatia.dto.multiread.VariableServiceShortcutDetails;
import obvatia.dto.ra.ConsumpPointProdDTO;
import obvatia.dto.ra.ConsumpPointProdDelDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public interface IPDDistributionPoint extends IPDPOChild<DistributionPoint>
{
    /**
     * The loadAll overloads add onlyActive, then onlyProts, then loadOnlyRequiredInfo, and each
     * returns ArrayList<DistributionPoint> for one department.
     */
    ArrayList<DistributionPoint> loadAll(long departmentId, boolean onlyActive) throws ServerArchipelException;
    ArrayList<DistributionPoint> loadAll(long departmentId, boolean onlyActive, boolean onlyProts) throws ServerArchipelException;
    ArrayList<DistributionPoint> loadAll(long departmentId, boolean onlyActive, boolean onlyProts, boolean loadOnlyRequiredInfo) throws ServerArchipelException;
    /**
     * There are two getFirstDistributionPointOfDepartment forms. This one takes onlyActive, and
     * the one near the end takes only the department id. Both return a long id.
     */
    long getFirstDistributionPointOfDepartment(long departmentId, boolean onlyActive) throws ServerArchipelException;
    /**
     * Takes seven arguments that mix ids, a java.sql.Date and the forDep flag. Several
     * neighbouring parameters share the long type, so swapped arguments still compile; callers
     * must keep this exact order.
     */
    ArrayList<DistributionPoint> buildDistributionPointsList(long departmentId, Date deliveryDate, boolean forDep, long mainCustomerId, long routeId, long deliveryPointId, long custForWebId) throws ServerArchipelException;
    /**
     * The three getAllActiveDistrPointsInSCS forms are not declared in order of size. The
     * three-argument form comes first, then the two-argument form, then the five-argument form
     * with routeId and stopId.
     */
    ArrayList<DistributionPoint> getAllActiveDistrPointsInSCS(long customerId, long departmentId, boolean onlyProts) throws ServerArchipelException;
    ArrayList<DistributionPoint> getAllActiveDistrPointsInSCS(long customerId, long departmentId) throws ServerArchipelException;
    ArrayList<DistributionPoint> getAllActiveDistrPointsInSCS(long customerId, long departmentId, boolean onlyProts, long routeId, long stopId) throws ServerArchipelException;
    ArrayList<DistributionPoint> getAllLinkDistributionPointsForDepartment(long customerId, long mainDepartmentId) throws ServerArchipelException;
    ArrayList<DistributionPoint> getAllActiveDistrPointsForCust(long customerId, long departmentId) throws ServerArchipelException;
    /**
     * In this form and the four-argument form after it, the third parameter is onlyProts.
     */
    ArrayList<DistributionPoint> getAllActiveDistrPointsForCust(long customerId, long departmentId, boolean onlyProts) throws ServerArchipelException;
    ArrayList<DistributionPoint> getAllActiveDistrPointsForCust(long customerId, long departmentId, boolean onlyProts, boolean includeCurrentAllocationCountPerConsPoint) throws ServerArchipelException;
    /**
     * In the five- and seven-argument overloads, includeOnlyRequired comes before onlyProts, so
     * the third boolean means something different from the three-argument form. A boolean passed
     * in the wrong position still compiles.
     */
    ArrayList<DistributionPoint> getAllActiveDistrPointsForCust(long customerId, long departmentId, boolean includeOnlyRequired, boolean onlyProts, boolean loadDeliveryPointForJack) throws ServerArchipelException;
    public ArrayList<DistributionPoint> getAllActiveDistrPointsForCust(long customerId, long departmentId, boolean includeOnlyRequired, boolean onlyProts, long routeId, long stopId, boolean needMyMoneyPIDelivPoint) throws ServerArchipelException;
    ArrayList<DistributionPoint> getAllActiveDistrPointsForRouteControl(long routeId, long stopId) throws ServerArchipelException;
    ArrayList<DistributionPoint> getAllDistrPontsForCustomerAndDepartment(long customerId, long departmentId) throws ServerArchipelException;
    ArrayList<DistributionPoint> getAllDistrPontsForCustomerAndDepartmentForWeb(long customerId, long departmentId, long roleId, long webUserId) throws ServerArchipelException;
    /**
     * Takes an ArrayList<Long> of department ids rather than a single id, so one call covers
     * several departments.
     */
    ArrayList<DistributionPoint> getDistributionPointsforMultipleDepartments(ArrayList<Long> departmentIds, boolean onlyActive, boolean onlyProts) throws ServerArchipelException;

    /**
     * These three loaders return void and take the object to fill. The caller must already hold
     * the DistributionPoint or DistributionPointLink and reads the loaded data from it afterwards.
     */
    void loadDepartmentInfo(DistributionPoint distributionPoint) throws ServerArchipelException;
    void loadRelatedInfo(DistributionPoint distributionPoint) throws ServerArchipelException;
    void loadRelatedInfoLink(DistributionPointLink distributionPointLink) throws ServerArchipelException;

    int getNoDistrPointsPerCustomer(long customerId) throws ServerArchipelException;
    /**
     * The one-argument count form has no skipLogicalDelete flag, while the two-argument form makes
     * that choice explicit. Both return an int.
     */
    int getNoDistrPointsPerCustomer(long customerId, boolean skipLogicalDelete) throws ServerArchipelException;
    /**
     * The four getFirstDistributionPointOfCustomer overloads add onlyActive, departmentId and
     * onlyProts in turn, and each returns a single DistributionPoint.
     */
    DistributionPoint getFirstDistributionPointOfCustomer(long customerId) throws ServerArchipelException;
    DistributionPoint getFirstDistributionPointOfCustomer(long customerId, boolean onlyActive) throws ServerArchipelException;
    DistributionPoint getFirstDistributionPointOfCustomer(long customerId, boolean onlyActive, long departmentId) throws ServerArchipelException;
    DistributionPoint getFirstDistributionPointOfCustomer(long customerId, boolean onlyActive, long departmentId, boolean onlyProts) throws ServerArchipelException;
    long getCustomerOfDistributionPoint(long distributionPointId) throws ServerArchipelException;

    /**
     * Looks up by a String barcode. The loadOnlyRequiredInfo flag has the same name as the flag on
     * loadAll.
     */
    public DistributionPoint getDistributionPointForProofOfVisitBarcode(String barcode, boolean loadOnlyRequiredInfo) throws ServerArchipelException;
    /**
     * Returns a List rather than an ArrayList, and takes forNonCustomerObligation as an extra
     * boolean after loadOnlyRequiredInfo.
     */
    public List<DistributionPoint> getDistributionPointForCustomerDelivPoint(long customerId, long deliveryPointId, boolean loadOnlyRequiredInfo, boolean forNonCustomerObligation) throws ServerArchipelException;

    ArrayList<DistributionPoint> getAllDistrPointsForPLPC(ProductListPerCustomer plpc) throws ServerArchipelException;

    ArrayList<DistributionPoint> getAllDistributionPointPerCostCenter(long costCenterId, boolean onlyActive) throws ServerArchipelException;
    
    /**
     * This four-argument overload of getAllDistrPontsForCustomerAndDepartment adds a userId and a
     * forWeb flag. The separate ForWeb method takes a roleId and a webUserId instead.
     */
    ArrayList<DistributionPoint> getAllDistrPontsForCustomerAndDepartment(long customerId, long departmentId, long userId, boolean forWeb) throws ServerArchipelException;
    
    /**
     * Returns the number as a long, computed per customer.
     */
    long getNextAvailableDistributionPointNumber(long customerId) throws ServerArchipelException;
    public DistributionPoint getFirstActiveDistrbutionPoints(long customerId) throws ServerArchipelException;
    public long getDepartmentOfDistributionPoint(long distServicePointID) throws ServerArchipelException;
    
    /**
     * Takes a java.sql.Date between two long ids and two more long ids after it, so the order of
     * the id arguments is not checked by type.
     */
    ArrayList<DistributionPoint> getDistributionPointForDeliveryScan(long customerId, long webUserId, Date deliveryDate, long deliveryPointId, long departmentId) throws ServerArchipelException;
    /**
     * Takes nine long parameters in a row, so the compiler cannot catch a wrong argument order;
     * callers must match this declaration exactly.
     */
    public ArrayList<DistributionPoint> getAllActiveDistrbutionPointsForSelection(long custOrDepOrDP, long orderHeaderId, long operationDataId, long serviceTypeId, long orderTypeId,long orderId, long vatGroup, long propertyLinkId, long distributionPointLinkId) throws ServerArchipelException;
    
    ArrayList<DistributionPoint> getAllDistributionPointsForDeliveryPoint(long deliveryPointId) throws ServerArchipelException;
    /**
     * getAllDistributionPointsForCustomer has three forms: the id alone, the id plus a String
     * fixedCommandId, and both of those plus the supportNullIdWordGrain flag.
     */
    ArrayList<DistributionPoint> getAllDistributionPointsForCustomer(long customerId) throws ServerArchipelException;
    
    /**
     * Despite the departments wording, this returns LAConsumptionPointDTO elements for one
     * customer id.
     */
    ArrayList<LAConsumptionPointDTO> getDepartmentsForLA(long currentCustomerId) throws ServerArchipelException;
    DistributionPoint getDistributionPointForUniqueItemCRBL(long itemId) throws ServerArchipelException;
    ArrayList<DistributionPoint> getDistributionPointAndCustomerForDeliveryPoint(long customerId) throws ServerArchipelException;
    
    public ArrayList<DepartmentStockForWeb> getDistribPointsForWebStockCount(long customerId, long departmentId, long userId, Date allocationDate) throws ServerArchipelException;
	/**
	 * Returns ArrayList<DepartmentStockForWeb> rather than DistributionPoint objects, like
	 * getDistribPointsForWebStockCount just above.
	 */
	public ArrayList<DepartmentStockForWeb> getAllActiveDistrPointsForCustWithAllocationStatus(long customerId, long departmentId, Date deliveryDate) throws ServerArchipelException;
	
	ArrayList<DistributionPoint> getAllDistributionPointsForCustomer(long customerId, String fixedCommandId) throws ServerArchipelException;
	ArrayList<DistributionPoint> getAllDistributionPointsForCustomer(long customerId, String fixedCommandId,boolean supportNullIdWordGrain) throws ServerArchipelException;
	/**
	 * Takes the whole ItemDispenseWebUserDTO and returns only ids, as a List<Long>.
	 */
	List<Long> getAllActiveDistrPointIdsAndUpdateWebUser(ItemDispenseWebUserDTO webUserWithItemInfo) throws ServerArchipelException;
	List<DistributionPoint> getCollectionForSearchField(SelectionCriteria selectionCriteria) throws ServerArchipelException;
	long getDeliveryPointForDistributionPoint(long distributionPointId) throws ServerArchipelException;
	
	DistributionPoint getDistributionPointForPrimaryOrSecondaryID(String id) throws ServerArchipelException;
	/**
	 * Takes a list of ids and a date and returns ra DTOs. Its companion
	 * getAllConsumptionPointProdDelsForRA takes a single customerId instead of a list.
	 */
	List<ConsumpPointProdDTO> getAllConsumptionPointProductsForRA(List<Long> currenciesIds, Date date) throws ServerArchipelException;
	List<ConsumpPointProdDelDTO> getAllConsumptionPointProdDelsForRA(long customerId, Date date) throws ServerArchipelException;
	String getDistributionPointDesc(long distirbutionPointID) throws ServerArchipelException;
	/**
	 * getInfo and getDistributionPointInfo have the same shape: one long id in and one
	 * DistributionPoint out.
	 */
	DistributionPoint getInfo(long distributionPointID) throws ServerArchipelException;
	long getDistributionPointIdByNumber(long customerId, long distributionPointNumber) throws ServerArchipelException;
	DistributionPoint getDistributionPointInfo(long distributionPointID) throws ServerArchipelException;
	/**
	 * Takes a boolean flag and a String search value and returns a single DistributionPoint.
	 */
	DistributionPoint getConsumptionPointTruckLoadingPosition(boolean consPointTruckLoadingPosition, String searchedValue) throws ServerArchipelException;
	long getFirstDistributionPointOfDepartment(long depID) throws ServerArchipelException;
	long getNumberOfActiveDistributionPointsForCustomerID(long customerID)throws ServerArchipelException;
	long getNumberOfTransportArticlesForCustomerID(long customerID) throws ServerArchipelException;
	/**
	 * Both methods take a list of VariableServiceShortcutDetails and return a list of the same
	 * type.
	 */
	List<VariableServiceShortcutDetails> getVSButtonsInfo(List<VariableServiceShortcutDetails> variableServiceButtonsInfo) throws ServerArchipelException;
	List<VariableServiceShortcutDetails> determineLabelInfoOptions(List<VariableServiceShortcutDetails> variableInfo) throws ServerArchipelException;
	/**
	 * Takes a boolean, a department id, a customer id, a String remark and a date, and returns
	 * void.
	 */
	void updateRemarkOnDistributionPoint(boolean isQuant, long departmentId, long customerId, String remark, Date date) throws ServerArchipelException;
}
