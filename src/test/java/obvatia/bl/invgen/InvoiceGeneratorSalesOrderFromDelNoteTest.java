package obvatia.bl.invgen;

import static obvatia.ServerTestSupport.exec;
import static obvatia.ServerTestSupport.number;
import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.ServerMgr;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.ModuleLicenceTest;
import obvatia.dal.delivery.IPDPackingNote;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * A sales-order invoice from a delivery note: the shipped quantity of the order that the note
 * delivers is invoiced at the order line's sales price less its discount, on a consignment invoice
 * (type 4). With the TRADE module (a licence of plant P1) and settlement active the note is marked
 * invoiced, so a second run bills it no second time and stores no empty invoice.
 */
class InvoiceGeneratorSalesOrderFromDelNoteTest {

  /**
   * Runs after each test. The licence check drops the TRADE grant, and the settlement setting is
   * removed. The settings list is then rebuilt so neither lasts into later tests.
   */
  @AfterEach
  void licenceRefusedAgain() throws Exception {
    ServerMgr.getInstance().checkLicense();
    exec("delete from SYSTEMSETTING where NAME = 'SETTLEMENTACTIVE' and PLANT_ID = 1 and VALUE = 'Y'");
    AppServer.getInstance().buildSystemSettingsList();
  }

  @Test
  void invoicesShippedSalesOrderLines() throws Exception {
    exec("insert into CURRENCY (CURRENCY_ID, CODE, DECIMALS, EXCHANGERATE, INVOICEAMOUNTDECIMALS) values (9965, 'EUR', 2, 1, 2)");
    exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEBTOR_ID, ACTIVE, CURRENCY_ID) values (9960, 9960, 'Buyer', 9960, 'Y', 9965)");
    exec("insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (9963, 'JACKET', 2)");
    exec("insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, CUSTOMER_ID, BUSINESSUNIT_ID, ORIGIN) values (9961, 9961, 9960, 1, 1)");
    // 3 filled × 5 = 15, less the 20 discount taken as a percentage, = 12.
    exec("insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_ID, QUANTITYORDERED, QUANTITYFILLED, SALESPRICE, DISCOUNT) "
        + "values (9962, 9961, 9963, 3, 3, 5, 20)");
    // INVOICESTATUS 0 before the runs; the test expects 1 after them.
    exec("insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, CUSTOMER_ID, SALESNOTE_ID, STATUS_ID, INVOICEBUSINESSUNIT_ID, DELIVERYDATE, "
        + "INVOICESTATUS) values (9964, 99064, 9960, 9961, 3, 1, ?, 0)", Date.valueOf("2026-12-02"));

    PackingNote note = ServerTestSupport.inTransaction(() -> {
      PackingNote pn = new PackingNote(9964);
      ServerTestSupport.bean(IPDPackingNote.class).loadInfo(pn);
      return pn;
    });
    InvoiceParametersForDirectInvoiceEUDTO param = new InvoiceParametersForDirectInvoiceEUDTO();
    param.setInvoiceDate(Date.valueOf("2026-12-02"));
    param.setInvoiceBU(new BusinessUnit(1));
    param.setDeliveryNotes(new ArrayList<>(List.of(note)));
    param.setOneInvoiceForAll(true);
    param.setForSalesOrder(true);
    IInvGenMgr invGen = ServerTestSupport.remote(IInvGenMgr.class);
    // Both the licence and the setting must be in force before the runs. The doc above makes
    // marking the note invoiced depend on them, and that mark is what stops the second run billing
    // again.
    ModuleLicenceTest.grant(ModuleLicenceTest.licence("TRADE", null));
    exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) values ('SETTLEMENTACTIVE', 1, 'Y', 'B', 'Y')");
    // The settings list is rebuilt so the inserted row takes effect for the runs.
    AppServer.getInstance().buildSystemSettingsList();
    invGen.generateInvoices(InvoiceGeneratorSalesOrderFromDelNote.class, List.of(note), param);
    // Same note and parameters again; the assertions below show it adds neither lines nor a
    // header.
    invGen.generateInvoices(InvoiceGeneratorSalesOrderFromDelNote.class, List.of(note), param);

    assertEquals(12, number("select sum(IL.AMOUNT) from INVOICELINE IL, INVOICEHEADER IH where IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID "
        + "and IH.DELTOCUSTOMER_LINK_ID = 9960 and IH.INVOICETYPE = 4"));
    assertEquals(1, number("select INVOICESTATUS from PACKINGNOTE where PACKINGNOTE_ID = 9964"));
    // the second run stores no (empty) invoice
    assertEquals(1, number("select count(*) from INVOICEHEADER where DELTOCUSTOMER_LINK_ID = 9960"));
  }
}
