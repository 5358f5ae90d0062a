package obvatia.bl.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static obvatia.ServerTestSupport.exec;
import static obvatia.ServerTestSupport.number;

import obvatia.ServerTestSupport;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * BI1: the Oracle AR late-charge file (IMPORTLATECHARGEFILE) gives one finance charge per customer
 * and cut-off date: a second line for the same pair updates the charge; the file is moved to
 * Processed.
 */
class AccountReceivableOracleTest {

  @TempDir
  File dir;

  /** Customer number in columns 6-12, amount in 38-48, cut-off date MMDDYYYY in 49-56. */
  private static String line(String amount) {
    return "ORA001" + String.format("%-7s", "97510") + " ".repeat(25) + String.format("%11s", amount) + "12012026";
  }

  @Test
  void importsLateChargesOnePerCustomerAndDate() throws Exception {
    ServerTestSupport.start();
    exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER) values (9751, 97510)");
    File file = new File(dir, "latecharge.txt");
    Files.writeString(file.toPath(), line("125.50") + "\n" + line("99.00") + "\n");
    exec("delete from SYSTEMSETTING where NAME = 'IMPORTLATECHARGEFILE' and PLANT_ID = 1");
    exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) values ('IMPORTLATECHARGEFILE', 1, ?, 'S', 'Y')",
        file.getPath());
    AppServer.getInstance().buildSystemSettingsList();

    ServerTestSupport.inPlantSession(() -> {
      PlantProcess plantProcess = new PlantProcess();
      plantProcess.setPlant(new Plant(1));
      AccountReceivableOracle ar = ServerTestSupport.bean(AccountReceivableOracle.class);
      ar.initialize(plantProcess);
      ar.importOracleAccountReceivableLateCharge();
      return null;
    });

    assertEquals(1, number("select count(*) from FINANCECHARGE where CUSTOMER_LINK_ID = 9751"));
    assertEquals(9900, number("select AMOUNTDUE * 100 from FINANCECHARGE where CUSTOMER_LINK_ID = 9751"));
    assertTrue(new File(new File(dir, "Processed"), "latecharge.txt").exists());
  }
}
