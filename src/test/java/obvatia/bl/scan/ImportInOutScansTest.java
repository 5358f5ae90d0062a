/*
 * Runs the remote in/out scan import against a temporary directory set as IMPDIRBUNDLEIMPORT for
 * plant 1. Each test writes inscan.csv, whose rows hold an ID code, a date as yyyyMMdd and a time
 * as HHmmss. It seeds a unique item, runs the import, then checks the item's last in-scan date and
 * the Inscan.err file written next to the input. The second test shows that a bad row does not
 * stop the rows after it.
 */
package obvatia.bl.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.sql.Timestamp;

import obvatia.ServerTestSupport;
import obvatia.bl.session.AppServer;

import org.junit.jupiter.api.Test;

/**
 * Through ScanMgr: the rows of inscan.csv in IMPDIRBUNDLEIMPORT in-scan their unique items at the moment of the row
 * (item's last in-scan and an in-scan row); a row of an unknown ID code goes to Inscan.err.
 */
class ImportInOutScansTest {

  @Test
  void theRowsOfTheInscanFileInScanTheirItems() throws Exception {
    File dir = Files.createTempDirectory("inoutscans").toFile();
    // Any existing IMPDIRBUNDLEIMPORT row of plant 1 is removed first, so the insert points the
    // import at this test's directory only.
    ServerTestSupport.exec("delete from SYSTEMSETTING where NAME = 'IMPDIRBUNDLEIMPORT' and PLANT_ID = 1");
    ServerTestSupport.exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) values ('IMPDIRBUNDLEIMPORT', 1, ?, 'S', 'Y')", dir.getPath());
    // The settings are cached in the server, so they are rebuilt for the new directory to be seen.
    AppServer.getInstance().buildSystemSettingsList();
    ServerTestSupport.exec("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, BUSINESSUNIT_ID, POOLITEM, LASTSCANDATE) values (9731, 'INS-0001', 1, 1, ?)",
        Timestamp.valueOf("2026-01-05 08:00:00"));
    // Row 1 matches the seeded item; row 2 names an ID code with no item. 20260210 and 101500 give
    // 2026-02-10 10:15:00.
    Files.writeString(new File(dir, "inscan.csv").toPath(), "INS-0001,20260210,101500\r\nINS-9999,20260210,101600\r\n");

    ServerTestSupport.remote(IScanMgr.class).importInOutScans(null, true, false);

    // The item's older LASTSCANDATE of 2026-01-05 is left as it was; the in-scan moment is taken
    // from the file row.
    assertEquals(1, ServerTestSupport.number("select count(*) from UNIQUEITEM where UNIQUEITEM_ID = 9731 and LASTINSCANDATE = ?",
        Timestamp.valueOf("2026-02-10 10:15:00")));
    assertEquals(1, ServerTestSupport.number("select count(*) from SCAN where UNIQUEITEMLINK_ID = 9731 and TRANSACTIONTYPE_ID = 1"));
    // The unknown ID code ends up in Inscan.err and does not stop the known row from being
    // imported.
    assertEquals(true, Files.readString(new File(dir, "Inscan.err").toPath()).contains("INS-9999"));
  }

  @Test
  void aMalformedInscanRowGoesToTheErrFileAndTheNextRowsAreStillRead() throws Exception {
    File dir = Files.createTempDirectory("inoutscans").toFile();
    ServerTestSupport.exec("delete from SYSTEMSETTING where NAME = 'IMPDIRBUNDLEIMPORT' and PLANT_ID = 1");
    ServerTestSupport.exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) values ('IMPDIRBUNDLEIMPORT', 1, ?, 'S', 'Y')", dir.getPath());
    AppServer.getInstance().buildSystemSettingsList();
    ServerTestSupport.exec("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, BUSINESSUNIT_ID, POOLITEM, LASTSCANDATE) values (95100, 'INS-95100', 1, 1, ?)",
        Timestamp.valueOf("2026-01-05 08:00:00"));
    // "NOCOMMAROW" has no separators, so it cannot be split into ID code, date and time; the valid
    // row comes after it.
    Files.writeString(new File(dir, "inscan.csv").toPath(), "NOCOMMAROW\r\nINS-95100,20260210,101500\r\n");

    ServerTestSupport.remote(IScanMgr.class).importInOutScans(null, true, false);

    // The row after the malformed one is still in-scanned at 2026-02-10 10:15:00.
    assertEquals(1, ServerTestSupport.number("select count(*) from UNIQUEITEM where UNIQUEITEM_ID = 95100 and LASTINSCANDATE = ?",
        Timestamp.valueOf("2026-02-10 10:15:00")));
    assertEquals(true, Files.readString(new File(dir, "Inscan.err").toPath()).contains("NOCOMMAROW"));
  }
}
