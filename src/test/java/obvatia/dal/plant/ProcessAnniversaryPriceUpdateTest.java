/*
 * Builds two customers in one currency, with contracts, price rows of each kind and a wearer
 * function, by plain SQL. It runs the ANNIVERSARYPRICEUPDATE plant process through
 * GarmentTestData.runPlantProcess and counts the rows the run should have written. Each count
 * matches the raised price, the anniversary as start date and the fields copied from the old row,
 * so a missing or a doubled row both fail. The dates are taken relative to today, so the due and
 * the not-due cases hold on any run date.
 */
package obvatia.dal.plant;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.time.LocalDate;

import obvatia.ServerTestSupport;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.garment.GarmentTestData;

import org.junit.jupiter.api.Test;

/**
 * The anniversary price update, a plant process of plant 1: a customer whose contract's next anniversary has come gets each
 * kind of its prices raised by the contract's percentage of that kind from that date on (rounded to its currency's decimals):
 * a wash price by the wash percentage, a rent price and the default price of a wearer function by the rent percentage, a
 * weight price by the weight percentage; the contract's next anniversary moves one year on. A customer whose anniversary has
 * not come keeps its prices.
 */
class ProcessAnniversaryPriceUpdateTest {

	@Test
	void thePricesAreRaisedAtTheAnniversary() throws Exception {
		// Two days ago, so the anniversary has come. The same value is the contract's
		// NEXTANNIVERSARYDATE and the STARTDATE expected on every new price.
		Date anniversary = Date.valueOf(LocalDate.now().minusDays(2));
		// DECIMALS 2 rounds new prices to two places, e.g. 1.99 x 1.025 = 2.03975 gives 2.04.
		ServerTestSupport.exec("insert into CURRENCY (CURRENCY_ID, CODE, DECIMALS) values (36550, 'A65', 2)");
		ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE, CURRENCY_ID, DEFAULTBUSINESSUNIT_ID)"
				+ " values (36550, 36550, 'Anniversary', 'Y', 36550, 1)");
		// Contract 36551 has rent 3, wash 2.5 and weight 4 percent. It is active from 2020 to
		// 2099, which covers today; ANNIVERSARYPRICEADJ 2 is passed as it stands.
		ServerTestSupport.exec("insert into CONTRACTSPERCUSTOMER (CONTRACTSPERCUSTOMER_ID, CUSTOMER_ID, DATEACTIVE, DATEINACTIVE, NEXTANNIVERSARYDATE,"
				+ " ANNIVERSARYPRICEADJ, FIXEDRENTPERC, FIXEDWASHPERC, FIXEDWEIGHTPERC) values (36551, 36550, DATE '2020-01-01', DATE '2099-12-31', ?, 2, 3, 2.5, 4)",
				anniversary);
		// Customer 94300's anniversary is 30 days ahead. Its only price is a replacement price,
		// under a 5 percent FIXEDREPLACEPERC, and that price must stay as it is.
		ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE, CURRENCY_ID, DEFAULTBUSINESSUNIT_ID)"
				+ " values (94300, 94300, 'Not due', 'Y', 36550, 1)");
		ServerTestSupport.exec("insert into CONTRACTSPERCUSTOMER (CONTRACTSPERCUSTOMER_ID, CUSTOMER_ID, DATEACTIVE, DATEINACTIVE, NEXTANNIVERSARYDATE,"
				+ " ANNIVERSARYPRICEADJ, FIXEDREPLACEPERC) values (94301, 94300, DATE '2020-01-01', DATE '2099-12-31', ?, 2, 5)", Date.valueOf(LocalDate.now().plusDays(30)));
		ServerTestSupport.exec("insert into PRODUCT (PRODUCT_ID, CODE) values (36552, 'ANN52')");
		ServerTestSupport.exec("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (36553, 'M')");
		ServerTestSupport.exec("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (36554, 'F54')");
		ServerTestSupport.exec("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID,"
				+ " DATEACTIVE, DATEINACTIVE) values (36555, 36550, 36552, 36553, 36554, DATE '2020-01-01', DATE '2099-12-31')");
		ServerTestSupport.exec("insert into CUSTOMERWASHPRICE (CUSTOMERWASHPRICE_ID, PRODUCTLISTPERCUSTOMER_ID, PRICE, STARTDATE, PRICETYPE)"
				+ " values (36556, 36555, 1.99, DATE '2024-01-01', 1)");
		// Two rent prices on the same line differ only in CHANGESPERWEEK (1 and 2) and price; each
		// must get its own raised row.
		ServerTestSupport.exec("insert into CUSTOMERRENTPRICE (CUSTOMERRENTPRICE_ID, PRODUCTLISTPERCUSTOMER_ID, PRICE, STARTDATE, CHANGESPERWEEK, TYPEOFRENT,"
				+ " INVOICEFREQUENCYNUMBER) values (94302, 36555, 20, DATE '2024-01-01', 1, 2, 3)");
		ServerTestSupport.exec("insert into CUSTOMERRENTPRICE (CUSTOMERRENTPRICE_ID, PRODUCTLISTPERCUSTOMER_ID, PRICE, STARTDATE, CHANGESPERWEEK, TYPEOFRENT,"
				+ " INVOICEFREQUENCYNUMBER) values (94307, 36555, 30, DATE '2024-01-01', 2, 2, 3)");
		// This replacement price belongs to the not-due customer 94300.
		ServerTestSupport.exec("insert into CUSTOMERREPLACEMENTPRICE (CUSTOMERREPLACEMENTPRICE_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, PRICE, STARTDATE)"
				+ " values (94303, 94300, 36552, 36553, 10, DATE '2024-01-01')");
		ServerTestSupport.exec("insert into WEIGHINGCATEGORY (WEIGHINGCATEGORY_ID, CODE) values (94304, 'W04')");
		// The weighing category link is active over today, so its weight price is raised.
		ServerTestSupport.exec("insert into WEIGHINGCATEGPERCUSTOMER (WEIGHINGCATEGPERCUSTOMER_ID, CUSTOMER_ID, WEIGHINGCATEGORY_ID, DATEACTIVE, DATEINACTIVE)"
				+ " values (94305, 36550, 94304, DATE '2020-01-01', DATE '2099-12-31')");
		ServerTestSupport.exec("insert into CUSTOMERWEIGHTPRICE (CUSTOMERWEIGHTPRICE_ID, WEIGHINGCATEGPERCUSTOMER_ID, PRICE, STARTDATE, SOIL)"
				+ " values (94306, 94305, 10, DATE '2024-01-01', 'Y')");
		// The wearer function of customer 36550 has a default price of 10, raised by the rent
		// percentage.
		ServerTestSupport.exec("insert into WEARERFUNCTION (WEARERFUNCTION_ID, CUSTOMER_ID, CODE, DESCRIPTION) values (36558, 36550, 'DRV', 'Driver')");
		ServerTestSupport.exec("insert into DEFAULTWEARERPRICE (DEFAULTWEARERPRICE_ID, WEARERFUNCTION_ID, STARTDATE, PRICE) values (36559, 36558, DATE '2024-01-01', 10)");

		// 36557 is the id the plant process row is run under.
		assertEquals(PlantProcess.STATUS_OK, GarmentTestData.runPlantProcess(36557, "ANNIVERSARYPRICEUPDATE"));

		// 1.99 x 1.025 = 2.03975, rounded to 2 decimals is 2.04; PRICETYPE 1 is copied.
		assertEquals(1, ServerTestSupport.number("select count(*) from CUSTOMERWASHPRICE where PRODUCTLISTPERCUSTOMER_ID = 36555 and PRICE = 2.04"
				+ " and STARTDATE = ? and PRICETYPE = 1", anniversary));
		// 10 x 1.03 = 10.3, by the rent percentage.
		assertEquals(1, ServerTestSupport.number("select count(*) from DEFAULTWEARERPRICE where WEARERFUNCTION_ID = 36558 and PRICE = 10.3 and STARTDATE = ?",
				anniversary));
		// 20 x 1.03 = 20.6, with CHANGESPERWEEK 1, TYPEOFRENT 2 and INVOICEFREQUENCYNUMBER 3
		// copied from the old row.
		assertEquals(1, ServerTestSupport.number("select count(*) from CUSTOMERRENTPRICE where PRODUCTLISTPERCUSTOMER_ID = 36555 and PRICE = 20.6"
				+ " and STARTDATE = ? and CHANGESPERWEEK = 1 and TYPEOFRENT = 2 and INVOICEFREQUENCYNUMBER = 3", anniversary));
		// 30 x 1.03 = 30.9 on the separate CHANGESPERWEEK 2 row.
		assertEquals(1, ServerTestSupport.number("select count(*) from CUSTOMERRENTPRICE where PRODUCTLISTPERCUSTOMER_ID = 36555 and PRICE = 30.9"
				+ " and STARTDATE = ? and CHANGESPERWEEK = 2", anniversary));
		// 10 x 1.04 = 10.4, with SOIL 'Y' kept.
		assertEquals(1, ServerTestSupport.number("select count(*) from CUSTOMERWEIGHTPRICE where WEIGHINGCATEGPERCUSTOMER_ID = 94305 and PRICE = 10.4"
				+ " and STARTDATE = ? and SOIL = 'Y'", anniversary));
		// 94300 still has only its original replacement row; no new one was added.
		assertEquals(1, ServerTestSupport.number("select count(*) from CUSTOMERREPLACEMENTPRICE where CUSTOMER_ID = 94300"));
		// The next anniversary moves one year from the old date, e.g. two days ago plus one year.
		assertEquals(1, ServerTestSupport.number("select count(*) from CONTRACTSPERCUSTOMER where CONTRACTSPERCUSTOMER_ID = 36551 and NEXTANNIVERSARYDATE = ?",
				Date.valueOf(anniversary.toLocalDate().plusYears(1))));
	}
}
