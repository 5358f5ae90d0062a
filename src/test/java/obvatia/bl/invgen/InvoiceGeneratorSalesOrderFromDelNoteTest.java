package obvatia.bl.invgen;

import static obvatia.ServerTestSupport.exec;
import static obvatia.ServerTestSupport.number;
import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.delivery.IPDPackingNote;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * IG2: a sales-order invoice from a delivery note: the shipped quantity of the order that the note
 * delivers is invoiced at the order line's sales price less its discount, on a consignment invoice
 * (type 4).
 */
class InvoiceGeneratorSalesOrderFromDelNoteTest {

  @Test
  void invoicesShippedSalesOrderLines() throws Exception {
    exec("insert into CURRENCY (CURRENCY_ID, CODE, DECIMALS, EXCHANGERATE, INVOICEAMOUNTDECIMALS) values (9965, 'EUR', 2, 1, 2)");
    exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEBTOR_ID, ACTIVE, CURRENCY_ID) values (9960, 9960, 'Buyer', 9960, 'Y', 9965)");
    exec("insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (9963, 'JACKET', 2)");
    exec("insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, CUSTOMER_ID, BUSINESSUNIT_ID, ORIGIN) values (9961, 9961, 9960, 1, 1)");
    exec("insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_ID, QUANTITYORDERED, QUANTITYFILLED, SALESPRICE, DISCOUNT) "
        + "values (9962, 9961, 9963, 3, 3, 5, 20)");
    exec("insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, CUSTOMER_ID, SALESNOTE_ID, STATUS_ID, INVOICEBUSINESSUNIT_ID, DELIVERYDATE, "
        + "INVOICESTATUS) values (9964, 99064, 9960, 9961, 3, 1, ?, 0)", Date.valueOf("2026-12-02"));

    ServerTestSupport.inTransaction(() -> {
      PackingNote note = new PackingNote(9964);
      ServerTestSupport.bean(IPDPackingNote.class).loadInfo(note);
      InvoiceParametersForDirectInvoiceEUDTO param = new InvoiceParametersForDirectInvoiceEUDTO();
      param.setInvoiceDate(Date.valueOf("2026-12-02"));
      param.setInvoiceBU(new BusinessUnit(1));
      param.setDeliveryNotes(new ArrayList<>(List.of(note)));
      param.setOneInvoiceForAll(true);
      param.setForSalesOrder(true);
      return ServerTestSupport.bean(InvoiceService.class).generateInvoices(InvoiceGeneratorSalesOrderFromDelNote.class, List.of(note), param);
    });

    assertEquals(12, number("select sum(IL.AMOUNT) from INVOICELINE IL, INVOICEHEADER IH where IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID "
        + "and IH.DELTOCUSTOMER_LINK_ID = 9960 and IH.INVOICETYPE = 4"));
  }
}
