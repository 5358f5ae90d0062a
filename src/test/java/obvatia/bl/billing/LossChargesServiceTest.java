/*
 * Drives the settlement calls of IBillingMgr against seeded rows: each test inserts the settings,
 * inventories, garments and flags it needs, calls the remote manager, then reads the outcome with
 * number. Each test that depends on PROCESSLOSSINSETTLEMENT replaces that setting and rebuilds the
 * settings list at its start, so no test depends on the value another one left. The one-off order
 * test grants a module licence partway through, and checkLicense is called after every test.
 */
package obvatia.bl.billing;

import static obvatia.ServerTestSupport.exec;
import static obvatia.ServerTestSupport.number;
import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.ServerMgr;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.ModuleLicenceTest;
import obvatia.dto.billing.DTOLossChargesMonitor;

import java.sql.Date;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The settlement, as the client starts it through BillingMgr: the loss charge of an invoice line
 * marks the garments of the wearer inventory that were flagged up to the invoice date as charged
 * for loss; a garment without a flag stays uncharged. The approved one-off orders of a route control
 * become delivery variations only with the plant's ROUTEASSISTANTONEOFFORDER module. The flagged
 * garments of a wearer inventory are counted, and with PROCESSLOSSINSETTLEMENT 2 its garments charged
 * for loss become customer-owned (COG) garments.
 */
class LossChargesServiceTest {

  /**
   * Runs after each test, so a licence granted during a test is followed by a checkLicense call
   * before the next test starts.
   */
  @AfterEach
  void licenceRefusedAgain() {
    ServerMgr.getInstance().checkLicense();
  }

  @Test
  void oneOffOrdersOfARouteControlWithItsModule() throws Exception {
    // An approved (APPROVALSTATUS 1), unprocessed (PROCESSSTATUS 0) transaction of route control
    // 9856; NUMBERVALUE1 of 4 is the amount the delivery variation is expected to carry.
    exec("insert into ROUTETRANSACTION (ROUTETRANSACTION_ID, ROUTECONTROL_ID, CUSTOMER_LINK_ID, APPROVALSTATUS, PROCESSSTATUS,"
        + " NUMBERVALUE1, NUMBERVALUE3, NUMBERVALUE4, NUMBERVALUE5, NUMBERVALUE12) values (9856, 9856, 1001, 1, 0, 4, 1, 1, 1, 1)");
    IBillingMgr billing = ServerTestSupport.remote(IBillingMgr.class);
    // Without the module the call must leave PROCESSSTATUS at 0.
    billing.processOneOffOrderTransactions(null, null, new RouteControl(9856));
    assertEquals(0, number("select PROCESSSTATUS from ROUTETRANSACTION where ROUTETRANSACTION_ID = 9856"));
    // After this grant the same call must set PROCESSSTATUS to 1 and write one DELIVERYVARIATIONS
    // row with ORIGIN 8.
    ModuleLicenceTest.grant(ModuleLicenceTest.licence("ROUTEASSISTANTONEOFFORDER", null));
    billing.processOneOffOrderTransactions(null, null, new RouteControl(9856));
    assertEquals(1, number("select PROCESSSTATUS from ROUTETRANSACTION where ROUTETRANSACTION_ID = 9856"));
    assertEquals(1, number("select count(*) from DELIVERYVARIATIONS where DISTRIBUTIONPOINT_ID = 1 and AMOUNT = 4 and ORIGIN = 8"));
  }

  @Test
  void marksFlaggedGarmentsChargedForLoss() throws Exception {
    exec("delete from SYSTEMSETTING where NAME = 'PROCESSLOSSINSETTLEMENT' and PLANT_ID = 1");
    // Value 0 here, against 2 in the customer-owned test.
    exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) values ('PROCESSLOSSINSETTLEMENT', 1, '0', 'I', 'Y')");
    AppServer.getInstance().buildSystemSettingsList();
    // The invoice date is the cut-off: the flag of garment 9474 starts before it, so that garment
    // qualifies.
    exec("insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, INVOICEDATE, DOCUMENTTYPE, PAYTHISAMOUNT) values (9471, 94710, ?, 1, 0)",
        Date.valueOf("2026-12-01"));
    // A loss line (LINEKIND 'L') of 25, the line the monitor below points at.
    exec("insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, LINENUMBER, LINEKIND, AMOUNT) values (9472, 9471, 1, 'L', 25)");
    exec("insert into WEARERINVENTORY (WEARERINVENTORY_ID) values (9473)");
    exec("insert into UNIQUEITEM (UNIQUEITEM_ID, WEARERINVENTORY_ID) values (9474, 9473)");
    exec("insert into UNIQUEITEM (UNIQUEITEM_ID, WEARERINVENTORY_ID) values (9475, 9473)");
    exec("insert into UNIQUEITEMFLAG (UNIQUEITEM_ID, FLAG_ID, STARTDATE) values (9474, 1, ?)", Date.valueOf("2026-11-20"));
    // The monitor carries the two inputs of markItemsChargedForLoss: the wearer inventory id and
    // the invoice line id.
    DTOLossChargesMonitor monitor = new DTOLossChargesMonitor();
    monitor.setID(9473);
    monitor.setInvoiceLineID(9472);

    ServerTestSupport.remote(IBillingMgr.class).markItemsChargedForLoss(monitor);

    // Only the flagged garment 9474 is marked; 9475 has no flag row and stays unmarked.
    assertEquals(1, number("select count(*) from UNIQUEITEM where UNIQUEITEM_ID = 9474 and CHARGEDFORLOSS = 'Y'"));
    assertEquals(0, number("select count(*) from UNIQUEITEM where UNIQUEITEM_ID = 9475 and CHARGEDFORLOSS = 'Y'"));
  }

  @Test
  void lossChargedGarmentsBecomeCustomerOwned() throws Exception {
    exec("delete from SYSTEMSETTING where NAME = 'PROCESSLOSSINSETTLEMENT' and PLANT_ID = 1");
    exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) values ('PROCESSLOSSINSETTLEMENT', 1, '2', 'I', 'Y')");
    AppServer.getInstance().buildSystemSettingsList();
    exec("insert into WEARERINVENTORY (WEARERINVENTORY_ID) values (9476)");
    // Garment 9477 is both charged for loss and flagged; 9478 is neither.
    exec("insert into UNIQUEITEM (UNIQUEITEM_ID, WEARERINVENTORY_ID, CHARGEDFORLOSS) values (9477, 9476, 'Y')");
    exec("insert into UNIQUEITEM (UNIQUEITEM_ID, WEARERINVENTORY_ID) values (9478, 9476)");
    exec("insert into UNIQUEITEMFLAG (UNIQUEITEM_ID, FLAG_ID, STARTDATE) values (9477, 1, ?)", Date.valueOf("2026-11-20"));
    IBillingMgr billing = ServerTestSupport.remote(IBillingMgr.class);

    // Only 9477 has a flag row, so the count is 1.
    assertEquals(1, billing.getQtyOfFlaggedItems(9476));
    // Afterwards exactly one garment of the inventory is customer-owned, and it is 9477.
    billing.ragOrMakeCOGItems(9476);

    assertEquals(1, number("select count(*) from UNIQUEITEM where WEARERINVENTORY_ID = 9476 and CUSTOMEROWNED = 'Y'"));
    assertEquals(9477, number("select UNIQUEITEM_ID from UNIQUEITEM where WEARERINVENTORY_ID = 9476 and CUSTOMEROWNED = 'Y'"));
  }
}
