/*
 * Runs the card charge batch against a local CardConnectStandInServer that is started once for the
 * class and closed after all tests, with gateway 3 selected and a test secret set for ABSCripto.
 * Each test seeds credentials and pending transactions through the helpers, then starts a run in
 * one of three ways. charge builds a PlantProcess and calls the factory's processor inside a
 * PlantProcessTransaction; GarmentTestData.runPlantProcess starts the run from a PLANTPROCESS row;
 * the client tests go through the remote IBillingMgr. The gateway's answer is shared state: it is
 * switched to approval only inside try blocks and set back to a decline in finally, so every other
 * run sees a decline. Results are read back from CREDITCARDTRANSACTION, ARTRANSACTION and the log
 * folder.
 */
package obvatia.bl.billing;

import static obvatia.ServerTestSupport.exec;
import static obvatia.ServerTestSupport.number;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.ServerTestSupport;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ProcessDefinition;
import obvatia.bl.garment.GarmentTestData;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.PlantProcessTransaction;
import obvatia.callback.CallbackObject;
import obvatia.dal.billing.IPDCreditCardTransaction;
import obvatia.util.ABSCripto;
import obvatia.util.ABSFolders;
import obvatia.ws.PayTaxTestSupport;

import java.io.File;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.freedompay.types.FreewayService;
import com.usaepay.api.jaxws.UsaEPayService;

import orbital.OrbitalGateway;
import standin.CardConnectStandInServer;

/**
 * The scheduled card charge of gateway 3 (CardConnect, chosen by
 * ProcessCreditCardTransactionsFactory) sends each pending card transaction of an open invoice to
 * the gateway: an approval marks it paid (status 2) with a credit AR payment in a remit batch; a
 * decline or an unreachable gateway marks it failed (status 3) with the gateway's message; a plant
 * without payment credentials fails the run. The approved charge runs as the server dispatches it
 * from its PLANTPROCESS row: the paid invoice's AR row is closed and keeps its id, as does every
 * other closed AR row. The plant's other gateways (CREDITCARDGATEWAY 0 to 2) run the same batch through their own.
 */
class ProcessCreditCardTransactionCardConnectTest {
	/**
	 * Shared by every test; its answer stays set between tests, hence the resets in finally
	 * blocks.
	 */
	private static CardConnectStandInServer gateway;

	@BeforeAll
	static void startGateway() throws Exception {
		gateway = new CardConnectStandInServer(0);
		// The secret is set here, before any credentials call encrypts values with
		// encryptPassword.
		System.setProperty(ABSCripto.SECRET_PROPERTY, "test-secret");
		// Sets gateway 3 and GROUPELECTRONICPAYMENTS 0 in one call of name and value pairs.
		PayTaxTestSupport.settings("CREDITCARDGATEWAY", "3", "GROUPELECTRONICPAYMENTS", "0");
		exec("insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, PLANT_ID) values (9881, 'BU988', 1)");
		// A remit batch sequence bearing the code BU988 of the business unit inserted above;
		// approved payments are expected to land in a remit batch.
		exec("create sequence SEQ_REMITBATCH_BU988");
		exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, PAYMENTTYPE) values (9881, 9881, 'Card customer', 9881, 2)");
		exec("insert into CUSTOMERCREDITCARD (CUSTOMER_ID, TOKEN, CARDEXPIRYMONTH, CARDEXPIRYYEAR) values (9881, '9418594164541111', 12, 2030)");
	}

	@AfterAll
	static void stopGateway() {
		gateway.close();
	}

	/**
	 * Replaces plant 1's credentials: merchant id, user and password are stored encrypted and the
	 * URL in plain text, so passing a closed port reproduces an unreachable gateway.
	 */
	private static void credentials(String url) throws Exception {
		exec("delete from PLANTPAYMENTCREDENTIALS where PLANT_ID = 1");
		exec("insert into PLANTPAYMENTCREDENTIALS (PLANT_ID, MERCHANTID, USERNAME, PASSWORD, URL) values (1, ?, ?, ?, ?)",
				ABSCripto.encryptPassword("496160873888"), ABSCripto.encryptPassword("testing"), ABSCripto.encryptPassword("testing123"), url);
	}

	/** A pending card transaction of an open invoice of 40. */
	private static void pendingTransaction(long id) throws Exception {
		// The same id serves as invoice id, invoice number, the id of the open debit AR row of 40
		// and the id of the card transaction at status 0, so checks can join on one number;
		// RETRYTRACE holds the id as text.
		exec("insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, INVOICEDATE, DOCUMENTTYPE, BILLTOCUSTOMER_LINK_ID, PAYTHISAMOUNT)"
				+ " values (?, ?, current_date, 1, 9881, 40)", id, id);
		exec("insert into ARTRANSACTION (ARTRANSACTION_ID, INVOICEHEADER_ID, BILLTOCUSTOMER_LINK_ID, ARTRANSACTIONTYPE_ID, DEBITCREDIT, AMOUNT,"
				+ " TOTALAPPLIEDAMOUNT, ISOPEN_YN, BUSINESSUNIT_ID) values (?, ?, 9881, 1, 'D', 40, 0, 'Y', 9881)", id, id);
		exec("insert into CREDITCARDTRANSACTION (CREDITCARDTRANSACTION_ID, BUSINESSUNIT_ID, BILLTOCUSTOMER_LINK_ID, INVOICEHEADER_ID, STATUS, RETRYTRACE)"
				+ " values (?, 9881, 9881, ?, 0, ?)", id, id, String.valueOf(id));
	}

	/**
	 * Unlike runPlantProcess, this builds the PlantProcess in memory and returns it, so a caller
	 * can read the status the run left on it, as the last check of the decline test does.
	 */
	private static PlantProcess charge() throws Exception {
		PlantProcess plantProcess = new PlantProcess(9881);
		plantProcess.setPlant(new Plant(1));
		ProcessDefinition process = new ProcessDefinition(9881);
		process.setCode("CREDITCARDTRANSACTIONS");
		process.setLogFileName("CreditCardTransactions");
		plantProcess.setProcess(process);
		plantProcess.setLastRun(new Timestamp(System.currentTimeMillis()));
		ServerTestSupport.inPlantSession(() -> {
			ServerTestSupport.bean(PlantProcessTransaction.class)
					.run(() -> ProcessCreditCardTransactionsFactory.getProcessCreditCardTransaction().processCreditCardTransactions(plantProcess));
			return null;
		});
		return plantProcess;
	}

	@Test
	void approvedChargeIsPaidIntoARemitBatch() throws Exception {
		credentials(gateway.getURL());
		pendingTransaction(9881);
		// A closed AR row of 15 whose id and amount must be unchanged after the run.
		exec("insert into ARTRANSACTION (ARTRANSACTION_ID, BILLTOCUSTOMER_LINK_ID, ARTRANSACTIONTYPE_ID, DEBITCREDIT, AMOUNT, ISOPEN_YN)"
				+ " values (9889, 9881, 1, 'D', 15, 'N')");
		// A second invoice with no PAYTHISAMOUNT and no AR row; its card transaction must end at
		// status 4, with a 'nothing to pay' log line.
		exec("insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, INVOICEDATE, DOCUMENTTYPE, BILLTOCUSTOMER_LINK_ID) values (95011, 95011, current_date, 1, 9881)");
		exec("insert into CREDITCARDTRANSACTION (CREDITCARDTRANSACTION_ID, BUSINESSUNIT_ID, BILLTOCUSTOMER_LINK_ID, INVOICEHEADER_ID, STATUS) values (95011, 9881, 9881, 95011, 0)");
		// The log job with WRITEALSOINFILE 'Y' is passed to runPlantProcess; the end of the test
		// reads the log files of this run.
		exec("insert into ABSLOGPROCESSJOB (ABSLOGPROCESSJOB_ID, PLANT_ID, WRITEALSOINFILE) values (95010, 1, 'Y')");
		// Approval holds for this run only; finally restores the decline even if the run fails, so
		// later tests are unaffected.
		gateway.setAnswer("A", "00", "Approval");
		try {
			// Plant process 401 is started from its PLANTPROCESS row by process code.
			assertEquals(PlantProcess.STATUS_OK, GarmentTestData.runPlantProcess(401, "CREDITCARDTRANSACTIONS", 95010L));
		} finally {
			gateway.setAnswer("C", "05", "Declined (stand-in)");
		}
		// The approval's authorization code and reference come back as STANDIN and STANDIN1.
		assertEquals(1, number("select count(*) from CREDITCARDTRANSACTION where CREDITCARDTRANSACTION_ID = 9881 and STATUS = 2"
				+ " and AUTHORIZATIONCODE = 'STANDIN' and TXREFNUM = 'STANDIN1'"));
		// The payment is a credit AR row for the full 40, linked from the card transaction and
		// placed in a remit batch.
		assertEquals(40, number("select A.AMOUNT from ARTRANSACTION A, CREDITCARDTRANSACTION C where C.CREDITCARDTRANSACTION_ID = 9881"
				+ " and A.ARTRANSACTION_ID = C.ARTRANSACTION_ID and A.DEBITCREDIT = 'C' and A.REMITBATCH_ID is not null"));
		assertEquals(1, number("select count(*) from ARTRANSACTION where ARTRANSACTION_ID = 9881 and ISOPEN_YN = 'N'"), "the paid invoice is closed");
		assertEquals(1, number("select count(*) from ARTRANSACTION where ARTRANSACTION_ID = 9889 and AMOUNT = 15"), "another closed AR row keeps its id");
		assertEquals(4, number("select STATUS from CREDITCARDTRANSACTION where CREDITCARDTRANSACTION_ID = 95011"), "nothing to pay");
		List<String> lines = new ArrayList<>();
		// Reads every log file whose name starts with the process's log file name, so lines from
		// earlier runs in the same folder are included too.
		for (File log : new File(ABSFolders.getInstance().getLogFolder()).listFiles((d, n) -> n.startsWith("CreditCardTransactions"))) {
			lines.addAll(Files.readAllLines(log.toPath()));
		}
		// The line must match exactly, with the invoice and customer numbers written without
		// grouping separators.
		assertTrue(lines.contains("Invoice 95011 of customer 9881 Card customer: nothing to pay"), "a line of its own, numbers ungrouped: " + lines);
	}

	@Test
	void declinedUnreachableOrUnconfiguredGatewayFails() throws Exception {
		credentials(gateway.getURL());
		pendingTransaction(9882);
		// The gateway declines by default, giving status 3 with its message and code 05.
		charge();
		assertEquals(1, number("select count(*) from CREDITCARDTRANSACTION where CREDITCARDTRANSACTION_ID = 9882 and STATUS = 3"
				+ " and PROCSTATUSMESSAGE = 'Declined (stand-in)' and PROCSTATUS = '05'"));

		// Port 1 on the local host must refuse the connection, so the stored message starts with
		// 'Exception:'.
		credentials("http://127.0.0.1:1");
		pendingTransaction(9883);
		charge();
		assertEquals(1, number("select count(*) from CREDITCARDTRANSACTION where CREDITCARDTRANSACTION_ID = 9883 and STATUS = 3"
				+ " and PROCSTATUSMESSAGE like 'Exception:%'"));

		// With no credentials row the run as a whole ends with status 3.
		exec("delete from PLANTPAYMENTCREDENTIALS where PLANT_ID = 1");
		assertEquals(3, charge().getStatus(), "a plant without payment credentials fails the run");
	}

	/** The stand-in of gateway 0 (Orbital), 1 (USAePay) or 2 (FreedomPay) approves or declines from now on. */
	private static void approve(int creditCardGateway, boolean approve) {
		// Each gateway has its own static switch; FreedomPay takes a decision text and a reason
		// code, 100 to accept and 102 to reject, the latter matching the expected message 'REJECT
		// (102)'.
		switch (creditCardGateway) {
		case 0 -> OrbitalGateway.setStandInApproval(approve);
		case 1 -> UsaEPayService.setStandInApproval(approve);
		default -> FreewayService.setStandInDecision(approve ? "ACCEPT" : "REJECT", approve ? 100 : 102);
		}
	}

	/** With gateway 0 (Orbital), 1 (USAePay) or 2 (FreedomPay) the scheduled run sends each charge through that gateway: declined it fails with the gateway's message, approved it is paid into a remit batch. */
	@Test
	void otherGatewaysChargeAndDeclineThroughTheirOwn() throws Exception {
		// Expected decline messages, indexed by gateway number 0 to 2.
		String[] declines = { "Do not honor (stand-in)", "Card declined (stand-in)", "REJECT (102)" };
		credentials(gateway.getURL());
		// The FreedomPay service host, left set for all three rounds.
		PayTaxTestSupport.settings("CREDITCARDHOST", "http://127.0.0.1:18093/Freeway/Service.asmx?wsdl");
		try {
			for (int creditCardGateway = 0; creditCardGateway <= 2; creditCardGateway++) {
				PayTaxTestSupport.settings("CREDITCARDGATEWAY", String.valueOf(creditCardGateway));
				// Each round uses two new ids, the declined one at 37101 + 2 × gateway and the
				// approved one just after it: gateway 1 uses 37103 and 37104, so no round reuses a
				// row.
				long declined = 37101 + 2 * creditCardGateway;
				pendingTransaction(declined);
				// The run ends OK even though the charge is declined; the failure is recorded on
				// the transaction.
				assertEquals(PlantProcess.STATUS_OK, GarmentTestData.runPlantProcess(37101, "CREDITCARDTRANSACTIONS"));
				assertEquals(1, number("select count(*) from CREDITCARDTRANSACTION where CREDITCARDTRANSACTION_ID = ? and STATUS = 3 and PROCSTATUSMESSAGE = ?",
						declined, declines[creditCardGateway]));
				pendingTransaction(declined + 1);
				// Approval is on only around the second run; finally turns it off again.
				approve(creditCardGateway, true);
				try {
					assertEquals(PlantProcess.STATUS_OK, GarmentTestData.runPlantProcess(37101, "CREDITCARDTRANSACTIONS"));
				} finally {
					approve(creditCardGateway, false);
				}
				assertEquals(40, number("select A.AMOUNT from ARTRANSACTION A, CREDITCARDTRANSACTION C where C.CREDITCARDTRANSACTION_ID = ? and C.STATUS = 2"
						+ " and A.ARTRANSACTION_ID = C.ARTRANSACTION_ID and A.DEBITCREDIT = 'C' and A.REMITBATCH_ID is not null", declined + 1));
			}
		} finally {
			// Gateway 3 is restored so the other tests keep using CardConnect.
			PayTaxTestSupport.settings("CREDITCARDGATEWAY", "3");
		}
	}

	/** The client's card jobs through IBillingMgr: a settle sends its transactions to the plant's gateway (declined here), a cancel marks one cancelled. */
	@Test
	void clientSettlesAndCancelsThroughTheGateway() throws Exception {
		credentials(gateway.getURL());
		pendingTransaction(9885);
		// Transaction ids grouped per remit batch, here one new batch holding 9885.
		HashMap<RemitBatch, List<Long>> perBatch = new HashMap<>();
		perBatch.put(new RemitBatch(), new ArrayList<>(List.of(9885L)));
		IBillingMgr billingMgr = ServerTestSupport.remote(IBillingMgr.class);
		// The settle goes through the same gateway, which declines by default, so 9885 ends at
		// status 3.
		billingMgr.settleCreditCardTransactions(new CallbackObject("settle"), perBatch, 9881, null, null);
		assertEquals(1, number("select count(*) from CREDITCARDTRANSACTION where CREDITCARDTRANSACTION_ID = 9885 and STATUS = 3"
				+ " and PROCSTATUSMESSAGE = 'Declined (stand-in)'"));

		pendingTransaction(9886);
		// Gives row 9886 a user and a timestamp before it is loaded into the object the cancel is
		// given.
		exec("update CREDITCARDTRANSACTION set SYSTEMUSER_ID = 1, TIMESTAMP = current_timestamp where CREDITCARDTRANSACTION_ID = 9886");
		// Loaded through IPDCreditCardTransaction inside a transaction and returned for the remote
		// call.
		CreditCardTransaction cct = ServerTestSupport.inTransaction(() -> {
			CreditCardTransaction t = new CreditCardTransaction(9886);
			ServerTestSupport.bean(IPDCreditCardTransaction.class).load(t);
			return t;
		});
		billingMgr.cancelCreditCardTransaction(new CallbackObject("cancel"), cct, null, "", 0, false, 9881);
		// The stored status must equal the STATUS_CANCELLED constant.
		assertEquals(ProcessCreditCardTransactionCommon.STATUS_CANCELLED, number("select STATUS from CREDITCARDTRANSACTION where CREDITCARDTRANSACTION_ID = 9886"));
	}
}
