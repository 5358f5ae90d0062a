/*
 * Runs one create and one remove on contract delegates inside inTransaction and checks the outcome
 * with a query. A ContractAttribute create must write its no-value rule, and a
 * ContractProductQMGLimit remove must delete its row.
 */
package obvatia.dal.contract;

import static obvatia.ServerTestSupport.bean;
import static obvatia.ServerTestSupport.exec;
import static obvatia.ServerTestSupport.inTransaction;
import static obvatia.ServerTestSupport.number;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import obvatia.bl.contract.ContractAttribute;
import obvatia.bl.contract.ContractProductQMGLimit;
import obvatia.bl.contract.ContractQM;

/** The contract delegates' statements take as many values as they are given. */
class ContractDelegatesTest {

	@Test
	void contractAttributeIsCreated() throws Exception {
		ContractAttribute ca = new ContractAttribute();
		ca.setFactoryName("CA97000");
		ca.setNoValueRule(2);
		// The row is found by its factory name, and only its NOVALUERULE of 2 is checked.
		inTransaction(() -> bean(IPDContractAttribute.class).create(ca));
		assertEquals(2, number("select NOVALUERULE from CONTRACTATTRIBUTE where FACTORYNAME = 'CA97000'"));
	}

	@Test
	void qmGroupLimitIsRemoved() throws Exception {
		exec("insert into CONTRACTPRODUCTQMGLIMIT (CONTRACTPRODUCTQMGLIMIT_ID, CONTRACTQMGROUP_ID) values (97000, 97000)");
		ContractProductQMGLimit limit = new ContractProductQMGLimit(97000);
		// The limit carries contract QM 97000, the same id as the seeded row's CONTRACTQMGROUP_ID.
		limit.setContractQM(new ContractQM(97000));
		inTransaction(() -> { bean(PDContractProductQMGLimit.class).remove(limit); return null; });
		assertEquals(0, number("select count(*) from CONTRACTPRODUCTQMGLIMIT where CONTRACTPRODUCTQMGLIMIT_ID = 97000"));
	}
}
