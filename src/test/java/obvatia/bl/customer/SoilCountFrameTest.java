/*
 * Drives the count frame's web-service processes directly, through a helper that wraps an XML body
 * in a COUNTFRAME header and runs the process in a transaction with the current session. One test
 * asks for a point's product list. The other sends the same transfer line twice, checks the
 * soil-count line and the status of its soil count, and then completes the count through the
 * complete-soil-count bean in a plant session.
 */
package obvatia.bl.customer;

import static obvatia.ServerTestSupport.exec;
import static obvatia.ServerTestSupport.number;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.ServerTestSupport;
import obvatia.bl.session.AppServer;
import obvatia.bl.webservice.WebServiceRequest;
import obvatia.bl.webservice.blweb.InterfaceBOSCompleteSoilCount;
import obvatia.bl.webservice.process.ProcessProductsSoilCount;
import obvatia.bl.webservice.process.ProcessTransferSoil;
import obvatia.bl.webservice.process.WebServiceProcess;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;

import org.junit.jupiter.api.Test;

/**
 * The count frame lists the products of a customer's distribution point to count
 * (PRODUCTSSOILCOUNT), transfers the counted soil of a product line into a line of the customer's
 * open soil count of the day (TRANSFERSOIL), and a soil-count line is completed through its soil
 * count (InterfaceBOSCompleteSoilCount).
 */
class SoilCountFrameTest {

	/**
	 * Three placeholders: the numeric part of the message id, the function name and the
	 * transaction type. The application and the web user stay fixed.
	 */
	private static final String HEADER = "<ABSServiceHeader><MessageID>SC-%d</MessageID><Function>%s</Function>"
			+ "<Application>COUNTFRAME</Application><TransactionType>%s</TransactionType><Webuser>absadm</Webuser></ABSServiceHeader>";

	/**
	 * System.nanoTime gives each request its own MessageID. The transaction type is always
	 * Retrieve, and the response is cast to String because the tests search the text.
	 */
	private static String call(WebServiceProcess process, String function, String body) throws Exception {
		WebServiceRequest request = new WebServiceRequest(String.format(HEADER, System.nanoTime(), function, "Retrieve"), body, false);
		return (String) ServerTestSupport.inTransaction(() -> process.doExecute(AppServer.getCurrentSession(), null, request)).getWebServiceResponse();
	}

	@Test
	void listsTheProductsOfThePointToCount() throws Exception {
		// Only customer 9600 gets a product-list line, and its DATEACTIVE of 2026-01-01 lies
		// before the count date of 2026-06-01. Customer 9601 exists only so that the test can show
		// its id stays out of the answer.
		CustomerTestData.customerWithPoint(9600);
		CustomerTestData.customerWithPoint(9601);
		exec("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE)"
				+ " values (9600, 9600, 9600, 9600, 9600, DATE '2026-01-01')");

		String body = call(new ProcessProductsSoilCount(), "PRODUCTSSOILCOUNT", "<ProductSoilCountRequest><ProductSoilCount>"
				+ "<CountDate><Year>2026</Year><Month>6</Month><Day>1</Day></CountDate><CustomerID>9600</CustomerID><DistrPointID>9600</DistrPointID>"
				+ "<LanguageID>1</LanguageID></ProductSoilCount></ProductSoilCountRequest>");

		assertTrue(body.contains("<ProductListPerDistributionPoint>"), body);
		// With 9601 absent, the list covers only the customer and point in the request.
		assertFalse(body.contains("9601"), body);
	}

	@Test
	void transfersTheCountsIntoTheOpenSoilCountAndCompletesIt() throws Exception {
		CustomerTestData.customerWithPoint(9610);
		// The date travels as epoch milliseconds inside CurrentDate.
		long day = java.sql.Date.valueOf("2026-06-02").getTime();
		// The single %d sits in LichtFrameCount, so the same line can be sent again with only the
		// light-frame count changed.
		String line = "<TransferSoil><CustID>9610</CustID><ProdID>9610</ProdID><SizeDefID>9610</SizeDefID><FinMethodID>9610</FinMethodID>"
				+ "<DistrPointID>9610</DistrPointID><DelPointID>0</DelPointID><PLPCID>0</PLPCID><PLPDID>9610</PLPDID>"
				+ "<DelayedEvenExchangeValue>0</DelayedEvenExchangeValue><DeeDeliverySchemeID>0</DeeDeliverySchemeID><TypeOfMerchandiseValue>1</TypeOfMerchandiseValue>"
				+ "<LichtFrameCount>%d</LichtFrameCount><KeyPadCount>2</KeyPadCount><AbUsedCount>1</AbUsedCount><SystemUserID>1</SystemUserID>"
				+ "<CurrentDate>" + day + "</CurrentDate><CurrentTime>08:15</CurrentTime></TransferSoil>";

		String body = call(new ProcessTransferSoil(), "TRANSFERSOIL", "<TransferSoilRequest>" + String.format(line, 12) + "</TransferSoilRequest>");
		// The second transfer's response is not checked; only its effect on the stored line
		// counts.
		call(new ProcessTransferSoil(), "TRANSFERSOIL", "<TransferSoilRequest>" + String.format(line, 15) + "</TransferSoilRequest>");

		assertTrue(body.contains("<Status><Value>0</Value></Status>"), body);
		// One row holding 15 rather than two rows shows that the second transfer overwrote the 12
		// from the first.
		assertEquals(1, number("select count(*) from SOILCOUNTLINE where CUSTOMER_ID = 9610"), "a second transfer of the line replaces its counts");
		assertEquals(15, number("select COUNTLIGHTFRAME from SOILCOUNTLINE where CUSTOMER_ID = 9610"));
		long lineId = number("select SOILCOUNTLINE_ID from SOILCOUNTLINE where CUSTOMER_ID = 9610");
		long soilCountId = number("select SOILCOUNT_ID from SOILCOUNTLINE where CUSTOMER_ID = 9610");
		// Status 1 is the soil count's state after the transfers and before completion.
		assertEquals(1, number("select STATUS from SOILCOUNT where SOILCOUNT_ID = ?", soilCountId));

		// Completion does not use call(): it builds its own header with transaction type Update
		// and passes the line id, which the bean resolves to its soil count.
		ABSServiceHeader header = new ABSServiceHeader();
		header.setMessageID("SC-complete");
		header.setFunction("COMPLETESOILCOUNT");
		header.setTransactionType("Update");
		ServerTestSupport.inPlantSession(() -> ServerTestSupport.bean(InterfaceBOSCompleteSoilCount.class).processCompleteSoilCount(lineId, header));

		// Status 2 marks the soil count that the line belongs to as completed.
		assertEquals(2, number("select STATUS from SOILCOUNT where SOILCOUNT_ID = ?", soilCountId));
	}
}
