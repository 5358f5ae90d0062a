/*
 * Selects invoices for the export processes and records which ones have gone out. Each selection
 * reads INVOICEHEADER rows through one select over PDGenericInvoiceHeader.COLUMNS and lets a
 * PDInvoiceHeader fill each header and load what the exports print. The calling loop then hands
 * each invoice to its export process and sets that export's flag or sequence column. Because the
 * selections filter on those same columns, a marked invoice stays out of the next run of that
 * export, while an unmarked one is picked up again.
 */
package obvatia.dal.billing;

import java.io.FileWriter;
import java.io.OutputStreamWriter;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Map;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ProcessExportInvoicesToPDF;
import obvatia.bl.applicationaccess.ProcessExportToItella;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.Plant;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SendReportsFromServer;
import obvatia.dal.PersistenceDelegate;

import java.sql.ResultSet;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * The invoice selections of the export processes (SMG, Itella, PDF export): the invoices
 * (INVOICEHEADER) of a business unit or plant that an export has not taken yet, handed to the
 * process one by one and marked as exported.
 *
 * Methods that throw UnsupportedOperationException("... not written yet") have no caller in the
 * build yet.
 */
@Repository
@Scope("prototype")
@SuppressWarnings("rawtypes")
public class PDGenericInvoiceHeaderForExport extends PersistenceDelegate implements IPDGenericInvoiceHeaderForExport {

  /** Reads the INVOICEHEADER columns of PDGenericInvoiceHeader.COLUMNS. */
  private final PDInvoiceHeader headerReader = new PDInvoiceHeader();

  /**
   * The select list is in COLUMNS order, with INVOICEHEADER aliased IH so the where clauses and
   * their subqueries can refer to it.
   */
  private static final String SELECT = "select IH." + PDGenericInvoiceHeader.COLUMNS + " from INVOICEHEADER IH ";

  /**
   * Appends a where/order clause to SELECT and maps each row through read.
   */
  private ArrayList<InvoiceHeader> headers(String where, Object... params) throws ServerArchipelException {
    return rows(SELECT + where, rs -> read(rs), params);
  }

  /**
   * Column 1 is the id; headerReader.read continues from column 2 in COLUMNS order.
   */
  private InvoiceHeader read(ResultSet rs) throws java.sql.SQLException {
    InvoiceHeader ih = new InvoiceHeader(rs.getLong(1));
    headerReader.read(rs, ih);
    return ih;
  }

  /**
   * The final invoices of the plant's business units not exported to (column) yet, with what the
   * exports print: customers (addresses, language), invoice frequency, currency, contact person and
   * invoice business unit (plant, language).
   */
  private ArrayList<InvoiceHeader> notExported(long plantID, String column) throws ServerArchipelException {
    // Selection and loading are separate steps: all rows are read first, then each header gets its
    // own loadForExport call with its further queries.
    ArrayList<InvoiceHeader> invoices = selectNotExported(plantID, column);
    for (InvoiceHeader ih : invoices) {
      headerReader.loadForExport(ih);
    }
    return invoices;
  }

  private ArrayList<InvoiceHeader> selectNotExported(long plantID, String column) throws ServerArchipelException {
    // Invoices only (DOCUMENTTYPE 1) whose export column is null or 0, whose business unit belongs
    // to the plant and whose status has STATUSTYPE IN and CODE 2; column is put into the SQL text
    // as given.
    return headers("where IH.DOCUMENTTYPE = 1 and nvl(IH." + column + ", 0) = 0 and IH.INVOICEBUSINESSUNIT_ID in "
        + "(select BUSINESSUNIT_ID from BUSINESSUNIT where PLANT_ID = ?) and exists (select 1 from STATUS S where S.STATUS_ID = IH.STATUS_ID "
        + "and S.STATUSTYPE = 'IN' and S.CODE = '2') order by IH.INVOICENUMBER", plantID);
  }

  @Override
  public ArrayList getInvoicesForPosExport() throws ServerArchipelException {
    throw new UnsupportedOperationException("PDGenericInvoiceHeaderForExport.getInvoicesForPosExport is not written yet");
  }

  @Override
  public ArrayList getInvoiceLinesForPosExport(long invoiceId) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDGenericInvoiceHeaderForExport.getInvoiceLinesForPosExport is not written yet");
  }

  @Override
  public void updateInvoiceForPosExport(long invoiceId) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDGenericInvoiceHeaderForExport.updateInvoiceForPosExport is not written yet");
  }

  @Override
  public ArrayList getDailyInvoicesForPosExport(Plant plant, OutputStreamWriter invOutputStreamWriter, FileWriter invfileWriter) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDGenericInvoiceHeaderForExport.getDailyInvoicesForPosExport is not written yet");
  }

  @Override
  public ArrayList getInvoicesForEDIFaktOIO(PlantProcess plantProcess, long customerId) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDGenericInvoiceHeaderForExport.getInvoicesForEDIFaktOIO is not written yet");
  }

  @Override
  public ArrayList getInvoicesForEDIFaktOIO(int invoiceType, Date fromDate, Date tillDate, long invoiceId, long invoiceNbr, long routeId, long customerId, long plantId, long tillInvoiceId, String fromCustomerName, String tillCustomerName, long ecBusUnitRecId) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDGenericInvoiceHeaderForExport.getInvoicesForEDIFaktOIO is not written yet");
  }

  @Override
  public ArrayList getInvoiceHeadersForUnitexPrinting(ArrayList invoiceIdData, boolean printEdiDocType) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDGenericInvoiceHeaderForExport.getInvoiceHeadersForUnitexPrinting is not written yet");
  }

  @Override
  public ArrayList getInvoiceLinesForUnitexPrinting(long invoiceId, int invoiceLineViewCode, long invoiceLineTypeRecId) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDGenericInvoiceHeaderForExport.getInvoiceLinesForUnitexPrinting is not written yet");
  }

  @Override
  public ArrayList getSpecialChargeInvoiceLinesForUnitexPrinting(long invoiceRecId) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDGenericInvoiceHeaderForExport.getSpecialChargeInvoiceLinesForUnitexPrinting is not written yet");
  }

  @Override
  public ArrayList getChildInvoicesForPrintInvoiceJob(long invoiceId) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDGenericInvoiceHeaderForExport.getChildInvoicesForPrintInvoiceJob is not written yet");
  }

  @Override
  public ArrayList getInvoicesForPrintInvoiceJob(String groupingType, String sortingType, String invoiceType, String lineUid, long nextDocumentId, Date fromDate, Date tillDate) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDGenericInvoiceHeaderForExport.getInvoicesForPrintInvoiceJob is not written yet");
  }

  @Override
  public ArrayList getInvoicesForProteus(long invoiceFromNumber, long invoiceTillNumber, long customerId, int salesXExportTransType, int taxControlFileTransType, Date tillDate, boolean doNotProcessFeb29) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDGenericInvoiceHeaderForExport.getInvoicesForProteus is not written yet");
  }

  @Override
  public void updateEDIForConsolidatedInvoices(long recId) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDGenericInvoiceHeaderForExport.updateEDIForConsolidatedInvoices is not written yet");
  }

  @Override
  public long getInvoicesForItella(SendReportsFromServer sendReportsFromServer, long recId, ProcessExportToItella processExportToItella) throws ServerArchipelException {
    // recId is used as the plant id of the selection, and ITELLAEXPORTED is the column that marks
    // an invoice as taken.
    ArrayList<InvoiceHeader> invoices = notExported(recId, "ITELLAEXPORTED");
    for (InvoiceHeader ih : invoices) {
      // the e-invoice prints the payment due date of the header's extra info
      headerReader.getInvoiceExtraInfo(ih);
      // The export date before the export is kept to detect whether exportInvoice wrote a new one.
      Object exportDate = firstRow("select EXPORTITELLA from INVOICEHEADER where INVOICEHEADER_ID = ?", rs -> rs.getDate(1), ih.getID());
      processExportToItella.exportInvoice(sendReportsFromServer, ih);
      // exportInvoice writes the export date only when the PDF, the XML and the zip were made
      if (!java.util.Objects.equals(exportDate, firstRow("select EXPORTITELLA from INVOICEHEADER where INVOICEHEADER_ID = ?", rs -> rs.getDate(1), ih.getID())))
        execute("update INVOICEHEADER set ITELLAEXPORTED = 1 where INVOICEHEADER_ID = ?", ih.getID());
    }
    // Returns the number selected, not the number marked: e.g. 5 selected with one export leaving
    // EXPORTITELLA unchanged returns 5 while only 4 get ITELLAEXPORTED = 1.
    return invoices.size();
  }

  @Override
  public long getInvoicesForExportToPDF(SendReportsFromServer sendReportsFromServer, long recId, ProcessExportInvoicesToPDF processExportInvoicesToPDF) throws ServerArchipelException {
    // Same plant selection on PDFEXPORTED, but without the extra info and without checking an
    // export date.
    ArrayList<InvoiceHeader> invoices = notExported(recId, "PDFEXPORTED");
    for (InvoiceHeader ih : invoices) {
      processExportInvoicesToPDF.exportInvoice(sendReportsFromServer, ih);
      // The flag is set as soon as exportInvoice returns; if exportInvoice throws, the loop stops
      // before marking that invoice, and the method returns the number of invoices selected.
      execute("update INVOICEHEADER set PDFEXPORTED = 1 where INVOICEHEADER_ID = ?", ih.getID());
    }
    return invoices.size();
  }

  @Override
  public void updateInvoiceForSmgExport(long recId, long stepRecId) throws ServerArchipelException {
    // stepRecId goes into SMGEXPORTSEQUENCE of invoice recId; once that column is non-null, the
    // invoice no longer appears in getCollectionForProcessExportInvoicesSmg.
    execute("update INVOICEHEADER set SMGEXPORTSEQUENCE = ? where INVOICEHEADER_ID = ?", stepRecId, recId);
  }

  /**
   * orgainzationRecId binds the business unit and userRecId the status id; unlike the plant-wide
   * selections this takes one unit and one given status, and only invoices whose SMGEXPORTSEQUENCE
   * is null.
   */
  @Override
  public ArrayList<InvoiceHeader> getCollectionForProcessExportInvoicesSmg(long orgainzationRecId, long userRecId) throws ServerArchipelException {
    // the business unit's invoices of that status (second argument) not yet exported to SMG
    ArrayList<InvoiceHeader> invoices = headers("where IH.DOCUMENTTYPE = 1 and IH.INVOICEBUSINESSUNIT_ID = ? and IH.STATUS_ID = ? "
        + "and IH.SMGEXPORTSEQUENCE is null order by IH.INVOICENUMBER", orgainzationRecId, userRecId);
    // Each selected header then gets the same export loading as the plant-wide selections before
    // the list is returned.
    for (InvoiceHeader ih : invoices) {
      headerReader.loadForExport(ih);
    }
    return invoices;
  }

  @Override
  public void updateInvoiceHeaderEmailFaxStatus(ArrayList<Long> invoiceIds, boolean sendToEmail) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDGenericInvoiceHeaderForExport.updateInvoiceHeaderEmailFaxStatus is not written yet");
  }

  @Override
  public ArrayList<InvoiceHeader> exportToSaperionPDFArchiving(SendReportsFromServer sendReportsFromServer, Plant plant) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDGenericInvoiceHeaderForExport.exportToSaperionPDFArchiving is not written yet");
  }

  @Override
  public void updateInvoiceHeaderEdiInfoForResendOIOUBL(ArrayList<InvoiceHeader> invoices) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDGenericInvoiceHeaderForExport.updateInvoiceHeaderEdiInfoForResendOIOUBL is not written yet");
  }

  @Override
  public void exportToPocWin4(long recId, String procDate, String tillDate) throws SQLException {
    throw new UnsupportedOperationException("PDGenericInvoiceHeaderForExport.exportToPocWin4 is not written yet");
  }

  @Override
  public Map<Integer, Object> exportToBGG(long recId,int ocov) throws SQLException {
    throw new UnsupportedOperationException("PDGenericInvoiceHeaderForExport.exportToBGG is not written yet");
  }

  @Override
  public void exportInvoicesOIOUBL(long recId) throws SQLException {
    throw new UnsupportedOperationException("PDGenericInvoiceHeaderForExport.exportInvoicesOIOUBL is not written yet");
  }

  @Override
  public Map<Integer, Object> exportToFinanceSun(long recId,int reportChoice) throws SQLException {
    throw new UnsupportedOperationException("PDGenericInvoiceHeaderForExport.exportToFinanceSun is not written yet");
  }

  @Override
  public Map<Integer,Object> exportARToMamut(long plantId) throws SQLException {
    throw new UnsupportedOperationException("PDGenericInvoiceHeaderForExport.exportARToMamut is not written yet");
  }

  @Override
  public Map<Integer,Object> exportARExchecker(long plantId, String fileName,long fileNumber) throws SQLException {
    throw new UnsupportedOperationException("PDGenericInvoiceHeaderForExport.exportARExchecker is not written yet");
  }

  @Override
  public void exportInvoicesToEDIFakt(Customer customer,Date startExport,Date endExport) throws SQLException {
    throw new UnsupportedOperationException("PDGenericInvoiceHeaderForExport.exportInvoicesToEDIFakt is not written yet");
  }

  @Override
  public void exportInvoiceData(boolean flag, String fromDate, String tillDate, long invGroupType, long tillInvGroupType, Date reqStartDate, Date reqsTopDate, long plantId) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDGenericInvoiceHeaderForExport.exportInvoiceData is not written yet");
  }

}
