/*
 * Reads and writes PLANTCOMPANY rows as PlantCompany objects through JDBC statements opened on the
 * connection returned by Transaction.getConnection(). The constructor hands the insert, update and
 * delete SQL to the PDPOChild base class, and create and store fill those statements through the
 * shared createOrStore binder. The address is handled through generic helpers: genericLoadInfo
 * when reading, and the base-class hooks that call genericCreate or genericStore. getCollection
 * builds its WHERE clause from a SelectionCriteria, with property names translated into columns by
 * getDBColumnByProperty.
 */
package obvatia.dal.plant;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Country;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantCompany;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCountry;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public final class PDPlantCompany extends PDPOChild<PlantCompany> implements IPDPlantCompany {
	/**
	 * Country loader used by loadAll to fill every company's country in one batch; it must be
	 * non-null before loadAll runs.
	 */
	private IPDCountry pdCountry;

	/**
	 * The column order here is the order loadAll reads by index. PLANT_ID is only the filter and
	 * is not selected, so companies from loadAll get no plant set.
	 */
	private static final String loadAll = PDPlantCompany.getSQLSelectAll();
	private final static String LOAD = PDPlantCompany.getSQLSelectOneRecord();

	public PDPlantCompany() {
		// The parameter order of the insert and update strings must match the binding order in
		// createOrStore.
		super(PDPlantCompany.getSQLInsert(), PDPlantCompany.getSQLUpdate(), PDPlantCompany.getSQLDelete());
	}

	@Override
	public ArrayList<PlantCompany> loadAll(long parentID) throws ServerArchipelException {
		Connection con = null;
		PreparedStatement stmtLoadAll = null;
		ResultSet rs = null;
		ArrayList<PlantCompany> al = null;

		con = Transaction.getConnection();
		try {
			stmtLoadAll = con.prepareStatement(loadAll);
			stmtLoadAll.setLong(1, parentID);
			rs = stmtLoadAll.executeQuery();
			al = new ArrayList<PlantCompany>();

			// Country IDs are collected as keys with null values, so duplicates collapse and each
			// country is requested once; for example, companies in countries 5, 5 and 7 give the
			// keys {5, 7}.
			Map<Long, Country> hmCountry = new HashMap<>();
			while (rs.next()) {
				int index = 1;
				long id = rs.getLong(index++);
				PlantCompany plantcompany = new PlantCompany(id);
				plantcompany.setCode(rs.getString(index++));
				plantcompany.setName(rs.getString(index++));
				plantcompany.setAddress(new Address(rs.getLong(index++)));
				// One address load per row, unlike countries, which are batched.
				genericLoadInfo(plantcompany.getAddress());
				plantcompany.setCountry(new Country(rs.getLong(index++)));
				hmCountry.put(plantcompany.getCountry().getID(), null);
				plantcompany.setPhoneNo(rs.getString(index++));
				plantcompany.setFaxNo(rs.getString(index++));
				plantcompany.setEMail(rs.getString(index++));
				plantcompany.setVatNumber(rs.getString(index++));
				plantcompany.setActive("Y".equals(rs.getString(index++)));
				plantcompany.setSystemUserID(rs.getLong(index++));
				plantcompany.setTimestamp(rs.getTimestamp(index++));
				al.add(plantcompany);
			}

			// load related objects
			pdCountry.loadInfoMultiple(hmCountry);

			// set initialized objects back
			al.forEach(pc -> pc.setCountry(hmCountry.get(pc.getCountry().getID())));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(rs);
				if (stmtLoadAll != null)
					stmtLoadAll.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return al;
	}

	@Override
	public void load(PlantCompany plantcompany) throws ServerArchipelException {
		Connection con = null;
		long sysUserID = getSysUserID();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		con = Transaction.getConnection();
		try {
			stmt = con.prepareStatement(LOAD);
			stmt.setLong(1, plantcompany.getID());
			rs = stmt.executeQuery();
			if (rs.next()) {
				// wasNull() has to come right after the getLong of the same column, because
				// getLong returns 0 for SQL NULL; that is what separates "no plant" from plant ID
				// 0.
				long plantID = rs.getLong(2);
				if (rs.wasNull())
					plantcompany.setPlant(null);
				else
					plantcompany.setPlant(new Plant(plantID));
				plantcompany.setCode(rs.getString(3));
				plantcompany.setName(rs.getString(4));
				long addressID = rs.getLong(5);
				if (rs.wasNull())
					plantcompany.setAddress(null);
				else {
					plantcompany.setAddress(new Address(addressID));
					genericLoadInfo(plantcompany.getAddress());
				}
				long countryID = rs.getLong(6);
				if (rs.wasNull())
					plantcompany.setCountry(null);
				else
					plantcompany.setCountry(new Country(countryID));
				plantcompany.setPhoneNo(rs.getString(7));
				plantcompany.setFaxNo(rs.getString(8));
				plantcompany.setEMail(rs.getString(9));
				plantcompany.setVatNumber(rs.getString(10));
				plantcompany.setActive("Y".equals(rs.getString(11)));
				plantcompany.setSystemUserID(rs.getLong(12));
				plantcompany.setTimestamp(rs.getTimestamp(13));

			} else
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Binds the insert or the update from one field sequence. On create the ID goes first
	 * (parameter 1 of 13); on store PLANT_ID is parameter 1 and the ID goes last, into the WHERE
	 * clause at 13. It returns the new ID on create and 0 on store.
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation)
			throws SQLException {
		long id = 0;
		PlantCompany plantcompany = (PlantCompany) po;
		int index = 1;

		// if create than need to get new id and put in item
		if (createOperation) {
			try {
				// A new ID is taken from the table's sequence and written onto the object before
				// binding, so the caller's object carries it afterwards; any failure becomes an
				// SQLException with a localized message.
				id = getTableNextID(Transaction.getConnection(), "PLANTCOMPANY");
			} catch (Exception ex) {
				throw new SQLException(this.getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			plantcompany.setID(id);
			stmt.setLong(index++, plantcompany.getID());
		}
		// Null references are written as NUMERIC NULL rather than as an ID.
		if (plantcompany.getPlant() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, plantcompany.getPlant().getID());
		stmt.setString(index++, plantcompany.getCode());
		stmt.setString(index++, plantcompany.getName());
		if (plantcompany.getAddress() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, plantcompany.getAddress().getID());
		if (plantcompany.getCountry() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, plantcompany.getCountry().getID());
		stmt.setString(index++, plantcompany.getPhoneNo());
		stmt.setString(index++, plantcompany.getFaxNo());
		stmt.setString(index++, plantcompany.getEMail());
		stmt.setString(index++, plantcompany.getVatNumber());
		// Stored as Y or N; reads use "Y".equals, so any other stored value reads back as
		// inactive.
		stmt.setString(index++, (plantcompany.isActive() ? "Y" : "N"));
		stmt.setLong(index++, sysUserID);
		// The stored timestamp is the current server time, not the object's own timestamp.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if (!createOperation)
			stmt.setLong(index++, po.getID());
		int rows = stmt.executeUpdate();
		// An update that matches no row is reported as NO_DATA_FOUND; the row count of an insert
		// is not checked.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

		return id;
	}


	@Override
	public long create(PreparedStatement stmt, long parentID, PlantCompany po, long sysUserID) throws SQLException {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	protected void actionsBeforeCreate(PlantCompany po) throws ServerArchipelException {
		// The address is passed on as it is, null included; createOrStore later binds its ID as
		// ADDRESS_ID.
		Address address = po.getAddress();
		genericCreate(address);
	}

	@Override
	protected void actionsBeforeStore(PlantCompany po) throws ServerArchipelException {
		Address address = po.getAddress();
		genericStore(address);
	}

	@Override
	public void store(PreparedStatement stmt, long parentID, PlantCompany po, long sysUserID) throws SQLException {
		createOrStore(stmt, po, sysUserID, false);
	}

	@Override
	public long getParentID(PersistentObject po) {
		PlantCompany plantcompany = (PlantCompany) po;
		// TODO - return ID of the plant
		return -1;
	}

	@Override
	public String getErrorMessage(PersistentObject po) {
		PlantCompany plantcompany = (PlantCompany) po;
		return "formatted message here";
	}

	private static String getSQLSelectAll() {
		return "select PLANTCOMPANY_ID, CODE, NAME, ADDRESS_ID, COUNTRY_ID, PHONE, FAX, EMAIL, VATNUMBER, ACTIVE, SYSTEMUSER_ID, TIMESTAMP from PLANTCOMPANY where PLANT_ID=?";
	}

	private static String getSQLSelectOneRecord() {
		return "select PLANTCOMPANY_ID, PLANT_ID, CODE, NAME, ADDRESS_ID, COUNTRY_ID, PHONE, FAX, EMAIL, VATNUMBER, ACTIVE, SYSTEMUSER_ID, TIMESTAMP from PLANTCOMPANY where PLANTCOMPANY_ID = ?";
	}

	private static String getSQLInsert() {
		return "insert into PLANTCOMPANY (PLANTCOMPANY_ID, PLANT_ID, CODE, NAME, ADDRESS_ID, COUNTRY_ID, PHONE, FAX, EMAIL, VATNUMBER, ACTIVE, SYSTEMUSER_ID, TIMESTAMP ) values ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
	}

	private static String getSQLUpdate() {
		return "update PLANTCOMPANY set PLANT_ID = ?, CODE = ?, NAME = ?, ADDRESS_ID = ?, COUNTRY_ID = ?, PHONE = ?, FAX = ?, EMAIL = ?, VATNUMBER = ?, ACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?  where PLANTCOMPANY_ID = ? ";
	}

	private static String getSQLDelete() {
		return "delete from PLANTCOMPANY where PLANTCOMPANY_ID = ? ";
	}

	private static String getLockAndGetUpdateInfo() {
		return "select SYSTEMUSER_ID, TIMESTAMP from PLANTCOMPANY where PLANTCOMPANY_ID = ? for update ";
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		int paramCount;

		try {
			String sqlStatement = "select PL.PLANTCOMPANY_ID, PL.PLANT_ID, PL.CODE, PL.NAME, PL.ADDRESS_ID, PL.COUNTRY_ID,  PL.PHONE, PL.FAX, PL.EMAIL, PL.VATNUMBER, PL.ACTIVE, PL.SYSTEMUSER_ID, PL.TIMESTAMP from PLANTCOMPANY PL where  0 = 0 ";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);
			}

			sqlStatement = sqlStatement.concat(" ORDER BY PL.PLANT_ID, PL.CODE ");
			stmt = con.prepareStatement(sqlStatement);
			if (sqlWhere != null) {
				// Variables are bound only when a WHERE fragment was added, since without one the
				// statement has no placeholders.
				doBindVariables(stmt, sc);
			}

			rs = stmt.executeQuery();
			// The fetch size serves only as a starting capacity hint for the list.
			al = new ArrayList(rs.getFetchSize());
			while (rs.next()) {
				paramCount = 1;
				PlantCompany plantcompany = new PlantCompany(rs.getLong(paramCount++));
				plantcompany.setPlant(new Plant(rs.getLong(paramCount++)));
				plantcompany.setCode(rs.getString(paramCount++));
				plantcompany.setName(rs.getString(paramCount++));
				plantcompany.setAddress(new Address(rs.getLong(paramCount++)));
				plantcompany.setCountry(new Country(rs.getLong(paramCount++)));
				plantcompany.setPhoneNo(rs.getString(paramCount++));
				plantcompany.setFaxNo(rs.getString(paramCount++));
				plantcompany.setEMail(rs.getString(paramCount++));
				plantcompany.setVatNumber(rs.getString(paramCount++));
				plantcompany.setActive("Y".equals(rs.getString(paramCount++)));
				plantcompany.setSystemUserID(rs.getLong(paramCount++));
				plantcompany.setTimestamp(rs.getTimestamp(paramCount++));
				al.add(plantcompany);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public String getDBColumnByProperty(String property) {

		// Only "active" and "plant" can be used as criteria; any other name throws
		// IllegalArgumentException, and a null property throws NullPointerException.
		if (property.equals("active")) {
			return "PL.ACTIVE";
		}

		if (property.equals("plant")) {
			return "PL.PLANT_ID";
		}

		throw new IllegalArgumentException("Wrong property : " + property);
	}

}
