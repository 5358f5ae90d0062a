/*
 * Seeds one out-of-circulation history line and loads it through the persistence bean. Only the
 * quantity is changed before the line is stored again. A query then checks the stored row.
 */
package obvatia.dal.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.scan.OutOfCirculationHistory;

import org.junit.jupiter.api.Test;

/** A stored out-of-circulation line keeps the date it went out of circulation on, which sets its invoicing period. */
class PDOutOfCirculationHistoryTest {

  @Test
  void aStoredLineKeepsItsOutOfCirculationDate() throws Exception {
    ServerTestSupport.exec("insert into OUTOFCIRCULATIONHISTORY (OUTOFCIRCULATIONHISTORY_ID, OUTOFCIRCDATE, QUANTITY, STATUS) values (103201, DATE '2026-01-05', 1, 0)");
    IPDOutOfCirculationHistory pd = ServerTestSupport.bean(IPDOutOfCirculationHistory.class);

    ServerTestSupport.inTransaction(() -> {
      OutOfCirculationHistory och = new OutOfCirculationHistory(103201);
      pd.loadInfo(och);
      // Only the quantity changes, from 1 to 2.
      och.setQuantity(2);
      pd.store(och);
      return null;
    });
    // The row must match both the unchanged date and the new quantity, so a store that dropped or
    // altered the date fails here.
    assertEquals(1, ServerTestSupport.number("select count(*) from OUTOFCIRCULATIONHISTORY where OUTOFCIRCULATIONHISTORY_ID = 103201"
        + " and OUTOFCIRCDATE = DATE '2026-01-05' and QUANTITY = 2"));
  }
}
