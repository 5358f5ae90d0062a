/*
 * Maps ADDRESS rows to Address objects for the shared PersistenceDelegate machinery. The
 * constructor sets the SQL that the base class runs, readDataIntoObject reads COLUMNS in order,
 * and bindFields binds the writable fields in the order used by CREATE and STORE. getCollection
 * and select both build on rows with that same reader. The ZIP code lookups sit on top of them.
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

import obvatia.bl.customer.Address;
import obvatia.bl.customer.Country;

import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import obvatia.bl.customer.Address;

/**
 * Persistence delegate for ADDRESS rows (address): one column per field, references to other
 * rows as their ids.
 */
@Repository
@Scope("prototype")
public class PDAddress extends PersistenceDelegate<Address> implements IPDAddress {

	/**
	 * This order is the order readDataIntoObject reads in, so a column added here must be read
	 * there at the same position.
	 */
	private static final String COLUMNS = "T.ADDRESS_ID, T.CITY, T.COUNTY, T.HOUSENR, T.HOUSENREXT, T.STATE, T.STREET, T.STREET2, T.TAXAREAID, T.ZIPCODE, T.ZIPCODENOTNULL, T.COUNTRY_ID, T.SYSTEMUSER_ID, T.TIMESTAMP";

	public PDAddress() {
		ID_TABLE = "ADDRESS";
		// CREATE has 14 placeholders, ADDRESS_ID first and then the 13 values in bindFields order.
		// STORE lists the same 13 and puts ADDRESS_ID last, so one bindFields serves both
		// statements and never binds the id itself.
		CREATE = "insert into ADDRESS (ADDRESS_ID, CITY, COUNTY, HOUSENR, HOUSENREXT, STATE, STREET, STREET2, TAXAREAID, ZIPCODE, ZIPCODENOTNULL, COUNTRY_ID, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(14) + ")";
		STORE = "update ADDRESS set CITY = ?, COUNTY = ?, HOUSENR = ?, HOUSENREXT = ?, STATE = ?, STREET = ?, STREET2 = ?, TAXAREAID = ?, ZIPCODE = ?, ZIPCODENOTNULL = ?, COUNTRY_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where ADDRESS_ID = ?";
		REMOVE = "delete from ADDRESS where ADDRESS_ID = ?";
		LOAD = "select " + COLUMNS + " from ADDRESS T where T.ADDRESS_ID = ?";
		// Reads the last writer and timestamp while locking the row.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from ADDRESS where ADDRESS_ID = ? for update";
	}

	/** Reads the COLUMNS of the current row into po. */
	@Override
	public int readDataIntoObject(ResultSet rs, Address po, int i) throws SQLException {
		po.setID(rs.getLong(i++));
		po.setCity(rs.getString(i++));
		po.setCounty(rs.getString(i++));
		// getInt returns 0 for a NULL HOUSENR, so a missing house number reads as 0.
		po.setHouseNr(rs.getInt(i++));
		po.setHouseNrExt(rs.getString(i++));
		po.setState(rs.getString(i++));
		po.setStreet(rs.getString(i++));
		po.setStreet2(rs.getString(i++));
		po.setTaxAreaID(rs.getString(i++));
		po.setZipCode(rs.getString(i++));
		po.setZipCodeNotNull(rs.getString(i++));
		// getLong gives 0 for SQL NULL, so wasNull must be asked right after it. A NULL COUNTRY_ID
		// then leaves the country null instead of a Country with id 0.
		long countryID = rs.getLong(i++);
		po.setCountry(rs.wasNull() ? null : new Country(countryID));
		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i++));
		// Returns the next column index, 15 when reading started at 1, so a caller can read
		// further columns after these.
		return i;
	}

	@Override
	protected int bindFields(PreparedStatement stmt, Address po, long sysUserID, int i) throws SQLException {
		stmt.setString(i++, po.getCity());
		stmt.setString(i++, po.getCounty());
		// setInt always writes a number, so a house number is never stored as NULL; a 0 read back
		// from a NULL goes back as 0.
		stmt.setInt(i++, po.getHouseNr());
		stmt.setString(i++, po.getHouseNrExt());
		stmt.setString(i++, po.getState());
		stmt.setString(i++, po.getStreet());
		stmt.setString(i++, po.getStreet2());
		stmt.setString(i++, po.getTaxAreaID());
		stmt.setString(i++, po.getZipCode());
		stmt.setString(i++, po.getZipCodeNotNull());
		// A missing country is written as NUMERIC NULL, which the wasNull check turns back into
		// null on read.
		if (po.getCountry() == null) {
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, po.getCountry().getID());
		}
		stmt.setLong(i++, sysUserID);
		// The timestamp written is the current time, not the one held in po, so every create and
		// store stamps the row anew.
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	@Override
	public ArrayList<Address> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// With null criteria, or criteria that yield no condition, only the 0=0 base remains and
		// every address is returned, ordered by id.
		String where = sc == null ? null : getSQLWhere(sc);
		return rows("select " + COLUMNS + " from ADDRESS T where 0=0"
				+ (where != null ? " and " + where : "") + " order by T.ADDRESS_ID", sc, rs -> {
			Address po = new Address();
			readDataIntoObject(rs, po, 1);
			return po;
		});
	}

	/** The rows matching the condition (over alias T), with its parameters bound in order. */
	protected ArrayList<Address> select(String where, Object... params) throws ServerArchipelException {
		return rows("select " + COLUMNS + " from ADDRESS T where " + where + " order by T.ADDRESS_ID", rs -> {
			Address po = new Address();
			readDataIntoObject(rs, po, 1);
			return po;
		}, params);
	}

	/** True when an address matches the criteria (e.g. ZIP code and country). */
	public boolean zipCodeExists(SelectionCriteria sc) throws ServerArchipelException {
		// With null criteria getCollection has no filter, so this returns true whenever any
		// address exists.
		return !getCollection(sc).isEmpty();
	}

	/** The ZIP code of the visit address of the business unit's plant; null when none. */
	public String getZipCodeBasedOnBusinessUnit(long businessUnitID) throws ServerArchipelException {
		// '=' needs the subquery to give at most one row, so the id must name at most one business
		// unit and its plant one ADDRESS_ID.
		ArrayList<Address> al = select("T.ADDRESS_ID = (select P.ADDRESS_ID from PLANT P, BUSINESSUNIT BU where BU.PLANT_ID = P.PLANT_ID and BU.BUSINESSUNIT_ID = ?)",
				businessUnitID);
		// When the id matches no business unit or the plant has no address, nothing matches and
		// null is returned. Otherwise the first row, the lowest ADDRESS_ID, supplies the ZIP code.
		return al.isEmpty() ? null : al.get(0).getZipCode();
	}
}
