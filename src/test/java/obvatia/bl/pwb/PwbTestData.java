package obvatia.bl.pwb;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

import obvatia.ServerTestSupport;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;

/** Rows for the ORS and residential (PWB) tests, written straight into the started server's database. */
public final class PwbTestData {

	private PwbTestData() {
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

	/** The first column of the first row; null when none. */
	public static Object value(String sql, Object... params) throws Exception {
		try (Connection c = db(); PreparedStatement s = c.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++)
				s.setObject(i + 1, params[i]);
			try (ResultSet rs = s.executeQuery()) {
				return rs.next() ? rs.getObject(1) : null;
			}
		}
	}

	public static long count(String sql, Object... params) throws Exception {
		return ((Number) value(sql, params)).longValue();
	}

	/** A resident client of a customer with a residential item (status, stay) assigned to a product. */
	public static void residentWithItem(long customerID, long clientID, long itemID, String idCode, long productID, long statusID)
			throws Exception {
		exec("merge into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) key (CUSTOMER_ID) values (?, ?, 'Care home')", customerID, customerID);
		exec("merge into PRODUCT (PRODUCT_ID, CODE) key (PRODUCT_ID) values (?, ?)", productID, "P" + productID);
		exec("merge into CLIENT (CLIENT_ID, CLIENTNUMBER, CUSTOMER_ID, NAME) key (CLIENT_ID) values (?, ?, ?, 'Resident')", clientID, clientID,
				customerID);
		exec("merge into CLIENTRESIDENT (CLIENT_ID) key (CLIENT_ID) values (?)", clientID);
		exec("insert into UNIQUERESIDENTIALITEM (UNIQUERESIDENTIALITEM_ID, CLIENT_ID, STATUS_ID, STAY_ID, PRIMARYID, BUSINESSUNIT_ID)"
				+ " values (?, ?, ?, 4, ?, 0)", itemID, clientID, statusID, idCode);
		exec("insert into UNIQUERESIDENTIALITEMPRODUCT (UNIQUERESIDENTIALITEM_ID, PRODUCT_ID, NUMBEROFWASHES) values (?, ?, 0)", itemID, productID);
	}

	/**
	 * Runs the work in a session of plant 1 and commits it, as the server runs a client call: on a
	 * thread of its own, so that no session of the start is bound to it.
	 */
	public static void inPlantSession(ThrowingRunnable work) throws Exception {
		ServerTestSupport.start();
		Exception[] failure = new Exception[1];
		Thread t = new Thread(() -> {
			AppServer.startSession(AppServer.getInstance().createDummySession(new Plant(1)));
			Properties label = new Properties();
			label.setProperty("scope", "test");
			Transaction trans = null;
			try {
				trans = new Transaction(label);
				AppServer.startNestedTransaction(trans);
				try {
					work.run();
					Transaction.commit();
				} catch (Exception e) {
					failure[0] = e;
					Transaction.rollback();
				} finally {
					AppServer.endNestedTransaction();
					trans.getInternalConnection().close();
				}
			} catch (Exception e) {
				failure[0] = failure[0] != null ? failure[0] : e;
			} finally {
				AppServer.endSession();
			}
		});
		t.start();
		t.join();
		if (failure[0] != null) {
			throw failure[0];
		}
	}

	public interface ThrowingRunnable {
		void run() throws Exception;
	}
}
