/*
 * Checks three groups of lookups inside transactions. Reason codes are found by purpose and
 * activity, stays by type and number, and quality grades by priority, including the default grade.
 */
package obvatia.dal.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.garment.QualityGrade;

import org.junit.jupiter.api.Test;

/**
 * The lookups the garment jobs book with: the reason code of a process, stays by type and number
 * and the quality grade chosen by priority.
 */
class GarmentLookupsTest {

	@Test
	void processReasonCodeIsTheActiveOneOfItsPurpose() throws Exception {
		// Both codes have the purpose DRIVERSALES. Only 902 is active, so it must be chosen over
		// 901.
		ServerTestSupport.exec("insert into REASONCODE (REASONCODE_ID, CODE, INVENTORYTRIGGER, PURPOSE, ACTIVE) values (901, 'AA', 0, 'DRIVERSALES', 'N')");
		ServerTestSupport.exec("insert into REASONCODE (REASONCODE_ID, CODE, INVENTORYTRIGGER, PURPOSE, ACTIVE) values (902, 'DS', 0, 'DRIVERSALES', 'Y')");
		ServerTestSupport.inTransaction(() -> {
			IPDReasonCode pd = ServerTestSupport.bean(IPDReasonCode.class);
			assertEquals(902, pd.getReasonCodeIDForDriverSales());
			// -1 is the not-found result when no reason code for that purpose exists.
			assertEquals(-1, pd.getReasonCodeIDForMoveClientAdjustRent());
			// "DN" comes from reference data that is not inserted here.
			assertEquals("DN", pd.getReasonCodeForIssueFromDeliveryNote(1).getCode());
			return null;
		});
	}

	@Test
	void staysAreFoundByTypeAndNumber() throws Exception {
		ServerTestSupport.inTransaction(() -> {
			IPDStay pd = ServerTestSupport.bean(IPDStay.class);
			// The stay for label printing must be the one with type 1 and number 10.
			assertEquals(pd.getStayID(1, 10), pd.getStayForPrintLabels());
			// An unknown type and number give -1.
			assertEquals(-1, pd.getStayID(99, 99));
			return null;
		});
	}

	@Test
	void gradesAreChosenByPriority() throws Exception {
		ServerTestSupport.inTransaction(() -> {
			IPDQualityGrade pd = ServerTestSupport.bean(IPDQualityGrade.class);
			assertEquals("N", pd.getQualityGradeForHighPriority(true, false).getCode());
			// With the first flag false, grade U is returned, the same grade that is checked as
			// the default below.
			assertEquals("U", pd.getQualityGradeForHighPriority(false, false).getCode());
			QualityGrade def = new QualityGrade(pd.getDefaultQualityGradeID());
			pd.loadInfo(def);
			assertEquals("U", def.getCode());
			// Exactly one grade ranks above priority 2.
			assertEquals(1, pd.getQualityGradesWithHigherPriority(2).size());
			return null;
		});
	}
}
