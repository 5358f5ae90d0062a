/*
 * Sets the lost-in-plant day limit to 7 for plant 1 and points automatic flag 33 at a new flag,
 * both in the database and in the server's cache. It then seeds four items and runs the plant
 * process once; exactly one item must end up flagged.
 */
package obvatia.bl.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Timestamp;

import obvatia.ServerTestSupport;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.garment.GarmentTestData;
import obvatia.bl.session.AppServer;
import obvatia.dal.scan.IPDAutomaticFlag;

import org.junit.jupiter.api.Test;

/**
 * The scheduled process POOLITEMSLOSTINPLANT flags, per business unit, the pool items that came into the plant and
 * were not scanned for POOLITEMSLOSTINPLANTDAYS days with the flag of the automatic flag "Lost in plant".
 */
class PoolItemsLostInPlantTest {

  @Test
  void poolItemsNotScannedForTheSetDaysAreFlaggedLostInPlant() throws Exception {
    // Deleting first keeps a single row for the setting, and the rebuild below makes the server
    // read 7.
    ServerTestSupport.exec("delete from SYSTEMSETTING where NAME = 'POOLITEMSLOSTINPLANTDAYS' and PLANT_ID = 1");
    ServerTestSupport.exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) values ('POOLITEMSLOSTINPLANTDAYS', 1, '7', 'I', 'Y')");
    AppServer.getInstance().buildSystemSettingsList();
    ServerTestSupport.exec("insert into FLAG (FLAG_ID, CODE, DESCRIPTION, FLAGTYPE) values (9541, 'LIP', 'Lost in plant', 1)");
    ServerTestSupport.exec("update AUTOMATICFLAG set FLAG_ID = 9541 where AUTOMATICFLAG_ID = 33");
    // The row updated above is loaded into a fresh AutomaticFlag and pushed into the AppServer
    // cache, so the process uses flag 9541.
    ServerTestSupport.inTransaction(() -> {
      AutomaticFlag lostInPlant = new AutomaticFlag(33);
      ServerTestSupport.bean(IPDAutomaticFlag.class).load(lostInPlant);
      AppServer.getInstance().updateAutoFlag(lostInPlant);
      return null;
    });
    // 10L keeps the arithmetic in long; ten days is 864,000,000 ms.
    Timestamp tenDaysAgo = new Timestamp(System.currentTimeMillis() - 10L * 24 * 60 * 60 * 1000);
    Timestamp twoDaysAgo = new Timestamp(System.currentTimeMillis() - 2L * 24 * 60 * 60 * 1000);
    String item = "insert into UNIQUEITEM (UNIQUEITEM_ID, BUSINESSUNIT_ID, POOLITEM, LASTINSCANDATE, LASTOUTSCANDATE, LASTSCANDATE) values (?, 1, ?, ?, ?, ?)";
    // 9542 came in ten days ago, never went out and is a pool item, so it is the only one past 7
    // days. 9543 was last scanned two days ago, 9544 was out-scanned two days ago, and 9545 has
    // POOLITEM 0.
    ServerTestSupport.exec(item, 9542, 1, tenDaysAgo, null, tenDaysAgo);
    ServerTestSupport.exec(item, 9543, 1, twoDaysAgo, null, twoDaysAgo);
    ServerTestSupport.exec(item, 9544, 1, tenDaysAgo, twoDaysAgo, tenDaysAgo);
    ServerTestSupport.exec(item, 9545, 0, tenDaysAgo, null, tenDaysAgo);

    assertEquals(PlantProcess.STATUS_OK, GarmentTestData.runPlantProcess(9540, "POOLITEMSLOSTINPLANT"));

    assertEquals(1, ServerTestSupport.number("select count(*) from UNIQUEITEMFLAG where FLAG_ID = 9541 and UNIQUEITEM_ID between 9542 and 9545"));
    // Together with the count above, this proves 9542 is the only item flagged.
    assertEquals(1, ServerTestSupport.number("select count(*) from UNIQUEITEMFLAG where FLAG_ID = 9541 and UNIQUEITEM_ID = 9542"));
  }
}
