package obvatia.bl.product;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

import obvatia.ServerTestSupport;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;

/** Rows for the product and contract tests, written straight into the server's in-memory database. */
public final class ProductTestData {

	private ProductTestData() {
	}

	private static Connection db() throws Exception {
		ServerTestSupport.start();
		return DriverManager.getConnection(System.getProperty("obvatia.DBUrl"), "obvatia", "obvatia");
	}

	public static void exec(String sql, Object... params) throws Exception {
		try (Connection c = db(); PreparedStatement s = c.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++)
				s.setObject(i + 1, params[i]);
			s.executeUpdate();
		}
	}

	public static String string(String sql, Object... params) throws Exception {
		try (Connection c = db(); PreparedStatement s = c.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++)
				s.setObject(i + 1, params[i]);
			try (ResultSet rs = s.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	/** A product with a code and an English (language 1) description. */
	public static void product(long id, String code, long productGroupID) throws Exception {
		exec("insert into PRODUCT (PRODUCT_ID, CODE, PRODUCTGROUP_ID, TYPEOFMERCHANDISE, ACTIVE) values (?, ?, ?, 1, 'Y')", id, code, productGroupID);
		exec("insert into PRODUCT_DESC (PRODUCT_ID, LANGUAGE_ID, DESCRIPTION) values (?, 1, ?)", id, code + " description");
	}

	/** A size definition, offered for the product. */
	public static void size(long productID, long sizeID, String code) throws Exception {
		exec("merge into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) key (SIZEDEFINITION_ID) values (?, ?)", sizeID, code);
		exec("insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID, PACKINGAMOUNT) values (?, ?, 10)", productID, sizeID);
	}

	/**
	 * Runs the work in a session of plant 1 within its own transaction, committed at its end, as the
	 * server runs a client call (the start leaves its own session bound, so both are nested).
	 */
	public static void inPlantSession(ThrowingRunnable work) throws Exception {
		ServerTestSupport.start();
		AppServer.startNestedSession(AppServer.getInstance().createDummySession(new Plant(1)));
		Properties label = new Properties();
		label.setProperty("scope", "test");
		Transaction trans = new Transaction(label);
		AppServer.startNestedTransaction(trans);
		try {
			work.run();
			Transaction.commit();
		} finally {
			AppServer.endNestedTransaction();
			trans.getInternalConnection().close();
			AppServer.endNestedSession();
		}
	}

	public interface ThrowingRunnable {
		void run() throws Exception;
	}
}
