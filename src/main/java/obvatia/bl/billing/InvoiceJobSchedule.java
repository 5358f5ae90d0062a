/*
 * Persistent schedule of one run of an InvoiceJob: the billing period and the next period as date
 * pairs, cut-off, invoice and processing dates, start and end timestamps, counts of created and
 * failed invoices, value totals with and without VAT, and flags choosing what the run does. The
 * class only stores values; nothing here computes a total, a count or a next-period date. Whoever
 * runs the job must set each field itself, and the order of the setter calls does not matter.
 */
package obvatia.bl.billing;

import java.sql.Date;
import java.sql.Timestamp;
import obvatia.bl.PersistentObject;

/**
 * InvoiceJobSchedule.
 */
public class InvoiceJobSchedule extends PersistentObject {

  private static final long serialVersionUID = 1L;

  /**
   * The dates are java.sql.Date, which holds a day with no time of day, while the start and end of
   * the run are Timestamps that keep the time.
   */
  private Date cutOffDate;
  private Timestamp endTimestamp;
  private Date fromDate;
  private Date fromDateNextPeriod;
  /**
   * The created and failed counts are separate ints that start at 0; neither is derived from the
   * other.
   */
  private int invoiceCreated;
  private Date invoiceDate;
  private int invoiceFailed;
  private InvoiceJob invoiceJob;
  private short priority;
  private Date processingDate;
  private int residentialServices;
  private Timestamp startTimestamp;
  /**
   * status and typeRun are stored as bytes, so only -128 to 127 fit; casting an int such as 200 to
   * byte stores -56.
   */
  private byte status;
  private Date toDate;
  private Date toDateNextPeriod;
  /**
   * The two totals are stored independently; setting the total excluding VAT does not update the
   * one including VAT.
   */
  private double totalValueExclVAT;
  private double totalValueInclVAT;
  private byte typeRun;
  private short weeksInAdvance;
  /**
   * Each flag is independent, and the schedule enforces no combination between them.
   */
  private boolean autoScheduleNextRun;
  private boolean clientInvoices;
  private boolean corrections;
  private boolean exportRevenue;
  private boolean generateCreditInvoice;
  private boolean weekStatistics;

  public InvoiceJobSchedule() {
    super();
  }

  public InvoiceJobSchedule(long id) {
    super(id);
  }

  /**
   * Empty, so new schedules start with null dates, zero counts, totals and priority, and every
   * flag false.
   */
  public void fillDefaultValues() {
  }

  public Date getCutOffDate() {
    return cutOffDate;
  }

  public void setCutOffDate(Date cutOffDate) {
    this.cutOffDate = cutOffDate;
  }

  public Timestamp getEndTimestamp() {
    return endTimestamp;
  }

  public void setEndTimestamp(Timestamp endTimestamp) {
    this.endTimestamp = endTimestamp;
  }

  public Date getFromDate() {
    return fromDate;
  }

  public void setFromDate(Date fromDate) {
    this.fromDate = fromDate;
  }

  public Date getFromDateNextPeriod() {
    return fromDateNextPeriod;
  }

  public void setFromDateNextPeriod(Date fromDateNextPeriod) {
    this.fromDateNextPeriod = fromDateNextPeriod;
  }

  public int getInvoiceCreated() {
    return invoiceCreated;
  }

  /**
   * Overwrites the count rather than adding to it; to count one more invoice, read the value, add
   * 1 and set the sum.
   */
  public void setInvoiceCreated(int invoiceCreated) {
    this.invoiceCreated = invoiceCreated;
  }

  public Date getInvoiceDate() {
    return invoiceDate;
  }

  public void setInvoiceDate(Date invoiceDate) {
    this.invoiceDate = invoiceDate;
  }

  public int getInvoiceFailed() {
    return invoiceFailed;
  }

  public void setInvoiceFailed(int invoiceFailed) {
    this.invoiceFailed = invoiceFailed;
  }

  public InvoiceJob getInvoiceJob() {
    return invoiceJob;
  }

  public void setInvoiceJob(InvoiceJob invoiceJob) {
    this.invoiceJob = invoiceJob;
  }

  public short getPriority() {
    return priority;
  }

  public void setPriority(short priority) {
    this.priority = priority;
  }

  public Date getProcessingDate() {
    return processingDate;
  }

  public void setProcessingDate(Date processingDate) {
    this.processingDate = processingDate;
  }

  public int getResidentialServices() {
    return residentialServices;
  }

  public void setResidentialServices(int residentialServices) {
    this.residentialServices = residentialServices;
  }

  public Timestamp getStartTimestamp() {
    return startTimestamp;
  }

  public void setStartTimestamp(Timestamp startTimestamp) {
    this.startTimestamp = startTimestamp;
  }

  public byte getStatus() {
    return status;
  }

  public void setStatus(byte status) {
    this.status = status;
  }

  public Date getToDate() {
    return toDate;
  }

  public void setToDate(Date toDate) {
    this.toDate = toDate;
  }

  public Date getToDateNextPeriod() {
    return toDateNextPeriod;
  }

  public void setToDateNextPeriod(Date toDateNextPeriod) {
    this.toDateNextPeriod = toDateNextPeriod;
  }

  public double getTotalValueExclVAT() {
    return totalValueExclVAT;
  }

  public void setTotalValueExclVAT(double totalValueExclVAT) {
    this.totalValueExclVAT = totalValueExclVAT;
  }

  public double getTotalValueInclVAT() {
    return totalValueInclVAT;
  }

  public void setTotalValueInclVAT(double totalValueInclVAT) {
    this.totalValueInclVAT = totalValueInclVAT;
  }

  public byte getTypeRun() {
    return typeRun;
  }

  public void setTypeRun(byte typeRun) {
    this.typeRun = typeRun;
  }

  public short getWeeksInAdvance() {
    return weeksInAdvance;
  }

  /**
   * A short holds up to 32767 weeks; the value is stored as given, with no range check.
   */
  public void setWeeksInAdvance(short weeksInAdvance) {
    this.weeksInAdvance = weeksInAdvance;
  }

  public boolean isAutoScheduleNextRun() {
    return autoScheduleNextRun;
  }

  public void setAutoScheduleNextRun(boolean autoScheduleNextRun) {
    this.autoScheduleNextRun = autoScheduleNextRun;
  }

  public boolean isClientInvoices() {
    return clientInvoices;
  }

  public void setClientInvoices(boolean clientInvoices) {
    this.clientInvoices = clientInvoices;
  }

  public boolean isCorrections() {
    return corrections;
  }

  public void setCorrections(boolean corrections) {
    this.corrections = corrections;
  }

  public boolean isExportRevenue() {
    return exportRevenue;
  }

  public void setExportRevenue(boolean exportRevenue) {
    this.exportRevenue = exportRevenue;
  }

  public boolean isGenerateCreditInvoice() {
    return generateCreditInvoice;
  }

  public void setGenerateCreditInvoice(boolean generateCreditInvoice) {
    this.generateCreditInvoice = generateCreditInvoice;
  }

  public boolean isWeekStatistics() {
    return weekStatistics;
  }

  /**
   * Last of the run flags; like the others, it has no effect inside this class and only records
   * the choice.
   */
  public void setWeekStatistics(boolean weekStatistics) {
    this.weekStatistics = weekStatistics;
  }

}
