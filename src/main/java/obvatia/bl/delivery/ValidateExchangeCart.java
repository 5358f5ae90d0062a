package obvatia.bl.delivery;

import java.util.List;

import obvatia.util.ABSDateUtils;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Checks on the schedule of an exchange cart (wash cart): the days (ABS day of the week, 1 = Monday)
 * on which the cart is exchanged at the customer.
 */
@Service
@Scope("prototype")
public class ValidateExchangeCart {

  /**
   * The scheduled day on which the cart now at the plant was picked up: the latest scheduled day up to
   * today, or, when today comes before every scheduled day, the last one of the previous week. -1 for
   * an empty schedule.
   */
  public long getPickupDay(List<ExchangeCartSchedule> list) {
    // Takes today's day from the current date on every call; the overload below takes a fixed day
    // instead.
    return getPickupDay(list, ABSDateUtils.getABSDayOfWeek(new java.util.Date()));
  }

  /** getPickupDay for the given ABS day of the week as today. */
  long getPickupDay(List<ExchangeCartSchedule> list, int today) {
    long pickUp = -1;
    long last = -1;
    for (ExchangeCartSchedule s : list) {
      // Entries without a day are skipped, so a list of only such entries returns -1, the same as
      // an empty list.
      if (s.getDay() == null)
        continue;
      long day = s.getDay().getID();
      last = Math.max(last, day);
      if (day <= today)
        pickUp = Math.max(pickUp, day);
    }
    // Example with days {2, 5}: today 4 gives 2. Today 1 has no day up to it, so the last day, 5,
    // is returned.
    return pickUp > 0 ? pickUp : last;
  }
}
