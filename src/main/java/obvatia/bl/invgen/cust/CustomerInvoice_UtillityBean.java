package obvatia.bl.invgen.cust;

import obvatia.bl.MethodObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.invgen.AbstractInvoiceGenerator;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.InvoiceParametersForCustomerDTO;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/** Steps of the route-control (EU) customer invoice that set the run's entities. */
@Service
@Scope("prototype")
public class CustomerInvoice_UtillityBean implements MethodObject {

  private IPDPackingNoteLine pdPackingNoteLine;

  /** Garment rent stops for a customer that is inactive on the invoice date. */
  public void setGarmentRentStop(InvoiceHeader invoiceHeader, InvoiceEntities entities, AbstractInvoiceGenerator<?> parent) {
    Date inactive = invoiceHeader.getCustomer() == null ? null : invoiceHeader.getCustomer().getDateInactive();
    // The rent stops when the customer became inactive on or before the invoice date, so an
    // inactive date equal to the invoice date already stops it. Without either date it never
    // stops.
    boolean stop = inactive != null && invoiceHeader.getInvoiceDate() != null && !inactive.after(invoiceHeader.getInvoiceDate());
    entities.setGarmentRentStop(stop);
    if (stop && parent != null) {
      parent.writeDebugMessage(2, "Garment rent stopped: customer inactive since " + inactive);
    }
  }

  /**
   * The invoice frequency and period of the invoice decide which lines a direct invoice skips (see
   * InvoiceEntities.isSkipLinesAccordingTo_DIRECTINVHANDLINGCHARGES...).
   */
  public void defineSkipVariables(InvoiceParametersForCustomerDTO parameters, InvoiceEntities entities,
      InvoiceSettingAndModulesReader settings, Date invoiceDate) {
    if (parameters.getCustomer() != null) {
      // Without a customer the entities keep the frequency they already had.
      entities.setInvoiceFrequency(parameters.getCustomer().getInvoiceFrequency());
    }
    // A missing start or end date falls back to the invoice date, so without both the period is
    // that single day.
    entities.setStartDate(parameters.getStartDate() != null ? parameters.getStartDate() : invoiceDate);
    entities.setEndDate(parameters.getEndDate() != null ? parameters.getEndDate() : invoiceDate);
  }

  /** Loads the lines of the delivery notes that are to be invoiced (their lines of the product lines). */
  public void prepareDeliveryNoteLines(AbstractCustomerInvoiceGenerator<?> cig, ArrayList<ProductListPerCustomer> plpcLines,
      ArrayList<PackingNote> deliveryNotes, boolean onlyNotInvoiced) throws ServerArchipelException {
    // With no delivery notes nothing is loaded and no debug message is written.
    if (deliveryNotes == null || deliveryNotes.isEmpty()) {
      return;
    }
    pdPackingNoteLine.fillLinesToInvoice(deliveryNotes);
    cig.write_debugMessage(3, "Delivery note lines loaded for " + deliveryNotes.size() + " notes, " + (plpcLines == null ? 0 : plpcLines.size())
        + " product lines");
  }
}
