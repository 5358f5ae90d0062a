/*
 * Issues non-unique sales items for one packing note line from stock and reports progress to a
 * callback. initialize must run first to supply the callback, the reservation that stock changes
 * are posted against, the list of per-grade reservations and the packing note line. issueItems
 * walks the list, reduces stock at each entry's first location, and writes a stock transaction and
 * a packing note stock transaction for each reduction. It then lowers the stock value by the
 * total, adds the total to the line's delivered amount, sets the note in progress, and commits, or
 * rolls back if the user cancelled.
 */
package obvatia.bl.delivery;

import obvatia.bl.MethodObject;
import obvatia.bl.POUpdateInfo;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.StockRoomService;
import obvatia.bl.garment.StockTransaction;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.garment.IPDStockQuantity;
import obvatia.dal.garment.IPDStockTransaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ProxyCallbackProgressListener;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each run its own instance, since initialize stores the run's data in
 * fields.
 */
@Service
@Scope("prototype")
public class IssueNonUniqueSalesItemsJob implements MethodObject {

    //Resources
    private ABSResourceBundle res; //resource bundle
    //References to Persistence Delegates
    private IPDStockQuantity pdStockQuantity;
    private IPDStockTransaction pdStockTransaction;
    private IPDReasonCode pdReasonCode;
    private IPDPackingNoteLine pdPackingNoteLine;
    private IPDPackingNote pdPackingNote;
    //References to Services
    private Session session = AppServer.getCurrentSession();
    private DeliveryService deliveryService;
    private StockRoomService stockRoomService;
    private CallbackObject co;
    /**
     * Reservation whose ID is used for every stock decrease and transaction, while each list entry
     * supplies only its quantities and location.
     */
    private StockReservationPerGrade srpg;
    private ArrayList stockReservationPerGrades;
    private PackingNoteLine pnl;

    /**
     * Must be called before issueItems; without it the bundle and the inputs are null when
     * issueItems uses them.
     */
    public void initialize(CallbackObject co, StockReservationPerGrade srpg,
            ArrayList stockReservationPerGrades, PackingNoteLine pnl) {
        res = ABSResourceBundle.getBundle("IssueNonPoolItem_Res");
        this.co = co;
        this.srpg = srpg;
        this.stockReservationPerGrades = stockReservationPerGrades;
        this.pnl = pnl;
    }

    public void issueItems() throws ServerArchipelException {
        ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(co);
        try {
            proxyPL.startProcess();
            proxyPL.setMessage(res.getString("msgProcessStarted"));
            // The bar counts every list entry but is advanced only for entries that pick
            // something, so it can stop short of full.
            proxyPL.setNoOfUnitsBar(stockReservationPerGrades.size());
            
            //***************************************************************
            //Built reason code for issue from delivery note and stock amount
            //that was collected for issues 
            ReasonCode reasonCodeForDN = pdReasonCode.getReasonCodeForIssueFromDeliveryNote(pnl.getID());
            // Sum of units actually taken from stock across all entries, used for the stock value,
            // the delivered amount and nothing else.
            int qtyToPickTotal = 0;
            //***************************************************************
            Iterator itSrpg = stockReservationPerGrades.iterator();
            // Cancellation is checked before each entry; entries already handled stay in the
            // transaction until the rollback at the end.
            while (itSrpg.hasNext() && !proxyPL.isProcessCancelled()) {

                StockReservationPerGrade srg = (StockReservationPerGrade) itSrpg.next();
                // Only the entry's first location is used, whatever stock other locations hold.
                StockRoomLocation srl = srg.getFirstLocation();

                // The amount actually reduced is added to the total once stock is checked, so the
                // total reflects the amount reduced, not the amount ordered. For example, with 5
                // ordered and 3 on stock, the total grows by 3.
                int qtyToPick = (int) srg.getQtyNonUniqueOrdered();
                long qtyOnStock = srg.getQtyNonUnique();
                int qtyToReduce = 0;
                // Entries with nothing ordered are skipped, and no stock transaction is written
                // for them.
                if (qtyToPick > 0 && srpg != null) {
                    // With stock above the ordered amount all of it is taken, e.g. 5 ordered and 8
                    // on stock reduces 5; with 5 and 5 the else branch also reduces 5.
                    if (qtyOnStock > qtyToPick) {
                        pdStockQuantity.decreaseQtyUniqueOrNotUnique(
                                srpg.getID(), srl.getID(), qtyToPick, false);
                        qtyToReduce = qtyToPick;
                        qtyToPick = 0;
                    } else {
                        qtyToPick -= qtyOnStock;
                        pdStockQuantity.decreaseQtyUniqueOrNotUnique(
                                srpg.getID(), srl.getID(), qtyOnStock, false);
                        qtyToReduce = (int) qtyOnStock;
                    }

                    qtyToPickTotal += qtyToReduce;
                    long time = System.currentTimeMillis();
                    // Quantity is negative to mark an issue, and the same time value is used for
                    // the date and the timestamp.
                    StockTransaction stockTransaction = new StockTransaction(srpg.getID(), new Date(time), reasonCodeForDN.getID(), 
                                                                             50, false, new Timestamp(time), srl.getID(), -1, -qtyToReduce);
                    long stockTransID = pdStockTransaction.create(stockTransaction);
                    pdStockTransaction.updateStockTransaction(stockTransID, -999, srpg.getID(), pnl.getPackingNote().getNoteNumber(), 12);
                    // The packing note stock transaction gets its own negative quantity,
                    // independent of the stock transaction's sign.
                    stockRoomService.createPackingNoteStockTrans(stockTransID, pnl, -qtyToReduce); //Must Pick Detail Info with independent negative sign

                    proxyPL.setMessage(res.getString("msgIssueItemsForLocation") + " " + srl.getRowCode() + " | " + srl.getLocationCode());
                    proxyPL.incrementBar();
                }
            }
            //At the end, update stock value with parameters based on stock price from StockTransaction created
            stockRoomService.decreaseStockValueFifo(srpg, qtyToPickTotal, 6, null, null, this.pnl.getPackingNote().getNoteNumber());            

            //***************************************************************
            // Update Packing Note Line
            //***************************************************************
            pnl.setDeliveredAmount(pnl.getDeliveredAmount() + qtyToPickTotal);
           
            //Concurrent modification - save updateinfo to detect manual changes
            POUpdateInfo poi = PersistenceDelegate.getPOUpdateInfo("PACKINGNOTELINE", pnl.getID());
            // The update info is read just before the store, so the concurrent modification check
            // compares against the row as it is now.
            pnl.setTimestamp(poi.getTimestamp());
            pnl.setSystemUserID(poi.getSystemUserID());
            pdPackingNoteLine.store(pnl);
          
            Status statusInProgress = null;
            try {
                // A failed lookup is only logged and leaves the status null.
                statusInProgress = deliveryService.getStatusWithinTrans("PN", "20");
            } catch (Exception e) {

                 ExceptionHandlerServer.handleWithLogOnly(e, "");
            }
            // The note's status changes only when its code is not already 20, the same code the
            // in-progress status was fetched with.
            if (!pnl.getPackingNote().getStatus().getCode().equals("20")) {
                pnl.getPackingNote().setStatus(statusInProgress);
                pdPackingNote.updatePackingNoteStatus(pnl.getPackingNote().getID(), statusInProgress.getID());
            }

            // On cancel the whole run's work is rolled back; otherwise it is committed here rather
            // than by an annotation.
            if (proxyPL.isProcessCancelled()) {
                Transaction.rollback();
                proxyPL.setMessage(res.getString("msgProcessCancelled"));
            } else {
                Transaction.commit();
            }
        } catch (ServerArchipelException ex) {
             ExceptionHandlerServer.handle(ex);
        } finally {
            // The listener is ended in every case, then given the finished message after the end
            // call.
            proxyPL.endProcess(session);
            proxyPL.setMessage(res.getString("msgProcessFinished"));
        }
    }
}
