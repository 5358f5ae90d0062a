package obvatia.dal.uhf;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Properties;
import java.util.concurrent.Callable;

import obvatia.bl.session.AppServer;
import obvatia.dal.OracleUCPTransactionManager;
import obvatia.dal.Transaction;
import obvatia.util.PropertiesChecked;

/**
 * Test database of the product part: the server's pool on an in-memory H2 (Oracle mode) with the core
 * and product schema files loaded (both only create what is missing); work runs in a server transaction bound to the thread.
 */
public final class ProductTestDb {

	private static boolean started;

	private ProductTestDb() {
	}

	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		try {
			new Transaction(testLabel()).getInternalConnection().close();
		} catch (RuntimeException | java.sql.SQLException noManager) {
			PropertiesChecked prop = new PropertiesChecked(null);
			prop.setProperty("DBUser", "sa");
			prop.setProperty("DBPassword", "");
			OracleUCPTransactionManager.setUpTransactionManagers(
					"jdbc:h2:mem:product" + System.nanoTime() + ";MODE=Oracle;DB_CLOSE_DELAY=-1;DEFAULT_NULL_ORDERING=HIGH;NON_KEYWORDS=VALUE,KEY,YEAR,MONTH,DAY,HOUR,MINUTE,SECOND,USER", prop);
		}
		for (String file : new String[] { "00-core.sql", "60-product.sql" }) {
			run(file);
		}
		started = true;
	}

	private static void run(String file) throws Exception {
		try (Connection c = newConnection(); Statement s = c.createStatement();
				InputStream in = ProductTestDb.class.getResourceAsStream("/schema/" + file)) {
			String script = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "");
			for (String sql : script.split(";\\s*\\n")) {
				if (!sql.trim().isEmpty()) {
					s.execute(sql);
				}
			}
			c.commit();
		}
	}

	private static Properties testLabel() {
		Properties label = new Properties();
		label.setProperty("scope", "test");
		return label;
	}

	/** A connection of the server's pool (not bound to the thread); the caller closes it. */
	static Connection newConnection() throws Exception {
		Connection c = new Transaction(testLabel()).getInternalConnection();
		c.setAutoCommit(false);
		return c;
	}

	/** Runs SQL (test input) and commits it. */
	public static void exec(String... sqls) throws Exception {
		try (Connection c = newConnection(); Statement s = c.createStatement()) {
			for (String sql : sqls) {
				s.execute(sql);
			}
			c.commit();
		}
	}

	/** Runs work in a server transaction bound to this thread, committing it. */
	public static <T> T inTransaction(Callable<T> work) throws Exception {
		Transaction trans = new Transaction(testLabel());
		AppServer.startNestedTransaction(trans);
		try {
			T result = work.call();
			Transaction.commit();
			return result;
		} finally {
			AppServer.endNestedTransaction();
			trans.getInternalConnection().close();
		}
	}
}
