/*
 * Maps ResidentialRent objects to and from RESIDENTIALRENT rows for the PersistenceDelegate base
 * class. The constructor fills the base's SQL strings. readDataIntoObject and bindFields convert
 * between a row and an object in the column order of FIELDS. getCollection runs a filtered select
 * over the same columns, and updateResidentialRentBU moves rows from one business unit to another
 * in a single statement.
 */
package obvatia.dal.pwb;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.pwb.ResidentialRent;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate of ResidentialRent (table RESIDENTIALRENT): the rent of a residential
 * product, size and finishing method of a customer, charged by a business unit.
 */
@Repository
@Scope("prototype")
public class PDResidentialRent extends PersistenceDelegate<ResidentialRent> implements IPDResidentialRent {

	/**
	 * Column order shared by CREATE, LOAD and readDataIntoObject; a new column must go at the same
	 * position in readDataIntoObject and bindFields.
	 */
	private static final String FIELDS = "RESIDENTIALRENT_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, BUSINESSUNIT_ID, SYSTEMUSER_ID, TIMESTAMP";

	public PDResidentialRent() {
		TABLE_FIELDS = FIELDS;
		ID_TABLE = "RESIDENTIALRENT";
		// Eight placeholders, one per FIELDS column; bindFields fills only the seven after the ID,
		// so the ID placeholder must be bound before it is called.
		CREATE = "insert into RESIDENTIALRENT (" + FIELDS + ") values (" + getParams(8) + ")";
		// The seven SET columns follow bindFields' order, so binding from index 1 returns 8, the
		// index of the ID in the where clause.
		STORE = "update RESIDENTIALRENT set CUSTOMER_ID = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, FINISHINGMETHOD_ID = ?, BUSINESSUNIT_ID = ?,"
				+ " SYSTEMUSER_ID = ?, TIMESTAMP = ? where RESIDENTIALRENT_ID = ?";
		REMOVE = "delete from RESIDENTIALRENT where RESIDENTIALRENT_ID = ?";
		LOAD = "select " + FIELDS + " from RESIDENTIALRENT where RESIDENTIALRENT_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from RESIDENTIALRENT where RESIDENTIALRENT_ID = ? for update";
	}

	@Override
	public int readDataIntoObject(ResultSet rs, ResidentialRent r, int o) throws SQLException {
		// Reads eight columns starting at o; an optional reference whose optLong value is negative
		// stays null instead of becoming an object with that ID.
		r.setID(rs.getLong(o));
		long id = optLong(rs, o + 1);
		r.setCustomer(id < 0 ? null : new Customer(id));
		id = optLong(rs, o + 2);
		r.setProduct(id < 0 ? null : new Product(id));
		id = optLong(rs, o + 3);
		r.setSizedefinition(id < 0 ? null : new SizeDefinition(id));
		id = optLong(rs, o + 4);
		r.setFinishingMethod(id < 0 ? null : new FinishingMethod(id));
		id = optLong(rs, o + 5);
		r.setBusinessUnit(id < 0 ? null : new BusinessUnit(id));
		// getLong returns 0 for a NULL SYSTEMUSER_ID.
		r.setSystemUserID(rs.getLong(o + 6));
		r.setTimestamp(rs.getTimestamp(o + 7));
		// Returns the next unread column, 9 when o is 1, so callers can read more columns after
		// these.
		return o + 8;
	}

	@Override
	protected int bindFields(PreparedStatement stmt, ResidentialRent r, long sysUserID, int i) throws SQLException {
		setRef(stmt, i++, r.getCustomer());
		setRef(stmt, i++, r.getProduct());
		setRef(stmt, i++, r.getSizedefinition());
		setRef(stmt, i++, r.getFinishingMethod());
		setRef(stmt, i++, r.getBusinessUnit());
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	@Override
	public ArrayList<ResidentialRent> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// Parameters are taken in condition order, and only from non-null values that are not
		// Collections, so placeholders in where must appear on the same terms.
		String where = getSQLWhere(sc);
		ArrayList<Object> params = new ArrayList<>();
		if (where != null && sc.getConditions() != null) {
			for (Object o : sc.getConditions()) {
				SelectionCriteria.ConditionObject co = (SelectionCriteria.ConditionObject) o;
				if (co.value != null && !(co.value instanceof java.util.Collection)) {
					params.add(co.value);
				}
			}
		}
		// "0=0" lets the optional filter be appended with AND in every case; ordering by ID keeps
		// the result order stable.
		return rows("select " + FIELDS + " from RESIDENTIALRENT where 0=0" + (where != null ? " AND " + where : "")
				+ " order by RESIDENTIALRENT_ID", rs -> {
					// The ID goes to the constructor and is read again by readDataIntoObject,
					// which starts at column 1.
					ResidentialRent r = new ResidentialRent(rs.getLong(1));
					readDataIntoObject(rs, r, 1);
					return r;
				}, params.toArray());
	}

	/** Moves the customer's residential rents from one business unit to another (customer transfer). */
	@Override
	public void updateResidentialRentBU(long customerID, long fromBusinessUnitID, long toBusinessUnitID) throws ServerArchipelException {
		// Only rows matching both the customer and the old unit change, and each gets the session
		// user and the current time.
		execute("update RESIDENTIALRENT set BUSINESSUNIT_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMER_ID = ? and BUSINESSUNIT_ID = ?",
				toBusinessUnitID, getSysUserID(), new Timestamp(System.currentTimeMillis()), customerID, fromBusinessUnitID);
	}
}
