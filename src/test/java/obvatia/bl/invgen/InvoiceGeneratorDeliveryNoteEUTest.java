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
 * IG1: a direct EU invoice from a delivery note: the delivered quantity of the customer's product
 * line is invoiced as wash at the line's wash price of the delivery week.
 */
class InvoiceGeneratorDeliveryNoteEUTest {

  @Test
  void invoicesDeliveredWash() throws Exception {
    exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEBTOR_ID, ACTIVE) values (9930, 9930, 'Direct customer', 9930, 'Y')");
    exec("insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (9931, 'SHEET', 1)");
    exec("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, BILLINGMETHOD, DATEACTIVE) "
        + "values (9932, 9930, 9931, 1, ?)", Date.valueOf("2026-01-01"));
    exec("insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, CUSTOMER_ID, STATUS_ID, INVOICEBUSINESSUNIT_ID, PROCESSBUSINESSUNIT_ID, "
        + "DELIVERYDATE, INVOICESTATUS) values (9933, 99033, 9930, 3, 1, 1, ?, 0)", Date.valueOf("2026-12-01"));
    exec("insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, DELIVEREDAMOUNT) values (9934, 9933, 9931, 10)");
    exec("insert into CUSTOMERPRICE (CUSTOMERPRICE_ID, PRICETYPE, PARENT_ID, CUSTOMER_ID, PRICE, STARTDATE) values (9935, 1, 9932, 9930, 2, ?)",
        Date.valueOf("2026-01-01"));
    PackingNote note = ServerTestSupport.inTransaction(() -> {
      PackingNote pn = new PackingNote(9933);
      ServerTestSupport.bean(IPDPackingNote.class).loadInfo(pn);
      return pn;
    });
    InvoiceParametersForDirectInvoiceEUDTO param = new InvoiceParametersForDirectInvoiceEUDTO();
    param.setInvoiceDate(Date.valueOf("2026-12-02"));
    param.setInvoiceBU(new BusinessUnit(1));
    param.setDeliveryNotes(new ArrayList<>(List.of(note)));
    param.setOneInvoiceForAll(true);
    ServerTestSupport.remote(IInvGenMgr.class).generateInvoices(InvoiceGeneratorDeliveryNoteEU.class, List.of(note), param);

    assertEquals(20, number("select sum(IL.AMOUNT) from INVOICELINE IL, INVOICEHEADER IH where IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID "
        + "and IH.DELTOCUSTOMER_LINK_ID = 9930"));
  }
}
