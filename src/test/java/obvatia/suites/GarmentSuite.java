package obvatia.suites;

import org.junit.platform.suite.api.IncludeClassNamePatterns;
import org.junit.platform.suite.api.SelectPackages;
import org.junit.platform.suite.api.Suite;

/** The garment, work-order, UHF and WOF tests: one JVM and one server start for all of them. */
@Suite
@SelectPackages("obvatia")
@IncludeClassNamePatterns("^obvatia\\.(bl|dal)\\.(garment|uhf|wof)\\..*Test$")
public class GarmentSuite {
}
