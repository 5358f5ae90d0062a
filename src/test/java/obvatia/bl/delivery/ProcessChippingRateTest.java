package obvatia.bl.delivery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import obvatia.ServerTestSupport;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.delivery.IPDChippingRate;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.SelectionCriteria;

import org.junit.jupiter.api.Test;

/** DE3: chipping rates are stored per business unit and customer, once per week. */
class ProcessChippingRateTest {

  private static ChippingRate rate(long customerID, int delivered, int scanned) {
    ChippingRate cr = new ChippingRate();
    cr.setBusinessUnit(new BusinessUnit(1));
    cr.setCustomer(new Customer(customerID));
    cr.setFormulaType(1);
    cr.setTotalDelivered(delivered);
    cr.setTotalScanned(scanned);
    return cr;
  }

  @Test
  void ratesAreStoredAsAPercentageCappedAt100AndOnlyOncePerWeek() throws Exception {
    ProcessChippingRate process = ServerTestSupport.bean(ProcessChippingRate.class);
    ServerTestSupport.inTransaction(() -> {
      process.insertChippingRateInDB(Arrays.asList(rate(11, 200, 150), rate(12, 10, 30), rate(13, 0, 5)));
      List<ChippingRate> stored = new ArrayList<>(ServerTestSupport.bean(IPDChippingRate.class).getCollection(new SelectionCriteria()));
      assertEquals(3, stored.size());
      assertEquals(75.0, stored.get(0).getChippingRate(), 0.001);
      assertEquals(100.0, stored.get(1).getChippingRate(), 0.001);
      assertEquals(0.0, stored.get(2).getChippingRate(), 0.001);

      assertThrows(UniqueConstrainedException.class, () -> process.insertChippingRateInDB(Arrays.asList(rate(11, 1, 1))));
      return null;
    });
  }
}
