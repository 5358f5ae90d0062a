package obvatia.bl.billing;

import static obvatia.ServerTestSupport.exec;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.ServerTestSupport;
import obvatia.bl.session.AppServer;
import obvatia.dal.billing.IPDARTransaction;

import java.io.File;
import java.nio.file.Files;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * BI11, as the client starts it through BillingMgr: exporting an invoice's AR transaction to the
 * bookkeeping (Fibu format) writes its line to the export file in FINEXPORTDIRECTORY; exporting the
 * revenue invoice writes its invoice line with the code of the transaction's business unit; the Exact
 * format names the transaction's customer by its number and name.
 */
class BookkeepingSystemTest {

  private static void setting(String name, String value, String type) throws Exception {
    exec("delete from SYSTEMSETTING where NAME = ? and PLANT_ID = 1", name);
    exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) values (?, 1, ?, ?, 'Y')", name, value, type);
  }

  @Test
  void exportsInvoiceTransactionToFibu() throws Exception {
    File dir = Files.createTempDirectory("fibu").toFile();
    setting("FINEXPORTDIRECTORY", dir.getPath() + File.separator, "S");
    setting("FINEXPORTFILENAME", "fibu.csv", "S");
    setting("FINEXPACCFILENAME", "fibuacc.csv", "S");
    setting("FINEXPCLIENTFILENAME", "fibuclient.csv", "S");
    setting("FINEXPORTFILENAMESUFFIX", "0", "I");
    AppServer.getInstance().buildSystemSettingsList();
    exec("insert into CURRENCY (CURRENCY_ID, CODE, DECIMALS, EXCHANGERATE, INVOICEAMOUNTDECIMALS) values (9995, 'EUR', 2, 1, 2)");
    exec("insert into COUNTRY (COUNTRY_ID, DEFAULTCURRENCY_ID) values (9996, 9995)");
    exec("update PLANT set COUNTRY_ID = 9996 where PLANT_ID = 1");
    exec("insert into ADDRESS (ADDRESS_ID, STREET, CITY) values (9997, 'Bank street', 'Ghent')");
    exec("insert into BANKINSTITUTION (BANKINSTITUTION_ID, ADDRESS_ID, COUNTRY_ID, DESCRIPTION, LAUNDRYBANKACCOUNT, LAUNDRYBANK, DEFAULTLAUNDRYBANK) "
        + "values (9998, 9997, 9996, 'Laundry bank', '123456', 1, 'Y')");
    exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEBTOR_ID, ACTIVE, CURRENCY_ID, COUNTRY_ID, DEFAULTBUSINESSUNIT_ID) values (9990, 9990, 'Booked', 9990, 'Y', 9995, 9996, 1)");
    exec("insert into PAYMENTTERMS (PAYMENTTERMS_ID, CODE, NETPAYMENTDAYS) values (9994, '30D', 30)");
    exec("insert into CUSTOMERBILLINGINFO (CUSTOMERBILLINGINFO_ID, CUSTOMER_ID, PAYMENTTERMS_ID) values (9990, 9990, 9994)");
    exec("insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, INVOICEDATE, STARTDATE, ENDDATE, DOCUMENTTYPE, INVOICETYPE, "
        + "DELTOCUSTOMER_LINK_ID, BILLTOCUSTOMER_LINK_ID, INVOICEBUSINESSUNIT_ID, STATUS_ID, CURRENCY_ID, PAYTHISAMOUNT) "
        + "values (9991, 77991, ?, ?, ?, 1, 1, 9990, 9990, 1, 7002, 9995, 25)",
        Date.valueOf("2026-12-01"), Date.valueOf("2026-12-01"), Date.valueOf("2026-12-01"));
    exec("insert into ARTRANSACTION (ARTRANSACTION_ID, ARTRANSACTIONTYPE_ID, ARTRANSACTIONDATE, DEBITCREDIT, AMOUNT, ISOPEN_YN, CUSTOMER_LINK_ID, "
        + "BILLTOCUSTOMER_LINK_ID, DELTOCUSTOMER_LINK_ID, BUSINESSUNIT_ID, CURRENCY_ID, INVOICEHEADER_ID, INVOICENUMBER) "
        + "values (9999, 1, ?, 'D', 25, 'Y', 9990, 9990, 9990, 1, 9995, 9991, 77991)", Date.valueOf("2026-12-01"));

    // the AR transaction as the client has it
    ARTransaction at = ServerTestSupport.inTransaction(() -> {
      ARTransaction loaded = new ARTransaction(9999);
      ServerTestSupport.bean(IPDARTransaction.class).load(loaded);
      return loaded;
    });
    ServerTestSupport.remote(IBillingMgr.class).exportTransactionsFibu(null, new ArrayList<>(List.of(at)), 12, 0);

    File[] files = dir.listFiles((d, n) -> n.startsWith("fibu."));
    assertEquals(1, files.length);
    String text = Files.readString(files[0].toPath(), java.nio.charset.StandardCharsets.ISO_8859_1);
    assertTrue(text.contains("77991"), text);

    // the revenue invoice file: its invoice line (IH) starts with the business unit's code
    setting("FINEXPREVENUEFILENAME", "revenue.csv", "S");
    AppServer.getInstance().buildSystemSettingsList();
    ServerTestSupport.remote(IBillingMgr.class).exportRevenueInvoices(null, new ArrayList<>(List.of(new InvoiceHeader(9991))), new ArrayList<>());

    File[] revenue = dir.listFiles((d, n) -> n.startsWith("revenue"));
    assertEquals(1, revenue.length);
    String revenueText = Files.readString(revenue[0].toPath(), java.nio.charset.StandardCharsets.ISO_8859_1);
    assertTrue(revenueText.contains("IH;BU1;"), revenueText);

    // the Exact file: the header line describes the transaction by its customer's number and name, to the debtor's number
    setting("FINEXPORTFILENAME", "exact.csv", "S");
    AppServer.getInstance().buildSystemSettingsList();
    ServerTestSupport.remote(IBillingMgr.class).exportTransactionsExact(null, new ArrayList<>(List.of(new ARTransaction(9999))), 12, 0);

    String exact = Files.readString(new File(dir, "exact.csv").toPath(), java.nio.charset.StandardCharsets.ISO_8859_1);
    assertTrue(exact.contains("\"  9990 Booked\",") && exact.contains(",\"9990\","), exact);
  }
}
