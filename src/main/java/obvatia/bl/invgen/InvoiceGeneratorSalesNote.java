package obvatia.bl.invgen;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Consignment invoicing of sales and credit notes (work orders of origin 6 and their credits). The
 * input objects are the notes; they are grouped per customer and per invoicing business unit, and
 * the run then invoices customer by customer ({@link #workOrdersPerCustomer}).
 */
public abstract class InvoiceGeneratorSalesNote extends AbstractInvoiceGenerator<PersistentObject> {

  /** Invoice type of a consignment (sales note) invoice. */
  public static final int INVOICE_TYPE_SALES_NOTE = 5;

  /** Notes of each customer, per invoicing business unit, in input order. */
  protected HashMap<PersistentObject, HashMap<BusinessUnit, ArrayList<WorkOrder>>> workOrdersPerCustomer = new LinkedHashMap<>();

  @Override
  protected void initializeFixedData(List<PersistentObject> inputParams, InvoiceParametersForGlobalUseDTO param)
      throws ServerArchipelException {
    // Emptied first, so a second run of the same instance keeps no notes of the last input.
    workOrdersPerCustomer.clear();
    HashMap<Long, Customer> customers = new LinkedHashMap<>();
    for (PersistentObject po : inputParams) {
      if (!(po instanceof WorkOrder)) {
        continue;
      }
      WorkOrder wo = (WorkOrder) po;
      // Keyed by customer ID: notes holding different instances of one customer go under the first
      // instance seen.
      Customer customer = customers.computeIfAbsent(wo.getCustomer().getID(), id -> wo.getCustomer());
      // Business unit: the note's own, else the run's invoice BU, else the session's current one.
      BusinessUnit bu = wo.getBusinessUnit() != null ? wo.getBusinessUnit()
          : (param.getInvoiceBU() != null ? param.getInvoiceBU() : session.getCurrentBusinessUnit());
      workOrdersPerCustomer.computeIfAbsent(customer, c -> new LinkedHashMap<>())
          .computeIfAbsent(bu, b -> new ArrayList<>()).add(wo);
    }
    // The run goes on over the customers, one per ID in first-seen order; input without work
    // orders gives an empty run.
    inputPersistentObjects = new ArrayList<>(customers.values());
  }

  /** Customer, billing info and currency that the invoice header is made from. */
  protected void loadCustomerAndBillingInfo(Customer customer) throws ServerArchipelException {
    pdCustomer.loadInfo(customer);
    pdCustomer.loadCustomerInfoForInvoice(customer);
    if (customer.getCurrency() != null) {
      pdCurrency.load(customer.getCurrency());
    }
  }

  /** The customer parameters of one invoice: customer, business unit and its notes. */
  protected void setParameters(Customer customer, BusinessUnit invoiceBU, ArrayList<WorkOrder> workOrders,
      InvoiceParametersForCustomerDTO custParams) {
    custParams.setCustomer(customer);
    custParams.setInvoiceBU(invoiceBU);
    custParams.setWorkOrders(workOrders);
    custParams.setInvoiceType(INVOICE_TYPE_SALES_NOTE);
    custParams.setDirect(true);
    // Start and end are both the invoice date, a one-day period.
    custParams.setStartDate(invoiceParametersForGlobalUseDTO.getInvoiceDate());
    custParams.setEndDate(invoiceParametersForGlobalUseDTO.getInvoiceDate());
  }
}
