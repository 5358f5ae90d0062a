/*
 * Builds loss credit invoice lines that give back amounts already charged for lost garments. Each
 * wearer inventory from the customer's credits collection gets one product line summing its open
 * credits, with a negative quantity and a negative amount. Two paths do this: the direct path for
 * invoices at US delivery can skip whole lines based on billing days and ends by adding tax group
 * lines. The periodical path also splits each credit across cost center report and invoice lines.
 * Both paths append the consumed credits to the shared processed-credits list.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WearerInventoryCredit;
import obvatia.bl.invgen.costcenter.CostCenterInvoiceLineProcess;
import obvatia.bl.invgen.costcenter.CostCenterReportProcess;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSNumberUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes each bean lookup return a new generator instead of one shared instance.
 */
@Service
@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class InvoiceLineCreditLoss extends AbstractInvoiceLineGenerator {

  /**
   * The second value given to the base class matches the sub type 16 that both paths set on every
   * line they build.
   */
  InvoiceLineCreditLoss() {
    super(9, 16);
  }

  @Override
  public void doGenerateDirectLines(InvoiceHeader creditLossInvoiceHeader) throws ServerArchipelException {
    // Returns without doing anything when the customer has no line type 9 configured.
    if (!custInvGen.isInvoiceLineTypeDefined(9))
      return;

    ArrayList wearerInvCredits = custInvGen.getInitialCollection(CustomerCollection.WERERINVENTORY_CREDITS);

    // This customer-level flag drops all loss credit lines at once, while the per-inventory
    // billing-day check inside addLossCreditInvLineDirect drops single lines.
    if (invoiceEntities.isSkipLossCreditLinesAccordingTo_DIRECTINVHANDLINGCHARGES()) {
      custInvGen.write_processLOG("\t\tCustomer " + creditLossInvoiceHeader.getCustomer() + ":  has no garment billing day. No loss credit lines will be created!");
    }
    else {
      for (Iterator it = wearerInvCredits.iterator();  it.hasNext();) {
        WearerInventory wINV = (WearerInventory)it.next();
        addLossCreditInvLineDirect(creditLossInvoiceHeader.getCustomer(), creditLossInvoiceHeader, wINV);
      }

      // Tax group lines are added only after every credit line is on the header, so the taxes
      // cover all of them.
      if (creditLossInvoiceHeader != null) {
          InvoiceLineTaxes invTax = Main.getBean(InvoiceLineTaxes.class);
          invTax.addTaxGroupLines(creditLossInvoiceHeader);
      }
    }
  }

  /**
   * Sums all open credits of one wearer inventory into a single line. For example, credits of
   * quantity 2 and amount 10.5 plus quantity 1 and amount 4.5 give billQuantity 3, amount 15.0,
   * price 5.0 (without a loss charge line) and line amount -15.0.
   */
  private void addLossCreditInvLineDirect(Customer customer, InvoiceHeader invoiceHeader, WearerInventory wInventory) throws ServerArchipelException {
    int billQuantity = 0;
    TaxGroup taxGroup;
    ProductListPerCustomer plpc = pdProductListPerCustomer.getOldProductListPerCustomer(invoiceHeader.getInvoiceDate(), customer.getID(), wInventory.getProduct().getID(), wInventory.getSizeDefinition().getID(), wInventory.getFinishingMethod().getID());

    ArrayList processedCredits = new ArrayList();

    invoiceEntities.getCustSpecChargeAmounts(customer);

    boolean skipLossCreditLinesAccordingTo_DIRECTINVHANDLINGCHARGES = false;

    // The billing-day check applies only to US delivery days with direct invoice handling charge
    // mode 2. A product list entry's own billing day overrides the customer's garment billing day,
    // and only the product-list case writes a warning.
    if (settingsAndModules.isDeliveryDaysUS() && settingsAndModules.getDirectInvoiceHandlingCharges() == 2) {
      if (plpc != null) {
        if (!plpc.isBilledOnDate(invoiceHeader.getInvoiceDate())) {
          custInvGen.write_warningLOG("\t\tCustomer " + invoiceHeader.getCustomer() + ": Product list per customer has no billing day: Product " + wInventory.getProduct().getCode() + ", Size " + wInventory.getSizeDefinition().getCode());
          skipLossCreditLinesAccordingTo_DIRECTINVHANDLINGCHARGES = true;
        }
      }
      else {
        if (!customer.isBilledGarmOnDate(invoiceHeader.getInvoiceDate()))
          skipLossCreditLinesAccordingTo_DIRECTINVHANDLINGCHARGES = true;
      }
    }


    if (!skipLossCreditLinesAccordingTo_DIRECTINVHANDLINGCHARGES) {
      ArrayList creditLines = pdWearerInventory.loadAllOpenCredits(wInventory.getID());

      // With no open credits, no line is built and nothing is marked processed.
      if (creditLines.isEmpty())
        return;

      custInvGen.loadWearerInvntoryFromLists(wInventory);

      invoiceLineUtilityBean.updateStrDescription(wInventory.getProduct(), customer.getLanguage(), invoiceEntities);
      invoiceLineUtilityBean.updateStrDescription(wInventory.getSizeDefinition(), customer.getLanguage(), invoiceEntities);
      invoiceLineUtilityBean.updateStrDescription(wInventory.getFinishingMethod(), customer.getLanguage(), invoiceEntities);

      // Setting the price factor to 1 keeps the line price equal to the per-unit credit price.
      wInventory.getFinishingMethod().setPriceFactor(1);
      InvoiceLineProduct lossCreditInvoiceLine = null;

      double amount = 0.0;
      for (Iterator it=creditLines.iterator(); it.hasNext();) {
        WearerInventoryCredit wic = (WearerInventoryCredit)it.next();

        // Quantities add up as an int, and amounts are rounded to 6 decimals afterwards to absorb
        // floating-point drift from the summing.
        billQuantity += wic.getQuantity();
        amount += wic.getAmount();
      }

      amount = ABSNumberUtils.round(amount, 6);

      // A result of -1 means no process business unit is set for the product, so the session's
      // current unit is used.
      long processBU_ID = pdCustomerActivities.getProcessBUForProduct(customer.getID(), wInventory.getProduct().getID());
      if (processBU_ID == -1L)
        processBU_ID = session.getCurrentBusinessUnit().getID();

      // Custom code and description replace the product's own only when the entry exists and the
      // field is non-null.
      String code = plpc != null && plpc.getCustomCode() != null ? plpc.getCustomCode() : wInventory.getProduct().getCode();
      String desc = plpc != null && plpc.getCustomDescription() != null ? plpc.getCustomDescription() : wInventory.getProduct().getStrDescription();

      taxGroup = invoiceLineUtilityBean.getTaxGroup(custInvGen, invoiceEntities, customer, 2, wInventory.getProduct().getID());

      // With no product list entry, billing method 9 and soil count method 0 are used.
      lossCreditInvoiceLine = createProductInvoiceLineUS(invoiceHeader, wInventory.getProduct(), wInventory.getSizeDefinition(), wInventory.getFinishingMethod(),
          code, desc,
          plpc != null ? plpc.getBillingMethod() : 9,
          plpc != null ? plpc.getSoilCountMethod() : 0,
          0.0, 0.0, -billQuantity, billQuantity, wInventory.getCircInventory(), true, taxGroup, null, null, 0.0, true, processBU_ID, plpc, false);

      double price = 0.0;

      // A loss charge line's price wins. Otherwise the price is the average credit per unit,
      // rounded to the currency's decimals, and it stays 0.0 when the quantity is zero.
      if (wInventory.getLossChargeInvoiceLine() != null)
        price = wInventory.getLossChargeInvoiceLine().getPrice();
      else if (billQuantity != 0.0)
        price = ABSNumberUtils.round(Math.abs(amount / billQuantity), customer.getCurrency().getDecimals());


      lossCreditInvoiceLine.setPrice(price);

      // Credit amounts are positive, so negating them makes this a credit line.
      lossCreditInvoiceLine.setAmount(-amount);

      if (plpc != null)
        lossCreditInvoiceLine.setDelayedEvenExchange(plpc.getDelayedEvenExchange());


      // Line numbers come from a shared counter, so each added line gets the next number on the
      // invoice.
      lossCreditInvoiceLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());

      if (wInventory.getWearerEmployment() != null)
        pdWearerEmploymentLink.loadRelatedInfoForInvoice(wInventory.getWearerEmployment());

      lossCreditInvoiceLine.setWearerEmployment(wInventory.getWearerEmployment());
      lossCreditInvoiceLine.setInvoiceLineSubType(16L);

      // The header's line list is created the first time a line is added.
      if (invoiceHeader.getInvoiceLines() == null)
        invoiceHeader.setInvoiceLines(new ArrayList());

      invoiceHeader.getInvoiceLines().add(lossCreditInvoiceLine);

      processedCredits.addAll(creditLines);

      // Recording the credits lets later steps treat them as consumed for this run.
      invoiceEntities.getProcessedInvoiceEntities().getProcessedWICredits().addAll(processedCredits);

    }
  }

  /**
   * Unlike the direct path, this does not check whether the line type is defined and has no skip
   * flag, so every credits inventory gets a line.
   */
  public void doGeneratePeriodicalLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
    ArrayList<WearerInventory> wearerInvCredits = custInvGen.getInitialCollection(CustomerCollection.WERERINVENTORY_CREDITS);

    for (Iterator it = wearerInvCredits.iterator();  it.hasNext();) {
      WearerInventory wearerInventory = (WearerInventory)it.next();

      createLossCreditInvLinePeriodical(invoiceHeader, wearerInventory);
    }
  }

  /**
   * A line is built even when there are no open credits. In that case the quantity is 0, and the
   * price stays at -999.0 unless a loss charge line exists.
   */
  protected void createLossCreditInvLinePeriodical(InvoiceHeader invoiceHeader, WearerInventory wInventory) throws ServerArchipelException {
    ArrayList<WearerInventoryCredit> processedWICredits = invoiceEntities.getProcessedInvoiceEntities().getProcessedWICredits();

    ProductListPerCustomer plpc = pdProductListPerCustomer.getOldProductListPerCustomer(invoiceHeader.getInvoiceDate(), invoiceHeader.getCustomer().getID(), wInventory.getProduct().getID(), wInventory.getSizeDefinition().getID(), wInventory.getFinishingMethod().getID());
    ArrayList creditLines = pdWearerInventory.loadAllOpenCredits(wInventory.getID());

    invoiceLineUtilityBean.loadProductFromList(wInventory.getProduct());
    invoiceLineUtilityBean.updateStrDescription(wInventory.getProduct(), invoiceHeader.getCustomer().getLanguage(), invoiceEntities);
    invoiceLineUtilityBean.loadSizeDefinitionFromList(wInventory.getSizeDefinition());
    invoiceLineUtilityBean.updateStrDescription(wInventory.getSizeDefinition(), invoiceHeader.getCustomer().getLanguage(), invoiceEntities);
    invoiceLineUtilityBean.loadFinishingMethodFromList(wInventory.getFinishingMethod());
    invoiceLineUtilityBean.updateStrDescription(wInventory.getFinishingMethod(), invoiceHeader.getCustomer().getLanguage(), invoiceEntities);
    invoiceLineUtilityBean.fillPGDescription(invoiceHeader.getCustomer(), wInventory.getProduct().getProductGroup(), invoiceEntities);

    ArrayList costCenterReportLines = new ArrayList();
    ArrayList costCenterInvoiceLines = new ArrayList();

    CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
    CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);

    InvoiceLineProduct lossCreditInvoiceLine = null;

    int billQuantity = 0;
    double amount = 0.0;

    // Each credit is booked against the distribution point's cost center, in the year and week of
    // its return date, with its amount negated. This needs a wearer employment whenever there is
    // at least one credit.
    for (Iterator it=creditLines.iterator(); it.hasNext();) {
      WearerInventoryCredit wic = (WearerInventoryCredit)it.next();

      billQuantity += wic.getQuantity();
      amount += wic.getAmount();

      ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, wInventory.getWearerEmployment().getDistributionPoint().getCostCenter(), ABSDateUtils.getYearNumberOfWeek(wic.getReturnDate()), ABSDateUtils.getWeekNumber(wic.getReturnDate()), wic.getQuantity(), -wic.getAmount());
      ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, wInventory.getWearerEmployment().getDistributionPoint().getCostCenter(), wic.getQuantity(), -wic.getAmount());
      // Stamping the cost center on each credit records where it was allocated.
      wic.setCostCenter(wInventory.getWearerEmployment().getDistributionPoint().getCostCenter());

    }


    // -999.0 marks a price that could not be determined
    double price = -999.0;

    if (wInventory.getLossChargeInvoiceLine() != null) {
      price = wInventory.getLossChargeInvoiceLine().getPrice();

      // Compares the loss charge price times the quantity, divided by the price factor, with the
      // summed credits. For example, price 8, quantity 3 and factor 2 give 12, so a summed amount
      // of 11.5 is replaced by 12.
      if (ABSNumberUtils.compareDoubles((price * billQuantity / wInventory.getFinishingMethod().getPriceFactor()), amount) != 0) {
        custInvGen.write_debugMessage(3, "WearerInventoryCredits with wrong amounts !!! " + amount + " Will be used price * billQuantity = ");
        amount = (price * billQuantity) / wInventory.getFinishingMethod().getPriceFactor();
        custInvGen.write_debugMessage(3, amount + "");
      }
    }
    else if (billQuantity != 0.0) {
      // The average price is used only when there is no loss charge line and the quantity is
      // non-zero. Otherwise the -999.0 marker stays.
      price = ABSNumberUtils.round(Math.abs(amount / billQuantity), invoiceHeader.getCustomer().getCurrency().getDecimals());
    }

      // The factor is reset only after the amount check, which still needs its old value.
      wInventory.getFinishingMethod().setPriceFactor(1);

      double notRoundedAmount = 0.0;

      // Cost center invoice lines are processed at two decimals more than the invoice currency
      // allows, and only when a price is known. Otherwise the unrounded amount stays 0.0.
      if (price != -999.0) {
          notRoundedAmount = ccil.processCostCenterInvoice(costCenterInvoiceLines,
                  price, 0.0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc != null ? plpc.getFinishingMethod().getPriceFactor() : 1, 1.0);
      }

    // The quantities are passed in the opposite order from the direct path's
    // createProductInvoiceLineUS call. Without a product list entry, the invoice business unit is
    // used as the process unit.
    lossCreditInvoiceLine = createProductInvoiceLine(invoiceHeader, wInventory.getProduct(), wInventory.getSizeDefinition(), wInventory.getFinishingMethod(), 
                                                     plpc != null ? plpc.getCustomCode() : null,
                                                     plpc != null ? plpc.getCustomDescription() : null,
                                                     plpc != null ? plpc.getBillingMethod() : 0,
                                                     plpc != null ? plpc.getSoilCountMethod() : 0,
                                                     -999.0, 0.0,
                                                     billQuantity, -billQuantity,
                                                     0L, notRoundedAmount, plpc != null ? plpc.getProcessBU_ID() : invoiceHeader.getInvoiceBusinessUnit().getID(), 0, "", plpc, 0, 0.0);

    if (wInventory.getWearerEmployment() != null)
      pdWearerEmploymentLink.loadRelatedInfoForInvoice(wInventory.getWearerEmployment());

    lossCreditInvoiceLine.setAllCostCenterReportLines(costCenterReportLines);
    lossCreditInvoiceLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
    // Price and negative amount are set after construction, so they override whatever the builder
    // derived.
    lossCreditInvoiceLine.setPrice(price);
    lossCreditInvoiceLine.setAmount(-amount);

    if (plpc != null)
      lossCreditInvoiceLine.setDelayedEvenExchange(plpc.getDelayedEvenExchange());

    if (wInventory.getWearerEmployment() != null)
      pdWearerEmploymentLink.loadRelatedInfoForInvoice(wInventory.getWearerEmployment());

    lossCreditInvoiceLine.setWearerEmployment(wInventory.getWearerEmployment());
    lossCreditInvoiceLine.setInvoiceLineSubType(16L);

    // The list comes from the shared processed entities, so the credits are recorded there
    // directly without a copy.
    processedWICredits.addAll(creditLines);
  }

}
