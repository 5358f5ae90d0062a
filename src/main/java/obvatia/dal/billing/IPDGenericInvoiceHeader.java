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

  /**
   * Dates in this interface are java.sql.Date, except the methods below that spell out
   * java.util.Date. A java.sql.Date can be passed to those methods, but a java.util.Date must be
   * converted before it is passed here.
   */
  public void actionsAfterCleanUp(ProxyCallbackProgressListener proxyCallbackProgressListener, ArrayList invoices, boolean oldFinalInvoices) throws ServerArchipelException;
  /**
   * The clean-up methods in this group take the same ProxyCallbackProgressListener as their first
   * argument, followed by the raw list of invoices.
   */
  public void actionsBeforeCleanUp(ProxyCallbackProgressListener proxyCallbackProgressListener, ArrayList invoices) throws ServerArchipelException;
  public double callBudgetPrice(long plpcID, CustomerBudgetDefinition customerBudgetDefinition, InvoiceHeader invoiceHeader) throws ServerArchipelException;
  public void cleanAdditionalInfo(ProxyCallbackProgressListener proxyCallbackProgressListener, ArrayList invoices, boolean allNotes, boolean finalInvoices) throws ServerArchipelException;
  /**
   * The writer is declared as FileWriter, not Writer, so only file output can be passed in.
   */
  public void cleanAdditionalInfoFinal(ProxyCallbackProgressListener proxyCallbackProgressListener, ArrayList invoices, boolean restore, FileWriter fileWriter) throws ServerArchipelException;
  public void cleanAdditionalInfoOldFinal(ProxyCallbackProgressListener proxyCallbackProgressListener, ArrayList invoices) throws ServerArchipelException;
  /**
   * Both step counts return an int and take no arguments.
   */
  public int countStepsCleanAdditionalInfo() throws ServerArchipelException;
  public int countStepsCleanAdditionalInfoOldFinal() throws ServerArchipelException;
  /**
   * The caller supplies exists. existsEDIInfo on the same header gives a value to pass.
   */
  public void createOrUpdateEDIInfo(InvoiceHeader invoiceHeader, boolean exists) throws ServerArchipelException;
  public void deleteTempTableInvoiceHeadersForCleanUpHistInvData() throws ServerArchipelException;
  public boolean existsEDIInfo(InvoiceHeader invoiceHeader) throws ServerArchipelException;
  /**
   * The table to look in is passed by name as a String. The five flags that follow are positional
   * booleans, so keep their order.
   */
  public boolean existsNotInvoicedInfo(String table, long customerID, long businessUnitID, boolean notInvoiced, boolean byBusinessUnit, boolean onlyCharged) throws ServerArchipelException;
  public void exportOracleAccountReceivableInvoiceInfo(ABSResourceBundle aBSResourceBundle, PlantProcess plantProcess, String separator, NumberFormat numberFormat) throws ServerArchipelException;
  public void fillInvoiceExtraInfoForAcceptGiro(InvoiceHeader invoiceHeader, boolean overwrite) throws ServerArchipelException;
  public ArrayList getAllInvoicesForDocuwareExport() throws ServerArchipelException;
  /**
   * flag, flag3 and flag4 are three adjacent booleans with nothing in the signature to tell them
   * apart, so a swap still compiles.
   */
  public ArrayList getAppendixesToPrintForInvoiceWithSC(long invoiceHeaderID, SelectionCriteria selectionCriteria, boolean flag, boolean flag3, boolean flag4) throws ServerArchipelException;
  public ArrayList getChildInvoicesRotaformExport(long id) throws ServerArchipelException;
  public List<InvoiceHeader> getChildrenForConsolidatedInvoicesForWeb(long id) throws ServerArchipelException;
  public ArrayList getChildrenOfConsolidatedInvoice(long id) throws ServerArchipelException;
  /**
   * Only the first sort order has an ascending flag. secondOrder has none here.
   */
  public ArrayList getCollectionByRouteControlNotNull(SelectionCriteria selectionCriteria, String firstOrder, boolean firstAscending, String secondOrder, boolean loadStops, boolean loadRouteStops) throws ServerArchipelException;
  public String getConsolidatedInvoiceLayout(long invoiceHeaderID) throws ServerArchipelException;
  public Customer getCustomerInfoForPrint(InvoiceHeader invoiceHeader) throws ServerArchipelException;
  /**
   * Returns a single long for the whole list of customers, so one call names at most one customer.
   */
  public long getCustomerWithNotSettledInvoice(ArrayList customers, Date cutOffDate) throws ServerArchipelException;
  public void getDiscountInfoFromIHEI(InvoiceHeader invoiceHeader) throws ServerArchipelException;
  public ArrayList<InvoiceHeader> getEUInvoicesForWeb(Date fromDate, long customerID, boolean showOnWebOnly) throws ServerArchipelException;
  public String getGeneralInvoiceRemark(long invoiceHeaderID) throws ServerArchipelException;
  public ArrayList getInvoiceCollectionForRotaformExport(Date fromDate, Date toDate, ArrayList invoiceIDs) throws ServerArchipelException;
  public Date getInvoiceDateFromInvoiceLine(long invoiceLineID) throws ServerArchipelException;
  public void getInvoiceExtraInfo(InvoiceHeader invoiceHeader) throws ServerArchipelException;
  public InvoiceHeader getInvoiceHeaderByNumber(long invoiceNumber) throws ServerArchipelException;
  public InvoiceHeader getInvoiceHeaderInfoForStralfors(long id, Language language) throws ServerArchipelException;
  public ArrayList<InvoiceHeader> getInvoiceHeadersForCleanUpHistInvData(ScheduledProcessLogFile scheduledProcessLogFile) throws ServerArchipelException;
  public ArrayList getInvoiceHeadersForSchedule(long invoiceJobScheduleID, long invoiceBuID, boolean allInvoices) throws ServerArchipelException;
  public InvoiceHeader getInvoiceInfoForDocuware(long id) throws ServerArchipelException;
  public String getInvoiceLayout(long invoiceHeaderID) throws ServerArchipelException;
  public ArrayList getInvoicesForAvenanceExport(long masterAccountID, Date fromDate, Date toDate) throws ServerArchipelException;
  /**
   * Eighteen positional arguments, including runs of adjacent booleans and long ranges (min/max
   * customer, invoice and client numbers). The compiler cannot catch a swap within a run, so the
   * argument order must match this declaration exactly.
   */
  public ArrayList getInvoicesToDelete(int actionType, long clusterID, long invoiceFrequencyID, long minCustomerNr, long maxCustomerNr, long minInvoiceNr, long maxInvoiceNr, Date fromDate, Date toDate, boolean excludeCustInACluster, boolean pwbCustomers, int pwbSelection, boolean allCustomers, boolean pwbClients, boolean allClients, long minClientNo, long maxClientNo, boolean cleanRevenueInvoices) throws ServerArchipelException;
  public ArrayList getInvoicesWithoutSWTicket(long routeControlID) throws ServerArchipelException;
  /**
   * The next overload adds invoiceFrequencyID as a third long argument.
   */
  public ArrayList getNotFinalizedInvoices(long customerID, long businessUnitID) throws ServerArchipelException;
  public ArrayList getNotFinalizedInvoices(long customerID, long businessUnitID, long invoiceFrequencyID) throws ServerArchipelException;
  public void loadInvoiceLines(InvoiceHeader invoiceHeader) throws ServerArchipelException;
  public void removeInvoiceRouteInfo(ArrayList<InvoiceHeader> invoiceHeaders) throws ServerArchipelException;
  /**
   * Returns void and declares no checked exception. Any removal is therefore made in the list the
   * caller passes.
   */
  public void removeInvoicesWithOustandingSERfromCollection(ArrayList invoices);
  public void restoreCutOffDate() throws ServerArchipelException;
  public void updateCostCenterHistInvDataStatus(long invoiceHeaderID, long status) throws ServerArchipelException;
  /**
   * cutOffDate is java.sql.Date. The statement is given by its ID, and the customer as an object.
   */
  public void updateDueDateForInvoicesAfterGenerateStatement(Date cutOffDate, Customer customer, long statementID) throws ServerArchipelException;
  /**
   * Four adjacent booleans (total, adjustments, payThis, creditSqueeze), so a swap still compiles.
   * Keep their order when calling.
   */
  public void updateInvoiceHeaderAmounts(InvoiceHeader invoiceHeader, boolean total, boolean adjustments, boolean payThis, boolean creditSqueeze) throws ServerArchipelException;
  /**
   * Both IDs are long, invoice first and status second.
   */
  public void updateInvoiceHeaderStatus(long invoiceHeaderID, long statusID) throws ServerArchipelException;
  /**
   * Differs from the next overload only in which ID is an int. Java picks the overload by argument
   * types: two int IDs match both and do not compile, and two long IDs match neither. Cast the
   * arguments to choose one.
   */
  public void updateInvoicesForRotaFormAndDocuware(int invoiceHeaderID, long consolidatedInvoiceID, Date exportDate, boolean docuware) throws ServerArchipelException;
  public void updateInvoicesForRotaFormAndDocuware(long invoiceHeaderID, int consolidatedInvoiceID, Date exportDate, boolean docuware) throws ServerArchipelException;
  /**
   * This overload alone takes separate rotaform and docuware flags.
   */
  public void updateInvoicesForRotaFormAndDocuware(long invoiceHeaderID, int consolidatedInvoiceID, Date exportDate, boolean rotaform, boolean docuware) throws ServerArchipelException;
  public void updateRCPrebillAndPayThisAmount(RouteControl routeControl) throws ServerArchipelException;
  public void updateRouteControlTotalAmountsFromInvoiceHeader(ArrayList<RouteControl> routeControls) throws ServerArchipelException;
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
