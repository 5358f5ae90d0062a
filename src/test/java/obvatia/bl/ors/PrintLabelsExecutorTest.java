package obvatia.bl.ors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import obvatia.ServerTestSupport;

/**
 * OR2: approving a sterilisation charge (not clean room) scans each pack of the run as approved
 * (OR 30, transaction 630, in sterile stock, with the charge number), stamps the producing business
 * unit on the packs and sets the run approved (status 4) by the employee.
 */
class PrintLabelsExecutorTest {

	@Test
	void approvedChargeScansThePacksAndClosesTheRun() throws Exception {
		ServerTestSupport.start();
		ServerTestSupport.exec("insert into STERILIZATIONRUN (STERILIZATIONRUN_ID, CHARGENUMBER, STATUS) values (9651, 'CH-51', 1)");
		ServerTestSupport.exec("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, STATUS_ID, STAY_ID, POOLITEM) values (9651, 'OR9651', 6005, 6001, 3)");
		ServerTestSupport.exec("insert into UNIQUEORPACK (UNIQUEITEM_ID) values (9651)");
		ServerTestSupport.exec("insert into UNIQUEORPACKSTERILE (UNIQUEITEM_ID, STERILIZATIONRUN_ID) values (9651, 9651)");

		// the client's session (ABSADM on WS1) works in business unit 1
		Object labels = ServerTestSupport.remote(IOrsMgr.class).approveCharge(9651, "CH-51", 5, false, 77);

		assertNull(labels);
		assertEquals(1, ServerTestSupport.number("select count(*) from SCAN where UNIQUEITEMLINK_ID = 9651 and TRANSACTIONTYPE_ID = 630"
				+ " and STATUS_ID = 6007 and STAY_ID = 6001 and BATCHNUMBER = 'CH-51' and TREATMENTTYPE_ID = 5"));
		assertEquals(1, ServerTestSupport.number("select PRODUCEDBYBU_ID from UNIQUEORPACK where UNIQUEITEM_ID = 9651"));
		assertEquals(4, ServerTestSupport.number("select STATUS from STERILIZATIONRUN where STERILIZATIONRUN_ID = 9651"));
		assertEquals(77, ServerTestSupport.number("select APPROVALEMPLOYEE_ID from STERILIZATIONRUN where STERILIZATIONRUN_ID = 9651"));
	}
}
