/*
 * Reads and writes SERVICETEAM rows as ServiceTeam objects on the connection returned by
 * Transaction.getConnection(), with the insert, update and delete SQL passed to the PDPOChild base
 * class. Each write operation has two overloads: one takes the plant from the team's own Plant,
 * the other takes an explicit parentID used as PLANT_ID. Reads cover a single team by ID,
 * criteria-based collections (loadAll is a plant-equality criterion on top of these), the first
 * team of a plant by code, and the teams of the plants tied to a business unit and, optionally, to
 * a customer's process business units.
 */
package obvatia.dal.plant;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.ServiceTeam;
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

@Repository()
public final class PDServiceTeam extends PDPOChild<ServiceTeam> implements IPDServiceTeam {
	/**
	 * Column 1 is the ID the caller already has; load reads only columns 2 to 7.
	 */
	private final static String LOAD = "select serviceteam_id, code, description, "
			+ "sortaddress, plant_id, systemuser_id " + "\t, timestamp "
			+ "from SERVICETEAM where serviceteam_id = ? ";

	public PDServiceTeam() {
		// The insert takes the ID first and the update takes it last, matching the binding order
		// in create and store.
		super("insert into SERVICETEAM (serviceteam_id, code, description, sortaddress, plant_id, systemuser_id "
				+ "\t, timestamp) " + "values (?, ?, ?, ?, ?, ?, ?)",
				"update SERVICETEAM set code = ?, description = ?, sortaddress = ?, plant_id = ?, "
						+ " \tsystemuser_id = ?, timestamp = ? " + "  where serviceteam_id = ?",
				"delete from SERVICETEAM where serviceteam_id = ?");
	}

	@Override
	public void store(PreparedStatement stmt, ServiceTeam obj, long sysUserID) throws Exception {
		// The plant is taken from the team itself, so getPlant() must be non-null.
		this.store(stmt, obj.getPlant().getID(), obj, sysUserID);
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, ServiceTeam st, long sysUserID) throws SQLException {
		int index = 1;

		stmt.setString(index++, st.getCode());
		stmt.setString(index++, st.getDescription());
		stmt.setString(index++, st.getSortAddress());
		stmt.setLong(index++, parentID);
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));

		// based on ID
		stmt.setLong(index++, st.getID());

		int rows = stmt.executeUpdate();
		if (rows == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		int paramCount;

		try {
			String sqlStatement = "SELECT SERVICETEAM_ID, CODE, DESCRIPTION "
					+ ",SORTADDRESS, PLANT_ID, SYSTEMUSER_ID, TIMESTAMP " + "FROM SERVICETEAM ";
			String sqlWhere = this.getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement += " WHERE " + sqlWhere;

			stmt = con.prepareStatement(sqlStatement);
			if (null != sqlWhere) {
				this.doBindVariables(stmt, sc);
			}

			rs = stmt.executeQuery();

			al = new ArrayList(rs.getFetchSize());

			while (rs.next()) {
				paramCount = 1;
				ServiceTeam st = new ServiceTeam(rs.getLong(paramCount++));

				st.setCode(rs.getString(paramCount++));
				st.setDescription(rs.getString(paramCount++));
				st.setSortAddress(rs.getString(paramCount++));
				st.setPlant(new Plant(rs.getLong(paramCount++)));
				st.setSystemUserID(rs.getLong(paramCount++));
				st.setTimestamp(rs.getTimestamp(paramCount++));
				al.add(st);
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return al;
	}

	@Override
	public void load(ServiceTeam st) throws ServerArchipelException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long sysUserID = 0;

		try {
			conn = Transaction.getConnection();
			stmt = conn.prepareStatement(LOAD);
			stmt.setLong(1, st.getID());
			rs = stmt.executeQuery();

			if (rs.next()) {

				st.setCode(rs.getString(2));
				st.setDescription(rs.getString(3));
				st.setSortAddress(rs.getString(4));
				st.setPlant(new Plant((rs.getLong(5))));
				st.setSystemUserID(rs.getLong(6));
				st.setTimestamp(rs.getTimestamp(7));
			} else
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			try {
				DbUtils.close(rs, stmt);
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}
	}

	@Override
	public long create(PreparedStatement stmt, ServiceTeam st, long sysUserID) throws Exception {

		long id = 0;

		id = getTableNextID(Transaction.getConnection(), "SERVICETEAM");

		stmt.setLong(1, id);
		stmt.setString(2, st.getCode());
		stmt.setString(3, st.getDescription());
		stmt.setString(4, st.getSortAddress());
		stmt.setLong(5, st.getPlant().getID());
		stmt.setLong(6, sysUserID);
		stmt.setTimestamp(7, new java.sql.Timestamp(System.currentTimeMillis()));

		stmt.execute();

		return id;
	}

	@Override
	public long create(PreparedStatement stmt, long parentID, ServiceTeam st, long sysUserID) throws SQLException {

		long id = 0;

		try {
			id = getTableNextID(Transaction.getConnection(), "SERVICETEAM");
		} catch (Exception ex) {
			throw new SQLException(this.getResourceBundle().getString("msgFail_to_get_nextID"));
		}

		stmt.setLong(1, id);
		stmt.setString(2, st.getCode());
		stmt.setString(3, st.getDescription());
		stmt.setString(4, st.getSortAddress());
		stmt.setLong(5, parentID);
		stmt.setLong(6, sysUserID);
		stmt.setTimestamp(7, new java.sql.Timestamp(System.currentTimeMillis()));

		stmt.execute();

		return id;
	}

	@Override
	public ArrayList loadAll(long parentID) throws ServerArchipelException {
		// The "plant" property maps to PLANT_ID in getDBColumnByProperty, so this returns every
		// team of plant parentID.
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("plant", SelectionCriteria.EQUAL, Long.valueOf(parentID), SelectionCriteria.AND);

		return this.getCollection(sc);
	}

	@Override
	public String getDBColumnByProperty(String property) {

		if ("plant".equals(property)) {
			return "PLANT_ID";
		}
		if (property.equals("code")) {
			return "code";
		}

		throw new IllegalArgumentException("Wrong property : " + property);
	}

	@Override
	@SuppressWarnings("static-access")
	protected String getErrorMessage(PersistentObject po) {
		ServiceTeam st = (ServiceTeam) po;
		return getResourceBundle().getString("Serviceteam") + " " + st.getCode() + " "
				+ getResourceBundle().getString("cannot_be_saved_1");
	}

	@Override
	protected long getParentID(PersistentObject po) {
		ServiceTeam st = (ServiceTeam) po;

		return st.getPlant().getID();
	}

	@Override
	public PersistentObject getFirstTeamForPlant(long plantId) throws ServerArchipelException {
		Customer customer = null;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			String sqlStatement = "select serviceteam_id from SERVICETEAM where plant_id = ? order by code ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, plantId);
			rs = stmt.executeQuery();
			if (rs.next())
				return new ServiceTeam(rs.getLong(1));
			else
				return null;

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return null;
	}

	@Override
	public ArrayList getAllServiceTeamsForCustomersBU(long customerID, long defaultBusinessUnitID)
			throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		int paramCount;

		try {
			String sqlStatement = " select st.serviceteam_id, st.code, st.description, st.sortaddress, "
					+ "st.plant_id, p.code, st.systemuser_id, st.timestamp   " + " from serviceteam st, plant p "
					+ " where st.plant_id = p.plant_id "
					+ " and st.plant_id in        (          select bu.plant_id            from businessunit bu          where bu.businessunit_id = ? ";

			// With customerID 0 the second subquery is left out, so only parameter 1 is bound;
			// with customerID 42, parameter 2 is 42.
			if (customerID > 0) {
				sqlStatement += "       union all          select bu.plant_id            from businessunit bu, "
						+ "customeractivities ca, customer c          where bu.businessunit_id = ca.processbusinessunit_id            and ca.customer_id = c.customer_id            and c.customer_id = ? ";
			}

			sqlStatement += " ) ";

			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, defaultBusinessUnitID);

			if (customerID > 0) {
				stmt.setLong(2, customerID);
			}

			rs = stmt.executeQuery();

			al = new ArrayList(rs.getFetchSize());

			while (rs.next()) {
				paramCount = 1;

				ServiceTeam st = new ServiceTeam(rs.getLong(paramCount++));
				st.setCode(rs.getString(paramCount++));
				st.setDescription(rs.getString(paramCount++));
				st.setSortAddress(rs.getString(paramCount++));
				st.setPlant(new Plant(rs.getLong(paramCount++)));
				// The joined plant code, at column 6, is set on the plant stub, so the following
				// columns shift by one compared with getCollection.
				st.getPlant().setCode(rs.getString(paramCount++));
				st.setSystemUserID(rs.getLong(paramCount++));
				st.setTimestamp(rs.getTimestamp(paramCount++));
				al.add(st);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return al;
	}

}
