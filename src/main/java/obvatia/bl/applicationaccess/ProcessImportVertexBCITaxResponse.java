/*
 * Reads the Vertex batch controls of the current plant in status Completed (3) or Failed (4) and
 * applies their tax results to invoices. Failed batches are handled first: invoice headers and
 * route control extra info get error tax statuses and the batch is closed. A completed batch takes
 * the failed path when any of its transaction log lines carries an error with status 4; otherwise
 * its lines are grouped by document number and each invoice's taxes are recreated, distribution
 * invoices also getting turnover groups and AR details. The failing invoice ID held on the
 * VertexBatchControl object carries a failure from the completed-batch method back to its caller,
 * which then switches to the failed path.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.SettlementAndSoilCountProcessing;
import obvatia.bl.billing.TaxAuthoritiesDTO;
import obvatia.bl.billing.VertexBatchControl;
import obvatia.bl.billing.VertexCalculateTaxService;
import obvatia.bl.billing.VertexTransactionLog;
import obvatia.bl.customer.Country;
import obvatia.bl.scan.IScheduledProcessProcessor;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.billing.IPDCityCounty;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.billing.IPDInvoiceLineExtraInfo;
import obvatia.dal.billing.IPDInvoiceLineTax;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDRouteControlExtraInfo;
import obvatia.dal.billing.IPDStates;
import obvatia.dal.billing.IPDVertexBatchControl;
import obvatia.dal.billing.IPDVertexTransactionLog;
import obvatia.dal.customer.IPDCountry;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Scheduled process that imports the Vertex BCI tax responses of completed and failed batches and updates the
 * invoice taxes, invoice headers, route control extra info and batch controls accordingly.
 */

@Service
@Scope("prototype")
public class ProcessImportVertexBCITaxResponse implements MethodObject, IScheduledProcessProcessor {

    /**
     * Every log text is looked up in this bundle by key, and most are MessageFormat patterns
     * filled with batch IDs, invoice numbers or messages.
     */
    private ABSResourceBundle res = ABSResourceBundle.getBundle("ProcessImportVertexBCITaxResponse_Res");

    /**
     * Two spaces used as an indent so per-invoice log lines sit under their batch line; nested
     * steps use it twice.
     */
    private static final String SPACE = "  ";

    /**
     * Data access objects through which all reads and updates of batches, transaction logs,
     * invoices, route controls and tax lookup tables in this class go.
     */
    private IPDVertexBatchControl pdVertexBatchControl;
    private IPDVertexTransactionLog pdVertexTransactionLog;
    private IPDInvoiceHeader pdInvoiceHeader;
    private IPDRouteControlExtraInfo pdRouteControlExtraInfo;
    private IPDInvoiceLineTax pdInvoiceLineTax;
    private IPDInvoiceLine pdInvoiceLine;
    private IPDInvoiceLineExtraInfo pdInvoiceLineExtraInfo;
    private IPDRouteControl pdRouteControl;
    private IPDStates pdStates;
    private IPDCityCounty pdCityCounty;
    private IPDCountry pdCountry;

    @Override
    public boolean validateSettings(PlantProcess plantProcess, ScheduledProcessLogFile log)
            throws ServerArchipelException {
        // No settings are checked, so execute always runs.
        return true;
    }

    @Override
    public void execute(PlantProcess plantProcess, ScheduledProcessLogFile processingLog)
            throws ServerArchipelException {

        // Only batches in these two statuses are loaded; both lists below are filtered from this
        // one query.
        ArrayList<Integer> statusIDs = new ArrayList<>(2);
        statusIDs.add(3); //Completed
        statusIDs.add(4); //Failed
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("BATCHSTATUS", SelectionCriteria.IN, statusIDs, SelectionCriteria.AND);
        // Limits the query to the plant of the current session, so a run only touches that plant's
        // batches.
        sc.addEqualCondition("PLANT_ID", AppServer.getCurrentSession().getCurrentPlantID());
        List<VertexBatchControl> vertexBatchControlList = pdVertexBatchControl.getCollection(sc);

        // Failed batches are processed before completed ones, and status changes made there do not
        // alter which batches the completed step sees, since no new query is made.
        List<VertexBatchControl> vertexBatchControlListWithStatusFailed = filteredList(vertexBatchControlList, 4);
        if (!vertexBatchControlListWithStatusFailed.isEmpty()) {
            processVertexBatchControlLinesThatFailed(vertexBatchControlListWithStatusFailed, processingLog, plantProcess);
        }

        List<VertexBatchControl> vertexBatchControlListWithStatusCompleted = filteredList(vertexBatchControlList, 3);
        if (!vertexBatchControlListWithStatusCompleted.isEmpty()) {
            processVertexBatchControlLinesThatWereCompleted(vertexBatchControlListWithStatusCompleted, processingLog, plantProcess);
        }
    }

    /**
     * Filters list by status
     *
     * @param vertexBatchControlList
     * @param status
     * @return
     */
    private List<VertexBatchControl> filteredList(List<VertexBatchControl> vertexBatchControlList, int status) {
        // Compares the int status with == and keeps the query order; an empty result gives an
        // empty list, which execute skips.
        Predicate<VertexBatchControl> filterByStatus = vertexBatchControl -> vertexBatchControl.getBatchStatus() == status;
        return vertexBatchControlList.stream().filter(filterByStatus).collect(Collectors.toList());
    }

    /**
     * Processes the batches with status failed
     *
     * @param vertexBatchControlList
     * @param processingLog
     * @throws ServerArchipelException
     */
    public void processVertexBatchControlLinesThatFailed(List<VertexBatchControl> vertexBatchControlList, ScheduledProcessLogFile processingLog, PlantProcess plantProcess) throws ServerArchipelException {
        processingLog.addMessageLinePlusNewLine(res.getString("msgFailedBatches"));
        // Each batch is handled on its own: a ServerArchipelException is logged, marks the plant
        // process failed and the loop goes on, while any other exception leaves the loop and
        // execute.
        for (VertexBatchControl vbc : vertexBatchControlList) {
            try {
                addLogMessageForTypeOfBatch(processingLog, vbc);
                // null and false mean no individual failed lines and the full failed handling,
                // including the bulk invoice header update.
                self(this).processVertexBatchControlLinesThatFailedForASingleVBC(vbc, processingLog, null, false);
            } catch (ServerArchipelException e) {
                processingLog.addMessageLinePlusNewLine(res.getString("msgFailedToUpdateInvoiceWhenFailed"), 3);
                plantProcess.setStatus(PlantProcess.STATUS_FAILED);
                ExceptionHandler.handle(e, "Failed to update invoice header tax status for vertex batch control with status failed!");
            }
        }
    }

    /**
     * Logs the type of batch
     *
     * @param processingLog
     * @param vbc
     * @throws ServerArchipelException
     */
    protected void addLogMessageForTypeOfBatch(ScheduledProcessLogFile processingLog, VertexBatchControl vbc) throws ServerArchipelException {
        // The batch type picks the message, and the batch ID is inserted into it.
        String message = vbc.isDistributionBatch() ? res.getString("msgStartedBatchDistribution") : res.getString("msgStartedBatchQuotation");
        processingLog.addMessageLinePlusNewLine(MessageFormat.format(message, vbc.getBatchID()));
    }

    /**
     * Processes status failed for a single VertexBatchControl
     *
     * @param vbc                                         VertexBatchControl object
     * @param processingLog                               ScheduledProcessLogFile processingLog object
     * @param failedLinesAlthoughBatchWasSetToCompleteList List<VertexTransactionLog> list with vertex
     *                                                    transaction logs whose batch control was set to completed
     *                                                    although they failed
     * @throws ServerArchipelException
     */
    @AbsTransactional(propagation = AbsPropagation.REQUIRES_NEW, doCommit = true)
    public void processVertexBatchControlLinesThatFailedForASingleVBC(VertexBatchControl vbc, ScheduledProcessLogFile
            processingLog, List<VertexTransactionLog> failedLinesAlthoughBatchWasSetToCompleteList, boolean
                                                                              fromCompleteFlowJumpingToFailed)
            throws ServerArchipelException {
        // Distribution batches use header status "2" and route control extra info tax status 6 and
        // reset settlement; quotation batches use "1" and 3. When fromCompleteFlowJumpingToFailed
        // is true, the caller has already flagged the failing invoice, so the bulk header update
        // and the settlement reset are skipped.
        if (vbc.isDistributionBatch()) {
            /** distribution **/
            if (!fromCompleteFlowJumpingToFailed) {
                pdVertexBatchControl.updateInvoiceHeaderTaxStatusToFailed(vbc, "2"); // failed

                // Sets the settlement status of the route control tied to this batch ID back to in
                // progress, as the next log message reports.
                pdRouteControl.updateSettlementStatusInProgress(vbc.getBatchID());
                processingLog.addMessageLinePlusNewLine(res.getString("msgSettlementBackInProgress"));
            }
            // updateToFailed also decides the new batch status from the batch type and the flag.
            updateToFailed(vbc, 6, failedLinesAlthoughBatchWasSetToCompleteList, fromCompleteFlowJumpingToFailed);
            processingLog.addMessageLinePlusNewLine(res.getString("msgRCSetToFailed"));
            processingLog.addMessageLinePlusNewLine(MessageFormat.format(res.getString("msgSettledBatchComplete"), vbc.getBatchID()));
            processingLog.addMessageLinePlusNewLine(MessageFormat.format(res.getString("msgVBCfailedSetToComplete"), vbc.getBatchID()));
        } else {
            /** Quotation **/
            if (!fromCompleteFlowJumpingToFailed) {
                pdVertexBatchControl.updateInvoiceHeaderTaxStatusToFailed(vbc, "1"); // failed
            }
            // A quotation batch is always set to 7 in updateToFailed, whatever the flag.
            updateToFailed(vbc, 3, failedLinesAlthoughBatchWasSetToCompleteList, fromCompleteFlowJumpingToFailed);
            processingLog.addMessageLinePlusNewLine(MessageFormat.format(res.getString("msgUnsettledBatchFinalized"), vbc.getBatchID()));
            processingLog.addMessageLinePlusNewLine(MessageFormat.format(res.getString("msgVBCfailed"), vbc.getBatchID()));
        }
    }

    /**
     * Update status for batch and Route control extra info - Error
     *
     * @param vbc                                         VertexBatchControl object
     * @param taxStatusFailed                             tax Status failed
     * @param failedLinesAlthoughBatchWasSetToCompleteList List<VertexTransactionLog>
     */
    private void updateToFailed(VertexBatchControl vbc, int taxStatusFailed, List<VertexTransactionLog>
            failedLinesAlthoughBatchWasSetToCompleteList, boolean fromCompleteFlowJumpingToFailed)
            throws ServerArchipelException {
        // Worked choice: a distribution batch coming from the completed flow is written back as 3
        // (Completed), so the next run selects it again; every other case, including any quotation
        // batch, becomes 7.
        pdVertexBatchControl.updateVertexBatchControlStatus(vbc.getBatchID(), vbc.isDistributionBatch() && fromCompleteFlowJumpingToFailed ? 3 : 7);
        /* Errors while updating the RouteControlExtraInfo are only logged, the rest of the logic continues */
        try {
            pdRouteControlExtraInfo.updateRouteControlExtraInfoTaxStatus(vbc.getBatchID(), taxStatusFailed);
        } catch (Exception e) {
            ExceptionHandlerServer.writeExceptionToLog(e, "");
        }   //if there are failed vertex transaction log lines updates the invoice header tax status and the error text
        // Null when called from the failed-batch loop or after an error in the completed
        // transaction; then only the batch and extra-info statuses change.
        if (failedLinesAlthoughBatchWasSetToCompleteList != null) {
            for (VertexTransactionLog vtl : failedLinesAlthoughBatchWasSetToCompleteList) {
                // The document number must parse as a Long invoice number, and a
                // NumberFormatException is not caught here; several lines with the same number
                // update the same header again, leaving the last line's error text.
                Long invoiceNr = Long.parseLong(vtl.getDocumentNumber());
                InvoiceHeader invoiceHeader = pdInvoiceHeader.getInvoiceHeaderByNumber(invoiceNr);
                int taxStatus = vbc.isDistributionBatch() ? 6 : 3; //6:tax status error, settlement status In Progress; 3: tax status error, AR status in progress
                pdInvoiceHeader.updateTaxStatusAndError(invoiceHeader.getID(), taxStatus, vtl.getErrorText());
            }
        }
    }

    /**
     * completed batch
     *
     * @param vertexBatchControlList
     * @param processingLog
     */
    private void processVertexBatchControlLinesThatWereCompleted(List<VertexBatchControl> vertexBatchControlList,
                                                                 ScheduledProcessLogFile processingLog, PlantProcess plantProcess)
            throws ServerArchipelException {
        processingLog.addMessageLinePlusNewLine(res.getString("msgCompleteBatches"));
        for (VertexBatchControl vbc : vertexBatchControlList) {
            // Unlike the failed loop there is no try here, so an exception from reading logs or
            // from processInADiffTransactionCompleteBatches stops the remaining batches.
            addLogMessageForTypeOfBatch(processingLog, vbc);

            List<VertexTransactionLog> vertexTransactionLogList = getVertexTransactionLogList(vbc);
            // A line counts as failed only if its status is 4 and its error text is non-null and
            // non-empty; a status 4 line with empty text is grouped with the successful ones.
            List<VertexTransactionLog> failedLineAlthoughBatchWasSetToCompleteList = vertexTransactionLogList
                    .stream().filter(t -> t.getErrorText() != null && !"".equals(t.getErrorText()) && t.getStatus() == 4)
                    .collect(Collectors.toList());

            //check if there are vertex transaction logs that failed although batch was set to completed
            if (!failedLineAlthoughBatchWasSetToCompleteList.isEmpty()) {
                // The failed flow then writes the error text of those lines onto their invoice
                // headers, and none of the batch's successful lines are applied; continue skips
                // the completed processing.
                processInADiffTransactionFailedBatches(processingLog, vbc, failedLineAlthoughBatchWasSetToCompleteList, plantProcess);
                continue;
            }

            //If all logs had a success tax response
            HashMap<String, List<VertexTransactionLog>> vertexHashMap = (HashMap<String, List<VertexTransactionLog>>)
                    vertexTransactionLogList.stream().collect(Collectors.groupingBy(VertexTransactionLog::getDocumentNumber));
            // Keys are document numbers and values are that document's lines, so three lines for
            // invoice 1001 and one for 1002 give two entries; the map is visited in hash order,
            // not log order.
            processInADiffTransactionCompleteBatches(processingLog, vbc, vertexHashMap);
        }
    }

    /**
     * VertexTransactionLog List of the batch ID, without status 3 and with a document number that is not null and
     * does not end with "LD"
     *
     * @param vbc
     * @return List<VertexTransactionLog> List
     */
    protected List<VertexTransactionLog> getVertexTransactionLogList(VertexBatchControl vbc) throws ServerArchipelException {
        SelectionCriteria sc = new SelectionCriteria();
        // Only the batch ID is filtered in the query; status and document number filters run in
        // Java below.
        sc.addCondition("BATCHID", SelectionCriteria.EQUAL, vbc.getBatchID(), SelectionCriteria.AND);
        List<VertexTransactionLog> vertexTransactionLogList = pdVertexTransactionLog.getCollection(sc);
        // The null check comes before endsWith, so null document numbers are dropped without a
        // NullPointerException.
        vertexTransactionLogList = vertexTransactionLogList.stream().filter(vtl -> vtl.getStatus() != 3 && vtl.getDocumentNumber() != null && !vtl.getDocumentNumber().endsWith("LD")).collect(Collectors.toList());
        return vertexTransactionLogList;
    }

    /**
     * call a method to process a complete batch in a different transaction
     * if there are any exceptions update invoice header tax status to failed and error
     *
     * @param processingLog
     * @param vbc
     * @param vertexHashMap
     * @throws ServerArchipelException
     */
    public void processInADiffTransactionCompleteBatches(ScheduledProcessLogFile processingLog, VertexBatchControl vbc, HashMap<String, List<VertexTransactionLog>> vertexHashMap) throws ServerArchipelException {
        try {
            // The target method is annotated to require a new, committed transaction; on a
            // ServerArchipelException it stores the failing invoice ID on vbc and rethrows a
            // RuntimeException, which is caught below.
            self(this).processVertexBatchControlCompletedTransaction(processingLog, vbc, vertexHashMap);
        } catch (Exception e) {
            // If the failure happened before any invoice was reached, the stored ID is -1 (see
            // line 308). No single invoice is updated then; for a quotation batch the failed flow
            // flags the headers, a distribution batch keeps status 3 and is tried again.
            boolean invoiceReached = vbc.getFaillingInvoiceID() > 0L;
            // Example: distribution invoice with header ID 1234 fails, so header 1234 gets tax
            // status 6 with the exception message and the failed flow runs with the flag true,
            // leaving the batch at 3.
            if (invoiceReached && vbc.isDistributionBatch()) {
                pdInvoiceHeader.updateTaxStatusAndError(vbc.getFaillingInvoiceID(), 6, e.getMessage()); //6:tax status error, settlement status In Progress
            } else if (invoiceReached) {
                pdInvoiceHeader.updateTaxStatusAndError(vbc.getFaillingInvoiceID(), 3, e.getMessage()); //3: tax status error, AR status in progress
            }
            // An exception from this failed-flow call is not caught here, so it skips the log
            // write below and reaches processVertexBatchControlLinesThatWereCompleted.
            self(this).processVertexBatchControlLinesThatFailedForASingleVBC(vbc, processingLog, null, invoiceReached || vbc.isDistributionBatch());
            ExceptionHandlerServer.writeExceptionToLog(e, "");
        }
    }

    /**
     * process a completed batch with failed lines as failed in a different transaction
     *
     * @param processingLog
     * @param vbc
     * @param failedLineAlthoughBatchWasSetToCompleteList
     */
    private void processInADiffTransactionFailedBatches(ScheduledProcessLogFile processingLog, VertexBatchControl vbc, List<VertexTransactionLog> failedLineAlthoughBatchWasSetToCompleteList, PlantProcess plantProcess) {
        try {
            // Logged before the failed flow runs, indented under the batch line.
            processingLog.addMessageLinePlusNewLine(SPACE + MessageFormat.format(res.getString("msgBatchCompletedWithFailedLines"), vbc.getBatchID()));
            self(this).
                    processVertexBatchControlLinesThatFailedForASingleVBC(vbc, processingLog, failedLineAlthoughBatchWasSetToCompleteList, false);
        } catch (Exception e) {
            // Any exception, not only ServerArchipelException, marks the plant process failed; the
            // caller still goes on with the next batch.
            plantProcess.setStatus(PlantProcess.STATUS_FAILED);
            ExceptionHandlerServer.writeExceptionToLog(e, "");
        }
    }

    /**
     * processes a batch with status complete
     *
     * @param processingLog
     * @param vbc
     * @param vertexHashMap
     */
    @AbsTransactional(propagation = AbsPropagation.REQUIRES_NEW, doCommit = true)
    public void processVertexBatchControlCompletedTransaction(ScheduledProcessLogFile processingLog,
                                                              VertexBatchControl vbc, HashMap<String, List<VertexTransactionLog>> vertexHashMap)
            throws ServerArchipelException {
        // -1 means no invoice has been reached yet; the value is kept locally so the catch can
        // copy it onto vbc.
        long faillingInvoiceID = -1L;
        try {
            // Runs before any invoice is touched; if it throws a ServerArchipelException, the
            // catch stores -1 as the failing ID.
            pdVertexBatchControl.lockAndGetUpdateInfo(vbc);

            // One settlement bean is fetched per batch and shared by all its distribution
            // invoices.
            SettlementAndSoilCountProcessing settlementBean = Main.getBean(SettlementAndSoilCountProcessing.class);
            for (Map.Entry<String, List<VertexTransactionLog>> entry : vertexHashMap.entrySet()) {
                Long invoiceNr = Long.parseLong(entry.getKey());
                // The header is read before the batch type check, so it is looked up even for
                // entries that are skipped.
                InvoiceHeader invoiceHeader = pdInvoiceHeader.getInvoiceHeaderByNumber(invoiceNr);

                // Only the first log line's batch type is checked for the whole document; type 2
                // sets the batch to 7 and skips the invoice without recording its ID or creating
                // taxes.
                if (entry.getValue().get(0).getBatchType() == 2) {
                    pdVertexBatchControl.updateVertexBatchControlStatus(vbc.getBatchID(), 7);
                    continue;
                }
                // Recorded first so a ServerArchipelException from the quotation path is
                // attributed to this invoice; the distribution path catches its own errors and
                // sets the ID on vbc, so the loop goes on.
                faillingInvoiceID = invoiceHeader.getID();
                processingLog.addMessageLinePlusNewLine(SPACE + MessageFormat.format(res.getString("msgProcessingInvoice"), invoiceNr, invoiceHeader.getID()));
                if (vbc.isDistributionBatch()) {
                    createInvoiceLineTaxFromBCIDistribution(processingLog, vbc, vertexHashMap, entry, invoiceHeader, settlementBean);
                } else { /** the Tax is Quotation so only creating invoice line tax **/
                    createInvoiceLineTaxFromBCIQuotation(processingLog, vbc, vertexHashMap, entry, invoiceNr, invoiceHeader);
                }
            }
            // A positive ID on vbc after the loop means a distribution invoice failed, and with
            // several failures it holds the last one processed; throwing here skips the status 7
            // and extra-info updates.
            if (vbc.getFaillingInvoiceID() > 0L) {
                faillingInvoiceID = vbc.getFaillingInvoiceID();
                throw new ServerArchipelException(MessageFormat.format(res.getString("msgInvoiceHeaderFailed"), vbc.getFaillingInvoiceID()));
            }
            // Reached only when every invoice in the map was processed without a recorded failure.
            pdVertexBatchControl.updateVertexBatchControlStatus(vbc.getBatchID(), 7);

            if (vbc.isDistributionBatch()) {
                updateRouteControlExtraInfoTaxStatusForDistribution(processingLog, vbc);
            } else {
                // For quotation, status 2 is written outside any try, so a failure here fails the
                // whole batch, unlike the distribution update.
                pdRouteControlExtraInfo.updateRouteControlExtraInfoTaxStatus(vbc.getBatchID(), 2);// successful
            }
            processingLog.addMessageLinePlusNewLine(MessageFormat.format(res.getString("msgVBCCompleted"), vbc.getBatchID()));
        } catch (ServerArchipelException e) {
            ExceptionHandlerServer.writeExceptionToLog(e, "");
            // Copied onto the shared vbc object so processInADiffTransactionCompleteBatches can
            // read it after the exception; exceptions other than ServerArchipelException bypass
            // this catch and leave the ID unset.
            vbc.setFaillingInvoiceID(faillingInvoiceID);
            processingLog.addMessageLinePlusNewLine(SPACE + MessageFormat.format(res.getString("msgError"), e.getMessage(), e.getOriginalMessage()), 3);
            processingLog.addMessageLinePlusNewLine(MessageFormat.format(res.getString("msgVBCFailedToComplete"), vbc.getBatchID()), 3);
            // Rethrown unchecked with the message only; the caller writes that message as the
            // invoice header's error text.
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * update tax status for Route control extra info for distribution
     *
     * @param processingLog
     * @param vbc
     * @throws ServerArchipelException
     */
    private void updateRouteControlExtraInfoTaxStatusForDistribution(ScheduledProcessLogFile processingLog, VertexBatchControl vbc) throws ServerArchipelException {
        try {
            // The catch only logs, so the batch already set to 7 stays completed when this update
            // fails.
            pdRouteControlExtraInfo.updateRouteControlExtraInfoTaxStatus(vbc.getBatchID(), 5); // 5 completed
        } catch (Exception e) {
            ExceptionHandlerServer.writeExceptionToLog(e, "");
            processingLog.addMessageLinePlusNewLine(SPACE + MessageFormat.format(res.getString("msgErrorUpdatingRCE"), e.getMessage()), 3);
        }
    }

    /**
     * processes status complete for the Distribution case
     *
     * @param processingLog
     * @param vbc
     * @param vertexHashMap
     * @param entry
     * @param invoiceHeader
     * @param settlementBean
     */
    private void createInvoiceLineTaxFromBCIDistribution(ScheduledProcessLogFile processingLog, VertexBatchControl vbc,
                                                         HashMap<String, List<VertexTransactionLog>> vertexHashMap, Map.Entry<String,
            List<VertexTransactionLog>> entry, InvoiceHeader invoiceHeader,
                                                         SettlementAndSoilCountProcessing settlementBean)
            throws ServerArchipelException {
        try {
            // Invoice lines and the customer's country are set up first because AR details and
            // getTaxAuthoritiesUS use them later.
            pdInvoiceHeader.loadInvoiceLines(invoiceHeader);
            invoiceHeader.getCustomer().setCountry(pdCountry.getCountryOfCustomer(invoiceHeader.getCustomer().getID()));
            /** VAT Before Updating the taxes **/
            double totalTaxBeforeDistribution = getVAT(invoiceHeader.getID());

            // A route mismatch only logs a warning; the invoice is still processed.
            checkIfInvoicesAreFromCurrentRoute(vbc, invoiceHeader, processingLog);

            // Existing tax records and tax invoice lines are removed before new ones are built
            // from this invoice's log lines.
            pdInvoiceLineTax.deleteTaxesForInvoiceHeader(invoiceHeader.getID());
            pdInvoiceLine.deleteTaxLinesForInvoiceHeader(invoiceHeader.getID());
            processingLog.addMessageLinePlusNewLine(SPACE + SPACE + res.getString("msgDeletingTaxes"));
            //Map with the Document number as key and list of the VTL for that document number
            List<VertexTransactionLog> vertexTransLogLinesForCurrentInv = vertexHashMap.get(entry.getKey());
            VertexCalculateTaxService vertexCalculateTaxService = Main.getBean(VertexCalculateTaxService.class);
            // Passes false here, while the quotation path passes true, and only this path deletes
            // the taxes beforehand.
            vertexCalculateTaxService.createInvoiceLineTaxRecordsAfterBCI(invoiceHeader, vertexTransLogLinesForCurrentInv, false);
            vertexCalculateTaxService.createInvoiceLinesForTaxAndUpdateInvoiceHeader(vbc.getBatchID(), invoiceHeader);
            processingLog.addMessageLinePlusNewLine(SPACE + SPACE + res.getString("msgNewTaxesRecreated"));

            // Selecting id of State from TaxArea so to find TurnoverGroup
            TaxAuthoritiesDTO taxAuthoritiesUS = getTaxAuthoritiesUS(invoiceHeader.getCustomer().getCountry(), vertexTransLogLinesForCurrentInv);
            // Turnover groups of the lines are set from the state, and outside the US also the
            // county, found through the tax area ID.
            settlementBean.updateTurnoverGroupForInvoiceLineWithLoadedTurnoveGroups(null, taxAuthoritiesUS, invoiceHeader);

            // The raw cast requires getInvoiceLines to return an ArrayList; a ClassCastException
            // would be caught below like any other failure.
            settlementBean.createARDetails(invoiceHeader.getID(), (ArrayList) invoiceHeader.getInvoiceLines(), AppServer.getCurrentSession().getCurrentBusinessUnit(), true);
            processingLog.addMessageLinePlusNewLine(SPACE + SPACE + res.getString("msgSettingTurnoverGroupsPerLines"));
            /* if there were no errors above the tax status of the invoice header is updated */
            pdInvoiceHeader.updateTaxStatusAndError(invoiceHeader.getID(), 5, null);
            // Header tax status 5 with a null error is written just above, only after every
            // earlier step succeeded.
            processingLog.addMessageLinePlusNewLine("    " + res.getString("msgInvoiceTaxSuccessful"));
            /** Total VAT after the taxes were reapplied **/
            double totalTaxAfterDistribution = getVAT(invoiceHeader.getID());
            /** Check the taxes before the update and after **/
            if (totalTaxBeforeDistribution != totalTaxAfterDistribution) {
                // Exact double comparison, so 12.5 before and 12.50000001 after is reported; the
                // difference is only a warning.
                processingLog.addMessageLinePlusNewLine(SPACE + MessageFormat.format(
                        res.getString("msgDifferentTaxesBeforeAndAfterDistribution"), totalTaxBeforeDistribution, totalTaxAfterDistribution), 3);
            }
        } catch (Exception e) {
            // Every exception is caught and not rethrown: the header ID is recorded on vbc and the
            // batch fails after the loop, but steps already done for this invoice, such as deleted
            // taxes, are not undone here.
            ExceptionHandlerServer.writeExceptionToLog(e, "Error Processing invoice = " + invoiceHeader.getInvoiceNumber());
            processingLog.addMessageLinePlusNewLine("  " + MessageFormat.format(res.getString("msgErrorProcessingInvoice"), invoiceHeader.getInvoiceNumber(), e.getMessage()), 3);
            vbc.setFaillingInvoiceID(invoiceHeader.getID());
        }
    }

    /**
     * Total VAT of the invoice
     *
     * @param invoiceHeaderID
     * @return
     */
    private double getVAT(long invoiceHeaderID) throws ServerArchipelException {
        // Sum of the invoice lines' total tax, read before and after the taxes are recreated.
        return pdInvoiceLineExtraInfo.getSumTotalTax(invoiceHeaderID);
    }

    /**
     * check if invoices are from Current Route
     *
     * @param vbc
     * @param invoiceHeader
     * @param processingLog
     */
    private void checkIfInvoicesAreFromCurrentRoute(VertexBatchControl vbc, InvoiceHeader invoiceHeader, ScheduledProcessLogFile processingLog) throws ServerArchipelException {
        // Route control linked to this batch through its extra info, looked up with status 5.
        long routeControlID = pdRouteControlExtraInfo.getRouteControlID(vbc.getBatchID(), 5);
        // Invoice types 2 and 4 are exempt from the route check.
        if (routeControlID != invoiceHeader.getRouteControl().getID()
                && (invoiceHeader.getInvoiceType() != 2
                && invoiceHeader.getInvoiceType() != 4)) {
            processingLog.addMessageLinePlusNewLine("  " + MessageFormat.format(res.getString("msgDifferentRoutesOnInvoiceAndBCI"),
                    invoiceHeader.getInvoiceNumber(), vbc.getBatchID()), 3);
        }
    }

    /**
     * method to get TaxAuthorities
     *
     * @param country
     * @param vertexTransLogLinesForCurrentInv
     * @return TaxAuthoritiesDTO
     */
    private TaxAuthoritiesDTO getTaxAuthoritiesUS(Country country, List<VertexTransactionLog> vertexTransLogLinesForCurrentInv)
            throws ServerArchipelException {
        // findAny takes any line with a non-null tax area, so if lines carry different IDs, which
        // one is used is not fixed.
        Optional<VertexTransactionLog> taxAreaIDOptionalVTL = vertexTransLogLinesForCurrentInv.stream()
                .filter(t -> t.getTaxAreaID() != null).findAny();
        // When no line has a tax area, the empty string leads to the blank exception below.
        String taxAreaID = taxAreaIDOptionalVTL.isPresent() ? taxAreaIDOptionalVTL.get().getTaxAreaID() : "";

        TaxAuthoritiesDTO taxAuthoritiesUS = new TaxAuthoritiesDTO();
        // Whitespace-only IDs count as blank too; in the distribution path this exception is
        // caught and marks the invoice failed.
        if (taxAreaID.isBlank()) {
            throw new ServerArchipelException(res.getString("msgTaxAreaIsBlank"));
        } else if (taxAreaID.length() < 9) {
            // Example: "1234567" becomes "  1234567" and then "001234567"; replace turns every
            // space, even one inside the ID, into 0.
            taxAreaID = String.format("%9s", taxAreaID);
            taxAreaID = taxAreaID.replace(' ', '0');
        }
        if ("US".equals(country.getCode())) {
            // For US customers only the first two characters are used, and only the state is set.
            String taxAuthorityCode = taxAreaID.substring(0, 2);
            taxAuthoritiesUS.setState(pdStates.getStateByTaxAuthority(taxAuthorityCode));
        } else {
            // After padding, a non-blank ID has at least 9 characters, so the 5-character prefix
            // is always taken, e.g. "00123" from "001234567", and both state and county are looked
            // up with it.
            String taxAuthorityCode = taxAreaID.length() > 6 ? taxAreaID.substring(0, 5) : "";
            taxAuthoritiesUS.setState(pdStates.getStateByTaxAuthority(taxAuthorityCode));
            taxAuthoritiesUS.setCounty(pdCityCounty.getCityCountyByTaxAuthority(taxAuthorityCode));
        }
        return taxAuthoritiesUS;
    }

    /**
     * processes VertexBatchControl Lines that were Successful for status complete
     *
     * @param processingLog
     * @param vbc
     * @param vertexHashMap
     * @param entry
     * @param invoiceNr
     * @param invoiceHeader
     * @throws ServerArchipelException
     */
    private void createInvoiceLineTaxFromBCIQuotation(ScheduledProcessLogFile processingLog, VertexBatchControl vbc,
                                                      HashMap<String, List<VertexTransactionLog>> vertexHashMap,
                                                      Map.Entry<String, List<VertexTransactionLog>> entry, Long invoiceNr, InvoiceHeader invoiceHeader)
            throws ServerArchipelException {
        try {
            // This path passes true and neither deletes existing taxes nor sets turnover groups or
            // AR details.
            VertexCalculateTaxService vertexCalculateTaxService = Main.getBean(VertexCalculateTaxService.class);
            vertexCalculateTaxService.createInvoiceLineTaxRecordsAfterBCI(invoiceHeader, vertexHashMap.get(entry.getKey()), true);
            vertexCalculateTaxService.createInvoiceLinesForTaxAndUpdateInvoiceHeader(vbc.getBatchID(), invoiceHeader);
            processingLog.addMessageLinePlusNewLine(MessageFormat.format(res.getString("msgInvoiceIsTaxed"), invoiceNr));
        } catch (Exception e) {
            ExceptionHandlerServer.writeExceptionToLog(e, "");
            // The same text is logged and used as the message of the exception thrown below.
            String message = MessageFormat.format(res.getString("msgFailedToCreateInvoiceLineTax"), vbc.getBatchID(), invoiceNr);
            processingLog.addMessageLinePlusNewLine(message, 3);
            // The route ID is added only when the route stop has a route; the invoice date is
            // always logged.
            processingLog.addMessageLinePlusNewLine((invoiceHeader.getRouteStop().getRoute() != null ? MessageFormat.format(res.getString("msgRouteId"), invoiceHeader.getRouteStop().getRoute().getID()) + ", " : "") + MessageFormat.format(res.getString("msgInvoiceDate"), invoiceHeader.getInvoiceDate()), 3);
            processingLog.addMessageLinePlusNewLine(MessageFormat.format(res.getString("msgVBCFailedToComplete"), vbc.getBatchID()), 3);
            // The rethrow ends the batch's invoice loop, and the caller's catch records this
            // invoice as the failing one.
            throw new ServerArchipelException(message);
        }
    }
}
