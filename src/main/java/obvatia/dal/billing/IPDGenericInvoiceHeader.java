package obvatia.dal.billing;

import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.billing.ExportAutomaticCollectionFileClieop03;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBudgetDefinition;
import obvatia.bl.customer.Language;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.DTONumber;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.applicationaccess.PlantProcess;
import java.io.FileWriter;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Persistence of invoice headers shared by invoices and statements (both are INVOICEHEADER rows
 * with another document type): loading, amounts, clean-up and the export queries.
 */
public interface IPDGenericInvoiceHeader extends IPersistenceDelegate<InvoiceHeader> {

  public void actionsAfterCleanUp(ProxyCallbackProgressListener proxyCallbackProgressListener, ArrayList arrayList, boolean flag) throws ServerArchipelException;
  public void actionsBeforeCleanUp(ProxyCallbackProgressListener proxyCallbackProgressListener, ArrayList arrayList) throws ServerArchipelException;
  public double callBudgetPrice(long id, CustomerBudgetDefinition customerBudgetDefinition, InvoiceHeader invoiceHeader) throws ServerArchipelException;
  public void cleanAdditionalInfo(ProxyCallbackProgressListener proxyCallbackProgressListener, ArrayList arrayList, boolean flag, boolean flag3) throws ServerArchipelException;
  public void cleanAdditionalInfoFinal(ProxyCallbackProgressListener proxyCallbackProgressListener, ArrayList arrayList, boolean flag, FileWriter fileWriter) throws ServerArchipelException;
  public void cleanAdditionalInfoOldFinal(ProxyCallbackProgressListener proxyCallbackProgressListener, ArrayList arrayList) throws ServerArchipelException;
  public int countStepsCleanAdditionalInfo() throws ServerArchipelException;
  public int countStepsCleanAdditionalInfoOldFinal() throws ServerArchipelException;
  public void createOrUpdateEDIInfo(InvoiceHeader invoiceHeader, boolean flag) throws ServerArchipelException;
  public void deleteTempTableInvoiceHeadersForCleanUpHistInvData() throws ServerArchipelException;
  public boolean existsEDIInfo(InvoiceHeader invoiceHeader) throws ServerArchipelException;
  public boolean existsNotInvoicedInfo(String text, long id, long id2, boolean flag, boolean flag4, boolean flag5) throws ServerArchipelException;
  public void exportOracleAccountReceivableInvoiceInfo(ABSResourceBundle aBSResourceBundle, PlantProcess plantProcess, String text, NumberFormat numberFormat) throws ServerArchipelException;
  public void fillInvoiceExtraInfoForAcceptGiro(InvoiceHeader invoiceHeader, boolean flag) throws ServerArchipelException;
  public ArrayList getAllInvoicesForDocuwareExport() throws ServerArchipelException;
  public ArrayList getAppendixesToPrintForInvoiceWithSC(long id, SelectionCriteria selectionCriteria, boolean flag, boolean flag3, boolean flag4) throws ServerArchipelException;
  public ArrayList getChildInvoicesRotaformExport(long id) throws ServerArchipelException;
  public List<InvoiceHeader> getChildrenForConsolidatedInvoicesForWeb(long id) throws ServerArchipelException;
  public ArrayList getChildrenOfConsolidatedInvoice(long id) throws ServerArchipelException;
  public ArrayList getCollectionByRouteControlNotNull(SelectionCriteria selectionCriteria, String text, boolean flag, String text3, boolean flag4, boolean flag5) throws ServerArchipelException;
  public String getConsolidatedInvoiceLayout(long id) throws ServerArchipelException;
  public Customer getCustomerInfoForPrint(InvoiceHeader invoiceHeader) throws ServerArchipelException;
  public long getCustomerWithNotSettledInvoice(ArrayList arrayList, Date date) throws ServerArchipelException;
  public void getDiscountInfoFromIHEI(InvoiceHeader invoiceHeader) throws ServerArchipelException;
  public ArrayList<InvoiceHeader> getEUInvoicesForWeb(Date date, long id, boolean flag) throws ServerArchipelException;
  public String getGeneralInvoiceRemark(long id) throws ServerArchipelException;
  public ArrayList getInvoiceCollectionForRotaformExport(Date date, Date date1, ArrayList arrayList) throws ServerArchipelException;
  public Date getInvoiceDateFromInvoiceLine(long id) throws ServerArchipelException;
  public void getInvoiceExtraInfo(InvoiceHeader invoiceHeader) throws ServerArchipelException;
  public InvoiceHeader getInvoiceHeaderByNumber(long invoiceNumber) throws ServerArchipelException;
  public InvoiceHeader getInvoiceHeaderInfoForStralfors(long id, Language language) throws ServerArchipelException;
  public ArrayList<InvoiceHeader> getInvoiceHeadersForCleanUpHistInvData(ScheduledProcessLogFile scheduledProcessLogFile) throws ServerArchipelException;
  public ArrayList getInvoiceHeadersForSchedule(long id, long id1, boolean flag) throws ServerArchipelException;
  public InvoiceHeader getInvoiceInfoForDocuware(long id) throws ServerArchipelException;
  public String getInvoiceLayout(long id) throws ServerArchipelException;
  public ArrayList getInvoicesForAvenanceExport(long id, Date date, Date date2) throws ServerArchipelException;
  public ArrayList getInvoicesToDelete(int value, long id, long id2, long id3, long id4, long id5, long id6, Date date, Date date8, boolean flag, boolean flag10, int value11, boolean flag12, boolean flag13, boolean flag14, long id15, long id16, boolean flag17) throws ServerArchipelException;
  public ArrayList getInvoicesWithoutSWTicket(long id) throws ServerArchipelException;
  public ArrayList getNotFinalizedInvoices(long id, long id1) throws ServerArchipelException;
  public ArrayList getNotFinalizedInvoices(long id, long id1, long id2) throws ServerArchipelException;
  public void loadInvoiceLines(InvoiceHeader invoiceHeader) throws ServerArchipelException;
  public void removeInvoiceRouteInfo(ArrayList<InvoiceHeader> arrayList) throws ServerArchipelException;
  public void removeInvoicesWithOustandingSERfromCollection(ArrayList arrayList);
  public void restoreCutOffDate() throws ServerArchipelException;
  public void updateCostCenterHistInvDataStatus(long id, long id1) throws ServerArchipelException;
  public void updateDueDateForInvoicesAfterGenerateStatement(Date date, Customer customer, long id) throws ServerArchipelException;
  public void updateInvoiceHeaderAmounts(InvoiceHeader invoiceHeader, boolean flag, boolean flag2, boolean flag3, boolean flag4) throws ServerArchipelException;
  public void updateInvoiceHeaderStatus(long id, long id1) throws ServerArchipelException;
  public void updateInvoicesForRotaFormAndDocuware(int invoiceHeaderID, long consolidatedInvoiceID, Date exportDate, boolean docuware) throws ServerArchipelException;
  public void updateInvoicesForRotaFormAndDocuware(long invoiceHeaderID, int consolidatedInvoiceID, Date exportDate, boolean docuware) throws ServerArchipelException;
  public void updateInvoicesForRotaFormAndDocuware(long invoiceHeaderID, int consolidatedInvoiceID, Date exportDate, boolean rotaform, boolean docuware) throws ServerArchipelException;
  public void updateRCPrebillAndPayThisAmount(RouteControl routeControl) throws ServerArchipelException;
  public void updateRouteControlTotalAmountsFromInvoiceHeader(ArrayList<RouteControl> arrayList) throws ServerArchipelException;
  /** Whether an invoice was generated already for the customer, business unit and route control. */
  public boolean existsGeneratedInvoice(long customerID, long businessUnitID, long routeControlID) throws ServerArchipelException;
  /** Number of an invoice generated already for the customer and business unit in the period; -1 when none. */
  public long existsGeneratedInvoice(long customerID, long businessUnitID, Date fromDate, Date toDate) throws ServerArchipelException;
  /** Gives the invoice the next number of the sequence (prefix + business unit id). */
  public void updateInvoiceNumber(InvoiceHeader invoiceHeader, String sequencePrefix) throws ServerArchipelException;
  /** The other invoices of a split-up invoice (same customer, date, frequency and business unit). */
  public ArrayList<InvoiceHeader> getAddSplitUpInvoices(long invoiceHeaderID, long customerID, Date invoiceDate, long invoiceFrequencyID,
      long businessUnitID, int credited, String statusCode) throws ServerArchipelException;

  /** The customer's last direct or periodical invoice dated before the given date, or null. */
  public InvoiceHeader getPreviousDirectOrPeriodicalInvoice(long customerID, java.util.Date invoiceDate) throws ServerArchipelException;

  /** True when any invoice header matches the selection (customer, status, invoiceType, startdate, enddate). */
  public boolean existsInvoice(SelectionCriteria sc) throws ServerArchipelException;

  /** Gives a sample (not finalized) invoice its sample number. */
  public void updateSampleInvoiceNumber(InvoiceHeader invoiceHeader) throws ServerArchipelException;

  /** Records on the invoice the customer and wearer changes of the customer up to the invoice date. */
  public void updateChanges_Customer_Wearer(long invoiceHeaderID, long customerID, java.util.Date invoiceDate) throws ServerArchipelException;

  /** The customer's last finalized invoice before the given date, other than the given invoice, or null. */
  public InvoiceHeader getPreviousFinalInvoice(long customerID, java.util.Date beforeDate, long excludedInvoiceHeaderID) throws ServerArchipelException;

  /**
   * The customer's last generated invoice (other than excludedInvoiceHeaderID; up to beforeDate
   * when given; only in-advance invoices when inAdvanceOnly), of the invoicing business unit when
   * invoiceBUID is not -1 and of the given activities when not null.
   */
  public InvoiceHeader getPreviousGeneratedInvoice(long customerID, long excludedInvoiceHeaderID, java.util.Date beforeDate,
      boolean inAdvanceOnly, long invoiceBUID, ArrayList<obvatia.bl.customer.CustomerActivities> activities) throws ServerArchipelException;

  /**
   * The customer's generated invoices whose in-advance period (next period start/end) overlaps the
   * given period, of the invoicing business unit when invoiceBUID is not -1.
   */
  public ArrayList<InvoiceHeader> getGeneratedInvoicesInAdvance(long customerID, long invoiceBUID, java.util.Date periodStart,
      java.util.Date periodEnd, ArrayList<obvatia.bl.customer.CustomerActivities> activities) throws ServerArchipelException;

  /** As above; notYetCorrected leaves out the in-advance invoices that a correction invoice already covers. */
  public ArrayList<InvoiceHeader> getGeneratedInvoicesInAdvance(long customerID, long invoiceBUID, java.util.Date periodStart,
      java.util.Date periodEnd, ArrayList<obvatia.bl.customer.CustomerActivities> activities, boolean notYetCorrected) throws ServerArchipelException;

  /** The invoices whose posting to Axapta must be resent together with the given invoice. */
  public List<InvoiceHeader> getExportResendPostingToAxapta(long invoiceHeaderID) throws ServerArchipelException;

  /** Posts the invoice to the Danish Axapta interface. */
  public void export_AxaptaDK(InvoiceHeader invoiceHeader) throws ServerArchipelException;
}
