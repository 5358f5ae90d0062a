package obvatia.bl.applicationaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;

import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

/** SV10: the daily timer's clean-up removes report parameters older than two days. */
class ReportParamCleanUpTest {

	@Test
	void removesOldReportParameters() throws Exception {
		AATestData.exec("insert into REPORTPARAM (REPORTPARAM_ID, NUMBER_VALUE, TIMESTAMP) values (9201, 1, ?)",
				new Timestamp(System.currentTimeMillis() - 5 * 86_400_000L));
		AATestData.exec("insert into REPORTPARAM (REPORTPARAM_ID, NUMBER_VALUE, TIMESTAMP) values (9202, 1, ?)",
				new Timestamp(System.currentTimeMillis()));

		AATestData.inPlantSession(() -> ServerTestSupport.bean(ApplicationAccessMgr.class).cleanUpReportParam());

		assertEquals(0, AATestData.count("select count(*) from REPORTPARAM where REPORTPARAM_ID = 9201"));
		assertEquals(1, AATestData.count("select count(*) from REPORTPARAM where REPORTPARAM_ID = 9202"));
	}
}
