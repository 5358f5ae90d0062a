package obvatia.bl.invgen.line;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Line generators that work per customer product line (PLPC): {@link #doGenerateDirectLines(InvoiceHeader)}
 * reads the customer's product lines and delivery notes once, and for each product line sets the
 * per-line state (special charges, tax group) and calls {@link #doGenerateDirectLines(ProductListPerCustomer, InvoiceHeader)}.
 * The fields below hold the state that the rent, wash and loss generators share while one product
 * line is processed.
 */
public abstract class AbstractInvoiceLineGenerator_PLPCbased extends AbstractInvoiceLineGenerator {

  protected Customer customer;
  protected ArrayList<ProductListPerCustomer> plpcs;
  protected ArrayList<PackingNote> deliveryNotes;
  protected List<SpecialCharge> specialCharges = new ArrayList<>();
  protected java.util.HashMap<SpecialCharge, Double> custSpecChargeAmounts;
  protected TaxGroup taxGroup;
  protected ArrayList standardDeliveryLines;
  protected double price;
  protected double discount;
  protected double replaceAmount;
  protected double autoReplaceAmount;
  protected double deliveredAmountIncludingNoCharge;
  protected boolean bExtend;
  protected boolean firstLineExtend;
  protected String delSchemeCode;

  protected AbstractInvoiceLineGenerator_PLPCbased(int invoiceLineType, int invoiceLineSubType) {
    super(invoiceLineType, invoiceLineSubType);
  }

  /** The lines of one customer product line. */
  protected abstract void doGenerateDirectLines(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader)
      throws ServerArchipelException;

  /**
   * Builds the price lists and the lines that concern all product lines of the customer at once,
   * before the lines per product line are made; nothing by default.
   */
  protected void createListsAndLinesForAllPLPCs(ArrayList<ProductListPerCustomer> plpcLines,
      obvatia.bl.invgen.InvoiceEntities invoiceEntities, InvoiceHeader invoiceHeader,
      obvatia.bl.invgen.InvoiceParametersForCustomerDTO invoiceParametersForCustomerDTO, ArrayList<?> deliveryNotes)
      throws ServerArchipelException {
  }

  /** Name of the generator in the run log. */
  protected abstract String getClassName();

  @Override
  @SuppressWarnings("unchecked")
  public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
    customer = invoiceHeader.getCustomer();
    // Loaded only when still null, so a list set earlier on this instance is kept and not reloaded
    // for a later header.
    if (plpcs == null) {
      plpcs = (ArrayList<ProductListPerCustomer>) custInvGen.getInitialCollection(CustomerCollection.PLPC);
    }
    if (deliveryNotes == null) {
      deliveryNotes = (ArrayList<PackingNote>) custInvGen.getInitialCollection(CustomerCollection.DELIVERYNOTE);
    }
    // No product lines means no lines and no log entry, and the special charge amounts keep their
    // previous value.
    if (plpcs == null || plpcs.isEmpty()) {
      return;
    }
    custInvGen.write_debugMessage(3, "Create " + getClassName() + " lines");
    custSpecChargeAmounts = invoiceEntities.getCustSpecChargeAmounts(customer);
    for (ProductListPerCustomer plpc : plpcs) {
      // Reset for every product line so entity state from the previous line does not carry over.
      invoiceEntities.resetInvoiceEntitiesFor_PLPC();
      // Copied into a new list, so changes made while generating do not alter the returned
      // collection.
      specialCharges = new ArrayList<>(invoiceEntities.getSpecialCharges(custInvGen, invoiceHeader, plpc));
      // A product line without a product gets a null tax group, which the subclass has to accept.
      taxGroup = plpc.getProduct() == null ? null
          : invoiceLineUtilityBean.getTaxGroup(custInvGen, invoiceEntities, customer, invoiceLineType,
              ((obvatia.bl.PersistentObject) (Object) plpc.getProduct()).getID());
      // Special charges and tax group must be set before this call, because the subclass reads
      // them from the fields.
      doGenerateDirectLines(plpc, invoiceHeader);
    }
  }
}
