package obvatia.dal.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Arrays;
import java.util.stream.LongStream;

import obvatia.ServerTestSupport;

import org.junit.jupiter.api.Test;

/** The automatic flags of the events: the flag ids of the lost and found events (33 to 40). */
class PDAutomaticFlagTest {

  /** Only the general rows count: a plant's own copy of an event is not taken, and slots without a row stay 0. */
  @Test
  void theLostItemFlagsAreThoseOfTheGeneralRows() throws Exception {
    long flagID = ServerTestSupport.number("select FLAG_ID from AUTOMATICFLAG where AUTOMATICFLAG_ID = 40");
    ServerTestSupport.exec("update AUTOMATICFLAG set PLANT_ID = 1, FLAG_ID = 117001 where AUTOMATICFLAG_ID = 40");
    try {
      long[] ids = ServerTestSupport.inTransaction(() -> ServerTestSupport.bean(IPDAutomaticFlag.class).getLostItemFlags());
      assertFalse(LongStream.of(ids).anyMatch(id -> id == 117001), Arrays.toString(ids));
      assertEquals(0, ids[7], Arrays.toString(ids));
    } finally {
      ServerTestSupport.exec("update AUTOMATICFLAG set PLANT_ID = null, FLAG_ID = nullif(?, -1) where AUTOMATICFLAG_ID = 40", flagID);
    }
  }
}
