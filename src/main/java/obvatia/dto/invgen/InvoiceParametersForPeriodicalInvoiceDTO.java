/*
 * Extends the shared invoice-run parameters with those of a periodical run: the invoice frequency,
 * a date range, an int selection, and boolean switches for corrections only, credit invoices,
 * client and customer scopes, all clients and forecast generation. It inherits the transient
 * progress callback, which comes back null after serialization, so a deserialized copy has no
 * callback to report progress to. Each field is stored as given, and no setter compares fromDate
 * with toDate.
 */
package obvatia.dto.invgen;

import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;
import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.billing.InvoiceFrequency;

/**
 * InvoiceParametersForPeriodicalInvoiceDTO.
 */
public class InvoiceParametersForPeriodicalInvoiceDTO extends InvoiceParametersForGlobalUseDTO {

  private static final long serialVersionUID = 1L;

  private InvoiceFrequency invoiceFrequency;
  /**
   * A primitive int that reads 0 when never set; this class gives no meaning to its values.
   */
  private int pwbSelection;
  private boolean corectionsOnly;
  private boolean generateCreditInvoice;
  private boolean pwbCustomers;
  private boolean tgForecastGen;
  private boolean allClients;
  private Date fromDate;
  private boolean pwbClients;
  private Date toDate;



  public InvoiceFrequency getInvoiceFrequency() {
    return invoiceFrequency;
  }

  public void setInvoiceFrequency(InvoiceFrequency invoiceFrequency) {
    this.invoiceFrequency = invoiceFrequency;
  }

  public int getPwbSelection() {
    return pwbSelection;
  }

  public void setPwbSelection(int pwbSelection) {
    this.pwbSelection = pwbSelection;
  }

  public boolean isCorectionsOnly() {
    return corectionsOnly;
  }

  public void setCorectionsOnly(boolean corectionsOnly) {
    this.corectionsOnly = corectionsOnly;
  }

  public boolean isGenerateCreditInvoice() {
    return generateCreditInvoice;
  }

  public void setGenerateCreditInvoice(boolean generateCreditInvoice) {
    this.generateCreditInvoice = generateCreditInvoice;
  }

  public boolean isPwbCustomers() {
    return pwbCustomers;
  }

  public void setPwbCustomers(boolean pwbCustomers) {
    this.pwbCustomers = pwbCustomers;
  }

  public boolean isTgForecastGen() {
    return tgForecastGen;
  }

  public void setTgForecastGen(boolean tgForecastGen) {
    this.tgForecastGen = tgForecastGen;
  }

  /**
   * Named with get, not is. JavaBeans introspection accepts both prefixes for a boolean, so the
   * property is still allClients, and getPwbClients likewise gives pwbClients.
   */
  public boolean getAllClients() {
    return allClients;
  }

  public void setAllClients(boolean allClients) {
    this.allClients = allClients;
  }

  public Date getFromDate() {
    return fromDate;
  }

  public void setFromDate(Date fromDate) {
    this.fromDate = fromDate;
  }

  public boolean getPwbClients() {
    return pwbClients;
  }

  public void setPwbClients(boolean pwbClients) {
    this.pwbClients = pwbClients;
  }

  public Date getToDate() {
    return toDate;
  }

  public void setToDate(Date toDate) {
    this.toDate = toDate;
  }



}
