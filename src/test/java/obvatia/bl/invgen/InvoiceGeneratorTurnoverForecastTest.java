package obvatia.bl.invgen;

import static obvatia.ServerTestSupport.exec;
import static obvatia.ServerTestSupport.number;
import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;

import java.sql.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * IG8: the turnover forecast of a week: the customer's periodical invoice of the week is made in
 * memory only (no invoice stored); its rent line (the article's inventory in circulation times the
 * rent price) is booked under the customer's turnover group of the article, into a forecast header
 * of the week and a detail per customer and turnover group.
 */
class InvoiceGeneratorTurnoverForecastTest {

  @Test
  void forecastsRentOfWeekPerTurnoverGroup() throws Exception {
    exec("delete from SYSTEMSETTING where NAME = 'USETURNOVERGROUP' and PLANT_ID = 1");
    exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) values ('USETURNOVERGROUP', 1, 'Y', 'B', 'Y')");
    AppServer.getInstance().buildSystemSettingsList();
    exec("insert into CURRENCY (CURRENCY_ID, CODE, DECIMALS, EXCHANGERATE, INVOICEAMOUNTDECIMALS) values (9950, 'EUR', 2, 1, 2)");
    exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEBTOR_ID, ACTIVE, COUNTRY_ID, CURRENCY_ID) "
        + "values (9951, 9951, 'Rent customer', 9951, 'Y', 1, 9950)");
    exec("insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (9952, 'JACKET', 2)");
    exec("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, "
        + "BILLINGMETHOD, DATEACTIVE) values (9953, 9951, 9952, 1, 1, 2, ?)", Date.valueOf("2026-01-01"));
    exec("insert into PRICELISTPERCUSTOMER (PRIORITY, CUSTOMER_ID, DATEACTIVE, PRICETYPE) values (1, 9951, ?, 2)", Date.valueOf("2026-01-01"));
    exec("insert into CUSTOMERPRICE (CUSTOMERPRICE_ID, PRICETYPE, PARENT_ID, CUSTOMER_ID, PRICE, STARTDATE) values (9954, 2, 9953, 9951, 0.5, ?)",
        Date.valueOf("2026-01-01"));
    exec("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID) values (9955, 9951)");
    exec("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID) values (9956, 9955)");
    exec("insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, "
        + "FINISHINGMETHOD_ID) values (9957, 9956, 9952, 1, 1)");
    exec("insert into RENTALQTYADJUSTMENT (RENTALQTYADJUSTMENT_ID, PRODUCTLISTPERDISTRIBPOINT_ID, QUANTITY, ADJUSTMENTDATE) values (9958, 9957, 40, ?)",
        Date.valueOf("2026-06-01"));
    exec("insert into TURNOVERGROUP (TURNOVERGROUP_ID, CODE, ACTIVE) values (9959, 'RENT', 'Y')");
    exec("insert into CUSTOMERPRODUCTTOGDEF (CUSTOMERPRODUCTTOGDEF_ID, CUSTOMER_ID, PRODUCT_ID, TURNOVERGROUP_ID, BUSINESSUNIT_ID, PERCENTAGE) "
        + "values (9949, 9951, 9952, 9959, 1, 100)");

    InvoiceParametersForTurnoverDTO param = new InvoiceParametersForTurnoverDTO();
    param.setBusinessUnit(new BusinessUnit(1));
    param.setForecastDate(Date.valueOf("2026-10-05"));
    param.setInvoiceDate(Date.valueOf("2026-10-05"));
    param.setYear(2026);
    param.setFromWeekNo(41);
    param.setToWeekNo(41);
    ServerTestSupport.remote(IInvGenMgr.class).generateInvoices(InvoiceGeneratorTurnoverForecast.class,
        List.of(new Customer(9951)), param);

    assertEquals(20, number("select D.AMOUNT from TURNOVERFORECASTDETAIL D, TURNOVERFORECASTHEADER H "
        + "where H.TURNOVERFORECASTHEADER_ID = D.TURNOVERFORECASTHEADER_ID and H.YEARNUMBER = 2026 and H.WEEKNUMBER = 41 "
        + "and D.CUSTOMER_ID = 9951 and D.TURNOVERGROUP_ID = 9959"));
    assertEquals(20, number("select TOTALAMOUNT from TURNOVERFORECASTHEADER where YEARNUMBER = 2026 and WEEKNUMBER = 41 and INVOICEBUSINESSUNIT_ID = 1"));
    assertEquals(0, number("select count(*) from INVOICEHEADER where DELTOCUSTOMER_LINK_ID = 9951"));
  }
}
