package obvatia.bl.contract;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import obvatia.ServerTestSupport;
import obvatia.bl.product.ProductTestData;

/** CO3: the QMG limit of a contract product is created once and then updated in place. */
class ContractQMGLimitProcessTest {

	@Test
	void limitIsCreatedThenStored() throws Exception {
		ContractProductQMGLimit limit = new ContractProductQMGLimit();
		limit.setContractProduct(new ContractProduct(9001));
		limit.setContractQM(new ContractQM(9002));
		limit.setMaxDeliveryQuantity(40);
		long[] ids = new long[2];
		IContractMgr mgr = ServerTestSupport.remote(IContractMgr.class);
		ids[0] = mgr.createUpdateQMGLimitAndSetCustomerMaxStandardDeliveryAmount(new ArrayList<>(), limit);
		// the client's object holds the id of the limit it made
		limit.setID(ids[0]);
		limit.setMaxDeliveryQuantity(55);
		ids[1] = mgr.createUpdateQMGLimitAndSetCustomerMaxStandardDeliveryAmount(new ArrayList<>(), limit);
		assertTrue(ids[0] > 0);
		assertEquals(ids[0], ids[1]);
		assertEquals(55L, ServerTestSupport.number("select MAXDELIVERYQUANTITY from CONTRACTPRODUCTQMGLIMIT where CONTRACTPRODUCTQMGLIMIT_ID = ?", ids[0]));
		assertEquals(1L, ServerTestSupport.number("select count(*) from CONTRACTPRODUCTQMGLIMIT where CONTRACTPRODUCT_ID = 9001 and CONTRACTQMGROUP_ID = 9002"));
	}

	@Test
	void contractProductWithoutCustomerLinesGivesNoDeliveryLines() throws Exception {
		assertEquals(0, ServerTestSupport.remote(IContractMgr.class).getAllStandardDeliveryLinesForContractProductAndTab(9003, 0, 9004).size());
	}
}
