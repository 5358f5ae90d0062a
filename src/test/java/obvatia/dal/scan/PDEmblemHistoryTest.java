/*
 * Tests the emblem history persistence bean in two ways. Storing a loaded line must keep its
 * unique item link. A line of a customer with garment emblem budget protection must be returned
 * once among the lines to invoice for a month. The second test grants a module licence and opens a
 * nested session for a plant. The after-each hook runs the server's licence check again, because
 * of that grant.
 */
package obvatia.dal.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;

import obvatia.ServerTestSupport;
import obvatia.TestTransaction;
import obvatia.bl.ServerMgr;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBudgetProtection;
import obvatia.bl.plant.Plant;
import obvatia.bl.scan.EmblemHistory;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.ModuleLicenceTest;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Emblem history lines: a stored line keeps its unique item link, and each line to invoice is returned once, also
 * for a period (start date) with budget protection.
 */
class PDEmblemHistoryTest {

  @AfterEach
  void licenceRefusedAgain() {
    ServerMgr.getInstance().checkLicense();
  }

  @Test
  void aStoredLineKeepsItsUniqueItemLink() throws Exception {
    // The line is seeded with item link 103102 and status 1, and only the status is changed before
    // storing.
    ServerTestSupport.exec("insert into EMBLEMHISTORY (EMBLEMHISTORY_ID, UNIQUEITEM_LINK_ID, CUSTOMER_LINK_ID, STATUS) values (103101, 103102, 103103, 1)");
    IPDEmblemHistory pd = ServerTestSupport.bean(IPDEmblemHistory.class);

    ServerTestSupport.inTransaction(() -> {
      EmblemHistory eh = new EmblemHistory(103101);
      pd.loadInfo(eh);
      eh.setStatus(2);
      pd.store(eh);
      return null;
    });
    // Finding link 103102 on the row with status 2 shows that store wrote the new status without
    // clearing the link.
    assertEquals(103102, ServerTestSupport.number("select UNIQUEITEM_LINK_ID from EMBLEMHISTORY where EMBLEMHISTORY_ID = 103101 and STATUS = 2"));
  }

  @Test
  void aLineOfAPeriodWithBudgetProtectionIsToInvoiceOnce() throws Exception {
    // One line of customer 103110, issued inside the invoice month at distribution point 103112.
    ServerTestSupport.exec("insert into EMBLEMHISTORY (EMBLEMHISTORY_ID, CUSTOMER_LINK_ID, ISSUEDATE, DISTRIBUTIONPOINT_LINK_ID, REASONCODE_ID)"
        + " values (103111, 103110, DATE '2026-03-10', 103112, 103113)");
    ServerTestSupport.exec("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID) values (103112), (103114)");
    ServerTestSupport.exec("insert into REASONCODE (REASONCODE_ID) values (103113)");
    // One protection row matches the line's distribution point, and the other belongs to point
    // 103114, which has no line.
    ServerTestSupport.exec("insert into DISTRIBPOINTBGPROTECTION (DISTRIBPOINTBGPROTECTION_ID, DISTRIBUTIONPOINT_ID) values (103115, 103112), (103116, 103114)");
    Customer customer = new Customer(103110);
    customer.setCustomerBudgetProtection(new CustomerBudgetProtection());
    // Garment emblem protection is switched on only in this in-memory customer, which is the
    // object handed to the query.
    customer.getCustomerBudgetProtection().setGarmentEmblem(true);
    ModuleLicenceTest.grant(ModuleLicenceTest.licence("BUDGETPROTECTION", null));

    // the module is looked up for the plant code of the session
    Plant plant = new Plant(1);
    plant.setCode("P1");
    // The nested session carries a dummy session for plant P1. The finally block ends it so that
    // later code runs in the outer session again.
    AppServer.startNestedSession(AppServer.getInstance().createDummySession(plant));
    try {
      int lines = ServerTestSupport.bean(TestTransaction.class).inTransaction(() -> ServerTestSupport.bean(IPDEmblemHistory.class)
          .getLinesToInvoice(null, customer, Date.valueOf("2026-03-01"), Date.valueOf("2026-03-31")).size());
      // Exactly one line comes back for the customer in the period.
      assertEquals(1, lines);
    } finally {
      AppServer.endNestedSession();
    }
  }
}
