/*
 * Seeds a customer with a USD currency, an article and a sales note, which is a work order of
 * origin 6 with one fully filled line. Each test loads the note inside a transaction and passes it
 * to the sales-note generator through the remote manager. It then checks that the consignment
 * invoice (type 4) totals quantity filled times sales price. The first test also checks that the
 * note is linked to its invoice and that a second run on the same note returns no invoice.
 */
package obvatia.bl.invgen;

import static obvatia.ServerTestSupport.exec;
import static obvatia.ServerTestSupport.number;
import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.garment.WorkOrder;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;

import java.sql.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A consignment invoice (type 4) of a selected sales note (work order of origin 6): its
 * shipped lines are invoiced at their sales price, once: the note is marked invoiced. Started as the
 * client's invoice dialog does, through RemoteBridge.
 */
class InvoiceGeneratorSalesNoteUSTest {

  @Test
  void invoicesSelectedSalesNote() throws Exception {
    exec("insert into CURRENCY (CURRENCY_ID, CODE, DECIMALS, EXCHANGERATE, INVOICEAMOUNTDECIMALS) values (9975, 'USD', 2, 1, 2)");
    exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEBTOR_ID, ACTIVE, CURRENCY_ID) values (9970, 9970, 'Shop', 9970, 'Y', 9975)");
    exec("insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (9973, 'APRON', 2)");
    // Origin 6 marks this work order as a sales note. Its line has 4 ordered and 4 filled at 3
    // with no discount, so 4 × 3 = 12 is expected.
    exec("insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, CUSTOMER_ID, BUSINESSUNIT_ID, ORIGIN) values (9971, 9971, 9970, 1, 6)");
    exec("insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_ID, QUANTITYORDERED, QUANTITYFILLED, SALESPRICE, DISCOUNT) "
        + "values (9972, 9971, 9973, 4, 4, 3, 0)");

    // The note is filled in by IPDWorkOrder.loadInfo within a transaction, so the generator gets a
    // loaded WorkOrder rather than a bare id.
    WorkOrder note = ServerTestSupport.inTransaction(() -> {
      WorkOrder wo = new WorkOrder(9971);
      ServerTestSupport.bean(IPDWorkOrder.class).loadInfo(wo);
      return wo;
    });
    InvoiceParametersForGlobalUseDTO param = new InvoiceParametersForGlobalUseDTO();
    param.setInvoiceDate(Date.valueOf("2026-12-03"));
    IInvGenMgr mgr = ServerTestSupport.remote(IInvGenMgr.class);

    // generateInvoices returns the invoices it made, and one selected note gives one invoice.
    assertEquals(1, mgr.generateInvoices(InvoiceGeneratorSalesNoteUS.class, List.of(note), param).size());
    assertEquals(12, number("select sum(IL.AMOUNT) from INVOICELINE IL, INVOICEHEADER IH where IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID "
        + "and IH.DELTOCUSTOMER_LINK_ID = 9970 and IH.INVOICETYPE = 4"));
    // The note's INVOICEHEADER_ID now holds the id of the invoice just made; this link is what
    // marks it invoiced.
    assertEquals(number("select INVOICEHEADER_ID from INVOICEHEADER where DELTOCUSTOMER_LINK_ID = 9970"),
        number("select INVOICEHEADER_ID from WORKORDER where WORKORDER_ID = 9971"));

    // the sales note is invoiced: a second run on it makes no second invoice
    assertEquals(0, mgr.generateInvoices(InvoiceGeneratorSalesNoteUS.class, List.of(note), param).size());
    // After both runs the customer still has a single invoice header.
    assertEquals(1, number("select count(*) from INVOICEHEADER where DELTOCUSTOMER_LINK_ID = 9970"));
  }

  /** A driver sales note (sold from the truck) is invoiced too; its lines are linked back to the note for the stock. */
  @Test
  void invoicesDriverSalesNote() throws Exception {
    exec("insert into CURRENCY (CURRENCY_ID, CODE, DECIMALS, EXCHANGERATE, INVOICEAMOUNTDECIMALS) values (95805, 'USD', 2, 1, 2)");
    exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEBTOR_ID, ACTIVE, CURRENCY_ID) values (95800, 95800, 'Truck shop', 95800, 'Y', 95805)");
    exec("insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (95803, 'CAP95803', 2)");
    // DRIVERSALES 'Y' marks a note sold from the truck. Its line is 2 filled at 5, so 2 × 5 = 10
    // is expected.
    exec("insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, CUSTOMER_ID, BUSINESSUNIT_ID, ORIGIN, DRIVERSALES) values (95801, 95801, 95800, 1, 6, 'Y')");
    exec("insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_ID, QUANTITYORDERED, QUANTITYFILLED, SALESPRICE, DISCOUNT) "
        + "values (95802, 95801, 95803, 2, 2, 5, 0)");

    WorkOrder note = ServerTestSupport.inTransaction(() -> {
      WorkOrder wo = new WorkOrder(95801);
      ServerTestSupport.bean(IPDWorkOrder.class).loadInfo(wo);
      return wo;
    });
    InvoiceParametersForGlobalUseDTO param = new InvoiceParametersForGlobalUseDTO();
    param.setInvoiceDate(Date.valueOf("2026-12-03"));

    assertEquals(1, ServerTestSupport.remote(IInvGenMgr.class).generateInvoices(InvoiceGeneratorSalesNoteUS.class, List.of(note), param).size());
    assertEquals(10, number("select sum(IL.AMOUNT) from INVOICELINE IL, INVOICEHEADER IH where IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID "
        + "and IH.DELTOCUSTOMER_LINK_ID = 95800 and IH.INVOICETYPE = 4"));
  }
}
