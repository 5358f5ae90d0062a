package obvatia.bl.invgen.cust;

import obvatia.bl.ABSModules;
import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.CustomerExtraInfo;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.InvoiceParametersForCustomerDTO;
import obvatia.bl.invgen.line.InvoiceLineMerchandiseBuyoutCharge_Garments;
import obvatia.bl.invgen.line.InvoiceLineMerchandiseBuyoutCharge_NonGarments;
import obvatia.bl.scan.UniqueItemMBYO;
import obvatia.dal.customer.IPDCustomerExtraInfo;
import obvatia.dal.scan.IPDNonGarmentMBYO;
import obvatia.dal.scan.IPDUniqueItemMBYO;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Route-control invoice of a route stop in the US (direct US invoicing): the lines are made as for
 * the EU route-control invoice, with the merchandise buy-out charges (MBYO) of the stop's customer;
 * the invoice is stored as one US invoice with its state tax lines (no split-up).
 */
@Service
@Scope("prototype")
public class CustomerInvoiceGeneratorRouteControlUS extends CustomerInvoiceGeneratorRouteControlEU {

  IPDUniqueItemMBYO pdUniqueItemMBYO;
  IPDNonGarmentMBYO pdNonGarmentMBYO;
  IPDCustomerExtraInfo pdCustomerExtraInfo;

  @Override
  public void doGenerateInvoiceLines(RouteStop routeStop) throws ServerArchipelException {
    super.doGenerateInvoiceLines(routeStop);
    if (getSettingOrModule().hasModule(ABSModules.MERCHANDISEBUYOUTCHARGE)) {
      // the buy-out lines read the customer's MBYO flag and each product line's buy-out (replacement) price
      CustomerExtraInfo extraInfo = new CustomerExtraInfo(invoiceHeader.getCustomer().getID());
      pdCustomerExtraInfo.loadInfo(extraInfo, false);
      invoiceHeader.getCustomer().setCustomerExtraInfo(extraInfo);
      for (Object plpc : getInitialCollection(CustomerCollection.PLPC)) {
        pdProductListPerCustomer.getAllPricesForPlpc((ProductListPerCustomer) plpc, getGlobalParam().getInvoiceDate(), -1);
      }
      Main.getBean(InvoiceLineMerchandiseBuyoutCharge_Garments.class).doGenerateDirectLines(invoiceHeader);
      Main.getBean(InvoiceLineMerchandiseBuyoutCharge_NonGarments.class).doGenerateDirectLines(invoiceHeader);
    }
  }

  /** The customer's buy-out lines to invoice: of garments (one map per wearer inventory of the customer) and non-garments. */
  @Override
  protected List<?> collect(CustomerCollection name) throws ServerArchipelException {
    long customerID = getParam().getCustomer().getID();
    switch (name) {
      case MBYO_UNIQUE_GARMENTS: {
        Map<WearerInventory, ArrayList<UniqueItemMBYO>> lines = pdUniqueItemMBYO.getLinesToInvoice(session.getCurrentBusinessUnit().getPlant().getID(),
            getGlobalParam().getInvoiceDate());
        lines.keySet().removeIf(wi -> wi.getWearerEmployment().getWearer().getCustomer().getID() != customerID);
        return new ArrayList<>(List.of(lines));
      }
      case MBYO_NONGARMENTS:
        return pdNonGarmentMBYO.getLinesToInvoice(customerID, getGlobalParam().getInvoiceDate());
      default:
        return super.collect(name);
    }
  }

  /** As the EU invoice, and the buy-out lines billed get their invoice line, so no later run bills them again. */
  @Override
  protected void updateProcessedCustomerCollection(InvoiceHeader invoiceHeader, ProcessedCustomerCollections processed) throws ServerArchipelException {
    super.updateProcessedCustomerCollection(invoiceHeader, processed);
    if (!parameters.isSampleInvoice()) {
      pdUniqueItemMBYO.updateMBYOInvoiceLine(processed.getProcessedUniqueItemMBYO());
      pdNonGarmentMBYO.updateMBYOInvoiceLine(processed.getProcessedNonGarmentItemMBYO());
    }
  }

  @Override
  protected InvoiceHeader saveInvoiceHeaderAndLines(InvoiceEntities invoiceEntities, InvoiceParametersForCustomerDTO parameters)
      throws ServerArchipelException {
    if (invoiceHeader.getInvoiceLines() == null || invoiceHeader.getInvoiceLines().isEmpty()) {
      return invoiceHeader;
    }
    return Main.getBean(InvoiceHeaderAndLinesCreator.class).createInvoiceUS(invoiceHeader, invoiceEntities);
  }
}
