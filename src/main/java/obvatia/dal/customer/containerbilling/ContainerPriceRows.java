package obvatia.dal.customer.containerbilling;

import java.sql.ResultSet;
import java.sql.SQLException;

import obvatia.bl.customer.GenericPrice;

/** Reading and binding of the price columns that the container price tables share. */
final class ContainerPriceRows {

	/** PRICE, STARTDATE, PRIORITY, SYSTEMUSER_ID, TIMESTAMP, after the table's own columns. */
	static final String PRICE_COLUMNS = "PRICE, STARTDATE, PRIORITY, SYSTEMUSER_ID, TIMESTAMP";

	private ContainerPriceRows() {
	}

	/**
	 * Reads the PRICE_COLUMNS in their order from index i and returns the index after them (i +
	 * 5). A SQL null price, priority or user reads as 0.
	 */
	static int readPrice(ResultSet rs, GenericPrice p, int i) throws SQLException {
		p.setPrice(rs.getDouble(i++));
		p.setStartDate(rs.getDate(i++));
		p.setPriority(rs.getInt(i++));
		p.setSystemUserID(rs.getLong(i++));
		p.setTimestamp(rs.getTimestamp(i++));
		return i;
	}
}
