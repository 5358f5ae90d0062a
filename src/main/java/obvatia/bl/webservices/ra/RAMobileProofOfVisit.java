package obvatia.bl.webservices.ra;

import obvatia.bl.HelperService;
import obvatia.bl.billing.DeliverySignature;
import obvatia.bl.billing.RouteTransaction;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.scan.ProofOfVisitHistory;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.SelectionCriteria;

import java.sql.Timestamp;
import java.util.List;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * This class is responsible for processing all Route assistant Proof of Visit transactions,
 * both in case of Stop POV transactions or Consumption Point POV transactions
 */
@Service
@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class RAMobileProofOfVisit extends RouteAssistantMobileBasicWS {

    /**
     * Processes the unprocessed Proof Of Visit scan transactions:
     *  1) stop POV transactions (transaction type 206)
     *  2) Consumption Point POV transactions (transaction type 220)
     * */
    public void processPovTransactions() {
        //Process POV scanned transactions from stops
        processStopPOVTransactions();
        //Process Proof of Visit scanned transactions from Consumption Points
        processConsPointPOVTransactions();

    }

    /**
     * Processes each unprocessed stop POV transaction (transaction type 206):
     *  1) creates a "deliverysignature" record for the stop with the data:
     *       - barcode=stringValue1
     *       - scan timestamp=pdaCreationTimestamp
     *       - scanned if stringValue2="Y"
     *  2) updates the packing note signature for the stop
     * */
    private void processStopPOVTransactions() {
        RouteTransaction povTrans;
        List<RouteTransaction> povScanTransactions;
        try {
            //1. Get all POV scan transactions with processStatus=0
            povScanTransactions = getPovTransactionsByType(206);
            // Stop POV transactions come from getPovTransactionsByType with type 206; none found
            // means nothing to do.
            if (povScanTransactions == null || povScanTransactions.isEmpty()) {
                return;
            }
            //2. Process all POV scan transactions
            for (RouteTransaction routeTransaction : povScanTransactions) {
                povTrans = routeTransaction;
                // Stop info is loaded first so the stop number is available for the log message.
                pdStop.loadInfo(povTrans.getStop());
                long stopID = povTrans.getStop().getID();
                writeMessage("For stop nr " + povTrans.getStop().getStopNumber() + " stopID " + stopID + "  process STOP_TRANSACTION_POV_SCAN transaction!", 1);
                //Update deliverysignature table with scanned data
                createDeliverySignature(povTrans, stopID);
                //update packingnote signature
                updatePackingNoteSignature(stopID);
            }
        } catch (Exception e) {
            writeError("Error processing stop POV transaction", e);
        }
    }

    /**
     * Creates a DeliverySignature record for a stop
     *
     * @param povTrans
     * @param stopID
     */
    private void createDeliverySignature(RouteTransaction povTrans, long stopID) {
        try {
            DeliverySignature ds = new DeliverySignature();
            ds.setStop(new Stop(stopID));
            ds.setPersonIdentification(null);
            ds.setBarcode(povTrans.getStringValue1());
            ds.setScannedYN(("Y".equals(povTrans.getStringValue2())));
            // Timestamp.valueOf fails on a null creation timestamp; the error is caught and logged
            // for that stop only.
            ds.setScanTimestamp(Timestamp.valueOf((povTrans.getPdaCreationTimestamp())));
            //create record
            pdStop.createStopSignature(ds);
            writeMessage("Created deliverysignature record for sign barcode :  barcode=" + povTrans.getStringValue1() + " dateTime=" + dateAndTimeFormat.format(povTrans.getPdaCreationTimestamp()) + " scanYN=" + povTrans.getStringValue2(), 1);
        } catch (Exception ex) {
            writeError("Failed to create or update deliverysignature for stopID " + stopID, ex);
        }
    }

    private void updatePackingNoteSignature(long stopID) {
        try {
            pdPackingNote.updatePackingNoteSignature(stopID);
        } catch (Exception ex) {
            writeError("Failed to update packingnote signature delivery for stopID " + stopID, ex);
        }
    }

    /**
     Processes the unprocessed Consumption Point POV transactions (transaction type 220):
     1) numberValue1 holds the Consumption Point id
     2) a proof of visit history record is created with dateValue1 (visit date time) and numberValue1;
     if a record already exists for that Consumption Point and visit date time, it is updated instead
     */
    private void processConsPointPOVTransactions() {
        RouteTransaction povTrans;
        List<RouteTransaction> povScanTransactions;

        try {
            //1.Get all Consumption Point POV scan transactions with processStatus=0
            povScanTransactions = getPovTransactionsByType(220);
            // Consumption Point POV transactions use type 220; none found means nothing to do.
            if (povScanTransactions == null || povScanTransactions.isEmpty()) {
                return;
            }
            //2. for each POV scan transaction
            for (RouteTransaction routeTransaction : povScanTransactions) {
                povTrans = routeTransaction;
                // An exception from this call leaves the loop, so later transactions in the list
                // are not handled in this run.
                createOrUpdateProofOfVisitHistory(povTrans);
            }
        } catch (Exception e) {
            writeError("Error processing Consumption Point POV transactions", e);
        }
    }

    /**
     * This method will create a POV history record with information about
     * Consumption Point, last visit date time and barcode.
     * @param cpPovTrans
     * @throws ServerArchipelException
     */
    private void createOrUpdateProofOfVisitHistory(RouteTransaction cpPovTrans) throws ServerArchipelException {
        //Proof of visit history to be created
        ProofOfVisitHistory povh = new ProofOfVisitHistory();
        // numberValue1 carries the Consumption Point id and dateValue1 the visit date time.
        povh.setDistributionPointLink(new DistributionPointLink(cpPovTrans.getNumberValue1()));
        povh.setVisitDateTime(Timestamp.valueOf(cpPovTrans.getDateValue1()));
        povh.setBarcode(cpPovTrans.getStringValue1());
        povh.setScanned("Y".equals(cpPovTrans.getStringValue2()));
        povh.setStop(cpPovTrans.getStop());
        try {
            pdProofOfVisitHistory.create(povh);
            writeMessage("Created Consumption Point Proof of Visit record for Consumption Point = " + cpPovTrans.getNumberValue1() + " barcode=" + cpPovTrans.getStringValue1() + dateAndTimeFormat.format(cpPovTrans.getDateValue1()));
        } catch(UniqueConstrainedException e) {
            // A unique constraint hit means a record exists for this Consumption Point and visit
            // date time, so that record is updated instead.
            updateExistingProofOfVisit(cpPovTrans, povh);
        }
    }

    /**
     * This method will update an existing POV history record with information about
     * Consumption Point, last visit date time and barcode.
     * @param cpPovTrans
     * @param povh
     */
    private void updateExistingProofOfVisit(RouteTransaction cpPovTrans, ProofOfVisitHistory povh) {
        try{
            // Looks up the existing record by Consumption Point id and visit date time, the same
            // pair that triggered the unique constraint.
            long id = HelperService.getIDByCode("PROOFOFVISITHISTORY", "PROOFOFVISITHISTORY_ID",
                    "DISTRIBUTIONPOINT_LINK_ID",String.valueOf(cpPovTrans.getNumberValue1()),"VISITDATETIME",Timestamp.valueOf(cpPovTrans.getDateValue1()));
            povh.setID(id);
            pdProofOfVisitHistory.storeInfo(povh);
            writeMessage("Updated Consumption Point Proof of Visit record for Consumption Point = " + cpPovTrans.getNumberValue1() + " barcode=" + cpPovTrans.getStringValue1() + dateAndTimeFormat.format(cpPovTrans.getDateValue1()));
        } catch (Exception e) {
            writeError("Failed to create Proof of Visit record for Consumption Point = " + cpPovTrans.getNumberValue1() + " barcode=" + cpPovTrans.getStringValue1(),e);
        }
    }

    /**
     * This method is used for getting all unprocessed scan proof of visit transactions by type
     * @param routeAssistantTransType - proof of visit types(stop, or consumption point transaction)
     * @return list with pov route transactions
     * @throws ServerArchipelException
     */
    private List<RouteTransaction> getPovTransactionsByType(int routeAssistantTransType) throws ServerArchipelException {
        SelectionCriteria sc = new SelectionCriteria();
        // Only transactions of the given type with processed status 0 are returned.
        sc.addCondition("routeTransactionType", SelectionCriteria.EQUAL, Long.valueOf(routeAssistantTransType), SelectionCriteria.AND);
        sc.addCondition("processedStatus", SelectionCriteria.EQUAL, Long.valueOf(0), SelectionCriteria.AND);
        return pdRouteTransaction.getCollection(sc);
    }
}
