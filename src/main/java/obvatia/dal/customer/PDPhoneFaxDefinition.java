/*
 * Maps PHONEFAXDEFINITION rows to PhoneFaxDefinition objects and back. The constructor sets the
 * statement strings inherited from PersistenceDelegate. bindFields supplies the field values for
 * insert and update, and readDataIntoObject reads them back in COLUMNS order. getCollection and
 * select build their queries on COLUMNS over alias T and turn each row into a new object, reading
 * from column 1. getDefaultPhoneFaxDefinition narrows select to one country.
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

import obvatia.bl.customer.Country;
import obvatia.bl.customer.PhoneFaxDefinition;

import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import java.util.List;
import obvatia.bl.customer.PhoneFaxDefinition;

/**
 * Persistence delegate for PHONEFAXDEFINITION rows (phone fax definition): one column per field, references to other
 * rows as their ids.
 */
@Repository
@Scope("prototype")
public class PDPhoneFaxDefinition extends PersistenceDelegate<PhoneFaxDefinition> implements IPDPhoneFaxDefinition {

	/**
	 * The order of these six columns must match the order readDataIntoObject reads them in;
	 * reordering one without the other shifts every field.
	 */
	private static final String COLUMNS = "T.PHONEFAXDEFINITION_ID, T.INTERNATIONALPHONEMASK, T.NATIONALPHONENOMASK, T.COUNTRY_ID, T.SYSTEMUSER_ID, T.TIMESTAMP";

	public PDPhoneFaxDefinition() {
		ID_TABLE = "PHONEFAXDEFINITION";
		// The id placeholder comes first here but last in STORE, so the five values bindFields
		// writes fill the slots after the id in CREATE and before it in STORE.
		CREATE = "insert into PHONEFAXDEFINITION (PHONEFAXDEFINITION_ID, INTERNATIONALPHONEMASK, NATIONALPHONENOMASK, COUNTRY_ID, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(6) + ")";
		STORE = "update PHONEFAXDEFINITION set INTERNATIONALPHONEMASK = ?, NATIONALPHONENOMASK = ?, COUNTRY_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PHONEFAXDEFINITION_ID = ?";
		REMOVE = "delete from PHONEFAXDEFINITION where PHONEFAXDEFINITION_ID = ?";
		LOAD = "select " + COLUMNS + " from PHONEFAXDEFINITION T where T.PHONEFAXDEFINITION_ID = ?";
		// Locks the row for the rest of the transaction while reading who changed it last and
		// when.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PHONEFAXDEFINITION where PHONEFAXDEFINITION_ID = ? for update";
	}

	/** Reads the COLUMNS of the current row into po. */
	@Override
	public int readDataIntoObject(ResultSet rs, PhoneFaxDefinition po, int i) throws SQLException {
		po.setID(rs.getLong(i++));
		po.setInternationalPhoneMask(rs.getString(i++));
		po.setNationalPhoneNoMask(rs.getString(i++));
		// getLong returns 0 for SQL NULL, so wasNull tells a missing country apart from an id of
		// 0.
		long countryID = rs.getLong(i++);
		po.setCountry(rs.wasNull() ? null : new Country(countryID));
		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i++));
		return i;
	}

	@Override
	protected int bindFields(PreparedStatement stmt, PhoneFaxDefinition po, long sysUserID, int i) throws SQLException {
		stmt.setString(i++, po.getInternationalPhoneMask());
		stmt.setString(i++, po.getNationalPhoneNoMask());
		// A missing country is written as a numeric NULL, which readDataIntoObject turns back into
		// a null country.
		if (po.getCountry() == null) {
			stmt.setNull(i++, Types.NUMERIC);
		} else {
			stmt.setLong(i++, po.getCountry().getID());
		}
		stmt.setLong(i++, sysUserID);
		// The row gets the current time, not the object's own timestamp.
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		// Returns the next free index so that a further parameter, such as the id in STORE, can
		// follow.
		return i;
	}

	@Override
	public ArrayList<PhoneFaxDefinition> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = sc == null ? null : getSQLWhere(sc);
		// "0=0" lets the optional condition be joined with "and" whether or not there is one.
		return rows("select " + COLUMNS + " from PHONEFAXDEFINITION T where 0=0"
				+ (where != null ? " and " + where : "") + " order by T.PHONEFAXDEFINITION_ID", sc, rs -> {
			PhoneFaxDefinition po = new PhoneFaxDefinition();
			readDataIntoObject(rs, po, 1);
			return po;
		});
	}

	/** The rows matching the condition (over alias T), with its parameters bound in order. */
	protected ArrayList<PhoneFaxDefinition> select(String where, Object... params) throws ServerArchipelException {
		return rows("select " + COLUMNS + " from PHONEFAXDEFINITION T where " + where + " order by T.PHONEFAXDEFINITION_ID", rs -> {
			PhoneFaxDefinition po = new PhoneFaxDefinition();
			readDataIntoObject(rs, po, 1);
			return po;
		}, params);
	}

	/** The phone/fax masks of the country. */
	public List<PhoneFaxDefinition> getDefaultPhoneFaxDefinition(long countryID) throws ServerArchipelException {
		// May return several definitions or an empty list for a country.
		return select("T.COUNTRY_ID = ?", countryID);
	}
}
