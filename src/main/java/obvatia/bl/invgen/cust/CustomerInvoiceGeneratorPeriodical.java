package obvatia.bl.invgen.cust;

import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.InvoiceParametersForCustomerDTO;
import obvatia.bl.invgen.comparator.ComparatorPLPC;
import obvatia.bl.invgen.line.InvoiceLineBudget;
import obvatia.bl.invgen.line.InvoiceLineCreditLoss;
import obvatia.bl.invgen.line.InvoiceLineFinanceCharge;
import obvatia.bl.invgen.line.InvoiceLineLockerRent;
import obvatia.bl.invgen.line.InvoiceLineLockerService;
import obvatia.bl.invgen.line.InvoiceLineLossCreditForPool;
import obvatia.bl.invgen.line.InvoiceLineMiscellaneous;
import obvatia.bl.invgen.line.InvoiceLineServiceCost;
import obvatia.bl.invgen.line.InvoiceLineStockCharge;
import obvatia.bl.invgen.line.containerbilling.InvoiceLineContainerRent;
import obvatia.bl.invgen.line.rent.InvoiceLineRentPeriodical;
import obvatia.dto.invgen.InvoiceParametersForPeriodicalInvoiceDTO;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Periodical invoice of one customer for the period of the run (from date up to the to date, or
 * up to the last week end of the helper dates when that is later): a header for the invoice
 * frequency of the run and the periodical lines (rent per week end of the helper dates,
 * miscellaneous, budget, service cost, locker service, container rent, stock charge, loss and credit for pool, loss credits,
 * locker rent, finance charges). In a turnover forecast run (tgForecastGen) nothing is
 * stored: the generated headers are only handed to the caller through {@link #getGeneratedInvoices}.
 */
@Service
@Scope("prototype")
public class CustomerInvoiceGeneratorPeriodical extends AbstractCustomerInvoiceGenerator<Customer> {

  private InvoiceParametersForPeriodicalInvoiceDTO param;
  private obvatia.dal.garment.IPDSQStockCharge pdSQStockCharge;
  private obvatia.dal.scan.IPDUniqueItemLoss pdUniqueItemLoss;
  private Date startDate;
  private Date endDate;
  private ArrayList<InvoiceHeader> generatedInvoices = new ArrayList<>();

  /** The invoices made for the customer by the last doGenerate (not stored in a forecast run). */
  public ArrayList<InvoiceHeader> getGeneratedInvoices() {
    return generatedInvoices;
  }

  @Override
  protected void resetInvoiceEntities() {
    // The list is replaced for each customer, so getGeneratedInvoices holds only the last
    // customer's invoices.
    generatedInvoices = new ArrayList<>();
  }

  @Override
  protected boolean validateCustomerAndLogInfo(Customer po, Customer customer, Date invoiceDate) throws ServerArchipelException {
    if (customer == null) {
      return false;
    }
    // The global parameters must be of the periodical type, or the cast fails.
    param = (InvoiceParametersForPeriodicalInvoiceDTO) globalParam;
    if (!param.isTgForecastGen()) {
      // The customer is locked only in a real run. A forecast run stores nothing.
      pdCustomer.lockAndGetUpdateInfo(customer);
    }
    write_Message("Process customer: " + customer.getNumber());
    // A missing from date or to date falls back to the invoice date.
    startDate = param.getFromDate() != null ? param.getFromDate() : invoiceDate;
    endDate = param.getToDate() != null ? param.getToDate() : invoiceDate;
    ArrayList<Date> helperDates = invoiceEntities.getHelperDates();
    // The last helper date is taken as the latest week end. If it falls after the end date, the
    // period is stretched to it. For example, a to date on a Wednesday with a last week end on the
    // following Sunday gives that Sunday as the end date.
    if (helperDates != null && !helperDates.isEmpty()) {
      Date lastWeekEnd = helperDates.get(helperDates.size() - 1);
      if (endDate == null || lastWeekEnd.after(endDate)) {
        endDate = lastWeekEnd;
      }
    }
    return true;
  }

  @Override
  protected InvoiceHeader createInvoiceHeaderObject(InvoiceParametersForCustomerDTO parameters, Customer customer,
      InvoiceHeaderCreator invoiceHeaderCreator) throws ServerArchipelException {
    // The period is written to both invoiceEntities and the parameters, because the line
    // generators and collect read it from there.
    invoiceEntities.setStartDate(startDate);
    invoiceEntities.setEndDate(endDate);
    parameters.setStartDate(startDate);
    parameters.setEndDate(endDate);
    InvoiceHeader ih = invoiceHeaderCreator.createInvoiceHeaderObject(this, customer, parameters, param.getInvoiceFrequency());
    ih.setStatus(getInvoiceEntities().getStatusInvoice().get("1"));
    ArrayList<CostCenter> costCenters = getInitialCollection(CustomerCollection.COSTCENTERS);
    if (costCenters != null && !costCenters.isEmpty()) {
      ih.setCostCenter(costCenters.get(0));
      parameters.setDefaultCostCenter(costCenters.get(0));
      // The default cost center is also kept per customer ID in invoiceEntities.
      invoiceEntities.setDefaultCostCenter(customer.getID(), costCenters.get(0));
    }
    // Customers without residential settings always get 0. All others get the run's residential
    // (pwb) selection.
    if (customer.getCustomerResidentialSettings() != null) {
      ih.setContainResidentialService(param.getPwbSelection());
    } else {
      ih.setContainResidentialService(0);
    }
    return ih;
  }

  @Override
  protected void doGenerateInvoiceLines(Customer po) throws ServerArchipelException {
    Main.getBean(InvoiceLineRentPeriodical.class).doGeneratePeriodicalLines(invoiceHeader);
    Main.getBean(InvoiceLineMiscellaneous.class).doGeneratePeriodicalLines(invoiceHeader);
    Main.getBean(InvoiceLineBudget.class).doGeneratePeriodicalLines(invoiceHeader);
    Main.getBean(InvoiceLineServiceCost.class).doGeneratePeriodicalLines(invoiceHeader);
    Main.getBean(InvoiceLineLockerService.class).doGeneratePeriodicalLines(invoiceHeader);
    Main.getBean(InvoiceLineContainerRent.class).doGeneratePeriodicalLines(invoiceHeader);
    Main.getBean(InvoiceLineStockCharge.class).doGeneratePeriodicalLines(invoiceHeader);
    Main.getBean(InvoiceLineLossCreditForPool.class).doGeneratePeriodicalLines(invoiceHeader);
    // Loss credits are generated only when invoice line type 9 is defined.
    if (isInvoiceLineTypeDefined(9)) {
      Main.getBean(InvoiceLineCreditLoss.class).doGeneratePeriodicalLines(invoiceHeader);
    }
    Main.getBean(InvoiceLineLockerRent.class).doGeneratePeriodicalLines(this, invoiceHeader);
    // Finance charges belong to real invoices only, not to a forecast of the turnover.
    if (!param.isTgForecastGen()) {
      Main.getBean(InvoiceLineFinanceCharge.class).doGeneratePeriodicalLines(invoiceHeader);
    }
  }

  @Override
  protected void createAnOtherInvoiceHeader_for_CREDIT_LOSS() throws ServerArchipelException {
    // the loss credits are periodical lines of this invoice (InvoiceLineCreditLoss.doGeneratePeriodicalLines)
  }

  @Override
  protected InvoiceHeader saveInvoiceHeaderAndLines(InvoiceEntities invoiceEntities, InvoiceParametersForCustomerDTO parameters)
      throws ServerArchipelException {
    // The return value is null in a forecast run too. The forecast header is reached only through
    // getGeneratedInvoices.
    if (param.isTgForecastGen()) {
      // Forecast: the header keeps its lines in memory for the turnover groups and is not stored.
      generatedInvoices.add(invoiceHeader);
      return null;
    }
    InvoiceHeaderAndLinesCreator ihc = Main.getBean(InvoiceHeaderAndLinesCreator.class);
    // The split result replaces the list, and only its first invoice is returned.
    generatedInvoices = ihc.createAndSplitInvoice(this, getParam(), invoiceHeader, true);
    if (!generatedInvoices.isEmpty()) {
      return generatedInvoices.get(0);
    }
    // A customer that gets no invoice is logged as "number;name;last invoice date" and counted,
    // but only when a parent generator is set.
    if (getParentInvoiceGenerator() != null) {
      addToLog(getParentInvoiceGenerator().logNotInvoicedCustomers, invoiceHeader.getCustomer().getNumber() + ";"
          + invoiceHeader.getCustomer().getName() + ";" + pdCustomer.getLastInvoiceDate(invoiceHeader.getCustomer().getID()), 3);
      getParentInvoiceGenerator().incrementNoOfNotInvoicedCustomers();
    }
    return null;
  }

  @Override
  @SuppressWarnings("unchecked")
  protected Collection<?> collect(CustomerCollection name) throws ServerArchipelException {
    Customer customer = getParam().getCustomer();
    switch (name) {
      case COSTCENTERS:
        return pdCostCenter.getInfoCollection(customer.getID());
      case PLPC: {
        // The price-list lines are those for the whole period, sorted with ComparatorPLPC.
        ArrayList plpcLines = pdProductListPerCustomer.getPLPCToInvoice(customer, startDate, endDate,
            invoiceEntities.getPlantLanguage().getID(), -1L, true);
        Collections.sort(plpcLines, new ComparatorPLPC());
        return plpcLines;
      }
      case SQSTOCKCHARGE:
        // Stock charges are read up to the end date for the invoice business unit.
        return pdSQStockCharge.getLinesToInvoice(customer.getID(), endDate, getParam().getInvoiceBU().getID());
      case UILOSSFORPOOL:
      case UICREDITFORPOOL:
        // the losses are read under their line subtype 37, the credits of returned items under 38
        return (Collection<?>) pdUniqueItemLoss.getUniqueItemLossToInvoice(customer.getID(), startDate, endDate,
            getSettingOrModule().getLossForPoolMethod()).get(name == CustomerCollection.UILOSSFORPOOL ? 37 : 38);
      case WERERINVENTORY_CREDITS:
        // These are the customer's wearer inventories that still have open credits.
        return pdWearerInventory.getWearerInventoriesWithOpenCredits(customer.getID());
      default:
        // The periodical lines of this generator read no delivery, sales or ticket documents.
        write_debugMessage(4, "Collection " + name + " is not read by periodical invoices");
        return new ArrayList<>();
    }
  }

  @Override
  protected void updateProcessedCustomerCollection(InvoiceHeader invoiceHeader, ProcessedCustomerCollections processed)
      throws ServerArchipelException {
  }
}
