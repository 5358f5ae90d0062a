/*
 * Seeds one route of plant 1 with three route controls and asks the route control data bean for
 * the bulk-packing assistant's list on one day. The test checks that only the unpacked control of
 * that day is returned for this route.
 */
package obvatia.dal.delivery;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.util.List;

import obvatia.ServerTestSupport;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dto.bpa.response.BPARouteControlDTO;

import org.junit.jupiter.api.Test;

/** The bulk-packing assistant's route controls: the plant's route controls that drive on the day and are not packed yet. */
class RouteControlsForBPATest {

  @Test
  void theRouteControlsOfTheDayNotPackedYetAreListed() throws Exception {
    ServerTestSupport.exec("insert into ROUTE (ROUTE_ID, PLANT_ID, ROUTENUMBER, ROUTECODE) values (9691, 1, 91, 'R91')");
    // One insert template serves all three controls. Only the id, driving date and packing status
    // vary.
    String rc = "insert into ROUTECONTROL (ROUTECONTROL_ID, PLANT_ID, ROUTE_ID, DRIVINGDATE, PACKINGSTATUS) values (?, 1, 9691, ?, ?)";
    // 9692 drives on the day with packing status 0, 9693 drives the same day with status 2, and
    // 9694 drives the next day.
    ServerTestSupport.exec(rc, 9692, Date.valueOf("2026-05-12"), 0);
    ServerTestSupport.exec(rc, 9693, Date.valueOf("2026-05-12"), 2);
    ServerTestSupport.exec(rc, 9694, Date.valueOf("2026-05-13"), 0);

    // The time passed is one hour (3,600,000 ms) past midnight of the day, so the match has to be
    // by calendar day, not by exact instant.
    List<BPARouteControlDTO> list = ServerTestSupport.inTransaction(() -> ServerTestSupport.bean(IPDRouteControl.class)
        .getRouteControlsForBPA(1, Date.valueOf("2026-05-12").getTime() + 3_600_000L));

    // Filtering on route 9691 ignores any other route controls that plant 1 may already have.
    assertEquals(1, list.stream().filter(d -> d.getRouteID() == 9691).count());
    assertEquals(9692, list.stream().filter(d -> d.getRouteID() == 9691).findFirst().get().getRouteControlID());
  }
}
