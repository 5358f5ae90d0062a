package obvatia.bl.invgen.line;

import obvatia.bl.MethodObject;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineActivity;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.plant.BusinessUnit;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSNumberUtils;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Activities of an invoice line: the part of its quantity (and amount) that each processing
 * business unit did, per cost centre and week, for the turnover per business unit. The "HT"
 * variants keep one list per price.
 */
@Service
@Scope("prototype")
public class InvoiceLineActivityProcess implements MethodObject {

  /**
   * Marker for "no price": processInvoiceLineActivitiesPerProc returns 0 for it and leaves every
   * amount as it was.
   */
  private static final double NO_PRICE = -999.0d;

  /** Links the activities to the line (only made when more than one business unit is involved). */
  public void createInvoiceLineActivitiesPerProcBU(List activities, InvoiceLine line) {
    // The line gets its own copy, so later adds to the caller's list do not reach it; a null list
    // clears the line's activities.
    line.setAllInvoiceLineActivities(activities == null ? null : new ArrayList<InvoiceLineActivity>(activities));
  }

  /**
   * Activities without a cost centre never match; the result is never null, and it is empty for a
   * null list.
   */
  public List<InvoiceLineActivity> extractILABasedOnCostCenter(List activities, long costCenterID) {
    List<InvoiceLineActivity> result = new ArrayList<>();
    if (activities != null) {
      for (Object o : activities) {
        InvoiceLineActivity a = (InvoiceLineActivity) o;
        if (a.getCostCenter() != null && a.getCostCenter().getID() == costCenterID) {
          result.add(a);
        }
      }
    }
    return result;
  }

  public void insertOrUpdateInvoiceLineActivitiesPerProcBU(List activities, BusinessUnit bu, CostCenter costCenter, Date date,
      int quantity) {
    // Keyed by the week-year and week number of the date; this variant adds quantity only, with
    // amount 0.
    insertOrUpdateInvoiceLineActivitiesPerProcBU(activities, bu, costCenter, ABSDateUtils.getYearNumberOfWeek(date),
        ABSDateUtils.getWeekNumber(date), quantity, 0.0);
  }

  /** Adds quantity and amount to the activity of the business unit, cost centre and week. */
  public void insertOrUpdateInvoiceLineActivitiesPerProcBU(List activities, BusinessUnit bu, CostCenter costCenter, int year,
      int week, double quantity, double amount) {
    // Matched on ids, so a different object for the same business unit or cost centre still finds
    // the existing activity.
    InvoiceLineActivity a = find(activities, bu, costCenter, year, week);
    if (a == null) {
      a = new InvoiceLineActivity();
      a.setProcessingBusinessUnit(bu);
      a.setCostCenter(costCenter);
      a.setYear(year);
      a.setWeek(week);
      // The list must be non-null and modifiable, because a new activity is appended to it.
      activities.add(a);
    }
    // A negative quantity lowers the activity's quantity, since the values are added.
    a.setQuantity(a.getQuantity() + quantity);
    a.setAmount(a.getAmount() + amount);
  }

  /**
   * Adds the quantity to the activity of the business unit, cost centre and week; with
   * removeZeroQtyLine an activity whose quantity becomes 0 is dropped.
   */
  public void insertOrUpdateInvoiceLineActivitiesPerProcBU(List activities, BusinessUnit bu, CostCenter costCenter, int year,
      int week, double quantity, boolean removeZeroQtyLine) {
    insertOrUpdateInvoiceLineActivitiesPerProcBU(activities, bu, costCenter, year, week, quantity, 0.0);
    InvoiceLineActivity a = find(activities, bu, costCenter, year, week);
    // Exact double comparison: adding 3 and then -3 drops the activity, but fractions that leave a
    // tiny rest do not.
    if (removeZeroQtyLine && a != null && a.getQuantity() == 0) {
      activities.remove(a);
    }
  }

  public void insertOrUpdateInvoiceLineActivitiesPerProcBU(List activities, BusinessUnit bu, CostCenter costCenter, int year,
      int week, double quantity, int unused) {
    insertOrUpdateInvoiceLineActivitiesPerProcBU(activities, bu, costCenter, year, week, quantity, 0.0);
  }

  /** Per price: the activities of one price in the map, keyed by the price. */
  public void insertOrUpdateInvoiceLineActivitiesPerProcBU_HT(HashMap activitiesPerPrice, BusinessUnit bu, CostCenter costCenter,
      Date date, double quantity, double price) {
    // Boxed as a Double key, so prices differing in any bit, even 0.0 and -0.0, get separate
    // lists.
    insertOrUpdateInvoiceLineActivitiesPerProcBU(listFor(activitiesPerPrice, Double.valueOf(price)), bu, costCenter,
        ABSDateUtils.getYearNumberOfWeek(date), ABSDateUtils.getWeekNumber(date), quantity, 0.0);
  }

  public void insertOrUpdateInvoiceLineActivitiesPerProcBU_HT(HashMap activitiesPerPrice, BusinessUnit bu, int year, int week,
      long quantity, double price, double amount, CostCenter costCenter) {
    insertOrUpdateInvoiceLineActivitiesPerProcBU(listFor(activitiesPerPrice, Double.valueOf(price)), bu, costCenter, year, week,
        quantity, amount);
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

  private static InvoiceLineActivity find(List activities, BusinessUnit bu, CostCenter cc, int year, int week) {
    // A null business unit or cost centre counts as id 0, so it matches activities whose link is
    // null.
    long buID = bu == null ? 0L : bu.getID();
    long ccID = cc == null ? 0L : cc.getID();
    for (Object o : activities) {
      InvoiceLineActivity a = (InvoiceLineActivity) o;
      long aBU = a.getProcessingBusinessUnit() == null ? 0L : a.getProcessingBusinessUnit().getID();
      long aCC = a.getCostCenter() == null ? 0L : a.getCostCenter().getID();
      if (aBU == buID && aCC == ccID && a.getYear() == year && a.getWeek() == week) {
        return a;
      }
    }
    return null;
  }

  /** Sets the amount of each activity from the price (as for the cost-centre lines); returns the total amount. */
  public double processInvoiceLineActivitiesPerProc(List activities, double price, double discount, int decimals,
      int priceFactor, double coeff) {
    double total = 0;
    if (activities == null || price == NO_PRICE) {
      return total;
    }
    // A factor of zero or less counts as 1, which keeps the division from producing infinity.
    int factor = priceFactor <= 0 ? 1 : priceFactor;
    for (Object o : activities) {
      InvoiceLineActivity a = (InvoiceLineActivity) o;
      // Example: price 12, coeff 1, factor 10, quantity 5, discount 20 gives 12/10*5*80/100 =
      // 4.80, rounded to decimals.
      a.setAmount(ABSNumberUtils.round(price * coeff / factor * a.getQuantity() * (100 - discount) / 100, decimals));
      // The total adds the rounded amounts, so it equals the sum of the activities' amounts.
      total += a.getAmount();
    }
    return total;
  }
}
