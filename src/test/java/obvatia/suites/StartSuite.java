package obvatia.suites;

import org.junit.platform.suite.api.IncludeClassNamePatterns;
import org.junit.platform.suite.api.SelectPackages;
import org.junit.platform.suite.api.Suite;

/** The tests of the server's own start, sessions, proxies, diagnostics, callbacks and utilities: one JVM and one server start for all of them. */
@Suite
@SelectPackages("obvatia")
@IncludeClassNamePatterns("^obvatia\\.(bl\\.session\\.(?!ShutDown)|proxy\\.|diagnostics\\.|callback\\.|exceptions\\.|util\\.).*Test$")
public class StartSuite {
}
