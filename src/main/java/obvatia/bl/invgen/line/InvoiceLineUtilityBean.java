package obvatia.bl.invgen.line;

import obvatia.bl.MethodObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineSubType;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.invgen.cust.InvoiceSettingAndModulesReader;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceLineType;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/** Helpers that several line generators share: checks, tax/turnover groups, special charges. */
@Service
@Scope("prototype")
public class InvoiceLineUtilityBean implements MethodObject {

  /** Price of a line without price list entry. */
  private static final double NO_PRICE = -999.0;
  /** Line types of rent and wash lines. */
  private static final int LINE_TYPE_RENT = 1;
  private static final int LINE_TYPE_WASH = 2;
  /** Line type of budget protection (insurance) lines. */
  private static final int LINE_TYPE_BUDGET_PROTECTION = 11;

  private IPDInvoiceHeader pdInvoiceHeader;
  private IPDInvoiceLineType pdInvoiceLineType;

  /** The special charges that apply to the line (their amounts are computed when the invoice is stored). */
  public void addSpecialChargesToInvLine(InvoiceLine line, List specialCharges, Map<SpecialCharge, Double> amounts) {
    // Equivalent to the overload with onlyFixedAmounts false, so every given charge is considered.
    addSpecialChargesToInvLine(line, specialCharges, amounts, false);
  }

  /** With onlyFixedAmounts, only the charges with a fixed amount for the customer are added. */
  public void addSpecialChargesToInvLine(InvoiceLine line, List specialCharges, Map<SpecialCharge, Double> amounts,
      boolean onlyFixedAmounts) {
    // Starts from the charges already on the line (an empty list when it has none), so earlier
    // charges are kept.
    ArrayList charges = line.getAllSpecialCharges() == null ? new ArrayList() : line.getAllSpecialCharges();
    if (specialCharges != null) {
      for (Object o : specialCharges) {
        // With onlyFixedAmounts a charge needs a key in amounts; a null map then skips every
        // charge.
        if (onlyFixedAmounts && (amounts == null || !amounts.containsKey(o))) {
          continue;
        }
        // Charges already present (by equals) are not added again, so repeated calls add each
        // charge once.
        if (!charges.contains(o)) {
          charges.add(o);
        }
      }
    }
    // The list is set even when nothing was added, so a line without charges ends with an empty
    // list, not null.
    line.setAllSpecialCharges(charges);
  }

  /**
   * Whether a line can be made: a quantity is needed; a missing price (-999) is logged as a
   * warning and the line is still made at that price so it shows on the missing price log.
   */
  public boolean checkInvoiceLineData(AbstractCustomerInvoiceGenerator<?> cig, Product product, SizeDefinition size,
      FinishingMethod fm, double price, double quantity, String lineKind, long customerNumber) {
    // Only exactly zero is rejected; negative quantities still make a line.
    if (quantity == 0) {
      cig.write_debugMessage(4, lineKind + ": customer " + customerNumber + ", quantity 0, no line");
      return false;
    }
    // The warning does not stop the line: true is still returned and the line keeps the -999
    // price.
    if (price == NO_PRICE) {
      cig.write_warningLOG("\t\t" + lineKind + ": customer " + customerNumber + ", no price found");
    }
    return true;
  }

  /** Whether the invoice has a rent or wash line of the customer product line already. */
  public boolean existsWashOrRentLine(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader) {
    // An invoice without lines has no rent or wash line yet.
    if (invoiceHeader.getInvoiceLines() == null) {
      return false;
    }
    for (Object o : invoiceHeader.getInvoiceLines()) {
      if (!(o instanceof InvoiceLineProduct)) {
        continue;
      }
      InvoiceLineProduct l = (InvoiceLineProduct) o;
      // Lines without a line type count as type 0, which is neither rent nor wash.
      int type = l.getInvoiceLineType() == null ? 0 : l.getInvoiceLineType().getType();
      // Product lines are matched by ID, so another instance of the same product line counts;
      // other line types of it do not.
      if ((type == LINE_TYPE_RENT || type == LINE_TYPE_WASH) && l.getPLPC() != null && l.getPLPC().getID() == plpc.getID()) {
        return true;
      }
    }
    return false;
  }

  /** Whether product, size and finishing method are those of the customer product line. */
  public boolean lineBelongToPLPC(ProductListPerCustomer plpc, Product product, SizeDefinition size, FinishingMethod fm) {
    return same(plpc.getProduct(), product) && same(plpc.getSizeDefinition(), size) && same(plpc.getFinishingMethod(), fm);
  }

  private static boolean same(Object a, Object b) {
    // Two nulls match and a null never matches a non-null; otherwise both must be
    // PersistentObjects and are compared by ID.
    if (a == null || b == null) {
      return a == b;
    }
    return ((obvatia.bl.PersistentObject) a).getID() == ((obvatia.bl.PersistentObject) b).getID();
  }

  /** Date of the customer's last invoice with replacements (replacements are billed from there). */
  public Date getLastCustomerBillingDate(InvoiceHeader invoiceHeader, InvoiceSettingAndModulesReader settings)
      throws ServerArchipelException {
    return pdInvoiceHeader.getLastCustomerInvoicedBillingDateforReplacement(invoiceHeader.getCustomer().getID());
  }

  /**
   * Tax group of a line of the customer: US customers are taxed with their state's tax group; other
   * customers have no tax group on the line (VAT comes from the turnover group).
   */
  public TaxGroup getTaxGroup(AbstractCustomerInvoiceGenerator<?> cig, InvoiceEntities entities, Customer customer,
      int invoiceLineType, long productOrSubTypeID) {
    // A customer with a state gets that state's tax group; all other arguments do not affect the
    // result.
    if (customer != null && customer.getStates() != null) {
      return customer.getStates().getTaxGroup();
    }
    return null;
  }

  /** Turnover group of a subtype of an invoice line type, else of the line type. */
  public TurnoverGroup getTurnoverGroupForInvoiceLineSubType(int invoiceLineType, int invoiceLineSubType)
      throws ServerArchipelException {
    List<InvoiceLineSubType> subTypes = pdInvoiceLineType.getInvoiceLineSubtypePerType(invoiceLineType);
    if (subTypes != null) {
      for (InvoiceLineSubType st : subTypes) {
        // A matching subtype without its own turnover group does not end the search and falls back
        // to the line type's group.
        if (st.getSubtype() == invoiceLineSubType && st.getTurnoverGroup() != null) {
          return st.getTurnoverGroup();
        }
      }
    }
    // Also reached when the line type has no subtypes.
    return pdInvoiceLineType.getTurnoverGroupOfInvoiceLineType(invoiceLineType);
  }

  /** Description of a line subtype in the customer's language, else the plant's. */
  public String getInvLineSubTypeDescription(InvoiceLineSubType subType, Language language, InvoiceEntities entities) {
    // Empty text, never null, so callers can concatenate it.
    if (subType == null) {
      return "";
    }
    // Without a customer language the plant's language is tried directly.
    obvatia.bl.DescriptionObject d = language != null ? subType.getDescription(language) : null;
    if ((d == null || d.getDescription() == null) && entities != null && entities.getPlantLanguage() != null) {
      d = subType.getDescription(entities.getPlantLanguage());
    }
    return d != null && d.getDescription() != null ? d.getDescription() : "";
  }

  /**
   * The subtype of a budget protection (insurance) line: the budget protection type is the subtype
   * number of line type 11.
   */
  public InfoForInsuranceLineDTO getInfoForInsurance(InvoiceEntities entities, AbstractCustomerInvoiceGenerator<?> cig,
      Language language, int budgetProtectionType, int offset) {
    InfoForInsuranceLineDTO info = new InfoForInsuranceLineDTO();
    // The subtype is the budget protection type plus offset, e.g. type 3 with offset 10 gives
    // subtype 13 of line type 11.
    info.setInvLineSubType(budgetProtectionType + offset);
    info.setDescription(getInvLineSubTypeDescription(
        entities.getInvoiceLineSubtypeDescriptionHS(LINE_TYPE_BUDGET_PROTECTION, budgetProtectionType + offset), language, entities));
    return info;
  }

  /** Product, size and finishing method as loaded for the running invoice (see InvoiceEntities). */
  public Product loadProductFromList(Product product) {
    return entities().getProductFromList(product);
  }

  public SizeDefinition loadSizeDefinitionFromList(SizeDefinition size) {
    return entities().getSizeDefinitionFromList(size);
  }

  public FinishingMethod loadFinishingMethodFromList(FinishingMethod fm) {
    return entities().getFinishingMethodFromList(fm);
  }

  /**
   * Outside an invoice run a new InvoiceEntities is used, so the lookups are not made on the run's
   * loaded lists.
   */
  private static InvoiceEntities entities() {
    AbstractCustomerInvoiceGenerator<?> cig = AbstractCustomerInvoiceGenerator.getCurrent();
    return cig != null && cig.getInvoiceEntities() != null ? cig.getInvoiceEntities() : new InvoiceEntities();
  }

  /**
   * Puts the description of a product, size or finishing method in the customer's language (else
   * the plant's language, else the description it already has) on the object, so the invoice line
   * texts built from it are in the customer's language. For products it is their strDescription.
   */
  public void updateStrDescription(obvatia.bl.PersistentObjectDesc po, Language language, InvoiceEntities invoiceEntities) {
    if (po == null) {
      return;
    }
    obvatia.bl.DescriptionObject d = po.getDescription(language);
    // The plant language is the fallback only when invoiceEntities is given.
    if ((d == null || d.getDescription() == null) && invoiceEntities != null) {
      d = po.getDescription(invoiceEntities.getPlantLanguage());
    }
    // Falls back to the object's current description, so it is never overwritten with null.
    String text = d != null && d.getDescription() != null ? d.getDescription() : po.getDescription();
    // A product's description field stays unchanged; the localized text goes to strDescription.
    if (po instanceof Product) {
      ((Product) po).setStrDescription(text);
    } else {
      po.setDescription(text);
    }
  }

  /**
   * Writes the Vertex transaction log rows (the tax quotation request) of all invoices of the route
   * control, with the given batch control status, from the route control's plant (and the depot as
   * physical origin when given); returns the rows written.
   */
  public List<obvatia.bl.billing.VertexTransactionLog> getVertexTransactionLogList(obvatia.bl.billing.RouteControl routeControl,
      int vertexBatchControlStatus, boolean isUsedForInvoicing, obvatia.bl.plant.Depot depot) throws ServerArchipelException {
    obvatia.util.SelectionCriteria sc = new obvatia.util.SelectionCriteria();
    // Selects every invoice of the route control, with no other condition.
    sc.addCondition("routeControl", SelectionCriteria.EQUAL, Long.valueOf(routeControl.getID()), SelectionCriteria.AND);
    List<InvoiceHeader> invoices = pdInvoiceHeader.getCollection(sc);
    // Without invoices the Vertex service is not called and an empty list is returned.
    if (invoices == null || invoices.isEmpty()) {
      return new ArrayList<>();
    }
    return obvatia.bl.Main.getBean(obvatia.bl.billing.VertexCalculateTaxService.class)
        .writeIntoVertexTables(invoices, routeControl.getPlant(), depot, vertexBatchControlStatus, isUsedForInvoicing);
  }

  /** Puts the product group's description in the customer's language on it (see updateStrDescription). */
  public void fillPGDescription(Customer customer, obvatia.bl.product.ProductGroup productGroup, InvoiceEntities invoiceEntities) {
    // A null customer passes no language, so the plant's language or the existing description is
    // used.
    updateStrDescription(productGroup, customer != null ? customer.getLanguage() : null, invoiceEntities);
  }
  /**
   * The inventory category that applies to a product and client category, out of all inventory
   * categories: one of the client category itself first, else (not for capped client invoices,
   * which are billed by their own categories only) a general one (client category 0 or -1). Kind 1
   * (rent) needs the product to match; kind 2 (labels) passes product -1 and takes any product.
   * Null when none applies.
   */
  public obvatia.bl.pwb.InventoryCategory getInventoryCategory(java.util.List<?> allInventoryCategory, long productID,
      long clientCategoryID, boolean customerIsCappedClientInvoice, int kind) {
    if (allInventoryCategory == null) {
      return null;
    }
    obvatia.bl.pwb.InventoryCategory general = null;
    for (Object o : allInventoryCategory) {
      obvatia.bl.pwb.InventoryCategory ic = (obvatia.bl.pwb.InventoryCategory) o;
      // Labels (kind 2) and a product ID of -1 ignore the category's product.
      boolean productMatches = kind == 2 || productID == -1 || ic.getProductID() == productID;
      if (!productMatches) {
        continue;
      }
      // The first category of the client category in list order wins at once; client category IDs
      // of 0 or less never match here.
      if (clientCategoryID > 0 && ic.getClientCategoryID() == clientCategoryID) {
        return ic;
      }
      // Only the first general category in list order is kept.
      if (general == null && ic.getClientCategoryID() <= 0) {
        general = ic;
      }
    }
    // Capped client invoices never get a general category, even when one exists.
    return customerIsCappedClientInvoice ? null : general;
  }
}
