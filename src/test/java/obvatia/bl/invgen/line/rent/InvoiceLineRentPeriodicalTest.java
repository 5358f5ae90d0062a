package obvatia.bl.invgen.line.rent;

import static obvatia.ServerTestSupport.exec;
import static obvatia.ServerTestSupport.number;
import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.ServerMgr;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.invgen.IInvGenMgr;
import obvatia.bl.invgen.InvoiceGeneratorDeliveryNoteEU;
import obvatia.bl.invgen.InvoiceGeneratorTurnoverForecast;
import obvatia.bl.invgen.InvoiceParametersForDirectInvoiceEUDTO;
import obvatia.bl.invgen.InvoiceParametersForTurnoverDTO;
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
 * The rent generator of the invoice runs hands each product line to the rent generator of its
 * billing method and modules; each case is run from the start of its invoice run.
 */
class InvoiceLineRentPeriodicalTest {

  @AfterEach
  void licenceRefusedAgain() {
    // Runs the licence check again after each test, so the modules a test granted do not carry
    // over to the next one.
    ServerMgr.getInstance().checkLicense();
  }

  /**
   * With BDE and rent based on max: a customer whose deliveries are invoiced directly is billed
   * its SQ max items of the week on the first delivery invoice of the week; a second delivery
   * invoice of the same week bills only what the SQ max grew by since, not the same items again.
   */
  @Test
  void directEUInvoiceBillsSQMaxOfTheWeekOnce() throws Exception {
    ModuleLicenceTest.grant(ModuleLicenceTest.licence("BDE", null, "RENTBASEDONMAX", null));
    // Each test keeps its rows in its own id range (35110, 35150 and 35170 upwards), so the three
    // cases never collide.
    long c = 35110;
    customerWithRentLine(c, 1, 2, 1.5);
    // Week 49 of 2026 runs from Monday 30 November, so both invoice dates below fall in this
    // status quo week.
    exec("insert into STATUSQUOHEADER (STATUSQUOHEADER_ID, YEAR, WEEK, STATUSQUODATE, PROCESSBUSINESSUNIT_ID, INVOICEBUSINESSUNIT_ID) "
        + "values (?, 2026, 49, ?, 1, 1)", c + 6, Date.valueOf("2026-11-30"));
    // Ten pieces of the customer's product are in circulation at the cost centre c + 2 in that
    // week.
    exec("insert into SQMAXITEMINCIRCULATION (SQMAXITEMINCIRCULATION_ID, COSTCENTER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, "
        + "QTYRENTEDPERPIECE, QTYPLUSADJUST, QTYMINADJUST, QTYRENTSTOP, QTYPLUSADJUSTRENTSTOP, STATUSQUOHEADER_ID) values (?, ?, ?, 1, 1, 10, 0, 0, 0, 0, ?)",
        c + 7, c + 2, c + 3, c + 6);

    invoiceDeliveryNote(c, c + 8, Date.valueOf("2026-12-01"));
    // 10 pieces at the rent price of 1.5 come to 15.00, which is 1500 cents.
    assertEquals(1500, rentCents(c + 1));
    // two more pieces in circulation this week: the second invoice of the week bills those two only
    exec("update SQMAXITEMINCIRCULATION set QTYPLUSADJUST = 2 where SQMAXITEMINCIRCULATION_ID = ?", c + 7);
    invoiceDeliveryNote(c, c + 10, Date.valueOf("2026-12-02"));
    // Each note is invoiced in its own run, which gives two invoice headers for the customer.
    assertEquals(2, number("select count(*) from INVOICEHEADER where DELTOCUSTOMER_LINK_ID = ?", c + 1));
    // 1500 cents from the first invoice plus 2 pieces at 1.5 (300 cents) on the second come to
    // 1800; the ten pieces are not billed again.
    assertEquals(1800, rentCents(c + 1));
  }

  /**
   * With BDE: linen on billing method 6 is billed by its own generator: the standard delivery's
   * rent quantity on the invoice date at the rent price (not the inventory in circulation), summed
   * over the product line's distribution points (4 at one, 6 at another).
   */
  @Test
  void directEUInvoiceBillsBillingMethod6FromTheStandardDelivery() throws Exception {
    ModuleLicenceTest.grant(ModuleLicenceTest.licence("BDE", null));
    long c = 35150;
    // The department id 94120 and the ids built from it lie outside the customer's range c .. c +
    // 8.
    customerWithRentLine(c, 1, 6, 2);
    exec("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID) values (94120, ?)", c + 1);
    for (int qty : new int[] { 4, 6 }) {
      exec("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID) values (?, 94120)", 94120 + qty);
      exec("insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID) "
          + "values (?, ?, ?, 1, 1)", 94130 + qty, 94120 + qty, c + 3);
      // Both standard delivery lines have been active since 2026-01-01, with a fixed rent quantity
      // of 4 and 6.
      exec("insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, PRODUCTLISTPERCUSTOMER_ID, PRODUCTLISTPERDISTRIBPOINT_ID, DATEACTIVE, "
          + "FIXEDRENTQUANTITY) values (?, ?, ?, ?, ?)", 94140 + qty, c + 4, 94130 + qty, Date.valueOf("2026-01-01"), qty);
    }

    invoiceDeliveryNote(c, c + 8, Date.valueOf("2026-12-01"));
    // 4 + 6 = 10 pieces at a rent price of 2 come to 20.00, which is 2000 cents; the piece
    // delivered on the note adds nothing.
    assertEquals(2000, rentCents(c + 1));
  }

  /**
   * Garments on billing method 3 with inventory billing type 3 are billed from the on-site
   * inventory adjustments of the week (at the week's rent price), booked under their turnover group.
   */
  @Test
  void forecastBillsOnSiteInventoryOfBillingMethod3() throws Exception {
    long c = 35170;
    // The setting is only added when plant 1 lacks it, and the finally block removes only what
    // this test added.
    boolean turnoverGroups = number("select count(*) from SYSTEMSETTING where NAME = 'USETURNOVERGROUP' and PLANT_ID = 1") > 0;
    if (!turnoverGroups) {
      exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) values ('USETURNOVERGROUP', 1, 'Y', 'B', 'Y')");
      // The server's cached settings list is rebuilt, so the generator sees the new setting.
      AppServer.getInstance().buildSystemSettingsList();
    }
    try {
      customerWithRentLine(c, 2, 3, 0.5);
      exec("update PRODUCTLISTPERCUSTOMER set INVENTORYBILLINGTYPE = 3 where PRODUCTLISTPERCUSTOMER_ID = ?", c + 4);
      exec("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID) values (?, ?)", c + 6, c + 1);
      exec("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, COSTCENTER_ID) values (?, ?, ?)", c + 7, c + 6, c + 2);
      exec("insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID) "
          + "values (?, ?, ?, 1, 1)", c + 8, c + 7, c + 3);
      // Seven pieces are counted on Wednesday 7 October, which lies in week 41, the only week
      // forecast below.
      exec("insert into ONSITEINVENTORYADJUSTMENT (ONSITEINVENTORYADJUSTMENT_ID, PRODUCTLISTPERDISTRIBPOINT_ID, INVENTORYDATE, QUANTITY) values (?, ?, ?, 7)",
          c + 9, c + 8, Date.valueOf("2026-10-07"));
      exec("insert into TURNOVERGROUP (TURNOVERGROUP_ID, CODE, ACTIVE) values (?, 'OSIA', 'Y')", c + 10);
      // All of the product's turnover (100 percent) goes to turnover group OSIA in business unit
      // 1.
      exec("insert into CUSTOMERPRODUCTTOGDEF (CUSTOMERPRODUCTTOGDEF_ID, CUSTOMER_ID, PRODUCT_ID, TURNOVERGROUP_ID, BUSINESSUNIT_ID, PERCENTAGE) "
          + "values (?, ?, ?, ?, 1, 100)", c + 11, c + 1, c + 3, c + 10);

      InvoiceParametersForTurnoverDTO param = new InvoiceParametersForTurnoverDTO();
      param.setBusinessUnit(new BusinessUnit(1));
      param.setForecastDate(Date.valueOf("2026-10-05"));
      param.setInvoiceDate(Date.valueOf("2026-10-05"));
      param.setYear(2026);
      param.setFromWeekNo(41);
      param.setToWeekNo(41);
      ServerTestSupport.remote(IInvGenMgr.class).generateInvoices(InvoiceGeneratorTurnoverForecast.class, List.of(new Customer(c + 1)), param);

      // 7 pieces at 0.5 come to 3.5; the factor of 10 makes the expected value the whole number
      // 35.
      assertEquals(35, number("select D.AMOUNT * 10 from TURNOVERFORECASTDETAIL D, TURNOVERFORECASTHEADER H where H.TURNOVERFORECASTHEADER_ID = "
          + "D.TURNOVERFORECASTHEADER_ID and H.YEARNUMBER = 2026 and H.WEEKNUMBER = 41 and D.CUSTOMER_ID = ? and D.TURNOVERGROUP_ID = ?", c + 1, c + 10));
    } finally {
      if (!turnoverGroups) {
        exec("delete from SYSTEMSETTING where NAME = 'USETURNOVERGROUP' and PLANT_ID = 1");
        AppServer.getInstance().buildSystemSettingsList();
      }
    }
  }

  /** The rent billed to the customer on all its invoices, in cents. */
  private static long rentCents(long customer) throws Exception {
    // Only invoice lines of line type 1 are counted; coalesce gives 0 rather than null when the
    // customer has no invoice.
    return number("select coalesce(sum(IL.AMOUNT), 0) * 100 from INVOICELINE IL, INVOICEHEADER IH, INVOICELINETYPE T where IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID "
        + "and T.INVOICELINETYPE_ID = IL.INVOICELINETYPE_ID and T.TYPE = 1 and IH.DELTOCUSTOMER_LINK_ID = ?", customer);
  }

  /**
   * A customer (ids c .. c + 5) whose deliveries are invoiced directly, with a cost centre and a
   * product line of the merchandise type and billing method at the rent price.
   */
  private static void customerWithRentLine(long c, int typeOfMerchandise, int billingMethod, double rentPrice) throws Exception {
    exec("insert into CURRENCY (CURRENCY_ID, CODE, DECIMALS, EXCHANGERATE, INVOICEAMOUNTDECIMALS) values (?, 'EUR', 2, 1, 2)", c);
    // DIRECTINVDELIVERIES = 1 makes the customer's deliveries invoiced directly; its number and
    // debtor reuse its id.
    exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEBTOR_ID, ACTIVE, COUNTRY_ID, CURRENCY_ID, DIRECTINVDELIVERIES) "
        + "values (?, ?, 'Rent customer', ?, 'Y', 1, ?, 1)", c + 1, c + 1, c + 1, c);
    exec("insert into COSTCENTER (COSTCENTER_ID, CUSTOMER_ID, CODE) values (?, ?, 'CC')", c + 2, c + 1);
    exec("insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (?, ?, ?)", c + 3, "RENT" + c, typeOfMerchandise);
    exec("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, "
        + "BILLINGMETHOD, DATEACTIVE) values (?, ?, ?, 1, 1, ?, ?)", c + 4, c + 1, c + 3, billingMethod, Date.valueOf("2026-01-01"));
    // The price list of price type 2 and the customer price of the same type, with the product
    // line c + 4 as parent, give the rent price from 2026-01-01.
    exec("insert into PRICELISTPERCUSTOMER (PRIORITY, CUSTOMER_ID, DATEACTIVE, PRICETYPE) values (1, ?, ?, 2)", c + 1, Date.valueOf("2026-01-01"));
    exec("insert into CUSTOMERPRICE (CUSTOMERPRICE_ID, PRICETYPE, PARENT_ID, CUSTOMER_ID, PRICE, STARTDATE) values (?, 2, ?, ?, ?, ?)", c + 5, c + 4,
        c + 1, rentPrice, Date.valueOf("2026-01-01"));
  }

  /** Delivers a piece of the customer's product on a note (ids n, n + 1) and runs the direct EU invoicing of the note on its day. */
  private static void invoiceDeliveryNote(long c, long n, Date day) throws Exception {
    exec("insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, CUSTOMER_ID, STATUS_ID, INVOICEBUSINESSUNIT_ID, PROCESSBUSINESSUNIT_ID, "
        + "DELIVERYDATE, INVOICESTATUS) values (?, ?, ?, 3, 1, 1, ?, 0)", n, n, c + 1, day);
    exec("insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, DELIVEREDAMOUNT) values (?, ?, ?, 1)", n + 1, n, c + 3);
    ArrayList<PackingNote> notes = new ArrayList<>();
    // The note is loaded by the DAL bean inside a transaction, and the loaded note is the one
    // handed to the generator.
    notes.add(ServerTestSupport.inTransaction(() -> {
      PackingNote pn = new PackingNote(n);
      ServerTestSupport.bean(IPDPackingNote.class).loadInfo(pn);
      return pn;
    }));
    InvoiceParametersForDirectInvoiceEUDTO param = new InvoiceParametersForDirectInvoiceEUDTO();
    param.setInvoiceDate(day);
    param.setInvoiceBU(new BusinessUnit(1));
    param.setDeliveryNotes(notes);
    param.setOneInvoiceForAll(true);
    ServerTestSupport.remote(IInvGenMgr.class).generateInvoices(InvoiceGeneratorDeliveryNoteEU.class, notes, param);
  }
}
