/*
 * Checks how chipping rates are computed and stored. The first test runs the scheduled
 * CHIPPINGRATE process over a seeded note from last week and reads the resulting CHIPPINGRATE row.
 * The second calls insertChippingRateInDB directly inside a transaction, with rates built by the
 * rate helper, and reads them back through the chipping rate data bean.
 */
package obvatia.bl.delivery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Date;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import obvatia.ServerTestSupport;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.GarmentTestData;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.delivery.IPDChippingRate;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.SelectionCriteria;

import org.junit.jupiter.api.Test;

/** Chipping rates are stored per business unit and customer, once per week. */
class ProcessChippingRateTest {

  /**
   * Builds a rate for business unit 1 and formula type 1 with the given delivered and scanned
   * totals. The percentage itself is left for insertChippingRateInDB to compute.
   */
  private static ChippingRate rate(long customerID, int delivered, int scanned) {
    ChippingRate cr = new ChippingRate();
    cr.setBusinessUnit(new BusinessUnit(1));
    cr.setCustomer(new Customer(customerID));
    cr.setFormulaType(1);
    cr.setTotalDelivered(delivered);
    cr.setTotalScanned(scanned);
    return cr;
  }

  /** The scheduled process CHIPPINGRATE: last week's delivered pieces of a customer and the items scanned onto its notes. */
  @Test
  void theScheduledProcessStoresLastWeeksRatePerCustomer() throws Exception {
    // Monday of the current week minus five days is last week's Wednesday, which falls inside the
    // week the process evaluates.
    Date lastWeek = Date.valueOf(LocalDate.now().with(DayOfWeek.MONDAY).minusDays(5));
    ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (9531, 9531, 'Chipping')");
    ServerTestSupport.exec("insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, STATUS_ID, CUSTOMER_ID, PROCESSBUSINESSUNIT_ID, DELIVERYDATE)"
        + " values (9532, 99531, 1, 9531, 1, ?)", lastWeek);
    ServerTestSupport.exec("insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, DELIVEREDAMOUNT) values (9533, 9532, 10, 8)");
    // Two scanned items on a note with 8 delivered pieces give 2 / 8 = 25 percent.
    ServerTestSupport.exec("insert into DELIVERYSCAN (DELIVERYSCAN_ID, UNIQUEITEM_ID, PACKINGNOTE_ID) values (9534, 9535, 9532)");
    ServerTestSupport.exec("insert into DELIVERYSCAN (DELIVERYSCAN_ID, UNIQUEITEM_ID, PACKINGNOTE_ID) values (9536, 9537, 9532)");

    assertEquals(PlantProcess.STATUS_OK, GarmentTestData.runPlantProcess(9530, "CHIPPINGRATE"));

    assertEquals(25, ServerTestSupport.number("select CHIPPINGRATE from CHIPPINGRATE where CUSTOMER_ID = 9531 and FORMULATYPE = 1 and BUSINESSUNIT_ID = 1"
        + " and TOTALDELIVERED = 8 and TOTALSCANNED = 2"));
  }

  @Test
  void ratesAreStoredAsAPercentageCappedAt100AndOnlyOncePerWeek() throws Exception {
    ProcessChippingRate process = ServerTestSupport.bean(ProcessChippingRate.class);
    ServerTestSupport.inTransaction(() -> {
      // 150 scanned of 200 delivered gives 75. 30 scanned of 10 delivered would be 300 and is
      // capped at 100. Zero delivered gives 0 instead of a division by zero.
      process.insertChippingRateInDB(Arrays.asList(rate(11, 200, 150), rate(12, 10, 30), rate(13, 0, 5)));
      SelectionCriteria sc = new SelectionCriteria();
      sc.addCondition("CUSTOMER_ID", SelectionCriteria.IN, Arrays.asList(11L, 12L, 13L), SelectionCriteria.AND);
      List<ChippingRate> stored = new ArrayList<>(ServerTestSupport.bean(IPDChippingRate.class).getCollection(sc));
      assertEquals(3, stored.size());
      assertEquals(75.0, stored.get(0).getChippingRate(), 0.001);
      assertEquals(100.0, stored.get(1).getChippingRate(), 0.001);
      assertEquals(0.0, stored.get(2).getChippingRate(), 0.001);

      // A second rate for customer 11 in the same week breaks the unique constraint, so each week
      // holds only one rate per customer.
      assertThrows(UniqueConstrainedException.class, () -> process.insertChippingRateInDB(Arrays.asList(rate(11, 1, 1))));
      return null;
    });
  }
}
