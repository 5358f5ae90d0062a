/*
 * Maps GeneralSpecialChargePrice objects to and from rows of the GENERALSPECIALCHARGEPRICE table:
 * it loads one row by ID, loads every price of one general price list joined with its special
 * charge, and binds values for inserts and updates into statements built from its own SQL strings.
 * Reads and writes share one convention: a NULL price, percentage, minimum or maximum becomes
 * -999.0 in the object, and -999.0 is written back as NULL. The write methods fill placeholders by
 * position, so their binding order must match the column order of getSQLInsert and getSQLUpdate.
 * Every statement runs on the connection returned by Transaction.getConnection().
 */
package obvatia.dal.customer;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralSpecialChargePrice;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Spring repository bean for special-charge prices that belong to a general price list, the parent
 * whose ID is written into GENERALPRICELIST_ID.
 */
@Repository
public final class PDGeneralSpecialChargePrice extends PDPOChild<GeneralSpecialChargePrice>
		implements IPDGeneralSpecialChargePrice {
	/**
	 * Built once when the class loads and reused by every loadInfo call; its single placeholder
	 * takes the record ID.
	 */
	private static final String LOAD = getSQLSelectOneRecord();
	
	public PDGeneralSpecialChargePrice() {
		// Hands the insert, update and delete statements to PDPOChild, which supplies the
		// table-ID, session and criteria helpers used below.
		super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
	}

	/**
	 * Fills an object whose ID is already set from its one row; columns are read by position in
	 * the select order of getSQLSelectOneRecord.
	 */
	@Override
	public void loadInfo(GeneralSpecialChargePrice specialChargePrice) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int index = 1;
		
		Connection con = Transaction.getConnection();
		try {
			stmt = con.prepareStatement(LOAD);
			stmt.setLong(index++, specialChargePrice.getID());
			rs = stmt.executeQuery();
			if (rs.next() == false) {
				// A missing row raises an SQLException carrying the NO_DATA_FOUND code, which the
				// catch below hands to the exception handler like any other failure.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			
			// Column 1 is the record ID the caller already holds, so reading starts at column 2,
			// the price-list ID.
			index = 2;
			
			specialChargePrice.setGeneralPriceList(new GeneralPriceList(rs.getLong(index++)));
			specialChargePrice.setSpecialCharge(new SpecialCharge(rs.getLong(index++)));
			specialChargePrice.setStartDate(rs.getDate(index++));
			double price = rs.getDouble(index++);
			// wasNull must be checked right after getDouble, since a NULL column reads as 0.0;
			// e.g. a NULL PRICE gives -999.0, while a stored 0 stays 0.0.
			if (rs.wasNull()) {
				specialChargePrice.setPrice(-999.0);
			} else {
				specialChargePrice.setPrice(price);
			}
			
			double percentage = rs.getDouble(index++);
			if (rs.wasNull()) {
				specialChargePrice.setPercentage(-999.0);
			} else {
				specialChargePrice.setPercentage(percentage);
			}
			
			double min = rs.getDouble(index++);
			if (rs.wasNull()) {
				specialChargePrice.setMinimumAmount(-999.0);
			} else {
				specialChargePrice.setMinimumAmount(min);
			}
			
			double max = rs.getDouble(index++);
			if (rs.wasNull()) {
				specialChargePrice.setMaximumAmount(-999.0);
			} else {
				specialChargePrice.setMaximumAmount(max);
			}

			// getLong returns 0 for a NULL user ID, so an unratified row comes back with
			// ratification user 0, matching how the write paths store 0 as NULL.
			specialChargePrice.setSystemUserID(rs.getLong(index++));
			specialChargePrice.setTimestamp(rs.getTimestamp(index++));
			specialChargePrice.setRatificationStartDate(rs.getDate(index++));
			specialChargePrice.setRatificationUserID(rs.getLong(index++));
			specialChargePrice.setRatificationTimestamp(rs.getTimestamp(index++));
			specialChargePrice.setCreationUserID(rs.getLong(index++));
			specialChargePrice.setCreationTimestamp(rs.getTimestamp(index++));
		} catch (Exception e) {
			// Every exception, including the NO_DATA_FOUND case above, goes to
			// ExceptionHandlerServer.handle; the finally block closes the result set and statement
			// either way.
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
	}
	
	/**
	 * Only the special charge is loaded further, and only when one is set, so an object without a
	 * charge is left as it is.
	 */
	@Override
	public void loadDetails(GeneralSpecialChargePrice specialChargePrice) throws ServerArchipelException {
		
		//Load the associated special charge
		if (specialChargePrice.getSpecialCharge() != null) {
			this.genericLoadInfo(specialChargePrice.getSpecialCharge());
		}
	}
	
	/**
	 * Shared by create and store: with createOperation true it takes a new table ID and binds the
	 * 13 insert placeholders; with false it binds the 12 SET values and then the ID for the WHERE
	 * clause. Returns the new ID on insert and 0 on update.
	 */
	public long createOrStore(PreparedStatement stmt, long parentID, PersistentObject po, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		GeneralSpecialChargePrice specialChargePrice = (GeneralSpecialChargePrice)po;
		
		if (createOperation == true) {
			try {
				// The new ID comes from getTableNextID on the transaction connection; any failure
				// there surfaces only as an SQLException with the localized msgFail_to_get_nextID
				// text.
				id = this.getTableNextID(Transaction.getConnection(), "GENERALSPECIALCHARGEPRICE");
			} catch (Exception ex) {
				throw new SQLException(this.getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			// The ID is stored on the object before the insert runs, so the caller sees it even if
			// executeUpdate later fails.
			specialChargePrice.setID(id);
			stmt.setLong(index++, specialChargePrice.getID());
		}
		
		// The parent comes from the parameter, not from the object's price list; on insert it
		// fills position 2, on update position 1.
		stmt.setLong(index++, parentID);
		stmt.setLong(index++, specialChargePrice.getSpecialCharge().getID());
		stmt.setDate(index++, specialChargePrice.getStartDate());
		// The sentinel is compared exactly, so only the value -999.0 itself becomes NULL; any
		// other amount, negative ones included, is written as given.
		if (specialChargePrice.getPrice() != -999.0) {
			stmt.setDouble(index++, specialChargePrice.getPrice());
		} else {
			stmt.setNull(index++, java.sql.Types.NUMERIC);
		}
		
		if (specialChargePrice.getPercentage() != -999.0) {
			stmt.setDouble(index++, specialChargePrice.getPercentage());
		} else {
			stmt.setNull(index++, java.sql.Types.NUMERIC);
		}

		if (specialChargePrice.getMinimumAmount() != -999.0) {
			stmt.setDouble(index++, specialChargePrice.getMinimumAmount());
		} else {
			stmt.setNull(index++, java.sql.Types.NUMERIC);
		}

		if (specialChargePrice.getMaximumAmount() != -999.0) {
			stmt.setDouble(index++, specialChargePrice.getMaximumAmount());
		} else {
			stmt.setNull(index++, java.sql.Types.NUMERIC);
		}

		stmt.setLong(index++, sysUserID);
		// TIMESTAMP always gets the current time, not the object's timestamp; CREATIONUSER_ID and
		// CREATIONTIMESTAMP are in neither the insert nor the update column list.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		stmt.setDate(index++, specialChargePrice.getRatificationStartDate());
		// A ratification user ID of 0 is written as NULL, the reverse of loadInfo reading NULL as
		// 0.
		if (specialChargePrice.getRatificationUserID() != 0) {
			stmt.setLong(index++, specialChargePrice.getRatificationUserID());
		} else {
			stmt.setNull(index++, java.sql.Types.NUMERIC);
		}
		stmt.setTimestamp(index++, specialChargePrice.getRatificationTimestamp());

		if (createOperation != true) {
			// The ID fills position 13, the WHERE placeholder of the update statement.
			stmt.setLong(index++, po.getID());
		}
	
		int rows = stmt.executeUpdate();
		// An update that touches no row reports NO_DATA_FOUND; an insert result is not checked.
		if ((createOperation != true) && (rows == 0)) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		
		return id;
	}
	
	/**
	 * Insert path of createOrStore, with the parent ID supplied by the caller.
	 */
	@Override
	public long create(PreparedStatement stmt, long parentID, GeneralSpecialChargePrice po, long sysUserID) throws SQLException {
		return createOrStore(stmt, parentID, po, sysUserID, true);
	}
	

	/**
	 * Like createOrStore, this overload writes -999.0 for the price, percentage, minimum and
	 * maximum as NULL. Unlike createOrStore, it takes the parent ID from the object's price
	 * list rather than from a parameter.
	 */
	@Override
	public long create(java.sql.PreparedStatement stmt, obvatia.bl.customer.GeneralSpecialChargePrice gwp, long sysUserID) throws Exception {
		long id = 0;

		// Unlike createOrStore, a failure to get the next ID propagates as thrown, with no
		// substitute message.
		id = this.getTableNextID(Transaction.getConnection(), "GENERALSPECIALCHARGEPRICE");
		
		int idx = 1;
		stmt.setLong(idx++, id);
		gwp.setID(id);
		// Requires a price list and a special charge on the object; the parent ID is read from the
		// price list.
		stmt.setLong(idx++, gwp.getGeneralPriceList().getID());
		stmt.setLong(idx++, gwp.getSpecialCharge().getID());
		stmt.setDate(idx++, gwp.getStartDate());
		if (gwp.getPrice() != -999.0) {
			stmt.setDouble(idx++, gwp.getPrice());
		} else {
			stmt.setNull(idx++, java.sql.Types.NUMERIC);
		}
		if (gwp.getPercentage() != -999.0) {
			stmt.setDouble(idx++, gwp.getPercentage());
		} else {
			stmt.setNull(idx++, java.sql.Types.NUMERIC);
		}
		if (gwp.getMinimumAmount() != -999.0) {
			stmt.setDouble(idx++, gwp.getMinimumAmount());
		} else {
			stmt.setNull(idx++, java.sql.Types.NUMERIC);
		}
		if (gwp.getMaximumAmount() != -999.0) {
			stmt.setDouble(idx++, gwp.getMaximumAmount());
		} else {
			stmt.setNull(idx++, java.sql.Types.NUMERIC);
		}
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		stmt.setDate(idx++, gwp.getRatificationStartDate());
		if (gwp.getRatificationUserID() != 0) {
			stmt.setLong(idx++, gwp.getRatificationUserID());
		} else {
			stmt.setNull(idx++, java.sql.Types.NUMERIC);
		}
		stmt.setTimestamp(idx++, gwp.getRatificationTimestamp());

		// Runs with execute, so the affected row count is not checked.
		stmt.execute();
			
		return id;

	}

	/**
	 * Update path of createOrStore; the object's own ID selects the row.
	 */
	@Override
	public void store(PreparedStatement stmt, long parentID, GeneralSpecialChargePrice po, long sysUserID) throws SQLException {
		createOrStore(stmt, parentID, po, sysUserID, false);
	}
	

	/**
	 * Same as the two-argument version with no extra selection criteria.
	 */
	public ArrayList getInfoCollection(long generalPriceListID)
		throws ServerArchipelException {
		return getInfoCollection(generalPriceListID, null);
	}

	/**
	 * Returns every price of one general price list, each with its special-charge code and a
	 * description in the session's current language, ordered by charge code and then newest start
	 * date first.
	 */
	public ArrayList getInfoCollection(long generalPriceListID, SelectionCriteria sc)
		throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		java.util.ArrayList al = null;
		
		try {
			// The CASE column is 1 when a row's start date equals the latest start date on or
			// before SYSDATE for the same charge and price list; e.g. with start dates 90, 40 and
			// 10 days ago and one 30 days ahead, only the 10-days-ago row gets 1, and a
			// future-only charge gets 0 everywhere.
			String sqlStatement = "  SELECT A.GENERALSPECIALCHARGEPRICE_ID,"+ 
			                "			   A.GENERALPRICELIST_ID,"    + 
			                "			   A.SPECIALCHARGE_ID,"         + 
			                "			   SPECIALCHARGE.CODE,"             + 
			                getCFsDescriptionSubSelect("SPECIALCHARGE.SPECIALCHARGE_ID", "SPECIALCHARGE") + 
			                ", 			   A.STARTDATE,"             + 
			                "			   A.PRICE,"         + 
			                "			   A.PERCENTAGE, A.MINIMUMAMOUNT, A.MAXIMUMAMOUNT,"     + 
			                "			   A.SYSTEMUSER_ID,"           + 
			                "			   A.TIMESTAMP, A.RATIFICATIONSTARTDATE, A.RATIFICATIONUSER_ID, A.RATIFICATIONTIMESTAMP, " +
										"	A.CREATIONUSER_ID, A.CREATIONTIMESTAMP, " +
			                "                CASE  A.STARTDATE " +
			                "                          WHEN  (SELECT MAX(GPS.STARTDATE)"+
			                "                                FROM GENERALSPECIALCHARGEPRICE GPS"+
			                "                                WHERE GPS.STARTDATE <= SYSDATE"+
			                "                                AND GPS.SPECIALCHARGE_ID = SPECIALCHARGE.SPECIALCHARGE_ID"+
											"                                AND GPS.GENERALPRICELIST_ID =A.GENERALPRICELIST_ID"+
			                "                                ) "+
			                "                           THEN 1"+
			                "                           ELSE 0"+
			                "                           END" +
			                "           FROM GENERALSPECIALCHARGEPRICE A, SPECIALCHARGE" +
			                "          WHERE A.GENERALPRICELIST_ID = ? " +
			                "            AND A.SPECIALCHARGE_ID = SPECIALCHARGE.SPECIALCHARGE_ID";
			// When getSQLWhere returns null the query runs with only the price-list filter.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}
			
			sqlStatement += " ORDER BY SPECIALCHARGE.CODE ASC, A.STARTDATE DESC";
				
			stmt = con.prepareStatement(sqlStatement);
			// The current language ID is bound first and the price-list ID second, following the
			// order of the placeholders in the assembled statement.
			stmt.setLong(1, getSession().getCurrentLanguage().getID());
			stmt.setLong(2, generalPriceListID);
			if (sqlWhere != null) {
				// Criteria placeholders start at position 3 because positions 1 and 2 are already
				// taken.
				doBindVariables(3, stmt, sc);
			}
			
			rs = stmt.executeQuery();
			
			// The fetch size is used only as the list's starting capacity; the list grows as rows
			// are added.
			al = new java.util.ArrayList(rs.getFetchSize());
			
			while (rs.next()) {
				// Columns are read by position in the order of the select list above, through
				// column 18 for the CASE flag.
				GeneralSpecialChargePrice gwp = new GeneralSpecialChargePrice(rs.getLong(1));
				gwp.setGeneralPriceList(new GeneralPriceList(rs.getLong(2)));
				SpecialCharge spc = new SpecialCharge(rs.getLong(3));
				spc.setCode(rs.getString(4));
				DescriptionObject dob = new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(5));
				ArrayList descr = new ArrayList();
				descr.add(dob);
				spc.setAllDescriptions(descr);
				
				gwp.setSpecialCharge(spc);
				gwp.setStartDate(rs.getDate(6));
				
				double price = rs.getDouble(7);
				if (rs.wasNull()) {
					gwp.setPrice(-999.0);
				} else {
					gwp.setPrice(price);
				}
				
				double percentage = rs.getDouble(8);
				if (rs.wasNull()) {
					gwp.setPercentage(-999.0);
				} else {
					gwp.setPercentage(percentage);
				}
				
				double min = rs.getDouble(9);
				if (rs.wasNull()) {
					gwp.setMinimumAmount(-999.0);
				} else {
					gwp.setMinimumAmount(min);
				}
				
				double max = rs.getDouble(10);
				if (rs.wasNull()) {
					gwp.setMaximumAmount(-999.0);
				} else {
					gwp.setMaximumAmount(max);
				}
				
				gwp.setSystemUserID(rs.getLong(11));
				gwp.setTimestamp(rs.getTimestamp(12));
				gwp.setRatificationStartDate(rs.getDate(13));
				gwp.setRatificationUserID(rs.getLong(14));
				gwp.setRatificationTimestamp(rs.getTimestamp(15));
				gwp.setCreationUserID(rs.getLong(16));
				gwp.setCreationTimestamp(rs.getTimestamp(17));
				// Marks the price in effect today for its charge, taken from the CASE column.
				gwp.setLastActiveDefinedPrice((rs.getInt(18) == 1 ? true : false));
				
				//Loads the information about the special charge
				this.genericLoadInfo(gwp.getSpecialCharge());
				
				al.add(gwp);
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}
	
	/**
	 * The argument is passed to getInfoCollection as the price-list ID filter.
	 */
	@Override
	public ArrayList loadAll(long customerID) throws ServerArchipelException {
		return getInfoCollection(customerID, null);
	}
	
	@Override
	public ArrayList loadAll(long customerID, SelectionCriteria sc) throws ServerArchipelException {
		return getInfoCollection(customerID, sc);
	}
	
	/**
	 * The parent is the ID of the object's general price list, so the object must have a price
	 * list set.
	 */
	@Override
	protected long getParentID(PersistentObject po) {
		GeneralSpecialChargePrice gwp = (GeneralSpecialChargePrice)po;
		return gwp.getGeneralPriceList().getID();
	}

	/**
	 * The error text is whatever the object's toString returns.
	 */
	@Override
	public String getErrorMessage(PersistentObject po) {
		GeneralSpecialChargePrice specialChargePrice = (GeneralSpecialChargePrice)po;
		return specialChargePrice.toString();
	}

	/**
	 * where 0=0 is always true, so conditions can be appended with AND and still form valid SQL.
	 */
	private static String getSQLSelectAll() {
		return (" select GENERALSPECIALCHARGEPRICE_ID, GENERALPRICELIST_ID, SPECIALCHARGE_ID, STARTDATE, PRICE, "+
						"			PERCENTAGE, MINIMUMAMOUNT, MAXIMUMAMOUNT, SYSTEMUSER_ID, TIMESTAMP, " +
						" RATIFICATIONSTARTDATE, RATIFICATIONUSER_ID, RATIFICATIONTIMESTAMP, CREATIONUSER_ID, CREATIONTIMESTAMP " +
						" from GENERALSPECIALCHARGEPRICE where 0=0");
	}

	/**
	 * Column order here fixes the positions loadInfo reads.
	 */
	private static String getSQLSelectOneRecord() {
		return (" select GENERALSPECIALCHARGEPRICE_ID, GENERALPRICELIST_ID, SPECIALCHARGE_ID, STARTDATE, PRICE, "+
						"					PERCENTAGE, MINIMUMAMOUNT, MAXIMUMAMOUNT, SYSTEMUSER_ID, TIMESTAMP, " +
						" RATIFICATIONSTARTDATE, RATIFICATIONUSER_ID, RATIFICATIONTIMESTAMP, CREATIONUSER_ID, CREATIONTIMESTAMP " +
						" from GENERALSPECIALCHARGEPRICE where GENERALSPECIALCHARGEPRICE_ID = ? ");
	}

	/**
	 * 13 placeholders in column order: ID, price list, charge, start date, price, percentage,
	 * minimum, maximum, user, timestamp and the three ratification columns.
	 */
	private static String getSQLInsert() {
		return (" insert into GENERALSPECIALCHARGEPRICE "+
						" (GENERALSPECIALCHARGEPRICE_ID, GENERALPRICELIST_ID, SPECIALCHARGE_ID, STARTDATE, PRICE, PERCENTAGE, "+
						" MINIMUMAMOUNT, MAXIMUMAMOUNT, SYSTEMUSER_ID, TIMESTAMP, " +
						" RATIFICATIONSTARTDATE, RATIFICATIONUSER_ID, RATIFICATIONTIMESTAMP) "+
						" values ( "+getParams(13)+" )");
	}

	/**
	 * 12 SET placeholders followed by the ID in the WHERE clause, 13 in all.
	 */
	private static String getSQLUpdate() {
		return (" update GENERALSPECIALCHARGEPRICE "+
						" set  GENERALPRICELIST_ID = ?, SPECIALCHARGE_ID = ?, STARTDATE = ?, PRICE = ?, PERCENTAGE = ?,"+
						" MINIMUMAMOUNT = ?, MAXIMUMAMOUNT = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?, " +
						" RATIFICATIONSTARTDATE = ?, RATIFICATIONUSER_ID = ?, RATIFICATIONTIMESTAMP = ? "+
						" where GENERALSPECIALCHARGEPRICE_ID = ? ");
	}

	private static String getSQLDelete() {
		return (" delete from GENERALSPECIALCHARGEPRICE where GENERALSPECIALCHARGEPRICE_ID = ? ");
	}
	

	/**
	 * for update locks the selected row until the current transaction ends.
	 */
	private static String getLockAndGetUpdateInfo() {
		return (" select SYSTEMUSER_ID, TIMESTAMP from GENERALSPECIALCHARGEPRICE "+
						" where GENERALSPECIALCHARGEPRICE_ID = ? "+
						" for update ");
	}

	/**
	 * Maps a criteria property name to the column with the alias used in getInfoCollection, A for
	 * the price table and SPECIALCHARGE for the charge; names must match exactly, including case,
	 * and an unknown name throws IllegalArgumentException.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		if ("Code".equals(property)) {
			return "SPECIALCHARGE.CODE";
		}
		
		if ("Price".equals(property)) {
			return "A.PRICE";
		}

		if ("Start_Date".equals(property)) {
			return "A.STARTDATE";
		}

		if ("percentage".equals(property)) {
			return "A.PERCENTAGE";
		}

		if ("minAmount".equals(property)) {
			return "A.MINIMUMAMOUNT";
		}

		if ("maxAmount".equals(property)) {
			return "A.MAXIMUMAMOUNT";
		}

		// From here on the check is called on property itself, so a null property throws
		// NullPointerException here instead of reaching the IllegalArgumentException.
		if (property.equals("ratificationstartdate")) {
			return "A.RATIFICATIONSTARTDATE";
		}

		if (property.equals("ratificationuser_id")) {
			return "A.RATIFICATIONUSER_ID";
		}

		if (property.equals("ratificationtimestamp")) {
			return "A.RATIFICATIONTIMESTAMP";
		}

		if (property.equals("creationuser_id")) {
			return "A.CREATIONUSER_ID";
		}

		if (property.equals("creationtimestamp")) {
			return "A.CREATIONTIMESTAMP";
		}

		throw new IllegalArgumentException("Wrong property : " + property);
	}
}
