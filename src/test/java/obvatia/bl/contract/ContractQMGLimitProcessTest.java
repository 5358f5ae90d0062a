/*
 * Covers QMG limits of a contract product: one test creates a limit and then saves it again,
 * another reads the customers' standard-delivery lines, and a third splits a maximum billing
 * quantity over them. The limit object goes back to the manager with its id set, so the second
 * save updates the row it created. The split reads lines the manager itself returned, so the
 * listing must run before the limit is saved.
 */
package obvatia.bl.contract;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import obvatia.ServerTestSupport;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.product.ProductTestData;

/**
 * The QMG limit of a contract product is created once and then updated in place; the customers'
 * standard-delivery lines of the contract product and QM group are listed with their total fixed rent
 * quantity, and a maximum billing quantity is split over a customer's lines as their fixed rent.
 */
class ContractQMGLimitProcessTest {

	@Test
	void limitIsCreatedThenStored() throws Exception {
		ContractProductQMGLimit limit = new ContractProductQMGLimit();
		limit.setContractProduct(new ContractProduct(9001));
		limit.setContractQM(new ContractQM(9002));
		limit.setMaxDeliveryQuantity(40);
		long[] ids = new long[2];
		IContractMgr mgr = ServerTestSupport.remote(IContractMgr.class);
		// An empty list of delivery lines is passed, so only the limit row is written.
		ids[0] = mgr.createUpdateQMGLimitAndSetCustomerMaxStandardDeliveryAmount(new ArrayList<>(), limit);
		// the client's object holds the id of the limit it made
		limit.setID(ids[0]);
		limit.setMaxDeliveryQuantity(55);
		ids[1] = mgr.createUpdateQMGLimitAndSetCustomerMaxStandardDeliveryAmount(new ArrayList<>(), limit);
		assertTrue(ids[0] > 0);
		// The second save, made with the id set, returns the same id.
		assertEquals(ids[0], ids[1]);
		assertEquals(55L, ServerTestSupport.number("select MAXDELIVERYQUANTITY from CONTRACTPRODUCTQMGLIMIT where CONTRACTPRODUCTQMGLIMIT_ID = ?", ids[0]));
		// One row for the contract product and QM group pair shows the second save did not insert
		// a new one.
		assertEquals(1L, ServerTestSupport.number("select count(*) from CONTRACTPRODUCTQMGLIMIT where CONTRACTPRODUCT_ID = 9001 and CONTRACTQMGROUP_ID = 9002"));
	}

	@Test
	void contractProductWithoutCustomerLinesGivesNoDeliveryLines() throws Exception {
		// A contract product with no customer product lists gives an empty list, not null.
		assertEquals(0, ServerTestSupport.remote(IContractMgr.class).getAllStandardDeliveryLinesForContractProductAndTab(9003, 0, 9004).size());
	}

	@Test
	void maximumBillingQuantityIsSplitOverTheCustomersFixedRent() throws Exception {
		// Customer 9010 is linked to contract 9012 and, through that link, to QM group 9014; its
		// product list 9015 is tied to contract product 9017.
		ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEBTOR_ID, ACTIVE) values (9010, 9010, 'Contract customer', 9010, 'Y')");
		ServerTestSupport.exec("insert into CONTRACTCUSTOMER (CONTRACTCUSTOMER_ID, CONTRACT_ID, CUSTOMER_LINK_ID) values (9011, 9012, 9010)");
		ServerTestSupport.exec("insert into CONTRACTCUSTOMERQMGROUP (CONTRACTCUSTOMERQMGROUP_ID, CONTRACTCUSTOMER_ID, CONTRACTQMGROUP_ID) values (9013, 9011, 9014)");
		ServerTestSupport.exec("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID) values (9015, 9010, 9016)");
		ServerTestSupport.exec("insert into CONTRACTPRODUCTPLPC (CONTRACTPRODUCT_ID, PRODUCTLISTPERCUSTOMER_ID) values (9017, 9015)");
		ServerTestSupport.exec("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (9018, 9010, 1)");
		ServerTestSupport.exec("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (9019, 9018, 1)");
		// Each pass creates a distribution-point product list and a standard-delivery line that
		// share one id, each line with a fixed rent of 4.
		for (long id : new long[] { 9020, 9021 }) {
			ServerTestSupport.exec("insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID) values (?, 9019, 9016)", id);
			ServerTestSupport.exec("insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, PRODUCTLISTPERDISTRIBPOINT_ID, PRODUCTLISTPERCUSTOMER_ID, DATEACTIVE,"
					+ " FIXEDRENTQUANTITY) values (?, ?, 9015, DATE '2026-01-01', 4)", id, id);
		}
		IContractMgr mgr = ServerTestSupport.remote(IContractMgr.class);
		// The arguments are the contract product 9017, 2, and the QM group 9014.
		List<StandardDeliveryLine> lines = mgr.getAllStandardDeliveryLinesForContractProductAndTab(9017, 2, 9014);
		assertEquals(2, lines.size());
		// The total is the customer's fixed rent over both lines: 4 + 4 = 8.
		assertEquals(8, lines.get(0).getTotal());
		assertEquals(9010, lines.get(0).getProductListPerCustomer().getCustomer().getID());

		ContractProductQMGLimit limit = new ContractProductQMGLimit();
		limit.setContractProduct(new ContractProduct(9017));
		limit.setContractQM(new ContractQM(9014));
		limit.setMaxBillingQuantity(11);
		// The two listed lines are passed back, so the split applies to exactly these lines.
		assertTrue(mgr.createUpdateQMGLimitAndSetCustomerMaxFixedRentalQty(lines, limit) > 0);

		// 11 over two lines gives 5 and 6, and the second line takes the extra unit.
		assertEquals(5, ServerTestSupport.number("select FIXEDRENTQUANTITY from STANDARDDELIVERYLINE where STANDARDDELIVERYLINE_ID = 9020"));
		assertEquals(6, ServerTestSupport.number("select FIXEDRENTQUANTITY from STANDARDDELIVERYLINE where STANDARDDELIVERYLINE_ID = 9021"));
		assertEquals(11, ServerTestSupport.number("select MAXBILLINGQUANTITY from CONTRACTPRODUCTQMGLIMIT where CONTRACTPRODUCT_ID = 9017"));
	}
}
