package obvatia.bl.invgen.cust;

import obvatia.bl.MethodObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.InvoiceParametersForCustomerDTO;
import obvatia.bl.invgen.line.InvoiceLineTaxes;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSNumberUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Stores a generated invoice: the header (with its number and totals) and then its lines, each
 * with its cost-centre records. An invoice whose lines carry different split-up codes is split into
 * one invoice per code.
 */
@Service
@Scope("prototype")
public class InvoiceHeaderAndLinesCreator implements MethodObject {

  private IPDInvoiceHeader pdInvoiceHeader;
  private IPDInvoiceLine pdInvoiceLine;
  private obvatia.dal.delivery.IPDPackingNote pdPackingNote;

  /** Stores the invoice as one invoice (no split). */
  public InvoiceHeader createInvoiceNoSplit(AbstractCustomerInvoiceGenerator<?> cig, InvoiceParametersForCustomerDTO parameters,
      InvoiceHeader invoiceHeader, boolean createTaxLines) throws ServerArchipelException {
    if (createTaxLines) {
      obvatia.bl.Main.getBean(InvoiceLineTaxes.class).addTaxGroupLines(invoiceHeader);
    }
    store(invoiceHeader);
    return invoiceHeader;
  }

  /**
   * Stores the invoice, one per split-up code of its lines (lines without code stay on the first).
   * An invoice from delivery notes (direct EU) links the notes it invoiced to the first one.
   */
  public ArrayList<InvoiceHeader> createAndSplitInvoice(AbstractCustomerInvoiceGenerator<?> cig,
      InvoiceParametersForCustomerDTO parameters, InvoiceHeader invoiceHeader, boolean createTaxLines)
      throws ServerArchipelException {
    ArrayList<InvoiceHeader> result = new ArrayList<>();
    if (invoiceHeader.getInvoiceLines() == null || invoiceHeader.getInvoiceLines().isEmpty()) {
      return result;
    }
    LinkedHashMap<String, List<InvoiceLine>> perCode = new LinkedHashMap<>();
    for (Object o : invoiceHeader.getInvoiceLines()) {
      InvoiceLine l = (InvoiceLine) o;
      String code = l.getBudgetCode() == null ? "" : l.getBudgetCode();
      if (code.isEmpty() && !perCode.isEmpty()) {
        perCode.values().iterator().next().add(l);
      } else {
        perCode.computeIfAbsent(code, k -> new ArrayList<>()).add(l);
      }
    }
    boolean first = true;
    for (java.util.Map.Entry<String, List<InvoiceLine>> e : perCode.entrySet()) {
      InvoiceHeader ih = first ? invoiceHeader : copyHeader(invoiceHeader);
      ih.setInvoiceLines(new ArrayList<>(e.getValue()));
      if (!e.getKey().isEmpty()) {
        ih.setSplitUpCode(e.getKey());
      }
      result.add(createInvoiceNoSplit(cig, parameters, ih, createTaxLines));
      first = false;
    }
    if (parameters.getFromDeliveryNote()) {
      pdPackingNote.setDeliveryNotesToInvoiced(cig.getInitialCollection(CustomerCollection.DELIVERYNOTE), result.get(0));
    }
    return result;
  }

  /** A US invoice: stored as one invoice; its tax lines come from the state tax groups. Without lines none is stored (null). */
  public InvoiceHeader createInvoiceUS(InvoiceHeader invoiceHeader, InvoiceEntities entities) throws ServerArchipelException {
    if (invoiceHeader.getInvoiceLines() == null || invoiceHeader.getInvoiceLines().isEmpty()) {
      return null;
    }
    obvatia.bl.Main.getBean(InvoiceLineTaxes.class).addTaxGroupLines(invoiceHeader);
    store(invoiceHeader);
    return invoiceHeader;
  }

  /** Adds the tax lines of the invoice (one per tax group). */
  public void createTaxInvoiceLines(AbstractCustomerInvoiceGenerator<?> cig, ParametersCreateInvoice parameters,
      InvoiceHeader invoiceHeader, boolean textileControllingOrBudget) throws ServerArchipelException {
    obvatia.bl.Main.getBean(InvoiceLineTaxes.class).addTaxGroupLines(invoiceHeader);
  }

  private InvoiceHeader copyHeader(InvoiceHeader ih) {
    InvoiceHeader copy = new InvoiceHeader();
    copy.setCustomer(ih.getCustomer());
    copy.setBillToCustomer(ih.getBillToCustomer());
    copy.setCurrency(ih.getCurrency());
    copy.setInvoiceFrequency(ih.getInvoiceFrequency());
    copy.setDocumentType(ih.getDocumentType());
    copy.setInvoiceType(ih.getInvoiceType());
    copy.setInvoiceBusinessUnit(ih.getInvoiceBusinessUnit());
    copy.setInvoiceDate(ih.getInvoiceDate());
    copy.setStartDate(ih.getStartDate());
    copy.setEndDate(ih.getEndDate());
    copy.setRouteControl(ih.getRouteControl());
    copy.setStop(ih.getStop());
    copy.setStatus(ih.getStatus());
    copy.setInvoiceHeaderClient(ih.getInvoiceHeaderClient() == null ? null : ih.getInvoiceHeaderClient().getClient());
    return copy;
  }

  /** Totals, header, then the lines in line number order with their cost-centre records. */
  private void store(InvoiceHeader ih) throws ServerArchipelException {
    int decimals = ih.getCurrency() != null ? ih.getCurrency().getInvoiceAmountDecimals() : 2;
    double total = 0;
    double plus = 0;
    double minus = 0;
    for (Object o : ih.getInvoiceLines()) {
      InvoiceLine l = (InvoiceLine) o;
      total += l.getAmount();
      if (l.getAdjustmentAmount() > 0) {
        plus += l.getAdjustmentAmount();
      } else {
        minus -= l.getAdjustmentAmount();
      }
    }
    ih.setPayThisAmount(ABSNumberUtils.round(total, decimals));
    ih.setPreBilledAmount(ABSNumberUtils.round(total, decimals));
    ih.setTotalPlusAdjustment(ABSNumberUtils.round(plus, decimals));
    ih.setTotalMinusAdjustment(ABSNumberUtils.round(minus, decimals));
    long id = pdInvoiceHeader.create(ih);
    ih.setID(id);
    ArrayList<InvoiceLine> lines = new ArrayList<>();
    for (Object o : ih.getInvoiceLines()) {
      lines.add((InvoiceLine) o);
    }
    lines.sort((a, b) -> Integer.compare(a.getLineNumber(), b.getLineNumber()));
    ArrayList costCenterLines = new ArrayList();
    for (InvoiceLine l : lines) {
      l.setInvoiceHeader(ih);
      l.setID(pdInvoiceLine.create(l));
      if (l.getAllCostCenterInvoiceLines() != null) {
        l.getAllCostCenterInvoiceLines().forEach(c -> c.setInvoiceLineID(l.getID()));
        costCenterLines.addAll(l.getAllCostCenterInvoiceLines());
      }
    }
    if (!costCenterLines.isEmpty()) {
      pdInvoiceLine.createCostCenterInvoiceLines(id, costCenterLines);
    }
  }
}
