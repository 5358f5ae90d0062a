package obvatia.suites;

import org.junit.platform.suite.api.IncludeClassNamePatterns;
import org.junit.platform.suite.api.SelectPackages;
import org.junit.platform.suite.api.Suite;

/** The core DAL tests on the core's own database (no server start): one JVM and one server start for all of them. */
@Suite
@SelectPackages("obvatia")
@IncludeClassNamePatterns("^obvatia\\.dal\\.[A-Z]\\w*Test$")
public class CoreSuite {
}
