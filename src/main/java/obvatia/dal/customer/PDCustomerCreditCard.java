/*
 * Persists one credit card record per customer in CUSTOMERCREDITCARD, keyed by CUSTOMER_ID, so a
 * card's ID is its customer's ID. The constructor gives the base class the insert, update, delete,
 * load and lock SQL. Reads from getCollection and loadInfo share readFromRS, and create and store
 * share one binder whose parameter order matches the SQL. When the CREDITCARDGATEWAY setting is 2,
 * the card about to be removed is first copied into a history record.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerCreditCard;
import obvatia.bl.customer.CustomerCreditCardHist;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDCustomerCreditCard extends PersistenceDelegate<CustomerCreditCard> implements IPDCustomerCreditCard {
	/**
	 * Delegate used to write the history record created before a card is removed.
	 */
	private PDCustomerCreditCardHist pdCustomerCreditCardHist;
	
	/**
	 * No key is generated: the insert takes CUSTOMER_ID from the card, so the caller must set the
	 * card's ID to the customer's ID before creating it.
	 */
	public PDCustomerCreditCard() {
		CREATE = " insert into CUSTOMERCREDITCARD " +
					" (CUSTOMER_ID, " +
					"TOKEN, " +
					"MASKEDCARDNUMBER, " +
					"TOKENCREATEDATE, " +
					"TOKENEXPIRYDATE, " +
					"LENGTHSTRING1, " +
					"LENGTHSTRING2, " +
					"DATASTRING1, " +
					"DATASTRING2, " +
					"ENCRYPTEDSTRING1, " +
					"DEVICESERIALNUMBER, " +
					"KSN, " +
					"CARDEXPIRYMONTH, " +
					"CARDEXPIRYYEAR, " +
					"SYSTEMUSER_ID, " +
					"TIMESTAMP " +
					") " +
					" values ( " + getParams(16) + " )";
		STORE = " update CUSTOMERCREDITCARD " +
					" set TOKEN = ?, " +
					"MASKEDCARDNUMBER = ?, " +
					"TOKENCREATEDATE = ?, " +
					"TOKENEXPIRYDATE = ?, " +
					"LENGTHSTRING1 = ?, " +
					"LENGTHSTRING2 = ?, " +
					"DATASTRING1 = ?, " +
					"DATASTRING2 = ?, " +
					"ENCRYPTEDSTRING1 = ?, " +
					"DEVICESERIALNUMBER = ?, " +
					"KSN = ?, " +
					"CARDEXPIRYMONTH = ?, " +
					"CARDEXPIRYYEAR = ?, " +
					"SYSTEMUSER_ID = ?, " +
					"TIMESTAMP = ? " +
					" where CUSTOMER_ID = ? ";
		REMOVE = " delete from CUSTOMERCREDITCARD where CUSTOMER_ID = ? ";
		// With descending expiry order, loadInfo reads only the first row, so if several rows
		// share a customer ID the one with the latest token expiry is loaded.
		LOAD = " select CUSTOMER_ID, " +
					"TOKEN, " +
					"MASKEDCARDNUMBER, " +
					"TOKENCREATEDATE, " +
					"TOKENEXPIRYDATE, " +
					"LENGTHSTRING1, " +
					"LENGTHSTRING2, " +
					"DATASTRING1, " +
					"DATASTRING2, " +
					"ENCRYPTEDSTRING1, " +
					"DEVICESERIALNUMBER, " +
					"KSN, " +
					"CARDEXPIRYMONTH, " +
					"CARDEXPIRYYEAR, " +
					"SYSTEMUSER_ID, " +
					"TIMESTAMP " +
					" from CUSTOMERCREDITCARD " +
					" where CUSTOMER_ID = ? " +
					"order by TOKENEXPIRYDATE desc";
		// Locks the customer's card row and returns its last writer and timestamp.
		LOCK_AND_GET_UPD_INFO = " select SYSTEMUSER_ID, TIMESTAMP from CUSTOMERCREDITCARD where CUSTOMER_ID = ? for update ";
	}
	
	/**
	 * Appends the criteria to a "where 0 = 0" base query and maps each row, binding variables only
	 * when a WHERE fragment exists.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public ArrayList<CustomerCreditCard> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomerCreditCard> list = null;
		try {
			String sqlStatement = " select CUSTOMER_ID, " +
									"TOKEN, " +
									"MASKEDCARDNUMBER, " +
									"TOKENCREATEDATE, " +
									"TOKENEXPIRYDATE, " +
									"LENGTHSTRING1, " +
									"LENGTHSTRING2, " +
									"DATASTRING1, " +
									"DATASTRING2, " +
									"ENCRYPTEDSTRING1, " +
									"DEVICESERIALNUMBER, " +
									"KSN, " +
	   								"CARDEXPIRYMONTH, " +
	   								"CARDEXPIRYYEAR, " +
									"SYSTEMUSER_ID, " +
									"TIMESTAMP" +
								" from CUSTOMERCREDITCARD " +
								" where 0 = 0 ";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement);
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			list = new ArrayList<CustomerCreditCard>(rs.getFetchSize());
			while (rs.next()) {
				int idx = 1;
				CustomerCreditCard customerCreditCard = new CustomerCreditCard();
				// Column 1 is the customer ID; after the increment idx is 2, where readFromRS
				// starts.
				customerCreditCard.setID(rs.getLong(idx++));
				readFromRS(rs, idx, customerCreditCard);
				
				list.add(customerCreditCard);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
				DbUtils.close(rs, stmt);
		}
		return list;
	}

	/**
	 * Binds the card's ID as CUSTOMER_ID and fills the card from the first row; no row raises an
	 * SQLException with NO_DATA_FOUND as its vendor code.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, CustomerCreditCard customerCreditCard) throws SQLException {
		int idx = 1;
		ResultSet rs = null;
		try {
			stmt.setLong(idx++, customerCreditCard.getID());
			rs = stmt.executeQuery();
			if (rs.next()) {
				idx = 2;
				readFromRS(rs, idx, customerCreditCard);
			} else
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		} finally {
			DbUtils.close(rs);
		}
	}
	
	/**
	 * Reads 15 columns from position idx onward, in the order of the select lists; idx is a copy,
	 * so the caller's counter is unchanged.
	 */
	private void readFromRS(ResultSet rs, int idx, CustomerCreditCard customerCreditCard) throws SQLException {
		customerCreditCard.setToken(rs.getString(idx++));
		customerCreditCard.setMaskedCardNumber(rs.getString(idx++));
		customerCreditCard.setTokenCreateDate(rs.getDate(idx++));
		customerCreditCard.setTokenExpiryDate(rs.getDate(idx++));
		customerCreditCard.setLengthString1(rs.getInt(idx++));
		customerCreditCard.setLengthString2(rs.getInt(idx++));
		customerCreditCard.setDataString1(rs.getString(idx++));
		customerCreditCard.setDataString2(rs.getString(idx++));
		customerCreditCard.setEncryptedString1(rs.getString(idx++));
		customerCreditCard.setDeviceSerialNumber(rs.getString(idx++));
		customerCreditCard.setKsn(rs.getString(idx++));
		customerCreditCard.setCardExpiryMonth(rs.getInt(idx++));
		customerCreditCard.setCardExpiryYear(rs.getInt(idx++));
		customerCreditCard.setSystemUserID(rs.getLong(idx++));
		// The timestamp is the last column, so no increment follows.
		customerCreditCard.setTimestamp(rs.getTimestamp(idx));
	}

	@Override
	public long create(PreparedStatement stmt, CustomerCreditCard customerCreditCard, long sysUserID) throws SQLException {
		return createOrStore(stmt, customerCreditCard, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, CustomerCreditCard customerCreditCard, long sysUserID) throws SQLException {
		createOrStore(stmt, customerCreditCard, sysUserID, false);
		
	}
	
	/**
	 * On create the ID is bound first and 15 values follow, 16 in all; on update the same 15
	 * values come first and the ID is the 16th, for the WHERE clause.
	 */
	private long createOrStore(PreparedStatement stmt, CustomerCreditCard customerCreditCard, long sysUserID, boolean createOperation) throws SQLException {
		// The returned ID is the one already on the card, unchanged by this method.
		long id = customerCreditCard.getID();
		int idx = 1;
		if (createOperation) {
			stmt.setLong(idx++, customerCreditCard.getID());
		}
		stmt.setString(idx++, customerCreditCard.getToken());
		stmt.setString(idx++, customerCreditCard.getMaskedCardNumber());
		stmt.setDate(idx++, customerCreditCard.getTokenCreateDate());
		stmt.setDate(idx++, customerCreditCard.getTokenExpiryDate());
		stmt.setInt(idx++, customerCreditCard.getLengthString1());
		stmt.setInt(idx++, customerCreditCard.getLengthString2());
		stmt.setString(idx++, customerCreditCard.getDataString1());
		stmt.setString(idx++, customerCreditCard.getDataString2());
		stmt.setString(idx++, customerCreditCard.getEncryptedString1());
		stmt.setString(idx++, customerCreditCard.getDeviceSerialNumber());
		stmt.setString(idx++, customerCreditCard.getKsn());
		stmt.setInt(idx++, customerCreditCard.getCardExpiryMonth());
		stmt.setInt(idx++, customerCreditCard.getCardExpiryYear());
		
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		if (createOperation == false) {
			// idx is 16 here, the WHERE placeholder of the update.
			stmt.setLong(idx, customerCreditCard.getID());
		}
		int rows = stmt.executeUpdate();
		// An update that matches no row is reported as NO_DATA_FOUND.
		if (createOperation == false && rows == 0) throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		return id;
	}

	// Keeps a history record of the removed card when gateway setting 2 is active
	@Override
	protected void actionsBeforeRemovePO(long id) throws ServerArchipelException {
		// Any gateway setting other than 2 skips the history record entirely.
		if (AppServer.getIntSettingValue("CREDITCARDGATEWAY") != 2) {
			return;
		}
		
		CustomerCreditCard customerCreditCard = new CustomerCreditCard(id);
		try {
			// A card that is already gone produces no history record and does not stop the
			// removal.
			loadInfo(customerCreditCard, false);
		} catch (NoDataFoundException e) {
			return;
		}
		
		CustomerCreditCardHist hist = new CustomerCreditCardHist();
		// The history record is keyed by the customer, which is the card's ID.
		hist.setCustomerID(customerCreditCard.getID());
		hist.setMaskedCardNumber(customerCreditCard.getMaskedCardNumber());
		hist.setCardExpiryMonth(customerCreditCard.getCardExpiryMonth());
		hist.setCardExpiryYear(customerCreditCard.getCardExpiryYear());
		// The deletion date is today's date without a time component.
		hist.setDeletedDate(Date.valueOf(LocalDate.now()));
		// The history record is attributed to the user of the current session.
		hist.setSystemUserID(getSession().getSysUserProfile().getID());
		pdCustomerCreditCardHist.create(hist);
	}
	
	@Override
	public String getDBColumnByProperty(String propertyName) {
		// Only TOKENEXPIRYDATE can be used in criteria; any other property throws
		// IllegalArgumentException.
		if (propertyName.equals("TOKENEXPIRYDATE")) return "TOKENEXPIRYDATE";
		else throw new IllegalArgumentException("Wrong property : " + propertyName);
	}


}
