package obvatia.bl.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import obvatia.ServerTestSupport;

import org.junit.jupiter.api.Test;

/**
 * From the client: the label layout price of a customer valid today is the one with the latest
 * start date up to today (a price starting later is not yet in force); the customer's price list of a
 * label type holds its prices.
 */
class PricesHelperTest {

	/**
	 * Every price made here is of label type 1 for customer 8971.
	 */
	private static void price(long id, double price, String startDate) throws Exception {
		ServerTestSupport.exec("insert into CUSTOMERLABELLAYOUTPRICE (CUSTOMERLABELLAYOUTPRICE_ID, LABELTYPE, CUSTOMER_ID, PRICE, STARTDATE) "
				+ "values (?, 1, 8971, ?, ?)", id, price, java.sql.Date.valueOf(startDate));
	}

	@Test
	void actualLabelLayoutPriceIsTheLatestStartedOne() throws Exception {
		ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (8971, 8971, 'Labelled Ltd')");
		// Prices are 5 from 2020, 7 from 2021 and 9 from 2999; the last is not yet in force, so 7
		// is the actual price.
		price(8971, 5, "2020-01-01");
		price(8972, 7, "2021-01-01");
		price(8973, 9, "2999-01-01");
		// a price of a label layout: counted only where prices go per label type alone
		ServerTestSupport.exec("insert into LABELLAYOUT (LABELLAYOUT_ID, CODE, LABELTYPE) values (8971, 'LL8971', 2)");
		ServerTestSupport.exec("insert into CUSTOMERLABELLAYOUTPRICE (CUSTOMERLABELLAYOUTPRICE_ID, LABELTYPE, CUSTOMER_ID, LABELLAYOUT_ID, PRICE, STARTDATE) "
				+ "values (8974, 2, 8971, 8971, 4, DATE '2020-01-01')");

		IGarmentMgr mgr = ServerTestSupport.remote(IGarmentMgr.class);
		List<Integer> types = new ArrayList<>(List.of(1, 2));
		// Each pair gives a setting value and the count expected for types 1 and 2. Three rows of
		// type 1 have no layout, including the one from 2999; with "2" the layout row 8974 adds a
		// fourth.
		String[][] expected = { { "1", "3" }, { "2", "4" }, { "0", "3" } };
		for (String[] layoutPrice : expected) {
			// prices per label type without layout, per label type only, or of the first type without layout
			GarmentTestData.setting("LABELLAYOUTPRICE", layoutPrice[0]);
			// The actual price is 7 whatever the setting.
			assertEquals(7.0, mgr.getActualPriceForLabelLayout(8971, 1, 2).getPrice(), 0.001);
			assertEquals(Integer.parseInt(layoutPrice[1]), mgr.getAllPricesForLabelLayout(8971, types).size(), "LABELLAYOUTPRICE " + layoutPrice[0]);
		}
	}

	/** The prices of a contract are those of its price type and category. */
	@Test
	void contractPricesOfThePriceTypeAndCategory() throws Exception {
		String insert = "insert into CONTRACTPRICE (CONTRACTPRICE_ID, CONTRACT_ID, PRICETYPE, CATEGORY, PRICE, STARTDATE) values (?, ?, ?, ?, ?, DATE '2025-01-01')";
		// Only 8975 has contract 8975 and category 2; 8976 has category 3, and 8977 belongs to
		// another contract.
		ServerTestSupport.exec(insert, 8975, 8975, 1, 2, 3.5);
		ServerTestSupport.exec(insert, 8976, 8975, 1, 3, 4.5);
		ServerTestSupport.exec(insert, 8977, 8976, 1, 2, 5.5);

		List<?> prices = ServerTestSupport.remote(IGarmentMgr.class).getAllPricesForContract(8975, 1, 2);

		assertEquals(1, prices.size());
		assertEquals(3.5, ((IPOPrice) prices.get(0)).getPrice(), 0.001);
	}
}
