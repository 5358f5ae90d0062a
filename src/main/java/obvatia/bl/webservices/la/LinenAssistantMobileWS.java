/*
 * Serves the mobile linen assistant app: it logs web users in, sends customer, product,
 * department, schedule, unique-item and delivery data down to the device, and takes count, scan,
 * occupancy and product-sequence transactions back up. Most public methods build an LAResponseDTO,
 * fill it through the data-access objects held in the fields, and set an error code, with "OK" on
 * success. The upload methods end by creating or updating the record of which app version a device
 * runs and when it was last seen. Count transactions are read under a static semaphore and then
 * turned into allocation status updates, on-site inventory adjustments and internet orders with
 * their lines. Scan transactions are sorted by type into temporary multi-read scan batches, which
 * database-side processing consumes before each batch is removed.
 */
package obvatia.bl.webservices.la;

import obvatia.bl.ABSModules;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.Version;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.WEBUser;
import obvatia.bl.delivery.AllocationProcessor;
import obvatia.bl.delivery.AllocationStatus;
import obvatia.bl.delivery.InternetOrder;
import obvatia.bl.delivery.InternetOrderLine;
import obvatia.bl.delivery.OnSiteInventoryAdjustment;
import obvatia.bl.delivery.StockCountingService;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.MultiReadScanBatch;
import obvatia.bl.scan.MultiReadScanBatchContents;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.bl.uhf.UHFTagFilter;
import obvatia.bl.webservice.AppPerMobileDevice;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDProductListPerDistributionPoint;
import obvatia.dal.customer.IPDWEBUser;
import obvatia.dal.customer.IPDWEBUserCustomer;
import obvatia.dal.delivery.IPDInternetOrder;
import obvatia.dal.delivery.IPDOnSiteInventoryAdjustment;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDStockCountSchedule;
import obvatia.dal.delivery.IPDStockCountScheduleDist;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.scan.IPDMultiReadScanBatch;
import obvatia.dal.scan.IPDMultiReadScanBatchContents;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.uhf.IPDUHFTagFilter;
import obvatia.dal.webservice.IPDAppPerMobileDevice;
import obvatia.dto.DTOMobileDeviceInfo;
import obvatia.dto.la.LAConfigurationDTO;
import obvatia.dto.la.LAConsumptionPointDTO;
import obvatia.dto.la.LACountTransactionDTO;
import obvatia.dto.la.LACustomerDTO;
import obvatia.dto.la.LAOccupancyLevelsTransactionDTO;
import obvatia.dto.la.LAProductDTO;
import obvatia.dto.la.LAProductSeqChangesTransactionDTO;
import obvatia.dto.la.LAProductsPerDistributionPointDTO;
import obvatia.dto.la.LAReplenishmentScheduleDTO;
import obvatia.dto.la.LAReplenishmentScheduleDeptDTO;
import obvatia.dto.la.LAResponseDTO;
import obvatia.dto.la.LAScanTransactionDTO;
import obvatia.dto.la.LAUhfTagReaderConfigurationDTO;
import obvatia.dto.la.LAUniqueItemDTO;
import obvatia.dto.la.LAWebUserDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WebServicesException;
import obvatia.proxy.MobileAppCode;
import obvatia.util.ABSCripto;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSEncryption;
import obvatia.util.ABSEncryptionFactory;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives a new instance per bean lookup, so the instance fields belong to one
 * request object, while the static semaphore is shared by all instances.
 */
@Service
@Scope("prototype")
public class LinenAssistantMobileWS implements MethodObject {

    /**
     * Used only when processCountTransactions is asked to confirm orders.
     */
    private StockCountingService stockCountingService;

    /**
     * A single permit shared by every instance, so only one call at a time runs the
     * per-transaction loop of processCountTransactions; the later phases of that method run
     * outside it.
     */
    private static Semaphore sem = new Semaphore(1);

    /**
     * Taken from the app server once, when the instance is built; scan batches read its system
     * user profile and business unit.
     */
    private Session session = AppServer.getCurrentSession();
    
    /**
     * Data-access objects the methods below call; this class only reads these fields and never
     * assigns them.
     */
    private IPDWEBUser pdWebUser;
    private IPDCustomer pdCustomer;
    private IPDWEBUserCustomer pdWebUserCustomer;
    private IPDUniqueItem pdUniqueItem;
    private IPDDistributionPoint pdDistributionPoint;
    private IPDProduct pdProduct;
    private IPDProductListPerDistributionPoint pdProductListPerDistributionPoint;
    private IPDOnSiteInventoryAdjustment pdOnSiteInventoryAdjustment;
    private IPDMultiReadScanBatch pdMultiReadScanBatch;
    private IPDMultiReadScanBatchContents pdMultiReadScanBatchContents;
    private IPDUHFTagFilter pdUHFTagFilter;
    private IPDStockCountSchedule pdStockCountSchedule;
    private IPDStockCountScheduleDist pdStockCountScheduleDist;
    private IPDDepartment pdDepartment;
    private IPDInternetOrder pdInternetOrder;
    private IPDProductListPerCustomer pdProductListPerCustomer;
    private IPDPackingNote pdPackingNote;
    private IPDAppPerMobileDevice pdAppPerMobileDevice;

    /**
     * Return value of the database-side scan processing calls that means success; any other value
     * is reported through ProcessingOnDatabaseSideException.
     */
    private static final int DATABASE_OPERATION_RESULT_CODE_OK = 0;

    /**
     * Checks run in a fixed order and the first failure returns: app version ("998"), unknown user
     * ("WU001"), wrong password ("WU005"), inactive ("WU002"), read-only ("WU003"), then no linked
     * customers ("WU004"). Only after all of them pass are the customers loaded, the departments
     * and UHF tag filters attached, and the device ID recorded for the user.
     */
    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public LAResponseDTO loginWebUserAndRetrieveData(String appVersion, String webUserUsername, String password, String deviceId) throws Exception {
        LAResponseDTO responseDTO = new LAResponseDTO();
        // Set before any check, so every response, error responses included, carries the server
        // version.
        responseDTO.setAbssoluteVersion(AppServer.getInstance().getServerVersion(false, false));

        if (!Version.isAndroidAppVersionCompatible(MobileAppCode.LA, appVersion)) {
            responseDTO.setErrorCode("998");
            return responseDTO;
        }

        //check webUser exist or not
        LAWebUserDTO webUserDTO = pdWebUser.getWebUserLALogin(webUserUsername);
        // An unknown user name stops here, before any password work.
        if (webUserDTO == null) {
            responseDTO.setErrorCode("WU001");
            return responseDTO;
        }

        //check password
        ABSEncryption absEncryption = new ABSEncryptionFactory().getABSEncryption(webUserDTO.getPasswordEncryption());
        if (!absEncryption.verify(ABSCripto.decryptPassword(password), webUserDTO.getPassword(), webUserDTO.getWebUserID())) {
            responseDTO.setErrorCode("WU005");
            return responseDTO;
        }

        //check if active or not
        if (!webUserDTO.isActive()) {
            responseDTO.setErrorCode("WU002");
            return responseDTO;
        }

        if (webUserDTO.isReadOnly()) {
            responseDTO.setErrorCode("WU003");
            return responseDTO;
        }

        // The configuration list and the user go onto the response before the customer check, so a
        // WU004 response still includes them.
        webUserDTO.setConfigurationList(exportConfigurationInfoForWebUserDTO(webUserDTO));
        responseDTO.setWebUser(webUserDTO);

        //check for associate customer with the webUser
        ArrayList<LACustomerDTO> customers = pdWebUserCustomer.getWebUserCustomersForLA(webUserDTO.getWebUserID());
        if (customers == null || customers.isEmpty()) {
            responseDTO.setErrorCode("WU004");
            return responseDTO;
        }

        for (LACustomerDTO customer : customers) {
            // Each customer is loaded with the flag telling whether the user's plant has the
            // shipment check scan module.
            pdCustomer.loadLACustomer(customer, AppServer.getInstance().hasModuleForPlant(webUserDTO.getPlantCode(), ABSModules.SHIPMENTCHECKSCAN));
        }

        webUserDTO.setWebUserDepartments(pdWebUser.getWebUserDepartments(webUserDTO.getWebUserID()));
        ArrayList<UHFTagFilter> filterData = new ArrayList<UHFTagFilter>();
        // A failure to read the tag filters is only logged; the user then gets an empty filter
        // list and login still succeeds.
        try {
            filterData = pdUHFTagFilter.getCollection(null);
        } catch (Exception e) {
            logExceptions(e);
        }
        webUserDTO.setUhfTagReaderConfiguration(new ArrayList<LAUhfTagReaderConfigurationDTO>());
        for (UHFTagFilter utf : filterData) {
            // Each filter becomes one reader configuration entry with its ID, scan prefix filter,
            // prefix to replace and replacement.
            webUserDTO.getUhfTagReaderConfiguration().add(new LAUhfTagReaderConfigurationDTO(utf.getID(), utf.getScanPrefixFilter(), utf.getReplacePrefix(),
                    utf.getReplaceWith()));
        }

        // Records the device ID against the user; this is reached only when every check above
        // passed.
        pdWebUser.updatePhoneId(webUserDTO.getWebUserID(), deviceId, true, false);

        webUserDTO.setCustomers(customers);
        responseDTO.setErrorCode("OK");

        return responseDTO;
    }

    /**
     * Returns unique items grouped per product; the stock-rotation flag is handed unchanged to the
     * data-access call.
     */
    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public LAResponseDTO downloadUIDataLA(String appVersion, long webUserID, long customerID, boolean downloadStockRotation) throws Exception {
        LAResponseDTO responseDTO = new LAResponseDTO();

        // Unique items are aggregated per product here at server side
        Map<Long, LAUniqueItemDTO> uiMap = pdUniqueItem.getUniqueItemsPerProductLA(customerID, webUserID, downloadStockRotation);
        List<LAUniqueItemDTO> uiPerProductList = new ArrayList<LAUniqueItemDTO>();
        Set<Map.Entry<Long, LAUniqueItemDTO>> productSet = uiMap.entrySet();
        // Each per-product entry collects its item codes in a StringBuilder; it is turned into a
        // String here so the DTO can be sent, and the list follows the map's iteration order.
        for (Map.Entry<Long, LAUniqueItemDTO> p : productSet) {
            LAUniqueItemDTO laUI = p.getValue();
            laUI.setUniqueItems(laUI.getUniqueItemsSB().toString());
            uiPerProductList.add(laUI);
        }
        responseDTO.setUniqueItems(uiPerProductList);

        responseDTO.setErrorCode("OK");
        return responseDTO;
    }

    public LAResponseDTO downloadCustomerProductDataLA(long webUserID, long customerID) throws Exception {
        LAResponseDTO responseDTO = new LAResponseDTO();

        // Pass-through: the products the data-access call returns for this user and customer,
        // always answered with OK.
        ArrayList<LAProductDTO> products = pdProduct.getProductDataForLA(webUserID, customerID);
        responseDTO.setProducts(products);

        responseDTO.setErrorCode("OK");
        return responseDTO;
    }

    public LAResponseDTO downloadCustomerDepartmentDataLA(long customerID) throws Exception {
        LAResponseDTO responseDTO = new LAResponseDTO();

        // Pass-through of the customer's consumption points, always answered with OK.
        ArrayList<LAConsumptionPointDTO> departments = pdDistributionPoint.getDepartmentsForLA(customerID);
        responseDTO.setConsumptionPoints(departments);

        responseDTO.setErrorCode("OK");
        return responseDTO;
    }

    public LAResponseDTO downloadCustomerPLPDDataLA(long customerID) throws Exception {
        LAResponseDTO responseDTO = new LAResponseDTO();

        // Pass-through of the product lists per distribution point for the customer, always
        // answered with OK.
        ArrayList<LAProductsPerDistributionPointDTO> plpd = pdProductListPerDistributionPoint.getProductsPerDistributionPointLA(customerID);
        responseDTO.setPlpd(plpd);

        responseDTO.setErrorCode("OK");
        return responseDTO;
    }

    /**
     * The count-deadline flag is looked up only for a positive web user ID; for zero or a negative
     * ID the schedules are fetched with it false.
     */
    public LAResponseDTO downloadReplSchedDataLA(long customerID, long webUserID) throws Exception {
        LAResponseDTO responseDTO = new LAResponseDTO();

        boolean showCountDeadlineToCust = false;
        if (webUserID > 0) {
            WEBUser webUser = new WEBUser(webUserID);
            pdWebUser.loadInfo(webUser);
            showCountDeadlineToCust = getSSShowCountDeadlinesToCust(webUser);
        }

        ArrayList<LAReplenishmentScheduleDTO> replSched = pdStockCountSchedule.getReplenishmentScheduleForCustomerLA(customerID, showCountDeadlineToCust);
        ArrayList<LAReplenishmentScheduleDeptDTO> replSchedDept = pdStockCountSchedule.getReplenishmentScheduleDeptForCustomerLA(customerID);

        responseDTO.setReplenishmentSchedules(replSched);
        responseDTO.setReplenishmentScheduleDepartments(replSchedDept);

        responseDTO.setErrorCode("OK");
        return responseDTO;
    }

    /**
     * Reads the plant-level boolean setting; any exception is logged and the result stays false,
     * so a setting that cannot be read hides the deadlines.
     */
    private boolean getSSShowCountDeadlinesToCust(WEBUser webUser) {
        // Check if the SHOWCOUNTDEADLINESTOCUST system setting option is enabled.
        boolean showCountDeadlineToCust = false;
        try {
            if (AppServer.getInstance().getBooleanSettingValue(webUser.getPlant(), "SHOWCOUNTDEADLINESTOCUST")) {
                showCountDeadlineToCust = true;
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }
        return showCountDeadlineToCust;
    }

    /**
     * Rebuilds the customer list, plant and departments for an already known user ID, with none of
     * the credential checks of the login path. The returned user DTO carries only the ID, the
     * plant and those lists.
     */
    public LAResponseDTO refreshCustomerDataLA(long webUserID) throws Exception {
        LAResponseDTO responseDTO = new LAResponseDTO();

        LAWebUserDTO webUserDTO = new LAWebUserDTO();
        responseDTO.setWebUser(webUserDTO);
        webUserDTO.setWebUserID(webUserID);

        //check for associate customer with the webUser
        ArrayList<LACustomerDTO> customers = pdWebUserCustomer.getWebUserCustomersForLA(webUserID);
        // An empty or null customer list returns WU004 with a user DTO holding only the ID.
        if (customers == null || customers.isEmpty()) {
            responseDTO.setErrorCode("WU004");
            return responseDTO;
        }

        // The plant code must be set before the module check below, which is looked up by plant
        // code.
        Plant p = pdWebUser.getWEBUserPlant(webUserID);
        webUserDTO.setPlantID(p.getID());
        webUserDTO.setPlantCode(p.getCode());

        boolean isShipmentScanCheckModule = AppServer.getInstance().hasModuleForPlant(webUserDTO.getPlantCode(), ABSModules.SHIPMENTCHECKSCAN);
        for (LACustomerDTO customerDTO : customers) {
            pdCustomer.loadLACustomer(customerDTO, isShipmentScanCheckModule);
        }

        webUserDTO.setWebUserDepartments(pdWebUser.getWebUserDepartments(webUserDTO.getWebUserID()));

        webUserDTO.setCustomers(customers);
        responseDTO.setErrorCode("OK");

        return responseDTO;
    }

    /**
     * Runs in four phases: transactions are handled one by one under the semaphore; reallocations
     * are then completed per schedule or consumption point; stock-count transactions become
     * internet orders and lines per consumption point and requested date; and, when asked, the
     * customer's orders are confirmed. The response is OK unless an order was already at status 3
     * or above.
     */
    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public LAResponseDTO processCountTransactions(DTOMobileDeviceInfo mobileDeviceInfo, List<LACountTransactionDTO> countTransactions, long webUser, boolean confirmOrder) throws Exception {
        // One allocation processor is fetched for the whole call and handed to every helper below.
        AllocationProcessor allocationCountTransactionsProcessor = Main.getBean(AllocationProcessor.class);

        LAResponseDTO responseDTO = new LAResponseDTO();
        Map<Long, HashSet<Long>> countTransactionsStockCount = new HashMap<Long, HashSet<Long>>();

        // -999 means no customer seen; it stays so when every transaction is a reallocation,
        // emergency or return, and then no order confirmation runs. Otherwise it holds the
        // customer of the last other transaction.
        long customerID = -999;
        List<LACountTransactionDTO> countTransactionScheduledList = new ArrayList<LACountTransactionDTO>();
        List<LACountTransactionDTO> countTransactionConsPointList = new ArrayList<LACountTransactionDTO>();

        // A null list skips this phase, but the later phases and the device record still run.
        if (countTransactions != null) {
            boolean acquired = false;
            try {
                // Only this loop is serialized; an exception other than an interrupt propagates
                // from a helper after finally has released the permit.
                sem.acquire();
                acquired = true;

                for (LACountTransactionDTO ct : countTransactions) {
                    // 3 = reallocate, 6 = emergency, 7 = return
                    if (ct.getTransactionType() == 7
                            || ct.getTransactionType() == 6
                            || ct.getTransactionType() == 3) {
                        processCountTransactionsReallocateEmergencyAndReturn(webUser, allocationCountTransactionsProcessor, countTransactionScheduledList, countTransactionConsPointList, ct);
                    } else {
                        // For every type other than 3, 6 and 7 the on-site quantity total is
                        // loaded into the transaction before it is used below.
                        customerID = ct.getCustomerID();
                        pdProductListPerDistributionPoint.loadSumOfOnSiteQty(ct);

                        // Type 2 transactions are collected per consumption point and requested
                        // date; those pairs drive the order phase.
                        updateStockCountHashMap(countTransactionsStockCount, ct);

                        // An adjustment is written for every non-type-2 transaction, and for type
                        // 2 only when the overrule value is "-".
                        if (ct.getTransactionType() != 2 || "-".equalsIgnoreCase(ct.getOverruleStandardDelQty()))
                        {
                            createOrUpdateOnSiteInventoryAdj(ct);
                        }
                    }
                }
            } catch (InterruptedException ie) {
                // On interrupt the rest of the list is skipped, the thread's interrupt flag is
                // restored, and the method carries on with whatever was collected so far.
                ExceptionHandlerServer.handleWithLogOnly(ie, "");
                logExceptions(ie);
                Thread.currentThread().interrupt();
            } finally {
                if (acquired) {
                    sem.release();
                }
            }
        }

        // For each selected schedule, finish the allocation of its consumption points for the requested day
        if (!countTransactionScheduledList.isEmpty()) {
            // Each distinct schedule and date taken from the reallocations is checked for every
            // consumption point linked to that schedule.
            for (LACountTransactionDTO countTrans : countTransactionScheduledList) {
                ArrayList<DistributionPoint> consumptionPoints = pdStockCountScheduleDist.getConsumptionPointsForSpecificStockCountSchedule(countTrans.getReplenishmentSchedule());
                // A schedule with no linked consumption points allocates nothing.
                if (consumptionPoints != null && !consumptionPoints.isEmpty()) {
                    for (DistributionPoint consPoint : consumptionPoints) {
                        allocateProductsCountTransaction(webUser, allocationCountTransactionsProcessor, countTrans, consPoint.getID(), countTrans.getReplenishmentSchedule());
                    }
                }
            }
        }

        if (!countTransactionConsPointList.isEmpty()) {
            for (LACountTransactionDTO countTrans : countTransactionConsPointList) {
                // Reallocations without a schedule are checked only for their own consumption
                // point, with -999 passed as the schedule.
                allocateProductsCountTransaction(webUser, allocationCountTransactionsProcessor, countTrans, countTrans.getConsumptionPointID(), -999L);
            }
        }

        Set<Long> consPointKeys = countTransactionsStockCount.keySet();
        for (Long cp : consPointKeys) {
            for (Long date : countTransactionsStockCount.get(cp)) {
                //read IO for date and consumption point
                InternetOrder io = pdInternetOrder.getInternetOrder(cp, ABSDateUtils.fromLongToDate(date).getTime());
                // An order at status 3 or above is left unchanged; break leaves only the date loop
                // of this consumption point, so the other consumption points are still written.
                if (io != null && io.getStatus() >= 3)
                {
                    //Order already validated, return error
                    responseDTO.setErrorCode("ORDER_ALREADY_SENT");
                    break;
                }
                // Creates the order when none exists, otherwise reloads and stores it, setting
                // status 2 in both cases.
                io = createOrStoreInternetOrder(webUser, cp, date, io);

                //store lines
                createOrUpdateInternetOrderLine(countTransactions, webUser, customerID, cp, date, io);
            }
        }

        // Confirmation runs only when the caller asks and at least one transaction supplied a
        // customer; its failures are logged and do not change the response.
        if (confirmOrder && customerID != -999) {
            try
            {
                stockCountingService.processInternetOrdersWithTrans(null, customerID, null, webUser, true, null, null, null, null, true);                
            }
            catch(Exception e)
            {
                logExceptions(e);
            }
        }

        // Runs even when the transaction list was null or an order was already sent.
        createOrUpdateRecordForAppPerMobileDevice(mobileDeviceInfo);

        // ORDER_ALREADY_SENT is passed on to the device; every other outcome reports OK.
        if (responseDTO.getErrorCode() == null || !responseDTO.getErrorCode().equals("ORDER_ALREADY_SENT"))
        {
            responseDTO.setErrorCode("OK");
        }   

        return responseDTO;
    }

    /**
     * One record per device UUID and app code: a positive existing ID is reloaded and updated,
     * otherwise a new record is created.
     */
    private void createOrUpdateRecordForAppPerMobileDevice(DTOMobileDeviceInfo mobileDeviceInfo) throws ServerArchipelException {
        long prevID = pdAppPerMobileDevice.getIdForDeviceUUIDAndAppCode(mobileDeviceInfo.getUuid(), mobileDeviceInfo.getAppCode());
        if (prevID > 0) {
            AppPerMobileDevice appPerMobileDevice = new AppPerMobileDevice(prevID);
            pdAppPerMobileDevice.loadInfo(appPerMobileDevice);

            setAppPerMobileDeviceInfo(mobileDeviceInfo, appPerMobileDevice);

            pdAppPerMobileDevice.store(appPerMobileDevice);
        } else {
            AppPerMobileDevice appPerMobileDevice = new AppPerMobileDevice();

            setAppPerMobileDeviceInfo(mobileDeviceInfo, appPerMobileDevice);

            pdAppPerMobileDevice.create(appPerMobileDevice);
        }
    }

    /**
     * The web user is set only for a positive ID, so an update without a user leaves the value
     * that loadInfo read. The last-seen value is the current day as a java.sql.Date.
     */
    private void setAppPerMobileDeviceInfo(DTOMobileDeviceInfo mobileDeviceInfo, AppPerMobileDevice appPerMobileDevice) {
        appPerMobileDevice.setDeviceUID(mobileDeviceInfo.getUuid());
        appPerMobileDevice.setApplicationCode(mobileDeviceInfo.getAppCode());
        appPerMobileDevice.setApplicationVersion(mobileDeviceInfo.getAppVersion());
        if (mobileDeviceInfo.getWebUserID() > 0) {
            appPerMobileDevice.setWebUser(new WEBUser(mobileDeviceInfo.getWebUserID()));
        }
        appPerMobileDevice.setOsVersion(mobileDeviceInfo.getOsVersion());
        appPerMobileDevice.setLastDateSeen(new Date(System.currentTimeMillis()));
    }

    /**
     * Writes at most one adjustment per product-list-per-distribution-point entry, day and origin
     * 7: an existing one is reloaded and overwritten, otherwise one is created. Nothing happens
     * for an entry ID of zero or less, or when the customer's product list entry is missing or not
     * flagged for on-site inventory counting.
     */
    private void createOrUpdateOnSiteInventoryAdj(LACountTransactionDTO ct) throws ServerArchipelException {
        //On Site Inventory
        //store onsiteinventoryadj
        if (ct.getProductListPerDistributionPointID() <= 0)
            return;

        ProductListPerDistributionPoint plpd = new ProductListPerDistributionPoint(ct.getProductListPerDistributionPointID());
        pdProductListPerDistributionPoint.loadInfo(plpd);

        ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomerForLA(ct.getCustomerID(), plpd);

        if (plpc != null && plpc.isOnSiteInventoryCount()) {
            OnSiteInventoryAdjustment onSiteInventoryAdjustment = new OnSiteInventoryAdjustment();
            // The day comes from the transaction timestamp; 7 is the same origin that
            // fillOnSiteInventoryAdjustmentData writes, so a later transaction for the same entry
            // and day finds the row an earlier one made.
            OnSiteInventoryAdjustment osia = pdOnSiteInventoryAdjustment.getOnSiteInventoryLinePerPLPDPAndOrigin(ct.getProductListPerDistributionPointID(), new Date(ct.getTransactionTimestamp()),
                    7);


            if (osia == null) {
                //create
                fillOnSiteInventoryAdjustmentData(onSiteInventoryAdjustment, ct);
                pdOnSiteInventoryAdjustment.create(onSiteInventoryAdjustment);

            } else {
                //update
                onSiteInventoryAdjustment.setID(osia.getID());
                pdOnSiteInventoryAdjustment.loadInfo(onSiteInventoryAdjustment);
                fillOnSiteInventoryAdjustmentData(onSiteInventoryAdjustment, ct);
                pdOnSiteInventoryAdjustment.store(onSiteInventoryAdjustment);
            }
        }
    }

    /**
     * Ignores every type but 2. The set drops repeated dates: two type-2 transactions for
     * consumption point 10 on the same day add one date, and the order phase handles that pair
     * once.
     */
    private void updateStockCountHashMap(Map<Long, HashSet<Long>> countTransactionsStockCount, LACountTransactionDTO ct) {
        if (ct.getTransactionType() == 2) {
            if (countTransactionsStockCount.containsKey(ct.getConsumptionPointID())) {
                countTransactionsStockCount.get(ct.getConsumptionPointID()).add(ct.getRequestedDelDate());
            } else {
                countTransactionsStockCount.put(ct.getConsumptionPointID(), new HashSet<Long>());
                countTransactionsStockCount.get(ct.getConsumptionPointID()).add(ct.getRequestedDelDate());
            }
        }
    }

    /**
     * Returns the order with a usable ID: a new one takes the ID that create returns, an existing
     * one keeps its own.
     */
    private InternetOrder createOrStoreInternetOrder(long webUser, Long cp, Long date, InternetOrder io) throws ServerArchipelException {
        if (io == null) {
            io = new InternetOrder();
            fillInternetOrderData(webUser, cp, date, io);
            io.setID(pdInternetOrder.create(io));
        } else {
            pdInternetOrder.loadInfo(io);
            fillInternetOrderData(webUser, cp, date, io);
            pdInternetOrder.store(io);
        }

        return io;
    }

    /**
     * Scans the whole transaction list for type-2 entries that match this consumption point and
     * date. For each one with a positive list entry ID it creates or updates the order line for
     * that product, size and finishing method. The order's confirmation timestamp is set at the
     * end even when no line matched.
     */
    private void createOrUpdateInternetOrderLine(List<LACountTransactionDTO> countTransactions, long webUser, long customerID, Long cp, Long date, InternetOrder io) throws ServerArchipelException {

        //store lines
        //create iolines...
        InternetOrderLine iol = null;
        ProductListPerDistributionPoint plpd = null;
        ProductListPerCustomer plpc = null;
        // The language is resolved once per call and used for every line's product description.
        Language lang = new Language(pdProduct.determineLanguageTranslateDescriptionLA(webUser, customerID));
        for (LACountTransactionDTO ct : countTransactions) {

            if (ct.getConsumptionPointID() == cp && ct.getRequestedDelDate() == date && ct.getTransactionType() == 2) {
                plpd = new ProductListPerDistributionPoint(ct.getProductListPerDistributionPointID());
                if (plpd.getID() > 0) {
                    pdProductListPerDistributionPoint.loadInfo(plpd);
                    plpc = pdProductListPerCustomer.getProductListPerCustomerForLA(customerID, plpd);

                    //find if iline already exists.. if yes update else create
                    iol = pdInternetOrder.getInternetOrderLine(io.getID(), plpd.getProduct().getID(), plpd.getSizeDefinition().getID(), plpd.getFinishingMethod().getID());

                    Product product = new Product(plpd.getProduct().getID());
                    // Product details are loaded from the database only when no custom code from
                    // the customer's product list applies.
                    if (plpc == null || plpc.getCustomCode() == null)
                        pdProduct.loadInfo(product);

                    if (iol == null) {
                        iol = new InternetOrderLine();
                    }

                    fillInternetOrderLineData(iol, plpd, plpc, lang, ct, product);

                    // The last argument asks for a create when the line's ID is -1 and for a store
                    // otherwise.
                    pdInternetOrder.createOrStoreLine(io.getID(), iol, iol.getID() == -1);

                }
            }
        }

        pdInternetOrder.updateColumn("INTERNETORDER", "CONFIRMATIONTIMESTAMP", io.getID(), new Timestamp(System.currentTimeMillis()));
    }

    /**
     * Type 3 is reallocated and also queued for the allocation check after the loop, by schedule
     * when it has one and otherwise by consumption point; types 6 and 7 are only passed to the
     * processor. Any other type does nothing here, and the caller sends only 3, 6 and 7.
     */
    private void processCountTransactionsReallocateEmergencyAndReturn(long webUser, AllocationProcessor allocationCountTransactionsProcessor,
                                                                      List<LACountTransactionDTO> countTransactionScheduledList,
                                     List<LACountTransactionDTO> countTransactionConsPointList,
                                      LACountTransactionDTO ct) throws Exception {
        switch (ct.getTransactionType()) {
            case 3:
                processReallocateCountTransaction(ct, webUser, allocationCountTransactionsProcessor);
                if (ct.getReplenishmentSchedule() > 0) {
                    addCountTransactionToScheduledList(ct, countTransactionScheduledList);
                } else {
                    addCountTransactionToConsPointList(ct, countTransactionConsPointList);
                }
                break;
            case 6:
                processEmergencyCountTransaction(ct, webUser, allocationCountTransactionsProcessor);
                break;
            case 7:
                processReturnCountTransaction(ct, webUser, allocationCountTransactionsProcessor);
                break;
        }
    }

    /**
     * The custom code and description from the customer's product list win over the product's own;
     * without a custom description the translated description is used, or an empty string when
     * none exists for the language. Quantity is entered plus scanned: 3 entered and 5 scanned give
     * 8. An overrule value of "-" makes the line type 1 and anything else type 2; "Y" marks a
     * fixed amount; both comparisons ignore case.
     */
    private void fillInternetOrderLineData(InternetOrderLine iol, ProductListPerDistributionPoint plpd, ProductListPerCustomer plpc, Language lang, LACountTransactionDTO ct, Product product) {
        product.setCode(plpc != null && plpc.getCustomCode() != null ? plpc.getCustomCode() : product.getCode());
        String description = product.getDescription(lang) != null ? product.getDescription(lang).getDescription() : "";
        product.setDescription(plpc != null && plpc.getCustomDescription() != null ? plpc.getCustomDescription() : description);
        iol.setProduct(product);
        iol.setSizeDefinition(new SizeDefinition(plpd.getSizeDefinition().getID()));
        iol.setFinishingMethod(new FinishingMethod(plpd.getFinishingMethod().getID()));
        iol.setDeliveryVariationID(-999);
        iol.setQuantity((ct.getEnteredQuantity() + ct.getScannedQuantity()));
        iol.setNormStockAmount(ct.getNormStockQty());
        iol.setStandardDeliveryAmount(ct.getStandardDelQty());
        if (("-").equalsIgnoreCase(ct.getOverruleStandardDelQty())) {
            iol.setType(1);
        } else {
            iol.setType(2);
        }
        iol.setFixedAmount("Y".equalsIgnoreCase(ct.getOverruleStandardDelQty()) ? true : false);
    }

    /**
     * Shared by create and store, so an existing order that reaches here is set back to status 2
     * and given the current web user.
     */
    private void fillInternetOrderData(long webUser, Long cp, Long date, InternetOrder io) {
        io.setDate(ABSDateUtils.fromLongToDate(date));
        io.setDistributionPoint(new DistributionPoint(cp));
        io.setStatus(2);
        io.setWebUser(new WEBUser(webUser));
    }

    /**
     * Marks the allocation done only when no product of the consumption point is left unallocated
     * for the requested date and schedule; otherwise nothing happens. The status record found or
     * created with the values 2 and 2 is then updated to 2 when it has a positive ID.
     */
    private void allocateProductsCountTransaction(long webUser, AllocationProcessor allocationCountTransactionsProcessor, LACountTransactionDTO countTrans, long consPointID, long replSchedule) throws ServerArchipelException {
        int noOfProductsNotAllocated = pdProductListPerDistributionPoint.getNoOfProductsNotAllocated(ABSDateUtils.fromLongToDate(countTrans.getRequestedDelDate()),
                consPointID, replSchedule);

        if (noOfProductsNotAllocated == 0) {
            AllocationStatus as = allocationCountTransactionsProcessor.findAndCreateAllocationStatus(webUser, 
                    ABSDateUtils.fromLongToDate(countTrans.getRequestedDelDate()), countTrans.getReplenishmentSchedule(), 
                    consPointID, 2, 2);
        
            if(as!= null && as.getID()>0)
            {
                allocationCountTransactionsProcessor.updateAllocationStatus(as.getID(), 2, webUser);
            }
        }
    }

    /**
     * Origin 7 matches the lookup in createOrUpdateOnSiteInventoryAdj; the difference value is
     * cast to int and the reference stays null.
     */
    private void fillOnSiteInventoryAdjustmentData(OnSiteInventoryAdjustment
                                                           onSiteInventoryAdjustment, LACountTransactionDTO ct) {
        onSiteInventoryAdjustment.setProductListPerDistribPoint(new ProductListPerDistributionPoint(ct.getProductListPerDistributionPointID()));
        onSiteInventoryAdjustment.setOrigin(7);
        onSiteInventoryAdjustment.setInventoryDate(new Date(ct.getTransactionTimestamp()));
        onSiteInventoryAdjustment.setQuantity((int) ct.getMDiff());
        onSiteInventoryAdjustment.setReference(null); //optional
    }

    /**
     * This wrapper and the two below only pass the transaction and user to the matching method of
     * the allocation processor.
     */
    private void processReallocateCountTransaction(LACountTransactionDTO ct, long webUser, AllocationProcessor allocationCountTransactionsProcessor) throws Exception {
        allocationCountTransactionsProcessor.processReallocatePDA(ct, webUser);
    }

    private void processEmergencyCountTransaction(LACountTransactionDTO ct, long webUser, AllocationProcessor allocationCountTransactionsProcessor) throws Exception {
        allocationCountTransactionsProcessor.processEmergencyPDA(ct, webUser);
    }

    private void processReturnCountTransaction(LACountTransactionDTO ct, long webUser, AllocationProcessor allocationCountTransactionsProcessor) throws Exception {
        allocationCountTransactionsProcessor.processReturnPDA(ct, webUser);
    }

    /**
     * Keeps only the first transaction per schedule and requested date: two reallocations for
     * schedule 4 on the same day give one entry, so that schedule is checked once.
     */
    private void addCountTransactionToScheduledList(LACountTransactionDTO ct, List<LACountTransactionDTO> countTransactionScheduledList) {
        boolean exists = countTransactionScheduledList.stream()
                .anyMatch(countTrans -> countTrans.getReplenishmentSchedule() == ct.getReplenishmentSchedule() &&
                        countTrans.getRequestedDelDate() == ct.getRequestedDelDate());
        if (!exists) {
            countTransactionScheduledList.add(ct);
        }
    }

    /**
     * Same first-wins rule, keyed by consumption point and requested date.
     */
    private void addCountTransactionToConsPointList(LACountTransactionDTO ct, List<LACountTransactionDTO> countTransactionConsPointList) {
        boolean exists = countTransactionConsPointList.stream()
                .anyMatch(countTrans ->  countTrans.getConsumptionPointID() == ct.getConsumptionPointID() &&
                        countTrans.getRequestedDelDate() == ct.getRequestedDelDate());
        if (!exists) {
            countTransactionConsPointList.add(ct);
        }
    }

    /**
     * Splits comma-separated ID codes into one transaction each, turns them into scan batch
     * contents with customer-local timestamps, and sorts them into four lists by type. The lists
     * are processed in the order 4, 2, 1 and 5, each in its own batch.
     */
    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public LAResponseDTO processScanTransactions(DTOMobileDeviceInfo mobileDeviceInfo, List<LAScanTransactionDTO> scanTransactions, String workstation) throws Exception {
        LAResponseDTO responseDTO = new LAResponseDTO();

        ArrayList<MultiReadScanBatchContents> contentsListForInventoryScans = new ArrayList<>();
        ArrayList<MultiReadScanBatchContents> contentsListForStockCountScans = new ArrayList<>();
        ArrayList<MultiReadScanBatchContents> contentsListForReceiveFromLaundryScans = new ArrayList<>();
        ArrayList<MultiReadScanBatchContents> contentsListForSendToLaundryScans = new ArrayList<>();

        // A null list returns null instead of a response and records nothing for the device.
        if (scanTransactions == null) {
            return null;
        }

        ArrayList<LAScanTransactionDTO> scanTransactionsToProcess = new ArrayList<>();
        for (LAScanTransactionDTO st : scanTransactions) {
            String idCodes = st.getIdCode();
            // Each code in a value such as "A,B" becomes its own transaction that copies the other
            // fields; split drops trailing empty parts but keeps empty parts in the middle.
            String[] vIdCodes = idCodes.split(",");
            for(String idc : vIdCodes) {
                LAScanTransactionDTO scanTransaction = new LAScanTransactionDTO();
                scanTransaction.setConsumptionPointID(st.getConsumptionPointID());
                scanTransaction.setCustomerID(st.getCustomerID());
                scanTransaction.setIdCode(idc);
                scanTransaction.setScanTimestamp(st.getScanTimestamp());
                scanTransaction.setTransactionType(st.getTransactionType());
                scanTransactionsToProcess.add(scanTransaction);
            }
        }

        long timestampDiff = -1;
        MultiReadScanBatchContents scanBatchContents = null;

        for (LAScanTransactionDTO st : scanTransactionsToProcess) {
            scanBatchContents = new MultiReadScanBatchContents();
            scanBatchContents.setSubBatchNumber(1);
            scanBatchContents.setIDCode(st.getIdCode());
            scanBatchContents.setCustomer(new Customer(st.getCustomerID()));
            // Laundry scans (4 = receive back, 5 = send) have no consumption point
            if (st.getTransactionType() != 4L
                    && st.getTransactionType() != 5L) {
                scanBatchContents.setDistributionPoint(new DistributionPoint(st.getConsumptionPointID()));
            } else {
                scanBatchContents.setDistributionPoint(null);
            }
            // The offset is read for the first transaction's customer and reused for the later
            // ones; a negative result keeps this condition true, so the lookup is repeated for the
            // next transaction.
            if (timestampDiff < 0) {
                timestampDiff = pdCustomer.getTimeZoneHrsDiff(st.getCustomerID());
            }
            // Hours become milliseconds: an offset of 2 adds 2 * 60 * 60 * 1000 = 7,200,000 ms to
            // the device timestamp, and the long offset keeps the product from overflowing.
            scanBatchContents.setTimestamp(
                    new Timestamp(st.getScanTimestamp() + timestampDiff * 60 * 60 * 1000));
            scanBatchContents.setSystemUserID(session.getSysUserProfile().getID());

            switch (st.getTransactionType()) {
                case 2: {
                    contentsListForStockCountScans.add(scanBatchContents);
                    break;
                }
                case 4: {
                    contentsListForReceiveFromLaundryScans.add(scanBatchContents);
                    break;
                }
                case 5: {
                    contentsListForSendToLaundryScans.add(scanBatchContents);
                    break;
                }
                // Every type other than 2, 4 and 5 lands here and is processed as type 1.
                default: {
                    contentsListForInventoryScans.add(scanBatchContents);
                    break;
                }
            }
        }

        //do the processing
        processScanTransactionsForTransactionType(workstation, contentsListForReceiveFromLaundryScans, 4);
        processScanTransactionsForTransactionType(workstation, contentsListForStockCountScans, 2);
        processScanTransactionsForTransactionType(workstation, contentsListForInventoryScans, 1);
        processScanTransactionsForTransactionType(workstation, contentsListForSendToLaundryScans, 5);

        // Recorded only after all four lists have been processed.
        createOrUpdateRecordForAppPerMobileDevice(mobileDeviceInfo);

        responseDTO.setErrorCode("OK");
        return responseDTO;
    }

    /**
     * Creates a batch only for a non-empty list, adds each content whose ID code is not yet in
     * that batch, runs the database-side processing for the type, and then removes the batch.
     */
    private void processScanTransactionsForTransactionType(String workstation, ArrayList<MultiReadScanBatchContents> contentsListForTransactionType,
                                                           int transactionType) throws Exception {
        if (contentsListForTransactionType.isEmpty()) return;

        long batchID = multiReadScanBatchCreate(workstation);
        MultiReadScanBatch mrsb = new MultiReadScanBatch(batchID);

        for (MultiReadScanBatchContents sc : contentsListForTransactionType) {
            sc.setMultiReadScanBatch(mrsb);
            // The check runs before each create, so an ID code is stored only once per batch even
            // when the device sent it twice.
            boolean alreadyExistsScanBatchContent = pdMultiReadScanBatchContents.alreadyExistsScanBatchContent(mrsb.getID(), sc.getIDCode());

            if (!alreadyExistsScanBatchContent) {
                pdMultiReadScanBatchContents.create(sc);
            }
        }

        if (transactionType == 5) {
            callMultiReadScanProcessingForSendToLaundry(batchID);
        }
        else if (transactionType == 4) {
            callMultiReadScanProcessingForReceiveFromLaundry(batchID);
        } else if (transactionType == 1 || transactionType == 2) {
            callMultiReadScanProcessingForCounts(batchID, transactionType);
        }

        // The batch is removed after processing, so it lasts only for this call.
        pdMultiReadScanBatch.remove(batchID);
    }

    /**
     * The workstation is found by its code in upper case, compared against upper(CODE), so the
     * match ignores case.
     */
    private long multiReadScanBatchCreate(String workstation) throws ServerArchipelException {
        long sysUserId = session.getSysUserProfile().getSystemUserID();

        MultiReadScanBatch scanBatch = new MultiReadScanBatch();
        scanBatch.setBusinessUnit(session.getCurrentBusinessUnit());
        scanBatch.setSystemUserID(sysUserId);
        scanBatch.setTimestamp(new Timestamp(System.currentTimeMillis()));
        long idWorkstation = HelperService.getIDByCode("WORKSTATION", "upper(CODE)", "WORKSTATION_ID",
                workstation.toUpperCase());
        scanBatch.setWorkstation(new Workstation(idWorkstation));

        return pdMultiReadScanBatch.create(scanBatch);
    }

    /**
     * Each transaction updates the occupancy of one department, with the level cast to short.
     */
    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public LAResponseDTO processOccupationLevelsTransactions(DTOMobileDeviceInfo mobileDeviceInfo, List<LAOccupancyLevelsTransactionDTO> olTransactions) throws Exception {
        LAResponseDTO responseDTO = new LAResponseDTO();

        if (olTransactions != null) {
            for (LAOccupancyLevelsTransactionDTO occupationLevelTrans : olTransactions) {
                pdDepartment.updateOccupancy(occupationLevelTrans.getDepartmentID(), (short) occupationLevelTrans.getOccupationLevel());
            }
        }

        createOrUpdateRecordForAppPerMobileDevice(mobileDeviceInfo);

        responseDTO.setErrorCode("OK");

        return responseDTO;
    }

    /**
     * Groups the changes by consumption point and applies each group through a separate
     * updateSequence call. The response is OK from the start: a null list returns it at once
     * without recording the device, and failures inside updateSequence are logged there without
     * changing the code.
     */
    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public LAResponseDTO processProductSeqChangeTransactions(DTOMobileDeviceInfo mobileDeviceInfo, List<LAProductSeqChangesTransactionDTO> pscTransactions) throws Exception {
        LAResponseDTO responseDTO = new LAResponseDTO();

        responseDTO.setErrorCode("OK");

        HashMap<Long, ArrayList<LAProductSeqChangesTransactionDTO>> orderedTrans = new HashMap<Long, ArrayList<LAProductSeqChangesTransactionDTO>>();

        if (pscTransactions == null) return responseDTO;

        for (LAProductSeqChangesTransactionDTO t : pscTransactions) {
            if (orderedTrans.containsKey(t.getConsumptionPointID())) {
                orderedTrans.get(t.getConsumptionPointID()).add(t);
            } else {
                ArrayList<LAProductSeqChangesTransactionDTO> prodSeqChanges = new ArrayList<LAProductSeqChangesTransactionDTO>();
                prodSeqChanges.add(t);
                orderedTrans.put(t.getConsumptionPointID(), prodSeqChanges);
            }
        }

        Set<Long> depKeys = orderedTrans.keySet();

        for (Long dep : depKeys) {
            self(this).updateSequence(dep.longValue(), orderedTrans.get(dep));
        }

        createOrUpdateRecordForAppPerMobileDevice(mobileDeviceInfo);
        return responseDTO;
    }

    /**
     * Calls selectWithLockCountSequenceForDistribPoint first, then three changes to the count
     * sequence: the listed products with 5001, the consumption point with 5000 and an upper value,
     * and the listed products with -5000. With three products in the list the middle call gets
     * 5000 and 3 + 1 + 5000 = 5004. Any exception is logged and swallowed, so the caller moves on
     * to the next consumption point.
     */
    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public void updateSequence(long consumptionPointID, ArrayList<LAProductSeqChangesTransactionDTO> productParams) throws ServerArchipelException {
        try {
            pdProductListPerDistributionPoint.selectWithLockCountSequenceForDistribPoint(consumptionPointID);

            // Reorder the count sequence in three passes, using a temporary offset of 5000
            pdProductListPerDistributionPoint.changeCountSequenceForDistribPoint(productParams, 5001, false);
            pdProductListPerDistributionPoint.changeCountSequenceForDistribPoint(consumptionPointID, 5000, productParams.size() + 1 + 5000);
            pdProductListPerDistributionPoint.changeCountSequenceForDistribPoint(productParams, -5000, true);
        } catch (Exception ex) {
            logExceptions(ex);
        }
    }

    /**
     * A non-zero database result is passed to ExceptionHandlerServer.handle as a
     * ProcessingOnDatabaseSideException; if handle returns, the code is returned as is.
     */
    private int callMultiReadScanProcessingForCounts(long multiReadScanBatchID, int transactionType) throws Exception {
      int response = pdMultiReadScanBatch.callMultiReadScanProcessingForCounts(multiReadScanBatchID, transactionType);
      if (response != DATABASE_OPERATION_RESULT_CODE_OK) {
    	  ExceptionHandlerServer.handle(new ProcessingOnDatabaseSideException("callMultiReadScanProcessingForCounts", response));
      }

      return response;
    }

    /**
     * Same result handling as callMultiReadScanProcessingForCounts, for the receive-from-laundry
     * batch.
     */
    private int callMultiReadScanProcessingForReceiveFromLaundry(long multiReadRecscanBatchID) throws Exception {
        int response = pdMultiReadScanBatch.callMultiReadScanProcessingForReceiveFromLaundry(multiReadRecscanBatchID);
        if (response != DATABASE_OPERATION_RESULT_CODE_OK) {
        	ExceptionHandlerServer.handle(new ProcessingOnDatabaseSideException("callMultiReadScanProcessingForReceiveFromLaundry", response));
        }
        return response;
    }

    /**
     * Same result handling as callMultiReadScanProcessingForCounts, for the send-to-laundry batch.
     */
    private int callMultiReadScanProcessingForSendToLaundry(long multiReadRecscanBatchID) throws Exception {
        int response = pdMultiReadScanBatch.callMultiReadScanProcessingForSendToLaundry(multiReadRecscanBatchID);
        if (response != DATABASE_OPERATION_RESULT_CODE_OK) {
        	ExceptionHandlerServer.handle(new ProcessingOnDatabaseSideException("callMultiReadScanProcessingForSendToLaundry", response));
        }
        return response;
    }
    
    /**
     * Unchecked, so it needs no throws clause. Status 3 from the counts call gives "Processing on
     * database failed for callMultiReadScanProcessingForCounts with status code 3".
     */
    private final static class ProcessingOnDatabaseSideException extends RuntimeException {
    	public ProcessingOnDatabaseSideException(String operationName, int status) {
    		super("Processing on database failed for " + operationName + " with status code " + status);
    	}
    }

    /**
     * Hands the exception to the server handler; when that throws ServerArchipelException, only
     * its message is logged, so that exception does not reach the caller.
     */
    private void logExceptions(Exception ex) {
        try {
            ExceptionHandlerServer.handle(ex);
        } catch (ServerArchipelException se) {
            ExceptionHandlerServer.addToLog(se.getMessage());
        }
    }

    /**
     * Returns the customer's last packing note headers with OK.
     */
    public LAResponseDTO downloadDeliveryDataLA(long customerID) throws Exception {
        LAResponseDTO responseDTO = new LAResponseDTO();

        responseDTO.setPackingNoteHeaders(pdPackingNote.getLastPackingNotesForCustomer(customerID));

        responseDTO.setErrorCode("OK");
        return responseDTO;
    }
    
    /**
     * Returns two entries, shipment check scan and extended ordering, each holding the module name
     * and "true" or "false" for the user's plant. Any failure becomes a WebServicesException with
     * GENERICERROR, and the original exception is dropped.
     */
    public List<LAConfigurationDTO> exportConfigurationInfoForWebUserDTO(LAWebUserDTO webUserDTO) throws WebServicesException {

        List<LAConfigurationDTO> configurationList = new LinkedList<LAConfigurationDTO>();

        try {
            LAConfigurationDTO configDTO = null;
            configDTO = new LAConfigurationDTO(ABSModules.SHIPMENTCHECKSCAN.name(),
                    Boolean.toString(AppServer.getInstance().hasModuleForPlant(webUserDTO.getPlantCode(), ABSModules.SHIPMENTCHECKSCAN)));
            configurationList.add(configDTO);

            configDTO = new LAConfigurationDTO(ABSModules.LASAEXTENDEDORDERING.name(),
                    Boolean.toString(AppServer.getInstance().hasModuleForPlant(webUserDTO.getPlantCode(), ABSModules.LASAEXTENDEDORDERING)));
            configurationList.add(configDTO);

        } catch (Exception ex) {
            throw new WebServicesException("GENERICERROR");
        }
        return configurationList;
    }

}
