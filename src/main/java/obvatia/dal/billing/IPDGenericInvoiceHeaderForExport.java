/*
 * Declares the queries and update operations that invoice exports rely on. Some methods return raw
 * ArrayList rows. Others take caller-supplied writers, report senders or process objects. Members
 * up to exportToPocWin4 throw ServerArchipelException, while exportToPocWin4 and the export
 * methods after it, except exportInvoiceData, throw java.sql.SQLException directly. Callers
 * therefore need separate handling for the two groups.
 */
package obvatia.dal.billing;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ProcessExportInvoicesToPDF;
import obvatia.bl.applicationaccess.ProcessExportToItella;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.Plant;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SendReportsFromServer;

import java.io.FileWriter;
import java.io.OutputStreamWriter;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Map;

/**
 * Extends IPersistenceDelegate without a type argument, so inherited members lose generic type
 * checking.
 */
public interface IPDGenericInvoiceHeaderForExport extends IPersistenceDelegate {

	public ArrayList getInvoicesForPosExport() throws ServerArchipelException;

	public ArrayList getInvoiceLinesForPosExport(long invoiceId) throws ServerArchipelException;

	public void updateInvoiceForPosExport(long invoiceId) throws ServerArchipelException;

	/**
	 * The caller passes both writers along with the plant, and the result is still returned as a
	 * raw ArrayList.
	 */
	public ArrayList getDailyInvoicesForPosExport(Plant plant, OutputStreamWriter invOutputStreamWriter, FileWriter invfileWriter) throws ServerArchipelException;

	/**
	 * Overloaded with a form that takes explicit filter values instead of a PlantProcess.
	 */
	public ArrayList getInvoicesForEDIFaktOIO(PlantProcess plantProcess, long customerId) throws ServerArchipelException;

	/**
	 * Six long parameters sit next to each other here: invoiceId, invoiceNbr, routeId, customerId,
	 * plantId and tillInvoiceId. Arguments must follow this exact order, because a swap still
	 * compiles.
	 */
	public ArrayList getInvoicesForEDIFaktOIO(int invoiceType,
			Date fromDate, Date tillDate, long invoiceId,
			long invoiceNbr, long routeId, long customerId, long plantId, long tillInvoiceId, String fromCustomerName, String tillCustomerName, long ecBusUnitRecId) throws ServerArchipelException;

	public ArrayList getInvoiceHeadersForUnitexPrinting(ArrayList invoiceIdData, boolean printEdiDocType) throws ServerArchipelException;

	public ArrayList getInvoiceLinesForUnitexPrinting(long invoiceId, int invoiceLineViewCode, long invoiceLineTypeRecId) throws ServerArchipelException;

	public ArrayList getSpecialChargeInvoiceLinesForUnitexPrinting(long invoiceRecId) throws ServerArchipelException;

	public ArrayList getChildInvoicesForPrintInvoiceJob(long invoiceId) throws ServerArchipelException;

	/**
	 * The grouping, sorting, invoice type and line uid parameters are all Strings, so passing them
	 * in the wrong order is not caught at compile time.
	 */
	public ArrayList getInvoicesForPrintInvoiceJob(String groupingType,
			String sortingType, String invoiceType, String lineUid, long nextDocumentId, Date fromDate,
			Date tillDate) throws ServerArchipelException;

	/**
	 * The final boolean is a separate switch passed in next to the tillDate bound.
	 */
	public ArrayList getInvoicesForProteus(long invoiceFromNumber,
			long invoiceTillNumber, long customerId, int salesXExportTransType, int taxControlFileTransType,
			Date tillDate, boolean doNotProcessFeb29) throws ServerArchipelException;

	public void updateEDIForConsolidatedInvoices(long recId) throws ServerArchipelException;

	/**
	 * Returns a long and takes the report sender and the export process object from the caller.
	 */
	public long getInvoicesForItella(SendReportsFromServer sendReportsFromServer, long recId, ProcessExportToItella processExportToItella) throws ServerArchipelException;

	public long getInvoicesForExportToPDF(SendReportsFromServer sendReportsFromServer, long recId, ProcessExportInvoicesToPDF processExportInvoicesToPDF) throws ServerArchipelException;
	public void updateInvoiceForSmgExport(long recId, long stepRecId) throws ServerArchipelException;

	public ArrayList<InvoiceHeader> getCollectionForProcessExportInvoicesSmg(long orgainzationRecId, long userRecId) throws ServerArchipelException;

	/**
	 * One boolean applies to every id in the list.
	 */
	public void updateInvoiceHeaderEmailFaxStatus(ArrayList<Long> invoiceIds, boolean sendToEmail) throws ServerArchipelException;

	public ArrayList<InvoiceHeader> exportToSaperionPDFArchiving(SendReportsFromServer sendReportsFromServer, Plant plant) throws ServerArchipelException;

	public void updateInvoiceHeaderEdiInfoForResendOIOUBL(ArrayList<InvoiceHeader> invoices) throws ServerArchipelException;

	/**
	 * Takes both dates as Strings, not as the java.sql.Date imported here.
	 */
	public void exportToPocWin4(long recId, String procDate, String tillDate) throws SQLException;
	/**
	 * Returns an untyped Map keyed by Integer, so callers cast each value they read.
	 */
	public Map<Integer, Object> exportToBGG(long recId,int ocov) throws SQLException;
	public void exportInvoicesOIOUBL(long recId) throws SQLException;
	public Map<Integer, Object> exportToFinanceSun(long recId,int reportChoice) throws SQLException;
	/**
	 * Like exportToBGG and exportToFinanceSun, returns Map<Integer,Object>, and its values need
	 * casts.
	 */
	public Map<Integer,Object>  exportARToMamut(long plantId) throws SQLException;
	public Map<Integer,Object> exportARExchecker(long plantId, String fileName,long fileNumber) throws SQLException;
	public void exportInvoicesToEDIFakt(Customer customer,Date startExport,Date endExport) throws SQLException;
	/**
	 * Takes two date ranges: fromDate and tillDate as Strings, and reqStartDate and reqsTopDate as
	 * java.sql.Date. It throws ServerArchipelException, unlike the export methods just above it.
	 */
	public void exportInvoiceData(boolean flag, String fromDate,
			String tillDate, long invGroupType, long tillInvGroupType,
			Date reqStartDate, Date reqsTopDate, long plantId) throws ServerArchipelException;

}
