/*
 * Seeds billing rows through exec, calls a billing delegate inside inTransaction, and checks
 * either the returned value or the stored column. It covers whether a weekly special charge is
 * billed already, whether a VertexBatchControl store writes its status, and whether
 * PlantInvoiceFrequency loads the one of two rows that matches its document type.
 */
package obvatia.dal.billing;

import static obvatia.ServerTestSupport.bean;
import static obvatia.ServerTestSupport.exec;
import static obvatia.ServerTestSupport.inTransaction;
import static obvatia.ServerTestSupport.number;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;

import org.junit.jupiter.api.Test;

import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.PlantInvoiceFrequency;
import obvatia.bl.billing.VertexBatchControl;
import obvatia.bl.plant.Plant;

/** Reads and writes of the billing delegates: a row is found by its whole key and a store binds its placeholders. */
class BillingDelegatesTest {

	@Test
	void weeklyChargeIsBilledAlreadyOnlyOnTheSameCustomersInvoices() throws Exception {
		// The same date serves as the line's transaction date and as both ends of the checked
		// range.
		Date today = new Date(System.currentTimeMillis());
		exec("insert into SPECIALCHARGE (SPECIALCHARGE_ID, CODE) values (97000, 'SC97000')");
		// Invoice 97000 belongs to customer link 97000; invoices 97001 and 97002 both belong to
		// link 97001. The charge line sits only on 97001.
		exec("insert into INVOICEHEADER (INVOICEHEADER_ID, DELTOCUSTOMER_LINK_ID) values (97000, 97000), (97001, 97001), (97002, 97001)");
		exec("insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, SPECIALCHARGE_ID, TRANSACTIONDATE) values (97000, 97001, 97000, ?)", today);
		IPDInvoiceLine pd = bean(IPDInvoiceLine.class);
		// For invoice 97000 the charge is not billed, because its line is on another customer's
		// invoice. For 97002 it is billed, because invoice 97001 has the same customer, although
		// 97002 has no line of its own.
		assertEquals(false, inTransaction(() -> pd.isWeeklySpecialChargeAlreadyBilled(97000, "SC97000", today, today)));
		assertEquals(true, inTransaction(() -> pd.isWeeklySpecialChargeAlreadyBilled(97002, "SC97000", today, today)));
	}

	@Test
	void vertexBatchControlIsStored() throws Exception {
		exec("insert into VERTEXBATCHCONTROL (BATCHID, BATCHSTATUS, PLANT_ID) values (97000, 1, 1)");
		VertexBatchControl vbc = new VertexBatchControl();
		vbc.setBatchID(97000);
		// Status 7 replaces the seeded 1, so reading 7 back shows the store bound the value and
		// wrote it.
		vbc.setBatchStatus(7);
		vbc.setPlantID(1);
		inTransaction(() -> { bean(IPDVertexBatchControl.class).store(vbc); return null; });
		assertEquals(7, number("select BATCHSTATUS from VERTEXBATCHCONTROL where BATCHID = 97000"));
	}

	@Test
	void plantInvoiceFrequencyLoadsTheRowOfItsDocumentType() throws Exception {
		// The two rows share plant and frequency and differ only in document type, with type 2 (22
		// periods) inserted first. Reading 11 shows the load picked the row of type 1.
		exec("insert into PLANTINVOICEFREQUENCY (PLANT_ID, INVOICEFREQUENCY_ID, DOCUMENTTYPE, KEEPHISTINVDATAPERIODS) values (97000, 97000, 2, 22), (97000, 97000, 1, 11)");
		PlantInvoiceFrequency pif = new PlantInvoiceFrequency();
		pif.setPlant(new Plant(97000));
		pif.setInvoiceFrequency(new InvoiceFrequency(97000));
		pif.setDocumentType(1);
		inTransaction(() -> { bean(IPDPlantInvoiceFrequency.class).loadInfo(pif); return null; });
		assertEquals(1, pif.getDocumentType());
		assertEquals(11, pif.getKeepHistInvDataPeriods());
	}
}
