package obvatia.suites;

import org.junit.platform.suite.api.IncludeClassNamePatterns;
import org.junit.platform.suite.api.SelectPackages;
import org.junit.platform.suite.api.Suite;

/** The customer and web-portal tests: one JVM and one server start for all of them. */
@Suite
@SelectPackages("obvatia")
@IncludeClassNamePatterns("^obvatia\\.(bl|dal)\\.(customer|webportal)\\..*Test$")
public class CustomerSuite {
}
