/*
 * Maps TreatmentCheckScheme objects to the TREATMENTCHECKSCHEME table through PersistenceDelegate,
 * which receives insert, delete, load and update statements in the constructor. create and store
 * bind those statements by fixed index. loadInfo also fills the scheme's detail list through
 * genericGetAll, while getCollection returns schemes without details. Nothing extra runs after
 * create or store.
 */
package obvatia.dal.ors;

import obvatia.bl.ors.TreatmentCheckScheme;
import obvatia.bl.ors.TreatmentCheckSchemeDetail;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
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

@Repository
public class PDTreatmentCheckScheme extends PersistenceDelegate<TreatmentCheckScheme>
		implements IPDTreatmentCheckScheme {

	/**
	 * The id is the first parameter of the insert and the last of the update, which matches the
	 * index order in create and store.
	 */
	public PDTreatmentCheckScheme() {
		this.CREATE = "insert into TREATMENTCHECKSCHEME ("
				+ "treatmentcheckscheme_id, code, description, active, systemuser_id, timestamp ) values (?, ?, ?, ?, ?, ?)";
		this.REMOVE = "delete from TREATMENTCHECKSCHEME where treatmentcheckscheme_id = ?";
		this.LOAD = "select treatmentcheckscheme_id, code, description, active, systemuser_id, timestamp "
				+ "from TREATMENTCHECKSCHEME " + "where treatmentcheckscheme_id = ? ";
		this.STORE = "update TREATMENTCHECKSCHEME set " + "code = ?, " + "description = ?, "
				+ "active = ?, " + "systemuser_id = ?,  " + "timestamp = ? " + "where treatmentcheckscheme_id = ?";
	}

	/**
	 * Binds in the order of the update statement, and throws SQLException with NO_DATA_FOUND when
	 * no row has the id.
	 */
	@Override
	public void store(PreparedStatement stmt, TreatmentCheckScheme tcs, long sysUserID)
			throws Exception {
		int index = 1;
		stmt.setString(index++, tcs.getCode());
		stmt.setString(index++, tcs.getDescription());
		stmt.setString(index++, tcs.isActive() ? "Y" : "N");
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(index++, tcs.getID());
		int rows = stmt.executeUpdate();
		if (rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList list = null;
		try {
			String sqlStatement = "SELECT TREATMENTCHECKSCHEME_ID, CODE, "
					+ "DESCRIPTION, ACTIVE, SYSTEMUSER_ID, TIMESTAMP FROM TREATMENTCHECKSCHEME ";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				// There is no "0=0" base condition, so WHERE is added only when the criteria
				// produce a clause.
				sqlStatement = sqlStatement.concat("WHERE " + sqlWhere);
			}
			stmt = con.prepareStatement(sqlStatement);
			if (sqlWhere != null) {
				// Binding starts at index 1 because the base query has no placeholders of its own.
				doBindVariables(1, stmt, sc);
			}
			rs = stmt.executeQuery();
			list = new ArrayList(rs.getFetchSize());
			while (rs.next()) {
				long id = rs.getLong(1);
				TreatmentCheckScheme tcs = new TreatmentCheckScheme(id);
				tcs.setCode(rs.getString(2));
				tcs.setDescription(rs.getString(3));
				tcs.setActive("Y".equals(rs.getString(4)));
				tcs.setSystemUserID(rs.getLong(5));
				tcs.setTimestamp(rs.getTimestamp(6));
				list.add(tcs);
			}
		} catch (Exception e) {
			// If handle returns normally, the caller gets the rows read so far, or null if the
			// failure came before the list existed.
			ExceptionHandlerServer.handle(e);
			return list;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return list;

	}

	@Override
	public void loadInfo(PreparedStatement stmt, TreatmentCheckScheme tcs)
			throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, tcs.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// Column 1 is skipped because it is the id the object already holds.
			tcs.setCode(rs.getString(2));
			tcs.setDescription(rs.getString(3));
			tcs.setActive("Y".equals(rs.getString(4)));
			tcs.setSystemUserID(rs.getLong(5));
			tcs.setTimestamp(rs.getTimestamp(6));

			// retrieve also all its details
			SelectionCriteria selection = new SelectionCriteria();
			// The scheme id is passed as a string, so id 42 becomes the condition value "42" for
			// the detail query.
			selection.addCondition("tcsd.treatmentcheckscheme_id", SelectionCriteria.EQUAL, ""
					+ tcs.getID(), SelectionCriteria.AND);
			tcs.setCheckSchemeDetails(genericGetAll(
					selection, TreatmentCheckSchemeDetail.class));
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Takes the next id for the table and sets it on the object before the insert. Errors from
	 * getting the id propagate unwrapped, and the insert's row count is not checked.
	 */
	@Override
	public long create(PreparedStatement stmt, TreatmentCheckScheme tcs, long sysUserID)
			throws Exception {
		long id = 0;
		id = getTableNextID(Transaction.getConnection(), "TREATMENTCHECKSCHEME");
		stmt.setLong(1, id);
		tcs.setID(id);
		stmt.setString(2, tcs.getCode());
		stmt.setString(3, tcs.getDescription());
		stmt.setString(4, tcs.isActive() ? "Y" : "N");
		stmt.setLong(5, sysUserID);
		stmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
		stmt.execute();
		return id;
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Returns unqualified column names, and the property "active_YN" maps to the active
		// column.
		if (property.equals("code")) {
			return "code";
		} else if (property.equals("active_YN")) {
			return "active";
		} else if (property.equals("description")) {
			return "description";
		} else {
			throw new IllegalArgumentException("Wrong column property " + property);
		}
	}

	@Override
	protected void actionsAfterCreatePO(TreatmentCheckScheme obj)
			throws ServerArchipelException {
		// nothing to do
	}

	@Override
	protected void actionsAfterStorePO(TreatmentCheckScheme obj)
			throws ServerArchipelException {
		// Store reuses the create hook, so both hooks do nothing.
		actionsAfterCreatePO(obj);
	}

}
