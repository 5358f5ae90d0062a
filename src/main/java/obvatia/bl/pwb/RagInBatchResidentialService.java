/*
 * Runs a batch that takes the residential items matching a user's selection, writes a fixed-width
 * report of them, and changes their stored state. ragInBatchResidential puts three status IDs into
 * the selection, writes a header describing the selection, loads the matching items and walks
 * them, printing customer and client headings whenever either differs from the previous item, so
 * the grouping reads cleanly only if the list comes back in that order. Each item then goes to
 * logAndProcessUrip, which writes its report line and rags or deletes it depending on its status.
 * Every line reaches both the progress callback and the log file through showMessage.
 */
package obvatia.bl.pwb;

import obvatia.bl.DescriptionObject;
import obvatia.bl.GenericService;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.scan.TransactionType;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.applicationaccess.IPDPrintQueueResidentialItem;
import obvatia.dal.pwb.IPDRaggedResidentialItem;
import obvatia.dal.pwb.IPDResidentialItemScan;
import obvatia.dal.pwb.IPDUniqueResidentialItem;
import obvatia.dal.pwb.IPDUniqueResidentialItemProduct;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.List;
import java.util.Locale;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each lookup from the Spring context its own instance of this service.
 */
@Service
@Scope("prototype")
public class RagInBatchResidentialService extends GenericService {

    /**
     * Data access objects for item products, ragged items, unique items, print queue entries and
     * scans; each is dereferenced without a null check, so all must be set before a run starts.
     */
    private IPDUniqueResidentialItemProduct pdUniqueResidentialItemProduct;
    private IPDRaggedResidentialItem pdRaggedResidentialItem;
    private IPDUniqueResidentialItem pdUniqueResidentialItem;
    private IPDPrintQueueResidentialItem pdPrintQueueResidentialItem;
    private IPDResidentialItemScan pdResidentialItemScan;

    /**
     * Rags In Batch Residential. Logs the selected items per customer and
     * client. Items in circulation are moved to the ragged list with a rag
     * scan, with the rag reason if one was selected by the user; items that
     * are not assigned are removed together with their print queue entries.
     * See selection DTO for extent of selection criteria. The process can be
     * cancelled by the user.
     *
     * @param progress
     *         The callback
     * @param selectionDTO
     *         containing all selections
     * @param settingLogDestination
     *         setting.log.destination
     * @param absLogProcessJobID
     * @throws obvatia.exceptions.ServerArchipelException
     */
    public void ragInBatchResidential(CallbackObject progress, RagInBatchResidentialSelectionDTO selectionDTO,
            int settingLogDestination, long absLogProcessJobID) throws ServerArchipelException {

        // All progress, messages and the cancel state go through this wrapper around the caller's
        // callback.
        ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(progress);
        ABSResourceBundle res = ABSResourceBundle.getBundle("RagInBatchResidential_Res", getSession().getLocale());

        // The pattern yields the date as yyyyMMdd followed by the time, so a run at 14:05 gets a
        // suffix of _14h05.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HH'h'mm");
        ScheduledProcessLogFile logProcessing = new ScheduledProcessLogFile("RagInBatchResidential",
                sdf.format(ABSCalendar.getInstance().getTime()), "", -1, absLogProcessJobID, settingLogDestination);

        // The three status lookups fill the in-circulation, not-assigned and out-of-circulation
        // settings in that order; they are set before the query so getAllForRagInBatch receives
        // them with the user's criteria, and logAndProcessUrip compares each item's status with
        // the first two.
        selectionDTO.setStatusInCirculationID(AppServer.getInstance().getStatusID("UR", "10", Locale.getDefault()));
        selectionDTO.setStatusNotAssignedID(AppServer.getInstance().getStatusID("UR", "20", Locale.getDefault()));
        // The out-of-circulation status is kept as a Status object because it is handed straight
        // to makeRaggedResidentialItem.
        selectionDTO.setStatusOutOfCirculation(new Status(AppServer.getInstance().getStatusID("UR", "30", Locale.getDefault())));

        try {
            proxyPL.startProcess();

            // The header is written before the query, so it appears in the log even if loading the
            // items fails.
            writeLogHeader(selectionDTO, proxyPL, res, logProcessing);
            List<UniqueResidentialItemProduct> uriList = pdUniqueResidentialItemProduct.getAllForRagInBatch(selectionDTO);
            // Both start as null so the first item always triggers the customer heading.
            Customer currentCustomer = null;
            Client currentClient = null;

            for (UniqueResidentialItemProduct urip : uriList) {
                if (currentCustomer == null || currentCustomer.getID() != urip.getClient().getCustomer().getID()) {
                    showMessage(proxyPL, logProcessing, " ", false);
                    currentCustomer = urip.getClient().getCustomer();
                    currentClient = urip.getClient();
                    String msg = ABSStringUtils.rightPad(res.getString("msgCustomer"), 13, ' ');
                    msg += ABSStringUtils.LeftPad(String.valueOf(currentCustomer.getNumber()), 13) + " " + currentCustomer.getName();
                    showMessage(proxyPL, logProcessing, msg, false);
                    msg = ABSStringUtils.rightPad(res.getString("msgClient"), 13, ' ');
                    msg += ABSStringUtils.LeftPad(String.valueOf(currentClient.getClientNumber()), 13) + " " + currentClient.getName();
                    showMessage(proxyPL, logProcessing, msg, false);
                    // The column widths 14, 30, 11, 21 and 13 match the widths logAndProcessUrip
                    // builds for each item line, and the 97-dash rule underlines the full row.
                    msg = ABSStringUtils.rightPad(res.getString("msgIDCode"), 14, ' ')
                            + ABSStringUtils.rightPad(res.getString("msgProduct"), 30, ' ')
                            + ABSStringUtils.rightPad(res.getString("msgSize"), 11, ' ')
                            + ABSStringUtils.rightPad(res.getString("msgStay"), 21, ' ')
                            + ABSStringUtils.rightPad(res.getString("msgLastScanned"), 13, ' ')
                            + res.getString("msgNumberOfWashes");
                    showMessage(proxyPL, logProcessing, msg, false);
                    showMessage(proxyPL, logProcessing, ABSStringUtils.rightPad("", 97, '-'), false);
                }
                // The first block already sets currentClient on a customer change, so this block
                // fires only for a new client under the same customer; for items (customer 1,
                // client 1), (customer 1, client 2), (customer 2, client 3) the first item uses
                // the first block, the second uses this one, and the third uses the first block
                // only.
                if (currentClient != null && currentClient.getID() != urip.getClient().getID()) {
                    showMessage(proxyPL, logProcessing, " ", false);
                    currentClient = urip.getClient();
                    String msg = ABSStringUtils.rightPad(res.getString("msgCustomer"), 13, ' ');
                    msg += ABSStringUtils.LeftPad(String.valueOf(currentCustomer.getNumber()), 13) + " " + currentCustomer.getName();
                    showMessage(proxyPL, logProcessing, msg, false);
                    msg = ABSStringUtils.rightPad(res.getString("msgClient"), 13, ' ');
                    msg += ABSStringUtils.LeftPad(String.valueOf(currentClient.getClientNumber()), 13) + " " + currentClient.getName();
                    showMessage(proxyPL, logProcessing, msg, false);
                    msg = ABSStringUtils.rightPad(res.getString("msgIDCode"), 14, ' ')
                            + ABSStringUtils.rightPad(res.getString("msgProduct"), 30, ' ')
                            + ABSStringUtils.rightPad(res.getString("msgSize"), 11, ' ')
                            + ABSStringUtils.rightPad(res.getString("msgStay"), 21, ' ')
                            + ABSStringUtils.rightPad(res.getString("msgLastScanned"), 13, ' ')
                            + res.getString("msgNumberOfWashes");
                    showMessage(proxyPL, logProcessing, msg, false);
                    showMessage(proxyPL, logProcessing, ABSStringUtils.rightPad("", 97, '-'), false);
                }
                logAndProcessUrip(proxyPL, logProcessing, urip, selectionDTO);
            }
            showMessage(proxyPL, logProcessing, " ", false);
            // The total counts every item loaded, including items whose status matched neither
            // branch and were only listed.
            showMessage(proxyPL, logProcessing, res.getString("msgTotal") + " " + uriList.size(), false);
            proxyPL.endProcess(getSession());
        } catch (ProcessCancelledException pce) {
            // A user cancel ends the loop with an empty cancel message; any other
            // ServerArchipelException propagates after the finally block has closed the progress
            // and the log.
            proxyPL.setCancelledMessage("");
        } finally {
            proxyPL.endProcess(getSession());
            if (logProcessing != null) {
                logProcessing.end();
            }
        }
    }

    /**
     * Writes one report line for the item, then acts on its status: in-circulation items are
     * ragged, not-assigned items are deleted, and any other status leaves the item as it was.
     */
    private void logAndProcessUrip(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing,
            UniqueResidentialItemProduct urip, RagInBatchResidentialSelectionDTO selectionDTO) throws ServerArchipelException {
        StringBuilder sb = new StringBuilder();
        // Primary ID padded to 13 plus a space fills the 14-character ID column.
        sb.append(ABSStringUtils.rightPad(urip.getPrimaryid(), 13, ' ') + " ");
        if (urip.getProduct() != null) {
            // Product code (10), description (18) and two spaces fill the 30-character product
            // column.
            sb.append(ABSStringUtils.rightPad(urip.getProduct().getCode(), 10, ' ') + " "
                    + ABSStringUtils.rightPadAndTrim(urip.getProduct().getDescription(), 18, ' ') + " ");
        } else {
            // Blank padding keeps the later columns aligned when the item has no product.
            sb.append(ABSStringUtils.rightPad("", 30, ' '));
        }
        if (urip.getSizeDefinition() != null) {
            // The size column shows the code of the item's size definition.
            sb.append(ABSStringUtils.rightPad(urip.getSizeDefinition().getCode(), 10, ' ') + " ");
        } else {
            // Eleven blanks stand in for the 10-character size code and its separator.
            sb.append(ABSStringUtils.rightPad("", 11, ' '));
        }
        // Stay and, below, status are dereferenced without a check, so every loaded item must have
        // both.
        sb.append(ABSStringUtils.rightPadAndTrim(urip.getStay().getDescription(), 20, ' ') + " ");
        // The date column holds the latest activity date in 10 characters padded to 12, or blanks
        // when the item has none.
        sb.append(ABSStringUtils.rightPad(getMaxDateOfScan(urip), 12, ' ') + " ");
        sb.append(urip.getNumberOfWashes());
        showMessage(proxyPL, logProcessing, sb.toString(), false);
        if (urip.getStatus().getID() == selectionDTO.getStatusInCirculationID()) {
            // The ragged copy is built with the out-of-circulation status and stored before the
            // unique item is removed; the scan is then made from the in-memory item with
            // transaction type 43.
            RaggedResidentialItem rri = urip.makeRaggedResidentialItem(selectionDTO.getStatusOutOfCirculation());
            pdRaggedResidentialItem.create(rri);
            pdUniqueResidentialItem.remove(urip.getID());
            ResidentialItemScan ris = urip.makeScan(getSession().toUserSession(), new TransactionType(43L));
            // Zero or a negative ID means no rag reason was chosen, so the scan keeps none.
            if (selectionDTO.getRagReasonID() > 0) {
                ris.setRagReasonCode(new ReasonCode(selectionDTO.getRagReasonID()));
            }
            pdResidentialItemScan.create(ris);
        } else if (urip.getStatus().getID() == selectionDTO.getStatusNotAssignedID()) {
            // A not-assigned item is deleted with its print queue entries that have no document,
            // and no scan is recorded for it.
            pdUniqueResidentialItem.remove(urip.getID());
            pdPrintQueueResidentialItem.deletePrintQueueResidentialItemWithNoDocument(urip.getID());
        }
    }

    /**
     * Prints the run title, start time, user and one line per active selection criterion.
     */
    private void writeLogHeader(RagInBatchResidentialSelectionDTO selectionDTO, ProxyCallbackProgressListener proxyPL, ABSResourceBundle res, ScheduledProcessLogFile logProcessing) {
        showMessage(proxyPL, logProcessing, " ", false);
        showMessage(proxyPL, logProcessing, res.getString("msgTitle"), false);
        String msg = res.getString("msgStartTime") + " " + new Timestamp(System.currentTimeMillis());
        showMessage(proxyPL, logProcessing, msg, false);
        msg = res.getString("msgBy") + " " + getSession().getSysUserProfile().getFullName();
        showMessage(proxyPL, logProcessing, msg, false);
        showMessage(proxyPL, logProcessing, "", false);
        showMessage(proxyPL, logProcessing, res.getString("msgSelections"), false);
        // The customer range is printed only when its start is above zero; the end number is
        // printed as stored.
        if (selectionDTO.getFromCustomerNumber() > 0) {
            msg = ABSStringUtils.rightPad(res.getString("msgFromCustomer"), 13, ' ');
            msg += ABSStringUtils.LeftPad(String.valueOf(selectionDTO.getFromCustomerNumber()), 13);
            msg += " " + res.getString("msgTo");
            msg += ABSStringUtils.LeftPad(String.valueOf(selectionDTO.getToCustomerNumber()), 13);
            showMessage(proxyPL, logProcessing, msg, false);
        }
        if (selectionDTO.getFromClientNumber() > 0) {
            msg = ABSStringUtils.rightPad(res.getString("msgFromClient"), 13, ' ');
            msg += ABSStringUtils.LeftPad(String.valueOf(selectionDTO.getFromClientNumber()), 13);
            msg += " " + res.getString("msgTo");
            msg += ABSStringUtils.LeftPad(String.valueOf(selectionDTO.getToClientNumber()), 13);
            showMessage(proxyPL, logProcessing, msg, false);
        }
        // The product range is printed only when a start code is given.
        if (selectionDTO.getFromProductCode() != null && !selectionDTO.getFromProductCode().isEmpty()) {
            msg = ABSStringUtils.rightPad(res.getString("msgFromProduct"), 13, ' ');
            msg += ABSStringUtils.LeftPad(selectionDTO.getFromProductCode(), 13);
            msg += " " + res.getString("msgTo") + " ";
            msg += ABSStringUtils.LeftPad(selectionDTO.getToProductCode(), 12);
            showMessage(proxyPL, logProcessing, msg, false);
        }
        // Client selection 0 means inactive clients, 1 active clients, and any other value prints
        // an empty line.
        if (selectionDTO.getClientSelection() == 0) {
            msg = res.getString("msgInactiveClientsOnly");
            // For inactive clients the cutoff is appended here and also printed on its own line
            // below.
            if (selectionDTO.getLastScannedBefore() != null) {
                msg += " - " + res.getString("msgInactiveBefore") + " " + selectionDTO.getLastScannedBefore();
            }
        } else if (selectionDTO.getClientSelection() == 1) {
            msg = res.getString("msgActiveClientsOnly");
        } else {
            msg = "";
        }
        showMessage(proxyPL, logProcessing, msg, false);
        if (selectionDTO.getLastScannedBefore() != null) {
            showMessage(proxyPL, logProcessing, res.getString("msgLastScannedBefore") + " " + selectionDTO.getLastScannedBefore(), false);
        }
        // The flag's description is taken in the session's language, and an empty text is printed
        // if it has none.
        if (selectionDTO.getFlag() != null) {
            DescriptionObject desc = selectionDTO.getFlag().getDescription(getSession().getCurrentLanguage());
            showMessage(proxyPL, logProcessing, res.getString("msgFlag") + " " + (desc != null ? desc.getDescription() : ""), false);
        }
        if (selectionDTO.isZeroWashes()) {
            showMessage(proxyPL, logProcessing, res.getString("msgZeroWashes"), false);
        }
        if (selectionDTO.isTestRun()) {
            showMessage(proxyPL, logProcessing, res.getString("msgTestRun"), false);
        }
        showMessage(proxyPL, logProcessing, "", false);
    }

    /**
     * Returns the latest of the last in-scan, out-scan, repair and rewash dates at day precision,
     * or an empty string when all four are null. For in-scan on day 3, out-scan on day 5, no
     * repair and rewash on day 4, the result is day 5, written as yyyy-MM-dd.
     */
    private String getMaxDateOfScan(UniqueResidentialItemProduct uri) {
        // The two scan dates are converted through LocalDateTime before the date is taken.
        LocalDate maxDate = uri.getLastInScanDate() != null ? uri.getLastInScanDate().toLocalDateTime().toLocalDate() : null;
        if (uri.getLastOutScanDate() != null) {
            LocalDate lastOutScanDate = uri.getLastOutScanDate().toLocalDateTime().toLocalDate();
            if (maxDate != null) {
                // A later date replaces the current maximum; on equal dates the current maximum
                // stays.
                maxDate = maxDate.isBefore(lastOutScanDate) ? lastOutScanDate : maxDate;
            } else {
                maxDate = lastOutScanDate;
            }
        }
        if (uri.getLastRepairDate() != null) {
            LocalDate lastRepairDate = uri.getLastRepairDate().toLocalDate();
            if (maxDate != null) {
                maxDate = maxDate.isBefore(lastRepairDate) ? lastRepairDate : maxDate;
            } else {
                maxDate = lastRepairDate;
            }
        }
        if (uri.getLastRewashDate() != null) {
            LocalDate lastRewashDate = uri.getLastRewashDate().toLocalDate();
            if (maxDate != null) {
                maxDate = maxDate.isBefore(lastRewashDate) ? lastRewashDate : maxDate;
            } else {
                maxDate = lastRewashDate;
            }
        }
        return maxDate != null ? maxDate.toString() : "";
    }

    /**
     * Errors go to the callback's error message and the log at priority 3, other lines at priority
     * 1; every call in this class passes false.
     */
    private void showMessage(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logProcessing, String message, boolean error) {
        if (error) {
            proxyPL.setErrorMessage(message);
            addToLog(logProcessing, message, 3);
        } else {
            proxyPL.setMessage(message);
            addToLog(logProcessing, message, 1);
        }
    }

    /**
     * A failed log write is recorded by the exception handler and swallowed, so the batch goes on
     * without that line in the file.
     */
    private void addToLog(ScheduledProcessLogFile logProcessing, String message, int priority) {
        try {
            logProcessing.addMessageLinePlusNewLine(message, priority);
        } catch (ServerArchipelException ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }
    }
}
