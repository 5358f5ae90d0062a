/*
 * Builds and stores garment work orders from wearer inventories, with lines, status, dates, route,
 * wearer budget transactions and stock reservations. Callers use generateWorkOrders with prepared
 * DTOs, or the generateWorkOrderFromWEB overloads, which load one wearer employment and build the
 * DTOs themselves. Both paths group inventories by employment or processing stockroom and run one
 * transactional pass per group. Each pass locks the business unit's work order sequence and loads
 * wearer and customer. It then runs a nested transactional step per employment or inventory line
 * that creates the orders. Group results are merged by concatenating error texts and order lists,
 * and settings, module flags and statuses are read once in initialize.
 */
package obvatia.bl.garment;

import obvatia.bl.ABSModules;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.billing.ImportPDAGarmentOrdering;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerInternetOptions;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.WEBUser;
import obvatia.bl.delivery.DeliveryService;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantService;
import obvatia.bl.product.PlantProductSettings;
import obvatia.bl.product.Supplier;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDCustomerInternetOptions;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.garment.BackOrderProcessing;
import obvatia.dal.garment.IPDEmblemTemplate;
import obvatia.dal.garment.IPDQualityGrade;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.garment.IPDStockRoom;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.garment.IPDWearerBudgetTransaction;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.dal.garment.IPDWorkOrderLineEmblem;
import obvatia.dal.garment.IPDWorkOrderReferenceCustomer;
import obvatia.dal.garment.ReserveProductSizeGradeOnStock;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.product.IPDPlantProductSettings;
import obvatia.dto.garment.DTOWoGeneration;
import obvatia.dto.garment.DTOWoReplacement;
import obvatia.dto.garment.DTOWorkOrderDelivery;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NestedTransactionProcessException;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.OutOfServiceException;
import obvatia.exceptions.SeqNextValFailure;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.TransactionShouldNotBeCommittedException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.ExceptionHandler;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class WorkOrderGenerator implements MethodObject
{
    /**
     * Resource bundle for all user-facing texts, picked in initialize from the session's language
     * code and the JVM's default country. Every progress line, warning and error text in the class
     * reads from it, so it is null until the post-construct step has run.
     */
    private ABSResourceBundle res;
    /**
     * Session captured once in the constructor. The prototype scope gives each injected instance
     * its own copy, so an instance stays tied to the session that was current when it was created.
     * Business unit, plant, workstation and default plant department are all read from it.
     */
    private Session session;

    /**
     * Supplies the three work order statuses in initialize, the supervisor-approval check for web
     * orders, and the needed date when no requested date is given.
     */
    private DeliveryService deliveryService;

    /**
     * Only used when central stock is off and a web or origin-4 customer has no ordering
     * stockroom. It then gives the highest-priority stockroom of the work order's business unit.
     */
    private StockRoomService stockRoomService;

    /**
     * Data-access objects. Their load and loadInfo calls are made for their effect on the object
     * passed in, and the code reads that object's fields right afterwards without using any return
     * value.
     */
    private IPDCustomer pdCustomer;
    private IPDWorkOrder pdWorkOrder;
    private IPDWearerEmployment pdWearerEmployment;
    private IPDWearerInventory pdWearerInventory;
    private IPDWearer pdWearer;
    private IPDReasonCode pdReasonCode;
    private IPDEmblemTemplate pdEmblemTemplate;
    private IPDProductListPerCustomer pdPLPC;
    private IPDQualityGrade pdQualityGrade;
    private IPDWearerBudgetTransaction pdWearerBudgetTransaction;
    private IPDCustomerActivities pdCustomerActivities;
    private IPDPlant pdPlant;
    private IPDStockRoom pdStockRoom;
    private IPDBusinessUnit pdBusinessUnit;
    private IPDPlantProductSettings pdPlantProductSettings;
    private IPDCustomerInternetOptions pdCustomerInternetOptions;
    private IPDWorkOrderLine pdWorkOrderLine;
    private IPDWorkOrderLineEmblem pdWorkOrderLineEmblem;
    private IPDWorkOrderReferenceCustomer pdWorkOrderReferenceCustomer;
    private IPDDepartment pdDepartment;

    /**
     * Module flag read in initialize. A pass uses the wearer budget only when this is set and the
     * customer's own isWearerGarmentsBudget flag is also true.
     */
    private boolean hasWearerGarmentBudgetModule = false;
    /**
     * Package-visible, and overwritten on each non-web order (no web login, origin neither 3 nor
     * 4) with the ID of the dialog coded Wearer. If that lookup fails, it keeps the value from the
     * previous call on this instance.
     */
    long dialogID;
    /**
     * When non-null, generateWorkOrdersOnTrans wraps the caller's listener in
     * ProxyCallbackProgressListenerWithLogger under this name instead of the plain proxy.
     */
    private String doLogFor;

    /**
     * DEFAULTSTARTRENT setting. It is used as a web order's start-rent value only when deliverFrom
     * is above 0. If the read fails, it stays 0 and only a log entry is written.
     */
    int defaultStartRentSysSetting;
    /**
     * WORKORDERRESERVATION setting. The non-web path and setWOStatusForDefaultReservation give
     * statusNewWO for 1 or 3 and statusWaitForApprove otherwise. setWOStatusForReservation maps
     * the values 1 to 4 case by case.
     */
    int ssWORKORDERRESERVATION;
    /**
     * WEBWORKORDERRESERVATION setting. Only the value 2 is tested: it sends web orders that need
     * no supervisor approval and are not auto-approved to statusWaitSupervisorApprove.
     */
    int ssWEBWORKORDERRESERVATION;
    /**
     * DEFAULTWORKORDERDELFROM setting, which falls back to 0 without logging. It is written to the
     * order's deliverFrom when a web or origin-4 order arrives with deliverFrom 0.
     */
    int defaultWOdelFrom;
    /**
     * Module flags read once in initialize. An instance keeps the values it saw at creation for
     * all of its calls.
     */
    boolean hasCentralStock;
    boolean hasBatchJob;
    boolean hasEXTENDEDCUSTOMERSERVICE;
    boolean hasADVANCEDPURCHASING;
    boolean hasFIXEDWOREFERENCE;
    /**
     * CREATEWORKORDERPERINVENT setting. When true, the web entry path asks for one work order per
     * inventory line; a failed read gives false.
     */
    boolean settingWoPerInventory;

    /**
     * Statuses loaded in initialize and compared with equals against an order's status. If their
     * lookup fails, they stay null.
     */
    Status statusNewWO;
    Status statusWaitForApprove;
    Status statusWaitSupervisorApprove;

    /**
     * The session is read here so that initialize can use its language and business unit.
     */
    public WorkOrderGenerator()
    {
        session = AppServer.getCurrentSession();
    }

    /**
     * Runs after injection and caches what generation needs per instance: the bundle, module
     * flags, settings and statuses. Each try block isolates its own reads, so a failure leaves
     * only that block's fields at their defaults. WORKORDERRESERVATION, WEBWORKORDERRESERVATION
     * and the three statuses share one block, so a failure there skips the reads after it. All
     * settings come from the plant of the session's current business unit, not from the business
     * unit of a later request.
     */
    @PostConstruct
    private void initialize()
    {
        String languageCode = session.getCurrentLanguage().getCode();
        Locale defaultLocale = Locale.getDefault();
        String country = defaultLocale.getCountry();
        languageCode = languageCode.toLowerCase();
        // Example: language code DE with default country CH gives the locale de_CH.
        res = ABSResourceBundle.getBundle("ServerMessages_Res", new Locale(languageCode, country));
        hasWearerGarmentBudgetModule = AppServer.getInstance().hasModule(ABSModules.WEARERGARMENTSBUDGET);
        
        try
        {
            defaultStartRentSysSetting = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "DEFAULTSTARTRENT");
            
        }
        catch(Exception ex)
        {
            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgErrSystemSetting") + " DEFAULTSTARTRENT.");
        }

        try
        {
	        ssWORKORDERRESERVATION = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "WORKORDERRESERVATION");
	        ssWEBWORKORDERRESERVATION = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "WEBWORKORDERRESERVATION");
	
	        // deliveryService must already be injected when this post-construct step runs.
	        // Otherwise the exception is only logged and the statuses stay unset.
	        statusNewWO = deliveryService.getStatus("WO", "10");
	        statusWaitForApprove = deliveryService.getStatus("WO", "05");
	        statusWaitSupervisorApprove = deliveryService.getStatus("WO", "3");
        }
        catch(Exception ex)
        {
        	ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }
        
        try
        {
        	defaultWOdelFrom = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "DEFAULTWORKORDERDELFROM");
        }
        catch(Exception ex)
        {
        	defaultWOdelFrom = 0;
        }
        
        hasCentralStock = AppServer.getInstance().hasModule(ABSModules.CENTRALSTOCK);
        hasBatchJob = AppServer.getInstance().hasModule(ABSModules.BATCHJOB);
        hasEXTENDEDCUSTOMERSERVICE = AppServer.getInstance().hasModule(ABSModules.EXTENDEDCUSTOMERSERVICE);
        hasADVANCEDPURCHASING =  AppServer.getInstance().hasModule(ABSModules.ADVANCEDPURCHASING);
        hasFIXEDWOREFERENCE =  AppServer.getInstance().hasModule(ABSModules.FIXEDWOREFERENCE);
        
        try
        {
            settingWoPerInventory = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "CREATEWORKORDERPERINVENT");
        }
        catch(Exception ex)
        {
            settingWoPerInventory = false;
            ExceptionHandler.handleWithLogOnly(ex, "");
        }
    }

    /**
     * Public entry for prepared DTOs. A business unit given in dto is loaded in place; otherwise
     * the session's current one is put into dto, so every later step can read
     * dto.getBusinessUnit(). The transactional passes always commit on this path.
     */
    public WorkOrderGenerationResult generateWorkOrders(CallbackObject pl, Wearer wearer, int onlyMaxInv, ImportPDAGarmentOrdering importPDAGarmentOrdering, DTOWoReplacement dto, DTOWoGeneration dtoGen) throws ServerArchipelException
    {
        if (dto.getBusinessUnit() != null)
        {
            pdBusinessUnit.loadInfo(dto.getBusinessUnit());
        }
        else
        {
            dto.setBusinessUnit(session.getCurrentBusinessUnit());
        }
        WorkOrderGenerationResult workOrderGenerationResult = generateWorkOrdersOnTrans(pl,true,wearer,onlyMaxInv, importPDAGarmentOrdering, dto, dtoGen);
        // Links all generated orders to dtoGen's opportunity in one call. The call is made even
        // when the list is empty.
        pdWorkOrder.updateOpportunity(workOrderGenerationResult.getWorkOrderList(), dtoGen.getOpportunity());

        return workOrderGenerationResult;
    }

    /**
     * Splits dtoGen's wearer inventories into groups and runs one transactional pass per group,
     * with origin 1, no web login and detCustForStock false. A group ends when the employment
     * changes or, with central stock, when the item's processing stockroom, its fixed flag or the
     * express flag differs from the running values. Without inventories, a single pass covers the
     * whole wearer. The progress listener is started once before all passes and ended in the
     * finally block, even if a pass throws.
     */
    private WorkOrderGenerationResult generateWorkOrdersOnTrans(CallbackObject pl, boolean bTransCommit, Wearer wearer, int onlyMaxInv, ImportPDAGarmentOrdering importPDAGarmentOrdering, DTOWoReplacement dto, DTOWoGeneration dtoGen) throws ServerArchipelException
    {
        ProxyCallbackProgressListener proxyPL = null;
        long processingStockRoomWiID = dto.getStockroomID();
        boolean fixedStockRoom = false;
        boolean expressOrder = dto.isExpressOrder();
        
        List<WorkOrderGenerationResult> workOrderGenerationResultList = new ArrayList<WorkOrderGenerationResult>();
        try
        {
            if (pl != null)
                proxyPL = getDoLogFor() == null ? new ProxyCallbackProgressListener(pl)
                        : new ProxyCallbackProgressListenerWithLogger(pl, getDoLogFor(), "GenerateWorkOrder", session);

            if (proxyPL != null)
                proxyPL.startProcess();

            if (dtoGen.getWearerInventories() != null && !dtoGen.getWearerInventories().isEmpty()) //Here we split the wos gen per stockroom
            {
                // Sorting mutates the caller's list in place. Grouping below only compares each
                // item with the running values, so the sort is what brings all inventories of one
                // employment together.
                Collections.sort(dtoGen.getWearerInventories(), new MyWearerInventoriesComparator());
                Iterator it = dtoGen.getWearerInventories().iterator();
                
                ArrayList wearerInvSameEmployment = null;
                WearerInventory wi = null;
                long wempID = -1;
                boolean newStock = false;
                while (it.hasNext())
                {
                    wi = (WearerInventory)it.next();
                    if(hasCentralStock && (wi.getWorkOrder() != null && wi.getWorkOrder().getProcessingStockRoom()!=null))
                    {
                        // wempID is -1 only for the first item, so the first item never starts a
                        // new group on its own.
                        if(wempID != -1 && (processingStockRoomWiID != wi.getWorkOrder().getProcessingStockRoom().getID() || 
                        		fixedStockRoom != wi.getWorkOrder().getProcessingStockRoom().isFixedStockroom() || 
                        		expressOrder != wi.getWorkOrder().isExpressOrder()))
                            newStock = true;
                        else
                            newStock = false;
                    }
                    
                    // Example with central stock: A (employment 10, stockroom 5), B (10, 5), C
                    // (10, 7) and D (11, 7) become three passes. A and B run with stockroom 5, C
                    // runs with stockroom 7, and D for employment 11 runs after the loop.
                    if (wempID != -1 && (wempID != wi.getWearerEmployment().getID() || newStock))
                    {                    	
                        // The flush runs while dto still holds the stockroom and express flag set
                        // by the previous item, which belong to the group being flushed. Only
                        // afterwards are they switched to the current item's values.
                        dtoGen.setWearerInventories(wearerInvSameEmployment);
                        WorkOrderGenerationResult list = generateWorkOrdersOnTrans(proxyPL, bTransCommit, wearer, onlyMaxInv, null, 1, false, importPDAGarmentOrdering, dto, dtoGen);
                        if(list != null)
                            workOrderGenerationResultList.add(list);
                        wempID = wi.getWearerEmployment().getID();
                        processingStockRoomWiID = wi.getWorkOrder() != null && wi.getWorkOrder().getProcessingStockRoom()!=null ? wi.getWorkOrder().getProcessingStockRoom().getID() : dto.getStockroomID();
                        fixedStockRoom = wi.getWorkOrder() != null && wi.getWorkOrder().getProcessingStockRoom()!=null ? wi.getWorkOrder().getProcessingStockRoom().isFixedStockroom() : false;
                        expressOrder = wi.getWorkOrder() != null  ? wi.getWorkOrder().isExpressOrder() : false; 
                        dto.setStockroomID(processingStockRoomWiID);
                        dto.setExpressOrder(expressOrder);
                        // The same list object is cleared and reused for the next group after the
                        // pass has consumed it.
                        wearerInvSameEmployment.clear();
                        wearerInvSameEmployment.add(wi);
                    }
                    else
                    {
                        wempID = wi.getWearerEmployment().getID();
                        if(wearerInvSameEmployment == null)
                        	 wearerInvSameEmployment = new ArrayList();
                        wearerInvSameEmployment.add(wi);
                        // Without a processing stockroom on the item, the stockroom falls back to
                        // the current dto value, and the fixed and express flags fall back to
                        // false.
                        processingStockRoomWiID = wi.getWorkOrder() != null && wi.getWorkOrder().getProcessingStockRoom()!=null ? wi.getWorkOrder().getProcessingStockRoom().getID() : dto.getStockroomID();
                        fixedStockRoom = wi.getWorkOrder() != null && wi.getWorkOrder().getProcessingStockRoom()!=null ? wi.getWorkOrder().getProcessingStockRoom().isFixedStockroom() : false;
                        expressOrder = wi.getWorkOrder() != null  ? wi.getWorkOrder().isExpressOrder() : false;
                        dto.setStockroomID(processingStockRoomWiID);
                        dto.setExpressOrder(expressOrder);
                    }               	
                }
                
                WorkOrderGenerationResult workOrderGenerationResult = null;
                // The last group is never flushed inside the loop, so it is run here.
                if(wearerInvSameEmployment != null && (!wearerInvSameEmployment.isEmpty()))//for the last one
                {
                	dtoGen.setWearerInventories(wearerInvSameEmployment);
                	workOrderGenerationResult = generateWorkOrdersOnTrans(proxyPL, bTransCommit, wearer, onlyMaxInv, null, 1, false, importPDAGarmentOrdering, dto, dtoGen);
                 	workOrderGenerationResultList.add(workOrderGenerationResult);
                }
                
                if (workOrderGenerationResult != null && proxyPL != null)
                		proxyPL.setMessage(res.getString("msgThere_are") + " " + workOrderGenerationResult.getWorkOrderList().size() + " " + res.getString("msgwork_orders_generated"));
            }
            else
            {
                WorkOrderGenerationResult workOrderGenerationResult = generateWorkOrdersOnTrans(proxyPL, bTransCommit, wearer, onlyMaxInv, null, 1, false, importPDAGarmentOrdering, dto, dtoGen);
            	if (workOrderGenerationResult != null && proxyPL != null)
            		proxyPL.setMessage(res.getString("msgThere_are") + " " + workOrderGenerationResult.getWorkOrderList().size() + " " + res.getString("msgwork_orders_generated"));
                workOrderGenerationResultList.add(workOrderGenerationResult);
            }
        }
        finally
        {
            if (proxyPL != null)
                proxyPL.endProcess(session);
        }

        // Results are merged in pass order. Error texts are appended back to back without a
        // separator, and all work order lists are concatenated into one.
        StringBuilder errorMessage = new StringBuilder();
        List<WorkOrder> workOrderList = new ArrayList<WorkOrder>();
        for (WorkOrderGenerationResult workOrderGenerationRecord : workOrderGenerationResultList)
        {
            errorMessage.append(workOrderGenerationRecord.getErrorMessage());
            workOrderList.addAll(workOrderGenerationRecord.getWorkOrderList());
        }
        return new WorkOrderGenerationResult(errorMessage.toString(),workOrderList);
    }

    /**
     * Adds the defaults for the web-related arguments: no wearer web module, not started from the
     * wearer portal, and web user ID -1.
     */
    private WorkOrderGenerationResult generateWorkOrdersOnTrans(ProxyCallbackProgressListener proxyPL, boolean bTransCommit, Wearer wearer, int onlyMaxInv, String webUserLoginName, int origin, boolean detCustForStock, ImportPDAGarmentOrdering importPDAGarmentOrdering, DTOWoReplacement dto, DTOWoGeneration dtoGen) throws ServerArchipelException
    {
        return generateWorkOrdersOnTransProcess(proxyPL, bTransCommit, wearer, onlyMaxInv, webUserLoginName, origin, detCustForStock, false, false, -1, importPDAGarmentOrdering, dto, dtoGen);
    }
    
    /**
     * Runs the transactional overload through self(this) instead of a direct call on this, and
     * hands it the result object to fill. A TransactionShouldNotBeCommittedException, thrown by
     * that overload when bTransCommit is false, is swallowed. The caller then still gets whatever
     * the pass stored; every other ServerArchipelException is rethrown unchanged.
     */
    private WorkOrderGenerationResult generateWorkOrdersOnTransProcess(ProxyCallbackProgressListener proxyPL, boolean bTransCommit, Wearer wearer, int onlyMaxInv, String webUserLoginName, int origin, boolean detCustForStock, boolean hasModuleWearerWeb, boolean isStartedFromWearerPortal, long webUserId, ImportPDAGarmentOrdering importPDAGarmentOrdering, DTOWoReplacement dto, DTOWoGeneration dtoGen) throws ServerArchipelException
    {
    	WorkOrderGenerationResult workOrderGenerationResult = new WorkOrderGenerationResult();
    	try
        {
        	self(this).generateWorkOrdersOnTransProcess(proxyPL,
        												bTransCommit, wearer, onlyMaxInv, webUserLoginName, origin, detCustForStock, hasModuleWearerWeb, isStartedFromWearerPortal, webUserId, importPDAGarmentOrdering, workOrderGenerationResult, dto, dtoGen);
        }
        catch (TransactionShouldNotBeCommittedException ex)
        {
            // rollback requested by caller, result is returned as is
        }
        catch (ServerArchipelException ex)
        {
        	throw ex;
        }
        return workOrderGenerationResult;
    }
    
    /**
     * One transactional pass for one wearer. It reads the main-order settings and locks the
     * business unit's SEQ_WORKORDER sequence for the whole pass, releasing it in finally. It then
     * resolves the star size and swing suit setting, loads wearer and customer, and hands each
     * employment's inventories to generateFillAndProcessWorkOrder. With bTransCommit false, it
     * ends by throwing TransactionShouldNotBeCommittedException; the early return after a failed
     * star-size lookup skips that throw.
     */
    @AbsTransactional(doCommit = true)
    public void generateWorkOrdersOnTransProcess(ProxyCallbackProgressListener proxyPL, 
        		boolean bTransCommit, Wearer wearer, int onlyMaxInv, String webUserLoginName, int origin, boolean detCustForStock, boolean hasModuleWearerWeb, boolean isStartedFromWearerPortal, long webUserId, ImportPDAGarmentOrdering importPDAGarmentOrdering, WorkOrderGenerationResult workOrderGenerationResult, 
        		DTOWoReplacement dto, DTOWoGeneration dtoGen) throws ServerArchipelException
	{
        String errorMessage = null;
        boolean hasBKLINTERNETMAINORDERS = AppServer.getInstance().hasModule(ABSModules.BKLINTERNETMAINORDERS);
        int ssACTIVATEMAINORDER = 0;
        
        try
        {
        	// Read from the plant of the pass's business unit, unlike the settings cached in
        	// initialize. A failed read gives 0, which keeps the main-order date override off.
        	ssACTIVATEMAINORDER = AppServer.getInstance().getIntSettingValue(dto.getBusinessUnit().getPlant(), "ACTIVATEMAINORDER");
        }
        catch(Exception ex)
        {
        	ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }
        
        try
    	{
            // lock the SEQ_WORKORDER sequence
            PlantService.lockBUSequence(dto.getBusinessUnit(), "SEQ_WORKORDER");

            long sizeDefinitionStarId = 0; //code is *
            try
            {
                // The ID of this size definition is the fallback size when no product-list row
                // exists for an inventory's own size. Without it no line can fall back, so the
                // pass records an error and returns.
                sizeDefinitionStarId = HelperService.getIDByCode("SIZEDEFINITION", "CODE", "SIZEDEFINITION_ID", "*");
            }
            catch (Exception e)
            {
                if (proxyPL != null)
                    proxyPL.setMessage(res.getString(" proxyPL_Message52"));
                ExceptionHandlerServer.handleWithLogOnly(e, "Generate Work Order ");
                writeInLogPDA(" Generate Work order : error when read size def star! " , importPDAGarmentOrdering);
                workOrderGenerationResult.setErrorMessage(res.getString("msg_web_generatewo4") + " " + res.getString("msg_web_generatewo3"));

                return;
            }
            
            int sysSettingSwingSwitMethod = 0;
            try
            {
                // The plant is needed for the setting read below, so the business unit and its
                // plant are loaded in place when the unit came in without one.
                if(dto.getBusinessUnit().getPlant()==null)
                {
                    pdBusinessUnit.loadInfo(dto.getBusinessUnit());
                    pdPlant.loadInfo(dto.getBusinessUnit().getPlant());
                }
                // Any value other than 1 leaves the swing suit split enabled. A failed read gives
                // 0.
                sysSettingSwingSwitMethod = AppServer.getInstance().getIntSettingValue(dto.getBusinessUnit().getPlant(), "SWINGSUITMETHOD");
            }
            catch (Exception e)
            {
                ExceptionHandlerServer.handleWithLogOnly(e, "Generate Work Order");
                writeInLogPDA("Generate Work order : error when read System Setting SwingSwitMethod! "+ e.getMessage(), importPDAGarmentOrdering);
                sysSettingSwingSwitMethod = 0;
            }

            Customer customer = null;
            boolean multipleWO = false;
            boolean useWearerGarmentsBudget = hasWearerGarmentBudgetModule;

            boolean fixedWearerStockRoom = false;
            long processingStockRoom = -1;

            // Inventory mode: the caller chose specific inventories, which after grouping share
            // one employment and stockroom. The employment, wearer and customer are derived from
            // the first of them, and multipleWO stops the employment from being reloaded in the
            // loop below.
            if (dtoGen.getWearerInventories() != null && !dtoGen.getWearerInventories().isEmpty())
            {
                writeInLogPDA("Generate Work order : load info needed for generation", importPDAGarmentOrdering);

                multipleWO = true;
                WearerInventory wi = dtoGen.getWearerInventories().get(0);

                // Only the first inventory's stockroom and fixed flag are taken for the whole
                // pass.
                if(hasCentralStock && (wi.getWorkOrder() != null && wi.getWorkOrder().getProcessingStockRoom()!=null ))
                {
                    fixedWearerStockRoom = wi.getWorkOrder().getProcessingStockRoom().isFixedStockroom();
                    processingStockRoom = wi.getWorkOrder().getProcessingStockRoom().getID();
                }

                WearerEmployment we = wi.getWearerEmployment();
                // A negative ID is resolved by matching the sequence number against the wearer's
                // employments and loading the match. If none matches, we keeps the unresolved
                // object and no load is done.
                if (we.getID() < 0)
                {
                    List<WearerEmployment> wempl = we.getWearer().getWearerEmployments();
                    if (wempl != null)
                    {
                        for (int j = 0; j < wempl.size(); j++)
                        {
                            if (wempl.get(j).getSequenceNumber() == we.getSequenceNumber())
                            {
                                pdWearerEmployment.load(wempl.get(j));
                                we = wempl.get(j);
                                break;
                            }
                        }
                    }
                }
                else
                    pdWearerEmployment.load(we);
                pdWearer.load(we.getWearer());
                // The caller's wearer is replaced by the employment's wearer, so its
                // AllowInactiveModifications value is copied across first. Without a caller wearer
                // the value defaults to 1, which lets inactive modifications through with a
                // warning.
                short allowInactiveModifications = wearer != null ? wearer.getAllowInactiveModifications() : (short)1;
                wearer = we.getWearer();
                wearer.setAllowInactiveModifications(allowInactiveModifications);
                customer = we.getWearer().getCustomer();
                pdCustomer.loadInfo(customer);

                WearerInventory wi2 = null;
                boolean found = false;
                // Keeps on the employment only the requested inventories. Each employment
                // inventory consumes the first requested entry with the same ID or with a negative
                // ID; an inventory with no match is removed. Example: employment inventories 1, 2,
                // 3 and requested 2, -5 keep 1 (matched by -5) and 2, and drop 3. As a side
                // effect, matched entries are removed from dtoGen's requested list.
                if(we.getWearerInventories() != null && !we.getWearerInventories().isEmpty())
                {
                    Iterator<WearerInventory> itwe = we.getWearerInventories().iterator();
                    while(itwe.hasNext())
                    {
                        wi = itwe.next();
                        Iterator<WearerInventory> itwi = dtoGen.getWearerInventories().iterator();
                        found = false;
                        while(itwi.hasNext() && !found)
                        {
                            wi2 = itwi.next();
                            if(wi2.getID() == wi.getID() || wi2.getID()<0)
                            {
                                found = true;
                                itwi.remove();
                                writeInLogPDA("Generate Work order : delete wearer inventory which wo should not be generated", importPDAGarmentOrdering);
                            }
                        }
                        if(!found)
                        {
                            itwe.remove();
                            writeInLogPDA("Generate Work order : delete wearer inventory which wo should not be generated" , importPDAGarmentOrdering);
                        }
                    }
                    List<WearerEmployment> empl = new ArrayList<WearerEmployment>();
                    empl.add(we);
                    // The wearer is cut down to this one employment, so the employment loop below
                    // handles only it. When the employment had no inventories, the wearer keeps
                    // its full employment list.
                    wearer.setWearerEmployments((ArrayList)empl);
                }
            }
            else
            {
                // Wearer mode: every employment of the wearer is processed, each loaded inside the
                // loop.
                pdWearer.load(wearer);
                customer = wearer.getCustomer();
                pdCustomer.loadInfo(customer);
            }

            // For web orders of internet-ordering customers, a fresh options object keyed by the
            // customer ID is loaded. A missing row is ignored, so the options object is present
            // either way and the later origin-3 checks on getCustomerInternetOptions() find it.
            if (webUserLoginName != null && !webUserLoginName.isEmpty() && customer.isInternetOrdering())
            {
                CustomerInternetOptions cio = new CustomerInternetOptions();
                cio.setID(customer.getID());
                customer.setCustomerInternetOptions(cio);
                try
                {
                    pdCustomerInternetOptions.loadInfo(customer.getCustomerInternetOptions(), false);
                }
                catch(NoDataFoundException ndfe){}
            }

            useWearerGarmentsBudget = useWearerGarmentsBudget && customer.isWearerGarmentsBudget();
            // The customer's three quality grades are filled in place, so later code that receives
            // the customer sees them loaded.
            if (customer.getFirstDaysGrade() != null)
                pdQualityGrade.loadInfo(customer.getFirstDaysGrade());
            if (customer.getFirstIssueGrade() != null)
                pdQualityGrade.loadInfo(customer.getFirstIssueGrade());
            if (customer.getQualityGrade() != null)
                pdQualityGrade.loadInfo(customer.getQualityGrade());

            if (proxyPL != null)
                proxyPL.setMessage(res.getString(" proxyPL_Message53") + " " + customer.getNumber() + " " + res.getString(" proxyPL_Message54") + " " + wearer.getWearerNumber());

            if (proxyPL != null)
            {
            	// With MAKECIRC=MAXONCHANGEMAX set to 1, the header reads Max - TempMax = Tobe;
            	// otherwise it reads Max - Circ + Substitute - Outstanding + Marked = Tobe. The
            	// per-line rows printed in generateFillAndProcessWorkOrder follow the same two
            	// layouts and column widths.
            	int makeCircEqualsToMaxOnChangeMax = AppServer.getIntSettingValue("MAKECIRC=MAXONCHANGEMAX");
            	
                proxyPL.setMessage(ABSStringUtils.rightPadAndTrim(res.getString("Product"), 12, ' ') + " " + ABSStringUtils.rightPadAndTrim(res.getString("Size"), 12, ' ') + " " +
                        ABSStringUtils.rightPadAndTrim(res.getString("Fin"), 6, ' ') + " " + ABSStringUtils.rightPadAndTrim(res.getString("Max"), 6, ' ') + "-" +
                        (makeCircEqualsToMaxOnChangeMax == 1 ? ABSStringUtils.rightPadAndTrim(res.getString("TempMax"), 11, ' ') :
                        		ABSStringUtils.rightPadAndTrim(res.getString("Circ"), 6, ' ') + "+" +
                        				ABSStringUtils.rightPadAndTrim(res.getString("Substitute"), 11, ' ') + "-" +
                        				ABSStringUtils.rightPadAndTrim(res.getString("Outstanding"), 11, ' ') + "+" +
                        				ABSStringUtils.rightPadAndTrim(res.getString("Marked") , 8, ' ')) +
                        				"=" + ABSStringUtils.rightPadAndTrim(res.getString("Tobe"), 7, ' '));

                proxyPL.setMessage(ABSStringUtils.rightPadAndTrim("", 12, ' ') + " " + ABSStringUtils.rightPadAndTrim("", 12, ' ') + " " +
                        ABSStringUtils.rightPadAndTrim(res.getString("Method"), 6, ' ') + " " + ABSStringUtils.rightPadAndTrim(res.getString("Invent"), 6, ' ') + " " +
                        ABSStringUtils.rightPadAndTrim(res.getString("Invent"), 6, ' ') + " " + 
                        (makeCircEqualsToMaxOnChangeMax == 0 ? ABSStringUtils.rightPadAndTrim(res.getString("Workorders"), 11, ' ') + " " + 
                        ABSStringUtils.rightPadAndTrim(res.getString("ForRepl") , 8, ' ') : " ") +
                        " " + ABSStringUtils.rightPadAndTrim(res.getString("Ordered") , 7, ' '));

            }

            // Holds all of the wearer's employments in wearer mode, or only the employment kept
            // above in inventory mode.
            List<WearerEmployment> wearerEmployments = wearer.getWearerEmployments();
            Iterator<WearerEmployment> it = wearerEmployments.iterator();

            while(it.hasNext())
            {
                WearerEmployment we = it.next();
                // In inventory mode the employment was already loaded above, so it is not loaded a
                // second time.
                if (!multipleWO)
                    pdWearerEmployment.load(we);
                List<WearerInventory> inventoriesForEmployment = new ArrayList<WearerInventory>();
                List<WearerInventory> inventories = new ArrayList<WearerInventory>();
                
                int numberOfSubstitutes = 0;
                // The substitute count is read from the database for each inventory and stored on
                // it. The paid quantity formula later subtracts it from the circulating inventory.
                for (WearerInventory nextWi : we.getWearerInventories())
                {
                    // work orders are based on the actual number of substitutes
                    numberOfSubstitutes = pdWearerInventory.getNumberOfSubstitutesForWearerInventory(nextWi.getID());
                    nextWi.setNumberOfSubstitutes(numberOfSubstitutes);
                    inventoriesForEmployment.add(nextWi);
                    inventories.add(nextWi);
                }
                
                if (inventories != null && !inventories.isEmpty())
                {
                    // dto carries the employment to the nested step, which reads it through
                    // dto.getWe().
                    dto.setWe(we);
                    // Per-line mode: each inventory gets its own nested step and so its own work
                    // order, and a failed step does not stop the others. The first non-null error
                    // text is kept, and all created orders are collected.
                    if (dtoGen.isCreateWoPerInventoryLine())
                    {
                        Iterator<WearerInventory> itInv = inventoriesForEmployment.iterator();
                        List<WorkOrder> workOrders = new ArrayList<WorkOrder>();
                        while(itInv.hasNext())
                        {
                            inventories = new ArrayList<WearerInventory>();
                            inventories.add(itInv.next());
                            dtoGen.setWearerInventories(inventories);
                            // errorMessage is passed by value. The nested step starts from this
                            // text and reports its own text back through its result.
                            WorkOrderGenerationResult resultForWinv = generateFillAndProcessWorkOrder(proxyPL,
                                    onlyMaxInv, origin, detCustForStock, customer, wearer, ssACTIVATEMAINORDER, hasBKLINTERNETMAINORDERS, sysSettingSwingSwitMethod,
                                    webUserLoginName, fixedWearerStockRoom, useWearerGarmentsBudget, processingStockRoom, errorMessage, sizeDefinitionStarId, hasModuleWearerWeb, 
                                    isStartedFromWearerPortal, webUserId, importPDAGarmentOrdering, dto, dtoGen);
                            if(errorMessage == null) 
                                errorMessage = resultForWinv.getErrorMessage();
                            workOrders.addAll(resultForWinv.getWorkOrderList());
                        }
                        workOrderGenerationResult.setErrorMessage(errorMessage);
                        workOrderGenerationResult.setWorkOrderList(workOrders);
                    }
                    else
                    {
                        // Whole-employment mode: one nested step builds one work order from all of
                        // the employment's inventories. Its error text and order list replace
                        // whatever the result held before.
                        dtoGen.setWearerInventories(inventories);
                        WorkOrderGenerationResult workOrderGenerationResultFromMethod = generateFillAndProcessWorkOrder(proxyPL,
                                onlyMaxInv, origin, detCustForStock, customer, wearer, ssACTIVATEMAINORDER, hasBKLINTERNETMAINORDERS, sysSettingSwingSwitMethod,
                                webUserLoginName, fixedWearerStockRoom, useWearerGarmentsBudget, processingStockRoom, errorMessage, sizeDefinitionStarId, hasModuleWearerWeb, 
                                isStartedFromWearerPortal, webUserId, importPDAGarmentOrdering, dto, dtoGen);
                        workOrderGenerationResult.setErrorMessage(workOrderGenerationResultFromMethod.getErrorMessage());
                        workOrderGenerationResult.setWorkOrderList(workOrderGenerationResultFromMethod.getWorkOrderList());
                    }
                }
                else
                {
                    // An employment without inventories produces no order. Only the first such
                    // message is kept.
                    if(errorMessage == null) 
                        errorMessage = res.getString("msg_web_generatewo5") + " " + wearer.getWearerNumber() + " " + res.getString("msg_web_generatewo6") + " " + we.getSequenceNumber() ;
                }
            }
        }
        finally
        {
            // unlock the SEQ_WORKORDER sequence
            PlantService.unlockBUSequence(dto.getBusinessUnit(), "SEQ_WORKORDER");
        }
        // Thrown after the finally block has unlocked the sequence, so the unlock always runs
        // before the rollback signal reaches generateWorkOrdersOnTransProcess.
        if (!bTransCommit)
            throw new TransactionShouldNotBeCommittedException();
	}
    
    /*
     * Fill & Process Work Order is done here in a new transaction but nested, so that when error happens
     * this will not affect the rest of work orders
     * 
     */
    private WorkOrderGenerationResult generateFillAndProcessWorkOrder(ProxyCallbackProgressListener proxyPL, int onlyMaxInv, int origin, boolean detCustForStock, Customer customer, 
    		    Wearer wearer, int ssACTIVATEMAINORDER, boolean hasBKLINTERNETMAINORDERS, int sysSettingSwingSwitMethod,
    		    String webUserLoginName, boolean fixedStockRoom, boolean useWearerGarmentsBudget, long processingStockRoom, String errorMessage, long sizestarID, boolean hasModuleWearerWeb, boolean isStartedFromWearerPortal,
    		    long webUSerId, ImportPDAGarmentOrdering importPDAGarmentOrdering, DTOWoReplacement dto, DTOWoGeneration dtoGen) throws ServerArchipelException
    {
    	// The result object is filled by the transactional overload. Because the catch only logs,
    	// a failed nested step still returns the error text it stored, while its work order list
    	// stays as the constructor left it.
    	WorkOrderGenerationResult workOrderGenerationResult = new WorkOrderGenerationResult();
    	try
    	{
    		 self(this).generateFillAndProcessWorkOrder(proxyPL,
    				 										onlyMaxInv, origin, detCustForStock, customer, wearer, ssACTIVATEMAINORDER, hasBKLINTERNETMAINORDERS, sysSettingSwingSwitMethod,
    				 										webUserLoginName, fixedStockRoom, useWearerGarmentsBudget, processingStockRoom, errorMessage, sizestarID, hasModuleWearerWeb, isStartedFromWearerPortal,
    				 										webUSerId, importPDAGarmentOrdering, workOrderGenerationResult, dto, dtoGen);
    	}
        catch (Exception ex)
        {
        	ExceptionHandlerServer.addToLogOnly("An exception has occurred: " + ex);
        }
		
		return workOrderGenerationResult;
    }
    
    /**
     * Nested transactional step that builds and stores the work order for one employment and the
     * inventories in dtoGen. It sets origin, status, approval flags, dates and route, and turns
     * each eligible inventory into a paid line and, independently, a free-of-charge line. It then
     * checks the wearer budget, stores the order with its budget transactions and reserves stock.
     * On any recorded failure it stores the error text in the result and throws
     * NestedTransactionProcessException at the end.
     */
    @AbsTransactional(propagation = AbsPropagation.NESTED, doCommit = true)
	public void generateFillAndProcessWorkOrder(ProxyCallbackProgressListener proxyPL, int onlyMaxInv, int origin, boolean detCustForStock, Customer customer,
		    		Wearer wearer, int ssACTIVATEMAINORDER, boolean hasBKLINTERNETMAINORDERS, int sysSettingSwingSwitMethod,
		    		String webUserLoginName, boolean fixedStockRoom, boolean useWearerGarmentsBudget, long processingStockRoom, String errorMessage, long sizestarID, 
		    		boolean hasModuleWearerWeb, boolean isStartedFromWearerPortal, long webUserID, ImportPDAGarmentOrdering importPDAGarmentOrdering, 
		    		WorkOrderGenerationResult workOrderGenerationResult, DTOWoReplacement dto, DTOWoGeneration dtoGen) throws ServerArchipelException
	{
		boolean workOrderGenerationFailed = false;
		List<WorkOrder> workOrderList = new ArrayList<WorkOrder>();
		
        Date today = new Date(System.currentTimeMillis());
        int neededBudget = 0;
        String messageInactiveModification = null;
        // Read once per step; it selects both the paid-line quantity formula and the progress-row
        // layout.
        int makeCircEqualToMaxOnChangeMax = AppServer.getIntSettingValue("MAKECIRC=MAXONCHANGEMAX");
        try 
        {
            DeliverySchemeProcedures deliverySchemesProcedures = Main.getBean(DeliverySchemeProcedures.class);
            Date woInternalShippingDate = null;

            writeInLogPDA("Generate Work order : start fill fields when create work order", importPDAGarmentOrdering);
            // The order starts with work order number -999 and no status; the branches below set
            // status, stockroom and approval flags.
            WorkOrder wo = buildNewWorkOrder(dtoGen.getStartRent(), dtoGen.getStartRentDate(), origin, detCustForStock, dto.getWe(), customer, webUserLoginName, dto);

            // Non-web path: no web login and an origin other than 3 and 4. Orders with a requested
            // reservation and WORKORDERRESERVATION 1 or 3 start as new; all others wait for
            // approval.
            if (webUserLoginName == null && origin != 3 && origin != 4)
            {
                try
                {
                    dialogID = HelperService.getIDByCode("DIALOGS", "CODE", "DIALOG_ID", "Wearer");
                    wo.setDialogID(dialogID);
                }
                catch (Exception e)
                {
                    ExceptionHandlerServer.handleWithLogOnly(e, "Dialog Code Wearer was not found into database");
                }
                wo.setStatus((dtoGen.isMakeReservation() && (ssWORKORDERRESERVATION == 1 || ssWORKORDERRESERVATION == 3)) ? statusNewWO : statusWaitForApprove);
                // set stockroomID if wearer order is directly created
                if(dto.getStockroomID() != -1)
                {
                    // A stockroom ID of -1 means none was chosen, so the order gets no processing
                    // stockroom. The fixed flag is copied only with central stock.
                    wo.setProcessingStockRoom(new StockRoom(dto.getStockroomID()));
                    if (hasCentralStock)
                        wo.setFixedStockRoom(fixedStockRoom);
                }
                else
                    wo.setProcessingStockRoom(null);
            }
            else
            {
            	// Web and origin-4 path. The stockroom is set first because the expected-date
            	// calculation below reads it from the order.
            	setWOProcessingStockRoomForWEBorROUTEASSISTANT(customer, processingStockRoom, wo);
                if (wo.getOrigin() == 3 && customer.getCustomerInternetOptions() != null)
                {
                    // Status for web orders of customers with internet options, in order of
                    // precedence. If supervisor approval is required, the order waits for approval
                    // and iApprovedByCustomer becomes 1. Otherwise auto-approval without central
                    // stock makes it new; otherwise WEBWORKORDERRESERVATION 2 gives
                    // waiting-for-supervisor; otherwise it waits for approval.
                    boolean woRequiresSupervisorApproval = deliveryService.isSupervisorApprovalRequired(dto.getWe().getDistributionPoint().getDepartment(), customer, webUserID);
                    if (woRequiresSupervisorApproval)
                    {
                        wo.setStatus(statusWaitForApprove);
                        wo.setiApprovedByCustomer(1);
                    }
                    else
                    {
                        if (!hasCentralStock && customer.getCustomerInternetOptions().getAutoApproveWebWorkOrder() == 1)
                        {
                            wo.setStatus(statusNewWO);
                        }
                        else
                        {
                            if (ssWEBWORKORDERRESERVATION == 2)
                            {
                                wo.setStatus(statusWaitSupervisorApprove);
                            }
                            else
                            {
                                wo.setStatus(statusWaitForApprove);
                            }
                        }
                    }
                }
                else if (dto.getDeliverFrom() == 0)	// delivery from 'ORDER': status as specified in the system setting
				{
					// Reached only by orders that are not origin 3 with internet options. The
					// order's deliverFrom is then replaced by the DEFAULTWORKORDERDELFROM setting.
					setWOStatusForReservation(wo);
					wo.setDeliverFrom(Long.valueOf(defaultWOdelFrom));
				}
                else if (!dtoGen.isMakeReservation())
                {
                    if (dto.getDeliverFrom() == 1)// delivery from 'PURCHASE/BUILD'
                    {
	                    setWOStatusForDefaultReservation(wo);
                    }
                }
                else if (dto.getDeliverFrom() == 2)// delivery from 'STOCK': status as specified in the system setting
                {
                    setWOStatusForDefaultReservation(wo);
                }

                // Web orders without the wearer web module are not approved by the customer; with
                // the module, orders from outside the wearer portal are. Portal orders are forced
                // to wait for approval, overriding the status chosen above. They are approved only
                // when the wearer's AllowOrderingViaWeb is 0 or 1 and not approved for 2; other
                // values leave the flag unchanged. All other orders on this path are approved.
                if (wo.getOrigin() == 3 && customer.getCustomerInternetOptions() != null)
                {
                    if(!hasModuleWearerWeb)
                        wo.setApprovedByCustomer(false);
                    else
                    {
                        if(!isStartedFromWearerPortal)
                            wo.setApprovedByCustomer(true);
                        else
                        {
                            wo.setStatus(statusWaitForApprove);
                            if(wearer.getAllowOrderingViaWeb() == 1 || wearer.getAllowOrderingViaWeb() == 0)
                                wo.setApprovedByCustomer(true);
                            if(wearer.getAllowOrderingViaWeb() == 2)
                                wo.setApprovedByCustomer(false);
                        }
                    }
                }
                else
                    wo.setApprovedByCustomer(true);
            }

            // Fills the needed date when dto's requested date equals the ABS max date, and writes
            // the result back into dto. Route, product-list and modification checks below then use
            // the computed date.
            Date requestedDate = calculateAndSetWOEDDAndRDD(dto.getRequestedDate(), dto.getWe(), dtoGen.getWearerInventories(), customer, wearer, today, statusNewWO, wo);
            dto.setRequestedDate(requestedDate);

            // Main-order override. It applies only when the setting is 1, the module is on and the
            // reason code is a main-order reason. Today must also be on or before the cutoff, and
            // the cutoff on or before the expected delivery. Example: today day 3, cutoff day 5
            // and delivery day 12 give an expected complete date of day 12; today day 6 leaves it
            // unchanged.
            if (ssACTIVATEMAINORDER == 1 && hasBKLINTERNETMAINORDERS && dto.getReasonCode().isReasonForMainOrder()
                    && customer.getMainOrderCutOffDate() != null && customer.getMainOrderExpectedDeliveryDate()!=null
                    && ABSDateUtils.compareSQLDates(today, customer.getMainOrderCutOffDate()) <= 0 && ABSDateUtils.compareSQLDates(customer.getMainOrderExpectedDeliveryDate(), customer.getMainOrderCutOffDate()) >= 0)
                wo.setExpectedCompleteDate(customer.getMainOrderExpectedDeliveryDate());
            
            // An expected complete date still equal to the ABS max date is replaced by dto's
            // expected date when one was given.
            if(ABSDateUtils.compareSQLDates(ABSDateUtils.getABSMaxDate(), wo.getExpectedCompleteDate()) == 0 && dto.getExpectedDate() != null)
            	wo.setExpectedCompleteDate(dto.getExpectedDate());

            //set route of work order used for shipping report
            long delPointID = claculateDeliveryPoint(dto.getWe());
            // The delivery point ID, -1 when the employment has none, narrows the route lookup. A
            // missing route only writes a PDA log entry, and the order is stored without one.
            RouteStop routeStop = calculateRoute(dto.getRequestedDate(), dto.getBusinessUnit(), origin, customer, deliverySchemesProcedures, delPointID);

            if (routeStop != null)
                wo.setRoute(routeStop.getRoute());
            else writeInLogPDA("  work order does not have assigned a route because is no Route Stop assigned to : custID = " + customer.getID() + " / custNr = " + customer.getNumber() + " requestedDate = " + dto.getRequestedDate() + " deliv pointID " + delPointID + " plant ID = " + session.getCurrentBusinessUnit().getPlant().getID() + " delivery scheme id = " + (deliverySchemesProcedures.getDeliveryScheme() != null ?  deliverySchemesProcedures.getDeliveryScheme().getID() : -1), importPDAGarmentOrdering);

            // Index 1 holds the actual budget and index 2 the reserved amount, as the shortage
            // messages below show. buildNewWearerBudgetTransaction raises wearerActBudget[2] line
            // by line, so the untouched copy in originalWearerActBudget is what the final budget
            // check uses. Without the budget, both arrays stay at zeros.
            long[] wearerActBudget = new long[4];
            long[] originalWearerActBudget = new long[4];
            if (useWearerGarmentsBudget)
            {
                wearerActBudget = pdWearerEmployment.getWearerActualBudget(dto.getWe().getID(), today, today);
                neededBudget = 0;
                originalWearerActBudget[0] = wearerActBudget[0];
                originalWearerActBudget[1] = wearerActBudget[1];
                originalWearerActBudget[2] = wearerActBudget[2];
            }

            List<WearerBudgetTransaction> wearerGarmentBudgetRecords = new ArrayList<WearerBudgetTransaction>();
            List<WorkOrderLine> workOrderLines = null;
            List<WorkOrderLine> secondWorkOrderLines = null;
            List<WearerBudgetTransaction> secondWearerGarmentBudgetRecords = new ArrayList<WearerBudgetTransaction>();
            // Open, marked and free quantities for every inventory are read in one call and looked
            // up by the WearerInventory object itself.
            HashMap<WearerInventory, QuantityOrderedDTO> hash = pdWearerInventory.getOrderedQtyForWearerInventory(dtoGen.getWearerInventories());
            boolean twoWorkOrders = false;
            
            writeInLogPDA("start to create work order lines", importPDAGarmentOrdering);

            // Each inventory passes several filters in order: the product restriction, then the
            // max-inventory restriction, then non-personalized garments of non-pool wearers
            // (recorded as an error), then inactive inventories. Only the first error text of the
            // step is ever kept.
            for (WearerInventory wi : dtoGen.getWearerInventories())
            {
                // check if wi is for for work orders
                if(dtoGen.getOnlyProductID() > 0 && wi.getProduct().getID() != dtoGen.getOnlyProductID())
                {
                    writeInLogPDA("skip wearer inventory, reason :   onlyProductID = "+dtoGen.getOnlyProductID() + "wi.getProduct().getID() = "+wi.getProduct().getID(), importPDAGarmentOrdering);
                    continue;
                }
                // check maxInv == onlyMaxInv
                if (onlyMaxInv > 0 && onlyMaxInv != wi.getMaxInventory())
                {
                    writeInLogPDA("skip wearer inventory, reason :   onlyMaxInv "+ onlyMaxInv +" wi.getMaxInventory() = "+wi.getMaxInventory(), importPDAGarmentOrdering);
                    continue;
                }

                // omit sizeDef * for not personalized garments
                if (!wearer.isDummyForPool() && !wi.isPersonalizedGarment())
                {
                    if(errorMessage == null)
                        errorMessage = res.getString("msg_web_generatewo7") + " " + wi.getProduct().getCode() + "/" + wi.getSizeDefinition().getCode()+ "/" + wi.getFinishingMethod().getCode()
                                        + " " + res.getString("msg_web_generatewo8") + " " + res.getString("msg_web_generatewo3");

                    writeInLogPDA("skip wearer inventory, reason :  wearer.isDummyForPool() = "+wearer.isDummyForPool() + "wi.isPersonalizedGarment() = "+ wi.isPersonalizedGarment(), importPDAGarmentOrdering);
                    continue;
                }

                // check if wi is active
                if (!wi.getDateInActive().after(today))
                {
                    writeInLogPDA("skip wearer inventory, reason :  wearer inventory is inactive ", importPDAGarmentOrdering);
                    continue;
                }
                QuantityOrderedDTO qtyToBeOrderedDTO = new QuantityOrderedDTO();
                try
                {
                    qtyToBeOrderedDTO = hash.get(wi);
                }
                catch(Exception e)
                {
                    ExceptionHandlerServer.handle(e);
                }
                // Quantity already on its way: open orders without replacement, minus those marked
                // for replacement, plus open replacement orders. Example: 2 open, 1 marked and 1
                // replacement give 2. amountFree is the same sum over the free-of-charge figures.
                int amount = qtyToBeOrderedDTO.getQuantityWoNoReplacement() - qtyToBeOrderedDTO.getQuantityMarkedForReplacement()+ qtyToBeOrderedDTO.getQuantityWoReplacement();
                int amountFree = qtyToBeOrderedDTO.getQuantityWoNoReplacementFree() - qtyToBeOrderedDTO.getQuantityMarkedForReplacementFree()+ qtyToBeOrderedDTO.getQuantityWoReplacementFree();

				writeInLogPDA(" create work order line if check is true :  wi.getMaxInventory() =  " + wi.getMaxInventory() + " wi.getCircInventory() = " + wi.getCircInventory() + " amount = " + amount + " reasonCode " + (dto.getReasonCode() != null ? dto.getReasonCode().getCode() : ""), importPDAGarmentOrdering);
                // A paid line needs a paid reason code and a missing quantity according to
                // canBeOrdered. The free-of-charge block below is tested independently, so one
                // inventory can yield both lines.
                if (qtyToBeOrderedDTO.canBeOrdered(false, makeCircEqualToMaxOnChangeMax) && dto.getReasonCode() != null)
                {
                    // The swing suit split needs all of these: a swing-suit customer, a
                    // first-issue reason, nothing in circulation or on order, a maximum above 2,
                    // and SWINGSUITMETHOD other than 1. The flag is recomputed per inventory, so
                    // one order can mix split and unsplit lines.
                    twoWorkOrders = customer.isSwingSuitDelivery() && dto.getReasonCode().isFirstIssue() && wi.getCircInventory() == 0 && amount ==0 && wi.getMaxInventory() >2 ;
                    twoWorkOrders = twoWorkOrders && sysSettingSwingSwitMethod != 1;
                    if (workOrderLines == null)
                        workOrderLines = new ArrayList<WorkOrderLine>();

					writeInLogPDA(" create work order line for wearer inventory : product code " + wi.getProduct().getCode() + " size def code = " + wi.getSizeDefinition().getCode() + " finishing method code " + wi.getFinishingMethod().getCode(), importPDAGarmentOrdering);
                    QualityGrade grade = QualityGrade.determineDefaultGrade(wi.getProduct().getID(), wi.getSizeDefinition().getID(), customer, dto.getWe(), dto.getReasonCode());
                    // a special grade on the work order overrides the default grade
                    if(wo.getSpecialGrade() != null)
                    	grade = wo.getSpecialGrade();
                    	
                    // When neither the default grade nor a special grade exists, the inventory is
                    // skipped with an error.
                    if (grade == null)
                    {
                        if (proxyPL != null)
                            proxyPL.setMessage(res.getString(" proxyPL_Message55") + " "+ customer.getNumber() + "/" + wi.getProduct().getCode() + "/" + wearer.getWearerNumber() + "/" + dto.getWe().getSequenceNumber() + "/" + dto.getReasonCode().getCode());

                        if(errorMessage == null)
                            errorMessage = res.getString("msg_web_generatewo9") +" " + wi.getProduct().getCode() + "/" + wi.getSizeDefinition().getCode()+ "/" + wi.getFinishingMethod().getCode() + "." + res.getString("msg_web_generatewo3");

                    	writeInLogPDA(" skip wearer inventory, reason :  grade is null", importPDAGarmentOrdering);
                        continue;
                    }
                    ProductListPerCustomer plpc = null;
                    try
                    {
                    	// Same lookup as getProductListPerCustomer. Origin 4 uses the extended
                    	// query and drops a row that becomes active only after the requested date;
                    	// other origins use the load-info query. Both retry with the star size
                    	// when the exact size has no row. Example: product P in size 52 without
                    	// its own row falls back to P in size *.
                    	if (wo.getOrigin() == 4)
                    	{
                    		plpc = pdPLPC.getProductListPerCustomer(new Date(System.currentTimeMillis()), wearer.getCustomer().getID(), wi.getProduct().getID(),
                                    wi.getSizeDefinition().getID(), wi.getFinishingMethod().getID(), -1, false, true, false, true, false);
                    		if(plpc == null)
                    		{
                    			plpc = pdPLPC.getProductListPerCustomer(new Date(System.currentTimeMillis()), wearer.getCustomer().getID(), wi.getProduct().getID(), sizestarID,
                                        wi.getFinishingMethod().getID());
                    		}
                    		
                    		if(plpc != null && ABSDateUtils.compareSQLDates(plpc.getDateActive(), dto.getRequestedDate()) > 0)
                    		{
                    			plpc = null;
                    		}
                    	}
                    	else
                    	{
	                        plpc = pdPLPC.getProductListPerCustomerLoadInfo(new Date(System.currentTimeMillis()), wearer.getCustomer().getID(), wi.getProduct().getID(),
	                                wi.getSizeDefinition().getID(), wi.getFinishingMethod().getID());
                            if(plpc == null)
                            {
                                plpc = pdPLPC.getProductListPerCustomerLoadInfo(new Date(System.currentTimeMillis()), wearer.getCustomer().getID(), wi.getProduct().getID(),
                                        sizestarID, wi.getFinishingMethod().getID());
                            }
                    	}
                    }
                    catch(Exception e)
                    {
                        // A failed lookup skips the inventory with the same error text as a
                        // missing row.
                        if (proxyPL != null)
                            proxyPL.setMessage(res.getString(" proxyPL_Message56") + " " + wearer.getCustomer().getNumber() + "/" + wi.getProduct().getCode() + "/" + wi.getSizeDefinition().getCode()+ "/" + wi.getFinishingMethod().getCode());
                        ExceptionHandlerServer.handleWithLogOnly(e, "Generate Work Order");
                        if(errorMessage == null)
                            errorMessage = res.getString("msg_web_generatewo10") + " " + wi.getProduct().getCode() + "/" + wi.getSizeDefinition().getCode()+ "/" + wi.getFinishingMethod().getCode() + ".";

                    	writeInLogPDA("Generate Work Order skip wearer inventory, reason :  grade is null", importPDAGarmentOrdering);
                        continue;
                    }

                    if (plpc == null)
                    {
                        if (proxyPL != null)
                            proxyPL.setMessage(res.getString(" proxyPL_Message56") + " " + wearer.getCustomer().getNumber() + "/" + wi.getProduct().getCode() + "/" + wi.getSizeDefinition().getCode()+ "/" + wi.getFinishingMethod().getCode());
                        if(errorMessage == null)
                            errorMessage = res.getString("msg_web_generatewo10") + " " + wi.getProduct().getCode() + "/" + wi.getSizeDefinition().getCode()+ "/" + wi.getFinishingMethod().getCode() + ".";

                        writeInLogPDA("plpc determined is null, skip wearer inventory", importPDAGarmentOrdering);
                        continue;
                    }
                    // The line takes product, size, finishing method, grade and reason code from
                    // the inventory, and its instructions from the inventory remark.
                    WorkOrderLine line = buildNewWorkOrderLine(dto.getReasonCode(), wi, grade);
                    line.setInstructions(wi.getRemark());
                    if (dtoGen.getStartRentDate() != null)
                    {
                    	// DETERMINESTARTRENT is read once per line. Only the values 1 and 2 copy
                    	// dtoGen's start-rent date onto the line.
                    	int determineStartRent = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "DETERMINESTARTRENT");
                    	if(determineStartRent == 1 || determineStartRent == 2)
                    		line.setStartRentDate(dtoGen.getStartRentDate());
                    }
                    // With extended customer service and a new order, the line gets a computed
                    // expected date; otherwise it gets the ABS max date. The prewash value is then
                    // derived from that date.
                    if(hasEXTENDEDCUSTOMERSERVICE && statusNewWO.equals(wo.getStatus()))
                    	line.setExpectedDate(calculateWOLExpectedDeliveryDateForExtendedCustomerService(wearer, wo, wi));
                    else
                    	line.setExpectedDate(ABSDateUtils.getABSMaxDate());
                    line.setPrewash(calculateWOLPrewash(wo.getOrigin(), line.getExpectedDate(), wo.getCustomer() != null ? wo.getCustomer().getID() : -1, line.getProduct().getID(), line.getSizeDefinition().getID(), line.getFinishingMethod().getID()));
                    if(hasEXTENDEDCUSTOMERSERVICE && statusNewWO.equals(wo.getStatus()))
                    {
                    	// The order's internal shipping date becomes the latest line date,
                    	// ignoring lines left at the ABS max date. Example: lines with day 3, the
                    	// max date and day 5 give day 5.
                    	line.setInternalShippingDate(calculateWOLInternalShippingDate(wo.getProcessingStockRoom() != null ? wo.getProcessingStockRoom().getID() : -1, wo.getCustomer() != null ? wo.getCustomer().getID() : -1, wo.getBusinessUnit().getID(), wo.getEntryDate(), line.getPrewash()));
                    	if(ABSDateUtils.compareSQLDates(line.getInternalShippingDate(), ABSDateUtils.getABSMaxDate()) != 0)
                    		woInternalShippingDate = ABSDateUtils.getMaxDateAcceptNull(woInternalShippingDate, line.getInternalShippingDate());
                    }
                    line.setCodeUniquely(plpc.isCodeUniquely());

                    if (!twoWorkOrders)
                    {
                    	// Paid quantity without a split. With MAKECIRC=MAXONCHANGEMAX 1 it is max
                    	// minus temporary max. Otherwise it is max minus the circulating items
                    	// that are not substitutes, minus what is already on its way. Example: max
                    	// 5, circ 3, substitutes 1 and amount 1 give 5 - 2 - 1 = 2.
                    	if (makeCircEqualToMaxOnChangeMax == 1)
                    		line.setQuantityOrdered(wi.getMaxInventory() - wi.getTemporaryMaxInventory());
                    	else
                    		line.setQuantityOrdered(wi.getMaxInventory() - (wi.getCircInventory() - wi.getNumberOfSubstitutes()) - amount);
                    }
                    else
                    {
                        // swing suit: the first work order gets half of the max inventory plus one
                        if (wi.getMaxInventory() % 2 == 0)
                        {
                            // Example: max 6 gives 6/2+1 = 4, and max 5 takes the odd branch,
                            // (5-1)/2+1 = 3. The second line gets the rest, 2 in both cases.
                            line.setQuantityOrdered(wi.getMaxInventory() / 2 + 1);
                        }
                        else
                        {
                            line.setQuantityOrdered((wi.getMaxInventory() - 1) / 2 + 1);
                        }
                    }
                    // Without central stock and with web auto-approval, a line above its minimum
                    // approval quantity sends the whole order back to waiting-for-approval, unless
                    // iApprovedByCustomer is 1. Once set, later lines do not undo it.
                    if (!hasCentralStock && customer.getCustomerInternetOptions() != null && customer.getCustomerInternetOptions().getAutoApproveWebWorkOrder() == 1 && wo.getiApprovedByCustomer() != 1)
                    {
                        boolean waiting = hasLineWhichExceedsMinApprovalQty(line);
                        if (waiting)
                            wo.setStatus(statusWaitForApprove);
                    }
                    
                    if (wi.getEmblemTemplate() != null)
                        line.setEmblemTemplate(wi.getEmblemTemplate());

                    // With the wearer budget, the line takes its budget value from the
                    // product-list row. A transaction reserving quantity times value is built, and
                    // the same amount is added to neededBudget. Example: 2 items at 15 add 30.
                    if (useWearerGarmentsBudget)
                        line.setWearerGarmentBudgetValue(plpc.getWearerGarmentsBudgetValue());

                    line.setDbFlag('I');
                    if (useWearerGarmentsBudget)
                    {
                        WearerBudgetTransaction wbt = buildNewWearerBudgetTransaction(dto.getWe(), today, wo, wearerActBudget, line, plpc);
                        wearerGarmentBudgetRecords.add(wbt);
                    }
                    if (useWearerGarmentsBudget)
                        neededBudget = neededBudget + (line.getQuantityOrdered() * plpc.getWearerGarmentsBudgetValue());

                    WorkOrderLine secondLine = null;
                    if(twoWorkOrders)
                    {
                        // The second line is a copy holding the rest of the max inventory. Its
                        // budget transaction is built after the first line's, so its reserved
                        // figure already includes the first line's reservation.
                        secondLine = (WorkOrderLine)line.makeCopy();
                        secondLine.setQuantityOrdered(wi.getMaxInventory() - line.getQuantityOrdered());
                        if (useWearerGarmentsBudget)
                            secondWearerGarmentBudgetRecords.add(buildNewWearerBudgetTransaction(dto.getWe(), today, wo, wearerActBudget, secondLine, plpc));
                    }
 /* wearer inventory modifications to work order line modifications */
                    List<WearerInventoryModification> modifications = wi.getAllModifications();
                    // Copies the inventory's modifications onto the line. The reference date is
                    // the earlier of today and the requested date. A modification inactive before
                    // it is dropped when allowInactiveModifications is 0 or above but not 1, and
                    // kept with a warning when it is 1. When the value is negative the check is
                    // skipped and it is kept silently.
                    if (modifications != null && !modifications.isEmpty())
                    {
                        List<WorkOrderLineModification> wolModif = new ArrayList<WorkOrderLineModification>();
                        Iterator<WearerInventoryModification> it3 = modifications.iterator();

                        //1. check if modification inactive: 
                        Date currentDate = new Date(System.currentTimeMillis());
                        //Is the current date after the order date?
                        Date referenceDate = ABSDateUtils.compareSQLDates(currentDate, dto.getRequestedDate()) == 1 ? dto.getRequestedDate() : currentDate;
                        short allowInactiveModifications = wearer.getAllowInactiveModifications();
                        while(it3.hasNext())
                        {
                            WearerInventoryModification wim = it3.next();
                            if (allowInactiveModifications >= 0 && ABSDateUtils.compareSQLDates(wim.getDateInactive(), referenceDate) < 0 )
                            {
                                if (allowInactiveModifications == 1)
                                {
                                    messageInactiveModification = (messageInactiveModification != null ? messageInactiveModification + "\n" : "") +
                                            res.getString("msgModification") + " " + wim.getCode()+" "+ res.getString("msgInactive");
                                }
                                else
                                    continue;
                            }
                            WorkOrderLineModification wolm = new WorkOrderLineModification(wim, wim.getSequenceNumber());
                            wolm.setStockWithStandardSize(wim.isStockWithStandardSize());
                            wolModif.add(wolm);
                        }
                        // In a split, both lines share the same modification list object.
                        line.setAllWorkOrderLineModification((ArrayList)wolModif);
                        if(twoWorkOrders)
                            secondLine.setAllWorkOrderLineModification((ArrayList)wolModif);
                    }
                    
                    if (wi.getEmblemTemplate() != null)
                    {
                        pdEmblemTemplate.load(wi.getEmblemTemplate());
                        List<EmblemTemplateLine> emblems = (ArrayList)wi.getEmblemTemplate().getAllEmblems();
                        if (emblems != null)
                        {
                            // Each emblem's requested quantity is its quantity per garment times
                            // the line quantity. Emblem lines come only from the inventory's own
                            // template.
                            line.setAllEmblems(emblems.stream().map(embl1 -> buildNewWorkOrderLineEmblem(dto.getWe(), line.getQuantityOrdered(), embl1)).collect(Collectors.toList()));
                            
                            if (twoWorkOrders)
                            {
                                // secondLine is reassigned within the loop body, so the lambda
                                // cannot capture it; its quantity is copied into an effectively
                                // final local instead.
                                int qtyOrdered = secondLine.getQuantityOrdered();
                                secondLine.setAllEmblems(emblems.stream().map(embl1 -> buildNewWorkOrderLineEmblem(dto.getWe(), qtyOrdered, embl1)).collect(Collectors.toList()));
                            }
                        }
                    }
                    // Default supplier stored on the product-list row. Values of 0 or below leave
                    // the line without a supplier.
                    long defaultSupplierId = HelperService.getIDByCode("PRODUCTLISTPERCUSTOMER", "PRODUCTLISTPERCUSTOMER_ID", "DEFAULTSUPPLIER_ID", plpc.getID());
        			if(defaultSupplierId > 0)
                        line.setDefaultSupplier(new Supplier(defaultSupplierId));
        			// The increase since the last run, max minus temporary max, is recorded on the
        			// line. Temporary max is then raised to max in memory and in WEARERINVENTORY,
        			// so a later run with MAKECIRC=MAXONCHANGEMAX 1 computes 0 for this inventory
        			// until max changes. Example: max 6 and temporary max 4 record 2 and store 6.
        			line.setMaxInventoryIncrease(wi.getMaxInventory() - wi.getTemporaryMaxInventory());
        			wi.setTemporaryMaxInventory(wi.getMaxInventory());
        			pdWearerInventory.updateColumn("WEARERINVENTORY", "temporaryMaxInventory", wi.getID(), wi.getMaxInventory());
        			
        			workOrderLines.add(line);
                    // Progress row under the header printed by the pass. The last column is
                    // computed from the ordered-quantity figures, not from the quantity set on the
                    // line.
                    if (proxyPL != null)
                    {
                        proxyPL.setMessage(ABSStringUtils.rightPadAndTrim(line.getProduct() != null?line.getProduct().getCode():"", 12, ' ') + " " +
                            ABSStringUtils.rightPadAndTrim(line.getSizeDefinition() != null?line.getSizeDefinition().getCode():"", 12, ' ') + " " +
                            ABSStringUtils.rightPadAndTrim(line.getFinishingMethod() != null?line.getFinishingMethod().getCode():"", 6, ' ') + " " +
                            ABSStringUtils.rightPadAndTrim("" + qtyToBeOrderedDTO.getQuantityMax(), 6, ' ') + "-" +
                            (makeCircEqualToMaxOnChangeMax == 1 ? ABSStringUtils.rightPadAndTrim("" + qtyToBeOrderedDTO.getQuantityMaxTemp(), 11, ' ') :
                            	ABSStringUtils.rightPadAndTrim("" + qtyToBeOrderedDTO.getQuantityCirc(), 6, ' ') + "+" +
                            			ABSStringUtils.rightPadAndTrim("" + qtyToBeOrderedDTO.getQuantitySubstitute(), 11, ' ') + "-" +
                            			ABSStringUtils.rightPadAndTrim("" + (qtyToBeOrderedDTO.getQuantityWoNoReplacement() + qtyToBeOrderedDTO.getQuantityWoReplacement()), 11, ' ') + "+" +
                            			ABSStringUtils.rightPadAndTrim("" + qtyToBeOrderedDTO.getQuantityMarkedForReplacement(), 8, ' ')) + "=" +
                            			ABSStringUtils.rightPadAndTrim("" + (qtyToBeOrderedDTO.getQuantityMax() - (makeCircEqualToMaxOnChangeMax == 1 ? qtyToBeOrderedDTO.getQuantityMaxTemp() :
                            				qtyToBeOrderedDTO.getQuantityCirc() + qtyToBeOrderedDTO.getQuantitySubstitute() - qtyToBeOrderedDTO.getQuantityWoNoReplacement() + qtyToBeOrderedDTO.getQuantityMarkedForReplacement() - qtyToBeOrderedDTO.getQuantityWoReplacement())), 7, ' '));
                    	// Warnings collected for inactive modifications are sent once after the
                    	// line's row and then cleared.
                    	if (messageInactiveModification != null)
                      	{
                      		proxyPL.setErrorMessage(messageInactiveModification);
                      		messageInactiveModification = null;
                      	}
                    }
                    if(twoWorkOrders)
                    {
                        if(secondWorkOrderLines == null)
                            secondWorkOrderLines = new ArrayList<WorkOrderLine>();
                        secondWorkOrderLines.add(secondLine);
                    }
                }

				writeInLogPDA(" Create work order line if : wi.getMaxFreeOfCharge() =  " + wi.getMaxFreeOfCharge() + " wi.getFreeOfChargerQty() = " + wi.getFreeOfChargerQty() + " reasonCodeFreeOfCharge = " + (dto.getReasonCodeFreeOfCharge() != null ? dto.getReasonCodeFreeOfCharge().getCode() : ""), importPDAGarmentOrdering);
                // Free-of-charge line: it uses the free reason code and a grade without
                // special-grade override. Its quantity is max free minus free quantity minus
                // amountFree. It is never split, not checked against the minimum approval
                // quantity, and leaves temporary max alone. Example: max free 3, free 1 and
                // amountFree 1 give 1.
                if (qtyToBeOrderedDTO.canBeOrdered(true, makeCircEqualToMaxOnChangeMax) && dto.getReasonCodeFreeOfCharge() != null)
                {
                    if (workOrderLines == null)
                        workOrderLines = new ArrayList<WorkOrderLine>();

					writeInLogPDA(" New added work order line for product =  " + wi.getProduct().getCode() + " sizeDef code = " + wi.getSizeDefinition().getCode() + " finishing method code = " + wi.getFinishingMethod().getCode(), importPDAGarmentOrdering);

                    QualityGrade grade = QualityGrade.determineDefaultGrade(wi.getProduct().getID(), wi.getSizeDefinition().getID(), customer, dto.getWe(), dto.getReasonCodeFreeOfCharge());
                    if (grade == null)
                    {
                        if (proxyPL != null)
                            proxyPL.setMessage(res.getString(" proxyPL_Message55") + " " + customer.getNumber() + "/" + wi.getProduct().getCode() + "/" + wearer.getWearerNumber() + "/" + dto.getWe().getSequenceNumber() + "/" + dto.getReasonCode().getCode());
                        if(errorMessage == null)
                            errorMessage = res.getString("msg_web_generatewo9") + " " + wi.getProduct().getCode() + "/" + wi.getSizeDefinition().getCode()+ "/" + wi.getFinishingMethod().getCode() + "." + res.getString("msg_web_generatewo3");
                        
                        writeInLogPDA("grade is null, skip wearer inventory", importPDAGarmentOrdering);
                        continue;
                    }
                    ProductListPerCustomer plpc = null;
                    try
                    {
                    	plpc = getProductListPerCustomer(wearer, sizestarID, dto, wo, wi);
                    }
                    catch(Exception e)
                    {
                        if (proxyPL != null)
                            proxyPL.setMessage(res.getString(" proxyPL_Message56") + " " + wearer.getCustomer().getNumber() + "/" + wi.getProduct().getCode() + "/" + wi.getSizeDefinition().getCode()+ "/" + wi.getFinishingMethod().getCode());
                        ExceptionHandlerServer.handleWithLogOnly(e, "Generate Work Order");
                        if(errorMessage == null) 
                            errorMessage = res.getString("msg_web_generatewo10") + " " + wi.getProduct().getCode() + "/" + wi.getSizeDefinition().getCode()+ "/" + wi.getFinishingMethod().getCode() + ".";
                        
                        writeInLogPDA("skip create work order line exception when determine plpc ", importPDAGarmentOrdering);
                        continue;
                    }

                    if (plpc == null)
                    {
                        if (proxyPL != null)
                            proxyPL.setMessage(res.getString(" proxyPL_Message56") + " " + wearer.getCustomer().getNumber() + "/" + wi.getProduct().getCode() + "/" + wi.getSizeDefinition().getCode()+ "/" + wi.getFinishingMethod().getCode());
                        
                        writeInLogPDA("skip create work order line plpc is null", importPDAGarmentOrdering);
                        if(errorMessage == null)
                            errorMessage = res.getString("msg_web_generatewo10") + " " + wi.getProduct().getCode() + "/" + wi.getSizeDefinition().getCode()+ "/" + wi.getFinishingMethod().getCode() + ".";
                        continue;
                    }
                    WorkOrderLine line = buildNewWorkOrderLine(dto.getReasonCodeFreeOfCharge(),wi, grade);
                    if(hasEXTENDEDCUSTOMERSERVICE && statusNewWO.equals(wo.getStatus()))
                    	line.setExpectedDate(calculateWOLExpectedDeliveryDateForExtendedCustomerService(wearer, wo, wi));
                    else
                    	line.setExpectedDate(ABSDateUtils.getABSMaxDate());
                    line.setPrewash(calculateWOLPrewash(wo.getOrigin(), line.getExpectedDate(), wo.getCustomer() != null ? wo.getCustomer().getID() : -1, line.getProduct().getID(), line.getSizeDefinition().getID(), line.getFinishingMethod().getID()));
                    if(hasEXTENDEDCUSTOMERSERVICE && statusNewWO.equals(wo.getStatus()))
                    {
                    	line.setInternalShippingDate(calculateWOLInternalShippingDate(wo.getProcessingStockRoom() != null ? wo.getProcessingStockRoom().getID() : -1, wo.getCustomer() != null ? wo.getCustomer().getID() : -1, wo.getBusinessUnit().getID(), wo.getEntryDate(), line.getPrewash()));
                    	if(ABSDateUtils.compareSQLDates(line.getInternalShippingDate(), ABSDateUtils.getABSMaxDate()) != 0)
                    		woInternalShippingDate = ABSDateUtils.getMaxDateAcceptNull(woInternalShippingDate, line.getInternalShippingDate());
                    }
                    line.setCodeUniquely(plpc.isCodeUniquely());
                    line.setQuantityOrdered(wi.getMaxFreeOfCharge() - wi.getFreeOfChargerQty() - amountFree);
                    // The free line falls back to the product-list row's emblem template, while
                    // its emblem lines below are still built only from the inventory's template.
                    if (wi.getEmblemTemplate() != null)
                        line.setEmblemTemplate(wi.getEmblemTemplate());
                    else
                        line.setEmblemTemplate(plpc.getEmblemTemplate());

                    if (useWearerGarmentsBudget)
                        line.setWearerGarmentBudgetValue(plpc.getWearerGarmentsBudgetValue());
                    line.setDbFlag('I');
                    if (useWearerGarmentsBudget)
                    {
                        WearerBudgetTransaction wbt = buildNewWearerBudgetTransaction(dto.getWe(), today, wo, wearerActBudget, line, plpc);
                        wearerGarmentBudgetRecords.add(wbt);
                    }
                    if (useWearerGarmentsBudget)
                        neededBudget = neededBudget + (line.getQuantityOrdered() * plpc.getWearerGarmentsBudgetValue());
/* wearer inventory modifications to work order line modifications */
                    List<WearerInventoryModification> modifications = wi.getAllModifications();
                    if (modifications != null && !modifications.isEmpty())
                    {
                        List<WorkOrderLineModification> wolModif = new ArrayList<WorkOrderLineModification>();
                        Iterator<WearerInventoryModification> it3 = modifications.iterator();

                        //check if modification inactive: 
                        Date currentDate = new Date(System.currentTimeMillis());
                        //Is the current date after the order date?
                        Date referenceDate = ABSDateUtils.compareSQLDates(currentDate, dto.getRequestedDate()) == 1 ? dto.getRequestedDate() : currentDate;
                        short allowInactiveModifications = wearer.getAllowInactiveModifications();
                        while(it3.hasNext())
                        {
                            WearerInventoryModification wim = it3.next();
                            if (allowInactiveModifications >= 0 && ABSDateUtils.compareSQLDates(wim.getDateInactive(), referenceDate) < 0 )
                            {
                                if (allowInactiveModifications == 1)
                                {
                                    messageInactiveModification = (messageInactiveModification != null ? messageInactiveModification + "\n" : "") +
                                            res.getString("msgModification") + " " + wim.getCode()+" "+ res.getString("msgInactive");
                                }
                                else
                                    continue;
                            }
                            WorkOrderLineModification wolm = new WorkOrderLineModification(wim, wim.getSequenceNumber());
                            wolm.setStockWithStandardSize(wim.isStockWithStandardSize());
                            wolModif.add(wolm);
                        }
                        line.setAllWorkOrderLineModification((ArrayList)wolModif);
                    }

                    if (wi.getEmblemTemplate() != null)
                    {
                        pdEmblemTemplate.load(wi.getEmblemTemplate());
                        List<EmblemTemplateLine> emblems = (ArrayList)wi.getEmblemTemplate().getAllEmblems();
                        if (emblems != null)
                        {
                            List<WorkOrderLineEmblem> workorderlinesemblems = new ArrayList<WorkOrderLineEmblem>();
                            Iterator<EmblemTemplateLine> it4 = emblems.iterator();
                            while(it4.hasNext())
                            {
                                EmblemTemplateLine embl = it4.next();
                                WorkOrderLineEmblem wole = buildNewWorkOrderLineEmblem(dto.getWe(), line.getQuantityOrdered(), embl);
                                workorderlinesemblems.add(wole);
                            }
                            line.setAllEmblems((ArrayList)workorderlinesemblems);
                        }
                    }
                    long defaultSupplierId = HelperService.getIDByCode("PRODUCTLISTPERCUSTOMER", "PRODUCTLISTPERCUSTOMER_ID", "DEFAULTSUPPLIER_ID", plpc.getID());
                    if(defaultSupplierId > 0)
                    	line.setDefaultSupplier(new Supplier(defaultSupplierId));
                    workOrderLines.add(line);
                    if (proxyPL != null)
                    {
                        // The free-of-charge row always uses the circulation layout, with the free
                        // figures.
                        proxyPL.setMessage(ABSStringUtils.rightPadAndTrim(line.getProduct()!=null?line.getProduct().getCode():"", 12, ' ') + " " + ABSStringUtils.rightPadAndTrim(line.getSizeDefinition()!=null?line.getSizeDefinition().getCode():"", 12, ' ') + " " + ABSStringUtils.rightPadAndTrim(line.getFinishingMethod() != null?line.getFinishingMethod().getCode():"", 6, ' ') + " " +
                            ABSStringUtils.rightPadAndTrim("" + qtyToBeOrderedDTO.getQuantityMaxFree(), 6, ' ') + "-" + ABSStringUtils.rightPadAndTrim("" + qtyToBeOrderedDTO.getQuantityCircFree(), 6, ' ') + "-" + ABSStringUtils.rightPadAndTrim("" + (qtyToBeOrderedDTO.getQuantityWoNoReplacementFree() + qtyToBeOrderedDTO.getQuantityWoReplacementFree()), 11, ' ') + "+" +
                        ABSStringUtils.rightPadAndTrim("" + qtyToBeOrderedDTO.getQuantityMarkedForReplacementFree(), 8, ' ') + "=" + ABSStringUtils.rightPadAndTrim("" + (qtyToBeOrderedDTO.getQuantityMaxFree() - qtyToBeOrderedDTO.getQuantityCircFree() -qtyToBeOrderedDTO.getQuantityWoNoReplacementFree() +qtyToBeOrderedDTO.getQuantityMarkedForReplacementFree() - qtyToBeOrderedDTO.getQuantityWoReplacementFree()), 7, ' '));
                    	if (messageInactiveModification != null)
                      	{
                      		proxyPL.setErrorMessage(messageInactiveModification);
                      		messageInactiveModification = null;
                      	}
                    }
                }
            }
            // For web orders with internet options, the reservation decision follows the final
            // status: only a new order reserves, and it then delivers from stock. This writes into
            // dtoGen, which later steps of the same pass share.
            if (wo.getOrigin() == 3 && customer.getCustomerInternetOptions()!=null)
            {
                dtoGen.setMakeReservation(wo.getStatus().equals(statusNewWO));
                if (wo.getStatus().equals(statusNewWO))
                	wo.setDeliverFrom(2);// delivery from 'STOCK'
            }

            // No lines means no order. The step still returns normally, carrying the error text.
            if (workOrderLines == null || workOrderLines.isEmpty())
            {
            	writeInLogPDA("workOrderLines are not created, no work order will be created   ", importPDAGarmentOrdering);
                if (errorMessage == null)
                    errorMessage = res.getString("msg_web_generatewo11");
            }
            // Read once and passed to every line reservation of this step.
            boolean hasPSPOOS = hasModulePSPOOS();
            if (workOrderLines != null && !workOrderLines.isEmpty())
            {
                // The reservation helper is initialized with the plant of the session's current
                // business unit.
                ReserveProductSizeGradeOnStock reserve = Main.getBean(ReserveProductSizeGradeOnStock.class);
                reserve.initialize(session.getCurrentBusinessUnit().getPlant());

                wo.setAllWorkOrderLines((ArrayList)workOrderLines);
                writeInLogPDA(" create work because are assigned work order lines ", importPDAGarmentOrdering);
                boolean createWO = true;
                // The budget check uses the snapshot taken before any line reserved: needed budget
                // above actual minus reserved stops creation. Example: actual 100, reserved 40 and
                // needed 70 exceed 60 by 10, so nothing is stored. Only origin-3 orders are still
                // returned, unsaved and flagged as not created because of the budget.
                if (useWearerGarmentsBudget && neededBudget > (int)originalWearerActBudget[1] - (int)originalWearerActBudget[2])
                {
                    createWO = false;
                    if (proxyPL != null)
                    {
                        proxyPL.setErrorMessage(res.getString("msg_repl_Failed_to_create_wo"));
                        proxyPL.setWarningMessage(res.getString("msgActualBudget") + " " + (int)originalWearerActBudget[1]);
                        proxyPL.setWarningMessage(res.getString("msgReservedBudget") + " " + (int)originalWearerActBudget[2]);
                        proxyPL.setWarningMessage(res.getString("msgAvailableBudget") + " " + ((int)originalWearerActBudget[1] - (int)originalWearerActBudget[2]));

                        Iterator<WorkOrderLine> itwol = workOrderLines.iterator();
                        WorkOrderLine wol = null;
                        while(itwol.hasNext())
                        {
                            wol = itwol.next();
                            proxyPL.setWarningMessage(res.getString("msgSPProduct") + " [" + wol.getProduct().getCode() + "] " + res.getString("msgQuantity") + " " + wol.getQuantityOrdered() + " " + res.getString("msgNeededbudget") + " " + (wol.getQuantityOrdered() * wol.getWearerGarmentBudgetValue()));
                        }
                        proxyPL.setWarningMessage(res.getString("msgTotalneededbudget") + " " + neededBudget);
                        proxyPL.setErrorMessage(res.getString("msgShortbudget") + " " + (neededBudget - ((int)originalWearerActBudget[1] - (int)originalWearerActBudget[2])));
                        if(errorMessage == null)
                            errorMessage= res.getString("msg_web_generatewo12") + res.getString("msgTotalneededbudget") + " " + neededBudget + " "+res.getString("msgShortbudget") + " " + (neededBudget - ((int)originalWearerActBudget[1] - (int)originalWearerActBudget[2])) + ".";
                    }
                    if (wo.getOrigin() == 3)
                    {
                        wo.setNotCreatedBecauseOfGarmentBudget(true);
                        workOrderList.add(wo);
                    }
					else writeInLogPDA(" no create work wo.getOrigin() is different then  3", importPDAGarmentOrdering);
                }

				writeInLogPDA(" create work  " + createWO, importPDAGarmentOrdering);
                if (createWO)
                {
                    // Web orders get the plant department of the business unit and the session's
                    // workstation. Installations with the batch job module use the customer's
                    // department, all others the session default.
                    if (webUserLoginName != null)
                    {
                        wo.setPlantDepartment(pdWorkOrder.getPlantDepartmentIDForWebWorkOrder(wo.getBusinessUnit().getID(), session.getWorkstation().getID()));
                        wo.setWebUserName(webUserLoginName);
                    }
                    else
                    {
                        if (hasBatchJob)
                        {
                            wo.setPlantDepartment(customer.getPlantDepartment());
                        }
                        else wo.setPlantDepartment(session.getDefaultPlantDepartmentForSession());
                        wo.setWebUserName(null);
                    }
                    wo.setCreationUserID(AppServer.getCurrentSysUserID());

                    // The replacement flag is true only when the reason code's inventory trigger
                    // is 6.
                    wo.setReplacement(wo.getReasonCode().getInventoryTrigger() == 6);
                    wo.setWorkOrderPrinted(false); // set workorder printed to false
                    // The first line's product decides the internal processing business unit.
                    // Without a customer-activity match, the session's current unit is used.
                    WorkOrderLine wol1 = wo.getAllWorkOrderLines().get(0);

                    wo.setInternalProcessingBU(pdCustomerActivities.getInternalBUForProduct(customer.getID(), wol1.getProduct().getID(), wo.getBusinessUnit().getID()));

                    if(wo.getInternalProcessingBU() == null)
                        wo.setInternalProcessingBU(session.getCurrentBusinessUnit());
                    if(hasEXTENDEDCUSTOMERSERVICE && woInternalShippingDate != null)
                		wo.setInternalShippingDate(woInternalShippingDate);
                    if(hasEXTENDEDCUSTOMERSERVICE && wo.getExpectedCompleteDate() != null && hasFIXEDWOREFERENCE)
                    	pdWorkOrderReferenceCustomer.updateExpectedCompleteDateForReference(wo.getExpectedCompleteDate(), dto.getWorkOrderReferenceNumberID(), customer.getID());
                    // Stores the order, then its budget transactions, stamped with the number the
                    // order carries after insertion.
                    if(!workOrderGenerationFailed)
                    	createWOandWearerBudgetTransaction(useWearerGarmentsBudget, workOrderList, wo, wearerGarmentBudgetRecords, customer, dto);
                    // Reservations run only after the order is stored, because emblem lines are
                    // reloaded by line ID. Stock delivery reserves each line; a line that cannot
                    // be reserved is removed from the in-memory list, marks the step as failed and
                    // skips its emblems. Back-order processing runs only with the advanced
                    // purchasing module.
                    if (wo.getAllWorkOrderLines() != null && dtoGen.isMakeReservation())
                    {
                        Iterator<WorkOrderLine> it3 = wo.getAllWorkOrderLines().iterator();
                        while (it3.hasNext())
                        {
                            WorkOrderLine wol = it3.next();
                            if (wo.getDeliverFrom() == 2)
                            {
                            	try
                                {
                            		 reserve.makeWorkOrderLineReservation(wol, wo, hasPSPOOS);
                                }
                            	catch(OutOfServiceException ex)
                                {
                            		it3.remove();
                                    if (proxyPL != null)
                                        proxyPL.setErrorMessage(res.getString("proxyPL_Message28") + ex.getMessage());
                                    workOrderGenerationFailed = true;
                                    continue;
                                }

                            }
                            else if (hasADVANCEDPURCHASING && wo.getDeliverFrom() == 1)// back order, only with advanced purchasing
                            {
                                processBackOrderWOlForDirectPO(wo, wol, reserve);
                            }
                            
                            List<WorkOrderLineEmblem> workOrderLineEmblems = pdWorkOrderLineEmblem.loadAll(wol.getID());
                            Iterator<WorkOrderLineEmblem> itEmblem = workOrderLineEmblems.iterator();
                            while(itEmblem.hasNext())
                            {
                                WorkOrderLineEmblem workOrderLineEmblem = itEmblem.next();
                                reserve.makeWorkOrderLineEmblemReservation(workOrderLineEmblem);
                            }
                        }
                    }
                    if (proxyPL != null && !workOrderGenerationFailed)
                        proxyPL.setCancelledMessage(res.getString(" proxyPL_CancelledMessage") + " " + wo.getWorkOrderNumber() + " " + res.getString("msgfor_employment") + " " + dto.getWe().getSequenceNumber());

                    // The second swing suit work order is a copy with a reset ID and number. Its
                    // request and needed dates are moved 7 days later. Its budget transactions are
                    // built from the second lines and stored with the new number.
                    if (secondWorkOrderLines != null && !secondWorkOrderLines.isEmpty())
                    {
                        // ID -1 is what lets createWOandWearerBudgetTransaction insert the copy,
                        // since that method skips orders with a positive ID.
                        wo = (WorkOrder)wo.makeCopy();
                        wo.setAllWorkOrderLines(secondWorkOrderLines);
                        wo.setID(-1);

                        if (wo.getOrigin() == 3)
                        {
                            wo.setNotCreatedBecauseOfGarmentBudget(false);
                        }

                        wo.setWorkOrderNumber(-999);
                        wo.setRequestDate(ABSDateUtils.getDatePlusDays(dto.getOrderedDate(), 7));
                        wo.setNeededDate(ABSDateUtils.getDatePlusDays(dto.getRequestedDate(), 7));
                        if(hasEXTENDEDCUSTOMERSERVICE && woInternalShippingDate != null)
                    		wo.setInternalShippingDate(woInternalShippingDate);
                        // Uses the budget transactions built from the second lines, so each order
                        // carries only its own reservations.
                        createWOandWearerBudgetTransaction(useWearerGarmentsBudget, workOrderList, wo, secondWearerGarmentBudgetRecords, customer, dto);
                        if (wo.getAllWorkOrderLines() != null && dtoGen.isMakeReservation())
                        {
                            Iterator<WorkOrderLine> it3 = wo.getAllWorkOrderLines().iterator();
                            while (it3.hasNext())
                            {
                                WorkOrderLine wol = it3.next();
                                // Only stock delivery is reserved for the second order. A line
                                // that cannot be reserved is handled as in the first loop.
                                if (wo.getDeliverFrom() == 2)// delivery from 'STOCK'
                                {
                                	try
                                    {
                                        reserve.makeWorkOrderLineReservation(wol, wo, hasPSPOOS);
                                    } 
                                    catch(OutOfServiceException ex)
                                    {
                                    	it3.remove();
                                        if (proxyPL != null)
                                            proxyPL.setErrorMessage(res.getString("proxyPL_Message28") + ex.getMessage());
                                        workOrderGenerationFailed = true;
                                        continue;
                                    }
                                    
                                }
                                List<WorkOrderLineEmblem> workOrderLineEmblems = pdWorkOrderLineEmblem.loadAll(wol.getID());
                                Iterator<WorkOrderLineEmblem> itEmblem = workOrderLineEmblems.iterator();
                                while(itEmblem.hasNext())
                                {
                                    WorkOrderLineEmblem workOrderLineEmblem = itEmblem.next();
                                    reserve.makeWorkOrderLineEmblemReservation(workOrderLineEmblem);
                                }
                            }
                        }
                        if (proxyPL != null && !workOrderGenerationFailed)
                            proxyPL.setCancelledMessage(res.getString(" proxyPL_CancelledMessage") + " " + wo.getWorkOrderNumber());
                    }
                }
            }
        }
        catch (SeqNextValFailure snvfe)
        {
            // A sequence failure records the error but does not set workOrderGenerationFailed. The
            // step therefore returns normally, with any orders already added.
            if (proxyPL != null)
                proxyPL.setMessage(res.getString("proxyPL_Message28") + snvfe.getMessage());

            ExceptionHandlerServer.handleWithLogOnly(snvfe, res.getString("Generate_work_orders"));
            writeInLogPDA(res.getString("Generate_work_orders") + " " + snvfe.getMessage(), importPDAGarmentOrdering);

            if(errorMessage == null)
                errorMessage = res.getString("Generate_work_orders") + " " + snvfe.getMessage();
        }
        catch (Exception ex)
        {
        	// Any other failure marks the step as failed. The error text is stored, and the
        	// exception below is thrown instead of returning the order list.
        	workOrderGenerationFailed = true;
            String message = ex.getMessage();
            if (proxyPL != null && message != null)
                proxyPL.setMessage(res.getString("proxyPL_Message28") + message);
            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Generate_work_orders"));
            writeInLogPDA(res.getString("Generate_work_orders") + message, importPDAGarmentOrdering);
            if(errorMessage == null)
                errorMessage = res.getString("Generate_work_orders") + message;
        }
        finally
        {
            // unlock the SEQ_WORKORDER sequence
            PlantService.unlockBUSequence(dto.getBusinessUnit(), "SEQ_WORKORDER");
        }
        // The error text is stored in every case, so the wrapper can report it even after the
        // exception below.
        workOrderGenerationResult.setErrorMessage(errorMessage);
		if(!workOrderGenerationFailed)
			workOrderGenerationResult.setWorkOrderList(workOrderList);
		
		if(workOrderGenerationFailed)
        	throw new NestedTransactionProcessException( "Work order generation failed or transation should not be committed! [workOrderGenerationFailed = " + workOrderGenerationFailed + "]");
	}


    /*
     * Checks the ordered quantity against the minimum approval quantity of the plant product settings,
     * or of the product itself when the plant product settings define none.
     */
    private boolean hasLineWhichExceedsMinApprovalQty(WorkOrderLine line) throws ServerArchipelException
    {
        PlantProductSettings pps = new PlantProductSettings();
        pps.setProduct(line.getProduct());
        pps.setPlant(session.getCurrentBusinessUnit().getPlant());
        try
        {
            // A missing plant settings row is not an error. The check then runs on pps as
            // constructed.
            pdPlantProductSettings.load(pps);
        }
        catch (NoDataFoundException e)
        {
            
        }
        // Example: a plant minimum of 10 with quantity 12 gives true. A plant minimum of 0,
        // product minimum 5 and quantity 5 give false, because both comparisons are strict.
        return pps.getMinApprovalQty() > 0 && line.getQuantityOrdered() > pps.getMinApprovalQty() ||
                    (pps.getMinApprovalQty() == 0 && line.getProduct().getMinApprovalQty() > 0 &&
                            line.getQuantityOrdered() > line.getProduct().getMinApprovalQty());
    }

	/**
	 * WORKORDERRESERVATION 1 or 3 gives a new order; any other value gives waiting-for-approval.
	 */
	private void setWOStatusForDefaultReservation(WorkOrder wo)
	{
		wo.setStatus(ssWORKORDERRESERVATION == 1 || ssWORKORDERRESERVATION == 3 ? statusNewWO : statusWaitForApprove);
	}

	private void setWOStatusForReservation(WorkOrder wo)
	{
		// Values outside 1 to 4 match no case and leave the status unchanged. For 2, the result
		// depends on what isReplacement returns at call time.
		switch (ssWORKORDERRESERVATION)
		{
			case 1:
				//none
				wo.setStatus(statusNewWO);
				break;
			case 2:
				//if replacement
				wo.setStatus(wo.isReplacement() ? statusNewWO : statusWaitForApprove);
				break;
			case 3:
			case 4:
				//always
				wo.setStatus(statusWaitForApprove);
				break;
		}
	}

	/**
	 * Product-list lookup used for free-of-charge lines: exact size first, then the star size.
	 * Origin 4 uses the extended query and rejects a row that becomes active only after dto's
	 * requested date. A null return means the inventory cannot be ordered.
	 */
	private ProductListPerCustomer getProductListPerCustomer(Wearer wearer, long sizestarID, DTOWoReplacement dto, WorkOrder wo, WearerInventory wi) throws ServerArchipelException {
		ProductListPerCustomer plpc = null;
		if (wo.getOrigin() == 4)
		{
			plpc = pdPLPC.getProductListPerCustomer( new Date(System.currentTimeMillis()), wearer.getCustomer().getID(), wi.getProduct().getID(),
					wi.getSizeDefinition().getID(), wi.getFinishingMethod().getID(), -1, false, true, false, true, false);
			if(plpc == null)
			{
				plpc = pdPLPC.getProductListPerCustomer(new Date(System.currentTimeMillis()), wearer.getCustomer().getID(), wi.getProduct().getID(), sizestarID,
			                wi.getFinishingMethod().getID());
				
			}
			
			
			if(plpc != null && ABSDateUtils.compareSQLDates(plpc.getDateActive(), dto.getRequestedDate()) > 0)
			{
				plpc = null;
			}
		}
		else
		{
			plpc = pdPLPC.getProductListPerCustomerLoadInfo( new Date(System.currentTimeMillis()), wearer.getCustomer().getID(), wi.getProduct().getID(),
					wi.getSizeDefinition().getID(), wi.getFinishingMethod().getID());

			if(plpc == null)
			{
				plpc = pdPLPC.getProductListPerCustomerLoadInfo( new Date(System.currentTimeMillis()), wearer.getCustomer().getID(), wi.getProduct().getID(),
				        sizestarID, wi.getFinishingMethod().getID());
			}
		}
		return plpc;
	}

	/**
	 * Stores an order only when its ID is 0 or below, then adds it to the result list. Each budget
	 * transaction is then written with the order's number, read after insertion. With extended
	 * customer service and fixed references, the reference's expected complete date is updated
	 * first.
	 */
	private void createWOandWearerBudgetTransaction(boolean useWearerGarmentsBudget, List<WorkOrder> workOrderList, WorkOrder wo, List<WearerBudgetTransaction> wearerGarmentBudgetRecords, Customer customer, DTOWoReplacement dto) throws ServerArchipelException {
		if(wo.getID() <= 0)
		{
			if(hasEXTENDEDCUSTOMERSERVICE && wo.getExpectedCompleteDate() != null && hasFIXEDWOREFERENCE)
				pdWorkOrderReferenceCustomer.updateExpectedCompleteDateForReference(wo.getExpectedCompleteDate(), dto.getWorkOrderReferenceNumberID(), customer.getID());
			createWO(wo);
			
			//add wo to result
			workOrderList.add(wo);
			
			if (useWearerGarmentsBudget && wearerGarmentBudgetRecords != null && !wearerGarmentBudgetRecords.isEmpty())
			{
			    Iterator<WearerBudgetTransaction> itwgbr = wearerGarmentBudgetRecords.iterator();
			    WearerBudgetTransaction wbt = null;
			    while(itwgbr.hasNext())
			    {
			        wbt = itwgbr.next();
			        wbt.setWorkWorderNumber(wo.getWorkOrderNumber());
			        pdWearerBudgetTransaction.create(wbt);
			    }
			}
		}
	}

    /**
     * Keeps the ID returned by the insert on the order. The positive-ID guard and the emblem
     * reload by line rely on what the insert assigns.
     */
    private void createWO(WorkOrder wo) throws ServerArchipelException {
        wo.setID(pdWorkOrder.create(wo));
    }

    /**
     * Route lookup in three steps. First the next route stop for customer and delivery point, with
     * -2 passed when there is no delivery point. Then, for a known delivery point, the stop on the
     * requested date, and finally the stop on the customer's next delivery date. Origin 3 uses the
     * plant of the customer's default business unit, other origins the given unit's plant; null
     * means all three found nothing.
     */
    protected RouteStop calculateRoute(Date requestedDate, BusinessUnit businessUnit, int origin, Customer customer, DeliverySchemeProcedures deliverySchemesProcedures, long delPointID) throws ServerArchipelException {
        long customerPlantID = -1;
        if (origin == 3)
        {
            customerPlantID = pdPlant.getPlantForBusinessUnit(customer.getDefaultBU().getID());
        }
        RouteStop routeStop = deliverySchemesProcedures.getNextRouteStopForCustomer(requestedDate,
                customer.getID(), -1, 2, true, delPointID == -1 ? -2 : delPointID,
                customerPlantID != -1 ? customerPlantID : businessUnit.getPlant().getID());
        if(routeStop == null && delPointID > -1)
        {
            routeStop = deliverySchemesProcedures.getRouteStopForCustomer(requestedDate, customer.getID(), delPointID, customerPlantID != -1 ? new Plant(customerPlantID) : businessUnit.getPlant(),0);
        }
        if (routeStop == null)
        {
            Date nextDeliveryDate = deliverySchemesProcedures.getNextDeliveryDate(requestedDate, customer.getID(), -1, 2, true, false);
            routeStop = deliverySchemesProcedures.getRouteStopForCustomer(nextDeliveryDate, customer.getID(), delPointID, customerPlantID != -1 ? new Plant(customerPlantID) : businessUnit.getPlant(),0);
        }
        return routeStop;
    }

    /**
     * The employment's own delivery point wins, then its locker's, then its garment dispenser's;
     * -1 when none is set.
     */
    protected long claculateDeliveryPoint(WearerEmployment we)
    {
        long delPointID = -1;
        if (we.getDeliveryPoint() != null)
        {
            delPointID = we.getDeliveryPoint().getID();
        }
        else if (we.getLocker() != null)
        {
            delPointID = we.getLocker().getDeliveryPoint().getID();
        }
        else if (we.getGarmentDispenser() != null)
        {
            delPointID = we.getGarmentDispenser().getDeliveryPoint().getID();
        }
        return delPointID;
    }

    /**
     * Only a requested date equal to the ABS max date is replaced. With extended customer service
     * and a new order it becomes the latest expected delivery over all inventories, also stored as
     * the expected complete date. Otherwise deliveryService derives it from the earliest future
     * activation date, the department and the default requested delivery days. Either way the
     * result becomes the order's needed date.
     */
    protected Date calculateAndSetWOEDDAndRDD(Date requestedDate, WearerEmployment we, List<WearerInventory> inventories, Customer customer, Wearer wearer, Date today, Status statusNewWO, WorkOrder wo) throws Exception {
        Date minFutureDate;
        if(ABSDateUtils.compareSQLDates(requestedDate,ABSDateUtils.getABSMaxDate())==0)
        {
        	if(hasEXTENDEDCUSTOMERSERVICE && statusNewWO.equals(wo.getStatus()))
        	{
        		Date expectedDeliveryDate = ABSDateUtils.getABSMinDate();
        		for(WearerInventory wi : inventories)
        		{
                	expectedDeliveryDate = ABSDateUtils.getMaxDate(expectedDeliveryDate, calculateWOLExpectedDeliveryDateForExtendedCustomerService(wearer, wo, wi));
        		}
        		wo.setExpectedCompleteDate(expectedDeliveryDate);
        		requestedDate = expectedDeliveryDate;
        	}
        	else
        	{
	            minFutureDate = calculateMinWearerInventoryFutureDate(inventories, today);
	            requestedDate = deliveryService.getNeededDateForWOrkOrderGeneration(ABSDateUtils.fromDateToLong(minFutureDate), customer.getID(), we.getDistributionPoint().getDepartment().getID(),
	            		2, true, wearer.getID(), getSystemSettingDefaultRequestedDeliveryDays());
        	}
        }
        wo.setNeededDate(requestedDate);
        return requestedDate;
    }

    /**
     * Applies only to origins 3 and 4. With central stock, the group's stockroom ID is used even
     * when it is -1. Without central stock, the customer's ordering stockroom is used, else the
     * business unit's highest-priority stockroom.
     */
    protected void setWOProcessingStockRoomForWEBorROUTEASSISTANT(Customer customer, long processingStockRoom, WorkOrder wo) throws ServerArchipelException {
        if (wo.getOrigin() == 3 // orderd from the web interface
                || wo.getOrigin() == 4)//ordered from the PDA website
        {
            if(hasCentralStock)
            {
                wo.setProcessingStockRoom(new StockRoom(processingStockRoom));
            }
            else
            {
                if (customer.getOrderingStockRoom() != null)
                {
                    wo.setProcessingStockRoom(customer.getOrderingStockRoom());
                }
                else
                {
                	StockRoom stockRoom = stockRoomService.getStockRoomHighestPriorityForBU(wo.getBusinessUnit().getID());
                    wo.setProcessingStockRoom(stockRoom);
                }
            }
        }
    }

    /**
     * Fills a new order from the DTO. With detCustForStock, the customer is replaced by its
     * related info when dto is customer-related, and removed otherwise. The paid reason code wins
     * over the free one, and a web login forces origin 3. Priority, reference number and special
     * grade are set only for IDs above 0.
     */
    protected WorkOrder buildNewWorkOrder(int startRent, Date startRentDate, int origin, boolean detCustForStock, WearerEmployment we, Customer customer, String webUserLoginName, DTOWoReplacement dto) throws ServerArchipelException {
        WorkOrder wo = new WorkOrder();
        wo.setWorkOrderNumber(-999);
        wo.setWearerEmployment(we);
        wo.setCustomer(customer);
        // determine customer for stockroom, this is for "limitedReplacements"
        if (detCustForStock)
        {
            if (dto.isCustomerRelated())
                wo.setCustomer(pdCustomer.getCustomerRelatedInfo(customer.getID()));
            else
                wo.setCustomer(null);
        }

        wo.setRemark(dto.getRemark());
        wo.setEntryDate(new Date(System.currentTimeMillis()));
        wo.setRequestDate(dto.getOrderedDate());
        wo.setCompletionDate(ABSDateUtils.getABSMaxDate());
        wo.setReferenceNumber(dto.getCustomerReference());
        wo.setBusinessUnit(dto.getBusinessUnit());
        wo.setDeliverFrom(dto.getDeliverFrom());
        wo.setCustomerOwned(dto.isCustomerOwned());
        wo.setBillToCustomerRelated(dto.isCustomerRelated());
        wo.setAllowPhasedDelivery(dto.isAllowPhasedDelivery());
        wo.setExpressOrder(dto.isExpressOrder());
        if (dto.getReasonCode() != null)
        {
            wo.setReasonCode(dto.getReasonCode());
        }
        else wo.setReasonCode(dto.getReasonCodeFreeOfCharge());

        if (webUserLoginName == null)
        {
            wo.setOrigin(origin);
        }
        else wo.setOrigin(3);
        wo.setStartRentFrom(startRent);
        wo.setStartRentDate(startRentDate);
        if (dto.getPriorityID() > 0)
            wo.setOrderPriority(new OrderPriority(dto.getPriorityID()));
        if (dto.getWorkOrderReferenceNumberID() > 0)
            wo.setWorkOrderReferenceNumber(new WorkOrderReferenceNumber(dto.getWorkOrderReferenceNumberID()));
        if (dto.getSpecialGradeID() > 0)
            wo.setSpecialGrade(new QualityGrade(dto.getSpecialGradeID()));
        return wo;
    }

    /**
     * Returns the earliest activation date strictly after today, or null when every inventory is
     * already active. Example: today is day 10 and activation dates are days 8, 15 and 12, giving
     * day 12.
     */
    protected Date calculateMinWearerInventoryFutureDate(List<WearerInventory> inventories, Date today) {
        Date minFutureDate = null;
        if (inventories != null && !inventories.isEmpty())
        {
            for(WearerInventory wi: inventories)
            {
                if (ABSDateUtils.compareSQLDates(today, wi.getDateActive()) < 0)
                {
                    if (minFutureDate == null || ABSDateUtils.compareSQLDates(minFutureDate, wi.getDateActive()) > 0)
                        minFutureDate = wi.getDateActive();
                }
            }
        }
        return minFutureDate;
    }

    /**
     * The completion date starts at the ABS max date; the caller adds quantities and further
     * dates.
     */
    protected WorkOrderLine buildNewWorkOrderLine(ReasonCode reasonCode, WearerInventory wi, QualityGrade grade)
    {
        WorkOrderLine line = new WorkOrderLine();
        line.setProduct(wi.getProduct());
        line.setSizeDefinition(wi.getSizeDefinition());
        line.setFinishingMethod(wi.getFinishingMethod());
        line.setRequestedGrade(grade);
        line.setReasonCode(reasonCode);
        line.setCompletionDate(ABSDateUtils.getABSMaxDate());
        return line;
    }

    protected boolean hasModulePSPOOS() {
        return AppServer.getInstance().hasModule(ABSModules.PSPOOS);
    }

    /**
     * Builds a reservation transaction and raises the running reserved amount in
     * wearerActBudget[2], so consecutive lines see each other's reservations. Example: actual 100
     * and reserved 40; a line of 2 at 15 reserves 30 and shows 70, and a following line of 1 at 20
     * shows 90. The order number is replaced when the order is stored.
     */
    protected WearerBudgetTransaction buildNewWearerBudgetTransaction(WearerEmployment we, Date today, WorkOrder wo, long[] wearerActBudget, WorkOrderLine line, ProductListPerCustomer plpc) {
        WearerBudgetTransaction wbt = new WearerBudgetTransaction();
        wbt.setWearerEmployment(we);
        wbt.setTransactionDate(today);
        wbt.setActualBudget((int)wearerActBudget[1]);
        wbt.setReservedAdjustment(line.getQuantityOrdered() * plpc.getWearerGarmentsBudgetValue());
        wbt.setActualReserved((int)wearerActBudget[2] + wbt.getReservedAdjustment());
        wearerActBudget[2] = wearerActBudget[2] + wbt.getReservedAdjustment();
        wbt.setOrigin((byte)5/* work order origin*/);
        wbt.setWorkWorderNumber(wo.getWorkOrderNumber());
        wbt.setProduct(line.getProduct());
        return wbt;
    }

    /**
     * The requested emblem quantity is quantity per garment times garments ordered; for example, 2
     * per garment for 3 garments gives 6. Lettering text comes from the employment when the emblem
     * type is 2, else from the template line.
     */
    protected WorkOrderLineEmblem buildNewWorkOrderLineEmblem(WearerEmployment we, int quantityOrdered, EmblemTemplateLine embl) {
        WorkOrderLineEmblem wole = new WorkOrderLineEmblem();
        wole.setEmblemTemplateLine(embl);
        wole.setProduct(null);
        wole.setSizeDefinition(null);
        wole.setAttachmentBy(embl.getAttachmentBy());
        wole.setQtyRequested(embl.getQtyPerGarment() * quantityOrdered);
        wole.setQtyIssued(0);
        wole.setPlacement(embl.getPlacement());
        wole.setDbFlag('I');
        wole.setEmbroideryLettering(embl.isEmbroideryLettering());
        if(embl.isEmbroideryLettering())
        {
            if(embl.getEmblemType() == 2)
            {
                wole.setEmbroideryLetteringLine1(we.getEmbroideryLetteringLine1());
                wole.setEmbroideryLetteringLine2(we.getEmbroideryLetteringLine2());
                wole.setEmbroideryLetteringLine3(we.getEmbroideryLetteringLine3());
            }
            else
            {
                wole.setEmbroideryLetteringLine1(embl.getEmbroideryLetteringLine1());
                wole.setEmbroideryLetteringLine2(embl.getEmbroideryLetteringLine2());
                wole.setEmbroideryLetteringLine3(embl.getEmbroideryLetteringLine3());
            }
        }
        return wole;
    }

    /**
     * Web service entry: origin 3, commit on, no product restriction and no preset inventories.
     * customerOwned also fills the bill-to-customer-related argument. Returns the first generated
     * order, or null when none was produced.
     */
    public WorkOrder generateWorkOrderFromWEBService(long wearerEmpID, long reasonCodeID, Date requestedDate, String reference, String remark, boolean allowPhasedDelivery, boolean garmentFunctionObligated, String webUserLoginName, boolean customerOwned, int deliverFrom, long priorityID) throws ServerArchipelException {
        WorkOrderGenerationResult workOrderGenerationResult = generateWorkOrderFromWEBOnTrans(true,wearerEmpID,reasonCodeID,requestedDate,reference,remark,allowPhasedDelivery,garmentFunctionObligated,webUserLoginName,customerOwned,customerOwned,3,false,deliverFrom, -1, priorityID, null, null);
        List<WorkOrder> workOrderList = workOrderGenerationResult.getWorkOrderList();
        if(workOrderList != null && ! workOrderList.isEmpty())
            return workOrderList.get(0);
        return null;
    }

    /**
     * Web site entry. Origin 1 is passed, but a non-null web login makes buildNewWorkOrder use
     * origin 3. deliverFrom -1 is stored as 0 in the DTO and gives start rent 0 with no start
     * date.
     */
    public WorkOrderGenerationResult generateWorkOrderFromWEBSiteOnlyOnTrans(boolean bTransCommit,long wearerEmpID, long reasonCodeID, Date requestedDate, String reference, String remark, boolean allowPhasedDelivery, boolean garmentFunctionObligated, String webUserLoginName, long productIDOnly, long priorityID, boolean hasModuleWearerWeb, boolean isStartedFromWearerPortal, long webUserId) throws ServerArchipelException {
		return generateWorkOrderFromWEBOnTransProcess(bTransCommit, wearerEmpID, reasonCodeID, requestedDate, reference, remark, allowPhasedDelivery, garmentFunctionObligated, webUserLoginName, false, false, 1, false, -1, productIDOnly, priorityID, hasModuleWearerWeb, isStartedFromWearerPortal, null, webUserId, null, -1);
    }

    /**
     * Delegates with deliverFrom -1 and no product restriction.
     */
    public WorkOrderGenerationResult generateWorkOrderFromWEBOnTrans(boolean bTransCommit,long wearerEmpID, long reasonCodeID, Date requestedDate, String reference, String remark, boolean allowPhasedDelivery, boolean garmentFunctionObligated, String webUserLoginName, boolean customerOwned, boolean billToCustomerRelated, int origin, boolean detCustForStock, long priorityID, ArrayList wearerInventories, ImportPDAGarmentOrdering importPDAGarmentOrdering) throws ServerArchipelException {
		return generateWorkOrderFromWEBOnTrans(bTransCommit,wearerEmpID, reasonCodeID, requestedDate, reference, remark, allowPhasedDelivery, garmentFunctionObligated, webUserLoginName, customerOwned, billToCustomerRelated, origin, detCustForStock, -1,-1, priorityID,wearerInventories, importPDAGarmentOrdering);
    }

    /**
     * Writes only while a PDA import is running, always with level 5.
     */
    private void writeInLogPDA(String str, ImportPDAGarmentOrdering importPDAGarmentOrdering)
    {
    	if(importPDAGarmentOrdering != null && str != null)
        {
            importPDAGarmentOrdering.writeInLog(str, 5);
        }
    }

    /**
     * Delegates with the wearer web flags off, web user ID -1 and no special grade.
     */
    public WorkOrderGenerationResult generateWorkOrderFromWEBOnTrans(boolean bTransCommit, long wearerEmpID, long reasonCodeID, Date requestedDate, String reference, String remark, boolean allowPhasedDelivery, boolean garmentFunctionObligated, String webUserLoginName, boolean customerOwned, boolean billToCustomerRelated, int origin, boolean detCustForStock, int deliverFrom, long productIDOnly, long priorityID, ArrayList wearerInventories, ImportPDAGarmentOrdering importPDAGarmentOrdering) throws ServerArchipelException
    {
    	return generateWorkOrderFromWEBOnTransProcess(bTransCommit, wearerEmpID, reasonCodeID, requestedDate, reference, remark, allowPhasedDelivery, garmentFunctionObligated, webUserLoginName, customerOwned, billToCustomerRelated, origin, detCustForStock, deliverFrom, productIDOnly, priorityID, false, false, wearerInventories, -1, importPDAGarmentOrdering, -1);
    }

	/**
	 * Loads the employment and its inventories, checks the garment-function rule, and resolves
	 * reason code and business unit. It derives the start rent and, with central stock, gives each
	 * inventory a default stockroom through a work order object with ID -1. Consecutive
	 * inventories with the same stockroom and fixed flag form one transactional pass, and the
	 * results are merged. A ServerArchipelException is handled here rather than rethrown.
	 */
	public WorkOrderGenerationResult generateWorkOrderFromWEBOnTransProcess(boolean bTransCommit, long wearerEmpID, long reasonCodeID, Date requestedDate, String reference, String remark, boolean allowPhasedDelivery, boolean garmentFunctionObligated, String webUserLoginName, boolean customerOwned, boolean billToCustomerRelated, int origin, boolean detCustForStock, int deliverFrom, long productIDOnly, long priorityID, boolean hasModuleWearerWeb, boolean isStartedFromWearerPortal, List wearerInventories, long webUserId, ImportPDAGarmentOrdering importPDAGarmentOrdering, long specialGradeID) throws ServerArchipelException
    {
        WorkOrderGenerationResult workOrderGenerationResult = new WorkOrderGenerationResult();
        try
        {
            writeInLogPDA("Work order start !", importPDAGarmentOrdering);

            ArrayList workOrders = null;

            WearerEmployment wEmp = new WearerEmployment(wearerEmpID);
            pdWearerEmployment.loadRelatedInfo(wEmp);

            // Preset inventories are used only for origin 4. All other callers get the
            // employment's inventories from the database.
            if (wearerInventories != null && !wearerInventories.isEmpty() && origin == 4)
            {
                wEmp.setWearerInventories(wearerInventories);
            }
            else
                wEmp.setWearerInventories(pdWearerInventory.getInfoCollectionExtended(wEmp.getID(), wEmp.getWearer().getCustomer().getID(), false));

            // With garmentFunctionObligated, the order is refused unless the employment's
            // inventory is complete for its wearer function; the function is passed as -1 when the
            // employment has none.
            if (garmentFunctionObligated && !pdWearerInventory.isWearerInventoryWFComplete(wearerEmpID, (wEmp.getWearerFunction() == null? -1 : wEmp.getWearerFunction().getID())))
            {
                writeInLogPDA("Work order is not created because : garmentFunctionObligated is " + garmentFunctionObligated + " and all products from standard inventory should be found in wearer inventory " , importPDAGarmentOrdering);

                throw new WorkOrderNotCompleteException();
            }

            ReasonCode reasonCode = new ReasonCode(reasonCodeID);
            pdReasonCode.loadInfo(reasonCode);

            // find the bussines unit from Employments of wearer
            BusinessUnit bu = pdWearerInventory.getBUOfFirstInventoryLine(wEmp.getWearer().getID());

            // The business unit comes from the wearer's first inventory line. Null stops with an
            // error, and ID -1 falls back to the customer's default business unit.
            if (bu == null)
            {
                writeInLogPDA("No BU found for first inventory line.", importPDAGarmentOrdering);
                workOrderGenerationResult.setErrorMessage(res.getString("msg_web_generatewo2") + res.getString("msg_web_generatewo3"));
                return workOrderGenerationResult;
            }
            else if (bu.getID() == -1)
                bu = wEmp.getWearer().getCustomer().getDefaultBU();

            // load info businessUnit and plant
            pdBusinessUnit.loadInfo(bu);
            pdPlant.loadInfo(bu.getPlant());

            int startRent = 0;
            // Start rent is 0 unless deliverFrom is above 0, in which case it is DEFAULTSTARTRENT.
            // A start-rent date of today is set only for start rent 4 or 5, which therefore also
            // needs deliverFrom above 0.
            if(deliverFrom <= 0)
            	startRent = 0; 
            else startRent = defaultStartRentSysSetting;
            Date startRentDate = null;
            Date currentDate = new Date(System.currentTimeMillis());
            if (deliverFrom != -1 && (startRent == 4 || startRent == 5))
            {
                startRentDate = currentDate;
            }

            // determine stockroom for central stock scenario
            wearerInventories = wEmp.getWearerInventories();
            if (wearerInventories != null)
            {
                Iterator<WearerInventory> itwi = wearerInventories.iterator();
                StockRoom stockRoom = null;
                // Each inventory gets a work order object with ID -1 and one line with ID -1,
                // carrying the default stockroom for its product, size, finishing method and
                // reason code. The grouping below and the pass read the stockroom from there.
                // Express is always false.
                if(hasCentralStock)
                {
                    while(itwi.hasNext())
                    {
                        WearerInventory wi = itwi.next();
                        // On a failed lookup the previous inventory's stockroom is kept, because
                        // the current value is passed in and returned unchanged.
                        stockRoom = determineDefaultStockroomForPLPC(wEmp, reasonCode, bu, stockRoom, wi);
                        wi.setWorkOrder(new WorkOrder(-1));
                        WorkOrderLine wol = new WorkOrderLine(-1);
                        ArrayList<WorkOrderLine> wolList = new ArrayList<WorkOrderLine>(1);
                        wolList.add(wol);
                        wi.getWorkOrder().setAllWorkOrderLines(wolList);
                        wi.getWorkOrder().setProcessingStockRoom(stockRoom);
                        wi.getWorkOrder().setFixedStockRoom(stockRoom != null ? stockRoom.isFixedStockroom() : false);
                        wi.getWorkOrder().setExpressOrder(false);
                    }
                }
            }

            boolean createWoPerInventoryLine = false;
            if(settingWoPerInventory)
                createWoPerInventoryLine = true;

            List<WorkOrderGenerationResult> results = new ArrayList<WorkOrderGenerationResult>();
            // One DTO object is reused for every group, and fillDTO resets its per-group fields
            // before each pass. deliverFrom -1 is stored as 0.
            DTOWoReplacement dto = new DTOWoReplacement(reference, new Date(System.currentTimeMillis()), requestedDate, reasonCode,
            		deliverFrom==-1? 0 : deliverFrom, customerOwned, billToCustomerRelated);
            if (specialGradeID > 0)
            	dto.setSpecialGradeID(specialGradeID);
            // Groups consecutive inventories by stockroom ID and fixed flag, in list order and
            // without sorting. Example: stockrooms 5, 5, 7, 5 give three passes: 5 and 5, then 7,
            // then 5.
            if(wearerInventories != null && !wearerInventories.isEmpty() && hasCentralStock)
            {
                Iterator it = wearerInventories.iterator();

                ArrayList wearerInvSameWO = null;
                WearerInventory wi = null;
                long wempID = -1;
                boolean newStock = false;
                long processingStockRoomWiID = -1;
                boolean fixedStockRoom = false;

                boolean firstTime = true;
                while (it.hasNext())
                {
                	wi = (WearerInventory)it.next();
                    if(hasCentralStock && (wi.getWorkOrder() != null && wi.getWorkOrder().getProcessingStockRoom()!=null))
                    {
                        // firstTime turns false only after the first inventory that has a
                        // stockroom, so that inventory never starts a group.
                        if(!firstTime && (processingStockRoomWiID != wi.getWorkOrder().getProcessingStockRoom().getID() || fixedStockRoom != wi.getWorkOrder().getProcessingStockRoom().isFixedStockroom()))
                            newStock = true;
                        else newStock = false;
                        firstTime = false;
                    }
                    if (!newStock)
                    {
                        wempID = wi.getWearerEmployment().getID();
                        if(wearerInvSameWO == null)
                        	wearerInvSameWO = new ArrayList<WearerInventory>();
                        wearerInvSameWO.add(wi);
                    }
                    else
                    {
                        // The dto is filled with the previous inventory's stockroom, which the
                        // group being flushed belongs to.
                        fillDTO(allowPhasedDelivery, remark, bu, processingStockRoomWiID, priorityID, dto);
                        // Each group gets a fresh DTOWoGeneration but shares dto with the other
                        // groups. The list handed over is cleared and reused right after.
                        results.add(generateWorkOrdersOnTransProcess(null, bTransCommit, wEmp.getWearer(), -1, webUserLoginName, origin, detCustForStock, hasModuleWearerWeb, isStartedFromWearerPortal, webUserId, importPDAGarmentOrdering, dto, getDTOWoGen(deliverFrom == 2, productIDOnly, startRent, startRentDate, wearerInvSameWO, createWoPerInventoryLine)));
                        wearerInvSameWO.clear();
                        wearerInvSameWO.add(wi);
                    }
                    processingStockRoomWiID = wi.getWorkOrder() != null && wi.getWorkOrder().getProcessingStockRoom()!=null ? wi.getWorkOrder().getProcessingStockRoom().getID() : -1;
                    fixedStockRoom = wi.getWorkOrder() != null && wi.getWorkOrder().getProcessingStockRoom()!=null ? wi.getWorkOrder().getProcessingStockRoom().isFixedStockroom() : false;
                }
                // The last group runs with the stockroom of the last inventory.
                if (wearerInvSameWO != null &&  !wearerInvSameWO.isEmpty())
                {
                    fillDTO(allowPhasedDelivery, remark, bu, wi.getWorkOrder().getProcessingStockRoom().getID(), priorityID, dto);
                	results.add(generateWorkOrdersOnTransProcess(null, bTransCommit, wEmp.getWearer(), -1, webUserLoginName, origin, detCustForStock, hasModuleWearerWeb, isStartedFromWearerPortal, webUserId, importPDAGarmentOrdering, dto, getDTOWoGen(deliverFrom == 2, productIDOnly, startRent, startRentDate, wearerInvSameWO, createWoPerInventoryLine)));
                }
            }
            else
            {
            	// Without central stock, all inventories go into one pass with no stockroom.
            	fillDTO(allowPhasedDelivery, remark, bu, -1, priorityID, dto);
            	results.add(generateWorkOrdersOnTransProcess(null, bTransCommit, wEmp.getWearer(), -1, webUserLoginName, origin, detCustForStock, hasModuleWearerWeb, isStartedFromWearerPortal, webUserId, importPDAGarmentOrdering, dto, getDTOWoGen(deliverFrom == 2, productIDOnly, startRent, startRentDate, wEmp.getWearerInventories(), createWoPerInventoryLine)));
            }

            StringBuilder errorMessage = new StringBuilder();
            List<WorkOrder> workOrderList = new ArrayList<WorkOrder>();

            for (WorkOrderGenerationResult workOrderGenerationResultRecord : results)
            {
                errorMessage.append(workOrderGenerationResultRecord.getErrorMessage());
                workOrderList.addAll(workOrderGenerationResultRecord.getWorkOrderList());
            }

            workOrderGenerationResult.setErrorMessage(errorMessage.toString());
            workOrderGenerationResult.setWorkOrderList(workOrderList);
        }
        catch (ServerArchipelException ex)
        {
             // The result is returned as constructed, with no merged list or errors.
             ExceptionHandlerServer.handle(ex);
        }
        return workOrderGenerationResult;
    }

	/**
	 * Default stockroom for one inventory; failures are only logged.
	 */
	private StockRoom determineDefaultStockroomForPLPC(WearerEmployment wEmp, ReasonCode reasonCode, BusinessUnit bu, StockRoom stockRoom, WearerInventory wi)
	{
		try
		{
		    stockRoom = pdStockRoom.getDefaultStockroomForPLPC(wEmp.getWearer().getCustomer().getID(), wi.getProduct().getID(), wi.getSizeDefinition().getID(), wi.getFinishingMethod().getID(), reasonCode.getID(), true, bu.getID());
		}
		catch(Exception e)
		{
		    ExceptionHandlerServer.handleWithLogOnly(e, "Error getting StockRoom!");
		}
		return stockRoom;
	}

	/**
	 * makeReservation is true only for deliverFrom 2, and the inventory list is passed as the same
	 * object.
	 */
	private DTOWoGeneration getDTOWoGen(boolean makeReservation, long productIDOnly, int startRent, Date startRentDate, List wearerInvSameWO, boolean createWoPerInventoryLine) {
		DTOWoGeneration dto = new DTOWoGeneration();
		dto.setMakeReservation(makeReservation);
		dto.setOnlyProductID(productIDOnly);
		dto.setStartRent(startRent);
		dto.setStartRentDate(startRentDate);
		dto.setWearerInventories(wearerInvSameWO);
		dto.setCreateWoPerInventoryLine(createWoPerInventoryLine);
		return dto;
	}

	/**
	 * Resets the per-group fields of the shared DTO. It clears the free reason code and the
	 * expected date, so values from an earlier pass do not carry over.
	 */
	private void fillDTO(boolean allowPhasedDelivery, String remark, BusinessUnit bu, long id, long priorityID, DTOWoReplacement dto)
	{
		dto.setAllowPhasedDelivery(allowPhasedDelivery);
		dto.setReasonCodeFreeOfCharge(null);
		dto.setRemark(remark);
		dto.setBusinessUnit(bu);
		dto.setStockroomID(id);
		dto.setPriorityID(priorityID);
		dto.setExpectedDate(null);
	}

    public String getDoLogFor()
    {
        return doLogFor;
    }

    /**
     * Must be set before generateWorkOrders for the logging listener to be used.
     */
    public void setDoLogFor(String doLogFor)
    {
        this.doLogFor = doLogFor;
    }
	
	/**
	 * Orders inventories by wearer number, then by employment ID, so inventories of one employment
	 * become neighbours for grouping. Wearer numbers are compared only when both employments and
	 * wearers are present. Example: wearer 7 with employment 30 sorts before wearer 9 with
	 * employment 12.
	 */
	private static class MyWearerInventoriesComparator implements Comparator
    {
        @Override
        public int compare(Object o1, Object o2)
        {
            WearerInventory wi1 = ((WearerInventory)o1);
            WearerInventory wi2 = ((WearerInventory)o2);
            
            int i = 0;
            if (wi1.getWearerEmployment() != null && wi2.getWearerEmployment() != null && 
            		wi1.getWearerEmployment().getWearer() != null && wi2.getWearerEmployment().getWearer() != null)
            {
            	i = compareNumbers(wi1.getWearerEmployment().getWearer().getWearerNumber(), wi2.getWearerEmployment().getWearer().getWearerNumber());
            }
            
            if (i != 0)
                return i;
            
            return compareNumbers(wi1.getWearerEmployment().getID(), wi2.getWearerEmployment().getID());
        }
        
        /**
         * Returns -1, 0 or 1 by comparison rather than subtraction, so a difference outside the
         * int range cannot flip the sign.
         */
        private int compareNumbers(long n1, long n2)
        {
            if (n1 == n2)
                return 0;
            
            return (n1 < n2) ? -1 : 1;
        }
    }
	
	/**
	 * Prewash value from the line data; a failure is logged and gives 0.
	 */
	private int calculateWOLPrewash(long woOrigin, Date wolExpectedDate, long customerID, long productID, long sizeDefinitionID, long finishingMethodID)
	{
		int wolPrewash = 0;
		try
		{
			wolPrewash = pdWorkOrderLine.calculateWOLPrewash(woOrigin, wolExpectedDate, customerID, productID, sizeDefinitionID, finishingMethodID);
		}
		catch(ServerArchipelException e)
		{
			ExceptionHandler.handleWithLogOnly(e, "");
		}
		return wolPrewash;
	}
	
	/**
	 * Needs a stockroom ID and a customer ID above 0. Otherwise, or on failure, it returns the ABS
	 * max date, which callers skip when taking the latest date.
	 */
	private Date calculateWOLInternalShippingDate(long processingStockRoomID, long customerID, long businessUnitID, Date woEntryDate, int wolPreWashForGarments)
	{
		if((processingStockRoomID > 0) && (customerID > 0))
		{
			try
			{
				DTOWorkOrderDelivery dtoWODelivery = Main.getBean(ExpectedDeliveryDateHelper.class).calculateInternalShippingDateForExtendedCustomerService(processingStockRoomID, customerID, businessUnitID, ABSDateUtils.fromDateToLong(woEntryDate), wolPreWashForGarments);
				return dtoWODelivery.getDefaultDeliveryDate();
			}
			catch(ServerArchipelException e)
			{
				ExceptionHandler.handleWithLogOnly(e, "");
			}
		}
		return ABSDateUtils.getABSMaxDate();
	}
	/*
	 * This method is only called before saving work order
	 */
	private Date calculateWOLExpectedDeliveryDateForExtendedCustomerService(Wearer wearer, WorkOrder wo, WearerInventory wi) throws ServerArchipelException
	{
		// Department and business unit are -1 when missing. The calculation uses the current time,
		// and failures propagate to the caller.
		long departmentID = -1;
		if (wi.getWearerEmployment() != null)
			departmentID = pdDepartment.getDepartmentIDForWearerEmployment(wi.getWearerEmployment().getID());
		long businessUnitID = -1;
		if (wo.getBusinessUnit() != null)
			businessUnitID = wo.getBusinessUnit().getID();
		DTOWorkOrderDelivery dto = Main.getBean(ExpectedDeliveryDateHelper.class).calculateExpectedDeliveryDateForExtendedCustomerServiceForWI(wo.getProcessingStockRoom() != null ? wo.getProcessingStockRoom().getID() : -1, wo.getCustomer() != null ? wo.getCustomer().getID() : -1, wearer.getID(), businessUnitID, ABSDateUtils.fromDateToLong(new Date(System.currentTimeMillis())), wi.getID(), departmentID);
		return dto.getDefaultDeliveryDate();
	}

    /**
     * Chooses the purchase stockroom, finds its reservation record for product, size and grade,
     * and passes on the outstanding quantity. Stockroom priority comes from USESTOCKROOMPRIORITY
     * and is turned off for origins 8 and 9. Example: ordered 5, cancelled 1 and filled 2 leave 2.
     * Exceptions are handled here and not passed on.
     */
    public void processBackOrderWOlForDirectPO(WorkOrder wo, WorkOrderLine wol, ReserveProductSizeGradeOnStock reserve) throws ServerArchipelException
    {
        try
        {
            long buID = -1;
            if (wo != null && wo.getBusinessUnit() != null)
                buID = wo.getBusinessUnit().getID();
            else buID = session.getCurrentBusinessUnit().getID();
            
            boolean useStockRoomPriority = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "USESTOCKROOMPRIORITY");
            if (wo != null && (wo.getOrigin() == 8 || wo.getOrigin() == 9))
            	useStockRoomPriority = false;
            ArrayList<StockRoom> stockrooms = reserve.getStockroomsForReservations(wo, wol);
            StockRoom purchaseStockroom = reserve.getPurchaseStockroomForReservation(stockrooms, false, wo.getProcessingStockRoom() != null ? wo.getProcessingStockRoom().getID():-1, useStockRoomPriority, buID);
            StockReservationPerGrade srg = reserve.getSRGForReservation(purchaseStockroom.getID(), wol.getProduct().getID(), wol.getSizeDefinition().getID(), false, -1, wol.getRequestedGrade().getID());
            
            BackOrderProcessing backOrderProcessing = Main.getBean(BackOrderProcessing.class);
            backOrderProcessing.processBackOrderWOL(wol.isCodeUniquely(), wol.getID(), srg, wol.getQuantityOrdered() - wol.getQuantityCancelled() - wol.getQuantityFilled(), wol.getRequestedGrade());
        }
        catch(Exception e)
        {
        	ExceptionHandlerServer.handle(e);
        }
    }

    /**
     * DEFAULTREQUESTEDDELDAYS; a failed read is handled and gives 0.
     */
    protected int getSystemSettingDefaultRequestedDeliveryDays() {
        int defaultRequestedDeliveryDays = 0;
        try
        {
            defaultRequestedDeliveryDays = AppServer.getIntSettingValue("DEFAULTREQUESTEDDELDAYS");
        }
        catch(Exception e)
        {
            ExceptionHandler.handle(e);
            defaultRequestedDeliveryDays = 0;
        }
        return defaultRequestedDeliveryDays;
    }

    
    /**
     * Internet options are loaded once per customer ID and shared by all of that customer's
     * orders. Each order then gets a recomputed status, gets reservations when it becomes new, and
     * has its approval stored with the supervisor's login name.
     */
    @SuppressWarnings("unchecked")
	public void approveWorkOrderBySupervisorFromWeb(List<WorkOrder> workOrders, WEBUser webUser) throws ServerArchipelException
    {
    	Map<Long, CustomerInternetOptions> customerInternetOptions = new HashMap<Long, CustomerInternetOptions>();
    	
        for (WorkOrder wo : workOrders)
        {
        	CustomerInternetOptions cio = customerInternetOptions.get(wo.getCustomer().getID());
        	if(cio == null)
        	{
        		cio = new CustomerInternetOptions(wo.getCustomer().getID());
        		pdCustomerInternetOptions.loadInfo(cio,false);
        		customerInternetOptions.put (wo.getCustomer().getID(), cio);
        	}
        	wo.getCustomer().setCustomerInternetOptions(cio);
        	wo.setStatus(getWebWOStatusAfterSupervisorApproval(wo));
            // Only orders that became new reserve stock, as on the web creation path.
            if (wo.getStatus().equals(statusNewWO))
            {
                makeReservationsForSupervisorApprovalFromWeb(wo);
            }
            pdWorkOrder.updateWOApprovedByWEBSupervisor(wo, webUser.getLoginName());
        }
    }

    /**
     * The status stays waiting-for-approval unless central stock is off, auto-approval is on and
     * no line exceeds its minimum approval quantity. Lines are loaded when not yet present, and a
     * check that throws counts as not exceeding.
     */
    private Status getWebWOStatusAfterSupervisorApproval(WorkOrder wo) throws ServerArchipelException
    {
	    Status status = statusWaitForApprove;

        if (!hasCentralStock && wo.getCustomer().getCustomerInternetOptions().getAutoApproveWebWorkOrder()==1)
        {
            if (wo.getAllWorkOrderLines() == null)
            	wo.setAllWorkOrderLines(pdWorkOrderLine.loadAll(wo.getID()));
            boolean waiting = wo.getAllWorkOrderLines().stream().anyMatch(wol -> {
				try {
					return hasLineWhichExceedsMinApprovalQty(wol);
				} catch (Exception e) {
					return false;
				}
			});
            if (!waiting)
            {
                status = statusNewWO;
            }
        }
        return status;
    }

    /**
     * Marks the order as delivered from stock and reserves each line and its emblems. A line the
     * reservation helper reports out of service is skipped together with its emblems, and no error
     * is raised.
     */
    private void makeReservationsForSupervisorApprovalFromWeb(WorkOrder wo) throws ServerArchipelException
    {
        ReserveProductSizeGradeOnStock reserve = Main.getBean(ReserveProductSizeGradeOnStock.class);
        wo.setDeliverFrom(2L);

        if (wo.getAllWorkOrderLines() != null)
        {
            for (WorkOrderLine wol : wo.getAllWorkOrderLines())
            {
            	try
				{
            		reserve.makeWorkOrderLineReservation(wol, wo, hasModulePSPOOS());
            	} 
        		catch(OutOfServiceException ex)
        		{
        			continue;
        		}
                List<WorkOrderLineEmblem> workOrderLineEmblems = pdWorkOrderLineEmblem.loadAll(wol.getID());
                
                for(WorkOrderLineEmblem wole: workOrderLineEmblems)
                {
                    reserve.makeWorkOrderLineEmblemReservation(wole);
                }
            }
        }
    }
}
