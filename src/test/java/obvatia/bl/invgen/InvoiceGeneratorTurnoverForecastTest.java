/*
 * Runs the turnover forecast generator for one customer over a single week through the remote
 * manager, passing a business unit, a forecast date, a year and a week range. The test reads back
 * the TURNOVERFORECASTHEADER of that year and week and its TURNOVERFORECASTDETAIL rows per
 * customer and turnover group. The seeding tests first switch USETURNOVERGROUP on for plant 1 and
 * rebuild the settings list. Each expected amount is worked out from seeded quantities and prices:
 * rent of pieces in circulation, stock charges, pool losses, wearer credits and locker rent. One
 * test checks that skip leaves an existing week's forecast as it is.
 */
package obvatia.bl.invgen;

import static obvatia.ServerTestSupport.exec;
import static obvatia.ServerTestSupport.number;
import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.ServerMgr;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.ModuleLicenceTest;

import java.sql.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The turnover forecast of a week: the customer's periodical invoice of the week is made in
 * memory only (no invoice stored); its rent line (the article's inventory in circulation times the
 * rent price) is booked under the customer's turnover group of the article, into a forecast header
 * of the week and a detail per customer and turnover group.
 */
class InvoiceGeneratorTurnoverForecastTest {

  @Test
  void forecastsRentOfWeekPerTurnoverGroup() throws Exception {
    // The row is deleted before the insert so plant 1 never holds the setting twice.
    // buildSystemSettingsList then reloads the settings from the table, so the run reads the new
    // value.
    exec("delete from SYSTEMSETTING where NAME = 'USETURNOVERGROUP' and PLANT_ID = 1");
    exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) values ('USETURNOVERGROUP', 1, 'Y', 'B', 'Y')");
    AppServer.getInstance().buildSystemSettingsList();
    exec("insert into CURRENCY (CURRENCY_ID, CODE, DECIMALS, EXCHANGERATE, INVOICEAMOUNTDECIMALS) values (9950, 'EUR', 2, 1, 2)");
    exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEBTOR_ID, ACTIVE, COUNTRY_ID, CURRENCY_ID) "
        + "values (9951, 9951, 'Rent customer', 9951, 'Y', 1, 9950)");
    exec("insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (9952, 'JACKET', 2)");
    // The article is on the customer's product list with billing method 2, active from January.
    exec("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, "
        + "BILLINGMETHOD, DATEACTIVE) values (9953, 9951, 9952, 1, 1, 2, ?)", Date.valueOf("2026-01-01"));
    exec("insert into PRICELISTPERCUSTOMER (PRIORITY, CUSTOMER_ID, DATEACTIVE, PRICETYPE) values (1, 9951, ?, 2)", Date.valueOf("2026-01-01"));
    // A customer price of 0.50 of price type 2 is set for product list entry 9953 (PARENT_ID),
    // starting in January.
    exec("insert into CUSTOMERPRICE (CUSTOMERPRICE_ID, PRICETYPE, PARENT_ID, CUSTOMER_ID, PRICE, STARTDATE) values (9954, 2, 9953, 9951, 0.5, ?)",
        Date.valueOf("2026-01-01"));
    exec("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID) values (9955, 9951)");
    exec("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID) values (9956, 9955)");
    exec("insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, "
        + "FINISHINGMETHOD_ID) values (9957, 9956, 9952, 1, 1)");
    // A rental quantity adjustment of 40 on the distribution point's article, dated June, puts 40
    // pieces in circulation before the week. At 0.50 the rent is 40 × 0.5 = 20.
    exec("insert into RENTALQTYADJUSTMENT (RENTALQTYADJUSTMENT_ID, PRODUCTLISTPERDISTRIBPOINT_ID, QUANTITY, ADJUSTMENTDATE) values (9958, 9957, 40, ?)",
        Date.valueOf("2026-06-01"));
    exec("insert into TURNOVERGROUP (TURNOVERGROUP_ID, CODE, ACTIVE) values (9959, 'RENT', 'Y')");
    // 100 percent of this customer's turnover on the article at business unit 1 goes to group
    // 9959, so that detail holds the full 20.
    exec("insert into CUSTOMERPRODUCTTOGDEF (CUSTOMERPRODUCTTOGDEF_ID, CUSTOMER_ID, PRODUCT_ID, TURNOVERGROUP_ID, BUSINESSUNIT_ID, PERCENTAGE) "
        + "values (9949, 9951, 9952, 9959, 1, 100)");

    InvoiceParametersForTurnoverDTO param = new InvoiceParametersForTurnoverDTO();
    param.setBusinessUnit(new BusinessUnit(1));
    // 2026-10-05 is the Monday of ISO week 41, the one week the run covers (from week 41 to week
    // 41).
    param.setForecastDate(Date.valueOf("2026-10-05"));
    param.setInvoiceDate(Date.valueOf("2026-10-05"));
    param.setYear(2026);
    param.setFromWeekNo(41);
    param.setToWeekNo(41);
    ServerTestSupport.remote(IInvGenMgr.class).generateInvoices(InvoiceGeneratorTurnoverForecast.class,
        List.of(new Customer(9951)), param);

    // The detail row is found by year, week, customer and turnover group through its header, and
    // must hold the whole rent of 20.
    assertEquals(20, number("select D.AMOUNT from TURNOVERFORECASTDETAIL D, TURNOVERFORECASTHEADER H "
        + "where H.TURNOVERFORECASTHEADER_ID = D.TURNOVERFORECASTHEADER_ID and H.YEARNUMBER = 2026 and H.WEEKNUMBER = 41 "
        + "and D.CUSTOMER_ID = 9951 and D.TURNOVERGROUP_ID = 9959"));
    assertEquals(20, number("select TOTALAMOUNT from TURNOVERFORECASTHEADER where YEARNUMBER = 2026 and WEEKNUMBER = 41 and INVOICEBUSINESSUNIT_ID = 1"));
    // No invoice header is written for the customer, because the forecast's invoice stays in
    // memory.
    assertEquals(0, number("select count(*) from INVOICEHEADER where DELTOCUSTOMER_LINK_ID = 9951"));
  }

  /**
   * Without invoice line type 9 an open wearer-inventory credit makes no loss-credit line, and the
   * rest of the customer's week (its rent) is forecast.
   */
  @Test
  void forecastsWeekWithoutLossCreditLineType() throws Exception {
    exec("delete from SYSTEMSETTING where NAME = 'USETURNOVERGROUP' and PLANT_ID = 1");
    exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) values ('USETURNOVERGROUP', 1, 'Y', 'B', 'Y')");
    AppServer.getInstance().buildSystemSettingsList();
    exec("insert into CURRENCY (CURRENCY_ID, CODE, DECIMALS, EXCHANGERATE, INVOICEAMOUNTDECIMALS) values (94100, 'EUR', 2, 1, 2)");
    exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEBTOR_ID, ACTIVE, COUNTRY_ID, CURRENCY_ID) "
        + "values (94101, 94101, 'No loss credits', 94101, 'Y', 1, 94100)");
    exec("insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (94102, 'COAT94102', 2)");
    exec("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, "
        + "BILLINGMETHOD, DATEACTIVE) values (94103, 94101, 94102, 1, 1, 2, ?)", Date.valueOf("2026-01-01"));
    exec("insert into PRICELISTPERCUSTOMER (PRIORITY, CUSTOMER_ID, DATEACTIVE, PRICETYPE) values (1, 94101, ?, 2)", Date.valueOf("2026-01-01"));
    exec("insert into CUSTOMERPRICE (CUSTOMERPRICE_ID, PRICETYPE, PARENT_ID, CUSTOMER_ID, PRICE, STARTDATE) values (94104, 2, 94103, 94101, 0.5, ?)",
        Date.valueOf("2026-01-01"));
    exec("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID) values (94105, 94101)");
    exec("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID) values (94106, 94105)");
    exec("insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, "
        + "FINISHINGMETHOD_ID) values (94107, 94106, 94102, 1, 1)");
    // This is the same 40 pieces at 0.50 as the first test, so the expected rent is again 20.
    exec("insert into RENTALQTYADJUSTMENT (RENTALQTYADJUSTMENT_ID, PRODUCTLISTPERDISTRIBPOINT_ID, QUANTITY, ADJUSTMENTDATE) values (94108, 94107, 40, ?)",
        Date.valueOf("2026-06-01"));
    exec("insert into TURNOVERGROUP (TURNOVERGROUP_ID, CODE, ACTIVE) values (94109, 'RENT', 'Y')");
    exec("insert into CUSTOMERPRODUCTTOGDEF (CUSTOMERPRODUCTTOGDEF_ID, CUSTOMER_ID, PRODUCT_ID, TURNOVERGROUP_ID, BUSINESSUNIT_ID, PERCENTAGE) "
        + "values (94110, 94101, 94102, 94109, 1, 100)");
    // A wearer at the distribution point holds the article through an employment and an inventory
    // row. The wearer has an open credit of 7.50 for one piece, returned 2026-10-20, before the
    // week.
    exec("insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER) values (94111, 94101, 94111)");
    exec("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER, DISTRIBUTIONPOINT_LINK_ID) values (94112, 94111, 1, 94106)");
    exec("insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID) values (94113, 94112, 94102, 1, 1)");
    exec("insert into WEARERINVENTORYCREDIT (WEARERINVENTORYCREDIT_ID, AMOUNT, QUANTITY, RETURNDATE, WEARERINVENTORY_ID) values (94114, 7.5, 1, ?, 94113)",
        Date.valueOf("2026-10-20"));

    InvoiceParametersForTurnoverDTO param = new InvoiceParametersForTurnoverDTO();
    param.setBusinessUnit(new BusinessUnit(1));
    // 2026-10-26 is the Monday of ISO week 44.
    param.setForecastDate(Date.valueOf("2026-10-26"));
    param.setInvoiceDate(Date.valueOf("2026-10-26"));
    param.setYear(2026);
    param.setFromWeekNo(44);
    param.setToWeekNo(44);
    ServerTestSupport.remote(IInvGenMgr.class).generateInvoices(InvoiceGeneratorTurnoverForecast.class, List.of(new Customer(94101)), param);

    // No invoice line type 9 is inserted in this test, so the credit yields no line, and the
    // detail holds only the rent of 40 × 0.5 = 20.
    assertEquals(20, number("select D.AMOUNT from TURNOVERFORECASTDETAIL D, TURNOVERFORECASTHEADER H where H.TURNOVERFORECASTHEADER_ID = "
        + "D.TURNOVERFORECASTHEADER_ID and H.YEARNUMBER = 2026 and H.WEEKNUMBER = 44 and D.CUSTOMER_ID = 94101 and D.TURNOVERGROUP_ID = 94109"));
  }

  /**
   * The periodical lines of a forecast week from the customer's own rows: the stock charges of its
   * status quos (23), the loss of a pool item (9, module LOSSFORPOOL and the customer's pool loss
   * charging), the open credit of a wearer inventory (9, negative) and the rent of its fixed number of
   * lockers (20), each booked under the turnover group of its line type.
   */
  @Test
  void forecastsPeriodicalChargesAndCredits() throws Exception {
    exec("delete from SYSTEMSETTING where NAME = 'USETURNOVERGROUP' and PLANT_ID = 1");
    exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) values ('USETURNOVERGROUP', 1, 'Y', 'B', 'Y')");
    AppServer.getInstance().buildSystemSettingsList();
    exec("insert into CURRENCY (CURRENCY_ID, CODE, DECIMALS, EXCHANGERATE, INVOICEAMOUNTDECIMALS) values (35500, 'EUR', 2, 1, 2)");
    exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEBTOR_ID, ACTIVE, COUNTRY_ID, CURRENCY_ID, DEFAULTBUSINESSUNIT_ID, CHARGELOSSFORPOOLITEMS) "
        + "values (35501, 35501, 'Periodical charges', 35501, 'Y', 1, 35500, 1, 1)");
    // Line types 9, 20 and 23 are each given their own turnover group 35530 + type, which gives
    // 35539, 35550 and 35553. These are the groups the detail query reads back.
    for (int type : new int[] { 9, 20, 23 }) {
      exec("insert into TURNOVERGROUP (TURNOVERGROUP_ID, CODE, ACTIVE) values (?, ?, 'Y')", 35530 + type, "TG" + type);
      exec("insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, FACTORYDESCRIPTION, TAXTYPE, INCLUDEINMINIMUMCALC, TURNOVERGROUP_ID) values (?, ?, 'Charge', 1, 1, ?)",
          type, type, 35530 + type);
    }
    // stock charges of two status quos: 4 + 2 pieces at 2.50
    exec("insert into STATUSQUOHEADER (STATUSQUOHEADER_ID, YEAR, WEEK, STATUSQUODATE, PROCESSBUSINESSUNIT_ID) values (35502, 2026, 40, ?, 1)", Date.valueOf("2026-10-02"));
    // The second status quo has no processing business unit. The uninvoiced charges of both status
    // quos, 4 and 2 pieces, are expected at 2.50 each: 6 × 2.5 = 15.00, read as 1500 for group
    // 35553.
    exec("insert into STATUSQUOHEADER (STATUSQUOHEADER_ID, YEAR, WEEK, STATUSQUODATE) values (35503, 2026, 41, ?)", Date.valueOf("2026-10-09"));
    exec("insert into SQSTOCKCHARGE (SQSTOCKCHARGE_ID, QUANTITY, STATUSQUOHEADER_ID, CUSTOMER_ID) values (35504, 4, 35502, 35501)");
    exec("insert into SQSTOCKCHARGE (SQSTOCKCHARGE_ID, QUANTITY, STATUSQUOHEADER_ID, CUSTOMER_ID) values (35505, 2, 35503, 35501)");
    // This charge is already invoiced (INVOICED 'Y'), so its 9 pieces stay out of the 15.00.
    exec("insert into SQSTOCKCHARGE (SQSTOCKCHARGE_ID, QUANTITY, STATUSQUOHEADER_ID, CUSTOMER_ID, INVOICED) values (35506, 9, 35503, 35501, 'Y')");
    exec("insert into CUSTOMERSTOCKCHARGEPRICE (CUSTOMERSTOCKCHARGEPRICE_ID, CUSTOMER_ID, PRICE, STARTDATE) values (35507, 35501, 2.5, ?)", Date.valueOf("2026-01-01"));
    // a pool item lost at the customer's cost centre (30), and a loss already invoiced (not again)
    exec("insert into COSTCENTER (COSTCENTER_ID, CUSTOMER_ID, CODE) values (35508, 35501, 'CC')");
    // LOSSSTATUS 0 marks an open loss of 30 at the customer's cost centre. The loss of 50 with
    // status 1 is expected to be left out.
    exec("insert into UNIQUEITEMLOSS (UNIQUEITEMLOSS_ID, LOSSDATE, COSTCENTER_ID, LOSSAMOUNT, LOSSSTATUS, PROCESSBUSINESSUNIT_ID) values (35509, ?, 35508, 30, 0, 1)",
        Date.valueOf("2026-10-05"));
    exec("insert into UNIQUEITEMLOSS (UNIQUEITEMLOSS_ID, LOSSDATE, COSTCENTER_ID, LOSSAMOUNT, LOSSSTATUS, PROCESSBUSINESSUNIT_ID) values (35510, ?, 35508, 50, 1, 1)",
        Date.valueOf("2026-09-05"));
    // a wearer inventory with an open credit of 7.50 (and one credited before)
    exec("insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (35511, 'COAT35511', 2)");
    exec("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID) values (35512, 35501)");
    exec("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, COSTCENTER_ID) values (35513, 35512, 35508)");
    exec("insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER) values (35514, 35501, 35514)");
    exec("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER, DISTRIBUTIONPOINT_LINK_ID) values (35515, 35514, 1, 35513)");
    exec("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE, PRICEFACTOR) values (35520, 'FM35520', 1)");
    exec("insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID) values (35516, 35515, 35511, 9100, 35520)");
    exec("insert into CUSTOMERPRODUCTTOGDEF (CUSTOMERPRODUCTTOGDEF_ID, CUSTOMER_ID, PRODUCT_ID, TURNOVERGROUP_ID, BUSINESSUNIT_ID, PERCENTAGE) "
        + "values (35521, 35501, 35511, 35539, 1, 100)");
    // The open credit of 7.50 is booked negative under type 9 together with the pool loss: 30 −
    // 7.50 = 22.50, read as 2250 for group 35539. The credit of 99 already marked CREDITED is left
    // out.
    exec("insert into WEARERINVENTORYCREDIT (WEARERINVENTORYCREDIT_ID, AMOUNT, QUANTITY, RETURNDATE, WEARERINVENTORY_ID) values (35517, 7.5, 1, ?, 35516)",
        Date.valueOf("2026-10-06"));
    exec("insert into WEARERINVENTORYCREDIT (WEARERINVENTORYCREDIT_ID, AMOUNT, QUANTITY, RETURNDATE, WEARERINVENTORY_ID, CREDITED) values (35518, 99, 1, ?, 35516, 'Y')",
        Date.valueOf("2026-09-06"));
    // 3 lockers rented at 1.50 a week
    exec("insert into CUSTOMERLOCKERMANAGEMENT (CUSTOMERLOCKERMANAGEMENT_ID, CHARGERENT, CHARGESERVICE, FIXEDNUMBERBANK) values (35501, 1, 0, 3)");
    exec("insert into CUSTOMERLOCKERPRICE (CUSTOMERLOCKERPRICE_ID, CUSTOMER_ID, PRICE, STARTDATE, PRICETYPE) values (35519, 35501, 1.5, ?, 1)", Date.valueOf("2026-01-01"));

    // The LOSSFORPOOL licence is granted for this run only. The finally block reruns the licence
    // check and deletes line types 9, 20 and 23, so later tests run without them whether the run
    // succeeds or throws.
    ModuleLicenceTest.grant(ModuleLicenceTest.licence("LOSSFORPOOL", null));
    try {
      InvoiceParametersForTurnoverDTO param = new InvoiceParametersForTurnoverDTO();
      param.setBusinessUnit(new BusinessUnit(1));
      // 2026-10-19 is the Monday of ISO week 43. It comes after both status quos (October 2 and
      // 9), the open loss (October 5) and the open credit (October 6).
      param.setForecastDate(Date.valueOf("2026-10-19"));
      param.setInvoiceDate(Date.valueOf("2026-10-19"));
      param.setYear(2026);
      param.setFromWeekNo(43);
      param.setToWeekNo(43);
      ServerTestSupport.remote(IInvGenMgr.class).generateInvoices(InvoiceGeneratorTurnoverForecast.class, List.of(new Customer(35501)), param);
    } finally {
      ServerMgr.getInstance().checkLicense();
      exec("delete from INVOICELINETYPE where INVOICELINETYPE_ID in (9, 20, 23)");
    }

    // Amounts are multiplied by 100 so that number compares whole cents: 1500 is 15.00, 2250 is
    // 22.50 and 450 is 4.50.
    String detail = "select D.AMOUNT * 100 from TURNOVERFORECASTDETAIL D, TURNOVERFORECASTHEADER H where H.TURNOVERFORECASTHEADER_ID = D.TURNOVERFORECASTHEADER_ID "
        + "and H.YEARNUMBER = 2026 and H.WEEKNUMBER = 43 and D.CUSTOMER_ID = 35501 and D.TURNOVERGROUP_ID = ?";
    assertEquals(1500, number(detail, 35553));
    assertEquals(2250, number(detail, 35539));
    assertEquals(450, number(detail, 35550));
  }

  /** With skip, a run over weeks that all have a forecast already leaves them as they are and ends normally. */
  @Test
  void skipKeepsWeeksAlreadyForecast() throws Exception {
    // A forecast header for week 30 at business unit 1 already exists, with a total of 7.
    exec("insert into TURNOVERFORECASTHEADER (TURNOVERFORECASTHEADER_ID, INVOICEBUSINESSUNIT_ID, FORECASTDATE, YEARNUMBER, WEEKNUMBER, TOTALAMOUNT) "
        + "values (95810, 1, ?, 2026, 30, 7)", Date.valueOf("2026-07-20"));
    exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEBTOR_ID, ACTIVE, COUNTRY_ID) values (95811, 95811, 'Forecast customer', 95811, 'Y', 1)");

    InvoiceParametersForTurnoverDTO param = new InvoiceParametersForTurnoverDTO();
    param.setBusinessUnit(new BusinessUnit(1));
    param.setForecastDate(Date.valueOf("2026-07-20"));
    param.setInvoiceDate(Date.valueOf("2026-07-20"));
    param.setYear(2026);
    param.setFromWeekNo(30);
    param.setToWeekNo(30);
    // With skip set, week 30 already has a forecast, so its header must keep the total of 7 rather
    // than be rebuilt. The run must also finish without throwing.
    param.setSkip(true);
    ServerTestSupport.remote(IInvGenMgr.class).generateInvoices(InvoiceGeneratorTurnoverForecast.class,
        List.of(new Customer(95811)), param);

    assertEquals(7, number("select TOTALAMOUNT from TURNOVERFORECASTHEADER where YEARNUMBER = 2026 and WEEKNUMBER = 30 and INVOICEBUSINESSUNIT_ID = 1"));
  }
}
