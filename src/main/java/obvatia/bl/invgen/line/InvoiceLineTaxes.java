package obvatia.bl.invgen.line;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSNumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Tax lines (invoice line type 18): one line per tax group of the invoice's lines, with the tax
 * amount of the lines in that group.
 */
@Service
@Scope("prototype")
public class InvoiceLineTaxes extends AbstractInvoiceLineGenerator {

  public static final int LINE_TYPE_TAX = 18;
  /** Tax types of a line: 1 sale, 2 rental (US sales tax treats rentals differently). */
  public static final int TAX_TYPE_SALE = 1;
  public static final int TAX_TYPE_RENTAL = 2;

  public InvoiceLineTaxes() {
    super(LINE_TYPE_TAX, 0);
  }

  @Override
  public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
    addTaxGroupLines(invoiceHeader);
  }

  /** Replaces the invoice's tax lines by one line per tax group of its other lines. */
  public void addTaxGroupLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
    if (invoiceHeader.getInvoiceLines() == null) {
      return;
    }
    List<Object> lines = new ArrayList<>(invoiceHeader.getInvoiceLines());
    LinkedHashMap<Long, Double> taxablePerGroup = new LinkedHashMap<>();
    HashMap<Long, TaxGroup> groups = new HashMap<>();
    for (Object o : lines) {
      InvoiceLine l = (InvoiceLine) o;
      if (isTaxLine(l)) {
        invoiceHeader.getInvoiceLines().remove(l);
        continue;
      }
      if (l.getTaxGroup() == null || l.getTaxGroup().getID() <= 0) {
        continue;
      }
      groups.put(l.getTaxGroup().getID(), l.getTaxGroup());
      taxablePerGroup.merge(l.getTaxGroup().getID(), l.getAmount(), Double::sum);
    }
    int decimals = invoiceHeader.getCurrency() != null ? invoiceHeader.getCurrency().getInvoiceAmountDecimals() : 2;
    for (java.util.Map.Entry<Long, Double> e : taxablePerGroup.entrySet()) {
      TaxGroup tg = groups.get(e.getKey());
      double tax = ABSNumberUtils.round(e.getValue() * tg.getPercentage() / 100.0, decimals);
      InvoiceLineVarious taxLine;
      if (custInvGen != null) {
        taxLine = createVariousInvoiceLine(invoiceHeader, tg.getCode(), tg.getCode(), 1, e.getValue(), tg.getPercentage(), tax,
            tax, 0, null, 0, 0, 0, tax);
      } else {
        taxLine = new InvoiceLineVarious();
        taxLine.setInvoiceHeader(invoiceHeader);
        taxLine.setInvoiceLineType(new InvoiceLineType());
        taxLine.getInvoiceLineType().setType(LINE_TYPE_TAX);
        taxLine.setLineNumber(9500 + invoiceHeader.getInvoiceLines().size());
        taxLine.setBilledQty(1);
        taxLine.setOverAmount(e.getValue());
        taxLine.setPercentage(tg.getPercentage());
        taxLine.setAmount(tax);
        taxLine.setPrice(tax);
        invoiceHeader.getInvoiceLines().add(taxLine);
      }
      taxLine.setTaxGroup(tg);
    }
  }

  private static boolean isTaxLine(InvoiceLine l) {
    return l.getInvoiceLineType() != null && l.getInvoiceLineType().getType() == LINE_TYPE_TAX;
  }

  /**
   * The tax group of each invoice line type for the customer: the line type's tax group of the
   * customer's taxable country (TAXGROUPINVOICELINESUBTYPE, subtype 0), else the country's first one.
   */
  public HashMap<Integer, TaxGroup> getTaxGroupPerInvoiceLineType(AbstractCustomerInvoiceGenerator<?> cig, Object unused,
      long customerID, long countryID, boolean onlyTaxable) throws ServerArchipelException {
    HashMap<Integer, TaxGroup> result = new HashMap<>();
    List<TaxGroup> countryGroups = pdTaxGroup.loadTaxGroupsForCountry(countryID);
    if (countryGroups == null || countryGroups.isEmpty()) {
      return result;
    }
    TaxGroup standard = countryGroups.get(0);
    HashMap<String, TaxGroup> perLineType = pdTaxGroup.getTaxGroupPerInvoiceLineSubType(countryID);
    if (cig != null && cig.getInvoiceEntities() != null) {
      for (Object key : cig.getInvoiceEntities().getInvoiceLineTypes().keySet()) {
        result.put(((Number) key).intValue(), perLineType.getOrDefault(((Number) key).intValue() + "*0", standard));
      }
    }
    return result;
  }

  /**
   * Tax type of a line for the customer-specific taxes: rent (type 1) and lease/wash of rented
   * garments (type 2) are rentals, everything else is a sale.
   */
  public static int getTaxTypeForCustomerSpecificTax(long invoiceLineTypeID, long invoiceLineSubType) {
    return invoiceLineTypeID == 1 || invoiceLineTypeID == 2 ? TAX_TYPE_RENTAL : TAX_TYPE_SALE;
  }

  /**
   * The tax group that applies to a product charged under the given line type for a customer in
   * the taxable country: the product's tax group of that country. The tax type (sale or rental,
   * see getTaxTypeForCustomerSpecificTax) and the customer only matter for US sales tax, which
   * Vertex computes on the tax lines instead.
   */
  public TaxGroup getApplicableTaxGroup(int invoiceLineTypeID, long productID, long countryID, long customerID, int taxType,
      Object unused) throws ServerArchipelException {
    return pdTaxGroup.getRelatedTaxGroup(invoiceLineTypeID, productID, countryID);
  }
}
