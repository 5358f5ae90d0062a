package obvatia.bl.customer;

import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import obvatia.ServerTestSupport;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;

/** Rows for the customer tests, written straight into the server's in-memory database. */
final class CustomerTestData {

	private CustomerTestData() {
	}

	static Connection db() throws Exception {
		ServerTestSupport.start();
		return DriverManager.getConnection(System.getProperty("obvatia.DBUrl"), "obvatia", "obvatia");
	}

	static void exec(String sql, Object... params) throws Exception {
		try (Connection c = db(); PreparedStatement s = c.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++)
				s.setObject(i + 1, params[i]);
			s.executeUpdate();
		}
	}

	static long count(String sql, Object... params) throws Exception {
		try (Connection c = db(); PreparedStatement s = c.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++)
				s.setObject(i + 1, params[i]);
			try (ResultSet rs = s.executeQuery()) {
				rs.next();
				return rs.getLong(1);
			}
		}
	}

	static Date daysFromToday(int days) {
		return new Date(System.currentTimeMillis() + days * 86_400_000L);
	}

	/**
	 * Customer `id` (number id) of business unit 1 (plant 1) with department 1, distribution point 1
	 * and product line per distribution point `id` for product `id` (code P<id>), size `id` (S<id>)
	 * and finishing method `id`.
	 */
	static void customerWithPoint(long id) throws Exception {
		exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMER_LINK_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, ACTIVE) values (?, ?, ?, ?, 1, 1)", id, id, id,
				"Customer " + id);
		exec("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (?, ?, 1)", id, id);
		exec("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (?, ?, 1)", id, id);
		exec("insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (?, ?, 1)", id, "P" + id);
		exec("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (?, ?)", id, "S" + id);
		exec("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (?, ?)", id, "F" + id);
		exec("insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID)"
				+ " values (?, ?, ?, ?, ?)", id, id, id, id, id);
	}

	/**
	 * Runs the work in one committed transaction of a session of plant 1 on a thread of its own, as
	 * the server runs a process or a client call; its failure is thrown here.
	 */
	static void inPlantSession(ThrowingRunnable work) throws Exception {
		ServerTestSupport.start();
		Throwable[] failure = new Throwable[1];
		Thread thread = new Thread(() -> {
			AppServer.startSession(AppServer.getInstance().createDummySession(new Plant(1)));
			try {
				ServerTestSupport.bean(CustomerTestTransaction.class).inTransaction(work::run);
			} catch (Throwable t) {
				failure[0] = t;
			} finally {
				AppServer.endSession();
			}
		}, "customer-test");
		thread.start();
		thread.join();
		if (failure[0] instanceof Exception) {
			throw (Exception) failure[0];
		}
		if (failure[0] != null) {
			throw new AssertionError(failure[0]);
		}
	}

	interface ThrowingRunnable {
		void run() throws Exception;
	}
}
