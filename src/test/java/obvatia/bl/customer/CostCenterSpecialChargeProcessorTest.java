package obvatia.bl.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;

import obvatia.ServerTestSupport;

import org.junit.jupiter.api.Test;

/**
 * CU12: pending cost-centre special charges are stored by their flag: 'I' inserts the charge under
 * the given cost centre and customer, 'D' removes it; the stored charges are returned.
 */
class CostCenterSpecialChargeProcessorTest {

	@Test
	void insertsAndRemovesChargesByFlag() throws Exception {
		CustomerTestData.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE) values (9700, 9700, 'Charged', 1)");
		ArrayList<?>[] stored = new ArrayList<?>[2];

		CostCenterSpecialCharge charge = new CostCenterSpecialCharge();
		charge.setCode("CC1");
		charge.setDbFlag('I');
		ArrayList<CostCenterSpecialCharge> pending = new ArrayList<CostCenterSpecialCharge>();
		pending.add(charge);
		CustomerTestData.inPlantSession(() -> stored[0] = ServerTestSupport.bean(CostCenterSpecialChargeProcessor.class)
				.storeAllCostCenterSpecialCharges(9701, 9700, pending));
		assertEquals(1, stored[0].size());

		CostCenterSpecialCharge storedCharge = (CostCenterSpecialCharge) stored[0].get(0);
		storedCharge.setDbFlag('D');
		ArrayList<CostCenterSpecialCharge> removal = new ArrayList<CostCenterSpecialCharge>();
		removal.add(storedCharge);
		CustomerTestData.inPlantSession(() -> stored[1] = ServerTestSupport.bean(CostCenterSpecialChargeProcessor.class)
				.storeAllCostCenterSpecialCharges(9701, 9700, removal));
		assertEquals(0, stored[1].size());
	}
}
