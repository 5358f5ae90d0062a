package obvatia.bl.delivery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.Statement;
import java.time.DayOfWeek;
import java.time.LocalDate;

import obvatia.ServerTestSupport;

import org.junit.jupiter.api.Test;

/** DE11: the clean return of an exchange cart is expected on the next schedule day in a delivery week of the customer. */
class ExchangeCartCleanCountProceduresTest {

  @Test
  void theDeliveryDateIsTheNextScheduleDayAndNoneWithoutACustomerScheme() throws Exception {
    ExchangeCartCleanCountProcedures procedures = ServerTestSupport.bean(ExchangeCartCleanCountProcedures.class);
    try (Connection con = DriverManager.getConnection(System.getProperty("obvatia.DBUrl"), "obvatia", "obvatia"); Statement st = con.createStatement()) {
      st.execute("insert into EXCHANGECART (EXCHANGECART_ID, CONTAINER_ID, DISTRIBUTIONPOINT_ID) values (901, 7001, 501)");
      st.execute("insert into EXCHANGECARTSCHEDULE (EXCHANGECARTSCHEDULE_ID, EXCHANGECART_ID, DAY_ID) values (902, 901, 3)");
      st.execute("insert into DELIVERYSCHEME (DELIVERYSCHEME_ID, CODE, FREQUENCY, OFFSETWEEK) values (903, 'W', 1, 0)");
      st.execute("insert into CUSTOMERDELIVERYSCHEME (CUSTOMERDELIVERYSCHEME_ID, CUSTOMER_ID, DELIVERYSCHEME_ID, DAY_ID) values (904, 61, 903, 3)");
    }
    DeliveryTestSession.inPlantSession(() -> {
      Date date = procedures.getDeliveryDate(7001, 61);
      LocalDate day = date.toLocalDate();
      assertEquals(DayOfWeek.WEDNESDAY, day.getDayOfWeek());
      assertTrue(day.isAfter(LocalDate.now()) && !day.isAfter(LocalDate.now().plusDays(7)));

      assertNull(procedures.getDeliveryDate(7001, 62));
    });
  }
}
