package obvatia.suites;

import org.junit.platform.suite.api.IncludeClassNamePatterns;
import org.junit.platform.suite.api.SelectPackages;
import org.junit.platform.suite.api.Suite;

/** The application-access tests: one JVM and one server start for all of them. */
@Suite
@SelectPackages("obvatia")
@IncludeClassNamePatterns("^obvatia\\.(bl|dal)\\.applicationaccess\\..*Test$")
public class ApplicationAccessSuite {
}
