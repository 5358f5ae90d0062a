package obvatia.bl.invgen.line.wash;

import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.invgen.line.AbstractInvoiceLineGenerator_PLPCbased;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The wash (and wash-sales) lines of an invoice: prepares the wash entities of the customer (its
 * delivery notes, client delivery note lines, the wash and sales price lists per price date) and
 * lets InvoiceLineWashPeriodical make the lines of each product line.
 */
@Service
@Scope("prototype")
public class InvoiceLineWashGenerator extends AbstractInvoiceLineGenerator_PLPCbased {

  /** True for a direct EU invoice of a route status control (deliveries of one route control). */
  private boolean directEUInvoiceRSC;
  private InvoiceEntitiesWash invEntWash;
  private InvoiceLineWashPeriodical washPeriodical;

  protected InvoiceLineWashGenerator() {
    super(2, 0);
  }

  public void setDirectEUInvoiceRSC(boolean directEUInvoiceRSC) {
    this.directEUInvoiceRSC = directEUInvoiceRSC;
  }

  public boolean isDirectEUInvoiceRSC() {
    return directEUInvoiceRSC;
  }

  @Override
  protected String getClassName() {
    return "WASH";
  }

  /** The wash lines of all product lines of the invoice's customer (line type 2, or 5 for sales). */
  @SuppressWarnings("unchecked")
  public void doGenerateWashPeriodicalLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
    // Runs when either wash (type 2) or sales (type 5) lines are defined, since wash product lines
    // can also make sales lines.
    if (!isInvoiceLineTypeDefined(2) && !isInvoiceLineTypeDefined(5)) {
      return;
    }
    customer = invoiceHeader.getCustomer();
    // Product lines and delivery notes are loaded once and kept for later calls on this instance.
    if (plpcs == null) {
      plpcs = (ArrayList<ProductListPerCustomer>) custInvGen.getInitialCollection(CustomerCollection.PLPC);
    }
    if (plpcs == null || plpcs.isEmpty()) {
      return;
    }
    if (deliveryNotes == null) {
      deliveryNotes = (ArrayList<PackingNote>) custInvGen.getInitialCollection(CustomerCollection.DELIVERYNOTE);
      // The wash quantities are on the notes' lines; notes collected without them (direct EU) get them here.
      if (deliveryNotes != null && deliveryNotes.stream().anyMatch(pn -> pn.getAllPackingNoteLines() == null)) {
        // Lines are filled only when at least one note was collected without them.
        pdPackingNoteLine.fillLinesToInvoice(deliveryNotes);
      }
    }
    custInvGen.write_debugMessage(1, "Create WASH Invoice Lines");
    prepareWashEntities(invoiceHeader);
    for (ProductListPerCustomer plpc : plpcs) {
      // Per-product-line invoice entities start empty for each product line.
      invoiceEntities.resetInvoiceEntitiesFor_PLPC();
      doGenerateDirectLines(plpc, invoiceHeader);
    }
  }

  private void prepareWashEntities(InvoiceHeader invoiceHeader) throws ServerArchipelException {
    ArrayList cdnLines = custInvGen.getInitialCollection(CustomerCollection.CLIENTDELIVERYNOTELINES);
    invEntWash = new InvoiceEntitiesWash();
    invEntWash.setDeliveryNotes(deliveryNotes == null ? new ArrayList<>() : deliveryNotes);
    invEntWash.setCdnLines(cdnLines);
    invEntWash.setCustActivities(invoiceEntities.getCustomerActivities());
    // A route status control invoice bills its deliveries without checking the delivery date.
    invEntWash.setCheckDeliveryDate(!directEUInvoiceRSC);
    invEntWash.setProcessBU_ID(invoiceHeader.getInvoiceBusinessUnit() == null ? 0L : invoiceHeader.getInvoiceBusinessUnit().getID());
    invEntWash.initializeDistinctCostCenters();
    invEntWash.initializecProcessedCDNLines();
    invEntWash.initializeArrayKeyValueForSDL();
    invEntWash.initializeOnSiteInventoryForUpdate();
    // Price dates are set up last, after the other wash entities are initialized.
    invEntWash.initializeSalesWashPriceDates(plpcs, settingsAndModules, invoiceHeader, deliveryNotes, cdnLines,
        invoiceEntities.isDirectInvoiceAllServices());
    // A new prototype bean per preparation, bound to this run's wash entities.
    washPeriodical = Main.getBean(InvoiceLineWashPeriodical.class);
    washPeriodical.setCustomerInvoiceGenerator(custInvGen);
    washPeriodical.setInvEntWash(invEntWash);
  }

  /** The wash lines of one product line (its per-line counters start from zero). */
  @Override
  protected void doGenerateDirectLines(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader) throws ServerArchipelException {
    // Prepared here when this is called without doGenerateWashPeriodicalLines.
    if (invEntWash == null) {
      prepareWashEntities(invoiceHeader);
    }
    // A product line without a product makes no lines.
    if (plpc.getProduct() == null) {
      return;
    }
    // The wash entities are shared by all product lines, so their per-line counters are reset
    // before each one.
    invEntWash.setInvoiceLineCreated(false);
    invEntWash.setInvoiceLineBasedOnSoil(false);
    invEntWash.setQtySoiled(0);
    invEntWash.setDeliveredQty(0);
    invEntWash.setCheckFreeOfCharge(false);
    washPeriodical.createWASHorSALESInvoiceLines(invoiceHeader, plpc);
  }
}
