/*
 * Backs the web portal by turning each request into calls on the pd data-access fields, on
 * webPortalService or on customerService, and returning entities or DTOs. Most methods delegate
 * directly, and many first convert dates that arrive as long values into java.sql.Date through
 * ABSDateUtils. Login looks the user up by login name, enforces a failed-login limit with a
 * captcha escape, checks the password with the ABSEncryption named on the user, and keeps the
 * failed-login count in the WEBUSER table. Forgot-password and change-password share the
 * WebUserResetPassword records: the first replaces a user's token and mails it, and the second
 * removes it after a successful change. Entry points that change data carry doCommit = true, and
 * some steps are called through self(this) so that the proxy's transaction settings apply to them.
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

@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class WebPortalMgr extends GenericManager implements IWebPortalMgr {

	/**
	 * Data-access objects that the methods below delegate to, one per entity area. No method in
	 * this class assigns them, so they must be set before any method runs.
	 */
	private IPDWebPortalEvent pdWebPortalEvent;
	private IPDWEBUser pdWEBUser;
	private IPDWebUserDialog pdWebUserDialog;
	private IPDCustomer pdCustomer;
	private IPDBusinessUnit pdBusinessUnit;
	private IPDPlant pdPlant;
	private IPDLanguage pdLanguage;
	private IPDStockCountSchedule pdStockCountSchedule;
	private IPDDepartment pdDepartment;
	private IPDInvoiceHeader pdInvoiceHeader;
	private IPDCustomerInvoiceAppendix pdCustomerInvoiceAppendix;
	private IPDProduct pdProduct;
	private IPDProductGroup pdProductGroup;
	private IPDProductListPerDistributionPoint pdProductListPerDistributionPoint;
	private IPDUniqueItem pdUniqueItem;
	private IPDReasonCode pdReasonCode;
	private IPDPackingNote pdPackingNote;
	private IPDConsignmentNote pdConsignmentNote;
	private IPDAllocationStatus pdAllocationStatus;
	private IPDAllocationTransaction pdAllocationTransaction;
	private IPDOrderedUsedORPack pdOrderedUsedORPack;
	private IPDUniqueItemFlag pdUniqueItemFlag;
	private IPDUniqueResidentialItem pdUniqueResidentialItem;
	private IPDWebUserResetPassword pdWebUserResetPassword;
	private IPDCustomerResidentialSettings pdCustomerResidentialSettings;
	private IPDWebMenuDialog pdWebMenuDialog;
	private IPDWorkOrder pdWorkOrder;
	
	
	/**
	 * Target for the garment, wearer-inventory and work-order lookups near the end of the class.
	 * Those methods pass their arguments through unchanged.
	 */
	private WebPortalService webPortalService;
	
	@AbsTransactional(doCommit = true)
	public long createWebPortalEvent(WebPortalEvent webPortalEvent) throws ServerArchipelException {
		return pdWebPortalEvent.create(webPortalEvent);
	}
	
	public boolean existsWebMenuDialog(long webMenuDialogID) throws ServerArchipelException{
		return pdWebMenuDialog.existsWebMenuDialog(webMenuDialogID);
	}
	
	@AbsTransactional(doCommit = true)
	public void checkForConvertedPassword(String userName, String convertedPassword)throws ServerArchipelException{
		pdWEBUser.checkForConvertedPassword(userName, convertedPassword);
	}
	
	public WEBUser getWEBUserForABSWEBTEST()throws ServerArchipelException{
		return pdWEBUser.getWEBUserForABSWEBTEST();
	}
	
	/**
	 * Runs in its own committed transaction, so the increment survives even when the calling login
	 * then throws.
	 */
	@AbsTransactional(doCommit=true, propagation=AbsPropagation.REQUIRES_NEW)
	public void increaseFailedLogins(WEBUser webUser) throws ServerArchipelException{
		// Writes the stored count plus one and leaves the in-memory webUser unchanged. For
		// example, a user loaded with 2 failed logins gets 3 in the database, but
		// getFailedLogins() on that object still returns 2.
		pdWEBUser.updateColumn("WEBUSER", "FAILEDLOGINS", webUser.getID(), Integer.valueOf(webUser.getFailedLogins()+1));
	}
	
	@AbsTransactional(doCommit = true)
	public WEBUser getWEBUserByLoginInfo(String userName, String password, int maxRetries, boolean solvedCaptcha) throws ServerArchipelException {
		WEBUser webUser = pdWEBUser.getWEBUserByLoginName(userName);
		if (webUser == null) {
			throw new ExhaustedResultSetException("");
		}
		// The limit is checked against the count stored before this attempt. With maxRetries 3 and
		// a stored count of 3, the request is refused before the password is checked unless
		// solvedCaptcha is true.
		if (webUser.getFailedLogins() >= maxRetries && !solvedCaptcha && maxRetries > 0) {
			throw new ExhaustedResultSetException("MAXRETRIESREACHED");
		}
		ABSEncryption absEncryption = null;
		try {
			// The encryption scheme is chosen by the name stored on the user. If the factory
			// throws, the error is only handled here, absEncryption stays null, and the attempt is
			// treated as a wrong password, which also increments the counter.
			absEncryption = (new ABSEncryptionFactory()).getABSEncryption(webUser.getPasswordEncryption());
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		if (absEncryption != null && absEncryption.verify(password, webUser.getEncryptedPassword(), webUser.getID())) {
			if (webUser.getFailedLogins() > 0) {
				// The counter is cleared only when it is non-zero, which avoids a write on most
				// successful logins.
				pdWEBUser.updateColumn("WEBUSER", "FAILEDLOGINS", webUser.getID(), Integer.valueOf(0));
			}
			// The full load happens after verification. An unsuccessful attempt never loads more
			// than the login-name lookup returned.
			pdWEBUser.load(webUser);
			// Store the password again when it was encrypted with one of these methods
			if ("PBEMD5DES".equals(webUser.getPasswordEncryption()) || "PBKDF2SHA256".equals(webUser.getPasswordEncryption())) {
				// The password is written again here, right after the reload and before the user
				// is returned.
				pdWEBUser.updatePassword(webUser.getID(), password);
			}
			return webUser;
		}
		// Called through the proxy so the counter is committed in its own transaction although the login fails
		self(this).increaseFailedLogins(webUser);
		// The count used here is the one from before the increment. With maxRetries 3 and a stored
		// count of 2, a wrong password stores 3 but throws the plain empty message. The next wrong
		// attempt with a solved captcha stores 4 and throws FAILEDLOGINNEEDSCAPTCHA.
		if (webUser.getFailedLogins() >= maxRetries && maxRetries > 0) { 
			throw new ExhaustedResultSetException("FAILEDLOGINNEEDSCAPTCHA");
		} else {
			throw new ExhaustedResultSetException("");
		}
	}

	public ArrayList<WebMenuGroup> getWebMenuDialogs(long webUserID) throws ServerArchipelException {
		return pdWebUserDialog.getWebMenuDialogs(webUserID);
	}

	public List<WebMenuGroup> getAllWebDialogsForDevelopemnt() throws ServerArchipelException {
		return pdWebUserDialog.getAllWebDialogsForDevelopemnt();
	}

	public ArrayList<Customer> getAllCustomersForWEBPortalUser(long webUserID, boolean fromWebPortal)
			throws ServerArchipelException {
		return pdWEBUser.getAllCustomersForWEBPortalUser(webUserID, fromWebPortal);
	}

	@AbsTransactional(doCommit = true)
	public void webUserLoggedIn(long webUserId) throws ServerArchipelException {
		// The true flag marks a login. The same data-access call serves logins and logouts.
		pdWEBUser.updateWebUserForLogInLogOff(webUserId, true);
	}
	
	/**
	 * The customer must be loaded first, because that load fills in the default business unit, its
	 * plant and the language that the next steps load. A customer without a default business unit
	 * makes the getPlant() call throw a NullPointerException.
	 */
	public Customer loadCustomerForWebLogin(long customerId) throws ServerArchipelException{
		Customer customer = new Customer(customerId);
		pdCustomer.load(customer);
		pdBusinessUnit.load(customer.getDefaultBU());
		pdPlant.load(customer.getDefaultBU().getPlant());
		pdLanguage.load(customer.getLanguage());
		// Residential settings are optional and are loaded only when the customer references them.
		if(customer.getCustomerResidentialSettings()!=null){
			pdCustomerResidentialSettings.load(customer.getCustomerResidentialSettings());
		}
		boolean showCountOrder = pdStockCountSchedule.existsStockCountScheduleForCustomer(customerId);
	
		// A customer without internet options gets a new object with the garment, stock-count and
		// sales-item options turned off, so the line below always has a non-null target.
		if(customer.getCustomerInternetOptions() == null){
			customer.setCustomerInternetOptions(new CustomerInternetOptions());
			customer.getCustomerInternetOptions().setGarmentsWebPortal(false);
			customer.getCustomerInternetOptions().setStockCountWebPortal(false);
			customer.getCustomerInternetOptions().setOrderSalesItems(false);
		}
		// The count-order flag is always overwritten with whether a stock count schedule exists
		// for this customer, whatever value was loaded.
		customer.getCustomerInternetOptions().setCountOrderFunction(showCountOrder);
		return customer;
	}

	public ArrayList<Day> getAllCountDaysForCustomer(long customerID) throws ServerArchipelException {
		return pdStockCountSchedule.getAllCountDaysForCustomer(customerID);
	}

	public ArrayList<Department> getAllDepartmentsPerWEBCustomer(long webUserID, long customerID) throws ServerArchipelException{
		ArrayList<Department> departments = pdWEBUser.getAllDepartmentsForWEBUserAndCustomer(webUserID, customerID);
		// A user with no department assignment for this customer, whether the result is null or
		// empty, falls back to the department list that getInfoCollection returns for the
		// customer.
		if(departments==null||departments.isEmpty()){
			departments = pdDepartment.getInfoCollection(customerID, true);
		}

		return departments;
	}

	public List<CustomerInvoiceAppendix> loadAllCustomerInvoiceAppendixes(long customerID) throws ServerArchipelException {
		return pdCustomerInvoiceAppendix.loadAll(customerID);
	}

	public ArrayList<Customer> getAllCustomersWithWebPlannedData(long webUserID) throws ServerArchipelException {
		return pdCustomer.getAllCustomersWithWebPlannedData(webUserID);
	}

	public ArrayList<Product> getAllProductsForWebReport(ArrayList<Long> customerIDs, long languageID) throws ServerArchipelException {
		return pdProduct.getAllProductsForWebReport(customerIDs, languageID);
	}

	public ArrayList<ProductListPerDistributionPoint> getPLPDForReportWebPlannedData(long webuserId, ArrayList<Long> customerIds, 
			long fromDate, long toDate, ArrayList<Long> costCenterIds, ArrayList<Long> departmentIds, 
			ArrayList<Long> distributionPointIds, ArrayList<Long> productGroupIds, ArrayList<Long> productIds, ArrayList<Long> activityIds) throws ServerArchipelException {
		// Both date bounds are converted from long values. The ID lists are passed through
		// unchanged.
		return pdProductListPerDistributionPoint.getPLPDForReportWebPlannedData(webuserId, customerIds, 
				ABSDateUtils.fromLongToDate(fromDate), ABSDateUtils.fromLongToDate(toDate), costCenterIds, 
				departmentIds, distributionPointIds, productGroupIds, productIds, activityIds);
	}

	public ArrayList<Product> getGarmentsForSearchOnWeb(long customerID, long languageID) throws ServerArchipelException {
		return pdProduct.getGarmentsForSearchOnWeb(customerID, languageID);
	}

	public ArrayList<Product> getResidentialItemsForWeb(long customerID, long languageID) throws ServerArchipelException {
		return pdProduct.getResidentialItemsForWeb(customerID, languageID);
	}

	public ArrayList<Product> getAllProductsFromDeliveryHistory(ArrayList<Long> customerIDs, long languageID) throws ServerArchipelException {
		return pdProduct.getAllProductsFromDeliveryHistory(customerIDs, languageID);
	}

	public ArrayList<ProductGroup> getAllProductGroupsForWeb(ArrayList<Long> customerIds, long webUserLanguageId, long plantLanguageId) 
									throws ServerArchipelException {
		return pdProductGroup.getCollectionForWeb(customerIds, webUserLanguageId, plantLanguageId);
	}

	public ArrayList<ReasonCode> getAllReasonCodesForWEB(long languageID, boolean sales, boolean replacement) throws ServerArchipelException {
		return pdReasonCode.getGarmReasonCodesForWEB(languageID, sales, replacement);
	}

	public ArrayList<PackingNote> getPackingNotesForWeb(SelectionCriteria sc, long customerID) throws ServerArchipelException {
		return pdPackingNote.getPackingNotesForWeb(sc, customerID);
	}

	public ArrayList<ConsignmentNote> getConsignmentNotesForWeb(SelectionCriteria sc, long customerID) throws ServerArchipelException {
		return pdConsignmentNote.getConsignmentNotesForWeb(sc, customerID);
	}

	public ArrayList<ProductListPerDistributionPoint> getAllProductSequencesForWeb(long distributionPointId, long webUserLanguageId) throws ServerArchipelException {
		return pdProductListPerDistributionPoint.getAllProductSequencesForWeb(distributionPointId, webUserLanguageId); 
	}

	@AbsTransactional(doCommit = true)
	public void processReallocateWeb(ArrayList<AllocationTransaction> qtysToAllocate, long stockCountScheduleID, long date,
			long distributionPointID, long fromDistributionPointID, long webUser, long customerID, ArrayList<DistributionPoint> distribPoints)
			throws ServerArchipelException {
		// The allocation processor is fetched from the application context on every call. This
		// method only converts the date and hands the other arguments through, so the reallocation
		// runs inside this method's committing transaction.
		AllocationProcessor allocationProcessor = Main.getBean(AllocationProcessor.class);
		Date sqlDate = ABSDateUtils.fromLongToDate(date);
		allocationProcessor.processReallocateWeb(qtysToAllocate, stockCountScheduleID, sqlDate, distributionPointID, fromDistributionPointID, webUser, customerID);
	}

	public List<CustomerInvoiceAppendix> loadAllDelToCustomerInvoiceAppendixes(long invoiceHeaderID) throws ServerArchipelException {
		// Loads the invoice header only to find its customer, then returns all appendixes of that
		// customer, the same result loadAllCustomerInvoiceAppendixes gives for that customer ID.
		InvoiceHeader ih = new InvoiceHeader(invoiceHeaderID); 
		pdInvoiceHeader.load(ih);
		return pdCustomerInvoiceAppendix.loadAll(ih.getCustomer().getID());
	}

	public AllocationStatus getAllocationStatusForConsumptionPoint(long date, long replenishmentScheduleID, long consumptionPointID) throws ServerArchipelException {
		AllocationStatus as = null;
		long asID = pdAllocationStatus.getAllocationStatusForConsumptionPoint(ABSDateUtils.fromLongToDate(date), replenishmentScheduleID, consumptionPointID);
		// The lookup returns -1 when no status matches, and this method then returns null. Any ID
		// of 0 or above is loaded into a new AllocationStatus.
		if(asID > -1) {
			as = new AllocationStatus(asID);
			pdAllocationStatus.load(as);
		}
		return as;
	}

	public ArrayList<InvoiceHeader> getEUInvoicesForWEB(long custID, long ldate, boolean isCustomerOwnDebtor) throws ServerArchipelException {
		Date date = ABSDateUtils.fromLongToDate(ldate);
		// Any exception is logged and turned into a null result, so callers must handle null as
		// well as an empty list.
		try {
			return pdInvoiceHeader.getEUInvoicesForWeb(date, custID, isCustomerOwnDebtor);
		}catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
			return null;
		}
	}
	
	public List<InvoiceHeader> getChildrenForConsolidatedInvoicesForWeb(long parentInvoiceID) throws ServerArchipelException {
		try {
			// Unlike getEUInvoicesForWEB, a failure here is logged and turned into an empty list
			// and never null.
			return pdInvoiceHeader.getChildrenForConsolidatedInvoicesForWeb(parentInvoiceID);
		}catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
			return new ArrayList<InvoiceHeader>();
		}
	}

	public ArrayList<AllocationTransaction> getAllocationTransactionsForDateProductSizeFM(
			long allocationDate, long toDistribPointID, long productID, long sizeID, long fmID) throws ServerArchipelException {
		return pdAllocationTransaction.getAllocationTransactionsForDateProductSizeFM(ABSDateUtils.fromLongToDate(allocationDate), toDistribPointID, productID, sizeID, fmID);
	}

	public ArrayList<OrderedUsedORPack> getAllOrderedUsedORPackForORScanWebDialog(SelectionCriteria sc, Language language) throws ServerArchipelException {
		return pdOrderedUsedORPack.getCollectionForWeb(sc, language);
	}
	
	public boolean existsCommonCustomer(long customerId) throws ServerArchipelException{
		return pdCustomer.existsCommonCustomer(customerId);
	}

	public List<TargetUsagePerBudgetUnitDTO> getTargetUsagePerBudgetUnit(long startDateL, long validAtDateL, long departmentID, long budgetUnitID,
			long webUserLanguageId, long plantLanguageId, long productID, long sizeDefID, long finishingMethodID) throws ServerArchipelException {
		// Shorter form that passes -1 for both the web user and the customer.
		return getTargetUsagePerBudgetUnit(startDateL, validAtDateL, departmentID, budgetUnitID, webUserLanguageId, plantLanguageId, productID, sizeDefID, finishingMethodID, -1L, -1L);
	}


	public List<TargetUsagePerBudgetUnitDTO> getTargetUsagePerBudgetUnit(long startDateL, long validAtDateL, long departmentID, long budgetUnitID,
			long webUserLanguageId, long plantLanguageId, long productID, long sizeDefID, long finishingMethodID,
			long webUser, long customer) throws ServerArchipelException {
		Date startDate = ABSDateUtils.fromLongToDate(startDateL);
		Date validAtDate = ABSDateUtils.fromLongToDate(validAtDateL);
		List<TargetUsagePerBudgetUnitDTO> dtoList = null;
		// A null list from the service gives a null result here and not an empty list. Otherwise
		// each entity is converted to a DTO in the same order.
		List<TargetUsagePerBudgetUnit> list = customerService.getTargetUsagePerBudgetUnit(startDate, validAtDate, departmentID, budgetUnitID, 
				webUserLanguageId, plantLanguageId, productID, sizeDefID, finishingMethodID, webUser, customer);
		if(list != null) {
			dtoList = new ArrayList<TargetUsagePerBudgetUnitDTO>();
			for(TargetUsagePerBudgetUnit tubu : list) {
				dtoList.add(TargetUsagePerBudgetUnitDTO.toTargetUsagePerBudgetUnitDTO(tubu));
			}
		}
		return dtoList;
	}

	@AbsTransactional(doCommit = true)
	public void updateTargetUsagesPerBudgetUnit(List<TargetUsagePerBudgetUnitDTO> dtolist) throws ServerArchipelException {
		// A null list does nothing. An empty list still reaches the service with no items.
		if(dtolist != null) {
			List<TargetUsagePerBudgetUnit> list = new ArrayList<TargetUsagePerBudgetUnit>();
			for(TargetUsagePerBudgetUnitDTO dto : dtolist) {
				list.add(TargetUsagePerBudgetUnitDTO.toTargetUsagePerBudgetUnit(dto));
			}
			customerService.updateTargetUsagesPerBudgetUnit(list);
		}
	}

	public List<WEBUser> getWebUsersThatUseItemDispense(long plantID) throws ServerArchipelException {
		return pdWEBUser.getWebUsersThatUseItemDispense(plantID);
	}

	public List<DistributionPoint> getAllDistributionPointsForWebUser(
			List<Long> listOfDepartmentsIDs,
			List<Long> listOfCustomerIDsWithAllDepartments)
			throws ServerArchipelException {
		return pdWEBUser.getAllDistributionPointsForWebUser( listOfDepartmentsIDs,  listOfCustomerIDsWithAllDepartments);
	}

	public List<UniqueItemFlag> getAllUniqueItemFlagsForWebPortal(long uniqueItemId, long languageId) throws ServerArchipelException {
		return pdUniqueItemFlag.loadAllForWEB(uniqueItemId, languageId);
	}

	public int countUniqueGarmentsForWeb(SelectionCriteria sc, List filters) throws ServerArchipelException {
		List ret = null;
			// Runs the same query as getUniqueGarmentsForWeb with the count flag set to true, and
			// expects the count as the first element of the result.
			ret = pdUniqueResidentialItem.getUniqueGarmentsForWeb(sc, filters, true);
		// Any other shape gives 0. For example, a result of [42] returns 42, while a null result,
		// an empty list or a non-Integer first element returns 0.
		return ret != null && !ret.isEmpty() && ret.get(0) instanceof Integer ? (Integer)ret.get(0) : 0;
	}

	public List<DTOUniqueItemScanForWeb> getScanHistoryForWeb(long uniqueitemId, long webUserLanguageId, long plantLanguageId, long minDateAsLong,
			long maxDateAsLong) throws ServerArchipelException {
		// Both scan-date bounds are converted from long values before the query.
		Date minDate = ABSDateUtils.fromLongToDate(minDateAsLong);
		Date maxDate = ABSDateUtils.fromLongToDate(maxDateAsLong);
		List<DTOUniqueItemScanForWeb> ret = null;
		return pdUniqueItem.getScanHistoryForWeb(uniqueitemId, webUserLanguageId, plantLanguageId, minDate, maxDate);
	}

	public List<DTOUniqueResidentialItemWeb> getUniqueGarmentsForWeb(SelectionCriteria sc, List filters) throws ServerArchipelException {
		return pdUniqueResidentialItem.getUniqueGarmentsForWeb(sc, filters, false);
	}

	public Customer loadCustomerForMoveWearer(long customerID) throws ServerArchipelException {
		Customer c = new Customer(customerID);
		// Loads the basic info first and then the web detail into the same Customer instance.
		pdCustomer.loadInfo(c);
		pdCustomer.loadDetailForWeb(c);
		return c;
	}

	
	/**
	 * Replaces the reset token of the user (looked up by login name) and sends the reset mail when the entered
	 * email address matches the stored one. A web portal event is created when sending returns 0.
	 * @param webUserName
	 * @param emailAddress
	 * @param resetPasswordUrl
	 * @param token
	 * @return 
	 * 1 if the user or the email address does not match the records in the database,
	 * otherwise the result of sending the email
	 */
	@AbsTransactional(doCommit = true)
	public int generateResetPasswordMail(String webUserName, String emailAddress, String resetPasswordUrl, String token) throws ServerArchipelException {
		// -7 is only a placeholder. Every branch below overwrites it.
		int ret = -7;
		// The lookup and the steps below go through self(this), so each runs through the proxy as
		// a separate call.
		WEBUser wu = self(this).getWEBUserByLoginNameForForgotPassword(webUserName);
		if(wu!=null){
			if(wu.getEmailAddress()!=null&&emailAddress!=null){
				// Surrounding spaces in the stored address are trimmed and letter case is ignored.
				// The entered address is not trimmed, so a leading or trailing space in the input
				// fails the match and gives 1.
				if(wu.getEmailAddress().trim().equalsIgnoreCase(emailAddress)){
					ret = 2;
					// The old token row is replaced before the mail is sent, so the new token is
					// already stored when sending starts.
					self(this).deleteAndCreateWebUserResetPassword(wu, token);
					ret = self(this).sendEmailForResetPassword(emailAddress, resetPasswordUrl, wu);
				}else{
					ret = 1;
				}
			}else{
				ret = 1;
			}
		}else{
			ret = 1;
		}
		// The event is recorded only when sending returned 0, which is never the case for the
		// value 1 set above, so wu is always non-null here.
		if(ret==0){
			self(this).createWebPortalEventForForgotPassword(wu);
		}
		return ret;
	}
	
	public WEBUser getWEBUserByLoginNameForForgotPassword(String webUserName) throws ServerArchipelException{
		return pdWEBUser.getWEBUserByLoginName(webUserName);
	}
	
	public long deleteAndCreateWebUserResetPassword(WEBUser wu, String generatedToken) throws ServerArchipelException{
		// Clears whatever reset entry exists for this user ID before the new token is stored. The
		// removal is silent, so a user without an entry is not an error.
		pdWebUserResetPassword.removeSilently(wu.getID());
		WebUserResetPassword w = new WebUserResetPassword(wu.getID());
		w.setToken(generatedToken);
		// Returns the result of create for the new entry.
		return pdWebUserResetPassword.create(w);
	}
	
	public int sendEmailForResetPassword(String emailAddress, String resetPasswordUrl, WEBUser wu) throws ServerArchipelException {
		return customerService.sendEmail(emailAddress, resetPasswordUrl, wu);
	}
	
	/**
	 * Records the forgotten-password request as a SAVE_DATA event for the user's plant, with
	 * session number 0 and no customer, details or menu dialog. The ID returned by genericCreate
	 * is written back onto the event object.
	 */
	public void createWebPortalEventForForgotPassword(WEBUser webUser) throws ServerArchipelException{
		WebPortalEvent wpe = new WebPortalEvent();
		wpe.setWebEventType(WebEventType.SAVE_DATA);
		wpe.setEventDate(new Date(System.currentTimeMillis()));
		wpe.setWebUser(webUser);
		wpe.setPlant(webUser.getPlant());
		wpe.setSessionNumber(0L);
		wpe.setCustomer(null);
		wpe.setDetails(null);
		wpe.setWebMenuDialog(null);
		wpe.setID(genericCreate(wpe));
	}
	

	@AbsTransactional(doCommit = true)
	/**
	 * 
	 * @param webUserID
	 * @param oldPassword
	 * @param newPassword
	 * @param isWearer
	 * @return 0 is good change, 
	 * 1 is wrong old password, 
	 * otherwise the result of the password validation
	 * @throws ServerArchipelException 
	 */
	public int changeWebUserPassword(long webUserID, String oldPassword, String newPassword, boolean isWearer) throws ServerArchipelException{
		int ret = -7;
		WEBUser wu = new WEBUser(webUserID);
		// Only the info part of the user is loaded. That gives the plant used for the settings
		// lookup and the login name passed to validation.
		pdWEBUser.loadInfo(wu);
		int settingPasswordComplexity = -1;
		try {
			// If a setting cannot be read, the failure is only logged and -1 is passed to
			// validatePassword in its place. The same applies to the minimum length below.
			settingPasswordComplexity = AppServer.getInstance().getIntSettingValue(wu.getPlant(), "PASSWORDCOMPLEXITY");
		} catch(Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Error getting SystemSetting PASSWORDCOMPLEXITY");
		}
		int settingMinPasswordLength = -1;
		try {
			settingMinPasswordLength = AppServer.getInstance().getIntSettingValue(wu.getPlant(), "MINPASSWLENGTH");
		} catch(Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Error getting SystemSetting MINPASSWLENGTH");
		}
		// Validation comes first and must return 0. Any other value is returned as it is, and the
		// old password is then never checked.
		ret = wu.validatePassword(oldPassword, newPassword, settingPasswordComplexity, settingMinPasswordLength, wu.getLoginName(), isWearer);
		if(ret==0){
			// -8 is a placeholder that both branches below replace.
			ret = -8;
			// An empty old password skips the check of the old password
			if("".equals(oldPassword) || pdWEBUser.checkOldPassword(webUserID, oldPassword)){
				// The new password is stored only after validation and the old-password check have
				// both passed.
				pdWEBUser.changePassword(webUserID, newPassword);
				ret = 0;
			}else{
				ret = 1;
			}
		}
		
		// Only a successful change removes the user's reset entry. A wrong old password or a
		// failed validation leaves it in place.
		if(ret==0){
			pdWebUserResetPassword.removeSilently(webUserID);
		}
		return ret;
	}

	public int countGarmentsPerCustomer(long customerID, SelectionCriteria sc) throws ServerArchipelException {
		return webPortalService.countGarmentsPerCustomer(customerID, sc);
	}

	public List<UniqueItemWeb> getGarmentsPerCustomer(long customerID, long languageID, SelectionCriteria sc, boolean showParentProduct) throws ServerArchipelException {
		return webPortalService.getGarmentsPerCustomer(customerID, languageID, sc, showParentProduct);
	}

	public ArrayList<WearerInventory> getAllWearerInventoriesForWEB(long wearerEmpID, long languageID, boolean showParentProduct) throws ServerArchipelException {
		return webPortalService.getAllWearerInventoriesForWEB(wearerEmpID, languageID, showParentProduct);
	}

	@AbsTransactional(doCommit = true)
	public WorkOrder getWorkOrderForWEB(long customerID, long woID, long languageID, boolean showParentProduct) throws ServerArchipelException {
		// Delegates with the arguments unchanged, under a committing transaction.
		return webPortalService.getWorkOrderForWEB(customerID, woID, languageID, showParentProduct);
	}


	public UniqueItemNonPool getNonPoolGarmentForWebPortal(long customerID,	long uiID, long languageID, boolean showParentProduct) throws ServerArchipelException {
		return webPortalService.getNonPoolGarmentForWebPortal(customerID, uiID, languageID, showParentProduct);
	}

	public List<Product> getGarmentsForWEB(long customerID,	long wearerFunctionID, long languageID, boolean showParentProduct) throws ServerArchipelException {
		return webPortalService.getGarmentsForWEB(customerID, wearerFunctionID, languageID, showParentProduct);
	}

	public WorkOrder loadWODataAfterApproval(WorkOrder wo, long languageID) throws ServerArchipelException {
		// Fills the given work order in place and returns the same instance, so callers may ignore
		// the return value.
		pdWorkOrder.loadWODataAfterApproval(wo, languageID);
		return wo;
	}

}
