/*
 * Seeds a contract that already has one compliancy row, plus a template line for a different
 * attribute, and applies that template through the remote contract manager. The assertions check
 * that the contract ends with the template's row alone, carrying the template's rule, and that the
 * contract records the template id.
 */
package obvatia.bl.contract;

import static obvatia.ServerTestSupport.exec;
import static obvatia.ServerTestSupport.number;
import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Applying a compliancy template to a contract, as the client does through RemoteBridge,
 * replaces the contract's compliancy rows by the template's and records the template.
 */
class ApplyCompliancyTemplateTest {

	@Test
	void templateRulesReplaceTheContractsRules() throws Exception {
		exec("insert into CONTRACT (CONTRACT_ID, CODE, STARTDATE) values (9771, 'C-9771', DATE '2025-01-01')");
		exec("insert into CONTRACTATTRIBUTE (CONTRACTATTRIBUTE_ID, GROUPNUMBER, SEQUENCENUMBER, FACTORYNAME) values (9772, 1, 1, 'Emblems')");
		exec("insert into CONTRACTATTRIBUTE (CONTRACTATTRIBUTE_ID, GROUPNUMBER, SEQUENCENUMBER, FACTORYNAME) values (9775, 1, 2, 'Functions')");
		// Template 9773 has no header row of its own; it exists here only as the id on this single
		// line, which is for attribute 9772 with rule 2.
		exec("insert into COMPLIANCYTEMPLATELINE (COMPLIANCYTEMPLATELINE_ID, COMPLIANCYTEMPLATE_ID, CONTRACTATTRIBUTE_ID, COMPLIANCYRULE) values (9774, 9773, 9772, 2)");
		// The existing row is for another attribute, 9775, so a count of 1 afterwards shows it was
		// removed rather than kept beside the new one.
		exec("insert into CONTRACTCOMPLIANCY (CONTRACTCOMPLIANCY_ID, CONTRACT_ID, CONTRACTATTRIBUTE_ID, COMPLIANCYRULE) values (9776, 9771, 9775, 1)");

		List<ContractCompliancy> applied = ServerTestSupport.remote(IContractMgr.class).applyCompliancyTemplateToContract(9771, 9773);

		// The list returned holds the rows that were applied; one template line gives one row.
		assertEquals(1, applied.size());
		assertEquals(1, number("select count(*) from CONTRACTCOMPLIANCY where CONTRACT_ID = 9771"));
		assertEquals(2, number("select COMPLIANCYRULE from CONTRACTCOMPLIANCY where CONTRACT_ID = 9771 and CONTRACTATTRIBUTE_ID = 9772"));
		assertEquals(9773, number("select COMPLIANCYTEMPLATE_ID from CONTRACT where CONTRACT_ID = 9771"));
	}
}
