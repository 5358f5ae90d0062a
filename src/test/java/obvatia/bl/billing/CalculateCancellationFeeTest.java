/*
 * Checks the cancellation fee that BillingMgr calculates for a standard delivery line that is
 * cancelled before its contract ends. Each test inserts a full chain of rows: customer,
 * department, distribution point, product-list entries with the contract periods, and the delivery
 * line dated 300 days back. It then calls the remote calculation for today and checks the single
 * returned ReportParam. The served and remaining periods are counted from today, so the figures
 * stay the same whatever day the tests run.
 */
package obvatia.bl.billing;

import static obvatia.ServerTestSupport.exec;
import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.session.AppServer;

import java.sql.Date;
import java.time.LocalDate;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

/**
 * The cancellation-fee calculation, as the client starts it through BillingMgr: the cancellation fee of a customer's standard delivery line, cancelled today after 300
 * serviced days of a 364-day contract: the 64 days left are charged at CANCELLATIONPERCENTAGE of
 * the rent of the fixed rent quantity (10 x 64/7 weeks x 5.00 x 50% = 228.57) and of the average
 * weekly wash (300 delivered in 300 days: 1 a week, 64/7 weeks rounded up to 10 x 0.80 x 50% = 4.00).
 */
class CalculateCancellationFeeTest {

  /**
   * Contract 364 days, served 300, so 64 days remain: that is 9 weeks and 1 day, while the 300
   * served days are 42 weeks and 6 days.
   */
  @Test
  void feeForRemainingContractPeriod() throws Exception {
    // The old setting row is removed first, so the insert cannot collide with a
    // CANCELLATIONPERCENTAGE row that already exists for plant 1.
    exec("delete from SYSTEMSETTING where NAME = 'CANCELLATIONPERCENTAGE' and PLANT_ID = 1");
    exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) values ('CANCELLATIONPERCENTAGE', 1, '50', 'I', 'Y')");
    // The settings list is rebuilt after the insert so that the calculation reads the 50 percent
    // just stored.
    AppServer.getInstance().buildSystemSettingsList();
    Date today = Date.valueOf(LocalDate.now());
    // Both the line and the customer's product list start on this date, which puts the served
    // period at exactly 300 days.
    Date active = Date.valueOf(LocalDate.now().minusDays(300));
    // The merge keeps business unit 0 whether or not an earlier test has already created it.
    exec("merge into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, PLANT_ID) key (BUSINESSUNIT_ID) values (0, 'BU0', 1)");
    exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEBTOR_ID, DEFAULTBUSINESSUNIT_ID, ACTIVE) values (8201, 8201, 'Clinic', 8201, 1, 'Y')");
    exec("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (8202, 8201, 1)");
    exec("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (8203, 8202, 1)");
    // a garment (type of merchandise 2) in size and finishing method of its own
    exec("insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (8204, 'P8204', 2)");
    exec("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (8205, 'S8205')");
    exec("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (8206, 'F8206')");
    // The product, size and finishing method must match those of the distribution-point entry and
    // the delivery line for the rows to belong together.
    exec("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE) "
        + "values (8207, 8201, 8204, 8205, 8206, ?)", active);
    exec("insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, "
        + "CONTRACTPERIOD, PROLONGATIONPERIOD, CANCELADVANCEPERIOD) values (8208, 8203, 8204, 8205, 8206, 364, 91, 28)");
    exec("insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, PRODUCTLISTPERDISTRIBPOINT_ID, PRODUCTLISTPERCUSTOMER_ID, DATEACTIVE, "
        + "FIXEDRENTQUANTITY, QTYFREEOFCHARGE) values (8209, 8208, 8207, ?, 10, 0)", active);
    // rent (price type 2) 5.00 and wash (1) 0.80 from the customer's general price list
    exec("insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, USAGE) values (8210, 'GPL82', 1)");
    exec("insert into PRICELISTPERCUSTOMER (CUSTOMER_ID, PRICETYPE, PRIORITY, GENERALPRICELIST_ID) values (8201, 2, 1, 8210)");
    exec("insert into PRICELISTPERCUSTOMER (CUSTOMER_ID, PRICETYPE, PRIORITY, GENERALPRICELIST_ID) values (8201, 1, 1, 8210)");
    // Both prices start with the line, so they are valid throughout the served period.
    exec("insert into GENERALPRICE (GENERALPRICE_ID, GENERALPRICELIST_ID, PRICETYPE, PRODUCT_ID, PRICE, STARTDATE) values (8211, 8210, 2, 8204, 5.0, ?)", active);
    exec("insert into GENERALPRICE (GENERALPRICE_ID, GENERALPRICELIST_ID, PRICETYPE, PRODUCT_ID, PRICE, STARTDATE) values (8212, 8210, 1, 8204, 0.8, ?)", active);
    // 300 pieces delivered since the line started
    exec("insert into PACKINGNOTE (PACKINGNOTE_ID, CUSTOMER_ID, DEPARTMENT_ID, DISTRIBUTIONPOINT_ID, DELIVERYDATE) values (8213, 8201, 8202, 8203, ?)",
        Date.valueOf(LocalDate.now().minusDays(10)));
    exec("insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DELIVEREDAMOUNT) "
        + "values (8214, 8213, 8204, 8205, 8206, 300)");

    // The first argument is today's time in milliseconds and 8201 is the customer; the other
    // arguments are passed as -1 and null.
    ArrayList<?> rows = ServerTestSupport.remote(IBillingMgr.class)
        .calculateCancellationFee(today.getTime(), 8201, -1, -1, -1, -1, null, null, null, null, null, null);

    assertEquals(1, rows.size());
    ReportParam fee = (ReportParam) rows.get(0);
    assertEquals(8209, fee.getNumberValue());
    // 300 served days = 42 x 7 + 6.
    assertEquals("42/6", fee.getStringValue1());
    // 64 remaining days = 9 x 7 + 1.
    assertEquals("9/1", fee.getStringValue2());
    assertEquals(10, fee.getNumber1Value());
    // 10 pieces x 64/7 weeks x 5.00 x 0.5 = 228.5714…, which the result gives as 228.57.
    assertEquals(228.57, fee.getNumber7Value(), 1e-9);
    assertEquals(1.0, fee.getNumber9Value(), 1e-9);
    // 64/7 = 9.14 weeks, rounded up to 10.
    assertEquals(10, fee.getNumber4Value());
    // 10 x 0.80 x 0.5 = 4.00.
    assertEquals(4.0, fee.getNumber8Value(), 1e-9);
  }

  /**
   * The contract period equals the days served, so nothing remains to be charged.
   */
  @Test
  void lineWhoseContractEndsOnTheCancellationDate() throws Exception {
    Date active = Date.valueOf(LocalDate.now().minusDays(300));
    exec("merge into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, PLANT_ID) key (BUSINESSUNIT_ID) values (0, 'BU0', 1)");
    exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEBTOR_ID, DEFAULTBUSINESSUNIT_ID, ACTIVE) values (95410, 95410, 'Ward', 95410, 1, 'Y')");
    exec("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (95411, 95410, 1)");
    exec("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (95412, 95411, 1)");
    exec("insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (95413, 'P95413', 2)");
    exec("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (95414, 'S95414')");
    exec("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (95415, 'F95415')");
    exec("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE) "
        + "values (95416, 95410, 95413, 95414, 95415, ?)", active);
    // a 300-day contract without prolongation, served in full today
    exec("insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, "
        + "CONTRACTPERIOD, PROLONGATIONPERIOD, CANCELADVANCEPERIOD) values (95417, 95412, 95413, 95414, 95415, 300, 0, 0)");
    exec("insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, PRODUCTLISTPERDISTRIBPOINT_ID, PRODUCTLISTPERCUSTOMER_ID, DATEACTIVE, "
        + "FIXEDRENTQUANTITY, QTYFREEOFCHARGE) values (95418, 95417, 95416, ?, 10, 0)", active);

    // The current time is used as the cancellation date, on the same day that the 300 days are
    // counted to.
    ArrayList<?> rows = ServerTestSupport.remote(IBillingMgr.class)
        .calculateCancellationFee(System.currentTimeMillis(), 95410, -1, -1, -1, -1, null, null, null, null, null, null);

    assertEquals(1, rows.size());
    ReportParam fee = (ReportParam) rows.get(0);
    // No weeks and no days remain.
    assertEquals("0/0", fee.getStringValue2());
    // With nothing remaining, the wash part of the fee is zero. This test inserts no prices or
    // deliveries.
    assertEquals(0.0, fee.getNumber8Value(), 1e-9);
  }
}
