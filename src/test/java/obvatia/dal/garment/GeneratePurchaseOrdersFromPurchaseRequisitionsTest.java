/*
 * Two tests go through the remote garment manager. The first seeds a supplier and two requisitions
 * of it for the same product, size and grade, generates purchase orders and checks that there is
 * one order with status code 05 whose line takes both quantities and that the requisitions are
 * gone. The second seeds two stock rooms each stocking its own product, fills stock labels for one
 * of them and checks that only its product is labelled.
 */
package obvatia.dal.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.garment.GarmentTestData;
import obvatia.bl.garment.IGarmentMgr;
import obvatia.bl.garment.PurchaseRequisition;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Supplier;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

/**
 * From the client: purchase requisitions of one supplier become one purchase order (waiting for
 * approval) whose line of the same product, size and grade takes both quantities; the requisitions
 * are removed.
 */
class GeneratePurchaseOrdersFromPurchaseRequisitionsTest {

	/**
	 * The helper both inserts the requisition row and builds the matching object. The manager
	 * receives the objects, while the deletion is checked against the rows.
	 */
	private static PurchaseRequisition requisition(long id, int qty) throws Exception {
		// The id and quantity are bound as parameters. Supplier, product and size are fixed at
		// 8991 for every requisition.
		ServerTestSupport.exec("insert into PURCHASEREQUISITION (PURCHASEREQUISITION_ID, SUPPLIER_ID, PRODUCT_ID, SIZEDEFINITION_ID, QTYTOORDER) "
				+ "values (?, 8991, 8991, 8991, ?)", id, qty);
		PurchaseRequisition preq = new PurchaseRequisition(id);
		preq.setSupplier(new Supplier(8991));
		StockRoom stockRoom = new StockRoom(8991);
		// The stock room is set as managed by business unit 1 on the object only. No stock room
		// row is inserted here.
		stockRoom.setManagedByBU(new BusinessUnit(1));
		preq.setStockRoom(stockRoom);
		preq.setProduct(new Product(8991));
		preq.setSizeDefinition(new SizeDefinition(8991));
		// Grade 1 and price 2.5 are identical on both requisitions, so they fall on the same order
		// line.
		preq.setRequestedGrade(new QualityGrade(1));
		preq.setQtyToOrder(qty);
		preq.setPurchasePrice(2.5);
		return preq;
	}

	@Test
	void requisitionsOfOneSupplierBecomeOnePurchaseOrder() throws Exception {
		ServerTestSupport.exec("insert into SUPPLIER (SUPPLIER_ID, SUPPLIERNUMBER, NAME, CURRENCY_ID, SUPPLIERTYPE, ACTIVE) values (8991, 8991, 'S', 1, 0, 'Y')");
		ArrayList<PurchaseRequisition> preqs = new ArrayList<>();
		preqs.add(requisition(8991, 4));
		// The quantities are 4 and 2, so the merged line must order 6.
		preqs.add(requisition(8992, 2));

		// The second argument is true.
		ServerTestSupport.remote(IGarmentMgr.class).generatePurchaseOrdersFromPRequisions(preqs, true);

		assertEquals("05", GarmentTestData.string("select S.CODE from PURCHASEORDERHEADER P, STATUS S "
				+ "where S.STATUS_ID = P.STATUS_ID and P.SUPPLIER_ID = 8991"));
		// The line is expected with quantity 6 for product 8991.
		assertEquals("6 8991", GarmentTestData.string("select L.QUANTITYORDERED || ' ' || L.PRODUCT_ID from PURCHASEORDERHEADER P, PURCHASEORDERLINE L "
				+ "where P.SUPPLIER_ID = 8991 and L.PURCHASEORDERHEADER_ID = P.PURCHASEORDERHEADER_ID"));
		// A count of 0 shows both requisitions were removed.
		assertEquals(0, ServerTestSupport.number("select count(*) from PURCHASEREQUISITION where PURCHASEREQUISITION_ID in (8991, 8992)"));
	}

	/** Stock labels from the client: a stock room gets labels of the new-stock products it stocks, not of those of other stock rooms. */
	@Test
	void stockLabelsTakeTheProductsOfTheStockRoom() throws Exception {
		// Each pass creates a stock room, an active product with the same id and code, a stock
		// definition that is not customer owned, and a reservation for grade 1.
		for (long id = 8993; id <= 8994; id++) {
			ServerTestSupport.exec("insert into STOCKROOM (STOCKROOM_ID, CODE, PLANT_ID, MANAGEDBYBU_ID) values (?, ?, 1, 1)", id, "SL" + id);
			ServerTestSupport.exec("insert into PRODUCT (PRODUCT_ID, CODE, ACTIVE) values (?, ?, 'Y')", id, "SL" + id);
			ServerTestSupport.exec("insert into STOCKDEFINITIONPERITEM (STOCKDEFINITIONPERITEM_ID, STOCKROOM_ID, PRODUCT_ID, SIZEDEFINITION_ID, CUSTOMEROWNED) "
					+ "values (?, ?, ?, 1, 'N')", id, id, id);
			ServerTestSupport.exec("insert into STOCKRESERVATIONPERGRADE (STOCKRESERVATIONPERGRADE_ID, STOCKDEFINITIONPERITEM_ID, QUALITYGRADE_ID) values (?, ?, 1)", id, id);
		}

		// Labels are filled for stock room 8993 only.
		ServerTestSupport.remote(IGarmentMgr.class).fillStockLabels(true, 8993);

		// listagg over both products returns only "8993", so 8994, stocked by the other room, got
		// no label there.
		assertEquals("8993", GarmentTestData.string("select listagg(PRODUCT_ID, ',') from STOCKLABELS where STOCKROOM_ID = 8993 and PRODUCT_ID in (8993, 8994)"));
	}
}
