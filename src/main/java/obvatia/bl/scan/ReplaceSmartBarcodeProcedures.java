package obvatia.bl.scan;

import obvatia.bl.delivery.Status;
import obvatia.bl.garment.Stay;
import obvatia.bl.session.AppServer;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.scan.IPDNonUniqueItem;
import obvatia.dal.scan.IPDScan;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemNonPool;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SmartBarcodeUtils;

import java.sql.Date;
import java.time.LocalDate;
import java.util.Arrays;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each injection point its own instance, so per-use state held by this
 * object or its superclass is not shared between callers.
 */
@Service
@Scope("prototype")
public class ReplaceSmartBarcodeProcedures extends SmartBarcodesProcedures {
    
    private ScanService scanService;
    
    private IPDUniqueItem pdUniqueItem;
    
    private IPDWearerInventory pdWearerInventory;
    
    private IPDUniqueItemNonPool pdUniqueItemNonPool;
    
    private IPDScan pdScan;
    
    private IPDNonUniqueItem pdNonUniqueItem;
    
    public ReplaceSmartBarcodeProcedures() throws ServerArchipelException{
        super();
    }
    
    /**
     * Validates the id code against the unique id configuration first, so an unaccepted code
     * throws before any RouteReturnsPO is built.
     */
    public RouteReturnsPO getAndValidateSmartBarcodeForScan(final String idCode) throws ServerArchipelException{
        this.checkUniqueIdConfiguration(idCode);
        return validateNonExistingSmartBarcode(idCode);
    }
    
    /**
     * Builds a new UniqueItemNonPool for a smartbarcode that does not exist yet
     * and wraps it in a RouteReturnsPO
     * @param idCode
     * @return
     * @throws ServerArchipelException
     */
    private final RouteReturnsPO validateNonExistingSmartBarcode(final String idCode) throws ServerArchipelException{
        // The item is not persisted here; its ID stays unassigned until
        // processNewSmartBarcodeForScan stores it.
        final UniqueItemNonPool ui = new UniqueItemNonPool();
        //a new smartbarcode for scan is going to create a new UI with new barcode
        //first fill it with the new idcode
        ui.setPrimaryID(idCode);
        
        final RouteReturnsPO routeReturnsPO = new RouteReturnsPO(ui);
        //attach the newly created smartbarcode to the decorator
        routeReturnsPO.setSmartBarcode(idCode);
        
        // Customer and route number are both derived from the scanned code itself, not from a
        // stored item.
        routeReturnsPO.setCustomerIdForSmartBarcode(getCustomerForSmartBarcode(idCode));
        routeReturnsPO.setRouteNumberFromSmartBarcode(SmartBarcodeUtils.getRouteNumber(idCode));
        
        return routeReturnsPO;
    }
    
    /**
     * validates and builds ui
     * @param routeReturnsPO
     * @return
     */
    public RouteReturnsPO validateAndBuildUI(final RouteReturnsPO routeReturnsPO, final long routeControlId, final Date routeDate) throws ServerArchipelException{
        // The customer comes from the smartbarcode decoded in validateNonExistingSmartBarcode, so
        // that step must have run on this routeReturnsPO first.
        return selectWearerEmployment(routeReturnsPO, routeReturnsPO.getCustomerIdForSmartBarcode(), routeControlId, routeDate);
    }
    
    /**
     * Creates and stores a new unique item for the smartbarcode, with a newly generated id code
     */
    @Override
    public void processNewSmartBarcodeForScan(final RouteReturnsPO routeReturnsPO, final long routeControlId) 
                throws ServerArchipelException{
        
        final UniqueItemNonPool uinp = routeReturnsPO.getUniqueItemNonPool();
        fillUniqueItemNonPool(uinp);
       
        // Status and stay must be set before the fixed info is created from the item.
        this.setStatusAndStayForSmartBarcode(uinp);
        final UniqueItemFixedInfo uifi = createUniqueItemFixedInfo(uinp);
        // Runs before the new id code is generated, so issue dates and the flag taken over from a
        // non unique item are already on uifi when the item is created.
        processingForNonUniqueItem(uinp, uifi);
        
        // The scanned smartbarcode is replaced as primary ID by a freshly generated id code for
        // the current business unit.
        final String newIDCode = this.scanService.generateIdCodeBU(
                1,  
                session.getCurrentBusinessUnit().getID(),
                session.getCurrentBusinessUnit().getCode());
        uinp.setPrimaryID(newIDCode);
        uinp.setUniqueItemFixedInfo(uifi);
        // The ID returned by create is stored back on the item; the loads and the modification
        // insert below depend on it.
        uinp.setID(pdUniqueItem.create(uinp));
        
        // Reloads the item from both tables so it reflects what was actually stored.
        pdUniqueItem.load(uinp);
        pdUniqueItemNonPool.load(uinp);
        
        pdUniqueItem.insertModificationsFromNonUniqueItemForSmartBarcode(uinp.getID(), uinp.getWearerInventory().getID());
    }

    /**
     * Takes over issue dates and flag from a non unique item of the wearer inventory and removes it;
     * without one the circulating inventory of the wearer inventory is increased
     * @param uinp
     * @param uifi
     * @throws ServerArchipelException
     */
    private void processingForNonUniqueItem(final UniqueItemNonPool uinp,
            final UniqueItemFixedInfo uifi) throws ServerArchipelException {
        
        final NonUniqueItem nonUniqueItem = pdNonUniqueItem.
                selectOneNonUniqueItemForWearerInventory(uinp.getWearerInventory().getID());
        // Exactly one non unique item is converted per call; with none, the wearer inventory gets
        // one more circulating item instead.
        if(nonUniqueItem != null){
            uifi.setFirstIssueDate(nonUniqueItem.getIssueDate());
            uifi.setLastIssueDate(nonUniqueItem.getIssueDate());
            if(nonUniqueItem.getFlag() != null){
                final UniqueItemFlag uniqueItemFlag = new UniqueItemFlag(nonUniqueItem.getFlag().getID());
                // The taken-over flag starts today, not on the non unique item's issue date.
                uniqueItemFlag.setStartDate(Date.valueOf(LocalDate.now()));
                uniqueItemFlag.setDbFlag('I');
                uinp.setAllUniqueItemFlags(Arrays.asList(uniqueItemFlag));
            }
            pdNonUniqueItem.remove(nonUniqueItem.getID());
        }else{
            pdWearerInventory.updateByAddingToColumn("WEARERINVENTORY", "WEARERINVENTORY_ID", 
                    uinp.getWearerInventory().getID(), "CIRCINVENTORY", 1);
        }
    }

    /**
     * Sets the default status and stay of a new smartbarcode item
     * @param uinp 
     * @throws ServerArchipelException
     */
    private void setStatusAndStayForSmartBarcode(final UniqueItemNonPool uinp) throws ServerArchipelException{
        uinp.setStatus(new Status(AppServer.getInstance().getStatusID("UI", 
                "20", session.getLocale())));
        uinp.setStay(new Stay(AppServer.getInstance().getStayID(1, 
                33, session.getLocale())));
    }
    
    /**
     * Process the valid ui - insert data
     * @param routeReturnsPO
     * @return
     * @throws ServerArchipelException
     */
    public RouteReturnsPO processUniqueItemForScan(final RouteReturnsPO routeReturnsPO) throws ServerArchipelException{
        // A negative ID marks an item not yet stored; stored items skip creation and only get a
        // scan.
        final UniqueItemNonPool ui = routeReturnsPO.getUniqueItemNonPool();
        
        if(ui.getID() < 0){
            checkForMBYO(routeReturnsPO);
            //method to make all the needed updates for inserting a new smartbarcode
            this.processNewSmartBarcodeForScan(routeReturnsPO, -1);
        }
        
        //make scan and save it to database
        final Scan scan = ui.makeScan(session.toUserSession(), 92L);
        pdScan.create(scan);
         
        return routeReturnsPO;
    }

}
