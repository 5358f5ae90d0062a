package obvatia.dal.contract;

import static obvatia.ServerTestSupport.bean;
import static obvatia.ServerTestSupport.inTransaction;
import static obvatia.ServerTestSupport.number;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import obvatia.bl.contract.ContractAttribute;

/** The contract delegates' statements take as many values as they are given. */
class ContractDelegatesTest {

	@Test
	void contractAttributeIsCreated() throws Exception {
		ContractAttribute ca = new ContractAttribute();
		ca.setFactoryName("CA97000");
		ca.setNoValueRule(2);
		inTransaction(() -> bean(IPDContractAttribute.class).create(ca));
		assertEquals(2, number("select NOVALUERULE from CONTRACTATTRIBUTE where FACTORYNAME = 'CA97000'"));
	}

}
