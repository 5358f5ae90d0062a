package obvatia.bl.invgen.line.rent;

import obvatia.bl.MethodObject;
import obvatia.util.ABSDateUtils;

import java.sql.Date;
import java.util.HashMap;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Helpers of the rent line generators: prices per week end and quantities per price. Rent is billed
 * per week; the price of a week is the price valid at its week end (the last day of the week).
 */
@Service
@Scope("prototype")
public class InvoiceLineRentUtilityBean implements MethodObject {

  /** Price of a week without a price (shown on the missing price log). */
  public static final double NO_PRICE = -999.0d;

  /**
   * Key of a customer product line without its size: customer, product and finishing method, so
   * the sizes of one article can be collected together.
   */
  public static final class KeyFrom3Longs implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private final long first;
    private final long second;
    private final long third;

    public KeyFrom3Longs(long first, long second, long third) {
      this.first = first;
      this.second = second;
      this.third = third;
    }

    @Override
    public boolean equals(Object o) {
      if (!(o instanceof KeyFrom3Longs)) {
        return false;
      }
      KeyFrom3Longs k = (KeyFrom3Longs) o;
      return first == k.first && second == k.second && third == k.third;
    }

    @Override
    public int hashCode() {
      return java.util.Objects.hash(first, second, third);
    }
  }

  /**
   * The rent price of the week of the date: the price at the end of that week in the prices per
   * week end. With lastKnownPrice a week without a price takes the price of the last earlier week
   * end that has one. NO_PRICE when there is none.
   */
  public double getPriceAtWeekend(java.util.Date date, HashMap<Date, Double> pricesPerWeekEnd, boolean lastKnownPrice) {
    if (date == null || pricesPerWeekEnd == null || pricesPerWeekEnd.isEmpty()) {
      return NO_PRICE;
    }
    Date weekEnd = ABSDateUtils.getDateLastDayOfWeek(date);
    Date best = null;
    Double bestPrice = null;
    for (Map.Entry<Date, Double> e : pricesPerWeekEnd.entrySet()) {
      int cmp = ABSDateUtils.compareSQLDates(e.getKey(), weekEnd);
      if (cmp == 0) {
        return e.getValue() == null ? NO_PRICE : e.getValue().doubleValue();
      }
      if (lastKnownPrice && cmp < 0 && e.getValue() != null && (best == null || e.getKey().after(best))) {
        best = e.getKey();
        bestPrice = e.getValue();
      }
    }
    return bestPrice == null ? NO_PRICE : bestPrice.doubleValue();
  }

  /**
   * The delivered quantity (no-charge deliveries included) of the price: the quantities kept per
   * price and cost centre, summed over the cost centres (or the single quantity kept for the price).
   * 0 when none.
   */
  public int getDeliveredAmtIncludingNoChargefromHTHT(Double price, HashMap deliveredPerPrice) {
    if (price == null || deliveredPerPrice == null) {
      return 0;
    }
    Object v = deliveredPerPrice.get(price);
    if (v instanceof Map) {
      int sum = 0;
      for (Object q : ((Map<?, ?>) v).values()) {
        if (q instanceof Number) {
          sum += ((Number) q).intValue();
        }
      }
      return sum;
    }
    return v instanceof Number ? ((Number) v).intValue() : 0;
  }
}
