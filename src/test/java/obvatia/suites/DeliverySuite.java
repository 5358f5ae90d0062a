package obvatia.suites;

import org.junit.platform.suite.api.IncludeClassNamePatterns;
import org.junit.platform.suite.api.SelectPackages;
import org.junit.platform.suite.api.Suite;

/** The delivery, scanning and plant tests: one JVM and one server start for all of them. */
@Suite
@SelectPackages("obvatia")
@IncludeClassNamePatterns("^obvatia\\.(bl|dal)\\.(delivery|scan|plant)\\..*Test$")
public class DeliverySuite {
}
