/*
 * Drives purchase order generation and the default price term lookup, and checks the purchase
 * price each one settles on. The first test seeds a supplier, an aggregate product and size at
 * price-terms level 3, four price tiers and a requisition of 12 pieces, then reads the price from
 * the generated purchase order line. The second creates a supplier model with one price term and
 * looks that term up again.
 */
package obvatia.dal.product;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import obvatia.ServerTestSupport;
import obvatia.bl.customer.DeliveryDay;
import obvatia.bl.garment.PurchaseRequisition;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.AggSupplierOrderingTerms;
import obvatia.bl.product.AggSupplierPriceTerms;
import obvatia.bl.product.AggSupplierProductSize;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Supplier;
import obvatia.bl.product.SupplierModel;
import obvatia.dal.garment.GeneratePurchaseOrdersFromPurchaseRequisitions;

/**
 * A requisition under supplier ordering terms is priced for the aggregate quantity: the
 * active price terms of its supplier product size (level 3) at the highest quantity tier reached
 * (12 pieces reach the tier from 10 on, not the one from 20 on nor an inactive one). A supplier
 * model created with a price term is priced by it (level 1).
 */
class PDAggSupplierPriceTermsTest {

	@Test
	void aggregateQuantityGetsThePriceOfTheTierItReaches() throws Exception {
		ServerTestSupport.exec("insert into SUPPLIER (SUPPLIER_ID, SUPPLIERNUMBER, NAME, CURRENCY_ID, SUPPLIERTYPE, ACTIVE) values (9661, 9661, 'S', 1, 0, 'Y')");
		ServerTestSupport.exec("insert into AGGSUPPLIERPRODUCT (AGGSUPPLIERPRODUCT_ID, CODE, PRICETERMSLEVEL, SUPPLIERMODEL_ID) values (9661, 'SP-61', 3, 9661)");
		ServerTestSupport.exec("insert into AGGSUPPLIERPRODUCTSIZE (AGGSUPPLIERPRODUCTSIZE_ID, AGGSUPPLIERPRODUCT_ID, SIZEDEFINITION_ID, PRICETERMSLEVEL) values (9661, 9661, 9661, 3)");
		// Each tier row gives its quantity threshold, purchase price and inactive date; all tiers
		// have 5 delivery days.
		String terms = "insert into AGGSUPPLIERPRICETERMS (AGGSUPPLIERPRICETERMS_ID, PRICETERMSLEVEL, AGGSUPPLIERPRODUCTSIZE_ID, ORDERQUANTITY, PURCHASEPRICE, DELIVERYDAYS, DATEINACTIVE)"
				+ " values (?, 3, 9661, ?, ?, 5, ?)";
		// The tiers are 3.0 from 1 piece, 2.0 from 10, 1.5 from 20, and 1.0 from 10 with a past
		// DATEINACTIVE. For 12 pieces, the active tiers reached start at 1 and at 10, and the
		// highest of these gives 2.0. The inactive 1.0 and the unreached 1.5 must not win.
		ServerTestSupport.exec(terms, 9661, 1, 3.0, null);
		ServerTestSupport.exec(terms, 9662, 10, 2.0, null);
		ServerTestSupport.exec(terms, 9663, 20, 1.5, null);
		ServerTestSupport.exec(terms, 9664, 10, 1.0, java.sql.Date.valueOf("2000-01-01"));
		ServerTestSupport.exec("insert into PURCHASEREQUISITION (PURCHASEREQUISITION_ID, SUPPLIER_ID, PRODUCT_ID, SIZEDEFINITION_ID, QTYTOORDER) values (9661, 9661, 9661, 9661, 12)");
		PurchaseRequisition preq = new PurchaseRequisition(9661);
		preq.setSupplier(new Supplier(9661));
		StockRoom stockRoom = new StockRoom(9661);
		stockRoom.setManagedByBU(new BusinessUnit(1));
		preq.setStockRoom(stockRoom);
		preq.setProduct(new Product(9661));
		preq.setSizeDefinition(new SizeDefinition(9661));
		preq.setQtyToOrder(12);
		// The requisition starts at 3.0, the lowest tier's price, so a line priced 2 shows the
		// price was worked out again for the quantity.
		preq.setPurchasePrice(3.0);
		preq.setSupplierOrderingTerms(new AggSupplierOrderingTerms(9661));
		preq.setRecalcNeeded(2);
		preq.setAggSupplierProductSize(new AggSupplierProductSize(9661));
		ArrayList<PurchaseRequisition> preqs = new ArrayList<>();
		preqs.add(preq);

		ServerTestSupport.inTransaction(() -> ServerTestSupport.bean(GeneratePurchaseOrdersFromPurchaseRequisitions.class)
				.generatePurchaseOrdersFromPRequisions(preqs, true));

		// Supplier 9661 has only this order line, and 2 is the price of the tier from 10.
		assertEquals(2, ServerTestSupport.number("select L.PURCHASEPRICE from PURCHASEORDERHEADER P, PURCHASEORDERLINE L"
				+ " where P.SUPPLIER_ID = 9661 and L.PURCHASEORDERHEADER_ID = P.PURCHASEORDERHEADER_ID"));
	}

	@Test
	void supplierModelCreatedWithAPriceTermIsPricedByIt() throws Exception {
		SupplierModel model = new SupplierModel();
		model.setSupplier(new Supplier(9665));
		model.setCode("SM-61");
		AggSupplierPriceTerms terms = new AggSupplierPriceTerms();
		terms.setPurchasePrice(4.5);
		DeliveryDay deliveryDay = new DeliveryDay();
		deliveryDay.setDays(7);
		terms.setDeliveryDay(deliveryDay);
		// Flag 'I' marks the term as new, so creating the model inserts the term together with it.
		terms.setDbFlag('I');
		model.setAllSupplierPricingTerms(new ArrayList<>(List.of(terms)));

		long id = ServerTestSupport.inTransaction(() -> ServerTestSupport.bean(PDSupplierModel.class).create(model));

		AggSupplierPriceTerms found = ServerTestSupport.inTransaction(
				() -> ServerTestSupport.bean(PDAggSupplierPriceTerms.class).getDefaultPriceTermForPurchaseRequisition(1, id, 7, 3));
		// A null term maps to 0, so a missing term fails on the price instead of with a
		// NullPointerException.
		assertEquals(4.5, found == null ? 0 : found.getPurchasePrice());
	}
}
