/*
 * Builds at most one subtype 46 correction line for a product line from its rental quantity
 * adjustments. The period comes from the corrected invoice's next-period dates, falling back to
 * the given standard start and to this invoice's end date. Each nonzero, dated adjustment is added
 * once for every week end of the period that falls on or after its date, under its distribution
 * point's cost centre. The cost-centre report and invoice lists then yield the line's quantity and
 * amount. doGenerateDirectLines adds nothing, so lines come only from the public method.
 */
package obvatia.bl.invgen.line.rent;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.bl.invgen.line.AbstractInvoiceLineGenerator;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Corrections of rent billed in advance from the rental quantity adjustments (RQA) of the product
 * line: the adjustments made in the in-advance period of the corrected invoice (from the standard
 * period start to its end) are billed for the weeks that remain of that period after each
 * adjustment, at the price of the corrected invoice's line of the article.
 */
@Service
@Scope("prototype")
public class InvoiceLineRentRqa extends AbstractInvoiceLineGenerator {

  /**
   * Given both to the base constructor and to each line made here.
   */
  static final int SUBTYPE_CORRECTION = 46;

  InvoiceLineRentRqa() {
    super(1, SUBTYPE_CORRECTION);
  }

  public void createRENTInAdvanceCorrectionInvoiceLinesFromRQA(SelectionCriteria invoiceLineCriteria, InvoiceHeader invoiceHeader,
      ProductListPerCustomer plpc, InvoiceHeader correctedIH, HashMap allInvoiceCorrectionTypesCodePerID, ArrayList allDipForCustAndPLPC,
      Date standardStartDate) throws ServerArchipelException {
    Date periodStart = correctedIH.getNextPeriodStartDate() != null ? correctedIH.getNextPeriodStartDate() : standardStartDate;
    Date periodEnd = correctedIH.getNextPeriodEndDate() != null ? correctedIH.getNextPeriodEndDate() : invoiceHeader.getEndDate();
    // Without both period bounds no weeks can be counted, so no line is made.
    if (periodStart == null || periodEnd == null) {
      return;
    }
    ArrayList billedLines = pdInvoiceLine.getCollection(invoiceLineCriteria, false);
    // The first line the caller's criteria select sets the price; else the product line's current
    // price of type 2; else NO_PRICE.
    double price = NO_PRICE;
    if (billedLines != null && !billedLines.isEmpty()) {
      price = ((InvoiceLineProduct) billedLines.get(0)).getPrice();
    } else if (plpc.getCurrentPrice(2) != null) {
      price = plpc.getCurrentPriceValue(2);
    }
    SelectionCriteria sc = new SelectionCriteria();
    sc.addCondition("productListPerCustomer", SelectionCriteria.EQUAL, Long.valueOf(plpc.getID()), SelectionCriteria.AND);
    // Both bounds are inclusive, so adjustments on the first or last day of the period count.
    sc.addCondition("adjustmentDate", SelectionCriteria.GREATER_OR_EQUAL, periodStart, SelectionCriteria.AND);
    sc.addCondition("adjustmentDate", SelectionCriteria.LESS_OR_EQUAL, periodEnd, SelectionCriteria.AND);
    ArrayList adjustments = pdRentalQuantityAdjustment.getCollection(sc);
    if (adjustments == null || adjustments.isEmpty()) {
      return;
    }
    CostCenter defaultCC = invoiceHeader.getCostCenter();
    ArrayList reportLines = new ArrayList();
    ArrayList invoiceLines = new ArrayList();
    ArrayList<Date> weekEnds = ABSDateUtils.calculateAllEndOfWeekDates(periodStart, periodEnd);
    for (Object o : adjustments) {
      RentalQuantityAdjustment rqa = (RentalQuantityAdjustment) o;
      // Zero-quantity or undated adjustments are skipped because they add nothing to any week.
      if (rqa.getQuantity() == 0 || rqa.getAdjustmentDate() == null) {
        continue;
      }
      CostCenter cc = costCenterOf(rqa, allDipForCustAndPLPC, defaultCC);
      for (Date weekEnd : weekEnds) {
        // Example: an adjustment of +3 on a Wednesday, with the period's week ends on the Sunday
        // before and the two Sundays after it, adds 3 to each of the last two weeks, 6 units in
        // all.
        if (ABSDateUtils.compareSQLDates(weekEnd, rqa.getAdjustmentDate()) >= 0) {
          ccrp.insertOrUpdateCostCenterReport(reportLines, cc, ABSDateUtils.getYearNumberOfWeek(weekEnd), ABSDateUtils.getWeekNumber(weekEnd),
              rqa.getQuantity());
          ccil.insertOrUpdateCostCenterInvoice(invoiceLines, cc, rqa.getQuantity());
        }
      }
    }
    // Empty when every adjustment was skipped or dated after the last week end.
    if (reportLines.isEmpty()) {
      return;
    }
    // Two decimals when the invoice has no currency; two more digits are kept while computing.
    int decimals = invoiceHeader.getCurrency() != null ? invoiceHeader.getCurrency().getInvoiceAmountDecimals() : 2;
    int priceFactor = plpc.getFinishingMethod() != null ? plpc.getFinishingMethod().getPriceFactor() : 1;
    double qty = ccrp.processCostCenterReport(reportLines, price, 0, decimals + 2, priceFactor);
    // With no price the line is still made, with amount 0.
    double amount = price == NO_PRICE ? 0 : ccil.processCostCenterInvoice(invoiceLines, price, 0, decimals + 2, priceFactor, 1d);
    InvoiceLineProduct line = createProductInvoiceLine(invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(),
        plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price, 0, qty, qty, 0, amount,
        plpc.getProcessBU_ID(), 0, "", plpc, SUBTYPE_CORRECTION, amount);
    line.setInvoiceLineSubType(SUBTYPE_CORRECTION);
    line.setStartdate(periodStart);
    line.setEnddate(periodEnd);
    // The remark ties the correction to the corrected invoice's number.
    line.setRemark("RQA correction " + correctedIH.getInvoiceNumber());
    line.setAllCostCenterReportLines(reportLines);
    line.setAllCostCenterInvoiceLines(invoiceLines);
  }

  /** The cost centre of the adjustment's distribution point (among the product line's distribution points), else the default. */
  private static CostCenter costCenterOf(RentalQuantityAdjustment rqa, ArrayList dips, CostCenter defaultCC) {
    // The first distribution point equal to the adjustment's and having a cost centre wins;
    // otherwise the invoice's cost centre, which may be null.
    if (rqa.getProductListPerDistributionPoint() != null && dips != null) {
      for (Object o : dips) {
        DistributionPoint dp = (DistributionPoint) o;
        if (dp.getCostCenter() != null && dp.equals(rqa.getProductListPerDistributionPoint().getDistributionPoint())) {
          return dp.getCostCenter();
        }
      }
    }
    return defaultCC;
  }

  @Override
  public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
  }
}
