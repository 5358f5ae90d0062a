/*
 * Declares the server operations behind the web portal. They cover login, failed-login counting
 * and web menus, and lists of customers, departments and distribution points. They also cover
 * product, garment and reason-code lookups, packing and consignment notes, and invoices. The rest
 * handle reallocation, target usages per budget unit, unique item flags and scan history, and
 * password reset and change. Every method declares ServerArchipelException, and dates pass as long
 * values.
 */
package obvatia.bl.webportal;

import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.WebEventType;
import obvatia.bl.applicationaccess.WebMenuGroup;
import obvatia.bl.applicationaccess.WebPortalEvent;
import obvatia.bl.billing.CustomerInvoiceAppendix;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerInternetOptions;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.TargetUsagePerBudgetUnit;
import obvatia.bl.customer.TargetUsagePerBudgetUnitDTO;
import obvatia.bl.customer.WEBUser;
import obvatia.bl.customer.WebUserResetPassword;
import obvatia.bl.delivery.AllocationProcessor;
import obvatia.bl.delivery.AllocationStatus;
import obvatia.bl.delivery.AllocationTransaction;
import obvatia.bl.delivery.ConsignmentNote;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.ors.OrderedUsedORPack;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.scan.UniqueItemFlag;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.IPDWebMenuDialog;
import obvatia.dal.applicationaccess.IPDWebPortalEvent;
import obvatia.dal.applicationaccess.IPDWebUserDialog;
import obvatia.dal.billing.IPDCustomerInvoiceAppendix;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDLanguage;
import obvatia.dal.customer.IPDProductListPerDistributionPoint;
import obvatia.dal.customer.IPDWEBUser;
import obvatia.dal.customer.IPDWebUserResetPassword;
import obvatia.dal.delivery.IPDAllocationStatus;
import obvatia.dal.delivery.IPDAllocationTransaction;
import obvatia.dal.delivery.IPDConsignmentNote;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDStockCountSchedule;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.ors.IPDOrderedUsedORPack;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDProductGroup;
import obvatia.dal.pwb.IPDCustomerResidentialSettings;
import obvatia.dal.pwb.IPDUniqueResidentialItem;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFlag;
import obvatia.dto.pwb.DTOUniqueResidentialItemWeb;
import obvatia.dto.scan.DTOUniqueItemScanForWeb;
import obvatia.dto.scan.UniqueItemWeb;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSEncryption;
import obvatia.util.ABSEncryptionFactory;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * Remote interface of the web portal manager: login, menus, customers, departments, garments, target usages and password reset.
 */
public interface IWebPortalMgr {

	long createWebPortalEvent(WebPortalEvent webPortalEvent) throws ServerArchipelException;

	boolean existsWebMenuDialog(long webMenuDialogID) throws ServerArchipelException;

	/**
	 * Returns nothing, so its only way to report a result is to throw.
	 */
	void checkForConvertedPassword(String userName, String convertedPassword) throws ServerArchipelException;

	WEBUser getWEBUserForABSWEBTEST() throws ServerArchipelException;

	void increaseFailedLogins(WEBUser webUser) throws ServerArchipelException;

	/**
	 * The caller supplies the retry limit and whether a captcha was solved; the interface fixes
	 * neither.
	 */
	WEBUser getWEBUserByLoginInfo(String userName, String password, int maxRetries, boolean solvedCaptcha) throws ServerArchipelException;

	/**
	 * Like several methods here, it returns the concrete ArrayList type, so implementations cannot
	 * switch to another List without changing callers.
	 */
	ArrayList<WebMenuGroup> getWebMenuDialogs(long webUserID) throws ServerArchipelException;

	/**
	 * Name spelled as declared: getAllWebDialogsForDevelopemnt.
	 */
	List<WebMenuGroup> getAllWebDialogsForDevelopemnt() throws ServerArchipelException;

	/**
	 * The fromWebPortal flag lets one method serve calls from the portal and from elsewhere.
	 */
	ArrayList<Customer> getAllCustomersForWEBPortalUser(long webUserID, boolean fromWebPortal) throws ServerArchipelException;

	void webUserLoggedIn(long webUserId) throws ServerArchipelException;

	Customer loadCustomerForWebLogin(long customerId) throws ServerArchipelException;

	ArrayList<Day> getAllCountDaysForCustomer(long customerID) throws ServerArchipelException;

	ArrayList<Department> getAllDepartmentsPerWEBCustomer(long webUserID, long customerID) throws ServerArchipelException;

	List<CustomerInvoiceAppendix> loadAllCustomerInvoiceAppendixes(long customerID) throws ServerArchipelException;

	ArrayList<Customer> getAllCustomersWithWebPlannedData(long webUserID) throws ServerArchipelException;

	ArrayList<Product> getAllProductsForWebReport(ArrayList<Long> customerIDs, long languageID) throws ServerArchipelException;

	/**
	 * Takes date bounds as longs and one ID list for each selection dimension: customers, cost
	 * centers, departments, distribution points, product groups, products and activities.
	 */
	ArrayList<ProductListPerDistributionPoint> getPLPDForReportWebPlannedData(long webuserId, ArrayList<Long> customerIds, long fromDate, long toDate, ArrayList<Long> costCenterIds, ArrayList<Long> departmentIds, ArrayList<Long> distributionPointIds, ArrayList<Long> productGroupIds, ArrayList<Long> productIds, ArrayList<Long> activityIds) throws ServerArchipelException;

	ArrayList<Product> getGarmentsForSearchOnWeb(long customerID, long languageID) throws ServerArchipelException;

	ArrayList<Product> getResidentialItemsForWeb(long customerID, long languageID) throws ServerArchipelException;

	ArrayList<Product> getAllProductsFromDeliveryHistory(ArrayList<Long> customerIDs, long languageID) throws ServerArchipelException;

	/**
	 * Takes two language IDs, the web user's and the plant's; the same pair appears in
	 * getTargetUsagePerBudgetUnit and getScanHistoryForWeb.
	 */
	ArrayList<ProductGroup> getAllProductGroupsForWeb(ArrayList<Long> customerIds, long webUserLanguageId, long plantLanguageId) throws ServerArchipelException;

	/**
	 * The sales and replacement flags select which reason codes apply.
	 */
	ArrayList<ReasonCode> getAllReasonCodesForWEB(long languageID, boolean sales, boolean replacement) throws ServerArchipelException;

	ArrayList<PackingNote> getPackingNotesForWeb(SelectionCriteria sc, long customerID) throws ServerArchipelException;

	ArrayList<ConsignmentNote> getConsignmentNotesForWeb(SelectionCriteria sc, long customerID) throws ServerArchipelException;

	ArrayList<ProductListPerDistributionPoint> getAllProductSequencesForWeb(long distributionPointId, long webUserLanguageId) throws ServerArchipelException;

	/**
	 * Receives the quantities to allocate, the source and target distribution points, the
	 * schedule, the date, the web user and the customer in one call.
	 */
	void processReallocateWeb(ArrayList<AllocationTransaction> qtysToAllocate, long stockCountScheduleID, long date, long distributionPointID, long fromDistributionPointID, long webUser, long customerID, ArrayList<DistributionPoint> distribPoints) throws ServerArchipelException;

	List<CustomerInvoiceAppendix> loadAllDelToCustomerInvoiceAppendixes(long invoiceHeaderID) throws ServerArchipelException;

	AllocationStatus getAllocationStatusForConsumptionPoint(long date, long replenishmentScheduleID, long consumptionPointID) throws ServerArchipelException;

	/**
	 * The ldate value and the own-debtor flag narrow which invoices are returned for the customer.
	 */
	ArrayList<InvoiceHeader> getEUInvoicesForWEB(long custID, long ldate, boolean isCustomerOwnDebtor) throws ServerArchipelException;

	List<InvoiceHeader> getChildrenForConsolidatedInvoicesForWeb(long parentInvoiceID) throws ServerArchipelException;

	ArrayList<AllocationTransaction> getAllocationTransactionsForDateProductSizeFM( long allocationDate, long toDistribPointID, long productID, long sizeID, long fmID) throws ServerArchipelException;

	ArrayList<OrderedUsedORPack> getAllOrderedUsedORPackForORScanWebDialog(SelectionCriteria sc, Language language) throws ServerArchipelException;

	boolean existsCommonCustomer(long customerId) throws ServerArchipelException;

	/**
	 * Overloaded with the method below; that version also takes a web user ID and a customer ID.
	 */
	List<TargetUsagePerBudgetUnitDTO> getTargetUsagePerBudgetUnit(long startDateL, long validAtDateL, long departmentID, long budgetUnitID, long webUserLanguageId, long plantLanguageId, long productID, long sizeDefID, long finishingMethodID) throws ServerArchipelException;

	List<TargetUsagePerBudgetUnitDTO> getTargetUsagePerBudgetUnit(long startDateL, long validAtDateL, long departmentID, long budgetUnitID, long webUserLanguageId, long plantLanguageId, long productID, long sizeDefID, long finishingMethodID, long webUser, long customer) throws ServerArchipelException;

	/**
	 * Saves a list in the same DTO form that getTargetUsagePerBudgetUnit returns.
	 */
	void updateTargetUsagesPerBudgetUnit(List<TargetUsagePerBudgetUnitDTO> dtolist) throws ServerArchipelException;

	List<WEBUser> getWebUsersThatUseItemDispense(long plantID) throws ServerArchipelException;

	/**
	 * Takes department IDs and, separately, customer IDs whose departments are all included.
	 */
	List<DistributionPoint> getAllDistributionPointsForWebUser( List<Long> listOfDepartmentsIDs, List<Long> listOfCustomerIDsWithAllDepartments) throws ServerArchipelException;

	List<UniqueItemFlag> getAllUniqueItemFlagsForWebPortal(long uniqueItemId, long languageId) throws ServerArchipelException;

	/**
	 * filters is a raw List, so its element type is not checked at compile time; the same holds
	 * for getUniqueGarmentsForWeb.
	 */
	int countUniqueGarmentsForWeb(SelectionCriteria sc, List filters) throws ServerArchipelException;

	/**
	 * The scan history is bounded by minimum and maximum dates passed as longs.
	 */
	List<DTOUniqueItemScanForWeb> getScanHistoryForWeb(long uniqueitemId, long webUserLanguageId, long plantLanguageId, long minDateAsLong, long maxDateAsLong) throws ServerArchipelException;

	List<DTOUniqueResidentialItemWeb> getUniqueGarmentsForWeb(SelectionCriteria sc, List filters) throws ServerArchipelException;

	Customer loadCustomerForMoveWearer(long customerID) throws ServerArchipelException;

	/**
	 * Takes the token from the caller; this interface declares nothing that creates one.
	 */
	int generateResetPasswordMail(String webUserName, String emailAddress, String resetPasswordUrl, String token) throws ServerArchipelException;

	WEBUser getWEBUserByLoginNameForForgotPassword(String webUserName) throws ServerArchipelException;

	/**
	 * Takes a token generated by the caller and returns a long.
	 */
	long deleteAndCreateWebUserResetPassword(WEBUser wu, String generatedToken) throws ServerArchipelException;

	int sendEmailForResetPassword(String emailAddress, String resetPasswordUrl, WEBUser wu) throws ServerArchipelException;

	void createWebPortalEventForForgotPassword(WEBUser webUser) throws ServerArchipelException;

	/**
	 * The isWearer flag picks between two kinds of user, and the result is an int code.
	 */
	int changeWebUserPassword(long webUserID, String oldPassword, String newPassword, boolean isWearer) throws ServerArchipelException;

	/**
	 * Count counterpart of getGarmentsPerCustomer, which takes the same customer and
	 * SelectionCriteria.
	 */
	int countGarmentsPerCustomer(long customerID, SelectionCriteria sc) throws ServerArchipelException;

	List<UniqueItemWeb> getGarmentsPerCustomer(long customerID, long languageID, SelectionCriteria sc, boolean showParentProduct) throws ServerArchipelException;

	/**
	 * The showParentProduct flag is shared by this and the next four garment and work order
	 * lookups.
	 */
	ArrayList<WearerInventory> getAllWearerInventoriesForWEB(long wearerEmpID, long languageID, boolean showParentProduct) throws ServerArchipelException;

	WorkOrder getWorkOrderForWEB(long customerID, long woID, long languageID, boolean showParentProduct) throws ServerArchipelException;

	UniqueItemNonPool getNonPoolGarmentForWebPortal(long customerID, long uiID, long languageID, boolean showParentProduct) throws ServerArchipelException;

	List<Product> getGarmentsForWEB(long customerID, long wearerFunctionID, long languageID, boolean showParentProduct) throws ServerArchipelException;

	/**
	 * Takes a WorkOrder together with a language ID and returns a WorkOrder.
	 */
	WorkOrder loadWODataAfterApproval(WorkOrder wo, long languageID) throws ServerArchipelException;
}

