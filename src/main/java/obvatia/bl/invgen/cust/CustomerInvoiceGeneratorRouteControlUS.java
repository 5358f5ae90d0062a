package obvatia.bl.invgen.cust;

import obvatia.bl.ABSModules;
import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.InvoiceParametersForCustomerDTO;
import obvatia.bl.invgen.line.InvoiceLineCreditLoss;
import obvatia.bl.invgen.line.InvoiceLineCustomGarmentCharge;
import obvatia.bl.invgen.line.InvoiceLineExchange;
import obvatia.bl.invgen.line.InvoiceLineLossCharge_oldPLPCforUS;
import obvatia.bl.invgen.line.InvoiceLineLossCreditForPool;
import obvatia.bl.invgen.line.InvoiceLineMerchandiseBuyoutCharge_Garments;
import obvatia.bl.invgen.line.InvoiceLineMerchandiseBuyoutCharge_NonGarments;
import obvatia.bl.scan.UniqueItemMBYO;
import obvatia.dal.scan.IPDIssueHistory;
import obvatia.dal.scan.IPDNonGarmentMBYO;
import obvatia.dal.scan.IPDUniqueItemLoss;
import obvatia.dal.scan.IPDUniqueItemMBYO;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Route-control invoice of a route stop in the US (direct US invoicing): the lines are made as for
 * the EU route-control invoice, with the US charges: before them the loss charges of the garments of
 * ended wearer inventories (the route-control warnings then list the inventories left), after them
 * the exchange and special size charges of issued garments, the losses and credits of pool items and
 * the merchandise buy-out charges (MBYO) of the stop's customer.
 * The loss credits of the stop go on an invoice of their own. The invoice is stored as one US invoice
 * with its state tax lines (no split-up).
 */
@Service
@Scope("prototype")
public class CustomerInvoiceGeneratorRouteControlUS extends CustomerInvoiceGeneratorRouteControlEU {

  private IPDIssueHistory pdIssueHistory;
  private IPDUniqueItemLoss pdUniqueItemLoss;
  IPDUniqueItemMBYO pdUniqueItemMBYO;
  IPDNonGarmentMBYO pdNonGarmentMBYO;

  @Override
  public void doGenerateInvoiceLines(RouteStop routeStop) throws ServerArchipelException {
    // The loss charges of ended wearer inventories come before the EU lines, and the other US
    // charges come after them.
    Main.getBean(InvoiceLineLossCharge_oldPLPCforUS.class).doGenerateDirectLines(invoiceHeader);
    super.doGenerateInvoiceLines(routeStop);
    Main.getBean(InvoiceLineExchange.class).doGenerateDirectLines(invoiceHeader);
    Main.getBean(InvoiceLineCustomGarmentCharge.class).doGenerateDirectLines(invoiceHeader);
    Main.getBean(InvoiceLineLossCreditForPool.class).doGenerateDirectLines(invoiceHeader);
    if (getSettingOrModule().hasModule(ABSModules.MERCHANDISEBUYOUTCHARGE)) {
      // the buy-out lines read each product line's buy-out (replacement) price
      for (Object plpc : getInitialCollection(CustomerCollection.PLPC)) {
        // The prices are loaded onto each price-list line before the buy-out generators read them.
        pdProductListPerCustomer.getAllPricesForPlpc((ProductListPerCustomer) plpc, getGlobalParam().getInvoiceDate(), -1);
      }
      Main.getBean(InvoiceLineMerchandiseBuyoutCharge_Garments.class).doGenerateDirectLines(invoiceHeader);
      Main.getBean(InvoiceLineMerchandiseBuyoutCharge_NonGarments.class).doGenerateDirectLines(invoiceHeader);
    }
  }

  /** The loss credits of the stop on an invoice of their own, stored with its tax lines, and the credits credited. */
  @Override
  protected void createAnOtherInvoiceHeader_for_CREDIT_LOSS() throws ServerArchipelException {
    // The credit-loss invoice uses the direct invoice frequency and copies the period, type, route
    // data, status and business unit of the stop's invoice.
    InvoiceHeader creditLossInvoiceHeader = Main.getBean(InvoiceHeaderCreator.class).createInvoiceHeaderObject(this, invoiceHeader.getCustomer(),
        getParam(), getInvoiceEntities().getDirectInvoiceFrequency());
    creditLossInvoiceHeader.setStartDate(invoiceHeader.getStartDate());
    creditLossInvoiceHeader.setEndDate(invoiceHeader.getEndDate());
    creditLossInvoiceHeader.setInvoiceType(invoiceHeader.getInvoiceType());
    creditLossInvoiceHeader.setRouteControl(invoiceHeader.getRouteControl());
    creditLossInvoiceHeader.setStop(invoiceHeader.getStop());
    creditLossInvoiceHeader.setRouteStop(invoiceHeader.getRouteStop());
    creditLossInvoiceHeader.setStatus(invoiceHeader.getStatus());
    creditLossInvoiceHeader.setInvoiceBusinessUnit(invoiceHeader.getInvoiceBusinessUnit());
    // The set is cleared, so only the credits generated for this stop decide whether the invoice
    // is stored and which credits are marked.
    getInvoiceEntities().getProcessedInvoiceEntities().getProcessedWICredits().clear();
    Main.getBean(InvoiceLineCreditLoss.class).doGenerateDirectLines(creditLossInvoiceHeader);
    // If there are no loss credits, no second invoice is made.
    if (getInvoiceEntities().getProcessedInvoiceEntities().getProcessedWICredits().isEmpty()) {
      return;
    }
    Main.getBean(InvoiceHeaderAndLinesCreator.class).createInvoiceNoSplit(this, getParam(), creditLossInvoiceHeader, false);
    write_processLOG("\t\tCreate invoice " + creditLossInvoiceHeader.getInvoiceNumber());
    // Credits are marked as credited only after their invoice has been created.
    pdWearerInventory.setCreditsCredited(getInvoiceEntities().getProcessedInvoiceEntities().getProcessedWICredits());
  }

  @Override
  protected InvoiceHeader saveInvoiceHeaderAndLines(InvoiceEntities invoiceEntities, InvoiceParametersForCustomerDTO parameters)
      throws ServerArchipelException {
    // With no lines, the unstored header itself is returned, not null.
    if (invoiceHeader.getInvoiceLines() == null || invoiceHeader.getInvoiceLines().isEmpty()) {
      return invoiceHeader;
    }
    return Main.getBean(InvoiceHeaderAndLinesCreator.class).createInvoiceUS(invoiceHeader, invoiceEntities);
  }

  /** What the US lines read: loss charges and credits, issue charges and the customer's buy-out lines (of garments, one map per wearer inventory). */
  @Override
  protected List<?> collect(CustomerCollection name) throws ServerArchipelException {
    switch (name) {
      case MBYO_UNIQUE_GARMENTS: {
        Map<WearerInventory, ArrayList<UniqueItemMBYO>> lines = pdUniqueItemMBYO.getLinesToInvoice(session.getCurrentBusinessUnit().getPlant().getID(),
            getGlobalParam().getInvoiceDate());
        // The buy-out lines are read for the whole plant. Only the inventories whose wearer
        // belongs to this stop's customer are kept.
        lines.keySet().removeIf(wi -> wi.getWearerEmployment().getWearer().getCustomer().getID() != getParam().getCustomer().getID());
        // The map becomes the single element of a modifiable list, so the line generator finds it
        // at index 0.
        return new ArrayList<>(List.of(lines));
      }
      case MBYO_NONGARMENTS:
        return pdNonGarmentMBYO.getLinesToInvoice(getParam().getCustomer().getID(), getGlobalParam().getInvoiceDate());
      case OLD_WEARERINV:
        return pdWearerInventory.getOldWearerInvOrWithReplacedItemsToInvoice(getParam().getCustomer().getID(), getGlobalParam().getInvoiceDate(),
            getSettingOrModule().getWeeksWarnLossCharge());
      case WERERINVENTORY_CREDITS:
        return pdWearerInventory.getWearerInventoriesWithOpenCredits(getParam().getCustomer().getID());
      case PLPCFORLOSSPOOL:
        return pdProductListPerCustomer.getPLPCForLossChargesToInvoice(getParam().getCustomer(), getGlobalParam().getInvoiceDate(), -1);
      case UILOSSFORPOOL:
      case UICREDITFORPOOL:
        // The flag selects the losses (true) or the credits of returned items (false).
        return pdUniqueItemLoss.getUniqueItemLossToDirectInvoice(getParam().getCustomer().getID(), getGlobalParam().getInvoiceDate(),
            name == CustomerCollection.UILOSSFORPOOL, getSettingOrModule().getLossForPoolMethod());
      case ISSUEHISTORY_FOR_EXCHANGECHARGE:
      case ISSUEHISTORY_FOR_SPECIALSIZECHARGE:
        // The flag selects the exchange charge (true) or the special size charge (false).
        return pdIssueHistory.getLinesToInvoiceForCharge(getParam().getCustomer(), getGlobalParam().getInvoiceDate(),
            name == CustomerCollection.ISSUEHISTORY_FOR_EXCHANGECHARGE);
      default:
        return super.collect(name);
    }
  }

  /**
   * The route-control documents, then the loss charges, the settled exchange and special size charges, the
   * pool losses and credits and the buy-out lines of the invoice, so no later run bills them again.
   */
  @Override
  protected void updateProcessedCustomerCollection(InvoiceHeader invoiceHeader, ProcessedCustomerCollections processed)
      throws ServerArchipelException {
    super.updateProcessedCustomerCollection(invoiceHeader, processed);
    // A sample invoice still gets the EU updates but none of the US ones, so its charges stay open
    // for a real invoice.
    if (parameters.isSampleInvoice()) {
      return;
    }
    pdWearerInventory.addLossChargedQty(processed.getProcessedLossWearerInventories());
    pdIssueHistory.setLinesToInvoicedForExchangeCharge(getInitialCollection(CustomerCollection.ISSUEHISTORY_FOR_EXCHANGECHARGE), invoiceHeader);
    pdIssueHistory.setLinesToInvoicedForSpecialSizeCharge(getInitialCollection(CustomerCollection.ISSUEHISTORY_FOR_SPECIALSIZECHARGE), invoiceHeader);
    // Losses are marked with true and credits with false. A null set is skipped.
    if (processed.getUiLossForPool() != null) {
      pdUniqueItemLoss.setLinesInvoiced(processed.getUiLossForPool(), invoiceHeader.getID(), true);
    }
    if (processed.getUiLossCredit() != null) {
      pdUniqueItemLoss.setLinesInvoiced(processed.getUiLossCredit(), invoiceHeader.getID(), false);
    }
    // The buy-out lines of garments and non-garments get their invoice lines written back.
    pdUniqueItemMBYO.updateMBYOInvoiceLine(processed.getProcessedUniqueItemMBYO());
    pdNonGarmentMBYO.updateMBYOInvoiceLine(processed.getProcessedNonGarmentItemMBYO());
  }
}
