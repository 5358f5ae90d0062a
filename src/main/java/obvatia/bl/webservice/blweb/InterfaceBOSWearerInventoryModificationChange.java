/*
 * Applies a web-service request that sets, replaces or clears garment modifications on a wearer's
 * inventory lines and can flag the garments affected. For each change entry, the public method
 * resolves the customer, wearer, employment, product, size and inventory line in that order,
 * checks that each is active, and throws ABSWebServiceException with an error code at the first
 * check that fails. Each modification entry then goes to the private helper, which creates,
 * updates or deletes the stored modification at the product's group sequence number. When a flag
 * code is given, the helper also copies the modification onto outstanding work order lines, and
 * the unique items of the line are flagged. Any exception rolls back the transaction, and the
 * finally block always tries to log the outcome and set the response.
 */
package obvatia.bl.webservice.blweb;

import obvatia.bl.ABSModules;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.InterfaceBOSWebSrvFlag;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WearerInventoryModification;
import obvatia.bl.garment.WorkOrderLineModification;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.garment.IPDFlag;
import obvatia.exceptions.ABSWebServiceException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import obvatia.webservice.generated.xmlbindings.wearerinventorymodificationchangerequest.Modification;
import obvatia.webservice.generated.xmlbindings.wearerinventorymodificationchangerequest.ModificationChange;
import obvatia.webservice.generated.xmlbindings.wearerinventorymodificationchangerequest.WearerInventoryModificationChangeRequest;
import obvatia.webservice.generated.xmlbindings.wearerinventorymodificationchangerequest.WearerInventoryModificationChangeType;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes Spring create a new instance for each lookup, rather than returning one
 * shared singleton.
 */
@Service
@Scope("prototype")
public class InterfaceBOSWearerInventoryModificationChange extends InterfaceBOSGenericWebSrv {
    
    /**
     * Turns the request's flag code into a flag ID; it is only called when a change entry carries
     * a flag code.
     */
    private IPDFlag pdFlag;   
    
    /**
     * All change entries run in one transaction. The first validation failure ends the whole
     * request, and the rollback in the catch blocks also undoes modifications already written for
     * earlier entries.
     */
    @AbsTransactional(doCommit = true)
    public String processWearerInventoryModificationChange(WearerInventoryModificationChangeRequest request, ABSServiceHeader header) 
            throws ServerArchipelException{
        
        // The error fields stay empty on success; returnCode becomes OK at the start and ERROR in
        // either catch block.
        String codeError = "";
        String returnCode = "";
        String codeAdittion = "";
        String response = "";
        // Fetched before the loop because every flagged unique item goes through this service
        // further down.
        InterfaceBOSWebSrvFlag flagGarmentsWebService = Main.getBean(InterfaceBOSWebSrvFlag.class);          
        
        // Declared once and reset to null or -1 before each lookup, so a value left over from an
        // earlier entry can never pass the null checks that follow.
        Customer customer;        
        long custID;
        Wearer wearer;
        long wearerID;
        WearerEmployment wearerEmployment;
        long wearerEmploymentID;
        Product product;
        long productID;
        SizeDefinition size;
        long sizeID;
        WearerInventory wearerInventory;
        long wearerInventoryID;
        obvatia.bl.product.Modification absModification;
        long modificationGroupID;
        short seqNumber;
        long modificationID;

        try {
            returnCode = "OK";

            // verify if the webservice is on
            initializeWebServiceForUsage(hasWS_WEARERINVENTORY, ABSModules.WS_WEARERINVENTORY);

            // verify mode
            if (!isUpdateMode(header, -1)) {
                // ABS006 rejects headers that are not in update mode, before any data is read.
                throw new ABSWebServiceException("ABS006");
            }

            // One timestamp is used for every active and inactive date check, so all entries in
            // the request are judged against the same day.
            Date currentDate = new Date(System.currentTimeMillis());

            List<WearerInventoryModificationChangeType> changes = request.getWearerInventoryModificationChange();
            if (changes != null) {
                for (WearerInventoryModificationChangeType change : changes) {

                    //GET CUSTOMER
                    customer = null;
                    custID = -1;
                    try {
                        // The customer ID is found by customer number, and the active customer
                        // record is then loaded for that ID.
                        custID = HelperService.getIDByCode("CUSTOMER", "CUSTOMERNUMBER", "CUSTOMER_ID",Long.valueOf(change.getCustomerNumber()));
                        customer = pdCustomer.getCustomerInfoForActive(custID);
                    } catch(ExhaustedResultSetException sae) {
                        throw new ABSWebServiceException("CUS001");
                    } catch(Exception ex) {
                        // Any exception other than ExhaustedResultSetException is only logged
                        // here. The customer then stays null, and the check below reports CUS001.
                        ExceptionHandlerServer.handleWithLogOnly(ex,"");
                    }
                    if(customer == null){
                        throw new ABSWebServiceException("CUS001");
                    }

                    // The active window is inclusive at both ends: a customer whose inactive date
                    // is today still passes, but one that became inactive yesterday gets CUS002.
                    if((ABSDateUtils.compareSQLDates(customer.getDateActive(), currentDate) <= 0) && 
                       (ABSDateUtils.compareSQLDates(customer.getDateInactive(), currentDate) >= 0)){

                        // An active customer must also be a garment customer, or the request fails
                        // with CUS041.
                        if(!pdCustomer.isGarmentCust(custID)){
                            throw new ABSWebServiceException("CUS041");
                        }
                    }else{
                        throw new ABSWebServiceException("CUS002");
                    }

                    //GET WEARER
                    wearer = null;
                    try {
                        // The wearer is found by customer ID together with wearer number, so a
                        // wearer number that exists only under another customer is not found and
                        // gives WRR018.
                        wearerID = HelperService.getIDByCode("WEARER", "WEARER_ID", 2, new String[] { "CUSTOMER_ID", "WEARERNUMBER" }, 
                                                             new Object[] { customer.getID(), Long.valueOf(change.getWearerNumber()) });
                        wearer = new Wearer(wearerID);
                        pdWearer.loadInfo(wearer);
                    } catch(ExhaustedResultSetException sae) {
                        throw new ABSWebServiceException("WRR018");
                    } catch(Exception ex) {
                        ExceptionHandlerServer.handleWithLogOnly(ex,"");
                    }
                    if(wearer == null){
                        throw new ABSWebServiceException("WRR018");  
                    }                          
                    // The customer loaded above is attached to the wearer.
                    wearer.setCustomer(customer);
                                                      
                    // The then-branch is empty on purpose: only a wearer outside the inclusive
                    // active window reaches the else-branch and WRR019.
                    if((ABSDateUtils.compareSQLDates(wearer.getDateActive(), currentDate) <= 0) && 
                       (ABSDateUtils.compareSQLDates(wearer.getDateInactive(), currentDate) >= 0)){
                    }else{
                        throw new ABSWebServiceException("WRR019");
                    }
                    
                    // The employment sequence number must be from 1 to 5. For example, 0 or 6
                    // gives WRR024 before any employment query is run.
                    if((change.getSequenceNumber() > 5) || (change.getSequenceNumber() < 1)){
                        throw new ABSWebServiceException("WRR024"); 
                    }
                    
                    //GET WEAREREMPLOYMENT
                    wearerEmployment = null;
                    try {
                        // The employment is keyed by wearer ID and sequence number; a missing row
                        // gives the same WRR024 as an out-of-range number.
                        wearerEmploymentID = HelperService.getIDByCode("WEAREREMPLOYMENT", "WEAREREMPLOYMENT_ID", 2, new String[] { "WEARER_ID", "SEQUENCENUMBER" }, 
                                                                       new Object[] { wearer.getID(), Long.valueOf(change.getSequenceNumber()) });
                        wearerEmployment = new WearerEmployment(wearerEmploymentID);
                        pdWearerEmployment.loadJustInfo(wearerEmployment);
                    } catch(ExhaustedResultSetException sae) {
                        throw new ABSWebServiceException("WRR024");
                    } catch(Exception e) {
                        ExceptionHandlerServer.handleWithLogOnly(e, "");
                    }
                    if(wearerEmployment == null) {
                        throw new ABSWebServiceException("WRR024");
                    }
                    // The wearer is attached because the helper later reaches the employment
                    // through the inventory line.
                    wearerEmployment.setWearer(wearer);
                    
                    //GET FLAG
                    long flagID = -1;
                    // A flag ID of -1 means no flagging. Both the work order update in the helper
                    // and the unique-item loop test for flagID > 0.
                    String flagFreeText = null;
                    String flagAction = "A";
                    if(change.isSetFlagCode()){
                        // A flag code that resolves to zero or less is rejected with WRR037.
                        flagID = pdFlag.getFlagForFlagGarments(change.getFlagCode());
                        if(flagID <= 0){
                            throw new ABSWebServiceException("WRR037");
                        }
                        flagFreeText = change.getFreeText();
                        // The flag action defaults to "A" when the request leaves it out.
                        flagAction = (change.isSetFlagAction())?change.getFlagAction():"A";
                    }                                       
                    
                    List<ModificationChange> modificationChanges = change.getModificationChange();
                    if(modificationChanges != null){
                        for(ModificationChange modificationChange : modificationChanges){
                            //GET PRODUCT
                            product = null;
                            try {
                            // The product is looked up by its code. Product, size and inventory
                            // failures all report WRR028, so the caller cannot tell which of the
                            // three lookups failed.
                            productID = HelperService.getIDByCode("PRODUCT", "CODE", "PRODUCT_ID", modificationChange.getProductCode());
                            product = new Product(productID);
                            pdProduct.loadInfo(product);
                            } catch(ExhaustedResultSetException sae) {
                                throw new ABSWebServiceException("WRR028");
                            } catch(Exception ex) {
                                ExceptionHandlerServer.handleWithLogOnly(ex,"");
                            }
                            if(product == null) {
                                throw new ABSWebServiceException("WRR028");
                            }                            
                            
                            //GET SIZE
                            size = null;
                            try {
                                // The size definition is looked up by code, independently of the
                                // product.
                                sizeID = HelperService.getIDByCode("SIZEDEFINITION", "CODE", "SIZEDEFINITION_ID", modificationChange.getSizeCode());
                                size = new SizeDefinition(sizeID);
                                pdSizeDefinition.loadInfo(size);
                            } catch(ExhaustedResultSetException sae) {
                                throw new ABSWebServiceException("WRR028");
                            } catch(Exception ex) {
                                ExceptionHandlerServer.handleWithLogOnly(ex,"");
                            }
                            if(size == null) {
                                throw new ABSWebServiceException("WRR028");
                            }           
                            
                            wearerInventory = null;
                            try {
                            // The inventory line is the single row for this product, size and
                            // employment. If the wearer has never been issued that product in that
                            // size, the request fails with WRR028.
                            wearerInventoryID = HelperService.getIDByCode("WEARERINVENTORY", "WEARERINVENTORY_ID", 3, 
                                                                          new String[] { "PRODUCT_ID", "SIZEDEFINITION_ID", "WEAREREMPLOYMENT_ID" }, 
                                                                          new Object[] { product.getID(), size.getID(), wearerEmployment.getID() });
                            wearerInventory = new WearerInventory(wearerInventoryID);
                            pdWearerInventory.loadInfo(wearerInventory);
                            } catch(ExhaustedResultSetException sae) {
                                throw new ABSWebServiceException("WRR028");
                            } catch(Exception ex) {
                                ExceptionHandlerServer.handleWithLogOnly(ex,"");
                            }
                            if(wearerInventory == null) {
                                throw new ABSWebServiceException("WRR028");
                            }       
                            // Only an inactive date before today is rejected (< 0), so an
                            // inventory line that becomes inactive today can still be changed.
                            if(ABSDateUtils.compareSQLDates(wearerInventory.getDateInActive(), currentDate) < 0){
                                throw new ABSWebServiceException("WRR032");
                            }
                            // Employment, product and size are attached because the helper reads
                            // their IDs from the inventory line to find outstanding work order
                            // lines.
                            wearerInventory.setWearerEmployment(wearerEmployment);
                            wearerInventory.setProduct(product);
                            wearerInventory.setSizeDefinition(size);
                            
                            //WEARERINVENTORYMODIFICATION
                            boolean atLeastOneModificationNotNull = false;
                            List<Modification> modifications = modificationChange.getModification();
                            if(modifications != null){
                                for(Modification modification : modifications){
                                    
                                    modificationGroupID = -1;
                                    // Starts at 1 and is replaced by the group's sequence number
                                    // for this product once both lookups succeed.
                                    seqNumber = 1;
                                    try {
                                        modificationGroupID = HelperService.getIDByCode("MODIFICATIONGROUP", "CODE", "MODIFICATIONGROUP_ID", 
                                                                                         modification.getModificationGroupCode());
                                        // The sequence number is the group's position on this
                                        // product, cast to short. When the lookup reports
                                        // ExhaustedResultSetException, the group is treated as
                                        // invalid and PRD004 is raised.
                                        seqNumber = (short)HelperService.getIDByCode("PRODUCTMODIFICATIONGROUP", "SEQUENCENUMBER", 2, 
                                                                                      new String[] { "PRODUCT_ID", "MODIFICATIONGROUP_ID" },
                                                                                      new Object[] { product.getID(), modificationGroupID });
                                    } catch(ExhaustedResultSetException sae) {
                                        throw new ABSWebServiceException("PRD004");
                                    } catch(Exception ex) {
                                        ExceptionHandlerServer.handleWithLogOnly(ex,"");
                                    }
                                    // A group code that could not be resolved leaves the ID at -1
                                    // here, which also gives PRD004.
                                    if(modificationGroupID <= 0){
                                        throw new ABSWebServiceException("PRD004");
                                    }
                                    
                                    absModification = null;
                                    // When no modification code is given, absModification stays
                                    // null, and the helper deletes any stored modification at this
                                    // sequence number.
                                    if(modification.isSetModificationCode()) {
                                        
                                        modificationID = -1;
                                        try {
                                            modificationID = HelperService.getIDByCode("MODIFICATION", "CODE", "MODIFICATION_ID", modification.getModificationCode());
                                        } catch(ExhaustedResultSetException sae) {
                                            throw new ABSWebServiceException("PRD005");
                                        } catch(Exception ex) {
                                            ExceptionHandlerServer.handleWithLogOnly(ex,"");
                                        }
                                        if(modificationID <= 0){
                                            throw new ABSWebServiceException("PRD005");
                                        }
                                        
                                        // The modification must belong to the named group; for
                                        // example, a valid code from another group gives PRD006.
                                        if(!pdModification.existsModificationCodeInModificationGroup(modificationGroupID, modificationID)){
                                            throw new ABSWebServiceException("PRD006");
                                        } 
                                        
                                        absModification = new obvatia.bl.product.Modification(modificationID);    
                                        pdModification.loadInfo(absModification);   
                                        // Unlike the inventory check, this uses <= 0, so a
                                        // modification whose inactive date is today is already
                                        // rejected with WRR050.
                                        if(ABSDateUtils.compareSQLDates(absModification.getDateInactive(), currentDate) <= 0){
                                            throw new ABSWebServiceException("WRR050");
                                        }
                                        
                                        // Only entries that set a value count toward flagging;
                                        // clearing entries never set this.
                                        atLeastOneModificationNotNull = true;
                                    }
                                    
                                    // Each entry is written straight away, one sequence number at
                                    // a time, so a later failure relies on the rollback to undo
                                    // it.
                                    processWearerInventoryModification(wearerInventory, seqNumber, absModification, flagID);
                                }
                            }
                            
                            // Flagging needs both a flag code and at least one modification set on
                            // this inventory line.
                            if((flagID > 0) && atLeastOneModificationNotNull){
                                // Every unique item of this inventory line is flagged with the
                                // same flag, action, free text and date.
                                ArrayList<Long> uniqueItemIds =  pdUniqueItem.getAllUniqueItemIDsPerWearerInventory(wearerInventory.getID());
                                if(uniqueItemIds != null){
                                    long uniqueItemId;
                                    // One date is shared by all items flagged for this line.
                                    Date sysDate = new Date(System.currentTimeMillis());
                                    for(Long l : uniqueItemIds){
                                        uniqueItemId = l;                                    
                                        flagGarmentsWebService.flagOneItem(uniqueItemId, flagID, flagAction, sysDate, flagFreeText);
                                    }
                                }                          
                            }                         
                           
                        }
                    }                                       

                }
            }

        } catch(ABSWebServiceException webEx) {
            // The exception message carries the error code, such as WRR028, and the additional
            // text gives more detail.
            codeError = webEx.getMessage();
            codeAdittion = webEx.getAditionalErrorMessage();
            returnCode = "ERROR";
            // Rolls back all changes made in this request, including those from entries that had
            // already succeeded.
            Transaction.rollback();
        } catch(Exception ex) {
            // Unexpected exceptions are reported with the generic code "Error", and their message
            // is added to the extra text.
            codeError = "Error";
            codeAdittion = " Error in processing " + ex.getMessage();
            returnCode = "ERROR";
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error !error : " + ex.getMessage());
            Transaction.rollback();
        } finally {
            try {
                // Runs on success and on failure alike. Its own exceptions are only logged, so
                // they cannot replace the outcome that was already decided.
                setWebServiceLogAndMessageResponse(header, codeError, codeAdittion, returnCode, null);
            } catch(Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, "");
            }
        }
        return response;
    } 
    
    /**
     * Writes one modification slot of an inventory line, identified by the product's group
     * sequence number. A null modification means clear the slot, and a flag ID above zero also
     * pushes the value to outstanding work order lines.
     */
    private void processWearerInventoryModification(WearerInventory wearerInventory, short sequenceNumber, obvatia.bl.product.Modification absModification, long flagID) 
    throws ServerArchipelException{
        
        // The stored row is read first to decide between delete, update and create, so a slot
        // never gets a second row.
        WearerInventoryModification dbWearerInventoryModification = pdWearerInventory.getUniqueWearerInventoryModification(wearerInventory.getID(), sequenceNumber);
        
        // Clearing deletes the stored row if there is one and returns early. Work order lines are
        // therefore left unchanged even when a flag was given.
        if(absModification == null){
            if(dbWearerInventoryModification != null){
                pdWearerInventory.deleteWearerInventoryModification(wearerInventory.getID(), sequenceNumber);
            }
            return;
        }
        
        // An existing slot is overwritten with the new modification ID; otherwise a new row is
        // created.
        if(dbWearerInventoryModification != null){
            pdWearerInventory.updateWearerInventoryModification(wearerInventory.getID(), sequenceNumber, absModification.getID());
        }else{
            pdWearerInventory.createWearerInventoryModification(wearerInventory.getID(), sequenceNumber, absModification.getID());
        }
        
        // Work order lines are only updated when the request carries a flag. They are found by the
        // employment, product and size attached to the inventory line by the caller.
        if(flagID > 0){
            //WORKORDERLINEMODIFICATION   
            ArrayList<Long> workOrderLineIDs = pdWorkOrderLine.getOtstandingWorkOrderLineIDs(
                    wearerInventory.getWearerEmployment().getID(), 
                    wearerInventory.getProduct().getID(), 
                    wearerInventory.getSizeDefinition().getID());

            WorkOrderLineModification dbWorkOrderLineModification;
            if(workOrderLineIDs != null){
                long workOrderLineID;
                for(Long l : workOrderLineIDs){
                    workOrderLineID = l;

                    // The same update-or-create rule as for the inventory slot is applied to each
                    // work order line at the same sequence number.
                    dbWorkOrderLineModification = pdWorkOrderLine.getUniqueWorkOrderLineModification(workOrderLineID, sequenceNumber);
                    if(dbWorkOrderLineModification != null){
                        pdWorkOrderLine.updateWorkOrderLineModification(workOrderLineID, sequenceNumber, absModification.getID());
                    }else{
                        pdWorkOrderLine.createWorkOrderLineModification(workOrderLineID, sequenceNumber, absModification.getID());
                    }  
                }
            } 
        }
    }
}
