package obvatia.dal.customer;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import obvatia.dal.DbUtils;

/**
 * Bodies of the database functions PACK_PRICE.SPECIALCHARGE_*_DISP(customer, special charge) that
 * the given SQL of PDCostCenterSpecialCharge calls, for the H2 database (their aliases are created
 * in schema/20-customer.sql): the customer's special-charge price that is valid today
 * (CUSTOMERSPECIALCHARGEPRICE, the latest start date not after today, the highest priority first);
 * null when the customer has none.
 */
public final class SpecialChargePriceFunctions {

	private SpecialChargePriceFunctions() {
	}

	public static BigDecimal price(Connection conn, Long customerId, Long specialChargeId) throws SQLException {
		return current(conn, "PRICE", customerId, specialChargeId);
	}

	public static BigDecimal percentage(Connection conn, Long customerId, Long specialChargeId) throws SQLException {
		return current(conn, "PERCENTAGE", customerId, specialChargeId);
	}

	public static BigDecimal minimumAmount(Connection conn, Long customerId, Long specialChargeId) throws SQLException {
		return current(conn, "MINIMUMAMOUNT", customerId, specialChargeId);
	}

	public static BigDecimal maximumAmount(Connection conn, Long customerId, Long specialChargeId) throws SQLException {
		return current(conn, "MAXIMUMAMOUNT", customerId, specialChargeId);
	}

	private static BigDecimal current(Connection conn, String column, Long customerId, Long specialChargeId) throws SQLException {
		// A null id gives null, as the database function would for a null argument, and it also
		// keeps the unboxing for setLong from throwing.
		if (customerId == null || specialChargeId == null) {
			return null;
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Only the four fixed column names above reach this concatenation. Rows without a
			// start date sort last, so they count only when no dated row has started. Among equal
			// starts, the highest priority comes first.
			stmt = conn.prepareStatement("select " + column + " from CUSTOMERSPECIALCHARGEPRICE where CUSTOMER_ID = ? and SPECIALCHARGE_ID = ?"
					+ " and (STARTDATE is null or STARTDATE <= CURRENT_DATE) order by STARTDATE desc nulls last, PRIORITY desc nulls last");
			stmt.setLong(1, customerId);
			stmt.setLong(2, specialChargeId);
			rs = stmt.executeQuery();
			// Only the first row counts; a null in that column also yields null.
			return rs.next() ? rs.getBigDecimal(1) : null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
