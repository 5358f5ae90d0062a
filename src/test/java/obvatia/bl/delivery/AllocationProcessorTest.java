package obvatia.bl.delivery;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;

import obvatia.ServerTestSupport;

import org.junit.jupiter.api.Test;

/** Linen Assistant allocation: the status of a consumption point is created once per date and schedule, then updated. */
class AllocationProcessorTest {

  @Test
  void theStatusIsCreatedOnceAndThenUpdated() throws Exception {
    Date date = Date.valueOf("2026-03-02");
    ServerTestSupport.inTransaction(() -> {
      AllocationProcessor processor = ServerTestSupport.bean(AllocationProcessor.class);
      AllocationStatus created = processor.findAndCreateAllocationStatus(5, date, 31, 41, 1, 2);
      AllocationStatus found = processor.findAndCreateAllocationStatus(6, date, 31, 41, 2, 2);
      assertEquals(created.getID(), found.getID());
      assertEquals(1, found.getStatus());

      processor.updateAllocationStatus(created.getID(), 2, 6);
      AllocationStatus updated = processor.findAndCreateAllocationStatus(6, date, 31, 41, 1, 2);
      assertEquals(2, updated.getStatus());
      assertEquals(6, updated.getWebUserID());
      return null;
    });
  }
}
