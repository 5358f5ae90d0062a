/*
 * Creates order deadlines for test plants and checks two readers of them. One is the deadline
 * timestamp computed for a delivery date; the other is the list of delivery days that still have
 * no deadline for a plant.
 */
package obvatia.dal.delivery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.List;
import java.util.stream.Collectors;

import obvatia.ServerTestSupport;
import obvatia.bl.customer.Day;
import obvatia.bl.delivery.OrderDeadLine;
import obvatia.bl.plant.Plant;
import obvatia.dal.customer.IPDDay;

import org.junit.jupiter.api.Test;

/** Web orders: the order deadline of a plant for a delivery date. */
class PDOrderDeadLineTest {

  @Test
  void theDeadlineLiesItsDaysBeforeTheDeliveryAtItsTime() throws Exception {
    OrderDeadLine odl = new OrderDeadLine();
    odl.setPlant(new Plant(98030));
    odl.setDayOfWeek(3);
    odl.setDaysBefore(1);
    odl.setDeadlineTime(Time.valueOf("10:30:00"));
    IPDOrderDeadLine pd = ServerTestSupport.bean(IPDOrderDeadLine.class);
    Timestamp deadline = ServerTestSupport.inTransaction(() -> {
      pd.create(odl);
      // The delivery date falls on day 3 of the week, which is the deadline's day. One day before,
      // at 10:30, gives the expected timestamp: the previous day at 10:30.
      return pd.getOrderDeadLine(98030, Date.valueOf("2026-03-04"));
    });
    assertEquals(Timestamp.valueOf("2026-03-03 10:30:00"), deadline);
  }

  @Test
  void aDayWithADeadlineIsNotAMissingDeliveryDay() throws Exception {
    // DAY_DESC rows for days 4 and 5 are added in every language, so both days have a description
    // before the delivery days are listed.
    ServerTestSupport.exec("insert into DAY_DESC (DAY_ID, LANGUAGE_ID, CODE, DESCRIPTION)"
        + " select D.DAY_ID, L.LANGUAGE_ID, 'D' || D.DAYNUMBER, 'Day ' || D.DAYNUMBER from DAY D, LANGUAGE L where D.DAY_ID in (4, 5)");
    OrderDeadLine odl = new OrderDeadLine();
    odl.setPlant(new Plant(98031));
    odl.setDayOfWeek(4);
    odl.setDaysBefore(1);
    odl.setDeadlineTime(Time.valueOf("10:30:00"));
    IPDOrderDeadLine pd = ServerTestSupport.bean(IPDOrderDeadLine.class);
    IPDDay pdDay = ServerTestSupport.bean(IPDDay.class);
    List<Day> missing = ServerTestSupport.inTransaction(() -> {
      pd.create(odl);
      return pdDay.getDeliveryDaysForOrderDeadLine(98031);
    });
    List<Integer> dayNumbers = missing.stream().map(d -> (int) d.getDayNumber()).collect(Collectors.toList());
    // For plant 98031, day 5 has no deadline and must be listed, while day 4 has one and must not
    // be. The message shows the numbers that were found.
    assertTrue(dayNumbers.contains(5) && !dayNumbers.contains(4), dayNumbers.toString());
  }
}
