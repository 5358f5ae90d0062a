package obvatia.dal;

import obvatia.bl.Main;
import obvatia.bl.session.AppServer;
import obvatia.dal.applicationaccess.DatabaseLogging;
import obvatia.dal.database.PDDatabaseScriptExecution;
import obvatia.util.PropertiesChecked;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.springframework.aop.config.AopConfigUtils;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The core's own test setup: the connection pool (OracleUCPTransactionManager) on an in-memory
 * H2 database with 00-core.sql loaded, and a small Spring context with the transaction aspect.
 */
final class CoreTestSupport {

	private static AnnotationConfigApplicationContext context;

	private CoreTestSupport() {
	}

	/**
	 * Synchronized, with one context per JVM. Every core test class shares it, and the schema is
	 * loaded only on the first call.
	 */
	static synchronized AnnotationConfigApplicationContext start() throws Exception {
		if (context != null) {
			return context;
		}
		try {
			// getInstance throws NullPointerException while no manager is set up. An existing
			// manager is kept, and the schema is then loaded into its database.
			TransactionManager.getInstance();
		} catch (NullPointerException noManager) {
			PropertiesChecked prop = new PropertiesChecked(null);
			prop.setProperty("DBUser", "sa");
			prop.setProperty("DBPassword", "");
			// A new H2 database per JVM. DB_CLOSE_DELAY=-1 keeps it alive between connections,
			// MODE=Oracle accepts the server's Oracle SQL, NON_KEYWORDS=VALUE lets VALUE be a
			// column name, and LOCK_TIMEOUT waits up to 10 seconds for a lock.
			OracleUCPTransactionManager.setUpTransactionManagers(
					"jdbc:h2:mem:coredal" + System.nanoTime() + ";MODE=Oracle;DB_CLOSE_DELAY=-1;NON_KEYWORDS=VALUE;LOCK_TIMEOUT=10000", prop);
		}
		try (Connection c = newConnection(); Statement s = c.createStatement();
				InputStream in = CoreTestSupport.class.getResourceAsStream("/schema/00-core.sql")) {
			// Whole-line "--" comments are stripped first, so a ";" inside a comment cannot split
			// a statement.
			String script = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "");
			// A statement ends only at ";" followed by a line break; a ";" elsewhere on a line
			// does not split.
			for (String sql : script.split(";\\s*\\n")) {
				if (!sql.trim().isEmpty()) {
					s.execute(sql);
				}
			}
			// Auto-commit is off, so the schema must be committed to be seen by other connections.
			c.commit();
		}
		// registered one by one (no @Configuration), so the server's component scan never finds them
		context = new AnnotationConfigApplicationContext();
		AopConfigUtils.registerAspectJAnnotationAutoProxyCreatorIfNecessary(context);
		// Class proxying lets the aspect wrap beans such as TransactionalTestService through their
		// class rather than an interface.
		AopConfigUtils.forceAutoProxyCreatorToUseClassProxying(context);
		context.registerBean(AbsTransactionAspect.class);
		context.registerBean(DatabaseLogging.class);
		context.registerBean("PDSelectionCondition", PDSelectionCondition.class);
		context.registerBean("PDDatabaseScriptExecution", PDDatabaseScriptExecution.class);
		context.registerBean("PDDatabaseScript", obvatia.dal.database.PDDatabaseScript.class);
		context.registerBean(TransactionalTestService.class);
		context.refresh();
		// A context set by the server's own tests is kept.
		if (Main.applicationContext == null) {
			Main.applicationContext = context;
		}
		return context;
	}

	/** A connection of the pool outside every transaction (auto-commit off). */
	static Connection newConnection() throws Exception {
		Properties label = new Properties();
		label.setProperty("scope", "test");
		Connection c = TransactionManager.getInstance().createConnection(label);
		c.setAutoCommit(false);
		return c;
	}

	/** The single number that sql selects, read on a connection of its own (committed data only). */
	static long count(String sql) throws Exception {
		try (Connection c = newConnection(); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
			// The next() result is not checked, so the query must always yield a row, as count(*)
			// does.
			rs.next();
			return rs.getLong(1);
		}
	}

	/** Runs work in a server transaction bound to this thread, then releases it (rolling back what is not committed). */
	static <T> T inTransaction(Callable<T> work) throws Exception {
		Transaction trans = TransactionManager.getInstance().getServerTransaction("CoreTest", "inTransaction");
		AppServer.startNestedTransaction(trans);
		try {
			return work.call();
		} finally {
			// The transaction is unbound from the thread before it is released; release rolls back
			// whatever work did not commit.
			AppServer.endNestedTransaction();
			TransactionManager.getInstance().releaseTransaction(trans);
		}
	}
}
