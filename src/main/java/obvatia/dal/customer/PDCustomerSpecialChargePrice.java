/*
 * Reads and writes customer special charge prices as CUSTOMERSPECIALCHARGEPRICE rows of seventeen
 * columns each. The columns include creation and ratification details, amount limits, a
 * percentage, and optional links to a general price list, a customer and a special charge. The
 * constructor sets the full set of statements, bindFields writes the values in the column order of
 * insert and update, and readDataIntoObject reads them back in COLUMNS order. getCollection
 * filters by selection criteria and select by a raw condition, and both sort by id.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.customer.CustomerSpecialChargePrice;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GeneralPriceList;

import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate for CUSTOMERSPECIALCHARGEPRICE rows (customer special charge price): one column per field, references to other
 * rows as their ids.
 */
@Repository
@Scope("prototype")
public class PDCustomerSpecialChargePrice extends PersistenceDelegate<CustomerSpecialChargePrice> implements IPDCustomerSpecialChargePrice {

	/**
	 * The order here fixes the order readDataIntoObject reads in. A column added here needs a
	 * matching read, and a matching bind in the insert and update lists.
	 */
	private static final String COLUMNS = "T.CUSTOMERSPECIALCHARGEPRICE_ID, T.CREATIONTIMESTAMP, T.CREATIONUSERID, T.GENERALPRICELIST_ID, T.PRICE, T.PRIORITY, T.RATIFICATIONSTARTDATE, T.RATIFICATIONTIMESTAMP, T.RATIFICATIONUSERID, T.STARTDATE, T.CUSTOMER_ID, T.MAXIMUMAMOUNT, T.MINIMUMAMOUNT, T.PERCENTAGE, T.SPECIALCHARGE_ID, T.SYSTEMUSER_ID, T.TIMESTAMP";

	public PDCustomerSpecialChargePrice() {
		ID_TABLE = "CUSTOMERSPECIALCHARGEPRICE";
		// Seventeen placeholders: the id plus the sixteen values bindFields binds.
		CREATE = "insert into CUSTOMERSPECIALCHARGEPRICE (CUSTOMERSPECIALCHARGEPRICE_ID, CREATIONTIMESTAMP, CREATIONUSERID, GENERALPRICELIST_ID, PRICE, PRIORITY, RATIFICATIONSTARTDATE, RATIFICATIONTIMESTAMP, RATIFICATIONUSERID, STARTDATE, CUSTOMER_ID, MAXIMUMAMOUNT, MINIMUMAMOUNT, PERCENTAGE, SPECIALCHARGE_ID, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(17) + ")";
		// Started at 1, bindFields binds sixteen values and returns 17, the position of the id in
		// the where clause.
		STORE = "update CUSTOMERSPECIALCHARGEPRICE set CREATIONTIMESTAMP = ?, CREATIONUSERID = ?, GENERALPRICELIST_ID = ?, PRICE = ?, PRIORITY = ?, RATIFICATIONSTARTDATE = ?, RATIFICATIONTIMESTAMP = ?, RATIFICATIONUSERID = ?, STARTDATE = ?, CUSTOMER_ID = ?, MAXIMUMAMOUNT = ?, MINIMUMAMOUNT = ?, PERCENTAGE = ?, SPECIALCHARGE_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMERSPECIALCHARGEPRICE_ID = ?";
		REMOVE = "delete from CUSTOMERSPECIALCHARGEPRICE where CUSTOMERSPECIALCHARGEPRICE_ID = ?";
		LOAD = "select " + COLUMNS + " from CUSTOMERSPECIALCHARGEPRICE T where T.CUSTOMERSPECIALCHARGEPRICE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CUSTOMERSPECIALCHARGEPRICE where CUSTOMERSPECIALCHARGEPRICE_ID = ? for update";
	}

	/** Reads the COLUMNS of the current row into po. */
	@Override
	public int readDataIntoObject(ResultSet rs, CustomerSpecialChargePrice po, int i) throws SQLException {
		po.setID(rs.getLong(i++));
		po.setCreationTimestamp(rs.getTimestamp(i++));
		po.setCreationUserID(rs.getLong(i++));
		// The three references are read through wasNull, so a NULL becomes a null object rather
		// than one with id 0. Plain numbers such as the user ids and amounts still come back as 0
		// when NULL.
		long generalPriceListID = rs.getLong(i++);
		po.setGeneralPriceList(rs.wasNull() ? null : new GeneralPriceList(generalPriceListID));
		po.setPrice(rs.getDouble(i++));
		po.setPriority(rs.getInt(i++));
		po.setRatificationStartDate(rs.getDate(i++));
		po.setRatificationTimestamp(rs.getTimestamp(i++));
		po.setRatificationUserID(rs.getLong(i++));
		po.setStartDate(rs.getDate(i++));
		long customerID = rs.getLong(i++);
		po.setCustomer(rs.wasNull() ? null : new Customer(customerID));
		po.setMaximumAmount(rs.getDouble(i++));
		po.setMinimumAmount(rs.getDouble(i++));
		po.setPercentage(rs.getDouble(i++));
		long specialChargeID = rs.getLong(i++);
		po.setSpecialCharge(rs.wasNull() ? null : new SpecialCharge(specialChargeID));
		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i++));
		return i;
	}

	@Override
	protected int bindFields(PreparedStatement stmt, CustomerSpecialChargePrice po, long sysUserID, int i) throws SQLException {
		stmt.setTimestamp(i++, po.getCreationTimestamp());
		stmt.setLong(i++, po.getCreationUserID());
		// Null references are written as SQL NULL of numeric type, matching the null objects
		// readDataIntoObject produces, so such a row reads back as null rather than id 0.
		if (po.getGeneralPriceList() == null) {
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, po.getGeneralPriceList().getID());
		}
		stmt.setDouble(i++, po.getPrice());
		stmt.setInt(i++, po.getPriority());
		stmt.setDate(i++, po.getRatificationStartDate());
		stmt.setTimestamp(i++, po.getRatificationTimestamp());
		stmt.setLong(i++, po.getRatificationUserID());
		stmt.setDate(i++, po.getStartDate());
		if (po.getCustomer() == null) {
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, po.getCustomer().getID());
		}
		stmt.setDouble(i++, po.getMaximumAmount());
		stmt.setDouble(i++, po.getMinimumAmount());
		stmt.setDouble(i++, po.getPercentage());
		if (po.getSpecialCharge() == null) {
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, po.getSpecialCharge().getID());
		}
		// The changing user and the time come from the argument and the clock, while the creation
		// and ratification fields are stored as po holds them.
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	@Override
	public ArrayList<CustomerSpecialChargePrice> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// Criteria that produce no condition leave just 0=0, which matches every row. The criteria
		// object is also passed on to rows.
		String where = sc == null ? null : getSQLWhere(sc);
		return rows("select " + COLUMNS + " from CUSTOMERSPECIALCHARGEPRICE T where 0=0"
				+ (where != null ? " and " + where : "") + " order by T.CUSTOMERSPECIALCHARGEPRICE_ID", sc, rs -> {
			CustomerSpecialChargePrice po = new CustomerSpecialChargePrice();
			readDataIntoObject(rs, po, 1);
			return po;
		});
	}

	/** The rows matching the condition (over alias T), with its parameters bound in order. */
	protected ArrayList<CustomerSpecialChargePrice> select(String where, Object... params) throws ServerArchipelException {
		// Unlike getCollection, no selection criteria reach rows here; the question marks in where
		// are bound from params in order.
		return rows("select " + COLUMNS + " from CUSTOMERSPECIALCHARGEPRICE T where " + where + " order by T.CUSTOMERSPECIALCHARGEPRICE_ID", rs -> {
			CustomerSpecialChargePrice po = new CustomerSpecialChargePrice();
			readDataIntoObject(rs, po, 1);
			return po;
		}, params);
	}
}
