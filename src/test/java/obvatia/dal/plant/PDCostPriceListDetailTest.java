package obvatia.dal.plant;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;

import org.junit.jupiter.api.Test;

import obvatia.ServerTestSupport;
import obvatia.bl.plant.CostPriceList;
import obvatia.bl.plant.CostPriceListDetail;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/** A cost price stored for a product and size is the one found for that product and size. */
class PDCostPriceListDetailTest {

	@Test
	void theStoredPriceOfTheProductIsFound() throws Exception {
		IPDCostPriceListDetail pd = ServerTestSupport.bean(IPDCostPriceListDetail.class);
		CostPriceListDetail d = new CostPriceListDetail();
		d.setCostPriceList(new CostPriceList(98043));
		d.setProduct(new Product(98040));
		d.setSizeDefinition(new SizeDefinition(98041));
		d.setPrice(2.5);
		d.setStartDate(Date.valueOf("2026-01-01"));
		CostPriceListDetail found = ServerTestSupport.inTransaction(() -> {
			pd.create(d);
			return pd.getCostPriceListDetail(98043, 98040, 98041, 98044, Date.valueOf("2026-03-01"));
		});
		assertEquals(d.getID(), found.getID());
		assertEquals(2.5, found.getPrice());
	}
}
