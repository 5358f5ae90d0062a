package obvatia.dal.delivery;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

import obvatia.ServerTestSupport;
import obvatia.bl.delivery.OrderDeadLine;
import obvatia.bl.plant.Plant;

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
      return pd.getOrderDeadLine(98030, Date.valueOf("2026-03-04"));
    });
    assertEquals(Timestamp.valueOf("2026-03-03 10:30:00"), deadline);
  }
}
