package obvatia.bl.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.concurrent.atomic.AtomicReference;

import obvatia.ServerTestSupport;

import org.junit.jupiter.api.Test;

/**
 * GA17: the label layout price of a customer valid today is the one with the latest start date
 * up to today (a price starting later is not yet in force).
 */
class PricesHelperTest {

	@Test
	void actualLabelLayoutPriceIsTheLatestStartedOne() throws Exception {
		ServerTestSupport.exec("insert into CUSTOMERLABELLAYOUTPRICE (CUSTOMERLABELLAYOUTPRICE_ID, LABELTYPE, CUSTOMER_ID, PRICE, STARTDATE) "
				+ "values (8971, 1, 8971, 5, DATE '2020-01-01')");
		ServerTestSupport.exec("insert into CUSTOMERLABELLAYOUTPRICE (CUSTOMERLABELLAYOUTPRICE_ID, LABELTYPE, CUSTOMER_ID, PRICE, STARTDATE) "
				+ "values (8972, 1, 8971, 7, DATE '2021-01-01')");
		ServerTestSupport.exec("insert into CUSTOMERLABELLAYOUTPRICE (CUSTOMERLABELLAYOUTPRICE_ID, LABELTYPE, CUSTOMER_ID, PRICE, STARTDATE) "
				+ "values (8973, 1, 8971, 9, DATE '2999-01-01')");

		AtomicReference<IPOPrice> price = new AtomicReference<>();
		ServerTestSupport.inTransaction(() -> {
			price.set(ServerTestSupport.bean(PricesHelper.class).getActualPriceForLabelLayout(8971, 1, 2));
			return null;
		});

		assertEquals(7.0, price.get().getPrice(), 0.001);
	}
}
