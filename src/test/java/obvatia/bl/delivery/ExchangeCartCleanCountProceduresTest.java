/*
 * Checks the exchange-cart delivery-date lookup of the remote delivery manager. It inserts one
 * cart, its cart schedule and a weekly delivery scheme for customer 61, then runs the lookup once
 * for that customer and once for a customer with no scheme row.
 */
package obvatia.bl.delivery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;
import java.time.DayOfWeek;
import java.time.LocalDate;

import obvatia.ServerTestSupport;

import org.junit.jupiter.api.Test;

/** The clean return of an exchange cart is expected on the next schedule day in a delivery week of the customer. */
class ExchangeCartCleanCountProceduresTest {

  @Test
  void theDeliveryDateIsTheNextScheduleDayAndNoneWithoutACustomerScheme() throws Exception {
    IDeliveryMgr mgr = ServerTestSupport.remote(IDeliveryMgr.class);
    // The lookup below gets container id 7001, not the cart id 901, so the cart is found through
    // its CONTAINER_ID.
    ServerTestSupport.exec("insert into EXCHANGECART (EXCHANGECART_ID, CONTAINER_ID, DISTRIBUTIONPOINT_ID) values (901, 7001, 501)");
    ServerTestSupport.exec("insert into EXCHANGECARTSCHEDULE (EXCHANGECARTSCHEDULE_ID, EXCHANGECART_ID, DAY_ID) values (902, 901, 3)");
    ServerTestSupport.exec("insert into DELIVERYSCHEME (DELIVERYSCHEME_ID, CODE, FREQUENCY, OFFSETWEEK) values (903, 'W', 1, 0)");
    ServerTestSupport.exec("insert into CUSTOMERDELIVERYSCHEME (CUSTOMERDELIVERYSCHEME_ID, CUSTOMER_ID, DELIVERYSCHEME_ID, DAY_ID) values (904, 61, 903, 3)");
    Date date = mgr.getDeliveryDateForExchangeCart(7001, 61);
    LocalDate day = date.toLocalDate();
    assertEquals(DayOfWeek.WEDNESDAY, day.getDayOfWeek());
    // The date must fall after today and at most seven days ahead, so on a Wednesday the expected
    // result is next Wednesday.
    assertTrue(day.isAfter(LocalDate.now()) && !day.isAfter(LocalDate.now().plusDays(7)));

    // Customer 62 has no CUSTOMERDELIVERYSCHEME row, so the same cart gives null.
    assertNull(mgr.getDeliveryDateForExchangeCart(7001, 62));
  }
}
