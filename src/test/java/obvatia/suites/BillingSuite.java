package obvatia.suites;

import org.junit.platform.suite.api.IncludeClassNamePatterns;
import org.junit.platform.suite.api.SelectPackages;
import org.junit.platform.suite.api.Suite;

/** The billing tests and those of the payment and tax clients: one JVM and one server start for all of them. */
@Suite
@SelectPackages("obvatia")
@IncludeClassNamePatterns("^obvatia\\.((bl|dal)\\.billing|ws)\\..*Test$")
public class BillingSuite {
}
