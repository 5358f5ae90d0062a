/*
 * Runs the SMG invoice export for plant process 1 against one invoice inserted for it. It checks
 * that a single zip reaches the export folder and that the invoice gets an export sequence. The
 * setup builds the chain the export reads: folder setting, business unit prefix, plant country and
 * its default currency, customer and invoice.
 */
package obvatia.bl.billing;

import static obvatia.ServerTestSupport.exec;
import static obvatia.ServerTestSupport.number;
import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.session.AppServer;
import obvatia.dal.applicationaccess.IPDPlantProcess;

import java.io.File;
import java.nio.file.Files;
import java.sql.Date;

import org.junit.jupiter.api.Test;

/**
 * The SMG export writes each finalised invoice of the plant's business units (rendered by the
 * report server) to EXPDIREXTINVOICE, zipped.
 */
class ProcessExportInvoicesSMGTest {

  @Test
  void exportsFinalisedInvoice() throws Exception {
    // A fresh temporary folder, so the zip count below sees only this run's output.
    File dir = Files.createTempDirectory("smg").toFile();
    exec("delete from SYSTEMSETTING where NAME = 'EXPDIREXTINVOICE' and PLANT_ID = 1");
    exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) values ('EXPDIREXTINVOICE', 1, ?, 'S', 'Y')", dir.getPath());
    // Rebuilt after the insert so the export reads the folder just stored.
    AppServer.getInstance().buildSystemSettingsList();
    exec("update BUSINESSUNIT set EXTINVOICESNUMBERPREFIX = 'SMG' where BUSINESSUNIT_ID = 1");
    exec("insert into CURRENCY (CURRENCY_ID, CODE, DECIMALS, EXCHANGERATE, INVOICEAMOUNTDECIMALS) values (9905, 'EUR', 2, 1, 2)");
    exec("insert into COUNTRY (COUNTRY_ID, CODE, DEFAULTCURRENCY_ID) values (9906, 'NL', 9905)");
    // Plant 1 gets country NL, whose default currency is EUR 9905, the same currency the invoice
    // carries.
    exec("update PLANT set COUNTRY_ID = 9906 where PLANT_ID = 1");
    exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEBTOR_ID, ACTIVE, COUNTRY_ID) values (9900, 9900, 'SMG customer', 9900, 'Y', 9906)");
    exec("insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, INVOICEDATE, STARTDATE, ENDDATE, DOCUMENTTYPE, INVOICETYPE, "
        + "DELTOCUSTOMER_LINK_ID, BILLTOCUSTOMER_LINK_ID, INVOICEBUSINESSUNIT_ID, STATUS_ID, CURRENCY_ID, PAYTHISAMOUNT) "
        + "values (9901, 77901, ?, ?, ?, 1, 1, 9900, 9900, 1, 7002, 9905, 25)",
        Date.valueOf("2026-12-01"), Date.valueOf("2026-12-01"), Date.valueOf("2026-12-01"));

    ServerTestSupport.inTransaction(() -> {
      PlantProcess plantProcess = new PlantProcess(1);
      ServerTestSupport.bean(IPDPlantProcess.class).load(plantProcess);
      ProcessExportInvoicesSMG export = ServerTestSupport.bean(ProcessExportInvoicesSMG.class);
      // initialize takes the loaded plant process and must come before exportInvoices; the load
      // and both calls run in one transaction.
      export.initialize(plantProcess);
      export.exportInvoices();
      return null;
    });

    String[] zips = dir.list((d, n) -> n.toUpperCase().endsWith(".ZIP"));
    assertEquals(1, zips.length);
    // A non-null SMGEXPORTSEQUENCE marks the invoice as exported.
    assertEquals(1, number("select count(*) from INVOICEHEADER where INVOICEHEADER_ID = 9901 and SMGEXPORTSEQUENCE is not null"));
  }
}
