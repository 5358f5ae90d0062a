/*
 * Covers checking a customer's emblem templates against its contract's and updating the customer
 * to match. Each test uses its own range of ids, so no test sees another's rows. Compliance is
 * read back through the same remote check, so each update test also proves that the check passes
 * once the update has run.
 */
package obvatia.bl.contract;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import obvatia.ServerTestSupport;
import obvatia.bl.product.ProductTestData;

/**
 * A customer's emblem templates are checked against those of its contract, matched by code; the update gives the customer
 * the contract's templates.
 */
class ContractCompliancyEmblemTemplateProcessingTest {

	/**
	 * Returns an empty string when the customer complies, text containing the missing code when a
	 * contract template has no match, and null when the contract has no templates.
	 */
	private static String check(long contractID, long customerID) throws Exception {
		return ServerTestSupport.remote(IContractMgr.class).checkContractCompliancyEmblemTemplate(contractID, customerID);
	}

	@Test
	void sameTemplateAndPriceComply() throws Exception {
		ServerTestSupport.exec("insert into CONTRACTEMBTEMP (CONTRACTEMBTEMP_ID, CONTRACT_ID, CODE, DESCRIPTION, RENTEMBLEM) values (9701, 9751, 'LOGO', 'Company logo', 'Y')");
		ServerTestSupport.exec("insert into CONTRACTEMBTEMPPRICE (CONTRACTEMBTEMP_ID, STARTDATE, PRICE) values (9701, DATE '2025-01-01', 1.5)");
		ServerTestSupport.exec("insert into EMBLEMTEMPLATE (EMBLEMTEMPLATE_ID, CUSTOMER_ID, CODE, DESCRIPTION, RENTEMBLEM) values (9711, 9761, 'LOGO', 'Company logo', 'Y')");
		ServerTestSupport.exec("insert into EMBLEMTEMPLATEPRICE (EMBLEMTEMPLATE_ID, STARTDATE, PRICE) values (9711, DATE '2025-01-01', 1.5)");
		// Same code, description, rent flag and price on both sides give an empty string, not
		// null.
		assertEquals("", check(9751, 9761));
	}

	@Test
	void missingCustomerTemplateFails() throws Exception {
		ServerTestSupport.exec("insert into CONTRACTEMBTEMP (CONTRACTEMBTEMP_ID, CONTRACT_ID, CODE, DESCRIPTION, RENTEMBLEM) values (9702, 9752, 'NAME', 'Name tag', 'N')");
		// The customer has no templates at all, so the contract's NAME template is reported by its
		// code.
		assertTrue(check(9752, 9762).contains("NAME"));
	}

	@Test
	void contractWithoutTemplatesHasNothingToCheck() throws Exception {
		// Neither id has any rows, and the result is null, which the test tells apart from the
		// empty string that means compliance.
		assertNull(check(9753, 9763));
	}

	@Test
	void updateGivesTheCustomerTheContractsTemplate() throws Exception {
		ServerTestSupport.exec("insert into CONTRACTEMBTEMP (CONTRACTEMBTEMP_ID, CONTRACT_ID, CODE, DESCRIPTION, RENTEMBLEM) values (36540, 36541, 'NAME', 'Name tag', 'N')");

		ServerTestSupport.remote(IContractMgr.class).updateCompliancyEntityEmblemTemplate(36541, 36542);

		// The customer's new template takes both the code and the description of the contract's
		// template.
		assertEquals(1, ServerTestSupport.number("select count(*) from EMBLEMTEMPLATE where CUSTOMER_ID = 36542 and CODE = 'NAME' and DESCRIPTION = 'Name tag'"));
		assertEquals("", check(36541, 36542));
	}

	@Test
	void updateGivesTwoCustomersOfOneContractTheTemplateLineWithItsPrice() throws Exception {
		ServerTestSupport.exec("insert into CONTRACTEMBTEMP (CONTRACTEMBTEMP_ID, CONTRACT_ID, CODE, DESCRIPTION, RENTEMBLEM) values (94251, 94250, 'CREST', 'Crest', 'N')");
		ServerTestSupport.exec("insert into CONTRACTEMBTEMPLINE (CONTRACTEMBTEMPLINE_ID, CONTRACTEMBTEMP_ID, EMBLEMTYPE, PLACEMENT, QTYPERGARMENT, EMBROIDERYLETTERING, DESCRIPTION) "
				+ "values (94252, 94251, 1, 'Chest', 1, 'N', 'Chest crest')");
		ServerTestSupport.exec("insert into CONTRACTEMBTEMPLINEPRICE (CONTRACTEMBTEMPLINEPRICE_ID, CONTRACTEMBTEMPLINE_ID, STARTDATE, PRICE) values (94253, 94252, DATE '2025-01-01', 0.75)");

		// The same contract template is pushed to two customers in turn, so the second update must
		// also work when another customer already holds a copy.
		for (long customerID : new long[] { 94260, 94270 }) {
			ServerTestSupport.remote(IContractMgr.class).updateCompliancyEntityEmblemTemplate(94250, customerID);
			assertEquals("", check(94250, customerID));
			// Counts this customer's template lines priced at 0.75, leaving out row 94252 so that
			// only a line created for the customer is counted; one per customer means each gets
			// its own line and price.
			assertEquals(1, ServerTestSupport.number("select count(*) from EMBLEMTEMPLATE ET, EMBLEMTEMPLATELINE ETL, EMBLEMTEMPLATELINEPRICE ETLP where ET.CUSTOMER_ID = ? "
					+ "and ETL.EMBLEMTEMPLATE_ID = ET.EMBLEMTEMPLATE_ID and ETLP.EMBLEMTEMPLATELINE_ID = ETL.EMBLEMTEMPLATELINE_ID and ETLP.PRICE = 0.75 and ETL.EMBLEMTEMPLATELINE_ID <> 94252", customerID));
		}
	}
}
