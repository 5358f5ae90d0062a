package obvatia.dal.customer;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.billing.InvoiceLine;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Reads CUSTOMERPRODUCTTOGDEF rows: how the turnover of a customer's product is split over
 * turnover groups and business units (PERCENTAGE of the amount each).
 */
@Repository
@Scope("prototype")
public class PDCustomerProductTogDef implements IPDCustomerProductTogDef {

	/**
	 * The line's amount split as the customer's product defines it, keyed "turnoverGroupID||businessUnitID"
	 * (a row without business unit takes the line's processing business unit), each part rounded to
	 * the decimals, the last part taking the rounding difference; null when the product has no split.
	 */
	public Map<String, Double> getCustomerProductTogForInvoiceLine(long customerID, long productID, int decimals, InvoiceLine invoiceLine)
			throws ServerArchipelException {
		Map<String, Double> split = new LinkedHashMap<String, Double>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// valueOf goes through the double's decimal string, so an amount of 10.1 stays 10.1 and
		// does not take its binary expansion.
		BigDecimal amount = BigDecimal.valueOf(invoiceLine.getAmount());
		BigDecimal booked = BigDecimal.ZERO;
		String lastKey = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select TURNOVERGROUP_ID, BUSINESSUNIT_ID, PERCENTAGE from CUSTOMERPRODUCTTOGDEF"
					+ " where CUSTOMER_ID = ? and PRODUCT_ID = ? order by CUSTOMERPRODUCTTOGDEF_ID");
			stmt.setLong(1, customerID);
			stmt.setLong(2, productID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				long buID = rs.getLong(2);
				// wasNull must come right after getLong(2). A null unit with no processing unit
				// stays 0, as getLong returns.
				if (rs.wasNull() && invoiceLine.getProcessingBusinessUnit() != null) {
					buID = invoiceLine.getProcessingBusinessUnit().getID();
				}
				// For example, with amount 100, 2 decimals and three rows of 33.33 percent each,
				// every part is 33.33 and booked reaches 99.99.
				BigDecimal part = amount.multiply(BigDecimal.valueOf(rs.getDouble(3))).divide(BigDecimal.valueOf(100), decimals, RoundingMode.HALF_UP);
				lastKey = rs.getLong(1) + "||" + buID;
				// Rows that land on the same key add up.
				split.merge(lastKey, part.doubleValue(), Double::sum);
				booked = booked.add(part);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// No split row means no split.
		if (lastKey == null) {
			return null;
		}
		// The rounding remainder goes on the last key: 100 - 99.99 = 0.01 makes its part 33.34, so
		// the parts sum to the amount.
		split.put(lastKey, BigDecimal.valueOf(split.get(lastKey)).add(amount.subtract(booked)).doubleValue());
		return split;
	}
}
