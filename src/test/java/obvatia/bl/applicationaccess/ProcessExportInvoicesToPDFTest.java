/*
 * Points PDFEXPORTPATH at a new temp directory and seeds one final invoice for a new customer and
 * invoice frequency. It runs the export job, initialize then run, inside a plant session and a
 * plant-process transaction. It then checks the invoice's PDFEXPORTED flag and the PDF file on
 * disk.
 */
package obvatia.bl.applicationaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.PlantProcessTransaction;
import obvatia.ws.PayTaxTestSupport;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

/**
 * The PDF export has each final, not yet exported invoice of the plant rendered by the
 * report server into PDFEXPORTPATH, and marks it exported.
 */
class ProcessExportInvoicesToPDFTest {

	@Test
	void finalInvoiceIsExportedAsPdf() throws Exception {
		// A new temp directory on each run keeps files from earlier runs out of the count below.
		Path exportDir = Files.createTempDirectory("pdfinvoices");
		PayTaxTestSupport.settings("PDFEXPORTPATH", exportDir.toString());
		ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMER_LINK_ID, CUSTOMERNUMBER, NAME, LANGUAGE_ID) values (9601, 9601, 9601, 'PDF customer', 1)");
		ServerTestSupport.exec("insert into INVOICEFREQUENCY (INVOICEFREQUENCY_ID, FACTORYDESCRIPTION, INVOICEFREQUENCYNUMBER) values (9601, 'Monthly', 1)");
		// The status is looked up rather than hard-coded: the invoice takes the STATUS_ID whose
		// STATUSTYPE is 'IN' and whose CODE is '2'.
		ServerTestSupport.exec("insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, DOCUMENTTYPE, INVOICEBUSINESSUNIT_ID, INVOICEFREQUENCY_ID, DELTOCUSTOMER_LINK_ID, BILLTOCUSTOMER_LINK_ID, STATUS_ID)"
				+ " select 9601, 9601, 1, 1, 9601, 9601, 9601, STATUS_ID from STATUS where STATUSTYPE = 'IN' and CODE = '2'");

		PlantProcess plantProcess = new PlantProcess(9601);
		plantProcess.setPlant(new Plant(1));
		ProcessDefinition process = new ProcessDefinition(9601);
		process.setCode("EXPORTINVOICESTOPDF");
		process.setLogFileName("ExportInvoicesToPDF");
		plantProcess.setProcess(process);
		plantProcess.setLastRun(new Timestamp(System.currentTimeMillis()));

		ServerTestSupport.inPlantSession(() -> {
			ServerTestSupport.bean(PlantProcessTransaction.class).run(() -> {
				ProcessExportInvoicesToPDF job = ServerTestSupport.bean(ProcessExportInvoicesToPDF.class);
				job.initialize(plantProcess);
				job.run();
			});
			return null;
		});

		// PDFEXPORTED 1 is the mark the run sets on the invoice it exported.
		assertEquals(1, ServerTestSupport.number("select PDFEXPORTED from INVOICEHEADER where INVOICEHEADER_ID = 9601"));
		// Try-with-resources closes the stream from Files.walk, which holds directory handles open
		// until it is closed. Only .pdf files whose name contains 9601 are counted.
		try (var files = Files.walk(exportDir)) {
			// the other final invoices of plant 1 (other tests' rows) are exported beside it
			assertEquals(1, files.filter(f -> f.toString().endsWith(".pdf") && f.getFileName().toString().contains("9601")).count());
		}
	}
}
