package obvatia.bl.contract;

import static obvatia.ServerTestSupport.exec;
import static obvatia.ServerTestSupport.number;
import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.PlantProcessTransaction;
import obvatia.dal.applicationaccess.IPDPlantProcess;
import obvatia.dto.contract.DTOEDI_I_ContractPOHeader;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The USPS imports. The database's import functions (no H2 alias, see the README) are stood in
 * for by this test: the FedStrip import answers 2 rows in error, the contract-PO row import records
 * the row it was called for.
 */
public class ProcessUSPSImportExportTest {

	@BeforeAll
	static void standInImportFunctions() throws Exception {
		exec("create table if not exists TEST_EDI_IMPORTED (HEADER_ID NUMBER(19), PLANTPROCESS_ID NUMBER(19), SYSTEMUSER_ID NUMBER(19))");
		exec("create schema if not exists PACK_IMP_POCONTRACT");
		// The alias name is qualified by the schema created above, so that schema must exist
		// first.
		exec("create alias if not exists PACK_IMP_POCONTRACT.IMP_FEDSTRIPPO for '" + ProcessUSPSImportExportTest.class.getName() + ".fedStripPO'");
		exec("create alias if not exists PACK_IMP_POCONTRACT.IMP_CONTRACTPO_ROW for '" + ProcessUSPSImportExportTest.class.getName() + ".contractPORow'");
	}

	/** Stand-in of the FedStrip import: 2 rows could not be imported. */
	public static int fedStripPO(long plantProcessID, long sysID) {
		return 2;
	}

	/** Stand-in of the import of one contract-PO header: records the call, no row in error. */
	public static int contractPORow(Connection c, long headerID, long plantProcessID, long sysID) throws Exception {
		try (PreparedStatement s = c.prepareStatement("insert into TEST_EDI_IMPORTED values (?, ?, ?)")) {
			s.setLong(1, headerID);
			s.setLong(2, plantProcessID);
			s.setLong(3, sysID);
			s.executeUpdate();
		}
		return 0;
	}

	/** The scheduled FedStrip import, dispatched from its PLANTPROCESS row, ends with errors when rows were not imported. */
	@Test
	void fedStripImportWithRowsInErrorEndsWithErrors() throws Exception {
		// The row is inactive and scheduled a day ahead, so this run comes from the startProcess
		// call below.
		exec("insert into PLANTPROCESS (PLANTPROCESS_ID, PLANT_ID, PROCESS_ID, APPSERVERCLUSTER_ID, FREQUENCY, SCHEDULEDDATETIME, STATUS_ID, ACTIVE)"
				+ " values (9601, 1, 600, 1, 20, ?, 0, 'N')", new Timestamp(System.currentTimeMillis() + 86_400_000L));
		AppServer appServer = AppServer.getInstance();
		// Processes are started only once this server is master.
		ServerTestSupport.waitUntilMaster();
		PlantProcess plantProcess = new PlantProcess(9601);
		ServerTestSupport.bean(PlantProcessTransaction.class).run(() -> ServerTestSupport.bean(IPDPlantProcess.class).load(plantProcess));

		appServer.startProcess(new Timestamp(System.currentTimeMillis()), plantProcess, true);

		// The process ends asynchronously. Poll every 200 ms, for up to 30 s, for a finished
		// history row; the status is asserted even if the deadline passes.
		long deadline = System.currentTimeMillis() + 30_000;
		while (number("select count(*) from PLANTPROCESSHISTORY where PLANTPROCESS_ID = 9601 and ENDTIMESTAMP is not null") < 1
				&& System.currentTimeMillis() < deadline) {
			Thread.sleep(200);
		}
		assertEquals(PlantProcess.STATUS_ENDED_WITH_ERRORS, number("select STATUS_ID from PLANTPROCESS where PLANTPROCESS_ID = 9601"));
	}

	/** The client's import of the selected contract-PO rows imports each row, outside a plant process, as the session's user. */
	@Test
	void selectedContractPORowsAreImported() throws Exception {
		DTOEDI_I_ContractPOHeader row = new DTOEDI_I_ContractPOHeader();
		row.setId(9611);
		ArrayList<DTOEDI_I_ContractPOHeader> rows = new ArrayList<>();
		rows.add(row);

		ServerTestSupport.remote(IContractMgr.class).callImportContractPOForSelectedRows(rows);

		// Plant process id -1 marks a call made outside a plant process.
		assertEquals(1, number("select count(*) from TEST_EDI_IMPORTED where HEADER_ID = 9611 and PLANTPROCESS_ID = -1"));
		// The session's user, ABSADM, is passed on as the system user.
		assertEquals(number("select SYSTEMUSER_ID from SYSTEMUSER where USERNAME = 'ABSADM'"),
				number("select SYSTEMUSER_ID from TEST_EDI_IMPORTED where HEADER_ID = 9611"));
	}
}
