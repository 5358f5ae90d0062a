/*
 * Tests that the proof-of-visit persistence bean refuses a second record for the same distribution
 * point link and visit time, both created in one transaction.
 */
package obvatia.dal.scan;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Timestamp;

import obvatia.ServerTestSupport;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.scan.ProofOfVisitHistory;
import obvatia.exceptions.UniqueConstrainedException;

import org.junit.jupiter.api.Test;

/** A consumption point has one proof-of-visit record a visit time: the Route Assistant updates the record on a second report. */
class PDProofOfVisitHistoryTest {

  /**
   * Builds an unsaved scanned record for link 71 at one fixed visit time; only the barcode varies
   * between calls.
   */
  private static ProofOfVisitHistory visit(String barcode) {
    ProofOfVisitHistory povh = new ProofOfVisitHistory();
    povh.setDistributionPointLink(new DistributionPointLink(71));
    povh.setVisitDateTime(Timestamp.valueOf("2026-03-02 08:15:00"));
    povh.setBarcode(barcode);
    povh.setScanned(true);
    return povh;
  }

  @Test
  void aSecondRecordForTheSameVisitIsRefusedAsADuplicate() throws Exception {
    IPDProofOfVisitHistory pd = ServerTestSupport.bean(IPDProofOfVisitHistory.class);
    ServerTestSupport.inTransaction(() -> {
      pd.create(visit("CP-71"));
      // The second record differs from the first only in its barcode, yet create throws
      // UniqueConstrainedException. So the barcode is not what makes two records distinct.
      assertThrows(UniqueConstrainedException.class, () -> pd.create(visit("CP-71B")));
      return null;
    });
  }
}
