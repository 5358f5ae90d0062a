/*
 * The first test sets plant 1 settings through the setting helper and rebuilds the server's
 * settings list. It seeds a currency, country, bank, customer, invoice and AR transaction, then
 * runs the Fibu, revenue and Exact exports one after another into one temporary directory. The
 * second test creates its own plant, logs in a transparent user at that plant's workstation, and
 * uses that session for two Exact exports, with EXPORTVAT off and then on. Files are read as
 * ISO-8859-1.
 */
package obvatia.bl.billing;

import static obvatia.ServerTestSupport.exec;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.ServerTestSupport;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.IAppServer;
import obvatia.dal.billing.IPDARTransaction;

import java.io.File;
import java.nio.file.Files;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The bookkeeping export, as the client starts it through BillingMgr: exporting an invoice's AR transaction to the
 * bookkeeping (Fibu format) writes its line to the export file in FINEXPORTDIRECTORY; exporting the
 * revenue invoice writes its invoice line with the code of the transaction's business unit; the Exact
 * format names the transaction's customer by its number and name. Exact as a session's first export
 * writes the journal of its plant's country; with EXPORTVAT off a header carries the amount of the
 * non-VAT lines for a taxable customer and 0 for another, with EXPORTVAT on the transaction's amount.
 */
class BookkeepingSystemTest {

  /**
   * The helper deletes before inserting so plant 1 keeps one row per name. The tests call
   * buildSystemSettingsList after the helper so the server's cached list sees the new values.
   */
  private static void setting(String name, String value, String type) throws Exception {
    exec("delete from SYSTEMSETTING where NAME = ? and PLANT_ID = 1", name);
    exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) values (?, 1, ?, ?, 'Y')", name, value, type);
  }

  @Test
  void exportsInvoiceTransactionToFibu() throws Exception {
    File dir = Files.createTempDirectory("fibu").toFile();
    // The directory is stored with a trailing separator.
    setting("FINEXPORTDIRECTORY", dir.getPath() + File.separator, "S");
    setting("FINEXPORTFILENAME", "fibu.csv", "S");
    setting("FINEXPACCFILENAME", "fibuacc.csv", "S");
    setting("FINEXPCLIENTFILENAME", "fibuclient.csv", "S");
    // The suffix setting is typed 'I'; the other names are strings.
    setting("FINEXPORTFILENAMESUFFIX", "0", "I");
    AppServer.getInstance().buildSystemSettingsList();
    exec("insert into CURRENCY (CURRENCY_ID, CODE, DECIMALS, EXCHANGERATE, INVOICEAMOUNTDECIMALS) values (9995, 'EUR', 2, 1, 2)");
    exec("insert into COUNTRY (COUNTRY_ID, DEFAULTCURRENCY_ID) values (9996, 9995)");
    // Plant 1 is moved to country 9996, whose default currency is 9995, with 2 decimals.
    exec("update PLANT set COUNTRY_ID = 9996 where PLANT_ID = 1");
    exec("insert into ADDRESS (ADDRESS_ID, STREET, CITY) values (9997, 'Bank street', 'Ghent')");
    // The country gets a default laundry bank account.
    exec("insert into BANKINSTITUTION (BANKINSTITUTION_ID, ADDRESS_ID, COUNTRY_ID, DESCRIPTION, LAUNDRYBANKACCOUNT, LAUNDRYBANK, DEFAULTLAUNDRYBANK) "
        + "values (9998, 9997, 9996, 'Laundry bank', '123456', 1, 'Y')");
    exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEBTOR_ID, ACTIVE, CURRENCY_ID, COUNTRY_ID, DEFAULTBUSINESSUNIT_ID) values (9990, 9990, 'Booked', 9990, 'Y', 9995, 9996, 1)");
    exec("insert into PAYMENTTERMS (PAYMENTTERMS_ID, CODE, NETPAYMENTDAYS) values (9994, '30D', 30)");
    // The customer's billing info links it to 30-day payment terms.
    exec("insert into CUSTOMERBILLINGINFO (CUSTOMERBILLINGINFO_ID, CUSTOMER_ID, PAYMENTTERMS_ID) values (9990, 9990, 9994)");
    // The invoice 77991 is dated 2026-12-01 for 25, billed and delivered to customer 9990.
    exec("insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, INVOICEDATE, STARTDATE, ENDDATE, DOCUMENTTYPE, INVOICETYPE, "
        + "DELTOCUSTOMER_LINK_ID, BILLTOCUSTOMER_LINK_ID, INVOICEBUSINESSUNIT_ID, STATUS_ID, CURRENCY_ID, PAYTHISAMOUNT) "
        + "values (9991, 77991, ?, ?, ?, 1, 1, 9990, 9990, 1, 7002, 9995, 25)",
        Date.valueOf("2026-12-01"), Date.valueOf("2026-12-01"), Date.valueOf("2026-12-01"));
    // The open debit transaction of 25 carries invoice number 77991, which the Fibu file is
    // checked for.
    exec("insert into ARTRANSACTION (ARTRANSACTION_ID, ARTRANSACTIONTYPE_ID, ARTRANSACTIONDATE, DEBITCREDIT, AMOUNT, ISOPEN_YN, CUSTOMER_LINK_ID, "
        + "BILLTOCUSTOMER_LINK_ID, DELTOCUSTOMER_LINK_ID, BUSINESSUNIT_ID, CURRENCY_ID, INVOICEHEADER_ID, INVOICENUMBER) "
        + "values (9999, 1, ?, 'D', 25, 'Y', 9990, 9990, 9990, 1, 9995, 9991, 77991)", Date.valueOf("2026-12-01"));

    // the AR transaction as the client has it
    ARTransaction at = ServerTestSupport.inTransaction(() -> {
      // The transaction is loaded through the IPDARTransaction bean inside a transaction, so the
      // export gets a filled object; the Exact call later passes only new ARTransaction(9999).
      ARTransaction loaded = new ARTransaction(9999);
      ServerTestSupport.bean(IPDARTransaction.class).load(loaded);
      return loaded;
    });
    // The call passes a null callback, the list, 12 and 0 as given.
    ServerTestSupport.remote(IBillingMgr.class).exportTransactionsFibu(null, new ArrayList<>(List.of(at)), 12, 0);

    // The prefix "fibu." excludes fibuacc.csv and fibuclient.csv, so exactly one file must match.
    File[] files = dir.listFiles((d, n) -> n.startsWith("fibu."));
    assertEquals(1, files.length);
    String text = Files.readString(files[0].toPath(), java.nio.charset.StandardCharsets.ISO_8859_1);
    assertTrue(text.contains("77991"), text);

    // the revenue invoice file: its invoice line (IH) starts with the business unit's code
    setting("FINEXPREVENUEFILENAME", "revenue.csv", "S");
    AppServer.getInstance().buildSystemSettingsList();
    // Invoice 9991 is passed as a bare header together with an empty second list.
    ServerTestSupport.remote(IBillingMgr.class).exportRevenueInvoices(null, new ArrayList<>(List.of(new InvoiceHeader(9991))), new ArrayList<>());

    File[] revenue = dir.listFiles((d, n) -> n.startsWith("revenue"));
    assertEquals(1, revenue.length);
    String revenueText = Files.readString(revenue[0].toPath(), java.nio.charset.StandardCharsets.ISO_8859_1);
    assertTrue(revenueText.contains("IH;BU1;"), revenueText);

    // the Exact file: the header line describes the transaction by its customer's number and name, to the debtor's number
    setting("FINEXPORTFILENAME", "exact.csv", "S");
    // Renaming FINEXPORTFILENAME sends the Exact export to exact.csv, apart from the earlier
    // fibu.csv.
    AppServer.getInstance().buildSystemSettingsList();
    ServerTestSupport.remote(IBillingMgr.class).exportTransactionsExact(null, new ArrayList<>(List.of(new ARTransaction(9999))), 12, 0);

    String exact = Files.readString(new File(dir, "exact.csv").toPath(), java.nio.charset.StandardCharsets.ISO_8859_1);
    // The customer number 9990 is padded to six characters ("  9990"), then followed by the name;
    // the debtor number 9990 is quoted on its own.
    assertTrue(exact.contains("\"  9990 Booked\",") && exact.contains(",\"9990\","), exact);
  }

  @Test
  void exportsExactAsFirstExportOfASessionWithAndWithoutVat() throws Exception {
    File dir = Files.createTempDirectory("exact").toFile();
    // a plant in its own country (journal J38), with a business unit and workstation for the session
    exec("insert into CURRENCY (CURRENCY_ID, CODE, DECIMALS, EXCHANGERATE, INVOICEAMOUNTDECIMALS) values (38100, 'E38', 2, 1, 2)");
    // The country's journal code J38 is expected in the Exact header.
    exec("insert into COUNTRY (COUNTRY_ID, CODE, DEFAULTCURRENCY_ID, JOURNALCODE) values (38101, 'C38', 38100, 'J38')");
    exec("insert into PLANT (PLANT_ID, CODE, NAME, COUNTRY_ID, LANGUAGE_ID, ACTIVE) values (38102, 'P381', 'Exact plant', 38101, 1, 'Y')");
    exec("insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, PLANT_ID, ACTIVE) values (38103, 'BU381', 38102, 'Y')");
    exec("insert into WORKSTATION (WORKSTATION_ID, CODE, PLANT_ID, BUSINESSUNIT_ID) values (38104, 'WS381', 38102, 38103)");
    // Customer 38105 is taxable and 38106 is not; each customer's number and debtor equal its ID.
    for (String[] c : new String[][] { { "38105", "Y" }, { "38106", "N" } }) {
      exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEBTOR_ID, ACTIVE, CURRENCY_ID, TAXABLE) values (?, ?, 'Exact', ?, 'Y', 38100, ?)",
          c[0], c[0], c[0], c[1]);
    }
    exec("insert into LEDGERACCOUNTS (LEDGERACCOUNTS_ID, ACCOUNTNUMBER, DESCRIPTION, ACTIVE) values (38107, 8000, 'Rent', 'Y')");
    // Transaction 38108 belongs to customer 38105 and 38109 to 38106 (at - 3). Each has an amount
    // of 121 but a single ledger line of 100, with ID at + 2.
    for (long at : new long[] { 38108, 38109 }) {
      exec("insert into ARTRANSACTION (ARTRANSACTION_ID, ARTRANSACTIONTYPE_ID, ARTRANSACTIONDATE, DEBITCREDIT, AMOUNT, ISOPEN_YN, CUSTOMER_LINK_ID, "
          + "BILLTOCUSTOMER_LINK_ID, DELTOCUSTOMER_LINK_ID, BUSINESSUNIT_ID, CURRENCY_ID, INVOICENUMBER) values (?, 1, ?, 'D', 121, 'Y', ?, ?, ?, 38103, 38100, ?)",
          at, Date.valueOf("2026-12-01"), at - 3, at - 3, at - 3, at);
      exec("insert into ARTRANSLEDGERACCOUNTS (ARTRANSLEDGERACCOUNTS_ID, AMOUNT, ARTRANSACTION_ID, BUSINESSUNIT_ID, LEDGERACCOUNT_ID) values (?, 100, ?, 38103, 38107)",
          at + 2, at);
    }
    // These settings are inserted directly because the helper writes only to plant 1.
    exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) values ('FINEXPORTDIRECTORY', 38102, ?, 'S', 'Y')", dir.getPath() + File.separator);
    exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) values ('FINEXPORTFILENAME', 38102, 'exact.csv', 'S', 'Y')");
    exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) values ('EXPORTVAT', 38102, 'N', 'B', 'Y')");
    AppServer.getInstance().buildSystemSettingsList();
    // Workstation WS381 belongs to plant 38102, so the session and the IBillingMgr proxy built
    // from it use that plant's settings.
    String session = ServerTestSupport.remoteWithoutSession(IAppServer.class).loginTransparentUser("ABSADM", "ABSADM", "WS381", "127.0.0.38", false)
        .getSessionUUID();
    IBillingMgr billing = ServerTestSupport.remote(IBillingMgr.class, session);

    billing.exportTransactionsExact(null, new ArrayList<>(List.of(new ARTransaction(38108), new ARTransaction(38109))), 12, 0);

    List<String> lines = Files.readAllLines(new File(dir, "exact.csv").toPath(), java.nio.charset.StandardCharsets.ISO_8859_1);
    // The first line is the header for 38108, from taxable customer 38105; with EXPORTVAT off it
    // shows 100.00, the ledger-line amount, not 121.
    assertTrue(lines.get(0).startsWith("0,\"V\",\"J38\",\"12\",\"26\",\"38108\",") && lines.get(0).contains(",100.00,"), String.join("\n", lines));
    // The third line is the header for 38109, from non-taxable customer 38106, and shows 0.00.
    assertTrue(lines.get(2).startsWith("0,") && lines.get(2).contains(",0.00,"), String.join("\n", lines));
    // After the export, 38109 has EXPORTSTATUS 2.
    assertEquals(2, ServerTestSupport.number("select EXPORTSTATUS from ARTRANSACTION where ARTRANSACTION_ID = 38109"));

    exec("update SYSTEMSETTING set VALUE = 'Y' where NAME = 'EXPORTVAT' and PLANT_ID = 38102");
    // The second export writes to a new file, so the first file's lines stay as they are.
    exec("update SYSTEMSETTING set VALUE = 'exactvat.csv' where NAME = 'FINEXPORTFILENAME' and PLANT_ID = 38102");
    AppServer.getInstance().buildSystemSettingsList();
    // Transaction 38109 is exported again although its EXPORTSTATUS is already 2.
    billing.exportTransactionsExact(null, new ArrayList<>(List.of(new ARTransaction(38109))), 12, 0);

    String vat = Files.readAllLines(new File(dir, "exactvat.csv").toPath(), java.nio.charset.StandardCharsets.ISO_8859_1).get(0);
    // With EXPORTVAT on, the header carries 121.00, the transaction's full amount.
    assertTrue(vat.startsWith("0,\"V\",\"J38\",") && vat.contains(",121.00,"), vat);
  }
}
