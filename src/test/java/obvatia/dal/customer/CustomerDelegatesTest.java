/*
 * Exercises several customer-side persistence delegates against the test database. Each test seeds
 * rows with exec, runs the delegate inside inTransaction and then reads columns back with number
 * or through a second load. The cases cover the contract price list lookup, the round trips of a
 * stored password and of an overuse history row, the writes of an EDI method, a customer month and
 * phone/fax masks, and a rent amount sum that leaves out sample-period adjustments. Each test uses
 * its own ids, so one test's rows don't match another test's queries.
 */
package obvatia.dal.customer;

import static obvatia.ServerTestSupport.bean;
import static obvatia.ServerTestSupport.exec;
import static obvatia.ServerTestSupport.inTransaction;
import static obvatia.ServerTestSupport.number;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;
import java.util.List;

import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.CustomerEDIInfo;
import obvatia.bl.customer.CustomerInternetOptions;
import obvatia.bl.customer.CustomerMonth;
import obvatia.bl.customer.DTORentAmountPLPCCustomerInput;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.OveruseHistory;
import obvatia.bl.customer.PhoneFaxDefinition;
import obvatia.util.SelectionCriteria;
import obvatia.util.ABSCripto;

import org.junit.jupiter.api.Test;

/** Reads and writes of the customer delegates that the price list, web and EDI jobs rest on. */
class CustomerDelegatesTest {

	@Test
	void contractPriceListComboOffersTheListsOfTheCustomersContracts() throws Exception {
		exec("insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE, ACTIVE, CONTRACT_ID) values (97500, 'C97500', 1, 1, 97500)");
		exec("insert into CONTRACTCUSTOMER (CONTRACTCUSTOMER_ID, CONTRACT_ID, CUSTOMER_LINK_ID) values (97500, 97500, 97500)");
		// The price list reaches customer 97500 only through its CONTRACT_ID and that contract's
		// CONTRACTCUSTOMER row, so finding it shows that the combo follows this link.
		List<?> lists = inTransaction(() -> bean(PDGeneralPriceList.class).getAllGeneralPriceListsForContractPriceListCombo(1, 97500));
		// anyMatch is used because the result may hold other lists; the test only checks that list
		// 97500 is present.
		assertTrue(lists.stream().anyMatch(l -> ((GeneralPriceList) l).getID() == 97500));
	}

	@Test
	void storingLoadedInternetOptionsKeepsTheWearersPassword() throws Exception {
		// The column holds the ABSCripto-encrypted form, and the final assertion decrypts the
		// value that was loaded back.
		exec("insert into CUSTOMERINTERNETOPTIONS (CUSTOMER_ID, WEBWEARERSPASSWORD) values (97501, ?)", ABSCripto.encryptPassword("Wear-97501"));
		String stored = inTransaction(() -> {
			PDCustomerInternetOptions pd = bean(PDCustomerInternetOptions.class);
			CustomerInternetOptions cio = new CustomerInternetOptions(97501);
			// Load, store, then load again: the store must write the loaded password back
			// unchanged, so decrypting the second load gives the original text.
			pd.loadInfo(cio);
			pd.store(cio);
			pd.loadInfo(cio);
			return cio.getWebWearersPassword();
		});
		assertEquals("Wear-97501", ABSCripto.decryptPassword(stored));
	}

	@Test
	void creatingEdiInfoWritesTheCustomersEdiMethod() throws Exception {
		exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, EDIMETHOD) values (97502, 97502, 'Customer 97502', 0)");
		inTransaction(() -> {
			CustomerEDIInfo info = new CustomerEDIInfo(97502);
			// The customer id is set again beside the one given to the constructor, and a
			// ContactPerson is attached. The create must move EDIMETHOD on the CUSTOMER row from
			// the seeded 0 to 2.
			info.setCustomerID(97502);
			info.setContactPerson(new ContactPerson(97502));
			info.setEdiMethod(2);
			return bean(PDCustomerEDIInfo.class).create(info);
		});
		assertEquals(2, number("select EDIMETHOD from CUSTOMER where CUSTOMER_ID = ?", 97502));
	}

	@Test
	void overuseHistoryIsReadColumnByColumnAndKeptWhenStored() throws Exception {
		// Every column is set, many of them to distinct ids, so each getter checked below can be
		// traced to its own column; INVOICEHEADER_ID is left null.
		exec("insert into OVERUSEHISTORY (OVERUSEHISTORY_ID, PRODUCTLISTPERDISTRIBPOINT_ID, CREATIONTIMESTAMP, DELIVERYDATE, YEAR, WEEK, CONTRACTQTY, "
				+ "COMPARISONQTY, DELIVEREDQTY, OVERUSEQTY, OVERUSETYPE, PACKINGNOTELINE_ID, INVOICEHEADER_ID, SERVICEEMPLOYEE_ID, EMAILDOCUMENT_ID, "
				+ "SYSTEMUSER_ID, TIMESTAMP, BILLEDQTY) values (108001, 108002, TIMESTAMP '2026-03-02 10:00:00', DATE '2026-03-03', 2026, 10, 20, 21, 25, 4, 1, "
				+ "108003, null, 108004, 108005, 1, TIMESTAMP '2026-03-02 10:00:00', 3)");
		OveruseHistory loaded = inTransaction(() -> {
			PDOveruseHistory pd = bean(PDOveruseHistory.class);
			OveruseHistory ouh = new OveruseHistory(108001);
			pd.loadInfo(ouh);
			pd.store(ouh);
			return ouh;
		});
		assertEquals(108002, loaded.getPLPD().getID());
		assertEquals(Date.valueOf("2026-03-03"), loaded.getDeliveryDate());
		assertEquals(4, loaded.getOveruseQty());
		assertEquals(108004, loaded.getServiceEmployee().getID());
		// storing the loaded row keeps its e-mail document and billed quantity
		assertEquals(108005, number("select EMAILDOCUMENT_ID from OVERUSEHISTORY where OVERUSEHISTORY_ID = 108001"));
		assertEquals(3, number("select BILLEDQTY from OVERUSEHISTORY where OVERUSEHISTORY_ID = 108001"));
		SelectionCriteria sc = new SelectionCriteria();
		sc.addEqualCondition("OVERUSEHISTORY_ID", 108001);
		OveruseHistory listed = (OveruseHistory) inTransaction(() -> bean(PDOveruseHistory.class).getCollection(sc)).get(0);
		assertEquals(108002, listed.getPLPD().getID());
		assertEquals(25, listed.getDeliveredQty());
		assertEquals(108003, listed.getPackingNoteLine().getID());
	}

	@Test
	void creatingACustomerMonthWritesItsYearMonthAndDates() throws Exception {
		inTransaction(() -> {
			// Year 2026 and month 3 are given a start date in the month before, so the start-date
			// lookup must return the stored start and not the first day of month 3.
			CustomerMonth month = new CustomerMonth(2026, 3, Date.valueOf("2026-02-27"), Date.valueOf("2026-03-26"));
			month.setID(108010);
			return bean(PDCustomerMonth.class).create(month);
		});
		Date start = inTransaction(() -> bean(PDCustomerMonth.class).getCustomerMonthStartDate(108010, 2026, 3));
		assertEquals(Date.valueOf("2026-02-27"), start);
	}

	@Test
	void phoneFaxMasksCreatedForACountryAreTheCountrysDefaults() throws Exception {
		List<PhoneFaxDefinition> masks = inTransaction(() -> {
			PDPhoneFaxDefinition pd = bean(PDPhoneFaxDefinition.class);
			PhoneFaxDefinition pfd = new PhoneFaxDefinition();
			pfd.setInternationalPhoneMask("+99 999 999999");
			pfd.setNationalPhoneNoMask("0999 999999");
			// Country 108020 has no other masks, so its defaults hold exactly the one created
			// here.
			pfd.setCountry(new Country(108020));
			pd.create(pfd);
			return pd.getDefaultPhoneFaxDefinition(108020);
		});
		assertEquals(1, masks.size());
		assertEquals("0999 999999", masks.get(0).getNationalPhoneNoMask());
	}

	@Test
	void rentAmountCheckingSampleItemsLeavesOutTheSamplePeriodAdjustments() throws Exception {
		// The rows build a chain with every id set to 108021: business unit, customer, department,
		// distribution point and product line. The system setting names SP108021 as the
		// sample-period reason code for the unit's plant.
		exec("insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, PLANT_ID) values (108021, 'BU108021', 108021)");
		exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) values ('REASONCODESAMPLEPERIOD', 108021, 'SP108021', 'S', 'Y')");
		exec("insert into REASONCODE (REASONCODE_ID, CODE, DESCRIPTION, LINENREASON, SAMPLEISSUE) values (108021, 'SP108021', 'Sample period', 'Y', 'N')");
		exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMER_LINK_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (108021, 108021, 108021, 'Customer 108021', 108021)");
		exec("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (108021, 108021, 1)");
		exec("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (108021, 108021, 1)");
		exec("insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID)"
				+ " values (108021, 108021, 108021, 108021, 108021)");
		// 4 rented, 6 more in their sample period
		exec("insert into RENTALQTYADJUSTMENT (RENTALQTYADJUSTMENT_ID, PRODUCTLISTPERDISTRIBPOINT_ID, QUANTITY, ORIGIN, ADJUSTMENTDATE) values (108021, 108021, 4, 1, DATE '2026-03-02')");
		// This second adjustment carries the sample-period reason code, so with checkSampleItem
		// set its 6 pieces must not count.
		exec("insert into RENTALQTYADJUSTMENT (RENTALQTYADJUSTMENT_ID, PRODUCTLISTPERDISTRIBPOINT_ID, QUANTITY, ORIGIN, ADJUSTMENTDATE, REASONCODE_ID)"
				+ " values (108022, 108021, 6, 1, DATE '2026-03-02', 108021)");
		DTORentAmountPLPCCustomerInput in = new DTORentAmountPLPCCustomerInput();
		in.setCustomerID(108021);
		in.setProductID(108021);
		in.setSizeDefinitionID(108021);
		in.setFinishingMethodID(108021);
		in.setDistributionPointID(-1);
		in.setDate(Date.valueOf("2026-03-04"));
		in.setCheckSampleItem(true);
		// 4 is the plain adjustment alone; adding the sample-period 6 would give 10.
		assertEquals(4, (int) inTransaction(() -> bean(PDRentalQuantityAdjustment.class).getRentAmountPerPLPCustomer(in)));
		// per week, of one origin
		java.util.HashMap<Long, Long> perWeek = inTransaction(() -> bean(PDRentalQuantityAdjustment.class).getRentAmountPerPLPCustomerPerYearWeek(108021,
				108021, 108021, 108021, Date.valueOf("2026-03-04"), Date.valueOf("2026-03-04"), -1, false, true, false, 1, false));
		// The key joins year and week as year times 100 plus week, so week 10 of 2026 is 202610,
		// and its value again leaves the 6 out.
		assertEquals(4L, perWeek.get(202610L));
	}
}
