package obvatia.dal.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.garment.GarmentTestData;
import obvatia.bl.garment.PurchaseRequisition;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Supplier;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

/** GA14: a purchase requisition becomes a purchase order (waiting for approval) with its line and detail, and is removed. */
class GeneratePurchaseOrdersFromPurchaseRequisitionsTest {

	@Test
	void requisitionBecomesAPurchaseOrder() throws Exception {
		ServerTestSupport.exec("insert into SUPPLIER (SUPPLIER_ID, SUPPLIERNUMBER, NAME, CURRENCY_ID, SUPPLIERTYPE, ACTIVE) values (8991, 8991, 'S', 1, 0, 'Y')");
		ServerTestSupport.exec("insert into PURCHASEREQUISITION (PURCHASEREQUISITION_ID, SUPPLIER_ID, PRODUCT_ID, SIZEDEFINITION_ID, QTYTOORDER) "
				+ "values (8991, 8991, 8991, 8991, 4)");
		PurchaseRequisition preq = new PurchaseRequisition(8991);
		preq.setSupplier(new Supplier(8991));
		StockRoom stockRoom = new StockRoom(8991);
		stockRoom.setManagedByBU(new BusinessUnit(1));
		preq.setStockRoom(stockRoom);
		preq.setProduct(new Product(8991));
		preq.setSizeDefinition(new SizeDefinition(8991));
		preq.setQtyToOrder(4);
		preq.setPurchasePrice(2.5);
		ArrayList<PurchaseRequisition> preqs = new ArrayList<>();
		preqs.add(preq);

		ServerTestSupport.inTransaction(() -> ServerTestSupport.bean(GeneratePurchaseOrdersFromPurchaseRequisitions.class)
				.generatePurchaseOrdersFromPRequisions(preqs, true));

		assertEquals("05 10.0", GarmentTestData.string("select S.CODE || ' ' || P.ORDERAMOUNT from PURCHASEORDERHEADER P, STATUS S "
				+ "where S.STATUS_ID = P.STATUS_ID and P.SUPPLIER_ID = 8991"));
		assertEquals(4, ServerTestSupport.number("select D.QUANTITYORDERED from PURCHASEORDERHEADER P, PURCHASEORDERLINE L, PURCHASEORDERLINEDETAIL D "
				+ "where P.SUPPLIER_ID = 8991 and L.PURCHASEORDERHEADER_ID = P.PURCHASEORDERHEADER_ID and D.PURCHASEORDERLINE_ID = L.PURCHASEORDERLINE_ID"));
		assertEquals(0, ServerTestSupport.number("select count(*) from PURCHASEREQUISITION where PURCHASEREQUISITION_ID = 8991"));
	}
}
