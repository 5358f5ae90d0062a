package obvatia.bl.applicationaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Comparing two licence infos answers the adjustments of the pair; a pair compared before
 * answers its stored rows (a new comparison needs licences that decode, which no test may make).
 */
class LicenseComparatorTest {

	@Test
	void pairComparedBeforeAnswersItsStoredAdjustments() throws Exception {
		// 'x' and 'y' are not decodable licences, so the answer can only come from the stored
		// adjustment row.
		ServerTestSupport.exec("insert into LICENSEINFO (LICENSEINFO_ID, LICENSE, LICENSEFILENAME) values (9601, 'x', 'first.lic')");
		ServerTestSupport.exec("insert into LICENSEINFO (LICENSEINFO_ID, LICENSE, LICENSEFILENAME) values (9602, 'y', 'second.lic')");
		// The stored row of the pair 9601/9602; its module, new value and transaction type are
		// checked below.
		ServerTestSupport.exec("insert into LICENSEINFOADJUSTMENT (LICENSEINFOADJUSTMENT_ID, FIRSTLICENSEINFO_ID, SECONDLICENSEINFO_ID,"
				+ " LICENSETRANSTYPE_ID, MODULECODE, OLDVALUE, NEWVALUE) values (9601, 9601, 9602, 3, 'GAR', '1', '2')");

		List<LicenseInfoAdjustment> adjustments = ServerTestSupport.remote(IApplicationAccessMgr.class)
				.compareLicenses(new LicenseInfo(9601), new LicenseInfo(9602));

		assertEquals(1, adjustments.size());
		assertEquals("GAR", adjustments.get(0).getModuleCode());
		assertEquals("2", adjustments.get(0).getNewValue());
		assertEquals(3, adjustments.get(0).getLicenseTransType().getID());
	}
}
