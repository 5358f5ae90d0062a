package obvatia.bl.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.ServerTestSupport;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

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

  private static void exec(String sql, Object... params) throws Exception {
    try (Connection c = DriverManager.getConnection(System.getProperty("obvatia.DBUrl"), "obvatia", "obvatia");
        PreparedStatement s = c.prepareStatement(sql)) {
      for (int i = 0; i < params.length; i++) {
        s.setObject(i + 1, params[i]);
      }
      s.executeUpdate();
    }
  }

  private static double[] charges() throws Exception {
    try (Connection c = DriverManager.getConnection(System.getProperty("obvatia.DBUrl"), "obvatia", "obvatia");
        PreparedStatement s = c.prepareStatement("select count(*), max(AMOUNTDUE) from FINANCECHARGE where CUSTOMER_LINK_ID = 9751");
        ResultSet rs = s.executeQuery()) {
      rs.next();
      return new double[] {rs.getDouble(1), rs.getDouble(2)};
    }
  }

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

    AppServer.startNestedSession(AppServer.getInstance().createDummySession(new Plant(1)));
    try {
      PlantProcess plantProcess = new PlantProcess();
      plantProcess.setPlant(new Plant(1));
      AccountReceivableOracle ar = ServerTestSupport.bean(AccountReceivableOracle.class);
      ar.initialize(plantProcess);
      ar.importOracleAccountReceivableLateCharge();
    } finally {
      AppServer.endNestedSession();
    }

    double[] charges = charges();
    assertEquals(1, (int) charges[0]);
    assertEquals(99.0, charges[1], 0.001);
    assertTrue(new File(new File(dir, "Processed"), "latecharge.txt").exists());
  }
}
