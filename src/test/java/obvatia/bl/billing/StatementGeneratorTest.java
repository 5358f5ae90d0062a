package obvatia.bl.billing;

import static obvatia.ServerTestSupport.exec;
import static obvatia.ServerTestSupport.number;
import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.util.ProxyCallbackProgressListener;

import java.sql.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * BI7: the finance-charge run charges a debtor's open invoice that is overdue (transaction date plus
 * the debtor's finance-charge days before the cut-off) with a FINANCECHARGE row of its open amount.
 */
class StatementGeneratorTest {

  @Test
  void chargesOverdueOpenInvoice() throws Exception {
    exec("delete from SYSTEMSETTING where NAME = 'ARAGINGMETHOD' and PLANT_ID = 1");
    exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) values ('ARAGINGMETHOD', 1, '1', 'I', 'Y')");
    AppServer.getInstance().buildSystemSettingsList();
    exec("insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, DESCRIPTION, PLANT_ID) values (9941, 'FC', 'Finance', 1)");
    exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEBTOR_ID, ACTIVE, DEFAULTINVOICEBUSINESSUNIT_ID) values (9940, 9940, 'Late payer', 9940, 'Y', 9941)");
    exec("insert into CUSTOMERBILLINGINFO (CUSTOMERBILLINGINFO_ID, CUSTOMER_ID, FINANCECHARGEDAYS, FINANCECHARGEPUTON) values (9940, 9940, 30, 0)");
    exec("insert into ARTRANSACTION (ARTRANSACTION_ID, ARTRANSACTIONTYPE_ID, ARTRANSACTIONDATE, DEBITCREDIT, AMOUNT, ISOPEN_YN, CUSTOMER_LINK_ID, "
        + "BILLTOCUSTOMER_LINK_ID, DELTOCUSTOMER_LINK_ID, BUSINESSUNIT_ID, INVOICENUMBER) values (9942, 1, ?, 'D', 100, 'Y', 9940, 9940, 9940, 9941, 77942)",
        Date.valueOf("2026-10-01"));

    ServerTestSupport.inTransaction(() -> {
      ServerTestSupport.bean(StatementGenerator.class).generateFinanceChargesOnTrans(new ProxyCallbackProgressListener(null), Date.valueOf("2026-12-01"),
          List.of(new BusinessUnit(9941)));
      return null;
    });

    assertEquals(100, number("select AMOUNTDUE from FINANCECHARGE where CUSTOMER_LINK_ID = 9940 and CUTOFFDATE = ?", Date.valueOf("2026-12-01")));
  }
}
