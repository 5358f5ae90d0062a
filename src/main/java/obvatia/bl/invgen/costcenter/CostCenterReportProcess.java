package obvatia.bl.invgen.costcenter;

import obvatia.bl.MethodObject;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.customer.CostCenter;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSNumberUtils;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Cost-centre report lines of an invoice line: the quantity (and amount) per cost centre and
 * week, so the customer sees per cost centre and week what the line charges. The "HT" variants keep
 * one list per price (or budget), for lines split by price. Works like CostCenterInvoiceLineProcess,
 * with the week as extra key.
 */
@Scope("prototype")
@Service
public class CostCenterReportProcess implements MethodObject {

  /**
   * Sentinel for "no price". It is compared with != exactly, so only this exact value leaves the
   * amounts alone.
   */
  private static final double NO_PRICE = -999.0d;

  /** Adds the quantity to the line of the cost centre in the week of the date. */
  public void insertOrUpdateCostCenterReport(List costCenterReportLines, CostCenter costCenter, Date date, double quantity) {
    // New lines get amount 0; an existing line keeps its amount and only its quantity grows.
    insertOrUpdateCostCenterReport(costCenterReportLines, costCenter, ABSDateUtils.getYearNumberOfWeek(date),
        ABSDateUtils.getWeekNumber(date), quantity, 0.0);
  }

  public void insertOrUpdateCostCenterReport(List costCenterReportLines, CostCenter costCenter, int year, int week,
      double quantity) {
    insertOrUpdateCostCenterReport(costCenterReportLines, costCenter, year, week, quantity, 0.0);
  }

  /** Adds the quantity; with removeZeroQtyLine a line whose quantity becomes 0 is dropped. */
  public void insertOrUpdateCostCenterReport(List costCenterReportLines, CostCenter costCenter, int year, int week,
      double quantity, boolean removeZeroQtyLine) {
    CostCenterReport line = find(costCenterReportLines, costCenter, year, week);
    if (line == null) {
      // A new line is always added, even for quantity 0; only an existing line can be dropped.
      add(costCenterReportLines, costCenter, year, week, quantity, 0.0);
    } else {
      line.setQuantity(line.getQuantity() + quantity);
      // Exact comparison on doubles: 0.1 + 0.2 - 0.3 leaves about 5.6e-17, so such a line is kept.
      if (removeZeroQtyLine && line.getQuantity() == 0) {
        costCenterReportLines.remove(line);
      }
    }
  }

  /** Adds quantity and amount to the line of the cost centre and week. */
  public void insertOrUpdateCostCenterReport(List costCenterReportLines, CostCenter costCenter, int year, int week,
      double quantity, double amount) {
    CostCenterReport line = find(costCenterReportLines, costCenter, year, week);
    if (line == null) {
      add(costCenterReportLines, costCenter, year, week, quantity, amount);
    } else {
      line.setQuantity(line.getQuantity() + quantity);
      line.setAmount(line.getAmount() + amount);
    }
  }

  /** Per price: the lines of one price in the map, keyed by the price. */
  public void insertOrUpdateCostCenterReportHT(HashMap linesPerPrice, CostCenter costCenter, Date date, int quantity,
      double price) {
    // Keys match by Double.equals: 0.0 and -0.0 are different keys, and 0.1 + 0.2 does not share a
    // key with 0.3.
    insertOrUpdateCostCenterReport(listFor(linesPerPrice, Double.valueOf(price)), costCenter, date, quantity);
  }

  public void insertOrUpdateCostCenterReportHT(HashMap linesPerPrice, CostCenter costCenter, int year, int week, double quantity,
      double price) {
    insertOrUpdateCostCenterReport(listFor(linesPerPrice, Double.valueOf(price)), costCenter, year, week, quantity);
  }

  /** Per key (e.g. price as text or budget code). */
  public void insertOrUpdateCostCenterReportHT(HashMap linesPerKey, CostCenter costCenter, int year, int week, String key,
      double quantity) {
    insertOrUpdateCostCenterReport(listFor(linesPerKey, key), costCenter, year, week, quantity);
  }

  /** Per price, with removeZeroQtyLine as above; priceFactor divides the price key (price per n pieces). */
  public void insertOrUpdateCostCenterReportHT(HashMap linesPerPrice, CostCenter costCenter, Date date, double quantity,
      double price, boolean removeZeroQtyLine, int priceFactor) {
    // A priceFactor of 0 or 1 keeps the price. For example, price 12.0 for 100 pieces gives key
    // 0.12.
    double key = priceFactor > 1 ? price / priceFactor : price;
    insertOrUpdateCostCenterReport(listFor(linesPerPrice, Double.valueOf(key)), costCenter,
        ABSDateUtils.getYearNumberOfWeek(date), ABSDateUtils.getWeekNumber(date), quantity, removeZeroQtyLine);
  }

  /** Per budget code. */
  public void insertOrUpdateCostCenterReportBudget(HashMap linesPerBudget, CostCenter costCenter, int year, int week,
      Long quantity, String budgetCode) {
    // A null quantity counts as 0 and still creates the line.
    insertOrUpdateCostCenterReport(listFor(linesPerBudget, budgetCode), costCenter, year, week,
        quantity == null ? 0 : quantity.doubleValue());
  }

  /** Per budget code and price: key "budget|price". */
  public void insertOrUpdateCostCenterReportHTBudgetPrice(HashMap linesPerBudgetPrice, CostCenter costCenter, Date date,
      int quantity, double price, String budgetCode, String extraKey) {
    // Budget "B1", price 2.5 and extraKey "X" give "B1|2.5|X". A null and an empty budget code
    // share keys.
    String key = (budgetCode == null ? "" : budgetCode) + "|" + price + (extraKey == null ? "" : "|" + extraKey);
    insertOrUpdateCostCenterReport(listFor(linesPerBudgetPrice, key), costCenter, date, quantity);
  }

  /**
   * Adds the patches of a client to the cost-centre line of the week of the date (the line must
   * exist: insertOrUpdateCostCenterReport is called first with the same quantity).
   */
  public void insertOrUpdatePatchesPerClient(List costCenterReportLines, CostCenter costCenter, long clientID, Date date,
      double quantity) {
    CostCenterReport line = find(costCenterReportLines, costCenter, ABSDateUtils.getYearNumberOfWeek(date),
        ABSDateUtils.getWeekNumber(date));
    // Without a matching line the patches are dropped silently.
    if (line == null) {
      return;
    }
    if (line.getPatchesPerClient() == null) {
      line.setPatchesPerClient(new HashMap<>());
    }
    // Quantities of the same client add up: 3 and 2 give 5.
    line.getPatchesPerClient().merge(Long.valueOf(clientID), Double.valueOf(quantity), Double::sum);
  }

  @SuppressWarnings("unchecked")
  private static List listFor(HashMap map, Object key) {
    List list = (List) map.get(key);
    if (list == null) {
      list = new ArrayList();
      map.put(key, list);
    }
    return list;
  }

  private static CostCenterReport find(List lines, CostCenter costCenter, int year, int week) {
    // A null cost centre matches as id 0, so it shares lines with a cost centre whose id is 0.
    long ccID = costCenter == null ? 0L : costCenter.getID();
    for (Object o : lines) {
      CostCenterReport r = (CostCenterReport) o;
      long id = r.getCostCenter() == null ? 0L : r.getCostCenter().getID();
      if (id == ccID && r.getYear() == year && r.getWeek() == week) {
        return r;
      }
    }
    return null;
  }

  @SuppressWarnings("unchecked")
  private static void add(List lines, CostCenter costCenter, int year, int week, double quantity, double amount) {
    CostCenterReport r = new CostCenterReport();
    r.setCostCenter(costCenter);
    r.setYear(year);
    r.setWeek(week);
    r.setQuantity(quantity);
    r.setAmount(amount);
    // no patches yet: the line generators read the patches of every line (residential labels)
    r.setPatchesPerClient(new HashMap<>());
    lines.add(r);
  }

  // ---- amounts ------------------------------------------------------------------------------

  public double processCostCenterReport(List lines, double price, double discount, int decimals) {
    return processCostCenterReport(lines, price, discount, decimals, false, 1, 1.0);
  }

  public double processCostCenterReport(List lines, double price, double discount, int decimals, int priceFactor) {
    return processCostCenterReport(lines, price, discount, decimals, false, priceFactor, 1.0);
  }

  /**
   * Sets the amount of each line (quantity times price per priceFactor pieces, times coeff, less the
   * discount percentage, rounded; with useRound5 to whole units) and returns the total quantity.
   * A missing price (-999) leaves the amounts as they are.
   */
  public double processCostCenterReport(List lines, double price, double discount, int decimals, boolean useRound5,
      int priceFactor, double coeff) {
    if (lines == null || lines.isEmpty()) {
      return 0;
    }
    // A priceFactor of 0 or less counts as 1, so the division below never divides by zero.
    int factor = priceFactor <= 0 ? 1 : priceFactor;
    double quantity = 0;
    for (Object o : lines) {
      CostCenterReport r = (CostCenterReport) o;
      quantity += r.getQuantity();
      if (price != NO_PRICE) {
        // Price 12, coeff 1, factor 100, quantity 250 and discount 10 give 12 / 100 * 250 * 90 /
        // 100 = 27.
        double amount = ABSNumberUtils.round(price * coeff / factor * r.getQuantity() * (100 - discount) / 100, decimals);
        r.setAmount(useRound5 ? ABSNumberUtils.round(amount, 0) : amount);
      }
    }
    // The total quantity is returned even when the price is missing.
    return quantity;
  }

  public double getTotalAmountCostCenterReport(List lines) {
    double total = 0;
    if (lines != null) {
      for (Object o : lines) {
        total += ((CostCenterReport) o).getAmount();
      }
    }
    return total;
  }

  /** The lines of one cost centre. */
  public List<CostCenterReport> extractCostCenterReport(List lines, long costCenterID) {
    List<CostCenterReport> result = new ArrayList<>();
    if (lines == null) {
      return result;
    }
    for (Iterator it = lines.iterator(); it.hasNext();) {
      CostCenterReport r = (CostCenterReport) it.next();
      // Unlike find, lines without a cost centre are never returned, even for costCenterID 0.
      if (r.getCostCenter() != null && r.getCostCenter().getID() == costCenterID) {
        result.add(r);
      }
    }
    return result;
  }
}
