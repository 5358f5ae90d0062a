/*
 * Checks through the remote delivery manager that a note's colli count is the sum of the sticker
 * counts of the containers on its stop and distribution point, and that only those containers are
 * linked to the note.
 */
package obvatia.bl.delivery;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.session.AppServer;

import org.junit.jupiter.api.Test;

/** The colli of a delivery note become the stickers of the unlinked containers of its stop and point, which are then linked to the note. */
class PackingNoteOperationsTest {

  @Test
  void theColliAreCountedAndTheContainersLinked() throws Exception {
    // STORECONTAINERSTICKERS is reset to 1 for plant 1, and the settings list is rebuilt so the
    // server reads the new value.
    ServerTestSupport.exec("delete from SYSTEMSETTING where NAME = 'STORECONTAINERSTICKERS' and PLANT_ID = 1");
    ServerTestSupport.exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) values ('STORECONTAINERSTICKERS', 1, '1', 'I', 'Y')");
    AppServer.getInstance().buildSystemSettingsList();
    ServerTestSupport.exec("insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, STATUS_ID, NUMBEROFCOLLI) values (9541, 99101, 1, 0)");
    // Containers 9542 and 9543 match the note's stop and point, with 3 and 2 stickers. Container
    // 9544 is on point 9548 and must be left out.
    ServerTestSupport.exec("insert into CONTAINERSPERSTOP (CONTAINERSPERSTOP_ID, STOP_ID, DISTRIBUTIONPOINT_LINK_ID, NUMBERSTICKERS) values (9542, 9540, 9549, '3')");
    ServerTestSupport.exec("insert into CONTAINERSPERSTOP (CONTAINERSPERSTOP_ID, STOP_ID, DISTRIBUTIONPOINT_LINK_ID, NUMBERSTICKERS) values (9543, 9540, 9549, '2')");
    ServerTestSupport.exec("insert into CONTAINERSPERSTOP (CONTAINERSPERSTOP_ID, STOP_ID, DISTRIBUTIONPOINT_LINK_ID, NUMBERSTICKERS) values (9544, 9540, 9548, '7')");

    PackingNote note = new PackingNote(9541);
    note.setStop(new Stop(9540));
    note.setDistributionPoint(new DistributionPoint(9549));
    ServerTestSupport.remote(IDeliveryMgr.class).updateColliAndLinkContainerToPN(note);

    // 3 + 2 gives 5 colli, without the 7 stickers of the other point, and exactly two link rows
    // are made for the note.
    assertEquals(5, ServerTestSupport.number("select NUMBEROFCOLLI from PACKINGNOTE where PACKINGNOTE_ID = 9541"));
    assertEquals(2, ServerTestSupport.number("select count(*) from CONTAINERSPERPNSTOP where PACKINGNOTE_ID = 9541"));
  }
}
