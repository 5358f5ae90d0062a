/*
 * Drives runInvoiceScript through the remote billing manager for an invoice whose customer has one
 * linked database script. A script that answers writes its file, logs RESULT 0 and makes the call
 * return true. A script that fails makes the call return false and logs RESULT 1. Each test
 * inserts its own customer, invoice, script and link, and writes into a per-test JUnit temporary
 * folder.
 */
package obvatia.bl.billing;

import static obvatia.ServerTestSupport.exec;
import static obvatia.ServerTestSupport.number;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.ServerTestSupport;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Debtor;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Running the invoice database scripts, as the client starts it through BillingMgr: the invoice scripts of the invoice's customer
 * run for the invoice; a script's answer is written to &lt;prefix&gt;_&lt;invoice number&gt;.&lt;extension&gt; in
 * the folder the user chose, and each run is recorded in DATABASESCRIPTEXECUTION.
 */
class RunInvoiceDatabaseScriptsTest {

  @TempDir
  File dir;

  @Test
  void writesTheScriptsAnswerForTheInvoice() throws Exception {
    exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEBTOR_ID, ACTIVE) values (9421, 9421, 'Scripted', 9421, 'Y')");
    exec("insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, DOCUMENTTYPE, DELTOCUSTOMER_LINK_ID, BILLTOCUSTOMER_LINK_ID, PAYTHISAMOUNT)"
        + " values (9422, 94220, 1, 9421, 9421, 42)");
    // The script's one placeholder takes the invoice. The doubled quotes give the text literal
    // AMOUNT, so with PAYTHISAMOUNT 42 the answer contains AMOUNT 42.
    exec("insert into DATABASESCRIPT (DATABASESCRIPT_ID, CODE, DESCRIPTION, SCRIPT, FILENAMEPREFIX, FILENAMEEXTENSION) values (9423, 'INVAMOUNT', "
        + "'Invoice amount', 'select cast(''AMOUNT '' || PAYTHISAMOUNT as clob) from INVOICEHEADER where INVOICEHEADER_ID = ?', 'AMOUNT', 'txt')");
    // This link puts the script among the customer's scripts that run for the invoice.
    exec("insert into DATABASESCRIPTCUSTOMER (DATABASESCRIPTCUSTOMER_ID, DATABASESCRIPT_ID, CUSTOMER_ID) values (9424, 9423, 9421)");
    InvoiceHeader invoice = new InvoiceHeader(9422);
    // Invoice number 94220 differs from ID 9422, so the expected file name shows the name is built
    // from the number: AMOUNT + _ + 94220 + . + txt.
    invoice.setInvoiceNumber(94220);
    invoice.setCustomer(new Customer(9421));
    Debtor debtor = new Debtor(9421);
    debtor.setNumber(9421);
    invoice.setDebtor(debtor);

    assertTrue(ServerTestSupport.remote(IBillingMgr.class).runInvoiceScript(null, invoice, "EN", "ref 1", "amount", dir.getPath(), File.separatorChar));

    assertTrue(Files.readString(new File(dir, "AMOUNT_94220.txt").toPath()).contains("AMOUNT 42"));
    // RESULT 0 records the successful run for this invoice and script.
    assertEquals(0, number("select RESULT from DATABASESCRIPTEXECUTION where INVOICEHEADER_ID = 9422 and DATABASESCRIPT_ID = 9423"));
  }

  @Test
  void aFailingScriptIsReportedAsFailed() throws Exception {
    exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEBTOR_ID, ACTIVE) values (95401, 95401, 'Scripted', 95401, 'Y')");
    exec("insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, DOCUMENTTYPE, DELTOCUSTOMER_LINK_ID, BILLTOCUSTOMER_LINK_ID, PAYTHISAMOUNT)"
        + " values (95402, 95402, 1, 95401, 95401, 42)");
    // Selecting from a table that does not exist makes the script fail when it runs.
    exec("insert into DATABASESCRIPT (DATABASESCRIPT_ID, CODE, DESCRIPTION, SCRIPT, FILENAMEPREFIX, FILENAMEEXTENSION) values (95403, 'NOTABLE', "
        + "'Missing table', 'select cast(AMOUNT as clob) from NOSUCHTABLE where ID = ?', 'NOTABLE', 'txt')");
    exec("insert into DATABASESCRIPTCUSTOMER (DATABASESCRIPTCUSTOMER_ID, DATABASESCRIPT_ID, CUSTOMER_ID) values (95404, 95403, 95401)");
    InvoiceHeader invoice = new InvoiceHeader(95402);
    invoice.setInvoiceNumber(95402);
    invoice.setCustomer(new Customer(95401));

    assertFalse(ServerTestSupport.remote(IBillingMgr.class).runInvoiceScript(null, invoice, "EN", "ref 2", "none", dir.getPath(), File.separatorChar));

    // The failed run is still recorded, with RESULT 1.
    assertEquals(1, number("select RESULT from DATABASESCRIPTEXECUTION where INVOICEHEADER_ID = 95402 and DATABASESCRIPT_ID = 95403"));
  }
}
