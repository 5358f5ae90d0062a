/*
 * Moves garment stock into a target location and writes a timestamped text log of every step under
 * the application log folder. The entry points moveStock, moveCWSStock and moveStockQuickScan each
 * create the log, write a header of the selection, and then run processUniqueStock and a
 * non-unique routine in turn. Each item move takes stock out of its source reservation with a
 * negative stock transaction and books it into a created-or-fetched target reservation with a
 * positive one, one second later. The counters nrItemToBeMoved, nrItemsMoved and nrOfErrors are
 * instance fields that the entry points reset before each section and print after it.
 */
package obvatia.bl.garment;

import obvatia.bl.MethodObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.Plant;
import obvatia.bl.scan.Scan;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemFixedInfo;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.garment.IPDQualityGrade;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.garment.IPDReceiveInStockHistory;
import obvatia.dal.garment.IPDStandardLocationPerProduct;
import obvatia.dal.garment.IPDStockDefinitionPerItem;
import obvatia.dal.garment.IPDStockQuantity;
import obvatia.dal.garment.IPDStockReservationPerGrade;
import obvatia.dal.garment.IPDStockRoom;
import obvatia.dal.garment.IPDStockRoomLocation;
import obvatia.dal.garment.IPDStockTransaction;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dal.product.IPDSupplier;
import obvatia.dal.scan.IPDScan;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFixedInfo;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.RecordChangedException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSFolders;
import obvatia.util.ABSNumberUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.FileEncodingWriter;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives every lookup its own instance. This matters because the session, the three
 * counters and receivedUniqueItems are per-instance fields that change during a run, so two runs
 * sharing one instance would mix their counts and returned items.
 */
@Service
@Scope("prototype")
public class MoveStockProcess implements IMoveStockProcess,MethodObject {
    
    /**
     * Localized server messages, used for the headers and per-item lines of moveStock and for its
     * check results; resCWS holds the texts for the CWS and quick-scan logs and for every line
     * written by writeUniqueItemToLog and writeNonUniqueItemToLog.
     */
    private ABSResourceBundle res;
    private ABSResourceBundle resCWS;
    private static final String SPACE = " ";
    
    /**
     * Captured from AppServer when the instance is created. Field initializers run before the
     * constructor body, so the constructor can already read the session language. The same session
     * later supplies the user name for log headers, the user session for scans and the plant used
     * in processCWSNonUniqueStock.
     */
    private Session session = AppServer.getCurrentSession();
    
    /**
     * Creates and stores stock transactions, FIFO value rows and stock definitions, and converts
     * piece values to plant currency; both the unique and the non-unique paths book their incoming
     * and outgoing quantities through it.
     */
    private StockRoomService stockRoomService;
    
    /**
     * Data-access objects for stockrooms, locations, definitions, quantities, reservations and the
     * other records a move loads, creates or updates.
     */
    private IPDStockRoom pdStockRoom;
    private IPDStockRoomLocation pdStockRoomLocation;
    private IPDStockDefinitionPerItem pdStockDefinitionPerItem;
    private IPDStockQuantity pdStockQuantity;
    private IPDStockReservationPerGrade pdStockReservationPerGrade;
    private IPDSupplier pdSupplier;
    private IPDReasonCode pdReasonCode;
    private IPDUniqueItem pdUniqueItem;
    private IPDUniqueItemFixedInfo pdUniqueItemFixedInfo;
    private IPDScan pdScan;
    private IPDStockTransaction pdStockTransaction;    
    private IPDCustomer pdCustomer;
    private IPDStandardLocationPerProduct pdStandardLocationPerProduct;
    private IPDQualityGrade pdQualityGrade;
    private IPDProduct pdProduct;
    private IPDSizeDefinition pdSizeDefinition;
    private IPDReceiveInStockHistory pdReceiveInStockHistory;
    
    /**
     * Subfolder of the application log folder that holds every log this class writes; each entry
     * point creates it on demand before opening its log file, and getOutputFilePath builds its
     * path inside it too.
     */
    public static final String PROCESSED_DIR = "Processes";
    
    /** Total number of items that has not been moved due to different errors */
    private long nrOfErrors;
    
    /** Total number of items that has been moved */
    private long nrItemsMoved;
    
    /** Total number of items to be moved */
    private long nrItemToBeMoved;
   
    
    /**
     * Replaced with a new empty list at the start of each definitive pass of processUniqueStock
     * and filled with every unique item whose move went through its checks; moveStockQuickScan
     * returns this list to its caller.
     */
    private ArrayList receivedUniqueItems;
    
    /**
     * Both bundles use the session's language code lowercased together with the JVM default
     * country, so a language code "NL" on a machine with default country "BE" selects locale
     * nl_BE.
     */
    public MoveStockProcess() throws ServerArchipelException{
        res = ABSResourceBundle.getBundle("ServerMessages_Res",new Locale(session.getCurrentLanguage().getCode().toLowerCase(),Locale.getDefault().getCountry()));
        resCWS = ABSResourceBundle.getBundle("MoveStockWithinStockroomForm_Res",new Locale(session.getCurrentLanguage().getCode().toLowerCase(),Locale.getDefault().getCountry()));
    }
    
    /**
     * Simulate (waide run) of the move prcess.
     * Check is executed for UniqueItems, but it is NOT moved. 
     */
    private boolean writeProcessUniqueStock(ArrayList uiArray,OutputStreamWriter log) throws ServerArchipelException{
         // Reads getRepairsTotal on each item as its check code: 0 is logged with the OK text, 1
         // with the location error text and 2 with the business-unit error text. Any nonzero code
         // adds to nrOfErrors and makes the method return false, which the caller uses to skip the
         // whole definitive move. For example, codes 0 and 1 give one OK line, one error line, one
         // error counted and a false result.
         Iterator it = uiArray.iterator();
         boolean processOk = true;
         UniqueItem uinp = null;
         String msgResult = "";
         long nrItems = 0;
         // Reset here so a test run, which returns right after this check, reports how many items
         // passed; processUniqueStock resets the counter again before a definitive run and counts
         // only items that actually move.
         nrItemToBeMoved = 0;
         
         try{
             while(it.hasNext()){
                 uinp = (UniqueItem) it.next();
                 if (uinp.getRepairsTotal() != 0)
                    {
                        processOk = false;
                        nrOfErrors++;
                    }
                 if (uinp.getRepairsTotal() == 0) {msgResult = res.getString("msgResultOk");}
                 if (uinp.getRepairsTotal() == 1) {msgResult = res.getString("msgResultLocationErr_Unique");}
                 if (uinp.getRepairsTotal() == 2) {msgResult = res.getString("msgResultBUErr");}
                 nrItems ++;
                 if (processOk){nrItemToBeMoved++;}
                 
                 // Only the first 300 items get a log line, padded to 15, 15 and 25 characters for
                 // product, size and primary ID; items beyond that are still checked and counted.
                 if (nrItems <= 300){
                    // Write to log file        
                    log.write(ABSStringUtils.rightPad(uinp.getProduct().getCode(),15,' ') +
                              ABSStringUtils.rightPad(uinp.getSizeDefinition().getCode(),15,' ') +
                              ABSStringUtils.rightPad(uinp.getPrimaryID(),25,' ') +
                              msgResult
                    );
                 }
             }
         }catch(Exception ex){ExceptionHandlerServer.handle(ex);}
         
         return(processOk);         
    }
    
      /**
      * Process moving of unique stock.
      */
    private void processUniqueStock(ProxyCallbackProgressListener proxyPL,long minStockroomID,long maxStockroomID,long minLocationID,long maxLocationID,String minProductCode,String maxProductCode,String minSizeCode,String maxSizeCode,int stockType,int stockGrade,
                                    boolean bStockCustRelated,boolean bStockCustOwned,long stockCustomerNo,
                                    boolean bOverflowLocation,boolean bChangeStockCustRelated,boolean bChangeStockCustOwned,boolean bGeneralStock,long changeCustomerNo,long reasonCodeID,boolean testRun,OutputStreamWriter log) throws ServerArchipelException
    {
         // Non-CWS shortcut: forwards every argument and fixes the CWS-only ones to off, namely no
         // CWS mode, no complete-location move, no item ID list, no target location object, no
         // grade change, neither service flag, and transaction type 93.
         processUniqueStock(proxyPL,minStockroomID,maxStockroomID,minLocationID,maxLocationID,minProductCode,maxProductCode,minSizeCode,maxSizeCode,stockType,stockGrade,
                            bStockCustRelated,bStockCustOwned,stockCustomerNo,
                            bOverflowLocation,bChangeStockCustRelated,bChangeStockCustOwned,bGeneralStock,changeCustomerNo,reasonCodeID,testRun,log,
                            false,false,null,null,false,null,false,false,93L);
    }


    /**
     * Process moving of unique stock, also used by the CWS and quick scan processes.
     */
    public void processUniqueStock(ProxyCallbackProgressListener proxyPL,long minStockroomID,long maxStockroomID,long minLocationID,long maxLocationID,String minProductCode,String maxProductCode,String minSizeCode,String maxSizeCode,int stockType,int stockGrade,
                                   boolean bStockCustRelated,boolean bStockCustOwned,long stockCustomerNoOrID,
                                   boolean bOverflowLocation,boolean bChangeStockCustRelated,boolean bChangeStockCustOwned,boolean bGeneralStock,long changeCustomerNo,long reasonCodeID,boolean testRun,OutputStreamWriter log,
                                   boolean isCWS,boolean moveCompletely,ArrayList uniqueItemsIDs,StockRoomLocation srlTo,boolean changeGrade,QualityGrade newQualityGrade,boolean isFromLocTypeService,boolean isToLocTypeService,long transactionTypeID) throws ServerArchipelException
    {
            // stockType 2 selects non-unique stock only, as the moveStock header labels it, so
            // there is nothing unique to move. Any other value continues, including -1 from the
            // quick-scan path and 1 forced by moveCWSStock.
            if(stockType==2){return;}
            
            // For CWS the value is a customer ID, otherwise a customer number
            long stockCustomerNo = -1;
            long stockRelatedCustomerID = -1;
            // The customer value goes to one of two variables by mode; the other one keeps -1,
            // which is what the queries below receive as their customer argument in that mode.
            if (isCWS) {
                stockRelatedCustomerID = stockCustomerNoOrID;
            }else{
                stockCustomerNo = stockCustomerNoOrID;
            }
            
            ArrayList uiArrayList = null;
            try{
                   // Holds the caller's type for every non-CWS transaction and for every scan; CWS
                   // moves may replace it per item in a local copy, so the scans still carry the
                   // caller's type even when the stock transactions do not.
                   long scanTransactionTypeID = transactionTypeID;
                   // Both counters start at zero for this section; nrOfErrors is left alone here
                   // because the entry points reset it before calling.
                   nrItemsMoved = 0;
                   nrItemToBeMoved = 0;
                    
                   // Check if stockRoom and stockCustomerRelated/Owned has some Reservation for importStockDef
                   // If minStockroom and maxStockroom are different then a warning is shown.
                   if ( 
                        !isCWS &&
                        (minStockroomID!=maxStockroomID
                        || bChangeStockCustOwned
                        || bStockCustOwned
                        )&&
                        pdStockRoom.getReservationForStock(minStockroomID,minProductCode,maxProductCode,minSizeCode,maxSizeCode,stockGrade,bStockCustRelated,bStockCustOwned,stockCustomerNo)
                       )
                   {
                          // Logging the reservation warning does not stop the run. The query only
                          // looks at the first stockroom and is skipped entirely for CWS moves and
                          // for non-CWS moves that stay in one stockroom without any
                          // customer-owned selection or change.
                          log.write(res.getString("msgWarningStockRes"));
                   }   
               
                  // Get coll with products to be checked for moving
                  if (isCWS){
                      // For CWS the items come from the source location only. A complete move
                      // passes a null ID list so every item matching the product, size, grade and
                      // customer filters is taken; otherwise only the listed item IDs are taken.
                      if (moveCompletely){
                           uiArrayList = pdUniqueItem.getInfoForMoveStockWithinStockRoom(minLocationID,minProductCode,maxProductCode,minSizeCode,maxSizeCode,stockGrade,
                                                                                         bStockCustRelated,bStockCustOwned,stockRelatedCustomerID,null,minStockroomID);
                      }else{
                           if (uniqueItemsIDs==null || uniqueItemsIDs.isEmpty()){
                               // With no IDs to move the method leaves before the definitive part,
                               // so receivedUniqueItems is not replaced and no item lines are
                               // logged.
                               return;
                           }else{
                               uiArrayList = pdUniqueItem.getInfoForMoveStockWithinStockRoom(minLocationID,minProductCode,maxProductCode,minSizeCode,maxSizeCode,stockGrade,
                                                                                             bStockCustRelated,bStockCustOwned,stockRelatedCustomerID,uniqueItemsIDs,minStockroomID);
                           }
                      }
                  }else {
                           // Non-CWS selection spans the whole stockroom and location ranges, and
                           // also receives the change flags and target customer number so the
                           // query can take the planned customer change into account.
                           uiArrayList = pdUniqueItem.getUniqueItemForProcessUniqueStock(minStockroomID,maxStockroomID,minLocationID,maxLocationID,minProductCode,maxProductCode,minSizeCode,maxSizeCode,
                                                                                         stockGrade,bStockCustRelated,bStockCustOwned,stockCustomerNo,
                                                                                         bOverflowLocation,bChangeStockCustRelated,bChangeStockCustOwned,changeCustomerNo);
                  }
                  
                  // Defaults to true so CWS runs go straight to the move; their per-item checks
                  // happen inside the loop instead of in a separate check pass.
                  boolean resultProcess = true;
                  // For non CWS do the check.
                  if (!isCWS){
                      // One failing item makes resultProcess false, and the definitive loop below
                      // only runs when it is true, so in non-CWS mode a single failed check stops
                      // every item in the selection from moving.
                      resultProcess = writeProcessUniqueStock(uiArrayList,log);
                  }
                  
                  // A test run only does the check.
                  // For CWS this check is not applied
                  if (!isCWS && testRun){ return; }
                  
                  
                  // Definitive run
                  long moveNewItemTransID = 415L;
                  // Type IDs used only by CWS moves: the 415/416 pair replaces the outgoing type
                  // when the source location is of service type and the 405/406 pair replaces the
                  // incoming type when the target is, each pair chosen by whether the
                  // reservation's grade is a new garment.
                  long moveUsedItemTransID = 416L;
                  long moveToNewItemTransID = 405L;
                  long moveToUsedItemTransID = 406L;
                  Timestamp nowNeg;
                  Timestamp nowPos;
                  nowNeg = new Timestamp(System.currentTimeMillis());
                  // nowPos is one second after nowNeg; outgoing transactions use nowNeg and
                  // incoming ones nowPos, so ordered by time the removal of an item always
                  // precedes its arrival. All items of one run share these two timestamps.
                  nowPos = ABSDateUtils.getDateTimePlusMillis(nowNeg, 1000);
                  
                  long stockTransactionID;
                  UniqueItem ui;
                  
                  /* 
                     To decrese the load with problems with garment barcode
                     we check do we need for one product and one size update StockDefinitionPerItem.
                  */
                  ui = null;
                  
                  // Counted again from zero during the definitive loop, where it rises together
                  // with nrItemsMoved for every item that passes its checks, so for unique stock
                  // both counters end equal.
                  nrItemToBeMoved = 0;
                  
                  // Keys of the previous item for the definition and reservation cache further
                  // down; sdi and srg stay null until the first lookup fills them.
                  long prevProdId = -1;
                  long prevSizeID = -1;
                  long prevQualityGradeID = -1;
                  long prevModification = -1;
                  long prevCustomerID = -1;
                  boolean prevCustomerOwned = false;
                  StockDefinitionPerItem sdi = null;
                  StockReservationPerGrade srg = null;
                  String cwsErrMsg = null;
                  
                  // Starts empty for each definitive run; only items that pass every check are
                  // added, and moveStockQuickScan hands this list back.
                  receivedUniqueItems = new ArrayList<>();
                  
                  if (resultProcess){
                         // CWS runs fill the sub-unit bar because moveCWSStock uses the main bar
                         // to count its sections; non-CWS runs use the main bar. The size is only
                         // set when there is at least one item.
                         if(proxyPL!=null) {
                            if (uiArrayList.isEmpty()==false){
                               if (isCWS){
                                   proxyPL.setNoOfSubunitsBar(uiArrayList.size());
                               }else{
                                   proxyPL.setNoOfUnitsBar(uiArrayList.size());
                               }
                            }
                         }
                        
                         boolean gradeChanged = false;
                         Iterator uiIt = uiArrayList.iterator();

                         StockQuantity sq;

                         // One clock reading for the run; it becomes the transaction date of every
                         // stock transaction written in the loop.
                         long now = System.currentTimeMillis();

                         // Taken once before the loop because the quick-scan branch overwrites
                         // maxLocationID for each item, after which it would no longer be -1.
                         boolean isQuickScan = maxLocationID==-1;

                         while (uiIt.hasNext()){
                                ui = (UniqueItem) uiIt.next();
                                cwsErrMsg = null;
                                gradeChanged = false;

                                // when quick scan receipt
                                if (isQuickScan){
                                    // In quick-scan mode the target location ID is the value of
                                    // the item's getLastDeliveryNoteNumber. The target object is
                                    // rebuilt per item with its used volume read from the
                                    // database, and its stockroom is loaded for the volume check
                                    // and the managing business unit below.
                                    maxLocationID = ui.getLastDeliveryNoteNumber();
                                    srlTo = new StockRoomLocation(maxLocationID);
                                    pdStockRoomLocation.loadInfo(srlTo);
                                    srlTo.setNoOfItemsStocked(pdStockRoomLocation.getUsedVolume(srlTo.getID(),true));

                                    pdStockRoom.loadInfo(srlTo.getStockRoom());
                                }

                                // Reloads the item so the checks and the move work on its current
                                // stored state rather than on what the selection query returned.
                                pdUniqueItem.loadInfo(ui);

                                // These checks only run for complete-location moves. Each failing
                                // check overwrites cwsErrMsg, so when several fail the logged
                                // reason is the last one: volume over location, location over
                                // business unit.
                                if (moveCompletely){
                                    // check BU
                                    if ( !pdStockRoom.isBUServicingStockroom(maxStockroomID,ui.getBusinessUnit().getID()) ){
                                        cwsErrMsg = resCWS.getString("msgWrongBU");
                                    }

                                	// An overflow target skips the standard-location check. The
                                	// check receives the new grade only when a grade change is
                                	// requested, otherwise null.
                                	if ( !bOverflowLocation ) {
                                        boolean b = pdStandardLocationPerProduct.isLocationDefinedAsStandardAndActive(
                                            srlTo.getID(),bStockCustRelated,stockRelatedCustomerID,bStockCustOwned,bGeneralStock,ui,(changeGrade && newQualityGrade != null ? newQualityGrade : null));

                                        if ( !b ) {
                                            cwsErrMsg = resCWS.getString("msgWrongLocation");
                                        }
                                    }
                                }

                                // Runs for every item, not only complete moves. Example: 48 units
                                // already stocked, product volume 3 and location volume 50 gives
                                // 51 > 50, so the item fails with the over-volume text. The
                                // running total raised after each move makes earlier items of the
                                // same run count against later ones.
                                if ( srlTo.getStockRoom().isVolumeCheck() ) {
                                    if (srlTo.getNoOfItemsStocked() + ui.getProduct().getVolumeUnits() > srlTo.getVolume()){
                                            cwsErrMsg = resCWS.getString("msgOverVolume");
                                    }
                                }

                                // Do this process only if there is no error 
                                if (cwsErrMsg==null){
                                    String msgError = res.getString("msgErrDecreaseStockQty");
                                    // Takes the item out of its current stock quantity and returns
                                    // that quantity. When the result is null no outgoing
                                    // transaction or FIFO decrease is written, but the item is
                                    // still relocated and booked in below.
                                    sq = pdStockRoom.decreaseUniqueStock(ui.getID(),isCWS);

                                    long oldStockReservationPerGradeID=-1;
                                    if ( sq != null ) {
                                         oldStockReservationPerGradeID = sq.getStockReservationPerGrade().getID();

                                         if (isCWS){
                                             long scanTransTypeID = scanTransactionTypeID;
                                             // From a service-type location the outgoing type
                                             // follows the grade of the source reservation: 415
                                             // for a new garment, 416 otherwise. Without that flag
                                             // the caller's type stays.
                                             if (isFromLocTypeService){
                                                 // Obtain TransactionType ID
                                                 StockReservationPerGrade theSrg = new StockReservationPerGrade(sq.getStockReservationPerGrade().getID());
                                                 pdStockReservationPerGrade.loadInfo(theSrg);
                                                 pdQualityGrade.loadInfo(theSrg.getQualityGrade());

                                                 if (theSrg.getQualityGrade().isNewGarment()){
                                                     scanTransTypeID = moveNewItemTransID;
                                                 }else{
                                                     scanTransTypeID = moveUsedItemTransID;
                                                 }
                                             }

                                             // Books a quantity of -1 for this item at nowNeg
                                             // against the source reservation, with the source and
                                             // target location IDs; updateStockTransaction then
                                             // writes the chosen type and reservation onto the
                                             // returned transaction.
                                             stockTransactionID = stockRoomService.createOrStoreStockTransaction(sq.getStockReservationPerGrade().getID(),reasonCodeID,-1,true,scanTransTypeID,false,new java.sql.Date(now),nowNeg,minLocationID,maxLocationID,0,0,null,0,0.0,ui.getID(), -1, "");
                                             pdStockTransaction.updateStockTransaction(stockTransactionID,scanTransTypeID,sq.getStockReservationPerGrade().getID());
                                         }else{
                                             stockTransactionID = stockRoomService.createOrStoreStockTransaction(sq.getStockReservationPerGrade().getID(),reasonCodeID,-1,true,scanTransactionTypeID,false,new java.sql.Date(now),nowNeg,minLocationID,maxLocationID,0,0,null,0,0.0,ui.getID(), -1, "");
                                             pdStockTransaction.updateStockTransaction(stockTransactionID,scanTransactionTypeID,sq.getStockReservationPerGrade().getID());
                                         }

                                         // The outgoing FIFO value decrease is only written for
                                         // non-CWS moves on installations with the FIFO valuation
                                         // module, always for one piece.
                                         if (!isCWS && stockRoomService.hasModuleFifoValuation()){
                                             stockRoomService.decreaseStockValueFifo(sq.getStockReservationPerGrade(),1,4,null,null,System.currentTimeMillis());
                                         }
                                    }
                                    
                                    msgError = res.getString("msgErrUpdateLocation");

                                    UniqueItemFixedInfo uif = ui.getUniqueItemFixedInfo();
                                    pdUniqueItemFixedInfo.loadInfo(uif);
                                    
                                    long oldQualityGradeID = uif.getQualityGrade() != null ? uif.getQualityGrade().getID() : -1;
                                    
                                    // The grade changes only in CWS mode, when a change is
                                    // requested and the new grade differs from the current one or
                                    // the item has none. The changed grade is also what the target
                                    // reservation lookup below uses.
                                    if (isCWS && changeGrade && newQualityGrade != null && (uif.getQualityGrade() == null || newQualityGrade.getID() != uif.getQualityGrade().getID())){
                                        uif.setQualityGrade(newQualityGrade);
                                        gradeChanged = true;
                                    }
                                    
                                    // The item's location becomes the target; in quick-scan mode
                                    // this is the per-item location taken from the item itself.
                                    uif.setStockRoomLocation(new StockRoomLocation(maxLocationID));
                                    pdUniqueItemFixedInfo.store(uif);

                                    // Reload
                                    pdUniqueItem.loadInfo(ui);

                                    boolean bStore = false;

                                    // General stock clears the customer link and ownership in
                                    // every mode. Otherwise non-CWS moves may set a new owner or
                                    // related customer from the change flags, while CWS moves keep
                                    // the item's customer as it is.
                                    if (bGeneralStock){
                                        pdUniqueItem.loadInfo(ui);
                                        ui.setRelatedCustomer(null);
                                        ui.setCustomerOwned(false);
                                        bStore = true;
                                    }else if (!isCWS){
                                        if (bChangeStockCustRelated || bChangeStockCustOwned){
                                            ui.setCustomerOwned(bChangeStockCustOwned);
                                            ui.setRelatedCustomer(new Customer(changeCustomerNo));
                                            bStore = true;
                                        }
                                    }

                                    // Reload StockRoom and set managed by BU_ID
                                    StockRoom toStockRoom = srlTo.getStockRoom();
                                    // The target stockroom is reloaded so its managing business
                                    // unit is current; an item whose business unit differs is
                                    // moved to that unit.
                                    pdStockRoom.load(toStockRoom);

                                    if (toStockRoom.getManagedByBU() != null){
                                        if (ui.getBusinessUnit().getID() != toStockRoom.getManagedByBU().getID()){
                                                ui.setBusinessUnit(toStockRoom.getManagedByBU());
                                                bStore = true;
                                        }
                                    }

                                    // All item changes are written in one store, and only when at
                                    // least one field actually changed.
                                    if (bStore) {pdUniqueItem.store(ui);}

                                    // Check do we need to store in StockDefinition and StockReservationPerGrade       
                                    long hasModification = ui.getAllUniqueItemModifications() == null ? 0 : 1;
                                    // StockDefinitionPerItem and StockReservationPerGrade are
                                    // resolved only when product, size, grade, related customer,
                                    // ownership or the has-modification flag differs from the
                                    // previous item.
                                    // Otherwise sdi and srg are reused. The saving depends on the
                                    // item list coming back grouped by these keys; an unsorted
                                    // list just triggers more lookups.
                                    if ( (prevProdId != ui.getProduct().getID())
                                          || (prevSizeID != ui.getSizeDefinition().getID())
                                          || (prevQualityGradeID != uif.getQualityGrade().getID())
                                          || (prevModification != hasModification)
                                          || (prevCustomerID != (ui.getRelatedCustomer()==null?-1:ui.getRelatedCustomer().getID()))
                                          || (prevCustomerOwned != ui.isCustomerOwned())
                                       )
                                    {
                                        // The cache keys are updated before the lookup, so the
                                        // following items with the same keys reuse sdi and srg as
                                        // they stand after this block.
                                        prevProdId = ui.getProduct().getID();
                                        prevSizeID = ui.getSizeDefinition().getID();
                                        prevQualityGradeID = uif.getQualityGrade().getID();
                                        prevModification = hasModification;
                                        prevCustomerID = (ui.getRelatedCustomer()==null?-1:ui.getRelatedCustomer().getID());
                                        prevCustomerOwned = ui.isCustomerOwned();

                                        try {
                                            sdi = new StockDefinitionPerItem();
                                            // The definition is built for the target stockroom and
                                            // keyed by product, size, related customer and
                                            // ownership, the same keys used to fetch it when it
                                            // already exists.
                                            sdi.setStockRoom(new StockRoom(maxStockroomID));
                                            sdi.setProduct(ui.getProduct());
                                            sdi.setSizeDefinition(ui.getSizeDefinition());
                                            sdi.setCustomer(ui.getRelatedCustomer());
                                            sdi.setCustomerOwned(ui.isCustomerOwned());

                                            // These maximum quantities only take effect when the
                                            // definition is created; when it exists, the catch
                                            // below replaces sdi with the stored one.
                                            sdi.setMaxQtyNew(999L);
                                            sdi.setMaxQtyUsed(999L);

                                            // Load default Supplier
                                            if (!isCWS){
                                                // Non-CWS runs reload the product so its supplier is
                                                // current; CWS runs use the supplier the product
                                                // object already holds.
                                                pdProduct.loadInfo(ui.getProduct());
                                            }

                                            sdi.setDefaultSupplier(ui.getProduct().getSupplier());

                                            // Insert in case do not exists
                                            try{
                                                // Create-or-fetch: any exception from create is
                                                // taken to mean the row exists, and the stored
                                                // definition is then fetched by the same keys.
                                                pdStockDefinitionPerItem.create(sdi,false);
                                            }catch(Exception eExists){
                                                // Get correct ID in case do exists
                                                sdi = pdStockDefinitionPerItem.getStockDefinitionPerItem(maxStockroomID,
                                                                    ui.getProduct().getID(),ui.getSizeDefinition().getID(),
                                                                    ui.isCustomerOwned(),
                                                                    (ui.getRelatedCustomer()==null?-1:ui.getRelatedCustomer().getID()));

                                                if (!isCWS){
                                                    pdProduct.loadInfo(ui.getProduct());
                                                }

                                                sdi.setDefaultSupplier(ui.getProduct().getSupplier());
                                            }

                                            // Same create-or-fetch for the reservation, keyed by
                                            // the definition and the item's grade, which is the
                                            // new grade when it was changed above.
                                            srg = new StockReservationPerGrade();

                                            // Insert in case do not exists
                                            try{
                                                srg.setStockDefinitionPerItem(sdi);
                                                srg.setQualityGrade(uif.getQualityGrade());

                                                pdStockReservationPerGrade.create(srg,false);
                                            }catch(Exception eNotExists){
                                                // Get correct ID in case do exists
                                                srg = (StockReservationPerGrade) pdStockReservationPerGrade.getStockReservationPerGrade(
                                                                                        maxStockroomID,ui.getProduct().getID(),
                                                                                        ui.getSizeDefinition().getID(),
                                                                                        ui.isCustomerOwned(),
                                                                                        (ui.getRelatedCustomer()==null?-1:ui.getRelatedCustomer().getID()),
                                                                                        uif.getQualityGrade().getID()
                                                );
                                            }
                                        }catch(Exception e){
                                             // A failure in the lookup is only logged; the item
                                             // continues through the rest of the move.
                                             ExceptionHandlerServer.handleWithLogOnly(e,e.getMessage());
                                        }
                                    }


                                    // Add valuation with TYPE_IN
                                    if (srg != null) {
                                        // Log when the stockQuantity has another stockRoom than its reservation
                                        String wrongStockMsg = pdStockQuantity.checkStockroomForSQ(srg.getID());
                                        if (wrongStockMsg != null){
                                            ExceptionHandlerServer.addToLogOnly("WrongStockRoom for SRG: " + srg.getID() + "\n" + wrongStockMsg);
                                        }

                                        if (!isCWS){
                                            // Non-CWS moves book +1 into the target reservation at
                                            // nowPos with the caller's type.
                                            stockTransactionID = stockRoomService.createOrStoreStockTransaction(srg.getID(),reasonCodeID,1,true,scanTransactionTypeID,false,new java.sql.Date(now),nowPos,minLocationID,maxLocationID,0,0,null,0,0.0,ui.getID(), -1, "");
                                            pdStockTransaction.updateStockTransaction(stockTransactionID,scanTransactionTypeID,srg.getID());   

                                            if (stockRoomService.hasModuleFifoValuation()){
                                                    // With FIFO valuation a one-piece value row is added
                                                    // for the target reservation. Its piece value comes
                                                    // from the target definition and is converted from
                                                    // the default supplier's currency to plant currency;
                                                    // origin 4 matches the value passed for the outgoing
                                                    // decrease.
                                                    StockValueFifo svf = new StockValueFifo();
                                                    svf.setStockReservationPerGrade(srg);
                                                    svf.setTransactionDate(new java.sql.Date(System.currentTimeMillis()));
                                                    svf.setTransactionType(1);
                                                    svf.setOrigin(4);
                                                    pdSupplier.loadInfo(sdi.getDefaultSupplier());
                                                    svf.setPieceValue(stockRoomService.convertToPlantCurrency(stockRoomService.getPieceValue(sdi),sdi.getDefaultSupplier().getCurrency()));
                                                    svf.setQuantity(1);
                                                    svf.setQtyActualStock(1);
                                                    stockRoomService.createOrStoreStockValueFifo(svf);
                                            }
                                        }

                                        if (isCWS){
                                            // CWS moves book their incoming +1 here; into a
                                            // service-type location the type follows the target
                                            // grade, 405 for a new garment and 406 otherwise.
                                            long transTypeID = transactionTypeID;
                                            if (isToLocTypeService){
                                                pdQualityGrade.loadInfo(srg.getQualityGrade());
                                                if (srg.getQualityGrade().isNewGarment()){
                                                    transTypeID = moveToNewItemTransID;
                                                }else{
                                                    transTypeID = moveToUsedItemTransID;
                                                }
                                            }

                                            stockTransactionID = stockRoomService.createOrStoreStockTransaction(srg.getID(),reasonCodeID,1,true,transTypeID,false,new java.sql.Date(now),nowPos,minLocationID,maxLocationID,0,0,null,0,0.0,ui.getID(), -1, "");
                                            pdStockTransaction.updateStockTransaction(stockTransactionID,transTypeID,srg.getID());
                                        }

                                        // Insert in case do not exists stockQuantity or update in case do exists
                                         StockQuantity sqNew = new StockQuantity();
                                         sqNew.setStockReservationPerGrade(srg);           
                                         sqNew.setStockRoomLocation(new StockRoomLocation(maxLocationID));

                                         try {
                                             pdStockQuantity.loadInfo(sqNew,false);

                                             if ( ui.getAllUniqueItemModifications() != null ) {
                                                 sqNew.setQtyUniqueWithModifications(sqNew.getQtyUniqueWithModifications()+1);
                                             } else {
                                                 sqNew.setQtyUnique(sqNew.getQtyUnique()+1);
                                             }

                                             pdStockQuantity.store(sqNew,false);
                                         } catch ( Exception eNotExists ) {
                                             if ( ui.getAllUniqueItemModifications() != null ) {
                                                 sqNew.setQtyUniqueWithModifications(1);
                                             } else {
                                                 sqNew.setQtyUnique(1);
                                             }

                                             pdStockQuantity.create(sqNew);
                                         }
                                    }

                                     // Scan
                                    Scan scan = ui.makeScan(session.toUserSession(),scanTransactionTypeID);
                                    scan.setReasonCode(new ReasonCode(reasonCodeID));
                                    scan.setCustomerLink(null);
                                    scan.setWearerEmploymentLink(null);
                                    scan.setDistributionPointLink(null);

                                    // Copy somme fields from UI.
                                    scan.setStatus(ui.getStatus());
                                    scan.setStay(ui.getStay());
                                    scan.setIssueDate(null);
                                    scan.setRoute(null);
                                    scan.setCustomerOwned(ui.isCustomerOwned());

                                    // A scan with the same timestamp may already exist
                                    try{
                                            String errorMsg = res.getString("msgScanExists") + " " + scan.getPrimaryID() + ", " + res.getString("msgTimestamp") + " " + scan.getScanTimestamp();

                                            // A failed scan create is handled and its message is
                                            // shown on the item's log line, but the stock has
                                            // already moved, so the item is still counted and
                                            // added to receivedUniqueItems below.
                                            pdScan.create(scan,false);
                                       }catch(Exception e){
                                           ExceptionHandlerServer.handle(e);
                                           cwsErrMsg = resCWS.getString("msgScanExists") + " " + scan.getPrimaryID() + ", " + resCWS.getString("msgTimestamp") + " " + scan.getScanTimestamp();
                                       }

                                       // Both counters rise together, so for unique stock they end
                                       // equal.
                                       nrItemsMoved++;
                                       nrItemToBeMoved++;

                                       // Update quantity
                                       srlTo.setNoOfItemsStocked(srlTo.getNoOfItemsStocked() + ui.getProduct().getVolumeUnits());
                                       pdQualityGrade.load(ui.getUniqueItemFixedInfo().getQualityGrade());

                                       receivedUniqueItems.add(ui);
                                }else{
                                   // Items that failed a check are not touched at all; they only
                                   // raise the error count and get an error log line.
                                   nrOfErrors++;
                                }

                                // CWS items only carry IDs for product and size, so they are
                                // loaded here to put their codes on the log line.
                                if (isCWS){
                                    pdProduct.loadInfo(ui.getProduct());
                                    pdSizeDefinition.load(ui.getSizeDefinition());
                                }

                                // Every item gets a line and a progress step, whether it moved or
                                // not.
                                writeUniqueItemToLog(log,ui,cwsErrMsg,gradeChanged);                        
                                if (proxyPL!=null){
                                    if (isCWS){
                                        proxyPL.incrementSubUnitsBar();
                                    }else{
                                        proxyPL.incrementBar();
                                    }
                                }

                         }// while
                   }
            }catch(ServerArchipelException | IOException ex){
                ExceptionHandlerServer.handle(ex);
            }
    }
    
   /**
    * Simulate (waide run) of the move prcess.
    * Check is executed for NonUniqueItems, but it is NOT moved. 
    */
  private boolean writeProcessNonUniqueStock(long minStockroomID,long maxStockroomID,long maxLocationID,boolean bChangeStockCustRelated,boolean bChangeStockCustOwned,boolean bGeneralStock,long changeCustomerNo,ArrayList uiArray,OutputStreamWriter log) throws ServerArchipelException{
       // Each element is a product and size definition from the non-unique selection. A target
       // location that is not valid for it counts an error and fails the whole check; the
       // reservation and multiple-location texts are warnings only and leave processOk unchanged.
       // Every row is logged, with no line limit.
       Iterator it = uiArray.iterator();
       boolean processOk = true;
       StockDefinitionPerItem sdi = null;
       String msgResult = "";
       
       nrItemToBeMoved = 0;
       
       try{
           while(it.hasNext()){
               sdi = (StockDefinitionPerItem) it.next();
               msgResult = res.getString("msgResultOk");
               
               // bChangeStockCustOwned only for unique stock
               if (!pdStockRoom.isValidLocation(sdi.getProduct().getID(),sdi.getSizeDefinition().getID(),
                                               maxLocationID,
                                               bChangeStockCustRelated,changeCustomerNo))
               {
                    // Ownership changes are not checked here; only the related-customer change
                    // reaches the location check.
                    msgResult = res.getString("msgResultLocationErr_NonUnique");
                    nrOfErrors++;
                    processOk = false;
               }else{
                     // When a warning applies, the reservation warning takes priority; the
                     // multiple-location warning is only checked when the stockrooms differ and
                     // the row has no used-quantity maximum.
                     if ( (minStockroomID != maxStockroomID) || bChangeStockCustRelated || bChangeStockCustOwned || bGeneralStock)
                     {
                         if (sdi.getMaxQtyUsed() > 0){
                            msgResult = res.getString("msgWarningStockRes");
                         }else{
                            if (minStockroomID != maxStockroomID){
                                if ( pdStockRoom.isStoredInMultipleLocation(sdi.getProduct().getID(),sdi.getSizeDefinition().getID()) ){
                                   msgResult = res.getString("msgWarningStockMultipleLoc");
                                }
                            }
                         }
                     }
               }    
               
               log.write(ABSStringUtils.rightPad(sdi.getProduct().getCode(),15,' ') +
                         ABSStringUtils.rightPad(sdi.getSizeDefinition().getCode(),15,' ') +
                         ABSStringUtils.rightPad(String.valueOf(sdi.getMaxQtyNew()),10,' ') +
                         msgResult
               );
               
               if (processOk){
                   // Sums the new-stock quantity of passing rows; rows of 10, 5 and 2 give 17 to
                   // be moved.
                   nrItemToBeMoved += sdi.getMaxQtyNew();
               }
           }
       }catch(Exception ex){ExceptionHandlerServer.handle(ex);}
       
       return(processOk);         
  }
  
  /**
  * Process moving of non-unique stock.
  */
 public void processNonUniqueStock(ProxyCallbackProgressListener proxyPL,long minStockroomID,long maxStockroomID,long minLocationID,long maxLocationID,String minProductCode,String maxProductCode,String minSizeCode,String maxSizeCode,int stockType,int stockGrade,
                                   boolean bStockCustRelated,boolean bStockCustOwned,long stockCustomerNo,boolean bOverflowLocation,boolean bChangeStockCustRelated,boolean bChangeStockCustOwned,boolean bGeneralStock,long changeCustomerNo,long reasonCodeID,boolean testRun,OutputStreamWriter log) throws ServerArchipelException
    {
        //Check if setting of STORENONUNIQUEPERLOCATION
        boolean isStoreNonUniqueQtyPerLocationMin = false;
        boolean isStoreNonUniqueQtyPerLocationMax = false;
        // Reads the plant of each stockroom through its managing business unit and that plant's
        // per-location setting. The source setting decides where quantities are read, the target
        // setting where they are written. On failure both settings stay false and the error is
        // only logged.
        long plantIdMin = -1;
        long plantIdMax = -1;
        
        try{
            SelectionCriteria sc = new SelectionCriteria();
            String sql = " SELECT  P.PLANT_ID " +
                                " FROM STOCKROOM S, BUSINESSUNIT BU, PLANT P " +
                                " WHERE S.MANAGEDBYBU_ID = BU.BUSINESSUNIT_ID " +
                                " AND P.PLANT_ID = BU.PLANT_ID ";
            sc.addCondition("S.STOCKROOM_ID", SelectionCriteria.EQUAL, minStockroomID, SelectionCriteria.AND);
            plantIdMin = ABSNumberUtils.toLong(pdStockRoom.selectOneColumnGeneric(sql,sc),-1);
            isStoreNonUniqueQtyPerLocationMin = AppServer.getInstance().getBooleanSettingValue(new Plant(plantIdMin),"STORENONUNIQUEPERLOCATION");
            // A fresh criteria object so the second query has only the target stockroom condition
            // and not both.
            sc = new SelectionCriteria();
            
            sc.addCondition("S.STOCKROOM_ID", SelectionCriteria.EQUAL, maxStockroomID, SelectionCriteria.AND);
            plantIdMax = ABSNumberUtils.toLong(pdStockRoom.selectOneColumnGeneric(sql,sc),-1);
            isStoreNonUniqueQtyPerLocationMax = AppServer.getInstance().getBooleanSettingValue(new Plant(plantIdMax),"STORENONUNIQUEPERLOCATION");
        }catch(Exception ex){
            ExceptionHandlerServer.handleWithLogOnly(ex,"");
            
        }
        
        
        // Same scheme as the unique path: outgoing at nowNeg, incoming one second later at nowPos,
        // and one transaction date for the run.
        long time = System.currentTimeMillis();
        Timestamp nowNeg = new Timestamp(System.currentTimeMillis());
        Timestamp nowPos = ABSDateUtils.getDateTimePlusMillis(nowNeg, 1000);
        // stockType 1 selects unique stock only; the return comes after the setting lookup, so
        // that lookup runs in every case.
        if(stockType==1){return;}
        
        ArrayList arrayResult = null;
        try{
               arrayResult = pdStockRoom.getProductsForProcessNonUniqueStock(minStockroomID,maxStockroomID,minLocationID,maxLocationID,minProductCode,maxProductCode,minSizeCode,maxSizeCode,
                                                                      stockGrade,bStockCustRelated,bStockCustOwned,stockCustomerNo,
                                                                      bOverflowLocation,bChangeStockCustRelated,bChangeStockCustOwned,changeCustomerNo,isStoreNonUniqueQtyPerLocationMin);
               
               // result from the check process
               boolean resultProcess = writeProcessNonUniqueStock(minStockroomID,maxStockroomID,maxLocationID,bChangeStockCustRelated,bChangeStockCustOwned,bGeneralStock,changeCustomerNo,arrayResult,log);
               
               // resultProcess==false - Error in check process.
               if (!resultProcess){return;}
               
               // If just processing it was enough
               if (testRun){return;}
               
               // Fetches the reservations to move, using the same filters as the product query
               // above, so each moved reservation belongs to a checked product and size.
               ArrayList srgArray = pdStockRoom.getStockResForProcessNonUniqueStock( minStockroomID,maxStockroomID,minLocationID,maxLocationID,minProductCode,maxProductCode,
                                                                               minSizeCode,maxSizeCode,
                                                                               stockGrade,bStockCustRelated,bStockCustOwned,stockCustomerNo,
                                                                               bOverflowLocation,bChangeStockCustRelated,bChangeStockCustOwned,
                                                                               changeCustomerNo,isStoreNonUniqueQtyPerLocationMin);
               
               // The moved count is set to the checked total before the loop; failures inside the
               // loop are handled there and leave it unchanged, while a failure reaching the outer
               // catch resets it to 0.
               nrItemsMoved = nrItemToBeMoved;
               
               StockQuantity sq = null;
               StockDefinitionPerItem sdi;
               StockReservationPerGrade srg;
               StockReservationPerGrade srgNew;
               Iterator it = srgArray.iterator();
               long m_nonUnique;
               long stockTransactionID;
               
               // Check return after check but before move
               if (srgArray.isEmpty() == false){
                   proxyPL.setNoOfUnitsBar(srgArray.size());   
               }
               
               while (it.hasNext()){
                  srg = (StockReservationPerGrade) it.next();
                  
                  sdi = srg.getStockDefinitionPerItem();
                  
                  try{
                        // A failed load is handled and the reservation is still processed with
                        // whatever it holds.
                        pdStockReservationPerGrade.loadInfo(srg);
                        pdStockDefinitionPerItem.loadInfo(sdi);
                  }catch(Exception e){
                      ExceptionHandlerServer.handle(e);
                  }
                  
                  // With the per-location setting at the source the quantity comes from the
                  // reservation's quantity on stock, otherwise from its non-unique quantity.
                  m_nonUnique = (isStoreNonUniqueQtyPerLocationMin ? srg.getQtyOnStock() : srg.getQtyNonUnique());
                  
                  if ( (minStockroomID == maxStockroomID) && !bChangeStockCustRelated && !bChangeStockCustOwned && !bGeneralStock && !isStoreNonUniqueQtyPerLocationMax) // when the stockrooms differ the quantity in the destination StockRoom has to be updated too
                  {
                      // This branch only moves the row within one stockroom: old location rows go
                      // and a target row is made to exist, with no stock transaction or FIFO
                      // entry, since the quantity stays on the same reservation.
                      pdStockQuantity.deleteOldLocationFromStock(minLocationID,srg.getID(),isStoreNonUniqueQtyPerLocationMin);
                      
                      sq = new StockQuantity();
                      sq.setStockReservationPerGrade(srg);
                      sq.setStockRoomLocation(new StockRoomLocation(maxLocationID));
                      try {
                          // Insert in case of not exists 
                          pdStockQuantity.load(sq);
                      } catch (Exception e) { 
                          try {
                              pdStockQuantity.create(sq);
                          } catch (Exception ex) {
                              ExceptionHandlerServer.handleWithLogOnly(ex,ex.getMessage());
                          }
                      } 
                  } else {
                      // 1-Set old location qty to 0
                      try {
                           sq = new StockQuantity();
                           sq.setStockReservationPerGrade(srg);
                           sq.setStockRoomLocation(new StockRoomLocation(minLocationID));
                           pdStockQuantity.load(sq);
                           
                          // The source reservation is emptied of its non-unique quantity; the
                          // quantity is rebooked on the target reservation in step 3.
                          srg.setQtyNonUnique(0);
                          srg.setQtyUniqueWithModifReserved(0);
                          
                          pdStockReservationPerGrade.store(srg);
                            // With the per-location setting at the source the quantity also lives
                            // on the location row, so that row is emptied too before old location
                            // rows are deleted.
                            if(isStoreNonUniqueQtyPerLocationMin){
                                sq.setQtyNonUnique(0);
                                pdStockQuantity.storeInfo(sq);
                            }

                          pdStockQuantity.deleteOldLocationFromStock(minLocationID,srg.getID(),isStoreNonUniqueQtyPerLocationMin);
                      } catch ( Exception e ) {
                          ExceptionHandlerServer.handle(e);
                      }

                      // 2-Register transaction in old (from) stockroom

                      long transactionTypeID = 93L;
                      // The whole quantity leaves the source reservation as one negative
                      // transaction of type 93 at nowNeg.
                      stockTransactionID = stockRoomService.createOrStoreStockTransaction(srg.getID(),reasonCodeID,-1*m_nonUnique,false,transactionTypeID,false,new java.sql.Date(time),nowNeg,minLocationID,maxLocationID,-1,"");
                      pdStockTransaction.updateStockTransaction(stockTransactionID,transactionTypeID,srg.getID());

                      if (stockRoomService.hasModuleFifoValuation()){
                          // The FIFO decrease covers the same quantity with origin 4.
                          stockRoomService.decreaseStockValueFifo(srg,m_nonUnique,4, null, null, System.currentTimeMillis());
                      }                      
                      
                      // 3-Get StockDef in new Stockroom and update
                      try{
                           // It is possible that Supplier is null. For product the column SUPPLIER is nullable.
                           long newSdpiID = stockRoomService.createOrGetStockDefinitionPerItem(maxStockroomID,sdi.getProduct().getID(),sdi.getSizeDefinition().getID(),
                                                                    // If move from/to same StockRoom and to change owns
                                                                    changeCustomerNo,bChangeStockCustOwned,true,(sdi.getProduct().getSupplier()!=null?sdi.getProduct().getSupplier().getID():-1));

                           StockDefinitionPerItem newSDI = new StockDefinitionPerItem(newSdpiID);
                           pdStockDefinitionPerItem.load(newSDI);

                           // Create or get the reservation in the new stockroom
                            srgNew = new StockReservationPerGrade();
                         
                            try{
                                srgNew.setStockDefinitionPerItem(newSDI);
                                srgNew.setQualityGrade(srg.getQualityGrade());
                                
                                // With non unique quantity per location the quantity is not kept in the SRG.
                                srgNew.setQtyNonUnique((isStoreNonUniqueQtyPerLocationMax ? 0 : m_nonUnique));
                              
                                // A new target reservation holds the moved quantity itself, or 0
                                // when the target plant keeps non-unique stock per location.
                                pdStockReservationPerGrade.create(srgNew);
                            }catch(Exception eNotExists){
                                srgNew = (StockReservationPerGrade) pdStockReservationPerGrade.getStockReservationPerGrade(newSDI.getID(),srg.getQualityGrade().getID());                                
                                
                                // When the reservation exists its quantity is added to: 5 already
                                // there plus 3 moved gives 8, or stays 0 with the per-location
                                // setting.
                                srgNew.setQtyNonUnique((isStoreNonUniqueQtyPerLocationMax ? 0 : m_nonUnique + srgNew.getQtyNonUnique()));
                                pdStockReservationPerGrade.store(srgNew);
                                
                            }
                                      
                        // Update StockQuantity with new Stock Reservation and create Stock Qty
                        sq = new StockQuantity();
                        sq.setStockReservationPerGrade(srgNew);
                        sq.setStockRoomLocation(new StockRoomLocation(maxLocationID));
                        try{
                             pdStockQuantity.loadInfo(sq);
                             // With the per-location setting at the target the location row holds
                             // the quantity, for example 2 plus 3 moved gives 5; otherwise the row
                             // is kept at 0 because the quantity sits on the reservation.
                             sq.setQtyNonUnique(isStoreNonUniqueQtyPerLocationMax ? sq.getQtyNonUnique() + m_nonUnique : 0);
                             pdStockQuantity.store(sq);
                        }catch(Exception eNotExists){
                             sq.setQtyNonUnique(isStoreNonUniqueQtyPerLocationMax ? sq.getQtyNonUnique() + m_nonUnique : 0);
                             pdStockQuantity.create(sq);
                        }    

                        // register transaction in new (to) stockroom
                        stockTransactionID = stockRoomService.createOrStoreStockTransaction(srgNew.getID(),reasonCodeID,m_nonUnique,false,transactionTypeID,false,new java.sql.Date(time),nowPos,minLocationID,maxLocationID,-1,"");
                        // The matching positive transaction at nowPos is linked to the target
                        // reservation, so source and target transactions cancel out across the
                        // move.
                        pdStockTransaction.updateStockTransaction(stockTransactionID,transactionTypeID,srgNew.getID());
                                        
                        if (stockRoomService.hasModuleFifoValuation()){
                               // The incoming FIFO row carries the moved quantity, valued from the
                               // target definition's supplier and converted to plant currency.
                               StockValueFifo svf = new StockValueFifo();
                               svf.setStockReservationPerGrade(srgNew);
                               svf.setTransactionDate(new java.sql.Date(System.currentTimeMillis()));
                               svf.setTransactionType(1);
                               svf.setOrigin(4);
                               pdSupplier.loadInfo(newSDI.getDefaultSupplier());
                               svf.setPieceValue(stockRoomService.convertToPlantCurrency(stockRoomService.getPieceValue(newSDI),newSDI.getDefaultSupplier().getCurrency()));
                               svf.setQuantity(m_nonUnique);
                               svf.setQtyActualStock(m_nonUnique);
                               stockRoomService.createOrStoreStockValueFifo(svf);
                        }     
                    }catch(Exception e){
                        ExceptionHandlerServer.handle(e);
                    }                   
                }// else
                
                // One progress step per reservation, in either branch.
                proxyPL.incrementBar();
            }// while
        }catch(Exception ex){
             // Any failure outside the per-reservation handlers marks the whole planned quantity
             // as errors.
             nrItemsMoved = 0;
             nrOfErrors = nrItemToBeMoved;
             ExceptionHandlerServer.handle(ex);
        }
    }
    
   /**
    * Moves unique and non unique stock between stockrooms and locations
    * and writes the result of the process in a log file.
    */
   public void moveStock(CallbackObject progress,
                         long minStockroomID,long maxStockroomID,long minLocationID,long maxLocationID,
                         String minProductCode,String maxProductCode,String minSizeCode,String maxSizeCode,
                         int stockType, int stockGrade,
                         boolean bStockCustRelated,boolean bStockCustOwned,long stockCustomerNo,
                         boolean bOverflowLocation,boolean bChangeStockCustRelated,boolean bChangeStockCustOwned,boolean bGeneralStock,long changeCustomerNo,long reasonCodeID,
                         boolean testRun)
                         throws ServerArchipelException
   {          
            OutputStreamWriter log = null;
            // Wraps the caller's callback so progress, messages and the end of the process are
            // reported through one object.
            ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(progress);
            int nrRecords = 0;
            
            try{
                 proxyPL.startProcess();
                 
                 // create path
                 File processedDir = new File( ABSFolders.getInstance().getLogFolder()+File.separatorChar+PROCESSED_DIR );
                 
                 // A missing folder is created; if that fails the generic exception reaches the
                 // last catch, and the finally still ends the process.
                 if(processedDir.exists()&&processedDir.isDirectory()){
                     // do nothing
                 }else{
                     boolean folderCreated = processedDir.mkdirs();
                     
                     if(!folderCreated) {
                         throw new Exception("Failed to create file!");
                     }
                 }
                  
                 // Create log file
                 String path2 = ABSFolders.getInstance().getLogFolder()+File.separatorChar+PROCESSED_DIR+
                                File.separatorChar+"MoveStockLog_"+ABSStringUtils.getTimestampToString(new Timestamp(System.currentTimeMillis()))+".txt";

                 // Each write becomes one CRLF-terminated line, is echoed as the progress message
                 // and is flushed at once, so the file keeps every line written before a failure.
                 log = new FileEncodingWriter(path2){
                     @Override
                     public void write(String str) throws IOException {
                         super.write(str);
                         super.write("\r\n");
                         proxyPL.setMessage(str);
                         flush();
                     }
                 };  
                 
                 StockRoom srFrom = new StockRoom(minStockroomID);
                 StockRoomLocation srlFrom = new StockRoomLocation(minLocationID);
                 StockRoom srTo = new StockRoom(maxStockroomID);
                 StockRoomLocation srlTo = new StockRoomLocation(maxLocationID);
                 ReasonCode rc = new ReasonCode(reasonCodeID);
                 
                 try{
                       // Loads the display data for the header; a failure is handled and the
                       // header is written from whatever was loaded.
                       pdStockRoom.loadInfo(srFrom);
                       pdStockRoomLocation.loadInfo(srlFrom);
                       pdStockRoom.loadInfo(srTo);
                       pdStockRoomLocation.loadInfo(srlTo);
                       pdReasonCode.loadInfo(rc);
                 }catch(Exception e){
                     ExceptionHandlerServer.handle(e);
                 }
                 
                 // Start log
                 
                 log.write(ABSStringUtils.rightPad(res.getString("msgMoveStock")+":",20,' ') + (testRun?res.getString("msgSPTest"):res.getString("msgSPDefinitive")));
                 log.write(ABSStringUtils.rightPad(res.getString("msgSPDateTime")+":",20,' ') + new Timestamp(System.currentTimeMillis()));
                 log.write(ABSStringUtils.rightPad(res.getString("msgSPUser")+":",20,' ') + session.getSysUserProfile().getName());
                
                 log.write(ABSStringUtils.rightPad(res.getString("msgFromStockRoom")+":",20,' ') + srFrom.getCode() + " " + srFrom.getName());
                 log.write(ABSStringUtils.rightPad(res.getString("msgFromLocation")+":",20,' ') + srlFrom.getRowCode() + " " + srlFrom.getLocationCode() + " " + srlFrom.getID());
                 log.write(ABSStringUtils.rightPad(res.getString("msgFromProduct")+":",20,' ') + minProductCode + " " + res.getString("msgto") + " " + maxProductCode);
                
                 log.write(ABSStringUtils.rightPad(res.getString("msgFromSize")+":",20,' ') + minSizeCode + " " + res.getString("msgto") + " " + maxSizeCode);
                 
                 String msgStockGrade = res.getString("msgBoth");
                 // Grade 1 is logged as new, 2 as used and any other value as both; the type line
                 // below maps 1 to unique and 2 to non-unique the same way.
                 if (stockGrade == 1) {msgStockGrade = res.getString("msgNew");}
                 if (stockGrade == 2) {msgStockGrade = res.getString("msgUsed");}
                 log.write(ABSStringUtils.rightPad(res.getString("msgStock_Grade")+":",20,' ') + msgStockGrade);
                 
                 String msgStockType = res.getString("msgBoth");
                 if (stockType == 1) {msgStockType = res.getString("msgUnique");}
                 if (stockType == 2) {msgStockType = res.getString("msgNonUnique");}
                 log.write(ABSStringUtils.rightPad(res.getString("msgStock_Type")+":",20,' ') + msgStockType);
                
                 log.write(ABSStringUtils.rightPad(res.getString("msgFromStock")+":",20,' ') + res.getString("msgGeneral"));
                 
                 log.write(ABSStringUtils.rightPad(res.getString("msgChange")+":",20,' '));
                 
                 log.write(ABSStringUtils.rightPad(res.getString("msgToStockRoom")+":",20,' ') + srTo.getCode() + " " + srTo.getName());
                 log.write(ABSStringUtils.rightPad(res.getString("msgToLocation")+":",20,' ') + srlTo.getRowCode() + " " + srlTo.getLocationCode() + " " + srlTo.getID());
                 log.write(ABSStringUtils.rightPad(res.getString("msgReasonCode")+":",20,' ') + rc.getCode() + " " + rc.getDescription(session.getCurrentLanguage()));
                 log.write("");
                 
                 log.write(ABSStringUtils.rightPad(res.getString("msgMoveUniqueStock")+":",20,' '));
                 log.write(ABSStringUtils.rightPad("-",120,'-'));
                 log.write(ABSStringUtils.rightPad(res.getString("msgProduct"),15,' ') + ABSStringUtils.rightPad(res.getString("msgSize"),15,' ') + ABSStringUtils.rightPad(res.getString("msgIDCode"),25,' ') + res.getString("msgResult"));
                 log.write(ABSStringUtils.rightPad("-",120,'-'));
                
                 // Move unique stock
                 nrOfErrors = 0;
                 nrItemsMoved = 0;// not necessary at this point - reset it just in case...
                 nrItemToBeMoved = 0;
                 
                 // Passes the loaded target location, with CWS mode off and transaction type 93.
                 processUniqueStock(proxyPL,
                                    minStockroomID,maxStockroomID,minLocationID,maxLocationID,
                                    minProductCode,maxProductCode,minSizeCode,maxSizeCode,
                                    stockType, stockGrade,
                                    bStockCustRelated,bStockCustOwned,stockCustomerNo,
                                    bOverflowLocation,bChangeStockCustRelated,bChangeStockCustOwned,bGeneralStock,changeCustomerNo,reasonCodeID,
                                    testRun,log,
                                    false,false,null,srlTo,false,null,false,false,
                                    93L);
                 
                 log.write(ABSStringUtils.rightPad("-",120,'-'));
                 log.write(ABSStringUtils.rightPad(res.getString("msgNrItemToBeMoved")+":"+String.valueOf(nrItemToBeMoved),20,' '));
                 // A test run always prints 0 moved, whatever the counter holds.
                 log.write(ABSStringUtils.rightPad(res.getString("msgNrItemMoved")+":"+(testRun==true?0:String.valueOf(nrItemsMoved)),20,' '));
                 log.write(ABSStringUtils.rightPad(res.getString("msgNrErrors")+":"+String.valueOf(nrOfErrors),20,' '));
                  
                 log.write(" ");
                 
                 log.write(ABSStringUtils.rightPad(res.getString("msgMoveNonUniqueStock")+":",20,' '));
                 log.write(ABSStringUtils.rightPad("-",120,'-'));
                 
                 log.write(ABSStringUtils.rightPad(res.getString("msgProduct"),15,' ') + ABSStringUtils.rightPad(res.getString("msgSize"),15,' ') + ABSStringUtils.rightPad(res.getString("msgQty"),10,' ') + res.getString("msgResult"));
                 log.write(ABSStringUtils.rightPad("-",120,'-'));
                  
                 // Move non unique stock
                 nrOfErrors = 0;
                 nrItemsMoved = 0;
                 nrItemToBeMoved = 0;
                 
                 processNonUniqueStock(proxyPL,
                                       minStockroomID,maxStockroomID,minLocationID,maxLocationID,
                                       minProductCode,maxProductCode,minSizeCode,maxSizeCode,
                                       stockType, stockGrade,
                                       bStockCustRelated,bStockCustOwned,stockCustomerNo,
                                       bOverflowLocation,bChangeStockCustRelated,bChangeStockCustOwned,bGeneralStock,changeCustomerNo,reasonCodeID,
                                       testRun,log);
                 
                 log.write(ABSStringUtils.rightPad("-",120,'-'));
                 log.write(ABSStringUtils.rightPad(res.getString("msgNrItemToBeMoved")+":"+String.valueOf(nrItemToBeMoved),20,' '));
                 log.write(ABSStringUtils.rightPad(res.getString("msgNrItemMoved")+":"+(testRun==true?0:String.valueOf(nrItemsMoved)),20,' '));
                 log.write(ABSStringUtils.rightPad(res.getString("msgNrErrors")+":"+String.valueOf(nrOfErrors),20,' '));
                
            } catch ( ProcessCancelledException pce ) {
                    // Cancellation and changed-record errors set a message on the progress
                    // listener and are rethrown; every other error is handled here and the method
                    // returns normally.
                    proxyPL.setCancelledMessage( nrRecords + " " + res.getString("proxyPL_CancelledMessage100"));
                    throw pce;	
            }catch ( RecordChangedException rce ) {
                    proxyPL.setErrorMessage(res.getString("msgStockQtyChanged"));
                    throw rce;                    
            }catch(Exception e){
                   ExceptionHandlerServer.handle(e);
            }finally{
                //Indicate that the process has ended
                proxyPL.endProcess(session);
                
                //Close the log
                try{if(log!=null){log.close();}}catch(IOException ex){ExceptionHandlerServer.handle(ex);}
            }       
   }

   //CWS: Start ///////////////////////////////////////////////////////////////////////

   private void writeCWSSelectionsInLog(OutputStreamWriter log,
                                        boolean testRun,
                                        StockRoom srFrom,StockRoomLocation srlFrom,boolean moveCompletely,
                                        String minProductCode,String maxProductCode,
                                        String minSizeCode,String maxSizeCode,
                                        int stockGradeType,
                                        int stockType,
                                        boolean stockCustomerRelated,boolean stockCustomerOwned,Customer relatedCustomer,
                                        StockRoom srTo,StockRoomLocation srlTo,ReasonCode rc,
                                        boolean changeGrade,QualityGrade newQualityGrade) throws IOException {
         // Start log

         log.write(ABSStringUtils.rightPad(resCWS.getString("titleMoveStock")+":",20,' ') + (testRun?resCWS.getString("msgSPTest"):resCWS.getString("msgSPDefinitive")));
         // Writes the CWS header with each label padded to 20 characters. Null product or size
         // bounds are shown with the All text; grade 4 has its own defect label, and the new grade
         // line only appears when a grade change was requested.
         log.write(ABSStringUtils.rightPad(resCWS.getString("msgSPDateTime")+":",20,' ') + new Timestamp(System.currentTimeMillis()));
         log.write(ABSStringUtils.rightPad(resCWS.getString("msgSPUser")+":",20,' ') + session.getSysUserProfile().getName());

         log.write(ABSStringUtils.rightPad(resCWS.getString("msgFromStockRoom")+":",20,' ') + srFrom.getCode() + " " + srFrom.getName());
         log.write(ABSStringUtils.rightPad(resCWS.getString("msgFromLocation")+":",20,' ') + srlFrom.getRowCode() + " " + srlFrom.getLocationCode() + " " + srlFrom.getID()+(moveCompletely?" "+resCWS.getString("cbMoveCompletely_Text"):""));
         // The range separator and the All text come from the server bundle, while the labels come
         // from the CWS bundle.
         log.write(ABSStringUtils.rightPad(resCWS.getString("msgFromProduct")+":",20,' ') + (minProductCode!=null && maxProductCode!=null?minProductCode + " " + res.getString("msgto") + " " + maxProductCode:res.getString("All")));
         log.write(ABSStringUtils.rightPad(resCWS.getString("msgFromSize")+":",20,' ') + (minSizeCode!=null && maxSizeCode!=null?minSizeCode + " " + res.getString("msgto") + " " + maxSizeCode:res.getString("All")));

         String msgStockGrade = resCWS.getString("rbStockGradeBoth");
         if (stockGradeType == 1) {msgStockGrade = resCWS.getString("rbStockGradeNew");}
         if (stockGradeType == 2) {msgStockGrade = resCWS.getString("rbStockGradeUsed");}
         if (stockGradeType == 4) {msgStockGrade = resCWS.getString("rbStockGradeDefect");}
         log.write(ABSStringUtils.rightPad(resCWS.getString("msgStock_Grade")+":",20,' ') + msgStockGrade);

         String msgStockType = resCWS.getString("rbBoth");
         if (stockType == 1) {msgStockType = resCWS.getString("rbUnique");}
         if (stockType == 2) {msgStockType = resCWS.getString("rbNon_Unique");}
         log.write(ABSStringUtils.rightPad(resCWS.getString("msgStock_Type")+":",20,' ') + msgStockType);

         String hlp = null;
         // Builds one label from the selected flags; with both set it reads related, then owned,
         // joined by a comma.
         if (stockCustomerRelated) {
             if(hlp==null){hlp = "";}
             hlp = hlp + resCWS.getString("cbFromCustomerRelated");}
         if (stockCustomerOwned) {
             if(hlp==null){
                 hlp = resCWS.getString("cbFromCustomerOwned");
             }else{
                 hlp = hlp + ", " + resCWS.getString("cbFromCustomerOwned");
             }
         }

         if( stockCustomerRelated || stockCustomerOwned ) {
             // relatedCustomer is only loaded by moveCWSStock when one of these flags is set,
             // which is the same condition used here.
             log.write(ABSStringUtils.rightPad(hlp+":",20,' ') + " " + relatedCustomer.getNumber() + " " + relatedCustomer.getName());
         }

         log.write(ABSStringUtils.rightPad(resCWS.getString("msgFromStock")+":",20,' ') + resCWS.getString("msgGeneral"));

         log.write(ABSStringUtils.rightPad(resCWS.getString("msgChange")+":",20,' '));

         log.write(ABSStringUtils.rightPad(resCWS.getString("msgToStockRoom")+":",20,' ') + srTo.getCode() + " " + srTo.getName());
         log.write(ABSStringUtils.rightPad(resCWS.getString("msgToLocation")+":",20,' ') + srlTo.getRowCode() + " " + srlTo.getLocationCode() + " " + srlTo.getID());
         if (changeGrade && newQualityGrade != null){
             log.write(ABSStringUtils.rightPad(resCWS.getString("msgToGrade")+":",20,' ') + newQualityGrade.getCode() + " " + newQualityGrade.getDescription(session.getCurrentLanguage()));
         }

         log.write(ABSStringUtils.rightPad(resCWS.getString("msgReasonCode")+":",20,' ') + rc.getCode() + " " + rc.getDescription(session.getCurrentLanguage()));
         log.write("");
  }

   /**
    * Moves unique and/or non unique stock from one stockroom location to another
    * and writes the result of the process in a log file.
    */
   public void moveCWSStock(CallbackObject progress,
                            long fromStockRoomLocationID,boolean moveCompletely,
                            String minProductCode,String maxProductCode,
                            String minSizeCode,String maxSizeCode,
                            int stockGradeType,
                            int stockType,
                            boolean stockCustomerRelated,boolean stockCustomerOwned,boolean bGeneralStock,long stockRelatedCustomerID,
                            long toStockRoomLocationID,boolean overflowLocation,
                            boolean changeGrade,QualityGrade newQualityGrade,
                            long reasonCodeID,
                            boolean testRun,
                            ArrayList uniqueItemsIDs,
                            ArrayList nonUniqueItems,
                            boolean isFromLocTypeService,
                            boolean isToLocTypeService,
                            boolean calledFromCheckInMonitor) throws ServerArchipelException
   {
            OutputStreamWriter log = null;
            // A null callback runs the move without progress reporting, so every progress call
            // below is guarded.
            ProxyCallbackProgressListener proxyPL = progress==null?null:new ProxyCallbackProgressListener(progress);
            int nrRecords = 0;

            try{
                 if (proxyPL!=null){proxyPL.startProcess();}

                 // create path
                 File processedDir = new File( ABSFolders.getInstance().getLogFolder()+File.separatorChar+PROCESSED_DIR );

                 if(processedDir.exists()&&processedDir.isDirectory()){
                     // do nothing
                 }else{
                     boolean folderCreated = processedDir.mkdirs();

                     if(!folderCreated) {
                         throw new Exception("Failed to create file!");
                     }
                 }

                 // Create log file
                 String path2 = ABSFolders.getInstance().getLogFolder()+File.separatorChar+PROCESSED_DIR+
                                File.separatorChar+"MoveStockLog_"+ABSStringUtils.getTimestampToString(new Timestamp(System.currentTimeMillis()))+".log";

                 // Same line-per-write writer as moveStock, with the progress echo skipped when
                 // there is no listener; the file gets a .log extension.
                 log = new FileEncodingWriter(path2){
                     @Override
                     public void write(String str) throws IOException {
                         super.write(str);
                         super.write("\r\n");
                         if (proxyPL!=null){
                             proxyPL.setMessage(str);
                         }
                         flush();
                     }
                 };


                 StockRoomLocation srlFrom = new StockRoomLocation(fromStockRoomLocationID);
                 StockRoomLocation srlTo = new StockRoomLocation(toStockRoomLocationID);

                 try{
                       pdStockRoomLocation.loadInfo(srlFrom);
                       pdStockRoomLocation.loadInfo(srlTo);
                       // The target's used volume is loaded once and the same location object goes
                       // to both sections, so volume checks of the non-unique section also see
                       // what the unique section moved.
                       srlTo.setNoOfItemsStocked(pdStockRoomLocation.getUsedVolume(srlTo.getID(),true));
                 }catch(Exception e){
                     ExceptionHandlerServer.handle(e);
                 }

                 // Stockrooms come from the loaded locations, so a failed location load leaves
                 // them unknown for the header and the moves.
                 StockRoom srFrom = srlFrom.getStockRoom();
                 StockRoom srTo = srlTo.getStockRoom();

                 // Load stockroom info
                 try{
                       pdStockRoom.loadInfo(srFrom);
                       pdStockRoom.loadInfo(srTo);
                 }catch(Exception e){
                     ExceptionHandlerServer.handle(e);
                 }

                 // The new grade is loaded only so its code and description can be logged.
                 if (changeGrade && newQualityGrade!=null){
                     try{
                           pdQualityGrade.loadInfo(newQualityGrade);
                     }catch(Exception e){
                         ExceptionHandlerServer.handle(e);
                     }
                 }


                 ReasonCode reasonCode = new ReasonCode(reasonCodeID);
                 try{
                      pdReasonCode.loadInfo(reasonCode);
                 }catch(Exception e){
                      ExceptionHandlerServer.handle(e);
                 }

                 Customer relatedCustomer = null;
                 if( stockCustomerRelated || stockCustomerOwned ) {
                    relatedCustomer = new Customer(stockRelatedCustomerID);
                    try {
                        pdCustomer.loadInfo(relatedCustomer);
                    } catch(Exception e){
                        ExceptionHandlerServer.handle(e);
                    }
                 }

                 if (proxyPL!=null){
                     // Type 3 runs both sections, so the bar gets two units; each section steps it
                     // once.
                     if (stockType == 3){
                         proxyPL.setNoOfUnitsBar(2);
                     }else{
                         proxyPL.setNoOfUnitsBar(1);
                     }
                 }

                 writeCWSSelectionsInLog(log,
                                         testRun,
                                         srFrom,srlFrom,moveCompletely,
                                         minProductCode,maxProductCode,
                                         minSizeCode,maxSizeCode,
                                         stockGradeType,
                                         stockType,
                                         stockCustomerRelated,stockCustomerOwned,relatedCustomer,
                                         srTo,srlTo,reasonCode,
                                         changeGrade,newQualityGrade);


                 // Unique stock moves for types 1 and 3.
                 if (stockType == 1 || stockType == 3 ){
                     log.write(ABSStringUtils.rightPad(resCWS.getString("msgMoveUniqueStock")+":",20,' '));
                     log.write(ABSStringUtils.rightPad("-",120,'-'));
                     log.write(ABSStringUtils.rightPad(resCWS.getString("msgProduct"),15,' ') + ABSStringUtils.rightPad(resCWS.getString("msgSize"),15,' ') + ABSStringUtils.rightPad(resCWS.getString("msgIDCode"),25,' ') + resCWS.getString("msgResult"));
                     log.write(ABSStringUtils.rightPad("-",120,'-'));

                     // Move unique stock
                     nrOfErrors = 0;
                     nrItemsMoved = 0;// not necessary at this point - reset it just in case...
                     nrItemToBeMoved = 0;


                     // Passes stockType 1 so the non-unique-only return does not apply, turns off
                     // the customer change flags with customer -1, and enables CWS mode. testRun
                     // is forwarded, but the test-run return inside processUniqueStock only
                     // applies outside CWS mode.
                     processUniqueStock(proxyPL,
                                        srlFrom.getStockRoom().getID(),srlTo.getStockRoom().getID(),srlFrom.getID(),srlTo.getID(),
                                        minProductCode,maxProductCode,minSizeCode,maxSizeCode,
                                        1, stockGradeType,
                                        stockCustomerRelated,stockCustomerOwned,stockRelatedCustomerID,
                                        overflowLocation,false,false,bGeneralStock,-1,reasonCode.getID(),
                                        testRun,log,true,
                                        moveCompletely,
                                        uniqueItemsIDs,
                                        srlTo,
                                        changeGrade,newQualityGrade,
                                        isFromLocTypeService,
                                        isToLocTypeService,
                                        93L);

                     log.write(ABSStringUtils.rightPad("-",120,'-'));
                     log.write(ABSStringUtils.rightPad(resCWS.getString("msgNrItemToBeMoved")+": "+String.valueOf(nrItemToBeMoved),20,' '));
                     // A test run prints 0 moved, whatever the counter holds.
                     log.write(ABSStringUtils.rightPad(resCWS.getString("msgNrItemMoved")+": "+(testRun==true?0:String.valueOf(nrItemsMoved)),20,' '));
                     log.write(ABSStringUtils.rightPad(resCWS.getString("msgNrErrors")+": "+String.valueOf(nrOfErrors),20,' '));

                     if (proxyPL!=null){proxyPL.incrementBar();}
                 }
                 // Non-unique stock moves for types 2 and 3.
                 if (stockType == 2 || stockType == 3 ){

                     // Move non unique stock
                     nrOfErrors = 0;
                     nrItemsMoved = 0;
                     nrItemToBeMoved = 0;

                     log.write(" ");
                     log.write(ABSStringUtils.rightPad(resCWS.getString("msgMoveNonUniqueStock")+":",20,' '));
                     log.write(ABSStringUtils.rightPad("-",120,'-'));
                     log.write(ABSStringUtils.rightPad(resCWS.getString("msgProduct"),15,' ') + ABSStringUtils.rightPad(resCWS.getString("msgSize"),15,' ') + ABSStringUtils.rightPad(resCWS.getString("msgQty"),10,' ') + resCWS.getString("msgResult"));
                     log.write(ABSStringUtils.rightPad("-",120,'-'));

                     // This call receives no test-run flag; the source stockroom and location come
                     // from the loaded source location.
                     processCWSNonUniqueStock(proxyPL,
                                              log,
                                              moveCompletely,nonUniqueItems,
                                              srlFrom.getStockRoom().getID(),srlFrom.getID(),
                                              minProductCode,maxProductCode,minSizeCode,maxSizeCode,
                                              stockGradeType,
                                              stockCustomerRelated,stockCustomerOwned,bGeneralStock,stockRelatedCustomerID,
                                              srlTo,overflowLocation,
                                              changeGrade,newQualityGrade,
                                              reasonCode.getID(),
                                              isFromLocTypeService,
                                              isToLocTypeService,
                                              calledFromCheckInMonitor);
                     log.write(ABSStringUtils.rightPad("-",120,'-'));
                     log.write(ABSStringUtils.rightPad(resCWS.getString("msgNrItemToBeMoved")+": "+String.valueOf(nrItemToBeMoved),20,' '));
                     log.write(ABSStringUtils.rightPad(resCWS.getString("msgNrItemMoved")+": "+(testRun==true?0:String.valueOf(nrItemsMoved)),20,' '));
                     log.write(ABSStringUtils.rightPad(resCWS.getString("msgNrErrors")+": "+String.valueOf(nrOfErrors),20,' '));
                     if (proxyPL!=null){proxyPL.incrementBar();}
                 }
            } catch ( ProcessCancelledException pce ) {
                    if (proxyPL!=null){
                        proxyPL.setCancelledMessage( nrRecords + " " + resCWS.getString("proxyPL_CancelledMessage100"));
                    }
                    throw pce;
            }catch(Exception e){
                   ExceptionHandlerServer.handle(e);
            }finally{
                //Indicate that the process has ended
                if (proxyPL!=null){proxyPL.endProcess(session);}

                //Close the log
                try{if(log!=null){log.close();}}catch(IOException ex){ExceptionHandlerServer.handle(ex);}
            }
   }

   /**
   * Moves the given unique items from a location to the location of their quick scan receipt
   * and returns the moved items.
   */
   @AbsTransactional(doCommit=true, propagation=AbsPropagation.REQUIRES_NEW)
  public ArrayList moveStockQuickScan(CallbackObject progress,
                            long fromStockRoomLocationID,
                            long reasonCodeID,
                            ArrayList uniqueItemsIDs,
                            boolean isFromLocTypeService) throws ServerArchipelException
   {
            OutputStreamWriter log = null;
            // Same null-callback handling as moveCWSStock.
            ProxyCallbackProgressListener proxyPL = progress==null?null:new ProxyCallbackProgressListener(progress);
            int nrRecords = 0;

            try{
                 if (proxyPL!=null){proxyPL.startProcess();}

                 // create path
                 File processedDir = new File( ABSFolders.getInstance().getLogFolder()+File.separatorChar+PROCESSED_DIR );

                 if(processedDir.exists()&&processedDir.isDirectory()){
                     // do nothing
                 }else{
                     boolean folderCreated = processedDir.mkdirs();

                     if(!folderCreated) {
                         throw new Exception("Failed to create file!");
                     }
                 }

                 // Create log file
                 String path2 = ABSFolders.getInstance().getLogFolder()+File.separatorChar+PROCESSED_DIR+
                                File.separatorChar+"MoveStockLog_"+ABSStringUtils.getTimestampToString(new Timestamp(System.currentTimeMillis()))+".log";

                 log = new FileEncodingWriter(path2){
                     @Override
                     public void write(String str) throws IOException {
                         super.write(str);
                         super.write("\r\n");
                         if (proxyPL!=null){
                             proxyPL.setMessage(str);
                         }
                         flush();
                     }
                 };


                 StockRoomLocation srlFrom = new StockRoomLocation(fromStockRoomLocationID);

                 try{
                       pdStockRoomLocation.loadInfo(srlFrom);
                       // Loads the source location's used volume; target volumes are read per item
                       // inside processUniqueStock.
                       srlFrom.setNoOfItemsStocked(pdStockRoomLocation.getUsedVolume(srlFrom.getID(),true));
                 }catch(Exception e){
                     ExceptionHandlerServer.handle(e);
                 }

                 StockRoom srFrom = srlFrom.getStockRoom();

                 // Load stockroom info
                 try{
                       pdStockRoom.loadInfo(srFrom);
                 }catch(Exception e){
                     ExceptionHandlerServer.handle(e);
                 }


                 ReasonCode reasonCode = new ReasonCode(reasonCodeID);
                 try{
                      pdReasonCode.loadInfo(reasonCode);
                 }catch(Exception e){
                      ExceptionHandlerServer.handle(e);
                 }

                 if (proxyPL!=null){
                     // Only one section runs, so the bar has one unit.
                     proxyPL.setNoOfUnitsBar(1);
                 }

                 // Start log
                 log.write(ABSStringUtils.rightPad(resCWS.getString("titleMoveStock")+":",20,' ') + resCWS.getString("msgSPDefinitive"));
                 log.write(ABSStringUtils.rightPad(resCWS.getString("msgSPDateTime")+":",20,' ') + new Timestamp(System.currentTimeMillis()));
                 log.write(ABSStringUtils.rightPad(resCWS.getString("msgSPUser")+":",20,' ') + session.getSysUserProfile().getName());

                 log.write(ABSStringUtils.rightPad(resCWS.getString("msgFromStockRoom")+":",20,' ') + srFrom.getCode() + " " + srFrom.getName());
                 log.write(ABSStringUtils.rightPad(resCWS.getString("msgFromLocation")+":",20,' ') + srlFrom.getRowCode() + " " + srlFrom.getLocationCode() + " " + srlFrom.getID());
                 log.write(ABSStringUtils.rightPad(resCWS.getString("msgReasonCode")+":",20,' ') + reasonCode.getCode() + " " + reasonCode.getDescription(session.getCurrentLanguage()));

                 log.write("");
                 log.write(ABSStringUtils.rightPad(resCWS.getString("msgMoveUniqueStock")+":",20,' '));
                 log.write(ABSStringUtils.rightPad(resCWS.getString("msgProduct"),15,' ') + ABSStringUtils.rightPad(resCWS.getString("msgSize"),15,' ') + ABSStringUtils.rightPad(resCWS.getString("msgIDCode"),25,' ') + ABSStringUtils.rightPad(resCWS.getString("msgDefLocation"),25,' ') + resCWS.getString("msgResult"));
                 log.write(ABSStringUtils.rightPad("-",120,'-'));

                 // Move unique stock
                 nrOfErrors = 0;
                 nrItemsMoved = 0;// not necessary at this point - reset it just in case...
                 nrItemToBeMoved = 0;


                 // maxLocationID -1 switches processUniqueStock to quick-scan mode, where each
                 // item's own value sets its target and the null target object is replaced per
                 // item. stockType -1 passes the early return, and with moveCompletely false only
                 // the listed IDs move, without business-unit or standard-location checks.
                 processUniqueStock(proxyPL,
                                    srlFrom.getStockRoom().getID(),srlFrom.getStockRoom().getID(),srlFrom.getID(),-1,
                                    null,null,null,null,
                                    -1,
                                    -1,
                                    false,false,-1,
                                    false,false,false,false,-1,reasonCode.getID(),
                                    false,log,true,false,
                                    uniqueItemsIDs,
                                    null,
                                    false,null,
                                    isFromLocTypeService,
                                    false,
                                    93L);

                 log.write(ABSStringUtils.rightPad("-",120,'-'));
                 log.write(ABSStringUtils.rightPad(resCWS.getString("msgNrItemToBeMoved")+": "+String.valueOf(nrItemToBeMoved),20,' '));
                 // The moved count is printed as is, since there is no test-run case.
                 log.write(ABSStringUtils.rightPad(resCWS.getString("msgNrItemMoved")+": "+String.valueOf(nrItemsMoved),20,' '));
                 log.write(ABSStringUtils.rightPad(resCWS.getString("msgNrErrors")+": "+String.valueOf(nrOfErrors),20,' '));
                 if (proxyPL!=null){proxyPL.incrementBar();}
            } catch ( ProcessCancelledException pce ) {
                    if (proxyPL!=null){
                        proxyPL.setCancelledMessage( nrRecords + " " + resCWS.getString("proxyPL_CancelledMessage100"));
                    }
                    throw pce;
            }catch(Exception e){
                   ExceptionHandlerServer.handle(e);
            }finally{
                //Indicate that the process has ended
                if (proxyPL!=null){proxyPL.endProcess(session);}

                //Close the log
                try{if(log!=null){log.close();}}catch(IOException ex){ExceptionHandlerServer.handle(ex);}
            }

            // Returned after the finally block, also when an error was handled, in which case the
            // list holds only the items moved before it.
            return receivedUniqueItems;
   }

   /**
    * Builds a line of product, size, primary ID and batch number padded to 15, 15, 25 and 25
    * characters, then the OK text with an optional grade-changed suffix, or the error text
    * followed by the reason.
    */
   private void writeUniqueItemToLog(OutputStreamWriter log,UniqueItem ui,String errMsg,boolean gradeChanged) throws IOException{
         String msgResult = (errMsg == null
                            ? resCWS.getString("moveOK")+(gradeChanged?", "+resCWS.getString("msgGradeChanged"):"")
                            : resCWS.getString("moveError")+": "+errMsg);

         log.write(ABSStringUtils.rightPad(ui.getProduct().getCode(),15,' ') +
                   ABSStringUtils.rightPad(ui.getSizeDefinition().getCode(),15,' ') +
                   ABSStringUtils.rightPad(ui.getPrimaryID(),25,' ') +
                   ABSStringUtils.rightPad(ui.getBatchNumber(),25,' ') +
                   msgResult
         );
   }

   /**
    * Same layout for non-unique rows, with a 10-character quantity column instead of the ID and
    * batch columns.
    */
   private void writeNonUniqueItemToLog(OutputStreamWriter log,StockDefinitionPerItem sdi,String errMsg,long qty,boolean gradeChanged) throws IOException{
         String msgResult = (errMsg == null
                            ? resCWS.getString("moveOK")+(gradeChanged?", "+resCWS.getString("msgGradeChanged"):"")
                            : resCWS.getString("moveError")+": "+errMsg);

         log.write(ABSStringUtils.rightPad(sdi.getProduct().getCode(),15,' ') +
                   ABSStringUtils.rightPad(sdi.getSizeDefinition().getCode(),15,' ') +
                   ABSStringUtils.rightPad(String.valueOf(qty),10,' ') +
                   msgResult
         );
   }

  /**
   * Moves the non-unique stock quantities of one source location to srlTo for CWS moves. Each
   * selected row is checked against the standard location and the volume, the target reservation
   * is fetched or created when the grade or customer changes, and quantities are moved either on
   * the reservation or per location depending on the plant setting. Every row then gets an
   * outgoing and an incoming transaction and a log line.
   */
  private void processCWSNonUniqueStock(ProxyCallbackProgressListener proxyPL,OutputStreamWriter log,
                                     boolean moveCompletely,ArrayList productsToBeMoved,
                                     long fromStockRoomID,long fromStockRoomLocationID,
                                     String minProductCode,String maxProductCode,
                                     String minSizeCode,String maxSizeCode,
                                     int stockGradeType,
                                     boolean customerRelatedStock,boolean customerOwnedStock,boolean bGeneralStock,long relatedCustomerID,
                                     StockRoomLocation srlTo,boolean overflowLocation,
                                     boolean changeGrade,QualityGrade newQualityGrade,
                                     long reasonCodeID,
                                     boolean isFromLocTypeService,
                                     boolean isToLocTypeService,
                                     boolean calledFromCheckInMonitor
                                  ) throws ServerArchipelException,IOException{

     /*get the value of the setting for STORENONUNIQUEPERLOCATION*/
        boolean isStoreNonUniqueQtyPerLocationSysSetting = false;
        try{
        	// The setting comes from the plant of the session's current business unit, not from
        	// the stockrooms; a failure leaves it false and is only logged.
        	isStoreNonUniqueQtyPerLocationSysSetting = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "STORENONUNIQUEPERLOCATION");
        }catch(Exception ex){
            ExceptionHandlerServer.handleWithLogOnly(ex,"");
        } 

        // Default transaction type; the pairs below replace it for service-type locations by
        // whether the grade is a new garment, as in processUniqueStock.
        final long transactionTypeID = 93L;

        final long moveNewItemTransID = 415L;
        final long moveUsedItemTransID = 416L;

        final long moveToNewItemTransID = 405L;
        final long moveToUsedItemTransID = 406L;

        ArrayList selectedData = null;
        
        // A complete move takes every matching reservation at the source location; otherwise only
        // the given ones, and an empty list returns with nothing logged.
        if (moveCompletely){
            selectedData = pdStockReservationPerGrade.getCollectionForMoveStockWithinStockroomProcess( fromStockRoomID,fromStockRoomLocationID,
                                                                                                       minProductCode,maxProductCode,
                                                                                                       minSizeCode,maxSizeCode,
                                                                                                       stockGradeType,
                                                                                                       customerRelatedStock,customerOwnedStock,relatedCustomerID,
                                                                                                       isStoreNonUniqueQtyPerLocationSysSetting,null);
        }else{
                if (productsToBeMoved==null || productsToBeMoved.isEmpty()){return;}
                selectedData = pdStockReservationPerGrade.getCollectionForMoveStockWithinStockroomProcess( fromStockRoomID,fromStockRoomLocationID,
                                                                                                           minProductCode,maxProductCode,
                                                                                                           minSizeCode,maxSizeCode,
                                                                                                           stockGradeType,
                                                                                                           customerRelatedStock,customerOwnedStock,relatedCustomerID,
                                                                                                           isStoreNonUniqueQtyPerLocationSysSetting,productsToBeMoved);
        }

        StockDefinitionPerItem sdi = null;
        StockQuantity stockQuantity;
        StockQuantity sqNew = null;
        StockReservationPerGrade srgOld;
        StockReservationPerGrade srgNew;
        
        String cwsErrMsg = null;
        boolean gradeChanged = false;

        Exception eStockQuantity = null;

        long stockTransactionID;
        
        // With no data the counters keep the values the caller reset them to and nothing is logged
        // for this section.
        if ( ( !(selectedData == null) ) && !(selectedData.isEmpty()) )
        {
               nrItemsMoved=0;
               nrItemToBeMoved = 0;

               if (proxyPL != null){

                   proxyPL.setNoOfSubunitsBar(selectedData.size());

               }

               Iterator it = selectedData.iterator();

               StockQuantity sqOld;

                long qtyToMove;
               while ( it.hasNext() ) {

                   stockQuantity = (StockQuantity) it.next(); 
                   srgOld = stockQuantity.getStockReservationPerGrade();
                   sdi = stockQuantity.getStockReservationPerGrade().getStockDefinitionPerItem();
                   cwsErrMsg = null;
                   gradeChanged = false;
                   eStockQuantity = null;

                   qtyToMove = 0;

                   // Retrieve source StockQuantity
                   sqOld = new StockQuantity();
                   sqOld.setStockReservationPerGrade(stockQuantity.getStockReservationPerGrade());
                   sqOld.setStockRoomLocation(new StockRoomLocation(fromStockRoomLocationID));
                   try {
                       pdStockQuantity.loadInfo(sqOld);
                   } catch ( Exception e ) {
                       ExceptionHandlerServer.handleWithLogOnly(e,e.getMessage());
                       cwsErrMsg = "Unable to determine source StockQuantity (" + stockQuantity.getStockReservationPerGrade().getID() + "," + fromStockRoomLocationID + ") : " + e.getMessage();
                       eStockQuantity = e;
                   }

                   // Without the per-location setting the whole reservation quantity moves. With
                   // it, a complete move takes the source row's quantity and a partial move takes
                   // the ordered quantity given for this reservation by the caller.
                   if(!isStoreNonUniqueQtyPerLocationSysSetting){

                       // without non unique quantity per location - qty from the Srg
                    qtyToMove = stockQuantity.getStockReservationPerGrade().getQtyNonUnique();

                   }else{

                       // with non unique quantity per location
                       if(moveCompletely){
                            qtyToMove = sqOld.getQtyNonUnique();
                       }else{
                            qtyToMove = getQtyToMove(stockQuantity.getStockReservationPerGrade().getID(),productsToBeMoved);
                       }
                   }

                   // The standard-location check uses the new grade when one is requested,
                   // otherwise the reservation's grade, together with the definition's customer
                   // and ownership.
                   if ( moveCompletely && !overflowLocation )
                   {
                    boolean b = pdStandardLocationPerProduct.isLocationDefinedAsStandardAndActive(srlTo.getID(),
                                                                                                                                                                  customerRelatedStock,relatedCustomerID,customerOwnedStock,bGeneralStock,
                                                                                                                                                                  sdi.getProduct().getID(),sdi.getSizeDefinition().getID(),
                                                                                                                                                                  (changeGrade && newQualityGrade != null ? newQualityGrade : stockQuantity.getStockReservationPerGrade().getQualityGrade()), sdi.getCustomer()==null?-1:sdi.getCustomer().getID(),sdi.isCustomerOwned() );             
                    if ( !b ) {
                        cwsErrMsg = resCWS.getString("msgWrongLocation"); 
                    }

                   }

                   if ( srlTo.getStockRoom().isVolumeCheck() )
                    {
                        // Volume is checked against the full quantity, for example 2 units times
                        // 10 pieces = 20. The running total below adds the same amount
                        // afterwards.
                        if (srlTo.getNoOfItemsStocked() + (sdi.getProduct().getVolumeUnits()*qtyToMove) > srlTo.getVolume())
                        {
                            cwsErrMsg = resCWS.getString("msgOverVolume");
                        }
                    }

                   // General stock needs a definition without customer in the source stockroom,
                   // created if missing; otherwise the source definition is reused.
                   StockDefinitionPerItem newSDI = new StockDefinitionPerItem(-1);
                   if (bGeneralStock){
                       long newSdpiID = stockRoomService.createOrGetStockDefinitionPerItem(fromStockRoomID,sdi.getProduct().getID(),sdi.getSizeDefinition().getID(),
                                                0,
                                                false,true,(sdi.getProduct().getSupplier()!=null?sdi.getProduct().getSupplier().getID():-1));

                       newSDI.setID(newSdpiID);
                       pdStockDefinitionPerItem.load(newSDI);

                       newSDI.setCustomer(null);
                       newSDI.setCustomerOwned(false);
                   }else{
                       newSDI = sdi;
                   }

                   try {
                      if (cwsErrMsg==null){

                            if ( eStockQuantity != null ) {
                                throw eStockQuantity;
                            }else{
                                // If the grade is changed the stockReservation for the target has to be searched
                                // in the other one.
                                if (bGeneralStock || (changeGrade && newQualityGrade != null && srgOld.getQualityGrade().getID() != newQualityGrade.getID())){
                                    try{
                                        srgNew = (StockReservationPerGrade) pdStockReservationPerGrade.getStockReservationPerGrade(newSDI.getID(),
                                                                                                                                newQualityGrade!=null?newQualityGrade.getID():srgOld.getQualityGrade().getID());
                                        if (srgNew==null){
                                            srgNew = new StockReservationPerGrade();                                        
                                            srgNew.setStockDefinitionPerItem(newSDI);
                                            srgNew.setQualityGrade(newQualityGrade!=null?newQualityGrade:srgOld.getQualityGrade());
                                            pdStockReservationPerGrade.create(srgNew, false);

                                            // Get ID from BL.
                                            srgNew = (StockReservationPerGrade) pdStockReservationPerGrade.getStockReservationPerGrade(newSDI.getID(),
                                                                                                                                                                        newQualityGrade!=null?newQualityGrade.getID():srgOld.getQualityGrade().getID());
                                        }
                                        srgNew.setStockDefinitionPerItem(newSDI);// set customizations of newSDI
                                    }catch(Exception exSrg){
                                        cwsErrMsg = "Error selecting/creating target StockReservationPerGrade!";
                                        ExceptionHandlerServer.handleWithLogOnly(exSrg,cwsErrMsg);
                                        throw exSrg;
                                    }  
                                }else{
                                    // No grade or customer change, so the quantity stays on the
                                    // same reservation.
                                    srgNew = srgOld;
                                }

                                // Follows the request flag, so the log shows the grade-changed
                                // suffix even when the new grade equals the old one.
                                if (changeGrade){
                                    gradeChanged = true;
                                }else{
                                    gradeChanged = false;
                                }

                                // If non unique quantity per location is set, the source stockQuantity is not deleted
                                // and only the moved quantity is taken off, so quantities can be moved partially.

                                if (!isStoreNonUniqueQtyPerLocationSysSetting){
                                    // Without the per-location setting the quantity lives on the
                                    // reservation. The source row is only removed when it holds no
                                    // unique items, and the destination row only needs to exist,
                                    // so a newly created one has all counters at zero.
                                    if(sqOld.getQtyUnique()==0 && sqOld.getQtyUniqueWithModifications()==0 ){
                                        try {
                                            pdStockQuantity.removeStockQuantity(sqOld.getStockReservationPerGrade().getID(),sqOld.getStockRoomLocation().getID());
                                        } catch ( Exception e ) {
                                            ExceptionHandlerServer.handleWithLogOnly(e,e.getMessage());
                                            cwsErrMsg = "Unable to delete source StockQuantity (false," + stockQuantity.getStockReservationPerGrade().getID() + "," + fromStockRoomLocationID + ") : " + e.getMessage();
                                            throw e;
                                        } 
                                    }


                                    // insert destination stock qty and update them if exist.
                                    sqNew = new StockQuantity();            
                                    sqNew.setStockReservationPerGrade(srgNew);
                                    sqNew.setStockRoomLocation(new StockRoomLocation(srlTo.getID()));
                                    try {
                                        pdStockQuantity.loadInfo(sqNew, false);
                                    } catch ( Exception exSQNotExists ) {
                                        // Does not exists. Create
                                        sqNew = new StockQuantity();            
                                        sqNew.setStockReservationPerGrade(srgNew);
                                        sqNew.setStockRoomLocation(new StockRoomLocation(srlTo.getID()));
                                        sqNew.setQtyNonUnique(0);
                                        sqNew.setQtyUnique(0);
                                        sqNew.setQtyUniqueWithModifications(0);
                                        sqNew.setQtyCounted(null);
                                        sqNew.setDateCounted(null);
                                        try {

                                            pdStockQuantity.create(sqNew);
                                        } catch ( Exception e ) {
                                            ExceptionHandlerServer.handleWithLogOnly(e,e.getMessage());
                                            cwsErrMsg = "Unable to create destination StockQuantity (false," + stockQuantity.getStockReservationPerGrade().getID() + "," + srlTo.getID() + ") : " + e.getMessage();
                                            throw e;
                                        }
                                    }
                                }else{

                                    //decrease source stock qty
                                    if(sqOld.getQtyNonUnique()>=qtyToMove){
                                        sqOld.setQtyNonUnique(sqOld.getQtyNonUnique() - qtyToMove);
                                    }else{
                                        sqOld.setQtyNonUnique(0);
                                    }
                                    pdStockQuantity.store(sqOld);

                                    // insert destination stock qty and update them if exist.
                                    sqNew = new StockQuantity();            
                                    sqNew.setStockReservationPerGrade(srgNew);
                                    sqNew.setStockRoomLocation(new StockRoomLocation(srlTo.getID()));
                                    try {
                                        pdStockQuantity.loadInfo(sqNew, false);
                                        // Adds the moved quantity to an existing destination row;
                                        // a missing row is created holding exactly that quantity.
                                        sqNew.setQtyNonUnique(sqNew.getQtyNonUnique() + qtyToMove);
                                        pdStockQuantity.store(sqNew);

                                    } catch ( Exception exSQNotExists ) {

                                        // Does not exists. Create
                                        sqNew = new StockQuantity();            
                                        sqNew.setStockReservationPerGrade(srgNew);
                                        sqNew.setStockRoomLocation(new StockRoomLocation(srlTo.getID()));
                                        sqNew.setQtyNonUnique(qtyToMove);
                                        sqNew.setQtyUnique(0);
                                        sqNew.setQtyUniqueWithModifications(0);
                                        sqNew.setQtyCounted(null);
                                        sqNew.setDateCounted(null);

                                        try {
                                            pdStockQuantity.create(sqNew);
                                        } catch ( Exception e ) {
                                            ExceptionHandlerServer.handleWithLogOnly(e,e.getMessage());
                                            cwsErrMsg = "Unable to create destination StockQuantity (true," + stockQuantity.getStockReservationPerGrade().getID() + "," + srlTo.getID() + ", qty=" + qtyToMove  + ") : " + e.getMessage();
                                            throw e;
                                        }
                                    }
                                }

                                // scan 1 
                                long now = System.currentTimeMillis();
                                // Timestamps are taken per row here, not once per run as in the
                                // unique path.
                                Timestamp nowNeg = new Timestamp(System.currentTimeMillis());
                                Timestamp nowPos = ABSDateUtils.getDateTimePlusMillis(nowNeg, 1000);

                                long transType1ID;
                                long transType2ID;

                                transType1ID = transactionTypeID;
                                transType2ID = transactionTypeID;

                                // The type overrides only apply when both grades are set;
                                // otherwise both transactions keep type 93.
                                if (srgOld.getQualityGrade() != null && srgNew.getQualityGrade() != null)
                                {
                                    pdQualityGrade.loadInfo(srgOld.getQualityGrade());
                                    pdQualityGrade.loadInfo(srgNew.getQualityGrade());

                                    if (isFromLocTypeService){
                                        if (srgOld.getQualityGrade().isNewGarment())
                                        {
                                            transType1ID = moveNewItemTransID;                                        
                                        }else{
                                            transType1ID = moveUsedItemTransID;
                                        }
                                    }

                                    if (isToLocTypeService){
                                        if (srgNew.getQualityGrade().isNewGarment())
                                        {
                                            transType2ID = moveToNewItemTransID;
                                        }else{
                                            transType2ID = moveToUsedItemTransID;
                                        }
                                    }
                                }

                                // The outgoing transaction books the negative quantity on the
                                // source reservation with the source location first and the target
                                // second.
                                stockTransactionID = stockRoomService.createOrStoreStockTransaction(srgOld.getID(),
                                                                                                                                        reasonCodeID,
                                                                                                                                        -1* qtyToMove,
                                                                                                                                        false,
                                                                                                                                        transType1ID,
                                                                                                                                        false,
                                                                                                                                        new java.sql.Date(now),
                                                                                                                                        nowNeg,
                                                                                                                                        fromStockRoomLocationID,
                                                                                                                                        srlTo.getID(),
                                                                                                                                        -1,
                                                                                                                                        "");

                                pdStockTransaction.updateStockTransaction(stockTransactionID,transType1ID,srgOld.getID());

                                // scan 2
                                if (transType1ID == transType2ID && transType1ID == transactionTypeID)
                                {
                                    stockTransactionID = stockRoomService.createOrStoreStockTransaction(srgNew.getID(),
                                                                                                                                                reasonCodeID,
                                                                                                                                                qtyToMove,
                                                                                                                                                false,
                                                                                                                                                transType2ID,
                                                                                                                                                false,
                                                                                                                                                new java.sql.Date(now),
                                                                                                                                                nowPos,
                                                                                                                                                srlTo.getID(),
                                                                                                                                                fromStockRoomLocationID,
                                                                                                                                                -1,
                                                                                                                                                ""); 
                                }else{
                                    stockTransactionID = stockRoomService.createOrStoreStockTransaction(srgNew.getID(),
                                                                                                                                        reasonCodeID,
                                                                                                                                        qtyToMove,
                                                                                                                                        false,
                                                                                                                                        transType2ID,
                                                                                                                                        false,
                                                                                                                                        new java.sql.Date(now),
                                                                                                                                        nowPos,
                                                                                                                                        fromStockRoomLocationID,
                                                                                                                                        srlTo.getID(),
                                                                                                                                        -1,
                                                                                                                                        "");
                                }

                                // The second transaction is linked to the target reservation.
                                pdStockTransaction.updateStockTransaction(stockTransactionID,transType2ID,srgNew.getID());

                                // Only when called from the check-in monitor and the source row's
                                // non-unique quantity is zero at this point, the receive history
                                // of that location and reservation is updated.
                                if (calledFromCheckInMonitor && sqOld.getQtyNonUnique() == 0){
                                    pdReceiveInStockHistory.updateCheckedOutCompletelyForMoveStock(fromStockRoomLocationID,sqOld.getStockReservationPerGrade().getID(), 1);
                                }

                                // Update quantity
                                nrItemsMoved += qtyToMove;
                                nrItemToBeMoved += qtyToMove;
                                // The volume of the whole moved quantity is added.
                                srlTo.setNoOfItemsStocked(srlTo.getNoOfItemsStocked() + (sdi.getProduct().getVolumeUnits()*qtyToMove));
                      }
                      }else {
                          nrOfErrors++;
                      }
                   }catch(Exception e) {
                       // Any failure in the move is logged and counted as one error; the row still
                       // gets its log line with whatever reason was set.
                       ExceptionHandlerServer.handleWithLogOnly(e,e.getMessage());

                       // Error in decrease
                       nrOfErrors++;
                   } 

                writeNonUniqueItemToLog(log,sdi,cwsErrMsg,qtyToMove,gradeChanged);

                if (proxyPL!=null){ 
                    proxyPL.incrementSubUnitsBar();
                }

               }


    }
  }

  /**
   * Linear search of the caller's list for the reservation ID; returns its ordered non-unique
   * quantity for the first match and 0 when the list is null, empty or has no match.
   */
  private long getQtyToMove(long stockReservationPerGradeID,ArrayList productsToBeMoved){
      long qty = 0;
      if (productsToBeMoved == null || productsToBeMoved.isEmpty()){return(qty);}

      boolean found = false;
      Iterator it = productsToBeMoved.iterator();
      StockReservationPerGrade srg = null;
      while (!found && it.hasNext()){
           srg = (StockReservationPerGrade) it.next();
           if (srg.getID() == stockReservationPerGradeID){
               qty = srg.getQtyNonUniqueOrdered();
               found = true;
           }
      }

      return(qty);
  }
   //CWS:  End ////////////////////////////////////////////////////////////////////////

    /**
     * Return  the filepath to the log file of the process
     */
    public static String getOutputFilePath() {

        // Builds a new name from the current time on every call and does not create the folder;
        // the name uses the MoveStockProcess_ prefix and a .txt extension.
        String path =
            ABSFolders.getInstance().getLogFolder() + File.separatorChar + PROCESSED_DIR +
            File.separatorChar + "MoveStockProcess_" +
            ABSStringUtils.getTimestampToString(new Timestamp(System.currentTimeMillis())) + ".txt";

        return path;
    }
}
